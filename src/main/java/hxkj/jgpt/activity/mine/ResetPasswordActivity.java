/*
 * Lets the user change their password by giving the current one and the new one twice. onCreate
 * binds the three password fields and the submit button, then addClickListener wires the handlers.
 * The submit handler checks the input before commitRequest posts the old and new password. The
 * isRequest flag and setViewEnabled lock the form while a post is outstanding, and both response
 * callbacks unlock it first, so the form can be used again after a failure.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import hxkj.jgpt.R;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity {
    private Button title_back;
    private EditText password_ed,new_password_ed,conf_new_password_ed;
    private Button commit_bt;
    /**
     * True from the moment commitRequest starts a post until either callback runs; the submit
     * handler checks it first, so a second tap while waiting only shows a toast instead of sending
     * a duplicate request.
     */
    private boolean isRequest=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        title_back = (Button)findViewById(R.id.title_back);
        title_back.setText("重置密码");
        password_ed = (EditText)findViewById(R.id.password_ed);
        new_password_ed = (EditText)findViewById(R.id.new_password_ed);
        conf_new_password_ed = (EditText)findViewById(R.id.conf_new_password_ed);
        commit_bt = (Button)findViewById(R.id.commit_bt);
        addClickListener();
    }

    /**
     * Must run after onCreate has bound the views, since the listeners use title_back and
     * commit_bt directly.
     */
    private void addClickListener(){
        RelativeLayout root_view = (RelativeLayout)findViewById(R.id.reset_password_activity);
        // Tapping empty space on the root layout hides the soft keyboard, using the tapped view's
        // window token.
        root_view.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        title_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: pending request, empty
                // current password, empty new password, then new and confirmation differing. An
                // empty confirmation has no check of its own; with new "abc" and confirmation ""
                // the equals test fails and the mismatch toast appears.
                if(isRequest){
                    ToastUtil.showToast(ResetPasswordActivity.this,"正在请求中");
                }else if(password_ed.length()==0){
                    ToastUtil.showToast(ResetPasswordActivity.this,"当前密码不能为空");
                }else if(new_password_ed.length()==0){
                    ToastUtil.showToast(ResetPasswordActivity.this,"新密码不能为空");
                }else if(!new_password_ed.getText().toString().equals(conf_new_password_ed.getText().toString())){
                    ToastUtil.showToast(ResetPasswordActivity.this,"两次输入的新密码不一致");
                }else{
                    commitRequest();
                }
            }
        });
    }

    private void commitRequest(){
        String url = "client/reSetPassword";
        // The body carries only the two passwords; the confirmation is never sent, since it was
        // already compared locally.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldPassWord",password_ed.getText().toString());
            jsonObject.put("newPassWord",new_password_ed.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The fields are disabled and the flag set before the post, so no edits or repeat submits
        // can happen while it is in flight.
        setViewEnabled(false);
        isRequest=true;
        HttpRequestUtil.post(this,url, jsonObject,new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Unlock first so the form works again whether or not the body below parses.
                setViewEnabled(true);
                isRequest=false;
                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","重置密码结果="+result);
                try {
                    // The reply must be JSON with a "state" string; only "success" closes the
                    // screen, and any other state shows the server's "message". A missing key or
                    // malformed JSON only prints a stack trace, so no toast is shown.
                    JSONObject resultJson = new JSONObject(result);
                    if(resultJson.getString("state").equals("success")){
                        ToastUtil.showToast(ResetPasswordActivity.this,"修改成功");
                        finish();
                    }else{
                        ToastUtil.showToast(ResetPasswordActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any transport failure restores the form and shows a generic network error
                // without reading the body.
                setViewEnabled(true);
                isRequest=false;
                ToastUtil.showToast(ResetPasswordActivity.this,"网络错误");
            }
        }));
    }

    /**
     * Toggles only the three text fields; the submit button stays enabled and relies on isRequest
     * to ignore taps.
     */
    private void setViewEnabled(boolean is_enabled){
        password_ed.setEnabled(is_enabled);
        new_password_ed.setEnabled(is_enabled);
        conf_new_password_ed.setEnabled(is_enabled);
    }
}
