/*
 * Shows the current user's transfer orders as a paged list, fetched five at a time and extended
 * when the user pulls up for more; tapping a row opens Ddxq with that row's order number. onCreate
 * builds the list and, if the app-wide network flag is set, requests page 1 through SmzfddlbTask.
 * onLoadMore advances pageindex and runs the same task, whose onPostExecute parses the reply,
 * records totalSize and hands the rows to reflashView. pageindex, pagesize and totalsize are state
 * shared by these steps: the page number is raised before a request and lowered again by
 * rollbackPage when that request is cancelled or does not load. While the screen exists it is
 * registered with NetworkListener, so losing the connection cancels the running task.
 */
package com.ralsalia.ntsmk.smzf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 订单列表
 * </p>
 *
 */
public class Ddlb extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, NetworkListener.EventHandler {
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;
    private XListView smzz_ddlb_listview;
    /**
     * Backing list of simpleAdapter. Each map holds order_no, jylx, jyzt, jyjе as a signed
     * two-decimal string, and jyrq as date plus time. The adapter keeps this same instance, so the
     * list is changed in place and never replaced.
     */
    private List<Map<String, Object>> listItems;
    private SimpleAdapter simpleAdapter;
    private Handler mHandler;
    /**
     * Holds the order number of the last tapped row, which is sent to Ddxq as the "order_no"
     * extra.
     */
    private String order_no;
    /**
     * Page number, page size and total size are kept as strings and parsed with Integer.parseInt
     * at each comparison. pageindex stays null if the screen opens offline.
     */
    private String pageindex;
    private String pagesize;
    /**
     * The most recent request is kept here so that the dialog's cancel listener and onNetChange
     * can cancel it.
     */
    private SmzfddlbTask ddlbTask;
    /**
     * Stays null until the first reply with rescode "1". queryMoreNews relies on that null to know
     * nothing has loaded yet.
     */
    private String totalsize;

    private CustomProgressDialog cusproDialog;//显示滚动条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smzz_ddlb);
        // 注册监听网络广播
        NetworkListener.mListeners.add(this);
        intView();
        // When offline, no request is made and pageindex is left null. This is why rollbackPage
        // checks for null, and why queryMoreNews stops early while totalsize is null.
        if(NTSMKApplication.mNetWorkState){
            pageindex = "1";
            pagesize = "5";
            getddlb();
        }else{
            Toastutil.makeText(Ddlb.this, "网络异常，请检查网络设置");
        }
        // Created after the first request has started. Only onLoadMore uses it, so it exists
        // before any pull-up can happen.
        mHandler = new Handler();
    }

    @Override
    protected void onDestroy() {
        NetworkListener.mListeners.remove(this);
        super.onDestroy();
    }


    /**
     * 描述：初始化界面布局
     */
    private void intView() {
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("订单列表");
        ntsmk_back.setOnClickListener(this);

        smzz_ddlb_listview = (XListView) findViewById(R.id.smzz_ddlb_listview);
        listItems = new ArrayList<Map<String, Object>>();
        simpleAdapter = new SimpleAdapter(this, listItems, R.layout.smzz_ddlb_item, new String[] {
                "jylx", "jyzt", "jyrq", "jyje"
        }, new int[] {
                R.id.smzz_ddlb_item_lx, R.id.smzz_ddlb_item_jg, R.id.smzz_ddlb_item_sj,
                R.id.smzz_ddlb_item_je

        }) {
            // Colours the amount by the sign prefix that reflashView adds: green for "+" and red
            // for "-". Every row carries one of the two signs, so a recycled row view always has
            // its colour set again.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Item中的控件
                TextView smzz_ddlb_item_je = (TextView) view.findViewById(R.id.smzz_ddlb_item_je);

                // 获取金额
                String jyje = (String) listItems.get(position).get("jyje");
                // 根据金额设置不同的颜色
                if (jyje.contains("+")) {
                    smzz_ddlb_item_je.setTextColor(0xff1b8e26);
                } else if (jyje.contains("-")) {
                    smzz_ddlb_item_je.setTextColor(0xffff0000);
                }

                return view;
            }
        };
        smzz_ddlb_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 如果点击的位置不是头视图，进行执行点击事件
                if (arg2 >= 1) {
                    try {
                        order_no = (String) listItems.get(arg2 - 1).get("order_no");
                        Intent intent = new Intent(Ddlb.this, Ddxq.class);
                        intent.putExtra("order_no", order_no);
                        LogUtil.i("传给详情页面的order_no：", order_no);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Pull-down refresh is off and onRefresh is empty, so only pull-up load-more drives
        // paging.
        smzz_ddlb_listview.setPullRefreshEnable(false);
        // true为显示上拉加载更多的控件，false为隐藏上拉加载更多的控件
        smzz_ddlb_listview.setPullLoadEnable(true);

        smzz_ddlb_listview.setXListViewListener(Ddlb.this, 6);

        smzz_ddlb_listview.setAdapter(simpleAdapter);
        smzz_ddlb_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ntsmk_back:// 返回按钮
                onBackPressed();
            break;
        }
    }

    /**
     * Used by queryMoreNews after pageindex has been advanced. It sends whatever page pageindex
     * now names.
     */
    private void initData() {
        getddlb();
    }

    /**
     * A new task is created on every call because an AsyncTask instance can execute only once.
     * THREAD_POOL_EXECUTOR lets the task run in parallel rather than queue behind other serial
     * AsyncTasks.
     */
    private void getddlb() {
        ddlbTask = new SmzfddlbTask();
        ddlbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Turns each JSON object into a row map. The sign is "-" when uid_a equals the current user's
     * UUID and "+" otherwise. jylx code "404" becomes a readable label, and any other code is
     * shown as received. For example, jyje "12.5" with a matching uid_a becomes "-12.50". A
     * missing key ends the method in the JSONException catch before listItems changes. A
     * non-numeric jyje throws NumberFormatException, which is not caught here and reaches
     * onPostExecute's catch.
     */
    private void reflashView(JSONArray job) {
        try {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < job.length(); i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                String order_no = job.getJSONObject(i).getString("order_no");

                String jylx = job.getJSONObject(i).getString("jylx");
                String jyzt = job.getJSONObject(i).getString("jyzt");
                String jyje = job.getJSONObject(i).getString("jyje");
                String sjkkje = job.getJSONObject(i).getString("sjkkje");
                String jyrq = job.getJSONObject(i).getString("jyrq");
                String jysj = job.getJSONObject(i).getString("jysj");
                String uid_a = job.getJSONObject(i).getString("uid_a");
                String sz = "";
                if (uid_a.equals(ConstantUtils.UUID)) {
                    sz = "-";
                } else {
                    sz = "+";
                }
                LogUtil.i("  -------", jylx + jyzt);
                if (jylx.equals("404")) {
                    jylx = "在线账户扫码支付";
                }
                item.put("order_no", order_no);
                item.put("jylx", jylx);
                item.put("jyzt", jyzt);
                item.put("jyje", sz + new Formatter().format("%.2f", Double.parseDouble(jyje)).toString());

                item.put("jyrq", jyrq + " " + jysj);
                list.add(item);
            }
            // Page 1 replaces the whole list, so a fresh first load never duplicates rows. Later
            // pages are appended after the rows already shown.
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
            // The "no records" toast appears only when the whole list is empty after this page,
            // which in practice means page 1 came back with no rows.
            if(listItems.size()==0){
                Toastutil.makeText(Ddlb.this, "当前没有订单记录");
            }else{
                smzz_ddlb_listview.setVisibility(View.VISIBLE);
                smzz_ddlb_listview.setFooterDividersEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * XListViewListener中的上拉加载更多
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
     * Decides whether another page exists by comparing totalSize with the rows already shown.
     * Example: totalSize 12, pagesize 5, 10 rows shown gives 12 - 10 = 2, which is less than 5, so
     * pageindex goes from 2 to 3 and a fetch starts. With 12 rows shown the two counts are equal,
     * so the "no more data" toast appears instead. Both fetch branches do the same thing.
     */
    private void queryMoreNews() {
        Log.d("msg", ">>>>>>>>>>>加载是listItems.size() " + listItems.size());
        // totalsize is still null here, for example after an offline start. The method only ends
        // the footer state, because there is nothing to page from.
        if (totalsize == null) {
            onLoad();
            return;
        }

        if (Integer.parseInt(totalsize) == listItems.size()) {
            onLoad();
            Toastutil.makeText(Ddlb.this, "没有更多数据了");
        } else if ((Integer.parseInt(totalsize) - listItems.size()) < Integer.parseInt(pagesize)) {
            Log.d("msg", ">>>>>>>>>>>减后加载pagesize " + pagesize);
            pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
            initData();
        } else if ((Integer.parseInt(totalsize) - listItems.size()) >= Integer.parseInt(pagesize)) {
            pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
            initData();
        }

    }

    /**
     * Undoes the page increment so the next pull-up asks for the same page again. It never goes
     * below 1, and it does nothing while pageindex is null.
     */
    private void rollbackPage() {
        if (pageindex != null && Integer.parseInt(pageindex) > 1) {
            pageindex = Integer.toString(Integer.parseInt(pageindex) - 1);
        }
    }

    /**
     * Resets both the header and the footer loading indicators of the XListView.
     */
    protected void onLoad() {
        smzz_ddlb_listview.stopRefresh();
        smzz_ddlb_listview.stopLoadMore();
    }

    /**
     * 获取订单列表
     */
    public class SmzfddlbTask extends AsyncTask<String, Void, Boolean> {
        /**
         * resultString is written in doInBackground on a worker thread and read in onPostExecute
         * on the main thread. AsyncTask makes that hand-off visible across the two threads.
         */
        private String params = "";
        private String resultString = "";
        private String methodName = "";
        private String response = "";
        /**
         * The user UUID is captured when the task is constructed, not at send time.
         */
        private String uuid = ConstantUtils.UUID;

        private String showStr = "加载中...";

        @Override
        protected void onPreExecute() {
            // The dialog is created once per activity and reused for every page. The cancel
            // listener is set again on each run, and ddlbTask has already been assigned in
            // getddlb, so it cancels the current task.
            if (cusproDialog == null) {// 使用这个自定义等待对话框
                cusproDialog = new CustomProgressDialog(Ddlb.this, showStr);
            }
            // 允许点击屏幕和按返回键取消Dialog
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface arg0) {   //对话框取消事件
                    // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute,
                    // which rolls back the page number.
                    ddlbTask.cancel(true);
                }
            });
            if (!cusproDialog.isShowing()) {
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            rollbackPage();
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // The request JSON is built by string concatenation, and all three values are sent
                // as JSON strings, for example "pageIndex":"2","pageSize":"5".
                params = "{\"auid\": \"" + uuid + "\",\"pageIndex\":\"" + pageindex + "\",\"pageSize\":\"" + pagesize + "\"}";
                LogUtil.i("PARAMS:", params);
                methodName = ConstantUtils.TRANSFERORDERPAGE;
                // Any exception here returns false. onPostExecute then hides the list and shows
                // the network toast.
                resultString = CallService.transferorder(methodName, params);
                LogUtil.i("RESULTSTRING:", resultString);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // loaded becomes true only when rescode is "1" and parsing gets past reflashView. Any
            // other outcome rolls the page back: rescode "0", "3", an unknown code (which shows
            // nothing), a failed request, or an exception.
            boolean loaded = false;
            if (result) {
                JSONObject job;
                try {
                    job = new JSONObject(resultString);
                    response = job.getString("rescode");
                    if (response.equals("1")) {
                        // qomap and its dataList are read as strings and parsed again as JSON.
                        JSONObject qomap = new JSONObject(job.getString("qomap"));
                        // totalsize is refreshed on every successful page, so load-more always
                        // compares against the latest server count.
                        totalsize = qomap.getString("totalSize");
                        JSONArray array = new JSONArray(qomap.getString("dataList"));
                        LogUtil.i("qomap", "" + qomap);
                        LogUtil.i("array", "" + array);

                        reflashView(array);
                        loaded = true;
                    } else if (response.equals("0")) {
                        Toastutil.makeText(Ddlb.this, "系统异常");
                    } else if (response.equals("3")) {
                        Toastutil.makeText(Ddlb.this, "没有转账交易记录");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The list is hidden on a network failure. Only reflashView makes it visible
                // again, and only when it ends with rows.
                smzz_ddlb_listview.setVisibility(View.GONE);
                Toastutil.makeText(Ddlb.this, "网络异常，请检查网络设置");
            }
            if (!loaded) {
                rollbackPage();
            }
            // The dialog is closed whatever the outcome. dismiss is wrapped in a try because it
            // can throw once the activity's window is gone.
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 网络异常处理
     */
    @Override
    public void onNetChange(boolean isNetConnected) {
        // On loss of connection, this clears the app-wide flag that onCreate checks, cancels the
        // running task (which triggers rollbackPage) and closes the dialog. On reconnect it only
        // logs: it does not set the flag to true or reload.
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            if (ddlbTask != null) {
                ddlbTask.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toastutil.makeText(Ddlb.this, "网络异常，请检查网络设置");

        } else {
            Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
        }
    }


}
