/*
 * Lets a user look up bus ride records for a city card and page through them in a load-more list.
 * A logged-in user's bound cards are fetched first by getBindCardList, under an eight-second
 * TimeCount that offers a retry. The query button then runs ticketCheck, which chains to
 * getConsumeByType. An anonymous user types a card number and an ID number instead, and the chain
 * runs checkCardExist, then checkSfzh, then getConsumeByType. The tasks share request fields
 * (smkh, zjhm, jylx, pageindex, pagesize, totalsize) that the click handler and queryMoreNews set
 * before a task starts, and they share the cusproDialog progress dialog, which the last task in a
 * chain dismisses.
 */
package com.ralsalia.ntsmk.Kyy.jlcx;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener for load-more and as a NetworkListener handler, so
 * connectivity changes can cancel the running query tasks.
 */
public class Kyy_Ggjt extends BaseActivity implements XListView.IXListViewListener, NetworkListener.EventHandler {
    private RelativeLayout ntsmk_back,ggjt_ln,ggjt_ret1,bus_ret3;
    private TextView ntsmk_title,ggjt_xian,bus_smkkh2;
    private EditText bus_smkkh,bus_pwd;
    private Button bus_cxbn;
    private View view;
    private ListView listsex;
    /**
     * Card numbers from the bound-card list, shown in the popup selector; cleared before a retry
     * so numbers are not added twice.
     */
    private ArrayList<String> alist = new ArrayList<String>();
    private PopupWindow popupWindow;

    /**
     * mHandler delays the end of the load-more indicator; mHandler2 is created only for logged-in
     * users and puts the default card number into bus_smkkh2 on the main thread.
     */
    private Handler mHandler,mHandler2;
    private XListView busjyjl_listview;
    /**
     * Backing list of simpleAdapter; it is always changed in place and followed by
     * notifyDataSetChanged, because assigning a new list would detach it from the adapter.
     */
    private List<Map<String, Object>> listItems;
    private SimpleAdapter simpleAdapter;
    /**
     * progDialog covers only the bound-card load and exists only for logged-in users; cusproDialog
     * is created lazily by the first query task and reused by every later one.
     */
    private CustomProgressDialog progDialog,cusproDialog;
    /**
     * Task references are kept so onNetChange, TimeCount and the cancel listeners can cancel them
     * or check their status.
     */
    private Kyy_Ggjt.getConsumeByType buscxtask;
    private Kyy_Ggjt.ticketCheck tick;

    private Kyy_Ggjt.getBindCardList BindCardList;
    private Kyy_Ggjt.checkCardExist cardExist;
    checkSfzh cx;
    /**
     * First card of the bound list, used as the preselected card number.
     */
    private String defalutkh;
    /**
     * Set once the card list has been parsed; TimeCount.onFinish reads it to choose between the
     * retry dialog and a quiet dismiss.
     */
    boolean cardSHOW = false;

    private TimeCount time;//等待超时8s倒计时

    /**
     * Request parameters kept as strings; pageindex, pagesize and totalsize are parsed to int in
     * queryMoreNews, so they must hold digits by the time load-more runs.
     */
    private String smkh, zjhm, jylx, pageindex, pagesize,totalsize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyy_ggjt);
        // Registers for network callbacks; onDestroy removes it, so the static listener list does
        // not keep a destroyed activity.
        NetworkListener.mListeners.add(this);
        // Only logged-in users get progDialog, which CardList below depends on.
        showProgressDialog();//加载时进度Dialog显示
        RelativeLayout R2 = findViewById(R.id.R2);
        R2.setOnTouchListener(this);
        ntsmk_back = findViewById(R.id.ntsmk_back);
        ntsmk_title = findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("公交车乘车记录查询");
        ggjt_xian = findViewById(R.id.ggjt_xian);
        bus_smkkh = findViewById(R.id.bus_smkkh);
        bus_smkkh2 = findViewById(R.id.bus_smkkh2);
        bus_ret3 = findViewById(R.id.bus_ret3);
        bus_pwd = findViewById(R.id.bus_pwd);
        bus_cxbn = findViewById(R.id.bus_cxbn);
        ggjt_ln = findViewById(R.id.ggjt_ln);
        ggjt_ret1 = findViewById(R.id.ggjt_ret1);
        // Logged-in users pick a card from their bound list; the typed card field and the ID field
        // are used only when not logged in.
        if (ConstantUtils.Islogin_flag) {
            // Must come after showProgressDialog, because CardList calls progDialog.isShowing and
            // progDialog is created there.
            CardList();
            // Eight-second watchdog with one-second ticks; if cardSHOW is still false when it
            // ends, a retry dialog appears.
            time = new TimeCount(8000, 1000);
            time.start();
            // Created after the card task starts. That is enough, because onPostExecute runs on
            // the main thread only after onCreate has returned.
            mHandler2 = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            bus_smkkh2.setText(defalutkh);
                            break;

                        default:
                            break;
                    }
                }
            };
            // Shows the card selector and hides the typed card field for logged-in users.
            bus_smkkh2.setVisibility(View.VISIBLE);
            bus_smkkh.setVisibility(View.GONE);
        } else {
            // Anonymous users get the extra ID-number row and its divider.
            bus_ret3.setVisibility(View.VISIBLE);
            ggjt_xian.setVisibility(View.VISIBLE);
        }
        //得到一个Handler对象
        mHandler = new Handler();
        busjyjl_listview = findViewById(R.id.busjyjl_listview);
        // Turns off the overscroll glow so the list's own pull footer is the only overscroll
        // feedback.
        busjyjl_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listItems = new ArrayList<Map<String, Object>>();
        // Each row map supplies the two keys, which fill the time and amount text views of
        // kyy_ggjt_xq_item in the same order.
        simpleAdapter = new SimpleAdapter(this, listItems, // listItems数据源
                R.layout.kyy_ggjt_xq_item,
                new String[] { "busjyju_time", "busjyju_je"}, // 显示的数据，为二维数组的键值
                new int[] { R.id.busjyju_time, R.id.busjyju_je }); // 数据绑定的视图的id
        /**
         * 关闭下拉刷新
         * 开启上拉加载
         */
        busjyjl_listview.setPullRefreshEnable(false);
        busjyjl_listview.setPullLoadEnable(true);
        /**
         * 设置监听事件
         * 设置适配器
         */
        busjyjl_listview.setXListViewListener(this, 10);//接收回调变量-监听
        busjyjl_listview.setAdapter(simpleAdapter);

        // One listener serves the back button, the query button and the card selector, dispatching
        // on view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        // Clears the old rows as the activity goes back.
                        onBackPressed();
                        listItems.clear();
                        break;
                    case R.id.bus_smkkh2:
                        // Opens the card dropdown under the ggjt_ret1 row.
                        showPopupWindowkh(ggjt_ret1);
                        break;
                    case R.id.bus_cxbn:
                        // Hides and empties the old results first, so a failed or empty query
                        // never leaves the previous card's rows on screen.
                        ggjt_ln.setVisibility(View.GONE);
                        listItems.clear();
                        simpleAdapter.notifyDataSetChanged();
                        // Spaces are stripped so card numbers typed or shown with grouping still
                        // match the pattern below.
                        if(ConstantUtils.Islogin_flag)
                            smkh = bus_smkkh2.getText().toString().replaceAll(" ", "");
                        else {
                            smkh = bus_smkkh.getText().toString().replaceAll(" ", "");
                            zjhm = bus_pwd.getText().toString().replaceAll(" ", "");
                        }
                        // Fixed type code passed to getConsumeByType on every query from this
                        // screen.
                        jylx = "06";
                        // Checks run in order: empty card number, then an empty ID number
                        // (anonymous only), then the format. Example: the 8-digit prefix plus 11
                        // digits (19 in all) passes, while 18 digits clears the field and shows
                        // the format message.
                        if(smkh.equals(""))
                            Toastutil.makeText(Kyy_Ggjt.this,
                                    "市民卡卡号不能为空");
                        else if(!ConstantUtils.Islogin_flag&&zjhm.equals(""))
                            Toastutil.makeText(Kyy_Ggjt.this,"证件号码不能为空");
                        else if (smkh.matches("31048304[0-9]{11}") || smkh.equals("")){
                            hideKeyboard(v);
                            // Uses the application-wide connectivity flag, which onNetChange keeps
                            // current.
                            if (NTSMKApplication.mNetWorkState) {
                                if(ConstantUtils.Islogin_flag){
                                    // A new query always starts from page 1 with 10 rows per page;
                                    // ticketCheck then chains to the record fetch.
                                    pageindex = "1";
                                    pagesize = "10";
                                    tick=new ticketCheck();
                                    tick.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }else{
                                    // Anonymous path: checkCardExist reads bus_smkkh itself when
                                    // constructed, then chains to checkSfzh.
                                    cardExist = new checkCardExist();
                                    cardExist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else
                                Toastutil.makeText(Kyy_Ggjt.this,
                                        "网络异常，请检查网络设置");
                        }else{
                            bus_smkkh.setText("");
                            Toastutil.makeText(Kyy_Ggjt.this, "市民卡卡号格式不正确，请重新输入");
                        }
                        break;
                    default:
                        break;
                }

            }

        };

        ntsmk_back.setOnClickListener(listener);
        bus_cxbn.setOnClickListener(listener);
        bus_smkkh2.setOnClickListener(listener);
        // When the empty card field gains focus it is prefilled with the fixed prefix, so the user
        // types only the remaining 11 digits.
        bus_smkkh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {

                if (arg1 && bus_smkkh.getText().toString().equals("")) {
                    LogUtil.i("kh_value", bus_smkkh.getText().toString());
                    bus_smkkh.setText("31048304");// 焦点时默认添加前缀
                    // Moves the cursor after the 8-character prefix 10 ms later.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            bus_smkkh.setSelection("31048304"
                                    .length());
                        }
                    }, 10);
                }
            }
        });
    }

    /**
     * Only logged-in users have a card list to wait for, so anonymous users get no dialog.
     */
    private void showProgressDialog() {
        if(ConstantUtils.Islogin_flag){
            progDialog = new CustomProgressDialog(this, "正在加载");
            progDialog.setCancelable(false);
            progDialog.show();
        }
    }

    /**
     * Null check needed because progDialog is never created for anonymous users.
     */
    private void dissmissProgressDialog() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * Builds a fresh popup on every open, listing alist. The parameter is the anchor, while
     * this.ggjt_ret1 gives the width, so the popup matches the row it drops from.
     */
    private void showPopupWindowkh(View ggjt_ret1) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); //取得LayoutInflater对象
        view =mLayoutInflater.inflate(R.layout.sexlist, null);
        listsex = (ListView) view.findViewById(R.id.listsex);
        SexAdapter1 groupAdapter = new SexAdapter1(this, alist);
        listsex.setAdapter(groupAdapter);
        int width = this.ggjt_ret1.getWidth();//获取宽度
        popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
        // Focusable with outside touch on, so tapping outside or pressing back closes it.
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//外部可点击
        // 这个是为了点击"返回Back"也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);// 获取窗口对象

        int xPos = (wm.getDefaultDisplay().getWidth() / 2- popupWindow.getWidth() / 2);
        LogUtil.i("coder", "xPos:" + xPos);
        popupWindow.showAsDropDown(ggjt_ret1, 0, 0);
        // Choosing a card writes it into bus_smkkh2, which the query button reads as smkh.
        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                String other = adapterView.getItemAtPosition(position).toString();// 获取所选内容
                bus_smkkh2.setText(other);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the page named by the current pageindex.
     */
    private void BusDate() {
        //实现数据请求，并将结果保存在items中，刷新ListView
        getNews();
    }

    /**
     * Starts a new getConsumeByType using the shared fields smkh, jylx, pageindex and pagesize as
     * they are now.
     */
    private void getNews() {
        //调获取数据接口getConsumeByType
        buscxtask = new getConsumeByType();
        buscxtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Left empty because pull-to-refresh is disabled in onCreate.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Asks for the next page, then stops the footer's loading state two seconds later whether or
     * not the request has finished.
     */
    @Override
    public void onLoadMore() {
        queryMoreNews();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    /**
     * 接口请求数据，加载下一页
     */
    private void queryMoreNews() {

        // Ignores the request while a page fetch is running, so the same page is not fetched
        // twice.
        if (buscxtask != null && buscxtask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // totalsize comes from the last successful fetch. When every record is loaded, only a
        // message is shown.
        if (Integer.parseInt(totalsize) == listItems.size()) {
            onLoad();
            Toastutil.makeText(this, "没有更多数据了");
        } else if ((Integer.parseInt(totalsize) - listItems.size()) < Integer.parseInt(pagesize)) {
            pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
            BusDate();
        } else if ((Integer.parseInt(totalsize) - listItems.size()) >= Integer
                .parseInt(pagesize)) {
            pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
            BusDate();
        }
    }

    /**
     * Resets both header and footer states of the list.
     */
    protected void onLoad() {
        busjyjl_listview.stopRefresh();
        busjyjl_listview.stopLoadMore();
    }

    /**
     * Shows progDialog again on a retry, then starts the bound-card fetch.
     */
    private void CardList() {
        if (!progDialog.isShowing())
            progDialog.show();
        BindCardList = new Kyy_Ggjt.getBindCardList();
        BindCardList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When the connection drops, the global flag is cleared, the query tasks are cancelled and the
     * shared dialog is closed, so no callback updates a stale screen.
     */
    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            if (buscxtask != null)
                buscxtask.cancel(true);
            if(tick!=null)
                tick.cancel(true);
            if (cx != null)
                cx.cancel(true);
            if (cusproDialog != null&&cusproDialog.isShowing())
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            Toastutil.makeText(Kyy_Ggjt.this, "网络异常，请检查网络设置");
        } else {
            LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onFinish from showing its dialog after the activity is
        // destroyed.
        super.onDestroy();
        NetworkListener.mListeners.remove(this);
        if (time != null) {
            time.cancel();
        }
    }

    /* 超时计时器，间隔1s，总时长8s，超时仍未加载到卡列表则提示重新加载 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millislnFuture, long countDownInterval) {
            super(millislnFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // BindCardList is non-null here, because CardList always runs before the timer is
            // started.
            if (!cardSHOW) {
                BindCardList.cancel(true);
                dissmissProgressDialog();
                Dialog dlg1 = new CustomDialog_IsOr.Builder(
                        Kyy_Ggjt.this)
                        .setMessage("加载超时，是否重新加载")
                        .setPositiveButton("是",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Clears the partial list, restarts the fetch and restarts
                                        // the same timer, so the eight-second watch applies again.
                                        alist.clear();
                                        CardList();
                                        time.start();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(
                                "否",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Declining closes the screen.
                                        finish();
                                        dialog.cancel();
                                        listItems.clear();

                                    }
                                }).create();
                dlg1.setCanceledOnTouchOutside(false);
                dlg1.show();
            } else {
                // The list did arrive; only the loading dialog is cleared.
                dissmissProgressDialog();
                time.cancel();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Checks the stored session (uuid and ticket) before a logged-in query; code "10" continues to
     * getConsumeByType and code "9" calls cxdl after dismissing the dialog.
     */
    public class ticketCheck extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";//返回值
        /**
         * Session values are captured when the task object is built on the main thread.
         */
        String uuid=ConstantUtils.UUID;
        String ticket=ConstantUtils.TICKET;
        private String showStr = "查询中...";//进度条文字内容

        @Override
        protected void onPreExecute() {
            // Created once and shared with checkSfzh; later tasks only reset its cancel listener.
            if (cusproDialog == null)
                cusproDialog = new CustomProgressDialog(Kyy_Ggjt.this, showStr);
            cusproDialog.setCancelable(true);//点击返回键可取消
            // 点击返回键取消请求
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    tick.cancel(true);
                }
            });
            // The dialog is shown only for the first page.
            if (!cusproDialog.isShowing() && pageindex.equals("1")){
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            try {
                methodName = "ticketCheck";
                LogUtil.i("----->",uuid);
                resultString = CallService.Ticketcheck(methodName,uuid,ticket,"01");
                LogUtil.i("----->",resultString);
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
                    // The dialog stays up here; getConsumeByType.onPostExecute dismisses it when
                    // the records arrive.
                    if(returnCode.equals("10")){
                        buscxtask = new getConsumeByType();
                        buscxtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else if(returnCode.equals("9")){
                        if (cusproDialog != null&&cusproDialog.isShowing())
                            try {
                                cusproDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        cxdl();

                    }
                    else if (cusproDialog != null&&cusproDialog.isShowing())
                        cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cusproDialog != null&&cusproDialog.isShowing())
                        cusproDialog.dismiss();
                    Toastutil.makeText(Kyy_Ggjt.this, "查询失败");
                }
            } else {
                if (cusproDialog != null&&cusproDialog.isShowing())
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                Toastutil.makeText(Kyy_Ggjt.this, "网络异常，请检查网络设置");
            }
        }
    }

    /**
     * Loads the user's bound cards into alist and preselects the first one through mHandler2; sets
     * cardSHOW so the watchdog stands down.
     */
    public class getBindCardList extends AsyncTask<String, Void, Boolean> {

        String params = "";
        String resultString = "";//返回值
        String methodName = "";
        String idcard=ConstantUtils.IDCARD;//待调用身份证
        String uuid=ConstantUtils.UUID;
        String ticket=ConstantUtils.TICKET;

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                methodName = "getBindCardList";
                resultString = CallService.CardService1(methodName,idcard,uuid,ticket,"01");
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
                    // Code "1" carries cardList as a JSON array string.
                    if (rescode.equals("1")) {
                        JSONArray array = new JSONArray(job.getString("cardList"));
                        LogUtil.i("返回list：", array + "");
                        dissmissProgressDialog();
                        // isNull(0) is true for an empty array, so a user with no bound card is
                        // offered the bind screen.
                        if (array.isNull(0)) {
                            time.cancel();
                            Dialog dlg = new CustomDialog_IsOr.Builder(Kyy_Ggjt.this)
                                    .setMessage("您未绑卡，是否现在去绑卡？")
                                    .setPositiveButton("是",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent(
                                                            Kyy_Ggjt.this,
                                                            Bdsmk.class);
                                                    startActivity(intent);

                                                }
                                            })
                                    .setNegativeButton(
                                            "否",
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    finish();
                                                    listItems.clear();

                                                }
                                            }).create();
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                        // The first card becomes the default, and every card number is added to
                        // alist in server order.
                        defalutkh = array.getJSONObject(0).getString("smkh");
                        for (int i = 0; i < array.length(); i++) {
                            alist.add(array.getJSONObject(i).getString("smkh"));
                        }
                        mHandler2.sendEmptyMessage(1);
                        // Both steps are needed: cardSHOW covers an onFinish already queued, and
                        // cancel stops the countdown.
                        cardSHOW=true;
                        time.cancel();
                    } else if (rescode.equals("0")) {
                        Toastutil.makeText(Kyy_Ggjt.this, "查询失败");
                        dissmissProgressDialog();
                    } else if (rescode.equals("4")) {
                        dissmissProgressDialog();
                        cxdl();
                    }
                    dissmissProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //------------------证件验证----------------------------------
    public class checkSfzh extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";//返回值
        private String showStr = "查询中...";//进度条文字内容

        @Override
        protected void onPreExecute() {
            if (cusproDialog == null)
                cusproDialog = new CustomProgressDialog(Kyy_Ggjt.this, showStr);
            cusproDialog.setCancelable(true);//点击返回键可取消
            // 点击返回键取消请求
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    // Back on the dialog cancels this check before it chains.
                    cx.cancel(true);
                }
            });
            if (!cusproDialog.isShowing()){
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                LogUtil.d("msg", ">>>>>>>>>>>" + smkh);
                LogUtil.d("msg", ">>>>>>>>>>>" + zjhm);
                methodName = "checkSfzh";
                // Sends the shared smkh and zjhm set by the query button.
                resultString = CallService.queryRemoteInfor3(methodName,smkh,zjhm);
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
                LogUtil.i("----->",resultString);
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
                    if(returnCode.equals("0")){
                        // On the failure codes the dialog is dismissed without the null check; it
                        // was created in onPreExecute.
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kyy_Ggjt.this, "验证失败");
                    }else if(returnCode.equals("1")){
                        buscxtask = new getConsumeByType();
                        buscxtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else if(returnCode.equals("2")){
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kyy_Ggjt.this, "证件号码不正确");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cusproDialog.dismiss();
                    Toastutil.makeText(Kyy_Ggjt.this, "验证失败");
                }
            } else {
                if (cusproDialog != null&&cusproDialog.isShowing())
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                Toastutil.makeText(Kyy_Ggjt.this, "网络异常，请检查网络设置");
            }
        }

    }

    /**
     * Fetches one page of records with the shared smkh, jylx, pageindex and pagesize, plus the
     * fixed hydm; it is the last step of both query chains.
     */
    public class getConsumeByType extends AsyncTask<String, Void, Boolean> {

        String params = "";
        String resultString = "";//返回值
        String methodName = "";
        String uuid=ConstantUtils.UUID;
        String ticket=ConstantUtils.TICKET;
        String hydm="00";

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                methodName = "getConsumeByType";
                resultString = CallService.busService2(methodName,smkh,jylx,hydm,pageindex,pagesize);
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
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
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    String returnCode = job.getString("rescode");
                    LogUtil.i("返回码：", returnCode);
                    // Only code "1" stores totalsize, which queryMoreNews needs, and renders
                    // dataList.
                    if(returnCode.equals("1")){
                        totalsize = job.getString("totalSize");
                        LogUtil.i("返回totalsize：", totalsize);
                        JSONArray array = new JSONArray(job.getString("dataList"));
                        reflashView(array);
                    }else if(returnCode.equals("0")){
                        Toastutil.makeText(Kyy_Ggjt.this, "查询失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed replies and bad amounts end up here.
                    Toastutil.makeText(Kyy_Ggjt.this, "网络异常，请检查网络设置");
                }
            }
            // Runs on every outcome, so the dialog that ticketCheck or checkSfzh left open is
            // closed here.
            if (cusproDialog != null&&cusproDialog.isShowing())
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        /**
         * Builds one row per record: date and time joined by a space, and the amount formatted to
         * two decimals, so "3" shows as "3.00" and "1.5" as "1.50".
         */
        private void reflashView(JSONArray job) {
            try {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                String jyje;
                for (int i = 0; i < job.length(); i++) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    jyje = job.getJSONObject(i).getString("jyje");
                    String jyrq = job.getJSONObject(i).getString("jyrq");
                    String jysj = job.getJSONObject(i).getString("jysj");
                    item.put("busjyju_time", jyrq+" "+jysj);
                    item.put("busjyju_je",
                            new Formatter().format("%.2f",
                                    Double.parseDouble(jyje)).toString());
                    list.add(item);
                }
                // Page 1 replaces the rows and later pages append, so rows stay in page order.
                if (pageindex.equals("1")) {
                    listItems.clear();
                    for (int i = 0; i < list.size(); i++)
                        listItems.add(list.get(i));
                } else {
                    for (int i = 0; i < list.size(); i++)
                        listItems.add(list.get(i));
                }
                simpleAdapter.notifyDataSetChanged();
                // Zero rows after the update means the card has no records; otherwise the result
                // section shown for the new query is made visible.
                if (listItems.size() == 0)
                    Toastutil.makeText(Kyy_Ggjt.this, "当前没有乘车记录");
                else {
                    ggjt_ln.setVisibility(View.VISIBLE);
                    busjyjl_listview.setFooterDividersEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Confirms that a typed card number exists before the ID check; code "1" resets paging to page
     * 1 of 10 and starts checkSfzh, and code "3" reports an unknown card.
     */
    public class checkCardExist extends AsyncTask<String, Void, Boolean> {

        String params = "";
        String resultString = "";//返回值
        String methodName = "";
        /**
         * Read from the text field when the task is constructed on the main thread, not inside
         * doInBackground.
         */
        String kh= bus_smkkh.getText().toString().replaceAll(" ", "");

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                methodName = "checkCardExist";
                resultString = CallService.checkCardService(methodName,kh);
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
                    LogUtil.i("BDSMK验证resultString",resultString);
                    String rescode = job.getString("rescode");
                    if (rescode.equals("1")) {
                        pageindex = "1";
                        pagesize = "10";
                        cx = new Kyy_Ggjt.checkSfzh();
                        cx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else if(rescode.equals("3")){
                        Toastutil.makeText(Kyy_Ggjt.this, "您输入的卡号不存在");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(Kyy_Ggjt.this, "出现异常");
            }
        }

    }
}
