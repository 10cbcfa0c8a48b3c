/*
 * Runs the paid opening of the bike service for a card in two server steps. onCreate turns the
 * intent's amount in cents and fee rate in thousandths into the shown amount, fee and total. The
 * pay button sends createOrder through PayyddscTask; on success the order number is stored in
 * ConstantUtils and a password pad opens. A complete entry starts PayyzfddfsTask, which sends the
 * hashed password with that order number to OnlineCardDeposit, and a success code moves on to the
 * card-writing screen. Both tasks share one progress dialog, and a lost network cancels them
 * through the NetworkListener registration held from onCreate to onDestroy.
 */
package com.ralsalia.ntsmk.bike.write;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.withdraw.OnPasswordInputFinish;
import com.ralsalia.ntsmk.Kyy.kcz.CzPasswordView;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Xgzfmm;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONObject;

public class Kyy_Zxckt_OnlinePay extends BaseActivity implements NetworkListener.EventHandler{

    /**
     * Static, so the value is shared by every instance; onCreate overwrites it with the dMoney
     * extra, and the deposit step forwards it unchanged to the card-writing screen.
     */
    private static String mon = "0001";
    private String lx;
    private Button cz_ljzc;
    private TextView ntsmk_title;
    private RelativeLayout ntsmk_back;
    private String xzje;
    private String zxckt_zfid;
    private TextView sp_text1;
    private TextView sp_text3;
    private TextView zxzh_czje;
    private TextView zxzh_sxf;
    private TextView zxzh_zfze;
    private String sxf;
    private String zfsl;
    private String zzfje;
    /**
     * Created anew in each showPopupWindow call; the deposit task reads the password from it and
     * clears it on the 3002 and 3003 replies.
     */
    CzPasswordView pwdView;
    private PopupWindow popupWindow;
    private PayyzfddfsTask yzfddfsTask;
    private PayyddscTask yddscTask;
    private String zfwd;
    /**
     * One dialog shared by both tasks, created by whichever runs first; each task's onPreExecute
     * installs its own cancel listener.
     */
    private CustomProgressDialog cusproDialog;
    private JSONObject job;
    int i = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxc_onlinecount);
        cz_ljzc=(Button) findViewById(R.id.cz_ljzc);
        // Paired with the removal in onDestroy, so onNetChange reaches this screen only while it
        // exists.
        NetworkListener.mListeners.add(this);
        ntsmk_back  = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView)findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("自行车开通");
        zxzh_czje = (TextView) findViewById(R.id.zxzh_czje);
        sp_text1 = (TextView) findViewById(R.id.sp_text);
        sp_text3 = (TextView) findViewById(R.id.sp_text2);
        zxzh_sxf = (TextView) findViewById(R.id.zxzh_sxf);
        zxzh_zfze = (TextView) findViewById(R.id.zxzh_zfze);
        //-----上面是初始化页面 下面是获得数据
        Intent intent = this.getIntent();
        mon = intent.getStringExtra("dMoney");
        // dMoney is an integer count of cents: "5000" gives 50.0, shown as 50.00; a missing or
        // non-numeric extra throws NumberFormatException here.
        double intMon = Integer.parseInt(mon)/100.0;
        String strMon = String.format(Locale.US, "%.2f",intMon);//小数点后字数
        zxzh_czje.setText(strMon);
        sp_text1.setText(intent.getStringExtra("skf"));
        sp_text3.setText(intent.getStringExtra("sp"));
        zfsl  = intent.getStringExtra("sl");
        LogUtil.i("sl",zfsl);
        //手续费比例以千分之一为单位
        double intsxf = Integer.parseInt(zfsl)/1000.0 * intMon;
        sxf = String.format(Locale.US, "%.2f", intsxf);
        zxzh_sxf.setText(sxf);
        //实际支付金额应为充值金额+手续费
        double intzfze = intMon + intsxf;
        zzfje = String.format(Locale.US, "%.2f", intzfze);
        zxzh_zfze.setText(zzfje);
        // Payment-method id, sent as zffs in the order request.
        zxckt_zfid = ConstantUtils.zxckt_zfid;
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cz_ljzc:
                        // Global flag; onNetChange below clears it on disconnect.
                        if(NTSMKApplication.mNetWorkState){
                            getyddsc();//先下单，成功后弹出交易密码输入框
                        }else {
                            Toastutil.makeText(Kyy_Zxckt_OnlinePay.this,"网络异常，请检查网络设置");
                        }
                        break;
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;

                    default:
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        cz_ljzc.setOnClickListener(listener);

    }

    private void showPopupWindow(View v) {
        pwdView = new CzPasswordView(this);
        xzje = zxzh_czje.getText().toString();
        // Reformats the shown amount to two decimals for the pad, using the default locale.
        pwdView.setText(new Formatter().format("%.2f", Double.parseDouble(xzje)).toString());

        // Full-screen popup, focusable so the pad receives input; outside touch is enabled
        // together with a background drawable.
        popupWindow = new PopupWindow(pwdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pwdView.setPopupWindow(popupWindow);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 显示PopupWindow
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        // 监听输入完成
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {

            @Override
            public void inputFinish() {
                // Runs once the pad reports a full entry; the password is kept in zfwd for
                // PayyzfddfsTask to hash in the background.
                zfwd = pwdView.getStrPassword();
                if(NTSMKApplication.mNetWorkState){
                    yzfddfsTask = new PayyzfddfsTask();
                    yzfddfsTask.executeOnExecutor(NTSMKApplication.exc);
                }else {
                    Toastutil.makeText(Kyy_Zxckt_OnlinePay.this,"网络异常，请检查网络设置");
                }
            }
        });
    }

    protected void getyddsc() {
        yddscTask = new PayyddscTask();
        yddscTask.executeOnExecutor(NTSMKApplication.exc);
    }

    /**
     * Creates the order. The field initializers run on the UI thread when getyddsc builds the
     * task, so the amounts are taken from the text views at that moment.
     */
    public class PayyddscTask extends AsyncTask<String, Void, Boolean> {

        String params = "";
        String methodName = "";
        String resultString = "";
        String returnCode = "";
        String smkh = "";
        String uuid = ConstantUtils.UUID;
        String zfje = zxzh_zfze.getText().toString();
        String je = zxzh_czje.getText().toString();
        private String showStr = "加载中...";
        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Kyy_Zxckt_OnlinePay.this, showStr);
            }
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Goes through the yddscTask field, so cancelling the dialog stops the most
                    // recently started order task.
                    yddscTask.cancel(true);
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
        protected Boolean doInBackground(String... arg0) {
                try {
                    // Request body: card numbers from ConstantUtils, device uuid, order type 01,
                    // the recharge amount as zfje, the total as sjkkje and the fee as accrual, all
                    // as two-decimal strings.
                    params =  "{kh:\"" +ConstantUtils.jtkh +   "\",zjbkh:\""+ConstantUtils.zjkh+ "\",uuid:\"" +  uuid+"\",ordertype:\""+"01"+"\",zfje:\""+ je+"\",zffs:\""+ zxckt_zfid+"\",sjkkje:\""+ zfje+"\",accrual:\""+ sxf+"\"}";
                    LogUtil.i("参数",params);
                    methodName = "createOrder";
                    resultString = CallService.OnlineAccountService(methodName,params);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // True means only that the call returned without throwing; the reply's rescode is
                // judged in onPostExecute.
                return true;
            }

        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    LogUtil.i("job", "" + job);
                    String resCode = job.getString("rescode");
                    LogUtil.i("响应码", resCode);
                    // rescode 0 means the order was not saved, and 1 stores the order number the
                    // deposit step needs and opens the password pad; any other code just closes
                    // the dialog.
                    if (resCode.equals("0")) {
                        Toastutil.makeText(Kyy_Zxckt_OnlinePay.this, "订单保存失败");
                    } else if (resCode.equals("1")) {
                        ConstantUtils.appddhzxc1 = job.getString("appjyddh").trim();
                        String ordertype = job.getString("ordertype").trim();
                        showPopupWindow(cz_ljzc);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key lands here and is reported the same as a
                    // save failure.
                    Toastutil.makeText(Kyy_Zxckt_OnlinePay.this, "订单保存失败");
                }
            } else {
                Toastutil.makeText(Kyy_Zxckt_OnlinePay.this,"网络异常，请检查网络设置");
            }
            // Reached on every path, so the dialog closes after success, failure and network
            // errors alike.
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
     * Submits payment for the order; ddh is read from ConstantUtils when the task is built, which
     * happens only after createOrder succeeded and the pad was filled.
     */
    public class PayyzfddfsTask extends AsyncTask<String, Void, Boolean> {

        String params = "";
        String methodName = "";
        String resultString = "";
        String returnCode = "";
        String smkh = "";
        String uuid = ConstantUtils.UUID;
        String zfje = zxzh_zfze.getText().toString();
        String zfje100 = Double.toString(Double.parseDouble(zfje)*100);
        String ddh = ConstantUtils.appddhzxc1;
        String zfmm;
        String xymts;
        private String showStr = "加载中...";
        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Kyy_Zxckt_OnlinePay.this, showStr);
            }
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    yzfddfsTask.cancel(true);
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
        protected Boolean doInBackground(String... arg0) {
            try {
                MD5two md = new MD5two();
                // Only the upper-case MD5 of the password is sent, and the log line below leaves
                // it out.
                zfmm=md.MD5upper(zfwd);
                params  = "{pwd:\"" +zfmm+"\",appjyddh:\""+ddh+"\"}";
                LogUtil.i("params，PayyzfddfsTask","{appjyddh:\""+ddh+"\"}");
                methodName = "OnlineCardDeposit";
                resultString = CallService.OnlineAccountService1(methodName,params);
                LogUtil.i("msg", ">>>>>>>>>>>The return result is :" + resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    job = new JSONObject(resultString);
                    String resCode = job.getString("rescode");
                    LogUtil.i("响应码PayyzfddfsTask", ""+resCode);
                    // 1 means paid: this screen finishes and the card-writing screen starts with
                    // the same dMoney amount.
                    if(resCode.equals("1")){
                        Intent intent = new Intent(Kyy_Zxckt_OnlinePay.this, Kyy_Zxckt_WriteCard.class);
                        intent.putExtra("dMoney",mon);
                        finish();
                        startActivity(intent);
                    }else if(resCode.equals("2")){
                        String recode = job.getString("rescodexx");
                        xymts = job.getString("resMsg");
                        if(recode.equals("3003")){
                            pwdView.clearView();
                            Toastutil.makeText(Kyy_Zxckt_OnlinePay.this,xymts);
                            Intent intent = new Intent(Kyy_Zxckt_OnlinePay.this, Xgzfmm.class);
                            startActivity(intent);
                        }else if(recode.equals("3002")){
                            Toastutil.makeText(Kyy_Zxckt_OnlinePay.this,xymts);
                            pwdView.clearView();
                        }else {
                            Toastutil.makeText(Kyy_Zxckt_OnlinePay.this,xymts);
                        }

                    }
                } catch (Exception e) {
                    // Parse errors are only logged, so the user sees no message; the dialog is
                    // still dismissed below.
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(Kyy_Zxckt_OnlinePay.this,"网络异常，请检查网络设置");
            }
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
     * Reads the wlan0 address file through a shell cat and returns its first line trimmed, or null
     * when the read fails or yields no line.
     */
    private String getMac() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Stops at the first non-null line, so only one line is taken.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    @Override
    protected void onDestroy() {
        NetworkListener.mListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        // On disconnect: clear the global flag, cancel whichever tasks exist and close the dialog.
        // A reconnect is only logged, so this handler never sets the flag back to true.
        if (isNetConnected == false) {
            NTSMKApplication.mNetWorkState = false;
            if(yddscTask != null){
                yddscTask.cancel(true);
            }
            if(yzfddfsTask !=null){
                yzfddfsTask.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            Toastutil.makeText(Kyy_Zxckt_OnlinePay.this, "网络异常，请检查网络设置");
        } else {
            Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
        }

    }
}
