/*
 * Loads one activity article by the "contentid" extra and shows its title, author, date and HTML
 * body in a WebView. The request runs in GetZxhdXqTask, and its onPostExecute fills the views on
 * the main thread. An 8-second one-shot check offers a reload when no response has been handled.
 * It also reacts to network changes: a disconnect cancels the request and a reconnect requests the
 * article again.
 */
package com.ralsalia.ntsmk.Zxgg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;

import org.json.JSONArray;
import org.json.JSONObject;

public class Zxhd_xq extends BaseActivity implements View.OnClickListener, NetworkListener.EventHandler {
    private TextView zxgg_xq_title;
    private TextView zxgg_xq_author;
    private TextView zxgg_xq_time;
    private WebView zxgg_web_content;
    private String contentid;
    private LinearLayout LinearLayout_without_data;
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;
    private Dialog dlg;
    private boolean mIsLoaded = false;//是否加载完成：主要用作超时重新加载
    private Handler mHandler1;// 超时重新加载
    private final int TIME_DELAY = 8000;// 超时重新加载时间
    private GetZxhdXqTask getzxhdxq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added without a duplicate check. The reload path removes the listener before calling
        // onCreate again.
        NetworkListener.mListeners.add(this);
        setContentView(R.layout.activity_bmtd_gg_zxgg_xq);
        initWidgets();
        // Expects the extras to carry "contentid", which the list screen puts into the intent.
        Bundle bundle = getIntent().getExtras();
        mHandler1 = new Handler();
        contentid = bundle.getString("contentid");
        LogUtil.i("bundle获得", contentid);
        // Started before the timeout is posted, so getzxhdxq is non-null when the runnable runs.
        getZxhdXq();

        // 超时重新加载
        mHandler1.postDelayed(new Runnable() {
            public void run() {
                if (!mIsLoaded) {
                    getzxhdxq.cancel(true);
                    CustomDialog_IsOr.Builder build = new CustomDialog_IsOr.Builder(
                            Zxhd_xq.this);
                    dlg = build.setMessage("加载超时，是否重新加载")
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // onCreate(null) reruns the layout, the widget setup,
                                            // the request and a new timeout check.
                                            NetworkListener.mListeners.remove(Zxhd_xq.this);
                                            onCreate(null);
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            finish();
                                            dialog.cancel();
                                        }
                                    }).create();
                    dlg.show();

                }
            }
        }, TIME_DELAY);

    }
    private void initWidgets() {
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("最新活动");
        ntsmk_back.setOnClickListener(this);
        zxgg_xq_title = (TextView) findViewById(R.id.zxgg_xq_title);
        zxgg_xq_author = (TextView) findViewById(R.id.zxgg_xq_author);
        zxgg_xq_time = (TextView) findViewById(R.id.zxgg_xq_time);
        zxgg_web_content = (WebView) findViewById(R.id.zxgg_web_content);
        LinearLayout_without_data = (LinearLayout) findViewById(R.id.zxgg_xq_without_data);
        LinearLayout_without_data.setVisibility(View.VISIBLE);
        WebSettings webSettings = zxgg_web_content.getSettings();
        // 设置字体大小
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

    }
    /**
     * Builds a new task for each request, since an AsyncTask instance runs only once.
     */
    private void getZxhdXq() {
        getzxhdxq = new GetZxhdXqTask();
        getzxhdxq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ntsmk_back:
                // 点击后退按钮
                onBackPressed();
                break;
        }
    }
    public class GetZxhdXqTask extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // For example {"CONTENTID": "123"}. The id is concatenated in unescaped.
                params = "{\"CONTENTID\": \"" + contentid + "\"}";
                LogUtil.i("获得", contentid);
                methodName = "getContentByID";//根据ID获得文章内容
                resultString = CallService.queryRemoteInfor(methodName, params);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        protected void onPostExecute(final Boolean result) {
            if (result) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    LogUtil.i("job", job + "");
                    String resCode = job.getString("rescode");
                    // "1" means content is present. "0" marks loading as done but shows nothing.
                    // Any other code leaves mIsLoaded false.
                    if (resCode.equals("1")) {
                        mIsLoaded = true;
                        JSONArray j = job.getJSONArray("LIST");
                        // Only the first element of LIST is used. An empty array throws and ends
                        // in the failure toast with the empty-state view still shown.
                        String date = j.getJSONObject(0).getString("date");
                        String title = j.getJSONObject(0).getString("title");
                        String author = j.getJSONObject(0).getString("author");
                        String content = j.getJSONObject(0).getString("txt");
										/*
												 * 此处替换图片路径
												 */
                        content = content
                                .replace("/NTSMKAPP/roots/commons/pelletia/",
                                        "http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/");
                        // Adds width="100%" to every img tag so images scale to the WebView width.
                        content = content.replace("<img ",
                                "<img  width=\"100%\"");

                        zxgg_web_content.loadDataWithBaseURL(null, content,
                                "text/html", "utf-8", null);
                        zxgg_xq_title.setText(title);
                        // A JSON null read with getString comes back as the text "null", which is
                        // shown as the default editor label.
                        if (author.equals("null")) {
                            zxgg_xq_author.setText("发布人：本站编辑");
                        } else {
                            zxgg_xq_author.setText("发布人:" + author);
                        }
                        // Keeps the first 10 characters of date. A shorter string throws inside
                        // the try, leaves the empty-state view showing and toasts the failure.
                        zxgg_xq_time.setText(date.substring(0, 10));
                        LinearLayout_without_data.setVisibility(View.GONE);
                    } else if (resCode.equals("0")) {
                        mIsLoaded = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(Zxhd_xq.this, "最新活动详情获取失败");
                }
            } else {
                // A failed request hides the empty-state view and shows the network toast.
                mIsLoaded = true;
                Toastutil.makeText(Zxhd_xq.this, "网络异常，请检查网络设置");
                LinearLayout_without_data.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            if (getzxhdxq != null) {
                getzxhdxq.cancel(true);
            }
            if (dlg != null && dlg.isShowing()) {
                dlg.cancel();
            }
            Toastutil.makeText(Zxhd_xq.this, "网络异常，请检查网络设置");
        } else {
            Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
            if (zxgg_web_content != null) {
                getZxhdXq();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkListener.mListeners.remove(this);
        // Removes the pending timeout check so the dialog cannot open after the activity is
        // destroyed.
        mHandler1.removeCallbacksAndMessages(null);
        LogUtil.i("getzxhdxq", "true");
        if (getzxhdxq != null) {
            getzxhdxq.cancel(true);
        }

    }

}
