/*
 * Runs the login screen: it collects a user name and password, checks them locally, then runs a
 * background task that hashes the password and calls the login web service with the device's Wi-Fi
 * MAC address. The login button and the password field's Enter/Done key run nearly the same
 * checks, and each starts a new DlTask. The task's onPostExecute parses the JSON reply, fills the
 * static fields of ConstantUtils, registers a push alias, opens MainActivity and, depending on the
 * remember checkbox, stores credentials in UserInfoSharedPreferences. While the activity lives it
 * is registered with NetworkListener, so a lost connection cancels the running task and closes the
 * progress dialog. The outer fields dl, cusproDialog, md and mSPUtil are shared with the inner
 * task.
 */
package com.ralsalia.ntsmk.dl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.ClearEditText;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Set;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

/**
 * 登录界面
 */
public class Dl extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, NetworkListener.EventHandler, TextView.OnEditorActionListener {
    private ClearEditText dl_yhm, dl_mm;
    private TextView dl_wjmm, dl_jzmm, dl_zc;
    private Button dl_bn;
    private CheckBox dl_cb;
    /**
     * Filled by onClick and doWhichOperation before each attempt; DlTask does not read these but
     * takes its own copy of the inputs when it is constructed.
     */
    private String yhm, mm;
    private LinearLayout dl_back, dl_dsf;
    /**
     * Created in DlTask.doInBackground and reused in onPostExecute to hash the push alias, so it
     * is null until a task has reached its background step.
     */
    private MD5two md;
    /**
     * Holds only the most recent task; each attempt replaces it, and onNetChange and the progress
     * dialog's cancel listener cancel whatever it points to.
     */
    private DlTask dl;
    /**
     * Created lazily by the first DlTask.onPreExecute and reused for every later attempt.
     */
    private CustomProgressDialog cusproDialog;
    private UserInfoSharedPreferences mSPUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl);
        // Adds this activity to a static listener list so onNetChange is called on connectivity
        // changes; onDestroy removes it again.
        NetworkListener.mListeners.add(this);

        // Must be assigned before initView, which reads the stored user name and password.
        mSPUtil = UserInfoSharedPreferences.getInstance(this);

        // initView runs before initData because initData writes into the views that initView looks
        // up.
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        // Removes the listener so the static list stops calling onNetChange on a destroyed
        // activity.
        NetworkListener.mListeners.remove(this);
        super.onDestroy();
    }


    private void initView() {
        dl_zc = (TextView) findViewById(R.id.dl_zc);
        dl_yhm = (ClearEditText) findViewById(R.id.dl_yhm);
        // Places the cursor at the start of the user name field.
        dl_yhm.setSelection(0);
        dl_mm = (ClearEditText) findViewById(R.id.dl_mm);

        dl_cb = (CheckBox) findViewById(R.id.dl_cb);

        dl_bn = (Button) findViewById(R.id.dl_bn);
        dl_back = (LinearLayout) findViewById(R.id.dl_back);
        dl_dsf = (LinearLayout) findViewById(R.id.dl_dsf);

        dl_wjmm = (TextView) findViewById(R.id.dl_wjmm);
        dl_jzmm = (TextView) findViewById(R.id.dl_jzmm);

        dl_zc.setOnClickListener(this);
        dl_yhm.setOnClickListener(this);

        boolean isSecondLogin = !mSPUtil.getUserName().equals("") & !mSPUtil.getPassword().equals("");
        if (isSecondLogin) {
            dl_cb.setChecked(true);
        }

        dl_mm.setOnEditorActionListener(this);
        dl_cb.setOnCheckedChangeListener(this);
        dl_bn.setOnClickListener(this);
        dl_back.setOnClickListener(this);
        dl_dsf.setOnClickListener(this);
        dl_wjmm.setOnClickListener(this);
        dl_jzmm.setOnClickListener(this);
    }

    /**
     * With intent extras, a DLfragid of "1" or "2" fills the user name from the "sjhm" extra,
     * clears the password and unchecks remember. Without extras, the stored user name and password
     * are restored.
     */
    private void initData() {
        Bundle bd;
        bd = this.getIntent()
                .getExtras();
        if (bd != null) {
            if (bd.getString("DLfragid")
                    .equals("1")) {
                dl_yhm.setText(bd.getString("sjhm"));
                dl_mm.setText("");
                dl_cb.setChecked(false);
            } else if (bd.getString("DLfragid")
                    .equals("2")) {
                dl_yhm.setText(bd.getString("sjhm"));
                dl_mm.setText("");
                dl_cb.setChecked(false);
            }
        } else {
            dl_yhm.setText(mSPUtil.getUserName());
            dl_mm.setText(mSPUtil.getPassword());
        }
        LogUtil.i("mSPUtil.getUserName()--->", mSPUtil.getUserName());
        // An empty stored password always leaves the checkbox unchecked, whichever branch ran
        // above. For example, after a login with remember off, the name comes back but the box
        // stays clear.
        if ("".equals(mSPUtil.getPassword())) {
            dl_cb.setChecked(false);
        }
    }

    /**
     * 验证用户名是否为身份证号或手机号
     */
    private boolean isYHM(String yhm) {
        // Per the doc comment, the user name must be an ID-card number or a phone number. This
        // pattern is 18 characters: a first digit 1–8, five more digits, a year 19xx or 20xx, a
        // month 01–12, a day 01–31, three digits and an uppercase X. A lowercase x fails all four
        // patterns.
        String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
        // A 15-digit form with a two-digit year and the same month and day ranges.
        String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
        // An 18-digit form, like regx but ending in a fourth digit instead of X. For example,
        // 110101199001011234 matches.
        String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
        // 11 digits starting with 1 followed by 3–9. For example, 13812345678 matches, while the
        // 10-digit 1381234567 does not.
        String sjh = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";
        // String.matches needs the whole string to match, so the three ID patterns need no ^ and $
        // anchors to reject extra characters.
        if (yhm.matches(regx) || yhm.matches(reg1) || yhm.matches(regex) || yhm.matches(sjh)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取Mac地址
     */
    private String getMac() {
        // Stays null if the command fails or prints nothing, so callers can receive null.
        String macSerial = null;
        String str = "";
        Process pp = null;
        try {
            // Reads the Wi-Fi interface address from sysfs through a shell process instead of an
            // Android API.
            pp = Runtime.getRuntime()
                    .exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp
                    .getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Takes only the first non-null line, trimmed, then breaks. If the stream is empty,
            // the loop ends on null and macSerial stays null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Destroying the process in finally releases it even when reading throws an
            // IOException.
            if (pp != null) {
                pp.destroy();
            }
        }
        return macSerial;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.dl_cb:
                if (!dl_cb.isChecked()) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dl_zc:
                Intent intent1 = new Intent(Dl.this, Zc.class);
                startActivity(intent1);
                break;
            case R.id.dl_bn://登录
                // ASCII spaces are stripped from the user name, but the password is used exactly
                // as typed.
                yhm = dl_yhm.getText()
                        .toString()
                        .replaceAll(" ", "");
                LogUtil.i("用户名", yhm);
                mm = dl_mm.getText()
                        .toString();

                String idnumber = dl_yhm.getText()
                        .toString()
                        .replaceAll(" ", "");
                String idnumber2 = idnumber.replaceAll(" ", "");
                // Only idnumber3 can differ from idnumber, when the name contains the full-width
                // space U+3000, because ASCII spaces were already stripped.
                String idnumber3 = idnumber.replaceAll("\u3000", "");

                if (TextUtils.isEmpty(yhm)) {
                    Toastutil.makeText(Dl.this, "请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(mm)) {
                    Toastutil.makeText(Dl.this, "请输入密码");
                    return;
                }
                // Clears the name field and shows a format error when it holds a full-width space
                // or matches none of the isYHM patterns. For example, a 10-digit number is
                // rejected here.
                if (!idnumber.equals(idnumber2)
                        || !idnumber.equals(idnumber3)
                        || (!isYHM(idnumber) && !idnumber.equals(""))) {
                    dl_yhm.setText("");
                    Toastutil.makeText(Dl.this, "用户名格式不正确，请重新输入");
                    return;
                }
                if (!yhm.equals(yhm.replaceAll(" ", ""))
                        || !yhm.equals(yhm.replaceAll("\u3000", ""))) {
                    dl_yhm.setText("");
                    Toastutil.makeText(Dl.this, "用户名格式不正确，请重新输入");
                    return;
                }

                // Accepts passwords of 8 to 16 characters inclusive. For example, a 7-character
                // password is cleared and rejected, while a 16-character one passes.
                if (!mm.equals("")) {
                    if (mm.length() < 8 || mm.length() > 16) {
                        dl_mm.setText("");
                        Toastutil.makeText(Dl.this, "密码为8-16位，请重新输入");
                        return;
                    }
                }
                // The static flag is set to false by onNetChange on disconnect. The thread-pool
                // executor lets this task run alongside other AsyncTasks instead of queuing on the
                // serial default.
                if (NTSMKApplication.mNetWorkState) {// 网络是否可用
                    dl = new DlTask();
                    dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toastutil.makeText(Dl.this, "网络异常，请检查网络设置");
                }
                break;
            case R.id.dl_back://返回
                Intent intent3 = new Intent(Dl.this, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task,
                // including this one, instead of stacking a new copy.
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                break;
            case R.id.dl_dsf://第三方
                Intent intent4 = new Intent(Dl.this, MainActivity.class);
                // Opens MainActivity with fragid "1"; no clear-top flag is set here.
                intent4.putExtra("fragid", "1");
                startActivity(intent4);
                break;
            case R.id.dl_wjmm://忘记密码
                Intent intent5 = new Intent(Dl.this, Dlmmcz_cz.class);
                startActivity(intent5);
                break;
            case R.id.dl_jzmm://记住密码
                // Tapping the "remember password" label toggles the checkbox, so the text acts
                // like part of the box.
                if (!dl_cb.isChecked()) {
                    dl_cb.setChecked(true);
                } else {
                    dl_cb.setChecked(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        doWhichOperation(actionId);
        LogUtil.e("BALLACK", "event: " + event);
        LogUtil.e("BALLACK", "v.getImeActionId(): " + v.getImeActionId());
        LogUtil.e("BALLACK", "v.getImeOptions(): " + v.getImeOptions());
        LogUtil.e("BALLACK", "----------------------------------------------");
        return true;
    }

    /**
     * Handles the Enter key (UNSPECIFIED) and the Done action with the button's checks, minus the
     * isYHM pattern test and the clearing of the name field. Other action ids do nothing.
     */
    private void doWhichOperation(int imeId) {
        switch (imeId) {
            case EditorInfo.IME_ACTION_UNSPECIFIED://未指定动作（回车键）
                LogUtil.e("BALLACK", "IME_ACTION_UNSPECIFIED");
                yhm = dl_yhm.getText()
                        .toString()
                        .replaceAll(" ", "");
                mm = dl_mm.getText()
                        .toString();

                if (TextUtils.isEmpty(yhm)) {
                    Toastutil.makeText(Dl.this, "请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(mm)) {
                    Toastutil.makeText(Dl.this, "请输入密码");
                    return;
                }

                if (!yhm.equals(yhm.replaceAll(" ", ""))
                        || !yhm.equals(yhm.replaceAll("\u3000", ""))) {
                    // A user name containing a full-width space is dropped here silently, with no
                    // toast, unlike the button path.
                    return;
                }

                if (!mm.equals("")) {
                    if (mm.length() < 8 || mm.length() > 16) {
                        dl_mm.setText("");
                        Toastutil.makeText(Dl.this, "密码为8-16位，请重新输入");
                        return;
                    }
                }
                if (NTSMKApplication.mNetWorkState) {// 网络是否可用
                    dl = new DlTask();
                    dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toastutil.makeText(Dl.this, "网络异常，请检查网络设置");
                }
                break;
            case EditorInfo.IME_ACTION_DONE://点击键盘上完成按钮
                LogUtil.e("BALLACK", "IME_ACTION_DONE");
                yhm = dl_yhm.getText()
                        .toString()
                        .replaceAll(" ", "");
                mm = dl_mm.getText()
                        .toString();

                if (TextUtils.isEmpty(yhm)) {
                    Toastutil.makeText(Dl.this, "请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(mm)) {
                    Toastutil.makeText(Dl.this, "请输入密码");
                    return;
                }

                if (!yhm.equals(yhm.replaceAll(" ", ""))
                        || !yhm.equals(yhm.replaceAll("\u3000", ""))) {
                    return;
                }

                if (!mm.equals("")) {
                    if (mm.length() < 8 || mm.length() > 16) {
                        dl_mm.setText("");
                        Toastutil.makeText(Dl.this, "密码为8-16位，请重新输入");
                        return;
                    }
                }
                if (NTSMKApplication.mNetWorkState) {// 网络是否可用
                    dl = new DlTask();
                    dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toastutil.makeText(Dl.this, "网络异常，请检查网络设置");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent3 = new Intent(Dl.this, MainActivity.class);
            intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent3);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            if (dl != null) {
                // cancel(true) interrupts the background call; by AsyncTask rules, a cancelled
                // task runs onCancelled instead of onPostExecute, so no reply is processed.
                dl.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    // Failures while dismissing are caught and only logged, so the toast below
                    // still shows.
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toastutil.makeText(Dl.this, "网络异常，请检查网络设置");
        } else {
            // Reconnection is only logged; nothing is retried.
            LogUtil.e("NetWorkListener", "连接上了" + "----true??" + isNetConnected);
        }
    }

    /**
     * The field initializers run on the UI thread when the task is built in onClick or
     * doWhichOperation. zh and mm therefore capture the inputs at that moment, and later edits do
     * not change the request. This mm shadows the outer field.
     */
    public class DlTask extends AsyncTask<String, Void, Boolean> {
        // 初始化
        String params = "", mdmm;
        String methodName = "";
        String resultString = "", returnCode = "";
        String zh = dl_yhm.getText()
                .toString()
                .replaceAll(" ", "");
        String mm = dl_mm.getText()
                .toString();
        private String showStr = "登录中...";

        @Override
        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Dl.this, showStr);
            }

            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    dl.cancel(true);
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
        protected Boolean doInBackground(String... urls) {
            boolean flag = true;
            try {
                LogUtil.d("yhm", ">>>>>>>>>>>" + zh + "<<<<<<<<<<<<<<<<<");
                md = new MD5two();
                // Only the MD5 hash of the password is sent; "01" and "2" are passed to the
                // service as they stand.
                mdmm = md.MD5(mm);
                methodName = "login";
                resultString = CallService.loginInfor(methodName, zh,
                        mdmm, "01", getMac(),"2");

                LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
                        + resultString);

                LogUtil.i("msg", ">>>>>>>>>>>>" + zh);
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    returnCode = job.getString("rescode");

                    LogUtil.i("返回码：", returnCode);
                    if (returnCode.equals("1")) {// 登录成功
                        cusproDialog.dismiss();

                        String sfzh = job.getString("sfzh");
                        String sjhm = job.getString("sjhm");
                        String yhxm = job.getString("yhxm");
                        String uuid = job.getString("uuid");
                        String ticket = job.getString("ticket");
                        // These static fields carry the session to the rest of the app. This
                        // branch sets neither ConstantUtils.TAXI nor CT, so they keep their
                        // previous values.
                        ConstantUtils.Islogin_flag = true;
                        ConstantUtils.IDCARD = sfzh;
                        ConstantUtils.YHXM = yhxm;
                        ConstantUtils.USERPASSWORD = mm;
                        ConstantUtils.SJHM = sjhm;
                        ConstantUtils.UUID = uuid;
                        ConstantUtils.TICKET = ticket;

                        LogUtil.i("alias", ">>>>>>>>>>>>" + sfzh + getMac());
                        // getMac runs again here on the main thread. The alias is the MD5 of the
                        // ID number concatenated with the MAC; if getMac returns null, Java
                        // concatenation appends the text "null" before hashing.
                        JPushInterface.setAlias(Dl.this, md.MD5(sfzh + getMac()),
                                new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s,
                                                          Set<String> set) {
                                        // Only result code 0 is logged; every other code is
                                        // ignored without a retry.
                                        switch (i) {
                                            case 0:
                                                LogUtil.i("success", ">>>>>>>>>>>>" + i);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                        // MainActivity is started before the preferences are written, but the
                        // writes below still run in this same call.
                        Intent intent2 = new Intent(Dl.this, MainActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);

                        // With remember checked, the password, name, profile, uuid and ticket are
                        // all stored, with CT and taxi flags "0". setIdCard is called a second
                        // time inside the log statement, writing again and logging its return
                        // value.
                        if (dl_cb.isChecked()) {
                            mSPUtil.setPassword(mm);
                            mSPUtil.setUserName(zh);
                            mSPUtil.setflag("1");

                            mSPUtil.setIdCard(sfzh);
                            LogUtil.i("sfzh------------------->",
                                    mSPUtil.setIdCard(sfzh) + "");
                            mSPUtil.setSjhm(sjhm);
                            mSPUtil.setYhxm(yhxm);
                            mSPUtil.setUUID(uuid);
                            mSPUtil.setTicket(ticket);
                            mSPUtil.setCtflag("0");
                            mSPUtil.setTaxiFlag("0");

                        } else {// 只保存用户名

                            mSPUtil.setPassword("");
                            mSPUtil.setUserName(zh);
                        }


                    } else if (returnCode.equals("2")) {// 用户名或密码错误
                        // All three failure codes close the dialog and only show a toast, leaving
                        // the inputs as they are.
                        cusproDialog.dismiss();

                        Toastutil.makeText(Dl.this, "用户名或密码不正确");

                    } else if (returnCode.equals("3")) {// 用户名不存在
                        cusproDialog.dismiss();

                        Toastutil.makeText(
                                Dl.this,
                                "您输入的用户名不存在，请先注册后再登录");

                    } else if (returnCode.equals("0")) {// 服务器出现异常
                        cusproDialog.dismiss();

                        Toastutil.makeText(Dl.this, "服务器异常，登录失败");
                    } else if (returnCode.equals("4")) {// 出租车登录成功
                        // The taxi login follows the same steps as code "1", but it also sets TAXI
                        // true and CT false, and later stores a taxi flag of "1".
                        cusproDialog.dismiss();

                        String sfzh = job.getString("sfzh");
                        String sjhm = job.getString("sjhm");
                        String yhxm = job.getString("yhxm");
                        String uuid = job.getString("uuid");
                        String ticket = job.getString("ticket");

                        ConstantUtils.Islogin_flag = true;
                        ConstantUtils.IDCARD = sfzh;
                        ConstantUtils.YHXM = yhxm;
                        ConstantUtils.SJHM = sjhm;
                        ConstantUtils.UUID = uuid;
                        ConstantUtils.USERPASSWORD = mm;
                        ConstantUtils.TICKET = ticket;
                        ConstantUtils.TAXI = true;
                        ConstantUtils.CT = false;

                        LogUtil.i("alias", ">>>>>>>>>>>>" + sfzh + getMac());
                        JPushInterface.setAlias(Dl.this, md.MD5(sfzh + getMac()),
                                new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                        switch (i) {
                                            case 0:
                                                LogUtil.i("success", ">>>>>>>>>>>>" + i);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                        Intent intent2 = new Intent(Dl.this, MainActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);


                        if (dl_cb.isChecked()) {
                            mSPUtil.setPassword(mm);
                            mSPUtil.setUserName(zh);
                            mSPUtil.setflag("1");

                            mSPUtil.setIdCard(sfzh);
                            LogUtil.i("sfzh------------------->",
                                    mSPUtil.setIdCard(sfzh) + "");
                            mSPUtil.setSjhm(sjhm);
                            mSPUtil.setYhxm(yhxm);
                            mSPUtil.setUUID(uuid);
                            mSPUtil.setTicket(ticket);
                            mSPUtil.setCtflag("0");
                            // The stored taxi flag "1" is the only saved difference from a code
                            // "1" login.
                            mSPUtil.setTaxiFlag("1");

                        } else {// 只保存用户名

                            mSPUtil.setPassword("");
                            mSPUtil.setUserName(zh);
                        }


                    } else if (returnCode.equals("5")) {// CT 用户登录成功
                        // The CT login mirrors the taxi branch with the flags reversed: CT true
                        // and TAXI false, and ctflag "1" when remembered.
                        cusproDialog.dismiss();

                        String sfzh = job.getString("sfzh");
                        String sjhm = job.getString("sjhm");
                        String yhxm = job.getString("yhxm");
                        String uuid = job.getString("uuid");
                        String ticket = job.getString("ticket");

                        ConstantUtils.Islogin_flag = true;
                        ConstantUtils.IDCARD = sfzh;
                        ConstantUtils.YHXM = yhxm;
                        ConstantUtils.SJHM = sjhm;
                        ConstantUtils.UUID = uuid;
                        ConstantUtils.USERPASSWORD = mm;
                        ConstantUtils.TICKET = ticket;
                        ConstantUtils.CT = true;
                        ConstantUtils.TAXI = false;

                        LogUtil.i("alias", ">>>>>>>>>>>>" + sfzh + getMac());
                        JPushInterface.setAlias(Dl.this, md.MD5(sfzh + getMac()),
                                new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                        switch (i) {
                                            case 0:
                                                LogUtil.i("success", ">>>>>>>>>>>>" + i);
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                        Intent intent2 = new Intent(Dl.this, MainActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);

                        if (dl_cb.isChecked()) {
                            mSPUtil.setPassword(mm);
                            mSPUtil.setUserName(zh);
                            mSPUtil.setflag("1");

                            mSPUtil.setIdCard(sfzh);
                            LogUtil.i("sfzh------------------->",
                                    mSPUtil.setIdCard(sfzh) + "");
                            mSPUtil.setSjhm(sjhm);
                            mSPUtil.setYhxm(yhxm);
                            mSPUtil.setUUID(uuid);
                            mSPUtil.setTicket(ticket);
                            // The stored CT flag "1" is the only saved difference from a code "1"
                            // login.
                            mSPUtil.setCtflag("1");
                            mSPUtil.setTaxiFlag("0");

                        } else {// 只保存用户名

                            mSPUtil.setPassword("");
                            mSPUtil.setUserName(zh);
                        }


                    }
                } catch (Exception e) {
                    // Bad JSON or a missing field in any branch ends here with a server-error
                    // toast after the dialog is closed.
                    e.printStackTrace();
                    cusproDialog.dismiss();
                    Toastutil.makeText(Dl.this, "服务器异常，登录失败");
                }
            } else {// 超时异常处理
                // Reached whenever doInBackground returned false, meaning the service call threw
                // for any reason, not only a timeout.
                cusproDialog.dismiss();

                Toastutil.makeText(Dl.this, "请求响应超时，请稍后重试");
            }

        }

    }

}
