/*
 * Hosts the three-tab main screen. onCreate stores itself in a static field, hands itself to
 * LaunchModel, binds PushService, and adds the home, function and mine activities as tabs 0, 1 and
 * 2 under fixed string tags. The open methods switch tabs by tag and keep the three radio buttons
 * in step, and setCurrentTabView maps a tab index onto those methods. The binding made in onCreate
 * is released in onDestroy. An intent carrying the EXIST flag, delivered to this running instance,
 * closes it and opens the login screen.
 */
package hxkj.jgpt.activity;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.FunctionHomeActivity;
import hxkj.jgpt.activity.home.HomeActivity;
import hxkj.jgpt.activity.login.LoginActivity;
import hxkj.jgpt.activity.mine.MineHomeActivity;
import hxkj.jgpt.model.LaunchModel;
import hxkj.jgpt.service.PushService;

public class MainTabBarActivity extends TabActivity {

    private RadioButton tab_two, tab_three, tab_one;
    private RelativeLayout tab_one_view;
    /**
     * Set to this activity in onCreate so other code can reach it statically; getInstance returns
     * null until then.
     */
    public static MainTabBarActivity instance = null;
    private TabHost tabHost;
    private long mExitTime;
    /**
     * Key of a boolean intent extra read in onNewIntent; a true value closes the tabs and opens
     * the login screen.
     */
    public static final String EXIST = "exist";
    /**
     * Both callbacks are empty, so the binding is used only to create PushService through
     * BIND_AUTO_CREATE and hold it for the life of this activity.
     */
    private ServiceConnection pushConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static MainTabBarActivity getInstance() {
        return instance;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra defaults to false, so an ordinary re-delivery of an intent leaves
            // this activity open.
            boolean isExist = intent.getBooleanExtra(MainTabBarActivity.EXIST,
                    false);
            if (isExist) {
                finish();
                Intent it = new Intent(MainTabBarActivity.this,
                        LoginActivity.class);
                startActivity(it);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate; each bindService call must be matched by exactly
        // one unbindService before the activity is gone.
        unbindService(pushConnection);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Registers this activity with LaunchModel before the layout and tabs are created.
        LaunchModel.getInstance().setParentContext(this);
        setContentView(R.layout.activity_main);
        bindService(new Intent(this, PushService.class), pushConnection, BIND_AUTO_CREATE);

        tab_one_view = (RelativeLayout)findViewById(R.id.tab_one_view);
        tab_one = (RadioButton) findViewById(R.id.tab_homepage);
        tab_two = (RadioButton) findViewById(R.id.tab_contacts);
        tab_three = (RadioButton) findViewById(R.id.tab_dial_keyboard);
        tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent;

        // Tabs are added in the order home, function, mine, so they get indices 0, 1 and 2, which
        // setCurrentTabView relies on. Each tag string must match the one used by its open method.
        intent = new Intent().setClass(this, HomeActivity.class);
        spec = tabHost.newTabSpec("TAB_HOME_PAGE")
                .setIndicator("TAB_HOME_PAGE").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, FunctionHomeActivity.class);
        spec = tabHost.newTabSpec("TAB_CONTACTS").setIndicator("TAB_CONTACTS")
                .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, MineHomeActivity.class);
        spec = tabHost.newTabSpec("TAB_DIAL_KEYBOARD")
                .setIndicator("TAB_DIAL_KEYBOARD").setContent(intent);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);
        // On API 24 and above, installs a VM policy built with no detections, replacing whatever
        // VM policy was in force.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }
    /**
     * Selects the tab by index, then calls the matching open method, which selects it again by tag
     * and updates the radio buttons. For example, 1 shows the function tab and checks only the
     * contacts button. An index outside 0 to 2 reaches no case, so the tab changes but the buttons
     * do not.
     */
    public void setCurrentTabView(int currentTab) {
        tabHost.setCurrentTab(currentTab);
        switch (currentTab) {
            case 0:
                openHomePage();
                break;
            case 1:
                openContacts();
                break;
            case 2:
                openDialKeyboard();
                break;
        }
    }
    /**
     * Maps a clicked tab button's id to its open method; any other view id does nothing.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tab_homepage:
                openHomePage();
                break;
            case R.id.tab_contacts:
                openContacts();
                break;
            case R.id.tab_dial_keyboard:
                openDialKeyboard();
                break;
        }

    }

    public void openHomePage() {
        // tabHost is null until onCreate has run, so a call made before then changes nothing.
        if (tabHost != null) {
            tabHost.setCurrentTabByTag("TAB_HOME_PAGE");
            ((RadioButton) findViewById(R.id.tab_homepage)).setChecked(true);
            ((RadioButton) findViewById(R.id.tab_contacts)).setChecked(false);
            ((RadioButton) findViewById(R.id.tab_dial_keyboard)).setChecked(false);

        }
    }

    public void openContacts() {
        if (tabHost != null) {
            tabHost.setCurrentTabByTag("TAB_CONTACTS");
            ((RadioButton) findViewById(R.id.tab_homepage)).setChecked(false);
            ((RadioButton) findViewById(R.id.tab_contacts)).setChecked(true);
            ((RadioButton) findViewById(R.id.tab_dial_keyboard)).setChecked(false);
        }
    }

    public void openDialKeyboard() {
        if (tabHost != null) {
            tabHost.setCurrentTabByTag("TAB_DIAL_KEYBOARD");
            ((RadioButton) findViewById(R.id.tab_homepage)).setChecked(false);
            ((RadioButton) findViewById(R.id.tab_contacts)).setChecked(false);
            ((RadioButton) findViewById(R.id.tab_dial_keyboard)).setChecked(true);
        }
    }
    /**
     * The body is empty, so calling this changes no tab and no button.
     */
    public void openMine() {
        if (tabHost != null) {
        }
    }


}
