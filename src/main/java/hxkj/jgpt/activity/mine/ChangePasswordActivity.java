/*
 * Lets a user change their password. onCreate binds the title bar, three password fields and the
 * commit button, and addClickListener sends each input either to hiding the keyboard or to commit.
 * commit checks the fields in a fixed order and passes the old and new passwords through
 * RSAUtil.encryptByPublicKey. It then posts them with the user's id to the editPassword endpoint.
 * isRequest and setViewEnabled are shared by commit and the response callbacks, so the fields stay
 * locked and a second submit is refused until the reply arrives. On a status of "1" any remembered
 * password in the User_info preferences is updated and the screen closes.
 */
package hxkj.jgpt.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hxkj.jgpt.R;
import hxkj.jgpt.domain.User;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.RSAUtil;
import hxkj.jgpt.util.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity
{
    private TextView title;
    private Button title_back,right_bar_bt,commit_bt;
    private LinearLayout rootView;
    private EditText old_password_ed, new_password_ed, new_password_two_ed;
    /**
     * Set just before the post is sent and cleared in both onSuccess and onFailure. commit tests
     * it first, so a tap on commit_bt while a request is pending only shows a toast instead of
     * sending a second request.
     */
    private boolean isRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        title = (TextView) findViewById(R.id.title);
        title.setText("修改密码");
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);
        title_back = (Button) findViewById(R.id.title_back);
        rootView = (LinearLayout) findViewById(R.id.activity_change_password);
        old_password_ed = (EditText) findViewById(R.id.old_password_ed);
        new_password_ed = (EditText) findViewById(R.id.new_password_ed);
        new_password_two_ed = (EditText) findViewById(R.id.new_password_two_ed);
        commit_bt = (Button) findViewById(R.id.commit_bt);

        addClickListener();
    }


    private void addClickListener()
    {
        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelKeyboard();
            }
        });
        title_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The screen is finished and HttpRequestUtil.cancelAll is then called, the same
                // two steps onBackPressed takes for the system back key.
                finish();
                HttpRequestUtil.cancelAll();
            }
        });
        old_password_ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Log.i("vvv", "监听键盘" + actionId);
                // IME_NULL is what the Enter key of a hardware keyboard reports, and NEXT or DONE
                // come from the soft keyboard's action key. Returning true marks the action as
                // consumed, so focus does not jump to the next field and the keyboard is hidden
                // instead. The two new-password fields repeat this handler.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    cancelKeyboard();
                    return true;
                }
                return false;
            }
        });
        new_password_ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Log.i("vvv", "监听键盘" + actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    cancelKeyboard();
                    return true;
                }
                return false;
            }
        });
        new_password_two_ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Log.i("vvv", "监听键盘" + actionId);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    cancelKeyboard();
                    return true;
                }
                return false;
            }
        });

        commit_bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                commit();
            }
        });
    }

    private void cancelKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of rootView serves for the whole window, so the keyboard hides
        // whichever field has focus.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * The checks run top to bottom and the first one that fails shows its toast and stops. For
     * example, old "abc", new "x1" and confirm "x2" pass the three empty checks and stop at the
     * mismatch toast.
     */
    public void commit()
    {
        cancelKeyboard();
        if (isRequest)
        {
            ToastUtil.showToast(this, "正在请求");
        } else if (old_password_ed.getText().toString().length() == 0)
        {
            ToastUtil.showToast(this, "请输入旧密码");
        } else if (new_password_ed.getText().toString().length() == 0)
        {
            ToastUtil.showToast(this, "请输入新密码");
        } else if (new_password_two_ed.getText().toString().length() == 0)
        {
            ToastUtil.showToast(this, "请输入确认新密码");
        } else if (!new_password_two_ed.getText().toString().equals(new_password_ed.getText().toString()))
        {
            ToastUtil.showToast(this, "两次输入的密码不一致");
        } else
        {
            String url = "public/index.php/api/android/editPassword";
            RequestParams params = new RequestParams();
            params.put("u_id", User.getUser().getId());
            try
            {
                params.put("old_password", RSAUtil.encryptByPublicKey(this, old_password_ed.getText().toString().getBytes()));
                // getBytes() uses the platform default charset. The confirmation field is sent as
                // the new password, and by this point it equals new_password_ed.
                params.put("new_password", RSAUtil.encryptByPublicKey(this, new_password_two_ed.getText().toString().getBytes()));
            } catch (Exception e)
            {
                e.printStackTrace();
                Log.e("vvv", "修改密码加密错误" + e);
                ToastUtil.showToast(this, "加密错误");
                // If either encryption throws, nothing is sent and isRequest and the fields are
                // left as they were, so commit can simply be tapped again.
                return;
            }
            Log.i("vvvv", "参数=" + params.toString());
            // Fields are locked and isRequest is set before the post starts. Both callbacks undo
            // these two steps; without that, every later commit would stop at the "正在请求" toast.
            setViewEnabled(false);
            isRequest = true;
            ToastUtil.showToast(this, "正在请求");
            HttpRequestUtil.post(url, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    // The form is restored before the body is parsed, so a bad reply still leaves
                    // it usable.
                    setViewEnabled(true);
                    isRequest = false;
                    String result = null;
                    try
                    {
                        result = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Log.i("vvv", "修改密码结果=" + result);
                    JSONObject resultJson;
                    try
                    {
                        resultJson = new JSONObject(result);
                        // Success is a status field whose text is "1". Any other value shows the
                        // server's message field and keeps the screen open. A body that is not
                        // JSON, or that lacks these keys, lands in the JSONException branch.
                        if (resultJson.getString("status").equals("1"))
                        {
                            ToastUtil.showToast(ChangePasswordActivity.this, "修改密码成功");
                            SharedPreferences mySharedPreferences = getSharedPreferences("User_info", Activity.MODE_PRIVATE);
                            // The login screen fills in a remembered password, so that one follows
                            // the change; a user who did not ask for it gets none stored.
                            if (mySharedPreferences.getBoolean("isRememberPwd", false)) {
                                SharedPreferences.Editor editor = mySharedPreferences.edit();
                                editor.putString("password", new_password_two_ed.getText().toString());
                                editor.commit();
                            }
                            finish();
                        } else
                        {
                            ToastUtil.showToast(ChangePasswordActivity.this, resultJson.getString("message"));
                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        ToastUtil.showToast(ChangePasswordActivity.this, "返回数据错误");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    // The form is restored as in onSuccess, so the user can retry after the error
                    // toast.
                    setViewEnabled(true);
                    isRequest = false;
                    ToastUtil.showToast(ChangePasswordActivity.this, "网络错误");
                }
            });
        }
    }

    /**
     * Only the three edit fields are locked. commit_bt stays enabled, and repeat taps are stopped
     * by the isRequest check in commit.
     */
    private void setViewEnabled(boolean isEnable)
    {
        old_password_ed.setEnabled(isEnable);
        new_password_ed.setEnabled(isEnable);
        new_password_two_ed.setEnabled(isEnable);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // super.onBackPressed finishes the activity by default; cancelAll then follows, as with
        // the title-bar back button.
        HttpRequestUtil.cancelAll();
    }
}
