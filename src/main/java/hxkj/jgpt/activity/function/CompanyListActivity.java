/*
 * Lists device-producing companies, filtered by the text in the search box. requestCompanyList
 * posts that text, replaces dataArr with the Company rows returned, and shows a no-data view when
 * the list ends up empty. It runs once on opening and again on every edit, and requestCount keeps
 * only the newest reply. Tapping a company opens CompanyDetailActivity with that Company; tapping
 * the background or pressing Enter hides the keyboard.
 */
package hxkj.jgpt.activity.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.CompanyListAdapter;
import hxkj.jgpt.domain.Company;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListActivity extends Activity {

    private TextView title_back; //返回和标题按钮
    private RelativeLayout rootView;
    /**
     * Its visibility is updated only after a successful reply; failures leave it as it was.
     */
    private RelativeLayout no_data_view;    //没有数据时的提示界面
    private EditText search_input;   //搜索框
    private ListView listView;    //list控件
    /**
     * Holds the Company rows of the newest successful reply, in server order.
     */
    private ArrayList dataArr = new ArrayList();   //数据数组
    private CompanyListAdapter adpter;    //adapter
    private boolean isRequest = false;  //是否正在请求数据
    /**
     * Counts the requests sent. Only the reply to the latest one is shown, so an older search that
     * answers late does not replace the list of the current text.
     */
    private int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        rootView = (RelativeLayout)findViewById(R.id.companyList_address);
        title_back = (TextView)findViewById(R.id.title_back);
        search_input = (EditText)findViewById(R.id.search_input);
        no_data_view = (RelativeLayout)findViewById(R.id.no_data_view);
        listView = (ListView)findViewById(R.id.mylv);
        adpter = new CompanyListAdapter(this);
        // dataArr is passed to the adapter only here; replies later edit this same list in place
        // and only call notifyDataSetChanged.
        adpter.updateDataSouce(dataArr);
        listView.setAdapter(adpter);
        listView.setDividerHeight(0);

        addClickListener();

        // The first request sends an empty company text.
        requestCompanyList();
    }

    /**
     * 收起键盘
     */
    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in this window can supply the token; title_back's is used.
        imm.hideSoftInputFromWindow(title_back.getWindowToken(), 0);
    }

    /**
     *  addlistener
     */
    private void addClickListener(){
        // Taps on the page background hide the keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.i("vvv", "="+charSequence);
                // A request is sent on every edit, with no debounce. Responses can arrive out of
                // order, and only the latest request's reply decides the rows shown.
                requestCompanyList();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        search_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Returning false lets the EditText keep its default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    closeKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * 跳转公司详情页面
     */
    public void gotoDetail(Company model){
        closeKeyboard();
        Intent it = new Intent(this, CompanyDetailActivity.class);
        // CompanyDetailActivity reads this back with getSerializableExtra, so Company has to be
        // Serializable.
        it.putExtra("model", model);
        startActivity(it);
    }

    /**
     *  请求审核设备公司列表
     */
    private void requestCompanyList(){
        String url = "client/getProductCompanyList";

        JSONObject json = new JSONObject();
        try {
            // The search text filters by company name; an empty box is sent as an empty string.
            json.put("company", search_input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        isRequest = true;
        // Example: typing a, then ab, sends requests 1 and 2. If request 1 answers after request
        // 2, 1 != 2 and its reply is ignored.
        final int requestNumber = ++requestCount;

        HttpRequestUtil.post(this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A stale reply returns before it changes isRequest, the list or the no-data view.
                if (requestNumber != requestCount) {
                    return;
                }
                isRequest = false;

                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "查询过审设备公司列表结果="+result);

                try {
                    JSONObject resultJson = new JSONObject(result);
                    if(resultJson.getString("state").equals("success")) {
                        //成功
                        JSONArray jsonDataArr = resultJson.getJSONArray("data");
                        // Cleared only once a reply with a data array has been read, so a failed
                        // or malformed reply keeps the old rows.
                        dataArr.clear();

                        for(int j=0;j<jsonDataArr.length();j++){
                            JSONObject tmpJSON = jsonDataArr.getJSONObject(j);
                            Company model = new Company();
                            model.modelWithJSONObject(tmpJSON);
                            dataArr.add(model);
                        }
                        adpter.notifyDataSetChanged();

                        // Checked after the rows are filled: zero rows shows the no-data view, and
                        // any rows hide it. INVISIBLE still keeps its layout space.
                        if (dataArr.size() == 0) {
                            no_data_view.setVisibility(View.VISIBLE);
                        } else {
                            no_data_view.setVisibility(View.INVISIBLE);
                        }

                    }else{
                        ToastUtil.showToast(CompanyListActivity.this, resultJson.getString("message"));
                    }

                } catch (JSONException e) {
                    // Malformed replies are only logged; no toast is shown and the list is
                    // unchanged.
                    e.printStackTrace();
                }

            }

            // Failures are not matched against requestCount, so each failed request shows the
            // network-error toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                ToastUtil.showToast(CompanyListActivity.this, "网络错误");
            }
        }));
    }
}
