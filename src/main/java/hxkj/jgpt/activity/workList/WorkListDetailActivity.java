/*
 * Shows one work order handed in through the Intent and lets the user approve or reject it.
 * onCreate reads the extras, then binds the views (initBind) and builds six list adapters
 * (initList). It then fills the labels and cost lists from the order (updateDevDetailInfo) and
 * wires the listeners (addClickListener). The confirm dialogs of the pass and no-pass buttons
 * route to commit when the order status is 0, or to auditCommit when it is 7. Both post to the
 * server, sharing the isRequest flag and the button enable state. Only a response whose status is
 * "1" closes the screen and posts a refresh notification.
 */
package hxkj.jgpt.activity.workList;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.adapter.EditOtherCostListAdapter;
import hxkj.jgpt.adapter.EditPartsListAdapter;
import hxkj.jgpt.adapter.EditPartsModelListAdapter;
import hxkj.jgpt.domain.OtherCost;
import hxkj.jgpt.domain.Parts;
import hxkj.jgpt.domain.PartsModel;
import hxkj.jgpt.domain.RepairDept;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.domain.WorkList;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.DialogUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LayoutUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two collapsible sections, each with three lists: parts, part models and other costs. The
 * cost section is parsed from the order's parts_list JSON and the accounting section from its
 * add_list JSON.
 */
public class WorkListDetailActivity extends BaseActivity {

	private TextView title;
	private Button title_back;
	private Button right_bar_bt;
	
	private RelativeLayout rootView;
	private LinearLayout content_view;
	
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
	
	private RelativeLayout source_list_select_view;
	private TextView source_list_select_text;
	private LinearLayout source_list_view;
	private TextView source_total_text;
	private RelativeLayout parts_state_view;
	private RelativeLayout parts_model_state_view;
	private RelativeLayout other_cost_state_view;
	private ListView parts_list;
	private ListView parts_model_list;
	private ListView other_cost_list;
	private EditPartsListAdapter editPartsListAdapter;
	private EditPartsModelListAdapter editPartsModelListAdapter;
	private EditOtherCostListAdapter editOtherCostListAdapter;
	/**
	 * Row data for the cost section. These lists are filled only by updateDevDetailInfo and never
	 * cleared, so that method must run once per activity. Their sizes drive the visibility and
	 * heights set in updateSourceTotal.
	 */
	private ArrayList<Parts> editPartsDataArr = new ArrayList<Parts>();
	private ArrayList<PartsModel> editPartsModelDataArr = new ArrayList<PartsModel>();
	private ArrayList<OtherCost> editOtherCostDataArr = new ArrayList<OtherCost>();
	
	private RelativeLayout audit_list_select_view;
	private TextView audit_list_select_text;
	private TextView audit_total_text;
	private LinearLayout audit_list_view;
	private RelativeLayout audit_parts_state_view;
	private RelativeLayout audit_parts_model_state_view;
	private RelativeLayout audit_other_cost_state_view;
	private ListView audit_parts_list;
	private ListView audit_parts_model_list;
	private ListView audit_other_cost_list;
	private EditPartsListAdapter editAuditPartsListAdapter;
	private EditPartsModelListAdapter editAuditPartsModelListAdapter;
	private EditOtherCostListAdapter editAuditOtherCostListAdapter;
	/**
	 * Row data for the accounting section, filled from add_list in the same way as the cost lists
	 * above.
	 */
	private ArrayList<Parts> editAuditPartsDataArr = new ArrayList<Parts>();
	private ArrayList<PartsModel> editAuditPartsModelDataArr = new ArrayList<PartsModel>();
	private ArrayList<OtherCost> editAuditOtherCostDataArr = new ArrayList<OtherCost>();
	
	private EditText remarks_edit_text;
	private Button pass_bt;
	private Button no_pass_bt;
	private LinearLayout tools_view;
	
	private TextView work_list_state_text;
	private TextView dispatch_time_text;
	private TextView order_time_text;
	private TextView arrive_time_text;
	private TextView repair_over_time_text;
	private TextView work_list_over_time_text;
	
	/**
	 * Built from the order only when its o_id is non-empty. It is handed to the two parts adapters
	 * of each section and is otherwise left null.
	 */
	private RepairDept currentSelectRepairDeptModel = null;
	
	/**
	 * The order read from the "model" extra. Almost every method dereferences it, so it must be
	 * set before initBind's callers run.
	 */
	private WorkList model = null;
	
	/**
	 * When true, the approve/reject bar and the remarks field are hidden in onCreate, so commit
	 * and auditCommit cannot be reached from the UI.
	 */
	private boolean isOlnyShow = true;//只显示，不可以操作
	
	/**
	 * Only changes the wording of the state label for statuses 0, 5 and 7; it is never sent to the
	 * server.
	 */
	private int page_type=0;//访问类型 0：获取待办 , 1：获取已办
	
	/**
	 * Set to true just before a POST and reset in both the success and failure callbacks. While it
	 * is true, commit and auditCommit only show a toast and return, which blocks a double
	 * submission.
	 */
	private boolean isRequest = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list_detail);
		
		// The Boolean and Integer casts are unboxed into primitive fields, so a missing isOlnyShow
		// or page_type extra throws a NullPointerException here. The caller must always supply all
		// three extras.
		model = (WorkList)getIntent().getSerializableExtra("model");
		isOlnyShow = (Boolean)getIntent().getSerializableExtra("isOlnyShow");
		page_type = (Integer) getIntent().getSerializableExtra("page_type");
		initBind();
		initList();
		 // Must follow initList, because updateRepairDept touches all the adapters. o_id must be
		 // non-null, since equals is called on it.
		 if(!model.getO_id().equals("")){
			 currentSelectRepairDeptModel = new RepairDept();
			 currentSelectRepairDeptModel.modelWithFaultDetail(model);
			 updateRepairDept();
		 }
		 // Fills the labels and the six lists before the listeners are attached. Any list rows are
		 // therefore present before the user can expand a section.
		 updateDevDetailInfo();
		 addClickListener();
		 
		 // The "+" or "-" prefix of each section label doubles as its expanded state, and the
		 // toggle listeners read it back. Both sections start collapsed.
		 source_list_select_text.setText("+  费用清单");
		 source_list_view.setVisibility(View.GONE);
		 
		 audit_list_select_text.setText("+  核算清单");
		 audit_list_view.setVisibility(View.GONE);
		 
		 // The accounting section is shown for status 7 and above, except 12. For example, 7, 8
		 // and 9 show it, while 0 to 6 and 12 hide it. The section remains collapsed until it is
		 // tapped.
		 if(model.getOrder_status() >= 7 && model.getOrder_status() != 12){
			 audit_list_select_view.setVisibility(View.VISIBLE);
		 }else{
			 audit_list_select_view.setVisibility(View.GONE);
		 }
		 
		 if(isOlnyShow){
			 tools_view.setVisibility(View.GONE);
			 remarks_edit_text.setVisibility(View.GONE);
		 }
	}
	
	/**
	 * Looks up every view used later and sets the fixed title. It must run before any other setup
	 * step because they all dereference these fields.
	 */
	private void initBind(){
		title = (TextView) findViewById(R.id.title);
		title_back = (Button) findViewById(R.id.title_back);
		right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
		right_bar_bt.setVisibility(View.GONE);
		
		title.setText("工单详情");
		
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		content_view = (LinearLayout) findViewById(R.id.content_view);
		
		dev_name_text = (TextView) findViewById(R.id.dev_name_text);
		crossing_name_text = (TextView) findViewById(R.id.crossing_name_text);
		fault_time_text = (TextView) findViewById(R.id.fault_time_text);
		memo_text = (TextView) findViewById(R.id.memo_text);
		dev_type_text = (TextView) findViewById(R.id.dev_type_text);
		alert_level_img = (ImageView) findViewById(R.id.alert_level_img);
		direction_text = (TextView) findViewById(R.id.direction_text);
		crossing_type_bt = (Button) findViewById(R.id.crossing_type_bt);
		repair_dept_bt = (Button) findViewById(R.id.repair_dept_bt);
		repair_user_name_bt = (Button) findViewById(R.id.repair_user_name_bt);
		repair_user_phone_text = (TextView) findViewById(R.id.repair_user_phone_text);
		examine_user_bt = (Button) findViewById(R.id.examine_user_bt);
		over_time_bt = (Button) findViewById(R.id.over_time_bt);
		
		source_list_select_view = (RelativeLayout) findViewById(R.id.source_list_select_view);
		source_list_select_text = (TextView) findViewById(R.id.source_list_select_text);
		source_list_view = (LinearLayout) findViewById(R.id.source_list_view);
		source_total_text = (TextView) findViewById(R.id.source_total_text);
		parts_state_view = (RelativeLayout) findViewById(R.id.parts_state_view);
		parts_model_state_view = (RelativeLayout) findViewById(R.id.parts_model_state_view);
		other_cost_state_view = (RelativeLayout) findViewById(R.id.other_cost_state_view);
		
		audit_list_select_view = (RelativeLayout) findViewById(R.id.audit_list_select_view);
		audit_list_select_text = (TextView) findViewById(R.id.audit_list_select_text);
		audit_total_text = (TextView) findViewById(R.id.audit_total_text);
		audit_list_view = (LinearLayout) findViewById(R.id.audit_list_view);
		audit_parts_state_view = (RelativeLayout) findViewById(R.id.audit_parts_state_view);
		audit_parts_model_state_view = (RelativeLayout) findViewById(R.id.audit_parts_model_state_view);
		audit_other_cost_state_view = (RelativeLayout) findViewById(R.id.audit_other_cost_state_view);
		
		remarks_edit_text = (EditText) findViewById(R.id.remarks_edit_text);
		pass_bt = (Button) findViewById(R.id.pass_bt);
		no_pass_bt = (Button) findViewById(R.id.no_pass_bt);
		tools_view = (LinearLayout) findViewById(R.id.tools_view);
		
		work_list_state_text = (TextView) findViewById(R.id.work_list_state_text);
		dispatch_time_text = (TextView) findViewById(R.id.dispatch_time_text);
		order_time_text = (TextView) findViewById(R.id.order_time_text);
		arrive_time_text = (TextView) findViewById(R.id.arrive_time_text);
		repair_over_time_text = (TextView) findViewById(R.id.repair_over_time_text);
		work_list_over_time_text = (TextView) findViewById(R.id.work_list_over_time_text);
	}
	
	/**
	 * Creates the six adapters, one per list, each with false as the second argument. Every price
	 * callback, including those of the accounting lists, calls updateSourceTotal, which
	 * re-measures all six lists. Divider height 0 keeps each list's height exactly rows times row
	 * height, as computed there.
	 */
	private void initList(){
		
		parts_list = (ListView) findViewById(R.id.parts_list);
		editPartsListAdapter = new EditPartsListAdapter(this, false, new EditPartsListAdapter.Callback() {
			
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		parts_list.setAdapter(editPartsListAdapter);
		parts_list.setDividerHeight(0);
		
		parts_model_list = (ListView) findViewById(R.id.parts_model_list);
		editPartsModelListAdapter = new EditPartsModelListAdapter(this, false, new EditPartsModelListAdapter.Callback() {
			
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		parts_model_list.setAdapter(editPartsModelListAdapter);
		parts_model_list.setDividerHeight(0);
		
		other_cost_list = (ListView) findViewById(R.id.other_cost_list);
		editOtherCostListAdapter = new EditOtherCostListAdapter(this, false, new EditOtherCostListAdapter.Callback() {
			
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		other_cost_list.setAdapter(editOtherCostListAdapter);
		other_cost_list.setDividerHeight(0);
		
		audit_parts_list = (ListView) findViewById(R.id.audit_parts_list);
		editAuditPartsListAdapter = new EditPartsListAdapter(this, false, new EditPartsListAdapter.Callback() {
			
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		audit_parts_list.setAdapter(editAuditPartsListAdapter);
		audit_parts_list.setDividerHeight(0);
		
		audit_parts_model_list = (ListView) findViewById(R.id.audit_parts_model_list);
		editAuditPartsModelListAdapter = new EditPartsModelListAdapter(this, false, new EditPartsModelListAdapter.Callback() {
			
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		audit_parts_model_list.setAdapter(editAuditPartsModelListAdapter);
		audit_parts_model_list.setDividerHeight(0);
		
		audit_other_cost_list = (ListView) findViewById(R.id.audit_other_cost_list);
		editAuditOtherCostListAdapter = new EditOtherCostListAdapter(this, false, new EditOtherCostListAdapter.Callback() {
			
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		audit_other_cost_list.setAdapter(editAuditOtherCostListAdapter);
		audit_other_cost_list.setDividerHeight(0);
	}
	
	/**
	 * Hides the soft keyboard using the window token of rootView, so it works whichever field
	 * currently has focus.
	 */
	private void cancelKeyboad(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}
	
	/**
	 * Attaches all listeners. The pass and no-pass buttons only open a confirmation dialog, and
	 * the network call happens in the dialog's confirm handler.
	 */
	private void addClickListener(){
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tapping the background of the content dismisses the keyboard opened by the remarks
		// field.
		content_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelKeyboad();
			}
		});
		
		source_list_select_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current label text is the only record of whether the section is open. A
				// label starting with "-" means expanded, so this tap collapses the section, and
				// anything else expands it.
				if(source_list_select_text.getText().equals("-  费用清单")){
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
			public void onClick(View v) {
				// Same toggle as the cost section, applied to the accounting section's label and
				// list container.
				if(audit_list_select_text.getText().equals("-  核算清单")){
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
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Accepts both DONE and UNSPECIFIED so that an Enter key without an explicit IME
				// action also closes the keyboard. Returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					cancelKeyboad();
					handled = true;
				}
				return handled;
			}
		});
		
		pass_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cancel listener is empty, so choosing cancel sends nothing.
				DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}	
				}; 
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Status 0 submits an approval through commit(2), and status 7 submits an
						// accounting pass through auditCommit(2). Any other status makes the
						// confirm choice do nothing.
						if(model.getOrder_status() == 0){
							commit(2);
						}else if(model.getOrder_status() == 7){
							auditCommit(2);
						}
					}
				};
				DialogUtil.showNotifyDialog(WorkListDetailActivity.this,okClick,cancelClick,"提醒⚠️","您确定 通过 吗","确认","取消");
			}
		});
		
		no_pass_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}	
				}; 
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same routing as the pass button but with result 1: commit(1) for status
						// 0 and auditCommit(1) for status 7.
						if(model.getOrder_status() == 0){
							commit(1);
						}else if(model.getOrder_status() == 7){
							auditCommit(1);
						}
					}
				};
				DialogUtil.showNotifyDialog(WorkListDetailActivity.this,okClick,cancelClick,"提醒⚠️","您确定 不通过 吗","确认","取消");
			}
		});
	}
	
	/**
	 * Pushes the current repair department to the parts and part-model adapters of both sections;
	 * the other-cost adapters never receive it. It then refreshes those adapters and re-measures
	 * the lists.
	 */
	private void updateRepairDept(){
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
	 * Posts the accounting decision to checkOrder. The local code 1 (fail) is sent as order_status
	 * 8 and 2 (pass) as 9, so auditCommit(2) sends 9. The remarks text goes along as
	 * commit_message. The buttons stay disabled and isRequest stays true until one of the
	 * callbacks runs.
	 */
	private void auditCommit(int audit_status){
		if(isRequest){//正在请求数据
			ToastUtil.showToast(this, "正在请求数据");
			return;
		}
		
		String url = "public/index.php/api/android/checkOrder";
		RequestParams params = new RequestParams();
		params.put("id", this.model.getId());
		params.put("u_id", User.getUser().getId());
		params.put("order_status", audit_status == 1?8:9);//1：不通过 8   2：通过 9
		params.put("commit_message", remarks_edit_text.getText().toString()); //审核意见
		Log.i("vvvv", "参数=" + params.toString());
		setViewEnabled(false);
		isRequest = true;
		HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Re-enables the buttons and clears the busy flag before parsing, so a malformed
				// reply still leaves the screen usable.
				setViewEnabled(true);
				isRequest = false;
				String result = null;  
				try {  
					result = new String(responseBody, "UTF-8");  
				} catch (UnsupportedEncodingException e) {  
					e.printStackTrace();  
				}  
				Log.i("vvv", "核算结果=" + result);
				try {
					JSONObject resultJson = new JSONObject(result);
					// Success requires the reply's "status" to equal "1". The screen then finishes
					// and posts WaitWorkListActivity.Flush_Notification with an empty payload. Any
					// other status shows the server's "message" field.
					if(resultJson.getString("status").equals("1")){
						ToastUtil.showToast(WorkListDetailActivity.this, "审批成功");
						finish();
						NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification, "");
					}else{
						ToastUtil.showToast(WorkListDetailActivity.this, resultJson.getString("message"));	
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(WorkListDetailActivity.this, "返回数据错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				setViewEnabled(true);
				isRequest = false;
				ToastUtil.showToast(WorkListDetailActivity.this, "网络错误");
			}
		});
	}
	
	/**
	 * Posts the approval decision to examination, passing order_status unchanged (1 = fail, 2 =
	 * pass) with the remarks. Response handling mirrors auditCommit.
	 */
	private void commit(int order_status){
		if(isRequest){//正在请求数据
			ToastUtil.showToast(this, "正在请求数据");
			return;
		}
		String url = "public/index.php/api/android/examination";
		RequestParams params = new RequestParams();
		params.put("id", this.model.getId());
		params.put("u_id", User.getUser().getId());
		params.put("order_status", order_status);//审批结果：1：不通过 2：通过
		params.put("commit_message", remarks_edit_text.getText().toString()); //审批意见
		Log.i("vvvv", "参数=" + params.toString());
		setViewEnabled(false);
		isRequest = true;
		HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				setViewEnabled(true);
				isRequest = false;
				String result = null;  
				try {  
					result = new String(responseBody, "UTF-8");  
				} catch (UnsupportedEncodingException e) {  
					e.printStackTrace();  
				}  
				Log.i("vvv", "审批结果结果=" + result);
				try {
					JSONObject resultJson = new JSONObject(result);
					if(resultJson.getString("status").equals("1")){
						ToastUtil.showToast(WorkListDetailActivity.this, "审批成功");
						finish();
						NotificationCenter.getInstance().postNotification(WaitWorkListActivity.Flush_Notification, "");
					}else{
						ToastUtil.showToast(WorkListDetailActivity.this, resultJson.getString("message"));	
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(WorkListDetailActivity.this, "返回数据错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				setViewEnabled(true);
				isRequest = false;
				ToastUtil.showToast(WorkListDetailActivity.this, "网络错误");
			}
		});
	}
	
	/**
	 * Toggles only the two decision buttons; the remarks field stays editable while a request is
	 * running.
	 */
	private void setViewEnabled(boolean enabled){
		pass_bt.setEnabled(enabled);
		no_pass_bt.setEnabled(enabled);
	}
	
	
	/**
	 * Fills every label, then parses both cost sections. The state label's wording and colour
	 * depend on order_status and, for 0, 5 and 7, also on page_type. Statuses not listed here (9,
	 * 10, 11, above 12) leave the label as the layout defines it.
	 */
	private void updateDevDetailInfo(){
		if(this.model.getOrder_status() == 0){
			if(page_type == 0)  work_list_state_text.setText("故障待审批");
			else if(page_type == 1) work_list_state_text.setText("故障确认中");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1063B5")));
		}else if(this.model.getOrder_status() == 1){
			work_list_state_text.setText("审批不通过");
			work_list_state_text.setTextColor(Color.RED);
		}else if(this.model.getOrder_status() == 5){
			if(page_type == 0) work_list_state_text.setText("待验收");
			else if(page_type == 1) work_list_state_text.setText("验收中");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
		}else if(this.model.getOrder_status() == 6){
			work_list_state_text.setText("验收失败(重新维修)");
			work_list_state_text.setTextColor(Color.RED);
		}else if(this.model.getOrder_status() == 7){
			if(page_type == 0) work_list_state_text.setText("待核算");
			else if(page_type == 1) work_list_state_text.setText("核算中");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
		}else if(this.model.getOrder_status() == 8){
			work_list_state_text.setText("核算不通过");
			work_list_state_text.setTextColor(Color.RED);
		}else if(this.model.getOrder_status() >= 2 && this.model.getOrder_status() <= 4){
			if(this.model.getOrder_status() == 2){
				work_list_state_text.setText("维修中(未接单)");
			}else if(this.model.getOrder_status() == 3){
				work_list_state_text.setText("维修中(已接单)");
			}else if(this.model.getOrder_status() == 4){
				work_list_state_text.setText("维修中(已到达)");
			}
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#228b22")));
		}else if(this.model.getOrder_status() == 12){
			work_list_state_text.setText("维修费用确认中");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#228b22")));
		}
		
		// Times are treated as epoch milliseconds. Optional milestones equal to 0 are skipped so
		// that their fields stay as laid out.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		dev_name_text.setText("设备名称: " + this.model.getDev_name());
		crossing_name_text.setText("设备地点: " +this.model.getCrossing_name());
		fault_time_text.setText(sdf.format(new Date(this.model.getFault_time())));
		memo_text.setText("故障描述: " + this.model.getMemo());
		
		if(this.model.getDispatch_time() != 0){
			dispatch_time_text.setText(sdf.format(new Date(this.model.getDispatch_time())));
		}
		if(this.model.getOrder_time() != 0){
			order_time_text.setText(sdf.format(new Date(this.model.getOrder_time())));
		}
		if(this.model.getScan_time() != 0){
			arrive_time_text.setText(sdf.format(new Date(this.model.getScan_time())));
		}
		if(this.model.getRepair_time() != 0){
			repair_over_time_text.setText(sdf.format(new Date(this.model.getRepair_time())));
		}
		if(this.model.getEnd_time() != 0){
			work_list_over_time_text.setText(sdf.format(new Date(this.model.getEnd_time())));
		}
		
		// Only types 1 to 4 set a label. Any other value keeps the button's existing text.
		switch (this.model.getCrossing_type()) {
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
		
		// Both 0 and 9 show "other", and 7, 8 or unknown values leave the text unchanged.
		switch (this.model.getType()) {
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
		
		// Levels 0 to 5 map one-to-one to the drawables g0 to g5. Other values keep the layout's
		// image.
		switch (this.model.getAlert_level()) {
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
		
		// Codes 1 to 9 map to a direction label. Any other code leaves the field untouched.
		switch (this.model.getDirection()) {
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
		
		repair_dept_bt.setText(this.model.getName());
		// The department name is drawn at size 10, smaller than the other buttons set here.
		repair_dept_bt.setTextSize(10);
		repair_user_name_bt.setText(this.model.getNick_name());
		repair_user_phone_text.setText("手机号码: " + this.model.getPhone());
		examine_user_bt.setText(this.model.getApproval_name());
		// The finish date shows only the day, unlike the full timestamps above. It is formatted
		// even when finish_time is 0.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		over_time_bt.setText(sdf2.format(new Date(this.model.getFinish_time())));
		
		// 解析原始费用清单
		try {
			// The total label shows the server's "total" with two decimals (12.5 becomes "12.50").
			// A null or missing total shows "0.0". The rows are not summed here, and
			// updateSourceTotal does not change this label.
			JSONObject parts_list  = new JSONObject(this.model.getParts_list());
			if(!parts_list.isNull("total")){
				source_total_text.setText("合计: " + String.format("%.2f",parts_list.getDouble("total")) + "元");
			}else{
				source_total_text.setText("合计: " + "0.0" + "元");
			}
			// Each of "list", "model" and "other" is optional and fills its own list. A
			// JSONException partway through ends this section's parsing, but rows added before the
			// error stay in the lists.
			if(!parts_list.isNull("list")){
				JSONArray list = parts_list.getJSONArray("list");
				
				for(int i =0;i<list.length();i++){
					JSONObject partsJS = list.getJSONObject(i);
					Parts parts = new Parts();
					parts.modelWithJsonObject(partsJS);
					editPartsDataArr.add(parts);
				}
				editPartsListAdapter.updateDataSouce(editPartsDataArr);
				editPartsListAdapter.notifyDataSetChanged();
			}
			if(!parts_list.isNull("model")){
				// This local array shadows the model field inside the block, which is why the
				// order is always reached through this.model.
				JSONArray model = parts_list.getJSONArray("model");
				for(int i = 0 ; i< model.length() ;i++){
					JSONObject parts_modelJS = model.getJSONObject(i);
					PartsModel partsModel = new PartsModel();
					partsModel.modelWithJsonObject(parts_modelJS);
					editPartsModelDataArr.add(partsModel);
				}
				editPartsModelListAdapter.updateDataSouce(editPartsModelDataArr);
				editPartsModelListAdapter.notifyDataSetChanged();
			}
			if(!parts_list.isNull("other")){
				JSONArray other = parts_list.getJSONArray("other");
				for(int i =0 ; i< other.length() ; i++){
					JSONObject otherJS = other.getJSONObject(i);
					OtherCost otherCost = new OtherCost();
					otherCost.modelWithJsonObject(otherJS);
					editOtherCostDataArr.add(otherCost);
				}
				editOtherCostListAdapter.updateDataSouce(editOtherCostDataArr);
				editOtherCostListAdapter.notifyDataSetChanged();
			}
			// Re-measures all six lists once the cost rows are loaded, so the expanded section
			// shows every row.
			updateSourceTotal();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("vvv", "解析工单详情，原始清单费用异常" +e);
		}
		
		// 解析核算清单
		try {
			// Parsed in its own try block, so a bad parts_list does not prevent the accounting
			// lists from loading, and the reverse also holds.
			JSONObject add_list  = new JSONObject(this.model.getAdd_list());
			if(!add_list.isNull("total")){
				audit_total_text.setText("合计: " + String.format("%.2f",add_list.getDouble("total")) + "元");
			}else{
				audit_total_text.setText("合计: " + "0.0" + "元");
			}
			if(!add_list.isNull("list")){
				JSONArray list = add_list.getJSONArray("list");
				
				for(int i =0;i<list.length();i++){
					JSONObject partsJS = list.getJSONObject(i);
					Parts parts = new Parts();
					parts.modelWithJsonObject(partsJS);
					editAuditPartsDataArr.add(parts);
				}
				editAuditPartsListAdapter.updateDataSouce(editAuditPartsDataArr);
				editAuditPartsListAdapter.notifyDataSetChanged();
			}
			if(!add_list.isNull("model")){
				JSONArray model = add_list.getJSONArray("model");
				for(int i = 0 ; i< model.length() ;i++){
					JSONObject parts_modelJS = model.getJSONObject(i);
					PartsModel partsModel = new PartsModel();
					partsModel.modelWithJsonObject(parts_modelJS);
					editAuditPartsModelDataArr.add(partsModel);
				}
				editAuditPartsModelListAdapter.updateDataSouce(editAuditPartsModelDataArr);
				editAuditPartsModelListAdapter.notifyDataSetChanged();
			}
			if(!add_list.isNull("other")){
				JSONArray other = add_list.getJSONArray("other");
				for(int i =0 ; i< other.length() ; i++){
					JSONObject otherJS = other.getJSONObject(i);
					OtherCost otherCost = new OtherCost();
					otherCost.modelWithJsonObject(otherJS);
					editAuditOtherCostDataArr.add(otherCost);
				}
				editAuditOtherCostListAdapter.updateDataSouce(editAuditOtherCostDataArr);
				editAuditOtherCostListAdapter.notifyDataSetChanged();
			}
			// Re-measures again after the accounting rows are added.
			updateSourceTotal();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("vvv", "解析工单详情，核算清单费用异常" +e);
		}
	}
	
	
	/**
	 * Sizes all six lists and toggles their headers; no money is computed here. A header is
	 * visible only when its list has rows. Each list's height is LayoutUtil.dip2px of the row
	 * height (106, or 71 for part models) times the row count, so an empty list gets height 0. For
	 * example, if dip2px(106) returns 212, three parts rows give 636.
	 */
	private void updateSourceTotal(){
		//原始清单：按条目数设置列表高度
		if(editPartsDataArr.size() > 0){
			parts_state_view.setVisibility(View.VISIBLE);
		}else{
			parts_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params = parts_list.getLayoutParams();
		params.height = LayoutUtil.dip2px(this, 106)*editPartsDataArr.size();
		parts_list.setLayoutParams(params);
		
		if(editPartsModelDataArr.size() > 0){
			parts_model_state_view.setVisibility(View.VISIBLE);
		}else{
			parts_model_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params2 = parts_model_list.getLayoutParams();
		params2.height = LayoutUtil.dip2px(this, 71)*editPartsModelDataArr.size();
		parts_model_list.setLayoutParams(params2);
		
		if(editOtherCostDataArr.size() > 0){
			other_cost_state_view.setVisibility(View.VISIBLE);
		}else{
			other_cost_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params3 = other_cost_list.getLayoutParams();
		params3.height = LayoutUtil.dip2px(this, 106)*editOtherCostDataArr.size();
		other_cost_list.setLayoutParams(params3);
		
		//核算清单：按条目数设置列表高度
		if(editAuditPartsDataArr.size() > 0){
			audit_parts_state_view.setVisibility(View.VISIBLE);
		}else{
			audit_parts_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams audit_params = audit_parts_list.getLayoutParams();
		audit_params.height = LayoutUtil.dip2px(this, 106)*editAuditPartsDataArr.size();
		audit_parts_list.setLayoutParams(audit_params);
		
		if(editAuditPartsModelDataArr.size() > 0){
			audit_parts_model_state_view.setVisibility(View.VISIBLE);
		}else{
			audit_parts_model_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams audit_params2 = audit_parts_model_list.getLayoutParams();
		audit_params2.height = LayoutUtil.dip2px(this, 71)*editAuditPartsModelDataArr.size();
		audit_parts_model_list.setLayoutParams(audit_params2);
		
		if(editAuditOtherCostDataArr.size() > 0){
			audit_other_cost_state_view.setVisibility(View.VISIBLE);
		}else{
			audit_other_cost_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams audit_params3 = audit_other_cost_list.getLayoutParams();
		audit_params3.height = LayoutUtil.dip2px(this, 106)*editAuditOtherCostDataArr.size();
		audit_other_cost_list.setLayoutParams(audit_params3);
		
	}
	
	/**
	 * Finishes the screen and then asks HttpRequestUtil to cancel all requests. The title back
	 * button only calls finish and cancels nothing.
	 */
	@Override
	public void onBackPressed() {
		finish();
		HttpRequestUtil.cancelAll();
	}
}
