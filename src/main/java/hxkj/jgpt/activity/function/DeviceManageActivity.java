/*
 * Shows the device-management layout and nothing else; no views are looked up and no data is
 * loaded.
 */
package hxkj.jgpt.activity.function;

import android.app.Activity;
import android.os.Bundle;

import hxkj.jgpt.R;

public class DeviceManageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
    }
}
