/*
 * Shows one repair work order so its repair costs can be reviewed, edited and submitted, and also
 * holds requests that send the order back with an accounting list, resubmit it or mark acceptance
 * as failed. onCreate reads the WorkList from the intent, binds the views, builds six list
 * adapters and fills them from the order's JSON cost fields through updateWorkListDetailInfo. The
 * costs are held twice: an editable source list set (parts, part models, other costs) and a
 * parallel audit list set. Any change to these lists, or to the chosen repair unit, ends in
 * updateSourceTotal, which resizes the lists and recomputes both totals. Each network call shares
 * the isRequest flag and setViewEnabled, so only one request runs at a time. New parts and other
 * costs arrive through NotificationCenter, registered in onCreate and removed in onDestroy.
 */
package hxkj.jgpt.activity.repairWorkList;

import android.content.Context;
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
import hxkj.jgpt.activity.workList.AddOtherCostActivity;
import hxkj.jgpt.activity.workList.CreateWorkListActivity;
import hxkj.jgpt.activity.workList.SelectPartsActivity;
import hxkj.jgpt.activity.workList.WaitWorkListActivity;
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
 * Implements NotificationHandle so NotificationCenter can hand it selected parts, part models and
 * other costs through receiveNotification.
 */
public class RepairReeditWorkListActivity extends BaseActivity implements NotificationHandle {

    private TextView title;
    private Button title_back;

    private Button right_bar_bt;

    private RelativeLayout rootView;

    /**
     * Clicking this container's blank area closes the soft keyboard through cancelKeyboad.
     */
    private LinearLayout content_view;  //输入控件根视图
    private TextView dev_name_text;
    private TextView crossing_name_text;
    private TextView fault_time_text;
    private TextView memo_text;
    private TextView dev_type_text;
    private ImageView alert_level_img;
    private TextView direction_text;
    private Button crossing_type_bt;
    private Button repair_dept_bt;
    private Button repair_user_name_bt;
    private TextView repair_user_phone_text;
    private Button examine_user_bt;
    private Button over_time_bt;

    /**
     * Header row that expands and collapses source_list_view; the "+" or "-" prefix of
     * source_list_select_text is the only record of which state it is in.
     */
    private RelativeLayout source_list_select_view;
    private TextView source_list_select_text;
    private LinearLayout source_list_view;
    private TextView source_total_text;
    /**
     * Each *_state_view is shown only while its matching list has at least one row and hidden when
     * the list is empty; updateSourceTotal sets this after every change.
     */
    private RelativeLayout parts_state_view; //是否没有物料
    private RelativeLayout parts_model_state_view;
    private RelativeLayout audit_parts_model_state_view;
    private RelativeLayout audit_other_cost_state_view;
    private RelativeLayout audit_parts_state_view;

    /**
     * Header row of the audit list section; onCreate shows it only for some order statuses.
     */
    private RelativeLayout audit_list_select_view;
    private TextView audit_list_select_text;
    private TextView audit_total_text;
    private LinearLayout audit_list_view;

    private EditText remarks_edit_text; //备注输入框

    private RelativeLayout other_cost_state_view; //是否为空
    private Button add_material_bt; //添加耗材
    private Button add_other_bt; //添加其他费用

    private Button commit_bt;
    private RelativeLayout commit_fail_view;
    private Button commit_fail_bt;


    /**
     * Source lists: filled from the order's parts_list JSON, grown by receiveNotification, and
     * serialized by commit. The adapters get these same ArrayList objects through updateDataSouce.
     */
    private ArrayList<Parts> editPartsDataArr = new ArrayList<Parts>();
    private ArrayList<PartsModel> editPartsModelDataArr = new ArrayList<PartsModel>();
    private ArrayList<OtherCost> editOtherCostDataArr =new ArrayList<OtherCost>();

    /**
     * Audit lists: built from the same parts_list JSON but as separate objects, so a row here is a
     * different instance from its source twin. For order status 8 they are rebuilt from add_list
     * instead. audit_commit and reaudit_commit serialize them.
     */
    private ArrayList<Parts> editAuditPartsDataArr = new ArrayList<Parts>();
    private ArrayList<PartsModel> editAuditPartsModelDataArr = new ArrayList<PartsModel>();
    private ArrayList<OtherCost> editAuditOtherCostDataArr =new ArrayList<OtherCost>();

    private ListView parts_list;
    private EditPartsListAdapter editPartsListAdapter;
    private ListView parts_model_list;
    private EditPartsModelListAdapter editPartsModelListAdapter;
    private ListView other_cost_list;
    private EditOtherCostListAdapter editOtherCostListAdapter;

    private ListView audit_parts_list;
    private EditPartsListAdapter editAuditPartsListAdapter;
    private ListView audit_parts_model_list;
    private EditPartsModelListAdapter editAuditPartsModelListAdapter;
    private ListView audit_other_cost_list;
    private EditOtherCostListAdapter editAuditOtherCostListAdapter;

    /**
     * Work order passed in the intent extra "model"; most methods read it without a null check, so
     * the extra has to be present.
     */
    private WorkList model = null;

    private TextView work_list_state_text;
    private TextView dispatch_time_text;
    private TextView order_time_text;
    private TextView arrive_time_text;
    private TextView repair_over_time_text;
    private TextView work_list_over_time_text;



    /**
     * Crossing type code 1 to 4, the same codes updateWorkListDetailInfo switches on. The -1 start
     * value is replaced in onCreate by the order's own crossing type.
     */
    private int currentSelectCrossingType = -1; //当前选择的路口类型
    /**
     * Unit whose prices the part adapters and PriceCalculationUtil use. commit reads its o_id, and
     * choosing another unit clears currentSelectRepairUserModel.
     */
    private RepairDept currentSelectRepairDeptModel = null; //当前选择的维修单位Model
    private User currentSelectRepairUserModel = null;
    private User currentSelectExamineUserModel = null;
    /**
     * Deadline date; stays null when the order has no finish_time and the user has picked none,
     * and the submit button refuses to go on while it is null.
     */
    private Date currentSelectOverTimeDate = null;

    private ArrayList<RepairDept> repairDeptArr = new ArrayList<>(); //维修单位列表
    private ArrayList<User> repairUserArr = new ArrayList<>(); //维修人员列表
    private ArrayList<User> examineUserArr = new ArrayList<>(); //审核人员列表


    /**
     * Shared by all six request methods: set before the post and cleared in both onSuccess and
     * onFailure, so a second request while one is pending only shows a toast.
     */
    private boolean isRequest = false; //是否正在请求数据
    /**
     * Set true once the unit list has loaded; isRequestExamineUserInfo does the same for the
     * reviewer list.
     */
    private boolean isRequestRepairDeptInfo = false; //是否已经请求过了维修单位数据
    private boolean isRequestExamineUserInfo = false;


    /**
     * Row picked in the crossing type dialog but not yet confirmed; -1 means no row has been
     * picked since the dialog opened or was last confirmed or cancelled.
     */
    private int selectIndex = -1;

    private MultilevelMenuView multilevelMenuView = null;
    private UserListView userListView = null;


    /**
     * Read from the intent. The source adapters get !isReaudit and the audit adapters get
     * isReaudit as their second constructor argument, so exactly one of the two list sets receives
     * true.
     */
    private boolean isReaudit = false;
    /**
     * Order matters here: views are bound and adapters built before updateRepairDept and
     * updateWorkListDetailInfo run, because both reach updateSourceTotal, which reads those views
     * and adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_reedit_work_list);

        // The WorkList arrives as a Serializable extra, so this is the sender's object after an
        // intent round trip, not a shared reference.
        model = (WorkList)getIntent().getSerializableExtra("model");


        // The cast unboxes a Boolean, so the intent must carry "isReaudit"; if it is absent the
        // value is null and the unboxing throws.
        isReaudit = (boolean)getIntent().getSerializableExtra("isReaudit");

        // initBind has to run before initList and everything after it, since they all use the
        // fields it fills.
        initBind();
        initList();

        // An order with a non-empty o_id seeds the repair unit from the order itself, so the
        // submit check passes without opening the unit list. getO_id must not return null here, or
        // equals throws.
        if(!model.getO_id().equals(""))
        {
            currentSelectRepairDeptModel = new RepairDept();
            currentSelectRepairDeptModel.modelWithFaultDetail(model);
            // Pushes the seeded unit into the four part adapters and recomputes totals before the
            // cost lists are filled; updateWorkListDetailInfo recomputes again once they are.
            updateRepairDept();
        }
        // Same seeding for the repairer: a non-empty u_id builds a User from the order's id, nick
        // name and phone, so the repairer counts as assigned.
        if(!model.getU_id().equals(""))
        {
            currentSelectRepairUserModel = new User();

            currentSelectRepairUserModel.setId(model.getU_id());
            currentSelectRepairUserModel.setRealname(model.getNick_name());
            currentSelectRepairUserModel.setRepairPhone(model.getPhone());

        }
        // finish_time is a millisecond timestamp; 0 means no deadline was set, which leaves
        // currentSelectOverTimeDate null and blocks submission until a date is picked.
        if(model.getFinish_time() != 0)
        {
            currentSelectOverTimeDate = new Date(model.getFinish_time());
        }
        // Taken straight from the order, so it matches the label updateWorkListDetailInfo sets on
        // crossing_type_bt.
        currentSelectCrossingType = model.getCrossing_type();
        addClickListener();

        // Both pickers are built only here, after the click listeners; they are used by the unit,
        // repairer and reviewer list methods.
        multilevelMenuView = new MultilevelMenuView(this);
        userListView = new UserListView(this);

        // Fills the labels and all six cost lists from the order; this is where the source and
        // audit arrays first get rows.
        updateWorkListDetailInfo();

        // Starts with both cost sections collapsed and "+" labels; the toggle listeners depend on
        // these exact strings, including the two spaces.
        commit_bt.setText("提交验收");
        commit_fail_view.setVisibility(View.GONE);
        source_list_select_text.setText("+  费用清单");
        source_list_view.setVisibility(View.GONE);
        audit_list_select_text.setText("+  核算清单");
        audit_list_view.setVisibility(View.GONE);
        // The audit section is offered for statuses 5 and above except 12. For example status 8
        // shows it, while 1 and 12 hide it.
        if(model.getOrder_status() >= 5 && model.getOrder_status() != 12)
        {
            audit_list_select_view.setVisibility(View.VISIBLE);
        }else
        {
            audit_list_select_view.setVisibility(View.GONE);
        }



        // Listens for the two selection notifications named in CreateWorkListActivity; onDestroy
        // removes the same pair.
        NotificationCenter.getInstance().addListener(this, CreateWorkListActivity.Select_Parts_Notification);
        NotificationCenter.getInstance().addListener(this,CreateWorkListActivity.Select_OtherCost_Notification);

    }


    /**
     * Builds the six adapters. Every priceUpdate callback, from any of them, recomputes both
     * totals through updateSourceTotal, so an edit in one row refreshes the source and audit
     * totals together.
     */
    private void initList()
    {
        parts_list = (ListView)findViewById(R.id.parts_list);
        // Source parts adapter; the !isReaudit flag is true only when the screen is not in reaudit
        // mode.
        editPartsListAdapter = new EditPartsListAdapter(this, !isReaudit, new EditPartsListAdapter.Callback() {
            @Override
            public void priceUpdate() {
               updateSourceTotal();
            }
        });
        parts_list.setAdapter(editPartsListAdapter);
        // Divider height 0 keeps each list's real height equal to rows times the fixed row height
        // that updateSourceTotal assigns.
        parts_list.setDividerHeight(0);

        parts_model_list = (ListView)findViewById(R.id.parts_model_list);
        editPartsModelListAdapter = new EditPartsModelListAdapter(this, !isReaudit, new EditPartsModelListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                updateSourceTotal();
            }
        });
        parts_model_list.setAdapter(editPartsModelListAdapter);
        parts_model_list.setDividerHeight(0);


        other_cost_list = (ListView)findViewById(R.id.other_cost_list);
        editOtherCostListAdapter = new EditOtherCostListAdapter(this, !isReaudit, new EditOtherCostListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                updateSourceTotal();
            }
        });
        other_cost_list.setAdapter(editOtherCostListAdapter);
        other_cost_list.setDividerHeight(0);


        audit_parts_list = (ListView)findViewById(R.id.audit_parts_list);
        // The audit adapters take isReaudit itself, the opposite of their source twins.
        editAuditPartsListAdapter = new EditPartsListAdapter(this, isReaudit, new EditPartsListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                updateSourceTotal();
            }
        });
        audit_parts_list.setAdapter(editAuditPartsListAdapter);
        audit_parts_list.setDividerHeight(0);


        audit_parts_model_list = (ListView)findViewById(R.id.audit_parts_model_list);
        editAuditPartsModelListAdapter = new EditPartsModelListAdapter(this, isReaudit, new EditPartsModelListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                updateSourceTotal();
            }
        });
        audit_parts_model_list.setAdapter(editAuditPartsModelListAdapter);
        audit_parts_model_list.setDividerHeight(0);


        audit_other_cost_list = (ListView)findViewById(R.id.audit_other_cost_list);
        editAuditOtherCostListAdapter = new EditOtherCostListAdapter(this, isReaudit, new EditOtherCostListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                updateSourceTotal();
            }
        });
        audit_other_cost_list.setAdapter(editAuditOtherCostListAdapter);
        audit_other_cost_list.setDividerHeight(0);

    }


    /**
     * Looks up every view used by the class. Any method that touches these fields must run after
     * this.
     */
    private void initBind()
    {

        title = (TextView)findViewById(R.id.title);
        title_back = (Button)findViewById(R.id.title_back);
        right_bar_bt = (Button)findViewById(R.id.right_bar_bt);
        // The right title bar button is hidden and gets no listener in this class.
        right_bar_bt.setVisibility(View.GONE);

        title.setText("维修费用确认");

        rootView = (RelativeLayout)findViewById(R.id.rootView);
        content_view = (LinearLayout)findViewById(R.id.content_view);

        dev_name_text = (TextView)findViewById(R.id.dev_name_text);
        crossing_name_text = (TextView)findViewById(R.id.crossing_name_text);
        fault_time_text = (TextView)findViewById(R.id.fault_time_text);
        memo_text = (TextView)findViewById(R.id.memo_text);
        dev_type_text = (TextView)findViewById(R.id.dev_type_text);
        alert_level_img = (ImageView)findViewById(R.id.alert_level_img);
        direction_text = (TextView)findViewById(R.id.direction_text);
        crossing_type_bt = (Button)findViewById(R.id.crossing_type_bt);
        repair_dept_bt = (Button)findViewById(R.id.repair_dept_bt);
        repair_user_name_bt = (Button)findViewById(R.id.repair_user_name_bt);
        repair_user_phone_text = (TextView)findViewById(R.id.repair_user_phone_text);
        examine_user_bt = (Button)findViewById(R.id.examine_user_bt);
        over_time_bt = (Button)findViewById(R.id.over_time_bt);


        source_list_select_view = (RelativeLayout)findViewById(R.id.source_list_select_view);
        source_list_select_text = (TextView)findViewById(R.id.source_list_select_text);
        source_list_view = (LinearLayout)findViewById(R.id.source_list_view);
        source_total_text = (TextView)findViewById(R.id.source_total_text);
        parts_state_view = (RelativeLayout)findViewById(R.id.parts_state_view);
        parts_model_state_view = (RelativeLayout)findViewById(R.id.parts_model_state_view);


        audit_list_select_view = (RelativeLayout)findViewById(R.id.audit_list_select_view);
        audit_list_select_text = (TextView)findViewById(R.id.audit_list_select_text);
        audit_total_text = (TextView)findViewById(R.id.audit_total_text);
        audit_list_view = (LinearLayout)findViewById(R.id.audit_list_view);
        audit_parts_state_view = (RelativeLayout)findViewById(R.id.audit_parts_state_view);
        audit_parts_model_state_view = (RelativeLayout)findViewById(R.id.audit_parts_model_state_view);
        audit_other_cost_state_view = (RelativeLayout)findViewById(R.id.audit_other_cost_state_view);


        remarks_edit_text = (EditText)findViewById(R.id.remarks_edit_text);



        other_cost_state_view = (RelativeLayout)findViewById(R.id.other_cost_state_view);
        add_material_bt = (Button)findViewById(R.id.add_material_bt);
        add_other_bt = (Button)findViewById(R.id.add_other_bt);


        commit_bt = (Button)findViewById(R.id.commit_bt);
        commit_fail_view = (RelativeLayout)findViewById(R.id.commit_fail_view);
        commit_fail_bt = (Button)findViewById(R.id.commit_fail_bt);


        work_list_state_text = (TextView)findViewById(R.id.work_list_state_text);
        dispatch_time_text = (TextView)findViewById(R.id.dispatch_time_text);
        order_time_text = (TextView)findViewById(R.id.order_time_text);
        arrive_time_text = (TextView)findViewById(R.id.arrive_time_text);
        repair_over_time_text = (TextView)findViewById(R.id.repair_over_time_text);
        work_list_over_time_text = (TextView)findViewById(R.id.work_list_over_time_text);
    }


    /**
     * Fills the header from the model and loads both cost list sets from the order's JSON strings.
     * Status texts are set only for 1, 5, 8 and 12; any other status leaves work_list_state_text
     * as the layout defines it.
     */
    private void updateWorkListDetailInfo()
    {

        //设置维修清单状态
        if(model.getOrder_status() == 1)
        {
            work_list_state_text.setText("审批不通过");
            work_list_state_text.setTextColor(Color.rgb(255,0,0));

        }else if(model.getOrder_status() == 5)
        {
            work_list_state_text.setText("待验收");
            // The gold colour goes through ColorUtil's hex-to-RGB conversion, while the red ones
            // use Color.rgb directly.
            work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
        }else if(model.getOrder_status() == 8)
        {
            work_list_state_text.setText("核算不通过");
            work_list_state_text.setTextColor(Color.rgb(255,0,0));
        }else if(model.getOrder_status() == 12)
        {
            work_list_state_text.setText("维修费用确认");
            work_list_state_text.setTextColor(Color.rgb(255,0,0));
        }
        // One pattern, to the second, for all event timestamps; the deadline below uses a separate
        // date-only pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        dev_name_text.setText("设备名称: " + this.model.getDev_name());
        crossing_name_text.setText("设备地点: " + this.model.getCrossing_name());
        // The fault time is formatted even when it is 0, unlike the timestamps below, which are
        // skipped when they are 0 and keep the layout's text.
        fault_time_text.setText(formatter.format(new Date(model.getFault_time())));
        memo_text.setText("故障描述: " + model.getMemo());


        //派单时间
        if(model.getDispatch_time() != 0)       //派单时间不为0
        {
            dispatch_time_text.setText(formatter.format(new Date(model.getDispatch_time())));
        }

        //接单时间
        if(model.getOrder_time() != 0)          //接单时间不为0
        {
            order_time_text.setText(formatter.format(new Date(model.getOrder_time())));
        }

        //到达时间
        if(model.getScan_time() != 0)       //到达时间不为0
        {
            arrive_time_text.setText(formatter.format(new Date(model.getScan_time())));
        }

        //维修完成时间
        if(model.getRepair_time() != 0)     //维修完成时间不为0
        {
            repair_over_time_text.setText(formatter.format(new Date(model.getRepair_time())));
        }

        //验收完成时间
        if(model.getEnd_time() != 0)        //验收完成时间不为0
        {
            work_list_over_time_text.setText(formatter.format(new Date(model.getEnd_time())));
        }


        //路口类型
        switch (model.getCrossing_type())
        {
            // Codes 1 to 4 map to the four crossing labels in the same order as the dialog in
            // showCrossingList; any other code leaves the button text unchanged.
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
        }

        //设备类型
        switch (model.getType())
        {
            // Codes 0 and 9 both show the same "other" label; codes 7 and 8 or any unlisted code
            // set no text.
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
        }

        //告警级别
        switch (model.getAlert_level())
        {
            // Alert levels 0 to 5 choose drawables g0 to g5; any other level keeps the layout's
            // image.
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

        //监控方向
        switch (model.getDirection())
        {
            // Direction codes 1 to 9 cover the four main directions, four diagonals and the
            // all-direction label; 0 or unlisted values set nothing.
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
        }



        // The unit name is shown at text size 10, smaller than the other buttons.
        repair_dept_bt.setText(model.getName());
        repair_dept_bt.setTextSize(10);

        repair_user_name_bt.setText(model.getNick_name());
        repair_user_phone_text.setText("手机号码: "+model.getPhone());
        examine_user_bt.setText(model.getApproval_name());
        // The deadline uses "yyyy-MM-dd" so it matches the format showTime writes after a pick.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // Like the timestamps above, a finish_time of 0 (no deadline, currentSelectOverTimeDate
        // stays null) leaves the button's text as it is.
        if(model.getFinish_time() != 0)
        {
            over_time_bt.setText(dateFormatter.format(new Date(model.getFinish_time())));
        }


        //设置物料以及人件和其他费用
        try {
            // parts_list is a JSON object that may hold "total", "list" (parts), "model" (part
            // models) and "other" (other costs); each key is optional and isNull skips absent or
            // JSON-null ones.
            JSONObject parts_list = new JSONObject(model.getParts_list());

            // The stored total is shown in both sections first, but updateSourceTotal below
            // overwrites both texts with recomputed sums, so it only stays on screen if parsing
            // throws before that call.
            if(!parts_list.isNull("total")) //该值存在
            {
                source_total_text.setText("合计: "+String.format("%.2f",parts_list.getDouble("total"))+"元");
                audit_total_text.setText("合计: "+String.format("%.2f",parts_list.getDouble("total"))+"元");
            }else
            {
                source_total_text.setText("合计: 0.0"+"元");
                audit_total_text.setText("合计: 0.0"+"元");
            }

            if(!parts_list.isNull("list"))   //该值存在
            {
                // Each JSON entry is parsed twice into two separate Parts, so changing a quantity
                // or price in the source list does not change the matching audit row.
                JSONArray list = parts_list.getJSONArray("list");
                for (int i = 0;i<list.length();i++)
                {
                    JSONObject partsJS = list.getJSONObject(i);
                    Parts parts = new Parts();
                    parts.modelWithJsonObject(partsJS);
                    editPartsDataArr.add(parts);

                    Parts audit_parts = new Parts();
                    audit_parts.modelWithJsonObject(partsJS);
                    editAuditPartsDataArr.add(audit_parts);

                }
                // Adapters are refreshed once per section after the loop, not once per row.
                editPartsListAdapter.updateDataSouce(editPartsDataArr);
                editPartsListAdapter.notifyDataSetChanged(); //更新

                editAuditPartsListAdapter.updateDataSouce(editAuditPartsDataArr);
                editAuditPartsListAdapter.notifyDataSetChanged();

            }
            if(!parts_list.isNull("model"))   //该值存在
            {
                // Part models follow the same double parse as parts, one object per list.
                JSONArray list = parts_list.getJSONArray("model");
                for (int i = 0;i<list.length();i++)
                {
                    JSONObject parts_modelJS = list.getJSONObject(i);
                    PartsModel partsModel = new PartsModel();
                    partsModel.modelWithJsonObject(parts_modelJS);
                    editPartsModelDataArr.add(partsModel);

                    PartsModel audit_partsModel = new PartsModel();
                    audit_partsModel.modelWithJsonObject(parts_modelJS);
                    editAuditPartsModelDataArr.add(audit_partsModel);
                }
                editPartsModelListAdapter.updateDataSouce(editPartsModelDataArr);
                editPartsModelListAdapter.notifyDataSetChanged(); //更新

                editAuditPartsModelListAdapter.updateDataSouce(editAuditPartsModelDataArr);
                editAuditPartsModelListAdapter.notifyDataSetChanged();
            }
            if(!parts_list.isNull("other"))          //存在
            {
                // Other costs follow the same double parse; they take no repair unit when totals
                // are computed.
                JSONArray list = parts_list.getJSONArray("other");
                for (int i = 0;i<list.length();i++)
                {
                    JSONObject otherJS = list.getJSONObject(i);

                    OtherCost otherCost = new OtherCost();
                    otherCost.modelWithJsonObject(otherJS);
                    editOtherCostDataArr.add(otherCost);

                    OtherCost audit_otherCost = new OtherCost();
                    audit_otherCost.modelWithJsonObject(otherJS);
                    editAuditOtherCostDataArr.add(audit_otherCost);

                }
                editOtherCostListAdapter.updateDataSouce(editOtherCostDataArr);
                editOtherCostListAdapter.notifyDataSetChanged();

                editAuditOtherCostListAdapter.updateDataSouce(editAuditOtherCostDataArr);
                editAuditOtherCostListAdapter.notifyDataSetChanged();
            }


            // Recomputes both totals and resizes all six lists from the rows just loaded.
            updateSourceTotal();

        } catch (JSONException e) {
            // A malformed parts_list stops at the first bad value: rows already added stay, later
            // sections stay empty and the recompute above is skipped.
            e.printStackTrace();
            Log.e("vvv","解析工单详情，原始清单费用异常"+e);
        }

        // Status 8 replaces the audit copies with the order's add_list, which has the same
        // optional total, list, model and other keys as parts_list.
        if(model.getOrder_status() == 8) //核算失败
        {
                // Clears the audit rows copied from parts_list so add_list rows are not appended
                // after them. A section missing from add_list leaves its audit list empty.
                editAuditPartsDataArr.clear();
                editAuditPartsModelDataArr.clear();
                editAuditOtherCostDataArr.clear();

                try {
                    // Unlike parts_list, add_list entries are parsed once, into the audit arrays
                    // only.
                    JSONObject add_list = new JSONObject(model.getAdd_list());

                    if(!add_list.isNull("total")) //该值存在
                    {
                        audit_total_text.setText("合计: "+String.format("%.2f",add_list.getDouble("total"))+"元");
                    }else
                    {
                        audit_total_text.setText("合计: 0.0"+"元");
                    }

                    if(!add_list.isNull("list"))   //该值存在
                    {
                        JSONArray list = add_list.getJSONArray("list");
                        for (int i = 0;i<list.length();i++)
                        {
                            JSONObject partsJS = list.getJSONObject(i);
                            Parts parts = new Parts();
                            parts.modelWithJsonObject(partsJS);
                            editAuditPartsDataArr.add(parts);

                        }
                        editAuditPartsListAdapter.updateDataSouce(editAuditPartsDataArr);
                        editAuditPartsListAdapter.notifyDataSetChanged(); //更新

                    }
                    if(!add_list.isNull("model"))   //该值存在
                    {
                        JSONArray list = add_list.getJSONArray("model");
                        for (int i = 0;i<list.length();i++)
                        {
                            JSONObject parts_modelJS = list.getJSONObject(i);
                            PartsModel partsModel = new PartsModel();
                            partsModel.modelWithJsonObject(parts_modelJS);
                            editAuditPartsModelDataArr.add(partsModel);
                        }
                        editAuditPartsModelListAdapter.updateDataSouce(editAuditPartsModelDataArr);
                        editAuditPartsModelListAdapter.notifyDataSetChanged();
                    }
                    if(!add_list.isNull("other"))          //存在
                    {
                        JSONArray list = add_list.getJSONArray("other");
                        for (int i = 0;i<list.length();i++)
                        {
                            JSONObject otherJS = list.getJSONObject(i);

                            OtherCost otherCost = new OtherCost();
                            otherCost.modelWithJsonObject(otherJS);
                            editAuditOtherCostDataArr.add(otherCost);

                        }
                        editAuditOtherCostListAdapter.updateDataSouce(editAuditOtherCostDataArr);
                        editAuditOtherCostListAdapter.notifyDataSetChanged();

                    }


                    // Recomputes so the audit total reflects the add_list rows; the source total
                    // is computed again but is unchanged.
                    updateSourceTotal();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("vvv","解析工单详情，核算清单费用异常"+e);
                }


        }


    }


    /**
     * Called before every toggle, picker launch and submit, so an edit still in progress is
     * finished before anything reads the lists.
     */
    private void cancelKeyboad() //取消输入键盘
    {
        // Only the source parts adapter gets updateShowPrice; the other five adapters are not
        // called here.
        editPartsListAdapter.updateShowPrice();
        // The window token comes from rootView; any view attached to the same window would serve.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
    }

    /**
     * Four-item single-choice dialog with no row checked at first (-1). Tapping a row only records
     * it in selectIndex; the crossing type changes only when OK is pressed.
     */
    private void showCrossingList()
    {
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel throws away a pending pick, so the next dialog starts with no row chosen.
                selectIndex = -1;
            }
        };

        DialogInterface.OnClickListener whichclick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                selectIndex = which;
            }
        };

        // OK with no pick (selectIndex still -1) changes nothing. The final else covers index 3,
        // the only index left once 0, 1 and 2 are handled.
        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(selectIndex != -1) {
                    if (selectIndex == 0) {
                        crossing_type_bt.setText("T字型路口");
                    } else if (selectIndex == 1) {
                        crossing_type_bt.setText("十字路口");
                    } else if (selectIndex == 2) {
                        crossing_type_bt.setText("直行道");
                    } else {
                        crossing_type_bt.setText("直角路口");
                    }
                    // Dialog rows count from 0 while crossing codes count from 1, so picking "直行道"
                    // at index 2 stores 3, the code updateWorkListDetailInfo maps back to that
                    // label.
                    currentSelectCrossingType = selectIndex + 1;
                    selectIndex = -1;
                }
            }
        };

        // The item array order must stay in step with the index checks above and the switch in
        // updateWorkListDetailInfo.
        DialogUtil.showSinpleChioceDialog(this,"选择路口类型",new String[]{"T字型路口","十字路口","直行道","直角路口"},-1,whichclick,okClick,cancelClick);

    }

    /**
     * Wires every button and toggle; called once from onCreate after initBind and the seeding of
     * the unit, repairer and deadline.
     */
    private void addClickListener()
    {

        // title_back is given a listener here and again below; a view keeps only one click
        // listener, so the second one is the one that runs, and both just finish.
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //点击空白处取消输入键盘
        content_view.setOnClickListener(new View.OnClickListener() {
            // Taps on blank parts of the form close the keyboard and refresh the parts prices
            // through cancelKeyboad.
            @Override
            public void onClick(View view) {
                cancelKeyboad();
            }
        });

        //返回
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The label text is the state: a "-" label means expanded, so a tap collapses the section
        // and switches the label to "+", and any other text expands it.
        source_list_select_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(source_list_select_text.getText().equals("-  费用清单"))
                {
                    source_list_select_text.setText("+  费用清单");
                    source_list_view.setVisibility(View.GONE);
                }else
                {
                    source_list_select_text.setText("-  费用清单");
                    source_list_view.setVisibility(View.VISIBLE);
                }
                cancelKeyboad();
            }
        });

        // Same text-driven toggle for the audit section; it only matters when onCreate made
        // audit_list_select_view visible.
        audit_list_select_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(audit_list_select_text.getText().equals("-  核算清单"))
                {
                    audit_list_select_text.setText("+  核算清单");
                    audit_list_view.setVisibility(View.GONE);
                }else
                {
                    audit_list_select_text.setText("-  核算清单");
                    audit_list_view.setVisibility(View.VISIBLE);

                }
                cancelKeyboad();

            }
        });

        // DONE, or an unspecified action such as a hardware Enter, closes the keyboard; returning
        // true consumes the event so the IME takes no further action.
        remarks_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if(actionId==EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                {

                    cancelKeyboad();
                    handled = true;
                }
                return handled;
            }
        });

        // Opens the parts picker. Chosen rows come back as a Select_Parts_Notification, handled in
        // receiveNotification, and not as an activity result.
        add_material_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    cancelKeyboad();
                    Intent it = new Intent(RepairReeditWorkListActivity.this, SelectPartsActivity.class);
                    startActivity(it);
            }
        });

        // Opens the other cost form, whose result arrives as a Select_OtherCost_Notification.
        add_other_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelKeyboad();
                Intent it = new Intent(RepairReeditWorkListActivity.this, AddOtherCostActivity.class);
                startActivity(it);

            }
        });

        //点击提交
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before the checks so a row still being edited is finished
                // before commit serializes it.
                cancelKeyboad();
                // Submission needs a work order, a repairer, a repair unit (commit reads
                // currentSelectRepairDeptModel.getO_id) and a deadline.
                if(model == null)
                {
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"当前工单不存在，无法提交");
                }
                else if(currentSelectRepairUserModel == null)
                {
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"请分配维修人员");
                }
                else if(currentSelectRepairDeptModel == null)
                {
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"请选择维修单位");
                }
                else if(currentSelectOverTimeDate == null)
                {
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"请选择完成期限时间");
                }
                else
                {
                    // The cancel listener is empty; dismissing the dialog is all it does.
                    DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    };
                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            commit();
                        }
                    };

                    // Nothing is sent until the user confirms; commit itself still rejects a tap
                    // while another request is pending.
                    DialogUtil.showNotifyDialog(RepairReeditWorkListActivity.this,okClick,cancelClick,"提醒⚠️","您确定要 提交验收 吗","确认","取消");
                }
            }
        });

        // Asks for confirmation, then sends acceptance failure through commit_fail;
        // commit_fail_view is set to GONE in onCreate.
        commit_fail_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //点击了取消
                    }
                };
                DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                        commit_fail();
                    }
                };

                DialogUtil.showNotifyDialog(RepairReeditWorkListActivity.this,okClick,cancelClick,"提醒⚠️","您确定要 验收失败 吗","确认","取消");
            }
        });


    }


    //选择维修单位列表 (只要改变了维修单位，就需要把物料单价刷新)
    private void showRepairDeptList()
    {
        // An empty unit list only shows a toast; the list is filled by requestRepairDeptInfo,
        // which calls this method after a successful load.
        if(repairDeptArr.size() == 0)
        {
            ToastUtil.showToast(this,"没有维修单位");
        }
        else
        {
            // The callback gets an Object and ignores anything that is not a RepairDept.
            multilevelMenuView.showRepairList(repairDeptArr, new MultilevelMenuView.CallBack() {
                @Override
                public void selectItem(Object model) {
                    if(model instanceof RepairDept) {
                        RepairDept selectModel = (RepairDept) model;
                        currentSelectRepairDeptModel = selectModel;
                        repair_dept_bt.setText(selectModel.getName());

                        // Repairers belong to a unit, so picking a unit clears the repairer; the
                        // submit button then asks for a new one, which requestRepairUserInfo loads
                        // for the new unit's o_id.
                        repair_user_name_bt.setText("请选择");
                        currentSelectRepairUserModel = null;
                        repair_user_phone_text.setText("手机号码: ");


                        // Reprices the part lists for the new unit and recomputes both totals.
                        updateRepairDept();
                    }
                }
            });
        }
    }

    //选择审核人员
    private void showExamineList()
    {
        // Same empty-list guard as the unit list; requestExamineUserInfo fills examineUserArr and
        // then calls this.
        if(examineUserArr.size() == 0)
        {
            ToastUtil.showToast(this,"没有审核人员存在");
        }
        else
        {
            // The reviewer choice only updates the field and the button text; none of the submit
            // methods send it.
            userListView.showUserList(examineUserArr, new UserListView.CallBack() {

                @Override
                public void selectItem(Object model) {
                    if(model instanceof User)
                    {
                        User examineUser = (User)model;
                        currentSelectExamineUserModel = examineUser;
                        examine_user_bt.setText(examineUser.getRealname());
                    }
                }
            });
        }
    }

    //选择日期
    private void showTime()
    {

        // The picker's range runs from today to a fixed end, and it opens on the current deadline
        // if one exists, otherwise on the system date.
        Calendar startCal = new GregorianCalendar();
        Calendar endCal = new GregorianCalendar();
        Calendar currentCal = new GregorianCalendar();

        startCal.set(DateUtils.getYear(), DateUtils.getMonth()-1, DateUtils.getCurrentDayOfMonth()); //开始时间为当前日期
        // Calendar months count from zero, so 11 is December; the end is the 30th of December of
        // the current year plus three.
        endCal.set(DateUtils.getYear()+3, 11, 30); //结束时间为三年后的12月30日
        if(currentSelectOverTimeDate != null)
        {
            currentCal.setTime(currentSelectOverTimeDate);
        }else
        {
            currentCal.setTime(new Date()); //当前日期就是当前系统日期
        }

        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The picked Date is stored whole, time part included, though only year, month and
                // day are shown.
                currentSelectOverTimeDate = date;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                over_time_bt.setText(sdf.format(currentSelectOverTimeDate));


            }
        })
                .setLabel("年","月","日","时","分","秒")
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日

                .setOutSideCancelable(false).setContentSize(16)
                .isDialog(false)
                .isCenterLabel(true)
                .setBgColor(0x00000000)
                .setRangDate(startCal,endCal)
                .setDate(currentCal)
                .build();

        // The picker is built again on each call, so it always reflects the current deadline.
        pvTime.show(); //弹出选择器




    }





    /**
     * Only the parts and part model adapters, source and audit, take the repair unit; other cost
     * adapters are priced without it, matching totalOtherCost having no unit argument.
     */
    private void updateRepairDept() //维修单位变化后刷新各列表的价格
    {
        editPartsListAdapter.setRepairDept(currentSelectRepairDeptModel);
        editPartsModelListAdapter.setRepairDept(currentSelectRepairDeptModel);

        editPartsListAdapter.notifyDataSetChanged();
        editPartsModelListAdapter.notifyDataSetChanged();


        editAuditPartsListAdapter.setRepairDept(currentSelectRepairDeptModel);
        editAuditPartsModelListAdapter.setRepairDept(currentSelectRepairDeptModel);

        editAuditPartsListAdapter.notifyDataSetChanged();
        editAuditPartsModelListAdapter.notifyDataSetChanged();

        // The visible rows are redrawn by the notifyDataSetChanged calls above; this recomputes
        // the two totals with the same unit.
        updateSourceTotal();
    }

    /**
     * ListViews inside the page are sized to show all rows: each list's height is rows times a
     * fixed per-row height, 106 dp for parts and other costs, 71 dp for part models. Three parts
     * give 3 × dip2px(106) pixels, and an empty list gets height 0.
     */
    private void updateSourceTotal() //计算合计
    {
        // The state view beside each list shows only when it has rows, so an empty section shows
        // neither header nor list.
        if(editPartsDataArr.size() >0) {
            parts_state_view.setVisibility(View.VISIBLE);
        }else
        {
            parts_state_view.setVisibility(View.GONE);
        }

        // The LayoutParams object is changed in place, then set again so the new height triggers a
        // layout pass.
        ViewGroup.LayoutParams params = parts_list.getLayoutParams();
        params.height = LayoutUtil.dip2px(this,106) * editPartsDataArr.size();
        parts_list.setLayoutParams(params);

        if(editPartsModelDataArr.size() > 0) {

            parts_model_state_view.setVisibility(View.VISIBLE);

        }else
        {
            parts_model_state_view.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams params2 = parts_model_list.getLayoutParams();
        params2.height = LayoutUtil.dip2px(this,71) * editPartsModelDataArr.size();
        parts_model_list.setLayoutParams(params2);

        if(editOtherCostDataArr.size() > 0)
        {
            other_cost_state_view.setVisibility(View.VISIBLE);
        }else
        {
            other_cost_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params3 = other_cost_list.getLayoutParams();
        params3.height = LayoutUtil.dip2px(this,106) * editOtherCostDataArr.size();
        other_cost_list.setLayoutParams(params3);


        // Source total is the sum of three parts: parts and part models priced for the current
        // unit, which may be null before one is chosen, plus other costs. For example 120.5, 30
        // and 10 give "合计: 160.50". Unlike the texts in updateWorkListDetailInfo, this one has no
        // "元" suffix.
        double total = PriceCalculationUtil.totalParts(editPartsDataArr, currentSelectRepairDeptModel);
        total += PriceCalculationUtil.totalPartsModel(editPartsModelDataArr, currentSelectRepairDeptModel);
        total += PriceCalculationUtil.totalOtherCost(editOtherCostDataArr);
        source_total_text.setText("合计: " +String.format("%.2f",total));

        //核算

        if(editAuditPartsDataArr.size() >0) {
            audit_parts_state_view.setVisibility(View.VISIBLE);
        }else
        {
            audit_parts_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams audit_params = audit_parts_list.getLayoutParams();
        audit_params.height = LayoutUtil.dip2px(this,106) * editAuditPartsDataArr.size();
        audit_parts_list.setLayoutParams(audit_params);

        if(editAuditPartsModelDataArr.size() > 0) {

            audit_parts_model_state_view.setVisibility(View.VISIBLE);

        }else
        {
            audit_parts_model_state_view.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams audit_params2 = audit_parts_model_list.getLayoutParams();
        audit_params2.height = LayoutUtil.dip2px(this,71) * editAuditPartsModelDataArr.size();
        audit_parts_model_list.setLayoutParams(audit_params2);

        if(editAuditOtherCostDataArr.size() > 0)
        {
            audit_other_cost_state_view.setVisibility(View.VISIBLE);
        }else
        {
            audit_other_cost_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams audit_params3 = audit_other_cost_list.getLayoutParams();
        audit_params3.height = LayoutUtil.dip2px(this,106) * editAuditOtherCostDataArr.size();
        audit_other_cost_list.setLayoutParams(audit_params3);




        // The audit total uses the same unit and formula over the audit arrays, so both totals
        // follow the same unit change.
        double audit_total = PriceCalculationUtil.totalParts(editAuditPartsDataArr, currentSelectRepairDeptModel);
        audit_total += PriceCalculationUtil.totalPartsModel(editAuditPartsModelDataArr, currentSelectRepairDeptModel);
        audit_total += PriceCalculationUtil.totalOtherCost(editAuditOtherCostDataArr);
        audit_total_text.setText("合计: " +String.format("%.2f",audit_total));



    }



    //请求维修单位列表
    private void requestRepairDeptInfo()
    {
        // All request methods share this guard: a second call while one is pending only shows a
        // toast.
        if(isRequest)
        {
            ToastUtil.showToast(this,"正在请求数据");
        }
        else {
            // Relative path; HttpRequestUtil.post is given only this path.
            String url = "public/index.php/api/android/repairDataList";
            RequestParams params = new RequestParams();
            params.put("u_id", User.getUser().getId());
            Log.i("vvvv", "参数=" + params.toString());
            // Controls are disabled before the post and re-enabled in both handlers, so they
            // cannot stay locked whether the call succeeds or fails.
            setViewEnabled(false);
            isRequest = true;
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnabled(true);
                    isRequest = false;
                    String result = null;
                    try {
                        // UTF-8 is always supported on Java, so the catch does not run in
                        // practice; if it did, result would stay null.
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv", "查询维修单位列表结果=" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // Responses are expected as {"status", "data": {"list": [...]},
                        // "message"}. org.json's getString also turns a numeric 1 into "1", so
                        // either form passes this check.
                        if (resultJson.getString("status").equals("1")) {
                            repairDeptArr.clear();
                            // The old list is cleared only after a "1" status, so an error reply
                            // keeps the last loaded units.
                            JSONArray dataArr = resultJson.getJSONObject("data").getJSONArray("list");
                            for (int i1 = 0; i1 < dataArr.length(); i1++) {
                                JSONObject tmpJS = dataArr.getJSONObject(i1);
                                RepairDept repairDept = new RepairDept();
                                repairDept.modelWithJSONObject(tmpJS);
                                repairDeptArr.add(repairDept);
                            }
                            // On success the picker opens at once, so one tap on load shows the
                            // list.
                            isRequestRepairDeptInfo = true;
                            showRepairDeptList();

                        } else {
                            // On a non-"1" status the server's message is shown as it is; a
                            // missing message key throws JSONException and falls into the catch
                            // below.
                            ToastUtil.showToast(RepairReeditWorkListActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(RepairReeditWorkListActivity.this, "返回数据错误");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(RepairReeditWorkListActivity.this, "网络错误");
                }
            });
        }

    }
    //请求维修单位的维修人员列表
    private void requestRepairUserInfo()
    {
        // A unit is needed because its o_id filters the repairers; an empty o_id still passes this
        // check and is sent as it is.
        if(currentSelectRepairDeptModel != null && currentSelectRepairDeptModel.getO_id() != null){
            if(isRequest)
            {
                ToastUtil.showToast(this,"正在请求数据");
            }
            else {
                String url = "public/index.php/api/android/repairerDataList";
                RequestParams params = new RequestParams();
                params.put("u_id", User.getUser().getId());
                // The repairer list is asked for with both the signed-in user's id and the chosen
                // unit's o_id.
                params.put("o_id",currentSelectRepairDeptModel.getO_id());
                Log.i("vvvv", "参数=" + params.toString());
                setViewEnabled(false);
                isRequest = true;
                HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        setViewEnabled(true);
                        isRequest = false;
                        String result = null;
                        try {
                            result = new String(bytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.i("vvv", "查询维修人员列表结果=" + result);
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.getString("status").equals("1")) {
                                // Rebuilt only on success; on error the previous list and the
                                // current repairer are left as they were.
                                repairUserArr.clear();
                                JSONArray dataArr = resultJson.getJSONObject("data").getJSONArray("list");
                                for (int i1 = 0; i1 < dataArr.length(); i1++) {
                                    JSONObject tmpJS = dataArr.getJSONObject(i1);
                                    User user = new User();
                                    user.modelWithJsonObject(tmpJS);
                                    repairUserArr.add(user);
                                }

                                // The repairer picker opens straight from the response; choosing
                                // one sets the repairer and its phone label, which the submit
                                // button then accepts.
                                userListView.showUserList(repairUserArr, new UserListView.CallBack() {
                                    @Override
                                    public void selectItem(Object object) {
                                        if(object instanceof User)
                                        {
                                            User repairUser = (User)object;
                                            currentSelectRepairUserModel = repairUser;
                                            repair_user_name_bt.setText(repairUser.getRealname());
                                            repair_user_phone_text.setText("手机号码: "+repairUser.getRepairPhone());
                                        }
                                    }
                                });

                            } else {
                                ToastUtil.showToast(RepairReeditWorkListActivity.this, resultJson.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(RepairReeditWorkListActivity.this, "返回数据错误");
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(RepairReeditWorkListActivity.this, "网络错误");
                    }
                });
            }

        }else
        {
            ToastUtil.showToast(this,"请先选择维修单位");
        }



    }

    //请求审核人员列表
    private void requestExamineUserInfo()
    {
        // Same request and parse pattern as the unit list, against examineDataList; success fills
        // examineUserArr and opens the picker through showExamineList.
        if(isRequest)
        {
            ToastUtil.showToast(this,"正在请求数据");
        }
        else{
            String url = "public/index.php/api/android/examineDataList";
            RequestParams params = new RequestParams();
            params.put("u_id",User.getUser().getId());
            Log.i("vvvv","参数="+params.toString());
            setViewEnabled(false);
            isRequest = true;
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnabled(true);
                    isRequest = false;
                    String result = null;
                    try {
                        result = new String(bytes,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv","查询审核人员列表结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if(resultJson.getString("status").equals("1"))
                        {
                            examineUserArr.clear();
                            JSONArray dataArr = resultJson.getJSONObject("data").getJSONArray("list");
                            for (int i1 = 0;i1<dataArr.length();i1++)
                            {
                                JSONObject tmpJS = dataArr.getJSONObject(i1);
                                User user = new User();
                                user.modelWithJsonObject(tmpJS);
                                examineUserArr.add(user);
                            }
                            // Marks reviewers as loaded before the picker opens.
                            isRequestExamineUserInfo = true;
                            showExamineList();

                        }else
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(RepairReeditWorkListActivity.this,"返回数据错误");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"网络错误");
                }
            });
        }



    }


    //请求验收失败
    private void commit_fail()
    {
        // Sends acceptance failure: the same dispatchAccept endpoint as audit_commit, but with
        // order_status 6 and no cost lists.
        if(isRequest)
        {
            ToastUtil.showToast(this,"正在请求数据");
        }
        else{
            String url = "public/index.php/api/android/dispatchAccept";
            RequestParams params = new RequestParams();
            params.put("u_id",User.getUser().getId());
            params.put("id",model.getId());
            params.put("order_status",6);
            // The remark text is sent as it is; an empty box sends an empty string.
            params.put("commit_message",remarks_edit_text.getText().toString());

            Log.i("vvvv","参数="+params.toString());
            setViewEnabled(false);
            isRequest = true;
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnabled(true);
                    isRequest = false;
                    String result = null;
                    try {
                        result = new String(bytes,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv","验收失败结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if(resultJson.getString("status").equals("1"))
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,"提交成功");
                            // finish only schedules the activity to close, so the notification
                            // below is still posted, telling the list screen named by
                            // WaitWorkListActivity.Flush_Notification to reload.
                            finish();
                            NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification,"");
                        }else
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(RepairReeditWorkListActivity.this,"返回数据错误");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"网络错误");
                }
            });
        }

    }


    //提交核算清单
    private void audit_commit()
    {
        // Sends the audit lists with order_status 7 to dispatchAccept. Each list is sent as the
        // text of a JSON array, so an empty list is sent as "[]".
        if(isRequest)
        {
            ToastUtil.showToast(this,"正在请求数据");
        }
        else{
            String url = "public/index.php/api/android/dispatchAccept";
            RequestParams params = new RequestParams();
            params.put("u_id",User.getUser().getId());
            params.put("id",model.getId());
            params.put("order_status",7);
            params.put("commit_message",remarks_edit_text.getText().toString());
            // Serializes the audit arrays, not the source ones, so audit rows go out even when
            // they differ from the source rows.
            JSONArray list = new JSONArray();

            for (int i = 0; i < editAuditPartsDataArr.size(); i++) {
                Parts parts = editAuditPartsDataArr.get(i);
                // toJSONObject receives this activity as its Context argument.
                list.put(parts.toJSONObject(this));
            }

            params.put("list",list.toString());

            JSONArray modelList = new JSONArray();
            for (int i = 0;i<editAuditPartsModelDataArr.size();i++)
            {
                PartsModel partsModel = editAuditPartsModelDataArr.get(i);
                modelList.put(partsModel.toJSONObject(this));
            }

            params.put("model",modelList.toString());



            JSONArray otherlist = new JSONArray();
            for (int i = 0;i<editAuditOtherCostDataArr.size();i++)
            {
                OtherCost otherCost = editAuditOtherCostDataArr.get(i);
                otherlist.put(otherCost.toJSONObject(this));
            }
            params.put("other",otherlist.toString());


            Log.i("vvvv","参数="+params.toString());
            setViewEnabled(false);
            isRequest = true;
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnabled(true);
                    isRequest = false;
                    String result = null;
                    try {
                        result = new String(bytes,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv","提交核算工单结果结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if(resultJson.getString("status").equals("1"))
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,"提交成功");
                            finish();
                            NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification,"");
                        }else
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(RepairReeditWorkListActivity.this,"返回数据错误");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"网络错误");
                }
            });
        }

    }

    //请求重新提交
    private void reaudit_commit()
    {
        if(isRequest)
        {
            ToastUtil.showToast(this,"正在请求数据");
        }
        else{
            // Resubmits the audit lists to updateOrder. It sends no order_status, unlike the two
            // dispatchAccept calls.
            String url = "public/index.php/api/android/updateOrder";
            RequestParams params = new RequestParams();
            params.put("u_id",User.getUser().getId());
            params.put("id",model.getId());
            // list, model and other below are built exactly as in audit_commit, from the audit
            // arrays.
            params.put("commit_message",remarks_edit_text.getText().toString());
            JSONArray list = new JSONArray();

            for (int i = 0; i < editAuditPartsDataArr.size(); i++) {
                Parts parts = editAuditPartsDataArr.get(i);
                list.put(parts.toJSONObject(this));
            }

            params.put("list",list.toString());

            JSONArray modelList = new JSONArray();
            for (int i = 0;i<editAuditPartsModelDataArr.size();i++)
            {
                PartsModel partsModel = editAuditPartsModelDataArr.get(i);
                modelList.put(partsModel.toJSONObject(this));
            }

            params.put("model",modelList.toString());



            JSONArray otherlist = new JSONArray();
            for (int i = 0;i<editAuditOtherCostDataArr.size();i++)
            {
                OtherCost otherCost = editAuditOtherCostDataArr.get(i);
                otherlist.put(otherCost.toJSONObject(this));
            }
            params.put("other",otherlist.toString());


            Log.i("vvvv","参数="+params.toString());
            setViewEnabled(false);
            isRequest = true;
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnabled(true);
                    isRequest = false;
                    String result = null;
                    try {
                        result = new String(bytes,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv","重新提交核算结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if(resultJson.getString("status").equals("1"))
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,"提交成功");
                            finish();
                            NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification,"");
                        }else
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(RepairReeditWorkListActivity.this,"返回数据错误");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"网络错误");
                }
            });
        }

    }


    //提交费用确认
    private void commit()
    {
        if(isRequest)
        {
            ToastUtil.showToast(this,"正在请求数据");
        }
        else{
            // Goes through the generic "currency" endpoint, with the real target path passed in
            // the "url" parameter.
            String url = "public/index.php/api/android/currency";
            RequestParams params = new RequestParams();
            params.put("url","public/index.php/api/android/confirm");
            // The user id goes under admin_id here, while the other requests send it as u_id.
            params.put("admin_id",User.getUser().getId());
            params.put("id",model.getId());
            // The submit button's checks make sure a unit has been seeded from the work order or
            // picked from the list before this reads its o_id.
            params.put("o_id",currentSelectRepairDeptModel.getO_id());
            params.put("commit_message",remarks_edit_text.getText().toString());
            JSONArray list = new JSONArray();

            // commit sends the source arrays, which are the rows the user edits and adds to, not
            // the audit copies.
            for (int i = 0; i < editPartsDataArr.size(); i++) {
                Parts parts = editPartsDataArr.get(i);
                list.put(parts.toJSONObject(this));
            }

            params.put("list",list.toString());

            JSONArray modelList = new JSONArray();
            for (int i = 0;i<editPartsModelDataArr.size();i++)
            {
                PartsModel partsModel = editPartsModelDataArr.get(i);
                modelList.put(partsModel.toJSONObject(this));
            }

            params.put("model",modelList.toString());



            JSONArray otherlist = new JSONArray();
            for (int i = 0;i<editOtherCostDataArr.size();i++)
            {
                OtherCost otherCost = editOtherCostDataArr.get(i);
                otherlist.put(otherCost.toJSONObject(this));
            }
            params.put("other",otherlist.toString());


            Log.i("vvvv","参数="+params.toString());
            setViewEnabled(false);
            isRequest = true;
            // Same response handling as the other posts, except that success flushes a different
            // list screen.
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnabled(true);
                    isRequest = false;
                    String result = null;
                    try {
                        result = new String(bytes,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv","费用确认提交工单结果结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if(resultJson.getString("status").equals("1"))
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,"提交成功");
                            finish();
                            // RepairWorkListActivity's Flush_Notification is posted here, whereas
                            // the other three submits post WaitWorkListActivity's.
                            NotificationCenter.getInstance().postNotification(RepairWorkListActivity.Flush_Notification,"");
                        }else
                        {
                            ToastUtil.showToast(RepairReeditWorkListActivity.this,resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(RepairReeditWorkListActivity.this,"返回数据错误");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(RepairReeditWorkListActivity.this,"网络错误");
                }
            });
        }


    }


    //请求数据期间控件不可点击

    private void setViewEnabled(boolean enabled)
    {

        // Locks the picker and submit buttons during a request. The remark box, the section
        // toggles and the back button stay usable, so a user can still leave mid-request.
        crossing_type_bt.setEnabled(enabled);
        repair_dept_bt.setEnabled(enabled);
        repair_user_name_bt.setEnabled(enabled);
        examine_user_bt.setEnabled(enabled);
        over_time_bt.setEnabled(enabled);

        add_material_bt.setEnabled(enabled);
        add_other_bt.setEnabled(enabled);

        commit_bt.setEnabled(enabled);

    }


    /**
     * Every addition goes into the source lists only; the audit lists never gain rows from
     * notifications.
     */
    @Override
    public void receiveNotification(CLNotification notification) {
        // The userInfo "model" entry is checked against each type on its own, so a Parts adds a
        // part row and a PartsModel adds a model row, and any other object is ignored.
        if (notification.getNotificationName().equals(CreateWorkListActivity.Select_Parts_Notification)) {

            Object obj = notification.getUserInfo().get("model");
            if (obj instanceof Parts) {

                Parts parts = (Parts)obj;

                // The adapter is handed the same list again and then told to redraw;
                // updateSourceTotal then grows the list height by one row and recomputes both
                // totals.
                editPartsDataArr.add(parts);
                editPartsListAdapter.updateDataSouce(editPartsDataArr);
                editPartsListAdapter.notifyDataSetChanged();

                updateSourceTotal();

            }
            if (obj instanceof PartsModel) {
                PartsModel partsModel = (PartsModel)obj;

                editPartsModelDataArr.add(partsModel);
                editPartsModelListAdapter.updateDataSouce(editPartsModelDataArr);
                editPartsModelListAdapter.notifyDataSetChanged();

                updateSourceTotal();

            }
        }else if(notification.getNotificationName().equals(CreateWorkListActivity.Select_OtherCost_Notification))
        {
            // Other costs arrive under the same "model" key, and only OtherCost instances are
            // taken.
            Object obj = notification.getUserInfo().get("model");
            if(obj instanceof OtherCost) {

                OtherCost otherCost = (OtherCost)obj;
                LogUtil.i("选择了其他费用=="+otherCost.getCost_name());
                editOtherCostDataArr.add(otherCost);
                editOtherCostListAdapter.updateDataSouce(editOtherCostDataArr);
                editOtherCostListAdapter.notifyDataSetChanged();

                updateSourceTotal();


            }
        }


    }


    /**
     * Removes the two listeners added in onCreate, before super.onDestroy, so the center stops
     * delivering to this activity once it is being destroyed.
     */
    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeListener(this, CreateWorkListActivity.Select_Parts_Notification);
        NotificationCenter.getInstance().removeListener(this,CreateWorkListActivity.Select_OtherCost_Notification);
        super.onDestroy();
    }


    /**
     * Back closes the screen and also calls HttpRequestUtil.cancelAll; title_back only calls
     * finish, without cancelAll.
     */
    @Override
    public void onBackPressed() {
        finish();
        HttpRequestUtil.cancelAll();
    }
}
