/*
 * Shows the current user's repair work records for one chosen month as a paged pull-to-refresh
 * list, loaded from the repairerRepairRecord endpoint. onCreate sets the month to the current one,
 * wires the list and loads page 1. Pulling from the bottom asks for the next page, while pulling
 * from the top or tapping the empty-state image reloads page 1. Picking another month in showTime
 * clears the list and reloads it. requestData posts the user id, page, page size and month, and
 * its callback merges rows into dataArr, updates loadedPage and isMoreGoods, then calls
 * updateListView. isRequest is set before each post and cleared in both callbacks, and the pull
 * and tap handlers check it so they do not start a second request while one is pending.
 */
package hxkj.jgpt.activity.workList;

import android.annotation.TargetApi;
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

public class WorkListRecordActivity extends BaseActivity {

    private TextView title;
    private Button title_back;
    private Button right_bar_bt;
    private PullToRefreshListView listView;
    private RepairWorkListAdapter adpter;
    /**
     * Holds WorkList items in display order and is handed to the adapter on each updateListView.
     * It is cleared on a page-1 reload and on a month change, and appended to on load-more.
     */
    private ArrayList dataArr = new ArrayList();
    private ImageView null_fault_img;

    /**
     * Page size sent as "rows". A reply with fewer rows than this marks the last page.
     */
    private int ListDataDefaultSize = 20;// 一页有几条数据
    private boolean isMoreGoods = true;// 是否还有更多数据
    /**
     * Copy of requestData's isAdd, read later in the async callback to decide whether dataArr is
     * cleared first. It holds the value from the most recent call.
     */
    private boolean isAddData;
    private boolean isRequest = false;
    /**
     * Advanced only when a reply has status "1", so a failed load-more asks for the same page
     * again next time.
     */
    private int loadedPage = 1;// 已加载到第几页
    /**
     * Month in "yyyy-MM" form. It is sent as the "date" parameter and shown on the right title
     * button.
     */
    private String searchMonthStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_list_record);

        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM");
        searchMonthStr = dateFm.format(new Date());

        title = (TextView) findViewById(R.id.title);
        title.setText("历史记录");

        title_back = (Button) findViewById(R.id.title_back);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);

        right_bar_bt.setVisibility(View.VISIBLE);
        // substring(2, 4) takes the last two digits of the year and substring(5, 7) the month, so
        // the button reads as a two-digit year, 年, the month, 月.
        right_bar_bt.setText(searchMonthStr.substring(2, 4) + "年" + searchMonthStr.substring(5, 7) + "月");
        title_back.setVisibility(View.VISIBLE);

        null_fault_img = (ImageView) findViewById(R.id.null_fault_img);

        listView = (PullToRefreshListView) findViewById(R.id.mylv);
        // updateListView later drops this to MANUAL_REFRESH_ONLY while the list is empty, which
        // disables both pulls until rows arrive.
        listView.setMode(PullToRefreshBase.Mode.BOTH); // 同时开启上拉和下拉

        adpter = new RepairWorkListAdapter(this);
        listView.setAdapter(adpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // During a refresh, getCurrentMode reports the direction of the pull that
                // triggered it.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH) {

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // With the last page already loaded no request is sent, so endUpdateList must
                    // close the pull indicator itself.
                    if (!isMoreGoods) {//没有更多数据了
                        ToastUtil.showToast(WorkListRecordActivity.this, "获取记录到底");
                        endUpdateList();
                    } else {
                        // A pending request will close the indicator when it finishes, but this
                        // pull would otherwise stay open, so it is closed here too.
                        if (isRequest) {
                            ToastUtil.showToast(WorkListRecordActivity.this, "正在请求数据");
                            endUpdateList();
                        } else requestData(true, false);
                    }

                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // A top pull reloads page 1 with isDown true, so a successful reply shows the
                    // refresh-success toast.
                    if (isRequest) {
                        ToastUtil.showToast(WorkListRecordActivity.this, "正在请求数据");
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

        // First load: page 1, replacing whatever dataArr holds.
        requestData(false, false);

        addClickListener();
    }

    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Asks HttpRequestUtil to cancel its outstanding requests as the screen closes;
                // onBackPressed does the same.
                HttpRequestUtil.cancelAll();
            }
        });

        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is refused while a request runs, because a month change would start
                // another request.
                if (isRequest) {
                    ToastUtil.showToast(WorkListRecordActivity.this, "正在请求数据");
                } else showTime();
            }
        });

        null_fault_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The image is visible only while the list is empty and pulls are disabled, so
                // tapping it is how a failed first load is retried.
                if (isRequest) {
                    ToastUtil.showToast(WorkListRecordActivity.this, "正在请求数据");
                } else requestData(false, false);
            }
        });
    }

    /**
     * The picker shows year and month only. Its range runs from three years back up to today, and
     * it opens on the month being viewed, on its first day (today's day could run past that month's
     * end and roll into the next). Only "yyyy-MM" is read back.
     */
    private void showTime() {
        Calendar startCal = new GregorianCalendar();
        Calendar endCal = new GregorianCalendar();
        Calendar currentCal = new GregorianCalendar();
        startCal.set(DateUtils.getYear() - 3, DateUtils.getMonth() - 1, DateUtils.getCurrentDayOfMonth());//开始日期......
        endCal.set(DateUtils.getYear(), DateUtils.getMonth() - 1, DateUtils.getCurrentDayOfMonth());//结束数据......
        // Year comes from characters 0–3 and month from 5–6 of searchMonthStr. One is subtracted
        // because Calendar months are zero-based.
        currentCal.set(Integer.valueOf(searchMonthStr.substring(0, 4)),
                Integer.valueOf(searchMonthStr.substring(5, 7)) - 1, 1);

        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat ds = new SimpleDateFormat("yyyy-MM");
                String selectTimeStr = ds.format(date);
                // Choosing the month already shown does nothing.
                if (!searchMonthStr.equals(selectTimeStr)) {
                    searchMonthStr = selectTimeStr;
                    right_bar_bt.setText(searchMonthStr.substring(2, 4) + "年" + searchMonthStr.substring(5, 7)
                            + "月");
                    // The old month's rows go at once, and the list is reloaded from page 1 and
                    // scrolled to the top, so a failed request shows no rows under the new month.
                    dataArr.clear();
                    updateListView();
                    requestData(false, false);
                    listView.getRefreshableView().setSelection(0);
                }

            }
        }).setLabel("年", "月", "日", "时", "分", "秒")
                .setType(new boolean[]{true, true, false, false, false, false}).setOutSideCancelable(true)
                .setContentSize(16).isDialog(false).isCenterLabel(true).setBgColor(0).setTitleBgColor(0xffffffff)
                .setCancelText(" ").setRangDate(startCal, endCal).setDate(currentCal).build();
        pvTime.show();
    }

    /**
     * Sleeps 500 ms on a background thread, then calls onRefreshComplete in onPostExecute, which
     * runs on the main thread where the list view can be touched.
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
     * Pushes dataArr to the adapter and switches between the two states. With rows, the image is
     * hidden and both pulls are enabled. With none, the image is shown and pulls are disabled.
     */
    public void updateListView() {
        adpter.updateDataSouce(dataArr);
        adpter.notifyDataSetChanged();

        if (dataArr.size() > 0) {
            null_fault_img.setVisibility(View.INVISIBLE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            null_fault_img.setVisibility(View.VISIBLE);
            listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        }
    }

    /**
     * isAdd true fetches loadedPage + 1 and appends. false fetches page 1 and replaces the list
     * once a status "1" reply arrives. isDown only decides whether the success toast appears.
     */
    private void requestData(boolean isAdd, boolean isDown) {
        ToastUtil.showToast(this, "正在获取数据");
        String url = "public/index.php/api/android/repairerRepairRecord";
        int currPage = 1;
        isAddData = isAdd;
        if (isAddData) {
            // The next page follows the last page loaded. The duplicate-id check below drops the
            // repeats of a page that shifted meanwhile.
            currPage = loadedPage + 1;
        }
        // Final copy captured by the callback; loadedPage takes this value only on a status "1"
        // reply.
        final int page = currPage;

        RequestParams params = new RequestParams();
        params.put("u_id", User.getUser().getId());
        params.put("page", String.valueOf(currPage));
        params.put("rows", String.valueOf(ListDataDefaultSize));
        params.put("date", searchMonthStr);

        Log.i("vvv", "参数=" + params.toString());
        // Cleared in onSuccess and onFailure. Every pull and tap handler checks it before starting
        // another request.
        isRequest = true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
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
                Log.i("vvv", "查询工单记录结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("status").equals("1")) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // The clear happens only after the status check, so a failed reload keeps
                        // the rows already shown.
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
                                // A row whose id matches one already in dataArr is skipped. This
                                // linear scan runs once per returned row.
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
                            // This uses the count the server returned, including skipped repeats.
                            // With 20 per page, 20 rows keep isMoreGoods true; 13 rows set it
                            // false and stop further bottom pulls.
                            if (dataJsonArr.length() < ListDataDefaultSize) {
                                isMoreGoods = false;
                            } else {
                                isMoreGoods = true;
                            }
                            Log.i("vvv", "数组里有" + dataJsonArr.length() + "条数据");
                            updateListView();
                            if (isDown) {
                                ToastUtil.showToast(WorkListRecordActivity.this, "刷新成功");
                            }
                        } else {
                            // On a reload, dataArr was just cleared, so updateListView shows the
                            // empty image. On a load-more, the existing rows stay and only the
                            // end-of-records toast appears.
                            isMoreGoods = false;
                            if (!isAddData) {
                                updateListView();
                                ToastUtil.showToast(WorkListRecordActivity.this, "没有数据");
                            } else {
                                ToastUtil.showToast(WorkListRecordActivity.this, "获取记录到底");
                            }
                        }
                    } else {
                        // On a non-"1" status the rows already shown stay. The view is only
                        // redrawn when nothing is loaded, so the empty image and tap-to-retry
                        // appear.
                        if (dataArr.size() == 0) {
                            updateListView();
                        }
                        ToastUtil.showToast(WorkListRecordActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still falls through to onRefreshComplete below.
                    ToastUtil.showToast(WorkListRecordActivity.this, "返回数据错误");
                }
                // Runs after every onSuccess branch so the pull indicator always closes.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                ToastUtil.showToast(WorkListRecordActivity.this, "网络错误");
                listView.onRefreshComplete();
                // Redraws only when empty so the empty image appears; loaded rows are kept on
                // network failure.
                if (dataArr.size() == 0) {
                    updateListView();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        HttpRequestUtil.cancelAll();
    }
}
