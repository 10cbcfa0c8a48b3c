/*
 * Loads one advertisement article by content id and shows it in a WebView. onCreate registers for
 * network changes, shows the loading layout, reads the "contentid" extra, starts GetAdvXqTask and
 * schedules an eight-second check. The task calls the remote getContentByID method in the
 * background. onPostExecute then parses the JSON reply, rewrites image paths, loads the HTML and
 * sets mIsLoaded. If mIsLoaded is still false when the check fires, the task is cancelled and a
 * dialog offers to retry or go home.
 */
package com.ralsalia.ntsmk.start;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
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

public class Advertise_xq extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler{
    private RelativeLayout ntsmk_back;
    private TextView  ntsmk_title;
    private GetAdvXqTask getadvxq;
    private WebView adv_web_content;
    private String contentid;
    /**
     * Both the task and the timeout check run this flag on the main thread: onPostExecute sets it
     * and the delayed runnable reads it, so it decides whether the timeout dialog appears.
     */
    private boolean mIsLoaded=false;
    private final int TIME_DELAY=8000;
    private LinearLayout LinearLayout_without_data;// 加载
    private Handler mHandler1;
    private Dialog dlg;//提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_xq);
        NetworkListener.mListeners.add(this);
        initWidgets();
        Bundle bundle =this.getIntent().getExtras();
        contentid=bundle.getString("contentid");
        LogUtil.i("bundle获得", contentid);
        getAdvXq();
        mHandler1 = new Handler();
        mHandler1.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(!mIsLoaded){
                    // cancel(true) tries to interrupt the background call and makes AsyncTask skip
                    // onPostExecute, so a late reply cannot update the screen behind the dialog.
                    getadvxq.cancel(true);
                    CustomDialog_IsOr.Builder build = new CustomDialog_IsOr.Builder(Advertise_xq.this);
                     dlg = build.setMessage("加载超时，是否重新加载")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // onCreate adds this activity to the listeners again, so it is
                                    // removed first to keep a single registration. Running
                                    // onCreate again resets the content view, restarts the task
                                    // and schedules a fresh timeout check.
                                    NetworkListener.mListeners.remove(Advertise_xq.this);
                                    onCreate(null);
                                    arg0.dismiss();
                                }
                            })
                            .setNegativeButton("否",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // 返回至首页
                                    Intent intent = new Intent(
                                            Advertise_xq.this,
                                            MainActivity.class);
                                    // CLEAR_TOP returns to an existing MainActivity and finishes
                                    // the activities above it, this one included.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    arg0.cancel();
                                }
                            }).create();
                    dlg.show();
                }

            }

        }, TIME_DELAY);

    }

    private void initWidgets() {
        ntsmk_back = (RelativeLayout)findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView)findViewById(R.id.ntsmk_title);
        ntsmk_back.setOnClickListener(this);
        adv_web_content = (WebView)findViewById(R.id.adv_web_content);
        LinearLayout_without_data = (LinearLayout) this
                .findViewById(R.id.adv_xq_without_data);
        LinearLayout_without_data.setVisibility(View.VISIBLE);
        WebSettings webSettings =adv_web_content.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);


    }

    private void getAdvXq() {
        getadvxq= new GetAdvXqTask();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        getadvxq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ntsmk_back:
                Intent intent = new Intent(Advertise_xq.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        // On disconnect, the pending request and any timeout dialog are dropped and a toast warns
        // the user. On reconnect, a new task is started and replaces the reference in getadvxq.
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            //如果没网络，则取消请求
            if (getadvxq != null) {
                getadvxq.cancel(true);
            }
            //关闭加载超时的提示框
            if (dlg != null&&dlg.isShowing()) {
                dlg.cancel();
            }

            Toastutil.makeText(Advertise_xq.this, "网络异常，请检查网络设置");
        } else {
            Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
            if (adv_web_content!= null) {
                //有网络获得数据
                getAdvXq();

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes to MainActivity instead of the previous screen, and the event
        // is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Advertise_xq.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkListener.mListeners.remove(this);
        // Removing the pending callbacks keeps the timeout dialog from being built after the
        // activity is destroyed.
        mHandler1.removeCallbacksAndMessages(null);
    }

    public class GetAdvXqTask extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // The request body is a one-field JSON object; for example, contentid 42 gives
                // {"CONTENTID": "42"}.
                params = "{" + "\"CONTENTID\": " + "\"" + contentid + "\""

                        + "}";
                LogUtil.i("获得", contentid);
                methodName = "getContentByID";
                resultString = CallService.queryRemoteInfor(methodName, params);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    LogUtil.i("job", "" + job);
                    String resCode=job.getString("rescode");
                    // rescode "1" means an article is present and "0" means none. Any other code
                    // leaves mIsLoaded false, so the timeout dialog still appears.
                    if(resCode.equals("1")){
                        //请求成功返回数据
                        mIsLoaded=true;
                        JSONArray j=job.getJSONArray("LIST");
                        // Only the first entry of LIST is shown. An empty array throws and is
                        // caught below, leaving the loading layout visible.
                        String date=j.getJSONObject(0).getString("date");
                        String title=j.getJSONObject(0).getString("title");
                        String author=j.getJSONObject(0).getString("author");
                        String content=j.getJSONObject(0).getString("txt");
                        // Relative image paths in the article HTML become absolute addresses on
                        // the content server, and every img tag gets width 100% so pictures fit
                        // the screen width.
                        content=content.replace("/NTSMKAPP/roots/commons/pelletia/", "http://www.cityservice.example/NTSMKAPP/roots/commons/pelletia/");
                        content=content.replace("<img ", "<img  width=\"100%\"");
                        adv_web_content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        ntsmk_title.setText(title);
                        LinearLayout_without_data.setVisibility(View.GONE);
                    }else if(resCode.equals("0")){
                        //返回数据为0，不显示dialog
                        mIsLoaded=true;
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //请求失败
                mIsLoaded=true;
                Toastutil.makeText(Advertise_xq.this, "网络异常，请检查网络设置");
                LinearLayout_without_data.setVisibility(View.GONE);
            }
        }
    }

}
