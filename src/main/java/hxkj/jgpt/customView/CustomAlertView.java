/*
 * Wraps AlertDialog.Builder in a one-call confirm dialog. show builds and displays a new dialog on
 * each call, and only the confirm button reaches the caller's handle.
 */
package hxkj.jgpt.customView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框：标题、说明、"取消" 和 "确定" 两个按钮，点 "确定" 时回调 onSuccess
 */
public class CustomAlertView {
    /** 父类 context，需是 Activity */
    private Context parentContext;

    public CustomAlertView(Context context) {
        this.parentContext = context;
    }

    /**
     * 显示确认框
     * @param title 标题
     * @param message 说明，可为 ""
     * @param handle 点 "确定" 时回调
     */
    public void show(String title, String message, final CustomAlertViewHandle handle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentContext);
        builder.setTitle(title);
        // A null or empty message is left out, giving a dialog with only a title and the buttons.
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handle != null) {
                    handle.onSuccess();
                }
            }
        });
        // A null listener on the cancel button just dismisses the dialog with no callback.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public interface CustomAlertViewHandle {
        public void onSuccess();
    }
}
