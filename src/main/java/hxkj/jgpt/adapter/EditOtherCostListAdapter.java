/*
 * Shows editable "other cost" lines with name, description, unit price, count and line total. Add,
 * reduce and delete buttons change the OtherCost objects or the shared list directly. Each change
 * triggers notifyDataSetChanged and then Callback.priceUpdate, so the host can recompute its
 * overall price. When the adapter is built with is_edit false, the three buttons are hidden,
 * giving a read-only list.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.OtherCost;

import java.util.ArrayList;

public class EditOtherCostListAdapter extends BaseAdapter {

    /**
     * Fixed at construction. It decides for every row whether the edit buttons are visible.
     */
    private boolean isEdit = true;
    private Callback callback;


    /**
     * Fires after each count change or deletion. A null callback is allowed and simply skipped.
     */
    public interface Callback {

        public void priceUpdate();
    }



    private Context parentContext;

    /**
     * Holds OtherCost items only. Because updateDataSouce stores the caller's list by reference, a
     * delete here also removes the item from the caller's list.
     */
    private  ArrayList dataArr = new ArrayList();


    public void updateDataSouce(ArrayList newDataArr) {

        dataArr = newDataArr;
    }

    public EditOtherCostListAdapter(Context context, boolean is_edit, Callback call_back) {

        parentContext = context;
        isEdit = is_edit;
        callback = call_back;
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
        OtherCost model = (OtherCost)dataArr.get(position);

        LinearLayout cell = null;
        if (convertView == null) {

            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_edit_other_cost_item, null);

        }else {

            cell = (LinearLayout)convertView;

        }

        //数据加载
        cellWithModel(cell, model, position);


        return cell;
    }

    private void cellWithModel(LinearLayout cell, OtherCost model, final int i)
    {
        TextView parts_name_text = (TextView)cell.findViewById(R.id.parts_name_text);
        TextView price_text = (TextView)cell.findViewById(R.id.price_text);
        TextView state_text = (TextView)cell.findViewById(R.id.state_text);
        TextView count_text = (TextView)cell.findViewById(R.id.count_text);
        TextView total_text = (TextView)cell.findViewById(R.id.total_text);
        Button add_bt = (Button)cell.findViewById(R.id.add_bt);
        Button reduce_bt = (Button)cell.findViewById(R.id.reduce_bt);
        Button delete_bt = (Button)cell.findViewById(R.id.delete_bt);


        parts_name_text.setText("名称: " + model.getCost_name());
        state_text.setText("说明: " + model.getCost_state());
        // Formats to two decimals using the default locale; for example, a price of 12.5 shows as
        // 12.50.
        price_text.setText("单价: " + String.format("%.2f",model.getPrice()) + "元");

        count_text.setText(String.valueOf(model.getCount()));


        // The line total is price times count; a price of 12.5 with a count of 3 gives 37.50.
        total_text.setText("合计: " + String.format("%.2f",model.getPrice() * model.getCount())  + "元");

        add_bt.setTag(model);

        add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OtherCost op_cost =(OtherCost)view.getTag();
                op_cost.setCount(op_cost.getCount() + 1);

                EditOtherCostListAdapter.this.notifyDataSetChanged();

                if (callback != null) {

                    callback.priceUpdate();
                }

            }
        });


        reduce_bt.setTag(model);

        reduce_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OtherCost op_cost =(OtherCost)view.getTag();

                // The reduce button never brings a count below 1. At a count of 1 a tap changes
                // nothing and fires no callback.
                if (op_cost.getCount() > 1)  {

                    op_cost.setCount(op_cost.getCount() -1);
                    EditOtherCostListAdapter.this.notifyDataSetChanged();

                    if (callback != null) {

                        callback.priceUpdate();
                    }
                }
            }
        });


        delete_bt.setTag(model);

        delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OtherCost op_cost =(OtherCost)view.getTag();

                // remove(Object) takes out the first element equal to the tagged model, so the row
                // disappears once notifyDataSetChanged redraws.
                dataArr.remove(op_cost);

                EditOtherCostListAdapter.this.notifyDataSetChanged();

                if (callback != null) {

                    callback.priceUpdate();
                }

            }
        });

        // The listeners stay attached, but invisible buttons take no taps. INVISIBLE rather than
        // GONE keeps the row's layout the same as in edit mode.
        if (!isEdit) {

            add_bt.setVisibility(View.INVISIBLE);
            reduce_bt.setVisibility(View.INVISIBLE);
            delete_bt.setVisibility(View.INVISIBLE);
        }


    }
}
