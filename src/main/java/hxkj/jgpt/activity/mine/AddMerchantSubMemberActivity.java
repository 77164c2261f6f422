/*
 * Screen that creates, edits or deletes a sub-account: it gathers login, phone, password, real
 * name, job title, a set of chosen venues and two function keywords, then posts them as JSON. The
 * isEdit intent extra picks the mode; in edit mode the fields are prefilled from intent extras and
 * a delete row appears. On creation it also loads the full venue list, which feeds a multi-choice
 * dialog that rewrites selectGameRooms. The avatar URL is not returned as an activity result but
 * arrives through a NotificationCenter listener that lives from onCreate to onDestroy. The shared
 * isRequest flag marks an outstanding post and blocks the venue dialog and the submit button while
 * it is set.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.DialogUtil;
import hxkj.jgpt.util.EditTextUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;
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

/**
 * 添加下级成员页面
 */
public class AddMerchantSubMemberActivity extends Activity implements NotificationHandle{

    private Button title_back,right_bar_bt,delete_bt;
    private CircleImageView user_image;
    private EditText account_ed,tell_ed,password_ed,real_name_ed,position_ed;
    private TextView password_title_text,select_text;
    private RelativeLayout select_space_view,delete_view;
    private Switch device_manage_switch,device_monitor_switch;
    /**
     * Starts empty; set from the "avatar" extra in edit mode or from the avatar notification, and
     * sent as the "avatar" field in both the add and edit payloads.
     */
    private String user_image_url = "";
    /**
     * Every venue returned by requestSpaceInfo, in server order. Each entry's select flag is the
     * default check state of the venue dialog.
     */
    private ArrayList<GameRoomInfo> spaceArr = new ArrayList<GameRoomInfo>();
    /**
     * Venues that will be submitted. In edit mode the list from the intent replaces this one, and
     * the code checks it for null before using it.
     */
    private ArrayList<GameRoomInfo> selectGameRooms = new ArrayList<GameRoomInfo>();
    /**
     * is_sbgl and is_sbjk mirror the two switches and decide which keywords go into "bfunctions".
     * isRequest is true while a post is outstanding. isEdit is fixed for the activity's lifetime.
     */
    private boolean is_sbgl = false,is_sbjk = false,isRequest = false,isEdit = false;
    /**
     * Stays 0 in add mode; only the edit and delete requests send it.
     */
    private int userId = 0;
    private CustomAlertView customAlertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_merchant_sub_member);

        // Read before the views are set up, because the branch below uses it to prefill fields and
        // relabel the buttons.
        isEdit = getIntent().getBooleanExtra("isEdit",false);
        title_back = (Button) findViewById(R.id.title_back);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        password_title_text = (TextView) findViewById(R.id.password_title_text);
        account_ed = (EditText) findViewById(R.id.account_ed);//账号
        tell_ed = (EditText) findViewById(R.id.tell_ed);//手机号
        password_ed = (EditText) findViewById(R.id.password_ed);//密码
        real_name_ed = (EditText) findViewById(R.id.real_name_ed);//姓名
        // The same EditTextUtil input restriction is applied to the name and job title fields.
        EditTextUtil.setEditTextInhibitInputSpaChat(real_name_ed);
        position_ed = (EditText) findViewById(R.id.position_ed);//职称
        EditTextUtil.setEditTextInhibitInputSpaChat(position_ed);
        select_text = (TextView) findViewById(R.id.select_text);
        select_space_view = (RelativeLayout) findViewById(R.id.select_space_view);
        device_manage_switch = (Switch) findViewById(R.id.device_manage_switch);
        device_monitor_switch = (Switch) findViewById(R.id.device_monitor_switch);
        delete_view = (RelativeLayout) findViewById(R.id.delete_view);
        delete_bt = (Button) findViewById(R.id.delete_bt);
        user_image = (CircleImageView) findViewById(R.id.user_image);
        customAlertView = new CustomAlertView(this);

        if (isEdit){
            title_back.setText("账号编辑");
            right_bar_bt.setText("确认修改");

            // The id defaults to 0 when the extra is missing, and that 0 would then be sent by
            // delete and edit.
            userId = getIntent().getIntExtra("id",0);
            String user_login = getIntent().getStringExtra("user_login");
            String mobile = getIntent().getStringExtra("mobile");
            String avatar = getIntent().getStringExtra("avatar");
            String realname = getIntent().getStringExtra("realname");
            String job_name = getIntent().getStringExtra("job_name");
            boolean sbgl = getIntent().getBooleanExtra("sbgl",false);
            boolean sbjk = getIntent().getBooleanExtra("sbjk",false);
            // getParcelableArrayListExtra returns null when the extra is absent, so the block
            // below falls back to an empty list.
            selectGameRooms = getIntent().getParcelableArrayListExtra("gameRoomInfoArr");
            account_ed.setText(user_login);
            tell_ed.setText(mobile);
            ImageUtil.loadImg(this,avatar,user_image,true);
            user_image_url = avatar;
            real_name_ed.setText(realname);
            position_ed.setText(job_name);
            is_sbgl = sbgl;
            device_manage_switch.setChecked(sbgl);
            is_sbjk = sbjk;
            device_monitor_switch.setChecked(sbjk);

            // Builds the summary shown in select_text: each name followed by a semicolon, so rooms
            // "A" and "B" give "A;B;".
            if (selectGameRooms != null) {
                String content = "";
                for (GameRoomInfo value : selectGameRooms) {
                    content = content + value.getName()+";";
                }
                select_text.setText(content);
            }else {
                selectGameRooms = new ArrayList<GameRoomInfo>();
            }

            // The delete row becomes visible only in edit mode, so delete_bt can only be reached
            // when an existing userId was passed.
            delete_view.setVisibility(View.VISIBLE);
        }else {
            title_back.setText("添加账号");
            right_bar_bt.setText("确认添加");
        }

        addClickListener();

        // Subscribes to the avatar-upload notification. onDestroy removes the same name, and the
        // two calls must stay paired.
        NotificationCenter.getInstance().addListener(this, AddGovernmentSubMemberActivity.AddGovenment_User_Image_Success);

        // Runs after selectGameRooms is filled, so the response handler can pre-mark the venues
        // that are already assigned.
        requestSpaceInfo();
    }

    /**
     * 关闭键盘
     */
    private void closeKeyboard(){
        // Any view attached to the window gives a valid token; the title button is used here.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(title_back.getWindowToken(), 0);
    }

    private void addClickListener() {
        //页面点击事件
        RelativeLayout rootView=(RelativeLayout)findViewById(R.id.scroll_content_view);
        // Tapping empty space in the scroll content hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        });

        //返回按钮
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMerchantSubMemberActivity.this.finish();
            }
        });

        //头像按钮
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the avatar screen with the current URL. The new URL comes back through
                // receiveNotification, not onActivityResult.
                Intent it = new Intent(AddMerchantSubMemberActivity.this,UserImageActivity.class);
                it.putExtra("url",user_image_url);
                startActivity(it);
            }
        });

        // The switches only update the flags; the flags are read when a payload is built.
        device_manage_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_sbgl = isChecked;
            }
        });

        device_monitor_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                is_sbjk = isChecked;
            }
        });

        //场地选择按钮
        select_space_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the venue list is still loading, spaceArr may be empty, so the dialog is
                // refused instead of showing an incomplete list.
                if (isRequest) {
                    ToastUtil.showToast(AddMerchantSubMemberActivity.this,"正在请求数据");
                    return;
                }

                // Both arrays match spaceArr index for index, so the index passed to the dialog
                // callbacks also indexes spaceArr.
                String[] options1Items = new String[spaceArr.size()];
                final boolean[] defaultChecked = new boolean[spaceArr.size()];
                for (int i = 0 ; i < spaceArr.size() ; i ++) {
                    GameRoomInfo model = spaceArr.get(i);
                    options1Items[i] = model.getName();
                    defaultChecked[i] = model.isSelect();
                }
                DialogUtil.showMultiChioceDialog(AddMerchantSubMemberActivity.this, "选择所属经营场地", options1Items, defaultChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Checks are only staged in defaultChecked; cancelling leaves spaceArr and
                        // selectGameRooms untouched.
                        defaultChecked[which] = isChecked;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For each venue in the list, any entry with the same id is removed from
                        // selectGameRooms and the venue is added back only if checked. This keeps
                        // at most one entry per id and moves reconfirmed venues to the end.
                        // Example: selected [A(1)], list [A(1), B(2)], both checked: A is removed
                        // and re-added, then B is added, giving [A, B]. Entries whose id is not in
                        // spaceArr stay as they are.
                        for (int i = 0 ; i < spaceArr.size() ; i ++) {
                            GameRoomInfo model = spaceArr.get(i);
                            model.setSelect(defaultChecked[i]);
                            if (selectGameRooms != null) {
                                for (int j = 0 ; j < selectGameRooms.size() ; j ++) {
                                    GameRoomInfo selectModel = selectGameRooms.get(j);
                                    if (selectModel.getId() == model.getId()) {
                                        selectGameRooms.remove(selectModel);
                                        break;
                                    }
                                }
                            }
                            if (model.isSelect()) {
                                if (selectGameRooms != null) {
                                    // The spaceArr instance itself is added, so both lists then
                                    // hold the same objects.
                                    selectGameRooms.add(model);
                                }
                            }
                        }
                        // Rebuilds the summary in the same "name;" format used in onCreate.
                        if (selectGameRooms != null) {
                            String content = "";
                            for (GameRoomInfo value : selectGameRooms) {
                                content = content + value.getName()+";";
                            }
                            select_text.setText(content);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });

        //提交按钮
        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first so that toasts and the confirm dialog are not
                // covered.
                closeKeyboard();

                // Rules are checked in order and only the first failing rule shows a toast. The
                // account must be 6 to 16 characters and not all digits: "123456" passes the
                // length check but fails checkAccount, while "abc123" passes both. The phone only
                // has to be non-empty.
                if (isRequest) {
                    ToastUtil.showToast(AddMerchantSubMemberActivity.this,"正在请求中");
                } else if (account_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(AddMerchantSubMemberActivity.this,"下级账号不能为空");
                } else if (account_ed.getText().toString().length() < 6 || account_ed.getText().toString().length() > 16){
                    ToastUtil.showToast(AddMerchantSubMemberActivity.this,"用户名为6-16个全英文或英文+数字格式");
                }else if (!checkAccount()) {
                    ToastUtil.showToast(AddMerchantSubMemberActivity.this,"用户名不可为纯数字");
                } else if (tell_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(AddMerchantSubMemberActivity.this,"手机号不能为空");
                } else if (real_name_ed.getText().toString().length() == 0) {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,"姓名不可为空");
                } else if (position_ed.getText().toString().length() == 0) {
                    ToastUtil.showToast(AddMerchantSubMemberActivity.this,"职称不可为空");
                } else if (selectGameRooms == null || selectGameRooms.size() == 0) {
                    ToastUtil.showToast(AddMerchantSubMemberActivity.this,"请选择经营场地");
                } else if (isEdit) {
                    // In edit mode the password may be left empty, but 1 to 5 characters is
                    // rejected. The change is then sent only after the user confirms the dialog.
                    if (password_ed.getText().toString().length() != 0 && password_ed.getText().toString().length() < 6) {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,"密码最低6位");
                    } else {
                        customAlertView.show("您已修改员工账号信息", "是否确认修改", new CustomAlertView.CustomAlertViewHandle() {
                            @Override
                            public void onSuccess() {
                                requestEditCommit();
                            }
                        });
                    }
                } else {
                    // In add mode the password is required with at least 6 characters, and the
                    // request is sent without a confirmation dialog.
                    if (password_ed.getText().toString().length() == 0) {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,"密码不可为空");
                    } else if (password_ed.getText().toString().length() < 6) {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,"密码最低6位");
                    } else {
                        requestCommit();
                    }
                }
            }
        });

        delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms the alert.
                customAlertView.show("确认要删除该员工账号吗？", "此操作不可逆，删除后不可恢复", new CustomAlertView.CustomAlertViewHandle() {
                    @Override
                    public void onSuccess() {
                        requestDelete();
                    }
                });
            }
        });
    }

    /**
     * 提交数据
     */
    private void requestCommit(){
        // Payload: venues go into "buserMerchants" as {"merchantId": id} objects, and functions go
        // into "bfunctions" as {"keyword": ...}. With both switches on that is
        // [{"keyword":"sbgl"},{"keyword":"sbjk"}]; with both off it is an empty array.
        String url = "client/saveSraff";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_login", account_ed.getText().toString());
            jsonObject.put("mobile", tell_ed.getText().toString());
            jsonObject.put("user_pass", password_ed.getText().toString());
            jsonObject.put("avatar", user_image_url);
            jsonObject.put("realname", real_name_ed.getText().toString());
            jsonObject.put("jobName", position_ed.getText().toString());

            JSONArray jsonArr = new JSONArray();
            for (int i = 0 ; i < selectGameRooms.size() ; i ++) {
                GameRoomInfo tmpModel = selectGameRooms.get(i);
                JSONObject tmpJson = new JSONObject();
                tmpJson.put("merchantId",tmpModel.getId());
                jsonArr.put(tmpJson);
            }
            jsonObject.put("buserMerchants", jsonArr);

            JSONArray jsonArr2 = new JSONArray();
            if (is_sbgl){
                JSONObject shgl = new JSONObject();
                shgl.put("keyword","sbgl");
                jsonArr2.put(shgl);
            }
            if (is_sbjk){
                JSONObject sbjk = new JSONObject();
                sbjk.put("keyword","sbjk");
                jsonArr2.put(sbjk);
            }
            jsonObject.put("bfunctions", jsonArr2);

        } catch (JSONException e) {
            // A JSONException is only printed; the post below still goes out with whatever fields
            // were put before the failure.
            e.printStackTrace();
        }
        // Inputs are disabled and isRequest is set before posting. Both callbacks undo this before
        // doing anything else, so the form is usable again even when the response is an error.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                setViewEnabled(true);
                isRequest = false;
                String result = null;
                try {
                    // The body is decoded as UTF-8 and then parsed as JSON.
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv" , "添加员工子账号结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Only state "success" closes the screen; otherwise the server's "message" is
                    // shown. A missing key throws a JSONException, which is only printed and
                    // leaves the screen open.
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,"添加成功");
                        AddMerchantSubMemberActivity.this.finish();
                    }else {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,resultJson.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(AddMerchantSubMemberActivity.this,"网络错误");
            }
        }));
    }

    /**
     * 删除数据
     */
    private void requestDelete(){
        String url = "client/deleteUser";
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the id is sent.
            jsonObject.put("id", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same lock-and-unlock pattern as requestCommit.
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
                Log.i("vvv" , "删除商户子账号结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // On success the screen closes; otherwise the server message is shown.
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,"删除成功");
                        AddMerchantSubMemberActivity.this.finish();
                    }else {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(AddMerchantSubMemberActivity.this,"网络错误");
            }
        }));
    }

    /**
     * 编辑修改数据
     */
    private void requestEditCommit(){
        // Same fields as requestCommit plus "id", but venues are sent as "bmerchantInfos" with
        // {"id": id} objects instead of "buserMerchants" with "merchantId".
        String url = "client/updateSubordinateInfo";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", userId);
            jsonObject.put("user_login", account_ed.getText().toString());
            jsonObject.put("mobile", tell_ed.getText().toString());
            // An empty password field is sent as an empty "user_pass" string.
            jsonObject.put("user_pass", password_ed.getText().toString());
            jsonObject.put("avatar", user_image_url);
            jsonObject.put("realname", real_name_ed.getText().toString());
            jsonObject.put("jobName", position_ed.getText().toString());

            JSONArray jsonArr = new JSONArray();
            for (int i = 0 ; i < selectGameRooms.size() ; i ++) {
                GameRoomInfo tmpModel = selectGameRooms.get(i);
                JSONObject tmpJson = new JSONObject();
                tmpJson.put("id",tmpModel.getId());
                LogUtil.i("id=="+tmpModel.getId());
                jsonArr.put(tmpJson);
            }
            jsonObject.put("bmerchantInfos", jsonArr);

            JSONArray jsonArr2 = new JSONArray();
            if (is_sbgl){
                JSONObject shgl = new JSONObject();
                shgl.put("keyword","sbgl");
                jsonArr2.put(shgl);
            }
            if (is_sbjk){
                JSONObject sbjk = new JSONObject();
                sbjk.put("keyword","sbjk");
                jsonArr2.put(sbjk);
            }
            jsonObject.put("bfunctions", jsonArr2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Locks the form while the update is outstanding; both callbacks unlock it.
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
                Log.i("vvv" , "编辑监商户子账号结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // On success the screen closes, the same as for add.
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,"编辑成功");
                        AddMerchantSubMemberActivity.this.finish();
                    }else {
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(AddMerchantSubMemberActivity.this,"网络错误");
            }
        }));
    }

    /**
     * 设置控件是否可用
     */
    private void setViewEnabled(boolean enabled){
        // right_bar_bt and delete_bt are not toggled here; a submit tap during a request is caught
        // by the isRequest check instead.
        title_back.setEnabled(enabled);
        account_ed.setEnabled(enabled);
        tell_ed.setEnabled(enabled);
        password_ed.setEnabled(enabled);
        user_image.setEnabled(enabled);
        real_name_ed.setEnabled(enabled);
        position_ed.setEnabled(enabled);
        select_space_view.setEnabled(enabled);
        device_manage_switch.setEnabled(enabled);
        device_monitor_switch.setEnabled(enabled);
    }

    /**
     * 获取场地信息
     */
    private void requestSpaceInfo() {
        // Posts an empty JSON body. Unlike the other requests it sets only isRequest and does not
        // disable the inputs.
        String url = "client/getMerchantSiteReview";
        JSONObject jsonObject = new JSONObject();

        isRequest = true;
        HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv" , "查询商户场地信息结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        // Each "data" element is turned into a GameRoomInfo and appended to
                        // spaceArr; this method runs once, from onCreate.
                        JSONArray jsonArr = resultJson.getJSONArray("data");
                        for (int j = 0 ; j < jsonArr.length() ; j ++) {
                            JSONObject gameRoomJSONObject = jsonArr.getJSONObject(j);
                            GameRoomInfo model = new GameRoomInfo();
                            model.modelWithJSONObject(gameRoomJSONObject);
                            spaceArr.add(model);
                            if (selectGameRooms != null) {
                                for (int k = 0; k < selectGameRooms.size(); k++) {
                                    GameRoomInfo selectModel = selectGameRooms.get(k);
                                    // A venue already in selectGameRooms (matched by getId) starts
                                    // checked in the dialog.
                                    if (model.getId() == selectModel.getId()) {
                                        model.setSelect(true);
                                    }
                                }
                            }
                        }
                    }else {
                        // On a non-success state spaceArr stays empty, so the venue dialog will
                        // show no items.
                        ToastUtil.showToast(AddMerchantSubMemberActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure isRequest is cleared, so the dialog opens but spaceArr stays empty.
                isRequest = false;
                ToastUtil.showToast(AddMerchantSubMemberActivity.this,"网络错误");
            }
        }));
    }

    /**
     * 判断用户名是否含有非数字字符，纯数字返回false
     */
    private boolean checkAccount(){
        // Returns true as soon as one character is not a digit: "12345a" returns true at 'a',
        // "123456" returns false. An empty string returns false, but the length checks run before
        // this one.
        String str = account_ed.getText().toString();
        boolean hasNonDigit= false;
        for(int i=0;i<str.length(); i++) {
            // Each character is checked on its own as a one-character substring.
            String subStr = str.substring(i , i+1);
            LogUtil.i("subStr=="+subStr);
            boolean isDigit = isNumeric(subStr);
            if(!isDigit) {
                hasNonDigit =  true;
                break;
            }
        }
        return hasNonDigit;
    }

    /**
     * 判断是否为数字
     */
    public boolean isNumeric(String str){
        // "[0-9]*" also matches the empty string and accepts only the ASCII digits 0 to 9; here it
        // is only called with single characters.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same notification name that onCreate registered.
        NotificationCenter.getInstance().removeListener(this, AddGovernmentSubMemberActivity.AddGovenment_User_Image_Success);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // Only the avatar notification is handled. Its "content" entry is cast to String and
        // becomes both the stored URL and the displayed image.
        if (notification.getNotificationName().equals(AddGovernmentSubMemberActivity.AddGovenment_User_Image_Success)) {
            String url = (String)notification.getUserInfo().get("content");
            user_image_url = url;
            ImageUtil.loadImg(this,url,user_image,true);
        }
    }
}
