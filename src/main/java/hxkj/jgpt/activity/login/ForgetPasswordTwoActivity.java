/*
 * Second step of a password reset: takes the phone number and SMS code passed by
 * ForgetPasswordActivity and checks that the new password is non-empty and typed the same twice.
 * It then posts all three values to the reset endpoint. On a success state it broadcasts
 * ForgetPasswordActivity.Set_Password_Success_Notification so the first step closes, then finishes
 * itself; any other state shows the server message. isRequest and setViewEnabled keep a second
 * submit from starting while one is pending.
 */
package hxkj.jgpt.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hxkj.jgpt.R;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordTwoActivity extends Activity {

    private Button title_back;
    private EditText password_ed;
    private EditText conf_password_ed;
    private Button commit_bt;

    private boolean isRequest = false;
    /**
     * These defaults are replaced in onCreate by getStringExtra, which gives null when an extra is
     * absent.
     */
    private String tell = "";
    private String yz_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_two);
        yz_code = getIntent().getStringExtra("code");
        tell = getIntent().getStringExtra("tell");
        findView();
        addCLickListener();
    }

    private void findView() {
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("忘记密码");
        password_ed = (EditText) findViewById(R.id.password_ed);
        conf_password_ed = (EditText) findViewById(R.id.conf_password_ed);
        commit_bt = (Button) findViewById(R.id.commit_bt);
    }

    private void addCLickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked before matching, so two empty fields report the
                // empty-password message; a password of only spaces passes both checks.
                if (password_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(ForgetPasswordTwoActivity.this, "密码不能为空");
                } else if (!password_ed.getText().toString().equals(conf_password_ed.getText().toString())) {
                    ToastUtil.showToast(ForgetPasswordTwoActivity.this, "两次密码不一致");
                } else {
                    requestCommit();
                }
            }
        });
    }

    private void requestCommit() {
        // setViewEnabled leaves commit_bt enabled, so this flag is what stops a second submit
        // while the first is pending.
        if (isRequest) {
            ToastUtil.showToast(this, "正在请求");
        } else {
            String url = "client/forgetPassWord";
            JSONObject jsonObject = new JSONObject();
            try {
                // The SMS code validated in the first step is sent again together with the phone.
                jsonObject.put("code", yz_code);
                jsonObject.put("phone", tell);
                jsonObject.put("password", password_ed.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Fields and the back button are disabled for the request; both callbacks re-enable
            // them before anything else, so a parse failure does not leave them locked.
            setViewEnabled(false);
            isRequest = true;
            HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    setViewEnabled(true);
                    isRequest = false;
                    String result = null;
                    try {
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv", "修改密码结果=" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getString("state").equals("success")) {
                            ToastUtil.showToast(ForgetPasswordTwoActivity.this, "密码重置成功");
                            // Posted before finish so the listening first step closes as well,
                            // taking the user back past both reset screens.
                            NotificationCenter.getInstance().postNotification(ForgetPasswordActivity.Set_Password_Success_Notification, "");
                            finish();
                        } else {
                            setViewEnabled(true);
                            isRequest = false;
                            ToastUtil.showToast(ForgetPasswordTwoActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing state or message key, or an unparsable body, ends here with a
                        // generic data error toast.
                        ToastUtil.showToast(ForgetPasswordTwoActivity.this, "返回数据错误");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(ForgetPasswordTwoActivity.this, "网络错误");
                }
            }));
        }
    }

    /**
     * Disables the back button and both password fields but not commit_bt.
     */
    private void setViewEnabled(boolean enabled) {
        title_back.setEnabled(enabled);
        password_ed.setEnabled(enabled);
        conf_password_ed.setEnabled(enabled);
    }
}
