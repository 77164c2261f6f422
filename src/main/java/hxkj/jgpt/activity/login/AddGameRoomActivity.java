/*
 * Collects one game-room venue record: its name, address, a map location, business hours and up to
 * four photos, of which the fourth is the required business licence. Hours are built by three
 * chained pickers. Each photo is uploaded as soon as it is chosen, and its returned URL is kept
 * for that slot. The map location comes back through a notification from the address screen.
 * Saving either hands the record back to RegisterTwoActivity through a notification, or posts it
 * to the server as a new or updated venue, depending on the intent flags. The slot-tracking fields
 * and isRequest tie the camera, gallery and upload callbacks together.
 */
package hxkj.jgpt.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.customView.CustomAlertView;
import hxkj.jgpt.customView.ShowBigImageView;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.domain.SelectAddress;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.AppUtil;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.DateUtils;
import hxkj.jgpt.util.DialogUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;
import hxkj.jgpt.util.LayoutUtil;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.util.TakePhotoUtils;
import hxkj.jgpt.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen for one venue. It registers with NotificationCenter in onCreate and removes itself
 * in onDestroy, so receiveNotification only runs while the screen exists. The intent flags
 * is_register and is_edit choose the save path, and the optional "model" extra pre-fills the form.
 */
public class AddGameRoomActivity extends Activity implements NotificationHandle{
    /**
     * Notification name this screen listens on; receiveNotification reads a SelectAddress from the
     * "content" entry of its user info.
     */
    public static String SelectAddressNotification = "SelectAddressNotification";

    private Button right_bar_bt;
    private RelativeLayout progress_view;
    private Button progressBt;
    private Button title_back;
    private ImageView select_loc_bt;//地图定位图标
    private RelativeLayout select_loc_view;
    private EditText name_edit;
    private EditText address_text;
    private EditText address_detail_text;
    private ImageView rili_bt;//日历图标
    private TextView time_edit;//营业时间文字
    private ImageView img_one;//图片1
    private ImageView img_two;//图片2
    private ImageView img_three;//图片3
    private ImageView img_four;//图片4
    private ShowBigImageView showBigImageView;
    private ImageView delete_one;//删除图1
    private ImageView delete_two;//删除图2
    private ImageView delete_three;//删除图3
    private ImageView delete_four;//删除图4
    private Button delete_bt;
    private CustomAlertView customAlertView;
    /**
     * Data for the three-level day-range picker, rebuilt by initData before any picker can open.
     */
    ArrayList<String> options1Items = new ArrayList<>();
    ArrayList<List<String>> options2Items = new ArrayList<>();
    ArrayList<List<List<String>>> options3Items = new ArrayList<>();
    /**
     * Committed hours text shown in time_edit and sent on save; empty means no hours are chosen
     * yet, and save refuses that.
     */
    private String business_time = "";
    /**
     * Hours text under construction while the pickers run; it is copied to business_time only when
     * the last picker completes.
     */
    private String tmp_business_time = "";
    /**
     * Slot the user last tapped. The dialog, camera, gallery and upload callbacks all read these
     * two fields later, so they must be set before showAlert runs.
     */
    private ImageView tmp_img;
    private int select_img_index = -1;
    /**
     * True while a slot shows a picture (pre-loaded or picked); set when an image is shown and
     * cleared by that slot's delete button or by a failed upload.
     */
    private boolean isLoad_img_one = false;
    private boolean isLoad_img_two = false;
    private boolean isLoad_img_three = false;
    private boolean isLoad_img_four = false;
    /**
     * Server URLs for the four slots; empty means no URL is known. They are filled from the model
     * or from a successful upload, and copied into the record on save.
     */
    private String img_url_one = "";
    private String img_url_two = "";
    private String img_url_three = "";
    private String img_url_four = "";
    /**
     * Location for the record, taken from the model or from the address notification; save is
     * refused while it is null, and it supplies lat and lon.
     */
    private SelectAddress selectAddress = null;
    /**
     * Choice made in the image dialog (0 camera, 1 gallery, 2 large view); -1 means none, and it
     * is reset after every OK or cancel.
     */
    private int selectIndex = -1;
    /**
     * True while an upload or save request is in flight; save, back and the request methods check
     * it so only one request runs at a time.
     */
    private boolean isRequest = false;
    /**
     * isEdit becomes true whenever a model extra arrived, while is_edit comes from the intent
     * flag; editIndex is the model's position that is sent back in the edit and delete
     * notifications.
     */
    private boolean isEdit = false;
    private int editIndex = 0;
    /**
     * Default true when the extra is absent, so the screen falls back to registration mode and
     * returns data by notification instead of calling the server.
     */
    private boolean is_register = true;
    private boolean is_edit = false;
    private GameRoomInfo model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_game_room);
        // The flags are read before the button labels because they choose the save button's text:
        // registration, confirm-edit, or submit.
        is_register = getIntent().getBooleanExtra("is_register",true);
        is_edit = getIntent().getBooleanExtra("is_edit",false);
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("经营场地信息");
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        if(is_register) {
            right_bar_bt.setText("保存");
        }else {
            if(is_edit){
                right_bar_bt.setText("确认修改");
            }else {
                right_bar_bt.setText("提交");
            }
        }

        progress_view = (RelativeLayout)findViewById(R.id.progress_view);
        progressBt = (Button) findViewById(R.id.progressBt);
        name_edit = (EditText)findViewById(R.id.name_edit);
        address_text = (EditText)findViewById(R.id.address_text);
        select_loc_view = (RelativeLayout)findViewById(R.id.select_loc_view);
        address_detail_text = (EditText)findViewById(R.id.address_detail_text);
        select_loc_bt = (ImageView) findViewById(R.id.select_loc_bt);
        rili_bt = (ImageView) findViewById(R.id.rili_bt);
        time_edit = (TextView) findViewById(R.id.time_edit);
        showBigImageView = new ShowBigImageView(this);
        img_one = (ImageView)findViewById(R.id.img_one);
        img_two = (ImageView)findViewById(R.id.img_two);
        img_three = (ImageView)findViewById(R.id.img_three);
        img_four = (ImageView)findViewById(R.id.img_four);
        delete_one = (ImageView)findViewById(R.id.delete_one);
        delete_two = (ImageView)findViewById(R.id.delete_two);
        delete_three = (ImageView)findViewById(R.id.delete_three);
        delete_four = (ImageView)findViewById(R.id.delete_four);
        delete_bt = (Button)findViewById(R.id.delete_bt);
        customAlertView = new CustomAlertView(this);
        // Paired with removeListener in onDestroy; without that call the singleton centre would
        // keep a reference to a finished activity.
        NotificationCenter.getInstance().addListener(this, SelectAddressNotification);

        Intent i = getIntent();
        // A passed model means an existing venue is being shown. Every field, the location and
        // each non-empty image URL are loaded, so a loaded image counts as present without a new
        // upload.
        model = i.getParcelableExtra("model");
        if(model != null){
            editIndex = i.getIntExtra("index",0);
            isEdit = true;
            Log.i("vvv","已经有数据了～～～");
            name_edit.setText(model.getName());
            // Builds the location from the model, so the location check on save passes without
            // reopening the map.
            selectAddress = new SelectAddress(model);
            address_text.setText(model.getAddress());
            address_detail_text.setText(model.getAddress_detail());
            time_edit.setText(model.getOperate_time());
            business_time = model.getOperate_time();
            if(model.getImg_one().length() > 0){
                ImageUtil.loadImg(this,model.getImg_one(),img_one,false);
                isLoad_img_one = true;
                img_url_one = model.getImg_one();
                delete_one.setVisibility(View.VISIBLE);
            }
            if(model.getImg_two().length() > 0){
                ImageUtil.loadImg(this,model.getImg_two(),img_two,false);
                isLoad_img_two = true;
                img_url_two = model.getImg_two();
                delete_two.setVisibility(View.VISIBLE);
            }
            if(model.getImg_three().length() > 0){
                ImageUtil.loadImg(this,model.getImg_three(),img_three,false);
                isLoad_img_three = true;
                img_url_three = model.getImg_three();
                delete_three.setVisibility(View.VISIBLE);
            }
            if(model.getImg_four().length() > 0){
                ImageUtil.loadImg(this,model.getImg_four(),img_four,false);
                isLoad_img_four = true;
                img_url_four = model.getImg_four();
                delete_four.setVisibility(View.VISIBLE);
            }
            // The delete button appears only with a model and without is_edit, that is, for a
            // venue held in the registration list and not yet on the server.
            if(is_edit) {
                delete_bt.setVisibility(View.GONE);
            }else {
                delete_bt.setVisibility(View.VISIBLE);
            }
        }

        // Picker data must exist before the listeners can open a picker.
        initData();
        addClickListener();
    }

    /**
     * Fills the cascade the picker needs. Level one has seven day names; each day has a single
     * connector entry; each day and connector pair offers all seven days again. Picking positions
     * 4, 0, 6 yields "周五" + "至" + "周日".
     */
    private void initData(){
        options1Items = new ArrayList<>();
        options1Items.add("周一");
        options1Items.add("周二");
        options1Items.add("周三");
        options1Items.add("周四");
        options1Items.add("周五");
        options1Items.add("周六");
        options1Items.add("周日");

        options2Items = new ArrayList<>();
        ArrayList<String> options2SubItems = new ArrayList<>();
        options2SubItems.add("至");
        // The same one-element list is added seven times, so every start day shares one connector
        // list and the second index is always 0.
        for(int i=0;i< 7;i++) {
            options2Items.add(options2SubItems);
        }

        options3Items = new ArrayList<>();
        for(int i = 0;i<7;i++){
            ArrayList<List<String>> options3SubItems = new ArrayList<>();
            for(int j = 0;j<7;j++){
                // Every third-level list is options1Items itself, so the end day is unconstrained
                // and may fall before the start day.
                options3SubItems.add(options1Items);
            }
            options3Items.add(options3SubItems);
        }
    }



    /**
     * Hides the soft keyboard using the back button's window token; any view in the window would
     * serve.
     */
    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(title_back.getWindowToken(), 0);
    }

    /**
     * Wires every control. All taps that lead elsewhere first hide the keyboard so it does not
     * cover the next screen or picker.
     */
    private void addClickListener(){
        // A tap on empty background only dismisses the keyboard.
        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.activity_add_game_room);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            public void onClick(View view) {
                closeKeyboard();
            }
        });

        // Leaving by the title button frees this screen's bitmaps and cancels pending HTTP calls
        // before finishing, so no callback touches views after the screen closes.
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                recycledImage(true);
                HttpRequestUtil.cancelAll();
                finish();
            }
        });

        // The map screen is started without a result code; its choice arrives later through
        // SelectAddressNotification and receiveNotification.
        select_loc_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                Intent it = new Intent(AddGameRoomActivity.this, SelectAddressActivity.class);
                startActivity(it);
            }
        });

        select_loc_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                Intent it = new Intent(AddGameRoomActivity.this, SelectAddressActivity.class);
                startActivity(it);
            }
        });

        // Starts the hours chain: day range, then start time, then end time. Outside taps cannot
        // dismiss the picker, but cancelling any step leaves the old hours in place.
        time_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                //条件选择器
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(AddGameRoomActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        Log.i("vvv","选择了=="+options1+"  "+option2+"  "+options3);
                        // Builds the day range from the three picked positions. For example, 0, 0,
                        // 4 gives "周一" + "至" + "周五".
                        // Kept only in tmp_business_time until both time pickers finish.
                        // Cancelling partway leaves business_time unchanged.
                        tmp_business_time = options1Items.get(options1)
                                + options2Items.get(options1).get(option2)
                                + options3Items.get(options1).get(option2).get(options3);
                        showPickerViewTwo();
                    }
                })
                        .setDividerColor(Color.BLACK)
                        .setTitleText("营业周期")
                        .setSubmitText("下一步")
                        .setTextColorCenter(Color.BLACK)
                        .setContentTextSize(20)
                        .setOutSideCancelable(false)
                        .build();
                pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
                pvOptions.show();
            }
        });

        // The calendar icon opens the same day-range picker as tapping the hours text.
        rili_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                //条件选择器
                OptionsPickerView pvOptions = new OptionsPickerView.Builder(AddGameRoomActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        Log.i("vvv","选择了=="+options1+"  "+option2+"  "+options3);
                        tmp_business_time = options1Items.get(options1)
                                + options2Items.get(options1).get(option2)
                                + options3Items.get(options1).get(option2).get(options3);
                        showPickerViewTwo();
                    }
                })
                        .setDividerColor(Color.BLACK)
                        .setTitleText("营业周期")
                        .setSubmitText("下一步")
                        .setTextColorCenter(Color.BLACK)
                        .setContentTextSize(20)
                        .setOutSideCancelable(false)
                        .build();
                pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
                pvOptions.show();
            }
        });

        // Each slot records its index (0 to 3) and view before the dialog opens, because the
        // dialog, camera and gallery callbacks later act on whatever these fields hold.
        img_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                select_img_index = 0;
                tmp_img = img_one;
                showAlert();
            }
        });

        img_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                select_img_index = 1;
                tmp_img = img_two;
                showAlert();
            }
        });

        img_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                select_img_index = 2;
                tmp_img = img_three;
                showAlert();
            }
        });

        img_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                select_img_index = 3;
                tmp_img = img_four;
                showAlert();
            }
        });

        // The bitmap still shown is recycled before the placeholder replaces it, because
        // recycledImage reads the view's current drawable. The URL and flag are then cleared so
        // save treats the slot as empty.
        delete_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recycledImage(img_one);
                img_one.setImageResource(R.mipmap.paizhao);
                img_url_one = "";
                isLoad_img_one = false;
                delete_one.setVisibility(View.INVISIBLE);
            }
        });
        delete_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recycledImage(img_two);
                img_two.setImageResource(R.mipmap.paizhao);
                img_url_two = "";
                isLoad_img_two = false;
                delete_two.setVisibility(View.INVISIBLE);
            }
        });
        delete_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recycledImage(img_three);
                img_three.setImageResource(R.mipmap.paizhao);
                img_url_three = "";
                isLoad_img_three = false;
                delete_three.setVisibility(View.INVISIBLE);
            }
        });
        delete_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recycledImage(img_four);
                img_four.setImageResource(R.mipmap.paizhao);
                img_url_four = "";
                isLoad_img_four = false;
                delete_four.setVisibility(View.INVISIBLE);
            }
        });

        // Checks run in a fixed order and the first failure shows its toast and stops: busy, name,
        // address, location, hours, at least one of slots one to three, then the licence in slot
        // four. Only when all pass is a record built.
        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                Log.i("vvv","保存");
                if(isRequest){
                    ToastUtil.showToast(AddGameRoomActivity.this,"正在上传");
                }else{
                    if(name_edit.getText().toString().length() == 0){
                        ToastUtil.showToast(AddGameRoomActivity.this,"经营场地名称不能为空");
                    }else if(address_text.getText().toString().length() == 0){
                        ToastUtil.showToast(AddGameRoomActivity.this,"经营场地地址不能为空");
                    }else if(selectAddress == null){
                        ToastUtil.showToast(AddGameRoomActivity.this,"请选择经营场地具体位置");
                    }else if(business_time.length() == 0){
                        ToastUtil.showToast(AddGameRoomActivity.this,"请选择经营时间");
                    }else if(imageUploadCount() == 0){
                        ToastUtil.showToast(AddGameRoomActivity.this,"至少上传一张店内图片");
                    }  else if(!isLoad_img_four){
                        ToastUtil.showToast(AddGameRoomActivity.this,"请上传营业执照");
                    }else{
                        // The record takes the URLs, not the bitmaps. A slot whose picture is
                        // shown but whose upload has not returned still sends an empty URL.
                        final GameRoomInfo gameRoomInfo = new GameRoomInfo();
                        gameRoomInfo.setName(name_edit.getText().toString());
                        gameRoomInfo.setAddress(address_text.getText().toString());
                        gameRoomInfo.setAddress_detail(address_detail_text.getText().toString());
                        gameRoomInfo.setOperate_time(business_time);
                        gameRoomInfo.setImg_one(img_url_one);
                        gameRoomInfo.setImg_two(img_url_two);
                        gameRoomInfo.setImg_three(img_url_three);
                        gameRoomInfo.setImg_four(img_url_four);
                        gameRoomInfo.setLat(selectAddress.getLat());
                        gameRoomInfo.setLon(selectAddress.getLon());

                        // In registration mode nothing goes to the server. The record is posted to
                        // RegisterTwoActivity, with editIndex added when an existing entry is
                        // being replaced, and the screen closes.
                        if(is_register) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("content", gameRoomInfo);
                            if(isEdit){
                                map.put("index",editIndex);
                                NotificationCenter.getInstance().postNotification(RegisterTwoActivity.EditGameRoomNotification,map);
                            }else{
                                NotificationCenter.getInstance().postNotification(RegisterTwoActivity.AddGameRoomNotification,map);
                            }
                            finish();
                        }else {
                            // Updating a server venue keeps the model's id and asks for
                            // confirmation first; the request is sent only from the dialog's
                            // success callback.
                            if(is_edit){
                                gameRoomInfo.setId(model.getId());
                                customAlertView.show("您确认修改经营场地信息吗","提交后将由监管部门重新审核", new CustomAlertView.CustomAlertViewHandle() {
                                    @Override
                                    public void onSuccess() {
                                        requestEditGameRooom(gameRoomInfo);
                                    }
                                });
                            }else {
                                requestAddGameRooom(gameRoomInfo);
                            }
                        }
                    }
                }
            }
        });

        // Asks RegisterTwoActivity to drop the entry at editIndex, then closes; no server call is
        // made here.
        delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("index", editIndex);
                NotificationCenter.getInstance().postNotification(RegisterTwoActivity.DeleteGameRoomNotification,map);
                finish();
            }
        });
    }

    //提交
    private void requestAddGameRooom(GameRoomInfo gameRoomInfo){
        // A second call while a request is running only shows a toast. isRequest is set before
        // posting, and it is cleared only on the error paths, because success closes the screen.
        if(isRequest){
            ToastUtil.showToast(this,"正在提交中");
        }else {
            String url = "client/addMerchant";
            // The record is serialised by GameRoomInfo.toJSONObject and posted to a relative path
            // that HttpRequestUtil resolves.
            JSONObject jsonObject = gameRoomInfo.toJSONObject();
            isRequest = true;
            HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String result = null;
                    try {
                        // UTF-8 is always supported, so this catch should not fire in practice; if
                        // it did, result would stay null and the JSON step below would fail.
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv", "添加经营场地结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // The server reply carries a "state" field; only "success" closes the
                        // screen. Any other value shows the server's "message" and re-enables the
                        // form so the user can retry.
                        if (resultJson.getString("state").equals("success")) {
                            finish();
                        } else {
                            setViewEnabled(true);
                            isRequest = false;
                            ToastUtil.showToast(AddGameRoomActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(AddGameRoomActivity.this, "返回数据错误");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Network or HTTP errors only reset the busy state and show a generic toast;
                    // the form keeps its contents.
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(AddGameRoomActivity.this, "网络错误");
                }
            }));
        }
    }

    //编辑
    private void requestEditGameRooom(GameRoomInfo gameRoomInfo){
        // Same flow as requestAddGameRooom but against the update endpoint, with a success toast
        // before closing.
        if(isRequest){
            ToastUtil.showToast(this,"正在提交中");
        }else {
            String url = "client/updateMerchantInfo";
            JSONObject jsonObject = gameRoomInfo.toJSONObject();
            isRequest = true;
            HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String result = null;
                    try {
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv", "编辑经营场地结果="+result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.getString("state").equals("success")) {
                            ToastUtil.showToast(AddGameRoomActivity.this, "修改成功");
                            finish();
                        } else {
                            setViewEnabled(true);
                            isRequest = false;
                            ToastUtil.showToast(AddGameRoomActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(AddGameRoomActivity.this, "返回数据错误");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(AddGameRoomActivity.this, "网络错误");
                }
            }));
        }
    }

    /**
     * Counts shown pictures in slots one to three only, giving 0 to 3; save needs at least 1.
     */
    private int imageUploadCount(){
        int count = 0;
        if(isLoad_img_one == true){
            count++;
        }
        if(isLoad_img_two == true){
            count++;
        }
        if(isLoad_img_three == true){
            count++;
        }

        return count;
    }

    /**
     * Uploads the bitmap now shown in tmp_img as a multipart PNG. On success the returned URL is
     * stored in the slot named by select_img_index. The form stays disabled for the whole upload,
     * so the slot index cannot change before the callback reads it.
     */
    private void uploadRequest(){
        String url = "api/common/v1/upload";
        RequestParams params = new RequestParams();
        // The cast holds because every caller has just put a decoded bitmap into tmp_img with
        // setImageBitmap.
        File file = ImageUtil.fileWithBitmap(((BitmapDrawable)tmp_img.getDrawable()).getBitmap());
        try {
            params.put("file", "testImage");
            params.put("upfile", file, "image/png");// 上传文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning before setViewEnabled leaves the form usable; the picture stays in the
            // slot with its old or empty URL.
            return;
        }
        // Disables input and shows the progress overlay; every callback path below re-enables it.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.postImage(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Re-enabled before parsing, so even an unreadable reply leaves the form usable.
                setViewEnabled(true);
                isRequest = false;
                String result = null;
                try {
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if (resultJson.getString("state").equals("success")) {
                        // On success the reply's "data" field holds the uploaded image's URL.
                        String imgUrl = resultJson.getString("data");
                        ToastUtil.showToast(AddGameRoomActivity.this, "上传成功");
                        if(select_img_index == 0){
                            img_url_one = imgUrl;
                        }else if(select_img_index == 1){
                            img_url_two = imgUrl;
                        }else if(select_img_index == 2){
                            img_url_three = imgUrl;
                        }else if(select_img_index == 3){
                            img_url_four = imgUrl;
                        }

                    } else {
                        // A refused upload, like an unreadable answer below, clears the slot as a
                        // failed upload does, so the form checks see no image there.
                        onFailure(statusCode, headers, bytes, null);
                        ToastUtil.showToast(AddGameRoomActivity.this, resultJson.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, bytes, e);
                    ToastUtil.showToast(AddGameRoomActivity.this, "返回数据错误");
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percentage of bytes sent; for example 512 of 2048 bytes gives 0.25 × 100 = 25,
                // shown as 25%. The double arithmetic avoids integer division collapsing to 0.
                int count =  (int) (bytesWritten * 1.0 / totalSize * 100);
                if (count <= 100) {
                    progressBt.setText("上传进度" + count + "%");
                }
                progressBt.setText(String.format("上传进度%d%%",count));
            }

            // Shared by network failures and by the refused or unreadable replies above. It puts
            // the placeholder back in the selected slot, clears its flag and hides its delete icon
            // so save counts it as missing.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(AddGameRoomActivity.this, "网络错误");
                //设置为默认拍照图片
                if(select_img_index == 0){
                    recycledImage(img_one);
                    img_one.setImageResource(R.mipmap.paizhao);
                    isLoad_img_one = false;
                    delete_one.setVisibility(View.INVISIBLE);
                }else if(select_img_index == 1){
                    recycledImage(img_two);
                    img_two.setImageResource(R.mipmap.paizhao);
                    isLoad_img_two = false;
                    delete_two.setVisibility(View.INVISIBLE);
                }else if(select_img_index == 2){
                    recycledImage(img_three);
                    img_three.setImageResource(R.mipmap.paizhao);
                    isLoad_img_three = false;
                    delete_three.setVisibility(View.INVISIBLE);
                }else if(select_img_index == 3){
                    recycledImage(img_four);
                    img_four.setImageResource(R.mipmap.paizhao);
                    isLoad_img_four = false;
                    delete_four.setVisibility(View.INVISIBLE);
                }
            }

        });
    }

    /**
     * Toggles the fields, the image slots and the save and back buttons together, and shows the
     * progress overlay exactly while they are disabled.
     */
    private void setViewEnabled(boolean enabled){
        right_bar_bt.setEnabled(enabled);
        select_loc_bt.setEnabled(enabled);
        rili_bt.setEnabled(enabled);
        name_edit.setEnabled(enabled);
        address_text.setEnabled(enabled);
        address_detail_text.setEnabled(enabled);
        title_back.setEnabled(enabled);
        img_one.setEnabled(enabled);
        img_two.setEnabled(enabled);
        img_three.setEnabled(enabled);
        img_four.setEnabled(enabled);

        if(enabled == false){
            progress_view.setVisibility(View.VISIBLE);
        }else {
            progress_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Single-choice dialog with nothing preselected. whichclick only records the row; OK acts on
     * it; both OK and cancel reset selectIndex so a later dialog does not reuse a stale choice.
     */
    public void showAlert() {
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectIndex = -1;
            }
        };
        DialogInterface.OnClickListener whichclick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectIndex = i;
            }
        };
        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Row 0 takes a photo, row 1 picks from the gallery, and row 2 shows the selected
                // slot's current drawable enlarged, placeholder included.
                if(selectIndex != -1){
                    if(selectIndex == 0){
                        openCamera(AddGameRoomActivity.this);
                    }else if(selectIndex == 1){
                        openGallery();
                    }else if(selectIndex == 2){
                        if(select_img_index == 0){
                            showBigImageView.show(img_one.getDrawable());
                        }else if(select_img_index == 1){
                            showBigImageView.show(img_two.getDrawable());
                        }else if(select_img_index == 2){
                            showBigImageView.show(img_three.getDrawable());
                        }else if(select_img_index == 3){
                            showBigImageView.show(img_four.getDrawable());
                        }
                    }
                }
                selectIndex = -1;
            }
        };
        // -1 as the checked item means no row starts selected, so pressing OK at once does
        // nothing.
        DialogUtil.showSinpleChioceDialog(this,"选择图像:",new String[]{"拍照","相册","查看大图"},-1,whichclick,okClick,cancelClick);
    }


    //营业时间选择
    private void showPickerViewTwo() {//TimePickerView
        // Second step of the hours chain. Only the hour and minute columns are shown (positions 3
        // and 4 of the type array). It appends a space and "HH:mm", e.g. "周一至周五" becomes "周一至周五
        // 09:00".
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tmp_business_time = tmp_business_time + " " + DateUtils.DateToStr(date,"HH:mm");
                showPickerViewThree();
            }
        })
                .setTitleText("营业开始时间").setSubmitText("下一步")
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", ":", "", "")
                .build();
        pvTime.show();
    }

    //营业时间选择
    private void showPickerViewThree() {//TimePickerView
        // Last step: it appends "-HH:mm" and commits. For example, "周一至周五 09:00" with 22:00
        // becomes "周一至周五 09:00-22:00", which is shown and saved.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tmp_business_time = tmp_business_time + "-" + DateUtils.DateToStr(date,"HH:mm");
                business_time = tmp_business_time;
                time_edit.setText(business_time);
            }
        })
                .setTitleText("营业结束时间").setSubmitText("完成")
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", ":", "", "")
                .build();
        pvTime.show();
    }

    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;

    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x04;

    /**
     * Timestamped JPEG under external storage that the camera writes to; tmpImageUri points at it,
     * as a file URI or as a media-store entry.
     */
    public static File tempFile;
    private Uri tmpImageUri;
    /**
     * 开启拍照，从相机选取照片
     */
    public void openCamera(Activity activity) {
        //申请相机权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale check returns true only after an earlier denial, so the toast appears
            // on the second and later attempts; the permissions are requested again either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ToastUtil.showToast(this,"您已经拒绝过一次");
            }
            // Camera and read-storage permissions are requested together. This call only asks; the
            // user must tap the slot again once they are granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);

        } else {
            //有权限，调起相机拍照。
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output location is set only when external storage is mounted; otherwise the
            // intent is sent with no output location.
            if (hasSdcard()) {

                SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                        "yyyy_MM_dd_HH_mm_ss");
                // The file name follows the pattern year_month_day_hour_minute_second, so each
                // capture gets its own file down to the second.
                String filename = timeStampFormat.format(new Date());
                tempFile = new File(Environment.getExternalStorageDirectory(),
                        filename + ".jpg");

                // Before Android N a plain file URI can be handed to the camera app. From N on the
                // photo's path is registered with the media store and that content URI is passed
                // instead.
                if (currentapiVersion < Build.VERSION_CODES.N) {
                    tmpImageUri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA,
                            tempFile.getAbsolutePath());
                    //检查是否有存储权限，以免崩溃
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tmpImageUri = activity.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues);
                    //将拍摄的照片保存到指定URI
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
                }
            }
            // Request code 1 is what onActivityResult treats as a camera result.
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * 打开图库，从相册中选取照片
     */
    public void openGallery() {
        // With write-storage permission missing it only requests the permission; otherwise it
        // opens any image picker under request code 2, which onActivityResult maps to the gallery
        // branch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Shows and uploads a gallery image. The URI's path is used as a file path: EXIF rotation is
     * read from it, the image is decoded with options from TakePhotoUtils and rotated, the slot's
     * old bitmap is freed, and then the flag, delete icon and upload follow. An IOException only
     * logs, so the slot keeps its old picture.
     */
    private void setEditImage(Uri uri){
        if(uri != null) {
            int degree = AppUtil.getBitmapDegree(uri.getPath());
            Log.i("vvv", "旋转角度=" + degree);
            // The target view is measured before decoding.
            LayoutUtil.measureView(tmp_img);
            Bitmap btp = null;
            try (InputStream is = new FileInputStream(uri.getPath())) {
                btp = BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(uri.getPath()));
                btp = AppUtil.rotateImage(btp, degree);
                // Frees the slot's previous bitmap as it is replaced, once the new one is read.
                recycledImage(false);
                tmp_img.setImageBitmap(btp);
                if(select_img_index == 0){
                    isLoad_img_one = true;
                    delete_one.setVisibility(View.VISIBLE);
                }else if(select_img_index == 1){
                    isLoad_img_two = true;
                    delete_two.setVisibility(View.VISIBLE);
                }else if(select_img_index == 2){
                    isLoad_img_three = true;
                    delete_three.setVisibility(View.VISIBLE);
                }else if(select_img_index == 3){
                    isLoad_img_four = true;
                    delete_four.setVisibility(View.VISIBLE);
                }
                uploadRequest();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("vvv", "图片加载出错");
            }
        }
    }

    /**
     * Shows and uploads the photo at tmpImageUri in three guarded stages, so a failure to free the
     * old bitmap or to read the EXIF angle does not stop the photo from loading.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void loadTmpUri(){
        try {
            recycledImage(false);
        }catch (Exception e){
            LogUtil.i("释放图片异常"+e);
        }

        int degree = 0;
        try {
            // For a file URI getPath is the real file path; for a media-store content URI it is
            // not a file, and the FileInputStream below then throws and the fallback path runs.
            degree = AppUtil.getBitmapDegree(tmpImageUri.getPath());
            Log.i("vvv", "旋转角度=" + degree);
        }catch (Exception e){
            LogUtil.i("获取图片角度异常"+e);
        }

        try {
            //压缩图片，并按角度旋转
            InputStream is = new FileInputStream(tmpImageUri.getPath());
            Bitmap btp = BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(tmpImageUri.getPath(),6));
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Rotation only when EXIF reports an angle, so an upright photo is not copied
            // needlessly.
            if(degree != 0){
                btp = AppUtil.rotateImage(btp, degree);
            }
            tmp_img.setImageBitmap(btp);
            if(select_img_index == 0){
                isLoad_img_one = true;
                delete_one.setVisibility(View.VISIBLE);
            }else if(select_img_index == 1){
                isLoad_img_two = true;
                delete_two.setVisibility(View.VISIBLE);
            }else if(select_img_index == 2){
                isLoad_img_three = true;
                delete_three.setVisibility(View.VISIBLE);
            }else if(select_img_index == 3){
                isLoad_img_four = true;
                delete_four.setVisibility(View.VISIBLE);
            }
            // Upload starts only after the bitmap is in the view, since uploadRequest reads it
            // from tmp_img.
            uploadRequest();
            removeTmpUri();
        } catch (FileNotFoundException e) {
            //getPath 拿不到图片了。
            Log.e("vvv", "图片加载出错"+e);
            // Fallback for content URIs: the stream is opened once to read the angle and closed,
            // then opened again for decoding, because the first stream has already been consumed.
            try{
                InputStream imgInputStream= getContentResolver().openInputStream(tmpImageUri);
                int angle = 0;
                try{
                    angle= AppUtil.getBitmapDegree(imgInputStream);
                    Log.i("vvv", "旋转角度=" + angle);
                    imgInputStream.close();
                }catch (Exception ex){
                    LogUtil.i("获取图片角度异常2"+ex);
                }

                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(tmpImageUri), null, TakePhotoUtils.getOptions(tmpImageUri.getPath(),4));

                if(angle != 0){
                    bitmap = AppUtil.rotateImage(bitmap, angle);
                }
                tmp_img.setImageBitmap(bitmap);

                if(select_img_index == 0){
                    isLoad_img_one = true;
                    delete_one.setVisibility(View.VISIBLE);
                }else if(select_img_index == 1){
                    isLoad_img_two = true;
                    delete_two.setVisibility(View.VISIBLE);
                }else if(select_img_index == 2){
                    isLoad_img_three = true;
                    delete_three.setVisibility(View.VISIBLE);
                }else if(select_img_index == 3){
                    isLoad_img_four = true;
                    delete_four.setVisibility(View.VISIBLE);
                }
                uploadRequest();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                LogUtil.i("重新解析拍照照片异常="+e);
            }


        }
    }

    private void removeTmpUri(){
    }

    /**
     * Frees bitmaps only when the screen was opened without a model and without is_edit; otherwise
     * it does nothing. With isAll every slot holding a picture is freed, else only the selected
     * slot.
     */
    private void recycledImage(boolean isAll){
        if(!is_edit && !isEdit) {
            if (isAll) {
                if (isLoad_img_one) {
                    recycledImage(img_one);
                }
                if (isLoad_img_two) {
                    recycledImage(img_two);
                }
                if (isLoad_img_three) {
                    recycledImage(img_three);
                }
                if (isLoad_img_four) {
                    recycledImage(img_four);
                }
            } else {
                if (select_img_index == 0) {
                    if (isLoad_img_one) {
                        recycledImage(img_one);
                    }
                } else if (select_img_index == 1) {
                    if (isLoad_img_two) {
                        recycledImage(img_two);
                    }
                } else if (select_img_index == 2) {
                    if (isLoad_img_three) {
                        recycledImage(img_three);
                    }
                } else if (select_img_index == 3) {
                    if (isLoad_img_four) {
                        recycledImage(img_four);
                    }
                }
            }
        }
    }

    /**
     * Recycles the bitmap behind a slot's drawable. The isRecycled check makes a second call on
     * the same bitmap do nothing, so the back and delete paths can overlap.
     */
    private void recycledImage(ImageView image_view){
        BitmapDrawable drawable = (BitmapDrawable) image_view.getDrawable();
        Bitmap bt = drawable.getBitmap();
        if (bt != null && !bt.isRecycled())
        {
            try {
                bt.recycle();
                Log.e("vvv","图片已经释放");
            }catch (Exception e){
                Log.e("vvv","释放内存异常"+e);
            }
        }
    }

    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // True only when external storage is mounted read-write; read-only or removed storage
        // returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Request code 1 is the camera and 2 the gallery. The camera result's intent is not read,
     * because the photo was written to tmpImageUri.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            LogUtil.i("拍照回调了!!!!");
            // A cancelled capture leaves the slot unchanged.
            if(resultCode != RESULT_CANCELED) {
                try {
                    loadTmpUri();
                } catch (Exception e) {
                    LogUtil.i("获取拍照照片异常="+e);
                }
            }


        }else if(requestCode == 2){
            LogUtil.i("相册回调了!!!!");
            // A cancelled picker returns no data and leaves the slot unchanged.
            if(data != null){
                Uri uri = data.getData();
                if(uri != null){
                    // The picker's URI is converted by ImageUtil, because setEditImage reads it as
                    // a file path.
                    Uri fileUri = ImageUtil.convertUri(uri,this);
                    setEditImage(fileUri);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, matching the addListener call in onCreate.
        NotificationCenter.getInstance().removeListener(this, SelectAddressNotification);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        if (notification.getNotificationName().equals(SelectAddressNotification)) {
            // Replaces the location and overwrites the address field with its description,
            // discarding any address typed by hand.
            selectAddress = (SelectAddress) notification.getUserInfo().get("content");
            address_text.setText(selectAddress.getDescribe());
        }
    }

    @Override
    public void onBackPressed(){
        // Back goes no further unless showBigImageView.onBackPressed() returns true. While an
        // upload or save is running, back is refused with a toast; otherwise it closes the screen,
        // frees bitmaps and cancels requests.
        if(showBigImageView.onBackPressed()){
            if (isRequest) {
                ToastUtil.showToast(this, "正在上传图片中");
            } else {
                finish();
                recycledImage(true);
                HttpRequestUtil.cancelAll();
            }
        }
    }


}
