/*
 * Lists part templates by name and total cost. Tapping a row reports the template to the CallBack
 * given at construction. The row's detail button opens PartsModelDetailActivity with the template
 * under the extra key model. Both handlers read the template from a view tag set on every bind, so
 * a reused row acts on the template it now shows.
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

import java.util.ArrayList;

/******************************************************************/
//                        配件模板列表适配器                         //
/******************************************************************/

public class PartsModelListAdapter extends BaseAdapter {

    private Context parentContext;    //父级上下文对象
    private ArrayList dataArr = new ArrayList(); //数据数组

    /******************************************************************/

    //接口回调
    public interface CallBack{

        /**
         * Receives the PartsModel of the tapped row, typed as Object.
         */
        void selectItem(Object object);
    }
    /**
     * Set only in the constructor. It must not be null, because every row click calls it.
     */
    private CallBack callBack = null;

    /******************************************************************/

    public PartsModelListAdapter(Context context,CallBack call_Back) {
        parentContext = context;
        callBack = call_Back;
    }

    //更新数据源
    public void updateDataSouce(ArrayList newDataArr) {
        // Keeps the caller's list by reference. The caller must call notifyDataSetChanged to
        // redraw.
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        //得到模型数据
        PartsModel model = (PartsModel) dataArr.get(i);

        //复用机制 , 仅加载用户可见的行
        LinearLayout cell = null;
        if (view != null) {
            cell = (LinearLayout) view;
        } else {
            //将cell的XML文件解析成View
            //参数1:XML文件的id ; 参数2: 子View的父view,一般传null
            cell = (LinearLayout) LayoutInflater.from(
                    parentContext).inflate(
                    R.layout.custom_cell_parts_model_item, null);
        }

        //给cell打上tag
        cell.setTag(model);
        //cell上呈现数据
        cellWithModel(cell, model,i);
        // A new listener is attached on each bind, and it reports whatever template the row's tag
        // holds at click time.
        cell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callBack.selectItem(view.getTag());
            }
        });

        return cell;
    }

    //cell上呈现数据
    private void cellWithModel(LinearLayout cell, PartsModel model,int i) {

        //用model数据适配cell

        TextView parts_model_name_text = (TextView) cell.findViewById(R.id.parts_model_name_text);
        TextView price_text = (TextView)cell.findViewById(R.id.price_text);
        Button detail_bt = (Button)cell.findViewById(R.id.detail_bt);

        // Prefixing an empty string turns the name into text, so a null name shows as the word
        // null.
        parts_model_name_text.setText(""+model.getTemplate_name());
        // The total is formatted to two decimals, so 150 shows as 费用: 150.00元.
        price_text.setText("费用: "+  String.format("%.2f", model.getTotal())+"元");

        // The button carries its own tag, separate from the row's tag, and is retagged on every
        // bind.
        detail_bt.setTag(model);
        detail_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PartsModel tmpModel = (PartsModel)view.getTag();

                //跳转至条目详情
                Intent it = new Intent(parentContext,PartsModelDetailActivity.class);
                // putExtra accepts the object only as a Serializable or Parcelable, and the detail
                // page reads it back under the key model.
                it.putExtra("model",tmpModel);
                // The detail page is started from the adapter's context.
                parentContext.startActivity(it);
            }
        });
    }

}
