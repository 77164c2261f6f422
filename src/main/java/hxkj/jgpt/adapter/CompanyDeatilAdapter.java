/*
 * Lists a company's GameDevice entries with name, model type and image. Rows are reused or
 * inflated in getView and filled in cellWithModel. Each row is tagged with its model, and a tap
 * hands that model to gotoDetail on the hosting CompanyDetailActivity. The context passed to the
 * constructor must be that activity for the tap's cast to succeed.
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
import hxkj.jgpt.activity.function.CompanyDetailActivity;
import hxkj.jgpt.domain.GameDevice;
import hxkj.jgpt.util.ImageUtil;

import java.util.ArrayList;

public class CompanyDeatilAdapter extends BaseAdapter {


    public CompanyDeatilAdapter(Context activity) {

        parentContext = activity;
    }

    private Context parentContext;

    /**
     * getView casts each element to GameDevice. The list starts empty, so the adapter shows no
     * rows until updateDataSouce is called.
     */
    private  ArrayList dataArr = new ArrayList();


    /**
     * Stores the caller's list itself; the view refreshes only after notifyDataSetChanged.
     */
    public void updateDataSouce(ArrayList newDataArr) {

        dataArr = newDataArr;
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
        if (convertView == null) {

            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_company_device_item, null);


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
        ImageView main_img = (ImageView)cell.findViewById(R.id.main_img);
        TextView title_text = (TextView)cell.findViewById(R.id.title_text);
        TextView dev_code_text = (TextView)cell.findViewById(R.id.dev_code_text);

        title_text.setText(model.getDeviceName());
        dev_code_text.setText("设备型号："  + model.getModelType());
        ImageUtil.loadImg(parentContext,model.getDeviceImg(),main_img,false);

        // The handler reads the tag at tap time, so a recycled row always reports the model it
        // currently shows.
        cell.setTag(model);

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GameDevice model = (GameDevice)view.getTag();
                CompanyDetailActivity ac =(CompanyDetailActivity)parentContext;
                ac.gotoDetail(model);

            }
        });


    }

}
