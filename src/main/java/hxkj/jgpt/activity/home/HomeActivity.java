/*
 * Hosts a DWebView page. onCreate clears all WebStorage data and wires the view to a shared
 * MyWebViewClient, and onResume loads the main URL whenever that client does not report success.
 * The back key first asks the page through a bridge handler, then falls back to web history or
 * closes the screen.
 */
package hxkj.jgpt.activity.home;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.util.LogUtil;
import hxkj.jgpt.webview.MyWebViewClient;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class HomeActivity extends BaseActivity {
	private DWebView web_view;
	private String main_url = "http://portal.example/";
	/**
	 * Kept as a field so onResume can query the same client instance that displayInit gave to the
	 * view.
	 */
	private MyWebViewClient myWebViewClient = new MyWebViewClient();
	@Override
	protected void onResume() {
		super.onResume();
		if(!myWebViewClient.isSuccess()){
			web_view.loadUrl(main_url);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		WebStorage.getInstance().deleteAllData();
		displayInit();
	}
	
	private void displayInit(){
		web_view = (DWebView) findViewById(R.id.web_view);
		web_view.setWebChromeClient(new WebChromeClient());
		web_view.setWebViewClient(myWebViewClient);
	}
	
	
	@Override
	public void onBackPressed() {
		// The page answers "0" when it handled the back action itself; otherwise back goes through
		// the web history, and with none left the screen closes
		web_view.callHandler("jumpNewsTypeDetail", null, new OnReturnValue<Object>() {
            @Override
            public void onValue(Object retValue) {
                LogUtil.i("call succeed,return value is "+retValue);
                // String.valueOf turns a null return into "null", so a missing answer is treated
                // like an unhandled back press.
                if(!String.valueOf(retValue).equals("0")){
    				if(web_view.canGoBack()){
    					web_view.goBack();
    				}else{
    					finish();
    				}
    			}
            }
        });
	}
}
