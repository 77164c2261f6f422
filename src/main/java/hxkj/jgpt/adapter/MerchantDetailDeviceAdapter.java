/*
 * Shows a merchant's devices with image, name, model type and a colored status label, and opens
 * the device's detail when a row is tapped. getView reuses or inflates a row and cellWithModel
 * binds it, keeping the model in the row's tag for the click handler, which hands it to
 * MerchantDetailActivity.gotoDetail.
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
import hxkj.jgpt.activity.function.MerchantDetailActivity;
import hxkj.jgpt.domain.GameDevice;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

/**
 * @ClassName: MerchantDetailDeviceAdapter
 * @Description: 商户中心详情页 设备
 */
public class MerchantDetailDeviceAdapter extends BaseAdapter {

    private Context parentContext;
    private ArrayList dataArr = new ArrayList();

    /**
     * Starts with an empty list; rows appear only after updateDataSouce and a notifyDataSetChanged
     * call by the caller.
     */
    public MerchantDetailDeviceAdapter(Context context) {
        this.parentContext = context;
    }

    public void updateDataSouce(ArrayList newDataArr){
        this.dataArr = newDataArr;
    }

    @Override
    public int getCount() {
        return this.dataArr.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dataArr.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        GameDevice model = (GameDevice) this.dataArr.get(i);
        LinearLayout cell = null;

        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //加载卡片内容
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_merchantdetail_device_item, null);
        }

        cellWithModel(cell, model,i);

        return cell;
    }

    private void cellWithModel(LinearLayout cell,GameDevice model,int index) {

        ImageView device_image = (ImageView) cell.findViewById(R.id.device_image);
        TextView name_text = (TextView) cell.findViewById(R.id.name_text);
        TextView dev_type_text = (TextView) cell.findViewById(R.id.dev_type_text);
        TextView state_text = (TextView) cell.findViewById(R.id.state_text);

        ImageUtil.loadImg(parentContext,model.getDeviceImg(),device_image,true);
        name_text.setText(model.getDeviceName());
        dev_type_text.setText("设备型号: "+model.getModelType());

        // status is compared as a string: "0" means unbound, "1" means bound and the label then
        // comes from isOnline, and any other value is shown as an alarm. Example: status "1" with
        // isOnline 0 shows the grey offline label.
        if(model.getStatus().equals("0")){
            state_text.setText("未绑定");
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#FF3838")));
        }
        else if(model.getStatus().equals("1")){

        // Only 0 counts as offline; any other isOnline value shows online.
        if(model.getIsOnline()==0){
            state_text.setText("设备离线");
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#999999")));
        }else{
            state_text.setText("设备在线");
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00469C")));
        }
        }
        else{
            state_text.setText("设备报警");
            state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#FEA838")));
        }


        //设置点击事件
        cell.setTag(model);
        // The tag is reset on every bind, so a tap on a recycled row opens the device now shown;
        // the context must be a MerchantDetailActivity or the cast throws.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GameDevice gameDevice = (GameDevice) v.getTag();

                MerchantDetailActivity ac = (MerchantDetailActivity) parentContext;
                ac.gotoDetail(gameDevice);

            }
        });
    }
}
