/*
 * Opens a link passed in the launching Intent inside an embedded WebView, with the session uuid,
 * ticket and diff=01 added as query parameters and the Intent's title in the header. Back, from
 * the header button or the hardware key, first steps back through the page history and leaves the
 * screen only when there is none.
 */
package com.ralsalia.ntsmk.futurelife;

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

public class Luobo extends BaseActivity {

	private WebView webView;
	private String wlurl;
	private RelativeLayout back;
	private TextView title;
	private String wtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lunbo);
		Bundle b = this.getIntent().getExtras();
		// Joined with "&", so the passed link is expected to already carry a query string.
		wlurl = b.getString("link") + "&uuid=" + ConstantUtils.UUID + "&ticket=" + ConstantUtils.TICKET + "&diff=01";
		wtitle = b.getString("title");
		webView = (WebView) findViewById(R.id.webView);
		back = (RelativeLayout) findViewById(R.id.future_back);
		title = (TextView) findViewById(R.id.future_title);
		title.setText(wtitle);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (webView.canGoBack()) { // 表示按返回键
					webView.goBack(); // 后退
				} else {
					onBackPressed();
				}
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Pages are always fetched from the network rather than from the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		init();
	}

	private void init() {
		webView.loadUrl(wlurl);
		// 打开网页时不调用系统浏览器， 而是在本WebView中显示
		webView.setWebViewClient(new WebViewClient() {
			// 重写WebViewClient中的shouldOverrideUrlLoading（WebView arg0, String arg1）方法，用于处理WebView在加载网页时的操作：
			@Override
			public boolean shouldOverrideUrlLoading(WebView panelWebView, String url) {

				// Every link followed loads in this same WebView; only the first URL carries the
				// session parameters.
				panelWebView.loadUrl(url);
				return true;
			}
		});
	}

	// 监听到返回按钮点击事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed here, stepping back in the web history when possible.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (webView.canGoBack()) { // 表示按返回键
				webView.goBack(); // 后退
				return true; // 已处理
			} else {
				onBackPressed();
				return true; // 已处理
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
