/*
 * Wraps a caller's simple success and failure callback in the loopj response handler and adds a
 * session check. Every success is first passed to the wrapped callback, and then the body is
 * parsed as JSON. If the state is no_auth or token_expiration, the stored token and user are
 * cleared and MainTabBarActivity is started with the "exist" flag. setParentContext must be called
 * before any response arrives, since the session check uses that context.
 */
package hxkj.jgpt.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.domain.HXUser;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    /**
     * Optional; when null, responses are only checked for session expiry.
     */
    private AsyncHttpResponseHandler handel;

    public void setParentContext(Context parentContext) {
        this.parentContext = parentContext;
    }

    private Context parentContext;

    public CustomAsyncHttpResponseHandler(AsyncHttpResponseHandler asyncHttpResponseHandler) {
        this.handel = asyncHttpResponseHandler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        // Delegation comes before the session check, so the caller's callback still runs on an
        // expired-session response.
        if (handel != null) {
            handel.onSuccess(statusCode, headers, bytes);
        }
        String result = null;
        try {
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // A body that is not a JSON object, or that has no "state" key, throws JSONException
            // and is only logged.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("state").equals("no_auth") ||
                    jsonObject.getString("state").equals("token_expiration")) {
                LogUtil.i("鉴权失败，回到登录页面");
                SharedPreferences mySharedPreferences = parentContext.getSharedPreferences("User_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = mySharedPreferences.edit();
                // Clears the token both from persistent preferences and from HttpRequestUtil, so
                // it is not reused now or after a restart.
                edit.remove("user_token");
                edit.commit();
                HttpRequestUtil.clearToken();
                HXUser.getUser();
                HXUser.reset();
                Intent intent = new Intent(parentContext, MainTabBarActivity.class);
                intent.putExtra("exist", true);
                parentContext.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        if (handel != null) {
            handel.onFailure(statusCode, headers, bytes, throwable);
        }
    }

    /**
     * The callback shape callers implement. Its name shadows the library class inside this file,
     * which is why the superclass is written with its full package.
     */
    public interface AsyncHttpResponseHandler {
        void onSuccess(int status, Header[] headers, byte[] body);

        void onFailure(int status, Header[] headers, byte[] body, Throwable error);
    }
}
