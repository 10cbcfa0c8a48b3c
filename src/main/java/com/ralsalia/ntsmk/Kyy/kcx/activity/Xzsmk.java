/*
 * Loads the logged-in user's bound cards and lists their numbers so one can be picked for
 * querying. onCreate shows a progress dialog, starts getBindCardList and arms an 8-second
 * TimeCount. If that task finds at least one card, it sets cardSHOW, stops the timer and starts
 * GetNewsTask, which makes the same service call again and fills xzsmk_lisitems for the adapter.
 * If no card is bound, a dialog offers Bdsmk; if the timer expires with cardSHOW still false, the
 * task is cancelled and the user may retry or leave. Picking a row stores its number in
 * ConstantUtils.SMKH before opening Kcx.
 */
package com.ralsalia.ntsmk.Kyy.kcx.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Bdsmk;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xzsmk extends BaseActivity implements
        NetworkListener.EventHandler {

    RelativeLayout ntsmk_back;
    TextView ntsmk_title;
    CustomDialog_IsOr.Builder build;
    CustomDialog_IsOr.Builder build2;
    private String[] cardNoTexts = {"NO.2153001500599026",
            "NO.2153001500599026", "NO.2153001500599026"};
    /**
     * The adapter keeps this same list instance; reflashView clears and refills it in place so
     * notifyDataSetChanged shows the new rows.
     */
    private List<Map<String, Object>> xzsmk_lisitems;
    SimpleAdapter adapter;

    private TimeCount time;
    private String idcard;
    private String selectedCardNo;
    private CustomProgressDialog progDialog = null;

    /**
     * Set only once getBindCardList finds a card. TimeCount.onFinish reads it to choose between
     * the retry dialog and simply closing the progress dialog.
     */
    boolean cardSHOW = false;
    private GetNewsTask getNewsTask;
    private getBindCardList BindCardList;
    private String cardlist;
    String defalutkh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcx_xzsmk);

        LinearLayout kcx_xzsmk = (LinearLayout) findViewById(R.id.kcx_xzsmk);
        kcx_xzsmk.setOnTouchListener(this);
        // NetworkListener.mListeners is a static list, so this registration keeps the activity
        // reachable until onDestroy removes it.
        NetworkListener.mListeners.add(this);
        // Read once here; GetNewsTask uses this field rather than its own copy.
        idcard = ConstantUtils.IDCARD;

        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);

        ntsmk_title.setText("卡查询");
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        };

        ntsmk_back.setOnClickListener(listener);
        xzsmk_lisitems = new ArrayList<Map<String, Object>>();

        adapter = new SimpleAdapter(this, xzsmk_lisitems, R.layout.kcx_xzsmk_l,
                new String[]{"xzsmk_kh"}, new int[]{R.id.xzsmk_kh});

        ListView xzsmk_lv = (ListView) findViewById(R.id.xzsmk_lv);
        // Results arrive on the main thread only after onCreate returns, so the adapter is
        // attached below before any rows can be added.
        showProgressDialog();
        CardList();// 调用获取绑定的卡信息列表
        // 8000 ms in total with 1000 ms ticks. onTick is empty, so only the expiry after 8 seconds
        // has an effect.
        time = new TimeCount(8000, 1000);
        time.start();

        xzsmk_lv.setAdapter(adapter);
        xzsmk_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView positions for real rows are never negative, so every tap reads the card
                // number from the same map the adapter displays.
                if (position >= 0) {
                    selectedCardNo = (String) xzsmk_lisitems.get(position).get(
                            "xzsmk_kh");
                    Intent intent = new Intent(Xzsmk.this,
                            Kcx.class);
                    // Kcx gets the chosen card number through this static field, not through
                    // intent extras.
                    ConstantUtils.SMKH = selectedCardNo;
                    LogUtil.i("传给查询页面的市民卡id：", selectedCardNo);
                    LogUtil.i("ConstantUtils.SMKH为：", selectedCardNo);
                    startActivity(intent);
                }
            }
        });

    }

    private void CardList() {
        BindCardList = new getBindCardList();
        BindCardList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showProgressDialog() {
        // When the user is not logged in, no dialog is created and progDialog can stay null;
        // dissmissProgressDialog checks for that.
        if (ConstantUtils.Islogin_flag) {
            progDialog = new CustomProgressDialog(Xzsmk.this,
                    "正在加载");
            progDialog.setCancelable(false);
            progDialog.show();
        }
    }

    private void dissmissProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            try {
                // dismiss can throw if the dialog's window is no longer attached; the exception is
                // only printed.
                progDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void getNews() {
        getNewsTask = new GetNewsTask();
        getNewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onNetChange(boolean netWorkState) {
        // cancel(true) interrupts the worker thread and prevents onPostExecute from running, so a
        // dropped connection leaves the list unchanged. Reconnecting only logs and restarts
        // nothing.
        if (!netWorkState) {
            NTSMKApplication.mNetWorkState = false;
            if (BindCardList != null) {
                BindCardList.cancel(true);
            }

            if (getNewsTask != null) {
                getNewsTask.cancel(true);
            }
            Toastutil.makeText(this, "网络异常，请检查网络设置");
        } else {
            LogUtil.e("NetWorkListener", "连接上了----true??" + netWorkState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkListener.mListeners.remove(this);
        if (time != null) {
            time.cancel();
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millislnFuture, long countDownInterval) {
            super(millislnFuture, countDownInterval);// 参数依次为总时长，和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // If the list has not arrived, the request is cancelled and a retry dialog is shown.
            // Yes repeats the onCreate sequence of progress dialog, new task and restarted timer;
            // No closes the screen.
            if (!cardSHOW) {
                // BindCardList is never null here because onCreate calls CardList before starting
                // the timer.
                BindCardList.cancel(true);
                dissmissProgressDialog();
                build = new CustomDialog_IsOr.Builder(Xzsmk.this);

                build.setMessage("加载超时，是否重新加载")
                        .setPositiveButton("是",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        showProgressDialog();
                                        CardList();
                                        time.start();
                                        dialog.dismiss();
                                    }

                                })
                        .setNegativeButton("否",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                        dialog.cancel();
                                    }
                                }).create().show();
            } else {
                // Reached when cardSHOW is already true; normally the timer is cancelled first, so
                // this branch rarely runs.
                dissmissProgressDialog();
                time.cancel();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    public class getBindCardList extends
            AsyncTask<String, Void, Boolean> {

        String params = "";
        String resultString = "";
        String methodName = "";
        /**
         * Copied when each task object is created, so a retry from the timeout dialog picks up the
         * current session values.
         */
        String idcard = ConstantUtils.IDCARD;
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                methodName = "getBindCardList";
                resultString = CallService.CardService1(methodName, idcard, uuid,
                        ticket, "01");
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
                    String rescode = job.getString("rescode");

                    if (rescode.equals("1")) {
                        JSONArray array = new JSONArray(job
                                .getString("cardList"));
                        LogUtil.i("返回list：", "" + array);
                        dissmissProgressDialog();
                        // isNull(0) is true both for an empty array and for a null first element,
                        // so both count as no bound card.
                        if (array.isNull(0)) {
                            // The timer is stopped so the timeout dialog cannot appear on top of
                            // the bind prompt.
                            time.cancel();
                            build2 = new CustomDialog_IsOr.Builder(
                                    Xzsmk.this);
                            Dialog dlg = build2.setMessage("您未绑卡，是否现在去绑卡？")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(Xzsmk.this,
                                                    Bdsmk.class);
                                            // The dialog is not dismissed and this activity stays
                                            // open beneath Bdsmk.
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    finish();
                                                }
                                            }).create();

                            // Touching outside does not close the dialog; only its two buttons do.
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        } else {
                            // The rows shown come from the second request started here, not from
                            // this array.
                            getNews();
                            cardSHOW = true;
                            time.cancel();
                        }
                    }

                    // For rescode 0 or any unlisted code the timer keeps running with cardSHOW
                    // false, so after 8 seconds the retry dialog still appears. cxdl, for code 4,
                    // is inherited from BaseActivity.
                    if (rescode.equals("0")) {
                        dissmissProgressDialog();
                    } else if (rescode.equals("4")) {
                        cxdl();
                        dissmissProgressDialog();
                        time.cancel();
                    }
                    // A repeated call is harmless because dissmissProgressDialog only dismisses a
                    // dialog that is still showing.
                    dissmissProgressDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class GetNewsTask extends
            AsyncTask<String, Void, Boolean> {

        String params = "";
        String resultString = "";
        String methodName = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {

                // idcard is the activity field set in onCreate; this task declares none of its
                // own.
                LogUtil.i("idcard输入参数", idcard);
                methodName = "getBindCardList";
                resultString = CallService.CardService1(methodName, idcard, uuid,
                        ticket, "01");
                LogUtil.i("resultstring", resultString);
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
                    String rescode = job.getString("rescode");

                    // 1 rebuilds the list from cardList, 0 and 4 show toasts, and other codes
                    // leave the list unchanged.
                    if (rescode.equals("1")) {
                        JSONArray array = new JSONArray(job
                                .getString("cardList"));
                        LogUtil.i("返回list：", "" + array);
                        reflashView(array);
                    } else if (rescode.equals("0")) {
                        Toastutil.makeText(Xzsmk.this, "列表获取失败");
                    } else if (rescode.equals("4")) {
                        Toastutil.makeText(Xzsmk.this, "您的账号在异地登录");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Shown only when the service call threw in doInBackground.
                Toastutil.makeText(Xzsmk.this, "市民卡获取失败");
            }
        }

        private void reflashView(JSONArray job) {
            try {
                // Clearing first makes each load replace the rows instead of appending to them.
                xzsmk_lisitems.clear();
                for (int i = 0; i < job.length(); i++) {

                    Map<String, Object> item = new HashMap<String, Object>();

                    // cardlist is overwritten on each pass, so after the loop it holds the last
                    // card's number.
                    cardlist = job.getJSONObject(i).getString("smkh");

                    LogUtil.i("返回SMKH：", cardlist);

                    item.put("xzsmk_kh", cardlist);
                    xzsmk_lisitems.add(item);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // If an entry lacks smkh, the rows added before it stay and the adapter still
                // refreshes, so the list shows a partial result.
                e.printStackTrace();
                adapter.notifyDataSetChanged();
            }

        }

    }
}
