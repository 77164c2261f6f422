/*
 * Static screen that shows the agreement layout, sets its title text in code, and closes when the
 * back button is tapped, returning to whichever screen opened it.
 */
package hxkj.jgpt.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hxkj.jgpt.R;

/**
 * 用户协议和隐私政策
 */
public class ProtocolActivity extends Activity {
    private Button title_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        title_back = (Button) findViewById(R.id.title_back);
        ((TextView) findViewById(R.id.title)).setText("用户协议和隐私政策");

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
