/*
 * WebView client that records whether a page load has finished and logs load errors.
 */
package hxkj.jgpt.webview;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hxkj.jgpt.util.LogUtil;

public class MyWebViewClient extends WebViewClient {
    /**
     * Set true by the first finished page and never reset here, so it stays true after later
     * errors.
     */
    private boolean isSuccess = false;

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view,url);
        isSuccess = true;
        LogUtil.i("onPageFinished");
    }

    /**
     * Only logs the error description and code and leaves isSuccess unchanged. Applies on API 23
     * and up.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        LogUtil.i("onReceivedError" + error.getDescription().toString());
        LogUtil.i("onReceivedError" +error.getErrorCode());
    }

}
