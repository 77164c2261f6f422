package hxkj.jgpt.repairWorkList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import hxkj.jgpt.AppTest;
import hxkj.jgpt.R;
import hxkj.jgpt.activity.repairWorkList.RepairReeditWorkListActivity;
import hxkj.jgpt.activity.repairWorkList.RepairVaildFaultDetailActivity;
import hxkj.jgpt.activity.repairWorkList.RepairVaildListActivity;
import hxkj.jgpt.activity.repairWorkList.RepairWorkListActivity;
import hxkj.jgpt.activity.repairWorkList.RepairWorkListDetailActivity;
import hxkj.jgpt.activity.workList.AddOtherCostActivity;
import hxkj.jgpt.activity.workList.SelectPartsActivity;
import hxkj.jgpt.activity.workList.WaitWorkListActivity;
import hxkj.jgpt.activity.workList.WorkListHomeActivity;
import hxkj.jgpt.activity.workList.WorkListRecordActivity;
import hxkj.jgpt.activity.workList.WorklistHandlingActivity;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.domain.WorkList;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.HttpRequestUtil;

public class RepairWorkListTest extends AppTest {

    @Before
    public void loginRepairer() throws JSONException {
        login("3");
    }

    @After
    public void logout() {
        User.reset();
        HttpRequestUtil.clearToken();
        // the screens of a test are not destroyed: forget their listeners
        ReflectionHelpers.setStaticField(NotificationCenter.class, "instance", null);
    }

    private void login(String uid) throws JSONException {
        JSONObject user = backend.find("users", "uid", uid);
        User.getUser().modelWithJsonObject(user);
        HttpRequestUtil.setToken(backend.login(user));
    }

    @Test
    public void menuOpensThePendingInProgressAndHistoryLists() {
        WorkListHomeActivity home = open(WorkListHomeActivity.class);
        assertEquals("工单", text(home, R.id.title));
        click(home, R.id.wait_work_list_bt);
        assertEquals(WaitWorkListActivity.class.getName(), started(home).getComponent().getClassName());
        click(home, R.id.workList_handling_bt);
        assertEquals(WorklistHandlingActivity.class.getName(), started(home).getComponent().getClassName());
        click(home, R.id.record_bt);
        assertEquals(WorkListRecordActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void inProgressOrdersListPageAndRefresh() throws JSONException {
        login("1");
        addOrders(21, 2, now(), "1"); // with the seed's order in state 3: 22 in progress
        WorklistHandlingActivity activity = open(WorklistHandlingActivity.class);
        assertEquals("处理中", text(activity, R.id.title));
        assertEquals(20, rows(activity));
        pull(activity, true);
        assertEquals(22, rows(activity));
        pull(activity, true);
        assertEquals("获取记录到底", toast());
        pull(activity, false);
        assertEquals("刷新成功", toast());
        assertEquals(20, rows(activity));
    }

    @Test
    public void historyOfTheMonthPickedWithTheMonthButton() throws JSONException {
        Calendar month = Calendar.getInstance();
        addOrders(1, 9, month.getTimeInMillis() / 1000, "3");
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        addOrders(2, 10, month.getTimeInMillis() / 1000, "3");
        WorkListRecordActivity activity = open(WorkListRecordActivity.class);
        assertEquals(new SimpleDateFormat("yy年MM月").format(Calendar.getInstance().getTime()), text(activity, R.id.right_bar_bt));
        assertEquals(1, rows(activity));

        click(activity, R.id.right_bar_bt);
        pickMonth(month);
        settle();
        assertEquals(new SimpleDateFormat("yy年MM月").format(month.getTime()), text(activity, R.id.right_bar_bt));
        assertEquals(2, rows(activity));
        assertFalse(visible(activity.findViewById(R.id.null_fault_img)));
    }

    @Test
    public void emptyHistoryShowsTheImageThatReloads() throws JSONException {
        WorkListRecordActivity activity = open(WorkListRecordActivity.class);
        assertEquals("没有数据", toast());
        assertTrue(visible(activity.findViewById(R.id.null_fault_img)));
        addOrders(1, 9, now(), "3");
        click(activity, R.id.null_fault_img);
        settle();
        assertEquals(1, rows(activity));
        assertFalse(visible(activity.findViewById(R.id.null_fault_img)));
    }

    @Test
    public void currentOrdersListPageAndRefresh() throws JSONException {
        addOrders(20, 2, now(), "1"); // with the seed's 4 current orders of the repairer: 24
        RepairWorkListActivity activity = open(RepairWorkListActivity.class);
        assertEquals("当前工单", text(activity, R.id.title));
        assertEquals(20, rows(activity));
        pull(activity, true);
        assertEquals(24, rows(activity));
        backend.find("work_orders", "id", "206").put("order_status", 10);
        pull(activity, false);
        assertEquals(20, rows(activity));
        pull(activity, true);
        assertEquals(23, rows(activity));
        assertFalse(ids(activity).contains(206));
    }

    @Test
    public void maintenanceFaultsOpenTheirDetail() {
        RepairWorkListActivity orders = open(RepairWorkListActivity.class);
        click(orders, R.id.right_bar_bt);
        assertEquals(RepairVaildListActivity.class.getName(), started(orders).getComponent().getClassName());

        RepairVaildListActivity faults = open(RepairVaildListActivity.class);
        assertEquals("维保单", text(faults, R.id.title));
        assertEquals(1, rows(faults));
        row(faults, 0).performClick();
        Intent detail = started(faults);
        assertEquals(RepairVaildFaultDetailActivity.class.getName(), detail.getComponent().getClassName());

        RepairVaildFaultDetailActivity activity = open(RepairVaildFaultDetailActivity.class, detail);
        assertEquals("设备名称: 红星路枪机", text(activity, R.id.dev_name_text));
        assertEquals("10.0.0.12", text(activity, R.id.ip_addr_text));
    }

    @Test
    public void acceptArriveUnlockAndConfirmCostChangeTheOrder() throws JSONException {
        int id = addOrders(1, 2, now(), "1").get(0);
        RepairWorkListActivity list = open(RepairWorkListActivity.class);
        RepairWorkListDetailActivity activity = openDetail(id, false);

        click(activity, R.id.order_taking_bt);
        confirm();
        assertEquals("接单成功", toast());
        assertEquals(3, order(id).getInt("order_status"));
        assertEquals("已接单(未到达)", text(activity, R.id.work_list_state_text));

        click(activity, R.id.arrive_bt);
        confirm();
        assertEquals("到达现场成功", toast());
        assertEquals(4, order(id).getInt("order_status"));
        assertTrue(visible(activity.findViewById(R.id.right_bar_bt)));

        click(activity, R.id.right_bar_bt);
        settle();
        assertEquals("开锁请求已发送", toast());
        assertEquals(id, backend.table("lock_requests").getJSONObject(0).getInt("order_id"));

        type(activity, R.id.remarks_edit_text, "已更换电源");
        click(activity, R.id.pass_bt);
        confirm();
        assertTrue(ShadowToast.showedToast("信息提交成功")); // then the list reloads
        assertEquals(12, order(id).getInt("order_status"));
        assertEquals("已更换电源", order(id).getString("commit_message"));
        assertTrue(activity.isFinishing());
        settle(); // the list reloads
        assertEquals(12, workList(list, id).getOrder_status());
    }

    @Test
    public void repairFailedEndsTheOrder() throws JSONException {
        int id = addOrders(1, 4, now(), "1").get(0);
        RepairWorkListDetailActivity activity = openDetail(id, false);
        type(activity, R.id.remarks_edit_text, "设备报废");
        click(activity, R.id.no_pass_bt);
        confirm();
        assertEquals("提交成功", toast());
        assertEquals(10, order(id).getInt("order_status"));
        assertTrue(activity.isFinishing());
        assertFalse(ids(open(RepairWorkListActivity.class)).contains(id));
    }

    @Test
    public void actionOnAnOrderChangedMeanwhileShowsTheServerMessage() throws JSONException {
        int id = addOrders(1, 2, now(), "1").get(0);
        RepairWorkListDetailActivity activity = openDetail(id, false);
        order(id).put("order_status", 11);
        click(activity, R.id.order_taking_bt);
        confirm();
        assertEquals("工单状态不允许此操作", toast());
        assertTrue(visible(activity.findViewById(R.id.tools_view3)));
    }

    @Test
    public void readOnlyDetailHidesTheActions() throws JSONException {
        RepairWorkListDetailActivity activity = openDetail(203, true);
        assertEquals("验收中", text(activity, R.id.work_list_state_text));
        assertFalse(visible(activity.findViewById(R.id.tools_view)));
        assertFalse(visible(activity.findViewById(R.id.tools_view3)));
        assertFalse(visible(activity.findViewById(R.id.remarks_edit_text)));
    }

    @Test
    public void confirmRepairCostsWithPartsAndOtherCosts() throws JSONException {
        int id = addOrders(1, 12, now(), "1").get(0);
        RepairReeditWorkListActivity activity = open(RepairReeditWorkListActivity.class, intent(RepairReeditWorkListActivity.class, id)
                .putExtra("isReaudit", false));
        assertEquals("维修费用确认", text(activity, R.id.title));

        click(activity, R.id.add_material_bt);
        assertEquals(SelectPartsActivity.class.getName(), started(activity).getComponent().getClassName());
        SelectPartsActivity parts = open(SelectPartsActivity.class);
        row(parts, 0).performClick(); // 球机摄像头, 500 at the unit's main-material discount 8

        click(activity, R.id.add_other_bt);
        assertEquals(AddOtherCostActivity.class.getName(), started(activity).getComponent().getClassName());
        AddOtherCostActivity other = open(AddOtherCostActivity.class);
        type(other, R.id.cost_name_edit_text, "高空车");
        type(other, R.id.price_edit_text, "50");
        type(other, R.id.count_edit_text, "2");
        click(other, R.id.add_bt);
        assertEquals("合计: 500.00", text(activity, R.id.source_total_text));

        click(activity, R.id.commit_bt);
        confirm();
        assertEquals("提交成功", toast());
        JSONObject order = order(id);
        assertEquals(5, order.getInt("order_status"));
        JSONObject costs = order.getJSONObject("parts_list");
        assertEquals(1, costs.getJSONArray("list").getJSONObject(0).getInt("id"));
        assertEquals(1, costs.getJSONArray("list").getJSONObject(0).getInt("count"));
        assertEquals(50.0, costs.getJSONArray("other").getJSONObject(0).getDouble("price"), 0);
        assertEquals(2, costs.getJSONArray("other").getJSONObject(0).getInt("count"));
        assertEquals(500.0, costs.getDouble("total"), 0.001);
    }

    @Test
    public void confirmCostsNeedsTheRepairerAndDeadline() throws JSONException {
        int id = addOrders(1, 12, now(), "1").get(0);
        order(id).put("u_id", "");
        RepairReeditWorkListActivity activity = open(RepairReeditWorkListActivity.class, intent(RepairReeditWorkListActivity.class, id)
                .putExtra("isReaudit", false));
        click(activity, R.id.commit_bt);
        assertEquals("请分配维修人员", toast());
        order(id).put("u_id", "3").put("finish_time", 0);
        activity = open(RepairReeditWorkListActivity.class, intent(RepairReeditWorkListActivity.class, id).putExtra("isReaudit", false));
        click(activity, R.id.commit_bt);
        assertEquals("请选择完成期限时间", toast());
        assertEquals(12, order(id).getInt("order_status"));
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Copies of the seed's order 206 given to the repairer (uid 3) by the dispatcher, in the state and month given. */
    private List<Integer> addOrders(int count, int status, long dispatchTime, String dispatcher) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int id = backend.newId();
            backend.table("work_orders").put(new JSONObject(order(206).toString()).put("id", id).put("dispatch_num", "PD" + id)
                    .put("order_status", status).put("dispatch_time", dispatchTime).put("apply_u_id", dispatcher).put("u_id", "3"));
            ids.add(id);
        }
        return ids;
    }

    private JSONObject order(int id) {
        return backend.find("work_orders", "id", String.valueOf(id));
    }

    private Intent intent(Class<? extends Activity> type, int id) throws JSONException {
        WorkList model = new WorkList();
        model.modelWithJsonObject(order(id));
        return new Intent().setClassName("hxkj.jgpt", type.getName()).putExtra("model", model);
    }

    private RepairWorkListDetailActivity openDetail(int id, boolean onlyShow) throws JSONException {
        return open(RepairWorkListDetailActivity.class, intent(RepairWorkListDetailActivity.class, id).putExtra("isOlnyShow", onlyShow));
    }

    /** Presses the confirm button of the dialog shown last and lets the request answer. */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.mylv)).getRefreshableView();
    }

    private static int rows(Activity activity) {
        return list(activity).getAdapter().getCount();
    }

    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list);
    }

    private static WorkList workList(Activity activity, int id) {
        for (int i = 0; i < rows(activity); i++) {
            WorkList model = (WorkList) list(activity).getAdapter().getItem(i);
            if (model.getId() == id) return model;
        }
        return null;
    }

    private static List<Integer> ids(Activity activity) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows(activity); i++) ids.add(((WorkList) list(activity).getAdapter().getItem(i)).getId());
        return ids;
    }

    /** Drags the list on past its end (or its top) and lets the request answer. */
    private void pull(Activity activity, boolean fromEnd) {
        ListView list = list(activity);
        list.setSelection(fromEnd ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        float from = fromEnd ? 300 : 100;
        float to = fromEnd ? 100 : 300;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
        settle();
    }

    /** Turns the year and month columns of the month picker shown last to the month, then submits. */
    private void pickMonth(Calendar month) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), columns, buttons);
        turn(columns.get(0), month.get(Calendar.YEAR));
        turn(columns.get(1), month.get(Calendar.MONTH) + 1);
        buttons.get(buttons.size() - 1).performClick();
    }

    private static void collect(View view, List<NumberPicker> columns, List<View> buttons) {
        if (view instanceof NumberPicker) {
            columns.add((NumberPicker) view);
        } else if (view instanceof android.widget.Button) {
            buttons.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), columns, buttons);
        }
    }

    /** Sets a column as a turn of the wheel does, telling its listener. */
    private static void turn(NumberPicker picker, int value) {
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }
}
