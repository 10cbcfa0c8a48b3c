/*
 * Looks up a card's public-bike borrow and return records and shows them in a paged list. A
 * logged-in user first gets the bound cards from the server under an 8-second timeout
 * (getBindCardList with TimeCount) and picks one from a popup. The query button then runs
 * ticketCheck and getConsumeByType. A user who is not logged in types a card number and an ID
 * number instead, and the button runs checkCardExist, then checkSfzh, then getConsumeByType. The
 * chained tasks share the activity fields bikekh, zjhm, pageindex, pagesize, totalsize, listItems
 * and the cusproDialog progress dialog. XListView load-more requests advance pageindex and append
 * further pages to the list.
 */
package com.ralsalia.ntsmk.busrecord;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.kcx.adapter.SexAdapter1;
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
import com.ralsalia.ntsmk.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共自行车借还记录查询
 */


public class KYY_GgzxcMain extends BaseActivity implements XListView.IXListViewListener, NetworkListener.EventHandler {
    private RelativeLayout ntsmk_back, bike_ret2, bike_retl1, ggzxc_ln;
    private TextView ntsmk_title, bike_jyjl_xian, bike_smkkh1;
    private View view;
    private EditText bike_smkkh, bike_pwd;
    private Button bike_cxbn;
    private PopupWindow popupWindow;
    private ListView listsex;
    private XListView bikejyjl_listview;
    private List<Map<String, Object>> listItems;
    private SimpleAdapter simpleAdapter;
    /**
     * Holds the latest records task, replaced on every query, so that the progress-dialog cancel
     * listener and onNetChange can cancel whichever query is running.
     */
    private getConsumeByType bikecxtask;
    private ticketCheck tick;
    private TimeCount time;
    private getBindCardList BindCardList;
    /**
     * cusproDialog is created lazily by the first query task and then reused by all three query
     * tasks; progDialog exists only on the logged-in path and covers the bound-card load.
     */
    private CustomProgressDialog cusproDialog, progDialog;
    /**
     * Card numbers from getBindCardList, appended on each successful load, and used as the data
     * for the card-selection popup.
     */
    private ArrayList<String> alist = new ArrayList<String>();
    /**
     * All four paging values are kept as strings and parsed with Integer.parseInt in
     * queryMoreNews; pagesize is set to "8" before every first-page query, and totalsize comes
     * from the server's totalSize field.
     */
    private String pageindex, pagesize, bikekh, totalsize;
    /**
     * mHandler posts the delayed onLoad after load-more; mHandler2 is only created on the
     * logged-in path and writes the default card number into the selector.
     */
    private Handler mHandler, mHandler2;
    /**
     * Set to true once the bound-card list has been applied; TimeCount.onFinish reads it to decide
     * between the timeout dialog and a silent stop.
     */
    private boolean cardSHOW = false;
    private String defalutkh, zjhm;
    private checkCardExist cardExist;
    private checkSfzh cp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyy_ggzxc);
        //监听网络变化
        NetworkListener.mListeners.add(this);

        // Must run before CardList, because CardList calls progDialog.isShowing() without a null
        // check, and progDialog is only created when logged in.
        showProgressDialog();
        RelativeLayout R2 = findViewById(R.id.R2);
        R2.setOnTouchListener(this);
        bike_ret2 = findViewById(R.id.bike_ret2);
        //卡号输入
        bike_smkkh = findViewById(R.id.bike_smkkh);
        //卡号选择
        bike_smkkh1 = findViewById(R.id.bike_smkkh1);
        bike_pwd = findViewById(R.id.bike_pwd);
        //查询按钮
        bike_cxbn = findViewById(R.id.bike_cxbn);

        ggzxc_ln = findViewById(R.id.ggzxc_ln);
        bike_jyjl_xian = findViewById(R.id.bike_jyjl_xian);

        //标题返回键
        ntsmk_back = findViewById(R.id.ntsmk_back);
        //标题text
        ntsmk_title = findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("公共自行车借还记录查询");
        bike_retl1 = findViewById(R.id.bike_retl1);
        if (ConstantUtils.Islogin_flag) {
            CardList();
            // 8000 ms total with 1000 ms ticks, so onFinish fires about 8 seconds after start
            // unless the card load cancels the timer first.
            time = new TimeCount(8 * 1000, 1000);//8秒超时，每秒一次
            time.start();
            // This handler is assigned before onCreate returns, while getBindCardList posts its
            // result to the main thread only afterwards, so it exists by the time onPostExecute
            // sends message 1.
            mHandler2 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            bike_smkkh1.setText(defalutkh);
                            break;

                    }
                }
            };
            // Logged-in users choose from their bound cards through the text view, so the
            // free-text card field is hidden.
            bike_smkkh1.setVisibility(View.VISIBLE);
            bike_smkkh.setVisibility(View.GONE);
            bike_jyjl_xian.setVisibility(View.GONE);
        } else {
            bike_ret2.setVisibility(View.VISIBLE);
            bike_jyjl_xian.setVisibility(View.VISIBLE);
        }
        mHandler = new Handler();
        //listview
        bikejyjl_listview = findViewById(R.id.bikejyjl_listview);
        bikejyjl_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listItems = new ArrayList<Map<String, Object>>();
        // Maps the time, type and amount keys to the row views; the amount key is only filled for
        // return rows, so borrow rows leave it unset.
        simpleAdapter = new SimpleAdapter(KYY_GgzxcMain.this, listItems, R.layout.ggzxc_item, new String[]{"bikejyju_time", "lx", "bikejyju_je"}, new int[]{R.id.busjyju_time, R.id.lx, R.id.busjyju_je}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView jie = (TextView) view.findViewById(R.id.busjyju);

                TextView je = (TextView) view.findViewById(R.id.busjyju_je);
                TextView yuan = (TextView) view.findViewById(R.id.busjyju_yuan);
                // reflashView only ever stores 借 or 还 here; each branch sets all three views, so a
                // recycled row never keeps the visibility of the row it last showed.
                String lx = (String) listItems.get(position).get("lx");
                if (lx.equals("借")) {
                    jie.setVisibility(View.VISIBLE);
                    je.setVisibility(View.GONE);
                    yuan.setVisibility(View.GONE);
                } else {
                    if (lx.equals("还")) {
                        jie.setVisibility(View.GONE);
                        je.setVisibility(View.VISIBLE);
                        yuan.setVisibility(View.VISIBLE);
                    }
                }
                return view;
            }
        };

        // Only paging is used: pull-to-refresh is off (onRefresh is empty) and the load-more
        // footer calls onLoadMore.
        bikejyjl_listview.setPullRefreshEnable(false);
        bikejyjl_listview.setPullLoadEnable(true);
        bikejyjl_listview.setXListViewListener(KYY_GgzxcMain.this, 10);
        bikejyjl_listview.setAdapter(simpleAdapter);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;
                    case R.id.bike_smkkh1:
                        showPopupWindowkh(bike_retl1);
                        break;
                    case R.id.bike_cxbn:
                        // Hides the result area and empties the list before a new search;
                        // reflashView makes it visible again once rows arrive.
                        ggzxc_ln.setVisibility(View.GONE);
                        listItems.clear();
                        simpleAdapter.notifyDataSetChanged();
                        if (ConstantUtils.Islogin_flag) {
                            // Spaces are removed so a card number typed or shown in groups still
                            // matches the 19-character pattern below.
                            bikekh = bike_smkkh1.getText().toString().replaceAll(" ", "");
                        } else {
                            bikekh = bike_smkkh.getText().toString().replaceAll(" ", "");
                            zjhm = bike_pwd.getText().toString().replaceAll(" ", "");

                        }
                        // Checks run in order: an empty card number, then a missing ID number
                        // (logged-out only), then the format, so only the first problem found is
                        // reported.
                        if (bikekh.equals("")) {
                            Toastutil.makeText(KYY_GgzxcMain.this, "市民卡卡号不能为空");

                        } else if (ConstantUtils.Islogin_flag == false && zjhm.equals("")) {
                            Toastutil.makeText(KYY_GgzxcMain.this, "证件号码不能为空");

                        } else if ((!bikekh.matches("31048304[0-9]{11}")) && !bikekh.equals("")) {
                            bike_smkkh.setText("");
                            Toastutil.makeText(KYY_GgzxcMain.this, "市民卡卡号格式不正确，请重新输入！");
                        } else {
                            hideKeyboard(v);
                            // This global flag is cleared by onNetChange when the connection
                            // drops, so the query is refused without starting a task.
                            if (NTSMKApplication.mNetWorkState) {
                                if (ConstantUtils.Islogin_flag) {
                                    // Paging restarts at page 1 with 8 rows per page;
                                    // getConsumeByType later reads these fields when it builds its
                                    // request.
                                    pageindex = "1";
                                    pagesize = "8";

                                    tick = new ticketCheck();
                                    tick.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    // Logged-out chain: checkCardExist sets the paging values
                                    // itself before starting checkSfzh.
                                    cardExist = new checkCardExist();
                                    cardExist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                Toastutil.makeText(KYY_GgzxcMain.this, "网络异常，请检查网络设置");

                            }
                        }
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        bike_cxbn.setOnClickListener(listener);
        bike_smkkh1.setOnClickListener(listener);
        // 焦点监听事件
        bike_smkkh.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the empty card field gains focus, it is prefilled with the fixed prefix the
                // format check requires.
                if (hasFocus) {
                    if (bike_smkkh.getText().toString().equals("")) {
                        LogUtil.i("kh_value", bike_smkkh.getText().toString());
                        bike_smkkh.setText("31048304");
                        //光标置尾
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bike_smkkh.setSelection("31048304".length());
                            }
                        }, 10);

                    }
                }
            }
        });
    }

    /**
     * Shows the blocking loading dialog for the bound-card request; on the logged-out path no
     * dialog is created and progDialog stays null.
     */
    private void showProgressDialog() {
        if (ConstantUtils.Islogin_flag) {
            progDialog = new CustomProgressDialog(KYY_GgzxcMain.this, "正在加载");
            progDialog.setCancelable(false);
            progDialog.show();
        }
    }

    private void dissmissProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * Rebuilds the popup on every tap, with alist as its data, so cards added since the last tap
     * are listed.
     */
    private void showPopupWindowkh(View pare_Lin) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Bdsmk.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.sexlist, null);
        listsex = (ListView) view.findViewById(R.id.listsex);
        SexAdapter1 groupAdapter = new SexAdapter1(this, alist);//适配器绑定卡号列表
        listsex.setAdapter(groupAdapter);//绑定ListView

        int width = bike_retl1.getWidth();
        // Width is matched to bike_retl1, the same view used as the anchor, so the list lines up
        // under the card field.
        popupWindow = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background is set along with focusable and outside-touchable, so a tap outside the
        // popup or the back key can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //计算坐标
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int xPos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindow.getWidth() / 2;
        LogUtil.i("coder", "xPos:" + xPos);

        popupWindow.showAsDropDown(pare_Lin, 0, 0);
        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The chosen card number goes into bike_smkkh1, which the query button reads on
                // the logged-in path.
                String other = adapterView.getItemAtPosition(position).toString();
                bike_smkkh1.setText(other);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }//弹出popWindow

    /**
     * Runs a records query for whatever pageindex currently holds; queryMoreNews sets pageindex
     * before calling this.
     */
    private void BusDate() {
        getNews();
    }

    //查询借还记录
    private void getNews() {
        bikecxtask = new getConsumeByType();
        bikecxtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefresh() {
    }

    //加载，请求网络
    @Override
    public void onLoadMore() {
        // The footer is stopped after 2 seconds whatever the request does, so the load-more
        // spinner never waits on the network task.
        queryMoreNews();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    private void queryMoreNews() {
        // Relies on totalsize from an earlier successful query. Example with totalsize 20 and
        // pagesize 8: with 8 rows loaded, 12 remain and pageindex becomes 8/8+1 = 2; with 16
        // loaded, 4 remain and pageindex becomes 3; at 20 the list is complete and only the toast
        // is shown.
        if (Integer.parseInt(totalsize) == listItems.size()) {
            onLoad();
            Toastutil.makeText(KYY_GgzxcMain.this, "没有更多数据了");

        } else if ((Integer.parseInt(totalsize) - listItems.size()) < Integer.parseInt(pagesize)) {
            pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
            BusDate();
        } else if ((Integer.parseInt(totalsize) - listItems.size()) >= Integer.parseInt(pagesize)) {
            pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
            BusDate();
        }
    }

    //加载恢复
    protected void onLoad() {
        // Stops both the refresh and the load-more indicators of the XListView.
        bikejyjl_listview.stopRefresh();
        bikejyjl_listview.stopLoadMore();
    }

    /**
     * Called from onCreate and from the timeout dialog's retry; both are logged-in paths, where
     * progDialog is guaranteed to exist.
     */
    private void CardList() {//查询绑定卡信息
        if (progDialog.isShowing() == false) {
            progDialog.show();
        }
        BindCardList = new getBindCardList();
        BindCardList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Guards the bound-card load: if no card list has been applied when the countdown ends, the
     * request is cancelled and the user can retry or leave.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发

            // cardSHOW is still false when the load failed, is slow, or returned a code other than
            // 1; in each case the pending task is cancelled before the dialog appears.
            if (cardSHOW == false) {
                BindCardList.cancel(true);
                dissmissProgressDialog();
                final Dialog dlg1 = new CustomDialog_IsOr.Builder(KYY_GgzxcMain.this).setMessage("加载超时，是否重新加载").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts the card query and the timer on this same instance.
                        CardList();
                        // start() on an existing CountDownTimer restarts the full 8-second
                        // countdown.
                        time.start();
                        dialog.dismiss();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining a retry closes the activity.
                        finish();
                        dialog.cancel();
                        listItems.clear();
                    }
                }).create();
                dlg1.setCanceledOnTouchOutside(false);
                dlg1.show();

            } else {
                // Reached only if the timer was not cancelled after the cards loaded; it just
                // clears the dialog and stops the timer.
                dissmissProgressDialog();
                time.cancel();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示

        }
    }

    /**
     * Uses the login identity values copied from ConstantUtils when the task object is created,
     * not when the request runs.
     */
    public class getBindCardList extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        String idcard = ConstantUtils.IDCARD;
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;

        protected Boolean doInBackground(String... urls) {
            try {
                methodName = "getBindCardList";
                resultString = CallService.CardService1(methodName, idcard, uuid, ticket, "01");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // When the request throws, nothing is shown here; the loading dialog stays up
                // until TimeCount fires and offers a retry.
                if (result) {
                    JSONObject job = new JSONObject(resultString);
                    String rescode = job.getString("rescode");

                    // Code 1 carries the card list; 0 shows a failure toast; 4 goes to cxdl, which
                    // the existing comment marks as the re-login response.
                    if (rescode.equals("1")) {
                        JSONArray array = new JSONArray(job.getString("cardList"));//截取信息生成array，更具list合成json数组
                        dissmissProgressDialog();
                        LogUtil.i("返回list：", array + "");
                        // JSONArray.isNull is true for an index with no value, so an empty card
                        // list takes this branch; the timer is cancelled so the timeout dialog
                        // does not also appear.
                        if (array.isNull(0)) {
                            time.cancel();
                            Dialog dlg1 = new CustomDialog_IsOr.Builder(KYY_GgzxcMain.this).setMessage("您未绑卡，是否现在去绑卡？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(KYY_GgzxcMain.this, Bdsmk.class);
                                    startActivity(intent);

                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
                            dlg1.setCanceledOnTouchOutside(false);
                            dlg1.show();

                        }
                        // The first card becomes the default selection; mHandler2 writes it into
                        // bike_smkkh1 on the main thread.
                        defalutkh = array.getJSONObject(0).getString("smkh");
                        for (int i = 0; i < array.length(); i++) {


                            alist.add(array.getJSONObject(i).getString("smkh"));


                        }
                        mHandler2.sendEmptyMessage(1);
                        // Marks the cards as loaded and stops the timer, so onFinish will not
                        // offer a reload.
                        cardSHOW = true;
                        time.cancel();

                    } else if (rescode.equals("0")) {
                        Toastutil.makeText(KYY_GgzxcMain.this, "查询失败");
                        dissmissProgressDialog();
                    } else if (rescode.equals("4")) {
                        dissmissProgressDialog();
                        cxdl();//重新登陆异常返回码
                    }
                    // Runs for every response code, so codes outside 0, 1 and 4 still close the
                    // loading dialog.
                    dissmissProgressDialog();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of bike records for bikekh, from a fixed start date up to today; the end
     * date is computed when the task object is created.
     */
    public class getConsumeByType extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        String qsrq = "2011-01-01";
        Calendar calendar = Calendar.getInstance();
        /**
         * Calendar.MONTH counts from zero, hence the +1; %02d pads single-digit months and days to
         * two digits, giving a yyyy-MM-dd string.
         */
        String jzrq = String.format("%d-%02d-%02d",calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        private String showStr = "查询中...";

        /**
         * The shared dialog is shown only for page 1; later pages rely on the list footer, so
         * scrolling does not block the screen.
         */
        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(KYY_GgzxcMain.this, showStr);
            }
            cusproDialog.setCancelable(true);// 设置是否可以按退回键取消
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancels through the field, which points at the newest records task, not
                    // necessarily this instance.
                    bikecxtask.cancel(true);

                }
            });
            if (cusproDialog.isShowing() == false && pageindex.equals("1")) {
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                methodName = "BikeInfo";
                // bikekh, pageindex and pagesize are read from the activity fields at run time, so
                // they reflect the values set by the click handler or by queryMoreNews.
                resultString = CallService.busService2(methodName, bikekh, qsrq, jzrq, pageindex, pagesize);
                LogUtil.d("msg", ">>>>>>>>>>>" + bikekh + qsrq + jzrq + pageindex + pagesize);
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A failed request shows no message here; the dialog is still dismissed below.
            if (result) {
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    String returnCode = job.getString("rescode");
                    LogUtil.i("返回码：", returnCode);

                    // Code 1 carries totalSize and dataList; totalsize is overwritten on each page
                    // and drives queryMoreNews; 0 and 2 show toasts; 4 goes to cxdl.
                    if (returnCode.equals("1")) {
                        totalsize = job.getString("totalSize");
                        LogUtil.i("返回totalsize：", totalsize);
                        JSONArray array = new JSONArray(job.getString("dataList"));
                        reflashView(array);
                    } else if (returnCode.equals("0")) {
                        Toastutil.makeText(KYY_GgzxcMain.this, "查询异常");
                    } else if (returnCode.equals("2")) {
                        Toastutil.makeText(KYY_GgzxcMain.this, "无自行车数据");
                    } else if (returnCode.equals("4")) {
                        cxdl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(KYY_GgzxcMain.this, "网络异常，请检查网络设置");

                }
            }
            // Dismissal runs after every outcome, closing the dialog that ticketCheck or checkSfzh
            // may have left open.
            if (cusproDialog != null) {
                if (cusproDialog.isShowing()) {
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

        }

        /**
         * Turns each JSON record into a row map: an empty qtxx2 marks a borrow, and anything else
         * marks a return with its amount formatted to two decimals, e.g. jyje "1.5" becomes "1.50"
         * and "3" becomes "3.00".
         */
        private void reflashView(JSONArray array) {
            try {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < array.length(); i++) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    String jyje = array.getJSONObject(i).getString("jyje");
                    String jyrq = array.getJSONObject(i).getString("jyrq");
                    if (array.getJSONObject(i).getString("qtxx2").equals("")) {
                        item.put("lx", "借");
                    } else {
                        item.put("lx", "还");
                        item.put("bikejyju_je", new Formatter().format("%.2f", Double.parseDouble(jyje)).toString());
                    }

                    item.put("bikejyju_time", jyrq);
                    list.add(item);
                }
                // Page 1 replaces the list contents; every later page is appended, which keeps
                // listItems.size() in step with the count queryMoreNews uses.
                if (pageindex.equals("1")) {
                    listItems.clear();
                    for (int i = 0; i < list.size(); i++) {
                        listItems.add(list.get(i));
                    }

                } else {

                    for (int i = 0; i < list.size(); i++) {
                        listItems.add(list.get(i));
                    }

                }
                simpleAdapter.notifyDataSetChanged();
                // An empty list after the update means no records at all, shown as a toast;
                // otherwise the result area that the query button hid is shown again.
                if (listItems.size() == 0) {
                    Toastutil.makeText(KYY_GgzxcMain.this, "当前没有借还记录");
                } else {
                    ggzxc_ln.setVisibility(View.VISIBLE);
                    bikejyjl_listview.setFooterDividersEnabled(false);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the login ticket before a logged-in records query: code 10 continues to
     * getConsumeByType, code 9 dismisses the dialog and calls cxdl, and any other code only
     * dismisses the dialog.
     */
    public class ticketCheck extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        private String showStr = "查询中...";

        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(KYY_GgzxcMain.this, showStr);
            }
            cusproDialog.setCancelable(true);// 设置是否可以按退回键取消
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    tick.cancel(true);

                }
            });
            if (cusproDialog.isShowing() == false && pageindex.equals("1")) {
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                methodName = "ticketCheck";
                // uuid and ticket were copied from ConstantUtils when this task was created.
                resultString = CallService.Ticketcheck(methodName, uuid, ticket, "01");
                LogUtil.i("----->", resultString);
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
                    returnCode = job.getString("rescode");
                    LogUtil.i("返回码：", returnCode);

                    // The dialog stays open here; getConsumeByType finds it already showing, does
                    // not show it again, and dismisses it when it finishes.
                    if (returnCode.equals("10")) {
                        bikecxtask = new getConsumeByType();
                        bikecxtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (returnCode.equals("9")) {
                        if (cusproDialog != null && cusproDialog.isShowing()) {
                            try {
                                cusproDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                        cxdl();

                    } else if (cusproDialog != null && cusproDialog.isShowing()) {
                        cusproDialog.dismiss();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (cusproDialog != null && cusproDialog.isShowing()) {
                        cusproDialog.dismiss();
                    }
                    Toastutil.makeText(KYY_GgzxcMain.this, "查询失败");
                }
            } else {
                // A request that threw shows the network toast and closes the dialog.
                Toastutil.makeText(KYY_GgzxcMain.this, "网络异常，请检查网络设置");
                if (cusproDialog != null && cusproDialog.isShowing()) {
                    cusproDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onNetChange(boolean netWorkState) {
        if (!netWorkState) {
            NTSMKApplication.mNetWorkState = false;
            if (cp != null) {
                cp.cancel(true);
            }
            if (bikecxtask != null) {
                bikecxtask.cancel(true);
            }
            if (tick != null) {
                tick.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Toastutil.makeText(KYY_GgzxcMain.this, "网络异常，请检查网络设置");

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

    /**
     * Logged-out first step: confirms the typed card exists. Code 1 sets paging to page 1 of 8
     * rows and starts checkSfzh; code 3 reports an unknown card; other codes show nothing.
     */
    public class checkCardExist extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        /**
         * Read on the main thread when the task is created from the click handler, before the
         * background work starts.
         */
        String kh = bike_smkkh.getText().toString().replaceAll(" ", "");

        protected Boolean doInBackground(String... urls) {
            try {
                methodName = "checkCardExist";
                resultString = CallService.checkCardService(methodName, kh);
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
                    JSONObject json = new JSONObject(resultString);
                    String rescode = json.getString("rescode");
                    if (rescode.equals("1")) {
                        pageindex = "1";
                        pagesize = "8";
                        cp = new checkSfzh();
                        cp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else if (rescode.equals("3")) {
                        Toastutil.makeText(KYY_GgzxcMain.this, "您输入的卡号不存在");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(KYY_GgzxcMain.this, "出现异常");
            }
        }
    }

    /**
     * Logged-out second step: checks the ID number against bikekh. Code 1 starts getConsumeByType
     * and leaves the dialog open for it; codes 0 and 2 show toasts; every other outcome closes the
     * dialog.
     */
    public class checkSfzh extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";
        private String showStr = "查询中...";

        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(KYY_GgzxcMain.this, showStr);
            }
            cusproDialog.setCancelable(true);// 设置是否可以按退回键取消
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cp.cancel(true);
                }
            });
            // Unlike the other query tasks, this one shows the dialog without checking pageindex,
            // since it only runs for a first-page search.
            if (cusproDialog.isShowing() == false) {
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                LogUtil.d("msg", ">>>>>>>>>>>" + bikekh);
                methodName = "checkSfzh";
                // Sends the space-stripped card and ID values stored by the click handler.
                resultString = CallService.queryRemoteInfor3(methodName, bikekh, zjhm);
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
                LogUtil.i("----->", resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @SuppressLint("ShowToast")
        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    returnCode = job.getString("rescode");
                    LogUtil.i("返回码：", returnCode);
                    if (returnCode.equals("0")) {
                        Toastutil.makeText(KYY_GgzxcMain.this, "验证失败");
                        cusproDialog.dismiss();
                    } else if (returnCode.equals("1")) {
                        bikecxtask = new getConsumeByType();
                        bikecxtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (returnCode.equals("2")) {
                        Toastutil.makeText(KYY_GgzxcMain.this, "证件号码不正确");
                        cusproDialog.dismiss();
                    } else {
                        cusproDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cusproDialog.dismiss();
                }
            } else {
                Toastutil.makeText(KYY_GgzxcMain.this, "网络异常，请检查网络设置");
                cusproDialog.dismiss();
            }
        }
    }
}
