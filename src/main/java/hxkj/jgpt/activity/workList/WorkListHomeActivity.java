/*
 * Work-order home menu with three tiles, each opening one list screen: pending, in handling, and
 * records. onCreate sets the title, finds the tiles and attaches their listeners, and no other
 * state is kept.
 */
package hxkj.jgpt.activity.workList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;

public class WorkListHomeActivity extends BaseActivity {

    private TextView title;
    private RelativeLayout wait_work_list_bt, workList_handling_bt, record_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_list_home);

        title = (TextView) findViewById(R.id.title);
        title.setText("工单");

        wait_work_list_bt = (RelativeLayout) findViewById(R.id.wait_work_list_bt);
        workList_handling_bt = (RelativeLayout) findViewById(R.id.workList_handling_bt);
        record_bt = (RelativeLayout) findViewById(R.id.record_bt);

        addClickListener();
    }

    /**
     * Each listener starts a new activity without finishing this one, so the back button returns
     * to this menu.
     */
    private void addClickListener(){

        wait_work_list_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the pending list, which loads its own first page in its onCreate.
                Intent it = new Intent(WorkListHomeActivity.this,WaitWorkListActivity.class);
                startActivity(it);
            }
        });

        workList_handling_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(WorkListHomeActivity.this,WorklistHandlingActivity.class);
                startActivity(it);
            }
        });

        record_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(WorkListHomeActivity.this,WorkListRecordActivity.class);
                startActivity(it);
            }
        });

    }
}
