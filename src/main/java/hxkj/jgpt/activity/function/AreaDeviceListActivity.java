/*
 * Shows a pull-to-refresh, paged list of devices for one area, using the Intent extras areaId,
 * type and areaName. onCreate sets up the list and its pull listener, then starts a first load.
 * Pulling down reloads page 1, and pulling up asks for the next page; both go through requestData.
 * requestData posts the area, page number, page size and optional type, and its reply handler
 * fills dataArr, which updateListView hands to the adapter. The flags isRequest, isMoreGoods and
 * isAddData are shared by the pull listener and the reply handler; they decide whether a pull may
 * start and whether a reply appends or replaces.
 */
package hxkj.jgpt.activity.function;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.AreaDeviceAdapter;
import hxkj.jgpt.domain.GameDevice;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaDeviceListActivity extends Activity {

    private TextView title_back;
    private PullToRefreshListView listView;
    /**
     * Holds the GameDevice rows in load order; its size decides the next page number in
     * requestData.
     */
    private ArrayList dataArr = new ArrayList();
    /**
     * Page size sent to the server, and also the test for more rows: a reply shorter than this
     * ends paging.
     */
    private int ListDataDefaultSize = 20;
    private boolean isMoreGoods = true;   //是否有更多内容
    /**
     * True from the moment a request is posted until its success or failure callback runs; a pull
     * made in between only shows a toast and closes the animation.
     */
    private boolean isRequest = false;
    /**
     * Copied from requestData's argument so the asynchronous reply handler knows whether to clear
     * dataArr before adding rows.
     */
    private boolean isAddData;  //是添加数据，还是直接刷新数据
    private AreaDeviceAdapter adpter;

    private int currentSelectAreaId = 0; //当前选中的地址级别id
    /**
     * Stays -1 when the Intent has no type extra; only 0, 1 or 2 are forwarded to the server.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_device_list);

        currentSelectAreaId = getIntent().getIntExtra("areaId",0);
        type = getIntent().getIntExtra("type",-1);
        String areaName = getIntent().getStringExtra("areaName");

        title_back =  (TextView)findViewById(R.id.title_back);
        title_back.setText(areaName);
        listView = (PullToRefreshListView)findViewById(R.id.mylv);

        //设置listview控件可以上拉和下拉
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adpter = new AreaDeviceAdapter(this);
        listView.setAdapter(adpter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH) {

                } else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    //上拉加载
                    if (!isMoreGoods) {
                        // Load-more after a short last page requests nothing; it only closes the
                        // pull animation.
                        ToastUtil.showToast(AreaDeviceListActivity.this, "获取记录到底");
                        endUpdateList();
                    } else if(isRequest){
                        ToastUtil.showToast(AreaDeviceListActivity.this, "正在请求数据");
                        endUpdateList();
                    } else {
                        // Load-more: isAdd true makes requestData work out the next page and
                        // append its rows.
                        requestData(true, false);
                    }
                }else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                    //下拉刷新
                    if(isRequest){
                        ToastUtil.showToast(AreaDeviceListActivity.this, "正在请求数据");
                        endUpdateList();
                    }else{
                        // Pull-down: page 1 is fetched and, on success, replaces dataArr.
                        requestData(false, true);
                    }
                }
            }
        });

        //上拉加载 标签
        listView.setPullLabel("获取更多数据", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setReleaseLabel("放开加载...", PullToRefreshBase.Mode.PULL_FROM_END);

        //主动刷新 标签
        listView.setPullLabel("下拉刷新", PullToRefreshBase.Mode.PULL_FROM_START);

        ListView lstV = listView.getRefreshableView();
        lstV.setDividerHeight(0);

        setOnClickListener();
        // First load on opening: a refresh of page 1 with no pull in progress.
        requestData(false, false);
    }

    /**
     *  addlistener
     */
    private void setOnClickListener()
    {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Passes the device under the "model" extra, which DeviceDetailActivity reads back with
     * getSerializableExtra, so GameDevice has to be Serializable.
     */
    public void gotoDetail(GameDevice model){
        Intent it = new Intent(this, DeviceDetailActivity.class);
        it.putExtra("model", model);
        startActivity(it);
    }

    /**
     * 结束动画
     */
    private void endUpdateList() {
        // Closes the pull animation about half a second later: the background thread only sleeps,
        // and onRefreshComplete runs in onPostExecute on the main thread.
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

    public void updateListView(){
        // Gives the adapter the current dataArr, then asks the list to redraw.
        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();
    }

    /**
     *  请求接口数据
     * @param isAdd true:上拉加载 ； false: 下拉刷新
     */
    private void requestData(boolean isAdd,boolean isDown) {
        ToastUtil.showToast(AreaDeviceListActivity.this, "正在获取数据");
        String url = "client/machine/usbMachineList";
        int currPage = 1;
        this.isAddData = isAdd;

        int dataCount = dataArr.size();
        // The next page is rows held divided by page size, plus 1, falling back to page 1 when
        // less than one full page is held. With 20 per page: 0 rows gives page 1, 40 rows gives 2
        // + 1 = 3, 25 rows gives 1 + 1 = 2, and 15 rows gives page 1.
        if (isAddData) {
            //上拉加载
            if (dataCount / ListDataDefaultSize == 0) {
                currPage = 1;
            } else {
                currPage = dataCount / ListDataDefaultSize + 1;
            }
        } else {
            //刷新数据
            currPage = 1;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("areaId", currentSelectAreaId);
            // Page number and size go out as strings, while areaId and type go as numbers.
            json.put("pageCount", String.valueOf(currPage));  //第几页
            json.put("pageSize", String.valueOf(ListDataDefaultSize));  //每页几条记录
            // Any other type value, such as the default -1, leaves the key out of the request.
            if (type == 0 || type ==1 || type ==2) {
                json.put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("vvv", "参数=" + json.toString());

        // Set before posting so that pulls made while waiting are turned away.
        isRequest = true;

        HttpRequestUtil.post(this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    // Java always supports UTF-8, so the catch below is not reached in practice.
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "结果=" + result);

                try {
                    JSONObject resultJson = new JSONObject(result);
                    // A reply that is not valid JSON, or lacks state or data, lands in the
                    // JSONException catch and shows the data-error toast.
                    if (resultJson.getString("state").equals("success")) {

                        JSONArray dataJsonArr = resultJson.getJSONArray("data");
                        // A refresh replaces the list, and a load-more appends to it. The clear
                        // happens only after the server reports success with a data list.
                        if(!isAddData) {
                            dataArr.clear();
                        }
                        if (dataJsonArr.length()>0) {
                            for (int j = 0; j < dataJsonArr.length(); j++) {
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                GameDevice model = new GameDevice();
                                model.modelWithJSONObject(tmp);
                                dataArr.add(model);
                            }
                            // A full page means more rows may follow. With 20 per page, 20 rows
                            // keeps isMoreGoods true; 7 rows sets it false, so the next pull-up
                            // stops at the end-of-records toast.
                            if (dataJsonArr.length()<ListDataDefaultSize) {
                                isMoreGoods = false;
                            } else {
                                isMoreGoods = true;
                            }
                            Log.i("vvv", "数组里有" + dataJsonArr.length() + "条数据");
                            updateListView();
                            if (isDown) {

                            }
                        } else {
                            // An empty page ends paging. On a refresh dataArr was just cleared, so
                            // the list is redrawn empty; on a load-more the rows already shown
                            // stay.
                            isMoreGoods = false;
                            if (!isAddData) {
                                updateListView();
                                ToastUtil.showToast(AreaDeviceListActivity.this, "没有数据");
                            } else {
                                ToastUtil.showToast(AreaDeviceListActivity.this, "获取记录到底");
                            }
                        }
                    } else {
                        // When the server reports a failure, the rows already shown are kept; the
                        // adapter is refreshed only when there are none.
                        if (dataArr.size() == 0) {
                            updateListView();
                        }
                        ToastUtil.showToast(AreaDeviceListActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(AreaDeviceListActivity.this, "返回数据错误");
                }

                // Reached after every outcome of a successful HTTP exchange, including the JSON
                // error path, so the pull animation ends.
                listView.onRefreshComplete();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Clearing the flag lets the user pull again after a network error; dataArr is
                // left as it was.
                isRequest = false;
                ToastUtil.showToast(AreaDeviceListActivity.this, "网络错误");
                listView.onRefreshComplete();
                if (dataArr.size()==0) {
                    updateListView();
                }
            }
        }));
    }
}
