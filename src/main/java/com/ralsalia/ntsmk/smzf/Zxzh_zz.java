/*
 * Shows a transfer page inside a WebView. onCreate reads the "des" extra, enables JavaScript, sets
 * the title and calls init, which builds the page address from des and the shared UUID and then
 * loads it. The on-screen back bar and the hardware back key both step back through the WebView
 * history first, and leave the screen only when no history is left. The activity adds itself to
 * NetworkListener in onCreate and removes itself in onDestroy, so onNetChange can mark the app
 * offline and warn the user only while the activity is alive.
 */
package com.ralsalia.ntsmk.smzf;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

public class Zxzh_zz extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler {
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title,zz_to;
	private String des;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxzh_zz);
		// getExtras returns null when the starting intent carries no extras, so callers must put
		// "des" in the intent.
		Bundle bundle = getIntent().getExtras();
		des =bundle.getString("des");
		NetworkListener.mListeners.add(this);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("N.支付转账");
		init();
		ntsmk_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			if (webView.canGoBack()) {
				this.webView.goBack();
			} else {
				onBackPressed();
			}
			break;

		default:
			break;
		}
	}
	private void init() {
		String uuid	= ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String surl="http://www.cityservice.example/CVICSECMS//nantong/scanQRTransfer/transferUI.html?des="+ des + "&uuid="+uuid;
					LogUtil.i("surl", surl);
					webView.loadUrl(surl);
					// Returning true after loading the link in this same view keeps followed links
					// inside this WebView rather than handing them to another app, so canGoBack
					// covers those pages too.
					webView.setWebViewClient(new WebViewClient(){
			              public boolean shouldOverrideUrlLoading(WebView view, String url) {
			                  view.loadUrl(url);
			                  return true;
			          }
			      });	
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) { 


		// The back key is consumed in both branches, so the default key handling never runs for
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				this.webView.goBack();
				return true;

			}else{
				onBackPressed();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event); 
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			// This clears the app-wide network flag. The connected branch only logs and does not
			// set the flag back.
			NTSMKApplication.mNetWorkState = false;
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	
	}
	
}
