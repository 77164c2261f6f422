package hxkj.jgpt.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import hxkj.jgpt.AppTest;

/** Base of the function tab's tests: an account logged in as the app keeps it (the request token). */
public abstract class FunctionTest extends AppTest {

    /** Logs in the users row with this uid; returns the row (live: changes reach the backend). */
    /** The intent of the screen that the activity started last, checked to be of the given type. */
    protected static Intent startedScreen(Activity from, Class<? extends Activity> type) {
        // Matches the component's class name only, so a wrong target fails naming both classes
        // instead of failing on a missing extra later.
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Chooses the entry at index in the open options picker and confirms it. */
    protected void pick(int index) {
        // The options picker is taken to be the latest dialog. Its decor view is searched
        // depth-first for the first NumberPicker.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        first(root, NumberPicker.class).setValue(index);
        // The bar is the parent of the first Button found depth-first, so the cancel and submit
        // buttons must share one parent.
        ViewGroup bar = (ViewGroup) first(root, Button.class).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // the submit button ends the bar
        settle();
    }

    /** Waits until the images hold a picture: Picasso sends its answers after a delay of the (virtual) clock. */
    protected void waitForImages(ImageView... images) {
        waitFor(() -> {
            // Each check moves the virtual clock 250 ms. Without this, Picasso's delayed answers
            // never arrive and waitFor would time out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (ImageView image : images) {
                if (image.getDrawable() == null) return false;
            }
            return true;
        });
    }

    /** Row i of a list as its adapter makes it (the adapters bind the row taps there). */
    protected static View row(ListView list, int i) {
        // A null convertView builds a fresh row on every call. Row clicks only reach the adapter's
        // handlers through such a row.
        return list.getAdapter().getView(i, null, list);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
