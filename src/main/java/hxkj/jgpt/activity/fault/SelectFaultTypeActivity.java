/*
 * Lets the user pick one of four fault types and reports the choice by posting
 * "SelectFaultTypeNotification" through the NotificationCenter singleton, with a distinct string
 * code for each option, before closing. No result is returned through the activity result
 * mechanism, so the caller only learns the choice if it has registered for that notification name.
 */
package hxkj.jgpt.activity.fault;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.notification.NotificationCenter;

public class SelectFaultTypeActivity extends Activity {

	private TextView title;
	private Button right_bar_bt;
	private Button title_back;
	private LinearLayout fault_type_one_view;
	private LinearLayout fault_type_two_view;
	private LinearLayout fault_type_three_view;
	private LinearLayout fault_type_four_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_fault_type);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("选择故障类型");
		right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
		// The title bar's right button has no use on this screen and is hidden.
		right_bar_bt.setVisibility(View.GONE);
		title_back = (Button) findViewById(R.id.title_back);
		fault_type_one_view = (LinearLayout) findViewById(R.id.fault_type_one_view);
		fault_type_two_view = (LinearLayout) findViewById(R.id.fault_type_two_view);
		fault_type_three_view = (LinearLayout) findViewById(R.id.fault_type_three_view);
		fault_type_four_view = (LinearLayout) findViewById(R.id.fault_type_four_view);
		addClickListener();
	}
	private void addClickListener(){
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back closes the screen without posting, so observers receive nothing when
				// the user cancels.
				finish();
			}
		});
		fault_type_one_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notification is posted before finish(), so observers get the code while this
				// screen is still closing.
				NotificationCenter.getInstance().postNotification("SelectFaultTypeNotification", "100");
				finish();
			}
		});
		fault_type_two_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationCenter.getInstance().postNotification("SelectFaultTypeNotification", "52");
				finish();
			}
		});
		fault_type_three_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationCenter.getInstance().postNotification("SelectFaultTypeNotification", "50");
				finish();
			}
		});
		fault_type_four_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationCenter.getInstance().postNotification("SelectFaultTypeNotification", "3");
				finish();
			}
		});
	}
}
