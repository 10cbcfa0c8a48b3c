/*
 * Lists the cards bound to the user and controls adding a new one. onCreate starts
 * getBindCardList, which calls the card web service in the background and then, on the UI thread,
 * refills the listItems list behind ListViewAdapter2. Tapping tjsmk runs canBind, which shows a
 * blocking progress dialog and asks the service whether another card may be bound. It opens
 * Kbd_tjbd only when the answer code is 1. Both tasks send identity values from ConstantUtils, and
 * both call cxdl on rescode 4.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.adapter.ListViewAdapter2;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bdsmk extends BaseActivity {
    int[] image = {R.drawable.image_smk, R.drawable.image_smk,
            R.drawable.image_smk};
    String[] text1 = {"NO.2153001500599026", "NO.2153001500599026",
            "NO.2153001500599026"};
    String[] text2 = {"解除绑定", "解除绑定", "解除绑定"};
    ImageView back;
    ListView listview;
    RelativeLayout ntsmk_back;
    TextView ntsmk_title;
    public List<Map<String, Object>> data;
    int k;
    ImageView zy;
    TextView bdsmk_xian;
    RelativeLayout tjsmk;
    ListViewAdapter2 listviewAdapter;
    private canBind canBind;
    private CustomProgressDialog cusproDialog; // 自定义加载圈
    /**
     * reflashView clears and refills this same list object rather than replacing it, then calls
     * notifyDataSetChanged on the adapter built from it.
     */
    List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grzx_bdsmk);
        // The fetch starts before the views below are looked up; its onPostExecute is posted to
        // the UI thread, so it cannot run until onCreate has returned.
        CardList();
        listview = (ListView) findViewById(R.id.listview);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("绑定市民卡");
        bdsmk_xian = (TextView) findViewById(R.id.bdsmk_xian);
        tjsmk = (RelativeLayout) findViewById(R.id.tjsmk);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        Bdsmk.this.onBackPressed();
                        break;
                    case R.id.tjsmk:
                        // A new task is built on each tap because an AsyncTask instance can
                        // execute only once, and the field keeps only the latest.
                        canBind = new canBind();
                        canBind.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    default:
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        tjsmk.setOnClickListener(listener);

        listview = (ListView) findViewById(R.id.listview);
        listviewAdapter = new ListViewAdapter2(listItems, Bdsmk.this);
        listview.setAdapter(listviewAdapter);
    }

    private getBindCardList getBindCardList;

    private void CardList() {
        getBindCardList = new getBindCardList();
        getBindCardList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class getBindCardList extends AsyncTask<String, Void, Boolean> {

        String params = "", resultString = "", methodName = "";
        String idcard = ConstantUtils.IDCARD;
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        String count;

        @Override
        protected Boolean doInBackground(String... arg0) {

            // Any exception from the service call yields false, which onPostExecute reports as a
            // network error; true only means a response string came back.
            try {

                methodName = "getBindCardList";
                //调用webservice方法，获取返回值

                resultString = CallService.CardService1(methodName, idcard,
                        uuid, ticket, "01");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {

                    // Parsing runs on the UI thread; a body that is not JSON or lacks a key throws
                    // into the outer catch, which prints the trace and leaves the list as it was.
                    JSONObject job = new JSONObject(resultString);
                    String rescode = job.getString("rescode");
                    if (rescode.equals("1")) {
                        // cardList is read with getString and parsed again, so the service field
                        // may hold either a JSON array or a string containing one.
                        JSONArray array = new JSONArray(job.getString("cardList"));
                        LogUtil.i("返回list：", array + "");
                        // isNull(0) is also true for an empty array, so bdsmk_xian is hidden when
                        // no cards are bound and shown once at least one exists.
                        if (array.isNull(0)) {
                            bdsmk_xian.setVisibility(View.GONE);
                        } else {
                            bdsmk_xian.setVisibility(View.VISIBLE);
                        }
                        reflashView(array);
                    } else if (rescode.equals("0")) {//查询异常
                        Toastutil.makeText(Bdsmk.this, "查询失败");
                    }else if (rescode.equals("4")){
                        cxdl();
                    }
                } else {
                    Toastutil.makeText(Bdsmk.this, "网络异常，请检查网络设置");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one row map per card. text1 takes the card's smkh, and text2 and image1 come from the
     * fixed arrays at the same index; for example, a two-card reply yields rows using text2[0] and
     * text2[1]. A JSONException stops the loop with the rows already added and skips
     * notifyDataSetChanged.
     */
    private void reflashView(JSONArray job) {
        try {
            listItems.clear();
            for (int i = 0; i < job.length(); i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                JSONObject job2 = job.getJSONObject(i);
                String cardList = job2.getString("smkh");
                item.put("text2", Bdsmk.this.text2[i]);
                item.put("image1", Bdsmk.this.image[i]);
                item.put("text1", cardList);
                listItems.add(item);
            }
            listviewAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("BindCardList", "true" + getBindCardList.getStatus());
        // cancel(true) interrupts a background call still running, and a cancelled AsyncTask skips
        // onPostExecute, so the destroyed activity's views are not touched.
        if (getBindCardList != null) {
            getBindCardList.cancel(true);
        }
    }

    public class canBind extends AsyncTask<String, Void, Boolean> {

        String params = "", resultString = "", methodName = "";
        String idcard = ConstantUtils.IDCARD;
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        private String showStr = "加载中...";
        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused across taps. The isShowing check stops a
            // second tap from showing it twice, and setCancelable(false) keeps it up until
            // onPostExecute dismisses it.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Bdsmk.this, showStr);
            }
            cusproDialog.setCancelable(false);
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
        protected Boolean doInBackground(String... arg0) {

            try {

                methodName = "canBind";
                //调用webservice方法，获取返回值

                resultString = CallService.CardService1(methodName, idcard,
                        uuid, ticket, "01");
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
                    // Only code 1 opens Kbd_tjbd; 2 reports the binding limit, and other codes
                    // produce no message.
                    if (rescode.equals("0")) {
                        Toastutil.makeText(Bdsmk.this, "查询异常");
                    } else if (rescode.equals("1")) {

                        Intent intent = new Intent(Bdsmk.this, Kbd_tjbd.class);
                        startActivity(intent);
                    } else if (rescode.equals("2")) {
                        Toastutil.makeText(Bdsmk.this, "已达到绑定数量上限，不能绑定");
                    }
                    else if (rescode.equals("4")){
                        cxdl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(Bdsmk.this, "网络异常，请检查网络设置");
            }
            // This runs after every outcome of onPostExecute, including network failure and caught
            // parse errors, so the dialog is closed whenever the task finishes normally.
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
