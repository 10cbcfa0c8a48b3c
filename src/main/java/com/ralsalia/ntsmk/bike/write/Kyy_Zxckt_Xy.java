/*
 * Shows the bike-service agreement page in a WebView and lets the user go on to Kyy_Zxckt_ReadCard
 * only while the agreement box is checked. initView wires the views and calls init, which loads
 * the page and keeps link navigation inside the WebView, and onKeyDown makes the back key step
 * through the WebView's history before it leaves.
 */
package com.ralsalia.ntsmk.bike.write;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.Toastutil;

public class Kyy_Zxckt_Xy extends BaseActivity implements  View.OnClickListener{
	
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private WebView ktzxc_web_content;
	private Button ktzxc_bn;
	private CheckBox ktzxc_xieyi;
	private String wlurl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_ktzxc_xy);
		
		wlurl = "http://www.citycard.example/query/news/bike.html";

		initView();
		
	}
	private void initView() {
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("自行车功能开通");
		ntsmk_back.setOnClickListener(this);
		ktzxc_bn = (Button) findViewById(R.id.ktzxc_bn);
		ktzxc_xieyi = (CheckBox)findViewById(R.id.ktzxc_xieyi);
		// The box starts checked, so tapping the button straight away goes on to the card-reading
		// screen.
		ktzxc_xieyi.setChecked(true);
		ktzxc_bn.setOnClickListener(this);
		ktzxc_web_content = (WebView)findViewById(R.id.ktzxc_web_content);
		// 初始化设置
        WebSettings settings = ktzxc_web_content.getSettings();
        settings.setJavaScriptEnabled(true);
        // 2 is WebSettings.LOAD_NO_CACHE, so the agreement page is fetched from the network each
        // time instead of from the cache.
        ktzxc_web_content.getSettings().setCacheMode(2);
        init();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
        case R.id.ktzxc_bn:
        	if(!ktzxc_xieyi.isChecked()) {
        		Toastutil.makeText(Kyy_Zxckt_Xy.this, "请同意该协议");
        	} else {
        		Intent intent = new Intent(Kyy_Zxckt_Xy.this,Kyy_Zxckt_ReadCard.class);
		        startActivity(intent);
        	}
        	
			break;
			
		}
		
	}
	 private void init() {
		 
		 ktzxc_web_content.loadUrl(wlurl);
		  // Loading the URL here and returning true keeps tapped links inside this WebView and out
		  // of an external browser.
		  ktzxc_web_content.setWebViewClient(new WebViewClient(){  
              @Override  
             public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                 view.loadUrl(url); 
                 return true;  
             }  
         });  
	        
	    }
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				// Back steps through the WebView history first; only when no page is left does it
				// call onBackPressed.
				if (ktzxc_web_content.canGoBack()) {
					ktzxc_web_content.goBack();// goBack()表示返回WebView的上一页面
					return true;
				}else {
					Kyy_Zxckt_Xy.this.onBackPressed();
				}
			}
			return super.onKeyDown(keyCode, event);
		}


}
