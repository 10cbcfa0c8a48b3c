/*
 * Shows a transaction-detail web page inside a WebView. The page URL is built from the ID card
 * number held in ConstantUtils, with the trade type, order and date filters left empty. JavaScript
 * is on, the cache is bypassed, and links open inside the same WebView.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;

public class Zhxq extends BaseActivity {

	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private WebView webView;
	private String wlurl, uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxzhcz_kq);
		uuid = ConstantUtils.UUID;
         // Only the zh parameter carries a value; the other query parameters are sent empty.
         wlurl="http://www.citycard.example/CVICSECMS//nantong/weilai/tradingrecord.html?zh="+ConstantUtils.IDCARD+"&jylx=&order=&startdate=&enddate=";
		LogUtil.i("wlurl",wlurl);
		webView = (WebView) findViewById(R.id.webView);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("明细查询");
		ntsmk_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load come from the network, so the records shown are never
		// stale cached copies.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		init();
	}

	private void init() {
		webView.loadUrl(wlurl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用当前WebView处理跳转
				view.loadUrl(url);
				return true;// true表示此事件在此处被处理，不需要再广播
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes to onBackPressed, the same action as the title bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
