/*
 * Stand-in for DSBridge's DWebView (a JavaScript bridge for WebView that no registry here serves):
 * a WebView whose callHandler calls the page's function of that name with the arguments and hands
 * its return value on.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DWebView extends WebView {
    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        JSONArray arguments = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                arguments.put(arg);
            }
        }
        // The page's function is looked up as a global on window; DSBridge's callHandler instead
        // calls a handler the page registered with dsBridge.register, so only this stub finds
        // plain global functions.
        String script = "(function(){var f=window[" + JSONObject.quote(method)
                + "];return typeof f==='function'?f.apply(window," + arguments + "):undefined;})()";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceiveValue(String value) {
                if (handler == null) {
                    return;
                }
                Object result = null;
                try {
                    result = value == null ? null : new JSONTokener(value).nextValue();
                } catch (JSONException e) {
                    result = value;
                }
                handler.onValue((T) (result == JSONObject.NULL ? null : result));
            }
        });
    }
}
