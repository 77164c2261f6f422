/*
 * Drives one form for entering a production-factory record: name, legal person, ID card, address
 * with a picked map location, and four photo slots, the fourth of which must hold a licence image.
 * Each photo comes from the camera or the gallery, is decoded, rotated and shown in its slot, then
 * uploaded at once; the returned address is kept per slot. Shared state ties this together: a tap
 * on a slot sets select_img_index and tmp_img, and the dialog, loaders, upload and recycling code
 * all read them later. On save, register mode posts the record back through NotificationCenter
 * without a server call, while the other modes send it to an add or update endpoint. The location
 * arrives through a SelectAddressNotification listened for from onCreate until onDestroy.
 */
package hxkj.jgpt.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.customView.CustomAlertView;
import hxkj.jgpt.customView.ShowBigImageView;
import hxkj.jgpt.domain.Factory;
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

public class AddFactoryActivity extends Activity implements NotificationHandle {
    /**
     * Notification name that receiveNotification matches; a sender must put a SelectAddress under
     * the "content" key of its user info, or the cast there fails.
     */
    public static String SelectAddressNotification = "SelectAddressNotification";
    /**
     * Passed to requestPermissions by openCamera. This class does not override the permission
     * callback, so once access is granted the user must pick the camera option again.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 4;
    private static final int CODE_CAMERA_REQUEST = 0xa1;  // 拍照
    private static final int CODE_GALLERY_REQUEST = 0xa0; // 图库选择图片
    private static final int CODE_RESULT_REQUEST = 0xa2;  // 图片裁切
    private Button title_back;
    private Button right_bar_bt;
    private RelativeLayout progress_view;//进度界面
    private Button progressBt;
    private EditText name_edit;    //生产厂家
    private EditText address_text;    //工厂位置
    private RelativeLayout select_loc_view;
    private EditText address_detail_text;
    private ImageView select_loc_bt;   //位置选择按钮
    private EditText faren_name_edit;    //法人姓名
    private EditText user_card_edit;
    private ShowBigImageView showBigImageView;
    private ImageView img_one;
    private ImageView img_two;
    private ImageView img_three;
    private ImageView img_four;
    private ImageView delete_one;
    private ImageView delete_two;
    private ImageView delete_three;
    private ImageView delete_four;
    private Button delete_bt;//删除
    private CustomAlertView customAlertView;
    /**
     * Target file for a camera shot, named from the current time to the second. It is static, so
     * every instance of this activity shares it.
     */
    public static File tempFile;
    /**
     * Camera output address, kept from openCamera until onActivityResult so loadTmpUri can read
     * the photo. It is a file URI below Android N and a MediaStore content URI from N on.
     */
    private Uri tmpImageUri;
    ArrayList<String> options1Items = new ArrayList<>();
    ArrayList<List<String>> options2Items = new ArrayList<>();
    ArrayList<List<List<String>>> options3Items = new ArrayList<>();
    private String business_time = "";
    private String tmp_business_time = "";
    /**
     * Slot chosen by the last image tap, 0 to 3. The dialog, the loaders, the upload callbacks and
     * recycledImage(false) all use it to decide which slot flag, delete icon and URL to change.
     */
    private int select_img_index = -1;//0，1，2，3
    /**
     * True while a slot shows a picture the user added or that was preloaded from the model. It
     * turns true before that slot's upload finishes and is cleared again if the upload fails. The
     * save checks read these flags, not the URLs.
     */
    private boolean isLoad_img_one = false;
    private boolean isLoad_img_two = false;
    private boolean isLoad_img_three = false;
    private boolean isLoad_img_four = false;
    /**
     * Server address for each slot, filled from the upload answer or the model and cleared by the
     * delete icons. An empty string means no image, and it is copied as is into the Factory on
     * save.
     */
    private String img_url_one = "";
    private String img_url_two = "";
    private String img_url_three = "";
    private String img_url_four = "";
    /**
     * View of the slot chosen last; uploadRequest reads its bitmap, so it must hold a
     * BitmapDrawable before an upload starts.
     */
    private ImageView tmp_img;
    /**
     * Location chosen on the map screen, or built from the model when editing. While it is null
     * the form cannot be saved, and its lat and lon become the record's coordinates.
     */
    private SelectAddress selectAddress = null;

    /**
     * Row checked in the photo-source dialog: 0 camera, 1 gallery, 2 view large, and -1 for none.
     */
    private int selectIndex = -1;

    /**
     * Lock held while an image upload or an add or update request runs. It blocks a second submit
     * and keeps the back key from leaving the screen.
     */
    private boolean isRequest = false;//是否正在提交

    /**
     * Set only when a Factory arrives in the "model" extra, whatever the is_edit flag says; it
     * then decides between the edit and the add notification in register mode.
     */
    private boolean isEdit = false;//是否是编辑
    /**
     * Position of the record in the caller's list, echoed back in the edit and delete
     * notifications; it is read from the "index" extra only when a model is given.
     */
    private int editIndex = 0;//如果是编辑状态，需要获取编辑的位置

    /**
     * True unless the caller passes false. In register mode a save goes back to the caller by
     * notification and nothing is sent to the server.
     */
    private boolean is_register = true;
    /**
     * Outside register mode, selects the update endpoint instead of the add endpoint. It also
     * hides the delete button and stops recycling.
     */
    private boolean is_edit = false;
    /**
     * Record being edited; the update path reads its id, so a caller that sets is_edit without
     * register mode must also pass this extra.
     */
    private Factory model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_factory);
        // Both mode flags must be read before the button label below is chosen. Example:
        // is_register false and is_edit true shows the confirm-change label.
        is_register = getIntent().getBooleanExtra("is_register", true);
        is_edit = getIntent().getBooleanExtra("is_edit", false);
        title_back = (Button) findViewById(R.id.title_back);
        title_back.setText("生产厂家信息");
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        if (is_register) {
            right_bar_bt.setText("保存");
        } else {
            if (is_edit) {
                right_bar_bt.setText("确认修改");
            } else {
                right_bar_bt.setText("提交");
            }

        }
        progress_view = (RelativeLayout) findViewById(R.id.progress_view);
        progressBt = (Button) findViewById(R.id.progressBt);
        name_edit = (EditText) findViewById(R.id.name_edit);
        address_text = (EditText) findViewById(R.id.address_text);
        select_loc_view = (RelativeLayout) findViewById(R.id.select_loc_view);
        address_detail_text = (EditText) findViewById(R.id.address_detail_text);
        select_loc_bt = (ImageView) findViewById(R.id.select_loc_bt);
        faren_name_edit = (EditText) findViewById(R.id.faren_name_edit);
        user_card_edit = (EditText) findViewById(R.id.user_card_edit);
        showBigImageView = new ShowBigImageView(this);
        img_one = (ImageView) findViewById(R.id.img_one);
        img_two = (ImageView) findViewById(R.id.img_two);
        img_three = (ImageView) findViewById(R.id.img_three);
        img_four = (ImageView) findViewById(R.id.img_four);
        delete_one = (ImageView) findViewById(R.id.delete_one);
        delete_two = (ImageView) findViewById(R.id.delete_two);
        delete_three = (ImageView) findViewById(R.id.delete_three);
        delete_four = (ImageView) findViewById(R.id.delete_four);

        delete_bt = (Button) findViewById(R.id.delete_bt);
        customAlertView = new CustomAlertView(this);
        // Registered here and removed in onDestroy, so a location picked while this screen is
        // behind the map screen still reaches it.
        NotificationCenter.getInstance().addListener(this, SelectAddressNotification);
        //判断是否是编辑
        Intent i = getIntent();
        // A supplied model fills the form. Each image getter is called with length(), so the model
        // must return non-null strings; an empty one leaves that slot on its placeholder.
        model = i.getParcelableExtra("model");
        if (model != null) {
            editIndex = i.getIntExtra("index", 0);
            isEdit = true;
            Log.i("vvv", "已经有数据了～～～");
            name_edit.setText(model.getCompany());
            selectAddress = new SelectAddress(model);
            address_text.setText(model.getCompanyAddr());
            address_detail_text.setText(model.getAddress_detail());
            faren_name_edit.setText(model.getLegalPerson());
            user_card_edit.setText(model.getCardId());
            if (model.getImg_one().length() > 0) {
                ImageUtil.loadImg(this, model.getImg_one(), img_one, false);
                isLoad_img_one = true;
                img_url_one = model.getImg_one();
                delete_one.setVisibility(View.VISIBLE);
            }
            if (model.getImg_two().length() > 0) {
                ImageUtil.loadImg(this, model.getImg_two(), img_two, false);
                isLoad_img_two = true;
                img_url_two = model.getImg_two();
                delete_two.setVisibility(View.VISIBLE);
            }
            if (model.getImg_three().length() > 0) {
                ImageUtil.loadImg(this, model.getImg_three(), img_three, false);
                isLoad_img_three = true;
                img_url_three = model.getImg_three();
                delete_three.setVisibility(View.VISIBLE);
            }
            if (model.getImg_four().length() > 0) {
                ImageUtil.loadImg(this, model.getImg_four(), img_four, false);
                isLoad_img_four = true;
                img_url_four = model.getImg_four();
                delete_four.setVisibility(View.VISIBLE);
            }

            // The delete button appears only when a model was passed and is_edit is false, that
            // is, when editing an entry held by the caller rather than on the server.
            if (is_edit) {
                delete_bt.setVisibility(View.GONE);
            } else {
                delete_bt.setVisibility(View.VISIBLE);
            }
        }

        // Builds the weekday lists: seven days, one "to" separator per day, and a 7 by 7 table
        // that reuses the day list in every cell.
        initData();
        addClickListener();
    }

    private void initData() {
        //选项1
        options1Items = new ArrayList<>();
        options1Items.add("周一");
        options1Items.add("周二");
        options1Items.add("周三");
        options1Items.add("周四");
        options1Items.add("周五");
        options1Items.add("周六");
        options1Items.add("周日");
        //选项2
        options2Items = new ArrayList<>();
        ArrayList<String> options2SubItems = new ArrayList<>();
        options2SubItems.add("至");
        for (int i = 0; i < 7; i++) {
            options2Items.add(options2SubItems);
        }
        //选项3
        options3Items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ArrayList<List<String>> options3SubItems = new ArrayList<>();
            for (int j = 0; j < 7; j++) {
                options3SubItems.add(options1Items);
            }
            options3Items.add(options3SubItems);
        }
    }

    private void closeKeyboard() {
        // Any view attached to this window gives a valid token, so the title button stands in for
        // whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(title_back.getWindowToken(), 0);
    }

    private void addClickListener() {
        // A tap on empty form space only dismisses the soft keyboard.
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_add_factory);
        rootView.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot bitmaps are freed and pending HTTP calls cancelled before the screen
                // closes. This button is disabled during an image upload, so it cannot cut one
                // short.
                closeKeyboard();
                recycledImage(true);

                HttpRequestUtil.cancelAll();
                finish();
            }
        });
        //位置选择
        select_loc_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                Intent it = new Intent(AddFactoryActivity.this, SelectAddressActivity.class);
                startActivity(it);
            }
        });
        select_loc_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                Intent it = new Intent(AddFactoryActivity.this, SelectAddressActivity.class);
                startActivity(it);
            }
        });
        // Each slot tap records both the index and the view before showAlert, because the dialog
        // buttons and the later photo callbacks read these fields, not the view that was tapped.
        img_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                select_img_index = 0;
                tmp_img = img_one;
                showAlert();
            }
        });
        img_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                select_img_index = 1;
                tmp_img = img_two;
                showAlert();
            }
        });
        img_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                select_img_index = 2;
                tmp_img = img_three;
                showAlert();
            }
        });
        img_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                select_img_index = 3;
                tmp_img = img_four;
                showAlert();
            }
        });

        // The old bitmap is recycled before the placeholder replaces it. Clearing the URL and the
        // flag together keeps the save checks and the submitted record in step.
        delete_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycledImage(img_one);
                img_one.setImageResource(R.mipmap.paizhao);
                img_url_one = "";
                isLoad_img_one = false;
                delete_one.setVisibility(View.INVISIBLE);
            }
        });

        delete_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycledImage(img_two);
                img_two.setImageResource(R.mipmap.paizhao);
                img_url_two = "";
                isLoad_img_two = false;
                delete_two.setVisibility(View.INVISIBLE);
            }
        });

        delete_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycledImage(img_three);
                img_three.setImageResource(R.mipmap.paizhao);
                img_url_three = "";
                isLoad_img_three = false;
                delete_three.setVisibility(View.INVISIBLE);
            }
        });

        delete_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycledImage(img_four);
                img_four.setImageResource(R.mipmap.paizhao);
                img_url_four = "";
                isLoad_img_four = false;
                delete_four.setVisibility(View.INVISIBLE);
            }
        });
        //保存按钮
        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                Log.i("vvv", "保存");
                // Taps during an upload or a submit are refused here, before any field is checked.
                if (isRequest) {
                    ToastUtil.showToast(AddFactoryActivity.this, "正在上传");
                } else {
                    // Checks run in a fixed order and only the first failure is shown. Example:
                    // with an empty name and no location, only the name message appears.
                    if (name_edit.getText().toString().length() == 0) {
                        ToastUtil.showToast(AddFactoryActivity.this, "生产厂家名称不能为空");
                    } else if (faren_name_edit.getText().toString().length() == 0) {
                        ToastUtil.showToast(AddFactoryActivity.this, "法人姓名不能为空");
                    } else if (user_card_edit.getText().toString().length() == 0) {
                        ToastUtil.showToast(AddFactoryActivity.this, "法人身份证不能为空");
                    } else if (address_text.getText().toString().length() == 0) {
                        ToastUtil.showToast(AddFactoryActivity.this, "生产厂家地址不能为空");
                    } else if (selectAddress == null) {
                        ToastUtil.showToast(AddFactoryActivity.this, "请选择生产厂家具体位置");
                    } else if (imageUploadCount() == 0) {
                        ToastUtil.showToast(AddFactoryActivity.this, "至少上传一张企业形象图片");
                    } else if (!isLoad_img_four) {
                        ToastUtil.showToast(AddFactoryActivity.this, "请上传营业执照");
                    } else {

                        // Built only after every check has passed, so selectAddress is not null
                        // when its coordinates are copied below.
                        final Factory factoryModel = new Factory();
                        factoryModel.setCompany(name_edit.getText().toString());
                        factoryModel.setLegalPerson(faren_name_edit.getText().toString());
                        factoryModel.setCardId(user_card_edit.getText().toString());
                        factoryModel.setCompanyAddr(address_text.getText().toString());
                        factoryModel.setAddress_detail(address_detail_text.getText().toString());
                        factoryModel.setImg_one(img_url_one);
                        factoryModel.setImg_two(img_url_two);
                        factoryModel.setImg_three(img_url_three);
                        factoryModel.setImg_four(img_url_four);
                        factoryModel.setLatitude(selectAddress.getLat());
                        factoryModel.setLongitude(selectAddress.getLon());
                        // In register mode the record goes to the caller as the "content" entry of
                        // the map, with "index" added for an edit, and the screen closes without a
                        // network call.
                        if (is_register) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("content", factoryModel);
                            if (isEdit) {

                                map.put("index", editIndex);
                                NotificationCenter.getInstance().postNotification(RegisterTwoActivity.EditGameRoomNotification, map);
                            } else {
                                NotificationCenter.getInstance().postNotification(RegisterTwoActivity.AddGameRoomNotification, map);
                            }
                            finish();
                        } else {
                            if (is_edit) {
                                // The update is sent only after the user confirms in the alert; it
                                // carries the original record's id so the server changes that
                                // entry.
                                factoryModel.setId(model.getId());
                                customAlertView.show("您确认修改经营场地信息吗", "提交后将由监管部门重新审核", new CustomAlertView.CustomAlertViewHandle() {
                                    @Override
                                    public void onSuccess() {
                                        requestEditGameRooom(factoryModel);
                                    }
                                });
                            } else {
                                requestAddGameRooom(factoryModel);
                            }
                        }

                    }
                }
            }
        });


        // Asks the caller to drop the entry at editIndex. It is reached only in the
        // model-without-is_edit case where the button is visible.
        delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                Map<String, Object> map = new HashMap<>();
                map.put("index", editIndex);
                NotificationCenter.getInstance().postNotification(RegisterTwoActivity.DeleteGameRoomNotification, map);
                finish();
            }
        });
    }

    /**
     * Sends the record as JSON to the add endpoint. It checks isRequest again and sets it before
     * posting, so a repeated call while one is pending only shows a toast. Every failure path
     * clears the lock and re-enables the form; success closes the screen.
     */
    private void requestAddGameRooom(Factory factory) {
        if (isRequest) {
            ToastUtil.showToast(this, "正在提交中");
        } else {
            String url = "client/addMerchant";
            JSONObject jsonObject = factory.toJSONObject();
            isRequest = true;
            HttpRequestUtil.post(AddFactoryActivity.this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // If decoding fails, result stays null and the JSON parse below throws. That
                    // exception is caught and unlocks the form as a failure does.
                    String result = null;
                    try {
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv", "添加经营场地结果=" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // The server answer must carry a "state" field. Any value other than
                        // "success" shows the server's "message"; a missing field throws and lands
                        // in the catch below.
                        if (resultJson.getString("state").equals("success")) {
                            finish();
                        } else {
                            setViewEnabled(true);
                            isRequest = false;
                            ToastUtil.showToast(AddFactoryActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(AddFactoryActivity.this, "返回数据错误");
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(AddFactoryActivity.this, "网络错误");
                }
            }));

        }

    }

    /**
     * Same flow as the add request, but sent to the update endpoint, and it shows a success toast
     * before closing.
     */
    private void requestEditGameRooom(Factory factory) {
        if (isRequest) {
            ToastUtil.showToast(this, "正在提交中");
        } else {
            String url = "client/updateMerchantInfo";
            JSONObject jsonObject = factory.toJSONObject();
            isRequest = true;
            HttpRequestUtil.post(AddFactoryActivity.this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String result = null;
                    try {
                        result = new String(bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.i("vvv", "编辑经营场地结果=" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A missing "state" or "message" throws JSONException, which unlocks the
                        // form with a generic data-error toast.
                        if (resultJson.getString("state").equals("success")) {
                            ToastUtil.showToast(AddFactoryActivity.this, "修改成功");
                            finish();
                        } else {
                            setViewEnabled(true);
                            isRequest = false;
                            ToastUtil.showToast(AddFactoryActivity.this, resultJson.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setViewEnabled(true);
                        isRequest = false;
                        ToastUtil.showToast(AddFactoryActivity.this, "返回数据错误");
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(AddFactoryActivity.this, "网络错误");
                }
            }));

        }
    }

    //图片上传的数量
    private int imageUploadCount() {
        // Example: slots one and three filled and slot four filled gives 2, because slot four is
        // never counted here.
        int count = 0;
        if (isLoad_img_one) {
            count++;
        }
        if (isLoad_img_two) {
            count++;
        }
        if (isLoad_img_three) {
            count++;
        }
        return count;
    }

    /**
     * Uploads the bitmap now shown in tmp_img as a multipart file. It locks the form and shows the
     * progress view until the answer comes, then stores the returned address in the slot given by
     * select_img_index.
     */
    private void uploadRequest() {
        String url = "api/common/v1/upload";
        RequestParams params = new RequestParams();
        // The drawable is cast to BitmapDrawable, so the slot must show a decoded bitmap, not its
        // placeholder resource.
        File file = ImageUtil.fileWithBitmap(((BitmapDrawable) tmp_img.getDrawable()).getBitmap());
        try {
            params.put("file", "testImage");
            // If the file cannot be opened, the method returns before locking anything, and the
            // slot keeps its picture and its isLoad flag without a URL.
            params.put("upfile", file, "image/png");
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return;
        }

        // The image views are disabled while the upload runs, so a tap on another slot cannot
        // change select_img_index before the answer is read.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.postImage(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The lock is released before the answer is parsed, so a later failure branch
                // releasing it again does no harm.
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
                        String imgUrl = resultJson.getString("data");
                        ToastUtil.showToast(AddFactoryActivity.this, "上传成功");
                        // The address is stored only when the index matches a slot. For example,
                        // with index 2 only img_url_three changes.
                        if (select_img_index == 0) {
                            img_url_one = imgUrl;
                        } else if (select_img_index == 1) {
                            img_url_two = imgUrl;
                        } else if (select_img_index == 2) {
                            img_url_three = imgUrl;
                        } else if (select_img_index == 3) {
                            img_url_four = imgUrl;
                        }
                    } else {
                        // A refused upload, like an unreadable answer below, clears the slot as a
                        // failed upload does, so the form checks see no image there.
                        onFailure(i, headers, bytes, null);
                        ToastUtil.showToast(AddFactoryActivity.this, resultJson.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(i, headers, bytes, e);
                    ToastUtil.showToast(AddFactoryActivity.this, "返回数据错误");
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Progress as a whole percentage; for example, 512 of 2048 bytes gives 0.25 × 100
                // = 25.
                int count = (int) (bytesWritten * 1.0 / totalSize * 100);
                if (count <= 100) {
                    progressBt.setText("上传进度" + count + "%");
                }
                progressBt.setText(String.format("上传进度%d%%", count));
            }

            // Undoes the slot chosen by select_img_index: recycles its bitmap, restores the
            // placeholder, clears its flag and hides its delete icon, so the save checks treat it
            // as empty. Its URL field is left unchanged.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(AddFactoryActivity.this, "网络错误");
                if (select_img_index == 0) {
                    recycledImage(img_one);
                    img_one.setImageResource(R.mipmap.paizhao);
                    isLoad_img_one = false;
                    delete_one.setVisibility(View.INVISIBLE);
                } else if (select_img_index == 1) {
                    recycledImage(img_two);
                    img_two.setImageResource(R.mipmap.paizhao);
                    isLoad_img_two = false;
                    delete_two.setVisibility(View.INVISIBLE);
                } else if (select_img_index == 2) {
                    recycledImage(img_three);
                    img_three.setImageResource(R.mipmap.paizhao);
                    isLoad_img_three = false;
                    delete_three.setVisibility(View.INVISIBLE);
                } else if (select_img_index == 3) {
                    recycledImage(img_four);
                    img_four.setImageResource(R.mipmap.paizhao);
                    isLoad_img_four = false;
                    delete_four.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Fields not listed here, such as the legal person and ID card fields and the delete icons, stay
     * enabled during an upload.
     */
    private void setViewEnabled(boolean enabled) {
        right_bar_bt.setEnabled(enabled);
        select_loc_bt.setEnabled(enabled);
        name_edit.setEnabled(enabled);
        address_text.setEnabled(enabled);
        address_detail_text.setEnabled(enabled);
        title_back.setEnabled(enabled);

        img_one.setEnabled(enabled);
        img_two.setEnabled(enabled);
        img_three.setEnabled(enabled);
        img_four.setEnabled(enabled);
        // The progress overlay is shown only while the form is disabled.
        if (!enabled) {
            progress_view.setVisibility(View.VISIBLE);
        } else {
            progress_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Offers camera, gallery or a large view for the slot picked last. The choice is only recorded
     * until OK is pressed, and is then acted on.
     */
    public void showAlert() {
        OnClickListener cancelClick = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel drops the recorded row so the next dialog starts with nothing chosen.
                selectIndex = -1;
            }
        };

        OnClickListener whichclick = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A row tap only records its position; nothing happens until OK.
                selectIndex = which;
            }
        };

        OnClickListener okClick = new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK with no row checked leaves selectIndex at -1 and does nothing. Row 2
                // shows the slot that select_img_index points to.
                if (selectIndex != -1) {
                    if (selectIndex == 0) {
                        openCamera(AddFactoryActivity.this);
                    } else if (selectIndex == 1) {
                        openGallery();
                    } else if (selectIndex == 2) {
                        if (select_img_index == 0) {
                            showBigImageView.show(img_one.getDrawable());
                        } else if (select_img_index == 1) {
                            showBigImageView.show(img_two.getDrawable());
                        } else if (select_img_index == 2) {
                            showBigImageView.show(img_three.getDrawable());
                        } else if (select_img_index == 3) {
                            showBigImageView.show(img_four.getDrawable());
                        }
                    }
                }
                // Reset after every OK so an old choice is not reused when the dialog opens again
                // with no row checked.
                selectIndex = -1;
            }
        };

        DialogUtil.showSinpleChioceDialog(AddFactoryActivity.this, "选择图像:", new String[]{"拍照", "相册", "查看大图"}, -1, whichclick, okClick, cancelClick);

    }

    private void showPickerViewTwo() {//时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tmp_business_time = tmp_business_time + " " + DateUtils.DateToStr(date, "HH:mm");
                showPickerViewThree();
            }
        })
                .setTitleText("营业开始时间")
                .setSubmitText("下一步")
                .setType(new boolean[]{false, false, false, true, true, false})// 只显示时和分
                .setLabel("", "", "", ":", "", "")
                .build();
        pvTime.show();
    }

    private void showPickerViewThree() {//时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tmp_business_time = tmp_business_time + "-" + DateUtils.DateToStr(date, "HH:mm");
                business_time = tmp_business_time;
                faren_name_edit.setText(business_time);
            }
        })
                .setTitleText("营业结束时间")
                .setSubmitText("完成")
                .setType(new boolean[]{false, false, false, true, true, false})// 只显示时和分
                .setLabel("", "", "", ":", "", "")
                .build();
        pvTime.show();
    }

    //打开相机
    public void openCamera(Activity activity) {
        // Both camera and read-storage access are needed before the intent is built; without them
        // the method only asks for them and returns.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                &&
                ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))) {

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            //调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //判断SD卡是否存在
            if (hasSdcard()) {
                // The file name comes from the time to the second. Example: a shot at 09:05:07 on
                // 3 March 2020 gives 2020_03_03_09_05_07.jpg in the external storage root.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String filename = timeStampFormat.format(new Date());
                tempFile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
                // Below Android N the camera receives a plain file URI. From N on, a MediaStore
                // row is inserted with the file path and its content URI is passed instead.
                if (currentapiVersion < Build.VERSION_CODES.N) {
                    //从文件中创建uri
                    tmpImageUri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                    // Inserting into MediaStore here requires write access, so without it the
                    // method stops before launching the camera.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tmpImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
                }
            }

            //调用相机拍照
            activity.startActivityForResult(intent, 1);
        } else {
            // The rationale check only adds a toast for a user who refused before; the permission
            // request runs either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ToastUtil.showToast(this, "您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    //打开相册
    public void openGallery() {
        // Without write-storage access only the permission is requested, and the user must pick
        // the gallery again after granting it.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            // Request code 2 sends the picked image to the gallery branch of onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }
    }

    //编辑图片
    private void setEditImage(Uri imageUri) {
        // The gallery URI has been converted to one whose path is read as a file path; a null
        // result does nothing.
        if (imageUri != null) {
            // The rotation is read before decoding so the bitmap can be turned upright right after
            // it is decoded.
            int degree = AppUtil.getBitmapDegree(imageUri.getPath());
            Log.i("vvv", "旋转角度=" + degree);
            LayoutUtil.measureView(tmp_img);
            // try-with-resources closes the stream whether decoding succeeds or not.
            try (InputStream is = new FileInputStream(imageUri.getPath())) {
                Bitmap btp = BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(imageUri.getPath()));
                btp = AppUtil.rotateImage(btp, degree);
                // The slot's old bitmap is freed just before the new one is set, using the same
                // select_img_index.
                recycledImage(false);
                tmp_img.setImageBitmap(btp);
                if (select_img_index == 0) {
                    isLoad_img_one = true;
                    delete_one.setVisibility(View.VISIBLE);
                } else if (select_img_index == 1) {
                    isLoad_img_two = true;
                    delete_two.setVisibility(View.VISIBLE);
                } else if (select_img_index == 2) {
                    isLoad_img_three = true;
                    delete_three.setVisibility(View.VISIBLE);
                } else if (select_img_index == 3) {
                    isLoad_img_four = true;
                    delete_four.setVisibility(View.VISIBLE);
                }
                // Uploads only after the flag and icon are set. If the upload fails, its failure
                // callback undoes them.
                uploadRequest();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("vvv", "图片加载出错");
            }
        }
    }

    /**
     * Shows the camera shot from tmpImageUri in the current slot and uploads it. It first reads
     * the URI's path as a file. When that fails, it reads through the ContentResolver, which is
     * needed when the URI is a MediaStore content URI whose path is not a real file.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void loadTmpUri() {
        // Freeing the old bitmap and reading the angle are each wrapped on their own, so a failure
        // in either still lets the photo load, with an angle of 0.
        try {
            recycledImage(false);
        } catch (Exception e) {
            LogUtil.i("释放图片异常" + e);
        }
        int degree = 0;
        try {
            degree = AppUtil.getBitmapDegree(tmpImageUri.getPath());
            Log.i("vvv", "旋转角度=" + degree);
        } catch (Exception e) {
            LogUtil.i("获取图片角度异常" + e);
        }
        try {
            // The stream is closed right after decoding; the rotation is applied only when the
            // angle is not zero.
            InputStream is = new FileInputStream(tmpImageUri.getPath());
            Bitmap btp = BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(tmpImageUri.getPath(), 6));
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (degree != 0) {
                btp = AppUtil.rotateImage(btp, degree);
            }
            tmp_img.setImageBitmap(btp);
            if (select_img_index == 0) {
                isLoad_img_one = true;
                delete_one.setVisibility(View.VISIBLE);
            } else if (select_img_index == 1) {
                isLoad_img_two = true;
                delete_two.setVisibility(View.VISIBLE);
            } else if (select_img_index == 2) {
                isLoad_img_three = true;
                delete_three.setVisibility(View.VISIBLE);
            } else if (select_img_index == 3) {
                isLoad_img_four = true;
                delete_four.setVisibility(View.VISIBLE);
            }
            // The upload starts only after the slot flag and delete icon are set.
            uploadRequest();
            removeTmpUri();
        } catch (FileNotFoundException e) {
            // A content URI path such as /external/images/media/N is not a file, so the
            // FileInputStream above throws and this branch reads the same photo through the
            // ContentResolver.
            Log.e("vvv", "图片加载出错" + e);
            // 文件路径不可读时改用内容解析器读取
            try {
                ContentResolver contentResolver = getContentResolver();
                InputStream imgInputStream = contentResolver.openInputStream(tmpImageUri);
                int angle = 0;
                // The angle is read from one stream, which is closed afterwards. A second stream
                // is opened for decoding, because the first has already been read.
                try {
                    angle = AppUtil.getBitmapDegree(imgInputStream);
                    Log.i("vvv", "旋转角度=" + angle);
                    imgInputStream.close();
                } catch (Exception e1) {
                    LogUtil.i("获取图片角度异常2" + e1);
                }
                // The second read passes 4 to TakePhotoUtils.getOptions where the file path passes
                // 6.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(tmpImageUri),
                        null, TakePhotoUtils.getOptions(tmpImageUri.getPath(), 4));
                if (angle != 0) {
                    bitmap = AppUtil.rotateImage(bitmap, angle);
                }
                tmp_img.setImageBitmap(bitmap);
                if (select_img_index == 0) {
                    isLoad_img_one = true;
                    delete_one.setVisibility(View.VISIBLE);
                } else if (select_img_index == 1) {
                    isLoad_img_two = true;
                    delete_two.setVisibility(View.VISIBLE);
                } else if (select_img_index == 2) {
                    isLoad_img_three = true;
                    delete_three.setVisibility(View.VISIBLE);
                } else if (select_img_index == 3) {
                    isLoad_img_four = true;
                    delete_four.setVisibility(View.VISIBLE);
                }
                uploadRequest();
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                LogUtil.i("重新解析拍照照片异常=" + e);
            }
        }
    }

    private void removeTmpUri() {

    }


    /**
     * With isAll set, frees the bitmaps of every slot whose flag is set; otherwise frees only the
     * slot in select_img_index. The flags guard the casts inside recycledImage(ImageView), since
     * an empty slot shows its placeholder resource.
     */
    private void recycledImage(boolean isAll) {
        // In either edit mode nothing is recycled at all, whichever slots are filled.
        if (is_edit || isEdit) {
            return;
        }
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

    /**
     * The drawable is cast to BitmapDrawable, so the view must hold a bitmap. The isRecycled check
     * makes a second call on the same bitmap do nothing.
     */
    private void recycledImage(ImageView image_view) {
        BitmapDrawable drawable = (BitmapDrawable) image_view.getDrawable();
        Bitmap bt = drawable.getBitmap();
        if (bt != null && !bt.isRecycled()) {
            try {
                bt.recycle();
                Log.e("vvv", "图片已经释放");
            } catch (Exception e) {
                Log.e("vvv", "释放内存异常" + e);
            }

        }
    }

    /**
     * True only when external storage is mounted read-write; openCamera creates the output file
     * only in that case.
     */
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); //判断sd卡是否存在
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera, set in openCamera; 2 is the gallery, set in openGallery.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            LogUtil.i("拍照回调了!!!!");
            // Any result other than cancel is loaded, and errors from loadTmpUri are caught here
            // and only logged, so the screen stays open.
            if (resultCode != RESULT_CANCELED) {
                try {
                    loadTmpUri();
                } catch (Exception e) {
                    LogUtil.i("获取拍照照片异常=" + e);
                }
            }
        } else if (requestCode == 2) {
            LogUtil.i("相册回调了!!!!");
            // A gallery result without data or without a URI leaves the slot as it was.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Uri fileUri = ImageUtil.convertUri(uri, this);
                    setEditImage(fileUri);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate so the notification center stops delivering to a
        // destroyed activity.
        NotificationCenter.getInstance().removeListener(this, SelectAddressNotification);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // Takes the picked location as the one saved and overwrites the address field with its
        // description. Any text typed there before is replaced.
        if (notification.getNotificationName().equals(SelectAddressNotification)) {
            SelectAddress model = (SelectAddress) notification.getUserInfo().get("content");
            selectAddress = model;
            address_text.setText(model.getDescribe());
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves only when the large-image view allows it and no upload or submit is running.
        // Leaving also frees bitmaps and cancels pending HTTP calls.
        boolean canGoBack = showBigImageView.onBackPressed();
        if (canGoBack) {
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
