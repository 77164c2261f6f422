/*
 * Runs the second step of manufacturer sign-up. It collects the contact person, a login account
 * and a password, keeps a list of manufacturer entries, and posts them together with the
 * verification code and phone number passed in the Intent. Entries change only through add, edit
 * and delete notifications from NotificationCenter. This activity subscribes to them in onCreate
 * and unsubscribes in onDestroy, and each notification updates dataArr, refreshes the adapter and
 * resizes the list. The commit button runs its checks in a fixed order and then calls
 * requestCommit, which locks input through isRequest and setViewEnabled until the server answers.
 */
package hxkj.jgpt.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.FactoryInfoAdapter;
import hxkj.jgpt.domain.Factory;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.EditTextUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFactoryTwoActivity extends Activity implements NotificationHandle {

    /**
     * Notification names this activity listens for. The userInfo map carries "content" (a Factory)
     * for add and edit, and "index" for edit and delete.
     */
    public static String AddGameRoomNotification = "AddGameRoomNotification";
    public static String EditGameRoomNotification = "EditGameRoomNotification";
    public static String DeleteGameRoomNotification = "DeleteGameRoomNotification";

    private Button title_back;
    private EditText username_ed,account_ed,password_ed,conf_password_ed,user_tell_ed,position_ed;
    private ImageView add_gameroom_bt;
    private ListView listView;
    private FactoryInfoAdapter adpter;
    /**
     * The adapter is built over this same list object, so changing it and then calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private ArrayList<Factory> dataArr = new ArrayList<>();
    private Button commit_bt,agree_bt,protocol_bt;
    /**
     * Starts true, so the terms count as accepted until the user taps agree_bt to clear it.
     */
    private boolean isAgree = true;
    /**
     * True while the registration post is in flight. It blocks a second submit and opening an
     * entry for editing.
     */
    private boolean isRequest = false;
    /**
     * Filled from the Intent extras "tell" and "code" in onCreate, and sent as "mobile" and
     * "code". If an extra is missing, getStringExtra returns null.
     */
    private String tell = "";
    private String yz_code = "";
    private ScrollView scroll_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_factory_two);
        yz_code = getIntent().getStringExtra("code");
        tell = getIntent().getStringExtra("tell");
        title_back = (Button)findViewById(R.id.title_back);
        title_back.setText("厂家注册");
        add_gameroom_bt = (ImageView) findViewById(R.id.add_gameroom_bt);
        agree_bt = (Button) findViewById(R.id.agree_bt);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        username_ed = (EditText) findViewById(R.id.username_ed);
        EditTextUtil.setEditTextInhibitInputSpaChat(username_ed);
        user_tell_ed = (EditText) findViewById(R.id.user_tell_ed);
        position_ed = (EditText) findViewById(R.id.position_ed);
        account_ed = (EditText) findViewById(R.id.account_ed);
        password_ed = (EditText) findViewById(R.id.password_ed);
        conf_password_ed = (EditText) findViewById(R.id.conf_password_ed);
        commit_bt = (Button) findViewById(R.id.commit_bt);
        protocol_bt = (Button) findViewById(R.id.protocol_bt);
        listView = (ListView) findViewById(R.id.mylv);
        // A zero divider means the divider term in the height sum in receiveNotification adds
        // nothing.
        listView.setDividerHeight(0);
        adpter = new FactoryInfoAdapter(this,dataArr);
        listView.setAdapter(adpter);
        addClickListener();
        // Each of these registrations is removed in onDestroy.
        NotificationCenter.getInstance().addListener(this,AddGameRoomNotification);
        NotificationCenter.getInstance().addListener(this,EditGameRoomNotification);
        NotificationCenter.getInstance().addListener(this,DeleteGameRoomNotification);
    }

    private void addClickListener(){
        // Tapping the background hides the soft keyboard.
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_register_factory_two);
        rootView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add_gameroom_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(RegisterFactoryTwoActivity.this,AddFactoryActivity.class);
                startActivity(it);
            }
        });
        agree_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips isAgree and swaps the check icon. setBounds is required because
                // setCompoundDrawables draws using the drawable's own bounds, and without it the
                // icon would have zero size.
                if(isAgree){
                    Drawable drawable= getResources().getDrawable(R.mipmap.weixuanzhong);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    agree_bt.setCompoundDrawables(drawable,null,null,null);
                    isAgree = false;
                }else{
                    Drawable drawable= getResources().getDrawable(R.mipmap.xuanzhong);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    agree_bt.setCompoundDrawables(drawable,null,null,null);
                    isAgree = true;
                }
            }
        });
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and the first failure shows its toast and stops. For
                // example, account "123456" passes the 6–16 length check and then fails
                // checkAccount with the pure-digits message. The contact phone is only checked for
                // being non-empty.
                if(username_ed.getText().toString().length() == 0){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"联系人姓名不能为空");
                }else if(user_tell_ed.getText().toString().length() == 0){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"联系人手机号码不能为空");
                }else if(position_ed.getText().toString().length() == 0){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"职务不能为空");
                }else if(account_ed.getText().toString().length() < 6 || account_ed.getText().toString().length() > 16){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"用户名为6-16个全英文或英文+数字格式");
                }else if(!checkAccount()){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"用户名不可为纯数字");
                }else if(password_ed.getText().toString().length() == 0){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"密码不可为空");
                }else if(password_ed.getText().toString().length() < 6){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"密码最低6位");
                }else if(!password_ed.getText().toString().equals(conf_password_ed.getText().toString())){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"两次密码输入不一致");
                }else if(dataArr.size() == 0){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"至少添加一个生产厂家信息");
                }else if(!isAgree){
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this, "未同意条款和隐私政策");
                }else{
                    requestCommit();
                }
            }
        });
        protocol_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(RegisterFactoryTwoActivity.this,ProtocolActivity.class);
                startActivity(it);
            }
        });
    }

    // True when the account contains at least one non-digit character
    private boolean checkAccount(){
        String str = account_ed.getText().toString();
        // Tests one character at a time and returns at the first non-digit: "abc123" returns true
        // at 'a', "123456" returns false. An empty account also returns false, but the length
        // check above rejects it first.
        for (int i = 0; i < str.length(); i++) {
            String subStr = str.substring(i, i + 1);
            LogUtil.i("subStr=="+subStr);
            if(!isNumeric(subStr)) return true;
        }
        return false;
    }

    /**
     * matches() must cover the whole input, and "[0-9]*" also accepts the empty string. Here it
     * only receives single characters.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Opens the entry editor with the entry and its position. The edit or delete notification is
     * expected to send that same "index" back so receiveNotification changes the right slot. Does
     * nothing while a submit is pending.
     */
    public void gotoGameInfoEdit(Factory model,int index){
        if(!isRequest){
            Intent it = new Intent(RegisterFactoryTwoActivity.this,AddFactoryActivity.class);
            it.putExtra("model",model);
            it.putExtra("index",index);
            startActivity(it);
        }
    }

    /**
     * Recycles the bitmap only if it exists and has not already been recycled, and logs any
     * exception.
     */
    private void recycledImage(Bitmap bt){
        if (bt != null && !bt.isRecycled()) {
            try {
                bt.recycle();
                Log.e("vvv", "图片已经释放");
            }
            catch (Exception e) {
                Log.e("vvv", "释放内存异常" + e);
            }
        }
    }

    private void requestCommit(){
        // Repeated taps while a post is pending only show a "submitting" toast.
        if(isRequest){
            ToastUtil.showToast(RegisterFactoryTwoActivity.this,"正在提交中");
        }else{
            String url = "client/manufacturer/register";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code",yz_code);
                jsonObject.put("mobile",tell);
                jsonObject.put("user_status",1);
                jsonObject.put("password",password_ed.getText().toString());
                jsonObject.put("username",account_ed.getText().toString());
                jsonObject.put("realname",username_ed.getText().toString());
                // Only the first entry is sent. The contact name, phone and position from this
                // screen are written into that Factory object, so the object held in dataArr is
                // changed as well.
                Factory factory = dataArr.get(0);
                factory.setContactPerson(username_ed.getText().toString());
                factory.setContactPhone(user_tell_ed.getText().toString());
                factory.setPosition(position_ed.getText().toString());
                jsonObject.put("gameDeviceCompany",factory.toJSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Locks the inputs and sets the flag before posting. Every non-success path below
            // clears both again.
            setViewEnabled(false);
            isRequest = true;
            HttpRequestUtil.post(RegisterFactoryTwoActivity.this,url,jsonObject,new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String result = null;
                    try {
                        // If the conversion fails, result stays null. Parsing it then throws
                        // JSONException, which unlocks the views as a failure does.
                        result = new String(bytes,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv","注册结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A reply with state "success" shows its "data" text, tells the first step
                        // that registration succeeded, and closes this screen without resetting
                        // the lock. Any other state shows "message" and unlocks the inputs.
                        if(resultJson.getString("state").equals("success")){
                            ToastUtil.showToast(RegisterFactoryTwoActivity.this,resultJson.getString("data"));
                            NotificationCenter.getInstance().postNotification(RegisterOneActivity.Register_Success_notification,"");
                            finish();
                        }else{
                            setViewEnabled(true);
                            isRequest = false;
                            ToastUtil.showToast(RegisterFactoryTwoActivity.this,resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(RegisterFactoryTwoActivity.this,"返回数据错误");
                    }

                }

                // A network or HTTP failure unlocks the inputs so the user can retry.
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(RegisterFactoryTwoActivity.this,"网络错误");
                }
            }));
        }
    }

    /**
     * Toggles the name, account and password fields and the add, commit and agree buttons. The
     * contact phone, position and protocol controls are not changed.
     */
    private void setViewEnabled(boolean enabled){
        username_ed.setEnabled(enabled);
        account_ed.setEnabled(enabled);
        password_ed.setEnabled(enabled);
        conf_password_ed.setEnabled(enabled);
        add_gameroom_bt.setEnabled(enabled);
        commit_bt.setEnabled(enabled);
        agree_bt.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        // Removes the three registrations made in onCreate.
        NotificationCenter.getInstance().removeListener(this,AddGameRoomNotification);
        NotificationCenter.getInstance().removeListener(this,EditGameRoomNotification);
        NotificationCenter.getInstance().removeListener(this,DeleteGameRoomNotification);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // Add appends the entry from "content".
        if(notification.getNotificationName().equals(AddGameRoomNotification)){
            Factory model = (Factory) notification.getUserInfo().get("content");
            dataArr.add(model);
            adpter.notifyDataSetChanged();
        }else if(notification.getNotificationName().equals(EditGameRoomNotification)){
            Factory model =(Factory) notification.getUserInfo().get("content");
            // The index must be within dataArr, otherwise get and remove throw
            // IndexOutOfBoundsException. Remove followed by add at the same index puts the new
            // entry in the old one's place.
            int index = (int) notification.getUserInfo().get("index");
            Factory factory = dataArr.get(index);
            dataArr.remove(index);
            dataArr.add(index,model);
            adpter.notifyDataSetChanged();
        }else if(notification.getNotificationName().equals(DeleteGameRoomNotification)){
            // The value is unboxed to a primitive int, so remove(int) deletes by position rather
            // than by object.
            int index = (int) notification.getUserInfo().get("index");
            dataArr.remove(index);
            adpter.notifyDataSetChanged();
        }
        // The add button is hidden while any entry exists, which matches requestCommit sending
        // only the first entry.
        if(dataArr.size() > 0){
            add_gameroom_bt.setVisibility(View.INVISIBLE);
        }else{
            add_gameroom_bt.setVisibility(View.VISIBLE);
        }
        // Sets the ListView's height to the sum of its rows so the whole list shows inside the
        // ScrollView. measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural
        // height. For example, two 120px rows with a zero divider give 240. With no rows the total
        // is 0, and the (count − 1) divider term is −1 × 0 = 0.
        int totalHeight = 0;
        for (int i = 0; i < adpter.getCount(); i++) {
            View listItem = adpter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight+ (listView.getDividerHeight() * (adpter.getCount() - 1)) ;
        listView.setLayoutParams(params);
    }
}
