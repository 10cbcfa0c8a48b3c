/*
 * Shows a paged list of activity items fetched from the remote service and opens the detail screen
 * for a tapped item. The first request starts from onCreate through init and onFresh.
 * Pull-to-refresh goes back to page 1, and scrolling to the bottom asks for the next page until
 * the list size equals the server's total. Each GetZxhdTask reads the shared pageindex, pagesize,
 * totalsize and the adapter's backing list on the main thread once the response arrives. A
 * one-shot 12-second check offers a reload if no response has been handled. Regaining the network
 * refetches only when nothing is listed yet.
 */
package com.ralsalia.ntsmk.Zxgg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zxhd extends BaseActivity implements
        XListView.IXListViewListener, NetworkListener.EventHandler {
    private XListView zxgg_lv;
    /**
     * Kept as a string. reflashView replaces the list when this is "1" and appends otherwise.
     */
    private String pageindex;
    private String pagesize;
    private GetZxhdTask getzxhd;
    /**
     * Set only by a "0000" response. queryMoreNews parses it, so it holds a number only after a
     * first successful page.
     */
    private String totalsize;
    private SimpleAdapter adapter;
    /**
     * Backing list of the adapter. Each map holds "zxgg_t", "datetime" and "contentid".
     */
    private List<Map<String, Object>> zxgg_lisitems;
    private LinearLayout LinearLayout_without_data;
    private Dialog dlg;
    private String contentid;
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;
    private Handler mHandler;// 下拉刷新用
    private Handler mHandler1;// 超时重新加载
    /**
     * Set true by a "0000" or "0001" response or a failed request. Other codes and JSON errors
     * leave it false, so the timeout dialog can still appear.
     */
    private boolean mIsLoaded = false;//是否加载完成：主要用作超时重新加载
    private final int TIME_DELAY = 12000;// 超时重新加载时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmtd_gg_zxgg);
        // Guards against a second registration of the same activity in the shared listener list.
        if (!NetworkListener.mListeners.contains(this)) {
            NetworkListener.mListeners.add(this);
        }
        zxgg_lv = (XListView) findViewById(R.id.zxgg_lv);
        zxgg_lv.setXListViewListener(this, 5);// 滑动到底部加载更多
        mHandler = new Handler();// 下拉刷新用
        mHandler1 = new Handler();
        // init starts the first request through onFresh, so getzxhd is non-null by the time the
        // timeout runnable runs.
        init();

        // 超时重新加载
            mHandler1.postDelayed(new Runnable() {
                public void run() {
                    if (!mIsLoaded) {
                        getzxhd.cancel(true);
                        CustomDialog_IsOr.Builder build = new CustomDialog_IsOr.Builder(Zxhd.this);
                        dlg = build.setMessage("加载超时，是否重新加载").setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Re-runs the whole setup. This starts a new page-1
                                        // request and schedules another timeout check.
                                        NetworkListener.mListeners.remove(Zxhd.this);
                                        onCreate(null);
                                    }
                                }).setNegativeButton("否",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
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

    private void init() {
        pageindex = "1";
        pagesize = "10";
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("最新活动");
        LinearLayout_without_data = (LinearLayout) findViewById(R.id.zxgg_without_data);
        zxgg_lv = (XListView) findViewById(R.id.zxgg_lv);
        // The empty-state view stays visible and the list hidden until reflashView receives at
        // least one row.
        LinearLayout_without_data.setVisibility(View.VISIBLE);
        zxgg_lv.setVisibility(View.GONE);//默认隐藏
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        // 点击后退按钮
                        onBackPressed();
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        zxgg_lisitems = new ArrayList<Map<String, Object>>();
        adapter = new SimpleAdapter(Zxhd.this, zxgg_lisitems,
                R.layout.activity_bmtd_gg_zxgg_l, new String[]{"zxgg_t",
                "datetime"}, new int[]{R.id.zxgg_tv, R.id.datetime});
        onFresh();//初始化页面刷新
        zxgg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    int position, final long id) {

                // Positions are offset by one: position 1 maps to index 0 of zxgg_lisitems, and
                // position 0 is ignored. A position past the list end throws and is only logged.
                if (position >= 1) {
                    try {
                        contentid = (String) zxgg_lisitems.get(position - 1).get("contentid");
                        Intent intent = new Intent(Zxhd.this, Zxhd_xq.class);
                        intent.putExtra("contentid", contentid);
                        LogUtil.i("传给详情页面的id：", contentid);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        zxgg_lv.setAdapter(adapter);


    }
    /**
     * A new task is made for each request, because an AsyncTask instance can run only once. The
     * thread-pool executor lets it run without queueing behind other serial tasks.
     */
    private void getZxhd() {
        getzxhd = new GetZxhdTask();
        getzxhd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * Builds every row before touching the shared list, so a missing key in any element discards
     * the whole batch. Example: page 2 with 10 rows appends to the existing 10, giving 20.
     */
    private void reflashView(JSONArray job) {
        try {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < job.length(); i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                String mtitle = job.getJSONObject(i).getString("title");
                String datetime = job.getJSONObject(i).getString("date");
                // The field is overwritten for each row, so after the loop it holds the last row's
                // id. The item-click handler reads the per-row value instead.
                contentid = job.getJSONObject(i).getString("content_id");
                item.put("zxgg_t", mtitle);
                item.put("contentid", contentid);
                item.put("datetime", datetime);
                list.add(item);
                // Switched inside the loop, so an empty array leaves both views as they were.
                LinearLayout_without_data.setVisibility(View.GONE);
                zxgg_lv.setVisibility(View.VISIBLE);
            }
            if (pageindex.equals("1")) {// 当点击刷新的时候重新加载数据
                zxgg_lisitems.clear();
                for (int i = 0; i < list.size(); i++) {
                    zxgg_lisitems.add(list.get(i));

                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    zxgg_lisitems.add(list.get(i));
                }
            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRefresh() {
        // The indicators are stopped after a fixed 2 seconds, whether or not the request has
        // finished.
        onFresh();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                onLoad();
            }
        }, 2000);
    }
    /**
     * Drops any running request, goes back to page 1 and re-enables load-more, which queryMoreNews
     * turns off at the end of the data.
     */
    private void onFresh() {
        if (getzxhd != null) {
            getzxhd.cancel(true);
        }
        pageindex = "1";
        pagesize = "10";
        zxgg_lv.setPullLoadEnable(true);
        initData();
    }

    private void initData() {
        getZxhd();
    }
    @Override
    public void onLoadMore() {
        queryMoreNews();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    private void queryMoreNews() {
        // Example: totalsize "23" with 23 rows shown stops paging and shows the "no more data"
        // toast. With 20 rows, page "2" becomes "3" and the next page is requested.
        if (Integer.parseInt(totalsize) == zxgg_lisitems.size()) {
            zxgg_lv.setPullLoadEnable(false);
            onLoad();
            Toastutil.makeText(Zxhd.this, "没有更多数据了");
        } else {
            // Incremented before the task is built, so the new task's page field captures the new
            // value.
            pageindex = Integer.toString((Integer.parseInt(pageindex) + 1));
            initData();
        }
    }

    protected void onLoad() {
        zxgg_lv.stopRefresh();
        zxgg_lv.stopLoadMore();
    }
    /**
     * page snapshots pageindex when the task is constructed. onPostExecute writes it back so the
     * index matches the page that actually arrived.
     */
    public class GetZxhdTask extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        String response = "";
        String page = pageindex;

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // Produces, for example, {"CHANNELID": "189","pageSize":"10","pageIndex":"2"}.
                // Values are concatenated in without escaping.
                params = "{\"CHANNELID\": \"189\"," + "\"pageSize\":\""//最新活动id号为189
                        + pagesize + "\"," + "\"pageIndex\":\"" + pageindex + "\"}";
                LogUtil.i("PARAMS:", params);
                methodName = "getTitleListPage";//获得文章列表,带分页操作
                resultString = CallService.queryRemoteInfor(methodName, params);
                LogUtil.i("RESULTSTRING:", resultString);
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
                    response = job.getString("RESPONSE");
                    // "0000" updates the list. "0001" only marks loading as done and leaves the
                    // list unchanged.
                    if (response.equals("0000")) {
                        mIsLoaded = true;
                        totalsize = job.getString("totalSize");
                        JSONArray array = new JSONArray(job.getString("dataList"));
                        pageindex = page;
                        reflashView(array);

                    } else if (response.equals("0001")) {
                        mIsLoaded = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mIsLoaded = true;
                // Rolls back the page increment so the next load-more asks for the same page
                // again, for example "3" back to "2".
                if (!pageindex.equals("1")) {
                    pageindex = Integer.toString((Integer.parseInt(pageindex) - 1));
                }
                LinearLayout_without_data.setVisibility(View.GONE);
                Toastutil.makeText(Zxhd.this, "网络异常，请检查网络设置");

            }
        }

        @Override
        protected void onCancelled() {
            if (!pageindex.equals("1")) {
                pageindex = Integer.toString((Integer.parseInt(pageindex) - 1));
            }
        }
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            if (getzxhd != null) {
                getzxhd.cancel(true);
            }
            if (dlg != null && dlg.isShowing()) {
                dlg.cancel();
            }
            Toastutil.makeText(Zxhd.this, "网络异常，请检查网络设置");
        } else {
            Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
            if (zxgg_lisitems.size() == 0) {
                onFresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout check so the reload dialog cannot appear after the activity
        // is destroyed.
        mHandler1.removeCallbacksAndMessages(null);
        NetworkListener.mListeners.remove(this);
        LogUtil.i("getzxhd", "true");
        if (getzxhd != null) {
            getzxhd.cancel(true);
        }
    }

}
