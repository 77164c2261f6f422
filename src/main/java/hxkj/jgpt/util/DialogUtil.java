/*
 * Static helpers that build and show AlertDialog variants (alert, confirm, single choice, multiple
 * choice and list) and a progress dialog that advances by itself. Each takes the caller's context,
 * which must be an Activity because each method casts it. Button callbacks are passed straight to
 * the builder. Apart from the list dialog, none can be dismissed with back or an outside tap: the
 * alerts close through their buttons and the progress dialog closes itself.
 */
package hxkj.jgpt.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.Toast;

import hxkj.jgpt.R;

public class DialogUtil {

    /**
     * 普通提醒框
     * @param context
     */
    public static void showAlertDialog(final Context context, String title, String message, String btnName, android.content.DialogInterface.OnClickListener onClickListener) {
        // The cast throws ClassCastException unless the context is an Activity.
        final Activity ac = (Activity) context;
        // With setCancelable(false) below, back presses and outside taps do not close the dialog;
        // only the button does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener still shows the button, and pressing it just closes the dialog.
        builder.setPositiveButton(btnName, onClickListener);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 通知框
     * @param context
     */
    public static void showNotifyDialog(final Context context, android.content.DialogInterface.OnClickListener onClickListener,
                                        android.content.DialogInterface.OnClickListener onClickCancel, String title, String message, String btnName, String btnCancelName) {
        // Requires an Activity context, as in showAlertDialog.
        final Activity ac = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);

        //添加确定
        builder.setPositiveButton(btnName, onClickListener);

        //添加取消
        builder.setNegativeButton(btnCancelName, onClickCancel);
        // The dialog can only be closed with one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * 单选框
     * @param context
     */
    public static void showSinpleChioceDialog(final Context context, String title, String[] titles, int defalutIndex, android.content.DialogInterface.OnClickListener whichclick, android.content.DialogInterface.OnClickListener okClick, android.content.DialogInterface.OnClickListener cancelClick) {
        final Activity ac = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        final String items[] = titles;
        // defalutIndex picks the initially checked item, and -1 leaves none checked. whichclick
        // receives the tapped index on each tap, and tapping an item does not close the dialog.
        builder.setSingleChoiceItems(items, defalutIndex, whichclick);

        //添加确定
        builder.setPositiveButton("确定", okClick);

        //添加取消
        if (cancelClick == null) {
            // Without a cancel callback, the button falls back to a short toast showing its own
            // label.
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(ac, "取消", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            builder.setNegativeButton("取消", cancelClick);
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 列表框
     * @param context
     */
    public static void showListDialog(final Context context) {
        final Activity ac = (Activity) context;
        // Uses the default theme, unlike the other dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选中您喜欢的数字:");
        builder.setIcon(R.mipmap.ic_launcher);
        // Fixed sample items; tapping one shows it in a toast and closes the dialog.
        final String[] items = {"8", "6", "2", "1", "3"};
        builder.setItems(items, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ac, items[which], Toast.LENGTH_SHORT).show();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * 多选框
     * @param context
     */
    public static void showMultiChioceDialog(final Context context, String title, String[] titles, boolean[] isChoices, android.content.DialogInterface.OnMultiChoiceClickListener onMultiChoiceclick, android.content.DialogInterface.OnClickListener okClick, android.content.DialogInterface.OnClickListener cancelClick) {
        final Activity ac = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle(title);
        final String items[] = titles;
        // The builder updates this array as items are toggled, so the caller's isChoices array
        // holds the final choices when okClick runs.
        final boolean[] multiChoiceItems = isChoices;
        builder.setMultiChoiceItems(items, multiChoiceItems, onMultiChoiceclick);

        //添加确定
        builder.setPositiveButton("确定", okClick);

        //添加取消
        if (cancelClick == null) {
            // Same fallback toast as in the single-choice dialog.
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(ac, "取消", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            builder.setNegativeButton("取消", cancelClick);
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 进度条
     * @param context
     */
    public static void showProgressDialog(final Context context) {
        final Activity ac = (Activity) context;
        // A horizontal bar from 0 to 100 that a background thread advances by 1 every 100 ms. It
        // fills in about 10 s and then closes itself.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("提醒");
        dialog.setMessage("正在加载中,请稍后...");

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//水平
        // 设置进度条
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setProgress(0);

        new Thread() {
            public void run() {
                // The loop ends once progress reaches exactly 100. The toast and dismiss are
                // posted to the UI thread because views may only be changed there.
                while (dialog.getProgress() != 100) {
                    SystemClock.sleep(100);
                    //进度条增加
                    dialog.incrementProgressBy(1);
                    if (dialog.getProgress() >= dialog.getMax()) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ac, "加载完毕", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        }.start();

    }
}
