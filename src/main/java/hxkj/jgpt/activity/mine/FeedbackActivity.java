/*
 * Runs the feedback screen, where the user types a required description and an optional phone
 * number and may attach up to three images, each taken with the camera or picked from the gallery.
 * Tapping an image slot records the slot in select_img_index and tmp_img and opens a chooser; the
 * camera or gallery result is decoded, rotated by the angle AppUtil.getBitmapDegree reports, shown
 * in that slot and uploaded at once. A successful upload stores the returned URL in the slot's
 * field, and the commit button posts the description, the phone number and all three URLs as one
 * JSON object. While an upload or commit runs, isRequest is true and setViewEnabled(false) locks
 * the inputs under a progress overlay. Bitmaps are released through recycledImage before a slot is
 * reused, cleared or the screen is closed.
 */
package hxkj.jgpt.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.customView.ShowBigImageView;
import hxkj.jgpt.util.AppUtil;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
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
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//意见反馈界面
public class FeedbackActivity extends Activity {

    private Button title_back;//返回按钮
    private Button commit_finish;//完成

    private EditText content_text;//内容描述
    private EditText tell_ed;//电话号码

    private RelativeLayout img_one_view;//第一个图片的容器
    private RelativeLayout img_two_view;//第二个图片的容器
    private RelativeLayout img_three_view;//第三个图片的容器

    private ImageView img_one;//第一张图片
    private ImageView img_two;//第二张图片
    private ImageView img_three;//第三张图片

    private ImageView delete_one;//第一张图片的删除按钮
    private ImageView delete_two;//第二张图片的删除按钮
    private ImageView delete_three;//第三张图片的删除按钮

    /**
     * Always set together with select_img_index in a slot click handler, and read again after the
     * camera or gallery returns, so both must name the same slot until the upload ends.
     */
    private ImageView tmp_img;//当前选中的Imageview控件
    private int select_img_index = -1;//选择的图片索引：0：第一张  1：第二张  2：第三张

    /**
     * These flags guard recycledImage(boolean), which releases only slots marked loaded; they are
     * set when a bitmap is shown and cleared by the delete buttons and by a failed upload.
     */
    private boolean isLoad_img_one = false;//是否加载了第一张图片
    private boolean isLoad_img_two = false;//是否加载了第二张图片
    private boolean isLoad_img_three = false;//是否加载了第三张图片


    /**
     * Filled from a successful upload response and joined with ";" in requestCommit, so an empty
     * slot leaves an empty segment: only slot two uploaded as "u" gives ";u;".
     */
    private String img_url_one = "";//第一张图片地址
    private String img_url_two = "";//第二张图片地址
    private String img_url_three = "";//第三张图片地址

    private RelativeLayout progress_view;//请求时遮住整个界面，防止写入数据
    private Button progressBt;//显示进度

    /**
     * The list click writes it and the OK button reads it; both OK and cancel reset it to -1, so a
     * choice from one dialog is not reused by the next.
     */
    private int selectIndex = -1;//弹出框选项索引  0：拍照  1：相册  2：查看大图


    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x04;

    /**
     * Assigned in openCamera to a timestamped .jpg in external storage whenever storage is
     * mounted.
     */
    public static File tempFile;

    /**
     * Passed to the camera as EXTRA_OUTPUT and read back in loadTmpUri; it is a file Uri below API
     * N and a MediaStore content Uri from N on.
     */
    private Uri tmpImageUri;

    private ShowBigImageView showBigImageView;//显示大图弹出框

    /**
     * Set true just before each upload or commit and false in each of their callbacks;
     * requestCommit and onBackPressed refuse to proceed while it is true.
     */
    private boolean isRequest = false;//是否正在请求中


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or they return null.
        setContentView(R.layout.activity_feedback);

        title_back = (Button) findViewById(R.id.title_back);
        // The back button's own text serves as the screen title.
        title_back.setText("意见反馈");
        commit_finish = (Button) findViewById(R.id.commit_finish);
        content_text = (EditText) findViewById(R.id.content_text);
        tell_ed = (EditText) findViewById(R.id.tell_ed);

        progress_view = (RelativeLayout) findViewById(R.id.progress_view);
        progressBt = (Button) findViewById(R.id.progressBt);


        img_one_view = (RelativeLayout) findViewById(R.id.img_one_view);
        img_two_view = (RelativeLayout) findViewById(R.id.img_two_view);
        img_three_view = (RelativeLayout) findViewById(R.id.img_three_view);

        img_one = (ImageView) findViewById(R.id.img_one);
        img_two = (ImageView) findViewById(R.id.img_two);
        img_three = (ImageView) findViewById(R.id.img_three);


        delete_one = (ImageView) findViewById(R.id.delete_one);
        delete_two = (ImageView) findViewById(R.id.delete_two);
        delete_three = (ImageView) findViewById(R.id.delete_three);

        // One viewer is built here and reused for every "view large image" choice.
        showBigImageView = new ShowBigImageView(this);


        // Listeners are attached only after every view field is found, because the handlers use
        // those fields.
        addClickListener();

    }


    /**
     * Slot handlers only record the active slot and open the chooser; the camera, gallery, upload
     * and release steps that follow all act on whatever slot was recorded last.
     */
    private void addClickListener() {
        title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loaded bitmaps are released and HttpRequestUtil.cancelAll is called before the
                // screen finishes, matching what onBackPressed does.
                recycledImage(true);
                HttpRequestUtil.cancelAll();
                FeedbackActivity.this.finish();
            }
        });
        RelativeLayout rootView=(RelativeLayout)findViewById(R.id.feddback_activity);
        // Tapping empty space on the root layout hides the soft keyboard from that view's window.
        rootView.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                //点击空白处收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        img_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index picks the URL field, load flag and delete icon for this slot; the view
                // receives the decoded bitmap.
                select_img_index = 0;
                tmp_img = img_one;
                showAlert();
            }
        });

        img_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select_img_index = 1;
                tmp_img = img_two;
                showAlert();
            }
        });

        img_three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select_img_index = 2;
                tmp_img = img_three;
                showAlert();
            }
        });


        delete_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is freed before the placeholder is shown; clearing the URL drops the
                // image from the next commit, and clearing the flag keeps later releases from
                // touching this slot.
                recycledImage(img_one);
                img_one.setImageResource(R.mipmap.paizhao);
                img_url_one = "";
                isLoad_img_one = false;
                delete_one.setVisibility(View.INVISIBLE);
            }
        });

        delete_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recycledImage(img_two);
                img_two.setImageResource(R.mipmap.paizhao);
                img_url_two = "";
                isLoad_img_two = false;
                delete_two.setVisibility(View.INVISIBLE);
            }
        });

        delete_three.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recycledImage(img_three);
                img_three.setImageResource(R.mipmap.paizhao);
                img_url_three = "";
                isLoad_img_three = false;
                delete_three.setVisibility(View.INVISIBLE);
            }
        });


        //完成请求
        commit_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the description is checked; the phone number may be empty and the images
                // are optional.
                if(content_text.getText().toString().length()==0){
                    ToastUtil.showToast(FeedbackActivity.this,"描述不能为空");
                    return;
                }
                requestCommit();
            }
        });
    }


    //提交意见反馈
    private void requestCommit() {
        // A second tap during a pending request only shows a toast, so one commit runs at a time.
        if(isRequest){
            ToastUtil.showToast(this,"正在请求中");
            return;
        }
        String url = "client/saveFeedBack";
        JSONObject jsonObject = new JSONObject();
        try {
            // Phone and content are sent as typed, without trimming, so whitespace-only text
            // passes the length check.
            jsonObject.put("contactPhone",tell_ed.getText().toString());
            jsonObject.put("content",content_text.getText().toString());
            // Always three segments, for example "a;;c" when only slots one and three hold
            // uploaded URLs.
            jsonObject.put("image",img_url_one+";"+img_url_two+";"+img_url_three);
        } catch (JSONException e) {
            // put with a non-null key and a String value does not throw here; the catch only
            // satisfies the checked exception.
            e.printStackTrace();
        }

        // Inputs are locked before sending, so the text cannot change and the slots cannot be
        // tapped until a callback re-enables them.
        setViewEnabled(false);
        isRequest = true;

        HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Both callbacks re-enable the screen first, so it is never left locked whatever
                // the response holds.
                setViewEnabled(true);
                isRequest = false;

                String result = null;
                try {
                    // UTF-8 is always supported on Android, so this catch does not run in
                    // practice.
                    result = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("vvv","反馈结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // On "success" the screen closes; any other state shows the server's "message"
                    // and keeps the form for another try.
                    if(resultJson.getString("state").equals("success")){
                        ToastUtil.showToast(FeedbackActivity.this,"反馈成功");
                        FeedbackActivity.this.finish();
                    }else{
                        ToastUtil.showToast(FeedbackActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    // A body without "state" or "message", or one that is not JSON, is only logged
                    // and the form stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                setViewEnabled(true);
                isRequest = false;

                ToastUtil.showToast(FeedbackActivity.this,"网络错误");
            }
        }));
    }


    //弹出选择图像弹出框
    public void showAlert() {
        // The three listeners share selectIndex: the list click records a row, OK acts on it and
        // cancel clears it.
        DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectIndex = -1;
            }
        };
        DialogInterface.OnClickListener whichclick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                selectIndex = which;

            }
        };
        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With no row chosen, OK does nothing; row 2 shows the active slot's current
                // drawable, which is the placeholder if nothing is loaded.
                if (selectIndex != -1) {
                    if (selectIndex == 0) {//拍照
                        openCamera(FeedbackActivity.this);
                    } else if (selectIndex == 1) {//相册
                        openGallery();
                    }else if (selectIndex == 2) {//查看大图
                        if(select_img_index==0) {
                            showBigImageView.show(img_one.getDrawable());
                        }else if(select_img_index==1){
                            showBigImageView.show(img_two.getDrawable());
                        }else if(select_img_index==2){
                            showBigImageView.show(img_three.getDrawable());
                        }
                    }
                }
                selectIndex = -1;
            }
        };
        // -1 is passed as the checked item so no row starts selected, in line with selectIndex
        // starting at -1.
        DialogUtil.showSinpleChioceDialog(this, "选择图像:", new String[]{"拍照", "相册", "查看大图"}, -1, whichclick, okClick, cancelClick);
    }

    //设置component属性
    private void setViewEnabled(boolean enabled) {
        // Called with false before every upload or commit and with true in each of their
        // callbacks.
        title_back.setEnabled(enabled);
        img_one.setEnabled(enabled);
        img_two.setEnabled(enabled);
        img_three.setEnabled(enabled);
        commit_finish.setEnabled(enabled);
        content_text.setEnabled(enabled);
        tell_ed.setEnabled(enabled);

        // The overlay covers the whole screen while a request runs, so taps below it do not reach
        // the form.
        if(!enabled) {//显示遮罩
            progress_view.setVisibility(View.VISIBLE);
        }else{
            progress_view.setVisibility(View.INVISIBLE);
        }
    }

    //上传图片
    private void uploadRequest(){

        // Uploads whatever bitmap tmp_img shows now, so callers set the new bitmap on tmp_img
        // before calling this.
        String url = "api/common/v1/upload";
        RequestParams params = new RequestParams();

        //获取录入的图片
        Bitmap bitmap = ((BitmapDrawable) tmp_img.getDrawable()).getBitmap();
        // ImageUtil.fileWithBitmap turns the bitmap into a file so it can be sent as a multipart
        // part.
        File file = ImageUtil.fileWithBitmap(bitmap);

        try {
            params.put("file", "testImage");
            params.put("upfile", file, "image/png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning here happens before setViewEnabled and isRequest are touched, so the
            // screen stays usable and nothing needs resetting.
            return;
        }
        setViewEnabled(false);
        isRequest = true;

        HttpRequestUtil.postImage(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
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

                try {
                    JSONObject resultJson  = new JSONObject(result);
                    if(resultJson.getString("state").equals("success")) {
                        // Slot clicks are disabled during the upload, so select_img_index still
                        // names the slot that started it.
                        String imgUrl = resultJson.getString("data");
                        ToastUtil.showToast(FeedbackActivity.this, "上传成功");

                        if (select_img_index == 0) {
                            img_url_one = imgUrl;
                        } else if (select_img_index == 1) {
                            img_url_two = imgUrl;
                        } else if (select_img_index == 2) {
                            img_url_three = imgUrl;
                        }
                    }else{
                        // A rejected upload keeps the image on screen but leaves that slot's URL
                        // unchanged.
                        ToastUtil.showToast(FeedbackActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(FeedbackActivity.this,"返回数据错误");
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The ratio is scaled to a whole percent, for example 51200 of 204800 bytes gives
                // 0.25 * 100 = 25.
                int count = (int) (bytesWritten * 1.0 / totalSize * 100);
                if(count<=100){
                    progressBt.setText("上传进度"+count+"%");
                }
                // "%%" prints a literal percent sign, so 25 is shown as "上传进度25%".
                progressBt.setText(String.format("上传进度%d%%",count));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                //重置数据
                setViewEnabled(true);
                isRequest = false;

                ToastUtil.showToast(FeedbackActivity.this, "网络错误");

                // After a failed upload the slot falls back to the placeholder, so no image is
                // ever shown without an uploaded URL behind it, and its older URL is dropped too.
                if (select_img_index == 0) {
                    recycledImage(img_one);
                    img_one.setImageResource(R.mipmap.paizhao);
                    img_url_one = "";
                    isLoad_img_one=false;
                    delete_one.setVisibility(View.INVISIBLE);
                } else if (select_img_index == 1) {
                    recycledImage(img_two);
                    img_two.setImageResource(R.mipmap.paizhao);
                    img_url_two = "";
                    isLoad_img_two=false;
                    delete_two.setVisibility(View.INVISIBLE);
                } else if (select_img_index == 2) {
                    recycledImage(img_three);
                    img_three.setImageResource(R.mipmap.paizhao);
                    img_url_three = "";
                    isLoad_img_three=false;
                    delete_three.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void openCamera(Activity activity) {
        // Both camera and storage read permission must already be granted; otherwise the else
        // branch only requests them and the user has to choose the option again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            int currentapiVersion = Build.VERSION.SDK_INT;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without mounted external storage, no output Uri is attached to the capture intent.
            if (hasSdcard()) {
                // The pattern gives year_month_day_hour_minute_second names, so two photos taken
                // in the same second share one file name.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String filename = timeStampFormat.format(new Date());
                tempFile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");

                // Below API N a file Uri can be handed to the camera app; from N on that raises
                // FileUriExposedException, so a MediaStore content Uri is created instead.
                if (currentapiVersion < Build.VERSION_CODES.N) {
                    // 从文件中创建uri
                    tmpImageUri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
                } else {
                    //兼容android7.0 使用共享文件的形式
                    ContentValues contentValues = new ContentValues(1);
                    // The DATA column tells MediaStore which file path the new entry points at.
                    contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                    //检查是否有存储权限，以免崩溃
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);
                        // The capture is dropped after asking for permission; the user must choose
                        // the camera again once it is granted.
                        return;
                    }
                    tmpImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
                }
            }
            //监听回调
            activity.startActivityForResult(intent, 1);
        } else {
            // The rationale check is true only after an earlier denial, so the toast shows on the
            // second and later refusals.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ToastUtil.showToast(this, "您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }


    //    选择相册
    public void openGallery() {
        // Gallery access waits on storage write permission; when it is missing only the permission
        // request is made and the gallery is not opened.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {//去相册
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }
    }

    //按图片旋转角度生成新图片，显示并上传
    private void setEditImage(Uri imageUri) {
        // A null Uri from ImageUtil.convertUri is ignored, and the slot keeps what it showed
        // before.
        if(imageUri!=null){
            // getPath is used as a filesystem path, so this expects the file Uri produced by
            // ImageUtil.convertUri.
            int degree = AppUtil.getBitmapDegree(imageUri.getPath());
            Log.i("vvv", "旋转角度=" + degree);

            LayoutUtil.measureView(tmp_img);//测量控件尺寸
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream is = new FileInputStream(imageUri.getPath())) {
                Bitmap btp = BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(imageUri.getPath()));
                btp = AppUtil.rotateImage(btp, degree);

                // Passing false releases only the slot picked by select_img_index, leaving the other
                // two slots untouched. It runs once the new image is decoded, so a file that cannot
                // be read leaves the slot as it was.
                recycledImage(false);
                tmp_img.setImageBitmap(btp);

                // Marks only the active slot as loaded and shows its delete icon, so later
                // releases and the delete button know a bitmap is there.
                if(select_img_index==0){
                    isLoad_img_one = true;
                    delete_one.setVisibility(View.VISIBLE);
                }else if(select_img_index==1){
                    isLoad_img_two = true;
                    delete_two.setVisibility(View.VISIBLE);
                }else if(select_img_index==2){
                    isLoad_img_three = true;
                    delete_three.setVisibility(View.VISIBLE);
                }

                // The upload runs after the bitmap is set, because uploadRequest reads it back
                // from tmp_img.
                uploadRequest();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("vvv","图片加载出错");
            }
        }
    }

    //处理从拍照回来的Uri对象
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void loadTmpUri() {
        //将拍照的bitmap显示
        int degree = 0;
        // If the angle cannot be read, degree stays 0 and the photo is shown unrotated, not
        // skipped.
        try {
            degree = AppUtil.getBitmapDegree(tmpImageUri.getPath());//可能产生异常，单独捕获
            Log.i("vvv", "旋转角度=" + degree);
        } catch (Exception e) {
            LogUtil.i("获取图片角度异常"+e);
        }
        // The Uri's path is opened as a file, which fits the file Uri used below API N; a content
        // Uri's path is usually not a real file, so that case moves to the catch below.
        try (InputStream is = new FileInputStream(tmpImageUri.getPath())) {
            Bitmap btp = BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(tmpImageUri.getPath(),6));
            // Rotation runs only for a nonzero angle, so an upright photo is not copied.
            if (degree != 0) {
                btp = AppUtil.rotateImage(btp, degree);
            }

            try {
                // This frees the previous bitmap in the selected slot as the new photo replaces
                // it. It is wrapped so that a failed release never stops the new photo from loading.
                recycledImage(false);
            } catch (Exception e) {
                LogUtil.i("释放图片异常"+e);
            }
            tmp_img.setImageBitmap(btp);
            if(select_img_index==0){
                isLoad_img_one = true;
                delete_one.setVisibility(View.VISIBLE);
            }else if(select_img_index==1){
                isLoad_img_two = true;
                delete_two.setVisibility(View.VISIBLE);
            }else if(select_img_index==2){
                isLoad_img_three = true;
                delete_three.setVisibility(View.VISIBLE);
            }

            uploadRequest();

            removeTmpUri();
        } catch (IOException e) {
            // The fallback reads the photo through the ContentResolver, which can open content
            // Uris as well as file Uris.
            Log.e("vvv", "图片加载出错"+e);
            try {
                //读取旋转角度
                int angle = 0;
                // The angle is read from its own stream, because reading it consumes that stream
                // and the decode below needs a fresh one.
                try (InputStream imgInputStream = this.getContentResolver().openInputStream(tmpImageUri)) {
                    angle = AppUtil.getBitmapDegree(imgInputStream);
                    Log.i("vvv", "旋转角度=" + angle);
                } catch (Exception e11) {
                    LogUtil.i("获取图片角度异常2"+e11);
                }

                // This second stream is closed by hand here, unlike the try-with-resources blocks
                // above.
                InputStream reImgInputStream = this.getContentResolver().openInputStream(tmpImageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(reImgInputStream, null, TakePhotoUtils.getOptions(tmpImageUri.getPath(),4));//这里与上面的解析参数不同
                reImgInputStream.close();
                //旋转角度
                if (angle != 0) {
                    bitmap = AppUtil.rotateImage(bitmap, angle);
                }
                try {
                    recycledImage(false);
                } catch (Exception e11) {
                    LogUtil.i("释放图片异常"+e11);
                }
                tmp_img.setImageBitmap(bitmap);

                if(select_img_index==0){
                    isLoad_img_one = true;
                    delete_one.setVisibility(View.VISIBLE);
                }else if(select_img_index==1){
                    isLoad_img_two = true;
                    delete_two.setVisibility(View.VISIBLE);
                }else if(select_img_index==2){
                    isLoad_img_three = true;
                    delete_three.setVisibility(View.VISIBLE);
                }

                // Both decode paths end the same way: release the old bitmap, show the new one,
                // mark the slot and upload.
                uploadRequest();
            } catch (IOException e11) {
                e11.printStackTrace();
                // The first error e is logged here, not e11, so the log shows why the file path
                // failed.
                LogUtil.i("重新解析拍照照片异常="+e);
            }
        }
    }

    private void removeTmpUri(){
    }

    /**
     * 释放资源
     */
    private void recycledImage(boolean isAll) {
        // true is used when the screen closes and releases every loaded slot; false releases only
        // the slot named by select_img_index, before a new image replaces it.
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
        } else {
            // An index of -1 matches no branch, so nothing is released before any slot has been
            // tapped.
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
            }
        }
    }

    //回收bitmap,真实释放资源
    private void recycledImage(ImageView image_view) {
        // The cast assumes the view holds a BitmapDrawable, or nothing once released here. The
        // mipmap placeholder must stay a bitmap resource or this throws, and callers guard with the
        // isLoad_img_* flags for that reason.
        BitmapDrawable drawable = (BitmapDrawable) image_view.getDrawable();
        // A view with no drawable yields a null bitmap, so nothing is done.
        Bitmap bt = drawable == null ? null : drawable.getBitmap();
        // The isRecycled check makes a repeated call on the same view harmless.
        if (bt != null && !bt.isRecycled()) {
            try {
                // The view lets go of the bitmap first, so it never draws it recycled, not even
                // while the screen closes; callers then set a new bitmap or the placeholder.
                image_view.setImageDrawable(null);
                bt.recycle();
                Log.e("vvv", "图片已经释放");
            } catch (Exception e) {
                Log.e("vvv", "释放内存异常"+e);
            }
        }
    }

    /*
   * 判断sdcard是否被挂载
   */
    public static boolean hasSdcard() {
        // MEDIA_MOUNTED means external storage is present and can be read and written.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //图片回调方法
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理回调
        if (requestCode == 1) {
            LogUtil.i("拍照回调了!!!!");
            // Any result other than cancel, RESULT_OK included, makes the photo load from
            // tmpImageUri.
            if (resultCode != RESULT_CANCELED) {
                try {
                    // Any exception while loading the photo, such as a null tmpImageUri, is only
                    // logged, and the slot stays as it was.
                    loadTmpUri();
                } catch (Exception e) {
                    LogUtil.i("获取拍照照片异常="+e);
                }
            }
        }else if(requestCode == 2){
            LogUtil.i("相册回调了!!!!");
            // data is null when the picker returns nothing, for example when the user backs out of
            // it.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The picked Uri is turned into a file Uri because setEditImage opens images
                    // by file path.
                    Uri fileUri = ImageUtil.convertUri(uri, FeedbackActivity.this);
                    setEditImage(fileUri);
                }
            }
        }
    }

    //重写返回键拦截方法
    @Override
    public void onBackPressed() {
        // Back is blocked during any pending request, the commit included, even though the toast
        // mentions uploading images.
        if(isRequest){
            ToastUtil.showToast(this,"正在上传图片中");
        }else{
            // finish only schedules the close, so the bitmaps are released and requests cancelled
            // before the activity is destroyed.
            this.finish();
            recycledImage(true);
            HttpRequestUtil.cancelAll();
        }
    }

}
