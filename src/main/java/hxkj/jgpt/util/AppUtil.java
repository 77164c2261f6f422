/*
 * Reads photo orientation from EXIF, rotates bitmaps upright and reads the app version name. Both
 * getBitmapDegree overloads go through degreeWithExif, whose angle can be passed straight to
 * rotateImage.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用与图片方向工具
 */
public class AppUtil {

    /**
     * 读取图片文件 EXIF 中的旋转角度（0、90、180、270），读不到时为 0
     */
    public static int getBitmapDegree(String path) {
        try {
            return degreeWithExif(new ExifInterface(path));
        } catch (IOException e) {
            // A file that cannot be read counts as unrotated, so callers get 0 instead of an
            // exception.
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 从图片流读取 EXIF 旋转角度，流不是可读的图片时抛出异常
     */
    public static int getBitmapDegree(InputStream inputStream) throws IOException {
        return degreeWithExif(new ExifInterface(inputStream));
    }

    private static int degreeWithExif(ExifInterface exif) {
        // A missing orientation tag defaults to NORMAL and so yields 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Mirrored orientations such as flip, transpose and transverse also land here and
            // return 0, so they get no correction.
            default:
                return 0;
        }
    }

    /**
     * 把图片顺时针旋转 degree 度，返回新图片；角度为 0 时原样返回
     */
    public static Bitmap rotateImage(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The result is a new bitmap drawn with filtering; for 90 or 270 its width and height are
        // swapped, and the input bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 应用版本名，取不到时为空字符串
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
