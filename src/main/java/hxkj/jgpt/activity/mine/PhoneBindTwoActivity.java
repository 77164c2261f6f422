/*
 * First step of changing the bound phone: shows the current number masked, requests an SMS code
 * for it, and verifies the code the user enters before opening PhoneBindThreeActivity. Requests
 * use the mobile stored on HXUser.getUser(), not the text field, and the countdown display works
 * as on the next screen, driven by the TimerModel instance and a polling thread. On successful
 * verification TimerModel is reset and the next screen starts while this one stays open. The
 * activity registers with NotificationCenter in onCreate and unregisters in onDestroy, finishing
 * itself when the rebind-success notification arrives.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.PhoneUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换绑定中 验证原手机号界面
 */

public class PhoneBindTwoActivity extends Activity implements NotificationHandle {

    private Button title_back;

    /**
     * tell_ed only displays the masked stored number; code_ed supplies the captcha sent for
     * verification.
     */
    private EditText tell_ed,code_ed;

    /**
     * yz_bt and yz_count_down_bt alternate in one slot; only one of them is visible at a time.
     */
    private Button yz_bt,yz_count_down_bt,next_bt;

    /**
     * Guards next_bt against repeated submits; set before each request and cleared in both
     * callbacks.
     */
    private boolean isRequest = false;

    /**
     * Volatile because onDestroy writes it on the UI thread while the countdown thread reads it in
     * its loop condition.
     */
    private volatile boolean count_down_thread_start = true;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind_two);

        title_back = (Button) findViewById(R.id.title_back);
        /*设置标题部分*/
        title_back.setText("更换绑定");

        tell_ed = (EditText) findViewById(R.id.tell_ed);
        code_ed = (EditText) findViewById(R.id.code_ed);

        yz_bt = (Button) findViewById(R.id.yz_bt);
        yz_count_down_bt = (Button) findViewById(R.id.yz_count_down_bt);
        next_bt = (Button) findViewById(R.id.next_bt);

        addClickListener();

        //显示打码后的原手机号
        showTell(HXUser.getUser().getMobile());
        //倒计时未结束时继续显示倒计时
        TimerModel timer = TimerModel.getInstance();
        timer.init(this);
        // If the shared countdown has not finished, the countdown button is shown and polling
        // resumes immediately.
        if(!timer.is_can_send()){
            yz_bt.setVisibility(View.INVISIBLE);
            yz_count_down_bt.setVisibility(View.VISIBLE);
            startCountDownThread();
        }
        // Registers for the rebind-success name only; the matching removeListener call is in
        // onDestroy.
        NotificationCenter.getInstance().addListener(this,PhoneBindOneActivity.Bind_Phone_Success_Notification);
    }

    /**
     * Masks indices 3 to 6 of the number. Example: "13812345678" becomes "138****5678".
     * substring(3, 7) throws for a number shorter than 7 characters.
     */
    private void showTell(String tell){
        String substring = tell.substring(3, 7);
        // String.replace returns a new string that is not kept; the masked text comes from the
        // loop below.
        tell.replace(substring,"****");
        String newTell = "";
        for (int i = 0; i <tell.length() ; i++) {
            // Indices 3 to 6 inclusive give four stars; every other character is copied unchanged.
            if(i >= 3 && i <= 6){
                newTell = newTell + "*";
            }else{
                newTell = newTell + tell.charAt(i);
            }
        }
        tell_ed.setText(newTell);
    }

    private void addClickListener(){
        //点击空白区域收起键盘
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.phone_bind_two_activity);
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
                if(PhoneUtil.isMobile(HXUser.getUser().getMobile())){
                    requestYzCode();
                }else{
                    ToastUtil.showToast(PhoneBindTwoActivity.this,"您的手机号格式不正确");
                }
            }
        });

        //提交验证码验证原手机号
        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isRequest){
                    ToastUtil.showToast(PhoneBindTwoActivity.this,"正在请求中");
                }else{
                    checkYZCode();
                }
            }
        });

    }

    /**
     * Same loop as on the new-number screen: read the count, post it, sleep one second, and swap
     * the buttons back once a count at or below zero has been shown for that second.
     */
    private void startCountDownThread(){
        //开启子线程刷新倒计时ui
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (count_down_thread_start){
                    try {
                        // Final local so the UI runnable captures this pass's value.
                        final int count = TimerModel.getInstance().getCount_down();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                yz_count_down_bt.setText("已发送 "+count);
                            }
                        });
                        Thread.sleep(1000);
                        // Tested after the sleep, so the final count stays visible for one second
                        // before yz_bt returns.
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
     * 校验验证码
     */
    private void checkYZCode(){
        // Posts the stored phone and the entered captcha; the server's state field decides whether
        // verification passed.
        String url = "api/common/v1/captcha/valid";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone",HXUser.getUser().getMobile());
            jsonObject.put("captcha",code_ed.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Controls are re-enabled before parsing so that every reply, good or bad, frees
                // the screen.
                setViewEnabled(true);
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","验证手机号短信结果="+result);
                /*判断结果*/
                try {
                    // If "state" or "message" is missing, the JSONException is only logged; unlike
                    // onFailure, no toast is shown.
                    JSONObject resultJson = new JSONObject(result);
                    String stateStr = resultJson.getString("state");
                    if(stateStr.equals("success")){
                        //验证成功了，进入下一个界面
                        TimerModel.getInstance().reset();
                        Intent it = new Intent(PhoneBindTwoActivity.this,PhoneBindThreeActivity.class);
                        // This activity is not finished here; it stays on the back stack until the
                        // success notification arrives.
                        startActivity(it);
                    }else{
                        String message = resultJson.getString("message");
                        ToastUtil.showToast(PhoneBindTwoActivity.this,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(PhoneBindTwoActivity.this, "网络错误");
            }
        }));
    }

    /**
     * 申请验证码
     */
    private void requestYzCode(){
        // The stored mobile is placed in the URL path; the click handler checked it with
        // PhoneUtil.isMobile first.
        String url = "api/common/v1/captcha/"+HXUser.getUser().getMobile();
        RequestParams params = new RequestParams();
        // Code type "login" for the current number; the new-number screen requests "register".
        params.put("type","login");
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
                Log.i("vvv","验证手机号短信结果="+result);
                /*判断结果*/
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String stateStr = resultJson.getString("state");
                    if(stateStr.equals("success")){
                        //请求成功了
                        ToastUtil.showToast(PhoneBindTwoActivity.this,"已发送");
                        //发送按钮换成不可点击的显示状态
                        TimerModel.getInstance().startCountDown();
                        yz_bt.setVisibility(View.INVISIBLE);
                        yz_count_down_bt.setVisibility(View.VISIBLE);
                        startCountDownThread();
                    }else{
                        String message = resultJson.getString("message");
                        ToastUtil.showToast(PhoneBindTwoActivity.this,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(PhoneBindTwoActivity.this, "网络错误");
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
        // Ends the countdown loop at its next check; a pass mid-sleep may still post one update.
        count_down_thread_start = false;
        // Unregisters so NotificationCenter stops delivering to this activity once it is
        // destroyed.
        NotificationCenter.getInstance().removeListener(this,PhoneBindOneActivity.Bind_Phone_Success_Notification);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // The name is compared before finishing, so any other notification delivered here is
        // ignored.
        if(notification.getNotificationName().equals(PhoneBindOneActivity.Bind_Phone_Success_Notification)){
            finish();
        }
    }
}
