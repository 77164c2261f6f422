/*
 * Tests the login flow against the test backend: the launcher entry, a saved token that skips
 * login, account and SMS logins, auto-login from remembered credentials, tab switching, the return
 * to login when the server no longer knows the token, and logout. The tests write the
 * "Server_info" and "User_info" preference files directly, so each login screen opens in the state
 * it needs. HXUser, User and HttpRequestUtil's token are then read back to see what a login filled
 * in.
 */
package hxkj.jgpt.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import hxkj.jgpt.AppTest;
import hxkj.jgpt.R;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.activity.function.CompanyListActivity;
import hxkj.jgpt.activity.login.LoginActivity;
import hxkj.jgpt.activity.login.SMSLoginActivity;
import hxkj.jgpt.activity.mine.MineHomeActivity;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.util.HttpRequestUtil;

public class LoginTest extends AppTest {

    /**
     * These are the same private preference files the app reads, held by the Robolectric
     * application.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The server setting as SelectServiceActivity saves it. */
    private static void configureServer() {
        // Without these keys, the login button refuses with the configure-server toast, as the
        // first part of accountLoginRefusals shows.
        prefs("Server_info").edit().putString("current_server_code", "1001")
                .putString("current_server_region_code", "510100")
                .putString("current_server_name", "成都市文化市场监管平台").commit();
    }

    @Test
    public void startOpensLoginAndSavedTokenGoesOn() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // With no saved token, opening login starts nothing.
        assertNull(started(open(LoginActivity.class)));

        // A token the backend issued for uid 3 is saved the way the app saves one. The next login
        // screen goes straight to the tabs and fills both user objects.
        prefs("User_info").edit().putString("user_token", backend.login(backend.find("users", "uid", "3"))).commit();
        LoginActivity login = open(LoginActivity.class);
        assertStarted(MainTabBarActivity.class, login);
        assertEquals("weixiu01", HXUser.getUser().getUser_login());
        assertEquals("3", User.getUser().getId());
    }

    @Test
    public void accountLoginReachesTabsAndFillsUsers() {
        configureServer();
        LoginActivity login = open(LoginActivity.class);
        assertEquals("成都市文化市场监管平台", text(login, R.id.server_name_text));
        type(login, R.id.account_ed, "shanghu01");
        type(login, R.id.password_ed, "123456");
        click(login, R.id.login_bt);
        settle();
        assertStarted(MainTabBarActivity.class, login);
        assertEquals("登录成功", toast());
        assertEquals(12, HXUser.getUser().getRoleid());
        // The merchant account has role 12 and identity -1.
        assertEquals(-1, HXUser.getUser().getIdentity());
        assertEquals("2", User.getUser().getId());
        // The token in use is the same one persisted in User_info.
        assertEquals(HttpRequestUtil.getToken(), prefs("User_info").getString("user_token", ""));
    }

    @Test
    public void accountLoginRefusals() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_bt);
        assertEquals("用户名不能为空", toast());
        type(login, R.id.account_ed, "shanghu01");
        click(login, R.id.login_bt);
        assertEquals("密码不能为空", toast());
        type(login, R.id.password_ed, "wrong1");
        click(login, R.id.login_bt);
        // The server check comes after both field checks, so empty fields are refused first.
        assertEquals("请先配置服务器", toast());

        configureServer();
        login = open(LoginActivity.class);
        type(login, R.id.account_ed, "shanghu01");
        type(login, R.id.password_ed, "wrong1");
        click(login, R.id.login_bt);
        settle();
        assertEquals("用户名或密码错误", toast());
        // A refused login starts nothing and leaves the form enabled for another try.
        assertNull(started(login));
        assertTrue(login.findViewById(R.id.account_ed).isEnabled());
    }

    @Test
    public void rememberedAccountLogsInAutomaticallyUnlessCancelled() {
        configureServer();
        // Remembered credentials with isAutoLogin make the screen log in as soon as it opens.
        prefs("User_info").edit().putString("id", "zhengfu01").putString("password", "123456")
                .putBoolean("isRememberPwd", true).putBoolean("isAutoLogin", true).commit();
        assertStarted(MainTabBarActivity.class, open(LoginActivity.class));
        assertEquals("1", User.getUser().getId());

        // Removing the token forces the credentials path. zhuxiaoAccount marks the account as
        // cancelled, so the prefilled login is refused.
        prefs("User_info").edit().remove("user_token").putBoolean("isAutoLogin", false)
                .putString("zhuxiaoAccount", "zhengfu01").commit();
        LoginActivity login = open(LoginActivity.class);
        assertEquals("123456", text(login, R.id.password_ed));
        click(login, R.id.login_bt);
        assertEquals("该账号已注销", toast());
        assertNull(started(login));
    }

    @Test
    public void smsLoginWithCode() {
        SMSLoginActivity sms = open(SMSLoginActivity.class);
        // Five digits is not a valid phone number, so no code is sent and the tip text shows.
        type(sms, R.id.tell_ed, "12345");
        click(sms, R.id.yz_bt);
        assertEquals("请输入正确的手机号", toast());
        assertTrue(visible(sms.findViewById(R.id.tip_text)));

        type(sms, R.id.tell_ed, "13800000003");
        click(sms, R.id.yz_bt);
        settle();
        assertEquals("已发送", toast());
        assertTrue(visible(sms.findViewById(R.id.yz_count_down_bt)));
        // waitFor polls until the countdown button shows its running text.
        waitFor(() -> text(sms, R.id.yz_count_down_bt).startsWith("已发送 "));

        // The code is taken from the backend's record of codes sent to that number.
        type(sms, R.id.code_ed, backend.codes.get("13800000003"));
        // an unreadable reply frees the form for another try
        backend.answerNext("client/userLogin", r -> "<html>");
        click(sms, R.id.login_finish);
        settle();
        assertEquals("返回数据错误", toast());
        assertTrue(sms.findViewById(R.id.tell_ed).isEnabled());
        // The second attempt gets a normal reply, so the same code now logs in.
        click(sms, R.id.login_finish);
        settle();
        assertStarted(MainTabBarActivity.class, sms);
        assertEquals("3", User.getUser().getId());
        assertEquals("weixiu01", HXUser.getUser().getUser_login());
    }

    @Test
    public void tabButtonsSwitchTabs() throws Exception {
        loginAs("1");
        MainTabBarActivity tabs = open(MainTabBarActivity.class);
        click(tabs, R.id.tab_contacts);
        // Each radio button selects the tab whose tag is checked here and stays checked itself.
        assertEquals("TAB_CONTACTS", tabs.getTabHost().getCurrentTabTag());
        assertTrue(((RadioButton) tabs.findViewById(R.id.tab_contacts)).isChecked());
        click(tabs, R.id.tab_dial_keyboard);
        assertEquals("TAB_DIAL_KEYBOARD", tabs.getTabHost().getCurrentTabTag());
        click(tabs, R.id.tab_homepage);
        assertEquals("TAB_HOME_PAGE", tabs.getTabHost().getCurrentTabTag());
        assertTrue(((RadioButton) tabs.findViewById(R.id.tab_homepage)).isChecked());
        assertTrue(!((RadioButton) tabs.findViewById(R.id.tab_dial_keyboard)).isChecked());
    }

    @Test
    public void noAuthReplyReturnsToLogin() throws Exception {
        loginAs("1");
        // The token is saved so that both the in-memory and the stored token can be checked as
        // cleared afterwards.
        prefs("User_info").edit().putString("user_token", HttpRequestUtil.getToken()).commit();
        ActivityController<MainTabBarActivity> tabs = Robolectric.buildActivity(MainTabBarActivity.class).setup();
        backend.reset(); // the server forgets the login: the token has expired
        CompanyListActivity list = open(CompanyListActivity.class);
        // The refused request starts MainTabBarActivity, and both the in-memory and the stored
        // token are emptied.
        Intent exist = started(list);
        assertEquals(MainTabBarActivity.class.getName(), exist.getComponent().getClassName());
        assertEquals("", HttpRequestUtil.getToken());
        assertEquals("", prefs("User_info").getString("user_token", ""));

        // Delivering that intent to the existing tabs screen finishes it and starts login.
        tabs.newIntent(exist);
        assertTrue(tabs.get().isFinishing());
        assertStarted(LoginActivity.class, tabs.get());
    }

    @Test
    public void logoutFromMineTab() throws Exception {
        loginAs("2");
        MainTabBarActivity tabs = open(MainTabBarActivity.class);
        MineHomeActivity mine = open(MineHomeActivity.class);
        click(mine, R.id.login_out_bt);
        // Logging out waits for the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertStarted(LoginActivity.class, tabs);
        assertTrue(tabs.isFinishing());
        assertEquals("", HttpRequestUtil.getToken());
        // After logout the in-memory user falls back to role -1.
        assertEquals(-1, HXUser.getUser().getRoleid());
    }
}
