/*
 * Shows the current user's work orders in a pull-to-refresh list, loaded from the server one page
 * at a time. onCreate wires up the list, the click listeners and a notification listener, then
 * requests page 1. Pulling down reloads page 1 and replaces the rows, while pulling up asks for
 * loadedPage+1 and appends. The refresh callback, the empty-state image and the notification
 * handler all go through requestData, whose isRequest flag is checked by the first two so that a
 * busy request refuses a new one with a toast. isMoreGoods, set from the size of each page,
 * decides whether a pull-up may request at all.
 */
package hxkj.jgpt.activity.repairWorkList;

import android.content.Intent;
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
import hxkj.jgpt.adapter.RepairWorkListAdapter;
import hxkj.jgpt.customView.FaultAlertView;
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

public class RepairWorkListActivity extends BaseActivity implements NotificationHandle {

    private TextView title;
    private Button right_bar_bt;

    private PullToRefreshListView listView;
    private RepairWorkListAdapter adpter;

    private ImageView null_fault_img; //空界面的图片
    private RelativeLayout rootView;//根视图

    /**
     * Set true just before each post and reset in both onSuccess and onFailure; pull gestures and
     * the empty-image tap check it first.
     */
    private boolean isRequest;//标识是否正在请求网络
    /**
     * Only updated after a response with status "1", so a failed request for page 3 leaves it at 2
     * and the next pull-up asks for 3 again.
     */
    private int loadedPage = 1;//已加载到第几页

    /**
     * Raw list holding WorkList objects; every read casts the element back to WorkList.
     */
    private ArrayList dataArr = new ArrayList();

    /**
     * Copied from requestData's isAdd so the response callback knows whether to clear dataArr
     * before merging.
     */
    private boolean isAddData;

    /**
     * Page size sent as rows; a page that returns fewer rows than this marks the end of the list.
     */
    private int ListDataDefaultSize = 20;//listview   item 数量

    /**
     * Posting a notification with this name through NotificationCenter makes a live instance
     * reload page 1.
     */
    public static  String Flush_Notification  = "FlushRepairWorkListNotification";//接收通知的标识

    /**
     * Cleared when a page comes back short or empty, and set again after a full page; while false,
     * a pull-up only shows a toast.
     */
    private boolean isMoreGoods = true;//是否还有更多商品

    private FaultAlertView faultAlertView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_work_list);

        isRequest = false;
        title = (TextView)findViewById(R.id.title);
        title.setText("当前工单");

        right_bar_bt = (Button)findViewById(R.id.right_bar_bt);
        right_bar_bt.setText("维保单");
        rootView = (RelativeLayout)findViewById(R.id.rootView);

        null_fault_img = (ImageView)findViewById(R.id.null_fault_img);


        listView = (PullToRefreshListView)findViewById(R.id.mylv);
        // Both pull directions are enabled; the refresh callback tells them apart with
        // getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adpter = new RepairWorkListAdapter(RepairWorkListActivity.this);
        listView.setAdapter(adpter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {


            // Each branch that declines to request calls endUpdateList, so the pull header that
            // started this refresh is still closed.
            if ( refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH){
                //同时上拉下拉
            }else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                //上拉加载更多
                if (!isMoreGoods){
                    ToastUtil.showToast(RepairWorkListActivity.this,"获取记录到底");
                    endUpdateList();
                }else {
                    if (isRequest){
                        ToastUtil.showToast(RepairWorkListActivity.this,"正在请求数据");
                        endUpdateList();
                    }else {
                        requestData(true,false);
                    }

                }

            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                //下拉刷新
                if (isRequest){
                    ToastUtil.showToast(RepairWorkListActivity.this,"正在请求数据");
                    endUpdateList();
                }else {
                    requestData(false,true);

                }

            }

            }

    });
        listView.setPullLabel("获取更多数据", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setReleaseLabel("放开加载...", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setPullLabel("下拉刷新",PullToRefreshBase.Mode.PULL_FROM_START );



        ListView lstV = listView.getRefreshableView();
        lstV.setDividerHeight(0);
        addClickListener();
        faultAlertView = new FaultAlertView(this);

        //注册监听
        NotificationCenter.getInstance().addListener(this, Flush_Notification);
        requestData(false,false);
    }

    //添加监听
    private void addClickListener(){

        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent it = new Intent(RepairWorkListActivity.this,RepairVaildListActivity.class);
                startActivity(it);
            }
        });

        // Tapping the empty-state image retries the first page in replace mode.
        null_fault_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequest){
                    ToastUtil.showToast(RepairWorkListActivity.this,"正在请求数据");
                }else {
                    requestData(false,false);
                }

            }
        });
    }

    /**
     * Pops the alert for one work order over the root view, reusing the single FaultAlertView
     * built in onCreate.
     */
    public void showReceiveAlert(WorkList model){
        faultAlertView.showAlertWithModel(rootView,model);
    }



    /**
     * Sleeps 500 ms on a background thread, then calls onRefreshComplete from onPostExecute on the
     * UI thread; used for pulls that start no request.
     */
    private void endUpdateList() {
        new AsyncTask<String, Float, String>() {
            @Override
            protected String doInBackground(String[] params) {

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
     * Hands dataArr to the adapter, then hides the empty-state image when any row exists and shows
     * it when there are none.
     */
    public void updateListView(){

        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();

        if (dataArr.size()>0){
            null_fault_img.setVisibility(View.INVISIBLE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }else {
            null_fault_img.setVisibility(View.VISIBLE);
        }

    }

    //获取维修队列
    private void requestData(boolean isAdd,boolean isDown){

        ToastUtil.showToast(RepairWorkListActivity.this,"正在获取数据");

        String url = "public/index.php/api/android/repairDispatchDataList";
        isAddData = isAdd;


        int currPage = 1;

        if (isAddData ){

            // The next page follows the last page loaded. Duplicate ids are skipped on merge, so a
            // page that shifted meanwhile adds no row twice.
            currPage = loadedPage+1;
        }
        // Captured as final so the callback records the page that was actually requested.
        final int page = currPage;


        RequestParams params = new RequestParams();

        params.put("u_id",User.getUser().getId());
        params.put("page",String.valueOf(currPage));
        params.put("rows",String.valueOf(ListDataDefaultSize));

        Log.i("vvv","参数="+params.toString());

        isRequest = true;

        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv","查询维修人员工单结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);

                    // Only status "1" is treated as data; any other value shows the server's
                    // message field instead.
                    if (resultJson.getString("status").equals("1")){

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        if (!isAddData ){
                            // Replace mode clears the rows only here, after a good response has
                            // been parsed, so a failed refresh keeps the old rows on screen.
                            dataArr.clear();
                        }
                        // For example, appending after page 2 requests page 3, and loadedPage
                        // becomes 3 here.
                        loadedPage = page;
                        JSONArray dataJsonArr = dataJson.getJSONArray("list");

                        if (dataJsonArr.length()>0){

                            for (int j = 0;j<dataJsonArr.length();j++){

                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                WorkList model = new WorkList();
                                model.modelWithJsonObject(tmp);

                                //判断是否已经有了该数据
                                boolean isRepeat = false;
                                // Linear scan by id against every row already held. In replace
                                // mode the list was just cleared, so only repeats within the same
                                // page are dropped.
                                for (int k = 0;k<dataArr.size();k++){

                                    WorkList oldModel = (WorkList) dataArr.get(k);
                                    if (model.getId() == oldModel.getId()){

                                        isRepeat = true;
                                        break;

                                    }
                                }
                                    if (!isRepeat){
                                        dataArr.add(model);
                                    }
                            }

                            // With rows=20, a page of 20 rows keeps pull-up enabled and a page of
                            // 13 ends it.
                            if (dataJsonArr.length()<ListDataDefaultSize){

                                isMoreGoods = false;
                            }else {

                                isMoreGoods = true;
                            }

                            Log.i("vvv","数组里有"+dataJsonArr.length()+"条数据");

                            updateListView();

                            if (isDown){


                            }
                        }else {

                            // Empty page: in replace mode the list is emptied and the placeholder
                            // is shown; in append mode the existing rows stay and only the
                            // end-of-list toast appears.
                            isMoreGoods = false;
                            if (!isAddData ){
                                updateListView();
                                ToastUtil.showToast(RepairWorkListActivity.this,"没有数据");
                            }else {

                                ToastUtil.showToast(RepairWorkListActivity.this,"获取记录到底");
                            }

                        }



                    }else {

                        // Error status: the placeholder is shown only when nothing is loaded yet,
                        // and existing rows are kept.
                        if (dataArr.size()==0){

                            updateListView();
                        }
                        ToastUtil.showToast(RepairWorkListActivity.this,resultJson.getString("message"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(RepairWorkListActivity.this,"返回数据错误");
                }


                // Reached after every parse, including JSON errors caught above, so the pull
                // header closes in each of those cases.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {

                // Reset first so that a retry is accepted at once.
                isRequest = false;
                ToastUtil.showToast(RepairWorkListActivity.this,"网络错误");

                listView.onRefreshComplete();

                if (dataArr.size()==0){

                    updateListView();
                }

            }
        });
    }

    @Override
    public void receiveNotification(CLNotification notification) {

       // Reloads page 1 in replace mode when the flush notification arrives.
       if (notification.getNotificationName().equals(Flush_Notification)){

           requestData(false,true);
       }

    }


    /**
     * Removes the listener added in onCreate, so the NotificationCenter singleton no longer calls
     * into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        //移除监听
        NotificationCenter.getInstance().removeListener(this, Flush_Notification);
        super.onDestroy();
    }

}
