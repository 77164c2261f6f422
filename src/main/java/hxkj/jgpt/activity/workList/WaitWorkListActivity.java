/*
 * Shows the pending work orders in a pull-to-refresh list, fetched page by page from a server
 * endpoint 20 rows at a time. onCreate wires up the list, subscribes to the flush notification and
 * loads page 1. A pull from the start reloads page 1, and a pull from the end asks for the page
 * after loadedPage. requestData stores the mode in isAddData and sets isRequest. Its HTTP callback
 * then replaces or extends dataArr, skipping ids already held, pushes dataArr to the adapter and
 * closes the refresh header. isMoreGoods and isRequest decide whether a later pull sends a request
 * at all.
 */
package hxkj.jgpt.activity.workList;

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
import hxkj.jgpt.activity.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitWorkListActivity extends BaseActivity implements NotificationHandle {

    /**
     * Notification name; when one with this name arrives, receiveNotification reloads page 1 the
     * same way a pull from the start does.
     */
    public static String Flush_Notification = "FlushWaitWorkListNotification";

    private PullToRefreshListView listView;
    private WaitWorkListAdapter adpter;
    /**
     * Raw list that only ever receives WorkList objects; it is cleared on a reload, appended to on
     * a load-more, and passed whole to the adapter by updateListView.
     */
    private ArrayList dataArr = new ArrayList<>();

    private TextView title;
    private Button title_back, right_bar_bt;

    /**
     * Read inside the response callback rather than passed in, to decide whether dataArr is
     * cleared before the new rows go in.
     */
    private boolean isAddData;  //上拉，下拉
    /**
     * Sent as "rows"; a returned page shorter than this marks the end of the data.
     */
    private int ListDataDefaultSize = 20;
    private boolean isMoreGoods = true; //有更多数据
    private boolean isRequest = false;  //请求网络
    /**
     * Changed only by a response whose status is "1", so a failed load-more asks for the same page
     * again next time.
     */
    private int loadedPage = 1;  //已加载到第几页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_work_list);

        title = (TextView) findViewById(R.id.title);
        title_back = (Button) findViewById(R.id.title_back);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);

        title.setText("待处理");

        listView = findViewById(R.id.mylv);
        // With BOTH the user can pull from either end, and onRefresh tells the direction apart by
        // the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adpter = new WaitWorkListAdapter(this,0);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH) {

                }else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){//加载数据
                    if(!isMoreGoods){
                        ToastUtil.showToast(WaitWorkListActivity.this,"获取记录到底");
                        // No request is sent here, but the refresh header is already showing, so
                        // it still has to be closed.
                        endUpdateList();
                    }else if(isRequest){
                        ToastUtil.showToast(WaitWorkListActivity.this,"正在请求数据");
                        endUpdateList();
                    }else {
                        requestData(true,false);
                    }
                }else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){//刷新数据
                    if(isRequest){
                        ToastUtil.showToast(WaitWorkListActivity.this,"正在请求数据");
                        endUpdateList();
                    }else {
                        requestData(false,true);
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

        // Paired with removeListener in onDestroy.
        NotificationCenter.getInstance().addListener(this, Flush_Notification);

        // First load: page 1, replacing the list, with no "刷新成功" toast.
        requestData(false,false);
    }

    private void addClickListener(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //停止下拉刷新
    private void endUpdateList() {
        // Closes the refresh header after a 500 ms sleep on a background thread; onPostExecute
        // runs on the UI thread, where onRefreshComplete is called.
        new AsyncTask<String,Float,String>(){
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

    public void updateListView(){
        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();
        // Mode is reset to BOTH only when there are rows; with an empty list the mode is left as
        // it is.
        if(dataArr.size()>0) {//刷新有数据再下拉
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * isAdd chooses load-more (next page, append) or reload (page 1, replace), and isDown only
     * controls the success toast. Example: with pages 1 and 2 loaded (loadedPage 2), a pull from
     * the end sends page 3, while a pull from the start sends page 1 and, on success, sets
     * loadedPage back to 1.
     */
    private void requestData(boolean isAdd, final boolean isDown){

        ToastUtil.showToast(this,"正在获取数据");

        String url = "public/index.php/api/android/dispatchDataList";
        int currPage = 1;//当前页
        isAddData = isAdd;
        if(isAddData){
            // The next page follows the last page loaded; rows already held are filtered out again
            // by id below, so a page that shifted meanwhile adds no row twice.
            currPage = loadedPage+1;
        }
        // Final copy captured by the callback, so the callback records the page this request asked
        // for.
        final int page = currPage;
        RequestParams params = new RequestParams();
        params.put("u_id", User.getUser().getId());
        params.put("type", 1);//类型
        params.put("page",String.valueOf(currPage));
        params.put("rows",String.valueOf(ListDataDefaultSize));
        params.put("name","");//搜索用
        params.put("value","");//搜索用
        Log.i("vvv","参数="+params.toString());
        // Cleared again in both onSuccess and onFailure; while it is set, pulls are turned away
        // with a toast.
        isRequest = true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int i, org.apache.http.Header[] headers, byte[] bytes) {

                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Any status other than "1" shows the server's "message" and leaves dataArr,
                    // loadedPage and isMoreGoods unchanged.
                    if(resultJson.getString("status").equals("1")){
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        if(!isAddData){
                            dataArr.clear();
                        }
                        // Set before the list is checked, so even an empty page moves loadedPage
                        // forward. Example: a load-more for page 3 that returns 0 rows leaves
                        // loadedPage at 3 and isMoreGoods false.
                        loadedPage = page;
                        JSONArray dataJsonArr = dataJson.getJSONArray("list");
                        if(dataJsonArr.length()>0){
                            for (int j = 0;j<dataJsonArr.length();j++){
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                WorkList model = new WorkList();
                                model.modelWithJsonObject(tmp);

                                boolean isRepeat = false;
                                // Linear scan by id over every row held; when an id is already
                                // present, the existing object is kept and the new one is dropped.
                                for (int k = 0;k<dataArr.size();k++){
                                    WorkList oldModel = (WorkList) dataArr.get(k);
                                    if(model.getId()==oldModel.getId()){
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if(!isRepeat){
                                    dataArr.add(model);
                                }
                            }

                            // Example: 20 rows returned gives isMoreGoods true; 7 rows gives
                            // false, and the next pull from the end only shows "获取记录到底".
                            if(dataJsonArr.length()<ListDataDefaultSize){
                                isMoreGoods = false;
                            }else {
                                isMoreGoods = true;
                            }
                            Log.i("vvv","数组里有"+dataJsonArr.length()+"条数据");
                            updateListView();
                            if(isDown)//刷新成功提示
                                ToastUtil.showToast(WaitWorkListActivity.this,"刷新成功");
                        }else{
                            isMoreGoods = false;
                            // On a reload, dataArr was cleared above, so the adapter must still be
                            // updated to take the old rows off the screen.
                            if(!isAddData){
                                updateListView();
                                ToastUtil.showToast(WaitWorkListActivity.this,"没有数据");
                            }else {
                                ToastUtil.showToast(WaitWorkListActivity.this,"获取记录到底");
                            }
                        }
                    }else {
                        // On a server error, rows already shown stay as they are; the adapter is
                        // redrawn only when there are none.
                        if(dataArr.size()==0){//刷新不需要隐藏正在加载
                            updateListView();
                        }
                        ToastUtil.showToast(WaitWorkListActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(WaitWorkListActivity.this,"返回数据错误");
                }
                // Reached after every success path, including a JSON parse error, so the refresh
                // header is always closed.
                listView.onRefreshComplete();
            }


            @Override
            public void onFailure(int i, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                ToastUtil.showToast(WaitWorkListActivity.this,"网络错误");
                listView.onRefreshComplete();
                if(dataArr.size()==0){//刷新不需要隐藏正在加载
                    updateListView();
                }
            }

        });
    }


    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeListener(this,Flush_Notification);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Pending requests are cancelled through HttpRequestUtil right after the activity
        // finishes.
        HttpRequestUtil.cancelAll();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // Reloads page 1 with the success toast; unlike a pull, this path does not check isRequest
        // first.
        if(notification.getNotificationName().equals(Flush_Notification)){
            requestData(false,true);
        }
    }
}
