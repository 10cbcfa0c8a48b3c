/*
 * Shows the details of one transfer order, whose number comes from the launching intent's
 * "order_no" extra. onCreate starts GetSmzfddxqTask. When the reply's rescode is "1", that task
 * fills in the amount, status, time, payment method and order number. It labels the other party as
 * payee or payer by comparing uid_a with the current user, and stores that party's id in dx_uuid.
 * Only after that does it start getNickNameTask, which sends dx_uuid to the server and shows the
 * returned nickName. The two tasks therefore run in that order and share dx_uuid. Losing the
 * network cancels the detail task.
 */
package com.ralsalia.ntsmk.smzf;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.Formatter;

import org.json.JSONObject;

/**
 * <p>
 * 订单详情
 * </p>
 *
 */
public class Ddxq extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler {
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;
    private TextView smxq_je;
    private TextView smxq_sp;
    private TextView smxq_zt;
    private TextView smxq_jysj;
    private TextView smxq_zffs;
    private TextView smxq_jydh;
    private TextView duixiang;
    private String order_no;
    private GetSmzfddxqTask smzfddxqTask;
    /**
     * The other party's user id. It stays null until a detail reply with rescode "1" arrives, and
     * it is set before getNickNameTask is created.
     */
    private String dx_uuid = null;
    private getNickNameTask getnickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smzz_ddxq);
        intView();
        // 注册监听网络广播
        NetworkListener.mListeners.add(this);
        // 获取order_no
        order_no = getIntent().getExtras().getString("order_no");
        LogUtil.i("bundle获得", order_no);
        // Unlike Ddlb, this does not check the network flag first. A failed request is reported by
        // the toast in onPostExecute.
        getddxq();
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
        smxq_je = (TextView) findViewById(R.id.smzz_ddxq_je);
        duixiang = (TextView) findViewById(R.id.duixiang);
        smxq_sp = (TextView) findViewById(R.id.smzz_ddxq_sp);
        smxq_zt = (TextView) findViewById(R.id.smzz_ddxq_zt);
        smxq_jysj = (TextView) findViewById(R.id.smzz_ddxq_jysj);
        smxq_zffs = (TextView) findViewById(R.id.smzz_ddxq_zffs);
        smxq_jydh = (TextView) findViewById(R.id.smzz_ddxq_jydh);


        ntsmk_title.setText("订单详情");
        ntsmk_back.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ntsmk_back:// 返回按钮
                onBackPressed();
                break;
        }
    }

    private void getddxq() {
        smzfddxqTask = new GetSmzfddxqTask();
        smzfddxqTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取订单详情
     */
    public class GetSmzfddxqTask extends AsyncTask<String, Void, Boolean> {
        String params = "";

        String resultString = "";
        String methodName = "";


        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // Sends a single-field JSON body, {"order_no": "<number>"}, built by
                // concatenation.
                params = "{\"order_no\": \"" + order_no + "\"}";
                LogUtil.i("获得", order_no);
                methodName = ConstantUtils.TRANSFERORDERTRANSACTION;

                resultString = CallService.transferorder(methodName, params);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                JSONObject job;
                try {
                    job = new JSONObject(resultString);
                    LogUtil.i("job", "" + job);
                    // jylx is only given a label when the code is "404". For any other code it
                    // stays null and is passed to setText, which TextView shows as empty.
                    String jylx = null;
                    String resCode = job.getString("rescode");
                    if (resCode.equals("1")) {
                        JSONObject qomap = new JSONObject(job.getString("qomap"));
                        // The amount is shown with two decimals and no sign, so "7" becomes
                        // "7.00".
                        smxq_je.setText(new Formatter().format("%.2f", Double.parseDouble(qomap.getString("jyje"))).toString());
                        if (qomap.getString("jylx").equals("404")) {
                            jylx = "在线账户扫码支付";
                        }
                        smxq_zt.setText(qomap.getString("jyzt"));
                        smxq_jysj.setText(qomap.getString("jyrq") + " " + qomap.getString("jysj"));
                        smxq_zffs.setText(jylx);
                        smxq_jydh.setText(qomap.getString("order_no"));

                        // If the current user is uid_a, the other party is uid_b and is labelled
                        // as the payee. Otherwise uid_a is the other party and is labelled as the
                        // payer. This matches the "-" and "+" sign rule in Ddlb.
                        if (ConstantUtils.UUID.equals(qomap.getString("uid_a"))) {
                            duixiang.setText("收款方");
                            dx_uuid = qomap.getString("uid_b");
                        } else {
                            duixiang.setText("付款方");
                            dx_uuid = qomap.getString("uid_a");
                        }
                        // 开启任务去服务器获取付款方或者收款方的昵称
                        getnickname = new getNickNameTask();
                        getnickname.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else if (resCode.equals("0")) {
                        Toastutil.makeText(Ddxq.this, "系统异常");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(Ddxq.this, "系统异常");
                }
            } else {
                Toastutil.makeText(Ddxq.this, "网络异常，请检查网络设置");
            }
        }
    }

    /**
     * Looks up the other party's nickname by sending dx_uuid itself, not JSON, through
     * CallService.transferorder. On rescode "1" it fills smxq_sp.
     */
    public class getNickNameTask extends AsyncTask<String, Void, Boolean> {

        private String methodName = "";
        private String returnCode = "";
        private String resultString = "";
        private String showStr = "加载中...";

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                methodName = ConstantUtils.GETNICKNAME;
                resultString = CallService.transferorder(methodName, dx_uuid);
                Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                JSONObject job;
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>"+result);
                    job = new JSONObject(resultString);
                    returnCode = job.getString("rescode");
                    LogUtil.i("返回码：", ">>>>>>>>>>>>"+returnCode);
                    if (returnCode.equals("1")) {

                        smxq_sp.setText(job.getString("nickName"));

                    }
                    // This is a separate check, not an else-if. Only "0" shows a toast, and any
                    // other code leaves the nickname empty without a message.
                    if (returnCode.equals("0")) {
                        Toastutil.makeText(Ddxq.this, "用户信息查询失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(Ddxq.this, "网络异常，请检查网络设置");
            }
        }

    }

    /**
     * 网络异常处理
     */

    @Override
    public void onNetChange(boolean isNetConnected) {
        // On loss of connection, this clears the app-wide network flag and cancels only the detail
        // task. On reconnect it just logs.
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            if (smzfddxqTask != null) {
                smzfddxqTask.cancel(true);
            }
            Toastutil.makeText(Ddxq.this, "网络异常，请检查网络设置");
        } else {
            Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);

        }
    }
}
