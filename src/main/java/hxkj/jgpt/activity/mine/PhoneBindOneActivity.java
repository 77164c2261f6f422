/*
 * The first step of rebinding a phone number: it shows the current mobile number masked, and its
 * next button opens PhoneBindTwoActivity. It registers with NotificationCenter under
 * Bind_Phone_Success_Notification in onCreate and unregisters in onDestroy. Whenever that
 * notification arrives, it finishes itself.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.notification.CLNotification;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.notification.NotificationHandle;

public class PhoneBindOneActivity extends Activity implements NotificationHandle {
    private Button title_back;
    private Button next_bt;
    private TextView tell_text;

    /**
     * Public so other screens can post under it. The same value is used for addListener,
     * removeListener and the check in receiveNotification, so reassigning it at runtime would
     * break the match between them.
     */
    public static String Bind_Phone_Success_Notification = "Bind_Phone_Success_Notification";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind_one);
        title_back = (Button)findViewById(R.id.title_back);
        title_back.setText("手机绑定");
        next_bt = (Button)findViewById(R.id.next_bt);
        tell_text = (TextView)findViewById(R.id.tell_text);

        showTell(HXUser.getUser().getMobile());

        addClickListener();

        // Registration is paired with removeListener in onDestroy.
        NotificationCenter.getInstance().addListener(this, Bind_Phone_Success_Notification);
    }

    private void addClickListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PhoneBindOneActivity.this, PhoneBindTwoActivity.class);
                startActivity(it);
            }
        });
    }
    /**
     * Masks indices 3 to 6 with '*'; a shorter mobile (or none) keeps its first 3 characters and
     * masks the rest. The replace result is not used.
     */
    private void showTell(String tell) {
        // Bounds are clamped with Math.min, so a mobile shorter than 7 characters does not throw
        // here.
        String tmpTell = tell.substring(Math.min(3, tell.length()), Math.min(7, tell.length()));
        tell.replace(tmpTell, "****");
        String newTell = "";
        for (int i = 0; i < tell.length(); i++) {
            if (i < 3 || i > 6) {
                newTell = newTell + tell.charAt(i);
            } else {
                newTell = newTell + "*";
            }
        }
        tell_text.setText(newTell);
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeListener(this,Bind_Phone_Success_Notification);
        super.onDestroy();
    }

    @Override
    public void receiveNotification(CLNotification notification) {
        // Compares by name, so any other notification delivered to this handler is ignored.
        if(notification.getNotificationName().equals(Bind_Phone_Success_Notification)){
            finish();
        }
    }

}
