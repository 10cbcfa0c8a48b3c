/*
 * Shows a message-centre page inside a WebView, inflated from the xxzx layout into the
 * sliding-menu activity. onCreateView inflates the layout, adjusts the activity's sliding menu,
 * enables JavaScript and then calls init. init builds the page URL, which pulls its query string
 * from the fragment arguments or falls back to the stored ID number with empty filters. It then
 * loads that URL and keeps any link the page follows inside the same WebView.
 */
package com.ralsalia.ntsmk.menuFragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 消息中心
 */
public class Xxzx extends Fragment {
    View view, v;
    Dialog dialog;

    ArrayList<String> arraylist = new ArrayList<String>();
    String[] Array;

    WebView webView;

    ImageView xxzx_mune, xxzx_back;
    ListView xxzx_listview;
    List<Map<String, Object>> listItem;
    SimpleAdapter simpleAdapter;

    Handler mhandler;
    String smartCardNo = "", consumeDate = "", consumeTime = "", consumeAmount = "";
    String extrastring;
    String content;
    String pushid;
    String hydm, type, tszt, jylx;

    int pageIndex = 0;
    private boolean mIsLoaded = false;

    // 保存软件的用户配置信息
    private UserInfoSharedPreferences mSPUtil;
    private Handler mHandler1;
    private CustomProgressDialog cusproDialog;
    private final int TIME_DELAY = 8000;

    Context context;


    /**
     * The application instance is used as the context, so it exists before the fragment is
     * attached to an activity.
     */
    public Xxzx() {
        super();
        context = NTSMKApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.xxzx, null);
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
        ((MainActivity) getActivity()).getSlidingMenu().setBehindScrollScale(0.5f);
        webView = (WebView) view.findViewById(R.id.xxzx_webview);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        // init must run after webView is assigned, because it loads the page and sets the client
        // on that field.
        init();
        return view;
    }


    private void init() {
        String zjhm = ConstantUtils.IDCARD;
        Bundle bundle = getArguments();
        // An "extrastring" argument is used verbatim as the query; without arguments the query
        // carries zjhm and leaves hydm, type, tszt and jylx empty.
        if (bundle != null) {
            extrastring = bundle.getString("extrastring");
        } else {
            extrastring = "zjhm=" + zjhm + "&hydm=&type=&tszt=&jylx=";
        }
        // Paging is fixed to the first page of ten items, whatever the query string holds.
        String surl = "http://www.citycard.example/cms//nantong/tuisong/tuisong.html?" + extrastring
                + "&pageIndex=1&pageSize=10";
        // Only the part before '?' is logged, so the query with the ID number stays out of the
        // log; the URL always contains '?', so indexOf never returns -1 here.
        LogUtil.i("surl", surl.substring(0, surl.indexOf('?')));
        webView.loadUrl(surl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

    }

}
