package hxkj.jgpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.model.TimerModel;
import hxkj.jgpt.util.HttpRequestUtil;

/** Base of the app's tests: the backend replacement, started once and reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() {
        // Before every test: takes the backend from Backend.start and makes sure the app's
        // requests are counted.
        backend = Backend.start();
        countRequests();
    }

    /** Logs the seed user in as the app does: HXUser and User filled, the token set. */
    protected JSONObject loginAs(String uid) {
        // Fills both user singletons from the seed record, so screens reading either one see the
        // same user.
        JSONObject user = backend.find("users", "uid", uid);
        HXUser.getUser().userWithModel(user);
        try {
            User.getUser().modelWithJsonObject(user);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The token goes on the shared client, so every later app request carries it.
        HttpRequestUtil.setToken(backend.login(user));
        return user;
    }

    /** Forgets the login and the SMS countdown that a test left. */
    @After
    public void forgetLogin() {
        // Static state outlives a test. The SMS countdown is reset only when it is still running.
        HXUser.reset();
        User.reset();
        HttpRequestUtil.clearToken();
        if (!TimerModel.getInstance().is_can_send()) TimerModel.getInstance().reset();
    }

    /** Runs the main looper until every request of the app has been answered and handled. */
    protected void settle() {
        // Gives up after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A response is only posted to the main looper when its thread ends. Handling it may
            // start another request, so the looper is idled and the count checked a second time
            // before returning.
            if (requestsDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (requestsDone()) return;
            }
            // Lets the request threads run.
            sleep(10);
        }
        fail("requests still running");
    }

    /** Requests of the app's HTTP client that have not finished yet. */
    private static final AtomicInteger pending = new AtomicInteger();

    private static boolean requestsDone() {
        return pending.get() == 0;
    }

    /** Counts the requests of HttpRequestUtil's client: its pool is replaced by one that counts them. */
    private static void countRequests() {
        try {
            // The client field is private, so reflection is used.
            Field field = HttpRequestUtil.class.getDeclaredField("client");
            field.setAccessible(true);
            AsyncHttpClient client = (AsyncHttpClient) field.get(null);
            // The client is static and keeps its pool across tests. Installing it once keeps
            // counts from being lost.
            if (client.getThreadPool() instanceof CountingPool) return;
            client.setThreadPool(new CountingPool());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class CountingPool extends ThreadPoolExecutor {
        CountingPool() {
            // No core threads, no upper limit and a SynchronousQueue: every request gets a thread
            // at once and never waits in a queue. Idle threads end after 60 s.
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable command) {
            // Counted before hand-off, so settle never sees 0 between submit and start.
            pending.incrementAndGet();
            super.execute(() -> {
                try {
                    command.run();
                } finally {
                    // In finally, so a request that throws still counts as done.
                    pending.decrementAndGet();
                }
            });
        }
    }

    /** Runs the main looper until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Fails after 10 s.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity (created, started, resumed, visible) and lets its first requests answer. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setText runs the view's input filters, just as typed text would.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // null when no toast was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the given one started last. */
    protected static Intent started(Activity activity) {
        // Robolectric removes the intent it returns, so a second call gives the one before it, or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Checks that the activity started a screen of that type last. */
    protected static void assertStarted(Class<?> type, Activity from) {
        Intent next = started(from);
        // No started activity compares null against the expected name and fails.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
    }

    protected static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
