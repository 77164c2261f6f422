/*
 * Shows one device read from the Serializable "model" extra: its name, its model type and two
 * images loaded with Picasso, the device photo and its filing document. The back text only closes
 * the page.
 */
package hxkj.jgpt.activity.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.GameDevice;
import hxkj.jgpt.util.LogUtil;

public class DeviceDetailActivity extends Activity {

    private GameDevice model = null;
    private TextView title_back; //返回和标题按钮
    private TextView title_text; //标题
    private TextView dev_code_text; //设备型号
    private ImageView main_img; //设备主体图片
    private ImageView file_img; //设备备案文件图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);

        // Expects the GameDevice that AreaDeviceListActivity or CompanyDetailActivity puts under
        // "model" in gotoDetail.
        model = (GameDevice)this.getIntent().getSerializableExtra("model");

        title_back = (TextView)findViewById(R.id.title_back);
        // The back control also serves as the page's title.
        title_back.setText("设备详情");

        main_img = (ImageView)findViewById(R.id.main_img);
        title_text = (TextView)findViewById(R.id.title_text);
        dev_code_text = (TextView)findViewById(R.id.dev_code_text);
        file_img = (ImageView)findViewById(R.id.file_img);

        title_text.setText(model.getDeviceName());
        dev_code_text.setText("设备型号："+model.getModelType());

        // Any exception thrown while starting an image load (an empty path) is logged and
        // skipped, each load on its own so the other image still loads. Asynchronous load
        // failures are not caught here.
        try {
            // Picasso loads in the background and fills the view when done, so this call returns
            // at once.
            Picasso.with(this).load(model.getDeviceImg()).into(main_img);
        } catch (Exception e) {
            LogUtil.i("加载设备图片异常=="+e);
        }
        try {
            Picasso.with(this).load(model.getAuditFile()).into(file_img);
        } catch (Exception e) {
            LogUtil.i("加载设备图片异常=="+e);
        }

        addClickListener();
    }

    /**
     *  addlistener
     */
    private void addClickListener(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
