/*
 * Collects a failure report for the Fault passed in the launching intent: a required text
 * description, up to two photos from the camera or the gallery, and a fault type chosen on another
 * screen. A type choice comes back through NotificationCenter as "SelectFaultTypeNotification" and
 * updates both the model and the label. Each photo is decoded, turned upright and shown in img_one
 * and then img_two, and the second slot appears only after the first holds a photo. On submit, the
 * loaded bitmaps are written to files and posted with the model's id and faultNum, with isRequest
 * blocking repeat submits and leaving the screen until a reply arrives. A successful reply
 * finishes the screen and posts "FailFeedbackSuccessNotification".
 */
package hxkj.jgpt.activity.fault;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.Fault;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.AppUtil;
import hxkj.jgpt.util.DESUtil;
import hxkj.jgpt.util.DialogUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;
import hxkj.jgpt.util.LayoutUtil;
import hxkj.jgpt.util.TakePhotoUtils;
import hxkj.jgpt.util.ToastUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FailFeedbackActivity extends Activity implements NotificationHandle{

    private Button title_back;
    private Button right_bar_bt;
    private LinearLayout rootView;
    private EditText reson_edit_text;
    private ImageView img_one;
    private ImageView img_two;
    private RelativeLayout select_fault_type_view;
    private TextView fault_type_text;
    private Button commit_bt;
    private TextView title;
    private RelativeLayout progress_view;
    private TextView state_count_text;
    private Button progressBt;
    /**
     * Where the camera writes its photo; set by TakePhotoUtils.takePhoto, read back by loadTmpUri
     * on request code 1, and kept across recreation through the saved state bundle.
     */
    private Uri tmpImageUri;
    /**
     * Row picked in the photo source dialog, with -1 meaning none; it is reset after OK or cancel
     * so each dialog starts with no choice.
     */
    private int selectIndex = -1;
    /**
     * While true, the matching recycle method leaves that view's drawable alone; it turns false
     * once a decoded bitmap has been set.
     */
    private boolean isInitImageOne = true;                          //是否初始化图片1
    private boolean isInitImageTwo = true;                          //是否初始化图片2
    private boolean isRequest = false;                              //单个信息是否正在传送中
    /**
     * 0 or 1; picks which ImageView the next decoded photo fills and which bitmap
     * recycledImage(false) frees.
     */
    private int currentImgIndex = 0;                                //当前图片位置
    /**
     * Set together with clearing isInitImageOne and never reset here, so once slot one has shown a
     * photo, that photo is always attached on submit.
     */
    private boolean isImageOneLoad = false;                         //是否图片成功加载
    private boolean isImageTwoLoad = false;
    /**
     * Read from the "faultModel" extra; its id and faultNum go into the request, and its fault
     * type is replaced by each type notification.
     */
    Fault model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fail_feedback);
        model = (Fault)getIntent().getSerializableExtra("faultModel");
        // Restoring the camera URI lets a camera result that arrives after the activity was
        // recreated still find its file.
        if(savedInstanceState!=null){
            tmpImageUri = savedInstanceState.getParcelable("tmpImageUri");
        }
        title = (TextView)findViewById(R.id.title);
        title.setText("问题反馈");
        right_bar_bt = (Button)findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);
        title_back = (Button)findViewById(R.id.title_back);
        rootView = (LinearLayout)findViewById(R.id.activity_fail_feedback);
        reson_edit_text = (EditText)findViewById(R.id.reson_edit_text);
        img_one = (ImageView)findViewById(R.id.img_one);
        img_two = (ImageView)findViewById(R.id.img_two);
        // The second photo slot stays hidden until the first photo loads; setEditImage and
        // loadTmpUri reveal it.
        img_two.setVisibility(View.GONE);
        select_fault_type_view = (RelativeLayout)findViewById(R.id.select_fault_type_view);
        fault_type_text = (TextView)findViewById(R.id.fault_type_text);
        commit_bt = (Button)findViewById(R.id.commit_bt);
        progress_view = (RelativeLayout)findViewById(R.id.progress_view);
        progressBt = (Button)findViewById(R.id.progressBt);
        state_count_text = (TextView)findViewById(R.id.state_count_text);
        // The fault type must be a non-null string; only codes "100", "52", "50" and "3" have a label, and any
        // other code leaves the layout's default text in place.
        switch (model.getFaultType()){
            case "100":
                fault_type_text.setText("供电故障");
                break;
            case "52":
                fault_type_text.setText("网络故障");
                break;
            case "50":
                fault_type_text.setText("设备故障");
                break;
            case "3":
                fault_type_text.setText("其他故障");
                break;
        }
        addClickListener();
        // This registration is removed before every finish() (back button, system back,
        // successful submit) and in onDestroy, so the notification centre keeps no reference to a
        // finished or destroyed activity.
        NotificationCenter.getInstance().addListener(this,"SelectFaultTypeNotification");
    }

    /**
     * 关闭软键盘
     */
    private void cancelKeyboad(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(rootView.getWindowToken() , 0);
    }

    private void addClickListener(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During an upload the back button only shows a toast; otherwise it unregisters,
                // frees both bitmaps, cancels pending HTTP calls and finishes.
                if(isRequest){
                    ToastUtil.showToast(FailFeedbackActivity.this,"正在上传图片中");
                }else{
                    NotificationCenter.getInstance().removeListener(FailFeedbackActivity.this,"SelectFaultTypeNotification");
                    recycledImage(true);
                    HttpRequestUtil.cancelAll();
                    finish();
                }
            }
        });

        // Tapping any empty part of the root layout dismisses the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelKeyboad();
            }
        });

        img_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoType(0);
            }
        });

        img_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoType(1);
            }
        });

        reson_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // DONE or an unspecified action closes the keyboard and consumes the event; any
                // other action returns false so the editor handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    cancelKeyboad();
                    handled = true;
                }
                return handled;
            }
        });

        reson_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button background changes here; feedbackRequest checks the text length
                // again itself before sending.
                if(s.length()>0){
                    commit_bt.setBackgroundResource(R.drawable.tijiao02);
                }else{
                    commit_bt.setBackgroundResource(R.drawable.tijiao01);
                }

                // The counter is 40 minus the current length, e.g. 12 characters shows 28.
                state_count_text.setText("还可以输入"+(40-s.length())+"个字");
            }
        });

        select_fault_type_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without expecting a result; the chosen type comes back as a notification
                // handled in receiveNotification.
                Intent it = new Intent(FailFeedbackActivity.this,SelectFaultTypeActivity.class);
                startActivity(it);
            }
        });


        commit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackRequest();
            }
        });
    }

    /**
     * 选择图片
     * @param idex
     */
    private void selectPhotoType(int idex){
        // Stored before the dialog opens so that onActivityResult, which runs later, knows which
        // slot the picked photo fills.
        currentImgIndex = idex;
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectIndex = -1;
            }
        };

        DialogInterface.OnClickListener whichclick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A row tap only records the choice; nothing starts until OK is pressed.
                selectIndex = which;
            }
        };

        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no row chosen, OK does nothing; row 0 starts the camera with request code 1
                // and row 1 the gallery with request code 2, matching onActivityResult.
                if(selectIndex!=-1){
                    if(selectIndex==0){
                        try {
                            // If takePhoto throws, tmpImageUri keeps its previous value.
                            tmpImageUri = TakePhotoUtils.takePhoto(FailFeedbackActivity.this, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else if(selectIndex==1){
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 2);
                    }
                }
                // Cleared after every OK so that the next dialog, opened with -1 checked, starts
                // without a stale choice.
                selectIndex = -1;
            }
        };
        DialogUtil.showSinpleChioceDialog(this,"选择图像:",new String[]{"拍照","相册"},-1,whichclick,okClick,cancelClick);
    }

    /**
     * Shows the progress overlay when disabled and hides it when enabled, but only if at least one
     * photo has loaded; with no photos, the overlay is not touched.
     */
    private void setViewEnabled(boolean enabled){
        if(isImageOneLoad||isImageTwoLoad){
            if(!enabled){
                progress_view.setVisibility(View.VISIBLE);
            }else{
                progress_view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 问题反馈请求
     */
    private void feedbackRequest() {

        // A second tap while a post is pending is refused, so the same report is not sent twice.
        if (isRequest) {
            ToastUtil.showToast(this, "正在反馈中");
            return;
        }

        // An empty description stops the submit before any request is built.
        if (reson_edit_text.getText().toString().length() == 0) {
            ToastUtil.showToast(this, "请描述您遇到的问题");
            return;
        }

        String url = "/outerdistribute/distributeError";
        JSONObject jsonObject = new JSONObject();
        // If building the JSON throws, a toast is shown but the request below is still built and
        // sent with whatever fields were added.
        try {
            jsonObject.put("id",model.getId());
            jsonObject.put("faultNum",model.getFaultNum());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "本地数据错误");
        }catch (Exception e){
            e.printStackTrace();
        }
        // The id and faultNum go through DESUtil.encryptRequestParams; the description is added
        // afterwards as its own "message" field.
        RequestParams params = DESUtil.encryptRequestParams(FailFeedbackActivity.this,jsonObject);
        params.put("message", reson_edit_text.getText().toString());
        // The loaded photos go along as the files "pic1" and "pic2", the fields the fault record
        // shows them under.
        try {
            // Each loaded bitmap is written to a file by ImageUtil.fileWithBitmap; if the first
            // write throws FileNotFoundException, the second photo is not attempted either, and
            // the request still goes out.
            if(isImageOneLoad){
                params.put("pic1", ImageUtil.fileWithBitmap(((BitmapDrawable)img_one.getDrawable()).getBitmap()), "image/png");
            }
            if(isImageTwoLoad){
                params.put("pic2", ImageUtil.fileWithBitmap(((BitmapDrawable)img_two.getDrawable()).getBitmap()), "image/png");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Set before the post starts so that the submit button, title_back and system back are all
        // blocked until a callback clears it.
        isRequest = true;
        HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isRequest = false;
                setViewEnabled(true);
                String result = null;
                try {
                    // The body is read as UTF-8 text and then Base64-decoded before being parsed
                    // as JSON with "success" and "message" keys.
                    result = new String(responseBody,"UTF-8");
                    result = new String(Base64.decode(result,Base64.DEFAULT));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject resultJson = new JSONObject(result);
                    Log.i("vvv","问题反馈结果="+result);
                    // On success, the listener is removed and the screen finished before the
                    // success notification is posted; finish() only schedules the close, so the
                    // post still runs.
                    if (resultJson.getBoolean("success")) {
                        ToastUtil.showToast(FailFeedbackActivity.this, "反馈成功");
                        NotificationCenter.getInstance().removeListener(FailFeedbackActivity.this,"SelectFaultTypeNotification");
                        finish();
                        NotificationCenter.getInstance().postNotification("FailFeedbackSuccessNotification","无内容");
                    } else {
                        // Clearing the flag again leaves the screen ready for a resubmit after the
                        // server's message is shown.
                        isRequest = false;
                        ToastUtil.showToast(FailFeedbackActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(FailFeedbackActivity.this, "返回数据错误");
                    isRequest = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(FailFeedbackActivity.this, "网络错误");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors title_back, but calls finish() first; finish() does not return early, so
        // recycling and cancelling still run.
        if(isRequest){
            ToastUtil.showToast(this,"正在上传图片中");
        }else{
            NotificationCenter.getInstance().removeListener(this,"SelectFaultTypeNotification");
            finish();
            recycledImage(true);
            HttpRequestUtil.cancelAll();
        }
    }

    /**
     * 图片资源释放
     */
    private void recycledImage(boolean isDeleAll){
        // true frees both slots, used when leaving; false frees only the slot named by
        // currentImgIndex, used just before that slot gets a new bitmap.
        if(isDeleAll){
            recycledImageOne();
            recycledImageTwo();
        }else{
            if(currentImgIndex==0){
                recycledImageOne();
            }
            if(currentImgIndex==1){
                recycledImageTwo();
            }
        }
    }

    /**
     * 释放图地1
     */
    private void recycledImageOne(){
        // Skipped until this slot has shown a decoded bitmap; the null and isRecycled checks keep
        // a bitmap from being recycled twice.
        if(!isInitImageOne){
            BitmapDrawable drawable = (BitmapDrawable)img_one.getDrawable();
            Bitmap bt = drawable.getBitmap();
            if(bt!=null&&!bt.isRecycled()){
                try{
                    bt.recycle();
                    Log.e("vvv","图片1已经释放");
                }catch (Exception e){
                    Log.e("vvv","释放内存异常"+e);
                }
            }
        }
    }

    /**
     * 释放图地2
     */
    private void recycledImageTwo(){
        // Same rules as recycledImageOne, applied to the second slot.
        if(!isInitImageTwo){
            BitmapDrawable drawable = (BitmapDrawable)img_two.getDrawable();
            Bitmap bt = drawable.getBitmap();
            if(bt!=null&&!bt.isRecycled()){
                try{
                    bt.recycle();
                    Log.e("vvv","图片2已经释放");
                }catch (Exception e){
                    Log.e("vvv","释放内存异常"+e);
                }
            }
        }
    }

    /**
     * Gallery path: expects a file URI, since the file is opened through getPath(); a null URI is
     * ignored.
     */
    private void setEditImage(Uri imageUri){
        if(imageUri!=null){
            // Only the bitmap in the slot about to be replaced is recycled, once the new one has
            // decoded (a file that cannot be opened leaves it shown); the other image stays
            // displayed.
            // The rotation angle is read from the file so the decoded bitmap can be turned upright
            // before display.
            int degree = AppUtil.getBitmapDegree(imageUri.getPath());                       //获取图片的旋转角度
            Log.i("vvv","旋转角度="+degree);
            if(currentImgIndex==0){
                LayoutUtil.measureView(img_one);
            }else if(currentImgIndex==1){
                LayoutUtil.measureView(img_two);
            }
            try (InputStream is = new FileInputStream(imageUri.getPath())) {
                // Decode options come from TakePhotoUtils.getOptions for the same path;
                // try-with-resources closes the stream whether decoding succeeds or throws.
                Bitmap btp =  BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(imageUri.getPath()));
                btp = AppUtil.rotateImage(btp,degree);
                recycledImage(false);
                if(currentImgIndex==0){
                    img_one.setImageBitmap(btp);
                    isInitImageOne = false;
                    isImageOneLoad = true;
                    // Filling slot one reveals slot two; filling slot two changes no visibility.
                    img_two.setVisibility(View.VISIBLE);
                }else if(currentImgIndex==1){
                    img_two.setImageBitmap(btp);
                    isInitImageTwo = false;
                    isImageTwoLoad = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("vvv","图片加载出错");
            }
        }
    }

    /**
     * 加载保存的图片
     */
    private void loadTmpUri() {
        // Camera path: same steps as setEditImage but with getOptions(path, 6) and no view
        // measurement; tmpImageUri must be set, which the saved-state restore in onCreate keeps
        // true after recreation.
        int degree = AppUtil.getBitmapDegree(tmpImageUri.getPath());                             //获取图片的旋转角度
        Log.i("vvv","旋转角度="+degree);
        try (InputStream is = new FileInputStream(tmpImageUri.getPath())) {
            Bitmap btp =  BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(tmpImageUri.getPath(), 6));
            btp = AppUtil.rotateImage(btp,degree);
            recycledImage(false);
            if(currentImgIndex==0){
                img_one.setImageBitmap(btp);
                isInitImageOne = false;
                isImageOneLoad = true;
                img_two.setVisibility(View.VISIBLE);
            }else if(currentImgIndex==1){
                img_two.setImageBitmap(btp);
                isInitImageTwo = false;
                isImageTwoLoad = true;
            }
            // Called only after the photo has been shown; an IOException skips it.
            removeTmpUri();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("vvv","图片加载出错");
        }
    }

    private void removeTmpUri() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera returns no image data here, so any result other than cancel reads the photo
        // from tmpImageUri.
        if (requestCode == 1) {
            if (resultCode != RESULT_CANCELED) {
                loadTmpUri();
            }
        } else if (requestCode == 2) {
            // The gallery returns a content URI, which is converted to a file URI because
            // setEditImage reads from imageUri.getPath().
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; its photo is read from this URI when it returns.
        outState.putParcelable("tmpImageUri", tmpImageUri);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here covers the activity being destroyed without going through the back or
        // submit paths.
        NotificationCenter.getInstance().removeListener(this,"SelectFaultTypeNotification");
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // Only the fault type notification is handled; its userInfo "content" holds the type code,
        // which is stored on the model and mapped to a label just as in onCreate, so an unknown
        // code keeps the previous label.
        if(notification.getNotificationName().equals("SelectFaultTypeNotification")){
            String content = (String)notification.getUserInfo().get("content");
            model.setFaultType(content);
            switch (content){
                case "100":
                    fault_type_text.setText("供电故障");
                    break;
                case "52":
                    fault_type_text.setText("网络故障");
                    break;
                case "50":
                    fault_type_text.setText("设备故障");
                    break;
                case "3":
                    fault_type_text.setText("其他故障");
                    break;
            }
        }
    }
}
