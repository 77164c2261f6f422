/*
 * Shows fault orders waiting to be taken, each row with device name, dispatch time, fault number,
 * repair status, an urgency icon and a take-order button. Status strings pick the text color,
 * level codes pick the urgency icon, and order status "0" or "1" picks the button background. A
 * tap on the button or on the row opens FaultHomeActivity's receive dialog only for status "0", so
 * parentContext must be that activity.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.fault.FaultHomeActivity;
import hxkj.jgpt.domain.Fault;
import hxkj.jgpt.util.ColorUtil;

import java.util.ArrayList;

//接单Adapter
public class FaultListAdapter extends BaseAdapter {

    /**
     * Holds Fault items; replaced by reference in updateDataSouce.
     */
    private ArrayList dataArr = new ArrayList();

    private Context parentContext;

    //构造方法
    public FaultListAdapter(Context context) {
        super();
        this.parentContext = context;
    }

    //更新数据源方法
    public void updateDataSouce(ArrayList newDataArr) {
        // Only swaps the list; the caller triggers the redraw.
        this.dataArr = newDataArr;
    }

    @Override
    public int getCount() {
        return this.dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fault model = (Fault) this.dataArr.get(position);
        LinearLayout cell;
        if (convertView != null) {
            cell = (LinearLayout) convertView;
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parentContext);
            cell = (LinearLayout) layoutInflater.inflate(R.layout.custom_cell_fault_item, null);
        }

        // The Fault item is kept as the row's tag and read back by the row click handler.
        cell.setTag(model);

        //顶部的分割线
        View top_line = cell.findViewById(R.id.top_line);
        // Only the first row shows the top divider; recycled rows hide it again.
        if (position == 0) {
            top_line.setVisibility(View.VISIBLE);
        } else {
            top_line.setVisibility(View.GONE);
        }
        cellWithModel(cell, model, position);
        return cell;
    }

    private void cellWithModel(LinearLayout cell, final Fault model, final int index) {

        //设备名称
        TextView dev_name_text = (TextView) cell.findViewById(R.id.dev_name_text);
        dev_name_text.setText(model.getDevName());
        //派单时间
        TextView send_order_time_text = (TextView) cell.findViewById(R.id.send_order_time_text);
        send_order_time_text.setText("派单时间: " + model.getDistributeTime());

        //故障编码
        TextView fault_num_text = (TextView) cell.findViewById(R.id.fault_num_text);
        fault_num_text.setText("故障编号: " + model.getFaultNum());

        //状态2
        TextView state2_text = (TextView) cell.findViewById(R.id.state2_text);
        state2_text.setText(model.getRepairStatus());

        // These two status texts have their own color; any other status takes the layout's color.
        if (model.getRepairStatus().equals("未维修")){
            state2_text.setTextColor(ColorUtil.colorWithRGBString("232,78,78"));
        }else if (model.getRepairStatus().equals("维修中")){
            state2_text.setTextColor(ColorUtil.colorWithRGBString("0,130,0"));
        }else{
            state2_text.setTextColor(parentContext.getResources().getColor(R.color.text_dark));
        }

        //故障紧急程度图
        ImageView level_img = (ImageView) cell.findViewById(R.id.level_img);


        // Levels 0 to 3 choose an icon from normal to most severe; any other level sets no image
        // in this method.
        switch (model.getLevel()) {
            case "0":
                //普通故障
                level_img.setImageResource(R.drawable.yiban);
                break;
            case "1":
                //紧急故障
                level_img.setImageResource(R.drawable.jinj);
                break;
            case "2":
                //严重故障
                level_img.setImageResource(R.drawable.yanz);
                break;
            case "3":
                //特别严重故障
                level_img.setImageResource(R.drawable.tebieyanz);
                break;

        }

        //立即接单按钮
        Button receive_bt = (Button) cell.findViewById(R.id.receive_bt);

        //根据订单状态显示不一样的图片
//        0 未接单
//        1 已接单
        int orderState;
        // Maps the status string to an int; anything other than "0" or "1" becomes -1 and leaves
        // the button background unchanged.
        switch (model.getOrderStatus()) {
            case "0":
                orderState = 0;
                break;
            case "1":
                orderState = 1;
                break;
            default:
                orderState = -1;
                break;
        }
        switch (orderState) {
            case 0:
                //未接单
                receive_bt.setBackgroundResource(R.drawable.weijied);
                break;
            case 1:
                //已接单
                receive_bt.setBackgroundResource(R.drawable.yijdan);
                break;

        }
        //点击接单
        receive_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the captured model, so a tap on an order that is already taken does
                // nothing.
                if (model.getOrderStatus().equals("0")) {
                    FaultHomeActivity ac = (FaultHomeActivity) parentContext;
                    ac.showReceiveAlert(model, index);
                }
            }
        });

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the row tag, which holds the same item this bind captured as model.
                Fault faultModel = (Fault) v.getTag();

                // Status "1" has an empty branch, so tapping a taken order does nothing.
                if (faultModel.getOrderStatus().equals("0")) {
                    FaultHomeActivity ac = (FaultHomeActivity) parentContext;
                    // index is the row position at bind time.
                    ac.showReceiveAlert(faultModel, index);
                } else if (faultModel.getOrderStatus().equals("1")) {

                }
            }
        });
    }
}
