/*
 * Collects the second registration step: a real name, username, password with confirmation, an
 * agreement toggle and a list of business venues, then posts them together with the phone number
 * and code passed in by the previous screen. Venue additions, edits and deletions arrive through
 * NotificationCenter under the three names declared below. receiveNotification applies them to
 * dataArr, refreshes the adapter and resizes the ListView to fit every row. The commit button
 * checks the fields in a fixed order and only then calls requestCommit, which disables input until
 * the server answers and closes the screen on success.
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

import hxkj.jgpt.R;
import hxkj.jgpt.adapter.GameRoomInfoAdapter;
import hxkj.jgpt.domain.GameRoomInfo;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTwoActivity extends Activity implements NotificationHandle {

    /**
     * Names this screen listens for. receiveNotification compares them with equals, so a poster
     * must use these exact strings.
     */
    public static String AddGameRoomNotification = "AddGameRoomNotification";
    public static String EditGameRoomNotification = "EditGameRoomNotification";
    public static String DeleteGameRoomNotification = "DeleteGameRoomNotification";

    private Button title_back;
    private EditText username_ed;
    private EditText account_ed;
    private EditText password_ed;
    private EditText conf_password_ed;
    private ImageView add_gameroom_bt;
    private Button commit_bt;

    private ListView listView;
    /**
     * The adapter is built over this same list, so every change goes through dataArr followed by
     * notifyDataSetChanged. Its order is the order sent in bmerchantInfo and the index space used
     * by edit and delete.
     */
    private ArrayList<GameRoomInfo> dataArr = new ArrayList<GameRoomInfo>();
    private GameRoomInfoAdapter adpter;
    private Button agree_bt;   //是否阅读并同意用户协议
    /**
     * Starts true, so the agreement counts as accepted until agree_bt is tapped.
     */
    private boolean isAgree = true;

    private boolean isRequest = false;
    private Button protocol_bt;  //协议内容
    /**
     * Both values are replaced in onCreate from the "tell" and "code" extras, and are sent as
     * mobile and code.
     */
    private String tell="";
    private String yz_code = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // getStringExtra returns null when the extra is absent, so these fields can end up null
        // rather than empty.
        yz_code=getIntent().getStringExtra("code");
        tell=getIntent().getStringExtra("tell");
        title_back = (Button) findViewById(R.id.title_back);
        add_gameroom_bt = (ImageView) findViewById(R.id.add_gameroom_bt);
        agree_bt = (Button) findViewById(R.id.agree_bt);
        username_ed = (EditText) findViewById(R.id.username_ed);
        EditTextUtil.setEditTextInhibitInputSpaChat(username_ed);          //禁止EditText输入空格并且禁止EditText输入表情
        account_ed = (EditText) findViewById(R.id.account_ed);
        password_ed = (EditText) findViewById(R.id.password_ed);
        conf_password_ed = (EditText) findViewById(R.id.conf_password_ed);
        commit_bt = (Button) findViewById(R.id.commit_bt);
        protocol_bt = (Button) findViewById(R.id.protocol_bt);
        listView = (ListView) findViewById(R.id.mylv);
        // A zero divider also makes the divider term in the height calculation in
        // receiveNotification equal zero.
        listView.setDividerHeight(0);
        adpter = new GameRoomInfoAdapter(this, dataArr);
        listView.setAdapter(adpter);

        addClickListener();
        // Registered once per instance and removed in onDestroy, which keeps the singleton from
        // holding this activity afterwards.
        NotificationCenter.getInstance().addListener(this, AddGameRoomNotification);
        NotificationCenter.getInstance().addListener(this, EditGameRoomNotification);
        NotificationCenter.getInstance().addListener(this, DeleteGameRoomNotification);
    }

    private void addClickListener() {
        // Tapping blank space in the root layout hides the soft keyboard.
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_register);
        rootView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                 /*隐藏软键盘*/
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        //头部左边的按钮
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //添加经营场所
        add_gameroom_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(RegisterTwoActivity.this, AddGameRoomActivity.class);
                startActivity(it);
            }
        });
        agree_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgree) {

                    // The tap flips isAgree and swaps the icon to match. setBounds is needed
                    // because setCompoundDrawables draws with the bounds already set on the
                    // drawable.
                    Drawable drawable = getResources().getDrawable(R.mipmap.weixuanzhong);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    agree_bt.setCompoundDrawables(drawable, null, null, null);
                    isAgree = false;
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.xuanzhong);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    agree_bt.setCompoundDrawables(drawable, null, null, null);
                    isAgree = true;
                }

            }
        });
        //提交
        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and only the first failure is shown. For example,
                // "abc12" fails the length check, while "123456" passes length but fails
                // checkAccount.
                if (username_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(RegisterTwoActivity.this, "姓名不能为空");
                } else if (account_ed.getText().toString().length() < 6 || account_ed.getText().toString().length() > 16) {
                    ToastUtil.showToast(RegisterTwoActivity.this, "用户名为6-16个全英文或英文+数字格式");
                } else if (!checkAccount()) {
                     ToastUtil.showToast(RegisterTwoActivity.this, "用户名不可为纯数字");
                } else if (password_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(RegisterTwoActivity.this, "密码不可为空");
                } else if (password_ed.getText().toString().length() < 6) {
                    ToastUtil.showToast(RegisterTwoActivity.this, "密码最低6位");
                } else if (!password_ed.getText().toString().equals(conf_password_ed.getText().toString())) {
                    ToastUtil.showToast(RegisterTwoActivity.this, "两次密码输入不一致");
                } else if (dataArr.size() == 0) {
                    ToastUtil.showToast(RegisterTwoActivity.this, "至少添加一个经营场所信息");
                } else if (!isAgree) {
                    ToastUtil.showToast(RegisterTwoActivity.this, "未同意条款和隐私政策");
                } else {
                    requestCommit();
                }
            }
        });
         //协议查看
        protocol_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(RegisterTwoActivity.this,ProtocolActivity.class);
                startActivity(it);
            }
        });
    }
    /**
     * Returns true as soon as one character is not an ASCII digit. For "12345a" the loop reaches
     * "a" at i=5 and returns true, while "123456" returns false. An empty string returns false,
     * but the length check runs first.
     */
    private boolean checkAccount() {
        boolean flag=false;
        String account=account_ed.getText().toString();
        for(int i=0;i<account.length();i++){
            String subStr = account.substring(i,i+1);
            LogUtil.i("subStr=="+subStr);
            if(!isNumeric(subStr)){
                flag=true;
                break;
            }
        }
      return flag;
    }
    /**
     * The pattern must match the whole string; "[0-9]*" also matches the empty string, so ""
     * counts as numeric.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 去添加经营场所页面
     */
    public void gotoGameInfoEdit(GameRoomInfo model, int index) {
        // Opens the venue page with the model and its list position. That index comes back in the
        // edit and delete notifications to address dataArr. Nothing happens while a submit is in
        // flight.
        if (!isRequest) {
            Intent it = new Intent(RegisterTwoActivity.this, AddGameRoomActivity.class);
            it.putExtra("model", model);
            it.putExtra("index", index);
            startActivity(it);
        }


    }

    /**
     * Recycles the bitmap only if it is non-null and not yet recycled. An exception is logged, not
     * rethrown.
     */
    private void recycledImage(Bitmap bt) {
        if (bt != null) {
            if (!bt.isRecycled()) {
                try {
                    bt.recycle();
                    Log.e("vvv", "图片已经释放");
                } catch (Exception e) {
                    Log.e("vvv", "释放内存异常" + e);
                }
            }
        }
    }


    /**
     * 注册
     */
    private void requestCommit() {
        // isRequest blocks a second submit while one is in flight. It is set to true below and
        // cleared only on a failure reply, a non-success state or an unreadable reply.
        if (isRequest) {
            ToastUtil.showToast(RegisterTwoActivity.this, "正在提交中");
            return;
        }
        String url = "client/merchantRegister";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", yz_code);
            jsonObject.put("mobile", tell);
            jsonObject.put("user_status", 1);
            jsonObject.put("password", password_ed.getText().toString());
            jsonObject.put("realname", username_ed.getText().toString());
            jsonObject.put("username", account_ed.getText().toString());
            JSONArray jsonArr = new JSONArray();
            // Each venue is serialized with toJSONObject in list order.
            for (int i = 0; i < dataArr.size(); i++) {
                GameRoomInfo gameInfo = dataArr.get(i);
                jsonArr.put(gameInfo.toJSONObject());
            }
            jsonObject.put("bmerchantInfo", jsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Inputs are locked before sending so the values cannot change mid-request. title_back and
        // protocol_bt are not part of setViewEnabled and stay usable.
        setViewEnabled(false);
               isRequest = true;
        HttpRequestUtil.post(RegisterTwoActivity.this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "注册结果=" + result);
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                    // On "success" the data text is shown, RegisterOneActivity's success
                    // notification is posted with an empty payload, and the screen finishes.
                    // isRequest stays true and the views stay disabled until it closes.
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(RegisterTwoActivity.this, resultJson.getString("data"));
                        NotificationCenter.getInstance().postNotification(RegisterOneActivity.Register_Success_notification,"");
                        finish();

                    } else {
                        // Any other state re-enables editing and shows the server's message.
                        setViewEnabled(true);  //错误回调继续编辑
                        isRequest = false;
                        ToastUtil.showToast(RegisterTwoActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(RegisterTwoActivity.this, "返回数据错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport failure restores the same editable state as a rejected reply.
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(RegisterTwoActivity.this, "网络错误");
            }
        }));
    }

    /**
     * Covers every input that could change the submitted data or trigger another submit.
     */
    private void setViewEnabled(boolean enabled) {
        username_ed.setEnabled(enabled);
        account_ed.setEnabled(enabled);
        password_ed.setEnabled(enabled);
        conf_password_ed.setEnabled(enabled);
        add_gameroom_bt.setEnabled(enabled);
        commit_bt.setEnabled(enabled);
        agree_bt.setEnabled(enabled);    //是否同意
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before super.onDestroy so the singleton NotificationCenter stops
        // delivering to this destroyed activity.
        NotificationCenter.getInstance().removeListener(this, AddGameRoomNotification);
        NotificationCenter.getInstance().removeListener(this, EditGameRoomNotification);
        NotificationCenter.getInstance().removeListener(this, DeleteGameRoomNotification);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        if (notification.getNotificationName().equals(AddGameRoomNotification)) {  //添加经营场所
            // The payload under "content" is cast to GameRoomInfo; a different type there throws
            // ClassCastException.
            GameRoomInfo model = (GameRoomInfo) notification.getUserInfo().get("content");
            dataArr.add(model);
            adpter.notifyDataSetChanged();
        }else if(notification.getNotificationName().equals(EditGameRoomNotification)){ //编辑经营场所
            GameRoomInfo model = (GameRoomInfo) notification.getUserInfo().get("content");
            // The boxed index is unboxed to int, which selects List.remove(int) below, removal by
            // position rather than by object.
            int index = (int) notification.getUserInfo().get("index");
            GameRoomInfo info = dataArr.get(index);
            // Removing then inserting at the same position replaces the entry in place and keeps
            // the order of the other venues. The index must lie in 0..size-1 or an
            // IndexOutOfBoundsException is thrown.
            dataArr.remove(index);
            dataArr.add(index,model);
            adpter.notifyDataSetChanged();

        }else if(notification.getNotificationName().equals(DeleteGameRoomNotification)){ //删除经营场所
            int index = (int) notification.getUserInfo().get("index");
            // Removing by position shifts later venues down one place, so indexes held by other
            // screens for those rows now point one earlier.
            dataArr.remove(index);
            adpter.notifyDataSetChanged();
        }
        ///计算ListView高度
        int totalHeight = 0;
        // Runs after every notification this class receives. Each row is built fresh with a null
        // convertView and measured with measure(0, 0), which is UNSPECIFIED in both directions.
        for (int i = 0; i < adpter.getCount(); i++) {
            View listItem = adpter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Sets the list height to the sum of row heights plus the dividers between rows. For
        // example, three rows of 120 px with divider 0 give 360 + 0 × 2 = 360 px.
        params.height = totalHeight + (listView.getDividerHeight() * (adpter.getCount() - 1));
        listView.setLayoutParams(params);

    }
}
