/*
 * Loads remote images into views through Picasso with a placeholder, and turns bitmaps or picker
 * results into local files for upload or for reading by path. The methods share no state; each
 * file helper names its new file by the current millisecond.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import hxkj.jgpt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片加载与图片文件工具
 */
public class ImageUtil {

    /**
     * 加载网络图片到控件
     * @param url 图片完整地址，为空时只显示占位图
     * @param isHead true: 头像、设备图标，占位图为默认头像；false: 场所、公司照片，占位图为默认图片
     */
    public static void loadImg(Context context, String url, ImageView imageView, boolean isHead) {
        int placeholder = isHead ? R.mipmap.default_head : R.mipmap.default_image;
        // Picasso 不接受空字符串，空地址按 null 处理，只显示占位图
        String path = (url == null || url.trim().length() == 0) ? null : url;
        // The same placeholder stands for both loading and failure, so a broken URL looks like an
        // empty one.
        Picasso.with(context).load(path).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * 把图片以 PNG 写入临时目录中的新文件，用于上传。写入失败时返回的文件不存在。
     */
    public static File fileWithBitmap(Bitmap bitmap) {
        File file = new File(System.getProperty("java.io.tmpdir"), "upload_" + System.currentTimeMillis() + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // For PNG the quality argument has no effect, since PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is removed, so callers can test exists() to detect failure.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 把相册返回的 content Uri 复制成缓存目录中的文件，返回该文件的 file Uri（getPath 可直接读取）。
     * 已经是 file Uri 时原样返回；读取失败时返回 null。
     */
    public static Uri convertUri(Uri uri, Context context) {
        // A file Uri can already be read by path and needs no copy.
        if ("file".equals(uri.getScheme())) {
            return uri;
        }
        File file = new File(context.getCacheDir(), "select_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                // This return comes before the output file is opened, so no empty file is left.
                return null;
            }
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1, so an image is never held in memory
            // whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            // The partly written copy is deleted and null signals failure.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The copy stays in the cache directory; nothing here deletes it.
        return Uri.fromFile(file);
    }
}
