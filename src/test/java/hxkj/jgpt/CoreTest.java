/*
 * Robolectric tests of app start-up and of several screens, each run against the backend that
 * AppTest starts before every test. Screens are opened with open(), which sets up the activity and
 * runs the main looper until its first requests are answered. Input goes through type() and
 * click(), and settle() follows any click that sends a request. Assertions read view text, the
 * latest toast, SharedPreferences, the intent an activity started, and the DWebView shadow for
 * loaded URLs, evaluated JavaScript and goBack calls.
 */
package hxkj.jgpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;
import hxkj.jgpt.activity.SelectServiceActivity;
import hxkj.jgpt.activity.assets.AssetsHomeActivity;
import hxkj.jgpt.activity.assets.SearchAssetsActivity;
import hxkj.jgpt.activity.function.DeviceManageActivity;
import hxkj.jgpt.activity.function.MerchantBActivity;
import hxkj.jgpt.activity.home.HomeActivity;
import hxkj.jgpt.activity.login.GuideActivity;
import wendu.dsbridge.DWebView;

public class CoreTest extends AppTest {

    @Test
    public void applicationStartsPushInMainProcess() {
        // Recording the count first keeps the test independent of how often onCreate already ran.
        int before = JPushInterface.getInitCount();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(before + 1, JPushInterface.getInitCount());
        // the system gives no process list: the app still starts, without push
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<>());
        // With an empty process list onCreate still completes, but the push init count must not
        // grow.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(before + 1, JPushInterface.getInitCount());
    }

    @Test
    public void configureServerWithKnownCode() {
        SelectServiceActivity activity = open(SelectServiceActivity.class);
        type(activity, R.id.server_num_edit_text, "1001");
        click(activity, R.id.config_bt);
        // Settling lets the backend answer the lookup of code 1001 before the name, toast, finish
        // and stored preferences are checked.
        settle();
        assertEquals("成都市文化市场监管平台", text(activity, R.id.server_name_text));
        assertEquals("配置成功", toast());
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences("Server_info", Context.MODE_PRIVATE);
        assertEquals("1001", prefs.getString("current_server_code", ""));
        assertEquals("510100", prefs.getString("current_server_region_code", ""));

        // A second screen must read the saved code and name back from Server_info.
        SelectServiceActivity again = open(SelectServiceActivity.class);
        assertEquals("1001", text(again, R.id.server_num_edit_text));
        assertEquals("成都市文化市场监管平台", text(again, R.id.server_name_text));
    }

    @Test
    public void configureServerRefusesUnknownAndEmptyCode() {
        SelectServiceActivity activity = open(SelectServiceActivity.class);
        click(activity, R.id.config_bt);
        // No settle is needed because an empty code is refused before any request is sent.
        assertEquals("请输入服务器代码", toast());
        type(activity, R.id.server_num_edit_text, "9999");
        click(activity, R.id.config_bt);
        settle();
        assertEquals("服务器代码不存在", toast());
        assertEquals("", text(activity, R.id.server_name_text));
        // After a failed lookup the button is enabled again so the user can retry.
        assertTrue(activity.findViewById(R.id.config_bt).isEnabled());
    }

    @Test
    public void guidePagesSwipe() {
        GuideActivity activity = open(GuideActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void assetsOpenSearchAndBack() {
        AssetsHomeActivity home = open(AssetsHomeActivity.class);
        click(home, R.id.assets_server_bt);
        assertEquals(SearchAssetsActivity.class.getName(), started(home).getComponent().getClassName());
        // started only records the intent, so the search screen is opened on its own to check its
        // title and back button.
        SearchAssetsActivity search = open(SearchAssetsActivity.class);
        assertEquals("资产", text(search, R.id.title));
        click(search, R.id.title_back);
        assertTrue(search.isFinishing());
    }

    @Test
    public void homePortalLoadsAndBackAsksThePage() {
        HomeActivity activity = open(HomeActivity.class);
        DWebView web = (DWebView) activity.findViewById(R.id.web_view);
        assertEquals("http://portal.example/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("jumpNewsTypeDetail"));
        // The page answers "0" to keep the web view where it is and "1" to go back one step.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"0\"");
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"1\"");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        // When the web view cannot go back, a null answer from the page closes the activity.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null"); // the page has no such handler
        assertTrue(activity.isFinishing());
    }

    @Test
    public void merchantPageGoesBackInHistoryThenCloses() {
        MerchantBActivity activity = open(MerchantBActivity.class);
        DWebView web = (DWebView) activity.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://"));
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        // This screen goes back in the web history directly, without asking the page.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceManageOpens() {
        // Only checks that the screen sets up without throwing and has a content view.
        assertTrue(open(DeviceManageActivity.class).findViewById(android.R.id.content) != null);
    }
}
