/*
 * An Android screen that lets the holder of the stored ID card look up taxi income records for a
 * date range and shows the totals and a paged list of transactions. Dates come from two pickers or
 * from the today, week and month buttons. The query button checks the range, then starts a
 * getCardQcsjJyjl task that calls the remote service off the main thread and fills the adapter's
 * list on return. Scrolling to the end asks for the next page through onLoadMore. The field
 * queryno discards results from superseded queries, and a lost connection cancels the running
 * task.
 */
package com.ralsalia.ntsmk.withdraw;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
 * The activity is its own XListView listener, which drives load-more paging, and its own
 * NetworkListener handler, which reacts to connectivity changes.
 */
public class Czc_Sycx_sj_sy extends BaseActivity implements XListView.IXListViewListener,
        NetworkListener.EventHandler {

    private SimpleAdapter simpleAdapter;
    /**
     * The SimpleAdapter reads this same list, so any change to it must be followed by
     * notifyDataSetChanged. Each map holds the keys sycx_kh, sycx_rq, sycx_sj and sycx_je.
     */
    private List<Map<String, Object>> listItems; // 数据集合

    private RelativeLayout ntsmk_back;

    private RelativeLayout sy_ret, sy_ret2, sycx_hjje;

    private Button sy_cxbn;

    private TextView ntsmk_title;

    /**
     * qsrq and jzrq hold the range as yyyy-MM-dd text. pageindex, pagesize and totalsize are
     * numeric strings parsed with Integer.parseInt wherever they are compared. totalsize is
     * assigned only from a response with rescode "1".
     */
    private String sfzh, qsrq, jzrq, pageindex, pagesize, totalsize, jyrq, jysj, jyje, kh, sum, count;

    /**
     * sb holds today's date, formatted once in onCreate, and serves as the end date for the week
     * and month buttons. sb1 is cleared and rebuilt as the start date on each of those taps.
     */
    private StringBuffer sb, sb1;

    private Calendar calendar2, calendar, calendar1;

    private TextView sy_qsrq, sy_jzrq, sycx_sum_dds, sycx_sum_je, kyy_today,
            kyy_week, kyy_month;

    private XListView sycx_listview; // XListView下拉刷新控件

    private CustomProgressDialog cusproDialog;

    private SimpleDateFormat sft;

    private Date date, date1, nowdate;

    private int year1, monthOfYear1, dayOfMonth1, nowyear, nowmonth, nowday;

    /**
     * Holds the most recently started task, so network loss or a cancelled progress dialog can
     * cancel it.
     */
    private getCardQcsjJyjl czcsytasklist;

    // 查询序号，每次新查询递增
    private int queryno;

    // 延时结束加载更多
    private Handler mHandler;

    /*
     * 出租车收益查询
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.czc_sycx_sj_sy);

        // Registration is undone in onDestroy, so the static listener list holds this activity
        // only while it exists.
        NetworkListener.mListeners.add(this);

        // The ID card number from ConstantUtils is read once here and sent with every query.
        sfzh = ConstantUtils.IDCARD;

        sy_cxbn = (Button) findViewById(R.id.czcsy_cxbn);// 收益查询按钮

        sy_qsrq = (TextView) findViewById(R.id.czcsy_qsrq);// 起始日期

        sy_jzrq = (TextView) findViewById(R.id.czcsy_jzrq);// 截止日期

        sycx_sum_dds = (TextView) findViewById(R.id.sycx_sum_dds);// 多笔订单

        sycx_sum_je = (TextView) findViewById(R.id.sycx_sum_je);// 合计金额

        sy_ret = (RelativeLayout) findViewById(R.id.czcsy_ret);
        sy_ret2 = (RelativeLayout) findViewById(R.id.czcsy_ret2);

        sycx_hjje = (RelativeLayout) findViewById(R.id.sycx_hjje);

        LinearLayout L3 = (LinearLayout) findViewById(R.id.L3);
        // Passing the activity as the touch listener compiles only because BaseActivity implements
        // View.OnTouchListener.
        L3.setOnTouchListener(this);

        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);

        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("出租车收益查询");

        kyy_today = (TextView) findViewById(R.id.kyy_today);
        kyy_week = (TextView) findViewById(R.id.kyy_week);
        kyy_month = (TextView) findViewById(R.id.kyy_month);

        sycx_listview = (XListView) findViewById(R.id.sycx_listview);
        sycx_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);

        listItems = new ArrayList<Map<String, Object>>();
        // The from-keys and to-IDs pair up by position, so sycx_kh fills xxzx_kh, sycx_rq fills
        // xxzx_rq, and so on in the czc_item row.
        simpleAdapter = new SimpleAdapter(this, listItems, R.layout.czc_item,
                new String[]{"sycx_kh", "sycx_rq", "sycx_sj", "sycx_je"},
                new int[]{R.id.xxzx_kh, R.id.xxzx_rq, R.id.xxzx_sj,
                        R.id.xxzx_je});

        // Only pull-up load-more is enabled, which is why onRefresh is left empty.
        sycx_listview.setPullRefreshEnable(false);
        sycx_listview.setPullLoadEnable(true);
        sycx_listview.setXListViewListener(Czc_Sycx_sj_sy.this, 0x0a);
        sycx_listview.setAdapter(simpleAdapter);
        // 初始时隐藏
        sycx_hjje.setVisibility(View.GONE);
        sycx_listview.setVisibility(View.GONE);

        // InitDate writes into sy_qsrq and sy_jzrq, so it must run after those views are looked
        // up.
        InitDate();

        // 当日日期，作为近一周/近一月查询的截止日期
        calendar2 = Calendar.getInstance();
        year1 = calendar2.get(Calendar.YEAR);
        monthOfYear1 = calendar2.get(Calendar.MONTH);
        dayOfMonth1 = calendar2.get(Calendar.DAY_OF_MONTH);
        sb = new StringBuffer();
        sb1 = new StringBuffer();
        // Calendar.MONTH is zero-based, so one is added before formatting. Month index 2 and day 5
        // print as "03" and "05".
        sb.append(String.format("%d-%02d-%02d", new Object[]{
                Integer.valueOf(year1), Integer.valueOf(monthOfYear1 + 1),
                Integer.valueOf(dayOfMonth1)}));

        // The handler is created on the main thread, so the delayed onLoad posted from onLoadMore
        // runs on the UI thread.
        mHandler = new Handler();

        // One listener serves all seven clickable views and dispatches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            private void MonthRoute() {

                kyy_today.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_week.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_month.setBackgroundResource(R.drawable.kyy_sjbk);
                kyy_today.setTextColor(Color.BLACK);
                kyy_week.setTextColor(Color.BLACK);
                kyy_month.setTextColor(Color.WHITE);
            }

            private void WeekRoute() {
                kyy_today.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_week.setBackgroundResource(R.drawable.kyy_sjbk);
                kyy_month.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_today.setTextColor(Color.BLACK);
                kyy_week.setTextColor(Color.WHITE);
                kyy_month.setTextColor(Color.BLACK);
            }

            private void TodayRoute() {
                kyy_today.setBackgroundResource(R.drawable.kyy_sjbk);
                kyy_week.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_month.setBackgroundResource(R.drawable.kyy_timebbk);
                kyy_today.setTextColor(Color.WHITE);
                kyy_week.setTextColor(Color.BLACK);
                kyy_month.setTextColor(Color.BLACK);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;

                    // The list is cleared and hidden before validation, so a rejected range still
                    // empties the screen. The adapter is notified only when new rows arrive.
                    case R.id.czcsy_cxbn:
                        sycx_hjje.setVisibility(View.GONE);
                        sycx_listview.setVisibility(View.GONE);
                        listItems.clear();

                        qsrq = sy_qsrq.getText().toString().trim();
                        jzrq = sy_jzrq.getText().toString().trim();
                        // The text must be yyyy-MM-dd. The deprecated Date constructor wants the
                        // year minus 1900 and a zero-based month, hence the two subtractions.
                        String[] arry = qsrq.split("-");
                        date = new Date(Integer.parseInt(arry[0]) - 1900,
                                Integer.parseInt(arry[1]) - 1,
                                Integer.parseInt(arry[2]));
                        String[] arry1 = jzrq.split("-");
                        date1 = new Date(Integer.parseInt(arry1[0]) - 1900,
                                Integer.parseInt(arry1[1]) - 1,
                                Integer.parseInt(arry1[2]));

                        LogUtil.i("date1截止:", date.toString());
                        LogUtil.i("date开始:", date1.toString());
                        // A start date equal to the end date passes this check. Because date1 is
                        // midnight of the chosen day, choosing today passes the next check, while
                        // any later day fails it.
                        if (date.after(date1)) {
                            Toastutil.makeText(Czc_Sycx_sj_sy.this,
                                    "查询截止日期应大于起始日期");
                        } else if (date1.after(new Date())) {
                            Toastutil.makeText(Czc_Sycx_sj_sy.this,
                                    "查询截止日期应小于当前日期");
                        } else {
                            GetCard();
                            break;
                        }

                        break;

                    // Picking a date by hand clears the highlight of the quick-range buttons. The
                    // picker opens on today's date, not on the date already shown.
                    case R.id.czcsy_jzrq:
                        kyy_today.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_week.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_month.setBackgroundResource(R.drawable.kyy_timebbk);// 按键复位，下同

                        kyy_today.setTextColor(Color.BLACK);
                        kyy_week.setTextColor(Color.BLACK);
                        kyy_month.setTextColor(Color.BLACK);

                        calendar1 = Calendar.getInstance();
                        DatePickerDialog dialog1 = new DatePickerDialog(
                                Czc_Sycx_sj_sy.this,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view,
                                                          int year, int monthOfYear, int dayofMonth) {
                                        StringBuffer mydate = new StringBuffer();
                                        mydate.setLength(0);
                                        // Same zero-based month handling as in onCreate. The
                                        // picked value becomes the text that the query button
                                        // parses back.
                                        mydate.append(String.format(
                                                "%d-%02d-%02d", new Object[]{
                                                        Integer.valueOf(year),
                                                        Integer.valueOf(monthOfYear + 1),
                                                        Integer.valueOf(dayofMonth)}));

                                        sy_jzrq.setText(mydate);
                                    }
                                }, calendar1.get(Calendar.YEAR),
                                calendar1.get(Calendar.MONTH),
                                calendar1.get(Calendar.DAY_OF_MONTH));
                        dialog1.show();
                        break;

                    case R.id.czcsy_qsrq:
                        kyy_today.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_week.setBackgroundResource(R.drawable.kyy_timebbk);
                        kyy_month.setBackgroundResource(R.drawable.kyy_timebbk);

                        kyy_today.setTextColor(Color.BLACK);
                        kyy_week.setTextColor(Color.BLACK);
                        kyy_month.setTextColor(Color.BLACK);
                        calendar = Calendar.getInstance();
                        DatePickerDialog dialog = new DatePickerDialog(
                                Czc_Sycx_sj_sy.this, new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear, int dayofMonth) {
                                StringBuffer mydate = new StringBuffer();
                                mydate.setLength(0);

                                mydate.append(String.format(
                                        "%d-%02d-%02d", new Object[]{
                                                Integer.valueOf(year),
                                                Integer.valueOf(monthOfYear + 1),
                                                Integer.valueOf(dayofMonth)}));

                                sy_qsrq.setText(mydate);
                            }
                        }, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                        break;

                    // Today sets the same date at both ends. Like the week and month buttons, it
                    // only fills the fields, and the query starts only when the query button is
                    // pressed.
                    case R.id.kyy_today:
                        TodayRoute();
                        calendar2 = Calendar.getInstance();
                        sft = new SimpleDateFormat("yyyy-MM-dd");
                        qsrq = sft.format(new Date()).trim();
                        jzrq = sft.format(new Date()).trim();
                        sy_qsrq.setText(qsrq);
                        sy_jzrq.setText(jzrq);

                        break;
                    case R.id.kyy_week:
                        WeekRoute();
                        sb1.setLength(0);
                        calendar2 = Calendar.getInstance();
                        // Going back six days makes a seven-day range that includes today. If
                        // today is the 10th, the start becomes the 4th.
                        calendar2.add(Calendar.DATE, -6);
                        year1 = calendar2.get(Calendar.YEAR);
                        monthOfYear1 = calendar2.get(Calendar.MONTH);
                        dayOfMonth1 = calendar2.get(Calendar.DAY_OF_MONTH);
                        sb1.append(String.format("%d-%02d-%02d", new Object[]{
                                Integer.valueOf(year1),
                                Integer.valueOf(monthOfYear1 + 1),
                                Integer.valueOf(dayOfMonth1)}));
                        qsrq = sb1.toString();
                        // The end date comes from sb, formatted in onCreate, not recomputed at
                        // this tap.
                        jzrq = sb.toString();
                        sy_qsrq.setText(qsrq);
                        sy_jzrq.setText(jzrq);
                        break;
                    case R.id.kyy_month:
                        MonthRoute();
                        sb1.setLength(0);
                        calendar2 = Calendar.getInstance();
                        // Calendar.add clamps the day to the target month's length, so the 31st of
                        // a month, moved back into a 30-day month, becomes the 30th.
                        calendar2.add(Calendar.MONTH, -1);
                        year1 = calendar2.get(Calendar.YEAR);
                        monthOfYear1 = calendar2.get(Calendar.MONTH);
                        dayOfMonth1 = calendar2.get(Calendar.DAY_OF_MONTH);
                        sb1.append(String.format("%d-%02d-%02d", new Object[]{
                                Integer.valueOf(year1),
                                Integer.valueOf(monthOfYear1 + 1),
                                Integer.valueOf(dayOfMonth1)}));
                        qsrq = sb1.toString();
                        jzrq = sb.toString();
                        sy_qsrq.setText(qsrq);
                        sy_jzrq.setText(jzrq);
                        break;
                }

            }
        };
        sy_cxbn.setOnClickListener(listener);
        ntsmk_back.setOnClickListener(listener);
        sy_qsrq.setOnClickListener(listener);
        sy_jzrq.setOnClickListener(listener);
        kyy_today.setOnClickListener(listener);
        kyy_week.setOnClickListener(listener);
        kyy_month.setOnClickListener(listener);
    }

    /**
     * 初始化日期
     */
    private void InitDate() {
        // The date is formatted and split, so nowmonth is one-based, unlike Calendar.MONTH.
        nowdate = new Date();
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
        String[] dateString = sft.format(nowdate).split("-");
        nowyear = Integer.parseInt(dateString[0]);
        nowmonth = Integer.parseInt(dateString[1]);
        nowday = Integer.parseInt(dateString[2]);

        sy_jzrq.setText(sft.format(nowdate).toString());// 初始化-录入截止日期
        // For January (nowmonth 1), date becomes the 1st of December of the prior year. For
        // nowmonth 5 it becomes the 1st of month index 3, April. The query button reassigns date
        // before reading it.
        if (nowmonth == 1) {
            date = new Date(nowyear - 1 - 1900, 11, 1);
        } else {
            date = new Date(nowyear - 1900, nowmonth - 2, 1);
        }
        // Both fields start at today, so an immediate query covers just the current day.
        sy_qsrq.setText(sft.format(nowdate).toString());// 初始化-录入起始日期
    }

    /**
     * Each new query restarts at page 1 with ten rows per page. queryno is incremented before the
     * network check, so results of any task still running are dropped even when no new task
     * starts.
     */
    private void GetCard() {
        pageindex = "1";
        pagesize = "10";
        queryno++;
        if (NTSMKApplication.mNetWorkState == false) {
            Toastutil.makeText(Czc_Sycx_sj_sy.this, "网络异常，请检查网络设置");
        } else {
            czcsytasklist = new getCardQcsjJyjl();
            // Tasks on the thread pool can overlap, which is why each task compares its captured
            // query number on completion.
            czcsytasklist.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Unlike GetCard, this path neither checks the network flag nor bumps queryno, so the page it
     * fetches belongs to the current query and is appended to the list.
     */
    private void BusDate() {
        getNews();
    }

    private void getNews() {
        czcsytasklist = new getCardQcsjJyjl();
        czcsytasklist.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * The footer animation stops after 2000 ms whether or not the page has arrived, and rows are
     * appended later when the task completes.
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

    private void queryMoreNews() {

        // Worked example with totalSize 23 and a page size of 10. After 10 rows, 13 ≥ 10 requests
        // page 2. After 20 rows, 3 < 10 requests page 3. At 23 rows the counts match and no
        // request is sent. Both non-equal branches advance the page the same way.
        if (Integer.parseInt(totalsize) == listItems.size()) {
            onLoad();
            Toastutil.makeText(Czc_Sycx_sj_sy.this, "没有更多数据了");
        } else if (Integer.parseInt(totalsize) - listItems.size() < Integer
                .parseInt(pagesize)) { // totalSize就是总的数据，count就是回去到的数据，page是当前页数，pagesize就是每一页显示的行数
            pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
            BusDate();
        } else if (Integer.parseInt(totalsize) - listItems.size() >= Integer
                .parseInt(pagesize)) {
            pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
            BusDate();
        }
    }

    /**
     * Stops both indicators, although only load-more is enabled here.
     */
    protected void onLoad() {
        sycx_listview.stopRefresh();
        sycx_listview.stopLoadMore();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void onDestroy() {
        NetworkListener.mListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        if (isNetConnected == false) {
            NTSMKApplication.mNetWorkState = false;
            if (czcsytasklist != null) {
                czcsytasklist.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toastutil.makeText(Czc_Sycx_sj_sy.this, "网络异常，请检查网络设置");
        } else {
            LogUtil.e("NetWorkListener", "连接上了----true??"
                    + isNetConnected);
        }
    }

    /**
     * One run of the income query. Its field initializers execute when it is constructed on the UI
     * thread, so it works on the query number, page and dates current at that moment.
     */
    public class getCardQcsjJyjl extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String methodName = "";
        String returnCode = "";
        String resultString = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        private String showStr = "查询中...";
        private final int query = queryno;
        private final String page = pageindex;
        private final String size = pagesize;
        private final String start = qsrq;
        private final String end = jzrq;
        /**
         * Set only after reflashView has put rows into listItems. It decides in onPostExecute
         * whether the page advance must be undone.
         */
        private boolean loaded = false;

        /**
         * Rolls pageindex back by one only when this task is still the current query, fetched a
         * page after the first, and pageindex has not moved on since. If page 3 fails while
         * pageindex is "3", it becomes "2", so the next load-more asks for page 3 again.
         */
        private void restorePage() {
            if (query == queryno && !page.equals("1") && page.equals(pageindex)) {
                pageindex = Integer.toString(Integer.parseInt(page) - 1);
            }
        }

        @Override
        protected void onCancelled() {
            restorePage();
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused by later tasks. Its cancel listener cancels
            // whichever task czcsytasklist holds at that moment.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(
                        Czc_Sycx_sj_sy.this, showStr);
            }
            cusproDialog.setCancelable(true);
            cusproDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            czcsytasklist.cancel(true);
                        }
                    });
            // The blocking dialog appears only for the first page. Later pages rely on the list
            // footer indicator.
            if (!cusproDialog.isShowing() && pageindex.equals("1")) {
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                LogUtil.d("msg", ">>>>>>>>>>> ");
                methodName = "getCardQcsjJyjl";
                // The query uses the values of qsrq, jzrq, pageindex and pagesize copied when this
                // task was created, so later taps do not change them.
                resultString = CallService.czcsyService1(methodName,
                        sfzh, start, end, uuid, ticket, page, size,
                        "01");
                LogUtil.d("msg", ">>>>>" + sfzh + ">>>>>" + qsrq + ">>>>>" + jzrq
                        + ">>>>>");
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogUtil.i("进入PostExecute：", result + "");
            // A result from an older query returns here before touching the list or the totals.
            if (query != queryno) {
                return;
            }
            if (result) {
                JSONObject job = null;
                JSONArray job2 = null;
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    job = new JSONObject(resultString);
                    // rescode is read as a string, so a response without it throws JSONException
                    // and is handled by the catch below, which shows a toast.
                    returnCode = job.getString("rescode");// 返回码
                    LogUtil.i("返回码：", returnCode);
                    // Only rescode "1" updates the totals, totalsize and the list. The codes "0",
                    // "2" and "4" are handled below, and any other code changes nothing on screen.
                    if (returnCode.equals("1")) {
                        count = job.getString("count");
                        LogUtil.i("count", count);
                        // Both the literal text "null" and "0" show as zero orders.
                        if (count.equals("null") || count == null
                                || count.equals("0")) {
                            sycx_sum_dds.setText("0 笔");
                        } else {
                            sycx_sum_dds.setText(count + " 笔");
                        }
                        sum = job.getString("sum");
                        // The sum is shown with two decimals, so "12.5" displays as "12.50". A
                        // value that is not a number throws, and the catch shows the failure
                        // toast.
                        if (sum.equals("") || sum == null
                                || sum.equals("null") || sum.equals("0.00")
                                || sum.equals("0") || sum.equals("0.0")) {
                            sycx_sum_je.setText("0.00");
                        } else {
                            sycx_sum_je
                                    .setText(new Formatter().format("%.2f",
                                            Double.parseDouble(sum))
                                            .toString());
                        }
                        totalsize = job.getString("totalSize");// 总条数
                        // The dataList field is read as text and parsed into an array, so a
                        // malformed value throws JSONException into the catch below.
                        job2 = new JSONArray(job.getString("dataList"));
                        LogUtil.i("msg", ">>>>>>>>>>>>" + job2);
                        reflashView(job2);
                    }
                    if (returnCode.equals("0")) {
                        Toastutil.makeText(Czc_Sycx_sj_sy.this, "查询失败");
                    }
                    if (returnCode.equals("2")) {
                        Toastutil.makeText(Czc_Sycx_sj_sy.this, "卡账户信息不匹配");
                    }
                    if (returnCode.equals("4")) {
                        cxdl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(Czc_Sycx_sj_sy.this, "获取失败");
                }
            } else {
                Toastutil.makeText(Czc_Sycx_sj_sy.this, "获取失败");
            }
            // Any run that added no rows, whether through a false result, a non-"1" code or an
            // exception, undoes the page advance made by queryMoreNews.
            if (!loaded) {
                restorePage();
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Rows are built in a separate list first, so a JSONException partway through leaves
         * listItems unchanged and loaded stays false.
         */
        private void reflashView(JSONArray job) {
            try {
                List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
                Map<String, Object> listItem = null;
                for (int i = 0; i < job.length(); i++) {
                    listItem = new HashMap<String, Object>();
                    kh = job.getJSONObject(i).getString("kh");
                    jyrq = job.getJSONObject(i).getString("jyrq");
                    jysj = job.getJSONObject(i).getString("jysj");
                    jyje = job.getJSONObject(i).getString("jyje");
                    // 卡号中间部分打码显示
                    String kh1 = kh.substring(0, 8)
                            + "*******"
                            + kh.substring(15);
                    listItem.put("sycx_kh", kh1);
                    listItem.put("sycx_rq", jyrq);
                    listItem.put("sycx_sj", jysj);
                    listItem.put("sycx_je", new Formatter().format("%.2f",
                            Double.parseDouble(jyje)).toString());

                    listItems2.add(listItem);
                }
                // The first page replaces the list, and later pages are appended after the rows
                // already shown.
                if (page.equals("1")) {
                    listItems.clear();// 重新加载数据
                    for (int j = 0; j < listItems2.size(); j++) {
                        listItems.add(listItems2.get(j));
                    }
                } else {
                    for (int k = 0; k < listItems2.size(); k++) {
                        listItems.add(listItems2.get(k));
                    }
                }

                simpleAdapter.notifyDataSetChanged();
                loaded = true;

                // 根据是否有记录来设置不同状态
                if (listItems.size() == 0) {
                    sycx_hjje.setVisibility(View.VISIBLE);

                } else {
                    sycx_hjje.setVisibility(View.VISIBLE);
                    sycx_listview.setVisibility(View.VISIBLE);
                    sycx_listview.setFooterDividersEnabled( false );
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
