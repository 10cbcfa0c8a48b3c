/*
 * Opens the order-status page in a WebView, passing the user's UUID and the entries of
 * ConstantUtils.goodsforpost1 as query parameters. Script on the page can call back through the
 * JSInterface bridge to close this screen or return to FutureLifeMainActivity. Creating the screen
 * also sets ConstantUtils.sxbz to "1".
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;

// 未来生活——查看订单状态
public class FutureLife_orderzt extends BaseActivity {
	private String wlurl;
	private String wtitle;
	private WebView webView;
	String list = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_webview);
		LogUtil.i("goodsforpost1", "" + ConstantUtils.goodsforpost1);
		// Joins goodsforpost1 with commas and no trailing comma, so [a, b, c] gives a,b,c; an
		// empty list leaves list as the empty string.
		for (int i = 0; i < ConstantUtils.goodsforpost1.size(); i++) {
			if (i < ConstantUtils.goodsforpost1.size() - 1) {
				this.list = (this.list + (String) ConstantUtils.goodsforpost1.get(i) + ",");
			} else {
				this.list = (this.list + (String) ConstantUtils.goodsforpost1.get(i));
			}
		}
		ConstantUtils.sxbz = "1";

		LogUtil.i("list", this.list);
		this.wlurl = ("http://www.citycard.example/cms//city/weilai/ddxx.html?uuid=" + ConstantUtils.UUID + "&list="
				+ this.list);
		LogUtil.i("wlurl", this.wlurl);
		this.webView = ((WebView) findViewById(R.id.webView));
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
		init();
	}

	private void init() {
		// Loading an empty document first clears whatever the WebView showed before the real page
		// is requested.
		this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		this.webView.loadUrl(this.wlurl);

		this.webView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Page script sees this object as JSInterface and can only call the two methods marked
		// @JavascriptInterface.
		this.webView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For key code 4, the WebView's own history is popped first, and the activity's back
		// handling runs only when there is nothing left to go back to; either way, the key is
		// consumed.
		if (keyCode == 4) {
			if (this.webView.canGoBack()) {
				this.webView.goBack();
				return true;
			}
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class JavaScriptInterface {
		JavaScriptInterface() {
		}

		@JavascriptInterface
		public void backActivity() {
			FutureLife_orderzt.this.finish();
		}

		@JavascriptInterface
		public void toActivity() {
			// CLEAR_TOP removes the screens above an existing FutureLifeMainActivity instead of
			// stacking a new copy on top.
			Intent intent = new Intent(FutureLife_orderzt.this, FutureLifeMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			FutureLife_orderzt.this.startActivity(intent);
		}
	}
}
