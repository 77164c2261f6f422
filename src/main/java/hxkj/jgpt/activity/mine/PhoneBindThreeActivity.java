/*
 * Collects a new phone number and an SMS code, requests a code for that number, and submits both
 * to rebind the account's phone. onCreate wires the buttons and, when the TimerModel instance
 * reports that sending is not allowed, shows the countdown button and starts the countdown thread.
 * A successful code request starts a countdown in TimerModel and a background thread that reads it
 * once a second and updates the countdown button on the UI thread. Both requests disable the
 * action buttons and set isRequest until a callback runs. On a successful rebind the user's stored
 * mobile is updated, PhoneBindOneActivity.Bind_Phone_Success_Notification is posted so listening
 * screens close, and this screen finishes.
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

import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.model.TimerModel;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.PhoneUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换绑定中 输入新手机号码界面
 */

public class PhoneBindThreeActivity extends Activity {

    /**
     * Title-bar back button; it is disabled with the other actions while a request is running, so
     * the user cannot leave mid-request.
     */
    private Button title_back;

    /**
     * tell_ed holds the new number and code_ed the SMS code; both are read when a request is
     * built, not kept in fields of their own.
     */
    private EditText tell_ed,code_ed;

    /**
     * yz_bt and yz_count_down_bt share one slot: exactly one of them is made visible, and the
     * countdown thread swaps them back when the count reaches zero.
     */
    private Button yz_bt,yz_count_down_bt,next_bt;

    /**
     * Set true just before each request and cleared in both success and failure callbacks; only
     * next_bt checks it, while yz_bt relies on being disabled.
     */
    private boolean isRequest = false;

    /**
     * Written on the UI thread in onDestroy and read by the countdown thread's loop, hence
     * volatile; once false the loop exits at its next condition check.
     */
    private volatile boolean count_down_thread_start = true;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind_three);

        title_back = (Button) findViewById(R.id.title_back);
        /*设置标题部分*/
        title_back.setText("更换绑定");

        tell_ed = (EditText) findViewById(R.id.tell_ed);
        code_ed = (EditText) findViewById(R.id.code_ed);

        yz_bt = (Button) findViewById(R.id.yz_bt);
        yz_count_down_bt = (Button) findViewById(R.id.yz_count_down_bt);
        next_bt = (Button) findViewById(R.id.next_bt);

        // Listeners are installed before the countdown state is restored, so the buttons work
        // whichever of the two is shown.
        addClickListener();

        //倒计时未结束时继续显示倒计时
        TimerModel timer = TimerModel.getInstance();
        timer.init(this);
        // timer.init(this) runs first so is_can_send() is queried on an initialised instance.
        if(!timer.is_can_send()){
            yz_bt.setVisibility(View.INVISIBLE);
            yz_count_down_bt.setVisibility(View.VISIBLE);
            // A countdown still running when the screen opens keeps showing here and hands the
            // slot back to yz_bt when it ends.
            startCountDownThread();
        }
    }

    private void addClickListener(){
        //点击空白区域收起键盘
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.phone_bind_three_activity);
        rootView.setOnClickListener(new View.OnClickListener(){
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View view) {
                //获取InputMethodManager，隐藏软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        });

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回
                finish();
            }
        });

        //申请验证码
        yz_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断格式是否正确
                if(PhoneUtil.isMobile(tell_ed.getText().toString())){
                    requestYzCode();
                }else{
                    ToastUtil.showToast(PhoneBindThreeActivity.this,"请输入正确的手机号");
                }
            }
        });

        //提交验证码并重新绑定手机号
        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second submit while one is in flight; the flag is cleared only in the
                // response callbacks.
                if(isRequest){
                    ToastUtil.showToast(PhoneBindThreeActivity.this,"正在请求中");
                }else{
                    checkYZCode();
                }
            }
        });

    }

    /**
     * Each call starts a new thread. Each pass reads the count, posts it as text, sleeps one
     * second, then tests the value read before the sleep. Example: a read of 0 shows "已发送 0",
     * waits one second, then swaps the buttons and exits.
     */
    private void startCountDownThread(){
        //开启子线程刷新倒计时ui
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (count_down_thread_start){
                    try {
                        // Final local so the posted runnable shows the value read in this pass,
                        // even if TimerModel changes before it runs.
                        final int count = TimerModel.getInstance().getCount_down();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                yz_count_down_bt.setText("已发送 "+count);
                            }
                        });
                        Thread.sleep(1000);
                        if(count <= 0){
                            //使发送按钮重新显示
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
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }
    /**
     * 提交验证码并绑定新手机号
     */
    private void checkYZCode(){
        String url = "client/resetPhone";
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a String value and non-null key does not throw, so this catch is
            // not expected to fire.
            jsonObject.put("newPhone",tell_ed.getText().toString());
            jsonObject.put("code",code_ed.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Controls are disabled and the flag set before posting, so nothing can start a second
        // request before a callback restores them.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Controls are restored first, so every success path, including an unparsable
                // reply, leaves the screen usable again.
                setViewEnabled(true);
                isRequest = false;
                String result = null;
                try {
                    // Decodes the body as UTF-8; if that throws, result stays null.
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","绑定新手机号结果="+result);
                /*判断结果*/
                try {
                    // If result is null because decoding failed, or the body is not JSON, the
                    // JSONException is caught below and the user sees that the reply was bad.
                    JSONObject resultJson = new JSONObject(result);
                    // getString throws JSONException when "state" is absent, which routes to the
                    // "返回数据错误" toast below.
                    String stateStr = resultJson.getString("state");
                    if(stateStr.equals("success")){
                        //绑定成功了
                        HXUser.getUser().setMobile(tell_ed.getText().toString());
                        ToastUtil.showToast(PhoneBindThreeActivity.this,"换绑成功");
                        //广播通知父界面关闭
                        NotificationCenter.getInstance().postNotification(PhoneBindOneActivity.Bind_Phone_Success_Notification,"");
                        finish();
                    }else{
                        // A non-success reply must carry "message"; without it getString throws
                        // and the generic error toast is shown instead.
                        String message = resultJson.getString("message");
                        ToastUtil.showToast(PhoneBindThreeActivity.this,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(PhoneBindThreeActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request only restores the controls and shows a toast; no countdown is
                // started.
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(PhoneBindThreeActivity.this, "网络错误");
            }
        }));
    }

    /**
     * 申请验证码
     */
    private void requestYzCode(){
        String phone = tell_ed.getText().toString();
        // The number goes into the URL path as typed; the click handler has already passed it
        // through PhoneUtil.isMobile.
        String url = "api/common/v1/captcha/"+phone;
        RequestParams params = new RequestParams();
        // This screen asks for a code of type "register", while the old-number screen uses
        // "login".
        params.put("type","register");
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.get(this,url,params,new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                setViewEnabled(true);
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","绑定新手机号短信结果="+result);
                /*判断结果*/
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String stateStr = resultJson.getString("state");
                    if(stateStr.equals("success")){
                        //请求成功了
                        ToastUtil.showToast(PhoneBindThreeActivity.this,"已发送");
                        //发送按钮换成不可点击的显示状态
                        TimerModel.getInstance().startCountDown();
                        yz_bt.setVisibility(View.INVISIBLE);
                        yz_count_down_bt.setVisibility(View.VISIBLE);
                        startCountDownThread();
                    }else{
                        String message = resultJson.getString("message");
                        ToastUtil.showToast(PhoneBindThreeActivity.this,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(PhoneBindThreeActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(PhoneBindThreeActivity.this, "网络错误");
            }
        }));
    }

    //控件的可用数据设置
    private void setViewEnabled(boolean enabled){
        yz_bt.setEnabled(enabled);
        next_bt.setEnabled(enabled);
        title_back.setEnabled(enabled);
    }



    @Override
    protected void onDestroy() {
        // Stops the countdown loop at its next check; a pass already sleeping can still post one
        // more UI update.
        count_down_thread_start = false;
        super.onDestroy();
    }
}
