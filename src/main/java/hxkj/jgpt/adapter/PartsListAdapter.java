/*
 * Shows parts as rows of name, model, brand and unit price, and reports a tapped part to the
 * CallBack given at construction. The caller loads rows through updateDataSouce. getView tags each
 * new or reused row with its part, binds the texts and attaches a click listener that hands that
 * tag to selectItem.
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

import java.util.ArrayList;

/******************************************************************/
//                          配件列表适配器                          //
/******************************************************************/

public class PartsListAdapter extends BaseAdapter {

    private Context parentContext;    //父级上下文对象
    private ArrayList dataArr = new ArrayList(); //数据数组

    /******************************************************************/

    //接口回调
    public interface CallBack{

        /**
         * Receives the Parts object of the tapped row, typed as Object.
         */
        void selectItem(Object object);
    }
    /**
     * Set only in the constructor. It must not be null, because every row click calls it.
     */
    private CallBack callBack = null;

    /******************************************************************/

    public PartsListAdapter(Context context,CallBack call_Back) {
        parentContext = context;
        callBack = call_Back;
    }

    //更新数据源
    public void updateDataSouce(ArrayList newDataArr) {
        // Keeps the caller's list by reference. The caller must call notifyDataSetChanged
        // afterwards to redraw.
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
        // The position serves as the id, so ids change when the list order changes.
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
                    R.layout.custom_cell_parts_item, null);
        }

        //给cell打上tag
        cell.setTag(model);
        //cell上呈现数据
        cellWithModel(cell, model,i);
        // A fresh listener is attached on every bind and reads the tag at click time, so a reused
        // row reports the part it now shows.
        cell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callBack.selectItem(view.getTag());
            }
        });

        return cell;
    }

    //cell上呈现数据
    private void cellWithModel(LinearLayout cell, Parts model,int i) {

        //用model数据适配cell

        TextView parts_name_text = (TextView) cell.findViewById(R.id.parts_name_text);
        TextView parts_model_text = (TextView)cell.findViewById(R.id.parts_model_text);
        TextView brand_text = (TextView)cell.findViewById(R.id.brand_text);
        TextView price_text = (TextView)cell.findViewById(R.id.price_text);

        // Each label is a fixed Chinese prefix plus the field. A null field prints as the word
        // null through string concatenation.
        parts_name_text.setText("配件: "+model.getParts_name());
        parts_model_text.setText("型号: "+model.getParts_model());
        brand_text.setText("品牌: "+model.getBrand());
        // The price is formatted to two decimals in the device's default locale, so 12.5 shows as
        // 单价: 12.50元.
        price_text.setText("单价: "+  String.format("%.2f", model.getPrice())+"元");
    }

}
