/*
 * Shows the details of one CurrentFault record handed over in the launching Intent under the key
 * "model", and makes no network request of its own. onCreate binds every view first, then wires
 * the back button, and only after that fills the views through updateDevDetailInfo. That method
 * copies the record's getters into labelled or plain text fields and picks an icon from the alert
 * level. The title-bar right button is hidden, and both the back button and the system back key
 * close the screen.
 */
package hxkj.jgpt.activity.repairWorkList;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.domain.CurrentFault;
import hxkj.jgpt.util.HttpRequestUtil;

import java.text.SimpleDateFormat;

public class RepairVaildFaultDetailActivity extends BaseActivity {

    private TextView title;//标题
    private Button title_back;//返回
    private Button right_bar_bt;
    private RelativeLayout rootView;
    private LinearLayout content_view;

    private TextView dev_name_text;//设备名称
    private TextView crossing_name_text;//设备地点
    private TextView fault_time_text;
    private TextView ip_addr_text;
    private TextView brand_text;
    private TextView model_text;
    private TextView valid_time_text;
    private TextView memo_text;
    private TextView assets_description_text;
    private ImageView alert_level_img;

    /**
     * Set once in onCreate from the Intent extra; updateDevDetailInfo dereferences it without a
     * null check, so the launcher must put a CurrentFault under "model" or the screen fails while
     * opening.
     */
    private CurrentFault model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_vaild_fault_detail);

        model = (CurrentFault) getIntent().getSerializableExtra("model");
        title = (TextView) findViewById(R.id.title);
        title_back = (Button) findViewById(R.id.title_back);
        title.setText("故障详情");
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);

        rootView = (RelativeLayout) findViewById(R.id.rootView);
        content_view = (LinearLayout) findViewById(R.id.content_view);
        dev_name_text = (TextView) findViewById(R.id.dev_name_text);
        crossing_name_text = (TextView) findViewById(R.id.crossing_name_text);
        fault_time_text = (TextView) findViewById(R.id.fault_time_text);
        ip_addr_text = (TextView) findViewById(R.id.ip_addr_text);
        brand_text = (TextView) findViewById(R.id.brand_text);
        model_text = (TextView) findViewById(R.id.model_text);
        valid_time_text = (TextView) findViewById(R.id.valid_time_text);
        memo_text = (TextView) findViewById(R.id.memo_text);
        assets_description_text = (TextView) findViewById(R.id.assets_description_text);

        alert_level_img = (ImageView) findViewById(R.id.alert_level_img);

        addClickListener();
        // Runs after all findViewById calls because it writes into every text field and the icon;
        // called earlier, it would hit view fields that are still unassigned.
        updateDevDetailInfo();
    }

    private void addClickListener() {
        //返回
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //更新设备详情信息
    private void updateDevDetailInfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //设备名称
        dev_name_text.setText("设备名称: " + model.getDev_name());
        //设备地点
        crossing_name_text.setText("设备地点: " + model.getCrossing_name());
        //故障时间
        fault_time_text.setText(model.getCreate_time());
        //ip
        ip_addr_text.setText(model.getIp());
        //品牌
        brand_text.setText(model.getBrand());
        //型号
        model_text.setText(model.getModel());
        valid_time_text.setText(model.getValid_time());
        //资产描述
        assets_description_text.setText("资产描述: " + model.getDescription());
        //故障描述
        memo_text.setText("故障描述: " + model.getMemo());
        //按干预等级显示图标
        switch (model.getAlert_level()) {
            case 0:
                alert_level_img.setImageResource(R.drawable.g0);
                break;
            case 1:
                alert_level_img.setImageResource(R.drawable.g1);
                break;
            case 2:
                alert_level_img.setImageResource(R.drawable.g2);
                break;
            case 3:
                alert_level_img.setImageResource(R.drawable.g3);
                break;
            case 4:
                alert_level_img.setImageResource(R.drawable.g4);
                break;
            case 5:
                alert_level_img.setImageResource(R.drawable.g5);
                break;
        }
    }

    /**
     * Closes the screen and then calls HttpRequestUtil.cancelAll, the same back-key handling as
     * the list screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        // 取消全部网络请求
        HttpRequestUtil.cancelAll();
    }
}
