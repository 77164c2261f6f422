/*
 * Builds a work order for one fault. The fault passed in the "fault_model" extra is fetched again
 * by requestFaultDetail, which fills currentModel and may preset the repair unit and repairer. The
 * user then picks crossing type, unit, repairer, reviewer and finish date, and builds a cost list
 * of parts, part models and other costs. Those cost items arrive through the two notifications
 * named below; receiveNotification appends them, and updateSourceTotal resizes the lists and
 * recomputes the total. The list requests and commit share the isRequest flag and setViewEnabled,
 * so they refuse to start while another request is pending, and the repairer list needs a unit
 * first.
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
import hxkj.jgpt.activity.currentFault.CurrentFaultActivity;
import hxkj.jgpt.adapter.EditOtherCostListAdapter;
import hxkj.jgpt.adapter.EditPartsListAdapter;
import hxkj.jgpt.adapter.EditPartsModelListAdapter;
import hxkj.jgpt.customView.MultilevelMenuView;
import hxkj.jgpt.customView.UserListView;
import hxkj.jgpt.domain.CurrentFault;
import hxkj.jgpt.domain.FaultDetail;
import hxkj.jgpt.domain.OtherCost;
import hxkj.jgpt.domain.Parts;
import hxkj.jgpt.domain.PartsModel;
import hxkj.jgpt.domain.RepairDept;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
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

/*
    生成工单界面
 */

public class CreateWorkListActivity extends BaseActivity implements NotificationHandle {

    /**
     * Name matched in receiveNotification; its userInfo "model" entry may be a Parts or a
     * PartsModel, and each goes to its own list.
     */
    public static String Select_Parts_Notification = "SelectPartsNofitication" ;
    /**
     * Name matched in receiveNotification; its userInfo "model" entry is added to the other-cost
     * list when it is an OtherCost.
     */
    public static String Select_OtherCost_Notification = "SelectOtherCostNofitication" ;

    private TextView title ;
    private Button title_back ;
    private Button right_bar_bt ;

    private RelativeLayout rootView ;
    private LinearLayout content_view ;
    private TextView dev_name_text ;
    private TextView crossing_name_text ;
    private TextView fault_time_text ;
    private TextView memo_text ;
    private TextView dev_type_text ;
    private ImageView alert_level_img ;
    private TextView direction_text ;
    private Button crossing_type_bt ;
    private Button repair_dept_bt ;
    private Button repair_user_name_bt ;
    private TextView repair_user_phone_text ;
    private Button examine_user_bt ;
    private Button over_time_bt ;
    private RelativeLayout source_list_select_view ;
    private TextView source_list_select_text ;
    private LinearLayout source_list_view ;
    private TextView source_total_text ;
    private RelativeLayout parts_state_view ;
    /**
     * Rows come from editPartsDataArr, handed over through updateDataSouce each time a part is
     * added.
     */
    private ListView parts_list ;         // 物料
    private EditPartsListAdapter editPartsListAdapter ;
    private RelativeLayout parts_model_state_view ;
    private ListView parts_model_list ;
    private EditPartsModelListAdapter editPartsModelListAdapter ;
    /**
     * These three lists feed the adapters, updateSourceTotal and the JSON arrays that commit
     * sends; items are only ever appended here.
     */
    private ArrayList<Parts> editPartsDataArr = new ArrayList<>() ;
    private ArrayList<PartsModel> editPartsModelDataArr = new ArrayList<>() ;
    private EditText remarks_edit_text ;
    private RelativeLayout other_cost_state_view ;
    private ListView other_cost_list ;
    private EditOtherCostListAdapter editOtherCostListAdapter ;
    private ArrayList<OtherCost> editOtherCostDataArr = new ArrayList<>() ;
    private Button add_material_bt ;
    private Button add_other_bt ;
    private Button commit_bt ;

    /**
     * Comes from the intent; its id starts the detail request and its isMerge flag picks the
     * "merge" value 2 or 1 in both requests.
     */
    private CurrentFault model = null ;
    /**
     * Stays null until requestFaultDetail succeeds, and the submit handler refuses to go on while
     * it is null.
     */
    private FaultDetail currentModel = null ;          // 故障详细信息
    /**
     * -1 means nothing picked; otherwise it holds the dialog index plus one, so it ranges from 1
     * to 4.
     */
    private int currentSelectCrossingType = -1 ;       // 当前路口类型
    /**
     * Preset from the fault detail when its O_id is non-empty, or set from the unit menu; it is
     * also passed to the parts price calculation, so changing it reprices parts.
     */
    private RepairDept currentSelectRepairDeptModel = null ;       // 当前选中的维修单位
    /**
     * Preset from the fault detail when its uid is non-empty, or set from the repairer list; it is
     * cleared whenever a new unit is chosen.
     */
    private User currentSelectRepairUserModel = null ;             // 当前选中的维修人员
    private User currentSelectExamineUserModel = null ;            // 当前选中的审核人员
    /**
     * Only sets where the picker opens; commit sends the button text, which the picker writes as
     * yyyy-MM-dd.
     */
    private Date currentSelectOverTimeDate = null ;                // 当前选中的完工时间


    private ArrayList<RepairDept> repairDeptArr = new ArrayList<>() ;     // 维修单位列表

    private ArrayList<User> repairUserArr = new ArrayList<>() ;           // 维修人员列表

    private ArrayList<User> examineUserArr = new ArrayList<>() ;          // 审核人员列表

    /**
     * Shared by every request in this screen: set before posting, and cleared in both the success
     * and the failure handler.
     */
    private boolean isRequest = false ;                          // 是否在网络请求中
    /**
     * Set only after a successful fetch and never reset, so later taps show the cached list
     * instead of asking the server again.
     */
    private boolean isRequestRepairDeptInfo = false ;             // 是否请求过维修单位列表
    /**
     * Same as for the unit list: true after the first successful fetch, after which the cached
     * reviewer list is reused.
     */
    private boolean isRequestExamineUserInfo = false ;            // 是否请求过审核人员列表

    /**
     * Temporary choice from the crossing-type dialog; reset to -1 after OK or Cancel so a later
     * dialog starts clean.
     */
    private int selectIndex = -1 ;       // 选中的index

    /**
     * Created once in onCreate and reused for every unit selection; onBackPressed closes it before
     * leaving the screen.
     */
    private MultilevelMenuView multilevelMenuView = null ;     // 维修单位列表
    /**
     * One instance serves both the reviewer list and the repairer list, each shown with its own
     * callback.
     */
    private UserListView userListView = null ;              // 审核人员/维修人员列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_work_list);

        // The extra must be present, because the detail request below reads its id and its merge
        // flag right away.
        model = (CurrentFault) getIntent().getSerializableExtra("fault_model") ;

        title = (TextView) findViewById(R.id.title) ;
        title_back = (Button) findViewById(R.id.title_back) ;
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt) ;
        // The title bar's right button has no use on this screen, so it is hidden.
        right_bar_bt.setVisibility(View.GONE);
        title.setText("生成工单");

        rootView = (RelativeLayout) findViewById(R.id.rootView) ;
        content_view = (LinearLayout) findViewById(R.id.content_view);
        dev_name_text = (TextView) findViewById(R.id.dev_name_text) ;
        crossing_name_text = (TextView) findViewById(R.id.crossing_name_text);
        fault_time_text = (TextView) findViewById(R.id.fault_time_text);
        memo_text = (TextView) findViewById(R.id.memo_text);
        dev_type_text = (TextView) findViewById(R.id.dev_type_text);
        alert_level_img = (ImageView) findViewById(R.id.alert_level_img) ;
        direction_text = (TextView) findViewById(R.id.direction_text) ;
        crossing_type_bt = (Button) findViewById(R.id.crossing_type_bt) ;           // 选择路口类型
        repair_dept_bt = (Button) findViewById(R.id.repair_dept_bt) ;               // 选择维修单位
        repair_user_name_bt = (Button) findViewById(R.id.repair_user_name_bt) ;     // 选择维修人员姓名
        repair_user_phone_text = (TextView) findViewById(R.id.repair_user_phone_text) ;
        examine_user_bt = (Button) findViewById(R.id.examine_user_bt) ;             // 选择审核人员
        over_time_bt = (Button) findViewById(R.id.over_time_bt) ;
        source_list_select_view = (RelativeLayout) findViewById(R.id.source_list_select_view) ;         // 选中之后显示/隐藏费用清单明细
        source_list_select_text = (TextView) findViewById(R.id.source_list_select_text) ;
        source_list_view = (LinearLayout) findViewById(R.id.source_list_view) ;
        parts_state_view = (RelativeLayout) findViewById(R.id.parts_state_view) ;
        parts_model_state_view = (RelativeLayout) findViewById(R.id.parts_model_state_view) ;
        source_total_text = (TextView) findViewById(R.id.source_total_text);
        remarks_edit_text = (EditText) findViewById(R.id.remarks_edit_text) ;
        other_cost_state_view = (RelativeLayout) findViewById(R.id.other_cost_state_view) ;
        add_material_bt = (Button) findViewById(R.id.add_material_bt) ;
        add_other_bt = (Button) findViewById(R.id.add_other_bt) ;
        commit_bt = (Button) findViewById(R.id.commit_bt) ;

        parts_list = (ListView) findViewById(R.id.parts_list) ;
        // The callback runs updateSourceTotal whenever a row's price changes, so the total follows
        // edits made inside the list.
        editPartsListAdapter = new EditPartsListAdapter(this, true, new EditPartsListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                updateSourceTotal();
            }
        }) ;
        parts_list.setAdapter(editPartsListAdapter);
        // Divider height is zeroed so each row's height matches the fixed per-row height that
        // updateSourceTotal multiplies by.
        parts_list.setDividerHeight(0);

        parts_model_list = (ListView) findViewById(R.id.parts_model_list) ;
        editPartsModelListAdapter = new EditPartsModelListAdapter(this, true, new EditPartsModelListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                updateSourceTotal() ;
            }
        }) ;
        parts_model_list.setAdapter(editPartsModelListAdapter);
        parts_model_list.setDividerHeight(0);

        other_cost_list = (ListView) findViewById(R.id.other_cost_list) ;
        editOtherCostListAdapter = new EditOtherCostListAdapter(this, true, new EditOtherCostListAdapter.Callback() {
            @Override
            public void priceUpdate() {
                updateSourceTotal();
            }
        }) ;
        other_cost_list.setAdapter(editOtherCostListAdapter);
        other_cost_list.setDividerHeight(0);

        addClickListener();

        // Created after the listeners are set; only the click handlers and onBackPressed use them,
        // so they exist before any tap can reach them.
        multilevelMenuView = new MultilevelMenuView(this) ;
        userListView = new UserListView(this) ;

        // This request disables the buttons until it answers, so nothing can be chosen before the
        // fault detail and any preset unit and repairer are loaded.
        requestFaultDetail(model.getId());

        // Registered here and removed in onDestroy, so items chosen on the selection screens reach
        // this activity only while it exists.
        NotificationCenter.getInstance().addListener(this, Select_Parts_Notification);
        NotificationCenter.getInstance().addListener(this, Select_OtherCost_Notification) ;
    }

    /**
     * Recomputes layout and total from the three lists; it is called after every add, every price
     * change in a row and every change of unit.
     */
    private void updateSourceTotal() {

        // A section header shows only when its list has rows; an empty list is hidden and gets
        // height 0.
        if (editPartsDataArr.size() > 0) {
            parts_state_view.setVisibility(View.VISIBLE);
        } else {
            parts_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params = parts_list.getLayoutParams() ;
        // The list is sized to hold every row: three parts give three times dip2px(106). Without
        // this the list would keep its layout height and would not grow with the rows.
        params.height = LayoutUtil.dip2px(this, 106) * editPartsDataArr.size() ;
        parts_list.setLayoutParams(params);

        if (editPartsModelDataArr.size() > 0) {
            parts_model_state_view.setVisibility(View.VISIBLE);
        } else {
            parts_model_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params2 = parts_model_list.getLayoutParams() ;
        // Part-model rows use a per-row height of 71 dp, so two models give twice dip2px(71).
        params2.height = LayoutUtil.dip2px(this, 71) * editPartsModelDataArr.size() ;
        parts_model_list.setLayoutParams(params2);

        if (editOtherCostDataArr.size() > 0) {
            other_cost_state_view.setVisibility(View.VISIBLE);
        } else {
            other_cost_state_view.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params3 = other_cost_list.getLayoutParams() ;
        // Other-cost rows use the same 106 dp per-row height as parts.
        params3.height = LayoutUtil.dip2px(this, 106) * editOtherCostDataArr.size() ;
        other_cost_list.setLayoutParams(params3);

        // 计算合计费用
        double total = PriceCalculationUtil.totalParts(editPartsDataArr, currentSelectRepairDeptModel) ;
        // Parts and part models are priced against the selected unit, which may be null before one
        // is chosen; other costs take no unit.
        total += PriceCalculationUtil.totalPartsModel(editPartsModelDataArr, currentSelectRepairDeptModel) ;
        total += PriceCalculationUtil.totalOtherCost(editOtherCostDataArr) ;

        // Two decimals are shown, so a total of 12.5 reads "合计: 12.50".
        source_total_text.setText("合计: " + String.format("%.2f", total));
    }

    /**
     * 功能：隐藏键盘
     */
    private void cancelKeyboad() {
        // Only the parts adapter refreshes its shown prices here, so an amount typed into a row is
        // applied before the keyboard closes.
        editPartsListAdapter.updateShowPrice(); // 收键盘的时候更新一次修改金额之后的金额

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE) ;
        // The root view's window token is used, so the keyboard closes whichever field has focus.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * 功能：点击事件监听
     */
    private void addClickListener() {

        // 隐藏键盘
        content_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelKeyboad();
            }
        });

        // 退出
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // 选择路口类型
        crossing_type_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first and the keyboard is then closed, applying any pending
                // price edit.
                showCrossingList();
                cancelKeyboad();
            }
        });

        // 选择维修单位
        repair_dept_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only fetches; on success the fetch itself opens the menu. Later
                // taps open the cached list at once.
                if (isRequestRepairDeptInfo) {
                    showRepairDeptList();
                } else {
                    requestRepairDeptInfo();
                }
                cancelKeyboad();
            }
        });

        // 选择维修人员姓名
        repair_user_name_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fetched on every tap, with no cache flag, because the repairer list depends on
                // the unit chosen at that moment.
                requestRepairUserInfo() ;
                cancelKeyboad();
            }
        });

        // 选择审核人员
        examine_user_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the unit button: fetch once, then reuse the cached reviewer
                // list.
                if (isRequestExamineUserInfo) {
                    showExamineList();
                } else {
                    requestExamineUserInfo();
                }
                cancelKeyboad();
            }
        });

        // 选择完工时间
        over_time_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other pickers, this one leaves the keyboard as it is.
                showTime();
            }
        });

        // 选中之后显示/隐藏费用清单明细
        source_list_select_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself holds the state: a leading "-" means the cost list is
                // shown, so a tap switches to "+" and hides it, and the reverse.
                if (source_list_select_text.getText().equals("-  费用清单")) {
                    source_list_select_text.setText("+  费用清单");
                    source_list_view.setVisibility(View.GONE);
                } else {
                    source_list_select_text.setText("-  费用清单");
                    source_list_view.setVisibility(View.VISIBLE);
                }
                cancelKeyboad();

            }
        });

        // 备注输入完成时隐藏键盘
        remarks_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done or an unspecified action closes the keyboard and consumes the event; any
                // other action returns false so the field handles it normally.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    cancelKeyboad();
                    return true;
                }
                return false;
            }
        });

        // 选择添加物料
        add_material_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelKeyboad();

                // Started without a result request; the chosen part or part model comes back
                // through Select_Parts_Notification.
                Intent it = new Intent(CreateWorkListActivity.this, SelectPartsActivity.class) ;
                startActivity(it);
            }
        });

        // 选择添加其他费用
        add_other_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelKeyboad();

                // The chosen other cost comes back through Select_OtherCost_Notification, not as
                // an activity result.
                Intent it = new Intent(CreateWorkListActivity.this, AddOtherCostActivity.class) ;
                startActivity(it);
            }
        });

        // 提交
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs before the checks so a price typed into a row is applied before submitting.
                cancelKeyboad();

                // The checks run in this order, and only the first missing field is reported.
                // A repairer preset by the fault can come without a unit, so the unit, whose o_id
                // commit() reads, is checked after the repairer.
                if (currentModel == null) {
                    ToastUtil.showToast(CreateWorkListActivity.this, "当前故障不存在，无法提交") ;
                } else if (currentSelectCrossingType == -1) {
                    ToastUtil.showToast(CreateWorkListActivity.this, "请选择路口类型") ;
                } else if (currentSelectRepairUserModel == null) {
                    ToastUtil.showToast(CreateWorkListActivity.this, "请分配维修人员") ;
                } else if (currentSelectRepairDeptModel == null) {
                    ToastUtil.showToast(CreateWorkListActivity.this, "请选择维修单位") ;
                } else if (currentSelectExamineUserModel == null) {
                    ToastUtil.showToast(CreateWorkListActivity.this, "请选择审核人员") ;
                } else if (currentSelectOverTimeDate == null) {
                    ToastUtil.showToast(CreateWorkListActivity.this, "请选择完成期限时间") ;
                } else {
                    // Cancel needs no work; the dialog just closes and nothing is sent.
                    DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // 取消按钮的点击事件
                        }
                    } ;
                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The fixed value 1 is sent as the "type" field of the dispatch
                            // request.
                            commit(1) ;
                        }
                    };

                    // Submission needs a second confirmation; only OK reaches commit.
                    DialogUtil.showNotifyDialog(CreateWorkListActivity.this, okClick, cancelClick, "提醒⚠️", "您确定要提交吗", "确认", "取消") ;
                }
            }
        });
    }

    /**
     * 功能：提交工单信息
     */
    private void commit(int type) {
        // Refuses to start while any other request in this screen is pending.
        if (isRequest) {
            ToastUtil.showToast(this, "正在请求数据");
        } else {
            String url = "public/index.php/api/android/dispatch";

            RequestParams params = new RequestParams();
            // admin_id is the logged-in user's id, while u_id below is the chosen repairer's id.
            params.put("admin_id", User.getUser().getId());
            params.put("id", currentModel.getId()) ;
            params.put("u_id", currentSelectRepairUserModel.getId()) ;
            // For a repairer preset from the fault detail, this phone is the one taken from that
            // detail.
            params.put("phone", currentSelectRepairUserModel.getRepairPhone()) ;
            params.put("approval_u_id", currentSelectExamineUserModel.getId()) ;
            params.put("crossing_type", currentSelectCrossingType) ;
            // Reached only after the submit checks, so the unit is not null here.
            params.put("o_id", currentSelectRepairDeptModel.getO_id()) ;
            params.put("commit_message", remarks_edit_text.getText().toString());
            // The date is read from the button text, which the picker wrote as yyyy-MM-dd, not
            // from currentSelectOverTimeDate.
            params.put("finish_time", over_time_bt.getText().toString()) ;
            params.put("type", type) ;
            // Uses the same merge rule as the detail request: 2 for a merged fault, 1 otherwise.
            params.put("merge", model.isMerge() ? 2 : 1) ;

            // Each cost list is serialized as a JSON array string; an empty list is sent as "[]".
            JSONArray list = new JSONArray() ;
            for (int i = 0 ; i < editPartsDataArr.size() ; i++) {
                Parts parts = editPartsDataArr.get(i) ;
                list.put(parts.toJSONObject(this));
            }

            params.put("list", list.toString());

            JSONArray modelList = new JSONArray() ;
            for (int i = 0 ; i < editPartsModelDataArr.size() ; i++) {
                PartsModel partsModel = editPartsModelDataArr.get(i) ;
                modelList.put(partsModel.toJSONObject(this));
            }
            params.put("model", modelList.toString());

            JSONArray otherlist = new JSONArray() ;
            for (int i = 0 ; i < editOtherCostDataArr.size() ; i++) {
                OtherCost otherCost = editOtherCostDataArr.get(i) ;
                otherlist.put(otherCost.toJSONObject(this));
            }
            params.put("other", otherlist.toString());

            Log.i("vvvv", "参数=" + params.toString());

            // Buttons are disabled and the flag set before posting; both response handlers undo
            // this before doing anything else.
            setViewEnabled(false);
            isRequest = true;
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnabled(true);
                    isRequest = false;

                    String result = null;
                    try {
                        // The body is decoded as UTF-8; if that throws, result stays null and only
                        // the stack trace is printed.
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Log.i("vvv", "生成工单结果结果=" + result);

                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // Status "1" means success: the screen closes and the fault list screen is
                        // told to refresh.
                        if (resultJson.getString("status").equals("1")) {
                            ToastUtil.showToast(CreateWorkListActivity.this, "提交成功");

                            // 关闭界面
                            finish();

                            // 刷新当前故障单列表里面的列表
                            NotificationCenter.getInstance().postNotification(CurrentFaultActivity.Flush_Notification, "");

                        } else {
                            // Any other status shows the server's own message and leaves the
                            // screen open for another try.
                            ToastUtil.showToast(CreateWorkListActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(CreateWorkListActivity.this, "返回数据错误");
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;

                    ToastUtil.showToast(CreateWorkListActivity.this, "网络错误");
                }
            });
        }
    }

    /**
     * 功能：时间选择器
     */
    private void showTime() {

        // 时间选择器
        Calendar startCal = new GregorianCalendar();
        Calendar endCal = new GregorianCalendar() ;
        Calendar currentCal = new GregorianCalendar() ;
        // Calendar counts months from 0, so the month is reduced by one; the earliest date allowed
        // is today.
        startCal.set(DateUtils.getYear(), DateUtils.getMonth() - 1, DateUtils.getCurrentDayOfMonth()) ;
        // The latest date allowed is month index 11 (December), day 30, three years after the
        // current year.
        endCal.set(DateUtils.getYear() + 3, 11, 30) ;
        // The picker opens on the date chosen before, or on today the first time.
        if (currentSelectOverTimeDate != null) {
            currentCal.setTime(currentSelectOverTimeDate) ;
        } else {
            currentCal.setTime(new Date()) ;
        }

        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                currentSelectOverTimeDate = date ;
                // This format fixes the finish_time text that commit sends.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ;
                over_time_bt.setText(sdf.format(currentSelectOverTimeDate));

            }
        })
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setOutSideCancelable(false)
                .setContentSize(16)
                .isDialog(false)
                .isCenterLabel(true)
                .setBgColor(Color.TRANSPARENT)
                .setRangDate(startCal, endCal)
                .setDate(currentCal)
                .build();

        // Only year, month and day columns are shown, and tapping outside does not close the
        // picker.
        pvTime.show();
    }

    /**
     * 功能：选择路口类型
     */
    private void showCrossingList() {
        // Cancel discards the tapped index so the next dialog starts without a choice.
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectIndex = -1 ;
            }
        } ;

        DialogInterface.OnClickListener whichclick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Tapping an item only records it; nothing changes until OK.
                selectIndex = which ;
            }
        } ;

        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK without tapping an item leaves the earlier crossing type as it was.
                if (selectIndex != -1) {
                    if (selectIndex == 0) {
                        crossing_type_bt.setText("T字型路口");
                    } else if (selectIndex == 1) {
                        crossing_type_bt.setText("十字路口");
                    } else if (selectIndex == 2) {
                        crossing_type_bt.setText("直行道");
                    } else {
                        crossing_type_bt.setText("直角路口");
                    }

                    // Stored one higher than the dialog index: choosing "十字路口" at index 1 stores
                    // 2.
                    currentSelectCrossingType = selectIndex + 1;

                    selectIndex = -1;
                }
            }
        } ;



        // Checked index -1 means the dialog opens with no item preselected, even when a type was
        // chosen before.
        DialogUtil.showSinpleChioceDialog(this, "选择路口类型", new String[]{"T字型路口", "十字路口", "直行道", "直角路口"}, -1, whichclick, okClick, cancelClick);
    }

    /**
     * 功能：选择维修单位
     */
    private void showRepairDeptList() {
        // An empty list, for example after the server returned no units, shows a toast instead of
        // an empty menu.
        if (repairDeptArr.size() == 0) {
            ToastUtil.showToast(this, "没有维修单位") ;
        } else {
            multilevelMenuView.showRepairList(repairDeptArr, new MultilevelMenuView.CallBack() {
                @Override
                public void selectItem(Object obj) {
                    // The menu hands back a plain Object, so only a RepairDept is taken.
                    if (obj instanceof RepairDept) {
                        RepairDept selectModel = (RepairDept) obj ;

                        currentSelectRepairDeptModel = selectModel ;
                        repair_dept_bt.setText(selectModel.getName());

                        // Changing the unit clears the repairer, since repairers are fetched per
                        // unit and the old one may not belong to the new unit.
                        repair_user_name_bt.setText("请选择");
                        currentSelectRepairUserModel = null ;
                        repair_user_phone_text.setText("手机号码: ");

                        // Passes the new unit to the parts adapters and recomputes the total,
                        // since part prices depend on it.
                        updateRepairDept();

                    }
                }
            });
        }
    }

    /**
     * 功能：展示审核人员列表
     */
    private void showExamineList() {
        // An empty reviewer list shows a toast instead of an empty list view.
        if (examineUserArr.size() == 0) {
            ToastUtil.showToast(this, "没有审核人员存在") ;
        } else {
            userListView.showUserList(examineUserArr, new UserListView.CallBack() {
                @Override
                public void selectItem(Object obj) {
                    // Only a User result is taken; anything else leaves the reviewer unchanged.
                    if (obj instanceof User) {
                        User examineUser = (User) obj ;

                        // 更新审核人
                        currentSelectExamineUserModel = examineUser ;
                        examine_user_bt.setText(examineUser.getRealname());

                    }
                }
            });
        }
    }

    /**
     * 功能：更新设备详情信息
     */
    private void updateDevDetailInfo() {
        // Needs currentModel to be set; it is called only after a successful detail response.
        dev_name_text.setText("设备名称: " + currentModel.getDev_name()) ;
        crossing_name_text.setText("设备地点: " + currentModel.getCrossing_name()) ;
        fault_time_text.setText("故障时间: " + currentModel.getCreate_time()) ;
        memo_text.setText("故障描述: " + currentModel.getMemo()) ;

        // Codes 0 and 9 both read as other; a code not listed leaves the label's text as it was.
        switch (currentModel.getDev_type()) {
            case 1 :
                dev_type_text.setText("设备类型: 球机");
                break ;
            case 2 :
                dev_type_text.setText("设备类型: 半球");
                break ;
            case 3 :
                dev_type_text.setText("设备类型: 固定枪机");
                break ;
            case 4 :
                dev_type_text.setText("设备类型: 遥控枪机");
                break ;
            case 5 :
                dev_type_text.setText("设备类型: 卡口枪机");
                break ;
            case 6 :
                dev_type_text.setText("设备类型: 电警");
                break ;
            case 0 :
                dev_type_text.setText("设备类型: 其他");
                break ;
            case 9 :
                dev_type_text.setText("设备类型: 其他");
                break ;
        }

        // Levels 0 to 5 each pick a matching drawable; any other level leaves the image unchanged.
        switch (currentModel.getAlert_level()) {
            case 0 :
                alert_level_img.setImageResource(R.drawable.g0);
                break ;
            case 1 :
                alert_level_img.setImageResource(R.drawable.g1);
                break ;
            case 2 :
                alert_level_img.setImageResource(R.drawable.g2);
                break ;
            case 3 :
                alert_level_img.setImageResource(R.drawable.g3);
                break ;
            case 4 :
                alert_level_img.setImageResource(R.drawable.g4);
                break ;
            case 5 :
                alert_level_img.setImageResource(R.drawable.g5);
                break ;
        }

        // Codes 1 to 9 map to eight compass directions plus all directions; other codes leave the
        // text unchanged.
        switch (currentModel.getDirection()) {
            case 1 :
                direction_text.setText("监控方向: 东");
                break ;
            case 2 :
                direction_text.setText("监控方向: 南");
                break ;
            case 3 :
                direction_text.setText("监控方向: 西");
                break ;
            case 4 :
                direction_text.setText("监控方向: 北");
                break ;
            case 5 :
                direction_text.setText("监控方向: 东南");
                break ;
            case 6 :
                direction_text.setText("监控方向: 东北");
                break ;
            case 7 :
                direction_text.setText("监控方向: 西南");
                break ;
            case 8 :
                direction_text.setText("监控方向: 西北");
                break ;
            case 9 :
                direction_text.setText("监控方向: 全向");
                break ;
        }

        // 设置维修单位
        if (!currentModel.getName().equals("")) {
            repair_dept_bt.setText(currentModel.getName());
            repair_dept_bt.setTextSize(10);
        }

        // 设置维修人员姓名
        if (!currentModel.getNick_name().equals("")) {
            repair_user_name_bt.setText(currentModel.getNick_name());
        }

        // 设置维修人员手机号码
        repair_user_phone_text.setText("手机号码: " + currentModel.getPhone());
    }

    /**
     * 功能：设置可点击
     */
    private void setViewEnabled(boolean enabled) {
        // Toggles the eight action buttons; the remarks field and the cost-list toggle stay usable
        // during a request.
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
     * 功能：请求故障详情信息
     */
    public void requestFaultDetail(int id){
        // Unlike the other requests this one does not check isRequest first; it is started from
        // onCreate.
        String url = "public/index.php/api/android/singleDataList" ;

        RequestParams params = new RequestParams() ;
        params.put("u_id", User.getUser().getId());
        params.put("id", id) ;
        // The merge flag tells the server whether the id refers to a merged fault.
        params.put("merge", model.isMerge() ? 2 : 1);

        Log.i("vvvv", "参数="+params.toString());

        // Buttons stay disabled until the answer arrives, so no choice is made against missing
        // detail.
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
                Log.i("vvv","查询故障详情结果="+result);

                try{
                    JSONObject resultJson = new JSONObject(result) ;
                    if (resultJson.getString("status").equals("1")) {
                        // The fault is read from data.list; a missing key falls to the
                        // JSONException handler.
                        JSONObject faultJson = resultJson.getJSONObject("data").getJSONObject("list") ;

                        currentModel = new FaultDetail() ;
                        currentModel.modelWithJsonObject(faultJson) ;

                        // The display is filled before the presets below, which only touch
                        // selection state and prices.
                        updateDevDetailInfo() ;

                        // A non-empty O_id presets the unit from the fault detail and reprices any
                        // parts already listed.
                        if (!currentModel.getO_id().equals("")) {
                            currentSelectRepairDeptModel = new RepairDept() ;
                            currentSelectRepairDeptModel.modelWithFaultDetail(currentModel);
                            updateRepairDept();
                        }

                        // A non-empty uid presets the repairer with its id, name and phone, so the
                        // submit check passes without choosing one.
                        if (!currentModel.getUid().equals("")) {
                            currentSelectRepairUserModel = new User() ;
                            currentSelectRepairUserModel.setId(currentModel.getUid());
                            currentSelectRepairUserModel.setRealname(currentModel.getNick_name());
                            currentSelectRepairUserModel.setRepairPhone(currentModel.getPhone());
                        }

                    } else {
                        ToastUtil.showToast(CreateWorkListActivity.this, resultJson.getString("message"));

                        // Status "2" closes the screen after its message is shown; other failure
                        // statuses keep it open.
                        if (resultJson.getString("status").equals("2")) {
                            finish();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // On a malformed reply currentModel may stay null, and then submitting is
                    // refused.
                    ToastUtil.showToast(CreateWorkListActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;

                ToastUtil.showToast(CreateWorkListActivity.this, "网络错误");
            }
        }) ;
    }

    /**
     * 功能：更新维修单位
     */
    private void updateRepairDept() {
        // Only the two parts adapters get the unit; the other-cost adapter does not, matching the
        // total calculation.
        editPartsListAdapter.setRepairDept(currentSelectRepairDeptModel);
        editPartsModelListAdapter.setRepairDept(currentSelectRepairDeptModel);
        // Redraws rows so each shows its price for the new unit, then recomputes the total.
        editPartsListAdapter.notifyDataSetChanged();
        editPartsModelListAdapter.notifyDataSetChanged();
        updateSourceTotal() ;
    }

    /**
     * 功能：查询审核人员信息
     */
    private void requestExamineUserInfo() {
        // Refuses to start while another request is pending; the user must tap again later.
        if (isRequest) {
            ToastUtil.showToast(this, "正在请求数据");
        } else {
            String url = "public/index.php/api/android/examineDataList";

            RequestParams params = new RequestParams();
            params.put("u_id", User.getUser().getId());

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

                    Log.i("vvv", "查询审核人员列表结果=" + result);

                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getString("status").equals("1")) {

                            // Cleared before refilling so a repeated fetch does not duplicate
                            // reviewers.
                            examineUserArr.clear();

                            JSONArray dataArr = resultJson.getJSONObject("data").getJSONArray("list");
                            for (int j = 0; j < dataArr.length(); j++) {
                                JSONObject tmpJS = dataArr.getJSONObject(j);

                                User user = new User();
                                user.modelWithJsonObject(tmpJS);

                                examineUserArr.add(user);
                            }
                            // Set only after a full successful parse, so a failed fetch is retried
                            // on the next tap.
                            isRequestExamineUserInfo = true;

                            // Opens the list at once, so the first tap behaves like later ones.
                            showExamineList() ;

                        } else {
                            ToastUtil.showToast(CreateWorkListActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(CreateWorkListActivity.this, "返回数据错误");
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;

                    ToastUtil.showToast(CreateWorkListActivity.this, "网络错误");
                }
            });
        }
    }

    /**
     * 功能：查询维修人员信息
     */
    private void requestRepairUserInfo() {
        // Needs a unit with an O_id, either chosen from the menu or preset from the fault detail.
        if (currentSelectRepairDeptModel == null || currentSelectRepairDeptModel.getO_id() == null) {
            ToastUtil.showToast(this, "请先选择维修单位");
        } else {
            if (isRequest) {
                ToastUtil.showToast(this, "正在请求数据");
            } else {
                String url = "public/index.php/api/android/repairerDataList";

                RequestParams params = new RequestParams();
                params.put("u_id", User.getUser().getId());
                // o_id limits the list to repairers of the selected unit.
                params.put("o_id", currentSelectRepairDeptModel.getO_id());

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

                                // Cleared each time because the list is refetched for whichever
                                // unit is selected.
                                repairUserArr.clear();

                                JSONArray dataArr = resultJson.getJSONObject("data").getJSONArray("list");
                                for (int j = 0; j < dataArr.length(); j++) {
                                    JSONObject tmpJS = dataArr.getJSONObject(j);

                                    User user = new User();
                                    user.modelWithJsonObject(tmpJS);
                                    repairUserArr.add(user);
                                }

                                // Shown straight from the fresh list; there is no cache flag for
                                // repairers.
                                userListView.showUserList(repairUserArr, new UserListView.CallBack() {
                                    @Override
                                    public void selectItem(Object obj) {
                                        if (obj instanceof User) {
                                            User repairUser = (User) obj;

                                            // 更新维修人员
                                            currentSelectRepairUserModel = repairUser;
                                            repair_user_name_bt.setText(repairUser.getRealname());

                                            // The phone shown here is what commit later sends as
                                            // "phone".
                                            repair_user_phone_text.setText("手机号码: " + repairUser.getRepairPhone());
                                        }
                                    }
                                });
                            } else {
                                ToastUtil.showToast(CreateWorkListActivity.this, resultJson.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(CreateWorkListActivity.this, "返回数据错误");
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        setViewEnabled(true);
                        isRequest = false;

                        ToastUtil.showToast(CreateWorkListActivity.this, "网络错误");
                    }
                });
            }
        }
    }

    /**
     * 功能：查询维修单位列表
     */
    private void requestRepairDeptInfo() {
        if (isRequest) {
            ToastUtil.showToast(this, "正在请求数据") ;
        } else {
            String url = "public/index.php/api/android/repairDataList" ;

            RequestParams params = new RequestParams() ;
            params.put("u_id", User.getUser().getId());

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
                    Log.i("vvv","查询维修单位列表结果="+result);

                    try{
                        JSONObject resultJson = new JSONObject(result) ;
                        if (resultJson.getString("status").equals("1")) {

                            // Cleared before refilling so entries are not duplicated.
                            repairDeptArr.clear() ;

                            JSONArray dataArr = resultJson.getJSONObject("data").getJSONArray("list") ;
                            for (int j = 0 ; j < dataArr.length() ; j++) {
                                JSONObject tmpJS = dataArr.getJSONObject(j) ;

                                RepairDept repairDept = new RepairDept();
                                repairDept.modelWithJSONObject(tmpJS);

                                repairDeptArr.add(repairDept);
                            }

                            // Set only after all entries are parsed; a failure leaves it false so
                            // the next tap fetches again.
                            isRequestRepairDeptInfo = true ;

                            // Opens the menu at once; if the server returned no units, this shows
                            // the empty-list toast instead.
                            showRepairDeptList() ;

                        } else {
                            ToastUtil.showToast(CreateWorkListActivity.this, resultJson.getString("message"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        ToastUtil.showToast(CreateWorkListActivity.this,"返回数据错误");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;

                    ToastUtil.showToast(CreateWorkListActivity.this, "网络错误");
                }
            }) ;
        }
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        if (notification.getNotificationName().equals(Select_Parts_Notification)) {

            // The item travels under the "model" key; its type decides the target list, and other
            // types are ignored.
            Object obj = notification.getUserInfo().get("model") ;
            if (obj instanceof Parts) {
                Parts parts = (Parts) obj ;

                // Appended with no duplicate check, so choosing the same part twice gives two
                // rows.
                editPartsDataArr.add(parts);
                // The adapter gets the same list object, then is told to redraw.
                editPartsListAdapter.updateDataSouce(editPartsDataArr);

                editPartsListAdapter.notifyDataSetChanged(); // 更新界面

                // Resizes the list to the new row count and adds the item's price to the total.
                updateSourceTotal();
            }

            if (obj instanceof PartsModel) {
                PartsModel partsModel = (PartsModel) obj ;

                // Part models go to their own list, sized at 71 dp per row.
                editPartsModelDataArr.add(partsModel) ;
                editPartsModelListAdapter.updateDataSouce(editPartsModelDataArr);

                editPartsModelListAdapter.notifyDataSetChanged(); // 更新界面

                updateSourceTotal();
            }

        } else if (notification.getNotificationName().equals(Select_OtherCost_Notification)) {
            Object obj = notification.getUserInfo().get("model") ;
            if (obj instanceof OtherCost) {
                OtherCost otherCost = (OtherCost) obj ;

                LogUtil.i("选择了其他费用=="+otherCost.getCost_name());

                // Appended without a duplicate check, like parts.
                editOtherCostDataArr.add(otherCost) ;
                editOtherCostListAdapter.updateDataSouce(editOtherCostDataArr);

                editOtherCostListAdapter.notifyDataSetChanged();

                updateSourceTotal();

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the notification center from calling this destroyed activity.
        NotificationCenter.getInstance().removeListener(this, Select_Parts_Notification);
        NotificationCenter.getInstance().removeListener(this, Select_OtherCost_Notification) ;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever overlay is open, the unit menu before the user list.
        if (multilevelMenuView.isShow()) {
            multilevelMenuView.back() ;
        } else if (userListView.isShow()) {
            userListView.back() ;
        } else {
            // Only when no overlay is open does back close the screen and cancel all pending
            // requests, so no response handler runs afterwards.
            finish();
            HttpRequestUtil.cancelAll() ;
        }
    }
}
