/*
 * Lists the logged-in user's maintenance records as CurrentFault objects in a pull-to-refresh list
 * backed by RepairVaildListAdapter. Each load goes through requestData, which posts to a relay
 * endpoint with the real API path as a parameter. The response callback parses the JSON, merges
 * rows into dataArr and calls updateListView to redraw and toggle the empty placeholder. The
 * isRequest flag is shared by the pull gesture, the placeholder tap and the callbacks so only one
 * request runs at a time. Every pull ends with onRefreshComplete, either from a callback or
 * through endUpdateList.
 */
package hxkj.jgpt.activity.repairWorkList;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.adapter.RepairVaildListAdapter;
import hxkj.jgpt.domain.CurrentFault;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 维保单*/
public class RepairVaildListActivity extends BaseActivity {

    private TextView title;//标题
    private Button title_back;//返回
    private Button right_bar_bt;//把右边按钮隐藏
    private RelativeLayout rootView;

    private ImageView null_fault_img;//空白占位图
    private PullToRefreshListView listView;
    private RepairVaildListAdapter adpter;
    /**
     * Raw list holding only CurrentFault items; updateListView hands this same reference to the
     * adapter, and the response callback clears or extends it.
     */
    private ArrayList dataArr = new ArrayList();
    /**
     * Copy of requestData's isAdd argument, kept in a field so the later response callback knows
     * whether to keep existing rows (true) or clear them first (false).
     */
    private boolean isAddData;
    /**
     * Set to false once a reply brings an empty list; from then on a pull from the end only shows
     * the end-of-records toast.
     */
    private boolean isMoreGoods = true;//是否更多商品
    /**
     * True from just before the post until onSuccess or onFailure runs; every trigger checks it to
     * avoid a second overlapping request.
     */
    private boolean isRequest = false; //是否正在请求数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_vaild_work_list);

        title = (TextView) findViewById(R.id.title);
        title_back = (Button) findViewById(R.id.title_back);
        title.setText("维保单");
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);
        rootView = (RelativeLayout) findViewById(R.id.rootView);

        null_fault_img = (ImageView) findViewById(R.id.null_fault_img);
        listView = (PullToRefreshListView) findViewById(R.id.mylv);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adpter = new RepairVaildListAdapter(this);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A mode of BOTH is ignored; a pull from the end reloads while keeping rows (isAdd
                // true), and a pull from the start reloads replacing them.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH) {
                    return;
                }
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {//上拉加载
                    if (!isMoreGoods) {
                        ToastUtil.showToast(RepairVaildListActivity.this, "获取记录到底");
                        // When no request is sent, endUpdateList is the only thing that stops the
                        // pull indicator; without it the list would stay in the refreshing state.
                        endUpdateList();
                    } else {
                        if (isRequest) {//正在请求时不重复请求
                            ToastUtil.showToast(RepairVaildListActivity.this, "正在请求数据");
                            endUpdateList();
                        } else {
                            requestData(true, false);
                        }

                    }
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {//下拉更新
                    if (isRequest) {//正在请求时不重复请求
                        ToastUtil.showToast(RepairVaildListActivity.this, "正在请求数据");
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
        requestData(false, false);
    }

    //结束刷新
    private void endUpdateList() {
        // Waits 500 ms on a background thread and then calls onRefreshComplete in onPostExecute,
        // which AsyncTask runs on the UI thread, so the indicator stops a moment after the
        // rejected pull rather than inside the refresh callback itself.
        new AsyncTask<String, Float, String>() {
            @Override
            protected String doInBackground(String... strings) {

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

    //更新数据
    public void updateListView() {
        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();
        // An empty dataArr shows the placeholder image, which can be tapped to retry; any rows
        // hide it and reset the list to pull-from-start mode.
        if (dataArr.size() > 0) {
            null_fault_img.setVisibility(View.INVISIBLE);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            null_fault_img.setVisibility(View.VISIBLE);
        }


    }

    private void addClickListener() {
        //返回
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the empty placeholder reloads from scratch unless a request is already running.
        null_fault_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRequest) {//正在请求时不重复请求
                    ToastUtil.showToast(RepairVaildListActivity.this, "正在请求数据");
                } else {
                    requestData(false, false);
                }

            }
        });
    }


    /**
     * Posts to the relay path with the target API under "url" and the id from User.getUser() under
     * "u_id"; isAdd decides whether the reply is merged into existing rows or replaces them.
     */
    private void requestData(boolean isAdd, final boolean isDown) {
        ToastUtil.showToast(this, "正在获取数据");
        String url = "public/index.php/api/android/currency";
        isAddData = isAdd;
        RequestParams params = new RequestParams();
        params.put("url", "public/index.php/api/android/RepairerCurrentFaultDataList");
        params.put("u_id", User.getUser().getId());
        Log.i("vvv", "参数=" + params.toString());
        // Set before posting so a pull or tap during the round trip is turned away; both callbacks
        // clear it.
        isRequest = true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "查询维保单结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("status").equals("1")) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // Clearing happens only after a reply with status "1", so a failed or
                        // rejected reload keeps the old rows on screen.
                        if (!isAddData) {
                            dataArr.clear();
                        }
                        JSONArray dataJsonArr = dataJson.getJSONArray("list");
                        if (dataJsonArr.length() > 0) {
                            for (int j = 0; j < dataJsonArr.length(); j++) {
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                CurrentFault model = new CurrentFault();
                                model.modelWithJsonObject(tmp);
                                //去重
                                boolean isRepeat = false;
                                for (int k = 0; k < dataArr.size(); k++) {
                                    CurrentFault oldModel = (CurrentFault) dataArr.get(k);
                                    if (model.getId() == oldModel.getId()) {
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if (!isRepeat) {
                                    dataArr.add(model);
                                }
                            }
                            Log.i("vvv", "数组里有" + dataJsonArr.length() + "条数据");
                            updateListView();
                            if (isDown) {
                            }
                        } else {
                            // An empty reply marks the end; on a replacing load the now-cleared
                            // list is redrawn so the placeholder shows.
                            isMoreGoods = false;//到底
                            if (!isAddData) {
                                updateListView();
                                ToastUtil.showToast(RepairVaildListActivity.this, "没有数据");
                            } else {
                                ToastUtil.showToast(RepairVaildListActivity.this, "获取记录到底");
                            }
                        }

                    } else {
                        // With a status other than "1", the rows are redrawn only when nothing is
                        // loaded, which brings up the placeholder; existing rows are left
                        // untouched.
                        if (dataArr.size() == 0) {
                            updateListView();
                        }
                        ToastUtil.showToast(RepairVaildListActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(RepairVaildListActivity.this, "返回数据错误");
                }

                // Reached after success, a rejected status or a JSON error, so the pull indicator
                // stops in each of those cases.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure keeps dataArr as it was; it only clears the busy flag, reports
                // the error and stops the indicator.
                isRequest = false;
                ToastUtil.showToast(RepairVaildListActivity.this, "网络错误");
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Finishes and then cancels every request through HttpRequestUtil.cancelAll, the same handling
     * as the detail screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        // 取消全部网络请求
        HttpRequestUtil.cancelAll();
    }
}
