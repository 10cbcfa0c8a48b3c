/*
 * Shows the bus QR-scan web page in a WebView. The page URL is built from the intent's "des" extra
 * plus the stored ID number and user UUID as query parameters. JavaScript is enabled and caching
 * is off. Links open inside the same WebView, and the back key walks back through the WebView's
 * history before leaving the activity.
 */
package com.ralsalia.ntsmk.smzf;

import android.annotation.SuppressLint;
import android.os.Build;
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

/**
 * <p>公交扫码</p>
 */
public class Gj_sm extends BaseActivity {

    private WebView webView;

    private String wlurl;
    private String des;
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxzhcz_kq);
        // The intent must carry extras. des is appended to the URL as given, without URL-encoding.
        des = getIntent().getExtras().getString("des");
        wlurl = "http://www.transitcard.example/CVICSECMS//nantong/scanQRTransfer/bustransferresult.html?des=" + des + "&sfzh="
                + ConstantUtils.IDCARD + "&uuid=" + ConstantUtils.UUID + "&mchId=900004";

        LogUtil.i("wlurl", wlurl);

        webView = (WebView) findViewById(R.id.webView);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("公交扫码");
        ntsmk_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        //声明WebSettings子类
        WebSettings webSettings = webView.getSettings();
        //设置JS允许
        webSettings.setJavaScriptEnabled(true);

        // The autoplay setting is applied only when the reported SDK version is above 17. A
        // version that fails to parse counts as 0 and skips it.
        if (getSDKVersionNumber() > 17) {
            // 允许媒体无需用户手势即可播放
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //不使用缓存
        init();
    }

    /**
     * 获取sdk版本号
     *
     * @return
     */
    public static int getSDKVersionNumber() {
        // Parses the string field Build.VERSION.SDK. If that string is not numeric, the result
        // falls back to 0.
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
            LogUtil.i("sdkVersion", "" + sdkVersion);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * 加载网页
     */
    private void init() {
        // 加载需要显示的网页
        webView.loadUrl(wlurl);
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL in this same view and returning true keeps every link inside the
            // WebView instead of handing it to a browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前WebView中打开链接
                view.loadUrl(url);
                return true;
            }
        });
    }


    //设置回退,覆盖Activity类的onKeyDown方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history. Only when there is no earlier page does
        // it leave the screen. Both branches consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();   //goBack()表示返回webView的上一页面
                return true;
            } else {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown so it stops loading once the
        // screen is gone.
        webView.destroy();
    }

}
