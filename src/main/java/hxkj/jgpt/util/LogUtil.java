/*
 * Writes log lines, splitting long messages into pieces Logcat can hold.
 */
package hxkj.jgpt.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    private static final String TAG = "vvv";
    /** Logcat 一条日志的最大长度 */
    private static final int MAX_LENGTH = 4000;

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /** 长日志分段打印 */
    public static void eLength(String tag, String msg) {
        // A 9000-character message logs as three lines of 4000, 4000 and 1000 characters; an empty
        // one logs nothing.
        for (int i = 0; i < msg.length(); i += MAX_LENGTH) {
            Log.e(tag, msg.substring(i, Math.min(msg.length(), i + MAX_LENGTH)));
        }
    }
}
