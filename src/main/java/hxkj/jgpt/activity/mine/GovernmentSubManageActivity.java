/*
 * Shows the GovernmentSubUser entries returned by client/getSubordinateList and opens
 * AddGovernmentSubMemberActivity to add or edit them. requestData fetches the list, rebuilds the
 * shared dataArr from the response and tells the adapter to redraw, showing no_sub_view when
 * nothing came back. onResume triggers this fetch, so the list reloads each time the screen
 * returns to the foreground, including after the add or edit screen closes. gotoEdit copies one
 * entry's fields into that screen's Intent with isEdit set, while the plus button opens it with no
 * extras. isRequest, shared by the fetch and the pull handlers, keeps fetches from overlapping
 * when started by a pull.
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
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.GovernmentSubManageAdapter;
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

public class GovernmentSubManageActivity extends Activity
{
    private Button title_back, right_bar_bt;
    private RelativeLayout no_sub_view;
    private PullToRefreshListView listView;
    /**
     * Holds GovernmentSubUser objects. It is handed to the adapter once in onCreate and afterwards
     * only cleared and refilled in place by requestData, never reassigned.
     */
    private ArrayList dataArr = new ArrayList();
    private GovernmentSubManageAdapter adpter;
    private boolean isAddData;
    private int ListDataDefaultSize = 20;
    private boolean isMoreGoods = true;
    /**
     * Set when requestData starts and cleared by either callback. The pull handlers read it to
     * avoid starting a second fetch while one is running.
     */
    private boolean isRequest = false;

    @Override
    protected void onResume()
    {
        // Runs on every resume, including the first one after onCreate, so no separate initial
        // load is needed.
        requestData(false,true);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_government_sub_manage);
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("下级管理");
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        no_sub_view = (RelativeLayout) findViewById(R.id.no_sub_view);
        //设置圆圈加号
        Drawable drawable = getResources().getDrawable(R.mipmap.jia2);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // first set to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right_bar_bt.setCompoundDrawables(drawable, null, null, null);
        //下拉刷新listView
        listView = (PullToRefreshListView) findViewById(R.id.mylv);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adpter = new GovernmentSubManageAdapter(GovernmentSubManageActivity.this);
        adpter.updateDataSouce(dataArr);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 上拉加载下拉刷新
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH)
                {

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
                {
                    // A pull from the end fetches again only while isMoreGoods is true and no
                    // fetch is running. Otherwise a toast is shown, and endUpdateList still runs
                    // so the pull indicator is released.
                    if (!isMoreGoods)
                    {
                        ToastUtil.showToast(GovernmentSubManageActivity.this, "获取记录到底");
                        endUpdateList();
                    }else if (isRequest)
                    {
                        ToastUtil.showToast(GovernmentSubManageActivity.this, "正在请求数据");
                        endUpdateList();
                    } else
                    {
                        requestData(true,false);
                    }

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                {
                    // A pull from the start reloads unless a fetch is already running, in which
                    // case it also just releases the indicator.
                    if (isRequest)
                    {
                        ToastUtil.showToast(GovernmentSubManageActivity.this, "正在请求数据");
                        endUpdateList();
                    } else
                    {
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
    }

    private void addClickListener()
    {
        title_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        right_bar_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(GovernmentSubManageActivity.this, AddGovernmentSubMemberActivity.class);
                startActivity(it);
            }
        });
    }

    /**
     * Each field becomes a named extra for AddGovernmentSubMemberActivity. Every Function in the
     * list adds a boolean extra named by its keyword and set to true, so a member with two
     * functions yields two such extras and the others are simply absent.
     */
    public void gotoEdit(GovernmentSubUser model)
    {
        Intent it = new Intent(this, AddGovernmentSubMemberActivity.class);
        it.putExtra("isEdit", true);
        it.putExtra("id", model.getId());
        it.putExtra("user_status", model.getUser_status());
        it.putExtra("user_login", model.getUser_login());
        it.putExtra("mobile", model.getMobile());
        it.putExtra("realname", model.getRealname());
        it.putExtra("avatar", model.getAvatar());
        it.putExtra("job_name", model.getJob_name());
        it.putExtra("gameRoomInfoArr",model.getGameRoomInfoArr());
        for (int i = 0; i < model.getBfunctions().size(); i++)
        {
            Function function = model.getBfunctions().get(i); // 得到每个对象
            it.putExtra(function.getKeyword(), true);
        }
        startActivity(it);
    }

    /**
     * Sleeps about 500 ms on a background thread, then calls onRefreshComplete in onPostExecute on
     * the UI thread. The pull indicator is therefore dismissed about half a second later, whatever
     * the state of any request.
     */
    private void endUpdateList()
    {
        new AsyncTask<String, Float, String>()
        {

            @Override
            protected String doInBackground(String... params)
            {

                try
                {
                    Thread.sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                listView.onRefreshComplete();
            }

        }.execute("");
    }

    /**
     * Sends a GET with empty parameters through a CustomAsyncHttpResponseHandler wrapper.
     * endUpdateList is called right after the call, not from the callbacks, so the indicator's
     * timing does not depend on the response.
     */
    private void requestData(boolean isAdd,boolean isDown)
    {
        String url = "client/getSubordinateList";
        isRequest = true;
        HttpRequestUtil.get(this, url, new RequestParams(), new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // The flag is cleared before any parsing, so a reply that fails to parse still
                // allows the next fetch.
                isRequest = false;
                String result = null;
                try
                {
                    result = new String(responseBody, "UTF-8");

                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                LogUtil.eLength("vvv", "查询下级人员结果=" + result);
                JSONObject resultJson = null;;
                try
                {
                    resultJson = new JSONObject(result);

                    // Only a state of "success" replaces the list. Any other state shows the
                    // server's message and keeps the current rows.
                    if (resultJson.getString("state").equals("success"))
                    {
                        JSONArray jsonArray = resultJson.getJSONArray("data");
                        // Clearing first means each response replaces the rows rather than adding
                        // to them. Three entries give three rows and hide no_sub_view; an empty
                        // data array gives both the toast and no_sub_view.
                        dataArr.clear();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject tmpUserModel = jsonArray.getJSONObject(i);
                            GovernmentSubUser subUser = new GovernmentSubUser();
                            subUser.userWithModel(tmpUserModel);
                            dataArr.add(subUser);
                        }
                        if (jsonArray.length()==0)
                        {
                            ToastUtil.showToast(GovernmentSubManageActivity.this, "没有更多的下级");
                        }
                        if (dataArr.size() == 0)
                        {
                            no_sub_view.setVisibility(View.VISIBLE);
                        } else
                        {
                            no_sub_view.setVisibility(View.GONE);
                        }
                        adpter.notifyDataSetChanged();
                    }else
                    {
                        ToastUtil.showToast(GovernmentSubManageActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                isRequest = false;
                ToastUtil.showToast(GovernmentSubManageActivity.this, "网络错误");
            }
        }));
        endUpdateList();
    }
}
