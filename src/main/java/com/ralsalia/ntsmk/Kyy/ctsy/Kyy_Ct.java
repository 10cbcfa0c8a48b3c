/*
 * Shows a screen where the user picks a date range, sends it to a remote query, and lists the
 * returned card transactions with a count and a total amount. The range comes from two date
 * pickers or from three shortcut views (today, the last seven days, the last month), and is
 * checked before a query runs. Each query runs in the inner AsyncTask, which calls
 * CallService.ctsyService1 with the ID card, both dates and the paging fields. It then parses the
 * JSON reply on the UI thread and fills the XListView through a SimpleAdapter. Scrolling to the
 * list footer raises pageindex and runs the task again. Connectivity events cancel the running
 * task and dismiss its progress dialog.
 */
package com.ralsalia.ntsmk.Kyy.ctsy;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener for load-more paging and NetworkListener.EventHandler so that
 * losing the connection can stop a running query.
 */
public class Kyy_Ct extends BaseActivity implements XListView.IXListViewListener,
        NetworkListener.EventHandler {
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;

    private SimpleAdapter simpleAdapter;
    /**
     * Rows shared with simpleAdapter, each a map keyed sycx_kh, sycx_rq, sycx_sj and sycx_je; any
     * change must be followed by notifyDataSetChanged on the UI thread.
     */
    private List<Map<String, Object>> listItems;
    private XListView sycx_listview;
    private TextView sycx_sum_dds;
    private TextView sycx_sum_je;
    private RelativeLayout sycx_hjje;

    /**
     * Per-row scratch values, overwritten for every JSON element in reflashView.
     */
    private String kh;
    private String jyje;
    private String jyrq;
    private String jysj;
    /**
     * Raw "count" string from the last successful reply, shown as the number of transactions.
     */
    private String count;
    /**
     * Raw "sum" string from the last successful reply, shown as the total amount.
     */
    private String sum;
    /**
     * Start and end dates parsed from the two text views for range checks; InitDate also writes
     * date.
     */
    private Date date;
    private Date date1;

    /**
     * ID card value copied once in onCreate and sent with every query.
     */
    private String sfzh;
    /**
     * The most recently started query task, kept so that a new query, a dialog cancel or a network
     * loss can cancel it.
     */
    private getCardQcsjJyjl ctsytasklist;
    /**
     * Created by the first task and then reused by every later one.
     */
    private CustomProgressDialog cusproDialog;
    private RelativeLayout sy_ret;
    private RelativeLayout sy_ret2;
    private Button sy_cxbn;
    private TextView sy_qsrq;
    private TextView sy_jzrq;
    /**
     * Start and end of the range as yyyy-MM-dd strings; the background task reads them when it
     * runs.
     */
    private String qsrq;
    private String jzrq;
    // 总数量
    private String totalsize;
    // 请求第多少页面
    private String pageindex = "1";
    // 页面的大小
    private String pagesize = "7";
    // 声明Handler
    private Handler mHandler;
    private RelativeLayout sy_eee;

    /* 输入日期 */
    private EditText year;
    private EditText month;
    private EditText day;

    // 声明Calendar类
    private Calendar calendar;
    private Calendar calendar1;
    private Calendar calendar2;
    private TextView kyy_ct_today;
    private TextView kyy_ct_week;
    private TextView kyy_ct_month;
    private Date nowdate;
    private int nowyear;
    private int nowmonth;
    private int nowday;
    private String syyear;
    private String symonth;
    private String syday;
    private Date date2;
    /**
     * Today's date as yyyy-MM-dd, built once in onCreate; the week and month shortcuts use it as
     * the end date.
     */
    private StringBuffer sb;
    private SimpleDateFormat sft;
    /**
     * Reused buffer for the shortcut start date, emptied with setLength(0) before each use.
     */
    private StringBuffer sb1;
    private int year1;
    private int monthOfYear1;
    private int dayOfMonth1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyy_ctsy);
        LinearLayout l1 = (LinearLayout) findViewById(R.id.l1);
        l1.setOnTouchListener(this);

        // Registers for connectivity callbacks; onDestroy removes the entry so the listener list
        // does not keep this activity alive.
        NetworkListener.mListeners.add(this);
        sfzh = ConstantUtils.IDCARD;
        sy_cxbn = (Button) findViewById(R.id.ctsy_cxbn);
        sy_qsrq = (TextView) findViewById(R.id.ctsy_qsrq);
        sy_jzrq = (TextView) findViewById(R.id.ctsy_jzrq);
        kyy_ct_today = (TextView) findViewById(R.id.kyy_ct_today);
        kyy_ct_week = (TextView) findViewById(R.id.kyy_ct_week);
        kyy_ct_month = (TextView) findViewById(R.id.kyy_ct_month);

        sycx_sum_dds = (TextView) findViewById(R.id.sycx_sum_dds);
        sycx_sum_je = (TextView) findViewById(R.id.sycx_sum_je);
        sycx_hjje = (RelativeLayout) findViewById(R.id.sycx_hjje);

        sy_ret = (RelativeLayout) findViewById(R.id.ctsy_ret);
        sy_ret2 = (RelativeLayout) findViewById(R.id.ctsy_ret2);

        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("餐厅收益查询");

        sycx_listview = (XListView) findViewById((R.id.sycx_listview));
        sycx_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Must run after sy_qsrq and sy_jzrq are looked up, because it writes their text.
        InitDate();

        // Used by onLoadMore to post the footer reset back onto the main thread after a delay.
        mHandler = new Handler();

        /* 调用Calendar静态方法get用于获取当前的年份，月份和日期 */
        calendar2 = Calendar.getInstance();

        /* 获取Calendar类中的年、月、日 */
        int year = calendar2.get(Calendar.YEAR);
        int monthOfYear = calendar2.get(Calendar.MONTH);
        int dayOfMonth = calendar2.get(Calendar.DAY_OF_MONTH);

        /* 日期显示 */
        sb = new StringBuffer();
        sb1 = new StringBuffer();

        // Calendar.MONTH is zero-based, so January (0) is written as 01, and %02d pads a day of 5
        // to 05.
        sb.append(String.format("%d-%02d-%02d", year, monthOfYear + 1,
                dayOfMonth));

        listItems = new ArrayList<Map<String, Object>>();
        // Binds the four map keys of each row to the four TextViews of the czc_item layout,
        // position by position.
        simpleAdapter = new SimpleAdapter(this, listItems, R.layout.czc_item,
                new String[]{"sycx_kh", "sycx_rq", "sycx_sj", "sycx_je"},
                new int[]{R.id.xxzx_kh, R.id.xxzx_rq, R.id.xxzx_sj,
                        R.id.xxzx_je});

        // Pull-to-refresh stays off because onRefresh is empty; load-more on, so reaching the
        // footer calls onLoadMore.
        sycx_listview.setPullRefreshEnable(false);
        sycx_listview.setPullLoadEnable(true);
        sycx_listview.setXListViewListener(this, 10);

        sycx_listview.setAdapter(simpleAdapter);
        // The list and the totals bar stay hidden until a reply succeeds.
        sycx_listview.setVisibility(View.GONE);
        sycx_hjje.setVisibility(View.GONE);

        // One listener serves all seven clickable views and branches on the view id.
        android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        Kyy_Ct.this.onBackPressed();
                        break;

                    case R.id.ctsy_cxbn:
                        // Hides and clears the previous results before the range is checked, so an
                        // invalid range leaves an empty screen rather than stale rows.
                        sycx_listview.setVisibility(View.GONE);
                        sycx_hjje.setVisibility(View.GONE);
                        listItems.clear();
                        qsrq = sy_qsrq.getText().toString();
                        jzrq = sy_jzrq.getText().toString();
                        // Both texts are only ever set in yyyy-MM-dd form, which this split
                        // depends on; the deprecated Date constructor takes year minus 1900 and a
                        // zero-based month, so "…-03-15" becomes month index 2, day 15.
                        String[] str = qsrq.split("-");
                        date = new Date(Integer.parseInt(str[0]) - 1900,
                                Integer.parseInt(str[1]) - 1,
                                Integer.parseInt(str[2]));
                        String[] str1 = jzrq.split("-");
                        date1 = new Date(Integer.parseInt(str1[0]) - 1900,
                                Integer.parseInt(str1[1]) - 1,
                                Integer.parseInt(str1[2]));

                        LogUtil.i("date1截止:", date.toString());
                        LogUtil.i("date开始:", date1.toString());

                        // after() is strict, so equal start and end dates pass as a one-day range.
                        if (date.after(date1)) {
                            Toastutil.makeText(Kyy_Ct.this, "查询截止日期应大于起始日期");
                        } else if (date1.after(new Date())) {
                            Toastutil.makeText(Kyy_Ct.this, "查询截止日期应小于当前日期");
                        } else {
                            GetCard();
                        }
                        break;

                    case R.id.ctsy_qsrq:
                        // Choosing a date by hand clears the highlight from all three shortcut
                        // views.
                        kyy_ct_today.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_ct_week.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_ct_month.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_ct_today.setTextColor(Color.BLACK);
                        kyy_ct_week.setTextColor(Color.BLACK);
                        kyy_ct_month.setTextColor(Color.BLACK);
                        // The picker always opens on the current date, not on the date already
                        // shown.
                        calendar = Calendar.getInstance();
                        new DatePickerDialog(Kyy_Ct.this,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view,
                                                          int year, int month, int dayofMonth) {
                                        StringBuffer sb = new StringBuffer();
                                        sb.setLength(0);
                                        // The picker also reports a zero-based month, hence month
                                        // + 1.
                                        sb.append(String.format("%d-%02d-%02d",
                                                year, month + 1, dayofMonth));
                                        // 按格式显示日期,例如2010-08-08
                                        sy_qsrq.setText(sb);
                                    }
                                }, calendar.get(Calendar.YEAR), calendar
                                .get(Calendar.MONTH), calendar
                                .get(Calendar.DAY_OF_MONTH)).show();
                        break;

                    case R.id.ctsy_jzrq:
                        kyy_ct_today.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_ct_week.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_ct_month.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_ct_today.setTextColor(Color.BLACK);
                        kyy_ct_week.setTextColor(Color.BLACK);
                        kyy_ct_month.setTextColor(Color.BLACK);
                        calendar1 = Calendar.getInstance();
                        new DatePickerDialog(Kyy_Ct.this,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view,
                                                          int year, int month, int dayofMonth) {
                                        StringBuffer sb = new StringBuffer();
                                        sb.setLength(0);
                                        sb.append(String.format("%d-%02d-%02d",
                                                year, month + 1, dayofMonth));
                                        // 按格式显示日期,例如2010-08-08
                                        sy_jzrq.setText(sb);
                                    }
                                }, calendar1.get(Calendar.YEAR), calendar1
                                .get(Calendar.MONTH), calendar1
                                .get(Calendar.DAY_OF_MONTH)).show();
                        break;


                    case R.id.kyy_ct_today:
                        // Today shortcut: start and end are both today's date.
                        TodayRoute();
                        /* 调用Calendar静态方法get用于获取当前的年份，月份和日期 */
                        calendar2 = Calendar.getInstance();
                        sft = new SimpleDateFormat("yyyy-MM-dd");
                        qsrq = sft.format(new Date()).trim();
                        jzrq = sft.format(new Date()).trim();
                        LogUtil.i("jintian", "qsrq" + qsrq + "jzrq" + jzrq);
                        sy_qsrq.setText(qsrq);
                        sy_jzrq.setText(jzrq);
                        break;

                    case R.id.kyy_ct_week:
                        // Week shortcut: start is six days before today and end is today, so the
                        // range covers seven days including today.
                        WeekRoute();
                        sb1.setLength(0);
                        calendar2 = Calendar.getInstance();
                        // Calendar.add carries across month ends; for example, day 3 minus 6 days
                        // gives day 28 when the previous month has 31 days.
                        calendar2.add(Calendar.DAY_OF_MONTH, -6);
                        year1 = calendar2.get(Calendar.YEAR);
                        monthOfYear1 = calendar2.get(Calendar.MONTH);
                        dayOfMonth1 = calendar2.get(Calendar.DAY_OF_MONTH);
                        sb1.append(String.format("%d-%02d-%02d", year1,
                                monthOfYear1 + 1, dayOfMonth1));
                        qsrq = sb1.toString();
                        jzrq = sb.toString();
                        sy_qsrq.setText(qsrq);
                        sy_jzrq.setText(jzrq);
                        break;

                    case R.id.kyy_ct_month:
                        MonthRoute();
                        sb1.setLength(0);
                        calendar2 = Calendar.getInstance();
                        // Calendar.add keeps the day of month and clamps it when needed, so day 31
                        // becomes day 30 when the previous month has only 30 days.
                        calendar2.add(Calendar.MONTH, -1);
                        year1 = calendar2.get(Calendar.YEAR);
                        monthOfYear1 = calendar2.get(Calendar.MONTH);
                        dayOfMonth1 = calendar2.get(Calendar.DAY_OF_MONTH);
                        sb1.append(String.format("%d-%02d-%02d", year1,
                                monthOfYear1 + 1, dayOfMonth1));
                        qsrq = sb1.toString();

                        jzrq = sb.toString();
                        sy_qsrq.setText(qsrq);
                        sy_jzrq.setText(jzrq);
                        break;

                    default:
                        break;
                }
            }

            // The three route helpers highlight one shortcut view with the kyy_sjbk background and
            // white text, and reset the other two to kyy_timebbk and black.
            private void WeekRoute() {
                kyy_ct_today.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_ct_week.setBackgroundResource(R.drawable.kyy_sjbk);
                kyy_ct_month.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_ct_today.setTextColor(Color.BLACK);
                kyy_ct_week.setTextColor(Color.WHITE);
                kyy_ct_month.setTextColor(Color.BLACK);
            }

            private void MonthRoute() {
                kyy_ct_today.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_ct_week.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_ct_month.setBackgroundResource(R.drawable.kyy_sjbk);
                kyy_ct_today.setTextColor(Color.BLACK);
                kyy_ct_week.setTextColor(Color.BLACK);
                kyy_ct_month.setTextColor(Color.WHITE);
            }

            private void TodayRoute() {
                kyy_ct_today.setBackgroundResource(R.drawable.kyy_sjbk);
                kyy_ct_week.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_ct_month.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_ct_today.setTextColor(Color.WHITE);
                kyy_ct_week.setTextColor(Color.BLACK);
                kyy_ct_month.setTextColor(Color.BLACK);
            }

        };

        // The same listener goes on every view, so each view id needs its own case in the switch
        // above.
        sy_cxbn.setOnClickListener(listener);
        ntsmk_back.setOnClickListener(listener);
        sy_qsrq.setOnClickListener(listener);
        sy_jzrq.setOnClickListener(listener);
        kyy_ct_today.setOnClickListener(listener);
        kyy_ct_week.setOnClickListener(listener);
        kyy_ct_month.setOnClickListener(listener);
    }

    /**
     * Sets both date views to today. date is set to the first day of the previous month; the click
     * handler overwrites it when the query button is pressed.
     */
    private void InitDate() {

        nowdate = new Date();
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
        String nowDay = sft.format(nowdate).toString();
        String[] str = nowDay.split("-");
        nowyear = Integer.parseInt(str[0]);
        nowmonth = Integer.parseInt(str[1]);
        nowday = Integer.parseInt(str[2]);

        sy_jzrq.setText(sft.format(nowdate).toString());

        // January is special-cased so the previous month wraps to December (index 11) of the year
        // before; otherwise month index nowmonth - 2 is used, so May (5) gives index 3, April.
        if (nowmonth == 1) {
            date = new Date(nowyear - 1 - 1900, 11, 1);// 减一个月
        } else {
            date = new Date(nowyear - 1900, nowmonth - 2, 1);// 减一个月
        }

        sy_qsrq.setText(sft.format(nowdate).toString());
    }

    /**
     * Starts a fresh query from the first page with a page size of 10, after cancelling any task
     * still running.
     */
    private void GetCard() {
        if (ctsytasklist != null) {
            ctsytasklist.cancel(true);
        }
        pageindex = "1";
        pagesize = "10";
        // The flag is cleared by onNetChange on disconnect, so no task starts while offline.
        if (NTSMKApplication.mNetWorkState) {
            ctsytasklist = new getCardQcsjJyjl();
            // The thread-pool executor lets the task run alongside other AsyncTasks instead of
            // waiting behind them on the serial default executor.
            ctsytasklist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toastutil.makeText(this, "网络异常，请检查网络设置");
        }
    }

    /**
     * Load-more path: starts the next page with the current pageindex, without cancelling the
     * previous task or checking the network flag.
     */
    private void BusDate() {
        getNews();
    }

    private void getNews() {
        ctsytasklist = new getCardQcsjJyjl();
        ctsytasklist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Called by XListView when the footer is reached; the footer spinner is stopped after 2
     * seconds whether or not the reply has arrived.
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
     * Compares totalSize from the last successful reply with the rows loaded. With totalSize 23,
     * 20 rows and pagesize 10, the gap of 3 is below 10, so the second branch asks for the next
     * page. The last two branches do the same work and differ only in logging.
     */
    private void queryMoreNews() {
        if (Integer.parseInt(totalsize) == listItems.size()) {
            onLoad();
            Toastutil.makeText(this, "没有更多数据了");
        } else if (Integer.parseInt(totalsize) - listItems.size() < Integer
                .parseInt(pagesize)) {
            LogUtil.d("msg", ">>>>>>>>>>>减后加载pagesize " + pagesize);
            pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
            BusDate();
        } else if (Integer.parseInt(totalsize) - listItems.size() >= Integer
                .parseInt(pagesize)) {
            pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
            BusDate();
        }
    }

    /**
     * Resets the XListView header and footer states after a load finishes or is skipped.
     */
    protected void onLoad() {

        sycx_listview.stopRefresh();
        sycx_listview.stopLoadMore();
    }

    /**
     * Reads sfzh, qsrq, jzrq, pageindex and pagesize from the activity at run time, so changing
     * these fields while a task runs changes what it sends.
     */
    public class getCardQcsjJyjl extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";
        /**
         * The UUID and ticket are read once, when the task is constructed.
         */
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        private String showStr = "查询中...";

        @Override
        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Kyy_Ct.this, showStr);
            }
            cusproDialog.setCancelable(true);
            // ctsytasklist already refers to this task, because GetCard and getNews assign it
            // before executeOnExecutor, which calls onPreExecute synchronously.
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    ctsytasklist.cancel(true);
                }
            });
            if (false == cusproDialog.isShowing()) {
                // The modal spinner is shown only for the first page; later pages rely on the list
                // footer.
                if (pageindex.equals("1")) {
                    try {
                        cusproDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                LogUtil.d("msg", ">>>>>>>>>>> ");
                methodName = "getCardCtJyjl";
                resultString = CallService.ctsyService1(methodName, sfzh, qsrq,
                        jzrq, uuid, ticket, pageindex, pagesize, "01");
                LogUtil.d("msg",
                        ">>>>>" + sfzh + ">>>>>" + qsrq + ">>>>>" + jzrq
                                + ">>>>>");
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
                        + resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogUtil.i("进入PostExecute：", "" + result);
            boolean loaded = false;

            // A false result, a parse error, or any rescode other than "1" leaves loaded false,
            // which rolls the page index back.
            if (result) {
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    returnCode = job
                            .getString("rescode");
                    LogUtil.i("返回码：", returnCode);
                    // rescode "1" carries count, sum, totalSize and dataList; "0", "2" and "4" get
                    // a message or a call to cxdl(), and other codes are ignored apart from the
                    // rollback.
                    if (returnCode.equals("1")) {
                        count = job.getString("count");
                        LogUtil.i("count", count);
                        if (count.equals("null") || count == null || count.equals("0")) {
                            sycx_sum_dds.setText("0 笔");
                        } else {
                            sycx_sum_dds.setText(count + " 笔");
                        }

                        sum = job.getString("sum");

                        // Empty, "null" and every zero spelling show as 0.00; other values are
                        // reformatted to two decimals, so "12.5" shows as 12.50.
                        if (sum.equals("") || sum == null || sum.equals("null") || sum.equals("0.00") || sum.equals("0") || sum.equals("0.0")) {
                            sycx_sum_je.setText("0.00");
                        } else {
                            Formatter expFmt = new Formatter();
                            sycx_sum_je.setText(expFmt.format("%.2f", Double.parseDouble(sum))
                                    .toString());
                        }

                        // Kept for queryMoreNews to decide whether another page exists.
                        totalsize = job.getString("totalSize");

                        // dataList is read with getString and parsed again, so it works whether
                        // the reply holds the array directly or as JSON text.
                        JSONArray array = new JSONArray(
                                job.getString("dataList"));

                        LogUtil.i("msg", ">>>>>>>>>>>>" + array);

                        // An exception thrown inside reflashView, other than a JSONException,
                        // reaches the catch below before loaded is set.
                        reflashView(array);
                        loaded = true;
                    }
                    if (returnCode.equals("0")) {
                        Toastutil.makeText(Kyy_Ct.this, "查询失败");
                    }
                    if (returnCode.equals("2")) {
                        Toastutil.makeText(Kyy_Ct.this, "卡账户信息不匹配");
                    }
                    if (returnCode.equals("4")) {
                        cxdl();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(Kyy_Ct.this, "获取失败");
                }
            } else {
                Toastutil.makeText(Kyy_Ct.this, "获取失败");
            }
            // Rolling back undoes the increment made by queryMoreNews, so the next load-more asks
            // for the same page again.
            if (!loaded) {
                restorePage();
            }
            // Runs on both success and failure, so the modal spinner never stays up after a reply.
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so the page increment is
         * undone here as well.
         */
        @Override
        protected void onCancelled() {
            restorePage();
            super.onCancelled();
        }

        /**
         * Steps pageindex back by one unless it is already on the first page; "3" becomes "2", and
         * "1" stays "1".
         */
        private void restorePage() {
            if (!pageindex.equals("1")) {
                pageindex = Integer.toString(Integer.parseInt(pageindex) - 1);
            }
        }

        /**
         * Builds all rows of the page first and only then touches listItems, so a JSONException
         * part-way through adds nothing.
         */
        private void reflashView(JSONArray job) {

            try {

                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

                int i = 0;
                for (i = 0; i < job.length(); i++) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    kh = job.getJSONObject(i).getString("kh");
                    jyje = job.getJSONObject(i).getString("jyje");
                    jyrq = job.getJSONObject(i).getString("jyrq");
                    jysj = job.getJSONObject(i).getString("jysj");
                    // 卡号中间部分用星号遮盖
                    StringBuffer middleKh = new StringBuffer();
                    // Keeps the first 8 characters, puts 7 asterisks over indices 8 to 14, and
                    // keeps the rest from index 15; a 19-character number stays 19 characters
                    // long. A number shorter than 15 characters makes substring throw.
                    middleKh.append(kh.substring(0, 8));
                    middleKh.append("*******");
                    middleKh.append(kh.substring(15));
                    String str = middleKh.toString();

                    item.put("sycx_kh", str);
                    item.put("sycx_rq", jyrq);
                    item.put("sycx_sj", jysj);

                    // Amounts are shown with two decimals; a non-numeric jyje throws
                    // NumberFormatException, which the caller's catch turns into a failure
                    // message.
                    Formatter expFmt = new Formatter();
                    item.put("sycx_je", expFmt.format("%.2f", Double.parseDouble(jyje))
                            .toString());
                    list.add(item);
                }
                // The first page replaces the rows and later pages append. Both branches append,
                // but the first clears the list before doing so.
                if (pageindex.equals("1")) {
                    listItems.clear();
                    for (i = 0; i < list.size(); i++) {
                        listItems.add(list.get(i));
                    }
                } else {
                    for (i = 0; i < list.size(); i++) {
                        listItems.add(list.get(i));
                    }
                }

                simpleAdapter.notifyDataSetChanged();
                // With no rows, only the totals bar appears and the list stays hidden.
                if (listItems.size() == 0) {
                    sycx_hjje.setVisibility(View.VISIBLE);
                } else {
                    sycx_listview.setVisibility(View.VISIBLE);
                    sycx_hjje.setVisibility(View.VISIBLE);
                    sycx_listview.setFooterDividersEnabled(false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        NetworkListener.mListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            if (ctsytasklist != null) {
                ctsytasklist.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toastutil.makeText(this, "网络异常，请检查网络设置");
        } else {
            LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
        }
    }

}
