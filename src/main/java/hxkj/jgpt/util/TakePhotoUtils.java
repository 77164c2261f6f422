/*
 * Starts the camera app with a new file as its output, and computes decode options that keep a
 * photo's longer side within MAX_SIDE. A caller keeps the Uri from takePhoto, reads the file at
 * its path after onActivityResult, and decodes it with getOptions for that path.
 */
package hxkj.jgpt.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照与照片解码参数工具
 */
public class TakePhotoUtils {

    /** 解码后图片长边的上限（像素），超过时按 2 的倍数缩小 */
    private static final int MAX_SIDE = 1280;

    /**
     * 调起相机拍照，照片写入应用缓存目录中新建的文件。
     * 结果在 onActivityResult(requestCode) 中返回，照片从返回的 file Uri（getPath 为文件路径）读取。
     * @throws IOException 无法创建照片文件时
     */
    public static Uri takePhoto(Activity activity, int requestCode) throws IOException {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            // The external cache can be missing, for example when shared storage is unavailable,
            // so the internal cache is used instead.
            dir = activity.getCacheDir();
        }
        String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        // createTempFile adds a unique suffix, so two photos taken in the same second still get
        // separate files.
        File file = File.createTempFile(name, ".jpg", dir);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 起默认禁止把 file Uri 交给其他应用，这里放开该限制，让相机直接写入这个文件
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
        return uri;
    }

    /**
     * 按图片尺寸算出的解码参数：长边缩到 MAX_SIDE 以内
     */
    public static BitmapFactory.Options getOptions(String path) {
        return getOptions(path, 1);
    }

    /**
     * 解码参数，采样率至少为 minSampleSize；图片尺寸读得到时再按长边不超过 MAX_SIDE 放大采样率。
     * 读不到尺寸时（例如路径不是文件）就用 minSampleSize。
     */
    public static BitmapFactory.Options getOptions(String path, int minSampleSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into bounds and no pixels are
        // decoded.
        BitmapFactory.decodeFile(path, bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        // Doubling keeps the sample size a power of two: a 4000 by 3000 photo goes 1, 2, 4, since
        // 4000 / 4 = 1000 is within 1280.
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The larger value wins: with minSampleSize 8 that same photo decodes at 8.
        options.inSampleSize = Math.max(sampleSize, minSampleSize);
        return options;
    }
}
