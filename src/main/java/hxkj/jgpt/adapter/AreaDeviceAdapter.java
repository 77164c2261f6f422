/*
 * Shows GameDevice rows in a list, each with a device image, name, model type, title and a
 * coloured status label. The owner passes data in through updateDataSouce, and getView either
 * reuses or inflates a row before cellWithModel fills it. Each row keeps its GameDevice as the
 * view tag, so a tap reads the model back and passes it to gotoDetail on the hosting
 * AreaDeviceListActivity. The constructor's context must therefore be that activity, or the cast
 * in the tap handler fails.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.AreaDeviceListActivity;
import hxkj.jgpt.domain.GameDevice;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

public class AreaDeviceAdapter extends BaseAdapter {

    private Context parentContext;

    /**
     * getView casts each element, so this list may hold only GameDevice objects. It starts empty,
     * so getCount returns 0 before any data is set.
     */
    private  ArrayList dataArr = new ArrayList();


    /**
     * The caller's list is kept by reference, not copied. Nothing redraws until
     * notifyDataSetChanged is called on this adapter.
     */
    public void updateDataSouce(ArrayList newDataArr) {

        dataArr = newDataArr;
    }



    public AreaDeviceAdapter(Context context) {

        parentContext = context;
    }

    @Override
    public int getCount() {

        return dataArr.size();
    }

    @Override
    public Object getItem(int i) {

        return dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //得到数据
        GameDevice model = (GameDevice)dataArr.get(position);

        LinearLayout cell = null;
        // A recycled row still holds the previous item's text and colour, which is why
        // cellWithModel sets every field on each call.
        if (convertView == null) {

            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_areadevice_item, null);


        }else {

            cell = (LinearLayout)convertView;

        }

        //数据加载
        cellWithModel(cell, model, position);


        return cell;
    }

    //数据加载
    private void cellWithModel(LinearLayout cell, GameDevice model, int position)
    {
        ImageView device_image = (ImageView)cell.findViewById(R.id.device_image);
        TextView name_text = (TextView)cell.findViewById(R.id.name_text);
        TextView dev_type_text = (TextView)cell.findViewById(R.id.dev_type_text);
        TextView merchant_name_text = (TextView)cell.findViewById(R.id.merchant_name_text);
        TextView state_text = (TextView)cell.findViewById(R.id.state_text);


        ImageUtil.loadImg(parentContext,model.getDeviceImg(),device_image,true);
        name_text.setText(model.getDeviceName());
        dev_type_text.setText("设备型号: " + model.getModelType());
        merchant_name_text.setText(model.getTitle());

        // getStatus must not be null, because equals is called on it. "0" shows unbound in red,
        // "1" splits on isOnline (0 is offline in grey, anything else online in blue), and every
        // other string shows the alarm label in orange.
        if(model.getStatus().equals("0"))
        {
            state_text.setText("未绑定");
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#FF3838")));

        }else if(model.getStatus().equals("1"))
        {
            if (model.getIsOnline() == 0)
            {
                state_text.setText("设备离线");
                state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#999999")));

            }else
            {
                state_text.setText("设备在线");
                state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00469C")));
            }


        }else
        {
            state_text.setText("设备报警");
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#FEA838")));
        }





        // The click handler reads this tag when the row is tapped, so a recycled row opens its
        // current model, not the one it was first built for.
        cell.setTag(model);

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameDevice model = (GameDevice)view.getTag();
                AreaDeviceListActivity ac =(AreaDeviceListActivity)parentContext;
                ac.gotoDetail(model);

            }
        });


    }

}
