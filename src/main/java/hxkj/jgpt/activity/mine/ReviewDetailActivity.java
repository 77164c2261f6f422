/*
 * Displays one GameRoomInfo record passed in the "model" intent extra and, depending on its review
 * code, lets a reviewer approve or reject it or lets a merchant resubmit it. onCreate fills the
 * texts and four image slots from the model, then addClickListener wires image zoom, the map link
 * and the pass/no-pass buttons. Approval goes through a confirmation dialog into requestReview,
 * which posts the decision and closes the screen on success; rejection opens FeedbackView instead.
 * The isRequest flag, shared by the buttons, requestReview and onBackPressed, blocks new actions
 * while a post is pending.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.login.AddGameRoomActivity;
import hxkj.jgpt.customView.CustomAlertView;
import hxkj.jgpt.customView.FeedbackView;
import hxkj.jgpt.customView.ShowBigImageView;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.util.CustomAsyncHttpResponseHandler;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDetailActivity extends Activity {
    private Button title_back,no_pass_bt,pass_bt;
    private Button right_bar_bt;
    /**
     * Stays null when no "model" extra was sent; onCreate then skips all population, but the
     * listeners are still attached.
     */
    private GameRoomInfo model=null;
    private TextView title_text,address_text,time_text,no_pass_text,feedback_text;
    private ImageView img_one,img_two,img_three,img_four;
    private ImageView select_loc_bt;
    private RelativeLayout feedback_view;
    private RelativeLayout root_view;
    private LinearLayout commit_view;
    /**
     * Set when requestReview posts and cleared in both callbacks; read by the pass and no-pass
     * buttons and by onBackPressed.
     */
    private boolean isRequest=false;
    /**
     * Read once from the intent with a default of false; it only decides whether a rejected record
     * gets the resubmit button.
     */
    private boolean is_merchant=false;
    private ShowBigImageView showBigImageView;
    private CustomAlertView customAlertView;
    private FeedbackView feedbackView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);
        is_merchant = getIntent().getBooleanExtra("is_merchant",false);
        title_back = (Button)findViewById(R.id.title_back);
        title_back.setText("审核详情");
        root_view = (RelativeLayout)findViewById(R.id.review_detail_activity);
        no_pass_text = (TextView)findViewById(R.id.no_pass_text);
        title_text = (TextView)findViewById(R.id.title_text);
        address_text = (TextView)findViewById(R.id.address_text);
        select_loc_bt = (ImageView)findViewById(R.id.select_loc_bt);
        time_text = (TextView)findViewById(R.id.time_text);
        commit_view = (LinearLayout)findViewById(R.id.commit_view);
        pass_bt = (Button)findViewById(R.id.pass_bt);
        no_pass_bt = (Button)findViewById(R.id.no_pass_bt);
        feedback_view = (RelativeLayout)findViewById(R.id.feedback_view);
        feedback_text = (TextView)findViewById(R.id.feedback_text);
        img_one = (ImageView)findViewById(R.id.img_one);
        img_two = (ImageView)findViewById(R.id.img_two);
        img_three = (ImageView)findViewById(R.id.img_three);
        img_four = (ImageView)findViewById(R.id.img_four);
        showBigImageView = new ShowBigImageView(ReviewDetailActivity.this);
        customAlertView = new CustomAlertView(ReviewDetailActivity.this);
        feedbackView = new FeedbackView(ReviewDetailActivity.this);
        model = getIntent().getParcelableExtra("model");
        if(model!=null){
            // Review code 2 shows the not-passed label and the reviewer feedback, and for a
            // merchant turns the right bar button into a resubmit action.
            if(model.getReview()==2){
                if(is_merchant){
                    // right_bar_bt is looked up only here, so it stays null in every other case
                    // and is not used anywhere else.
                    right_bar_bt = (Button)findViewById(R.id.right_bar_bt);
                    right_bar_bt.setText("重新提交");
                    right_bar_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resubmission opens AddGameRoomActivity in edit mode rather than
                            // registration, passing the same model, and this screen finishes so
                            // Back does not return to it.
                            Intent it = new Intent(ReviewDetailActivity.this,AddGameRoomActivity.class);
                            it.putExtra("is_register",false);
                            it.putExtra("is_edit",true);
                            it.putExtra("model",model);
                            startActivity(it);
                            finish();
                        }
                    });

                }

                no_pass_text.setVisibility(View.VISIBLE);
                feedback_text.setText(model.getFeedback());
                feedback_view.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the hidden views' layout space, so the rest of
                // the page does not shift between states.
                no_pass_text.setVisibility(View.INVISIBLE);
                feedback_view.setVisibility(View.INVISIBLE);
            }

            title_text.setText(model.getName());
            // Address and detail are joined with no separator, e.g. "Main St" and "No. 5" display
            // as "Main StNo. 5".
            address_text.setText(model.getAddress()+model.getAddress_detail());
            time_text.setText(model.getOperate_time());
            // Each of the four slots is handled on its own: a non-empty image string is loaded and
            // an empty one hides that slot, so a record with only img_one and img_two set shows
            // slots one and two and hides three and four.
            if(model.getImg_one().length()>0){
                ImageUtil.loadImg(this, model.getImg_one(), img_one,false);
            }else{
                img_one.setVisibility(View.INVISIBLE);
            }
            if(model.getImg_two().length()>0){
                ImageUtil.loadImg(this, model.getImg_two(), img_two,false);
            }else{
                img_two.setVisibility(View.INVISIBLE);
            }
            if(model.getImg_three().length()>0){
                ImageUtil.loadImg(this, model.getImg_three(), img_three,false);
            }else{
                img_three.setVisibility(View.INVISIBLE);
            }
            if(model.getImg_four().length()>0){
                ImageUtil.loadImg(this, model.getImg_four(), img_four,false);
            }else{
                img_four.setVisibility(View.INVISIBLE);
            }

            // Only review code 0 shows the pass/no-pass bar, so a decision can be made only on
            // records in that state.
            if(model.getReview()==0){
                commit_view.setVisibility(View.VISIBLE);
            }else{
                commit_view.setVisibility(View.INVISIBLE);
            }

        }
        addClickListener();
    }

    private void addClickListener(){

        title_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Each thumbnail opens its current drawable full screen; a hidden slot cannot be tapped,
        // since INVISIBLE views receive no touches.
        img_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigImageView.show(img_one.getDrawable());
            }
        });

        img_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigImageView.show(img_two.getDrawable());
            }
        });

        img_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigImageView.show(img_three.getDrawable());
            }
        });

        img_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigImageView.show(img_four.getDrawable());
            }
        });

        // Passes the model's coordinates, name and address to ShowLocationActivity; it reads model
        // directly, so it depends on the "model" extra having been present.
        select_loc_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ReviewDetailActivity.this, ShowLocationActivity.class);
                it.putExtra("lat", model.getLat());
                it.putExtra("lon", model.getLon());
                it.putExtra("title", model.getName());
                it.putExtra("address", model.getAddress());
                startActivity(it);
            }
        });

        pass_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRequest){
                    ToastUtil.showToast(ReviewDetailActivity.this,"正在请求中");
                }else{
                    // Approval needs confirmation in CustomAlertView; only its onSuccess callback
                    // sends status 1 with empty feedback.
                    customAlertView.show("确认审核通过吗", "", new CustomAlertView.CustomAlertViewHandle() {
                        @Override
                        public void onSuccess() {
                            requestReview(1,"");
                        }
                    });
                }
            }
        });
        no_pass_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRequest){
                    ToastUtil.showToast(ReviewDetailActivity.this,"正在请求中");
                }else{
                    // Rejection posts nothing here; it only opens FeedbackView.
                    feedbackView.showAlertWithModel();
                }
            }
        });

    }

    /**
     * Public, so code outside this class can call it with a status and text. The feedback key is
     * added only for status 2; for status 1 the text argument is ignored. No views are disabled
     * here, so isRequest alone guards against repeats.
     */
    public void requestReview(int status,String input_text){
        String url = "client/merchantReview";
        JSONObject json = new JSONObject();
        try {
            json.put("id", model.getId());
            json.put("status",status);
            if(status == 2){
                json.put("feedback",input_text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        isRequest = true;
        HttpRequestUtil.post(ReviewDetailActivity.this, url, json, new CustomAsyncHttpResponseHandler(new CustomAsyncHttpResponseHandler.AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                isRequest = false;
                String result = null;
                try {
                    result = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("vvv","监管部门对商户经营场地的审核结果="+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // On success the screen simply finishes with no toast; any other state shows
                    // the server message and keeps the screen open for another try.
                    if(resultJson.getString("state").equals("success")){
                        finish();
                    }else{
                        ToastUtil.showToast(ReviewDetailActivity.this,resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Clearing the flag lets the user retry or leave with Back.
                isRequest = false;
                ToastUtil.showToast(ReviewDetailActivity.this, "网络错误");
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // Back is handled only when showBigImageView.onBackPressed returns true; otherwise nothing
        // happens here. While a post is pending the screen stays open and shows a toast; when idle
        // it finishes and then cancels all requests through HttpRequestUtil.
        if(showBigImageView.onBackPressed()){
            if(isRequest){
                ToastUtil.showToast(ReviewDetailActivity.this,"正在请求数据");
            }else{
                finish();
                HttpRequestUtil.cancelAll();
            }
        }
    }
}
