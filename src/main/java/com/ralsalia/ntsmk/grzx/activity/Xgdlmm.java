/*
 * Lets a signed-in user change their login password, checked in three steps: local input checks, a
 * server check of an SMS code, then the password update call. Tapping the code link starts a
 * 60-second countdown and a sendMessage task. The confirm button runs TrueDXCheckCode, and only
 * its success code starts updateUserPwd. The two verification tasks share one progress dialog:
 * TrueDXCheckCode shows it and leaves it open on success, and updateUserPwd dismisses it once the
 * server answers. The phone number and ID card come from ConstantUtils when the screen is created.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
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

import org.json.JSONObject;

/**
 * The activity is the focus listener for the three password fields, so onFocusChange checks the
 * length of whichever field changed focus.
 */
public class Xgdlmm extends BaseActivity implements View.OnFocusChangeListener{
    private sendMessage sendMessage;
    private EditText xgdlmm_oldmm,xgdlmm_xmm,xgdlmm_xmm2;
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;
    /**
     * Trimmed copies of the field texts, refreshed on each confirm tap and each focus change.
     */
    private String oldmm,dlxmm,qrxmm;
    private Button xgdlmm_bn;
    private String idcard,yzm,phone;
    private EditText xgdlmm_yzm;
    private TextView getyzm;
    private TimeCount time;
    /**
     * Kept in a field so the dialog's cancel listener can reach the running verification task.
     */
    private TrueDXCheckCode CheckCode;
    /**
     * Created lazily by TrueDXCheckCode and reused on later attempts; updateUserPwd dismisses it
     * without creating it.
     */
    private CustomProgressDialog cusproDialog;
    private updateUserPwd updateUserPwdTask;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grzx_xgdlmm);
        xgdlmm_xmm2 = (EditText) findViewById(R.id.xgdlmm_xmm2);
        xgdlmm_oldmm = (EditText) findViewById(R.id.xgdlmm_oldmm);
        xgdlmm_xmm = (EditText) findViewById(R.id.xgdlmm_xmm);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("修改登录密码");
        xgdlmm_bn = (Button) findViewById(R.id.xgdlmm_qd);
        xgdlmm_yzm = (EditText) findViewById(R.id.xgdlmm_yzm);
        getyzm = (TextView) findViewById(R.id.yzm);
        // Read once here, so a later change to ConstantUtils does not reach this screen until it
        // is recreated.
        idcard = ConstantUtils.IDCARD;
        phone = ConstantUtils.SJHM;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.ntsmk_back:
                    //返回
                    Xgdlmm.this.onBackPressed();
                    break;
                case R.id.yzm:
                    //验证码

                   time = new TimeCount(60000, 1000);
                   time.start();
                   sendMessage = new sendMessage();
                   sendMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.xgdlmm_qd:
                    //确定按钮
                    oldmm = xgdlmm_oldmm.getText().toString().trim();
                    dlxmm = xgdlmm_xmm.getText().toString().trim();
                    qrxmm = xgdlmm_xmm2.getText().toString().trim();
                    yzm = xgdlmm_yzm.getText().toString().trim();
                    // Checks run in order and only the first failure is reported. Each check
                    // clears only the fields it concerns. Equal old and new passwords empty both
                    // new-password fields, and a mismatch empties only the confirmation field.
                    if(oldmm.equals("")){
                        Toastutil.makeText(Xgdlmm.this, "旧密码不能为空");
                    }else if(dlxmm.equals("")){
                        Toastutil.makeText(Xgdlmm.this, "新密码不能为空");
                    }else if(qrxmm.equals("")){
                        Toastutil.makeText(Xgdlmm.this, "确认密码不能为空");
                    }else if(dlxmm.equals(oldmm) == true){
                        xgdlmm_xmm.setText("");//设置EditText为空
                        xgdlmm_xmm2.setText("");//设置EditText为空
                        Toastutil.makeText(Xgdlmm.this, "新旧密码不能相同，请重新输入");
                    }else if(!xgdlmm_xmm.getText().toString().equals(xgdlmm_xmm2.getText().toString())){
                        xgdlmm_xmm2.setText("");//设置EditText为空
                        Toastutil.makeText(Xgdlmm.this, "两次新密码不一致");
                    }else if(yzm.equals("")){
                        Toastutil.makeText(Xgdlmm.this, "验证码不能为空");
                    }else{
                        //判断验证码是否正确
                        CheckCode = new TrueDXCheckCode();
                        CheckCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
                }
            }
        };
        // The 8–16 length rule is enforced only on focus changes, not again when confirm is
        // tapped.
        xgdlmm_xmm2.setOnFocusChangeListener(this);//为新密码重复输入框设置焦点改变事件
        xgdlmm_oldmm.setOnFocusChangeListener(this);//为旧密码输入框设置焦点改变事件
        xgdlmm_xmm.setOnFocusChangeListener(this);//为新密码输入框设置焦点改变事件
        ntsmk_back.setOnClickListener(listener);
        xgdlmm_bn.setOnClickListener(listener);
        getyzm.setOnClickListener(listener);
        testchinese(xgdlmm_oldmm);//旧密码输入框判断输入内容是否为中文
        testchinese(xgdlmm_xmm);//新密码输入框判断输入内容是否为中文
        testchinese(xgdlmm_xmm2);//确认密码输入框判断输入内容是否为中文
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        oldmm = xgdlmm_oldmm.getText().toString().trim();
        dlxmm = xgdlmm_xmm.getText().toString().trim();
        qrxmm = xgdlmm_xmm2.getText().toString().trim();
        switch (v.getId()) {
        case R.id.xgdlmm_oldmm:
            if (oldmm.length() < 8 || oldmm.length() > 16) {
                if (!oldmm.equals("")) {
                    xgdlmm_oldmm.setText("");
                    Toastutil.makeText(  this, "旧密码应为8-16位，请重新输入");
                }
            }
            break;
        case R.id.xgdlmm_xmm:
            if (dlxmm.length() < 8 || dlxmm.length() > 16) {
                if (!dlxmm.equals("")) {
                    xgdlmm_xmm.setText("");
                    Toastutil.makeText(this, "新密码应为8-16位，请重新输入");
                }
            }
            break;
        case R.id.xgdlmm_xmm2:
            if (qrxmm.length() < 8 || qrxmm.length() > 16) {
                if (!qrxmm.equals("")) {
                    xgdlmm_xmm2.setText("");
                    Toastutil.makeText(this, "确认密码应为8-16位，请重新输入");
                }
            }
            break;
        }
    }
    //发送短信验证码
    public class sendMessage extends AsyncTask<String, Void, Boolean>{
        String params = "";// webservice的参数
        String methodName = "";// webservice的方法名
        String resultString= "";// 返回的结果
        String returnCode = "";
        @Override
        protected Boolean doInBackground(String... strings) {
            try{
                // Keys are unquoted in this hand-built string. If getMac returns null,
                // concatenation puts the text "null" in userIp.
                params = "{phone:\"" + phone + "\",type:\"01\",userIp:\"" + getMac()+ "\"}";
                methodName = "sendMessage";
                resultString = CallService.sendMessage(methodName,params);
            }catch (Exception e) {
                e.printStackTrace();
                // False here signals a network or call failure to onPostExecute, which then shows
                // the network message instead of parsing.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result){
                try{
                    // A reply that is not JSON, or has no rescode, is only logged. Codes other
                    // than 0, 1 and 2 show nothing.
                    JSONObject jobj = new JSONObject(resultString);
                    String resCode = jobj.getString("rescode");
                    LogUtil.i("响应码",resCode);
                    if(resCode.equals("0")){ //短信发送异常
                        Toastutil.makeText(Xgdlmm.this, "短信发送异常");
                    }else if(resCode.equals("1")){ //短信发送成功
                        Toastutil.makeText(Xgdlmm.this, "短信发送成功");
                    }else if(resCode.equals("2")){ //短信发送失败
                        Toastutil.makeText(Xgdlmm.this, "短信发送失败");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                Toastutil.makeText(Xgdlmm.this, "网络异常，请检查网络设置");
            }
        }
    }

    //获取验证码倒计时
    class TimeCount extends CountDownTimer {

        public TimeCount(long millislnFuture, long countDownInterval) {
            super(millislnFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is set on every tick rather than once, so the link stays disabled for
            // the whole countdown.
            getyzm.setClickable(false);
            getyzm.setTextColor(Color.GRAY);
            getyzm.setText("重新获取验证码（" + millisUntilFinished/1000+"）");
        }

        @Override
        public void onFinish() {
            // The label becomes tappable again only when the countdown ends or the timer is
            // cancelled elsewhere.
            getyzm.setClickable(true);
            getyzm.setTextColor(Color.rgb(111,138,207));
            getyzm.setText("重新获取验证码");
        }
    }
    //校验短信验证码
    public class TrueDXCheckCode extends AsyncTask<String, Void, Boolean> {
        String params = "";// webservice的参数
        String methodName = "";// webservice的方法名
        String returnCode = "";
        String resultString= "";
        String showStr = "加载中...";

        @Override
        protected void onPreExecute() {
            // The dialog is built once and then reused, so its text stays the first showStr.
            if (cusproDialog == null) {
                // 创建ProgressDialog对象
                cusproDialog = new CustomProgressDialog(Xgdlmm.this,showStr);
            }
            cusproDialog.setCancelable(true);
            // Cancelling the dialog calls cancel(true) on the task. AsyncTask then skips
            // onPostExecute, so no reply is handled for that attempt.
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CheckCode.cancel(true);
                }
            });
            if (!cusproDialog.isShowing()) {
                // show() is wrapped so a failure to attach the dialog is logged and does not stop
                // the request.
                try {
                    cusproDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try{
                methodName = "TrueDXCheckCode";
                // Spaces are removed from the code before sending. The field is read again here,
                // not taken from the trimmed yzm.
                resultString = CallService.queryRemoteInfor3(methodName,xgdlmm_yzm.getText().toString().replaceAll(" ",""),phone);
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
            }catch (Exception e){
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
                    JSONObject jobj = new JSONObject(resultString);
                    returnCode = jobj.getString("rescode");//判断验证信息时调用的接口返回码
                    LogUtil.i("返回码：",returnCode);
                    // Each failure code dismisses the dialog and shows its own message. Code 1
                    // keeps the dialog open for updateUserPwd.
                    if (returnCode.equals("0")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Xgdlmm.this, "验证异常");
                    } else if (returnCode.equals("1")) { //验证成功
                       updateUserPwd();
                    } else if (returnCode.equals("2")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Xgdlmm.this, "验证失败");
                    } else if (returnCode.equals("3")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Xgdlmm.this, "验证码有效时间超时");
                    } else if (returnCode.equals("4")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Xgdlmm.this, "手机号、验证码无效");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cusproDialog.dismiss();
                    Toastutil.makeText(Xgdlmm.this, "验证异常");
                }
            } else {
                cusproDialog.dismiss();
                Toastutil.makeText(Xgdlmm.this, "网络异常，请检查网络设置");
            }
        }
    }
    //更新登录密码任务并开启
    private void updateUserPwd() {
        updateUserPwdTask = new updateUserPwd();
        updateUserPwdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    //修改登录密码
    public class updateUserPwd extends AsyncTask<String,Void,Boolean>{
        /**
         * Hashed old and new passwords sent in place of the plain text.
         */
        String nmm,omm;
        String params = "";// webservice的参数
        String resultString = "";// 返回的结果
        String methodName = "";// webservice的方法名
        /**
         * Session values are copied when the task is constructed, which is just before it runs.
         */
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        @Override
        protected Boolean doInBackground(String... strings) {
            try{
                methodName = "updateUserPwd";
                MD5two md = new MD5two();
                // The raw, untrimmed field text is hashed, not the trimmed oldmm and dlxmm copies.
                omm = md.MD5(xgdlmm_oldmm.getText().toString());
                nmm = md.MD5(xgdlmm_xmm.getText().toString());
                // The final argument "01" is passed to ZcInfor unchanged along with the ID card,
                // both hashes and the session values.
                resultString = CallService.ZcInfor(methodName,idcard,omm,nmm,uuid,ticket,"01");
                LogUtil.i("resultstring",resultString);
            }catch (Exception e){
                LogUtil.e("error","修改服务密码出现异常，异常原因：",e);
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                        JSONObject jobj = new JSONObject(resultString);
                        String resCode = jobj.getString("rescode");
                        LogUtil.i("响应码", resCode);
                        // Code 1 dismisses the dialog, stops the resend countdown and opens the
                        // login screen. Code 2 means the old password was rejected, and code 4
                        // hands off to cxdl.
                        if (resCode.equals("0")) { //修改失败
                            cusproDialog.dismiss();
                            Toastutil.makeText(Xgdlmm.this, "修改失败");
                        } else if (resCode.equals("1")) { //修改成功
                            cusproDialog.dismiss();
                            Toastutil.makeText(Xgdlmm.this, "修改成功");
                            if(time != null){
                                time.cancel();
                            }
                            Intent intent = new Intent (Xgdlmm.this, DlActivity.class);
                            // With CLEAR_TOP, an existing DlActivity in the task is brought
                            // forward and the activities above it, this one included, are
                            // finished.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (resCode.equals("2")) { //旧密码输入不匹配
                            cusproDialog.dismiss();
                            Toastutil.makeText(Xgdlmm.this, "旧密码输入不匹配");
                        } else if (resCode.equals("4")) {//需要重新登录
                            cusproDialog.dismiss();
                            cxdl();
                        }

                } catch (Exception e) {
                    e.printStackTrace();
                    cusproDialog.dismiss();
                    // The request may have reached the server, so the message asks the user to
                    // check whether the password changed.
                    Toastutil.makeText(Xgdlmm.this, "服务返回数据异常，请稍后确认密码是否已修改");
                }
            }else{
                cusproDialog.dismiss();
                Toastutil.makeText(Xgdlmm.this, "网络异常，请检查网络设置");
            }
        }
    }
    //获取手机号的MAC地址
    private String getMac() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            try {
                // Stops at the first non-null line; the loop ends without a value only when
                // readLine reaches end of stream.
                for (; null != str; ) {
                    str = input.readLine();
                    if (str != null) {
                        macSerial = str.trim();// 去空格
                        break;
                    }
                }
            } finally {
                // Closing the reader and destroying the process in finally releases both even when
                // reading throws.
                input.close();
                pp.destroy();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return macSerial;
    }

    @Override
    public void onBackPressed() {
        // The countdown is stopped after leaving so it no longer updates the label of a finished
        // screen.
        super.onBackPressed();
        if (time != null){
            time.cancel();
        }
    }
}
