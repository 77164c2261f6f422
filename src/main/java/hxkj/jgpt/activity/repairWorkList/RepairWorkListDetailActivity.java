/*
 * Shows one repair work order passed in through the intent and lets the repairer move it forward
 * by posting to the server. It fills in the device, people, timestamps and two cost lists: an
 * original cost list parsed from the order's parts_list JSON and an accounting list parsed from
 * its add_list JSON. onCreate binds the views and builds six list adapters. It then applies the
 * repair unit, fills the screen from the order, and picks which bottom action panels to show from
 * order_status and isOlnyShow. Each action button opens a confirm dialog whose OK handler calls
 * one request method; all of them share the isRequest flag, so only one request runs at a time.
 * Accepting and arriving update this screen in place, while confirming costs or reporting failure
 * post a refresh notification and close the activity.
 */
package hxkj.jgpt.activity.repairWorkList;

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
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairWorkListDetailActivity extends BaseActivity {
	private Button title_back;
	private TextView title;
	private Button right_bar_bt;
	private Button nav_bt;
	private RelativeLayout rootView;
	private LinearLayout content_view;
	private ListView parts_list;
	private ListView parts_model_list;
	private ListView other_cost_list;
	/**
	 * Adapters for the original cost list; they are created in initList and filled in
	 * updateDevDetailInfo.
	 */
	private EditPartsListAdapter editPartsListAdapter;
	private EditPartsModelListAdapter editPartsModelListAdapter;
	private EditOtherCostListAdapter editOtherCostListAdapter;
	/**
	 * Original cost rows parsed from the order's parts_list JSON. Their sizes drive the section
	 * visibility and list heights set in updateSourceTotal.
	 */
	private ArrayList<Parts> editPartsDataArr = new ArrayList<>();
	private ArrayList<PartsModel> editPartsModelDataArr = new ArrayList<>();
	private ArrayList<OtherCost> editOtherCostDataArr = new ArrayList<>();
	private TextView dev_name_text; // 设备名称
	private TextView crossing_name_text; // 路口名称
	private TextView fault_time_text; // 故障时间
	private TextView memo_text; // 故障描述
	private TextView dev_type_text; // 设备类型
	private ImageView alert_level_img; // 警报等级图片
	private TextView direction_text; // 监测方向文本
	private Button crossing_type_bt; // 路口类型按钮
	private TextView dispatch_time_text; // 派单时间
	private TextView order_time_text; // 接单时间
	private TextView arrive_time_text; // 到达时间
	private TextView repair_over_time_text; // 维修完成时间
	private TextView work_list_over_time_text; // 工单回执时间
	private TextView work_list_state_text; // 工单状态
	private Button repair_dept_bt;
	private Button repair_user_name_bt;
	private TextView repair_user_phone_text;
	private Button examine_user_bt;
	private Button over_time_bt;
	private RelativeLayout source_list_select_view;
	private TextView source_list_select_text;
	private RelativeLayout parts_state_view;
	private RelativeLayout parts_model_state_view;
	private RelativeLayout other_cost_state_view;
	private LinearLayout source_list_view;
	private TextView source_total_text;

	/**
	 * The views and data below mirror the original cost list for the accounting list. Its header
	 * is shown only for order statuses 7 to 9.
	 */
	private RelativeLayout audit_list_select_view;
	private TextView audit_list_select_text;
	private LinearLayout audit_list_view;
	private TextView audit_total_text;
	private RelativeLayout audit_parts_state_view;
	private RelativeLayout audit_parts_model_state_view;
	private RelativeLayout audit_other_cost_state_view;
	private EditPartsListAdapter editAuditPartsListAdapter;
	private EditPartsModelListAdapter editAuditPartsModelListAdapter;
	private EditOtherCostListAdapter editAuditOtherCostListAdapter;
	/**
	 * Accounting rows parsed the same way, but from the order's add_list JSON.
	 */
	private ArrayList<Parts> editAuditPartsDataArr = new ArrayList<>();
	private ArrayList<PartsModel> editAuditPartsModelDataArr = new ArrayList<>();
	private ArrayList<OtherCost> editAuditOtherCostDataArr = new ArrayList<>();
	private ListView audit_parts_list;
	private ListView audit_parts_model_list;
	private ListView audit_other_cost_list;

	private EditText remarks_edit_text;
	private Button pass_bt;
	private Button no_pass_bt;
	private LinearLayout tools_view;
	private LinearLayout tools_view2;
	private LinearLayout tools_view3;
	private Button order_taking_bt;
	private Button arrive_bt;
	/**
	 * Built only when the order has a non-empty o_id. It is handed to the parts and parts-model
	 * adapters of both lists, and never to the other-cost adapters.
	 */
	private RepairDept currentSelectRepairDeptModel = null;
	/**
	 * The work order taken from the intent extra "model". Its order_status is also changed
	 * locally, to 3 after a successful accept and to 4 after a successful arrive.
	 */
	private WorkList model = null;

	private boolean isOlnyShow = true; // 是否只是浏览，true则隐藏底部的操作区域
	private boolean isRequest = false; // 是否正在请求

	/**
	 * Set after a successful accept or arrive. Both ways of leaving the screen then post
	 * RepairWorkListActivity.Flush_Notification.
	 */
	private boolean isOrder_change = false; // 工单状态是否改变

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_work_list_detail);
		// 接收传入参数
		model = (WorkList) getIntent().getSerializableExtra("model");
		isOlnyShow = (Boolean) getIntent().getSerializableExtra("isOlnyShow");

		// 进行初始化
		initBind();
		// initList must run after initBind, which looks up the views, and before updateRepairDept
		// and updateDevDetailInfo, because both push data into the adapters it creates.
		initList();

		// 根据工单初始化维修单位
		if (!model.getO_id().equals("")) {
			// The RepairDept is built from the work order itself. updateRepairDept then hands it
			// to the parts and parts-model adapters.
			currentSelectRepairDeptModel = new RepairDept();
			currentSelectRepairDeptModel.modelWithFaultDetail(model);
			// 更新选择(主要是更新内部存放的模型内容)
			updateRepairDept();
		}
		// 更新UI中的内容显示
		updateDevDetailInfo();
		addClickListener();
		// 清单默认折叠
		source_list_select_text.setText("+  费用清单");
		source_list_view.setVisibility(View.GONE);
		audit_list_select_text.setText("+  核算清单");
		audit_list_view.setVisibility(View.GONE);

		// 根据工单状态显示底部操作区域
		if (model.getOrder_status() == 3) {
			// Status 3 (accepted, not arrived) shows tools_view2, the same panel
			// requestReceiveOrder reveals after a successful accept. Statuses 4 and 6 show the
			// remark box and tools_view. Any other status keeps the layout defaults. INVISIBLE
			// hides a panel but keeps its space.
			tools_view3.setVisibility(View.INVISIBLE);
			tools_view2.setVisibility(View.VISIBLE);
		} else if (model.getOrder_status() == 4
				|| model.getOrder_status() == 6) {
			tools_view3.setVisibility(View.INVISIBLE);
			tools_view2.setVisibility(View.INVISIBLE);
			remarks_edit_text.setVisibility(View.VISIBLE);
			tools_view.setVisibility(View.VISIBLE);
		}
		// The accounting list header appears only for statuses 7, 8 and 9 (accounting in progress,
		// accounting not passed, accounting finished). Otherwise it is GONE and takes no space.
		if (model.getOrder_status() == 7 || model.getOrder_status() == 8
				|| model.getOrder_status() == 9) {
			audit_list_select_view.setVisibility(View.VISIBLE);
		} else {
			audit_list_select_view.setVisibility(View.GONE);
		}
		// Browse-only mode is applied last so it overrides every panel chosen above, hiding all
		// actions and the remark box whatever the status.
		if (isOlnyShow) {
			tools_view.setVisibility(View.GONE);
			tools_view3.setVisibility(View.INVISIBLE);
			tools_view2.setVisibility(View.INVISIBLE);
			remarks_edit_text.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates three adapters for the original list and three for the accounting list. Every price
	 * callback, from either list, calls updateSourceTotal, which re-sizes all six lists together.
	 */
	private void initList() {
		// ----------------费用清单---------------------
		// 配件清单列表
		parts_list = (ListView) findViewById(R.id.parts_list);
		editPartsListAdapter = new EditPartsListAdapter(this, false, new EditPartsListAdapter.Callback() {
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		parts_list.setAdapter(editPartsListAdapter);
		// A zero divider height keeps the height arithmetic in updateSourceTotal exact, since each
		// list's height is computed only as rows times a fixed dp.
		parts_list.setDividerHeight(0);

		// 配件模块列表
		parts_model_list = (ListView) findViewById(R.id.parts_model_list);
		editPartsModelListAdapter = new EditPartsModelListAdapter(this, false, new EditPartsModelListAdapter.Callback() {
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		parts_model_list.setAdapter(editPartsModelListAdapter);
		parts_model_list.setDividerHeight(0);

		// 其他费用列表
		other_cost_list = (ListView) findViewById(R.id.other_cost_list);
		editOtherCostListAdapter = new EditOtherCostListAdapter(this, false, new EditOtherCostListAdapter.Callback() {
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		other_cost_list.setAdapter(editOtherCostListAdapter);
		other_cost_list.setDividerHeight(0);

		// ----------------核算清单---------------------
		// 配件清单列表
		audit_parts_list = (ListView) findViewById(R.id.audit_parts_list);
		// The accounting adapters also call updateSourceTotal, which re-sizes both lists and not
		// only their own.
		editAuditPartsListAdapter = new EditPartsListAdapter(this, false, new EditPartsListAdapter.Callback() {
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		audit_parts_list.setAdapter(editAuditPartsListAdapter);
		audit_parts_list.setDividerHeight(0);

		// 配件模块列表
		audit_parts_model_list = (ListView) findViewById(R.id.audit_parts_model_list);
		editAuditPartsModelListAdapter = new EditPartsModelListAdapter(this, false, new EditPartsModelListAdapter.Callback() {
			@Override
			public void priceUpdate() {
				updateSourceTotal();
			}
		});
		audit_parts_model_list.setAdapter(editAuditPartsModelListAdapter);
		audit_parts_model_list.setDividerHeight(0);

		// 其他费用列表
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
	 * Looks up every view once. Every other method assumes these fields are set, so this must run
	 * first in onCreate.
	 */
	private void initBind() {
		// 初始化顶部栏对象的绑定
		title = (TextView) findViewById(R.id.title);
		title_back = (Button) findViewById(R.id.title_back);
		right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
		// The right bar button is reused as the open-lock button. Its drawables are cleared and
		// its text set here, and it starts hidden until updateDevDetailInfo or a successful arrive
		// shows it.
		right_bar_bt.setCompoundDrawables(null, null, null, null);
		right_bar_bt.setText("开锁");
		right_bar_bt.setVisibility(View.GONE);
		title.setText("工单详情");
		nav_bt = (Button) findViewById(R.id.nav_bt);
		// ------
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		content_view = (LinearLayout) findViewById(R.id.content_view);
		// 初始化顶部的设备信息对象的绑定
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
		tools_view2 = (LinearLayout) findViewById(R.id.tools_view2);
		tools_view3 = (LinearLayout) findViewById(R.id.tools_view3);
		arrive_bt = (Button) findViewById(R.id.arrive_bt);
		order_taking_bt = (Button) findViewById(R.id.order_taking_bt);

		work_list_state_text = (TextView) findViewById(R.id.work_list_state_text);
		dispatch_time_text = (TextView) findViewById(R.id.dispatch_time_text);
		order_time_text = (TextView) findViewById(R.id.order_time_text);
		arrive_time_text = (TextView) findViewById(R.id.arrive_time_text);
		repair_over_time_text = (TextView) findViewById(R.id.repair_over_time_text);
		work_list_over_time_text = (TextView) findViewById(R.id.work_list_over_time_text);
	}

	// 取消软件盘
	private void cancelKeyboad() {
		// Hides the soft keyboard using the root view's window token; the flag 0 adds no extra
		// conditions.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	/**
	 * Wires every button. The four server actions (open lock, confirm costs, repair failed,
	 * accept, arrive) each end in one of the request methods below.
	 */
	private void addClickListener() {
		// 顶部左边返回按钮的点击事件
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Posts the refresh notification only when an accept or arrive succeeded on this
				// screen. The confirm-cost and failure paths post it themselves before finishing.
				if (isOrder_change)// 改动过状态
					NotificationCenter.getInstance().postNotification(RepairWorkListActivity.Flush_Notification, "");
				finish();
			}
		});
		// 顶部右边按钮的点击事件
		nav_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// 背景界面的点击事件
		content_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the background closes the keyboard opened by the remark box.
				cancelKeyboad();
			}
		});

		// ----
		// 清单选择按钮的点击事件
		source_list_select_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The current state is read back from the label text. If it starts with "-" the
				// list is open and a tap collapses it; any other text opens it.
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
		// 清单选择按钮的点击事件
		audit_list_select_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same toggle for the accounting list, keyed on its own label text.
				if (audit_list_select_text.getText().equals("-  核算清单")) {
					audit_list_select_text.setText("+  核算清单");
					audit_list_view.setVisibility(View.GONE);
				} else {
					audit_list_select_text.setText("-  核算清单");
					audit_list_view.setVisibility(View.VISIBLE);
				}
				cancelKeyboad();
			}
		});
		remarks_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done action and unspecified IME actions only close the keyboard and consume
				// the event. Other actions return false and fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					cancelKeyboad();
					return true;
				} else {
					return false;
				}
			}
		});
		// 开锁按钮
		right_bar_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the open-lock request directly, without a confirm dialog.
				requestOpenLock();
			}
		});
		// 确认费用
		pass_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel listener is empty, so cancelling only dismisses the dialog. OK runs
				// commit, which posts step type 3 with the remark text.
				DialogInterface.OnClickListener cancleClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						commit();
					}
				};
				DialogUtil.showNotifyDialog(RepairWorkListDetailActivity.this, okClick, cancleClick, "提醒⚠️", "您要开始 确认费用 吗", "确认", "取消");

			}
		});
		// 维修失败
		no_pass_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK calls failcommit. The dialog warns that the order cannot be repaired further
				// after this and must be dispatched again.
				DialogInterface.OnClickListener cancleClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						failcommit();
					}
				};
				DialogUtil.showNotifyDialog(RepairWorkListDetailActivity.this, okClick, cancleClick, "提醒⚠️", "维修失败后不可继续维修，需重新派发工单，您确定要这么做吗?", "确认", "取消");

			}
		});

		// 接单
		order_taking_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK runs requestReceiveOrder, which posts step type 1.
				DialogInterface.OnClickListener cancleClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestReceiveOrder();
					}
				};
				DialogUtil.showNotifyDialog(RepairWorkListDetailActivity.this, okClick, cancleClick, "提醒⚠️", "您确定 接单 吗", "确认", "取消");
			}
		});
		// 到达现场
		arrive_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK runs requestArrive, which posts step type 2.
				DialogInterface.OnClickListener cancleClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestArrive();
					}
				};
				DialogUtil.showNotifyDialog(RepairWorkListDetailActivity.this, okClick, cancleClick, "提醒⚠️", "您确定 到达现场 吗", "确认", "取消");
			}
		});
	}

	/**
	 * Hands the current repair unit to the parts and parts-model adapters of both lists, redraws
	 * them, then runs updateSourceTotal. At this point in onCreate the data arrays are still
	 * empty, so that call sizes every list to zero and hides the section headers until
	 * updateDevDetailInfo fills them.
	 */
	private void updateRepairDept() {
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

	// 请求打开设备的锁
	private void requestOpenLock() {
		// Any tap while a request from this screen is in flight returns here after the toast. The
		// flag is cleared in both onSuccess and onFailure.
		if (isRequest) {
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在请求");
			return;
		} else
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在请求");
		String url = "public/index.php/api/android/openLock";
		RequestParams params = new RequestParams();
		// The server receives the logged-in user's id and this order's id.
		params.put("u_id", User.getUser().getId());
		params.put("id", model.getId());
		LogUtil.i("参数=" + params.toString());
		setViewEnable(false);
		// Set before posting so that a second tap during the request hits the guard above.
		isRequest = true;
		HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isRequest = false;
				setViewEnable(true);
				String result = null;
				try {
					// The response bytes are decoded as UTF-8 before JSON parsing.
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				LogUtil.i("请求开锁结果=" + result);
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(result);
					// status is compared as a string, and only "1" counts as success; any other
					// value shows the server's message. A body that is not JSON, or lacks status
					// or message, ends in the catch below with a generic data-error toast.
					if (resultJson.getString("status").equals("1")) {
						ToastUtil.showToast(RepairWorkListDetailActivity.this, "开锁请求已发送");
					} else {
						// 显示错误信息
						ToastUtil.showToast(RepairWorkListDetailActivity.this, resultJson.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(RepairWorkListDetailActivity.this, "返回数据错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure only resets the flag, so the user can tap again to retry.
				ToastUtil.showToast(RepairWorkListDetailActivity.this, "网络错误");
				isRequest = false;
				setViewEnable(true);
			}
		});
	}

	// 失败提交
	private void failcommit() {
		if (isRequest) {
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在提交");
			return;
		} else
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在提交");
		String url = "public/index.php/api/android/repairDispatchFail";
		RequestParams params = new RequestParams();
		params.put("u_id", User.getUser().getId());
		params.put("id", model.getId());
		// The remark is sent exactly as typed and may be empty.
		params.put("commit_message", remarks_edit_text.getText().toString());
		LogUtil.i("参数=" + params.toString());
		setViewEnable(false);
		isRequest = true;
		HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isRequest = false;
				setViewEnable(true);
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				LogUtil.i("提交维修失败结果=" + result);
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(result);
					if (resultJson.getString("status").equals("1")) {
						ToastUtil.showToast(RepairWorkListDetailActivity.this, "提交成功");
						// 发通知告诉工单界面刷新自己
						NotificationCenter.getInstance().postNotification(RepairWorkListActivity.Flush_Notification, "");
						// The notification is posted before finish, so the list screen hears about
						// the change even though this screen closes.
						finish();
					} else {
						// 显示错误信息
						ToastUtil.showToast(RepairWorkListDetailActivity.this, resultJson.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(RepairWorkListDetailActivity.this, "返回数据错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showToast(RepairWorkListDetailActivity.this, "网络错误");
				isRequest = false;
				setViewEnable(true);
			}
		});
	}

	// 提交
	private void commit() {
		if (isRequest) {
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在准备确认费用");
			return;
		} else
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在准备确认费用");
		String url = "public/index.php/api/android/repairDispatchDataUpdate";
		RequestParams params = new RequestParams();
		params.put("u_id", User.getUser().getId());
		params.put("id", model.getId());
		// type selects the step on this shared endpoint. The three callers here use 1 for accept,
		// 2 for arrive and 3 for confirm costs.
		params.put("type", 3);
		params.put("commit_message", remarks_edit_text.getText().toString());
		LogUtil.i("参数=" + params.toString());
		setViewEnable(false);
		isRequest = true;
		HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isRequest = false;
				setViewEnable(true);
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				LogUtil.i("提交验收结果=" + result);
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(result);
					if (resultJson.getString("status").equals("1")) {
						ToastUtil.showToast(RepairWorkListDetailActivity.this, "信息提交成功");
						// 发通知告诉工单界面刷新自己
						NotificationCenter.getInstance().postNotification(RepairWorkListActivity.Flush_Notification, "");
						finish();
					} else {
						// 显示错误信息
						ToastUtil.showToast(RepairWorkListDetailActivity.this, resultJson.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(RepairWorkListDetailActivity.this, "返回数据错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showToast(RepairWorkListDetailActivity.this, "网络错误");
				isRequest = false;
				setViewEnable(true);
			}
		});
	}

	// 到达现场
	private void requestArrive() {
		if (isRequest) {
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在到达现场");
			return;
		} else
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在到达现场");
		String url = "public/index.php/api/android/repairDispatchDataUpdate";
		RequestParams params = new RequestParams();
		params.put("u_id", User.getUser().getId());
		params.put("id", model.getId());
		params.put("type", 2);
		params.put("commit_message", "");
		LogUtil.i("参数=" + params.toString());
		setViewEnable(false);
		isRequest = true;
		HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isRequest = false;
				setViewEnable(true);
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				LogUtil.i("到达现场结果=" + result);
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(result);
					if (resultJson.getString("status").equals("1")) {
						// When data is null, the arrival time, status and label stay as they were,
						// but the panels below still switch.
						if (!resultJson.isNull("data")) {
							// data is a time in seconds; multiplying by 1000 gives the
							// milliseconds the formatter expects, for example 1500000000 becomes
							// 1500000000000.
							long long_arrive_time = resultJson.getLong("data") * 1000;
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							arrive_time_text.setText(formatter.format(long_arrive_time));
							model.setOrder_status(4);
							work_list_state_text.setText("已接单(已到达)");
							work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1382FE")));
						}
						ToastUtil.showToast(RepairWorkListDetailActivity.this, "到达现场成功");
						right_bar_bt.setVisibility(View.VISIBLE);
						tools_view2.setVisibility(View.INVISIBLE);
						tools_view.setVisibility(View.VISIBLE);
						remarks_edit_text.setVisibility(View.VISIBLE);
						// Marks the order as changed so that leaving the screen posts the refresh
						// notification.
						isOrder_change = true;
					} else {
						// 显示错误信息
						ToastUtil.showToast(RepairWorkListDetailActivity.this, resultJson.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(RepairWorkListDetailActivity.this, "返回数据错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showToast(RepairWorkListDetailActivity.this, "网络错误");
				isRequest = false;
				setViewEnable(true);
			}
		});
	}

	// 请求接单
	private void requestReceiveOrder() {
		if (isRequest) {
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在接单");
			return;
		} else
			ToastUtil.showToast(RepairWorkListDetailActivity.this, "正在接单");
		String url = "public/index.php/api/android/repairDispatchDataUpdate";
		RequestParams params = new RequestParams();
		params.put("u_id", User.getUser().getId());
		params.put("id", model.getId());
		params.put("type", 1);
		params.put("commit_message", "");
		LogUtil.i("参数=" + params.toString());
		setViewEnable(false);
		isRequest = true;
		HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isRequest = false;
				setViewEnable(true);
				String result = null;
				try {
					result = new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				LogUtil.i("接单结果=" + result);
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(result);
					if (resultJson.getString("status").equals("1")) {
						if (!resultJson.isNull("data")) {
							// Seconds from the server are converted to milliseconds, the same as
							// for the arrival time.
							long long_order_time = resultJson.getLong("data") * 1000;
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							order_time_text.setText(formatter.format(long_order_time));
							model.setOrder_status(3);
							work_list_state_text.setText("已接单(未到达)");
							work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1382FE")));
						}
						ToastUtil.showToast(RepairWorkListDetailActivity.this, "接单成功");
						tools_view3.setVisibility(View.INVISIBLE);
						tools_view2.setVisibility(View.VISIBLE);
						isOrder_change = true;
					} else {
						// 显示错误信息
						ToastUtil.showToast(RepairWorkListDetailActivity.this, resultJson.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(RepairWorkListDetailActivity.this, "返回数据错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.showToast(RepairWorkListDetailActivity.this, "网络错误");
				isRequest = false;
				setViewEnable(true);
			}
		});
	}

	// 目前不做任何处理
	private void setViewEnable(boolean enable) {
	}

	// 设置两个按钮是否可用
	private void setViewEnabled(boolean enabled) {
		pass_bt.setEnabled(enabled);
		no_pass_bt.setEnabled(enabled);
	}

	// 更新设备详情信息
	private void updateDevDetailInfo() {
		// Maps order_status to a label and color. 2 is not accepted; 3 and 4 are accepted before
		// and after arrival; 5 and 6 are under acceptance and acceptance failed; 7 and 8 are
		// accounting; 9 is accounting done; 10 is repair failed; 11 is cancelled. Any other value
		// leaves the label as the layout sets it.
		if (model.getOrder_status() == 5) {
			work_list_state_text.setText("验收中");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
		} else if (model.getOrder_status() == 6) {
			work_list_state_text.setText("验收失败(重新维修)");
			work_list_state_text.setTextColor(Color.RED);
		} else if (model.getOrder_status() == 7) {
			work_list_state_text.setText("核算中");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
		} else if (model.getOrder_status() == 8) {
			work_list_state_text.setText("核算中(核算未通过)");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#ffd700")));
		} else if (model.getOrder_status() >= 2 && model.getOrder_status() <= 4) {
			if (model.getOrder_status() == 2) {
				work_list_state_text.setText("未接单");
				work_list_state_text.setTextColor(Color.RED);
			} else if (model.getOrder_status() == 3) {
				work_list_state_text.setText("已接单(未到达)");
				work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1382FE")));
			} else if (model.getOrder_status() == 4) {
				work_list_state_text.setText("已接单(已到达)");
				work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#1382FE")));
			}
		} else if (model.getOrder_status() == 9) {
			work_list_state_text.setText("工单核算完成");
			work_list_state_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#228b22")));
		} else if (model.getOrder_status() == 10) {
			work_list_state_text.setText("工单维修失败");
			work_list_state_text.setTextColor(Color.RED);
		} else if (model.getOrder_status() == 11) {
			work_list_state_text.setText("工单取消");
			work_list_state_text.setTextColor(Color.RED);
		}

		// The open-lock button shows only for statuses 4, 5 and 6, that is, from arrival through
		// acceptance.
		if (model.getOrder_status() >= 4 && model.getOrder_status() <= 6) {
			right_bar_bt.setVisibility(View.VISIBLE);
		} else {
			right_bar_bt.setVisibility(View.GONE);
		}

		// Stored order times are passed to Date unchanged, so they are read as epoch milliseconds,
		// unlike the seconds returned by accept and arrive.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dev_name_text.setText("设备名称: " + model.getDev_name());
		crossing_name_text.setText("设备地点: " + model.getCrossing_name());
		fault_time_text.setText(formatter.format(new Date(model.getFault_time())));
		memo_text.setText("故障描述: " + model.getMemo());

		// A zero timestamp means that step has not happened, and its text view keeps the layout's
		// default text.
		if (model.getDispatch_time() != 0)
			dispatch_time_text.setText(formatter.format(new Date(model.getDispatch_time())));
		if (model.getOrder_time() != 0)
			order_time_text.setText(formatter.format(new Date(model.getOrder_time())));
		if (model.getScan_time() != 0)
			arrive_time_text.setText(formatter.format(new Date(model.getScan_time())));
		if (model.getRepair_time() != 0)
			repair_over_time_text.setText(formatter.format(new Date(model.getRepair_time())));
		if (model.getEnd_time() != 0)
			work_list_over_time_text.setText(formatter.format(new Date(model.getEnd_time())));

		// ---------------------------
		// 设置路口类型
		switch (model.getCrossing_type()) {
		// An unknown crossing type code leaves the button text unchanged. The device type, alert
		// level and direction switches below behave the same way.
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
		// 设置设备类型
		switch (model.getType()) {
		// Codes 0 and 9 both show "other", while 7 and 8 fall to the default and leave the text
		// unchanged.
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
		// 警报等级
		switch (model.getAlert_level()) {
		// Alert levels 0 to 5 each select the matching drawable, g0 to g5.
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
		// 设置方向
		switch (model.getDirection()) {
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
		repair_dept_bt.setText(model.getName()); // 维修单位
		// setTextSize with a single float argument uses scaled pixels, so this is 10sp.
		repair_dept_bt.setTextSize(10);
		repair_user_name_bt.setText(model.getNick_name()); // 维修人
		repair_user_phone_text.setText("手机号码: " + model.getPhone()); // 维修人手机号码
		examine_user_bt.setText(model.getApproval_name()); // 审核人
		// The finish time is shown as a date only, without the time of day.
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
		over_time_bt.setText(formatter2.format(new Date(model.getFinish_time()))); // 维修时间
		try {
			// parts_list is a JSON string with optional keys: total, list (parts), model (parts
			// modules) and other (other costs). A missing or null key skips its section.
			JSONObject parts_list = new JSONObject(model.getParts_list());
			if (!parts_list.isNull("total")) {
				double total_value = parts_list.getDouble("total");
				// The total is read from the JSON, not summed from the rows, and shown with two
				// decimals; for example 12.5 shows as "合计: 12.50元". A missing total shows "合计:
				// 0.0元".
				source_total_text.setText("合计: " + String.format("%.2f", total_value) + "元");
			} else {
				source_total_text.setText("合计: 0.0元");
			}
			if (!parts_list.isNull("list")) {
				JSONArray list = parts_list.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject partsJS = list.getJSONObject(i);
					Parts parts = new Parts();
					parts.modelWithJsonObject(partsJS);
					// Rows are appended without clearing the array, so this method relies on
					// running only once per activity.
					editPartsDataArr.add(parts);
				}
				editPartsListAdapter.updateDataSouce(editPartsDataArr);
				editPartsListAdapter.notifyDataSetChanged();
			}
			if (!parts_list.isNull("model")) {
				// Inside this block the name model refers to the JSON array and hides the
				// work-order field of the same name.
				JSONArray model = parts_list.getJSONArray("model");
				for (int i = 0; i < model.length(); i++) {
					JSONObject parts_modelJS = model.getJSONObject(i);
					PartsModel partsModel = new PartsModel();
					partsModel.modelWithJsonObject(parts_modelJS);
					editPartsModelDataArr.add(partsModel);
				}
				editPartsModelListAdapter.updateDataSouce(editPartsModelDataArr);
				editPartsModelListAdapter.notifyDataSetChanged();
			}
			if (!parts_list.isNull("other")) {
				JSONArray other = parts_list.getJSONArray("other");
				for (int i = 0; i < other.length(); i++) {
					JSONObject otherJS = other.getJSONObject(i);
					OtherCost otherCost = new OtherCost();
					otherCost.modelWithJsonObject(otherJS);
					editOtherCostDataArr.add(otherCost);
				}
				editOtherCostListAdapter.updateDataSouce(editOtherCostDataArr);
				editOtherCostListAdapter.notifyDataSetChanged();
			}
			// 更新清单列表显示
			updateSourceTotal();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("vvv", "解析工单详情，原始清单费用异常" + e);
		}

		try {
			// add_list is parsed in its own try block, so a malformed parts_list does not stop the
			// accounting list from loading. It uses the same key layout and the same two-decimal
			// total format.
			JSONObject add_list = new JSONObject(model.getAdd_list());
			if (!add_list.isNull("total")) {
				double total_value = add_list.getDouble("total");
				audit_total_text.setText("合计: " + String.format("%.2f", total_value) + "元");
			} else {
				audit_total_text.setText("合计: 0.0元");
			}
			if (!add_list.isNull("list")) {
				JSONArray list = add_list.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject partsJS = list.getJSONObject(i);
					Parts parts = new Parts();
					parts.modelWithJsonObject(partsJS);
					editAuditPartsDataArr.add(parts);
				}
				editAuditPartsListAdapter.updateDataSouce(editAuditPartsDataArr);
				editAuditPartsListAdapter.notifyDataSetChanged();
			}
			if (!add_list.isNull("model")) {
				// Here too, model is the JSON array and not the work order.
				JSONArray model = add_list.getJSONArray("model");
				for (int i = 0; i < model.length(); i++) {
					JSONObject parts_modelJS = model.getJSONObject(i);
					PartsModel partsModel = new PartsModel();
					partsModel.modelWithJsonObject(parts_modelJS);
					editAuditPartsModelDataArr.add(partsModel);
				}
				editAuditPartsModelListAdapter.updateDataSouce(editAuditPartsModelDataArr);
				editAuditPartsModelListAdapter.notifyDataSetChanged();
			}
			if (!add_list.isNull("other")) {
				JSONArray other = add_list.getJSONArray("other");
				for (int i = 0; i < other.length(); i++) {
					JSONObject otherJS = other.getJSONObject(i);
					OtherCost otherCost = new OtherCost();
					otherCost.modelWithJsonObject(otherJS);
					editAuditOtherCostDataArr.add(otherCost);
				}
				editAuditOtherCostListAdapter.updateDataSouce(editAuditOtherCostDataArr);
				editAuditOtherCostListAdapter.notifyDataSetChanged();
			}
			// 更新清单列表显示
			updateSourceTotal();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("vvv", "解析工单详情，核算清单费用异常" + e);
		}

	}

	/**
	 * Sets no total text. For each of the six lists it shows the section header only when the
	 * array has rows, and fixes the ListView height to rows times a row height in dp. It is the
	 * common hook for every adapter's price callback and for the initial layout.
	 */
	private void updateSourceTotal() {
		// 配件清单------------------------------------------
		if (editPartsDataArr.size() > 0) {
			parts_state_view.setVisibility(View.VISIBLE);
		} else {
			parts_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params = parts_list.getLayoutParams();
		// Parts rows and other-cost rows count 106 dp each, and parts-module rows 71 dp. For
		// example, 3 parts give 318 dp converted to pixels, and an empty array gives height 0.
		params.height = LayoutUtil.dip2px(this, 106) * editPartsDataArr.size();
		parts_list.setLayoutParams(params);
		// ---
		if (editPartsModelDataArr.size() > 0) {
			parts_model_state_view.setVisibility(View.VISIBLE);
		} else {
			parts_model_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params2 = parts_model_list.getLayoutParams();
		params2.height = LayoutUtil.dip2px(this, 71) * editPartsModelDataArr.size();
		parts_model_list.setLayoutParams(params2);
		// ----
		if (editOtherCostDataArr.size() > 0) {
			other_cost_state_view.setVisibility(View.VISIBLE);
		} else {
			other_cost_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams params3 = other_cost_list.getLayoutParams();
		params3.height = LayoutUtil.dip2px(this, 106) * editOtherCostDataArr.size();
		other_cost_list.setLayoutParams(params3);

		// 核算清单------------------------------------------
		if (editAuditPartsDataArr.size() > 0) {
			audit_parts_state_view.setVisibility(View.VISIBLE);
		} else {
			audit_parts_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams a_params = audit_parts_list.getLayoutParams();
		a_params.height = LayoutUtil.dip2px(this, 106) * editAuditPartsDataArr.size();
		audit_parts_list.setLayoutParams(a_params);
		// ---
		if (editAuditPartsModelDataArr.size() > 0) {
			audit_parts_model_state_view.setVisibility(View.VISIBLE);
		} else {
			audit_parts_model_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams a_params2 = audit_parts_model_list.getLayoutParams();
		a_params2.height = LayoutUtil.dip2px(this, 71) * editAuditPartsModelDataArr.size();
		audit_parts_model_list.setLayoutParams(a_params2);
		// ----
		if (editAuditOtherCostDataArr.size() > 0) {
			audit_other_cost_state_view.setVisibility(View.VISIBLE);
		} else {
			audit_other_cost_state_view.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams a_params3 = audit_other_cost_list.getLayoutParams();
		a_params3.height = LayoutUtil.dip2px(this, 106) * editAuditOtherCostDataArr.size();
		audit_other_cost_list.setLayoutParams(a_params3);
	}

	/**
	 * Posts the refresh notification if accept or arrive succeeded here. Unlike the title back
	 * button, it also calls HttpRequestUtil.cancelAll after finish.
	 */
	@Override
	public void onBackPressed() {
		if (isOrder_change)// 改动过状态
			NotificationCenter.getInstance().postNotification(RepairWorkListActivity.Flush_Notification, "");
		finish();
		HttpRequestUtil.cancelAll();
	}
}
