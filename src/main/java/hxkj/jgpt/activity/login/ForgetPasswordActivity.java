/*
 * First step of a password reset: the user enters a phone number, asks for an SMS code, and
 * submits phone and code for server validation before moving to ForgetPasswordTwoActivity with
 * both values as extras. While TimerModel says no new code may be sent, a countdown button
 * replaces the send button. A background thread polls TimerModel each second to update that label
 * and swap back at zero. isRequest and setViewEnabled bracket each request and are reset in every
 * callback. The activity registers for Set_Password_Success_Notification in onCreate, removes
 * itself in onDestroy, and finishes when the second step posts it.
 */
package hxkj.jgpt.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.model.TimerModel;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements NotificationHandle {

    /**
     * Notification name shared with ForgetPasswordTwoActivity, which posts it after a successful
     * reset so this screen closes too.
     */
    public static String Set_Password_Success_Notification = "Set_Password_Success_Notification";

    private Button title_back;
    private EditText tell_ed;
    private EditText code_ed;
    private Button yz_bt;
    private Button yz_count_down_bt;
    private Button next_bt;

    /**
     * Set while a request is in flight; only the next button checks it, and the send button relies
     * on being disabled by setViewEnabled.
     */
    private boolean isRequest = false;

    /**
     * Loop condition for the countdown thread; volatile so the write in onDestroy is seen by that
     * thread, which then stops after its current sleep.
     */
    private volatile boolean count_down_thread_start = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findView();
        addClickListener();
        // The timer comes from TimerModel.getInstance(), so a countdown started earlier can still
        // be running when this screen opens and is shown again.
        getYZtime();
        NotificationCenter.getInstance().addListener(this, Set_Password_Success_Notification);
    }

    private void findView() {
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("忘记密码");
        tell_ed = (EditText) findViewById(R.id.tell_ed);
        code_ed = (EditText) findViewById(R.id.code_ed);
        yz_bt = (Button) findViewById(R.id.yz_bt);
        yz_count_down_bt = (Button) findViewById(R.id.yz_count_down_bt);
        next_bt = (Button) findViewById(R.id.next_bt);
    }

    private void getYZtime() {
        TimerModel timer = TimerModel.getInstance();
        // init receives this activity before is_can_send is queried; when sending is not yet
        // allowed, the countdown button replaces the send button.
        timer.init(this);
        if (!timer.is_can_send()) {
            yz_bt.setVisibility(View.INVISIBLE);
            yz_count_down_bt.setVisibility(View.VISIBLE);
            startCountDownThread();
        }
    }

    private void startCountDownThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass reads the count, shows it, then sleeps one second; the buttons are
                // swapped back only once a read count is zero or below. Example: counts 2, 1, 0
                // show three labels over about three seconds, and the send button returns after
                // the pass that showed 0.
                while (count_down_thread_start) {
                    try {
                        final int count = TimerModel.getInstance().getCount_down();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                yz_count_down_bt.setText("已发送 " + count);
                            }
                        });
                        Thread.sleep(1000);
                        if (count > 0)
                            continue;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                yz_bt.setVisibility(View.VISIBLE);
                                yz_count_down_bt.setVisibility(View.INVISIBLE);
                            }
                        });
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        yz_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_tell = isMobile(tell_ed.getText().toString());
                if (!is_tell) {
                    ToastUtil.showToast(ForgetPasswordActivity.this, "请输入正确的手机号");
                } else {
                    requestYzCode();
                }
            }
        });

        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second validation while one is pending; the button is also
                // disabled for that time.
                if (isRequest) {
                    ToastUtil.showToast(ForgetPasswordActivity.this, "正在请求中");
                } else {
                    checkYZCode();
                }
            }
        });
    }

    private void checkYZCode() {
        String url = "api/common/v1/captcha/valid";
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent with whatever
            // fields were set.
            jsonObject.put("phone", tell_ed.getText().toString());
            jsonObject.put("captcha", code_ed.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Buttons are disabled before the post and re-enabled at the top of both callbacks, so a
        // malformed response still leaves the screen usable.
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
                Log.i("vvv", "验证忘记密码短信结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // getString throws when state or message is missing, which lands in the catch
                    // below with a generic data error toast.
                    if (resultJson.getString("state").equals("success")) {
                        Intent it = new Intent(ForgetPasswordActivity.this, ForgetPasswordTwoActivity.class);
                        // Phone and code are read from the fields again when the response arrives;
                        // setViewEnabled does not disable the text fields.
                        it.putExtra("code", code_ed.getText().toString());
                        it.putExtra("tell", tell_ed.getText().toString());
                        startActivity(it);
                    } else {
                        ToastUtil.showToast(ForgetPasswordActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ForgetPasswordActivity.this, "返回数据错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(ForgetPasswordActivity.this, "网络错误");
            }
        }));
    }

    private void requestYzCode() {
        // The phone number is sent as the last path segment, with type=login as a query parameter.
        String url = "api/common/v1/captcha/" + tell_ed.getText().toString();
        RequestParams params = new RequestParams();
        params.put("type", "login");
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.get(this, url, params, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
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
                Log.i("vvv", "发送忘记密码短信结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(ForgetPasswordActivity.this, "已发送");
                        // Starts the shared countdown, then shows the countdown button and the
                        // thread that mirrors it.
                        TimerModel.getInstance().startCountDown();
                        yz_bt.setVisibility(View.INVISIBLE);
                        yz_count_down_bt.setVisibility(View.VISIBLE);
                        startCountDownThread();
                    } else {
                        ToastUtil.showToast(ForgetPasswordActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ForgetPasswordActivity.this, "返回数据错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(ForgetPasswordActivity.this, "网络错误");
            }
        }));
    }

    /**
     * Disables the send, next and back buttons but leaves both text fields editable.
     */
    private void setViewEnabled(boolean enabled) {
        yz_bt.setEnabled(enabled);
        next_bt.setEnabled(enabled);
        title_back.setEnabled(enabled);
    }

    /**
     * Accepts exactly eleven digits: one of the listed three-digit prefixes followed by eight
     * digits. The prefixes include 13x, 15x except 154, 166, 170 to 178, 18x, 198, 199, 145 and
     * 147. Example: "13800000000" matches, while "15400000000" and the ten-digit "1380000000" do
     * not.
     */
    public boolean isMobile(String mobile) {
        String regExp = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown thread; it exits at its next loop check, after at most one sleep.
        count_down_thread_start = false;
        // Undoes the registration made in onCreate.
        NotificationCenter.getInstance().removeListener(this, Set_Password_Success_Notification);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // Only the reset-success name is acted on; finishing here closes the first step once the
        // second step has succeeded.
        if (notification.getNotificationName().equals(Set_Password_Success_Notification)) {
            this.finish();
        }
    }
}
