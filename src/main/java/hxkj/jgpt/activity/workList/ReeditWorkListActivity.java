/*
 * Shows one work order passed in the launching Intent and lets the user either resubmit it with a
 * changed repair unit, repairer, deadline and cost list, or redo its cost audit, depending on the
 * isReaudit extra. onCreate reads the order, binds the views, builds six list adapters,
 * pre-selects the order's own unit, repairer and deadline, then fills the screen and both cost
 * lists from the order's JSON. Two parallel sets of lists are kept, the original cost list and the
 * audit list, each holding parts, part models and other costs, and updateSourceTotal resizes every
 * list and recomputes both totals after any change. New items arrive through NotificationCenter,
 * and each submit path posts through HttpRequestUtil behind the shared isRequest flag, then closes
 * the screen and broadcasts a refresh notification on success.
 */
package hxkj.jgpt.activity.workList;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.adapter.EditOtherCostListAdapter;
import hxkj.jgpt.adapter.EditPartsListAdapter;
import hxkj.jgpt.adapter.EditPartsModelListAdapter;
import hxkj.jgpt.customView.MultilevelMenuView;
import hxkj.jgpt.customView.UserListView;
import hxkj.jgpt.domain.OtherCost;
import hxkj.jgpt.domain.Parts;
import hxkj.jgpt.domain.PartsModel;
import hxkj.jgpt.domain.RepairDept;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.domain.WorkList;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.DateUtils;
import hxkj.jgpt.util.DialogUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LayoutUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.PriceCalculationUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NotificationHandle so receiveNotification gets the two item-selection notifications
 * that onCreate registers and onDestroy removes.
 */
public class ReeditWorkListActivity extends BaseActivity implements NotificationHandle {

    private Button title_back, right_bar_bt;
    private TextView title;

    private RelativeLayout rootView;
    private LinearLayout content_view;

    private TextView dev_name_text, crossing_name_text, fault_time_text, memo_text, dev_type_text;
    private ImageView alert_level_img;
    private TextView direction_text;

    private TextView work_list_state_text, dispatch_time_text, order_time_text, arrive_time_text, repair_over_time_text, work_list_over_time_text;

    private Button crossing_type_bt, repair_dept_bt, repair_user_name_bt, examine_user_bt, over_time_bt;
    private TextView repair_user_phone_text;

    private RelativeLayout source_list_select_view;
    private TextView source_list_select_text, source_total_text;
    private LinearLayout source_list_view;

    /**
     * Views and adapters of the original cost list. Each list has a matching state view that
     * updateSourceTotal shows only while that list holds at least one item.
     */
    private ListView parts_list, parts_model_list, other_cost_list;
    private RelativeLayout parts_state_view, parts_model_state_view, other_cost_state_view;
    private EditPartsListAdapter editPartsListAdapter;
    private EditPartsModelListAdapter editPartsModelListAdapter;
    private EditOtherCostListAdapter editOtherCostListAdapter;
    /**
     * Backing data of the original cost list. It is filled from the order's parts_list JSON, grown
     * by receiveNotification in resubmit mode, and sent by commit. The adapters are handed these
     * same ArrayList objects through updateDataSouce.
     */
    private ArrayList<Parts> editPartsDataArr = new ArrayList<>();
    private ArrayList<PartsModel> editPartsModelDataArr = new ArrayList<>();
    private ArrayList<OtherCost> editOtherCostDataArr = new ArrayList<>();

    private RelativeLayout audit_list_select_view;
    private TextView audit_list_select_text, audit_total_text;
    private LinearLayout audit_list_view;

    /**
     * Audit-list counterparts of the original-list views. onCreate shows this whole section only
     * for orders whose status is 5 or above and not 13.
     */
    private ListView audit_parts_list, audit_parts_model_list, audit_other_cost_list;
    private RelativeLayout audit_parts_state_view, audit_parts_model_state_view, audit_other_cost_state_view;
    private EditPartsListAdapter editAuditPartsListAdapter;
    private EditPartsModelListAdapter editAuditPartsModelListAdapter;
    private EditOtherCostListAdapter editAuditOtherCostListAdapter;
    /**
     * Backing data of the audit list. It starts as a separate copy of the original list, is
     * replaced by the order's add_list when the status is 8, grows through receiveNotification in
     * audit mode, and is sent by audit_commit and reaudit_commit.
     */
    private ArrayList<Parts> editAuditPartsDataArr = new ArrayList<>();
    private ArrayList<PartsModel> editAuditPartsModelDataArr = new ArrayList<>();
    private ArrayList<OtherCost> editAuditOtherCostDataArr = new ArrayList<>();

    private EditText remarks_edit_text;

    private Button add_material_bt, add_other_bt, commit_bt, commit_fail_bt;

    private RelativeLayout commit_fail_view;

    /**
     * The work order read from the Intent in onCreate. Most methods dereference it with no null
     * check, so it must be set before initBind runs.
     */
    private WorkList model = null;

    /**
     * Stays -1 until onCreate copies the order's crossing type. showCrossingList then stores a
     * value from 1 to 4, the dialog index plus one.
     */
    private int currentSelectCrossingType=-1;
    /**
     * Current repair unit. updateRepairDept pushes it into the four parts and part-model adapters
     * and into both totals, and commit sends its o_id.
     */
    private RepairDept currentSelectRepairDeptModel=null;
    /**
     * Current repairer. The submit button requires it, and it is reset to null whenever a new unit
     * is picked, because repairers are fetched per unit.
     */
    private User currentSelectRepairUserModel=null;
    private User currentSelectExamineUserModel=null;
    /**
     * Deadline chosen in the picker or taken from the order's finish_time. It only gates
     * submission; commit sends the deadline button's text instead.
     */
    private Date currentSelectOverTimeDate=null;

    private ArrayList<RepairDept> repairDeptArr=new ArrayList<>();
    private ArrayList<User> repairUserArr=new ArrayList<>();
    private ArrayList<User> examineUserArr=new ArrayList<>();
    /**
     * One in-flight flag shared by every network method on this screen. While it is true, any
     * further request is refused with a toast, so at most one request from here runs at a time.
     */
    private boolean isRequest=false;
    /**
     * Becomes true once the unit list has loaded. After that, tapping the unit button reuses
     * repairDeptArr instead of requesting again, even when the loaded list was empty.
     */
    private boolean isRequestRepairDeptInfo=false;
    private boolean isRequestExamineUserInfo=false;

    /**
     * Index picked in a single-choice dialog, where -1 means nothing is picked. showCrossingList
     * writes it, and both the crossing dialog's cancel and the submit confirmation's cancel reset
     * it.
     */
    private int selectIndex=-1;

    private MultilevelMenuView multilevelMenuView=null;
    private UserListView userListView=null;


    /**
     * Read from the Intent extra. It decides which of the two list sets gets the editable flag,
     * which one receives new items, which buttons respond, and which submit path runs.
     */
    private boolean isReaudit=false;//是否重新核算，是的话为重新核算模式，不是的话为修改工单重新提交模式


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reedit_work_list);

        // Both extras must be present. The boolean cast unboxes the isReaudit value, so a missing
        // extra throws when it is unboxed.
        model=(WorkList)getIntent().getSerializableExtra("model");
        isReaudit=(boolean)getIntent().getSerializableExtra("isReaudit");

        // initBind reads the model's status to pick a title, and initList reads isReaudit, so both
        // extras are read first. initList must also run before updateRepairDept, which uses the
        // adapters it creates.
        initBind();
        initList();

        // Pre-selects the order's own repair unit when the order carries an o_id, so parts are
        // priced with it from the start. getO_id() must not return null here. The lists are still
        // empty at this point; updateWorkListDetailInfo recomputes the totals after loading them.
        if (!model.getO_id().equals("")){
            currentSelectRepairDeptModel=new RepairDept();
            currentSelectRepairDeptModel.modelWithFaultDetail(model);
            updateRepairDept();
        }
        // Rebuilds the assigned repairer from the order's flat fields. A resubmit then passes the
        // submit check without picking a repairer again, and commit sends this id and phone.
        if (!model.getU_id().equals("")){
            currentSelectRepairUserModel=new User();
            currentSelectRepairUserModel.setId(model.getU_id());
            currentSelectRepairUserModel.setRealname(model.getNick_name());
            currentSelectRepairUserModel.setRepairPhone(model.getPhone());
        }
        // A finish_time of 0 means the order has no deadline. currentSelectOverTimeDate then stays
        // null, and the submit button asks for a date before it goes on.
        if (model.getFinish_time()!=0){
            currentSelectOverTimeDate=new Date(model.getFinish_time());
        }
        currentSelectCrossingType=model.getCrossing_type();

        addClickListener();

        // The popup pickers for units and users are created once and reused for every selection on
        // this screen.
        multilevelMenuView=new MultilevelMenuView(this);
        userListView=new UserListView(this);

        updateWorkListDetailInfo();


        // Only statuses 5 and 8 are handled in audit mode. For status 8 the later GONE call is the
        // one that takes effect, so the acceptance-failure view stays visible only at status 5.
        // With any other status, the button and the view keep their layout settings.
        if (isReaudit){
            //重新核算
            if (model.getOrder_status()==5){
                commit_bt.setText("提交核算");
                commit_fail_view.setVisibility(View.VISIBLE);
            }else if (model.getOrder_status()==8){
                commit_bt.setText("提交核算");
                commit_fail_view.setVisibility(View.VISIBLE);
                commit_fail_view.setVisibility(View.GONE);
            }
        }else{
            //重新提交工单

            commit_bt.setText("重新提交");
            commit_fail_view.setVisibility(View.GONE);
        }

        // Both list sections start collapsed. The toggle listeners compare the labels against
        // these exact "+"/"-" strings, so any text change must be made in both places.
        source_list_select_text.setText("+  费用清单");
        source_list_view.setVisibility(View.GONE);

        audit_list_select_text.setText("+  核算清单");
        audit_list_view.setVisibility(View.GONE);

        // Example: status 5 or 8 shows the audit section, while status 1 or 13 hides it.
        if (model.getOrder_status()>=5&&model.getOrder_status()!=13){
            audit_list_select_view.setVisibility(View.VISIBLE);
        }else{
            audit_list_select_view.setVisibility(View.GONE);
        }



        // Registers for part and other-cost selections. receiveNotification routes them, and
        // onDestroy removes the same two names.
        NotificationCenter.getInstance().addListener(this, CreateWorkListActivity.Select_Parts_Notification);
        NotificationCenter.getInstance().addListener(this, CreateWorkListActivity.Select_OtherCost_Notification);

    }

    private void initList(){
        parts_list = (ListView) findViewById(R.id.parts_list);
        // The boolean passed to the original-list adapters is true only when not re-auditing, and
        // the audit-list adapters get true only when re-auditing, so exactly one set receives
        // true. Every adapter's priceUpdate callback runs updateSourceTotal, which recomputes both
        // totals whichever list changed.
        editPartsListAdapter = new EditPartsListAdapter(this, isReaudit==false ? true :false, new EditPartsListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                //刷新价格
                updateSourceTotal();
            }
        });
        parts_list.setAdapter(editPartsListAdapter);
        // Divider height is set to 0 on every list. updateSourceTotal sizes each list as its row
        // count times a fixed row height, with nothing added for dividers.
        parts_list.setDividerHeight(0);


        parts_model_list = (ListView) findViewById(R.id.parts_model_list);
        editPartsModelListAdapter = new EditPartsModelListAdapter(this, isReaudit==false ? true :false, new EditPartsModelListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                //刷新价格
                updateSourceTotal();
            }
        });
        parts_model_list.setAdapter(editPartsModelListAdapter);
        parts_model_list.setDividerHeight(0);


        other_cost_list = (ListView) findViewById(R.id.other_cost_list);
        editOtherCostListAdapter = new EditOtherCostListAdapter(this, isReaudit==false ? true :false, new EditOtherCostListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                //刷新价格
                updateSourceTotal();
            }
        });
        other_cost_list.setAdapter(editOtherCostListAdapter);
        other_cost_list.setDividerHeight(0);


        audit_parts_list = (ListView) findViewById(R.id.audit_parts_list);
        // Audit-list adapters are built the same way, with the flag inverted relative to the
        // original-list ones above.
        editAuditPartsListAdapter = new EditPartsListAdapter(this, isReaudit==true ? true :false, new EditPartsListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                //刷新价格
                updateSourceTotal();
            }
        });
        audit_parts_list.setAdapter(editAuditPartsListAdapter);
        audit_parts_list.setDividerHeight(0);


        audit_parts_model_list = (ListView) findViewById(R.id.audit_parts_model_list);
        editAuditPartsModelListAdapter = new EditPartsModelListAdapter(this, isReaudit==true ? true :false, new EditPartsModelListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                //刷新价格
                updateSourceTotal();
            }
        });
        audit_parts_model_list.setAdapter(editAuditPartsModelListAdapter);
        audit_parts_model_list.setDividerHeight(0);


        audit_other_cost_list = (ListView) findViewById(R.id.audit_other_cost_list);
        editAuditOtherCostListAdapter = new EditOtherCostListAdapter(this, isReaudit==true ? true :false, new EditOtherCostListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                //刷新价格
                updateSourceTotal();
            }
        });
        audit_other_cost_list.setAdapter(editAuditOtherCostListAdapter);
        audit_other_cost_list.setDividerHeight(0);

    }



    private void initBind() {
        title = (TextView) findViewById(R.id.title);
        title_back = (Button) findViewById(R.id.title_back);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);


        // Title by mode and status. Resubmit mode shows one label for status 13 and the
        // rejected-approval label for every other status. Audit mode labels only statuses 5 and 8
        // and leaves the layout's title for any other status.
        if (isReaudit==false){
            //修改工单重新提交
            if(model.getOrder_status()==13){
                title.setText("维修人员确认完毕");
            }else{
                title.setText("审批不通过");
            }
        }else{
            //重新核算
            if (model.getOrder_status()==5){
                title.setText("待验收");
            }else if (model.getOrder_status()==8){
                title.setText("核算不通过");
            }
        }

        rootView=(RelativeLayout)findViewById(R.id.rootView);
        content_view=(LinearLayout) findViewById(R.id.content_view);

        dev_name_text=(TextView)findViewById(R.id.dev_name_text);
        crossing_name_text=(TextView)findViewById(R.id.crossing_name_text);
        fault_time_text=(TextView)findViewById(R.id.fault_time_text);
        memo_text=(TextView)findViewById(R.id.memo_text);
        dev_type_text=(TextView)findViewById(R.id.dev_type_text);
        alert_level_img=(ImageView)findViewById(R.id.alert_level_img);
        direction_text=(TextView)findViewById(R.id.direction_text);

        crossing_type_bt=(Button)findViewById(R.id.crossing_type_bt);
        repair_dept_bt=(Button)findViewById(R.id.repair_dept_bt);
        repair_user_name_bt=(Button)findViewById(R.id.repair_user_name_bt);
        repair_user_phone_text=(TextView)findViewById(R.id.repair_user_phone_text);
        examine_user_bt=(Button)findViewById(R.id.examine_user_bt);
        over_time_bt=(Button)findViewById(R.id.over_time_bt);

        source_list_select_view=(RelativeLayout) findViewById(R.id.source_list_select_view);
        source_list_select_text=(TextView)findViewById(R.id.source_list_select_text);
        source_total_text=(TextView)findViewById(R.id.source_total_text);
        source_list_view=(LinearLayout) findViewById(R.id.source_list_view);

        parts_state_view=(RelativeLayout) findViewById(R.id.parts_state_view);
        parts_model_state_view=(RelativeLayout) findViewById(R.id.parts_model_state_view);

        audit_list_select_view=(RelativeLayout) findViewById(R.id.audit_list_select_view);
        audit_list_select_text=(TextView)findViewById(R.id.audit_list_select_text);
        audit_total_text=(TextView)findViewById(R.id.audit_total_text);
        audit_list_view=(LinearLayout) findViewById(R.id.audit_list_view);


        audit_parts_state_view=(RelativeLayout) findViewById(R.id.audit_parts_state_view);
        audit_parts_model_state_view=(RelativeLayout) findViewById(R.id.audit_parts_model_state_view);
        audit_other_cost_state_view=(RelativeLayout) findViewById(R.id.audit_other_cost_state_view);

        remarks_edit_text=(EditText)findViewById(R.id.remarks_edit_text);

        other_cost_state_view=(RelativeLayout)findViewById(R.id.other_cost_state_view);

        add_material_bt=(Button)findViewById(R.id.add_material_bt);
        add_other_bt=(Button)findViewById(R.id.add_other_bt);
        commit_bt=(Button)findViewById(R.id.commit_bt);


        commit_fail_view=(RelativeLayout)findViewById(R.id.commit_fail_view);
        commit_fail_bt=(Button)findViewById(R.id.commit_fail_bt);


        work_list_state_text=(TextView)findViewById(R.id.work_list_state_text);
        dispatch_time_text=(TextView)findViewById(R.id.dispatch_time_text);
        order_time_text=(TextView)findViewById(R.id.order_time_text);
        arrive_time_text=(TextView)findViewById(R.id.arrive_time_text);
        repair_over_time_text=(TextView)findViewById(R.id.repair_over_time_text);
        work_list_over_time_text=(TextView)findViewById(R.id.work_list_over_time_text);
    }

    private void updateWorkListDetailInfo(){
        // Sets the status label and colour for the four statuses this screen handles: 1, 5, 8 and
        // 13. Any other status leaves the layout's text. Statuses 5 and 13 get their colour from a
        // hex string through ColorUtil; 1 and 8 use Color.RED.
        if (model.getOrder_status()==1){
            work_list_state_text.setText("审批不通过");
            work_list_state_text.setTextColor(Color.RED);
        }else if (model.getOrder_status()==5){
            work_list_state_text.setText("待验收");
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
        }else if (model.getOrder_status()==8){
            work_list_state_text.setText("核算不通过");
            work_list_state_text.setTextColor(Color.RED);
        }else if (model.getOrder_status()==13){
            work_list_state_text.setText("维修人员确认完毕");
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#228b22")));
        }
        // One formatter serves every timestamp. Each getter returns epoch milliseconds for new
        // Date. Each optional step time is skipped when it is 0, leaving that row's layout text.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dev_name_text.setText("设备名称: "+model.getDev_name());
        crossing_name_text.setText("设备地点: "+model.getCrossing_name());
        fault_time_text.setText(format.format(new Date(model.getFault_time())));
        memo_text.setText("故障描述: "+model.getMemo());
        if (model.getDispatch_time()!=0){
            dispatch_time_text.setText(format.format(new Date(model.getDispatch_time())));
        }
        if (model.getOrder_time()!=0){
            order_time_text.setText(format.format(new Date(model.getOrder_time())));
        }
        if (model.getScan_time()!=0){
            arrive_time_text.setText(format.format(new Date(model.getScan_time())));
        }
        if (model.getRepair_time()!=0){
            repair_over_time_text.setText(format.format(new Date(model.getRepair_time())));
        }
        if (model.getEnd_time()!=0){
            work_list_over_time_text.setText(format.format(new Date(model.getEnd_time())));
        }

        // Crossing types 1 to 4 here match showCrossingList, which stores the dialog index plus
        // one. For example, index 2 becomes type 3 and shows the same label as case 3 below.
        switch (model.getCrossing_type()){
            case 1:
                crossing_type_bt.setText("T字型路口");
                break;
            case 2:
                crossing_type_bt.setText("十字路口");
                break;
            case 3:
                crossing_type_bt.setText("直行道");
                break;
            case 4:
                crossing_type_bt.setText("直角路口");
                break;
            default:
                break;
        }

        // Device types 0 and 9 show the same label. Types 7, 8 and any other value leave the
        // layout's text unchanged.
        switch (model.getType()){
            case 0:
                dev_type_text.setText("设备类型: 其他");
                break;
            case 1:
                dev_type_text.setText("设备类型: 球机");
                break;
            case 2:
                dev_type_text.setText("设备类型: 半球");
                break;
            case 3:
                dev_type_text.setText("设备类型: 固定枪机");
                break;
            case 4:
                dev_type_text.setText("设备类型: 遥控枪机");
                break;
            case 5:
                dev_type_text.setText("设备类型: 卡口枪机");
                break;
            case 6:
                dev_type_text.setText("设备类型: 电警");
                break;
            case 9:
                dev_type_text.setText("设备类型: 其他");
                break;
            default:
                break;
        }

        // Alert levels 0 to 5 map one to one onto drawables g0 to g5. Any other level keeps the
        // layout's image.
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
            default:
                break;
        }

        switch (model.getDirection()){
            case 1:
                direction_text.setText("监控方向: 东");
                break;
            case 2:
                direction_text.setText("监控方向: 南");
                break;
            case 3:
                direction_text.setText("监控方向: 西");
                break;
            case 4:
                direction_text.setText("监控方向: 北");
                break;
            case 5:
                direction_text.setText("监控方向: 东南");
                break;
            case 6:
                direction_text.setText("监控方向: 东北");
                break;
            case 7:
                direction_text.setText("监控方向: 西南");
                break;
            case 8:
                direction_text.setText("监控方向: 西北");
                break;
            case 9:
                direction_text.setText("监控方向: 全向");
                break;
            default:
                break;
        }

        // The unit, repairer and examiner buttons show the order's stored names rather than the
        // current* fields. They therefore show text even when the order had no o_id or u_id to
        // pre-select.
        repair_dept_bt.setText(model.getName());
        repair_dept_bt.setTextSize(10);
        repair_user_name_bt.setText(model.getNick_name());
        repair_user_phone_text.setText("手机号码: "+model.getPhone());
        examine_user_bt.setText(model.getApproval_name());



        // The deadline is shown and later submitted as a date without a time. A finish_time of 0
        // (no deadline) leaves the button's own text for the user to pick one.
        SimpleDateFormat format2=new SimpleDateFormat("yyyy-MM-dd");
        if (model.getFinish_time()!=0){
            over_time_bt.setText(format2.format(new Date(model.getFinish_time())));
        }





        try {
            // The order's parts_list is a JSON string with an optional total and three optional
            // arrays: list for parts, model for part models and other for other costs. Inside this
            // try block the local name hides the parts_list ListView field.
            JSONObject parts_list =new JSONObject(model.getParts_list());
            if (!parts_list.isNull("total")){
                // The stored total goes on both headers, but updateSourceTotal at the end of this
                // block overwrites both with freshly computed sums that have no 元 suffix. The
                // stored value stays on screen only if parsing fails before that call.
                source_total_text.setText("合计: "+String.format("%.2f",parts_list.getDouble("total"))+"元");
                audit_total_text.setText("合计: "+String.format("%.2f",parts_list.getDouble("total"))+"元");
            }else{
                source_total_text.setText("合计: 0.0元");
                audit_total_text.setText("合计: 0.0元");
            }

            if (!parts_list.isNull("list")){
                JSONArray list=parts_list.getJSONArray("list");
                for (int i=0;i<list.length();i++){
                    // Each JSON item is parsed twice into two distinct objects, one for the
                    // original list and one for the audit list. The two lists therefore never
                    // share a Parts instance, and a change made through one adapter's item does
                    // not touch the other list's item.
                    JSONObject partsJS=list.getJSONObject(i);
                    Parts parts=new Parts();
                    parts.modelWithJsonObject(partsJS);
                    editPartsDataArr.add(parts);

                    Parts audit_parts=new Parts();
                    audit_parts.modelWithJsonObject(partsJS);
                    editAuditPartsDataArr.add(audit_parts);
                }

                editPartsListAdapter.updateDataSouce(editPartsDataArr);
                editPartsListAdapter.notifyDataSetChanged();

                editAuditPartsListAdapter.updateDataSouce(editAuditPartsDataArr);
                editAuditPartsListAdapter.notifyDataSetChanged();
            }

            if (!parts_list.isNull("model")){
                // Inside this block, model names the JSON array and hides the work-order field.
                // The same applies in the add_list block further down.
                JSONArray model=parts_list.getJSONArray("model");
                for (int i=0;i<model.length();i++){
                    JSONObject parts_modelJS=model.getJSONObject(i);
                    PartsModel partsModel=new PartsModel();
                    partsModel.modelWithJsonObject(parts_modelJS);
                    editPartsModelDataArr.add(partsModel);

                    PartsModel audit_partsModel=new PartsModel();
                    audit_partsModel.modelWithJsonObject(parts_modelJS);
                    editAuditPartsModelDataArr.add(audit_partsModel);
                }

                editPartsModelListAdapter.updateDataSouce(editPartsModelDataArr);
                editPartsModelListAdapter.notifyDataSetChanged();

                editAuditPartsModelListAdapter.updateDataSouce(editAuditPartsModelDataArr);
                editAuditPartsModelListAdapter.notifyDataSetChanged();
            }

            if (!parts_list.isNull("other")){
                JSONArray other=parts_list.getJSONArray("other");
                for (int i=0;i<other.length();i++){
                    JSONObject otherJS=other.getJSONObject(i);
                    OtherCost otherCost=new OtherCost();
                    otherCost.modelWithJsonObject(otherJS);
                    editOtherCostDataArr.add(otherCost);

                    OtherCost audit_otherCost=new OtherCost();
                    audit_otherCost.modelWithJsonObject(otherJS);
                    editAuditOtherCostDataArr.add(audit_otherCost);
                }

                editOtherCostListAdapter.updateDataSouce(editOtherCostDataArr);
                editOtherCostListAdapter.notifyDataSetChanged();

                editAuditOtherCostListAdapter.updateDataSouce(editAuditOtherCostDataArr);
                editAuditOtherCostListAdapter.notifyDataSetChanged();
            }
            // Recomputes both totals and resizes all six lists now that they are filled, using the
            // unit pre-selected in onCreate.
            updateSourceTotal();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("vvv", "解析工单详情，原始清单费用异常"+e);
        }

        // For status 8, the audit list is rebuilt from the order's add_list instead of the copy
        // made above, so the user edits the previously submitted audit figures. The copies are
        // cleared first so that add_list replaces them rather than appending. The original list is
        // left as parsed.
        if (model.getOrder_status()==8){
            //核算不通过，反显核算清单
            editAuditPartsDataArr.clear();
            editAuditPartsModelDataArr.clear();
            editAuditOtherCostDataArr.clear();

            try {
                JSONObject add_list =new JSONObject(model.getAdd_list());

                // As above, this stored total is replaced by updateSourceTotal below unless
                // parsing fails first.
                if (!add_list.isNull("total")){
                    audit_total_text.setText("合计: "+String.format("%.2f",add_list.getDouble("total"))+"元");
                }else{
                    audit_total_text.setText("合计: 0.0元");
                }

                if (!add_list.isNull("list")){
                    JSONArray list=add_list.getJSONArray("list");
                    for (int i=0;i<list.length();i++){
                        JSONObject partsJS=list.getJSONObject(i);
                        Parts parts=new Parts();
                        parts.modelWithJsonObject(partsJS);
                        editAuditPartsDataArr.add(parts);
                    }

                    editAuditPartsListAdapter.updateDataSouce(editAuditPartsDataArr);
                    editAuditPartsListAdapter.notifyDataSetChanged();
                }

                if (!add_list.isNull("model")){
                    JSONArray model=add_list.getJSONArray("model");
                    for (int i=0;i<model.length();i++){
                        JSONObject parts_modelJS=model.getJSONObject(i);
                        PartsModel partsModel=new PartsModel();
                        partsModel.modelWithJsonObject(parts_modelJS);
                        editAuditPartsModelDataArr.add(partsModel);
                    }

                    editAuditPartsModelListAdapter.updateDataSouce(editAuditPartsModelDataArr);
                    editAuditPartsModelListAdapter.notifyDataSetChanged();
                }

                if (!add_list.isNull("other")){
                    JSONArray other=add_list.getJSONArray("other");
                    for (int i=0;i<other.length();i++){
                        JSONObject otherJS=other.getJSONObject(i);
                        OtherCost otherCost=new OtherCost();
                        otherCost.modelWithJsonObject(otherJS);
                        editAuditOtherCostDataArr.add(otherCost);
                    }

                    editAuditOtherCostListAdapter.updateDataSouce(editAuditOtherCostDataArr);
                    editAuditOtherCostListAdapter.notifyDataSetChanged();
                }
                // Recomputes the audit total from the rebuilt audit lists, which replaces the
                // add_list total just shown.
                updateSourceTotal();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("vvv", "解析工单详情，核算清单费用异常"+e);
            }
        }
    }


    private void cancelKeyboad(){
        // Called from most taps. It asks only the two parts adapters to refresh their shown
        // prices; the part-model and other-cost adapters are not asked. The keyboard is then
        // hidden through rootView's window token, which does not depend on which field has focus.
        editPartsListAdapter.updateShowPrice();
        if (editAuditPartsListAdapter!=null ){
            editAuditPartsListAdapter.updateShowPrice();
        }

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }


    private void showCrossingList(){

        // The item listener only records the index in selectIndex. The OK listener applies it, and
        // cancel clears it, so pressing OK without choosing an item changes nothing.
        DialogInterface.OnClickListener cancelClick=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectIndex=-1;
            }
        };

        DialogInterface.OnClickListener whichclick=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                selectIndex=which;
            }
        };

        DialogInterface.OnClickListener okClick=new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (selectIndex!=-1){
                    if (selectIndex==0){
                        crossing_type_bt.setText("T字型路口");
                    }else if (selectIndex==1){
                        crossing_type_bt.setText("十字路口");
                    }else if (selectIndex==2){
                        crossing_type_bt.setText("直行道");
                    }else{
                        crossing_type_bt.setText("直角路口");
                    }
                    // Dialog index 0 to 3 becomes crossing type 1 to 4, matching
                    // updateWorkListDetailInfo. For example, choosing the first entry gives type
                    // 1. selectIndex is reset so the next dialog starts with nothing chosen.
                    currentSelectCrossingType=selectIndex+1;
                    selectIndex=-1;
                }
            }
        };

        // The initial choice passed is -1, the same "nothing picked" value that selectIndex uses.
        DialogUtil.showSinpleChioceDialog(this, "选择路口类型", new String[]{"T字型路口", "十字路口", "直行道", "直角路口"}, -1, whichclick, okClick, cancelClick);
    }

    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Tapping empty content refreshes the part prices and closes the keyboard through
        // cancelKeyboad.
        content_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelKeyboad();
            }
        });

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        repair_dept_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The unit, repairer and deadline can change only when resubmitting. In audit mode
                // these taps just close the keyboard. The unit list is fetched on the first tap
                // and served from repairDeptArr afterwards.
                if (isReaudit==false){
                    //修改工单重新提交
                    if (isRequestRepairDeptInfo==true){
                        showRepairDeptList();
                    }else{
                        requestRepairDeptInfo();
                    }
                }

                cancelKeyboad();
            }
        });

        repair_user_name_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repairers are fetched again on every tap, because the list depends on the o_id
                // of the unit that is currently selected.
                if (isReaudit==false){
                    requestRepairUserInfo();
                }

                cancelKeyboad();
            }
        });

        over_time_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The deadline picker also opens only in resubmit mode. Unlike the other buttons,
                // this tap does not call cancelKeyboad.
                if (isReaudit==false){
                    //修改工单重新提交
                    showTime();
                }

            }
        });

        source_list_select_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Expand/collapse toggle keyed on the label's current text, where "-" means
                // expanded. Starting from onCreate's "+" label, the first tap shows the list and
                // the second hides it.
                if (source_list_select_text.getText().equals("-  费用清单")){
                    source_list_select_text.setText("+  费用清单");
                    source_list_view.setVisibility(View.GONE);
                }else{
                    source_list_select_text.setText("-  费用清单");
                    source_list_view.setVisibility(View.VISIBLE);
                }

                cancelKeyboad();
            }
        });

        audit_list_select_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same toggle for the audit section, with its own label text.
                if (audit_list_select_text.getText().equals("-  核算清单")){
                    audit_list_select_text.setText("+  核算清单");
                    audit_list_view.setVisibility(View.GONE);
                }else{
                    audit_list_select_text.setText("-  核算清单");
                    audit_list_view.setVisibility(View.VISIBLE);
                }

                cancelKeyboad();
            }
        });

        remarks_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL is the actionId delivered for an Enter key press, so both Done and
                // Enter close the keyboard. Returning true consumes the action.
                if (actionId==EditorInfo.IME_ACTION_DONE||actionId==EditorInfo.IME_NULL){
                    cancelKeyboad();
                    return true;
                }

                return false;
            }
        });

        add_material_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelKeyboad();

                // Opens the parts picker. This screen adds parts only in receiveNotification, so a
                // choice made there must come back as the registered Select_Parts_Notification.
                Intent it = new Intent(ReeditWorkListActivity.this, SelectPartsActivity.class);
                startActivity(it);
            }
        });

        add_other_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelKeyboad();

                // Opens the other-cost screen. Its result is added only when it arrives as
                // Select_OtherCost_Notification.
                Intent it = new Intent(ReeditWorkListActivity.this, AddOtherCostActivity.class);
                startActivity(it);
            }
        });


        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelKeyboad();

                // The checks run in this order and stop at the first failure: order present,
                // repairer set, unit set (resubmit only), deadline set. The examiner and the
                // crossing type are not checked.
                if (model==null){
                    ToastUtil.showToast(ReeditWorkListActivity.this, "当前工单不存在，无法提交");
                    return;
                }

                if (currentSelectRepairUserModel==null){
                    ToastUtil.showToast(ReeditWorkListActivity.this, "请分配维修人员");
                    return;
                }

                // Only a resubmit sends the unit's o_id (commit), so only it needs a unit.
                if (isReaudit==false&&currentSelectRepairDeptModel==null){
                    ToastUtil.showToast(ReeditWorkListActivity.this, "请选择维修单位");
                    return;
                }



                // Example: an order whose finish_time was 0, where the user never opened the
                // picker, stops here with a toast.
                if (currentSelectOverTimeDate==null){
                    ToastUtil.showToast(ReeditWorkListActivity.this, "请选择完成期限时间");
                    return;
                }


                // Cancelling the confirmation clears selectIndex, the same field the crossing-type
                // dialog uses.
                DialogInterface.OnClickListener cancelClick=new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectIndex=-1;
                    }
                };

                if (isReaudit==true){
                    //重新核算
                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // In audit mode the status picks the endpoint: 5 runs audit_commit and
                            // 8 runs reaudit_commit. Any other status closes the dialog without
                            // sending anything.
                            if (isReaudit==true){
                                if (model.getOrder_status()==5){
                                    //待验收时重新核算
                                    audit_commit();
                                }else if (model.getOrder_status()==8){
                                    //核算不通过时重新核算
                                    reaudit_commit();
                                }
                            }
                        }
                    };

                    DialogUtil.showNotifyDialog(ReeditWorkListActivity.this, okClick, cancelClick, "提醒⚠️", "您确定要提交吗", "确认", "取消");

                }else{
                    //重新提交工单
                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Resubmits with type 1, the only type value this screen passes to
                            // commit.
                            commit(1);
                        }
                    };

                    DialogUtil.showNotifyDialog(ReeditWorkListActivity.this, okClick, cancelClick, "提醒⚠️", "您确定要重新提交吗", "确认", "取消");
                }






            }
        });

        commit_fail_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The acceptance-failure button sits in commit_fail_view, which onCreate leaves
                // visible only in audit mode at status 5. Cancelling its confirmation does
                // nothing.
                DialogInterface.OnClickListener cancelClick=new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                };

                DialogInterface.OnClickListener okClick=new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        commit_fail();
                    }
                };
                DialogUtil.showNotifyDialog(ReeditWorkListActivity.this, okClick, cancelClick, "提醒⚠️", "您确定要 验收失败 吗", "确认", "取消");


            }
        });
    }


    private void showRepairDeptList(){
        // An empty repairDeptArr only shows a toast. This also happens after a successful fetch
        // that returned no units, because isRequestRepairDeptInfo is then true and no new fetch is
        // made.
        if (repairDeptArr.size()==0){
            ToastUtil.showToast(this,"没有维修单位");
        }else{
            //显示维修单位列表
            multilevelMenuView.showRepairList(repairDeptArr, new MultilevelMenuView.CallBack() {
                @Override
                public void selectItem(Object obj) {
                    if (obj instanceof RepairDept){
                        RepairDept selectModel=(RepairDept)obj;
                        // A new unit clears the repairer and the phone text, because repairers are
                        // fetched per unit. The user must pick a repairer again before submitting.
                        // updateRepairDept then reprices the parts in both lists with the new
                        // unit.
                        currentSelectRepairDeptModel=selectModel;
                        repair_dept_bt.setText(selectModel.getName());

                        repair_user_name_bt.setText("请选择");
                        currentSelectRepairUserModel=null;
                        repair_user_phone_text.setText("手机号码: ");
                        updateRepairDept();
                    }
                }
            });

        }
    }

    private void showExamineList(){

        // Shows examineUserArr in the user popup. The picked user becomes
        // currentSelectExamineUserModel, and the button shows that user's real name.
        if (examineUserArr.size()==0){
            ToastUtil.showToast(this, "没有审核人员存在");
        }else{
            userListView.showUserList(examineUserArr, new UserListView.CallBack() {
                @Override
                public void selectItem(Object obj) {
                    if (obj instanceof User){
                        User examineUser =(User)obj;
                        currentSelectExamineUserModel=examineUser;
                        examine_user_bt.setText(examineUser.getRealname());
                    }
                }
            });

        }
    }

    //选择完成期限时间
    private void showTime(){
        // The picker range runs from today to December 30 three years ahead. Calendar.set takes a
        // zero-based month, so 11 is December and DateUtils.getMonth() - 1 is passed for the
        // start.
        Calendar startCal = new GregorianCalendar();
        Calendar endCal = new GregorianCalendar();
        Calendar currentCal = new GregorianCalendar();

        startCal.set(DateUtils.getYear(), DateUtils.getMonth() - 1, DateUtils.getCurrentDayOfMonth());
        endCal.set(DateUtils.getYear()+3, 11, 30);

        // The picker opens at the current deadline, or at now when none is set yet.
        if (currentSelectOverTimeDate!=null){
            currentCal.setTime(currentSelectOverTimeDate);
        }else{
            currentCal.setTime(new Date());
        }

        // Only the year, month and day columns are enabled. The button shows the pick as
        // yyyy-MM-dd, and that text is what commit sends as finish_time.
        TimePickerView pvTime = new TimePickerView.Builder(ReeditWorkListActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                currentSelectOverTimeDate=date;
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                over_time_bt.setText(sdf.format(currentSelectOverTimeDate));
            }
        }).setLabel("年", "月", "日", "时", "分", "秒").setType(new boolean[]{true, true, true, false, false, false}).setOutSideCancelable(false)
                .setContentSize(16).isDialog(false).isCenterLabel(true).setBgColor(Color.TRANSPARENT)
                .setRangDate(startCal, endCal).setDate(currentCal).build();
        pvTime.show();

    }



    /*
        更新维修单位，需要更新配件和型号列表的单价
     */
    private void updateRepairDept(){
        // All four parts and part-model adapters get the unit, in both list sets, because both
        // totals price parts with it. Other-cost adapters are left out, since totalOtherCost takes
        // no unit. The rows are redrawn before updateSourceTotal recomputes the sums.
        editPartsListAdapter.setRepairDept(currentSelectRepairDeptModel);
        editPartsModelListAdapter.setRepairDept(currentSelectRepairDeptModel);

        editPartsListAdapter.notifyDataSetChanged();
        editPartsModelListAdapter.notifyDataSetChanged();


        editAuditPartsListAdapter.setRepairDept(currentSelectRepairDeptModel);
        editAuditPartsModelListAdapter.setRepairDept(currentSelectRepairDeptModel);

        editAuditPartsListAdapter.notifyDataSetChanged();
        editAuditPartsModelListAdapter.notifyDataSetChanged();


        updateSourceTotal();
    }


    /**
     *
     * 计算总计信息
     *
     */
    private void updateSourceTotal(){
        //配件清单
        if (editPartsDataArr.size()>0){
            // A section's state view is shown only while its list has items, and hidden again once
            // the list becomes empty.
            parts_state_view.setVisibility(View.VISIBLE);
        }else{
            parts_state_view.setVisibility(View.GONE);
        }

        //配件清单
        ViewGroup.LayoutParams params=parts_list.getLayoutParams();
        // Each list's height is its row count times a fixed row height. For example, 3 parts give
        // dip2px(106) × 3, that is 318 dp in pixels. An empty list gets height 0.
        params.height= LayoutUtil.dip2px(this, 106)*editPartsDataArr.size();
        parts_list.setLayoutParams(params);


        //型号清单
        if (editPartsModelDataArr.size()>0){
            parts_model_state_view.setVisibility(View.VISIBLE);
        }else{
            parts_model_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params2=parts_model_list.getLayoutParams();
        // Part-model rows use 71 dp instead of 106. For example, 2 models give 142 dp converted to
        // pixels.
        params2.height= LayoutUtil.dip2px(this, 71)*editPartsModelDataArr.size();
        parts_model_list.setLayoutParams(params2);


        //其他费用清单
        if (editOtherCostDataArr.size()>0){
            other_cost_state_view.setVisibility(View.VISIBLE);
        }else{
            other_cost_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params3=other_cost_list.getLayoutParams();
        params3.height= LayoutUtil.dip2px(this, 106)*editOtherCostDataArr.size();
        other_cost_list.setLayoutParams(params3);



        // The original total adds the parts and part models, priced against the current unit
        // (which may still be null before one is chosen), plus the other costs. It is shown with
        // two decimals, so 12.5 appears as 12.50.
        double total= 0;
        total+=PriceCalculationUtil.totalParts(editPartsDataArr, currentSelectRepairDeptModel);
        total+=PriceCalculationUtil.totalPartsModel(editPartsModelDataArr, currentSelectRepairDeptModel);
        total+=PriceCalculationUtil.totalOtherCost(editOtherCostDataArr);
        source_total_text.setText("合计: "+String.format("%.2f", total));




        //配件清单
        if (editAuditPartsDataArr.size()>0){
            // The audit section repeats the same show/hide, sizing and summing steps over the
            // audit lists, using the same unit for pricing.
            audit_parts_state_view.setVisibility(View.VISIBLE);
        }else{
            audit_parts_state_view.setVisibility(View.GONE);
        }

        //配件清单
        ViewGroup.LayoutParams audit_params=audit_parts_list.getLayoutParams();
        audit_params.height= LayoutUtil.dip2px(this, 106)*editAuditPartsDataArr.size();
        audit_parts_list.setLayoutParams(audit_params);


        //型号清单
        if (editAuditPartsModelDataArr.size()>0){
            audit_parts_model_state_view.setVisibility(View.VISIBLE);
        }else{
            audit_parts_model_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams audit_params2=audit_parts_model_list.getLayoutParams();
        audit_params2.height= LayoutUtil.dip2px(this, 71)*editAuditPartsModelDataArr.size();
        audit_parts_model_list.setLayoutParams(audit_params2);


        //其他费用清单
        if (editAuditOtherCostDataArr.size()>0){
            audit_other_cost_state_view.setVisibility(View.VISIBLE);
        }else{
            audit_other_cost_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams audit_params3=audit_other_cost_list.getLayoutParams();
        audit_params3.height= LayoutUtil.dip2px(this, 106)*editAuditOtherCostDataArr.size();
        audit_other_cost_list.setLayoutParams(audit_params3);


        double audit_total= 0;
        audit_total+=PriceCalculationUtil.totalParts(editAuditPartsDataArr, currentSelectRepairDeptModel);
        audit_total+=PriceCalculationUtil.totalPartsModel(editAuditPartsModelDataArr, currentSelectRepairDeptModel);
        audit_total+=PriceCalculationUtil.totalOtherCost(editAuditOtherCostDataArr);
        // Both totals are rewritten on every call, so an edit to either list refreshes both
        // headers.
        audit_total_text.setText("合计: "+String.format("%.2f", audit_total));
    }



    /*
        获取维修单位信息
     */
    private void requestRepairDeptInfo(){
        // Refused while any request from this screen is pending; see isRequest.
        if (isRequest==true){
            ToastUtil.showToast(this,"正在请求数据");
            return;
        }

        String url="public/index.php/api/android/repairDataList";
        RequestParams params=new RequestParams();
        params.put("u_id",User.getUser().getId());
        Log.i("vvvv", "参数="+params.toString());

        // The buttons are disabled and isRequest is set before posting. Both callbacks undo these
        // first, before handling the response, so the screen unlocks whatever the outcome.
        setViewEnabled(false);
        isRequest=true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest=false;

                String result = null;
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv", "查询维修单位列表结果="+result);

                try {
                    JSONObject resultJson=new JSONObject(result);
                    // The server signals success with status "1" as a string. Any other value
                    // shows the server's own message instead.
                    if (resultJson.getString("status").equals("1")){
                        repairDeptArr.clear();

                        // Units are read from data.list. The old list is cleared first so that a
                        // refetch replaces it rather than appending.
                        JSONArray dataArr=resultJson.getJSONObject("data").getJSONArray("list");
                        for (int i=0;i<dataArr.length();i++){
                            JSONObject tmpJS=dataArr.getJSONObject(i);
                            RepairDept repairDept=new RepairDept();
                            repairDept.modelWithJSONObject(tmpJS);

                            repairDeptArr.add(repairDept);
                        }

                        //标记维修单位已获取
                        isRequestRepairDeptInfo=true;

                        // The list opens right after it loads, continuing the tap that started the
                        // fetch.
                        showRepairDeptList();
                    }else{
                        ToastUtil.showToast(ReeditWorkListActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or a malformed body ends up here with a generic data-error
                    // toast. isRequestRepairDeptInfo stays false, so the next tap fetches again.
                    ToastUtil.showToast(ReeditWorkListActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest=false;
                ToastUtil.showToast(ReeditWorkListActivity.this,"网络错误");
            }
        });

    }

    /*
       获取维修人员信息
    */
    private void requestRepairUserInfo(){
        // A unit with an o_id is required, because the repairer list is requested per unit. The
        // unit pre-selected in onCreate meets this when the order had one.
        if (currentSelectRepairDeptModel==null||currentSelectRepairDeptModel.getO_id()==null){
            ToastUtil.showToast(this,"请先选择维修单位");
            return;
        }

        if (isRequest==true){
            ToastUtil.showToast(this,"正在请求数据");
            return;
        }

        String url="public/index.php/api/android/repairerDataList";
        RequestParams params=new RequestParams();
        params.put("u_id",User.getUser().getId());
        params.put("o_id", currentSelectRepairDeptModel.getO_id());
        Log.i("vvvv", "参数="+params.toString());

        setViewEnabled(false);
        isRequest=true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest=false;

                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv", "查询维修人员列表结果="+result);

                try {
                    JSONObject resultJson=new JSONObject(result);
                    if (resultJson.getString("status").equals("1")){

                        repairUserArr.clear();
                        JSONArray dataArr=resultJson.getJSONObject("data").getJSONArray("list");
                        for (int i=0;i<dataArr.length();i++){
                            JSONObject tmpJS=dataArr.getJSONObject(i);
                            User user=new User();
                            user.modelWithJsonObject(tmpJS);

                            repairUserArr.add(user);
                        }


                        // Picking a repairer stores the whole User and shows its real name and
                        // repair phone. commit later sends that user's id and repair phone.
                        userListView.showUserList(repairUserArr, new UserListView.CallBack() {
                            @Override
                            public void selectItem(Object obj) {
                                if (obj instanceof User){
                                    User repairUser =(User)obj;
                                    currentSelectRepairUserModel=repairUser;
                                    repair_user_name_bt.setText(repairUser.getRealname());
                                    repair_user_phone_text.setText("手机号码: "+repairUser.getRepairPhone());
                                }
                            }
                        });

                    }else{
                        ToastUtil.showToast(ReeditWorkListActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ReeditWorkListActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest=false;
                ToastUtil.showToast(ReeditWorkListActivity.this,"网络错误");
            }
        });

    }


    /*
       获取审核人员信息
    */
    private void requestExamineUserInfo(){
        if (isRequest==true){
            ToastUtil.showToast(this,"正在请求数据");
            return;
        }

        // Same request pattern as the unit fetch, for the examiner list. It sets
        // isRequestExamineUserInfo and opens showExamineList once the list has loaded.
        String url="public/index.php/api/android/examineDataList";
        RequestParams params=new RequestParams();
        params.put("u_id",User.getUser().getId());
        Log.i("vvvv", "参数="+params.toString());

        setViewEnabled(false);
        isRequest=true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest=false;

                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv", "查询审核人员列表结果="+result);

                try {
                    JSONObject resultJson=new JSONObject(result);
                    if (resultJson.getString("status").equals("1")){
                        examineUserArr.clear();

                        JSONArray dataArr=resultJson.getJSONObject("data").getJSONArray("list");
                        for (int i=0;i<dataArr.length();i++){
                            JSONObject tmpJS=dataArr.getJSONObject(i);
                            User user=new User();
                            user.modelWithJsonObject(tmpJS);

                            examineUserArr.add(user);
                        }

                        isRequestExamineUserInfo=true;

                        showExamineList();

                    }else{
                        ToastUtil.showToast(ReeditWorkListActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ReeditWorkListActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest=false;
                ToastUtil.showToast(ReeditWorkListActivity.this,"网络错误");
            }
        });
    }


    //验收失败
    private void commit_fail(){
        // commit_fail_bt is not among the buttons that setViewEnabled disables, so this check is
        // what stops a second acceptance-failure request while one is pending.
        if (isRequest==true){
            ToastUtil.showToast(this,"正在请求数据");
            return;
        }

        // Posts the order to dispatchAccept with order_status 6 and the remarks text. No cost list
        // is sent.
        String url="public/index.php/api/android/dispatchAccept";
        RequestParams params=new RequestParams();
        params.put("u_id",User.getUser().getId());
        params.put("id",model.getId());
        params.put("order_status",6);
        params.put("commit_message",remarks_edit_text.getText().toString());
        Log.i("vvvv", "参数="+params.toString());

        setViewEnabled(false);
        isRequest=true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest=false;

                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv", "验收失败结果="+result);

                try {
                    JSONObject resultJson=new JSONObject(result);
                    if (resultJson.getString("status").equals("1")){
                        ToastUtil.showToast(ReeditWorkListActivity.this,"提交成功");
                        // On success the screen closes and Flush_Notification is posted. finish()
                        // does not return from this method, so the post still runs.
                        ReeditWorkListActivity.this.finish();
                        NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification,"");

                    }else{
                        ToastUtil.showToast(ReeditWorkListActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ReeditWorkListActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest=false;
                ToastUtil.showToast(ReeditWorkListActivity.this,"网络错误");
            }
        });
    }


    //提交核算清单
    private void audit_commit(){
        if (isRequest==true){
            ToastUtil.showToast(this,"正在请求数据");
            return;
        }

        // Same endpoint as commit_fail, but with order_status 7 and the audit list. Each of list,
        // model and other goes as a JSON array string built from the items' toJSONObject, and an
        // empty list goes as "[]".
        String url="public/index.php/api/android/dispatchAccept";
        RequestParams params=new RequestParams();

        params.put("u_id",User.getUser().getId());
        params.put("id",model.getId());
        params.put("order_status",7);
        params.put("commit_message",remarks_edit_text.getText().toString());



        JSONArray list = new JSONArray();
        for (int i = 0; i < editAuditPartsDataArr.size(); i++) {
            Parts parts = editAuditPartsDataArr.get(i);
            list.put(parts.toJSONObject(this));
        }
        params.put("list", list.toString());


        JSONArray modelList = new JSONArray();
        for (int i = 0; i < editAuditPartsModelDataArr.size(); i++) {
            PartsModel partsModel = editAuditPartsModelDataArr.get(i);
            modelList.put(partsModel.toJSONObject(this));
        }
        params.put("model", modelList.toString());


        JSONArray otherlist = new JSONArray();
        for (int i = 0; i < editAuditOtherCostDataArr.size(); i++) {
            OtherCost otherCost = editAuditOtherCostDataArr.get(i);
            otherlist.put(otherCost.toJSONObject(this));
        }
        params.put("other",otherlist.toString());



        Log.i("vvvv", "参数="+params.toString());

        setViewEnabled(false);
        isRequest=true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest=false;

                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv", "提交核算工单结果结果="+result);

                try {
                    JSONObject resultJson=new JSONObject(result);
                    if (resultJson.getString("status").equals("1")){
                        ToastUtil.showToast(ReeditWorkListActivity.this,"提交成功");
                        // On success, like every submit path here, the screen finishes and then
                        // notifies listeners of Flush_Notification.
                        ReeditWorkListActivity.this.finish();
                        NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification,"");

                    }else{
                        ToastUtil.showToast(ReeditWorkListActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ReeditWorkListActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest=false;
                ToastUtil.showToast(ReeditWorkListActivity.this,"网络错误");
            }
        });

    }


    //重新提交核算
    private void reaudit_commit(){
        if (isRequest==true){
            ToastUtil.showToast(this,"正在请求数据");
            return;
        }

        // Resubmits the audit list through updateOrder. Unlike audit_commit, it sends no
        // order_status, only the ids, the remarks and the three arrays.
        String url="public/index.php/api/android/updateOrder";
        RequestParams params=new RequestParams();

        params.put("u_id",User.getUser().getId());
        params.put("id",model.getId());
        params.put("commit_message",remarks_edit_text.getText().toString());

        JSONArray list = new JSONArray();
        for (int i = 0; i < editAuditPartsDataArr.size(); i++) {
            Parts parts = editAuditPartsDataArr.get(i);
            list.put(parts.toJSONObject(this));
        }
        params.put("list", list.toString());

        JSONArray modelList = new JSONArray();
        for (int i = 0; i < editAuditPartsModelDataArr.size(); i++) {
            PartsModel partsModel = editAuditPartsModelDataArr.get(i);
            modelList.put(partsModel.toJSONObject(this));
        }
        params.put("model", modelList.toString());


        JSONArray otherlist = new JSONArray();
        for (int i = 0; i < editAuditOtherCostDataArr.size(); i++) {
            OtherCost otherCost = editAuditOtherCostDataArr.get(i);
            otherlist.put(otherCost.toJSONObject(this));
        }
        params.put("other",otherlist.toString());

        Log.i("vvvv", "参数="+params.toString());

        setViewEnabled(false);
        isRequest=true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest=false;

                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv", "重新提交核算结果="+result);

                try {
                    JSONObject resultJson=new JSONObject(result);
                    if (resultJson.getString("status").equals("1")){
                        ToastUtil.showToast(ReeditWorkListActivity.this,"提交成功");
                        ReeditWorkListActivity.this.finish();
                        NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification,"");
                    }else{
                        ToastUtil.showToast(ReeditWorkListActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ReeditWorkListActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest=false;
                ToastUtil.showToast(ReeditWorkListActivity.this,"网络错误");
            }
        });

    }


    private void commit(int type){
        if (isRequest==true){
            ToastUtil.showToast(this,"正在请求数据");
            return;
        }
        // Resubmits the order itself through dispatchUpdate. It sends the original list, not the
        // audit list, together with the chosen repairer, unit and deadline. admin_id carries the
        // logged-in user, while u_id carries the repairer.
        String url="public/index.php/api/android/dispatchUpdate";
        RequestParams params=new RequestParams();

        params.put("admin_id",User.getUser().getId());
        params.put("id",model.getId());
        // currentSelectRepairUserModel is non-null here, because the submit button refuses to open
        // the confirmation without it.
        params.put("u_id",currentSelectRepairUserModel.getId());
        params.put("phone",currentSelectRepairUserModel.getRepairPhone());
        // The submit button's checks make sure a unit is set before a resubmit reads
        // currentSelectRepairDeptModel here.
        params.put("o_id",currentSelectRepairDeptModel.getO_id());
        params.put("commit_message",remarks_edit_text.getText().toString());
        // finish_time is the deadline button's text in yyyy-MM-dd form, set by
        // updateWorkListDetailInfo or by the picker, not currentSelectOverTimeDate itself.
        params.put("finish_time",over_time_bt.getText().toString());
        params.put("type",type);

        JSONArray list = new JSONArray();
        for (int i = 0; i < editPartsDataArr.size(); i++) {
            Parts parts = editPartsDataArr.get(i);
            list.put(parts.toJSONObject(this));
        }
        params.put("list", list.toString());

        JSONArray modelList = new JSONArray();
        for (int i = 0; i < editPartsModelDataArr.size(); i++) {
            PartsModel partsModel = editPartsModelDataArr.get(i);
            modelList.put(partsModel.toJSONObject(this));
        }
        params.put("model", modelList.toString());


        JSONArray otherlist = new JSONArray();
        for (int i = 0; i < editOtherCostDataArr.size(); i++) {
            OtherCost otherCost = editOtherCostDataArr.get(i);
            otherlist.put(otherCost.toJSONObject(this));
        }
        params.put("other",otherlist.toString());

        Log.i("vvvv", "参数="+params.toString());

        setViewEnabled(false);
        isRequest=true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest=false;

                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv", "重新提交工单结果结果="+result);

                try {
                    JSONObject resultJson=new JSONObject(result);
                    if (resultJson.getString("status").equals("1")){
                        ToastUtil.showToast(ReeditWorkListActivity.this,"提交成功");
                        ReeditWorkListActivity.this.finish();
                        NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification,"");

                    }else{
                        ToastUtil.showToast(ReeditWorkListActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ReeditWorkListActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest=false;
                ToastUtil.showToast(ReeditWorkListActivity.this,"网络错误");
            }
        });
    }


    private void setViewEnabled(boolean enabled){
        // Locks the editing and submit buttons while a request is pending. The list toggles, the
        // remarks field and the acceptance-failure button stay enabled.
        crossing_type_bt.setEnabled(enabled);
        repair_dept_bt.setEnabled(enabled);
        repair_user_name_bt.setEnabled(enabled);
        examine_user_bt.setEnabled(enabled);
        over_time_bt.setEnabled(enabled);
        add_material_bt.setEnabled(enabled);
        add_other_bt.setEnabled(enabled);
        commit_bt.setEnabled(enabled);
    }


    @Override
    public void receiveNotification(CLNotification notification) {
        // Adds a picked item to the audit list in audit mode and to the original list otherwise,
        // which is the same set initList gave the editable flag. Totals are then refreshed. The
        // payload is the "model" entry of userInfo, and objects of any other type are ignored.
        if (notification.getNotificationName().equals(CreateWorkListActivity.Select_Parts_Notification)){
            Object obj=notification.getUserInfo().get("model");
            if (obj instanceof Parts){
                Parts parts=(Parts)obj;

                if (isReaudit==true){
                    editAuditPartsDataArr.add(parts);
                    editAuditPartsListAdapter.updateDataSouce(editAuditPartsDataArr);
                    editAuditPartsListAdapter.notifyDataSetChanged();
                }else{
                    editPartsDataArr.add(parts);
                    editPartsListAdapter.updateDataSouce(editPartsDataArr);
                    editPartsListAdapter.notifyDataSetChanged();
                }

                updateSourceTotal();
            }


            // This check is a separate if, not an else-if, so it runs even after the Parts branch.
            if (obj instanceof PartsModel){
                PartsModel partsModel=(PartsModel)obj;

                if (isReaudit==true){
                    editAuditPartsModelDataArr.add(partsModel);
                    editAuditPartsModelListAdapter.updateDataSouce(editAuditPartsModelDataArr);
                    editAuditPartsModelListAdapter.notifyDataSetChanged();
                }else{
                    editPartsModelDataArr.add(partsModel);
                    editPartsModelListAdapter.updateDataSouce(editPartsModelDataArr);
                    editPartsModelListAdapter.notifyDataSetChanged();
                }

                updateSourceTotal();
            }
        }else if (notification.getNotificationName().equals(CreateWorkListActivity.Select_OtherCost_Notification)){
            // Other costs follow the same mode rule, and updateSourceTotal resizes the other-cost
            // list to its new row count.
            Object obj=notification.getUserInfo().get("model");
            if (obj instanceof OtherCost){
                OtherCost otherCost=(OtherCost)obj;
                LogUtil.i("选择了其他费用=="+otherCost.getCost_name());

                if (isReaudit==true){
                    editAuditOtherCostDataArr.add(otherCost);
                    editAuditOtherCostListAdapter.updateDataSouce(editAuditOtherCostDataArr);
                    editAuditOtherCostListAdapter.notifyDataSetChanged();
                }else{
                    editOtherCostDataArr.add(otherCost);
                    editOtherCostListAdapter.updateDataSouce(editOtherCostDataArr);
                    editOtherCostListAdapter.notifyDataSetChanged();
                }

                updateSourceTotal();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the two listeners added in onCreate before the base class tears the activity
        // down.
        NotificationCenter.getInstance().removeListener(this, CreateWorkListActivity.Select_Parts_Notification);
        NotificationCenter.getInstance().removeListener(this, CreateWorkListActivity.Select_OtherCost_Notification);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen and asks HttpRequestUtil to cancel all requests. The title back
        // button only calls finish().
        finish();
        HttpRequestUtil.cancelAll();
    }
}
