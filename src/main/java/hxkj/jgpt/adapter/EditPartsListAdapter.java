/*
 * Lists the parts on a work order as editable rows, each showing name, model, brand, type, unit
 * price, discount, quantity and line total, with a quantity field and a delete button. getView
 * binds each Parts item to a recycled or new row through cellWithModel. Quantity edits are written
 * straight into the Parts item of whichever field last gained focus, which one shared focus
 * listener records in mCurrentEdtView. Totals are redrawn only when updateShowPrice runs, on the
 * keyboard's done key or a tap on a row, and both a redraw and a delete end with
 * Callback.priceUpdate so the owner can refresh the order's sum.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.Parts;
import hxkj.jgpt.domain.RepairDept;

import java.util.ArrayList;

/*
 * 用于处理工单添加配件
 *
 * */
public class EditPartsListAdapter extends BaseAdapter {

    /**
     * Holds Parts items; after updateDataSouce it is the caller's own list, so the delete button
     * below removes items from that list too.
     */
    private ArrayList dataArr = new ArrayList();

    private Context parentContext; //父类的上下文
    /**
     * Set only in the constructor; when false, rows are read-only, with the quantity field
     * disabled and the delete button hidden.
     */
    private boolean isEdit = true; //是否编辑状态

    /**
     * Chooses the discount for each part type; null means prices are shown without any discount.
     */
    private RepairDept repairDept = null; //维修公司

    //声明一个接口(成员变量)
    private Callback callback;
    public Callback getCallback(){
        return callback;
    }

    /**
     * Last quantity field to gain focus; set only by mFocusChangedListener and never cleared, and
     * read by the text watchers and updateShowPrice.
     */
    private EditText mCurrentEdtView; //当前操作的输入框

    //构造方法
    public EditPartsListAdapter(Context context, boolean is_edit, Callback call_back) {
        super();
        this.parentContext = context;
        this.isEdit = is_edit;
        this.callback = call_back;
    }

    //更新数据源方法
    public void updateDataSouce(ArrayList newDataArr){
        // Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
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
        // Ids are positions, so they shift when an item is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Parts model = (Parts) this.dataArr.get(position);
        LinearLayout cell;
        if (convertView != null) {
            cell = (LinearLayout) convertView;
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parentContext);
            cell = (LinearLayout) layoutInflater.inflate(R.layout.custom_cell_edit_parts_item, null);
        }

        cellWithModel(cell, model,position);

        return cell;
    }

    private void cellWithModel(LinearLayout cell, final Parts model, int position) {

        TextView parts_name_text = (TextView) cell.findViewById(R.id.parts_name_text);       //名称
        TextView parts_model_text = (TextView) cell.findViewById(R.id.parts_model_text);       //型号
        TextView parts_type_text = (TextView) cell.findViewById(R.id.parts_type_text);       //类型
        TextView brand_text = (TextView) cell.findViewById(R.id.brand_text);       //品牌
        TextView price_text = (TextView) cell.findViewById(R.id.price_text);       //单价
        final TextView discount_text = (TextView) cell.findViewById(R.id.discount_text);  //折扣
        final EditText count_text = (EditText) cell.findViewById(R.id.count_text); //数量
        final TextView total_text = (TextView) cell.findViewById(R.id.total_text);  //合计

        Button delete_bt = (Button) cell.findViewById(R.id.delete_bt);       //删除按钮

        parts_name_text.setText("配件: " + model.getParts_name());
        parts_model_text.setText("型号: " + model.getParts_model());
        brand_text.setText("品牌: " + model.getBrand());
        price_text.setText("单价: " + String.format("%.2f",model.getPrice())+"元");
        count_text.setText(String.valueOf(model.getCount()));


        // Type 0 is main material, 1 auxiliary material and 2 labour, each with its own discount
        // from repairDept. With no repair company, or a discount of 10, the texts set just above
        // are overwritten with "无" and the undiscounted total. Example without a discount: price
        // 12.5 and count 4 give "合计: 50.00元".
        if (model.getParts_type() == 0){
            parts_type_text.setText("类型:  主材");
            if (repairDept != null){
                //维修公司不为空时显示折扣和合计金额
                discount_text.setText("折扣: " + repairDept.getM_material_discount());
                total_text.setText("合计: " + String.format("%.2f", (model.getPrice()*model.getCount()) * (repairDept.getM_material_discount()/10))+"元");
            }

            if (repairDept == null || repairDept.getM_material_discount() == 10){
                discount_text.setText("折扣: 无");
                total_text.setText("合计: " + String.format("%.2f", (model.getPrice()*model.getCount()))+"元");
            }

        }else if (model.getParts_type() == 1){
            parts_type_text.setText("类型:  辅材");
            if (repairDept != null){
                //维修公司不为空时显示折扣和合计金额
                discount_text.setText("折扣: " + repairDept.getA_material_discount());
                total_text.setText("合计: " + String.format("%.2f", (model.getPrice()*model.getCount()) * (repairDept.getA_material_discount()/10))+"元");
            }

            if (repairDept == null || repairDept.getA_material_discount() == 10){
                discount_text.setText("折扣: 无");
                total_text.setText("合计: " + String.format("%.2f", (model.getPrice()*model.getCount()))+"元");
            }

        }else if (model.getParts_type() == 2){
            parts_type_text.setText("类型:  人工");
            if (repairDept != null){
                //维修公司不为空时显示折扣和合计金额
                discount_text.setText("折扣: " + repairDept.getArtificial_discount());
                total_text.setText("合计: " + String.format("%.2f", (model.getPrice()*model.getCount()) * (repairDept.getArtificial_discount()/10))+"元");
            }
            if (repairDept == null || repairDept.getArtificial_discount() == 10){
                discount_text.setText("折扣: 无");
                total_text.setText("合计: " + String.format("%.2f", (model.getPrice()*model.getCount()))+"元");
            }
        }

        // The row's Parts item is stored as the field's plain tag, and the text watcher reads it
        // back from the focused field to know which item to update.
        count_text.setTag(model);
        // One shared listener instance for every row; it only records the field that gains focus.
        count_text.setOnFocusChangeListener(mFocusChangedListener);
        count_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's done key commits the quantity: updateShowPrice runs first, then
                // the keyboard hides.
                if (actionId == EditorInfo.IME_ACTION_DONE) {  //处理事件
                    Log.i("vvv","按下了回车");
                    cancelKeyboad(v);
                    handled = true;
                }
                return handled;
            }
        });
        // A recycled EditText still carries the watcher of its last bind: it is taken off first, so
        // each field has one watcher, which writes through mCurrentEdtView to the focused row's item.
        count_text.removeTextChangedListener((TextWatcher) count_text.getTag(R.id.count_text));
        TextWatcher countWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("vvv","文字变化=="+s);

                // Writes to the item of the focused field, not of this row's field. Empty text
                // becomes 1; text Integer.valueOf cannot parse, such as a number beyond int range,
                // keeps the old count; zero or a negative value becomes 1. So typing "0" stores 1
                // while the field still shows 0 until updateShowPrice runs.
                if (mCurrentEdtView != null){
                    Parts op_parts = (Parts)mCurrentEdtView.getTag();

                    int newCount;
                    if (mCurrentEdtView.getText().toString().equals("")){
                        newCount = 1;
                    }else{
                        try {
                            newCount  = Integer.valueOf(mCurrentEdtView.getText().toString());
                        } catch (NumberFormatException e) {
                            //超出范围的数量不接受，保留原来的数量
                            newCount = op_parts.getCount();
                        }
                    }

                    if (newCount <= 0){
                        newCount = 1;
                    }

                    // Only the model changes here; the totals on screen stay as they are until
                    // notifyDataSetChanged runs.
                    op_parts.setCount(newCount);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Kept under a keyed tag so the next bind of this field can remove it, while the plain tag
        // still holds the Parts item.
        count_text.setTag(R.id.count_text, countWatcher);
        count_text.addTextChangedListener(countWatcher);

        delete_bt.setTag(model);
        delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Parts op_parts = (Parts) v.getTag();
                // ArrayList.remove(Object) drops the first item equal to op_parts from the shared
                // list, and priceUpdate then reports the change.
                dataArr.remove(op_parts);
                notifyDataSetChanged();

                if (callback != null){
                    callback.priceUpdate(); //显示价格
                }
            }
        });

        // Tapping anywhere on the row commits the quantity and hides the keyboard.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelKeyboad(v);
            }
        });

        //非编辑状态屏蔽输入框和按钮
        if (isEdit == false){
            // INVISIBLE keeps the button's space in the row, so the layout is the same as in edit
            // mode.
            count_text.setEnabled(false);
            delete_bt.setVisibility(View.INVISIBLE);

        }
    }

    //获焦监听器
    private View.OnFocusChangeListener mFocusChangedListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus){
                mCurrentEdtView = (EditText)view;
            }
        }
    };


    //更新真正价格显示
    public void updateShowPrice(){
        // Does nothing until some quantity field has had focus. An empty or "0" field is reset to
        // "1", which fires its watcher and sets the count to 1. Every row is then redrawn with its
        // new total, and priceUpdate lets the owner recompute the sum.
        if (mCurrentEdtView != null){
            if (mCurrentEdtView.getText().toString().equals("") || mCurrentEdtView.getText().toString().equals("0")){
                mCurrentEdtView.setText("1");
            }
            notifyDataSetChanged();
            if (callback != null){
                callback.priceUpdate(); //显示价格
            }
        }
    }

    //取消键盘
    private void cancelKeyboad(View v){
        // Commits the quantity before the keyboard goes, so the totals match what was typed.
        updateShowPrice();
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) parentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //接口封装回调
    public interface Callback {
        /**
         * Called after each delete and after each commit through updateShowPrice.
         */
        public abstract void priceUpdate(); //更新显示配件的总价
    }



}
