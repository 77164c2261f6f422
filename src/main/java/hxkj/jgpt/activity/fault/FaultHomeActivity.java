/*
 * Shows a paged list of faults fetched from the server, where pulling down reloads the first page
 * and pulling up appends the next one. requestData builds a JSON page request, encrypts it with
 * DESUtil and posts it. On success it Base64-decodes the body, merges the rows into dataArr while
 * skipping ids already held, and redraws through updateListView. The flags isRequest, isMoreGoods
 * and isAddData and the counter loadedPage are shared by the refresh listener, the
 * placeholder-image click and the response callbacks. onActivityResult edits dataArr in place, by
 * position, when a detail screen returns result code 2.
 */
package hxkj.jgpt.activity.fault;

import android.content.Intent;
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
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.adapter.FaultListAdapter;
import hxkj.jgpt.customView.FaultAlertView;
import hxkj.jgpt.domain.Fault;
import hxkj.jgpt.util.DESUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultHomeActivity extends BaseActivity {

    private RelativeLayout rootView;
    private PullToRefreshListView listView;
    private ImageView null_fault_img;
    private FaultAlertView faultAlertView;
    private FaultListAdapter adpter;
    /**
     * Raw list of Fault rows. The adapter is given this same list, and onActivityResult addresses
     * rows in it by list position.
     */
    private ArrayList dataArr = new ArrayList();

    private int ListDataDefaultSize = 20;//每页默认请求数量=listview显示数量
    private boolean isAddData;//用来判断是否请求下一页
    private boolean isMoreGoods = true;//是否有更多数据
    private boolean isRequest = false;// 判断是否正在请求
    private int loadedPage = 1;//已加载到第几页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_home);

        rootView = (RelativeLayout) findViewById(R.id.activity_fault_home);
        null_fault_img = (ImageView) findViewById(R.id.null_fault_img);
        listView = (PullToRefreshListView) findViewById(R.id.mylv);
        // Both pull directions start enabled. updateListView switches to MANUAL_REFRESH_ONLY while
        // the list is empty and back to BOTH once it has rows.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adpter = new FaultListAdapter(this);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // If the gesture reports BOTH rather than a single direction, no request is
                // started.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH){
                    return;
                }
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {// 上拉，请求更多
                    // When the last page came back short, or a request is still running, no
                    // request is sent and the indicator is closed through endUpdateList.
                    if (isMoreGoods == false) {
                        ToastUtil.showToast(FaultHomeActivity.this, "获取记录到底");
                        endUpdateList();
                    }else if (isRequest){
                        ToastUtil.showToast(FaultHomeActivity.this, "正在请求数据");
                        endUpdateList();
                    }else {
                        requestData(true, false);
                    }
                }else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {//下拉，刷新列表
                    if (isRequest){
                        ToastUtil.showToast(FaultHomeActivity.this, "正在请求数据");
                        endUpdateList();
                    }else {
                        requestData(false, true);
                    }
                }
            }
        });
        listView.setPullLabel("获取更多数据", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setReleaseLabel("放开加载...", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setPullLabel("下拉刷新", PullToRefreshBase.Mode.PULL_FROM_START);

        // getRefreshableView gives the inner ListView, which carries the divider setting.
        ListView lstV = listView.getRefreshableView();
        lstV.setDividerHeight(0);
        faultAlertView = new FaultAlertView(this);

        // The first load asks for page 1 and replaces the list contents.
        requestData(false, false);

        addClickListener();
    }

    private void addClickListener() {
        null_fault_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder image doubles as a retry button, but it never starts a second
                // request while one is in flight.
                if (isRequest){
                    ToastUtil.showToast(FaultHomeActivity.this, "正在请求数据");
                }else {
                    requestData(false, false);
                }
            }
        });
    }
    /**
     * Closes the pull indicator half a second later instead of at once. The sleep runs on a
     * background thread, and onPostExecute calls onRefreshComplete back on the UI thread.
     */
    private void endUpdateList(){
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
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                listView.onRefreshComplete();
            }
        }.execute("");
    }
    public void showReceiveAlert(final Fault model, final int index) {
    }
    //更新列表
    public void updateListView() {
        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();
        // An empty list shows the placeholder image and disables the pull gestures, so the only
        // way to reload is to tap the image.
        if (dataArr.size() > 0){
            null_fault_img.setVisibility(View.INVISIBLE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }else {
            null_fault_img.setVisibility(View.VISIBLE);
            listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        }
    }
    //分页请求故障列表
    private void requestData(boolean isAdd, final boolean isDown){
        ToastUtil.showToast(this, "正在获取数据");
        String url = "/outerdistribute/distributeList";
        // Initial loads, refreshes and retries always ask for page 1.
        int currPage = 1;
        isAddData = isAdd;
        if (isAddData){
            // Page numbers are 1-based, and the next page follows the last one loaded. Rows dropped
            // as duplicates on merge therefore never make the same page be asked for again.
            currPage = loadedPage + 1;
        }
        // Captured so the callback records the page that was actually requested, not whatever
        // loadedPage holds by then.
        final int page = currPage;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNo", String.valueOf(currPage));
            jsonObject.put("pageSize", String.valueOf(ListDataDefaultSize));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "本地数据错误");
        }
        RequestParams params = DESUtil.encryptRequestParams(this, jsonObject);
        Log.i("vvv", "参数=" + params.toString());

        // Set before posting so that gestures and taps are turned away until onSuccess or
        // onFailure clears it.
        isRequest = true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    // The body is read as UTF-8 text and then Base64-decoded into the JSON string.
                    result = new String(bytes,"UTF-8");
                    result = new String(Base64.decode(result, Base64.DEFAULT));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Log.i("vvv", "结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getBoolean("success")){
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the old rows on screen.
                        if (!isAddData){
                            dataArr.clear();
                        }
                        // The page counter advances even when every row on that page turns out to
                        // be a duplicate.
                        loadedPage = page;
                        JSONArray dataJsonArr = resultJson.getJSONArray("date");
                        if (dataJsonArr.length() > 0){
                            for (int j = 0; j < dataJsonArr.length(); j++){
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                Fault model = new Fault();
                                model.modelWithJsonObject(tmp);
                                boolean isRepeat = false;
                                // Linear scan by id, so each incoming row is compared against
                                // every row already held.
                                for (int k = 0; k < dataArr.size(); k++){
                                    Fault oldModel = (Fault) dataArr.get(k);
                                    if (model.getId().equals(oldModel.getId())){
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if (isRepeat == false){
                                    dataArr.add(model);
                                }
                            }
                            // With pageSize 20, a page of 20 rows keeps paging open, while a page
                            // of 13 rows sets isMoreGoods false, so the next pull-up only shows
                            // the end toast.
                            if (dataJsonArr.length() < ListDataDefaultSize){
                                isMoreGoods = false;
                            }else {
                                isMoreGoods = true;
                            }
                            Log.i("vvv", "数组里有" + dataJsonArr.length() + "条数据");
                            updateListView();
                            if (isDown){
                                ToastUtil.showToast(FaultHomeActivity.this, "刷新成功");
                            }
                        }else {
                            // An empty page ends paging. On a refresh, dataArr was already
                            // cleared, so updateListView shows the placeholder.
                            isMoreGoods = false;
                            if (isAddData){
                                ToastUtil.showToast(FaultHomeActivity.this, "获取记录到底");
                            }else {
                                updateListView();
                                ToastUtil.showToast(FaultHomeActivity.this, "没有数据");
                            }
                        }
                    }else {
                        // For a server-reported failure, the list is redrawn only when it is
                        // empty, so that the placeholder appears.
                        if (dataArr.size() == 0){
                            updateListView();
                        }
                        ToastUtil.showToast(FaultHomeActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(FaultHomeActivity.this, "返回数据错误");
                }
                // Reached on every success path, including a JSON parse error, so the pull
                // indicator always closes.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                ToastUtil.showToast(FaultHomeActivity.this, "网络错误");
                listView.onRefreshComplete();
                // A network failure keeps any rows already loaded and shows the placeholder only
                // when nothing has been loaded.
                if (dataArr.size() == 0){
                    updateListView();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            LogUtil.i("data===null");
        }
        //结果码2：详情页返回了更新后的故障
        if (resultCode == 2){
            if (data != null){
                Fault model = (Fault) data.getSerializableExtra("model");
                int index = (Integer) data.getSerializableExtra("index");
                boolean isOver = (Boolean) data.getSerializableExtra("isOver");
                // A finished fault is removed. Otherwise the returned model replaces the row at
                // the same position, so the other rows keep their places. The index must still be
                // valid in dataArr.
                if (isOver){
                    dataArr.remove(index);
                }else {
                    dataArr.remove(index);
                    dataArr.add(index, model);
                }
                updateListView();
                Log.i("vvv", "返回了model");
            }
        }
    }
}
