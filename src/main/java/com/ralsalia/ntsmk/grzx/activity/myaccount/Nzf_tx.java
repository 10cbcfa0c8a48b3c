/*
 * Shows the account withdrawal page in a WebView. onCreate builds its address from the ID card
 * number, UUID and ticket held in ConstantUtils, then init loads it with JavaScript on and caching
 * off. Links open inside the same WebView. Both the title-bar back button and the hardware back
 * key step back through the page history before leaving the screen. A notice link opens Txxz, and
 * page scripts can call JSInterface.yddl, which runs cxdl.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;

public class Nzf_tx extends BaseActivity {
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private TextView txxz;
	private WebView webView;
	private String wlurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxzhcz_kq);
		// Built once in onCreate, so it uses the values ConstantUtils holds at that moment.
		wlurl="http://www.citycard.example/CVICSECMS//nantong/weilai/txian.html?idcard="
				+ConstantUtils.IDCARD+
				"&uuid="+ConstantUtils.UUID+"&ticket="+ConstantUtils.TICKET;
		webView = (WebView) findViewById(R.id.webView);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("N.账户提现");
		txxz = (TextView) findViewById(R.id.txxz);
		txxz.setVisibility(View.VISIBLE);
		txxz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(Nzf_tx.this,Txxz.class);
				startActivity(intent);
			}
		});
		ntsmk_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView.canGoBack()) {
					webView.goBack();
				}else{
				onBackPressed();
				}
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		init();
	}

	private void init() {
		webView.loadUrl(wlurl);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the link in the same view and returning true keeps navigation inside the
			// app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}
		});
		// The page's JavaScript reaches this object as JSInterface. Only methods marked
		// @JavascriptInterface, here yddl, can be called from the page.
		webView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");
	}

	public class JavaScriptInterface {

		JavaScriptInterface() {
		}

		@JavascriptInterface
		public void yddl() {
			cxdl();
		}
	}
	// 拦截返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back steps through the WebView history and consumes the key. With no history left,
			// it falls back to onBackPressed.
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}else{
					onBackPressed();
				}
			}
			return super.onKeyDown(keyCode, event);
		}
}
