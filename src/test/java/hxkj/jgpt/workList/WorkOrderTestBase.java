package hxkj.jgpt.workList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hxkj.jgpt.AppTest;
import hxkj.jgpt.R;
import hxkj.jgpt.domain.WorkList;

/** Steps shared by the work-order tests: the reviewer logged in, dialogs, lists and pulls. */
abstract class WorkOrderTestBase extends AppTest {

    @Before
    public void loginReviewer() {
        loginAs("1");
    }

    /** A stored work order as the list hands it on. */
    WorkList order(String id) throws Exception {
        WorkList model = new WorkList();
        // The row is read when the screen is opened, so a test that edits it first (as
        // resubmitNeedsAUnit does) hands on the edited order.
        model.modelWithJsonObject(backend.find("work_orders", "id", id));
        return model;
    }

    /** Presses the positive button of the latest alert dialog, after choosing item (unless -1). */
    static void chooseInDialog(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (item >= 0) {
            ListView list = dialog.getListView();
            list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks a button that asks for confirmation, confirms, and lets the request answer. */
    void clickAndConfirm(Activity activity, int id) {
        click(activity, id);
        chooseInDialog(-1);
        settle();
    }

    /** Presses the submit button of the latest picker dialog. */
    static void submitPicker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by its text. If no button has that text, findButton gives null and
        // this line throws.
        findButton(dialog.getWindow().getDecorView(), "确定").performClick();
    }

    private static Button findButton(View view, String text) {
        // Depth first: returns the first Button whose text equals the given one.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Row i of a list, built by its adapter (its listeners are live). */
    static View row(ListView list, int i) {
        // Builds a fresh view on each call, so it reflects the adapter's current data but is not
        // the view on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.mylv)).getRefreshableView();
    }

    static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Header and footer views are not rows of data, so they are not counted.
        return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Pulls the list past its top (refresh) or its bottom (more). */
    static void pull(Activity activity, boolean fromStart) {
        ListView list = list(activity);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The list only pulls when it sits at the matching end, so it is scrolled to its first or
        // last row first.
        list.setSelection(fromStart ? 0 : list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A drag from y 400 to 1000 pulls down by 600 (refresh); a drag to -200 pulls up by 600
        // (more).
        float from = 400, to = fromStart ? 1000 : -200;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, to, 0));
        // held still before lifting, so that the list does not fling
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Pulls the list up twice, each pull answered. */
    void pullMoreTwice(Activity activity) {
        for (int i = 0; i < 2; i++) {
            pull(activity, false);
            settle();
        }
    }

    /** Puts the row first in the table, as a row that came in while the user paged. */
    static void putFirst(JSONArray rows, JSONObject row) throws JSONException {
        // JSONArray.put at index length appends, so the array grows by one. Example: ["a","b"]
        // becomes ["x","a","b"].
        for (int i = rows.length(); i > 0; i--) rows.put(i, rows.get(i - 1));
        rows.put(0, row);
    }

    /** True when the toast was shown during this test (a later request may toast after it). */
    static boolean toasted(String text) {
        // Counts every toast shown during the test, not just the latest one.
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
