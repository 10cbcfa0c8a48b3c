/*
 * Shows the consultation and feedback page in a WebView, passing the user's name, uuid, phone and
 * ID card number from ConstantUtils as query parameters. Links stay inside the WebView. Both the
 * title-bar back area and the hardware back key step back through page history before leaving the
 * screen.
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

public class Feedback extends BaseActivity {

    private WebView webView;
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;
    private String wlurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        wlurl="http://www.citycard.example/CVICSECMS//nantong/zxfk/purchaselist.html?name="
                + ConstantUtils.YHXM + "&uuid=" + ConstantUtils.UUID
                + "&tel=" + ConstantUtils.SJHM
                + "&sfzh=" + ConstantUtils.IDCARD;
        LogUtil.i("wlurl", wlurl);

        webView = (WebView) findViewById(R.id.webView);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("咨询反馈");
        ntsmk_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title-bar back area walks page history first, in the same order onKeyDown
                // uses for the hardware key.
                if (webView.canGoBack()) {
                    webView.goBack();//goBack()表示返回WebView的上一页面
                } else {
                    onBackPressed();
                }

            }
        });

        // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached copies.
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When history exists the key is consumed after goBack; otherwise onBackPressed runs and
        // the event is also passed to super.onKeyDown.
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

}
