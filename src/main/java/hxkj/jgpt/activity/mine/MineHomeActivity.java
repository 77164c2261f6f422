/*
 * Shows the signed-in user's profile page and sends each tap to the matching account screen.
 * onCreate binds the views and fills in the name, job, masked phone and app version from the
 * HXUser singleton. It also chooses which management section to show from the user's identity and
 * role, and may hide the zhuxiao button after a date check. onResume refreshes the masked phone
 * and the avatar. addClickListener wires each row to open its activity. Changing the avatar,
 * logging out and zhuxiao first ask for confirmation through one shared CustomAlertView. Logout
 * and zhuxiao both clear the stored token and session, then replace MainTabBarActivity's instance
 * with LoginActivity.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.activity.login.LoginActivity;
import hxkj.jgpt.activity.login.ProtocolActivity;
import hxkj.jgpt.customView.CustomAlertView;
import hxkj.jgpt.domain.HXUser;
import hxkj.jgpt.util.AppUtil;
import hxkj.jgpt.util.DateUtils;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;

import java.text.ParseException;
import java.util.Date;

public class MineHomeActivity extends Activity {
    private CircleImageView user_image;
    private TextView user_name_text, tell_text;
    private TextView position_text,version_text;
    private RelativeLayout message_view,phone_bind_view,reset_password_view,feedback_view;

    private RelativeLayout login_out_bt;
    private RelativeLayout zhuxiao_bt;
    private RelativeLayout protocol_view;


    private RelativeLayout government_subordinate_manage_view;
    private RelativeLayout staff_manage_view;
    private RelativeLayout merchant_review_view;
    private RelativeLayout manage_place_view;

    /**
     * Section containers whose visibility is set once in onCreate from identity and roleid; the
     * rows inside them keep their listeners even while hidden.
     */
    private LinearLayout government_sub_manage_view;
    private LinearLayout merchant_sub_manage_view;


    /**
     * One dialog helper shared by the avatar, logout and zhuxiao prompts; it is built in onCreate,
     * so addClickListener must run after it.
     */
    private CustomAlertView customAlertView;


    /**
     * Reads HXUser again on every resume, so a phone or avatar changed on another screen shows up
     * when the user returns here.
     */
    protected void onResume() {
        showTell(HXUser.getUser().getMobile());
        ImageUtil.loadImg(this, HXUser.getUser().getAvatar(), user_image, true);
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_home);
        user_image = (CircleImageView) findViewById(R.id.user_image);
        user_name_text = (TextView)findViewById(R.id.user_name_text);
        position_text = (TextView)findViewById(R.id.position_text);
        tell_text = (TextView)findViewById(R.id.tell_text);
        version_text = (TextView)findViewById(R.id.version_text);

        message_view = (RelativeLayout) findViewById(R.id.message_view);
        phone_bind_view = (RelativeLayout) findViewById(R.id.phone_bind_view);
        reset_password_view = (RelativeLayout) findViewById(R.id.reset_password_view);
        feedback_view = (RelativeLayout) findViewById(R.id.feedback_view);

        login_out_bt = (RelativeLayout) findViewById(R.id.login_out_bt);
        zhuxiao_bt = (RelativeLayout) findViewById(R.id.zhuxiao_bt);

        government_sub_manage_view = (LinearLayout) findViewById(R.id.government_sub_manage_view);
        merchant_sub_manage_view = (LinearLayout) findViewById(R.id.merchant_sub_manage_view);

        merchant_review_view = (RelativeLayout) findViewById(R.id.merchant_review_view);
        government_subordinate_manage_view = (RelativeLayout) findViewById(R.id.government_subordinate_manage_view);
        staff_manage_view = (RelativeLayout) findViewById(R.id.staff_manage_view);
        manage_place_view = (RelativeLayout) findViewById(R.id.manage_place_view);

        protocol_view = (RelativeLayout) findViewById(R.id.protocol_view);



        // The dialog gets MainTabBarActivity's static instance as its context instead of this
        // activity, so that instance must already exist when this screen is created.
        customAlertView = new CustomAlertView(MainTabBarActivity.getInstance());

        // Has to run after every findViewById above and after customAlertView is built; a field
        // that is still unset here would throw when its listener is attached.
        addClickListener();


        user_name_text.setText(HXUser.getUser().getRealname());
        position_text.setText(HXUser.getUser().getJob_name());
        showTell(HXUser.getUser().getMobile());


        // Adds a "v " prefix to the package version name, so a version name of 1.2.0 is shown as
        // "v 1.2.0".
        version_text.setText("v " +AppUtil.getVersionName(this));


        // Identity -1 shows exactly one section: roleid 12 gets the merchant section and any other
        // roleid gets the government section. Every other identity hides both sections.
        if(HXUser.getUser().getIdentity() == -1){
            if(HXUser.getUser().getRoleid() == 12){
                government_sub_manage_view.setVisibility(View.GONE);
                merchant_sub_manage_view.setVisibility(View.VISIBLE);
            }else{
                government_sub_manage_view.setVisibility(View.VISIBLE);
                merchant_sub_manage_view.setVisibility(View.GONE);
            }
        }else {
            government_sub_manage_view.setVisibility(View.GONE);
            merchant_sub_manage_view.setVisibility(View.GONE);
        }

        // The zhuxiao button is hidden when DateUtils.daysBetween from now to this fixed target
        // returns zero or less. If that call throws ParseException, the catch only prints it and
        // the button keeps the visibility set in the layout.
        Date targetDate = DateUtils.StrToDate("2020-03-23");
        try {
            int betweenDay = DateUtils.daysBetween(new Date(),targetDate);
            if(betweenDay <= 0){
                zhuxiao_bt.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a listener to every row and button found in onCreate. Plain rows start their
     * activity directly; the avatar, logout and zhuxiao actions run only from the dialog's
     * onSuccess callback.
     */
    private void addClickListener(){


        message_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, MessageActivity.class);
                startActivity(it);
            }
        });

        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens if the dialog is dismissed. On confirm, UserImageActivity
                // receives the current avatar URL as "url" and isMine=true.
                customAlertView.show("你需要更换头像吗", "", new CustomAlertView.CustomAlertViewHandle() {
                    @Override
                    public void onSuccess() {
                        Intent it = new Intent(MineHomeActivity.this, UserImageActivity.class);
                        it.putExtra("url", HXUser.getUser().getAvatar());
                        it.putExtra("isMine", true);
                        startActivity(it);
                    }
                });
            }
        });

        phone_bind_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, PhoneBindOneActivity.class);
                startActivity(it);
            }
        });
        reset_password_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, ResetPasswordActivity.class);
                startActivity(it);
            }
        });
        feedback_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, FeedbackActivity.class);
                startActivity(it);
            }
        });
        // Hidden sections take no taps, so in practice these management rows only react for the
        // identity and role combination that made their section visible.
        government_subordinate_manage_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, GovernmentSubManageActivity.class);
                startActivity(it);
            }
        });
        merchant_review_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, MerchantReviewActivity.class);
                startActivity(it);
            }
        });
        // The staff row opens MerchantSubManageActivity, not a separate staff screen.
        staff_manage_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, MerchantSubManageActivity.class);
                startActivity(it);
            }
        });
        manage_place_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, ManagePlaceActivity.class);
                startActivity(it);
            }
        });
        login_out_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertView.show("确认要退出登录吗", "", new CustomAlertView.CustomAlertViewHandle() {
                    @Override
                    public void onSuccess() {
                        // The logout steps run in order. First the token is removed from the
                        // User_info preferences; commit writes synchronously, so the removal is
                        // saved before the app navigates away. Then HttpRequestUtil's token and
                        // the HXUser session are cleared, and pending requests are cancelled.
                        SharedPreferences mySharedPreferences = MineHomeActivity.this.getSharedPreferences("User_info", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.remove("user_token");
                        editor.commit();
                        HttpRequestUtil.clearToken();
                        HXUser.getUser();
                        HXUser.reset();
                        HttpRequestUtil.cancelAll();
                        // Login is started from the main tab activity, and that instance is then
                        // finished, which closes the tab host rather than just this page.
                        Intent it = new Intent(MainTabBarActivity.getInstance(), LoginActivity.class);
                        MainTabBarActivity.getInstance().startActivity(it);
                        MainTabBarActivity.getInstance().finish();
                    }
                });
            }
        });
        zhuxiao_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is the detail line under the question. The confirm path is
                // the same as logout except for the extra preference write.
                customAlertView.show("确认要注销账号吗", "注销工作将会再3个工作日内完成", new CustomAlertView.CustomAlertViewHandle() {
                    @Override
                    public void onSuccess() {

                        SharedPreferences mySharedPreferences = MineHomeActivity.this.getSharedPreferences("User_info", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.remove("user_token");
                        // Saves the current user_login under "zhuxiaoAccount" in the same
                        // User_info file, in the same commit that removes the token.
                        editor.putString("zhuxiaoAccount",HXUser.getUser().getUser_login());
                        editor.commit();
                        HttpRequestUtil.clearToken();
                        HXUser.getUser();
                        HXUser.reset();
                        HttpRequestUtil.cancelAll();
                        Intent it = new Intent(MainTabBarActivity.getInstance(), LoginActivity.class);
                        MainTabBarActivity.getInstance().startActivity(it);
                        MainTabBarActivity.getInstance().finish();
                    }
                });
            }
        });

        protocol_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MineHomeActivity.this, ProtocolActivity.class);
                startActivity(it);
            }
        });


    }
    /**
     * Shows the number with indices 3 to 6 replaced by '*'; for example "13812345678" becomes
     * "138****5678"; a shorter number (or none) keeps its first 3 characters and masks the rest.
     * The replace result is discarded, so only the loop does the masking.
     */
    private void showTell(String tell) {
        // Math.min clamps both bounds, so a short value such as "12345" gives substring(3, 5)
        // instead of throwing; the loop below still runs over the whole string.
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

}
