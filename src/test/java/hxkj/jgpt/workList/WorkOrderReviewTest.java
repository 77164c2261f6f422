/*
 * Drives the reviewer's work-order screens through Robolectric against the test backend, with the
 * base class logging in as user 1. The screens are the pending and in-handling lists, the detail
 * screen that approves or rejects, and the reedit screen that resubmits, submits accounting or
 * marks acceptance failed. Each test opens an activity with an order read from the work_orders
 * table and acts on its views. It then checks toasts, started intents, and the stored order's
 * order_status and fields. Wherever a screen asks for confirmation, clickAndConfirm is used so
 * that the dialog is confirmed and the request answers before the asserts run.
 */
package hxkj.jgpt.workList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.workList.AddOtherCostActivity;
import hxkj.jgpt.activity.workList.ReeditWorkListActivity;
import hxkj.jgpt.activity.workList.WaitWorkListActivity;
import hxkj.jgpt.activity.workList.WorkListDetailActivity;
import hxkj.jgpt.activity.workList.WorklistHandlingActivity;
import hxkj.jgpt.domain.WorkList;

public class WorkOrderReviewTest extends WorkOrderTestBase {

    /**
     * Opens the detail the way a pending-list row does (isOlnyShow false, as the first test checks
     * for a clicked row).
     */
    private WorkListDetailActivity openDetail(String id) throws Exception {
        return open(WorkListDetailActivity.class, new Intent().putExtra("model", order(id))
                .putExtra("isOlnyShow", false).putExtra("page_type", 0));
    }

    /**
     * With reaudit true this opens the accounting variant (button 提交核算); with false it opens the
     * resubmit variant (button 重新提交), as the tests below assert.
     */
    private ReeditWorkListActivity openReedit(String id, boolean reaudit) throws Exception {
        return open(ReeditWorkListActivity.class, new Intent().putExtra("model", order(id)).putExtra("isReaudit", reaudit));
    }

    /**
     * Reads the stored status, so asserts check what the backend kept rather than what the screen
     * shows.
     */
    private int status(String id) throws Exception {
        return backend.find("work_orders", "id", id).getInt("order_status");
    }

    @Test
    public void pendingOrdersLoadPageRefreshAndOpenByStatus() throws Exception {
        // Twenty copies of the first seed row, with ids 400 to 419, fill exactly one page. The
        // first load shows 20, one pull up adds the 5 seed orders the pending list also holds
        // (25), and a refresh returns to page one (20).
        JSONArray orders = backend.table("work_orders");
        for (int i = 0; i < 20; i++) {
            orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", 400 + i));
        }
        WaitWorkListActivity activity = open(WaitWorkListActivity.class);
        assertEquals(20, count(list(activity)));
        pull(activity, false);
        settle();
        assertEquals(25, count(list(activity)));
        pull(activity, true);
        settle();
        assertEquals("刷新成功", toast());
        assertEquals(20, count(list(activity)));

        // newest first: rows 0-19 are the added orders (status 0); the seed follows
        row(list(activity), 0).performClick();
        Intent intent = started(activity);
        assertEquals(WorkListDetailActivity.class.getName(), startedClass(intent));
        assertFalse(intent.getBooleanExtra("isOlnyShow", true));
        pull(activity, false);
        settle();
        // After one more page is loaded, row 23 is the fourth seed row (20 + 3), order 202. It
        // starts the reedit screen with isReaudit false instead of the detail.
        row(list(activity), 23).performClick();
        intent = started(activity);
        assertEquals(ReeditWorkListActivity.class.getName(), startedClass(intent));
        assertEquals(202, ((WorkList) intent.getSerializableExtra("model")).getId());
        assertFalse(intent.getBooleanExtra("isReaudit", true));
    }

    @Test
    public void listsPageOnAfterANewOrderShiftsThePages() throws Exception {
        JSONArray orders = backend.table("work_orders");
        for (int i = 0; i < 80; i++) {
            // i % 2 * 2 alternates status 0 and 2, so each list gets 40 rows. With the seed's 5
            // pending and 1 in handling, that makes 45 and 41, which is three pages of 20 each.
            orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", 400 + i).put("order_status", i % 2 * 2));
        }
        WaitWorkListActivity pending = open(WaitWorkListActivity.class); // 45 with the seed's
        WorklistHandlingActivity handling = open(WorklistHandlingActivity.class); // 41
        // newest first: a new order of each kind moves the last row of page 1 onto page 2
        orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", 480));
        orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("id", 481).put("order_status", 2));
        pullMoreTwice(pending);
        pullMoreTwice(handling);
        assertEquals(45, count(list(pending)));
        assertEquals(41, count(list(handling)));
    }

    @Test
    public void approveNewOrderAndRejectAccounting() throws Exception {
        WorkListDetailActivity detail = openDetail("201");
        assertEquals("设备类型: 卡口枪机", text(detail, R.id.dev_type_text));
        // Approving new order 201 sets status 2 and closes the screen.
        clickAndConfirm(detail, R.id.pass_bt);
        assertTrue(toasted("审批成功"));
        assertTrue(detail.isFinishing());
        assertEquals(2, status("201"));

        detail = openDetail("204");
        // The remark typed before rejecting is stored as commit_message; rejecting order 204 sets
        // status 8.
        type(detail, R.id.remarks_edit_text, "发票不全");
        clickAndConfirm(detail, R.id.no_pass_bt);
        assertEquals(8, status("204"));
        assertEquals("发票不全", backend.find("work_orders", "id", "204").getString("commit_message"));
    }

    @Test
    public void reviewOfAnOrderChangedMeanwhileShowsServerMessage() throws Exception {
        WorkListDetailActivity detail = openDetail("201");
        // The stored status changes after the screen has loaded, so the review is refused. The
        // server's message is toasted, the screen stays open and status 2 is not overwritten.
        backend.find("work_orders", "id", "201").put("order_status", 2);
        clickAndConfirm(detail, R.id.no_pass_bt);
        assertEquals("工单状态已变更", toast());
        assertFalse(detail.isFinishing());
        assertEquals(2, status("201"));
    }

    @Test
    public void resubmitRejectedOrder() throws Exception {
        ReeditWorkListActivity activity = openReedit("202", false);
        assertEquals("重新提交", text(activity, R.id.commit_bt));
        type(activity, R.id.remarks_edit_text, "已降低费用");
        // Resubmitting sets status 0, stores the new remark and leaves the parts total at 100.0.
        clickAndConfirm(activity, R.id.commit_bt);
        assertTrue(toasted("提交成功"));
        JSONObject order = backend.find("work_orders", "id", "202");
        assertEquals(0, order.getInt("order_status"));
        assertEquals("已降低费用", order.getString("commit_message"));
        assertEquals(100.0, order.getJSONObject("parts_list").getDouble("total"), 0.001);
    }

    @Test
    public void resubmitNeedsAUnit() throws Exception {
        backend.find("work_orders", "id", "202").put("o_id", "");
        // A plain click is enough here: with the repair unit cleared, the toast comes without any
        // dialog being confirmed.
        click(openReedit("202", false), R.id.commit_bt);
        assertEquals("请选择维修单位", toast());
    }

    @Test
    public void submitAccountingWithAnOtherCost() throws Exception {
        ReeditWorkListActivity activity = openReedit("203", true);
        assertEquals("提交核算", text(activity, R.id.commit_bt));
        click(activity, R.id.add_other_bt);
        // The cost screen is opened directly. Its entry, 吊车 for 80, must end up in the submitted
        // add_list, as the total and first other name show.
        AddOtherCostActivity other = open(AddOtherCostActivity.class);
        type(other, R.id.cost_name_edit_text, "吊车");
        type(other, R.id.price_edit_text, "80");
        click(other, R.id.add_bt);
        clickAndConfirm(activity, R.id.commit_bt);
        JSONObject order = backend.find("work_orders", "id", "203");
        assertEquals(7, order.getInt("order_status"));
        assertEquals(80.0, order.getJSONObject("add_list").getDouble("total"), 0.001);
        assertEquals("吊车", order.getJSONObject("add_list").getJSONArray("other").getJSONObject(0).getString("name"));
    }

    @Test
    public void resubmitRejectedAccounting() throws Exception {
        ReeditWorkListActivity activity = openReedit("205", true);
        // Order 205 hides the acceptance-failed view. Submitting sets status 7 and keeps its
        // add_list total of 30.0.
        assertFalse(visible(activity.findViewById(R.id.commit_fail_view)));
        clickAndConfirm(activity, R.id.commit_bt);
        JSONObject order = backend.find("work_orders", "id", "205");
        assertEquals(7, order.getInt("order_status"));
        assertEquals(30.0, order.getJSONObject("add_list").getDouble("total"), 0.001);
    }

    @Test
    public void markAcceptanceFailed() throws Exception {
        ReeditWorkListActivity activity = openReedit("203", true);
        // Order 203 shows the acceptance-failed view, and confirming it sets status 6.
        assertTrue(visible(activity.findViewById(R.id.commit_fail_view)));
        clickAndConfirm(activity, R.id.commit_fail_bt);
        assertEquals(6, status("203"));
    }
}
