/*
 * Walks the repairer through work orders against the fake backend. It covers the order menu, the
 * in-progress, current and history lists with their paging and refresh, maintenance faults, and
 * the detail and cost-confirmation screens that move an order between states. Every test logs in
 * as uid 3 first. Orders are made by copying the seed's order 206 with a new id, state and
 * dispatch time. States are read back from the backend row, and list screens are checked through
 * their adapters.
 */
package hxkj.jgpt.workList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.repairWorkList.RepairReeditWorkListActivity;
import hxkj.jgpt.activity.repairWorkList.RepairVaildFaultDetailActivity;
import hxkj.jgpt.activity.repairWorkList.RepairVaildListActivity;
import hxkj.jgpt.activity.repairWorkList.RepairWorkListActivity;
import hxkj.jgpt.activity.repairWorkList.RepairWorkListDetailActivity;
import hxkj.jgpt.activity.search.SearchHomeActivity;
import hxkj.jgpt.activity.workList.AddOtherCostActivity;
import hxkj.jgpt.activity.workList.SelectPartsActivity;
import hxkj.jgpt.activity.workList.WaitWorkListActivity;
import hxkj.jgpt.activity.workList.WorkListHomeActivity;
import hxkj.jgpt.activity.workList.WorkListRecordActivity;
import hxkj.jgpt.activity.workList.WorklistHandlingActivity;
import hxkj.jgpt.domain.WorkList;
import hxkj.jgpt.notification.NotificationCenter;

/** The repairer's side of the work orders (issue 7): the repairer (uid 3) is logged in. */
public class RepairWorkListTest extends WorkOrderTestBase {

    /**
     * Runs before every test, so a test that needs another user logs in again on top of this.
     */
    @Before
    public void loginRepairer() throws JSONException {
        loginAs("3");
    }

    @After
    public void forget() {
        // the screens of a test are not destroyed: forget their listeners
        ReflectionHelpers.setStaticField(NotificationCenter.class, "instance", null);
    }

    @Test
    public void menuOpensThePendingInProgressAndHistoryLists() {
        // Each menu button starts its own list screen.
        WorkListHomeActivity home = open(WorkListHomeActivity.class);
        assertEquals("工单", text(home, R.id.title));
        click(home, R.id.wait_work_list_bt);
        assertEquals(WaitWorkListActivity.class.getName(), startedClass(started(home)));
        click(home, R.id.workList_handling_bt);
        assertEquals(WorklistHandlingActivity.class.getName(), startedClass(started(home)));
        click(home, R.id.record_bt);
        assertEquals(WorkListRecordActivity.class.getName(), startedClass(started(home)));
    }

    @Test
    public void inProgressOrdersListPageAndRefresh() throws JSONException {
        // The in-progress list is checked as uid 1, who dispatched the copied orders.
        loginAs("1");
        addOrders(21, 2, now()); // with the seed's order in state 3: 22 in progress
        WorklistHandlingActivity activity = open(WorklistHandlingActivity.class);
        assertEquals("处理中", text(activity, R.id.title));
        // The first page holds 20 of the 22 orders; the second page brings the other 2.
        assertEquals(20, rows(activity));
        pull(activity, false);
        settle();
        assertEquals(22, rows(activity));
        // Once everything is loaded, a further pull only toasts that the end was reached.
        pull(activity, false);
        assertEquals("获取记录到底", toast());
        // A refresh toasts success and returns the list to 20 rows.
        pull(activity, true);
        settle();
        assertEquals("刷新成功", toast());
        assertEquals(20, rows(activity));
    }

    @Test
    public void historyOfTheMonthPickedWithTheMonthButton() throws JSONException {
        Calendar month = Calendar.getInstance();
        // One state-9 order dated now, so it falls in the current month.
        addOrders(1, 9, month.getTimeInMillis() / 1000);
        // The next two state-10 orders are dated the 1st of the previous month, at the current
        // time of day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        addOrders(2, 10, month.getTimeInMillis() / 1000);
        WorkListRecordActivity activity = open(WorkListRecordActivity.class);
        // The month button shows the current month as yy年MM月, and the list holds only this month's
        // order.
        assertEquals(new SimpleDateFormat("yy年MM月").format(Calendar.getInstance().getTime()), text(activity, R.id.right_bar_bt));
        assertEquals(1, rows(activity));

        // The month button opens a picker; choosing last month reloads the list with that month's
        // two orders and hides the empty image.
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
        // With no orders this month, the screen shows a no-data toast and the empty image.
        assertEquals("没有数据", toast());
        assertTrue(visible(activity.findViewById(R.id.null_fault_img)));
        addOrders(1, 9, now());
        // Tapping the empty image reloads the month.
        click(activity, R.id.null_fault_img);
        settle();
        assertEquals(1, rows(activity));
        assertFalse(visible(activity.findViewById(R.id.null_fault_img)));
    }

    @Test
    public void currentOrdersListPageAndRefresh() throws JSONException {
        addOrders(20, 2, now()); // with the seed's 4 current orders of the repairer: 24
        RepairWorkListActivity activity = open(RepairWorkListActivity.class);
        assertEquals("当前工单", text(activity, R.id.title));
        // Page 1 holds 20 of the 24 orders, and page 2 holds the other 4.
        assertEquals(20, rows(activity));
        pull(activity, false);
        settle();
        assertEquals(24, rows(activity));
        // Status 10 takes order 206 out of the current orders. A refresh then shows 20 rows, and
        // the next page adds 3, for 23 in all without 206.
        stored(206).put("order_status", 10);
        pull(activity, true);
        settle();
        assertEquals(20, rows(activity));
        pull(activity, false);
        settle();
        assertEquals(23, rows(activity));
        assertFalse(ids(activity).contains(206));
    }

    @Test
    public void listsPageOnAfterANewOrderShiftsThePages() throws JSONException {
        addOrders(40, 2, now()); // with the seed's 4 current orders: 44 current, 40 of this month
        RepairWorkListActivity current = open(RepairWorkListActivity.class);
        WorkListRecordActivity history = open(WorkListRecordActivity.class);
        SearchHomeActivity search = open(SearchHomeActivity.class);
        addOrders(1, 2, now()); // newest first: page 2 now starts with the last row of page 1
        // After the new order, page 2 starts one row back and page 3 picks up the rest. For
        // current orders that is 20 + 20 + 5 of 45 rows with one repeat, giving 44. History and
        // search likewise stay at 40, and the new order waits for a refresh.
        pullMoreTwice(current);
        pullMoreTwice(history);
        pullMoreTwice(search);
        assertEquals(44, rows(current));
        assertEquals(40, rows(history));
        assertEquals(40, rows(search));
    }

    @Test
    public void maintenanceFaultsOpenTheirDetail() {
        RepairWorkListActivity orders = open(RepairWorkListActivity.class);
        // The title bar's right button opens the maintenance list.
        click(orders, R.id.right_bar_bt);
        assertEquals(RepairVaildListActivity.class.getName(), startedClass(started(orders)));

        RepairVaildListActivity faults = open(RepairVaildListActivity.class);
        assertEquals("维保单", text(faults, R.id.title));
        // The seed holds one maintenance fault; its row opens the detail screen.
        assertEquals(1, rows(faults));
        row(list(faults), 0).performClick();
        Intent detail = started(faults);
        assertEquals(RepairVaildFaultDetailActivity.class.getName(), startedClass(detail));

        // The detail screen, built from the started intent, shows the device name and IP address.
        RepairVaildFaultDetailActivity activity = open(RepairVaildFaultDetailActivity.class, detail);
        assertEquals("设备名称: 红星路枪机", text(activity, R.id.dev_name_text));
        assertEquals("10.0.0.12", text(activity, R.id.ip_addr_text));
    }

    @Test
    public void acceptArriveUnlockAndConfirmCostChangeTheOrder() throws Exception {
        // A fresh order in state 2.
        int id = addOrders(1, 2, now()).get(0);
        // The list is opened first so that its reload after the last step can be checked.
        RepairWorkListActivity list = open(RepairWorkListActivity.class);
        RepairWorkListDetailActivity activity = openDetail(id, false);

        // Accepting moves the order from state 2 to 3 and updates the state text.
        clickAndConfirm(activity, R.id.order_taking_bt);
        assertEquals("接单成功", toast());
        assertEquals(3, stored(id).getInt("order_status"));
        assertEquals("已接单(未到达)", text(activity, R.id.work_list_state_text));

        // Arriving moves the order from state 3 to 4 and shows the unlock button in the title bar.
        clickAndConfirm(activity, R.id.arrive_bt);
        assertEquals("到达现场成功", toast());
        assertEquals(4, stored(id).getInt("order_status"));
        assertTrue(visible(activity.findViewById(R.id.right_bar_bt)));

        // Unlocking adds a lock request row for this order.
        click(activity, R.id.right_bar_bt);
        settle();
        assertEquals("开锁请求已发送", toast());
        assertEquals(id, backend.table("lock_requests").getJSONObject(0).getInt("order_id"));

        // The remarks are sent with the pass and stored as commit_message.
        type(activity, R.id.remarks_edit_text, "已更换电源");
        // Passing moves the order from state 4 to 12 and closes the detail screen.
        clickAndConfirm(activity, R.id.pass_bt);
        assertTrue(toasted("信息提交成功"));
        assertEquals(12, stored(id).getInt("order_status"));
        assertEquals("已更换电源", stored(id).getString("commit_message"));
        assertTrue(activity.isFinishing());
        settle(); // the list reloads
        // The list opened at the start now holds the order in state 12.
        assertEquals(12, workList(list, id).getOrder_status());
    }

    @Test
    public void repairFailedEndsTheOrder() throws Exception {
        // A state-4 order, the state reached after arriving.
        int id = addOrders(1, 4, now()).get(0);
        RepairWorkListDetailActivity activity = openDetail(id, false);
        type(activity, R.id.remarks_edit_text, "设备报废");
        // Reporting the repair as failed ends the order in state 10, closes the detail screen and
        // drops the order from the current list.
        clickAndConfirm(activity, R.id.no_pass_bt);
        assertEquals("提交成功", toast());
        assertEquals(10, stored(id).getInt("order_status"));
        assertTrue(activity.isFinishing());
        assertFalse(ids(open(RepairWorkListActivity.class)).contains(id));
    }

    @Test
    public void actionOnAnOrderChangedMeanwhileShowsTheServerMessage() throws Exception {
        int id = addOrders(1, 2, now()).get(0);
        RepairWorkListDetailActivity activity = openDetail(id, false);
        // The backend row moves to state 11 after the screen opened, so the screen still offers
        // accepting.
        stored(id).put("order_status", 11);
        clickAndConfirm(activity, R.id.order_taking_bt);
        // The toast carries the backend's refusal, and the action bar stays visible.
        assertEquals("工单状态不允许此操作", toast());
        assertTrue(visible(activity.findViewById(R.id.tools_view3)));
    }

    @Test
    public void readOnlyDetailHidesTheActions() throws Exception {
        // Order 203 opened read-only shows its state, while the actions and the remarks field are
        // hidden.
        RepairWorkListDetailActivity activity = openDetail(203, true);
        assertEquals("验收中", text(activity, R.id.work_list_state_text));
        assertFalse(visible(activity.findViewById(R.id.tools_view)));
        assertFalse(visible(activity.findViewById(R.id.tools_view3)));
        assertFalse(visible(activity.findViewById(R.id.remarks_edit_text)));
    }

    @Test
    public void confirmRepairCostsWithPartsAndOtherCosts() throws Exception {
        // A state-12 order, the state reached after passing.
        int id = addOrders(1, 12, now()).get(0);
        RepairReeditWorkListActivity activity = openReedit(id);
        assertEquals("维修费用确认", text(activity, R.id.title));

        click(activity, R.id.add_material_bt);
        assertEquals(SelectPartsActivity.class.getName(), startedClass(started(activity)));
        SelectPartsActivity parts = open(SelectPartsActivity.class);
        row(list(parts), 0).performClick(); // 球机摄像头, 500 at the unit's main-material discount 8

        click(activity, R.id.add_other_bt);
        assertEquals(AddOtherCostActivity.class.getName(), startedClass(started(activity)));
        AddOtherCostActivity other = open(AddOtherCostActivity.class);
        type(other, R.id.cost_name_edit_text, "高空车");
        type(other, R.id.price_edit_text, "50");
        type(other, R.id.count_edit_text, "2");
        click(other, R.id.add_bt);
        // The part costs 500 × 0.8 = 400, and the other cost adds 2 × 50 = 100, for 500.
        assertEquals("合计: 500.00", text(activity, R.id.source_total_text));

        // Submitting moves the order from state 12 to 5 and saves parts_list: part ids and counts
        // under list, other costs under other, and the total.
        clickAndConfirm(activity, R.id.commit_bt);
        assertEquals("提交成功", toast());
        JSONObject order = stored(id);
        assertEquals(5, order.getInt("order_status"));
        JSONObject costs = order.getJSONObject("parts_list");
        assertEquals(1, costs.getJSONArray("list").getJSONObject(0).getInt("id"));
        assertEquals(1, costs.getJSONArray("list").getJSONObject(0).getInt("count"));
        assertEquals(50.0, costs.getJSONArray("other").getJSONObject(0).getDouble("price"), 0);
        assertEquals(2, costs.getJSONArray("other").getJSONObject(0).getInt("count"));
        assertEquals(500.0, costs.getDouble("total"), 0.001);
    }

    @Test
    public void confirmCostsNeedsTheRepairerUnitAndDeadline() throws Exception {
        int id = addOrders(1, 12, now()).get(0);
        // Each check reopens the screen so it picks up the changed row. The checks come in order:
        // repairer, then deadline, then unit.
        stored(id).put("u_id", "");
        click(openReedit(id), R.id.commit_bt);
        assertEquals("请分配维修人员", toast());
        stored(id).put("u_id", "3").put("finish_time", 0);
        click(openReedit(id), R.id.commit_bt);
        assertEquals("请选择完成期限时间", toast());
        // Restores a deadline by copying order 206's value before blanking the unit.
        stored(id).put("finish_time", stored(206).get("finish_time")).put("o_id", "");
        click(openReedit(id), R.id.commit_bt);
        assertEquals("请选择维修单位", toast());
        // None of the refused submits changed the order's state.
        assertEquals(12, stored(id).getInt("order_status"));
    }

    // ---- helpers ----

    private static long now() {
        // Backend times are kept in seconds.
        return System.currentTimeMillis() / 1000;
    }

    /** Copies of the seed's order 206, dispatched by uid 1 to the repairer, in the state and at the time given. */
    private List<Integer> addOrders(int count, int status, long dispatchTime) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int id = backend.newId();
            // Round-tripping through a string gives a separate copy of order 206, so changing a
            // copy leaves the seed order as it was; dispatch_num follows the new id.
            backend.table("work_orders").put(new JSONObject(stored(206).toString()).put("id", id).put("dispatch_num", "PD" + id)
                    .put("order_status", status).put("dispatch_time", dispatchTime));
            ids.add(id);
        }
        // Ids are returned in the order they were added.
        return ids;
    }

    private JSONObject stored(int id) {
        // Backend rows are looked up by their id as a string.
        return backend.find("work_orders", "id", String.valueOf(id));
    }

    private RepairWorkListDetailActivity openDetail(int id, boolean onlyShow) throws Exception {
        // The order model is built from the backend row at open time; isOlnyShow set to true hides
        // the actions.
        return open(RepairWorkListDetailActivity.class, new Intent().putExtra("model", order(String.valueOf(id)))
                .putExtra("isOlnyShow", onlyShow));
    }

    private RepairReeditWorkListActivity openReedit(int id) throws Exception {
        // Opens the cost-confirmation screen with isReaudit set to false.
        return open(RepairReeditWorkListActivity.class, new Intent().putExtra("model", order(String.valueOf(id)))
                .putExtra("isReaudit", false));
    }

    private static int rows(Activity activity) {
        // Counts the rows loaded into the screen's list.
        return count(list(activity));
    }

    private static WorkList workList(Activity activity, int id) {
        // Scans the adapter's items and returns null when the id is not loaded.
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

    /** Turns the year and month columns of the month picker shown last to the month, then submits. */
    private static void pickMonth(Calendar month) {
        List<NumberPicker> columns = new ArrayList<>();
        // Collects the dialog's pickers depth-first; the first one is taken as the year column and
        // the second as the month column.
        pickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), columns);
        turn(columns.get(0), month.get(Calendar.YEAR));
        // Calendar months count from 0, so March (2) is set as 3.
        turn(columns.get(1), month.get(Calendar.MONTH) + 1);
        submitPicker();
    }

    /**
     * Walks the view tree and appends each NumberPicker in child order.
     */
    private static void pickers(View view, List<NumberPicker> columns) {
        if (view instanceof NumberPicker) {
            columns.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickers(((ViewGroup) view).getChildAt(i), columns);
        }
    }

    /** Sets a column as a turn of the wheel does, telling its listener. */
    private static void turn(NumberPicker picker, int value) {
        // setValue does not call the value-change listener, so the internal setter is reached by
        // reflection with notify set to true.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }
}
