/*
 * Lets the user enter a server code and resolve it to a named server. On start it fills the code
 * and name fields from the Server_info preferences. Pressing the config button posts the code to
 * the load endpoint with the inputs disabled. A status of "1" saves the code, region code and
 * name, passes the region code to LaunchModel, broadcasts the name as SelectServerNotification and
 * closes the screen; any other status shows the server's message. Closing by the title button or
 * the system back key goes through back, which also cancels pending HTTP requests.
 */
package hxkj.jgpt.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.model.LaunchModel;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectServiceActivity extends Activity {
    private Button title_back,config_bt;
    private LinearLayout rootView;
    private EditText server_num_edit_text;
    private TextView server_name_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        rootView=(LinearLayout)findViewById(R.id.activity_select_service);
        title_back=(Button)findViewById(R.id.title_back);
        server_num_edit_text=(EditText)findViewById(R.id.server_num_edit_text);
        server_name_text=(TextView)findViewById(R.id.server_name_text);
        config_bt=(Button)findViewById(R.id.config_bt);

        // Both values default to an empty string, and the name is shown only when a saved code
        // exists, so a stored name without a code is not displayed.
        SharedPreferences sharedPreferences = getSharedPreferences("Server_info",
                Activity.MODE_PRIVATE);
        String current_server_code= sharedPreferences.getString("current_server_code","");
        String current_server_name=sharedPreferences.getString("current_server_name","");
        if(!current_server_code.equals("")){
            server_num_edit_text.setText(current_server_code);
            server_name_text.setText(current_server_name);
        }


        addClickListener();
    }
    //后退
    private void back(){
        // Every close path runs through here, so leaving the screen always calls
        // HttpRequestUtil.cancelAll right after finish.
        finish();
        HttpRequestUtil.cancelAll();
    }

    private void addClickListener(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        rootView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击空白处软键盘消失
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        config_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    //设置UI交互状态
    private void setViewEnable(boolean isEnable) {
        // Disabling the code field while a request is in flight keeps its text equal to the code
        // that was sent, which the success handler saves.
        server_num_edit_text.setEnabled(isEnable);
        config_bt.setEnabled(isEnable);
    }
    //根据服务器代码查询服务器信息
    private void requestData()  {
        //判空
        if(server_num_edit_text.getText().length()==0){
            // An empty field sends no request and leaves the inputs enabled.
            ToastUtil.showToast(this, "请输入服务器代码");
        }
        else {
            String url = "public/index.php/api/android/load";
            RequestParams params = new RequestParams();
            params.put("bm", server_num_edit_text.getText().toString());
            // The inputs are disabled before posting and re-enabled in both onSuccess and
            // onFailure, so every completed response unlocks the screen.
            setViewEnable(false);
            ToastUtil.showToast(SelectServiceActivity.this, "正在请求");
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
                // 当请求成功回来
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The inputs are re-enabled before parsing, so a malformed body still leaves
                    // the screen usable.
                    ToastUtil.cancelToast();
                    setViewEnable(true);
                    String result = null;
                    try {
                        result = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv","查询服务器结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // Status is compared as the string "1", and any other value takes the
                        // error branch. A missing status, data, name or xzqy field throws
                        // JSONException, which shows the generic failure toast instead.
                        if (resultJson.getString("status").equals("1")) {
                            JSONObject tmpJSON=resultJson.getJSONObject("data");
                            String  server_name=tmpJSON.getString("name");
                            String  server_region_code=tmpJSON.getString("xzqy");
                            server_name_text.setText(server_name);
                            ToastUtil.showToast(SelectServiceActivity.this, "配置成功");
                            SharedPreferences mySharedPreferences = getSharedPreferences("Server_info",
                                    Activity.MODE_PRIVATE);
                            //获取编辑器
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            //用putString的方法保存数据
                            editor.putString("current_server_code", server_num_edit_text.getText().toString());
                            editor.putString("current_server_region_code",server_region_code);
                            editor.putString("current_server_name",server_name);
                            // commit writes synchronously, so all three values are stored before
                            // LaunchModel is updated and the notification is posted.
                            editor.commit();
                            LaunchModel.getInstance().setRegion_code(server_region_code);
                            //代码成功
                            //刷新
                            NotificationCenter.getInstance().postNotification("SelectServerNotification",server_name);
                            // Closing here also cancels any other pending requests through back.
                            back();

                        } else {
                            ToastUtil.showToast(SelectServiceActivity.this, resultJson.getString("message"));
                            //清空view
                            server_name_text.setText("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("vvv", "解析服务器列表结果异常" + e);
                        ToastUtil.showToast(SelectServiceActivity.this, "请求服务器列表失败");
                    }
                }

                @Override
                // 当请求失败回来
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    // A network failure leaves the displayed name and the saved preferences
                    // unchanged.
                    ToastUtil.cancelToast();
                    ToastUtil.showToast(SelectServiceActivity.this, "网络错误");
                    setViewEnable(true);
                }
            });
        }}

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; back itself closes the screen with finish and then
        // cancels pending requests.
        back();
    }
}
