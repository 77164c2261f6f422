/*
 * Lists the parts of a template with name, model, brand, unit price, count, type, discount and
 * line total. With no repair order set, each part shows its own total and discount. Once
 * setRepairDept supplies an order, the discount and the total come from the order's rate for the
 * part's type. Neither setRepairDept nor updateDataSouce notifies the view, so the caller must
 * call notifyDataSetChanged afterwards. Rows have no click handling.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.Parts;
import hxkj.jgpt.domain.RepairDept;

import java.util.ArrayList;

/******************************************************************/
//                        配件模板详情列表适配器                     //
/******************************************************************/

public class PartsModelDetailListAdapter extends BaseAdapter {

    private Context parentContext;    //父级上下文对象
    private ArrayList dataArr = new ArrayList(); //数据数组
    /**
     * Null means no repair order, and rows then fall back to each part's own total and discount.
     */
    private RepairDept repairDept = null;//配修单折扣
    /******************************************************************/

    public PartsModelDetailListAdapter(Context context) {
        parentContext = context;
    }

    //更新数据源
    public void updateDataSouce(ArrayList newDataArr) {
        dataArr = newDataArr;
    }

    //配修单折扣
    public void setRepairDept(RepairDept repairDept) {
        // The new order takes effect on the next redraw. Passing null returns rows to per-part
        // figures.
        this.repairDept = repairDept;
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
        // The position is the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        //得到模型数据
        Parts model = (Parts) dataArr.get(i);

        //复用机制 , 仅加载用户可见的行
        LinearLayout cell = null;
        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //将cell的XML文件解析成View
            //参数1:XML文件的id ; 参数2: 子View的父view,一般传null
            cell = (LinearLayout) LayoutInflater.from(
                    parentContext).inflate(
                    R.layout.custom_cell_parts_model_detail_item, null);
        }

        //cell上呈现数据
        cellWithModel(cell, model,i);

        return cell;
    }

    //cell上呈现数据
    private void cellWithModel(LinearLayout cell, Parts model,int i) {

        TextView parts_name_text = (TextView) cell.findViewById(R.id.parts_name_text);
        TextView parts_model_text = (TextView)cell.findViewById(R.id.parts_model_text);
        TextView brand_text = (TextView)cell.findViewById(R.id.brand_text);
        TextView price_text = (TextView)cell.findViewById(R.id.price_text);
        TextView parts_type_text = (TextView)cell.findViewById(R.id.parts_type_text);
        TextView count_text = (TextView)cell.findViewById(R.id.count_text);
        TextView discount_text = (TextView)cell.findViewById(R.id.discount_text);
        TextView total_text = (TextView)cell.findViewById(R.id.total_text);

        //用model数据适配cell
        parts_name_text.setText("配件: "+model.getParts_name());
        parts_model_text.setText("型号: "+model.getParts_model());
        brand_text.setText("品牌: "+model.getBrand());
        price_text.setText("单价: "+  String.format("%.2f", model.getPrice())+"元");
        // The count is printed as stored, with no formatting.
        count_text.setText("数量:  "+model.getCount());

        //0:主材 1:辅材 2:人工
        if(model.getParts_type()==0){
            parts_type_text.setText("类型:  "+"主材");
        }
        else if(model.getParts_type()==1){
            parts_type_text.setText("类型:  "+"辅材");
        }
        else if(model.getParts_type()==2){
            parts_type_text.setText("类型:  "+"人工");
        }

        // 配修单合计和折扣
        //配修单存在时 按配修单折扣计算
        if(repairDept == null){
            // The part's own total is shown as given and is not recomputed from price and count.
            total_text.setText("合计:  "+String.format("%.2f", model.getTotal()));
            discount_text.setText("折扣: "+"无");
            // A discount of 10 is treated as none and keeps the 无 text. Any other value, such as
            // 8.5, replaces it and is shown as stored.
            if(model.getDiscount()!=10){
                discount_text.setText("折扣: "+model.getDiscount());
            }
        }
        else{
            // Type 0 (主材) uses getM_material_discount, type 1 (辅材) uses getA_material_discount,
            // and type 2 (人工) uses getArtificial_discount. Any other code leaves both discount and
            // total from the previous row.
            if(model.getParts_type()==0){
                discount_text.setText("折扣: "+repairDept.getM_material_discount());
                // The total is price times count times rate over ten. For example, price 20.00,
                // count 3 and rate 8 give 20 × 3 × 0.8 = 48.00.
                total_text.setText("合计:  "+String.format("%.2f", (model.getPrice()*model.getCount())*(repairDept.getM_material_discount()/10f)));
            }
            else if(model.getParts_type()==1){
                discount_text.setText("折扣: "+repairDept.getA_material_discount());
                total_text.setText("合计:  "+String.format("%.2f", (model.getPrice()*model.getCount())*(repairDept.getA_material_discount()/10f)));
            }
            else if(model.getParts_type()==2){
                discount_text.setText("折扣: "+repairDept.getArtificial_discount());
                // Labour uses the same formula with its own rate, so a rate of 10 leaves price
                // times count unchanged.
                total_text.setText("合计:  "+String.format("%.2f", (model.getPrice()*model.getCount())*(repairDept.getArtificial_discount()/10f)));
            }
        }

    }

}
