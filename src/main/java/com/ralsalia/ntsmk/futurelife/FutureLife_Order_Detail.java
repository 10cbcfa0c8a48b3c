/*
 * Shows one order's details and lets the user pay for it, confirm receipt, open its logistics page
 * or expand and collapse its goods list. onCreate registers the activity in
 * NetworkListener.mListeners, reads the order number from the launching Intent and starts
 * GetOrderxxTask. That task's onPostExecute fills the header and footer views, picks which action
 * buttons are visible from the order status, and appends goods rows to listitem, the list
 * OrderAdapter is built over. The payment and confirm-receipt tasks send the ddh field that the
 * detail task overwrote with the server's value. initView resets ConstantUtils.sxbz to "0", and
 * both later tasks set it to "1" on success.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.withdraw.OnPasswordInputFinish;
import com.ralsalia.ntsmk.Kyy.kcz.CzPasswordView;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.futurelife.adapter.OrderAdapter;
import com.ralsalia.ntsmk.grzx.activity.Xgzfmm;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for its own buttons and NetworkListener.EventHandler, so
 * onNetChange is called while the activity is held in NetworkListener.mListeners.
 */
public class FutureLife_Order_Detail extends BaseActivity implements
        View.OnClickListener, NetworkListener.EventHandler {
    TextView future_title;
    RelativeLayout future_back;
    ImageView image;
    LinearLayout detail_ln5;
    ListView detail_listview;
    Button detail_ljzf, detail_qrsh;
    TextView detail_over;
    List<Map<String, Object>> listitem;
    SimpleAdapter adapter;
    private View headerView;// 头布局
    private View footerView;// 尾布局
    TextView detail_ckwl, detail_ddh, detail_ddsj, detail_shr,
            detail_sjhm, detail_shdz, detail_zffs, detail_ddzt,ptsp_spje,text;
    TextView detail_spje, detail_yf, detail_zje;
    /**
     * Set only when the goods array has more than one entry, to the count of the other goods as
     * text; for example 4 goods gives "3", shown as "查看其它3种商品".
     */
    String list_count;// 集合长度
    String[] itm = { "49.00", "49.00", "49.00", "49.00" };
    /**
     * Written by PayyzfddfsTask when parsing the payment reply; GetOrderxxTask and
     * ConfirmGoodsTask parse into their own local variables of the same name instead.
     */
    private JSONObject job;
    //初始化等待框
    private CustomProgressDialog cusproDialog, cusproDialog1,cusproDialog3;
    // 传过来的url
    String url, ddh, sum, ddcjrq, ddsj, shr, shrphone, shdz, zffs, ddzt, zfwd,kdf,allje;
    //弹出
    CzPasswordView pwdView;
    // 弹窗
    private PopupWindow popupWindow;
    /**
     * Built over listitem, so rows that reflashView appends to that list appear after
     * notifyDataSetChanged; onClick toggles how many rows it shows through addItemNum.
     */
    private OrderAdapter myAdapter;
    String msg;//返回码描述
    /**
     * Each task field keeps the most recent instance, so the dialog cancel listeners and
     * onNetChange can cancel the run in progress.
     */
    GetOrderxxTask getOrderxx;//获取订单详情
    private PayyzfddfsTask yzfddfsTask;//验证支付
    private FutureLife_order.PayyddscTask payyddsctask;
    ConfirmGoodsTask qrshTask;//确认收货
    private Context context = NTSMKApplication.getInstance();
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.future_dingdan_detail);
        // The contains check keeps one entry per activity, so onNetChange is not called twice even
        // though ConfirmGoodsTask runs onCreate again.
        if (!NetworkListener.mListeners.contains(this)) {
            NetworkListener.mListeners.add(this);
        }
        initView();
        // The detail fetch starts only when the global network flag is true; otherwise the page
        // keeps its layout defaults and only a toast is shown.
        if (NTSMKApplication.mNetWorkState) {//网络正常
            GetDddxq();
        } else {
            Toastutil.makeText(this, "网络异常，请检查网络设置");
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistering stops the static listener list from keeping a reference to the destroyed
        // activity and calling onNetChange on it.
        NetworkListener.mListeners.remove(this);
        super.onDestroy();
    }
	// 初始化控件
    private void initView() {
        detail_listview = (ListView) findViewById(R.id.detail_listview);
        listitem = new ArrayList<Map<String, Object>>();
        // Header and footer are inflated without a parent and added before setAdapter further
        // down, because older platform versions require addHeaderView to precede setAdapter.
        headerView = LayoutInflater.from(this).inflate(
                R.layout.future_dingdan_detail_header, null);
        detail_listview.addHeaderView(headerView);
        footerView = LayoutInflater.from(this).inflate(
                R.layout.future_dingdan_detail_footer, null);
        detail_listview.addFooterView(footerView);

        future_title = (TextView) findViewById(R.id.future_title);
        future_title.setText("订单详情");
        future_back = (RelativeLayout) findViewById(R.id.future_back);
        detail_ljzf = (Button) findViewById(R.id.detail_ljzf);
        detail_qrsh = (Button) findViewById(R.id.detail_qrsh);
        detail_over = (TextView) findViewById(R.id.detail_over);
        detail_ckwl = (TextView) findViewById(R.id.detail_ckwl);
        detail_ddh = (TextView) findViewById(R.id.detail_ddh);
        detail_ddsj = (TextView) findViewById(R.id.detail_ddsj);
        detail_shr = (TextView) findViewById(R.id.detail_shr);
        detail_sjhm = (TextView) findViewById(R.id.detail_sjhm);
        detail_shdz = (TextView) findViewById(R.id.detail_shdz);
        detail_zffs = (TextView) findViewById(R.id.detail_zffs);
        detail_ddzt = (TextView) findViewById(R.id.detail_ddzt);
        ptsp_spje = (TextView) findViewById(R.id.ptsp_spje);
        detail_ln5 = (LinearLayout) findViewById(R.id.detail_ln5);
        image = (ImageView) findViewById(R.id.image);
        text = (TextView) findViewById(R.id.text);
        detail_spje = (TextView) findViewById(R.id.detail_spje);
        detail_yf = (TextView) findViewById(R.id.detail_yf);
        detail_zje = (TextView) findViewById(R.id.detail_zje);
        //刷新订单列表的标志
        ConstantUtils.sxbz="0";
        future_back.setOnClickListener(this);
        detail_ljzf.setOnClickListener(this);
        detail_ln5.setOnClickListener(this);
        detail_qrsh.setOnClickListener(this);
        detail_ckwl.setOnClickListener(this);

        // The launching Intent must carry extras, because getExtras() returns null when none were
        // put. ddh is the order number, sum is text shown in the goods summary, and queryURL is
        // the logistics address.
        Bundle bundle = getIntent().getExtras();
        ddh = bundle.getString("ddh");
        sum = bundle.getString("sum");
        //物流信息
        url = bundle.getString("queryURL");
        // The adapter starts over the still-empty list; rows arrive later from
        // GetOrderxxTask.reflashView.
        myAdapter = new OrderAdapter(this, listitem);
        detail_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        detail_listview.setAdapter(myAdapter);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.detail_ckwl://查看物流
                // An empty queryURL means there is no logistics data, so a toast replaces opening
                // WuliuActivity, which receives the address as the "wlURL" extra.
                if (url.equals("")){
                    Toastutil.makeText(this,"暂无物流信息");
                }else{
                    Intent intent = new Intent(this, WuliuActivity.class);
                    intent.putExtra("wlURL", url);
                    startActivity(intent);
                }
                break;
            case R.id.detail_qrsh://确认收货
                // Only the "是" button starts ConfirmGoodsTask, and only when the network flag is
                // true. The dialog is closed on both buttons.
                new CustomDialog_IsOr.Builder(this)
                        .setMessage("是否确认收货？")
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        if (NTSMKApplication.mNetWorkState) {
                                            // A fresh task is created on each confirmation because
                                            // an AsyncTask instance can execute only once. Storing
                                            // it in qrshTask lets the progress-dialog cancel
                                            // listener and onNetChange reach it.
                                            qrshTask = new ConfirmGoodsTask();
                                            qrshTask
                                                    .executeOnExecutor(
                                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                                            new String[0]);
                                        } else {
                                            Toastutil.makeText(FutureLife_Order_Detail.this,
                                                    "网络异常，请检查网络设置");
                                        }
                                        arg0.dismiss();
                                    }
                                })
                        .setNegativeButton("否",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        arg0.cancel();
                                    }
                                }).create().show();

                break;
            case R.id.future_back:

                onBackPressed();
                break;
            //立即支付
            case R.id.detail_ljzf:
                // The password popup is shown only when the network flag is true.
                if (NTSMKApplication.mNetWorkState) {//网络正常
                    showPopupWindow(detail_ljzf);
                } else {
                    Toastutil.makeText(this, "网络异常，请检查网络设置");
                }
                break;
            //点击展开收起
            case R.id.detail_ln5:
                // A count of 1 means the list is collapsed, so it expands to listitem.size() rows
                // with the up arrow; otherwise it collapses back to one row and restores the
                // "查看其它N种商品" text. The row is hidden when there is only one good, so this toggle
                // is reached only with two or more.
                if (myAdapter.getCount() == 1) {
                    myAdapter.addItemNum(listitem.size());
                    image.setImageDrawable(getResources().getDrawable(R.drawable.jiantou3));
                    text.setText("收起商品列表");
                    myAdapter.notifyDataSetChanged();
                } else {
                    myAdapter.addItemNum(1);
                    image.setImageDrawable(getResources().getDrawable(R.drawable.jiantou2));
                    text.setText("查看其它" +list_count +"种商品");
                    myAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
    //获取订单详情
    private void GetDddxq() {
        // Runs on the thread pool executor rather than the default serial one, so it does not wait
        // behind other AsyncTasks.
        getOrderxx = new GetOrderxxTask();
        getOrderxx.executeOnExecutor((AsyncTask.THREAD_POOL_EXECUTOR), new String[0]);
    }
    /**
     * 获取订单详情
     *
     */
    @SuppressWarnings("deprecation")
    public class GetOrderxxTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Fetches the order with the getOrderxx service off the UI thread, then parses the reply
         * and updates the views in onPostExecute.
         */
        String params = "";// 请求参数
        String resultString = "";// 返回数据
        String methodName = "";// 请求方法名
        /**
         * Freight amount, taken as 0 when the server's kdje value is the text "null".
         */
        double ysfy;//运费
        private String showStr = "订单详情获取中...";

        @Override
        protected void onPreExecute() {

            // One dialog is created lazily and reused on later fetches.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(
                        FutureLife_Order_Detail.this, showStr);

            }
            // Back press cancels the dialog, and the listener cancels getOrderxx. After cancel,
            // AsyncTask calls onCancelled instead of onPostExecute, so no views are filled.
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    getOrderxx.cancel(true);

                }
            });

            // show() is wrapped so that a failure to attach the dialog window is only logged and
            // does not stop the fetch.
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
                // 拼参数
                params = "{appjyddh:" + "\"" + ddh + "\"" + ","
                        + "ordertype:" + "\"" + "03" + "\"" + "}";
                // The request is built by string concatenation with unquoted keys; ddh "123" gives
                // {appjyddh:"123",ordertype:"03"}.
                LogUtil.d("params", params);
                // 方法
                methodName = "getOrderxx";
                // Any exception from the call makes doInBackground return false. onPostExecute
                // then shows no message and only closes the dialog.
                resultString = CallService.payService1(methodName, params);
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
            // Parsing happens only after a successful call; the dialog is dismissed below in both
            // cases.
            if (result) {
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);

                    // rescode "1" fills the page; "0", "2" and "3" each show a toast; any other
                    // code changes nothing visible.
                    String returnCode = job.getString("rescode");// 返回码
                    LogUtil.i("返回码：" , returnCode);
                    // 查询成功
                    if (returnCode.equals("1")) {
                        // getString returns the nested value as JSON text, which is parsed again,
                        // so this works whether the server sends an object or a string holding
                        // one.
                        JSONObject map = new JSONObject(job.getString("map"));

                        JSONObject baseMap = new JSONObject(
                                map.getString("baseMap"));
                        // ddh is replaced by the server's order number, which the payment and
                        // confirm tasks send later. A missing key throws JSONException, which the
                        // catch below turns into the "订单详情获取失败" toast.
                        ddh = baseMap.getString("appjyddh");
                        ddsj = baseMap.getString("scsj");
                        shr = baseMap.getString("personname");
                        shrphone = baseMap.getString("personlxdh");
                        shdz = baseMap.getString("personaddress");
                        zffs = baseMap.getString("ddzffs");
                        ddzt = baseMap.getString("zfzt");
                        kdf = baseMap.getString("kdje");
                        allje = baseMap.getString("sjkkje");
                        // msg is the server's status description; it is shown in detail_ddzt in
                        // place of the raw zfzt code.
                        msg = baseMap.getString("msg");
                        detail_ddh.setText(ddh);
                        detail_ddsj.setText(ddsj);
                        detail_shr.setText(shr);
                        detail_sjhm.setText(shrphone);
                        detail_shdz.setText(shdz);
                        detail_ddzt.setText(msg);
                        // Double.parseDouble throws on text such as "null", which jumps to the
                        // catch; for example "50" is shown as "50.00".
                        detail_zje.setText(new Formatter().format("%.2f", Double.parseDouble(allje)).toString());
                        // JSONObject.getString returns the text "null" for a JSON null, so that
                        // case is compared as a string.
                        if(kdf.equals("null")){
                            ysfy = 0.00 ;
                        }else{
                            ysfy = Double.parseDouble(kdf);
                        }
                        detail_yf.setText(new Formatter().format("%.2f", ysfy).toString());
                        double yfzje = Double.parseDouble(allje);
                        // Goods amount is the total minus freight. For example, allje "50.00" and
                        // kdje "6.5" give 43.50, shown both alone and in the summary "（" + sum +
                        // "，总额43.50元）".
                        double shje =yfzje - ysfy;
                        detail_spje.setText(String.format("%.2f",shje));
                        ptsp_spje.setText("（"+sum+"，总额" + String.format("%.2f", shje) + "元）");
                        // Only the value "04" sets the payment-method text; any other value leaves
                        // the layout's text.
                        if (zffs.equals("04")){
                            detail_zffs.setText("N.支付");
                        }
                        //根据订单状态确定按钮的显示与隐藏
                        if (ddzt.equals("F0")) {
                            detail_ljzf.setVisibility(View.VISIBLE);
                            detail_over.setVisibility(View.GONE);
                            detail_ckwl.setVisibility(View.GONE);
                            detail_qrsh.setVisibility(View.GONE);
                        }else if (ddzt.equals("Z1")) {
						    detail_ljzf.setVisibility(View.GONE);
                            detail_over.setVisibility(View.GONE);
                            detail_over.setText("支付完成");
                            detail_over.setBackgroundResource(R.drawable.future_huise_yjbk);
                            detail_ckwl.setVisibility(View.VISIBLE);
                            detail_qrsh.setVisibility(View.VISIBLE);
                        }else if(ddzt.equals("F4")){//已完成
                            detail_ljzf.setVisibility(View.GONE);
                            detail_over.setVisibility(View.VISIBLE);
                            detail_over.setText("已完成");
                            detail_over.setBackgroundResource(R.drawable.future_huise_yjbk);
                            detail_ckwl.setVisibility(View.VISIBLE);
                            detail_qrsh.setVisibility(View.GONE);
                        }else if(ddzt.equals("F9")){//订单过期
                            detail_ljzf.setVisibility(View.GONE);
                            detail_over.setVisibility(View.VISIBLE);
                            detail_over.setText("订单过期");
                            detail_over.setBackgroundResource(R.drawable.future_huise_yjbk);
                            detail_ckwl.setVisibility(View.GONE);
                            detail_qrsh.setVisibility(View.GONE);
                        }else if(ddzt.equals("F1")){
                            detail_ljzf.setVisibility(View.VISIBLE);
                            detail_over.setVisibility(View.GONE);
                            detail_ckwl.setVisibility(View.GONE);
                            detail_qrsh.setVisibility(View.GONE);
                        }else if(ddzt.equals("Z2")){
                            detail_ljzf.setVisibility(View.VISIBLE);
                            detail_over.setVisibility(View.GONE);
                            detail_ckwl.setVisibility(View.GONE);
                            detail_qrsh.setVisibility(View.GONE);
                        }
                        //商品列表数据
                        JSONArray array = new JSONArray(map.getString("goods"));
                        LogUtil.i("返回list：", "" + array);
                        if (array.length() == 1){
                            detail_ln5.setVisibility(View.GONE);
                            }else if(array.length() > 1){
                            detail_ln5.setVisibility(View.VISIBLE);
                            list_count =Integer.toString(array.length()-1);
                            LogUtil.i("count",list_count);
                                text.setText("查看其它"+list_count+"种商品");
                        }
                        // 刷新view
                        reflashView(array);

                    } else if (returnCode.equals("0")) {
                        Toastutil.makeText(FutureLife_Order_Detail.this,"异常");
                    } else if (returnCode.equals("2")) {
                        Toastutil.makeText(FutureLife_Order_Detail.this,"订单查询失败");
                    } else if (returnCode.equals("3")) {
                        Toastutil.makeText(FutureLife_Order_Detail.this,"无子类");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(FutureLife_Order_Detail.this,"订单详情获取失败");
                }
            }

            // The dialog is closed whatever the outcome of the call or the parse.
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Appends one map per good to listitem without clearing it first, under the keys sp_price,
         * sp_count, sp_tp and sp_name.
         */
        private void reflashView(JSONArray map) {
            try {
                Map<String, Object> item;
                // A JSONException stops the loop inside this try. Rows already added stay in the
                // list but notifyDataSetChanged is skipped. A bad price number instead throws
                // NumberFormatException, which reaches onPostExecute's catch and its failure
                // toast.
                for (int i = 0; i < map.length(); i++) {
                    item = new HashMap<String, Object>();
                    String price = map.getJSONObject(i).getString("price");
                    // count is kept as text. The next statement turns imgPath into a full image
                    // URL by replacing its fixed relative prefix; paths without that prefix pass
                    // through unchanged.
                    String count = map.getJSONObject(i).getString("count");
                    //拼接成完整的图片路径
                    String tp = (map.getJSONObject(i).getString("imgPath"))
                            .replace("/NTSMKAPP/roots/commons/pelletia/",
                                    "http://www.smartcard.example/NTSMKAPP/roots/commons/pelletia/");
                    String spm = map.getJSONObject(i).getString("proname");
                    // Price is formatted to two decimals, so "12.5" becomes "12.50".
                    item.put("sp_price", new Formatter().format("%.2f", Double.parseDouble(price)).toString());
                    item.put("sp_count", count);
                    item.put("sp_tp", tp);
                    item.put("sp_name", spm);
                    listitem.add(item);
                }
                // Notified once after the loop, not once per row.
                myAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 输入支付密码
     */
    private void showPopupWindow(View v) {
        // A new password view is built each time. The amount comes from detail_zje's text, so
        // detail_zje must already hold a number filled by GetOrderxxTask, or parseDouble throws.
        pwdView = new CzPasswordView(this);
        String yfje = detail_zje.getText().toString();
        //支付金额显示为2位小数，默认四舍五入
        pwdView.setText(new Formatter().format("%.2f", Double.parseDouble(yfje)).toString());
        // The popup fills the screen and is handed to the password view through setPopupWindow.
        popupWindow = new PopupWindow(pwdView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pwdView.setPopupWindow(popupWindow);
        // 设置焦点
        popupWindow.setFocusable(true);
        // 设置可点击外部区域
        popupWindow.setOutsideTouchable(true);
        // On older platform versions, outside touches and the back key dismiss a PopupWindow only
        // when it has a background drawable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        getSystemService(WINDOW_SERVICE);
        // 显示
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        // 密码输入完成后验证支付
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // The entered password is kept in the zfwd field, which PayyzfddfsTask reads on
                // its background thread. A new task is started each time input finishes.
                zfwd = pwdView.getStrPassword();
                if (NTSMKApplication.mNetWorkState) {//网络正常
                    yzfddfsTask = new PayyzfddfsTask();
                    yzfddfsTask.executeOnExecutor((AsyncTask.THREAD_POOL_EXECUTOR), new String[0]);
                } else {
                    Toastutil.makeText(FutureLife_Order_Detail.this, "网络异常，请检查网络设置");
                }
            }
        });
    }
    /**
     * 验证支付订单密码
     *
     */
    @SuppressWarnings("deprecation")
    public class PayyzfddfsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Sends the hashed payment password and the order number to the OnlineMallPay service,
         * then routes the result by its rescode.
         */
        String params = "";// 请求支付的参数
        String methodName = "";// 请求方法名
        String resultString = "";// 返回数据
        String returnCode = "";// 返回码
        String recode,zfmm, xymts;

        private String showStr = "加载中...";

        String ddbh = detail_ddh.getText().toString();// 订单编号

        @Override
        protected void onPreExecute() {

            // This dialog cannot be cancelled, and onNetChange does not cancel this task, so a
            // payment request runs until it returns.
            if (cusproDialog3 == null) {
                cusproDialog3 = new CustomProgressDialog(
                        FutureLife_Order_Detail.this, showStr);
            }
            cusproDialog3.setCancelable(false);
            if (!cusproDialog3.isShowing()) {
                try {
                    cusproDialog3.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // The password is hashed with MD5two.MD5upper before it goes into params, for
                // example {pwd:"<hash>",appjyddh:"<ddh>"}. Only the order number is logged.
                MD5two md = new MD5two();
                // 支付加密
                zfmm = md.MD5upper(zfwd);
                // 拼参数
                params = "{" + "pwd:" + "\"" + zfmm + "\"" + "," +
                        "appjyddh:" + "\"" + ddh + "\""+ "}";
                // 只记录订单号，不记录密码
                LogUtil.d("params", "appjyddh:" + ddh);
                // 方法
                methodName = "OnlineMallPay";
                resultString = CallService.OnlineAccountService1(methodName,
                        params);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed call, where doInBackground returned false, gets the network toast instead
            // of any parsing.
            if (result) {
                try {
                    job = new JSONObject(resultString);
                    String resCode = job.getString("rescode");
                    LogUtil.i("响应码", "" + resCode);
                    //支付成功
                    if (resCode.equals("1")){
                        Intent intent = new Intent(FutureLife_Order_Detail.this, FutureLife_Zfcg.class);
                        intent.putExtra("dh", ddh);//订单号
                        intent.putExtra("je", detail_zje.getText().toString());//金额
                        startActivity(intent);
                        finish();
                        ConstantUtils.sxbz="1";
                    }else if(resCode.equals("10")){
                        String msg = job.getString("msg");
                        Toastutil.makeTextlong(FutureLife_Order_Detail.this,msg);
                    }else if(resCode.equals("2")){
                        recode = job.getString("rescodexx");
                        xymts = job.getString("resMsg");

                        // These lines only log resMsg under several charset conversions; the
                        // toasts below show xymts unchanged.
                        LogUtil.i("1xymts", "" + new String(xymts.getBytes("iso-8859-1"),"utf-8"));
                        LogUtil.i("2xymts", "" + new String(xymts.getBytes("iso-8859-1"),"gbk"));
                        LogUtil.i("2xymts", "" + new String(xymts.getBytes("gbk"),"utf-8"));
                        LogUtil.i("2xymts", "" + new String(xymts.getBytes("gbk"),"iso-8859-1"));
                        LogUtil.i("2xymts", "" + new String(xymts.getBytes("utf-8"),"utf-8"));
                        LogUtil.i("2xymts", "" + new String(new String(xymts.getBytes("utf-8"),"gbk").getBytes(),"utf-8"));
                        LogUtil.i("2xymts", "" + xymts);
                        LogUtil.i("2xymts", "" + new String(xymts.getBytes("utf-8"),"iso-8859-1"));
                        // 3003 clears the entry, shows the message and opens Xgzfmm. 3002 shows
                        // the message and clears the entry. Other detailed codes only show the
                        // message.
                        if(recode.equals("3003")){
                            pwdView.clearView();
                            Toastutil.makeText(FutureLife_Order_Detail.this,xymts);
                            Intent intent = new Intent(FutureLife_Order_Detail.this,Xgzfmm.class);
                            startActivity(intent);
                        }else if(recode.equals("3002")){
                            Toastutil.makeText(FutureLife_Order_Detail.this, xymts);
                            pwdView.clearView();
                        }else{
                            Toastutil.makeText(FutureLife_Order_Detail.this, xymts);
                        }
                    }

                } catch (Exception e) {
                    // A reply that cannot be parsed arrives after the request has completed, so
                    // the toast tells the user to check the order status.
                    e.printStackTrace();
                    Toastutil.makeText(FutureLife_Order_Detail.this,"支付结果未知，请查看订单状态");
                }

            }else{
                Toastutil.makeText(FutureLife_Order_Detail.this,
                        "网络异常，请检查网络设置");
            }

            // The dialog is closed after every outcome.
            if (cusproDialog3 != null && cusproDialog3.isShowing()) {
                try {
                    cusproDialog3.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * 确认收货
     *
     */
    @SuppressWarnings("deprecation")
    public class ConfirmGoodsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Sends the confirm-receipt request to the ConfirmGoods service, then rebuilds the page on
         * success.
         */
        String params = "";// 请求参数
        String resultString = "";// 返回数据
        String methodName = "";// 请求方法名
        double ysfy;//运费
        private String showStr1 = "确认收货中...";
        /**
         * The UUID is captured when the task object is constructed, not when it runs.
         */
        String uuid = ConstantUtils.UUID;
        @Override
        protected void onPreExecute() {

            if (cusproDialog1 == null) {
                cusproDialog1 = new CustomProgressDialog(
                        FutureLife_Order_Detail.this, showStr1);

            }
            // Cancelable like the detail fetch; back press cancels qrshTask through the listener.
            cusproDialog1.setCancelable(true);
            cusproDialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    qrshTask.cancel(true);
                }
            });

            if (!cusproDialog1.isShowing()) {
                try {
                    cusproDialog1.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            // The request sends the order type "03", the UUID, the order number and zfzt/bgzt set
            // to "F4", the status the detail page labels "已完成", for example
            // {ddzl:"03",uuid:"<uuid>",appjyddh:"<ddh>",zfzt:"F4",bgzt:"F4"}.
            try {
                // 拼参数
                params = "{ddzl:" + "\"" + "03" + "\",uuid:" +
                        "\"" +uuid +"\",appjyddh:"+ "\"" + ddh + "\""+","+
                                "zfzt:" + "\"" + "F4" + "\""+","+
                                "bgzt:" + "\"" + "F4" + "\"" +"}";
                LogUtil.d("params", params);
                // 方法
                methodName = "ConfirmGoods";
                // Any exception makes doInBackground return false, and onPostExecute then only
                // closes the dialog.
                resultString = CallService.payService2(methodName, params);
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
            if (result) {
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);

                    String returnCode = job.getString("rescode");// 返回码
                    LogUtil.i("返回码：" , returnCode);
                    // On success the listener is removed, then onCreate(null) reruns
                    // setContentView, re-registers the listener, builds a new listitem and adapter
                    // and fetches the details again. initView resets sxbz to "0" during that call,
                    // so sxbz is set to "1" only after it.
                    if(returnCode.equals("1")){//确认收货成功
						Toastutil.makeText(FutureLife_Order_Detail.this,"确认收货成功");
                        NetworkListener.mListeners.remove(FutureLife_Order_Detail.this);
                        onCreate(null);
						ConstantUtils.sxbz="1";
                    } else if (returnCode.equals("0")) {//确认收货失败
                        Toastutil.makeText(FutureLife_Order_Detail.this,"确认收货异常");
                    }else if(returnCode.equals("5")){//商品尚未发货,无法收货
                        Toastutil.makeText(FutureLife_Order_Detail.this,"商品尚未发货");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The dialog is closed after every outcome.
            if (cusproDialog1 != null && cusproDialog1.isShowing()) {
                try {
                    cusproDialog1.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * On disconnect this clears the global network flag, cancels the detail and confirm tasks,
     * closes their dialogs and shows a toast. A reconnect is only logged and does not change
     * mNetWorkState here.
     */
    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {// 网络断开
            NTSMKApplication.mNetWorkState = false;
            // Null checks are needed because each task is created only when first started.
            if (getOrderxx != null) {
                getOrderxx.cancel(true);
            }
            if (qrshTask != null) {
                qrshTask.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                cusproDialog.dismiss();
            }
            if (cusproDialog1 != null && cusproDialog1.isShowing()) {
                cusproDialog1.dismiss();
            }
            Toastutil.makeText(this, "网络异常，请检查网络设置");
        } else {
            LogUtil.e("NetWorkListener","连接上了----true??" + isNetConnected);
        }

    }
}
