/*
 * Loads the page named by the intent's URL extra and watches its navigations for an OAuth callback
 * URL. When one appears, it copies the oauth_verifier query parameter into the launching intent,
 * returns that intent with RESULT_OK and closes.
 */
package com.landerex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {
	
	Intent mIntent;
	
  /**
   * Finishing on every pause means leaving this screen ends it rather than keeping it in the back
   * stack.
   */
  @Override
  protected void onPause() {
    finish();
    super.onPause();
  }
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.web);
	    mIntent = getIntent();
	    // The launching intent must carry extras, since getExtras() returns null when it has none.
	    String url = (String)mIntent.getExtras().get("URL");
	    WebView webview = (WebView)findViewById(R.id.webview);
	    webview.setWebViewClient(new WebViewClient() {
	    	
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		// OAuth callback: hand the verifier back to the caller
	    		if(url.contains("oauth://t4jsample")) {
	    			String oauth_verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
	    			mIntent.putExtra("oauth_verifier", oauth_verifier);
	    			setResult(RESULT_OK, mIntent);
	    			finish();
	                return true;
	            }
	            // Returning false lets the WebView load every other URL itself.
	            return false;
	        }
	    });
	    webview.loadUrl(url);
	}
}
