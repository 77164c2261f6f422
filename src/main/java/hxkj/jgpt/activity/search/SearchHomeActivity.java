/*
 * Shows the logged-in user's repair work records for one month as a paged list. The user can pick
 * another month, pull down to reload, or pull up to load more. onCreate sets the month to the
 * current one and makes the first request; pulls, the month picker and the empty-state image all
 * lead to requestData, which posts user id, page, row count and month. The response handler merges
 * parsed records into dataArr, skipping ids already held, then calls updateListView. The flags
 * isRequest, isAddData, isMoreGoods and loadedPage are shared between the gesture handlers and
 * that asynchronous handler.
 */
package hxkj.jgpt.activity.search;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.adapter.RepairWorkListAdapter;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.domain.WorkList;
import hxkj.jgpt.util.DateUtils;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录
 */

public class SearchHomeActivity extends BaseActivity {

    private TextView title;
    private Button right_bar_bt;
    private PullToRefreshListView listView;

    /**
     * Holds WorkList objects and is the list handed to the adapter; a page-1 load clears it, a
     * load-more appends to it.
     */
    private ArrayList dataArr = new ArrayList();//存放数据
    private RepairWorkListAdapter adpter;//适配器
    /**
     * Sent as the rows parameter; a reply shorter than this marks the last page.
     */
    private int ListDataDefaultSize = 20;//默认分页条数

    /**
     * Recomputed after each non-empty page and checked only on pull-from-end.
     */
    private boolean isMoreGoods = true;//true还有更多数据。false没有更多了
    /**
     * Copied from requestData's isAdd and read later in the response handler, so it reflects the
     * most recent call.
     */
    private boolean isAddData;//是否是更多数据(false不是更多)(true更多数据)
    /**
     * Set just before posting and cleared in both onSuccess and onFailure.
     */
    private boolean isRequest = false;//true请求中。false请求完成
    /**
     * Advanced only on a status "1" reply, to the page that reply answered; a page-1 load resets
     * it to 1.
     */
    private int loadedPage = 1;//已加载到第几页

    /**
     * Kept in yyyy-MM form: characters 0-3 are the year, 2-3 its last two digits, and 5-6 the
     * month.
     */
    private String searchMonthStr = "";
    private ImageView null_fault_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        // The first request and the button label both start from the current month.
        searchMonthStr = simpleDateFormat.format(new Date());

        title = findViewById(R.id.title);
        title.setText("历史记录");
        right_bar_bt = findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.VISIBLE);
        // Builds the label from the two-digit year plus 年 and the month plus 月.
        right_bar_bt.setText(searchMonthStr.substring(2, 4) + "年" + searchMonthStr.substring(5, 7) + "月");
        null_fault_img = findViewById(R.id.null_fault_img);
        listView = findViewById(R.id.mylv);
        // updateListView later switches this between BOTH and MANUAL_REFRESH_ONLY depending on
        // whether rows exist.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adpter = new RepairWorkListAdapter(this);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-from-end appends the next page and pull-from-start reloads page 1; every
                // refused case closes the indicator through endUpdateList.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH) {

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Once a reply has shown there is no more data, pulling up only toasts and
                    // closes the indicator.
                    if (!isMoreGoods) {
                        ToastUtil.showToast(SearchHomeActivity.this, "获取记录到底");
                        endUpdateList();
                    } else {
                        if (isRequest) {
                            ToastUtil.showToast(SearchHomeActivity.this, "正在请求数据");
                            endUpdateList();
                        } else {
                            // Appends the next page; isDown is false, so no success toast is
                            // shown.
                            requestData(true, false);
                        }
                    }
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if (isRequest) {
                        ToastUtil.showToast(SearchHomeActivity.this, "正在请求数据");
                        endUpdateList();
                    } else {
                        // Reloads page 1 and replaces the list; isDown makes a non-empty reply
                        // show the success toast.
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

        // The first load asks for page 1 of the current month and replaces dataArr.
        requestData(false, false);

        addClickListener();
    }

    private void addClickListener() {
        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month button and the empty image are refused while a request is pending, so
                // these triggers never start a second request at the same time.
                if (isRequest) {
                    ToastUtil.showToast(SearchHomeActivity.this, "正在请求数据");
                } else {
                    showTime();
                }
            }
        });

        null_fault_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRequest) {
                    ToastUtil.showToast(SearchHomeActivity.this, "正在请求数据");
                } else {
                    // Tapping the empty-state image retries page 1 of the selected month.
                    requestData(false, false);
                }
            }
        });
    }

    /**
     * 选择年月
     */
    private void showTime() {
        Calendar startCal = new GregorianCalendar();
        Calendar endCal = new GregorianCalendar();
        Calendar currentCal = new GregorianCalendar();
        // The picker range runs from three years ago to today; each month passed to Calendar.set
        // is DateUtils.getMonth() minus one, matching Calendar's 0-based months.
        startCal.set(DateUtils.getYear() - 3, DateUtils.getMonth() - 1, DateUtils.getCurrentDayOfMonth());
        endCal.set(DateUtils.getYear(), DateUtils.getMonth() - 1, DateUtils.getCurrentDayOfMonth());
        // Preselects the searched month: a month part "07" becomes Calendar month index 6, and the
        // day is today's day of month.
        currentCal.set(Integer.valueOf(searchMonthStr.substring(0, 4)), Integer.valueOf(searchMonthStr.substring(5, 7)) - 1, DateUtils.getCurrentDayOfMonth());
        // The picker is built on MainTabBarActivity.getInstance() and, by setType, shows only the
        // year and month columns.
        TimePickerView pvTime = new TimePickerView.Builder(MainTabBarActivity.getInstance(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                String selectTimeStr = simpleDateFormat.format(date);
                // Picking the month already shown just closes the picker, with no reload.
                if (!searchMonthStr.equals(selectTimeStr)) {
                    searchMonthStr = selectTimeStr;
                    right_bar_bt.setText(searchMonthStr.substring(2, 4) + "年" + searchMonthStr.substring(5, 7) + "月");
                    // A new month drops the old month's rows at once, reloads from page 1 and
                    // replaces the list, then scrolls back to the top.
                    dataArr.clear();
                    updateListView();
                    requestData(false, false);
                    ListView lv = listView.getRefreshableView();
                    lv.setSelection(0);
                }
            }
        })
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setType(new boolean[]{true, true, false, false, false, false})
                .setOutSideCancelable(true)
                .setContentSize(16)
                .isDialog(false)
                .isCenterLabel(true)
                .setBgColor(Color.TRANSPARENT)
                .setTitleBgColor(Color.WHITE)
                .setCancelText(" ")//取消按钮文字
                .setRangDate(startCal, endCal)
                .setDate(currentCal)
                .build();
        pvTime.show();
    }

    /**
     * 拉动结束
     */
    private void endUpdateList() {
        // Sleeps 500 ms on a background thread, then onPostExecute runs onRefreshComplete on the
        // UI thread; an interrupt is printed and completion still follows.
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
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                listView.onRefreshComplete();
            }
        }.execute("");
    }

    /**
     * 更新列表
     */
    public void updateListView() {
        // The adapter receives the same dataArr list before being notified to redraw.
        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();

        // With rows, the image is hidden and both pull directions work. With none, the image shows
        // and MANUAL_REFRESH_ONLY stops pull gestures, so a retry comes from tapping the image.
        if (dataArr.size() > 0) {
            null_fault_img.setVisibility(View.INVISIBLE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            null_fault_img.setVisibility(View.VISIBLE);
            listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        }
    }

    private void requestData(boolean isAdd, boolean isDown) {
        // This toast is cancelled in onSuccess, and on failure it is followed by the network-error
        // toast.
        ToastUtil.showToast(SearchHomeActivity.this, "正在获取数据");
        String url = "public/index.php/api/android/repairerRepairRecord";

        isAddData = isAdd;
        int currPage = 1;
        if (isAddData) {
            // The next page follows the last page loaded; rows of a page that shifted meanwhile
            // are filtered out by the id check below.
            currPage = loadedPage + 1;
        }
        // Copied into a final for the handler. loadedPage only advances on success, so a failed
        // load-more asks for the same page again next time.
        final int page = currPage;
        RequestParams params = new RequestParams();
        params.put("u_id", User.getUser().getId());
        params.put("page", String.valueOf(currPage));
        params.put("rows", String.valueOf(ListDataDefaultSize));
        params.put("date", searchMonthStr);
        Log.i("vvv", "参数=" + params.toString());
        // Set before the post so the handlers above refuse new requests until a reply or failure
        // clears it.
        isRequest = true;

        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "查询工单记录结果=" + result);
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(result);
                    // Only a status of "1" counts as success; any other status shows the server's
                    // message.
                    if (resultJson.getString("status").equals("1")) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // A page-1 load clears old rows first; an append keeps them so new rows
                        // follow on.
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
                                // Each new record is compared by id against every row already
                                // held, so a record already in the list is not added again.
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
                            // A full page keeps more data available; for example 20 rows means
                            // more may follow, while 13 rows means this was the last page.
                            if (dataJsonArr.length() < ListDataDefaultSize) {
                                isMoreGoods = false;
                            } else {
                                isMoreGoods = true;
                            }

                            Log.i("vvv", "数组里有" + dataJsonArr.length() + "条数据");
                            updateListView();
                            if (isDown) {
                                ToastUtil.showToast(SearchHomeActivity.this, "刷新成功");
                            }
                        } else {
                            // An empty page ends paging. A page-1 load redraws to the empty state,
                            // while an empty append only toasts and keeps the rows shown.
                            isMoreGoods = false;
                            if (!isAddData) {
                                updateListView();
                                ToastUtil.showToast(SearchHomeActivity.this, "没有数据");
                            } else {
                                ToastUtil.showToast(SearchHomeActivity.this, "获取记录到底");
                            }
                        }
                    } else {
                        // On a failed status, existing rows stay as they are; the list is redrawn
                        // only when empty, so the empty image appears.
                        if (dataArr.size() == 0) {
                            updateListView();
                        }
                        ToastUtil.showToast(SearchHomeActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply only toasts, since isRequest was already cleared above.
                    ToastUtil.showToast(SearchHomeActivity.this, "返回数据错误");
                }
                // Closes the pull indicator after every parsed or unparsed success reply.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Clears the pending flag and closes the indicator so the user can retry; an empty
                // list is redrawn to show the image.
                isRequest = false;
                ToastUtil.showToast(SearchHomeActivity.this, "网络错误");
                listView.onRefreshComplete();
                if (dataArr.size() == 0) {
                    updateListView();
                }
            }
        });
    }
}
