/*
 * Handles login by phone number and one-time SMS code. A code request disables the form and, on
 * success, starts a shared countdown that a background thread shows on a second button. A login
 * request sends the phone and code, stores the returned token in HttpRequestUtil, then calls
 * getUserInfo. getUserInfo fills the user singletons, saves the token in preferences and opens
 * MainTabBarActivity. The isRequest flag and setViewEnabled are set together before each request
 * and reset in the callbacks, except between login and getUserInfo, where they stay set.
 */
package hxkj.jgpt.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.model.LaunchModel;
import hxkj.jgpt.model.TimerModel;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.PhoneUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views found in onCreate. All of them must be set before addClickListener and
 * setViewEnabled use them.
 */
public class SMSLoginActivity extends Activity {
    private EditText tell_ed;
    private EditText code_ed;
    private Button yz_bt;
    private Button yz_count_down_bt;
    private TextView tip_text;
    private Button registerBt;
    private Button forgetPasswordBt;
    private Button account_login_bt;
    private Button login_finishBt;

    /**
     * True while a code, login or user-info request is running. The login button is not covered by
     * setViewEnabled, so only this flag stops a second login tap from sending another request.
     */
    private boolean isRequest = false;
    /**
     * Cleared in onDestroy so the countdown thread leaves its loop; volatile, so the thread sees it.
     */
    private volatile boolean count_down_thread_start = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, or each of them returns
        // null.
        setContentView(R.layout.activity_smslogin);

        // Gives LaunchModel this activity as its context.
        LaunchModel.getInstance().setParentContext(this);

        tell_ed = (EditText) findViewById(R.id.tell_ed);
        code_ed = (EditText) findViewById(R.id.code_ed);
        yz_bt = (Button) findViewById(R.id.yz_bt);
        yz_count_down_bt = (Button) findViewById(R.id.yz_count_down_bt);
        tip_text = (TextView) findViewById(R.id.tip_text);
        login_finishBt = (Button) findViewById(R.id.login_finish);

        registerBt = (Button) findViewById(R.id.register_bt);
        forgetPasswordBt = (Button) findViewById(R.id.forgetPasswordBt);

        account_login_bt = (Button) findViewById(R.id.account_login_bt);

        addClickListener();

        // TimerModel is a singleton, so a countdown started on an earlier visit is still running
        // when the screen is reopened. If it says no code can be sent yet, the countdown button
        // replaces the send button and the display thread starts again.
        TimerModel timer = TimerModel.getInstance();
        timer.init(this);
        if (!timer.is_can_send()) {
            yz_bt.setVisibility(View.INVISIBLE);
            yz_count_down_bt.setVisibility(View.VISIBLE);

            startCountDownThread();
        }
    }

    /**
     * Wires every button. It needs all fields assigned first, which is why onCreate calls it after
     * the findViewById block.
     */
    private void addClickListener() {
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_smslogin);
        // A tap on the empty background hides the soft keyboard, using the token of the tapped
        // view's window.
        rootView.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        registerBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SMSLoginActivity.this, RegisterOneActivity.class);
                startActivity(it);
            }
        });

        // The phone format is checked before any request. A bad number shows the toast and the
        // hint text and sends nothing.
        yz_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //校验手机号格式
                if (!PhoneUtil.isMobile(tell_ed.getText().toString())) {
                    ToastUtil.showToast(SMSLoginActivity.this, "请输入正确的手机号");
                    tip_text.setVisibility(View.VISIBLE);
                } else {
                    tip_text.setVisibility(View.INVISIBLE);
                    requestYzCode();
                }
            }
        });

        forgetPasswordBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SMSLoginActivity.this, ForgetPasswordActivity.class);
                startActivity(it);
            }
        });

        // finish() closes this screen, so the account login screen replaces it rather than sitting
        // on top of it.
        account_login_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SMSLoginActivity.this, LoginActivity.class);
                startActivity(it);
                finish();
            }
        });

        login_finishBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a running request first, then an empty phone, then an empty
                // code. Only emptiness is checked here, so the phone format is not checked again
                // before login.
                if (isRequest) {
                    ToastUtil.showToast(SMSLoginActivity.this, "正在登录中");
                } else if (tell_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(SMSLoginActivity.this, "手机号不能为空");
                } else if (code_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(SMSLoginActivity.this, "验证码不能为空");
                } else {
                    //请求登录
                    loginRequest();
                }
            }
        });
    }


    /**
     * Requests an SMS code for the typed number, with the number as the last URL segment and
     * type=login as a parameter. Both callbacks re-enable the views before doing anything else.
     */
    private void requestYzCode() {
        String url = "api/common/v1/captcha/" + tell_ed.getText().toString();
        RequestParams params = new RequestParams();
        params.put("type", "login");

        // setViewEnabled turns yz_bt off too, so the code button cannot be tapped again until
        // either callback runs.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.get(SMSLoginActivity.this, url, params,
                new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        setViewEnabled(true);
                        isRequest = false;

                        String result = null;
                        try {
                            // If decoding fails, result stays null and the parse below runs on it.
                            result = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.i("vvv", "发送登录短信结果=" + result);
                        JSONObject resultJson;
                        // The reply must be a JSON object with a "state" field. A missing field or
                        // a body that is not JSON throws JSONException, which shows the data-error
                        // toast.
                        try {
                            resultJson = new JSONObject(result);
                            if (resultJson.getString("state").equals("success")) {
                                ToastUtil.showToast(SMSLoginActivity.this, "已发送");
                                // The countdown is started in TimerModel before the display
                                // thread, so the thread's first read gets the new count and not a
                                // stale or zero value.
                                TimerModel.getInstance().startCountDown();

                                yz_bt.setVisibility(View.INVISIBLE);
                                yz_count_down_bt.setVisibility(View.VISIBLE);
                                startCountDownThread();
                            } else {
                                // On any state other than "success", the server's "message" text
                                // is shown as it is.
                                ToastUtil.showToast(SMSLoginActivity.this, resultJson.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(SMSLoginActivity.this, "返回数据错误");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(SMSLoginActivity.this, "网络错误");
                    }
                }));

    }


    /**
     * 开启倒计时
     */
    private void startCountDownThread() {
        // The thread does not count down by itself. Once a second it reads the count from
        // TimerModel and posts it to the button. All view changes go through runOnUiThread,
        // because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends in two ways: the count reaching zero, or onDestroy clearing the
                // flag. The flag is checked only between iterations, so the thread can outlive the
                // activity by up to one sleep.
                while (count_down_thread_start) {
                    try {
                        // The count is read into a final local so that the posted Runnable shows
                        // the value of this iteration.
                        final int count = TimerModel.getInstance().getCount_down();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                yz_count_down_bt.setText("已发送 " + count);
                            }
                        });
                        // The check comes after the sleep, so zero stays on screen for one second
                        // first. For example, with a count of 1, the button shows 1, the thread
                        // sleeps, reads 0, shows 0, sleeps again, then swaps back to the send
                        // button and stops.
                        Thread.sleep(1000);
                        if (count <= 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    yz_bt.setVisibility(View.VISIBLE);
                                    yz_count_down_bt.setVisibility(View.INVISIBLE);
                                }
                            });
                            break;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged. The loop goes on while the flag is still
                        // true.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Turns the input fields, the code button and the navigation buttons on or off as one group
     * while a request is running. The login button is not included.
     */
    public void setViewEnabled(boolean flag) {
        tell_ed.setEnabled(flag);
        code_ed.setEnabled(flag);
        yz_bt.setEnabled(flag);

        registerBt.setEnabled(flag);
        forgetPasswordBt.setEnabled(flag);

        account_login_bt.setEnabled(flag);
    }

    /**
     * First login step. It posts phone, type "3" and code as JSON. On success the views stay
     * disabled and isRequest stays true until getUserInfo finishes, so nothing can be tapped
     * between the two requests.
     */
    private void loginRequest() {
        String url = "client/userLogin";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", tell_ed.getText().toString());
            jsonObject.put("type", "3");
            jsonObject.put("code", code_ed.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the failure paths below re-enable the form. The success path leaves that to
        // getUserInfo.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(SMSLoginActivity.this, url, jsonObject,
                new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String result = null;
                        try {
                            result = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        JSONObject resultJson;
                        try {
                            resultJson = new JSONObject(result);
                            if (resultJson.getString("state").equals("success")) {
                                // The token is the "data" field of the reply. It is stored in
                                // HttpRequestUtil before getUserInfo runs, and getUserInfo later
                                // reads it back with getToken to save it.
                                String token = resultJson.getString("data");
                                HttpRequestUtil.setToken(token);
                                getUserInfo();
                            } else {
                                // A rejected login, a bad reply or a network error all unlock the
                                // form here, because no second request follows.
                                setViewEnabled(true);
                                isRequest = false;
                                ToastUtil.showToast(SMSLoginActivity.this, resultJson.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setViewEnabled(true);
                            isRequest = false;
                            ToastUtil.showToast(SMSLoginActivity.this, "返回数据错误");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(SMSLoginActivity.this, "网络错误");
                    }
                }));
    }

    /**
     * Second login step. It fills the shared HXUser and User from the response data and saves the token in
     * the "User_info" preferences so it is there on the next start.
     */
    private void getUserInfo() {
        String url = "client/userInfo";
        RequestParams params = new RequestParams();

        // The request has no parameters. The user is identified only by the token HttpRequestUtil
        // now holds.
        HttpRequestUtil.get(SMSLoginActivity.this, url, params,
                new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The form is unlocked as soon as a reply arrives, so a rejected reply
                        // leaves the user on this screen able to try again.
                        setViewEnabled(true);
                        isRequest = false;

                        String result = null;
                        try {
                            result = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.i("vvv", "登录结果=" + result);
                        JSONObject resultJson;
                        try {
                            resultJson = new JSONObject(result);
                            if (resultJson.getString("state").equals("success")) {
                                // The same "data" object fills both HXUser and User, so both are
                                // set from one reply.
                                JSONObject userData = resultJson.getJSONObject("data");
                                HXUser user = HXUser.getUser();
                                user.userWithModel(userData);
                                User.getUser().modelWithJsonObject(userData);

                                SharedPreferences mySharedPreferences = getSharedPreferences("User_info",
                                        Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySharedPreferences.edit();
                                // commit() writes at once and returns only when done, so the token
                                // is saved before the main screen opens.
                                editor.putString("user_token", HttpRequestUtil.getToken());
                                editor.commit();

                                // finish() removes this screen, so Back from the main screen does
                                // not return to login.
                                Intent it = new Intent(SMSLoginActivity.this, MainTabBarActivity.class);
                                startActivity(it);
                                finish();

                                ToastUtil.showToast(SMSLoginActivity.this, "登录成功");
                            } else {
                                ToastUtil.showToast(SMSLoginActivity.this, resultJson.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(SMSLoginActivity.this, "返回数据错误");
                        }
                    }

                    // A network failure here unlocks the form that loginRequest left disabled.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(SMSLoginActivity.this, "网络错误");
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag is how the countdown thread is told to stop. The field is never set
        // back to true, but a new instance of this activity starts with it true.
        count_down_thread_start = false;
        super.onDestroy();
    }
}
