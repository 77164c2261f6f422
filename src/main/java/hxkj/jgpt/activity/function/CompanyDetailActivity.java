/*
 * Shows one company's details and a searchable list of its devices. The Company arrives as the
 * Serializable "model" extra and fills the header texts. requestData then posts the company's id
 * with the search box text and replaces dataArr with the GameDevice rows returned. Each edit of
 * the search box calls requestData again, and the shared requestCount lets only the latest reply
 * change the list. Tapping a device opens DeviceDetailActivity, and tapping the background or
 * pressing Enter hides the keyboard.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.CompanyDeatilAdapter;
import hxkj.jgpt.domain.Company;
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

public class CompanyDetailActivity extends Activity {

    private TextView title_back;
    private LinearLayout rootView;
    private EditText search_input;
    private TextView title_text;
    private TextView detail_text;
    private TextView name_text;
    private TextView tell_text;
    private ListView listView;
    /**
     * Filled only by the latest successful reply, in the order the server sends.
     */
    private ArrayList dataArr = new ArrayList();   //数据数组
    private CompanyDeatilAdapter adpter;    //adapter
    private boolean isRequest = false;  //是否正在请求数据
    /**
     * Counts the requests sent. Only the reply to the latest one is shown, so an older search that
     * answers late does not replace the list of the current text.
     */
    private int requestCount = 0;

    private Company model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        // Expects the Company that CompanyListActivity.gotoDetail puts under "model"; its id is
        // sent with every request.
        model = (Company)this.getIntent().getSerializableExtra("model");

        rootView = (LinearLayout)findViewById(R.id.company_detail_acitvity);
        title_back = (TextView)findViewById(R.id.title_back);
        search_input = (EditText)findViewById(R.id.search_input);

        title_text = (TextView)findViewById(R.id.title_text);
        detail_text = (TextView)findViewById(R.id.detail_text);
        name_text = (TextView)findViewById(R.id.name_text);
        tell_text = (TextView)findViewById(R.id.tell_text);

        listView = (ListView)findViewById(R.id.mylv);
        adpter = new CompanyDeatilAdapter(this);
        // dataArr is passed to the adapter only here; later replies edit this same list in place
        // and call notifyDataSetChanged without passing it again.
        adpter.updateDataSouce(dataArr);
        listView.setAdapter(adpter);
        listView.setDividerHeight(0);

        addClickListener();

        title_text.setText(model.getCompany());
        detail_text.setText(model.getCompanyAddr());
        name_text.setText("联系人："+model.getContactPerson());
        tell_text.setText("联系电话: " +model.getContactPhone());
        // The first request goes out with the search box still empty.
        requestData();
    }

    /**
     * 收起键盘
     */
    private void closeKeyboard(){
        // Any view in this window can supply the token; title_back's is used.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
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
                // Each change in the text sends a new request, with no delay or cancellation. If
                // replies arrive out of order, only the latest request's reply is shown.
                requestData();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        search_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // The method returns false so the EditText still handles the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    closeKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * 跳转设备详情页面
     */
    public void gotoDetail(GameDevice model){
        // Hides the keyboard before leaving for the device page.
        closeKeyboard();
        Intent it = new Intent(this, DeviceDetailActivity.class);
        it.putExtra("model", model);
        startActivity(it);
    }

    /**
     *  请求公司设备列表
     */
    private void requestData(){
        String url = "client/getDeviceListByCompanyId";

        JSONObject json = new JSONObject();
        try {
            json.put("companyId", model.getId());
            // The current search text filters by device name; an empty box is sent as an empty
            // string.
            json.put("deviceName", search_input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        isRequest = true;
        // Example: typing a, then ab, sends requests 1 and 2. If request 1 answers last, 1 != 2
        // and its reply is dropped.
        final int requestNumber = ++requestCount;

        HttpRequestUtil.post(this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // An out-of-date reply returns before it touches isRequest or the list.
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
                Log.i("vvv", "查询过审设备公司设备列表结果="+result);

                try {
                    JSONObject resultJson = new JSONObject(result);
                    if(resultJson.getString("state").equals("success")) {
                        //成功
                        JSONArray jsonDataArr = resultJson.getJSONArray("data");
                        // The list is replaced, not appended to, because each reply answers the
                        // whole current search.
                        dataArr.clear();

                        for(int j=0;j<jsonDataArr.length();j++){
                            JSONObject tmpJSON = jsonDataArr.getJSONObject(j);
                            GameDevice model = new GameDevice();
                            model.modelWithJSONObject(tmpJSON);
                            dataArr.add(model);
                        }
                        adpter.notifyDataSetChanged();
                    }else{
                        ToastUtil.showToast(CompanyDetailActivity.this, resultJson.getString("message"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the list keeps its previous rows.
                    e.printStackTrace();
                }
            }

            // Failures are not checked against requestCount, so any failed request shows the
            // network-error toast and leaves the list as it is.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                isRequest = false;
                ToastUtil.showToast(CompanyDetailActivity.this, "网络错误");
            }
        }));
    }
}
