/*
 * Tests the function home screen, whose cards follow the function keywords granted to the
 * logged-in account. One test taps each of four cards and checks either the screen started or the
 * not-yet-online toast. The other starts with no grants, adds one, and checks that a pause and
 * resume reads the grants again.
 */
package hxkj.jgpt.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.CompanyListActivity;
import hxkj.jgpt.activity.function.DeviceStatisticsActivity;
import hxkj.jgpt.activity.function.FunctionHomeActivity;
import hxkj.jgpt.activity.function.MerchantManageActivity;

public class FunctionHomeTest extends FunctionTest {

    @Test
    public void cardsShowTheGrantedFunctionsAndOpenTheirScreens() {
        loginAs("1"); // granted shgl, sbtj, sbjk, gssb
        FunctionHomeActivity home = open(FunctionHomeActivity.class);
        // Cards fill in the order granted: shgl is card one, sbtj card two, sbjk card three and
        // gssb card four.
        assertEquals("商户管理", text(home, R.id.function_one_title));
        assertEquals("商户分布及其设备信息", text(home, R.id.function_one_detail));
        assertEquals("设备统计", text(home, R.id.function_two_title));
        assertEquals("设备监控", text(home, R.id.function_three_title));
        assertEquals("过审设备", text(home, R.id.function_four_title));
        assertFalse(visible(home.findViewById(R.id.no_function_view)));

        click(home, R.id.function_one_view);
        startedScreen(home, MerchantManageActivity.class);
        click(home, R.id.function_two_view);
        startedScreen(home, DeviceStatisticsActivity.class);
        click(home, R.id.function_three_view);
        // 设备监控 has no screen yet, so its card shows a toast instead of opening one.
        assertEquals("该功能暂未上线，敬请期待", toast());
        click(home, R.id.function_four_view);
        startedScreen(home, CompanyListActivity.class);
    }

    @Test
    public void noFunctionsShowsTheEmptyViewAndAResumeReadsTheListAgain() throws Exception {
        loginAs("3"); // granted nothing
        // Built with a controller so the same instance can be paused and resumed later.
        ActivityController<FunctionHomeActivity> controller = Robolectric.buildActivity(FunctionHomeActivity.class).setup();
        settle();
        FunctionHomeActivity home = controller.get();
        assertTrue(visible(home.findViewById(R.id.no_function_view)));
        assertFalse(visible(home.findViewById(R.id.function_one_view)));

        // Grants sbgl to uid 3 directly in the table, and the screen sees it after the resume
        // below.
        backend.table("function_grants").put(new org.json.JSONObject().put("uid", "3").put("keywords", new JSONArray().put("sbgl")));
        controller.pause().resume();
        settle();
        assertFalse(visible(home.findViewById(R.id.no_function_view)));
        assertEquals("设备管理", text(home, R.id.function_one_title));
        assertFalse(visible(home.findViewById(R.id.function_two_view)));
        click(home, R.id.function_one_view);
        assertEquals("该功能暂未上线，敬请期待", toast());
        // The 设备管理 card shows the toast and starts no screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
