/*
 * Lists the staff under the current account and lets the user add a member or open one for
 * editing. Each onResume posts a request for the staff list, replaces the list contents with the
 * parsed users, and shows a placeholder view when the list is empty. The pull-to-refresh listener
 * can ask for a reload or a load at the list end. It uses isRequest to refuse overlapping
 * requests, and its paths close the refresh indicator through endUpdateList. The add button and
 * gotoEdit open the same member screen; gotoEdit also passes the user's fields and an isEdit flag
 * as extras.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.MerchantSubManageAdapter;
import hxkj.jgpt.domain.Function;
import hxkj.jgpt.domain.GovernmentSubUser;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSubManageActivity extends Activity {


    private Button title_back;
    private Button right_bar_bt;
    private PullToRefreshListView listView;
    private MerchantSubManageAdapter adpter;
    /**
     * Raw list passed to the adapter in onCreate. requestData clears and refills this same object
     * rather than assigning a new one.
     */
    private ArrayList dataArr = new ArrayList();

    private int ListDataDefaultSize = 20;
    private boolean isAddData;
    private boolean isMoreGoods = true;
    private RelativeLayout no_sub_view;

    /**
     * Set when a request starts and cleared in both callbacks. The refresh listener reads it to
     * refuse a second request while one is outstanding.
     */
    private boolean isRequest = false;

    @Override
    protected void onResume() {
        // Reloads on every resume, so returning from the add or edit screen refreshes the staff
        // list.
        requestData(false, true);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_sub_manage);
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("员工管理");
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        no_sub_view = (RelativeLayout) findViewById(R.id.no_sub_view);

        Drawable drawable = getResources().getDrawable(R.mipmap.jia2);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first or the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right_bar_bt.setCompoundDrawables(drawable, null, null, null);

        listView = (PullToRefreshListView) findViewById(R.id.mylv);
        // With the mode DISABLED, no pull gesture starts a refresh, so the listener below only
        // acts if the mode is changed to allow pulling.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adpter = new MerchantSubManageAdapter(MerchantSubManageActivity.this);
        adpter.updateDataSouce(dataArr);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH) {

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // At the list end, loading stops if no more data is expected or if a request
                    // is already running. In both cases the indicator must still be closed through
                    // endUpdateList.
                    if (!isMoreGoods) {
                        ToastUtil.showToast(MerchantSubManageActivity.this, "获取记录到底");
                        endUpdateList();
                    } else {
                        if (isRequest) {
                            ToastUtil.showToast(MerchantSubManageActivity.this, "正在请求数据");
                            endUpdateList();
                        } else {
                            requestData(true, false);
                        }
                    }
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if (isRequest) {
                        ToastUtil.showToast(MerchantSubManageActivity.this, "正在请求数据");
                        endUpdateList();
                    } else {
                        requestData(false, true);
                    }
                }
            }
        });

        listView.setPullLabel("获取更多数据", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setReleaseLabel("放开加载...", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setPullLabel("下拉刷新", PullToRefreshBase.Mode.PULL_FROM_START);
        ListView lstV = listView.getRefreshableView();
        lstV.setDividerHeight(0);
        addClickListener();
    }


    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(MerchantSubManageActivity.this, AddMerchantSubMemberActivity.class);
                startActivity(it);

            }
        });

    }


    /**
     * 结束刷新列表状态
     */
    private void endUpdateList() {
        // Waits about half a second on a background thread, then calls onRefreshComplete in
        // onPostExecute, which runs on the main thread as view calls require.
        new AsyncTask<String, Float, String>() {
            @Override
            protected String doInBackground(String[] objects) {

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                listView.onRefreshComplete();
            }
        }.execute("");
    }


    public void gotoEdit(GovernmentSubUser model) {


        Intent it = new Intent(MerchantSubManageActivity.this, AddMerchantSubMemberActivity.class);
        it.putExtra("isEdit", true);
        it.putExtra("id", model.getId());
        it.putExtra("user_status", model.getUser_status());
        it.putExtra("user_login", model.getUser_login());
        it.putExtra("mobile", model.getMobile());
        it.putExtra("realname", model.getRealname());
        it.putExtra("avatar", model.getAvatar());
        it.putExtra("job_name", model.getJob_name());
        it.putExtra("gameRoomInfoArr", model.getGameRoomInfoArr());
        // Each granted function is passed as a boolean extra keyed by its keyword, so the edit
        // screen can test for a permission by key. A function list with two entries gives two true
        // extras.
        for (int i = 0; i < model.getBfunctions().size(); i++) {
            Function function = model.getBfunctions().get(i);
            it.putExtra(function.getKeyword(), true);
        }

        startActivity(it);
    }


    /**
     * 查询下级人员
     */
    private void requestData(final boolean isAdd, final boolean isDown) {
        String url = "client/getStaffAndMerchant";
        isRequest = true;
        // The body is an empty JSON object, so the request carries no paging values.
        JSONObject params = new JSONObject();

        HttpRequestUtil.post(MerchantSubManageActivity.this, url, params, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isRequest = false;
                String result = null;
                try {
                    result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtil.eLength("vvv", "查询下级人员结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        // json串里面的数据填充到对应的数据模型里
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        // Each success replaces the whole list with the reply. An empty array
                        // shows the toast and, since the list is then empty, the placeholder view
                        // as well.
                        dataArr.clear();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject tmpUserModel = jsonArray.getJSONObject(j);
                            GovernmentSubUser subUser = new GovernmentSubUser();
                            subUser.userWithModel(tmpUserModel);
                            dataArr.add(subUser);
                        }

                        if (jsonArray.length() == 0) {
                            ToastUtil.showToast(MerchantSubManageActivity.this, "没有更多的员工");

                        }
                        if (dataArr.size() == 0) {
                            no_sub_view.setVisibility(View.VISIBLE);
                        } else {
                            no_sub_view.setVisibility(View.GONE);

                        }
                        adpter.notifyDataSetChanged();


                    } else {
                        // 弹窗错误提示
                        ToastUtil.showToast(MerchantSubManageActivity.this, resultJson.getString("message"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed. The list and placeholder keep their
                    // previous state and no toast appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // On a network failure the list and placeholder keep their previous state.
                isRequest = false;
                ToastUtil.showToast(MerchantSubManageActivity.this, "网络错误");

            }
        }));
        // Runs right after the request is sent, not after the reply, so the indicator closes about
        // half a second later whatever the response time.
        endUpdateList();
    }
}
