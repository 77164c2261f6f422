/*
 * Hosts a bridge-enabled web view for the merchant page, retries the start address on resume until
 * loading succeeds, and maps the back key to web history.
 */
package hxkj.jgpt.activity.function;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;

import hxkj.jgpt.R;
import hxkj.jgpt.webview.MyWebViewClient;

import wendu.dsbridge.DWebView;

/**
 * 商户营业界面
 */
public class MerchantBActivity extends Activity {

    private DWebView web_view;
    private String main_url = "http://192.168.24.12:8080/";
    private MyWebViewClient myWebViewClient = new MyWebViewClient();

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume until myWebViewClient.isSuccess() reports true, so a failed load
        // gets another try when the user returns.
        if (!myWebViewClient.isSuccess()) {
            web_view.loadUrl(main_url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_b);

        web_view = (DWebView) findViewById(R.id.web_view);
        web_view.setWebChromeClient(new WebChromeClient());
        web_view.setWebViewClient(myWebViewClient);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history first and closes the screen only at its start.
        if (web_view.canGoBack()) {
            web_view.goBack();
        } else {
            finish();
        }
    }
}
