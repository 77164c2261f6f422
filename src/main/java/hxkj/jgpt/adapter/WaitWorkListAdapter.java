/*
 * Shows work orders as list rows and routes a tapped row to either the detail screen or the
 * re-edit screen, depending on the order's status and on whether this is the admin or the user
 * page. getView binds each row through cellWithModel, which fills the text fields, a status label
 * whose wording and color depend on status and page type, and an alert-level icon. It then
 * attaches a click listener that reads the WorkList back from the row's tag. The list is empty
 * until updateDataSouce is called, and page_type is fixed at construction.
 */
package hxkj.jgpt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.workList.ReeditWorkListActivity;
import hxkj.jgpt.activity.workList.WorkListDetailActivity;
import hxkj.jgpt.domain.WorkList;
import hxkj.jgpt.util.ColorUtil;

import java.util.ArrayList;

public class WaitWorkListAdapter extends BaseAdapter {

    private ArrayList dataArr = new ArrayList();
    private Context parentContext;
    /**
     * Only 0 and 1 are tested anywhere; for any other value, clicks on statuses 0, 1, 5, 7 and 8
     * do nothing, and statuses 0, 5 and 7 get no status text.
     */
    private int page_type = 0;   //0:管理员页面  1:用户页面

    public WaitWorkListAdapter(Context context,int pageType){
        this.parentContext = context;
        this.page_type = pageType;
    }

    /**
     * Keeps a reference to the caller's list instead of copying it; the adapter does not call
     * notifyDataSetChanged itself, so the caller must refresh the view afterwards.
     */
    public void updateDataSouce(ArrayList newDataArr){
        this.dataArr = newDataArr;
    }


    @Override
    public int getCount() {
        return dataArr.size();
    }

    @Override
    public Object getItem(int position) {
        return dataArr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and carry no identity for the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkList model = (WorkList)dataArr.get(position);
        LinearLayout cell;
        if (convertView != null) {
            cell = (LinearLayout) convertView;
        } else {
            cell = (LinearLayout) LayoutInflater.from(parentContext).inflate(R.layout.custom_cell_wait_worklist_item, null);
        }
        // The click listener reads the order back from this tag when it fires, so it always sees
        // the order last bound to this row.
        cell.setTag(model);
        cellWithModel(cell, model, position);

        //注册监听器
        cell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                WorkList workList = (WorkList)view.getTag();

                // Routing by status: on the admin page 0 and 7 open the detail screen with
                // isOlnyShow false, 1 and 13 open the re-edit screen with isReaudit false, 5 and 8
                // open it with isReaudit true, and 2–4, 6 and 12 open the detail screen with
                // isOlnyShow true. On the user page every handled status opens the detail screen
                // with isOlnyShow true, except 13. Statuses 9–11 and any value outside 0–13 do
                // nothing.
                if (workList.getOrder_status() == 0) {
                    if(page_type == 0){  //管理员页面
                        gotoWorklistDetailActivity(workList,false);
                    }else if (page_type == 1){   //用户页面
                        gotoWorklistDetailActivity(workList,true);
                    }
                }else if(workList.getOrder_status() == 1){
                    if(page_type == 0){ //管理员页面 查看用户重新编辑的资料
                        Intent it = new Intent(parentContext, ReeditWorkListActivity.class);
                        it.putExtra("model", workList);
                        it.putExtra("isReaudit",false);    //判断是重新审批还是重新编辑(false)
                        parentContext.startActivity(it);
                    }else if (page_type == 1){   //用户页面
                        gotoWorklistDetailActivity(workList,true);
                    }
                }else if(workList.getOrder_status() >= 2 && workList.getOrder_status() <= 4){
                    gotoWorklistDetailActivity(workList,true);
                }else if(workList.getOrder_status() == 5){   // 待验收
                    if(page_type == 0){
                        Intent it = new Intent(parentContext, ReeditWorkListActivity.class);
                        it.putExtra("model", workList);
                        it.putExtra("isReaudit",true); //是对已完工的资料重新审批(true)
                        parentContext.startActivity(it);
                    }else if (page_type == 1){   //用户页面
                        gotoWorklistDetailActivity(workList,true);
                    }
                }else if(workList.getOrder_status() == 6){
                    gotoWorklistDetailActivity(workList,true);
                }else if(workList.getOrder_status() == 7){
                    if(page_type == 0) {
                        gotoWorklistDetailActivity(workList,false);
                    }else if (page_type == 1) { //用户页面
                        gotoWorklistDetailActivity(workList, true);
                    }
                }else if(workList.getOrder_status() == 8){
                    if(page_type == 0) {
                        Intent it = new Intent(parentContext, ReeditWorkListActivity.class);
                        it.putExtra("model", workList);
                        it.putExtra("isReaudit", true); //是对已完工的资料重新审批(true)
                        parentContext.startActivity(it);
                    }else if (page_type == 1) { //用户页面
                                gotoWorklistDetailActivity(workList, true);
                    }
                }else if(workList.getOrder_status() == 12){
                    gotoWorklistDetailActivity(workList,true);
                }else if(workList.getOrder_status() == 13){
                    Intent it = new Intent(parentContext, ReeditWorkListActivity.class);
                    it.putExtra("model", workList);
                    it.putExtra("isReaudit",false);    //判断是重新审批还是重新编辑(false)
                    parentContext.startActivity(it);
                }
            }
        });
        return cell;
    }

    //跳转到工单详情页面
    private void gotoWorklistDetailActivity(WorkList workList,boolean isOlnyShow){
        // Every detail launch also forwards page_type, so the detail screen gets the same page
        // context this list was built with. WorkList goes in as an extra, which requires it to be
        // Serializable or Parcelable.
        Intent it = new Intent(parentContext, WorkListDetailActivity.class);
        it.putExtra("model", workList);
        it.putExtra("isOlnyShow",isOlnyShow);
        it.putExtra("page_type",page_type);
        parentContext.startActivity(it);
    }

    /**
     * Each text field gets a fixed label prefix followed by the model's value, overwriting
     * whatever a reused row showed before.
     */
    private void cellWithModel(LinearLayout cell, WorkList model, final int index) {
        TextView work_list_state_text = (TextView) cell.findViewById(R.id.work_list_state_text);
        TextView dispatch_num_text = (TextView) cell.findViewById(R.id.dispatch_num_text);
        dispatch_num_text.setText("工单编号: " + model.getDispatch_num());
        TextView apply_name_text = (TextView) cell.findViewById(R.id.apply_name_text);
        apply_name_text.setText("发起人    : " + model.getApply_name());
        TextView approval_name_text = (TextView) cell.findViewById(R.id.approval_name_text);
        approval_name_text.setText("审核人    : " + model.getApproval_name());

        TextView dev_name_text = (TextView) cell.findViewById(R.id.dev_name_text);
        dev_name_text.setText("设备名称: " + model.getDev_name());
        TextView crossing_name_text = (TextView) cell.findViewById(R.id.crossing_name_text);
        crossing_name_text.setText("设备地点: " + model.getCrossing_name());
        TextView memo_text = (TextView) cell.findViewById(R.id.memo_text);
        memo_text.setText("故障描述: " + model.getMemo());

        // The label wording differs by page only for statuses 0, 5 and 7, where the admin page
        // shows the pending-action wording and the user page shows the in-progress wording.
        // Statuses 1, 6 and 8 show red text on both pages.
        if (model.getOrder_status() == 0) {
            if(page_type == 0) { //管理员页面
                work_list_state_text.setText("故障待审批");
            }else if(page_type == 1){ //用户页面
                work_list_state_text.setText("故障确认中");
            }
            // Colors other than the system red are built by passing a hex string through
            // ColorUtil.rgbWithHexString and then ColorUtil.colorWithRGBString.
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1063B5")));
        } else if (model.getOrder_status() == 1) {
            work_list_state_text.setText("审批不通过");
            work_list_state_text.setTextColor(Color.RED);
        } else if(model.getOrder_status() == 5){
            if(page_type == 0) {
                work_list_state_text.setText("待验收");
            }else if(page_type == 1){
                work_list_state_text.setText("验收中");
            }
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
        } else if(model.getOrder_status() == 6){
            work_list_state_text.setText("验收失败(重新维修)");
            work_list_state_text.setTextColor(Color.RED);

        }else if(model.getOrder_status() == 7){
            if(page_type == 0) {
                work_list_state_text.setText("待核算");
            }else if(page_type == 1){
                work_list_state_text.setText("核算中");
            }
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
        }else if(model.getOrder_status() == 8){
            work_list_state_text.setText("核算不通过");
            work_list_state_text.setTextColor(Color.RED);
        }else if (model.getOrder_status() >= 2 && model.getOrder_status() <= 4 ) {
            if(model.getOrder_status() == 2){
                work_list_state_text.setText("维修中(未接单)");
            }else if(model.getOrder_status() == 3){
                work_list_state_text.setText("维修中(已接单)");
            }else if(model.getOrder_status() == 4){
                work_list_state_text.setText("维修中(已到达)");
            }
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#228b22")));
        }else if(model.getOrder_status() == 12){  //费用数额确认
            work_list_state_text.setText("维修费用确认中");
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#228b22")));
        }else if(model.getOrder_status() == 13){ //人员确认完工(审批中)
            work_list_state_text.setText("维修人员确认完毕");
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#228b22")));
        }

        // Alert levels 0 to 5 each map to one of the drawables g0 to g5; a level outside that
        // range matches no case and sets no image here.
        ImageView alert_level_img = (ImageView)cell.findViewById(R.id.alert_level_img);

        switch (model.getAlert_level()){
            case 0:
                alert_level_img.setImageResource(R.drawable.g0);
                break;
            case 1:
                alert_level_img.setImageResource(R.drawable.g1);
                break;
            case 2:
                alert_level_img.setImageResource(R.drawable.g2);
                break;
            case 3:
                alert_level_img.setImageResource(R.drawable.g3);
                break;
            case 4:
                alert_level_img.setImageResource(R.drawable.g4);
                break;
            case 5:
                alert_level_img.setImageResource(R.drawable.g5);
                break;
        }
    }


}
