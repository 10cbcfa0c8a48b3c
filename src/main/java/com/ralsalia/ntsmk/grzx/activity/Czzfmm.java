/*
 * Hosts the web page for resetting the payment password in a WebView. onCreate builds the page
 * address from the ID card number and phone in ConstantUtils, enables JavaScript with caching off,
 * and init loads it. The page can call changeActivity through the object registered as Interface
 * to return to Aqgl.
 */
package com.ralsalia.ntsmk.grzx.activity;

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

public class Czzfmm extends BaseActivity {

    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;
    private WebView webView;
    private String uuid;
    private String wlurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxzhcz_kq);

        uuid = ConstantUtils.UUID;
        wlurl = "http://www.citycard.example/CVICSECMS//nantong/weilai/rechangepassword.html?idcard="
                + ConstantUtils.IDCARD
                + "&phone=" + ConstantUtils.SJHM;
        LogUtil.i("wlurl", wlurl);

        webView = (WebView) findViewById(R.id.webView);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("重置N.支付密码");
        ntsmk_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Czzfmm.this.onBackPressed();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        init();

    }

    private void init() {
        webView.loadUrl(wlurl);


        // 覆写shouldOverrideUrlLoading实现内部显示网页
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 表示在当前的WebView加载URL
                view.loadUrl(url);

                return true;
            }
        });

        // Page scripts reach JSInterface under the name Interface, and only its methods annotated
        // with @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JSInterface(), "Interface");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With page history, back steps the WebView back and consumes the key; otherwise
        // onBackPressed runs and the event still goes on to super.onKeyDown.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

            if (webView.canGoBack()) {
                webView.goBack();//goBack()表示返回WebView的上一页面
                return true;
            } else {
                onBackPressed();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    public class JSInterface {

        JSInterface() {
        }

        @JavascriptInterface
        //JavascriptInterface会在js交互中生成接口
        public void changeActivity() {
            Intent intent = new Intent(Czzfmm.this,
                    Aqgl.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an Aqgl already in the task,
            // this one included, so the user lands back on the security menu.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

}
