/*
 * Shows the assets home screen: it sets the title text, binds the layout's buttons, and makes the
 * server button open SearchAssetsActivity. Only assets_server_bt gets a click listener here;
 * assets_camera_bt is looked up but given no handler in this class.
 */
package hxkj.jgpt.activity.assets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;

public class AssetsHomeActivity extends BaseActivity {

    private TextView title;

    private RelativeLayout assets_server_bt;
    private RelativeLayout assets_camera_bt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_home);

        title = (TextView)findViewById(R.id.title);
        assets_server_bt = (RelativeLayout)findViewById(R.id.assets_server_bt);
        assets_camera_bt = (RelativeLayout)findViewById(R.id.assets_camera_bt);
        title.setText("资产");

        // Listeners are attached only after setContentView and the findViewById lookups, because
        // the button fields are null until then.
        addClickListener();
    }
    //=========================添加点击============================================
    private void addClickListener(){
        assets_server_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(AssetsHomeActivity.this,SearchAssetsActivity.class);
                startActivity(it);
            }
        });
    }
}
