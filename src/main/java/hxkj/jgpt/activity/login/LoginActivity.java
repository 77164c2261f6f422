/*
 * Drives sign-in from stored preferences and the form. onCreate restores the "User_info" values,
 * then either rechecks a saved token through getSavedUserInfo or, when auto-login is set and both
 * fields are filled, calls login. login validates the input and hands off to loginRequest, which
 * trades the credentials for a token, saves the account through saveAccount and then calls
 * getUserInfo. Both user-info paths end in userInfoResult, which fills HXUser.getUser() and
 * User.getUser(), stores the token and opens MainTabBarActivity. The isRequest flag and
 * setViewEnabled together mark one request chain in flight, and each failure branch resets both.
 */
package hxkj.jgpt.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.activity.SelectServiceActivity;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.model.LaunchModel;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登录，也是启动页。上次登录保存的 token 还在时直接取用户信息进入主页；
 * 记住密码时填入保存的账号和密码，自动登录时直接用它们登录。
 */
public class LoginActivity extends Activity implements NotificationHandle {
    /**
     * Notification name this activity listens for; posting it makes receiveNotification reload the
     * server config and refresh the region label.
     */
    public static final String SelectServerNotification = "SelectServerNotification";

    private EditText account_ed;
    private EditText password_ed;
    private CheckBox remember_pwd_cb;
    private CheckBox auto_login_cb;
    private Button login_bt;
    private Button sms_login_bt;
    private Button registerBt;
    private Button forgetPasswordBt;
    private Button server_bt;
    private TextView server_name_text;

    /**
     * True from the first request of a chain until its last callback. login() refuses to start
     * while it is set, because setViewEnabled never disables login_bt.
     */
    private boolean isRequest = false;//正在请求中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //读取已配置的服务器
        LaunchModel.getInstance().init(this);

        account_ed = (EditText) findViewById(R.id.account_ed);
        password_ed = (EditText) findViewById(R.id.password_ed);
        remember_pwd_cb = (CheckBox) findViewById(R.id.remember_pwd_cb);
        auto_login_cb = (CheckBox) findViewById(R.id.auto_login_cb);
        login_bt = (Button) findViewById(R.id.login_bt);
        sms_login_bt = (Button) findViewById(R.id.sms_login_bt);
        registerBt = (Button) findViewById(R.id.register_bt);
        forgetPasswordBt = (Button) findViewById(R.id.forgetPasswordBt);
        server_bt = (Button) findViewById(R.id.server_bt);
        server_name_text = (TextView) findViewById(R.id.server_name_text);

        // Reads the region from the config loaded by the init call just above, so init must run
        // first.
        server_name_text.setText(LaunchModel.getInstance().getRegion_name());
        //服务器配置成功后刷新服务器名称
        NotificationCenter.getInstance().addListener(this, SelectServerNotification);

        addClickListener();

        // Same file and keys that saveAccount and userInfoResult write; on a first launch the
        // defaults false and "" apply.
        SharedPreferences sharedPreferences = getSharedPreferences("User_info", Activity.MODE_PRIVATE);
        boolean isRememberPwd = sharedPreferences.getBoolean("isRememberPwd", false);
        boolean isAutoLogin = sharedPreferences.getBoolean("isAutoLogin", false);
        remember_pwd_cb.setChecked(isRememberPwd);
        auto_login_cb.setChecked(isAutoLogin);
        // The fields are filled only when the password was remembered. Auto-login without
        // remember-password therefore finds empty fields and does nothing below.
        if (isRememberPwd) {
            account_ed.setText(sharedPreferences.getString("id", ""));
            password_ed.setText(sharedPreferences.getString("password", ""));
        }

        // A stored token takes priority over auto-login: when one exists, the credentials are not
        // resent even if isAutoLogin is set.
        String token = sharedPreferences.getString("user_token", "");
        if (token.length() > 0) {
            //上次登录的token还在，直接获取用户信息
            HttpRequestUtil.setToken(token);
            getSavedUserInfo();
        } else if (isAutoLogin && account_ed.getText().length() > 0 && password_ed.getText().length() > 0) {
            login();
        }
    }

    private void addClickListener() {
        // A tap on the bare background of the root layout hides the soft keyboard for whichever
        // field opened it.
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_login);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        login_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        sms_login_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, SMSLoginActivity.class);
                startActivity(it);
                // Unlike the register, forgot-password and server buttons, switching to SMS login
                // finishes this activity, so Back from there does not return here.
                finish();
            }
        });

        registerBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, RegisterOneActivity.class);
                startActivity(it);
            }
        });

        forgetPasswordBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(it);
            }
        });

        server_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, SelectServiceActivity.class);
                startActivity(it);
            }
        });
    }

    /**
     * 检查输入后登录：注销过的账号不能再登录，未配置服务器时先去配置。
     */
    private void login() {
        String account = account_ed.getText().toString();
        SharedPreferences sharedPreferences = getSharedPreferences("User_info", Activity.MODE_PRIVATE);
        // The checks run in order and only the first failing one shows a toast. The in-flight
        // check comes first so that repeated taps during a request do not start a second chain.
        if (isRequest) {
            ToastUtil.showToast(LoginActivity.this, "正在登录中");
        } else if (account.length() == 0) {
            ToastUtil.showToast(LoginActivity.this, "用户名不能为空");
        } else if (password_ed.getText().toString().length() == 0) {
            ToastUtil.showToast(LoginActivity.this, "密码不能为空");
        } else if (!LaunchModel.getInstance().isConfig()) {
            ToastUtil.showToast(LoginActivity.this, "请先配置服务器");
        } else if (account.equals(sharedPreferences.getString("zhuxiaoAccount", ""))) {
            ToastUtil.showToast(LoginActivity.this, "该账号已注销");
        } else {
            loginRequest();
        }
    }

    /**
     * Locks or unlocks the inputs and secondary buttons around a request. login_bt and both check
     * boxes are left as they are, so the isRequest check in login() is what blocks a second
     * attempt.
     */
    public void setViewEnabled(boolean flag) {
        account_ed.setEnabled(flag);
        password_ed.setEnabled(flag);
        sms_login_bt.setEnabled(flag);
        registerBt.setEnabled(flag);
        forgetPasswordBt.setEnabled(flag);
        server_bt.setEnabled(flag);
    }

    /**
     * 第一步用账号和密码换取token，第二步getUserInfo获取用户信息。
     */
    private void loginRequest() {
        String url = "client/userLogin";
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only logged, and the request still goes out with whatever fields
        // were put.
        try {
            jsonObject.put("username", account_ed.getText().toString());
            jsonObject.put("password", password_ed.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Locked here and unlocked in every failure branch below. On success the views stay locked
        // until getUserInfo's callback, which carries the chain on.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(LoginActivity.this, url, jsonObject,
                new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject resultJson = new JSONObject(new String(responseBody, "UTF-8"));
                            if (resultJson.getString("state").equals("success")) {
                                // The "data" field is the token itself. It is set before
                                // getUserInfo because userInfoResult reads it back through
                                // getToken when saving it.
                                HttpRequestUtil.setToken(resultJson.getString("data"));
                                // Runs before user info is fetched, so the account and check-box
                                // choices are saved even if that second step fails.
                                saveAccount();
                                getUserInfo();
                            } else {
                                setViewEnabled(true);
                                isRequest = false;
                                ToastUtil.showToast(LoginActivity.this, resultJson.getString("message"));
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                            setViewEnabled(true);
                            isRequest = false;
                            ToastUtil.showToast(LoginActivity.this, "返回数据错误");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(LoginActivity.this, "网络错误");
                    }
                }));
    }

    /**
     * 保存账号；记住密码时保存密码，否则删除已保存的密码。
     */
    private void saveAccount() {
        // Writes "id", "password", "isRememberPwd" and "isAutoLogin", which onCreate reads back on
        // the next launch.
        SharedPreferences.Editor editor = getSharedPreferences("User_info", Activity.MODE_PRIVATE).edit();
        editor.putString("id", account_ed.getText().toString());
        if (remember_pwd_cb.isChecked()) {
            editor.putString("password", password_ed.getText().toString());
        } else {
            // Unticking remember-password removes any password saved earlier instead of leaving it
            // in place.
            editor.remove("password");
        }
        editor.putBoolean("isRememberPwd", remember_pwd_cb.isChecked());
        editor.putBoolean("isAutoLogin", auto_login_cb.isChecked());
        editor.commit();
    }

    /**
     * Second step after loginRequest. It neither sets isRequest nor locks the views itself,
     * relying on loginRequest having done both, and ends the chain in both callbacks.
     */
    private void getUserInfo() {
        String url = "client/userInfo";
        HttpRequestUtil.get(LoginActivity.this, url, new RequestParams(),
                new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Unlocked before parsing. On success the activity is finishing anyway,
                        // and on a refused result the form is ready for another try.
                        setViewEnabled(true);
                        isRequest = false;
                        userInfoResult(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(LoginActivity.this, "网络错误");
                    }
                }));
    }

    /**
     * 用保存的token获取用户信息。token失效时只删除它，停留在登录页（不走强制退出）。
     */
    private void getSavedUserInfo() {
        String url = "client/userInfo";
        setViewEnabled(false);
        isRequest = true;
        // Uses the library's plain handler with no context argument, unlike the two
        // CustomAsyncHttpResponseHandler requests above.
        HttpRequestUtil.get(url, new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest = false;
                // A false result means a server refusal or an unparsable body. It drops the token
                // both from preferences and from HttpRequestUtil, so the next launch skips this
                // path.
                if (!userInfoResult(responseBody)) {
                    SharedPreferences.Editor editor = getSharedPreferences("User_info", Activity.MODE_PRIVATE).edit();
                    editor.remove("user_token");
                    editor.commit();
                    HttpRequestUtil.clearToken();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure keeps the saved token, so the next launch tries it again.
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(LoginActivity.this, "网络错误");
            }
        });
    }

    /**
     * 用户信息填入HXUser和User，保存token，进入主页。返回是否成功。
     */
    private boolean userInfoResult(byte[] responseBody) {
        // Shared by both user-info paths. It returns true only after a "success" state and false
        // after a server message or a parse error; for a parse error the exception is only logged
        // and no toast appears.
        try {
            String result = new String(responseBody, "UTF-8");
            Log.i("vvv", "登录结果=" + result);
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.getString("state").equals("success")) {
                JSONObject userData = resultJson.getJSONObject("data");
                HXUser.getUser().userWithModel(userData);
                User.getUser().modelWithJsonObject(userData);

                SharedPreferences.Editor editor = getSharedPreferences("User_info", Activity.MODE_PRIVATE).edit();
                // Saves whatever token HttpRequestUtil holds, either the one just obtained by
                // loginRequest or the one restored in onCreate, so a later launch can skip the
                // password.
                editor.putString("user_token", HttpRequestUtil.getToken());
                editor.commit();

                Intent it = new Intent(LoginActivity.this, MainTabBarActivity.class);
                startActivity(it);
                // Finishing takes the login screen off the back stack, so Back from the main
                // screen does not return to it.
                finish();
                ToastUtil.showToast(LoginActivity.this, "登录成功");
                return true;
            }
            ToastUtil.showToast(LoginActivity.this, resultJson.getString("message"));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        if (notification.getNotificationName().equals(SelectServerNotification)) {
            // Re-reads the server configuration, which the selection screen has changed, before
            // showing the new region name.
            LaunchModel.getInstance().init(this);
            server_name_text.setText(LaunchModel.getInstance().getRegion_name());
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the addListener call in onCreate.
        NotificationCenter.getInstance().removeListener(this, SelectServerNotification);
        super.onDestroy();
    }
}
