/*
 * Exercises sub-account management for the government account uid 1 and the merchant account uid
 * 2. It covers adding through forms, choosing merchants by city, district and keyword, switching
 * accounts on and off from list rows, editing and deleting. Each test logs in, opens activities
 * directly or from the intent the previous screen started, acts through views and dialogs, then
 * checks toasts and the backend's users, venues and function_grants records. The switches turned
 * on in a form decide the keyword array expected in function_grants. The area_id set before
 * loginAs decides what the divide screen offers: a province gets cities to pick, the default
 * district account gets none.
 */
package hxkj.jgpt.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.mine.AddGovernmentSubMemberActivity;
import hxkj.jgpt.activity.mine.AddMerchantSubMemberActivity;
import hxkj.jgpt.activity.mine.GovernmentSubManageActivity;
import hxkj.jgpt.activity.mine.MerchantDivideManageActivity;
import hxkj.jgpt.activity.mine.MerchantSubManageActivity;

/** Government sub-accounts and merchant staff: list, add, edit, enable/disable, delete. */
public class SubAccountTest extends MineTestBase {

    /**
     * Fills every field the add forms read. Login, phone and password vary per test, while real
     * name and position stay fixed.
     */
    private static void fill(Activity form, String login, String phone, String password) {
        type(form, R.id.account_ed, login);
        type(form, R.id.tell_ed, phone);
        type(form, R.id.password_ed, password);
        type(form, R.id.real_name_ed, "孙科员");
        type(form, R.id.position_ed, "科员");
    }

    /**
     * Returns the keyword array as JSON text, so tests compare exact contents and order, for
     * example ["shgl","sbjk"].
     */
    private String keywords(String uid) throws Exception {
        return backend.find("function_grants", "uid", uid).getJSONArray("keywords").toString();
    }

    @Test
    public void governmentAddsSubAccountWithMerchantsChosenByCityDistrictAndKeyword() throws Exception {
        backend.find("users", "uid", "1").put("area_id", "510000"); // a province account: cities to choose
        loginAs("1");
        GovernmentSubManageActivity manage = open(GovernmentSubManageActivity.class);
        click(manage, R.id.right_bar_bt);
        // assertStarted only checks the launch, and the test then opens its own instance of the
        // add form.
        assertStarted(AddGovernmentSubMemberActivity.class, manage);

        AddGovernmentSubMemberActivity add = open(AddGovernmentSubMemberActivity.class);
        fill(add, "sunkey01", "13800000011", "654321");
        click(add, R.id.merchant_manage_view);
        Intent divideIntent = started(add);
        // The divide screen starts with the province's first city and that city's first district,
        // listing that district's 3 merchants.
        MerchantDivideManageActivity divide = open(MerchantDivideManageActivity.class, divideIntent);
        assertEquals("成都市", text(divide, R.id.city_bt));
        assertEquals("锦江区", text(divide, R.id.area_bt));
        ListView merchants = list(divide, R.id.listView);
        assertEquals(3, merchants.getAdapter().getCount());

        click(divide, R.id.city_bt);
        pick(1); // 绵阳市: its districts load, then the first one's merchants
        assertEquals("涪城区", text(divide, R.id.area_bt));
        assertEquals(1, merchants.getAdapter().getCount());
        row(merchants, 0).performClick(); // 绵阳欢乐港

        click(divide, R.id.city_bt);
        // Choosing a city reloads its districts and resets the district to the first. The merchant
        // picked in the other city stays selected, as the form text checked later shows.
        pick(0); // 成都市 again: its district's merchants again
        assertEquals("锦江区", text(divide, R.id.area_bt));
        assertEquals(3, merchants.getAdapter().getCount());
        click(divide, R.id.area_bt);
        pick(1); // 青羊区
        // The keyword narrows the chosen district's merchants to one. A keyword matching nothing
        // empties the list but keeps the selections already made.
        type(divide, R.id.search_input, "文殊院");
        settle();
        assertEquals(1, merchants.getAdapter().getCount());
        row(merchants, 0).performClick(); // 青羊动漫城
        type(divide, R.id.search_input, "没有这个");
        settle();
        assertEquals(0, merchants.getAdapter().getCount());
        // The title-bar button finishes the divide screen and hands the chosen merchants back. The
        // add form shows each name followed by ';'.
        click(divide, R.id.right_bar_bt);
        assertTrue(divide.isFinishing());
        assertTrue(text(add, R.id.divide_detail_text).contains("绵阳欢乐港;"));
        assertTrue(text(add, R.id.divide_detail_text).contains("青羊动漫城;"));

        ((Switch) add.findViewById(R.id.merchant_divide_switch)).setChecked(true);
        ((Switch) add.findViewById(R.id.divide_monitor_switch)).setChecked(true);
        // With both switches on, the saved account gets parent 1, the parent's area 510000,
        // merchants 4 and 6 from the two picks, and the keywords shgl then sbjk.
        click(add, R.id.right_bar_bt);
        settle();
        assertEquals("添加成功", toast());
        assertTrue(add.isFinishing());
        JSONObject user = backend.find("users", "user_login", "sunkey01");
        assertEquals("1", user.getString("parent"));
        assertEquals("510000", user.getString("area_id"));
        assertTrue(user.getJSONArray("merchants").toString().contains("\"4\""));
        assertTrue(user.getJSONArray("merchants").toString().contains("\"6\""));
        assertEquals("[\"shgl\",\"sbjk\"]", keywords(user.getString("uid")));
    }

    @Test
    public void districtAccountHasNoOtherCityOrDistrictToChoose() throws Exception {
        // The default area of uid 1 is a single district, so neither the city picker nor the
        // district picker opens, and each shows only a toast.
        loginAs("1");
        MerchantDivideManageActivity divide = open(MerchantDivideManageActivity.class);
        assertEquals("锦江区", text(divide, R.id.area_bt));
        click(divide, R.id.city_bt);
        assertEquals("没有其他城市的权限", toast());
        click(divide, R.id.area_bt);
        assertEquals("没有可以选择的区域", toast());
    }

    @Test
    public void cityWithoutDistrictsStandsForItselfAndSearchWaitsForADistrict() throws Exception {
        // Area 511000 is added as a level-2 city with no child districts. For a city account the
        // district button then shows the city's own name.
        backend.table("areas").put(new JSONObject("{\"id\": 511000, \"parentId\": 510000, \"areaName\": \"内江市\","
                + " \"code\": 511000, \"level\": 2, \"isLast\": false}")); // no districts yet
        backend.find("users", "uid", "1").put("area_id", "511000"); // a city account
        loginAs("1");
        MerchantDivideManageActivity divide = open(MerchantDivideManageActivity.class);
        assertEquals("内江市", text(divide, R.id.city_bt));
        assertEquals("内江市", text(divide, R.id.area_bt));

        // Logging in again as a province account and picking the third city (index 2) shows that
        // city on the district button too and lists no merchants.
        backend.find("users", "uid", "1").put("area_id", "510000"); // a province account
        loginAs("1");
        divide = open(MerchantDivideManageActivity.class);
        ListView merchants = list(divide, R.id.listView);
        assertEquals(3, merchants.getAdapter().getCount());
        click(divide, R.id.city_bt);
        pick(2); // 内江市
        assertEquals("内江市", text(divide, R.id.area_bt));
        assertEquals(0, merchants.getAdapter().getCount());

        // a city whose districts fail to load has no district to search in yet
        backend.answerNext("client/getArea", r -> null);
        click(divide, R.id.city_bt);
        pick(1);
        assertEquals("网络错误", toast());
        // With no district loaded, the search lists nothing even for a one-character keyword.
        type(divide, R.id.search_input, "乐");
        settle();
        assertEquals(0, merchants.getAdapter().getCount());
    }

    @Test
    public void subAccountFormRules() throws Exception {
        loginAs("1");
        AddGovernmentSubMemberActivity add = open(AddGovernmentSubMemberActivity.class);
        // Each save is checked against one rule at a time: empty account, then format (5 letters
        // is below the 6 to 16 range), then all digits, then a password under 6 characters.
        click(add, R.id.right_bar_bt);
        assertEquals("下级账号不能为空", toast());
        fill(add, "abcde", "13800000011", "654321");
        click(add, R.id.right_bar_bt);
        assertEquals("用户名为6-16个全英文或英文+数字格式", toast());
        type(add, R.id.account_ed, "12345678");
        click(add, R.id.right_bar_bt);
        assertEquals("用户名不可为纯数字", toast());
        // This name passes the local checks once the password has 6 characters. The save then
        // reaches the backend, which answers that the name exists, and the form stays open.
        type(add, R.id.account_ed, "zhengfu02"); // taken
        type(add, R.id.password_ed, "12345");
        click(add, R.id.right_bar_bt);
        assertEquals("密码最低6位", toast());
        type(add, R.id.password_ed, "654321");
        click(add, R.id.right_bar_bt);
        settle();
        assertEquals("账号已存在", toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void governmentEditsTogglesAndDeletesSubAccount() throws Exception {
        loginAs("1");
        GovernmentSubManageActivity manage = open(GovernmentSubManageActivity.class);
        ListView subs = list(manage, R.id.mylv);
        assertEquals(1, subs.getAdapter().getCount());
        assertEquals("赵科员", text(row(subs, 0), R.id.name_text));

        ((Switch) row(subs, 0).findViewById(R.id.is_use_switch)).setChecked(false);
        // settle() lets the request sent by unchecking the row switch finish, and uid 4 ends with
        // user_status 0.
        settle();
        assertEquals("账号已禁用", toast());
        assertEquals(0, backend.find("users", "uid", "4").getInt("user_status"));

        // The row opens the form in edit mode, filled from uid 4 including the names of its
        // merchants.
        row(subs, 0).performClick();
        AddGovernmentSubMemberActivity edit = open(AddGovernmentSubMemberActivity.class, started(manage));
        assertEquals("zhengfu02", text(edit, R.id.account_ed));
        assertEquals("欢乐游艺城;童趣乐园;", text(edit, R.id.divide_detail_text));
        type(edit, R.id.position_ed, "副科长");
        ((Switch) edit.findViewById(R.id.divide_statistics_switch)).setChecked(true);
        // Saving an edit asks for confirmation. With the password field left empty the stored
        // password stays unchanged, the merchants stay 1 and 3, and the keywords become just sbtj.
        click(edit, R.id.right_bar_bt);
        confirm();
        assertEquals("编辑成功", toast());
        JSONObject user = backend.find("users", "uid", "4");
        assertEquals("副科长", user.getString("job_name"));
        assertEquals("123456", user.getString("password")); // empty password field keeps it
        assertEquals("[\"1\",\"3\"]", user.getJSONArray("merchants").toString());
        assertEquals("[\"sbtj\"]", keywords("4"));

        // A new list still has uid 4 in row 0. Its form shows the delete area, and confirming the
        // delete removes the user record.
        manage = open(GovernmentSubManageActivity.class);
        row(list(manage, R.id.mylv), 0).performClick();
        AddGovernmentSubMemberActivity delete = open(AddGovernmentSubMemberActivity.class, started(manage));
        assertTrue(visible(delete.findViewById(R.id.delete_view)));
        click(delete, R.id.delete_bt);
        confirm();
        assertEquals("删除成功", toast());
        assertNull(backend.find("users", "uid", "4"));
        // With no sub-accounts left, the list screen shows its empty view and the toast.
        manage = open(GovernmentSubManageActivity.class);
        assertEquals("没有更多的下级", toast());
        assertTrue(visible(manage.findViewById(R.id.no_sub_view)));
    }

    @Test
    public void refusedToggleSetsTheSwitchBack() throws Exception {
        loginAs("1");
        ListView subs = list(open(GovernmentSubManageActivity.class), R.id.mylv);
        backend.find("users", "uid", "4").put("parent", "9"); // moved to another account meanwhile
        ((Switch) row(subs, 0).findViewById(R.id.is_use_switch)).setChecked(false);
        // The disable request is refused because uid 4 no longer has this parent. A freshly built
        // row still shows the switch checked, so the refusal left the row's state on.
        settle();
        assertEquals("账号不存在", toast());
        assertTrue(((Switch) row(subs, 0).findViewById(R.id.is_use_switch)).isChecked());

        // uid 6 is a copy of staff uid 5 under a new id. The merchant then has two staff: uid 5 on
        // venue 1 and uid 6 with no place.
        backend.find("venues", "id", "1").getJSONArray("staff").put("5");
        backend.table("users").put(new JSONObject(backend.find("users", "uid", "5").toString()).put("uid", "6"));
        loginAs("2");
        ListView staff = list(open(MerchantSubManageActivity.class), R.id.mylv);
        // the row of the staff with a place, shown again for one without
        View recycled = row(staff, 0);
        // Passing row 0's view as convertView for position 1 makes the adapter rebind it to uid 6,
        // and the old place text must be cleared.
        assertEquals("欢乐游艺城", text(recycled, R.id.place_text));
        assertEquals("", text(staff.getAdapter().getView(1, recycled, staff), R.id.place_text));
        // With uid 6 moved away, enabling through the reused view is refused. A rebuilt row 1
        // shows its switch unchecked.
        backend.find("users", "uid", "6").put("parent", "9");
        ((Switch) recycled.findViewById(R.id.is_use_switch)).setChecked(true);
        settle();
        assertEquals("账号不存在", toast());
        assertFalse(((Switch) row(staff, 1).findViewById(R.id.is_use_switch)).isChecked());
    }

    @Test
    public void merchantAddsStaffWithPlaces() throws Exception {
        loginAs("2");
        AddMerchantSubMemberActivity add = open(AddMerchantSubMemberActivity.class);
        fill(add, "dianyuan02", "13800000012", "654321");
        // Saving without a place is refused with a toast before any account is created.
        click(add, R.id.right_bar_bt);
        assertEquals("请选择经营场地", toast());
        // The place dialog is a choice list. Choosing item 0 and confirming writes its name
        // followed by ';' into select_text.
        click(add, R.id.select_space_view);
        AlertDialog places = dialog();
        assertEquals(1, places.getListView().getAdapter().getCount()); // only the passed place
        places.getListView().performItemClick(places.getListView().getChildAt(0), 0, 0);
        confirm();
        assertEquals("欢乐游艺城;", text(add, R.id.select_text));
        ((Switch) add.findViewById(R.id.device_monitor_switch)).setChecked(true);
        click(add, R.id.right_bar_bt);
        // A second save while the first request is still pending only gets the busy toast.
        click(add, R.id.right_bar_bt); // again while it is being added
        assertEquals("正在请求中", toast());
        settle();
        assertEquals("添加成功", toast());
        // The new staff gets parent 2, its uid joins venue 1's staff array, and the device monitor
        // switch alone gives the keyword sbjk.
        JSONObject user = backend.find("users", "user_login", "dianyuan02");
        assertEquals("2", user.getString("parent"));
        assertTrue(backend.find("venues", "id", "1").getJSONArray("staff").toString().contains(user.getString("uid")));
        assertEquals("[\"sbjk\"]", keywords(user.getString("uid")));
    }

    @Test
    public void merchantEditsTogglesAndDeletesStaff() throws Exception {
        backend.find("venues", "id", "1").getJSONArray("staff").put("5"); // the staff account's place
        loginAs("2");
        MerchantSubManageActivity manage = open(MerchantSubManageActivity.class);
        ListView staff = list(manage, R.id.mylv);
        assertEquals(1, staff.getAdapter().getCount());
        assertEquals("陈店员", text(row(staff, 0), R.id.name_text));
        assertEquals("欢乐游艺城", text(row(staff, 0), R.id.place_text));

        // Staff uid 5 starts disabled, so its switch is unchecked. Checking it sends the enable
        // request, and user_status becomes 1.
        Switch use = (Switch) row(staff, 0).findViewById(R.id.is_use_switch);
        assertFalse(use.isChecked());
        use.setChecked(true);
        settle();
        assertEquals("账号已启用", toast());
        assertEquals(1, backend.find("users", "uid", "5").getInt("user_status"));

        row(staff, 0).performClick();
        AddMerchantSubMemberActivity edit = open(AddMerchantSubMemberActivity.class, started(manage));
        assertEquals("yuangong01", text(edit, R.id.account_ed));
        // A typed password replaces the stored one, unlike the empty field in the government edit.
        // The device manage switch alone gives the keyword sbgl.
        type(edit, R.id.password_ed, "778899");
        ((Switch) edit.findViewById(R.id.device_manage_switch)).setChecked(true);
        click(edit, R.id.right_bar_bt);
        confirm();
        assertEquals("编辑成功", toast());
        assertEquals("778899", backend.find("users", "uid", "5").getString("password"));
        assertEquals("[\"sbgl\"]", keywords("5"));

        // Delete is on the same edit form. After confirmation the user record is gone and uid 5 is
        // also dropped from venue 1's staff.
        click(edit, R.id.delete_bt);
        confirm();
        assertEquals("删除成功", toast());
        assertNull(backend.find("users", "uid", "5"));
        assertFalse(backend.find("venues", "id", "1").getJSONArray("staff").toString().contains("\"5\""));
    }
}
