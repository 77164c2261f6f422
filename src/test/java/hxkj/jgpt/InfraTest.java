package hxkj.jgpt;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfraTest {
    @Test
    public void runs() {
        assertNotNull(RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
