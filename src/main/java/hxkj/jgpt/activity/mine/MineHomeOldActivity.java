/*
 * An older profile page built on BaseActivity and the User singleton, not HXUser. onCreate binds
 * the views, fills the name, phone, company and department text through updateView, then wires
 * three buttons: avatar edit, password change, and logout behind a DialogUtil confirmation.
 * onResume reloads the picture into both image views. If the user id is empty, it also clears the
 * saved login preferences and sends the app back to LoginActivity.
 */
package hxkj.jgpt.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.activity.login.LoginActivity;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.util.DialogUtil;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ImageUtil;

public class MineHomeOldActivity extends BaseActivity {
	private ImageView user_image, user_sub_img;
	private TextView department_name_text, company_name_text, user_name_text,
			tell_text;
	private RelativeLayout edit_user_img_bt, edit_user_password_bt;
	private Button login_out_bt;

	protected void onResume() {
		super.onResume();
		// The picture is loaded into both the main and the secondary image view, here and again in
		// updateView.
		ImageUtil.loadImg(this, User.getUser().getPic(), user_image, true);
		ImageUtil.loadImg(this, User.getUser().getPic(), user_sub_img, true);
		// An empty id is treated as signed out. This path removes password and id and turns off
		// isRememberPwd and isAutoLogin, which clears more than the logout button does.
		if (User.getUser().getId().equals("")) {
			SharedPreferences mySharedPreferences = MineHomeOldActivity.this
					.getSharedPreferences("User_info", MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.remove("password");
			editor.remove("id");
			editor.putBoolean("isRememberPwd", false);
			editor.putBoolean("isAutoLogin", false);
			editor.commit();
			// 重置登录信息
			User.reset();
			// 停止所有http连接
			HttpRequestUtil.cancelAll();
			// 跳转到登录界面
			Intent it = new Intent(MainTabBarActivity.getInstance(),
					LoginActivity.class);
			MainTabBarActivity.getInstance().startActivity(it);
			MainTabBarActivity.getInstance().finish();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		user_name_text = (TextView) findViewById(R.id.user_name_text);
		tell_text = (TextView) findViewById(R.id.tell_text);
		company_name_text = (TextView) findViewById(R.id.company_name_text);
		department_name_text = (TextView) findViewById(R.id.department_name_text);
		user_image = (ImageView) findViewById(R.id.user_image);
		user_sub_img = (ImageView) findViewById(R.id.user_sub_img);
		edit_user_img_bt = (RelativeLayout) findViewById(R.id.edit_user_img_bt);
		edit_user_password_bt = (RelativeLayout) findViewById(R.id.edit_user_password_bt);
		login_out_bt = (Button) findViewById(R.id.login_out_bt);
		updateView();
		addClickListener();
	}

	/**
	 * Runs only from onCreate, so changed text fields show only after the activity is recreated;
	 * onResume refreshes the pictures alone.
	 */
	private void updateView() {
		user_name_text.setText(User.getUser().getRealname());
		tell_text.setText(User.getUser().getMphone());
		company_name_text.setText(User.getUser().getOname());
		department_name_text.setText(User.getUser().getD_name());
		ImageUtil.loadImg(this, User.getUser().getPic(), user_image, true);
		ImageUtil.loadImg(this, User.getUser().getPic(), user_sub_img, true);
	}

	private void addClickListener() {
		edit_user_img_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MineHomeOldActivity.this,
						UserImageActivity.class);
				it.putExtra("url", User.getUser().getPic());
				it.putExtra("isMine", true);
				startActivity(it);
			}
		});
		edit_user_password_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MineHomeOldActivity.this,
						ChangePasswordActivity.class);
				startActivity(it);
			}
		});
		login_out_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel callback is empty, so choosing cancel leaves the preferences and
				// session untouched.
				DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences mySharedPreferences = MineHomeOldActivity.this
								.getSharedPreferences("User_info",
										MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences
								.edit();
						// Logout removes only user_token; the saved password and the remember and
						// auto-login flags stay, unlike the empty-id path in onResume.
						editor.remove("user_token");
						editor.commit();
						HttpRequestUtil.clearToken();
						User.reset();
						// 停止所有http连接
						HttpRequestUtil.cancelAll();
						// 跳转到登录界面
						Intent it = new Intent(MainTabBarActivity.getInstance(),
								LoginActivity.class);
						MainTabBarActivity.getInstance().startActivity(it);
						MainTabBarActivity.getInstance().finish();
					}
				};
				// Shows the confirmation dialog; okClick runs the logout steps above and
				// cancelClick does nothing.
				DialogUtil.showNotifyDialog(MineHomeOldActivity.this, okClick,
						cancelClick, "提醒⚠️", "退出登录将会清空用户数据", "确认", "取消");

			}
		});
	}
}
