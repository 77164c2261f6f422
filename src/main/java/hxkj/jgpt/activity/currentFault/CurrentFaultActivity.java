/*
 * Shows a paged, pull-to-refresh list of current faults loaded by POST from the server. Pulling
 * from the top reloads page 1 and replaces the list; pulling from the bottom appends the page
 * after loadedPage. The isRequest, isMoreGoods and isAddData flags are shared between the gesture
 * handler, the click handler and the async HTTP callbacks. Those flags decide whether a request
 * starts and how a response is merged. A Flush_Notification from NotificationCenter also triggers
 * a full reload; the listener is added in onCreate and removed in onDestroy.
 */
package hxkj.jgpt.activity.currentFault;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.adapter.CurrentFaultListAdapter;
import hxkj.jgpt.customView.FaultAlertView;
import hxkj.jgpt.domain.CurrentFault;
import hxkj.jgpt.domain.User;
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

public class CurrentFaultActivity extends BaseActivity implements NotificationHandle {

    private RelativeLayout rootView;
    private ImageView null_fault_img;
    private PullToRefreshListView listView;
    private CurrentFaultListAdapter adpter;
    /**
     * Holds CurrentFault models in display order; updateListView passes it to the adapter after
     * each change.
     */
    private ArrayList dataArr = new ArrayList();
    /**
     * Sent as "rows". A page returning fewer rows than this ends paging: with 20 asked for and 13
     * returned, isMoreGoods becomes false.
     */
    private int ListDataDefaultSize = 20;
    /**
     * Copied from requestData's argument and read later in onSuccess to choose between clearing
     * the list and appending to it.
     */
    private boolean isAddData;
    /**
     * Blocks pull-from-end requests once the server has returned a short or empty page; a full
     * page sets it back to true.
     */
    private boolean isMoreGoods = true;
    private FaultAlertView faultAlertView;
    /**
     * Set true just before the POST and false in both onSuccess and onFailure; the gesture and
     * click handlers check it so that they do not start a second request while one is running.
     */
    private boolean isRequest = false;
    private int loadedPage = 1;//已加载到第几页

    /**
     * Broadcasting this name through NotificationCenter makes receiveNotification reload the list
     * from page 1.
     */
    public static String Flush_Notification = "FlushCurrentFaultNotification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_fault);
        rootView = (RelativeLayout)findViewById(R.id.activity_current_fault_home);

        null_fault_img = (ImageView)findViewById(R.id.null_fault_img);
        listView = (PullToRefreshListView)findViewById(R.id.mylv);
        // BOTH enables pulling from either end; onRefresh reads which end was actually pulled.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adpter = new CurrentFaultListAdapter(this);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH){
                    return;
                }
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // With no more pages left, no request is sent; endUpdateList still closes the
                    // refresh indicator, which would otherwise stay open.
                    if (!isMoreGoods){
                        ToastUtil.showToast(CurrentFaultActivity.this, "获取记录到底");
                        endUpdateList();
                        return;
                    }
                    if(isRequest){
                        ToastUtil.showToast(CurrentFaultActivity.this, "正在请求数据");
                        endUpdateList();
                    }else {
                        // Appends the next page (isAdd true) without clearing the rows already
                        // shown.
                        requestData(true, false);
                    }
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        if(isRequest){
                            ToastUtil.showToast(CurrentFaultActivity.this, "正在请求数据");
                            endUpdateList();
                        }else {
                            // Reloads page 1 and replaces the list, so it shows the current server
                            // state.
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

        faultAlertView = new FaultAlertView(this);


        addClickListener();

        NotificationCenter.getInstance().addListener(this, Flush_Notification);

        requestData(false,false);
    }

    //======================添加点击============================
    private void addClickListener(){
        // The empty-state image works as a retry button and reloads page 1 when no request is
        // running.
        null_fault_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequest){
                    ToastUtil.showToast(CurrentFaultActivity.this,"正在请求数据");
                }else {
                    requestData(false,false);
                }
            }
        });
    }
    /**
     * Waits half a second on a background thread, then calls onRefreshComplete in onPostExecute on
     * the UI thread. The wait therefore never blocks the UI.
     */
    private void endUpdateList(){
        new AsyncTask<String, Float, String>() {
            @Override
            protected String doInBackground(String... arg0) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                listView.onRefreshComplete();
            }
        }.execute("");
    }
    /**
     * Pushes dataArr to the adapter and switches the empty-state image. Mode is reset to BOTH only
     * when rows exist, so an empty list keeps its current mode.
     */
    public void updateListView(){
        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();
        if (dataArr.size()>0) {
            null_fault_img.setVisibility(View.INVISIBLE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }else{
            null_fault_img.setVisibility(View.VISIBLE);
        }
    }
    //===============================请求数据=================================
    private void requestData(boolean isAdd , final boolean isDown){

        // This toast is cancelled on success; on failure it is replaced by an error toast.
        ToastUtil.showToast(this,"正在获取数据");
        String url = "public/index.php/api/android/currentFaultDataList";
        int currPage = 1;
        isAddData = isAdd;
        if (isAddData){
            // The next page follows the last page loaded, so rows dropped below as duplicates by id
            // never make the same page be asked for again.
            currPage = loadedPage + 1;
        }
        // A final copy is taken so the callback records the page it actually asked for: with
        // loadedPage 2 and isAdd true, page 3 is requested, and success sets loadedPage to 3.
        final int page = currPage;

        RequestParams params = new RequestParams();
        params.put("u_id", User.getUser().getId());
        params.put("page",String.valueOf(currPage));
        params.put("rows",String.valueOf(ListDataDefaultSize));
        Log.i("vvv","参数=" + params.toString());

        // Set before the call is posted, so a gesture arriving while the request is in flight
        // already sees it as running.
        isRequest = true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Only status "1" counts as success; any other status shows the server's
                    // "message" text and leaves the loaded rows unchanged.
                    if (resultJson.getString("status").equals("1")){

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // The list is cleared only on a replacing load and only after the server
                        // reports success, so a failed reload keeps the old rows visible.
                        if (!isAddData){
                            dataArr.clear();
                        }
                        // Recorded even when the page comes back empty; further paging is then
                        // stopped by isMoreGoods rather than by the page number.
                        loadedPage = page;
                        JSONArray dataJsonArr = dataJson.getJSONArray("list");
                        if (dataJsonArr.length()>0){
                            for (int j=0;j < dataJsonArr.length();j++){
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                CurrentFault model = new CurrentFault();
                                model.modelWithJsonObject(tmp);
                                // Linear scan by id drops rows already shown. This matters because
                                // page boundaries shift when faults are added meanwhile.
                                // The cost grows with the square of the number of rows.
                                boolean isRepeat = false;
                                for (int k=0;k < dataArr.size();k++){
                                    CurrentFault oldModel = (CurrentFault)dataArr.get(k);
                                    if (model.getId() == oldModel.getId()){
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if (!isRepeat){
                                    dataArr.add(model);
                                }
                            }
                            // This uses the raw count from the server, not the count after
                            // duplicates are dropped. A full page of 20 with 5 repeats still keeps
                            // paging open.
                            if (dataJsonArr.length()<ListDataDefaultSize){
                                isMoreGoods = false;
                            }else {
                                isMoreGoods = true;
                            }
                            Log.i("vvv","数组里有" + dataJsonArr.length() + "条数据");
                            updateListView();
                            if (isDown){

                            }
                        }else {
                            // An empty page ends paging either way. Only a replacing load
                            // refreshes the view, which shows the empty-state image.
                            isMoreGoods = false;
                            if (!isAddData){
                                updateListView();
                                ToastUtil.showToast(CurrentFaultActivity.this,"没有数据");
                            }else {
                                ToastUtil.showToast(CurrentFaultActivity.this,"获取记录到底");
                            }
                        }
                    }else {
                        // On an error status the view is refreshed only when nothing is loaded, so
                        // that the empty-state image appears.
                        if (dataArr.size() == 0){
                            updateListView();
                        }
                        ToastUtil.showToast(CurrentFaultActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response leaves the flags as onSuccess set them; the refresh
                    // indicator is still closed below.
                    ToastUtil.showToast(CurrentFaultActivity.this,"返回数据错误");
                }
                // Closes the pull indicator after every success path, including error statuses and
                // parse failures.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Clearing the flag here lets the user retry at once by pulling again or tapping
                // the empty image.
                isRequest = false;
                ToastUtil.showToast(CurrentFaultActivity.this,"网络错误");
                listView.onRefreshComplete();
                // The empty image is refreshed only when no rows exist; loaded rows stay visible
                // after a network error.
                if (dataArr.size() == 0){
                    updateListView();
                }
            }
        });
    }

    //============================通知回调=====================================
    @Override
    public void receiveNotification(CLNotification notification) {
        if (notification.getNotificationName().equals(Flush_Notification)){
            // A flush notification reloads page 1 and replaces the list, as a pull from the top
            // does.
            requestData(false, true);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the activity is torn down, so that notifications no
        // longer reach this instance.
        NotificationCenter.getInstance().removeListener(this, Flush_Notification);
        super.onDestroy();
    }
}
