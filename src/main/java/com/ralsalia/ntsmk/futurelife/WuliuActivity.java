/*
 * Shows a logistics tracking web page in a WebView, loading the URL passed in the "wlURL" extra
 * with JavaScript on and caching off. Links are opened inside the same view, and the hardware back
 * key walks back through the page history before it leaves the screen.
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

public class WuliuActivity extends BaseActivity {
    private WebView webView;
    private String wlurl;
    private RelativeLayout back;
    private TextView future_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.future_wuliu);
        // The starting intent must carry extras containing "wlURL", because getExtras() is read
        // directly.
        wlurl=this.getIntent().getExtras().getString("wlURL");
        webView=(WebView)this.findViewById(R.id.webView);
        back = (RelativeLayout) findViewById(R.id.future_back);
        future_title=(TextView)findViewById(R.id.future_title);
        future_title.setText("查看物流");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WuliuActivity.this.onBackPressed();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true); //支持JS
        //设置无缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        init();
    }
    private void init(){
        webView.loadUrl(wlurl); //加载网页
        // Loading the URL in this view and returning true keeps navigation inside the app instead
        // of handing links to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转

                return true;

            }
        });


    }
    @Override
    //捕捉回退事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            //历史记录里还有页面时返回上一个页面
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            WuliuActivity.this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }
}
