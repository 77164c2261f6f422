/*
 * Drives the dispatch side of work orders against the fake backend. It covers paging the
 * current-fault and part lists, building a new order from a fault, and the checks that refuse an
 * incomplete order. Each screen is built directly with open. When one screen would start another,
 * the test first checks the started intent and then builds that screen by hand, so picks made
 * there reach the order screen that is still open. A submitted order is read back from the
 * backend's work_orders table and from the pending list.
 */
package hxkj.jgpt.workList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.currentFault.CurrentFaultActivity;
import hxkj.jgpt.activity.workList.AddOtherCostActivity;
import hxkj.jgpt.activity.workList.CreateWorkListActivity;
import hxkj.jgpt.activity.workList.PartsModelDetailActivity;
import hxkj.jgpt.activity.workList.SelectPartsActivity;
import hxkj.jgpt.activity.workList.WaitWorkListActivity;
import hxkj.jgpt.domain.CurrentFault;

/**
 * Uses the shared work-order helpers of its base class: open, row, list, pull, settle, toast,
 * chooseInDialog and the backend tables.
 */
public class CreateWorkListTest extends WorkOrderTestBase {

    /**
     * Opens the order screen for a backend fault row, passing the row with merge turned off as the
     * fault_model extra.
     */
    private CreateWorkListActivity openCreate(String faultId) throws Exception {
        CurrentFault fault = new CurrentFault();
        fault.modelWithJsonObject(backend.find("current_faults", "id", faultId));
        fault.setMerge(false);
        return open(CreateWorkListActivity.class, new Intent().putExtra("fault_model", fault));
    }

    @Test
    public void currentFaultsLoadPageRefreshAndOpenDispatch() throws Exception {
        JSONArray faults = backend.table("current_faults");
        // Twenty copies of the first fault get ids 300 to 319. With the seed's three faults that
        // makes 23 rows: one full page of 20 and a second page of 3.
        for (int i = 0; i < 20; i++) {
            faults.put(new JSONObject(faults.getJSONObject(0).toString()).put("id", 300 + i));
        }
        CurrentFaultActivity activity = open(CurrentFaultActivity.class);
        assertEquals(20, count(list(activity)));
        // A pull-up loads page 2, giving 20 + 3 = 23 rows.
        pull(activity, false);
        settle();
        assertEquals(23, count(list(activity)));
        // With every row loaded, a further pull only toasts that the end was reached.
        pull(activity, false);
        assertEquals("获取记录到底", toast());
        // A pull-down refreshes from page 1, which drops the list back to 20 rows.
        pull(activity, true);
        settle();
        assertEquals(20, count(list(activity)));

        // Taking the first fault asks in a dialog how to dispatch it; item 1 opens the order
        // screen with fault 101 marked as merged.
        row(list(activity), 0).findViewById(R.id.receive_bt).performClick();
        chooseInDialog(1);
        Intent intent = started(activity);
        assertEquals(CreateWorkListActivity.class.getName(), startedClass(intent));
        CurrentFault fault = (CurrentFault) intent.getSerializableExtra("fault_model");
        assertEquals(101, fault.getId());
        assertTrue(fault.isMerge());
    }

    @Test
    public void faultAndPartListsPageOnAfterANewRowShiftsThePages() throws Exception {
        JSONArray faults = backend.table("current_faults");
        JSONArray parts = backend.table("parts");
        // Forty copies go into each table, giving 43 faults and 42 parts, since the seed holds
        // three faults and two parts.
        for (int i = 0; i < 40; i++) {
            faults.put(new JSONObject(faults.getJSONObject(0).toString()).put("id", 300 + i));
            parts.put(new JSONObject(parts.getJSONObject(0).toString()).put("id", 300 + i));
        }
        CurrentFaultActivity current = open(CurrentFaultActivity.class);
        SelectPartsActivity partList = open(SelectPartsActivity.class);
        // a new row first: page 2 now starts with the last row of page 1
        putFirst(faults, new JSONObject(faults.getJSONObject(0).toString()).put("id", 400));
        putFirst(parts, new JSONObject(parts.getJSONObject(0).toString()).put("id", 400));
        // After the shift the faults table has 44 rows. Pages 2 and 3 bring 20 + 4 rows, one of
        // which repeats a row already shown. So the list keeps 43 distinct rows, and the new row
        // waits for a refresh.
        pullMoreTwice(current);
        pullMoreTwice(partList);
        assertEquals(43, count(list(current)));
        // Parts work out the same way: 20 + 20 + 3 of the 43 rows with one repeat leaves 42 shown.
        assertEquals(42, count(list(partList)));
    }

    @Test
    public void createOrderWithPartTemplateAndOtherCost() throws Exception {
        CreateWorkListActivity activity = openCreate("101");
        // The device name comes from fault 101, passed in when the screen opened.
        assertEquals("设备名称: 人民南路球机", text(activity, R.id.dev_name_text));

        click(activity, R.id.crossing_type_bt);
        // Dialog item 1 is saved as crossing type 2, as the stored order shows further down.
        chooseInDialog(1);
        assertEquals("十字路口", text(activity, R.id.crossing_type_bt));

        click(activity, R.id.repair_dept_bt);
        settle();
        // The unit picker fills the screen's list_view with units; opening the first unit reveals
        // its child units.
        ListView units = (ListView) activity.findViewById(R.id.list_view);
        View top = row(units, 0);
        top.findViewById(R.id.open_bt).performClick();
        View children = top.findViewById(R.id.children_view);
        assertTrue(children.isShown() || children.getVisibility() == View.VISIBLE);
        ((android.view.ViewGroup) children).getChildAt(0).findViewById(R.id.dept_info_view).performClick();
        assertEquals("维修一队", text(activity, R.id.repair_dept_bt));

        click(activity, R.id.repair_user_name_bt);
        settle();
        // With a unit set, the repairer list loads and its first row is picked.
        row((ListView) activity.findViewById(R.id.list_view), 0).performClick();
        assertEquals("张师傅", text(activity, R.id.repair_user_name_bt));

        click(activity, R.id.examine_user_bt);
        settle();
        row((ListView) activity.findViewById(R.id.list_view), 0).performClick();
        assertEquals("王监管", text(activity, R.id.examine_user_bt));

        click(activity, R.id.over_time_bt);
        // Submitting the date picker writes the deadline as year-month-day.
        submitPicker();
        assertTrue(text(activity, R.id.over_time_bt).matches("\\d{4}-\\d{2}-\\d{2}"));

        // a part, then a template (its parts seen in the template detail), then another cost
        click(activity, R.id.add_material_bt);
        assertEquals(SelectPartsActivity.class.getName(), startedClass(started(activity)));
        // Started intents do not run here, so the part screen is built by hand. Picking a row
        // finishes it, and the part is counted in the order screen's total.
        SelectPartsActivity parts = open(SelectPartsActivity.class);
        row(list(parts), 0).performClick();
        assertTrue(parts.isFinishing());
        // A fresh part screen is opened for the template; model_bt switches its list to repair
        // templates.
        parts = open(SelectPartsActivity.class);
        click(parts, R.id.model_bt);
        settle();
        row(list(parts), 0).findViewById(R.id.detail_bt).performClick();
        // The detail screen, built from the started intent, lists the template's two parts.
        PartsModelDetailActivity detail = open(PartsModelDetailActivity.class, started(parts));
        assertEquals(2, ((ListView) detail.findViewById(R.id.list_view)).getAdapter().getCount());
        // Picking the template row itself adds the template to the order.
        row(list(parts), 0).performClick();

        click(activity, R.id.add_other_bt);
        // Adds an other cost of 2 × 50.
        AddOtherCostActivity other = open(AddOtherCostActivity.class);
        type(other, R.id.cost_name_edit_text, "高空车");
        type(other, R.id.price_edit_text, "50");
        type(other, R.id.count_edit_text, "2");
        click(other, R.id.add_bt);
        assertTrue(other.isFinishing());

        // unit 维修一队: main material ×0.8, labour ×1.0: 400 + (400 + 100) + 2 × 50
        assertEquals("合计: 1000.00", text(activity, R.id.source_total_text));

        // Submitting goes through a confirmation dialog first.
        clickAndConfirm(activity, R.id.commit_bt);
        assertTrue(toasted("提交成功"));
        JSONArray orders = backend.table("work_orders");
        // The new order is the last row of work_orders.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        // The order is saved with status 0. The chosen repairer and unit appear as u_id 3 and o_id
        // 11, and the stored total matches the screen. Fault 101 is then marked as dispatched.
        assertEquals(0, order.getInt("order_status"));
        assertEquals("3", order.getString("u_id"));
        assertEquals("11", order.getString("o_id"));
        assertEquals(2, order.getInt("crossing_type"));
        assertEquals(1000.0, order.getJSONObject("parts_list").getDouble("total"), 0.001);
        assertEquals(1, backend.find("current_faults", "id", "101").getInt("is_dispatch"));

        // The pending list shows the new order first, identified by its dispatch number.
        WaitWorkListActivity pending = open(WaitWorkListActivity.class);
        View first = row(list(pending), 0);
        assertEquals("工单编号: " + order.getString("dispatch_num"), ((android.widget.TextView) first.findViewById(R.id.dispatch_num_text)).getText().toString());
    }

    @Test
    public void partCountFieldAndATemplateWithoutParts() throws Exception {
        // Adds a template with no parts, which becomes the second row of the template list.
        backend.table("repair_templates").put(new JSONObject().put("id", 2).put("template_name", "空模板").put("count", 1));
        CreateWorkListActivity activity = openCreate("102"); // unit 维修一队 preset
        SelectPartsActivity parts = open(SelectPartsActivity.class);
        row(list(parts), 0).performClick(); // 球机摄像头, 500 ×0.8
        ListView partRows = (ListView) activity.findViewById(R.id.parts_list);
        // The first row of the order's part list is the camera part picked above.
        View part = row(partRows, 0);
        // the row bound again, as the list does on each change, keeps one watcher on its count
        partRows.getAdapter().getView(0, part, partRows);
        EditText count = (EditText) part.findViewById(R.id.count_text);
        assertEquals(1, shadowOf(count).getWatchers().size());
        // a count too large for a number keeps the last count
        count.requestFocus();
        // Eleven nines exceed the int maximum of 2147483647.
        count.setText("99999999999");
        // Pressing Done on the keyboard commits the field.
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The count reads 1 again, and the total stays at 500 × 0.8 = 400.
        assertEquals("1", ((EditText) row(partRows, 0).findViewById(R.id.count_text)).getText().toString());
        assertEquals("合计: 400.00", text(activity, R.id.source_total_text));

        parts = open(SelectPartsActivity.class);
        click(parts, R.id.model_bt);
        settle();
        // Row 1 is the partless template added above: its unit price shows 0.00 and the total
        // stays 400.
        row(list(parts), 1).performClick();
        View template = row((ListView) activity.findViewById(R.id.parts_model_list), 0);
        assertEquals("单价: 0.00元", ((TextView) template.findViewById(R.id.price_text)).getText().toString());
        assertEquals("合计: 400.00", text(activity, R.id.source_total_text));
    }

    @Test
    public void submitWithoutRepairerIsRefused() throws Exception {
        CreateWorkListActivity activity = openCreate("101");
        // Checks run in order: crossing type first, then repairer.
        click(activity, R.id.commit_bt);
        assertEquals("请选择路口类型", toast());
        click(activity, R.id.crossing_type_bt);
        chooseInDialog(0);
        click(activity, R.id.commit_bt);
        assertEquals("请分配维修人员", toast());
        // The repairer button refuses to open until a unit is chosen.
        click(activity, R.id.repair_user_name_bt);
        assertEquals("请先选择维修单位", toast());
        // The table still holds the seed's six orders, so nothing was submitted.
        assertEquals(6, backend.table("work_orders").length());
    }

    @Test
    public void presetUnitAndRepairerStillNeedReviewerAndDeadline() throws Exception {
        CreateWorkListActivity activity = openCreate("102");
        // Fault 102 brings its unit and repairer already set.
        assertEquals("维修一队", text(activity, R.id.repair_dept_bt));
        assertEquals("张师傅", text(activity, R.id.repair_user_name_bt));
        click(activity, R.id.crossing_type_bt);
        chooseInDialog(2);
        // With those set, the screen asks for the reviewer next, then for the deadline.
        click(activity, R.id.commit_bt);
        assertEquals("请选择审核人员", toast());
        click(activity, R.id.examine_user_bt);
        settle();
        row((ListView) activity.findViewById(R.id.list_view), 0).performClick();
        click(activity, R.id.commit_bt);
        assertEquals("请选择完成期限时间", toast());
    }

    @Test
    public void presetRepairerWithoutUnitNeedsAUnit() throws Exception {
        // Blanking the fault's unit id and name leaves only the repairer preset.
        backend.find("current_faults", "id", "102").put("o_id", "").put("name", "");
        CreateWorkListActivity activity = openCreate("102");
        assertEquals("张师傅", text(activity, R.id.repair_user_name_bt));
        click(activity, R.id.crossing_type_bt);
        chooseInDialog(2);
        click(activity, R.id.commit_bt);
        assertEquals("请选择维修单位", toast());
    }

    @Test
    public void templateWithoutPartsShowsAnEmptyDetail() throws Exception {
        // An empty string replaces the template's part list.
        backend.find("repair_templates", "id", "1").put("list", "");
        SelectPartsActivity parts = open(SelectPartsActivity.class);
        click(parts, R.id.model_bt);
        settle();
        row(list(parts), 0).findViewById(R.id.detail_bt).performClick();
        PartsModelDetailActivity detail = open(PartsModelDetailActivity.class, started(parts));
        // The detail screen opens with zero rows.
        assertEquals(0, ((ListView) detail.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void otherCostChecksItsFields() {
        AddOtherCostActivity activity = open(AddOtherCostActivity.class);
        // Fields are checked in the order name, price, count; each failure toasts and keeps the
        // screen open.
        click(activity, R.id.add_bt);
        assertEquals("请输入费用名称", toast());
        type(activity, R.id.cost_name_edit_text, "吊车");
        type(activity, R.id.price_edit_text, "0");
        click(activity, R.id.add_bt);
        // A price of 0 is refused.
        assertEquals("单价输入错误", toast());
        type(activity, R.id.price_edit_text, "12.5");
        type(activity, R.id.count_edit_text, "-1");
        click(activity, R.id.add_bt);
        // A negative count is refused.
        assertEquals("数量输入错误", toast());
        assertFalse(activity.isFinishing());
        // An empty count is accepted, and the screen finishes.
        type(activity, R.id.count_edit_text, "");
        click(activity, R.id.add_bt);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void partsFilterByTypeAndName() {
        SelectPartsActivity activity = open(SelectPartsActivity.class);
        // Unfiltered, the list shows the seed's two parts.
        assertEquals(2, count(list(activity)));
        click(activity, R.id.select_parts_type_bt);
        // Type item 2 leaves one part; item 0 shows every type again before the name search.
        chooseInDialog(2);
        settle();
        assertEquals(1, count(list(activity)));
        click(activity, R.id.select_parts_type_bt);
        chooseInDialog(0);
        settle();
        type(activity, R.id.search_edit_text, "光纤");
        ((android.widget.EditText) activity.findViewById(R.id.search_edit_text)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(1, count(list(activity)));
    }
}
