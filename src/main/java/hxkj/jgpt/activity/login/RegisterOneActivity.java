/*
 * First step of registration: the user picks a registration type from a picker, enters a phone
 * number, requests an SMS captcha, and the server validates that captcha before the app opens one
 * of two second-step screens. The resend countdown lives in the shared TimerModel singleton, so
 * reopening this screen resumes a countdown that is still running. A background thread reads that
 * countdown once a second and swaps the send and countdown buttons when it ends. The activity also
 * subscribes to a named notification and finishes itself when that notification arrives.
 */
package hxkj.jgpt.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.OptionsPickerView;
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
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOneActivity extends Activity implements NotificationHandle {

	/**
	 * Notification name shared with other classes; receiving a notification with this name closes
	 * this screen.
	 */
	public static String Register_Success_notification="Register_Success_notification";

	private Button title_back;
	private Button type_bt;
	private EditText tell_ed;
	private EditText code_ed;
	private Button yz_bt;
	private Button yz_count_down_bt;
	private Button next_bt;

	/**
	 * Picker rows; the chosen row's index is stored in selectType, so the order of the adds
	 * decides which second-step screen opens.
	 */
	ArrayList<String> options1Items = new ArrayList<String>();//注册类型

	/**
	 * -1 means nothing has been picked yet; the next button refuses to proceed until the picker
	 * sets a row index.
	 */
	private int selectType = -1;//0场地注册 1厂家注册
	/**
	 * Set while a send or validate request is in flight; only the next button checks it.
	 */
	private boolean isRequest = false;//正在请求中
	/**
	 * Volatile because the countdown thread reads it while onDestroy, on the UI thread, clears it.
	 */
	private volatile boolean count_down_thread_start = true;//计时线程是否继续运行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);

		title_back = (Button) findViewById(R.id.title_back);
		type_bt = (Button) findViewById(R.id.type_bt);
		tell_ed = (EditText) findViewById(R.id.tell_ed);
		code_ed = (EditText) findViewById(R.id.code_ed);
		yz_bt = (Button) findViewById(R.id.yz_bt);
		yz_count_down_bt = (Button) findViewById(R.id.yz_count_down_bt);
		next_bt = (Button) findViewById(R.id.next_bt);

		// Index 0 routes to RegisterTwoActivity and any other index routes to
		// RegisterFactoryTwoActivity.
		options1Items.add("场地注册");
		options1Items.add("厂家注册");

		addClickListener();

		//检查计时器是否在计时中
		TimerModel timer = TimerModel.getInstance();
		// If the shared timer still blocks sending, show the countdown button instead of the send
		// button and resume polling.
		timer.init(this);
		if(!timer.is_can_send()){
			yz_bt.setVisibility(View.INVISIBLE);
			yz_count_down_bt.setVisibility(View.VISIBLE);
			startCountDownThread();
		}

		// Paired with the removal in onDestroy.
		NotificationCenter.getInstance().addListener(this, Register_Success_notification);
	}

	/**
	 * The thread only reads the count and never changes it. Example: a read of 1 shows "已发送 1",
	 * sleeps a second and loops; a read of 0 shows 0, sleeps, swaps the buttons back and exits.
	 */
	private void startCountDownThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (count_down_thread_start){
					try {
						final int count = TimerModel.getInstance().getCount_down();
						// Views may only be touched on the UI thread, so each update is posted
						// through runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								yz_count_down_bt.setText("已发送 "+count);
							}
						});
						Thread.sleep(1000);
						// A positive count loops again, and the loop condition lets onDestroy stop
						// the thread after its current sleep.
						if(count > 0){
							continue;
						}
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

	private void addClickListener(){
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Tapping the empty background hides the soft keyboard.
		final RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_registerOne);
		rootView.setOnClickListener(new View.OnClickListener() {
			@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),0);
			}
		});
		type_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden first so it does not cover the picker.
				InputMethodManager	imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),0);

				OptionsPickerView pvOptions = new OptionsPickerView.Builder(RegisterOneActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3, View v) {
						//返回的分别是三个级别的选中位置
						String name = options1Items.get(options1);
						Log.i("vvv","选择了=="+options1+"  "+option2+"  "+options3+"   name=="+name);

						type_bt.setText(name);
						// options1 is the row index in options1Items.
						selectType = options1;

					}
				})
						.setDividerColor(Color.BLACK)
						.setTitleText("选择注册类型")
						.setSubmitText("确认")
						.setTextColorCenter(Color.BLACK)
						.setContentTextSize(20)
						.setOutSideCancelable(false)
						.build();
				pvOptions.setPicker(options1Items);//添加数据源
				pvOptions.show();
			}
		});
		yz_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A number that fails the pattern never reaches the server.
				if(!isMobile(tell_ed.getText().toString())){
					ToastUtil.showToast(RegisterOneActivity.this,"请输入正确的手机号");
					return;
				}
				requestYzCode();
			}
		});
		next_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isRequest){
					ToastUtil.showToast(RegisterOneActivity.this,"正在请求中");
					return;
				}
				// Only the type is checked here; the phone and code are left to the server's
				// validation.
				if(selectType == -1){
					ToastUtil.showToast(RegisterOneActivity.this,"请选择注册类型");
					return;
				}

				checkYZCode();
			}
		});
	}

	/**
	 * Posts the phone and captcha as JSON. A "success" state forwards both values to the screen
	 * chosen by selectType, and any other state shows the server's message. Both callbacks
	 * re-enable the views and clear isRequest before anything else.
	 */
	private void checkYZCode(){
		String url = "api/common/v1/captcha/valid";
		JSONObject jsonObject  = new JSONObject();
		try {
			jsonObject.put("phone",tell_ed.getText().toString());
			jsonObject.put("captcha",code_ed.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Disables send, next and back so the user can neither resubmit nor leave until a callback
		// restores them.
		setViewEnabled(false);
		isRequest = true;
		HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				setViewEnabled(true);
				isRequest = false;

				String result = null;
				try {
					// If bytes could not be decoded, result stays null and the JSON parse below
					// throws, which is caught and told to the user.
					result = new String(bytes,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i("vvv","验证注册短信结果="+result);

				try {
					// A body that is not JSON or lacks "state" throws JSONException, which shows
					// the generic data-error toast.
					JSONObject resultJson = new JSONObject(result);
					if(resultJson.getString("state").equals("success")){
						// Only indices 0 and 1 can be picked, so the else branch is the second
						// row.
						if(selectType == 0){
							Intent it = new Intent(RegisterOneActivity.this,RegisterTwoActivity.class);
							it.putExtra("tell",tell_ed.getText().toString());
							it.putExtra("code",code_ed.getText().toString());
							startActivity(it);
						}else{
							Intent it = new Intent(RegisterOneActivity.this,RegisterFactoryTwoActivity.class);
							it.putExtra("tell",tell_ed.getText().toString());
							it.putExtra("code",code_ed.getText().toString());
							startActivity(it);
						}
					}else{
						ToastUtil.showToast(RegisterOneActivity.this,resultJson.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(RegisterOneActivity.this,"返回数据错误");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				setViewEnabled(true);
				isRequest = false;

				ToastUtil.showToast(RegisterOneActivity.this,"网络错误");
			}
		}));
	}

	private void requestYzCode(){
		// The phone number goes into the URL path, and type=register is sent as a request
		// parameter.
		String url = "api/common/v1/captcha/"+tell_ed.getText().toString();
		RequestParams params = new RequestParams();
		params.put("type","register");

		setViewEnabled(false);
		isRequest = true;
		HttpRequestUtil.get(this, url, params, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				setViewEnabled(true);
				isRequest = false;

				String result = null;
				try {
					result = new String(bytes,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.i("vvv","发送登录短信结果="+result);

				try {
					JSONObject resultJson = new JSONObject(result);
					if(resultJson.getString("state").equals("success")){
						ToastUtil.showToast(RegisterOneActivity.this,"已发送");
						// On success the shared countdown restarts, the countdown button replaces
						// the send button, and a polling thread starts to show it.
						TimerModel.getInstance().startCountDown();
						yz_bt.setVisibility(View.INVISIBLE);
						yz_count_down_bt.setVisibility(View.VISIBLE);
						startCountDownThread();
					}else{
						ToastUtil.showToast(RegisterOneActivity.this,resultJson.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(RegisterOneActivity.this,"返回数据错误");
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				setViewEnabled(true);
				isRequest = false;

				ToastUtil.showToast(RegisterOneActivity.this,"网络错误");
			}
		}));
	}

	/**
	 * 设置view的enable状态
	 */
	private void setViewEnabled(boolean flag){
		// Back is included so the screen cannot be closed while a request is running.
		yz_bt.setEnabled(flag);
		next_bt.setEnabled(flag);
		title_back.setEnabled(flag);
	}

	/**
	 * 判断手机号是否合法
	 */
	public boolean isMobile(String mobile) {
		// Requires 11 digits in all: a 3-digit prefix from the listed ranges, then 8 digits.
		String regExp = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$";
		// The pattern is compiled again on each call. Example: "13812345678" matches, with prefix
		// 138 followed by 8 digits. "14612345678" fails because only 145 and 147 are allowed in
		// the 14 range.
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	@Override
	protected void onDestroy() {
		// The polling thread sees this flag at its next loop check, after its current one-second
		// sleep.
		count_down_thread_start = false;
		NotificationCenter.getInstance().removeListener(this,Register_Success_notification);

		super.onDestroy();
	}

	@Override
	public void receiveNotification(CLNotification notification) {

		// Notifications with any other name are ignored.
		if(notification.getNotificationName().equals(Register_Success_notification)){
			finish();
		}
	}
}
