/*
 * Checks the background polling that turns waiting push messages into system notifications. One
 * test follows the main tab screen, which starts the poll service, binds to it, and unbinds it
 * when destroyed. The other test binds the service directly against the fake backend, listens on
 * the notification centre for the order-list flush, and waits for the notifications to appear. The
 * @After step undoes the login, the token, the service and the notification centre singleton so
 * that the next test starts from scratch.
 */
package hxkj.jgpt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import hxkj.jgpt.AppTest;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.activity.repairWorkList.RepairWorkListActivity;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;
import hxkj.jgpt.util.HttpRequestUtil;

public class PushServiceTest extends AppTest {
    /**
     * Set only by the test that builds the service, so that stop() can destroy it; it stays null
     * in the other test.
     */
    private ServiceController<PushService> service;

    @After
    public void stop() {
        // The main-screen test never builds the service itself, so the field can be null here.
        if (service != null) service.destroy();
        User.reset();
        HttpRequestUtil.clearToken();
        // Dropping the singleton means a listener added in one test does not receive notifications
        // posted in a later test.
        ReflectionHelpers.setStaticField(NotificationCenter.class, "instance", null);
    }

    @Test
    public void mainScreenBindsThePollServiceWhileItLives() {
        // Logs in as uid 3, the repairer, before the main screen comes up.
        loginAs("3");
        ActivityController<MainTabBarActivity> tabs = Robolectric.buildActivity(MainTabBarActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The main screen both starts the service and binds to it; the started intent names the
        // service class.
        assertEquals(PushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(1, app.getBoundServiceConnections().size());
        // This connection is kept so the check below can confirm that the very connection bound
        // here is the one released.
        ServiceConnection connection = app.getBoundServiceConnections().get(0);
        // Destroying the screen is what triggers the unbind.
        tabs.destroy();
        assertTrue(app.getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void boundServicePostsOneNotificationPerWaitingMessage() throws JSONException {
        // Logs in by hand: it loads uid 3 into the shared user and gives the request helper the
        // backend's token for that user.
        JSONObject user = backend.find("users", "uid", "3");
        User.getUser().modelWithJsonObject(user);
        HttpRequestUtil.setToken(backend.login(user));
        // Adds a second undelivered message for uid 3. Together with the seed's waiting message
        // (id 601, checked at the end), the poll has two messages to post.
        backend.table("push_messages").put(new JSONObject().put("id", 699).put("u_id", "3").put("message_type", 2)
                .put("message", "工单PD206维修人员已提交验收").put("delivered", false));
        final List<CLNotification> flushes = new ArrayList<>();
        // Records every flush notification, which tells the repair order list to reload.
        NotificationCenter.getInstance().addListener(new NotificationHandle() {
            @Override
            public void receiveNotification(CLNotification notification) {
                flushes.add(notification);
            }
        }, RepairWorkListActivity.Flush_Notification);

        // Binding starts the polling; the controller is kept so that stop() destroys the service.
        service = Robolectric.buildService(PushService.class).create().bind();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 2); // the first poll runs 5 s after binding
        settle();

        List<String> texts = new ArrayList<>();
        // Both notifications share one title and differ only in text, so the texts are collected
        // and matched without relying on the order they were posted in.
        for (Notification n : notifications.getAllNotifications()) {
            assertEquals("维修通知", n.extras.getString(Notification.EXTRA_TITLE));
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(texts.contains("您有新的派单：工单PD206"));
        assertTrue(texts.contains("工单PD206维修人员已提交验收"));
        assertEquals(1, flushes.size()); // only the dispatch message refreshes the order list
        // The poll marks the seed message it posted as delivered on the backend.
        assertTrue(backend.find("push_messages", "id", "601").getBoolean("delivered"));
    }
}
