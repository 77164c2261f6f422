/*
 * Shows a read-only detail page for one fault record, received as a serialized SearchFault under
 * the "faultModel" intent extra. onCreate binds the views, attaches the listeners and then calls
 * updateView. updateView copies the record's text fields, maps the fault-type and level codes to a
 * label and an icon, and picks a success layout or a failure layout with feedback and up to two
 * photos. Tapping a photo enlarges it in an overlay, and isShowDetail lets both back buttons close
 * that overlay before closing the screen.
 */
package hxkj.jgpt.activity.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.SearchFault;
import hxkj.jgpt.util.ColorUtil;
import hxkj.jgpt.util.ImageUtil;

public class SearchFaultDetailActivity extends Activity {

    private Button right_bar_bt;
    private Button title_back;
    private TextView title;
    private RelativeLayout fault_num_view;
    private TextView fault_id_text;//故障单号
    private TextView send_order_time_text;//发单时间
    private TextView response_time_text;


    private RelativeLayout goto_time_view;
    private TextView goto_time_text;//维修时间

    private TextView dev_type_text;//型号
    private TextView fault_type_text;//故障类型
    private TextView fault_descrip_text;//故障描述

    private ImageView level_img; //故障级别
    private TextView complete_time_text;//完成时间
    private TextView fault_complete_type_text;//故障完成类型

    private RelativeLayout feedback_view;//反馈
    private TextView feedback_text;//反馈文字


    private ImageView image_one;
    private ImageView image_two;

    private RelativeLayout detail_image_view;
    private ImageView detail_image;
    /**
     * True while the enlarged-photo overlay is visible; back() reads it to choose between hiding
     * the overlay and finishing.
     */
    private boolean isShowDetail = false;

    SearchFault model = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_fault_detail);
        
        // Read before any view is filled; updateView dereferences the model directly, so the
        // activity relies on this extra being present.
        model = (SearchFault) getIntent().getSerializableExtra("faultModel");


        right_bar_bt = (Button)findViewById(R.id.right_bar_bt);
        title_back = (Button)findViewById(R.id.title_back);
        title = (TextView)findViewById(R.id.title);
        title.setText("记录详情");
        fault_num_view = (RelativeLayout)findViewById(R.id.fault_num_view);
        fault_id_text = (TextView)findViewById(R.id.fault_id_text);
        send_order_time_text = (TextView)findViewById(R.id.send_order_time_text);
        response_time_text = (TextView)findViewById(R.id.response_time_text);
        goto_time_text = (TextView)findViewById(R.id.goto_time_text);
        goto_time_view = (RelativeLayout)findViewById(R.id.goto_time_view);
        dev_type_text = (TextView)findViewById(R.id.dev_type_text);
        fault_type_text = (TextView)findViewById(R.id.fault_type_text);
        fault_descrip_text = (TextView)findViewById(R.id.fault_descrip_text);
        level_img = (ImageView)findViewById(R.id.level_img);
        complete_time_text = (TextView)findViewById(R.id.complete_time_text);
        fault_complete_type_text = (TextView)findViewById(R.id.fault_complete_type_text);
        feedback_view = (RelativeLayout)findViewById(R.id.feedback_view);
        feedback_text = (TextView)findViewById(R.id.feedback_text);
        image_one = (ImageView)findViewById(R.id.image_one);
        image_two = (ImageView)findViewById(R.id.image_two);
        detail_image_view = (RelativeLayout)findViewById(R.id.detail_image_view);
        detail_image =  (ImageView) findViewById(R.id.detail_image);
        addClickListener();
        updateView();
    }

   /**
    * Runs once from onCreate, after every view has been bound; nothing refreshes the views later.
    */
   private void updateView(){
       
       fault_id_text.setText(model.getFaultNum());
       send_order_time_text.setText(model.getDistributeTime());
       response_time_text.setText(model.getOrderTime());
       dev_type_text.setText(model.getDevType());
       fault_descrip_text.setText(model.getMemo());
       complete_time_text.setText(model.getRepairTime());

       // Codes arrive as strings. Each of 0 to 9, 50, 52, 54, 56 and 100 sets its own label, and
       // any other code leaves the text as the layout set it.
       switch (model.getFaultType()){

           case "0":
               fault_type_text.setText("视频正常");
               break;
           case "1":
               fault_type_text.setText("视频打不开");
               break;
           case "2":
               fault_type_text.setText("视频偏色");
               break;
           case "3":
               fault_type_text.setText("视频遮挡");
               break;
           case "4":
               fault_type_text.setText("视频冻结");
               break;
           case "5":
               fault_type_text.setText("亮度异常");
               break;
           case "6":
               fault_type_text.setText("用户名或密码错或设备RTSP服务异常");
               break;
           case "7":
               fault_type_text.setText("设备未提供RTSP协议连结");
               break;
           case "8":
               fault_type_text.setText("设备PING不通，网络故障");
               break;
           case "9":
               fault_type_text.setText("提供的ID编号或url有误");
               break;
           case "100":
               fault_type_text.setText("供电故障");
               break;
           case "50":
               fault_type_text.setText("设备故障");
               break;
           case "52":
               fault_type_text.setText("网络故障");
               break;
           case "54":
               fault_type_text.setText("服务器离线");
               break;
           case "56":
               fault_type_text.setText("光纤故障");
               break;
           default:
               break;
       }


       // The level goes from string to int first. Anything outside "0" to "3" stays -1, and the
       // second switch then leaves level_img unchanged.
       int level =-1;
       switch (model.getLevel()){

           case "0":
               level = 0;
               break;
           case "1":
               level = 1;
               break;
           case "2":
               level = 2;
               break;
           case "3":
               level = 3;
               break;
           default:
               break;

       }

       switch (level){
           case 0:
               level_img.setImageResource(R.drawable.yiban);
               break;
           case 1:
               level_img.setImageResource(R.drawable.jinj);
               break;
           case 2:
               level_img.setImageResource(R.drawable.yanz);
               break;
           case 3:
               level_img.setImageResource(R.drawable.tebieyanz);
               break;
           default:
               break;
       }

      // The scan-time row is always made visible for these records.
      goto_time_view.setVisibility(View.VISIBLE);
       goto_time_text.setText(model.getScanTime());

       // Success is decided by an exact match on the status text; any other value takes the
       // failure layout.
       if (model.getRepairStatus().equals("维修成功")){

           feedback_view.setVisibility(View.GONE);
           // Colours are passed as comma-separated RGB strings and converted by ColorUtil.
           fault_complete_type_text.setTextColor(ColorUtil.colorWithRGBString("0,130,0"));
           fault_complete_type_text.setText("维修成功");

       }else {

           fault_complete_type_text.setTextColor(ColorUtil.colorWithRGBString("232,78,78"));
           fault_complete_type_text.setText("维修失败");

           feedback_view.setVisibility(View.VISIBLE);
           feedback_text.setText(model.getFeedback());

            // Each photo view is shown and loaded on its own, and only when its path is non-empty,
            // so either one, both or neither may appear.
            if (model.getPic1().length()>0){
                image_one.setVisibility(View.VISIBLE);
                ImageUtil.loadImg(SearchFaultDetailActivity.this, model.getPic1(), image_one,false);

            }
           if (model.getPic2().length()>0){
               image_two.setVisibility(View.VISIBLE);
               ImageUtil.loadImg(SearchFaultDetailActivity.this,  model.getPic2(), image_two,false);

           }


       }






   }

    /**
     * Shared by the title back button and the system back key: with the overlay open, the first
     * press only hides it, and the next press finishes.
     */
    private void back(){
        if (isShowDetail){

            isShowDetail = false;
            detail_image_view.setVisibility(View.GONE);
            return;
        }

        finish();
    }

    private void addClickListener(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               back();
            }
        });

        right_bar_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        image_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDetailImage(image_one);
            }
        });


        image_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDetailImage(image_two);
            }
        });

        // Tapping anywhere on the overlay hides it and clears the flag, the same as back() does.
        detail_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isShowDetail = false;
                detail_image_view.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Reuses the drawable already held by the tapped thumbnail, so the enlarged view shows exactly
     * what that thumbnail currently displays.
     */
    private void showDetailImage(ImageView image){

        isShowDetail = true;
        detail_image_view.setVisibility(View.VISIBLE);
        detail_image.setImageDrawable(image.getDrawable());

    }

    private void setViewEnabled(boolean enabled){

        right_bar_bt.setEnabled(enabled);
    }

    @Override
    public void onBackPressed() {

        back();

    }
}
