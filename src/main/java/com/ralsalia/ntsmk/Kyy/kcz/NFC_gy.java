/*
 * Shows a fixed web page inside a WebView, with JavaScript on and caching off, so every visit
 * fetches the page again. Links that are followed load in the same WebView, and the back key steps
 * back through the WebView's history before it leaves the activity.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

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
import com.ralsalia.ntsmk.util.LogUtil;

public class NFC_gy extends BaseActivity {
	private WebView webView;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private String wlurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxzhcz_kq);
		wlurl = "http://www.cardservice.example/CVICSECMS//nantong/query/news/NFC_point.html";
		LogUtil.i("wlurl",wlurl);
		webView = (WebView) findViewById(R.id.webView);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("NFC感应区");
		ntsmk_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// 若不设置,默认是不能运行JS的。
		webView.getSettings().setJavaScriptEnabled(true);
		//设置缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// init must run after webView is looked up and its settings are applied; it starts loading
		// the page and installs the client that keeps link clicks in this view.
		init();

	}

	private void init() {
		// 从给定的URL加载并显示网络文档
		webView.loadUrl(wlurl);
		// 启动应用程序内的WebView本身而不是默认的Web浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link itself and returns true, so the system browser is not opened.
				view.loadUrl(url);
				return true;
			}
		});
	}

	// 使得WebView具有返回键事件，当我们在WebView里按手机返回键时，默认是关闭我们的activity，而不是像浏览器那样可以返回。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) { // 如果有上一个页面
				webView.goBack(); // 执行后退
				return true;
			}
			// 因为这里改写了Back键，所以要处理默认的过程
			onBackPressed();
			// Returns true because the back key has already been handled, either by going back in
			// the WebView or by onBackPressed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
