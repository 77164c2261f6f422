/*
 * Screen for creating or editing a subordinate account: login, mobile, password, avatar URL, real
 * name, job title, a set of selected GameRoomInfo entries and three permission flags. In edit mode
 * onCreate fills the form from intent extras and shows the delete row; in add mode the form starts
 * empty. The submit button validates the fields in a fixed order, then posts JSON to an add or an
 * edit endpoint, and the delete button posts to a delete endpoint; isRequest and setViewEnabled
 * lock the form until the callback arrives. The avatar URL and the selection map are replaced by
 * notifications that come through NotificationCenter under the two static names; the listeners are
 * added in onCreate and removed in onDestroy.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hxkj.jgpt.R;
import hxkj.jgpt.customView.CustomAlertView;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.EditTextUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NotificationHandle so NotificationCenter can deliver the avatar and selection updates
 * to receiveNotification.
 */
public class AddGovernmentSubMemberActivity extends Activity implements NotificationHandle {
    private CircleImageView user_image;
    /**
     * Sent as "avatar" in both add and edit payloads; an image notification replaces it, and
     * onResume reloads the image from it.
     */
    private String user_image_url = "";
    private EditText account_ed, tell_ed, password_ed, real_name_ed, position_ed;
    private Switch merchant_divide_switch,divide_statistics_switch,divide_monitor_switch;
    /**
     * Keyed by GameRoomInfo id, so two entries with the same id collapse into one. HashMap
     * iteration order is unspecified, so the order of the JSON arrays and of the detail text is
     * not fixed.
     */
    private Map<Integer,GameRoomInfo> tmpSelectModelMap = new HashMap<Integer,GameRoomInfo>();
    private TextView divide_detail_text,password_title_text;
    /**
     * Mirror the three switches; each flag that is true adds its keyword to the "bfunctions" array
     * on submit.
     */
    private boolean is_shgl = false,is_sbtj = false,is_sbjk = false;
    /**
     * True from the moment a request is posted until its success or failure callback runs; while
     * true, the submit button only shows a toast.
     */
    private boolean isRequest = false;
    private RelativeLayout merchant_manage_view,delete_view;
    private Button title_back,right_bar_bt,delete_bt;
    private CustomAlertView customAlertView;
    /**
     * Falls back to 0 when the intent has no "id"; it identifies the account in both the edit and
     * delete requests.
     */
    private int userId = 0;
    /**
     * Chooses between the add and edit flows for titles, prefill, password rules, endpoint and
     * payload shape.
     */
    private boolean isEdit = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so an avatar URL changed while another screen
        // was on top is shown here.
        ImageUtil.loadImg(this, user_image_url, user_image,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_government_sub_member);
        // Read before any other setup because the branch below and the submit rules depend on it.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        title_back = (Button) findViewById(R.id.title_back);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        password_title_text = (TextView) findViewById(R.id.password_title_text);
        account_ed = (EditText) findViewById(R.id.account_ed);
        tell_ed = (EditText) findViewById(R.id.tell_ed);
        password_ed = (EditText) findViewById(R.id.password_ed);
        real_name_ed = (EditText) findViewById(R.id.real_name_ed);
        // The same EditTextUtil helper is applied to the real name and position fields only, not
        // to the account, phone or password fields.
        EditTextUtil.setEditTextInhibitInputSpaChat(real_name_ed);
        position_ed = (EditText) findViewById(R.id.position_ed);
        EditTextUtil.setEditTextInhibitInputSpaChat(position_ed);
        divide_detail_text = (TextView) findViewById(R.id.divide_detail_text);
        merchant_divide_switch = (Switch) findViewById(R.id.merchant_divide_switch);
        divide_statistics_switch = (Switch) findViewById(R.id.divide_statistics_switch);
        divide_monitor_switch = (Switch) findViewById(R.id.divide_monitor_switch);
        delete_view = (RelativeLayout)findViewById(R.id.delete_view);
        delete_bt = (Button)findViewById(R.id.delete_bt);
        user_image = (CircleImageView) findViewById(R.id.user_image);
        merchant_manage_view = (RelativeLayout) findViewById(R.id.merchant_manage_view);

        customAlertView = new CustomAlertView(this);

        if (isEdit) {
            title_back.setText("账号编辑");
            right_bar_bt.setText("确认修改");

            // Only the edit flow reads these extras; the add flow leaves every field at its
            // default.
            userId = getIntent().getIntExtra("id", 0);
            String user_login = getIntent().getStringExtra("user_login");
            String mobile = getIntent().getStringExtra("mobile");
            String avatar = getIntent().getStringExtra("avatar");
            String realname = getIntent().getStringExtra("realname");
            String job_name = getIntent().getStringExtra("job_name");
            boolean shgl = getIntent().getBooleanExtra("shgl", false);
            boolean sbtj = getIntent().getBooleanExtra("sbtj", false);
            boolean sbjk = getIntent().getBooleanExtra("sbjk", false);
            // The edit flow expects the caller to pass this list, since the loop below reads its
            // size.
            ArrayList<GameRoomInfo> gameRoomInfoArr = getIntent().getParcelableArrayListExtra("gameRoomInfoArr");

            account_ed.setText(user_login);
            tell_ed.setText(mobile);
            ImageUtil.loadImg(this,avatar,user_image,true);
            user_image_url = avatar;
            real_name_ed.setText(realname);
            position_ed.setText(job_name);
            // The flags are set directly as well as through setChecked, because the switch
            // listeners that keep them in sync are only attached later in addClickListener.
            is_shgl = shgl;
            merchant_divide_switch.setChecked(shgl);
            is_sbtj = sbtj;
            divide_statistics_switch.setChecked(sbtj);
            is_sbjk = sbjk;
            divide_monitor_switch.setChecked(sbjk);
            // Loads the preselected entries into the map; a later entry with the same id
            // overwrites an earlier one.
            for (int i = 0;i<gameRoomInfoArr.size();i++) {
                GameRoomInfo gameRoomInfo = gameRoomInfoArr.get(i);
                tmpSelectModelMap.put(gameRoomInfo.getId(), gameRoomInfo);
            }
            updateGameRoomInfo();
            // The delete row is made visible only in edit mode; in add mode it keeps whatever
            // visibility the layout gives it.
            delete_view.setVisibility(View.VISIBLE);

        } else {
            title_back.setText("添加账号");
            right_bar_bt.setText("确认添加");
        }
        addClickListener();
        // Both listeners must be removed in onDestroy so NotificationCenter stops calling this
        // activity once it is gone.
        NotificationCenter.getInstance().addListener(this, AddGovenment_User_Image_Success);
        NotificationCenter.getInstance().addListener(this, AddGovenment_Divide_Success);
    }

    private void closeKeyboard() {
        // Any view attached to this window supplies a valid token; title_back is used for that.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(title_back.getWindowToken(), 0);
    }

    private void addClickListener() {
        // Tapping empty space in the scroll content hides the keyboard.
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.scroll_content_view);
        rootView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the avatar screen with the current URL; the new URL comes back through the
                // image notification, not as an activity result.
                Intent it = new Intent(AddGovernmentSubMemberActivity.this , UserImageActivity.class);
                it.putExtra("url",user_image_url);
                startActivity(it);
            }
        });
        merchant_manage_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the map values into an ArrayList so they can travel as an intent extra;
                // the updated selection returns through the divide notification.
                ArrayList<GameRoomInfo> dataArr = new ArrayList<GameRoomInfo>();
                for (GameRoomInfo value : tmpSelectModelMap.values()) {
                    dataArr.add(value);
                }
                Intent it = new Intent(AddGovernmentSubMemberActivity.this, MerchantDivideManageActivity.class);
                it.putExtra("gameRoomInfoArr",dataArr);
                startActivity(it);
            }
        });
        // The switches only update flags; nothing is sent until the submit button is pressed.
        merchant_divide_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                is_shgl = b;
            }
        });
        divide_statistics_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                is_sbtj = b;
            }
        });
        divide_monitor_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                is_sbjk = b;
            }
        });
        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // Checks run in this order and the first failure shows its toast and stops.
                // Example: account "12345678" passes the empty and length checks, then
                // checkAccount returns false, so the pure-digits toast is shown.
                if (isRequest) {
                    ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "正在请求中");
                }
                else if (account_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "下级账号不能为空");
                }
                else if (account_ed.getText().toString().length() < 6 || account_ed.getText().toString().length() > 16) {
                    ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "用户名为6-16个全英文或英文+数字格式");
                }
                else if (!checkAccount()) {
                    ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "用户名不可为纯数字");
                }
                else if (tell_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "手机号不能为空");
                }
                else if (real_name_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "姓名不可为空");
                }
                else if (position_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "职称不可为空");
                }
                else {
                    // In edit mode an empty password passes and is sent as an empty string; 1 to 5
                    // characters are rejected. Edits go through a confirmation dialog, while adds
                    // post directly.
                    if (isEdit) { //编辑
                        if(password_ed.getText().toString().length()!=0 && password_ed.getText().toString().length()<6) {
                            ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "密码最低6位");
                        }
                        else {
                            customAlertView.show("您已修改下级账号信息", "是否确认修改", new CustomAlertView.CustomAlertViewHandle() {
                                @Override
                                public void onSuccess() {
                                    requestEditCommit();
                                }
                            });
                        }
                    }
                    else {
                        // In add mode the password is required and must be at least 6 characters.
                        if (password_ed.getText().toString().length() == 0) {
                            ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "密码不可为空");
                        } else if (password_ed.getText().toString().length() < 6) {
                            ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "密码最低6位");
                        } else {
                            requestCommit();
                        }
                    }
                }
            }
        });
        delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requestDelete runs only when the dialog's confirm handler fires.
                customAlertView.show("确认要删除该下级账号吗？", "此操作不可逆，删除后不可恢复", new CustomAlertView.CustomAlertViewHandle() {
                    @Override
                    public void onSuccess() {
                        requestDelete();
                    }
                });
            }
        });

    }

    /**
     * Locks or unlocks the inputs around a request. right_bar_bt and delete_bt are not in this
     * list; the submit button relies on isRequest instead.
     */
    private void setViewEnabled(boolean enabled) {
        title_back.setEnabled(enabled);
        account_ed.setEnabled(enabled);
        tell_ed.setEnabled(enabled);
        password_ed.setEnabled(enabled);
        user_image.setEnabled(enabled);
        real_name_ed.setEnabled(enabled);
        position_ed.setEnabled(enabled);
        merchant_manage_view.setEnabled(enabled);
        merchant_divide_switch.setEnabled(enabled);
        divide_statistics_switch.setEnabled(enabled);
        divide_monitor_switch.setEnabled(enabled);

    }

    /**
     * Builds the add payload from the form and posts it. If a JSONException is thrown, its stack
     * trace is printed and the request is still sent with whatever keys were put before the throw.
     */
    private void requestCommit() {
        String url = "client/saveSupervisionSraff";
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the add payload carries the current user's area_id; the edit payload identifies
            // the account by id instead.
            jsonObject.put("area_id",HXUser.getUser().getArea_id());
            jsonObject.put("user_login", account_ed.getText().toString());
            jsonObject.put("mobile", tell_ed.getText().toString());
            jsonObject.put("user_pass", password_ed.getText().toString());
            jsonObject.put("avatar", user_image_url);
            jsonObject.put("realname",real_name_ed.getText().toString());
            jsonObject.put("jobName",position_ed.getText().toString());
            JSONArray jsonArr = new JSONArray();
            // Each selected entry goes in as {"merchantId": id} under "buserMerchants"; the edit
            // payload uses the key "id" under "bmerchantInfos".
            for (GameRoomInfo value : tmpSelectModelMap.values()) {
                JSONObject tmpJson = new JSONObject();
                tmpJson.put("merchantId",value.getId());
                jsonArr.put(tmpJson);
            }
            jsonObject.put("buserMerchants",jsonArr);

            //操作权限数组
            JSONArray jsonArr2 = new JSONArray();
            if (is_shgl) {
                JSONObject shgl = new JSONObject();
                shgl.put("keyword","shgl");
                jsonArr2.put(shgl);
            }
            if (is_sbtj) {
                JSONObject sbtj = new JSONObject();
                sbtj.put("keyword","sbtj");
                jsonArr2.put(sbtj);
            }
            if (is_sbjk) {
                JSONObject sbjk = new JSONObject();
                sbjk.put("keyword","sbjk");
                jsonArr2.put(sbjk);
            }
            jsonObject.put("bfunctions",jsonArr2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The form is locked before posting, and each callback unlocks it first so the user can
        // retry after any outcome.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(AddGovernmentSubMemberActivity.this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                setViewEnabled(true);
                isRequest = false;
                String result = null;
                try {
                    // The response body is decoded as UTF-8 before parsing.
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "添加监管子账号结果=" + result);
                try {
                    // The response is expected to be JSON with a "state" string. "success" shows a
                    // toast and closes the screen; any other value shows the server's "message". A
                    // parse error only prints a stack trace, so the user sees no toast.
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "添加成功");
                        finish();
                    }
                    else {
                        ToastUtil.showToast(AddGovernmentSubMemberActivity.this, resultJson.getString("message"));
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                // Any transport failure gets the same generic network-error toast, and the form
                // stays open with its input intact.
                ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "网络错误");
            }
        }));
    }

    /**
     * Sends only the account id; a success response closes the screen, as in the other two
     * requests.
     */
    private void requestDelete() {
        String url = "client/deleteUser";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(AddGovernmentSubMemberActivity.this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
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
                Log.i("vvv", "删除监管子账号结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "删除成功");
                        finish();
                    }
                    else {
                        ToastUtil.showToast(AddGovernmentSubMemberActivity.this, resultJson.getString("message"));
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "网络错误");
            }
        }));
    }

    /**
     * Same flow as requestCommit but against the update endpoint, keyed by userId, with the
     * password sent even when empty.
     */
    private void requestEditCommit() {
        String url = "client/updateSubordinateInfo";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",userId);
            jsonObject.put("user_login", account_ed.getText().toString());
            jsonObject.put("mobile", tell_ed.getText().toString());
            jsonObject.put("user_pass", password_ed.getText().toString());
            jsonObject.put("avatar", user_image_url);
            jsonObject.put("realname",real_name_ed.getText().toString());
            jsonObject.put("jobName",position_ed.getText().toString());
            JSONArray jsonArr = new JSONArray();
            for (GameRoomInfo value : tmpSelectModelMap.values()) {
                JSONObject tmpJson = new JSONObject();
                tmpJson.put("id",value.getId());
                jsonArr.put(tmpJson);
            }
            jsonObject.put("bmerchantInfos",jsonArr);

            //操作权限数组
            JSONArray jsonArr2 = new JSONArray();
            if (is_shgl) {
                JSONObject shgl = new JSONObject();
                shgl.put("keyword","shgl");
                jsonArr2.put(shgl);
            }
            if (is_sbtj) {
                JSONObject sbtj = new JSONObject();
                sbtj.put("keyword","sbtj");
                jsonArr2.put(sbtj);
            }
            if (is_sbjk) {
                JSONObject sbjk = new JSONObject();
                sbjk.put("keyword","sbjk");
                jsonArr2.put(sbjk);
            }
            jsonObject.put("bfunctions",jsonArr2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(AddGovernmentSubMemberActivity.this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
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
                Log.i("vvv", "编辑监管子账号结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "编辑成功");
                        finish();
                    }
                    else {
                        ToastUtil.showToast(AddGovernmentSubMemberActivity.this, resultJson.getString("message"));
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(AddGovernmentSubMemberActivity.this, "网络错误");
            }
        }));
    }

    /**
     * Returns true when at least one character is not an ASCII digit, which is how the caller
     * rejects all-digit names. Example: "abc123" stops at 'a' and returns true; "123456" checks
     * every char and returns false. An empty string returns false, but the caller has already
     * rejected empty input.
     */
    private boolean checkAccount() {
        boolean hasNonDigit = false;
        String accountText = account_ed.getText().toString();
        for (int i = 0;i<accountText.length();i++) {
            String subStr = accountText.substring(i,i+1);
            LogUtil.i("subStr=="+subStr);
            // isNumeric is tested on one-character substrings, so only the ASCII digits 0-9 count
            // as digits; a full-width digit counts as a non-digit.
            if (!isNumeric(subStr)) {
                hasNonDigit = true;
                break;
            }
            else {
                hasNonDigit = false;
            }
        }
        return hasNonDigit;
    }

    /**
     * Joins the selected names with a ";" after each one, so entries "A" and "B" give "A;B;" in
     * map order. An empty map gives empty text.
     */
    private void updateGameRoomInfo() {
        String content = "";
        for (GameRoomInfo value : tmpSelectModelMap.values()) {
            content += value.getName()+";";
        }
        divide_detail_text.setTextColor(ColorUtil.colorWithRGBString(ColorUtil.rgbWithHexString("#00469C")));
        divide_detail_text.setText(content);
    }

    /**
     * "[0-9]*" also matches the empty string, and the pattern is compiled again on every call.
     */
    public boolean isNumeric(String text) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(text);
        return isNum.matches();
    }

    @Override
    protected void onDestroy() {
        // The listeners are removed before super.onDestroy, so no notification reaches this
        // activity during or after teardown.
        NotificationCenter.getInstance().removeListener(this, AddGovenment_User_Image_Success);
        NotificationCenter.getInstance().removeListener(this, AddGovenment_Divide_Success);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // The image notification only updates the URL field; the visible image is refreshed by
        // onResume when this screen returns.
        if (notification.getNotificationName().equals(AddGovenment_User_Image_Success)) {
            user_image_url = (String)notification.getUserInfo().get("content");
        }
        else if (notification.getNotificationName().equals(AddGovenment_Divide_Success)) {
            // The divide notification replaces the whole map with the object under "content",
            // dropping the old selection, and then redraws the detail text.
            tmpSelectModelMap = (Map)notification.getUserInfo().get("content");
            updateGameRoomInfo();
        }
    }

    /**
     * Used both to register with NotificationCenter and to tell notifications apart in
     * receiveNotification, so senders must post under this exact string.
     */
    public static String AddGovenment_User_Image_Success = "AddGovenment_User_Image_Success";

    public static String AddGovenment_Divide_Success = "AddGovenment_Divide_Success";

}
