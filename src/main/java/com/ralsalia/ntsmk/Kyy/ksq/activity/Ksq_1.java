/*
 * Shows a fixed web page inside a WebView under a titled header with two back controls. onCreate
 * sets the layout and stores the page address. initView then binds the views and listeners,
 * enables JavaScript with caching off, and calls init, which loads the page and keeps followed
 * links inside the WebView. The hardware back key walks the WebView's history before leaving,
 * while both on-screen back controls leave at once.
 */
package com.ralsalia.ntsmk.Kyy.ksq.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

public class Ksq_1 extends BaseActivity implements OnClickListener {

	private String wlurl;

	private RelativeLayout ntsmk_back;

	private TextView ntsmk_title;

	private Button back_bn;

	private WebView ksq_web_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksq_1);
		// init() reads this, so it must be set before initView() runs.
		wlurl = "http://www.citycard.example/CVICSECMS//nantong/query/card_query/forbiddenCardOnline.html";
		initView();
	}

	private void initView() {
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("卡申请");
		ntsmk_back.setOnClickListener(this);
		back_bn = (Button) findViewById(R.id.back_bn);
		back_bn.setOnClickListener(this);
		ksq_web_content = (WebView) findViewById(R.id.ksq_web_content);
		ksq_web_content.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each load come from the network rather than the cache.
		ksq_web_content.getSettings().setCacheMode(
				ksq_web_content.getSettings().LOAD_NO_CACHE);
		// Must come after the WebView lookup above, because init() uses ksq_web_content.
		init();
	}

	@Override
	public void onClick(View v) {
		// Both controls skip the WebView history and leave the activity directly; any other id
		// does nothing.
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		case R.id.back_bn:
			onBackPressed();
			break;
		}
	}

	private void init() {

		ksq_web_content.loadUrl(wlurl);
		// Keep link navigation inside this WebView
		ksq_web_content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After following two links, two back presses return to the first page and a third leaves;
		// both branches consume the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ksq_web_content.canGoBack()) {
				ksq_web_content.goBack();
				return true;
			} else {
				onBackPressed();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);

	}
}
