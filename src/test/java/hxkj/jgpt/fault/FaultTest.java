/*
 * Tests the fault screens against the backend tables: the paged fault list with pull-to-refresh,
 * the failure feedback form with its photo slots and fault type picker, and the detail of a
 * finished repair record. Each test reads or changes rows of distribute_faults before or after it
 * drives a screen. It then checks texts, toasts, visibility and what ended up stored. The private
 * helpers build intents from stored rows, write small PNG files into the cache, and imitate the
 * drags and dialog choices a user would make.
 */
package hxkj.jgpt.fault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import hxkj.jgpt.AppTest;
import hxkj.jgpt.R;
import hxkj.jgpt.activity.fault.FailFeedbackActivity;
import hxkj.jgpt.activity.fault.FaultHomeActivity;
import hxkj.jgpt.activity.fault.SelectFaultTypeActivity;
import hxkj.jgpt.activity.search.SearchFaultDetailActivity;
import hxkj.jgpt.domain.Fault;
import hxkj.jgpt.domain.SearchFault;

public class FaultTest extends AppTest {

    /**
     * Runs before every test, so each screen finds server code 1001 in the Server_info preferences
     * as though it had been chosen. commit writes the value at once, before any screen opens.
     */
    @Before
    public void configureServer() {
        // as SelectServiceActivity stores the server code typed in
        RuntimeEnvironment.getApplication().getSharedPreferences("Server_info", Context.MODE_PRIVATE)
                .edit().putString("current_server_code", "1001").commit();
    }

    @Test
    public void faultListPagesAndRefreshes() {
        FaultHomeActivity activity = open(FaultHomeActivity.class);
        ListView list = rows(activity);
        assertEquals(20, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("红星路口信号机", text(row, R.id.dev_name_text));
        assertEquals("派单时间: 2026-12-12 09:01:00", text(row, R.id.send_order_time_text));
        assertEquals("故障编号: GZ20260001", text(row, R.id.fault_num_text));
        assertEquals("未维修", text(row, R.id.state2_text));
        assertEquals(R.drawable.jinj, shadowOf(((ImageView) row.findViewById(R.id.level_img)).getDrawable()).getCreatedFromResId());

        // Pulling up from the end appends the next page, 3 rows here, so 20 becomes 23. Pulling
        // down reloads from page 1, which drops the list back to 20 rows and shows the success
        // toast.
        pull(activity, false);
        assertEquals(23, list.getAdapter().getCount());
        pull(activity, true);
        assertEquals("刷新成功", toast());
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void faultListPagesOnAfterANewFaultShiftsThePages() throws Exception {
        JSONArray faults = backend.table("distribute_faults");
        // Each copy goes through toString, so the 20 new rows are separate objects with ids f0 to
        // f19. With row 0 already there, the table now holds more than one page.
        for (int i = 0; i < 20; i++) faults.put(new org.json.JSONObject(faults.getJSONObject(0).toString()).put("id", "f" + i));
        FaultHomeActivity activity = open(FaultHomeActivity.class);
        // a new fault comes first: page 2 now starts with the last row of page 1
        for (int i = faults.length(); i > 0; i--) faults.put(i, faults.get(i - 1));
        // The loop above moved every row one place down, last row first. JSONArray.put at an index
        // equal to the length appends, so the array grows by one and index 0 becomes a duplicate
        // of row 1. That slot is then overwritten by the new fault, copied from row 1.
        faults.put(0, new org.json.JSONObject(faults.getJSONObject(1).toString()).put("id", "new"));
        // After the shift, page 2 begins with the row already shown last on page 1. A count of 39
        // rather than 40 means that row is listed only once, 20 plus 19. The next pull then adds
        // the remaining 4 to reach 43.
        pull(activity, false);
        assertEquals(39, rows(activity).getAdapter().getCount());
        pull(activity, false);
        assertEquals(43, rows(activity).getAdapter().getCount());
    }

    @Test
    public void emptyFaultStoreShowsEmptyPicture() {
        JSONArray faults = backend.table("distribute_faults");
        while (faults.length() > 0) faults.remove(0);
        // The table was emptied in place above, so this first load gets no rows.
        FaultHomeActivity activity = open(FaultHomeActivity.class);
        assertEquals("没有数据", toast());
        assertTrue(visible(activity.findViewById(R.id.null_fault_img)));
        assertEquals(0, rows(activity).getAdapter().getCount());
    }

    @Test
    public void feedbackIsStoredOnTheFault() throws Exception {
        FailFeedbackActivity activity = open(FailFeedbackActivity.class, feedbackIntent("1"));
        assertEquals("网络故障", text(activity, R.id.fault_type_text));
        type(activity, R.id.reson_edit_text, "路口停电，设备无法启动");
        // The 11 characters typed leave 29, so the counter allows 40 in all.
        assertEquals("还可以输入29个字", text(activity, R.id.state_count_text));
        click(activity, R.id.commit_bt);
        // The reply's effects are checked only after settle: the toast, the closing form and the
        // feedback kept on row 1.
        settle();
        assertEquals("反馈成功", toast());
        assertTrue(activity.isFinishing());
        assertEquals("路口停电，设备无法启动", backend.find("distribute_faults", "id", "1").optString("feedback"));
    }

    @Test
    public void feedbackPhotosAreStoredOnTheFault() throws Exception {
        FailFeedbackActivity activity = open(FailFeedbackActivity.class, feedbackIntent("1"));
        pickPhoto(activity, R.id.img_one, photo("fault.png"));
        // a picture that cannot be opened leaves the one shown as it was
        pickPhoto(activity, R.id.img_one, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        // The second pick above named a cache file that was never written. The bitmap from the
        // first pick must still be shown and must not be recycled.
        assertFalse(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_one)).getDrawable()).getBitmap().isRecycled());
        type(activity, R.id.reson_edit_text, "现场照片");
        click(activity, R.id.commit_bt);
        settle();
        assertEquals("反馈成功", toast());
        // The chosen photo is kept on the row as a pic1 value starting with http.
        assertTrue(backend.find("distribute_faults", "id", "1").optString("pic1").startsWith("http"));
    }

    @Test
    public void cameraPhotoArrivesAfterTheScreenWasRecreated() throws Exception {
        ActivityController<FailFeedbackActivity> controller = Robolectric.buildActivity(FailFeedbackActivity.class, feedbackIntent("1")).setup();
        click(controller.get(), R.id.img_one);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the camera choice, unlike item 1 (相册) used by pickPhoto. Idling the main
        // looper runs the posted dialog handling, so the camera intent has been started by the
        // time it is read.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent camera = started(controller.get());
        // Writes a picture to the path the camera intent asked for, as a camera app would, before
        // the screen is destroyed and built again.
        Files.copy(photo("camera.png").toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        controller.recreate();
        // The result is delivered to the recreated instance. The second slot turning visible is
        // what the test takes as the photo having arrived.
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(visible(controller.get().findViewById(R.id.img_two)));
    }

    @Test
    public void feedbackRefusedWithoutTextOrForUnknownFault() throws Exception {
        FailFeedbackActivity activity = open(FailFeedbackActivity.class, feedbackIntent("1"));
        click(activity, R.id.commit_bt);
        // An empty description is refused with this toast.
        assertEquals("请描述您遇到的问题", toast());

        // Changing the stored fault number leaves the form holding the number it was built with.
        // The submit then fails with 故障不存在, the form stays open and row 1 keeps an empty feedback.
        backend.find("distribute_faults", "id", "1").put("faultNum", "GZ-OTHER");
        type(activity, R.id.reson_edit_text, "无法到达现场");
        click(activity, R.id.commit_bt);
        settle();
        assertEquals("故障不存在", toast());
        assertFalse(activity.isFinishing());
        assertEquals("", backend.find("distribute_faults", "id", "1").optString("feedback"));
    }

    @Test
    public void chosenFaultTypeShowsOnFeedbackForm() throws Exception {
        FailFeedbackActivity form = open(FailFeedbackActivity.class, feedbackIntent("1"));
        click(form, R.id.select_fault_type_view);
        Intent next = started(form);
        assertEquals(SelectFaultTypeActivity.class.getName(), next.getComponent().getClassName());
        SelectFaultTypeActivity types = open(SelectFaultTypeActivity.class, next);
        // Tapping the first type closes the picker. The form opened earlier then shows 供电故障 in
        // place of the stored 网络故障.
        click(types, R.id.fault_type_one_view);
        assertTrue(types.isFinishing());
        assertEquals("供电故障", text(form, R.id.fault_type_text));
    }

    @Test
    public void failedRecordShowsFeedbackAndPhotoLarge() throws Exception {
        SearchFaultDetailActivity activity = open(SearchFaultDetailActivity.class, recordIntent("23"));
        assertEquals("记录详情", text(activity, R.id.title));
        assertEquals("GZ20260023", text(activity, R.id.fault_id_text));
        assertEquals("网络故障", text(activity, R.id.fault_type_text));
        assertEquals("2026-12-01 10:40:00", text(activity, R.id.goto_time_text));
        assertEquals("维修失败", text(activity, R.id.fault_complete_type_text));
        assertEquals("光纤被挖断，需要施工队", text(activity, R.id.feedback_text));
        assertTrue(visible(activity.findViewById(R.id.image_two)));

        // Tapping the first photo shows it large in an overlay holding the very same drawable. The
        // first back press only hides the overlay, and the second closes the screen.
        click(activity, R.id.image_one);
        View overlay = activity.findViewById(R.id.detail_image_view);
        assertTrue(visible(overlay));
        assertEquals(((ImageView) activity.findViewById(R.id.image_one)).getDrawable(),
                ((ImageView) activity.findViewById(R.id.detail_image)).getDrawable());
        activity.onBackPressed();
        assertFalse(visible(overlay));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void successfulRecordHidesFeedback() throws Exception {
        // Record 22 ended in success, so the feedback block is hidden.
        SearchFaultDetailActivity activity = open(SearchFaultDetailActivity.class, recordIntent("22"));
        assertEquals("维修成功", text(activity, R.id.fault_complete_type_text));
        assertEquals("供电故障", text(activity, R.id.fault_type_text));
        assertFalse(visible(activity.findViewById(R.id.feedback_view)));
    }

    /**
     * Puts a Fault, filled from the stored row with this id, under the faultModel extra that the
     * form reads.
     */
    private Intent feedbackIntent(String id) throws Exception {
        Fault fault = new Fault();
        fault.modelWithJsonObject(backend.find("distribute_faults", "id", id));
        return new Intent(RuntimeEnvironment.getApplication(), FailFeedbackActivity.class).putExtra("faultModel", fault);
    }

    /** A picture file in the app's cache. */
    private static File photo(String name) throws Exception {
        // Overwrites any earlier file of that name with a transparent 40 by 40 PNG, which is
        // enough for the form to decode and show.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the photo slot, chooses 相册 and answers with the file. */
    private static void pickPhoto(Activity form, int slot, File file) {
        click(form, slot);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // started returns the intent the form launched for the gallery. The reply carrying the
        // file's Uri comes back as the result of that request.
        shadowOf(form).receiveResult(started(form), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Same as feedbackIntent but with a SearchFault, the model the record detail screen reads.
     */
    private Intent recordIntent(String id) throws Exception {
        SearchFault record = new SearchFault();
        record.modelWithJsonObject(backend.find("distribute_faults", "id", id));
        return new Intent(RuntimeEnvironment.getApplication(), SearchFaultDetailActivity.class).putExtra("faultModel", record);
    }

    private static ListView rows(FaultHomeActivity activity) {
        // Counts go through the inner ListView, because the pull-to-refresh wrapper is not itself
        // the list.
        return ((PullToRefreshListView) activity.findViewById(R.id.mylv)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags the list past its top (down) or, scrolled to the end, past its bottom, and lets go. */
    private void pull(FaultHomeActivity activity, boolean down) {
        ListView list = rows(activity);
        // The list is first scrolled to its top or its last row, so the drag starts at the edge it
        // has to cross.
        list.setSelection(down ? 0 : list.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Makes a 300 pixel drag: down runs from 300 to 600 and up from 300 to 0, through a
        // midpoint of 450 or 150. The events are 10 ms apart, and the UP event releases the drag.
        float from = 300, to = down ? 600 : 0;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
        // settle lets the refresh or page request answer before the caller counts rows.
        settle();
    }
}
