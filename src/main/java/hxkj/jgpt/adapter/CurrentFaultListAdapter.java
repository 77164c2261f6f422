/*
 * Lists current faults with device name, fault time, location, memo, an alert-level icon and a
 * dispatch button. A fault not yet dispatched opens a single-choice dialog on tap. Choosing an
 * option and confirming sets the fault's merge flag and starts CreateWorkListActivity with the
 * fault attached. The dialog's three listeners share the adapter field selectIndex to carry the
 * choice from the list tap to the confirm button. Every row reads its fault from a view tag, so
 * recycled rows act on the item they currently show.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.workList.CreateWorkListActivity;
import hxkj.jgpt.domain.CurrentFault;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.DialogUtil;

import java.util.ArrayList;

public class CurrentFaultListAdapter extends BaseAdapter {


    private Context parentContext;

    /**
     * -1 means nothing is chosen. whichclick writes the tapped option index here, and cancel and a
     * successful confirm reset it to -1 so the next dialog starts blank. The field is shared by
     * all rows, but only one dialog is open at a time.
     */
    private int selectIndex = -1;

    private  ArrayList dataArr = new ArrayList();


    /**
     * Keeps the caller's list by reference; redraw with notifyDataSetChanged after replacing it.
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

    public CurrentFaultListAdapter(Context activity) {

        parentContext = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //得到数据
        CurrentFault model = (CurrentFault)dataArr.get(position);


        LinearLayout cell = null;
        if (convertView == null) {

            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_current_fault_item, null);



        }else {

            cell = (LinearLayout)convertView;

        }

        cell.setTag(model);
        View top_line = cell.findViewById(R.id.top_line);

        // Only the first row shows the top divider. Both branches set visibility because a
        // recycled view may come from either position.
        if (position == 0) {

            top_line.setVisibility(View.VISIBLE);
        }else {

            top_line.setVisibility(View.GONE);
        }

        //数据加载
        cellWithModel(cell, model, position);


        return cell;
    }

    //数据加载
    private void cellWithModel(LinearLayout cell, final CurrentFault model, int position)
    {
        TextView dev_name_text = (TextView)cell.findViewById(R.id.dev_name_text);
        dev_name_text.setText(model.getDevName());
        TextView send_order_time_text = (TextView)cell.findViewById(R.id.send_order_time_text);
        send_order_time_text.setText("故障时间: " +model.getCreate_time());
        TextView fault_num_text = (TextView)cell.findViewById(R.id.fault_num_text);

        fault_num_text.setText("设备地点: " +model.getCrossing_name());
        TextView state2_text = (TextView)cell.findViewById(R.id.state2_text);
        state2_text.setText(model.getMemo());
        ImageView level_img = (ImageView)cell.findViewById(R.id.level_img);

        // Alert levels 0 to 5 each have their own icon. Any other value sets no image, so the view
        // keeps whatever icon it had before.
        switch (model.getAlert_level())
        {
            case 0:
                level_img.setImageResource(R.drawable.g0);
                break;
            case 1:
                level_img.setImageResource(R.drawable.g1);
                break;
            case 2:
                level_img.setImageResource(R.drawable.g2);


                break;
            case 3:
                level_img.setImageResource(R.drawable.g3);
                break;
            case 4:
                level_img.setImageResource(R.drawable.g4);
                break;
            case 5:
                level_img.setImageResource(R.drawable.g5);
                break;

        }


        Button receive_bt = (Button)cell.findViewById(R.id.receive_bt);

        // An is_dispatch of 0 shows a blue "dispatch" button. Any other value shows a red "already
        // dispatched" button, and tapping that one does nothing.
        switch (model.getIs_dispatch())
        {


            case 0:
                receive_bt.setBackgroundColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1063B5")));
                receive_bt.setText("派单");
                break;

                default:
                    receive_bt.setBackgroundColor(Color.RED);
                    receive_bt.setText("已派单");
                    break;

        }

        // The handler reads the fault from this tag at tap time rather than from the enclosing
        // model parameter.
        receive_bt.setTag(model);

        receive_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //点击派单

                final CurrentFault tmpModel = (CurrentFault)view.getTag();


                if (tmpModel.getIs_dispatch() == 0)
                {
                    DialogInterface.OnClickListener cancelClick =new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectIndex = -1;

                        }
                    };

                    DialogInterface.OnClickListener whichclick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            selectIndex = which;
                        }
                    };

                    DialogInterface.OnClickListener okClick =new DialogInterface.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Confirming with no option picked leaves the dialog's result unused
                            // and opens nothing. Index 0 sets merge to false (single fault) and 1
                            // sets it to true (combine by crossing). Both follow the order of the
                            // options array below.
                            if (selectIndex != -1) {

                                if (selectIndex == 0) {
                                    tmpModel.setMerge(false);
                                    Log.i("vvv", "选择单条故障派单");
                                } else if (selectIndex == 1) {
                                    tmpModel.setMerge(true);
                                    Log.i("vvv", "选择路口整合派单");

                                }
                                selectIndex = -1;
                                // The extra carries the fault object itself, so putExtra requires
                                // CurrentFault to be Serializable or Parcelable. setMerge changes
                                // the same object that sits in the list.
                                Intent it = new Intent(parentContext,CreateWorkListActivity.class);
                                it.putExtra("fault_model",tmpModel);
                                parentContext.startActivity(it);

                            }

                        }
                    };

                    DialogUtil.showSinpleChioceDialog(parentContext,
                            "请选择派单类型:",
                            new String[]{"单条故障派单","路口整合派单"},
                            -1,
                            whichclick,
                            okClick,
                            cancelClick);

                }

            }
        });


    }

}
