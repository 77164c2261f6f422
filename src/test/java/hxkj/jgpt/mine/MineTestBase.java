/*
 * Gives the mine tab's tests shared helpers built on Robolectric shadows. They find the newest
 * alert or picker dialog and press its buttons or turn its columns. They answer the gallery intent
 * an activity started with a freshly written PNG, grant storage permission, and read list rows and
 * text views. The dialog helpers act on whatever dialog was shown last, so a test must call them
 * right after the action that opens that dialog. The helpers that press a button call settle()
 * afterwards.
 */
package hxkj.jgpt.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import hxkj.jgpt.AppTest;

/** Shared steps of the mine tab's tests: logging in, dialogs, pictures from the gallery. */
public abstract class MineTestBase extends AppTest {

    /**
     * Robolectric remembers the most recently shown AlertDialog. Every helper below that goes
     * through this one assumes such a dialog is showing.
     */
    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the latest dialog's button ("确定" is positive). */
    protected void press(int which) {
        // performClick runs the button's listener at once, and settle() follows before the caller
        // checks any outcome.
        dialog().getButton(which).performClick();
        settle();
    }

    protected void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Chooses an item of the latest single-choice dialog, then its "确定". */
    protected void choose(int item) {
        AlertDialog d = dialog();
        // getChildAt indexes the list's laid-out child views, so item must be a row that exists in
        // the dialog's list. The same index is passed as both position and id.
        d.getListView().performItemClick(d.getListView().getChildAt(item), item, item);
        confirm();
    }

    /** Answers the gallery the activity opened with a picture file. */
    protected static void pickFromGallery(Activity activity) throws Exception {
        // started(activity) gives the intent the activity launched last. The assert stops the test
        // early if that intent is not a content picker.
        Intent gallery = started(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A real 40x40 PNG is written into the app cache so the returned Uri points at a decodable
        // image. Try-with-resources closes the stream before the result is delivered.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult hands RESULT_OK and the file Uri back to the activity for that request, as
        // if the user had picked the picture.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** The row view the list's adapter makes for that position. */
    protected static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build the row from its data for that
        // position.
        return list.getAdapter().getView(position, null, list);
    }

    protected static ListView list(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A PullToRefreshListView wraps the real ListView, so its refreshable view is returned.
        // Any other view is cast directly and must be a ListView.
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** Turns the latest picker's columns to those values, in order, and presses its submit button. */
    protected void pick(int... values) {
        // ShadowDialog tracks any Dialog, not only AlertDialogs, so a custom picker dialog is
        // found here.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), views);
        Button submit = null;
        int column = 0;
        // Views come in depth-first order, so the n-th NumberPicker met gets values[n]. Pickers
        // beyond the given values keep their value, and the last Button met becomes submit.
        // Example: pick(1) on a two-column picker sets only the first column to 1.
        for (View v : views) {
            if (v instanceof NumberPicker && column < values.length) ((NumberPicker) v).setValue(values[column++]);
            if (v instanceof Button) submit = (Button) v; // the bar's last button
        }
        // The dialog must contain a Button, otherwise submit is still null here.
        submit.performClick();
        settle();
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        // Pre-order walk that adds every view but does not descend into a NumberPicker, so only
        // the picker itself is collected.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
