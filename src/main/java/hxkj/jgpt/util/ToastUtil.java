/*
 * Shows short toasts through one static Toast field, which cancelToast clears.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：同一时间只显示一个 Toast，新的提示替换旧的。
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        cancelToast();
        // The application context keeps the toast from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
