/*
 * Shows the bank-card binding page in a WebView. init builds the page address from the id card,
 * uuid and ticket in ConstantUtils. If the starting intent carries extras, it also adds the card
 * number and bz=2 and retitles the screen for editing. Links stay inside the WebView. The page's
 * script can call JSInterface to open Bd_bankcard or to run cxdl. The title-bar back button and
 * the back key step through web history before leaving.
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
import com.ralsalia.ntsmk.util.LogUtil;

public class Tj_bankcard extends BaseActivity {

	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private WebView webView;
	private String wlurl;
	private String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxzhcz_kq);

		uuid = ConstantUtils.UUID;
		webView = (WebView) findViewById(R.id.webView);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);

		ntsmk_title.setText("添加银行卡");

		ntsmk_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(webView.canGoBack())
					webView.goBack();
				else
					onBackPressed();
			}
		});

		// Script must be on for the page itself and for the JSInterface calls. LOAD_NO_CACHE makes
		// every load fetch fresh content.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		init();
	}

	private void init() {
		
		Bundle bundle = this.getIntent().getExtras();
		// Any extras bundle selects edit mode, whether or not it holds yhkh.
		if(bundle!=null){
			String yhkh = bundle.getString("yhkh");
			LogUtil.i("yhkh", yhkh);
			wlurl = "https://www.citycard.example/CVICSECMS//nantong/weilai/yhkbd.html?idcard="
					+ ConstantUtils.IDCARD + "&uuid=" + ConstantUtils.UUID
					+ "&ticket="+ConstantUtils.TICKET+"&yhkh="+yhkh+"&bz=2";
			ntsmk_title.setText("修改银行卡");
		}else{
			wlurl = "https://www.citycard.example/CVICSECMS//nantong/weilai/yhkbd.html?idcard="
					+ ConstantUtils.IDCARD + "&uuid=" + ConstantUtils.UUID
					+ "&ticket="+ConstantUtils.TICKET;
		}
		
		// 只记录地址，不记录带票据的参数
		LogUtil.i("wlurl", wlurl.substring(0, wlurl.indexOf('?')));
		webView.loadUrl(wlurl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this view and returning true keeps every followed link inside
				// the WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.addJavascriptInterface(new JavaScriptInterface(), "JSInterface");
	}

	public class JavaScriptInterface {

		JavaScriptInterface() {

		}

		/**
		 * The page script calls these methods on the WebView's bridge thread, not the main thread.
		 */
		@JavascriptInterface
		public void intent() {
			Intent intent = new Intent(Tj_bankcard.this, Bd_bankcard.class);
			// CLEAR_TOP means that if Bd_bankcard is already in the task, the activities above it,
			// this one included, are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		@JavascriptInterface
		public void yddl() {
			cxdl();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Going back in web history consumes the key. Otherwise the activity is left through
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
