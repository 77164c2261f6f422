/*
 * Shows the current user's work orders in handling as a paged pull-to-refresh list, loaded from
 * the dispatchDataList endpoint with type 2 and empty name and value filters. onCreate wires the
 * list, registers with NotificationCenter under Flush_Notification and loads page 1. Bottom pulls
 * fetch the next page and top pulls reload page 1. requestData's callback merges rows by id into
 * dataArr and updates loadedPage and isMoreGoods. Posting Flush_Notification makes
 * receiveNotification reload page 1. The listener is removed in onDestroy. isRequest is set before
 * each post and cleared in both callbacks, and the pull handlers check it before starting another
 * request.
 */
package hxkj.jgpt.activity.workList;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.WaitWorkListAdapter;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.domain.WorkList;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理中的工单列表
 */
public class WorklistHandlingActivity extends Activity implements NotificationHandle {

    /**
     * Name this activity registers under in NotificationCenter and compares against in
     * receiveNotification. A notification with this name triggers a page-1 reload.
     */
    public static String Flush_Notification = "FlushWaitWorkListNotification";

    private TextView title;
    private Button title_back;
    private Button right_bar_bt;
    private PullToRefreshListView listView;
    private WaitWorkListAdapter adpter;
    /**
     * WorkList items in display order, handed to the adapter on each updateListView.
     */
    private ArrayList dataArr = new ArrayList();

    /**
     * Page size sent as "rows". A reply shorter than this marks the last page.
     */
    private int ListDataDefaultSize = 20;// 一页有几条数据
    private boolean isMoreGoods = true;// 是否还有更多数据
    /**
     * Copy of requestData's isAdd, read by the async callback to decide whether to clear dataArr.
     * It holds the value from the latest call.
     */
    private boolean isAddData;
    private boolean isRequest = false;
    /**
     * Changes only on a status "1" reply, so a failed load-more asks for the same page again.
     */
    private int loadedPage = 1;// 已加载到第几页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worklist_handling);

        title = (TextView) findViewById(R.id.title);
        title_back = (Button) findViewById(R.id.title_back);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);

        title.setText("处理中");

        listView = (PullToRefreshListView) findViewById(R.id.mylv);
        listView.setMode(PullToRefreshBase.Mode.BOTH); // 同时开启上拉和下拉

        adpter = new WaitWorkListAdapter(this, 1);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH) {

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // No request is sent, so endUpdateList must close the pull indicator itself.
                    if (!isMoreGoods) {//没有更多数据了
                        ToastUtil.showToast(WorklistHandlingActivity.this, "获取记录到底");
                        endUpdateList();
                    } else {
                        if (isRequest) {
                            ToastUtil.showToast(WorklistHandlingActivity.this, "正在请求数据");
                            // The pending request closes the indicator when it ends, but this pull
                            // would otherwise stay open.
                            endUpdateList();
                        } else requestData(true, false);
                    }

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // A top pull reloads page 1 and shows the success toast on a good reply.
                    if (isRequest) {
                        ToastUtil.showToast(WorklistHandlingActivity.this, "正在请求数据");
                        endUpdateList();
                    } else requestData(false, true);

                }
            }
        });
        listView.setPullLabel("获取更多数据", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setReleaseLabel("放开加载...", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setPullLabel("下拉刷新", PullToRefreshBase.Mode.PULL_FROM_START);
        ListView lstV = listView.getRefreshableView();
        lstV.setDividerHeight(0);

        addClickListener();
        // Registered before the first load and removed in onDestroy.
        NotificationCenter.getInstance().addListener(this, Flush_Notification);
        requestData(false, false);
    }

    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes the activity; onBackPressed additionally calls
                // HttpRequestUtil.cancelAll.
                finish();
            }
        });
    }

    /**
     * Sleeps 500 ms off the main thread, then closes the pull indicator from onPostExecute on the
     * main thread.
     */
    private void endUpdateList() {
        new AsyncTask<String, Float, String>() {
            @Override
            protected String doInBackground(String... params) {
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

    /**
     * setMode is only ever given BOTH in this class, so no empty-state switch happens here. An
     * empty list simply shows no rows.
     */
    public void updateListView() {
        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();

        if (dataArr.size() > 0) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * isAdd true fetches loadedPage + 1 and appends. false fetches page 1 and replaces the list on
     * a status "1" reply. isDown only controls the success toast.
     */
    private void requestData(boolean isAdd, boolean isDown) {
        ToastUtil.showToast(this, "正在获取数据");
        String url = "public/index.php/api/android/dispatchDataList";
        int currPage = 1;
        isAddData = isAdd;
        if (isAddData) {
            // The next page follows the last page loaded. Repeats from a page that shifted meanwhile
            // are dropped by id below.
            currPage = loadedPage + 1;
        }
        // Final copy captured by the callback; loadedPage takes this value only on a status "1"
        // reply.
        final int page = currPage;

        RequestParams params = new RequestParams();
        params.put("u_id", User.getUser().getId());
        params.put("type", 2);
        params.put("page", String.valueOf(currPage));
        params.put("rows", String.valueOf(ListDataDefaultSize));
        params.put("name", "");
        params.put("value", "");

        Log.i("vvv", "参数=" + params.toString());
        // Cleared in both callbacks. The pull handlers check it before starting another request.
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
                Log.i("vvv", "结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("status").equals("1")) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // The clear follows the status check, so a failed reload leaves the shown
                        // rows in place.
                        if (!isAddData) {
                            dataArr.clear();
                        }
                        loadedPage = page;
                        JSONArray dataJsonArr = dataJson.getJSONArray("list");
                        if (dataJsonArr.length() > 0) {
                            for (int j = 0; j < dataJsonArr.length(); j++) {
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                WorkList model = new WorkList();
                                model.modelWithJsonObject(tmp);
                                boolean isRepeat = false;
                                // A returned row whose id already appears in dataArr is dropped.
                                // This covers a page that shifted while the list was being paged.
                                for (int k = 0; k < dataArr.size(); k++) {
                                    WorkList oldModel = (WorkList) dataArr.get(k);
                                    if (model.getId() == oldModel.getId()) {
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if (!isRepeat) {
                                    dataArr.add(model);
                                }
                            }
                            // This counts returned rows, including dropped repeats. With 20 per
                            // page, 20 rows keep isMoreGoods true; 7 rows set it false.
                            if (dataJsonArr.length() < ListDataDefaultSize) {
                                isMoreGoods = false;
                            } else {
                                isMoreGoods = true;
                            }
                            Log.i("vvv", "数组里有" + dataJsonArr.length() + "条数据");
                            updateListView();
                            if (isDown) {
                                ToastUtil.showToast(WorklistHandlingActivity.this, "刷新成功");
                            }
                        } else {
                            // On a reload, the cleared list is redrawn empty. On a load-more,
                            // existing rows stay and only the end-of-records toast shows.
                            isMoreGoods = false;
                            if (!isAddData) {
                                updateListView();
                                ToastUtil.showToast(WorklistHandlingActivity.this, "没有数据");
                            } else {
                                ToastUtil.showToast(WorklistHandlingActivity.this, "获取记录到底");
                            }
                        }
                    } else {
                        // Non-"1" status: rows already shown are kept. The adapter is refreshed
                        // only when nothing is loaded.
                        if (dataArr.size() == 0) {
                            updateListView();
                        }
                        ToastUtil.showToast(WorklistHandlingActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(WorklistHandlingActivity.this, "返回数据错误");
                }
                // Reached after every onSuccess branch, including a parse failure, so the pull
                // indicator always closes.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                ToastUtil.showToast(WorklistHandlingActivity.this, "网络错误");
                listView.onRefreshComplete();
                // Loaded rows stay on network failure; the view is redrawn only when nothing is
                // loaded.
                if (dataArr.size() == 0) {
                    updateListView();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops NotificationCenter from delivering Flush_Notification to this
        // destroyed activity.
        NotificationCenter.getInstance().removeListener(this, Flush_Notification);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        HttpRequestUtil.cancelAll();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // Replaces the list with page 1 and, on success, shows the refresh-success toast.
        if (notification.getNotificationName().equals(Flush_Notification)) {
            requestData(false, true);
        }
    }
}
