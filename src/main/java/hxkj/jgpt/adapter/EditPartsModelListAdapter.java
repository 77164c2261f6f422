/*
 * Lists the part templates added to a work order, each row showing the template name, unit price,
 * quantity and total, with buttons to raise, lower, delete and view a template. With no repair
 * company set, the unit price is the template's own total; otherwise it is recomputed from the
 * template's JSON parts list, using the company's discount for each part type. Each count change
 * or delete edits the shared list in place, redraws the rows and calls Callback.priceUpdate. The
 * detail button opens PartsModelDetailActivity with the template and the company.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.workList.PartsModelDetailActivity;
import hxkj.jgpt.domain.PartsModel;
import hxkj.jgpt.domain.RepairDept;
import hxkj.jgpt.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用于处理工单添加配件模板
 *
 * */
public class EditPartsModelListAdapter extends BaseAdapter {

    /**
     * Holds PartsModel items; after updateDataSouce it is the caller's own list, so deletes below
     * change that list too.
     */
    private ArrayList dataArr = new ArrayList();

    private Context parentContext;
    /**
     * Set only in the constructor; when false, the add, reduce and delete buttons are hidden.
     */
    private boolean isEdit = true;

    /**
     * Null means prices come straight from the template total; otherwise the discounted sum of its
     * parts is used.
     */
    private RepairDept repairDept = null;

    //声明一个接口(成员变量)
    private Callback callback;

    //构造方法
    public EditPartsModelListAdapter(Context context, boolean is_edit, Callback call_back) {
        super();
        this.parentContext = context;
        this.isEdit = is_edit;
        this.callback = call_back;
    }

    //更新数据源方法
    public void updateDataSouce(ArrayList newDataArr){
        // Swaps only the reference; redrawing is left to the caller.
        this.dataArr = newDataArr;
    }

    //设置维修公司
    public void setRepairDept(RepairDept _repairDept){
        this.repairDept = _repairDept;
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
        // Ids are positions and change after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartsModel model = (PartsModel) this.dataArr.get(position);
        LinearLayout cell;
        if (convertView != null) {
            cell = (LinearLayout) convertView;
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parentContext);
            cell = (LinearLayout) layoutInflater.inflate(R.layout.custom_cell_edit_parts_model_item, null);
        }

        cellWithModel(cell, model,position);

        return cell;
    }

    private void cellWithModel(LinearLayout cell, final PartsModel model, int position) {

        TextView parts_model_name_text = (TextView) cell.findViewById(R.id.parts_model_name_text);       //模板名称
        TextView price_text = (TextView) cell.findViewById(R.id.price_text);       //单价
        TextView count_text = (TextView) cell.findViewById(R.id.count_text); //数量
        TextView total_text = (TextView) cell.findViewById(R.id.total_text);  //合计

        Button add_bt = (Button) cell.findViewById(R.id.add_bt);        //增加按钮
        Button reduce_bt = (Button) cell.findViewById(R.id.reduce_bt);  //减少按钮
        Button delete_bt = (Button) cell.findViewById(R.id.delete_bt);        //删除按钮
        Button detail_bt = (Button) cell.findViewById(R.id.detail_bt);       //详情

        parts_model_name_text.setText("模板: " + model.getTemplate_name());
        count_text.setText(model.getCount()+"");

        //计算模板价格（如果已经选择公司，则需要算上折扣）
        if (repairDept == null){
            price_text.setText("单价: " + String.format("%.2f",model.getTotal())+"元");
            //合计金额（单价*数量）
            total_text.setText("合计: " + String.format("%.2f",(model.getTotal()*model.getCount()))+"元");

        }else{
            JSONArray list = new JSONArray();
            // Sum of price times count times discount over every part in the list, with each
            // discount divided by 10.
            float total = 0;
            try {

                // The parts data may be an object holding a "list" array or a bare array. Any
                // other form, or none, counts as no parts, and the price is 0.
                if (model.getList().startsWith("{")){
                    JSONObject detail = new JSONObject(model.getList());
                    list = detail.getJSONArray("list");
                }else if (model.getList().startsWith("[")){
                    list = new JSONArray(model.getList());
                }

                // Type 0 uses the main-material discount, 1 the auxiliary one, and any other type
                // the labour discount. "count" is read through String.valueOf, so it may be stored
                // as a JSON number or as a numeric string.
                for (int j = 0; j < list.length(); j++) {
                    JSONObject tmp = list.getJSONObject(j);
                    int parts_type = tmp.getInt("parts_type");  //配件类型
                    if (parts_type == 0){
                        //主材
                        total += tmp.getDouble("price") * Integer.valueOf(String.valueOf(tmp.get("count"))) *(repairDept.getM_material_discount()/10);
                    }else if (parts_type == 1){
                        //辅材
                        total += tmp.getDouble("price") * Integer.valueOf(String.valueOf(tmp.get("count"))) * (repairDept.getA_material_discount()/10);
                    }else{
                        //人工
                        total += tmp.getDouble("price") * Integer.valueOf(String.valueOf(tmp.get("count"))) * (repairDept.getArtificial_discount()/10);
                    }

                }
                //单价
                price_text.setText("单价: " + String.format("%.2f",total)+"元");

                //合计金额（单价*数量）
                total_text.setText("合计: " + String.format("%.2f",model.getCount()*total)+"元");

            }catch (JSONException e) {
                // On a parse failure the error is only logged, and the price and total texts are
                // not set in this branch.
                e.printStackTrace();
                LogUtil.i("计算模板价格是解析异常"+e);
            }
        }

        add_bt.setTag(model);
        add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartsModel op_parts = (PartsModel) v.getTag();
                // Counts have no upper bound: each tap adds one, redraws and reports the new
                // price.
                op_parts.setCount(op_parts.getCount() + 1);
                notifyDataSetChanged();

                if (callback != null){
                    callback.priceUpdate(); //显示价格
                }
            }
        });

        reduce_bt.setTag(model);
        reduce_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartsModel op_parts = (PartsModel) v.getTag();
                // The count never goes below 1: at 1 the tap does nothing and no callback fires.
                if (op_parts.getCount() > 1){
                    op_parts.setCount(op_parts.getCount() - 1);
                    notifyDataSetChanged();

                    if (callback != null){
                        callback.priceUpdate(); //显示价格
                    }
                }
            }
        });

        delete_bt.setTag(model);
        delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartsModel op_parts = (PartsModel) v.getTag();
                // Removes the first equal item from the shared list, then redraws and reports.
                dataArr.remove(op_parts);
                notifyDataSetChanged();
                if (callback != null){
                    callback.priceUpdate(); //显示价格
                }
            }
        });

        detail_bt.setTag(model);
        detail_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartsModel tmpModel = (PartsModel)v.getTag();
                Intent it = new Intent(parentContext, PartsModelDetailActivity.class);
                // Both objects travel as Intent extras, and repairDept may be null here.
                it.putExtra("model",tmpModel);
                it.putExtra("repairDept",repairDept);
                parentContext.startActivity(it);
            }
        });

        //非编辑状态屏蔽按钮
        if (isEdit == false){
            // INVISIBLE keeps the buttons' space, and the detail button stays usable in read-only
            // mode.
            add_bt.setVisibility(View.INVISIBLE);
            reduce_bt.setVisibility(View.INVISIBLE);
            delete_bt.setVisibility(View.INVISIBLE);
        }
    }


    //接口封装回调
    public interface Callback {
        /**
         * Called after each count change and each delete.
         */
        public abstract void priceUpdate(); //更新显示配件的总价
    }

}
