/*
 * Shows an avatar picture and lets the user replace it with a camera shot or a gallery pick, then
 * uploads the replacement. The source dialog leads to openCamera or openGallery. Their results
 * come back in onActivityResult as request codes 1 and 2, where loadTmpUri or setEditImage
 * decodes, rotates and shows the image and reveals the upload button. Uploading posts the shown
 * bitmap as a file, and the returned URL is either saved as the user's own avatar through a second
 * request or broadcast to another screen, depending on the isMine extra. The isRequest flag is
 * shared by both requests and by both exit paths, so a new upload or a close is refused while one
 * is running.
 */
package hxkj.jgpt.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.notification.NotificationCenter;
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

/**
 * tempFile is static, so each instance shares it and each camera launch overwrites it with the
 * newest capture target.
 */
public class UserImageActivity extends BaseActivity {
    /**
     * 选择头像来源按钮
     */
    private Button right_bar_bt;
    /**
     * 页面退出按钮
     */
    private Button title_back;
    /**
     * 头像
     */
    private ImageView user_image;
    /**
     * 上传按钮
     */
    private TextView upload_bt;
    /**
     * 进度背景VIew
     */
    private RelativeLayout progress_view;
    /**
     * 圆圈上面进度按钮
     */
    private Button progressBt;
    // 使用相机拍摄照片时临时保存在uri
    private Uri tmpImageUri;
    // 相机拍摄照片保存的文件
    public static File tempFile;
    /**
     * Holds the row picked in the source dialog, where -1 means nothing picked, 0 means camera and
     * 1 means gallery, matching the order of the option array.
     */
    private int selectIndex = -1;
    // 请求码s
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;

    // 权限申请码
    private final static int STORAGE_PERMISSIONS_REQUEST_CODE = 4;
    private final static int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    /**
     * Stays true while the picture is the one loaded from the url extra, so recycledImage leaves
     * that bitmap alone; it is cleared once a decoded file replaces it.
     */
    private boolean isInitImage = true;
    /**
     * Set just before each network call and cleared in every success and failure callback, so the
     * guards in the click handlers and in onBackPressed see it for the whole request.
     */
    private boolean isRequest = false;
    /**
     * Chooses what happens to the uploaded URL: true saves it as the current user's avatar, false
     * hands it to the screen that opened this one.
     */
    private boolean isMine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_image);
        // A missing extra defaults to false, so such callers get the notification path.
        isMine = getIntent().getBooleanExtra("isMine", false);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        title_back = (Button) findViewById(R.id.title_back);
        user_image = (ImageView) findViewById(R.id.user_image);
        upload_bt = (TextView) findViewById(R.id.upload_bt);
        // The upload button becomes visible only after a new image has been decoded and shown, so
        // an unchanged avatar cannot be sent.
        upload_bt.setVisibility(View.INVISIBLE);//默认隐藏
        progress_view = (RelativeLayout) findViewById(R.id.progress_view);
        progressBt = (Button) findViewById(R.id.progressBt);
        String url = getIntent().getStringExtra("url");
        // An empty url keeps the layout's default picture in place.
        if (url.length() > 0) {
            ImageUtil.loadImg(this, url, user_image, true);
        }
        addClickListener();
    }

    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequest) {
                    ToastUtil.showToast(UserImageActivity.this, "正在上传图片中");
                } else {
                    // Frees the bitmap and cancels pending requests before closing, so no callback
                    // touches the views after the screen is gone.
                    recycledImage();
                    HttpRequestUtil.cancelAll();
                    finish();
                }
            }
        });
        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling clears the pick so a stale row is not used the next time the
                        // dialog opens.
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
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the confirm button acts on the pick; tapping a row merely records
                        // it. The pick is reset afterwards either way.
                        if (selectIndex != -1) {
                            if (selectIndex == 0) {
                                openCamera(UserImageActivity.this);
                            } else if (selectIndex == 1) {
                                openGallery();
                            }
                        }
                        selectIndex = -1;
                    }
                };
                // The -1 initial selection shows no row checked, matching selectIndex's empty
                // state.
                DialogUtil.showSinpleChioceDialog(UserImageActivity.this, "选择图像:", new String[]{"拍照", "相册"}, -1, whichclick, okClick, cancelClick);
            }
        });

        upload_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequest) {
                    ToastUtil.showToast(UserImageActivity.this, "正在上传");
                } else {
                    uploadRequest();
                }
            }
        });
    }

    public void openGallery() {
        // Without storage permission, this call only requests it and launches nothing. The
        // picker's request code 2 is the one onActivityResult checks for gallery results.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }
    }

    public void openCamera(Activity activity) {
        // Both camera and read permission are needed to launch; otherwise the else branch requests
        // them and returns without opening the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (hasSdcard()) {
                // The file name has second resolution, so each capture normally gets its own file.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String filename = timeStampFormat.format(new Date());
                tempFile = new File(Environment.getExternalStorageDirectory(),
                        filename + ".jpg");
                // Below Android 7.0, a plain file Uri can be handed to the camera app. From 7.0
                // on, the code registers a MediaStore row that points at the same path and passes
                // its content Uri instead.
                if (currentapiVersion < Build.VERSION_CODES.N) {
                    // 从文件中创建uri
                    tmpImageUri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
                } else {
                    //兼容android7.0
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                    // Inserting into MediaStore needs write permission, so without it the method
                    // only requests it and returns before launching.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "请开启存储权限", Toast.LENGTH_SHORT).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);
                        return;
                    }
                    //检查是否有存储权限，以免崩溃
                    tmpImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // tmpImageUri is what loadTmpUri reads back after the camera returns, so it
                    // must be set before the launch.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpImageUri);
                }
            }
            // With no mounted external storage, no output Uri is attached and the camera is
            // started without a target file.
            activity.startActivityForResult(intent, 1);
        } else {
            // True only after an earlier refusal, so the toast tells the user they already
            // declined once; the request below is made in both cases.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                //用户之前拒绝过相机权限
                ToastUtil.showToast(this, "您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    private void uploadRequest() {
        String url = "api/common/v1/upload";
        RequestParams params = new RequestParams();
        // Uploads whatever bitmap the view shows now, which assumes a BitmapDrawable. After a pick
        // or capture, this is the decoded and rotated image.
        File file = ImageUtil.fileWithBitmap(((BitmapDrawable) user_image.getDrawable()).getBitmap());
        try {
            params.put("file", "testImage");
            params.put("upfile", file, "image/png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The view is locked and isRequest set only after the params are built, so the early
        // return on FileNotFoundException leaves the screen usable.
        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.postImage(url, params, new AsyncHttpResponseHandler() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
               /* state:状态码标示(success=成功)
                message: 接口操作结果(成功、失败描述)
                data:上传图片完整路径
                */
                setViewEnabled(true);
                // isRequest must be false before uploadUserImage runs, or that method's own guard
                // would refuse to send the avatar update.
                isRequest = false;
                String result = null;
                try {
                    result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // The body is expected to be JSON with state, message and data. Any other
                    // state shows the server's message and keeps the screen open for a retry.
                    if (resultJson.getString("state").equals("success")) {
                        String imgUrl = resultJson.getString("data");
                        if (isMine) {
                            HXUser.getUser().setAvatar(imgUrl);
                            // The local user object takes the new URL before the server confirms
                            // it, so a failed update still leaves it changed locally.
                            uploadUserImage(imgUrl);
                        } else {
                            // The URL travels to the other screen through this notification key;
                            // the screen closes right after, because that screen saves it itself.
                            NotificationCenter.getInstance().postNotification(AddGovernmentSubMemberActivity.AddGovenment_User_Image_Success, imgUrl);
                            ToastUtil.showToast(UserImageActivity.this, "上传成功");
                            upload_bt.setVisibility(View.INVISIBLE);
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(UserImageActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(UserImageActivity.this, "返回数据错误");
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // 计算百分比
                int count = (int) (bytesWritten * 1.0 / totalSize * 100);
                if (count <= 100) {
                    progressBt.setText("上传进度" + count + "%");
                }
                progressBt.setText(String.format("上传进度%d%%", count));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(UserImageActivity.this, "网络错误");
            }
        });
    }

    /**
     * Only the source button is disabled here; the back and upload buttons are blocked through
     * isRequest instead. The overlay shows progress while disabled.
     */
    private void setViewEnabled(boolean isEnabled) {
        right_bar_bt.setEnabled(isEnabled);
        if (!isEnabled) {
            progress_view.setVisibility(View.VISIBLE);
        } else {
            progress_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called only from the upload success handler, which clears isRequest first, so on that path
     * the guard below passes and a second request starts.
     */
    private void uploadUserImage(String imgUrl) {
        /**
         * 上传成功调用这个方法
         */
        if (isRequest) {
            ToastUtil.showToast(this, "正在请求中");
            return;
        }
        String url = "client/updateAvatar";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("avatar", imgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setViewEnabled(false);
        isRequest = true;
        HttpRequestUtil.post(this, url, jsonObject, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                setViewEnabled(true);
                isRequest = false;
                String result = null;
                try {
                    result = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv", "上传用户自己头像y结果=" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Only success closes the screen; on a failed state the message is shown and
                    // the upload button stays visible for another try.
                    if (resultJson.getString("state").equals("success")) {
                        ToastUtil.showToast(UserImageActivity.this, "上传成功");
                        upload_bt.setVisibility(View.INVISIBLE);
                        finish();
                    } else {
                        ToastUtil.showToast(UserImageActivity.this, resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure re-enables the screen without rolling back the avatar already set on the
                // local user object.
                setViewEnabled(true);
                isRequest = false;
                ToastUtil.showToast(UserImageActivity.this, "网络错误");
            }
        }));
    }

    /**
     * 释放掉上一张图片的内存
     */
    private void recycledImage() {
        if (!isInitImage) {//若是自己下载的头像就不释放
            // Assumes a BitmapDrawable, or nothing once released here. The view lets go of the
            // bitmap before it is recycled, so it never draws it; callers then set a new image
            // right after, or finish.
            BitmapDrawable drawable = (BitmapDrawable) user_image.getDrawable();
            Bitmap bt = drawable == null ? null : drawable.getBitmap();
            if (bt != null && !bt.isRecycled()) {
                try {
                    user_image.setImageDrawable(null);
                    bt.recycle();  //回收图片所占的内存
                    Log.e("vvv", "图片已经释放");
                } catch (Exception e) {
                    Log.e("vvv", "释放内存异常" + e);
                }
            }
        }
    }

    private void setEditImage(Uri imageUri) {
        if (imageUri != null) {
            // The rotation is read from the file's own metadata, so the picture can be turned
            // upright before it is shown.
            int degree = AppUtil.getBitmapDegree(imageUri.getPath());
            Log.i("vvv", "旋转角度=" + degree);
            LayoutUtil.measureView(user_image);
            // Opens the path of the Uri that ImageUtil.convertUri returned, so that Uri must name
            // a readable file; otherwise the IOException branch only logs it and the old image
            // remains.
            try (InputStream is = new FileInputStream(imageUri.getPath())) {
                Bitmap btp = BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(imageUri.getPath()));
                // A degree of 0 still goes through rotateImage here, unlike loadTmpUri, which
                // skips it.
                btp = AppUtil.rotateImage(btp, degree);
                // The previous image is freed only now that the new one replaces it, so a file
                // that cannot be read leaves it shown.
                recycledImage();
                user_image.setImageBitmap(btp);
                // From here on, recycledImage may free this bitmap, because it was decoded by this
                // screen.
                isInitImage = false;
                upload_bt.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("vvv", "图片加载出错");
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void loadTmpUri() {
        int degree = 0;
        try {
            // A failure to read the angle is only logged, and the image is then shown unrotated
            // with degree 0.
            degree = AppUtil.getBitmapDegree(tmpImageUri.getPath());
            Log.i("vvv", "旋转角度=" + degree);
        } catch (Exception e) {
            LogUtil.i("获取图片角度异常" + e);
        }
        //先试用file能不能加载成功
        try (InputStream is = new FileInputStream(tmpImageUri.getPath())) {
            // This first attempt treats the Uri path as a file, which fits the file Uri made below
            // Android 7.0. A content Uri from MediaStore usually has no such file path, so it
            // falls to the catch branch.
            Bitmap btp = BitmapFactory.decodeStream(is, null, TakePhotoUtils.getOptions(tmpImageUri.getPath(), 6));
            if (degree != 0) {
                btp = AppUtil.rotateImage(btp, degree);
            }
            // The previous image is freed only once the new one is there to replace it.
            try {
                recycledImage();
            } catch (Exception e) {
                LogUtil.i("释放图片异常" + e);
            }
            user_image.setImageBitmap(btp);
            isInitImage = false;
            upload_bt.setVisibility(View.VISIBLE);
            removeTmpUri();
        } catch (IOException e) {
            //如果用file加入失败就用uri
            Log.e("vvv", "图片加载出错" + e);
            // The fallback reads through the ContentResolver, which can open the content Uri
            // created for Android 7.0 and later.
            try {
                int angle = 0;
                //获取角度的异常在这里捕获
                try (InputStream imgInputStream = getContentResolver().openInputStream(tmpImageUri)) {
                    // The angle is read from its own stream because reading the metadata consumes
                    // it; a fresh stream is opened below for decoding.
                    angle = AppUtil.getBitmapDegree(imgInputStream);
                    Log.i("vvv", "旋转角度=" + angle);
                } catch (Exception angleException) {
                    LogUtil.i("获取图片角度异常2" + angleException);
                }
                InputStream inputStream = getContentResolver().openInputStream(tmpImageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, TakePhotoUtils.getOptions(tmpImageUri.getPath(), 4));
                inputStream.close();
                // Any failure in the angle read above left angle at 0, so the image is shown as
                // decoded.
                if (angle != 0) {
                    bitmap = AppUtil.rotateImage(bitmap, angle);
                }
                try {
                    recycledImage();
                } catch (Exception e2) {
                    LogUtil.i("释放图片异常" + e2);
                }
                user_image.setImageBitmap(bitmap);
                upload_bt.setVisibility(View.VISIBLE);
            } catch (IOException e1) {
                e1.printStackTrace();
                LogUtil.i("重新解析拍照照片异常=" + e);
            }
        }
    }

    private void removeTmpUri() {
    }

    /**
     * True only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 match the request codes passed by openCamera and openGallery.
        if (requestCode == 1) {
            LogUtil.i("拍照回调了!!!!");
            // Any result other than cancel counts as a capture; the camera returns no data, so the
            // image is read back from tmpImageUri.
            if (resultCode != RESULT_CANCELED) {
                try {
                    loadTmpUri();
                } catch (Exception e) {
                    LogUtil.i("获取拍照照片异常=" + e);
                }
            }
        } else if (requestCode == 2) {
            LogUtil.i("相册回调了!!!!");
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The gallery's Uri is converted before loading, because setEditImage opens it
                    // as a file path.
                    Uri fileUri = ImageUtil.convertUri(uri, this);
                    setEditImage(fileUri);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isRequest) {
            ToastUtil.showToast(this, "正在上传图片中");
        } else {
            // finish only schedules the close, so the release and cancel calls that follow still
            // run before the screen is destroyed.
            finish();
            recycledImage();
            HttpRequestUtil.cancelAll();
        }
    }
}
