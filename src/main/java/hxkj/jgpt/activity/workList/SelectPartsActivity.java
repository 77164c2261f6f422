/*
 * Lets the user pick either a part or a part-report template from two paged server lists, then
 * hands the picked item back through NotificationCenter and closes. The flag currentSelectPage
 * chooses which adapter the pull-to-refresh list shows and which of two parallel request methods
 * requestData calls. Each request posts the page number, page size, search text and, for parts,
 * the chosen type. It then merges the returned rows into that tab's array and drops ids that are
 * already present. Per-tab page counters and the shared isMoreGoods and isRequest flags drive
 * loading from the bottom, and updateListView pushes the visible tab's array into its adapter and
 * sets the pull mode.
 */
package hxkj.jgpt.activity.workList;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.adapter.PartsListAdapter;
import hxkj.jgpt.adapter.PartsModelListAdapter;
import hxkj.jgpt.domain.Parts;
import hxkj.jgpt.domain.PartsModel;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.DialogUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPartsActivity  extends BaseActivity{

    private TextView title;
    private Button title_back;
    private Button right_bar_bt;
    private Button parts_bt;
    private Button model_bt;
    private EditText search_edit_text;
    private Button select_parts_type_bt;
    private TextView state_text1;

    private PullToRefreshListView listView;
    private PartsListAdapter partsAdpter;
    private PartsModelListAdapter partsModelAdapter;

    /**
     * These are raw lists: partsDataArr only receives Parts objects and partsModelDataArr only
     * PartsModel objects, which the dedupe loops cast back. Each list is cleared only by a
     * successful first-page response.
     */
    private ArrayList partsDataArr = new ArrayList();
    private ArrayList partsModelDataArr = new ArrayList();
    private int partsLoadedPage = 1;        // 部件列表已加载到第几页
    private int partsModelLoadedPage = 1;   // 模板列表已加载到第几页

    /**
     * Page size, sent as rows and also used to detect the last page: a response with fewer rows
     * than this, for example 13 of 20, means no further page.
     */
    private int  ListDataDefaultSize = 20;
    /**
     * Shared by both tabs, so each tab button resets it to true, because its current value may
     * describe the other tab's list.
     */
    private boolean isMoreGoods = true;
    /**
     * Set when a request is posted and cleared in its success or failure handler. Only the pull
     * handler checks it, so search, tab and type changes can start a request while another is
     * still pending.
     */
    private boolean isRequest = false;

    /**
     * Item tapped in the type dialog, or -1 when none has been tapped since the dialog last
     * closed.
     */
    private int selectIndex = -1;
    /**
     * Index into the dialog's three type labels, sent unchanged as parts_type.
     */
    private int currentSelectPartsType = 0;
    private int currentSelectPage = 0;     // 0 部件 1 部件提报模板 （默认选部件）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_parts);

        title = (TextView)findViewById(R.id.title);
        title_back = (Button)findViewById(R.id.title_back);
        right_bar_bt = (Button)findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);
        title.setText("选择材料");

        parts_bt = (Button)findViewById(R.id.parts_bt);
        model_bt = (Button)findViewById(R.id.model_bt);
        search_edit_text = (EditText)findViewById(R.id.search_edit_text);
        select_parts_type_bt = (Button)findViewById(R.id.select_parts_type_bt);
        state_text1 = (TextView)findViewById(R.id.state_text1);
        listView = (PullToRefreshListView)findViewById(R.id.mylv);
        // At first only a pull up from the bottom starts a load. updateListView later switches
        // between this mode and MANUAL_REFRESH_ONLY, depending on whether the shown list has rows.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Tapping a part posts it under the key model with CreateWorkListActivity's selection
        // notification name, then closes this screen. The template adapter below does the same
        // with a PartsModel.
        partsAdpter = new PartsListAdapter(this, new PartsListAdapter.CallBack() {
            @Override
            public void selectItem(Object model) {
                if(model instanceof Parts){
                    Parts parts = (Parts)model;
                    Map<String, Object> dic = new HashMap<String, Object>();
                    dic.put("model", parts);
                    NotificationCenter.getInstance().postNotification(
                            CreateWorkListActivity.Select_Parts_Notification, dic);
                    finish();
                }
            }
        });

        partsModelAdapter = new PartsModelListAdapter(this, new PartsModelListAdapter.CallBack() {
            @Override
            public void selectItem(Object model) {
                if(model instanceof PartsModel){
                    PartsModel partsModel = (PartsModel)model;
                    Map<String, Object> dic = new HashMap<String, Object>();
                    dic.put("model", partsModel);
                    NotificationCenter.getInstance().postNotification(
                            CreateWorkListActivity.Select_Parts_Notification, dic);
                    finish();
                }
            }
        });

        // Starts on the parts adapter to match currentSelectPage 0.
        listView.setAdapter(partsAdpter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh reported in mode BOTH is ignored. Only single-direction pulls are
                // handled below.
                if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.BOTH){
                    return;
                }
                if(refreshView.getCurrentMode()  == PullToRefreshBase.Mode.PULL_FROM_END){   // 从底部加载
                    // When the list is at its end or a request is in flight, the indicator still
                    // has to be closed, so endUpdateList runs before returning.
                    if(!isMoreGoods){
                        ToastUtil.showToast(SelectPartsActivity.this, "获取记录到底");
                        endUpdateList();
                        return;
                    }
                    if(isRequest){
                        ToastUtil.showToast(SelectPartsActivity.this, "正在请求数据");
                        endUpdateList();
                        return;
                    }
                    // isAdd true asks for the page after the last one loaded and appends its rows.
                    requestData(true, false);
                }
                else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){  // 从顶部刷新
                    if(isRequest){
                        ToastUtil.showToast(SelectPartsActivity.this, "正在请求数据");
                        endUpdateList();
                        return;
                    }
                    // isDown only adds the success toast; otherwise the list reloads from page 1
                    // like any other non-append request.
                    requestData(false, true);
                }
            }
        });

        listView.setPullLabel("获取更多数据", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setReleaseLabel("放开加载...", PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setPullLabel("下拉刷新", PullToRefreshBase.Mode.PULL_FROM_START);

        final ListView lstV = listView.getRefreshableView();
        lstV.setDividerHeight(0);

        addClickListener();

        // Initial load: the first page of parts with empty search text and type index 0.
        requestData(false, false);
    }

    /**
     * Hides the soft keyboard for the window that holds the list.
     */
    private void cancelKeyboad()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(listView.getWindowToken(),0);
    }

    private void addClickListener()
    {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        parts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs swaps the adapter and shows the type picker only for parts. A
                // list that is already loaded is shown as it is, without reapplying the current
                // search text.
                currentSelectPage = 0;
                // The chosen tab gets the grey background and the other tab gets white.
                parts_bt.setBackgroundColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#E7E7E7")));
                model_bt.setBackgroundColor(Color.WHITE);
                state_text1.setVisibility(View.VISIBLE);
                select_parts_type_bt.setVisibility(View.VISIBLE);
                listView.setAdapter(partsAdpter);
                isMoreGoods = true;
                if(partsDataArr.size() == 0){
                    requestData(false, false);
                }
            }
        });
        model_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelectPage = 1;
                model_bt.setBackgroundColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#E7E7E7")));
                parts_bt.setBackgroundColor(Color.WHITE);
                state_text1.setVisibility(View.GONE);
                select_parts_type_bt.setVisibility(View.GONE);
                listView.setAdapter(partsModelAdapter);
                isMoreGoods = true;
                if(partsModelDataArr.size() == 0){
                    requestData(false, false);
                }
            }
        });


        search_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key of a hardware keyboard. Either action reloads page
                // 1 of the current tab with the typed text.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    requestData(false, false);
                    cancelKeyboad();
                    return true;
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, such as a drag starting, hides the keyboard.
                SelectPartsActivity.this.cancelKeyboad();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        select_parts_type_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPartsTypeSelect();
            }
        });
    }

    private void showPartsTypeSelect()
    {
        // Cancel forgets any tapped item, so the next dialog starts with nothing tapped.
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectIndex = -1;
            }
        };
        DialogInterface.OnClickListener whichclick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectIndex = which;
            }
        };
        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK with no item tapped changes nothing, even though the current type is shown
                // preselected. A tapped item becomes the new type, its label goes on the button,
                // and the parts list reloads from page 1.
                if(selectIndex != -1){
                    currentSelectPartsType = selectIndex;
                    if(selectIndex == 0){
                        select_parts_type_bt.setText("主材");
                    }
                    else if(selectIndex == 1){
                        select_parts_type_bt.setText("辅材");
                    }
                    else if(selectIndex == 2){
                        select_parts_type_bt.setText("人工");
                    }
                    selectIndex = -1;
                    requestData(false, false);
                }
            }
        };
        // Preselects the type already in use.
        int index = currentSelectPartsType;
        DialogUtil.showSinpleChioceDialog(this, "选择配件类型", new String[]{"主材", "辅材", "人工"}, index,
                whichclick, okClick, cancelClick);

    }

    /**
     * Closes the pull indicator half a second later. The sleep runs on a background thread and
     * onRefreshComplete runs on the UI thread in onPostExecute, so the call happens after
     * onRefresh has returned rather than inside it.
     */
    private void endUpdateList()
    {
        new AsyncTask<String, Float, String>() {
            @Override
            protected String doInBackground(String... params) {
                try{
                    Thread.sleep(500);
                }catch (InterruptedException e){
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

    private void setViewEnabled(boolean isenable)
    {

    }

    /**
     * Pushes the current tab's array into its adapter. With rows, the bottom pull is enabled. With
     * none, the mode becomes MANUAL_REFRESH_ONLY, so the empty list offers no pull to load more.
     */
    public void updateListView(){
        if(currentSelectPage == 0){
            partsAdpter.updateDataSouce(partsDataArr);
            partsAdpter.notifyDataSetChanged();
            if(partsDataArr.size() > 0){
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            else {
                listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
            }
        }
        else {
            partsModelAdapter.updateDataSouce(partsModelDataArr);
            partsModelAdapter.notifyDataSetChanged();
            if(partsModelDataArr.size() > 0){
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            else {
                listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
            }
        }

    }

    /**
     * Routes the request to the visible tab's endpoint. The progress toast shown here is cancelled
     * by the success handler.
     */
    private void requestData(boolean isAdd, boolean isDown){
        ToastUtil.showToast(this, "正在获取数据");
        if(currentSelectPage == 0){
            requestPartData(isAdd, isDown);
        }
        else {
            requestPartModelData(isAdd, isDown);
        }
    }
    /**
     * Shared by both request methods and written as each request starts. The success handlers read
     * this field rather than their own isAdd parameter, so they act on the mode of the most
     * recently started request.
     */
    private boolean isAddData;
    /**
     * Fetches one page of report templates whose template_name is matched against the search text.
     */
    private void requestPartModelData(final boolean isAdd, final boolean isDown){

        String  url =  "public/index.php/api/android/repairTemplateDataList";
        isAddData = isAdd;

        int currPage = 1;
        if(isAddData){
            // The next page follows the last page of templates loaded, so rows dropped as
            // duplicates never make the same page be asked for again.
            currPage = partsModelLoadedPage + 1;
        }
        else{
            currPage = 1;
        }
        // Captured so the handler records the page this particular request asked for.
        final int page = currPage;

        RequestParams params = new RequestParams();
        params.put("u_id", User.getUser().getId());
        params.put("page", String.valueOf(currPage));
        params.put("rows", String.valueOf(ListDataDefaultSize));
        // The search is sent as a name/value pair: the name template_name and the typed text,
        // which is empty when nothing is typed.
        params.put("name", "template_name");
        params.put("value", search_edit_text.getText().toString());
        Log.i("vvv", "参数=" + params.toString());
        isRequest = true;

        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    result = new String(binaryData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Only status "1" counts as success. Any other status shows the server's
                    // message instead.
                    if(resultJson.getString("status").equals("1")){
                        if(!isAddData){
                            // A first-page load replaces the list, while an append keeps it.
                            partsModelDataArr.clear();
                        }
                        // Recorded even when the page comes back empty. For example, with 2 pages
                        // loaded a bottom pull asks for page 3; if it is empty, the counter
                        // becomes 3 and isMoreGoods turns false.
                        partsModelLoadedPage = page;
                        JSONArray dataJsonArr = resultJson.getJSONObject("data").getJSONArray("list");
                        if(dataJsonArr.length() > 0){
                            for(int j=0;j<dataJsonArr.length();j++) {
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                PartsModel model = new PartsModel();
                                model.modelWithJsonObject(tmp);

                                // 排除重复
                                boolean isRepeat = false;
                                // Linear scan by id with ==, so a row whose id is already kept is
                                // skipped, including a repeat within the same response. Merging n
                                // new rows into m kept rows takes up to n×m comparisons.
                                for(int k=0;k<partsModelDataArr.size();k++){
                                    PartsModel oldModel = (PartsModel)partsModelDataArr.get(k);
                                    if(model.getId() == oldModel.getId()){
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if(!isRepeat){
                                    partsModelDataArr.add(model);
                                }
                            }
                            // Decided from the raw row count before dedupe, so 20 rows back keeps
                            // isMoreGoods true even if some were dropped as repeats.
                            if(dataJsonArr.length() < ListDataDefaultSize){
                                isMoreGoods = false;
                            }
                            else{
                                isMoreGoods = true;
                            }
                            Log.i("vvv", "数组里有"+dataJsonArr.length()+"条数据");
                            updateListView();
                            if(isDown){
                                ToastUtil.showToast(SelectPartsActivity.this, "刷新成功");
                            }
                        }
                        else {  // 没有数据
                            isMoreGoods = false;
                            // An empty first page still refreshes the view, which clears the old
                            // rows and sets MANUAL_REFRESH_ONLY. An empty appended page leaves the
                            // list unchanged.
                            if(!isAddData){
                                updateListView();
                                ToastUtil.showToast(SelectPartsActivity.this, "没有数据");
                            }
                            else {
                                ToastUtil.showToast(SelectPartsActivity.this, "获取记录到底");
                            }
                        }
                    }
                    else {
                        // On a non-success status, the view is refreshed only when nothing is
                        // loaded, so existing rows stay visible.
                        if(partsModelDataArr.size() == 0){
                            updateListView();
                        }
                        ToastUtil.showToast(SelectPartsActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(SelectPartsActivity.this, "返回数据错误");
                }

                // Closes the pull indicator on every success path, including the JSON error path.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                isRequest = false;
                ToastUtil.showToast(SelectPartsActivity.this, "网络错误");
                listView.onRefreshComplete();
                // A network failure keeps any loaded rows. With none, the view is refreshed so the
                // pull mode becomes MANUAL_REFRESH_ONLY.
                if(partsModelDataArr.size() == 0){
                    updateListView();
                }
            }
        });
    }

    /**
     * Same flow as requestPartModelData, but it queries the parts list, also filters by the chosen
     * type, and stores results in partsDataArr and partsLoadedPage.
     */
    private void requestPartData(final boolean isAdd, final boolean isDown)
    {
        String  url =  "public/index.php/api/android/partsDataList";
        isAddData = isAdd;

        int currPage = 1;
        if(isAddData){
            // Same paging rule as the template list: the page after the last page of parts loaded.
            currPage = partsLoadedPage + 1;
        }
        else{
            currPage = 1;
        }
        final int page = currPage;

        RequestParams params = new RequestParams();
        params.put("u_id", User.getUser().getId());
        // parts_type is the dialog index 0, 1 or 2, sent as an int, while the other values are
        // sent as strings.
        params.put("parts_type", currentSelectPartsType);
        params.put("page", String.valueOf(currPage));
        params.put("rows", String.valueOf(ListDataDefaultSize));
        // Here the search text is matched against parts_name.
        params.put("name", "parts_name");
        params.put("value", search_edit_text.getText().toString());
        Log.i("vvv", "参数=" + params.toString());
        isRequest = true;

        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                ToastUtil.cancelToast();
                isRequest = false;
                String result = null;
                try {
                    result = new String(binaryData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if(resultJson.getString("status").equals("1")){
                        if(!isAddData){
                            partsDataArr.clear();
                        }
                        // Set to the requested page even for an empty response, so a later bottom
                        // pull asks for the page after it.
                        partsLoadedPage = page;
                        JSONArray dataJsonArr = resultJson.getJSONObject("data").getJSONArray("list");
                        if(dataJsonArr.length() > 0){
                            for(int j=0;j<dataJsonArr.length();j++) {
                                JSONObject tmp = dataJsonArr.getJSONObject(j);
                                Parts model = new Parts();
                                model.modelWithJsonObject(tmp);

                                // 排除重复
                                boolean isRepeat = false;
                                // Duplicate ids are skipped exactly as in the template handler,
                                // checked against everything kept so far.
                                for(int k=0;k<partsDataArr.size();k++){
                                    Parts oldModel = (Parts)partsDataArr.get(k);
                                    if(model.getId() == oldModel.getId()){
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if(!isRepeat){
                                    partsDataArr.add(model);
                                }
                            }
                            // With rows 20, a response of 20 rows leaves a further page possible,
                            // while 7 rows marks the end of the parts list.
                            if(dataJsonArr.length() < ListDataDefaultSize){
                                isMoreGoods = false;
                            }
                            else{
                                isMoreGoods = true;
                            }
                            Log.i("vvv", "数组里有"+dataJsonArr.length()+"条数据");
                            updateListView();
                            if(isDown){
                                ToastUtil.showToast(SelectPartsActivity.this, "刷新成功");
                            }
                        }
                        else {  // 没有数据
                            isMoreGoods = false;
                            // Only a first-page load with no rows replaces the shown list; an
                            // empty appended page just reports the end.
                            if(!isAddData){
                                updateListView();
                                ToastUtil.showToast(SelectPartsActivity.this, "没有数据");
                            }
                            else {
                                ToastUtil.showToast(SelectPartsActivity.this, "获取记录到底");
                            }
                        }
                    }
                    else {
                        if(partsDataArr.size() == 0){
                            updateListView();
                        }
                        ToastUtil.showToast(SelectPartsActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(SelectPartsActivity.this, "返回数据错误");
                }

                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                isRequest = false;
                ToastUtil.showToast(SelectPartsActivity.this, "网络错误");
                listView.onRefreshComplete();
                // With no parts loaded, the refresh switches the list to MANUAL_REFRESH_ONLY after
                // a network error.
                if(partsDataArr.size() == 0){
                    updateListView();
                }
            }
        });
    }

    /**
     * Closes the screen without posting a selection and asks HttpRequestUtil to cancel its pending
     * requests.
     */
    @Override
    public void onBackPressed() {
        finish();
        HttpRequestUtil.cancelAll();
    }
}
