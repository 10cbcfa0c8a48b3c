/*
 * Lets the user add a binding between the logged-in account and a citizen card. It checks the card
 * number and ID document number on the device, then runs two background calls in a chain. canBind
 * asks the service whether the account identified by ConstantUtils.IDCARD, UUID and TICKET may add
 * a binding, and only on rescode "1" does it start bindCard, which sends the typed card and
 * document numbers. One CustomProgressDialog, shown in canBind.onPreExecute, stays up across both
 * tasks and is dismissed by whichever result branch ends the flow. The card field is prefilled
 * with a fixed prefix the first time it gets focus while empty.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import org.json.JSONObject;

public class Kbd_tjbd extends BaseActivity {

    RelativeLayout ntsmk_back;
    TextView ntsmk_title;
    private EditText sfzh_apply, kh_value;
    private CustomProgressDialog cusproDialog;
    /**
     * Kept so the dialog's cancel listener can reach the check task; it is replaced on every valid
     * submit.
     */
    private canBind canbind;
    /**
     * Holds the prefix written into the card field so the delayed cursor runnable can use its
     * length.
     */
    private String text;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kbd_tjbd);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("添加绑定");
        sfzh_apply = (EditText) findViewById(R.id.sfzh_apply);
        kh_value = (EditText) findViewById(R.id.kh_value);
        Button tj = (Button) findViewById(R.id.tj);


        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;
                    case R.id.tj:
                        String khid, sfzhapy;
                        // All spaces are removed, so "3104 8304 …" is checked as a run of digits;
                        // trimming alone would keep inner spaces.
                        khid = kh_value.getText().toString().replaceAll(" ", "");
                        sfzhapy = sfzh_apply.getText().toString().replaceAll(" ", "");
                        if (khid.equals("")) {
                            Toastutil.makeText(Kbd_tjbd.this, "市民卡卡号不能为空");
                        } else if (sfzhapy.equals("")) {
                            Toastutil.makeText(Kbd_tjbd.this, "证件号码不能为空");
                        } else {
                            // The whole string must be 19 characters: the 8-digit prefix plus
                            // exactly 11 digits. The prefix alone, which is what the focus handler
                            // fills in, fails and clears the field.
                            boolean bisgf = khid.matches("31048304[0-9]{11}");
                            if (!(bisgf) && !khid.equals("")) {
                                kh_value.setText("");
                                Toastutil.makeText(Kbd_tjbd.this, "市民卡卡号格式不正确，请重新输入");
                            } else {
                                boolean ishz = true;
                                // issz accepts only letters and digits, 0 to 20 of them. Empty
                                // input was already rejected above, so the non-empty test here
                                // never changes the outcome.
                                if (!sfzhapy.equals("") && !issz(sfzhapy)) {
                                    sfzh_apply.setText("");
                                    Toastutil.makeText(Kbd_tjbd.this, "证件号码格式不正确，请重新输入");
                                    ishz = false;
                                }
                                if (ishz) {
                                    canbind = new canBind();
                                    // Runs on the thread pool executor, so the check does not wait
                                    // behind other AsyncTasks on the default serial executor.
                                    canbind.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        tj.setOnClickListener(listener);
        kh_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String sfzh_value = kh_value.getText().toString();
                    // The prefix is written only when the field is empty, so typed input is never
                    // overwritten when focus comes back.
                    if (sfzh_value.equals("")) {
                        text = "31048304";
                        kh_value.setText(text); //text 为固定的前缀
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {

                            @Override
                            public void run() {
                                //把光标设置到当前EditText文本的末尾
                                kh_value.setSelection(text.length());
                            }
                        };
                        // Posts the cursor move 10 ms later instead of doing it inline, leaving
                        // the cursor after the 8-character prefix.
                        handler.postDelayed(runnable, 10);
                    }
                }
            }
        });
    }

    /**
     * String.matches must match the whole string, so "AB123" passes, while "12-34" or any
     * 21-character value fails.
     */
    private boolean issz(String zjhm) {

        String sz = "([0-9A-Za-z]{0,20})";
        boolean ishz = zjhm.matches(sz);
        return ishz;
    }

    /**
     * Accepts three forms: 18 characters ending in X, 15 digits with a two-digit year, and 18
     * digits. The 18-character forms require a year from 1900 to 2099. All forms need a month of
     * 01–12 and a day of 01–31, e.g. "110101199001011234" matches the last pattern.
     */
    public boolean personIdValidation(String idcard) {
        String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
        String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
        String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
        return idcard.matches(regx) || idcard.matches(reg1) || idcard.matches(regex);
    }
    public class bindCard extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        /**
         * Field initializers run when the task is built inside canBind.onPostExecute on the UI
         * thread. The card and document numbers are therefore read after the check finishes,
         * stripped of spaces the same way as during validation.
         */
        String kh = kh_value.getText().toString().replaceAll(" ", "");
        String idcard = ConstantUtils.IDCARD;
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        String smid = sfzh_apply.getText().toString().replaceAll(" ", "");
                @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                methodName = "bindCard";
                resultString = CallService.CardService(methodName, idcard, kh, smid, uuid, ticket,"01");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // A false result means CardService threw; the stack trace was printed in
            // doInBackground.
            if (result) {
                try {
                    // A missing "rescode" or a body that is not JSON throws and lands in the catch
                    // below, which shows the generic error toast.
                    JSONObject jsonObject = new JSONObject(resultString);
                    String rescode = jsonObject.getString("rescode");
                    if (rescode.equals("0")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kbd_tjbd.this, "绑定失败");
                    } else if (rescode.equals("1")) {
                        cusproDialog.dismiss();
                        // Code "1" means success and opens Bdsmk. finish() is not called, so this
                        // screen stays on the back stack.
                        Intent intent3 = new Intent(Kbd_tjbd.this, Bdsmk.class);
                        startActivity(intent3);
                    } else if (rescode.equals("2")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kbd_tjbd.this, "卡已被绑定");
                    } else if (rescode.equals("3")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kbd_tjbd.this, "卡状态异常，不能绑定");
                    } else if (rescode.equals("4")) {
                        cusproDialog.dismiss();
                        // Code "4" hands off to cxdl() from BaseActivity after the dialog is
                        // closed.
                        cxdl();
                    } else if (rescode.equals("5")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kbd_tjbd.this, "市民卡卡号不存在");
                    } else if (rescode.equals("6")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kbd_tjbd.this, "证件号码和市民卡卡号不匹配");
                    } else if (rescode.equals("10")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kbd_tjbd.this, "卡账户中市民卡卡号不存在");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cusproDialog.dismiss();
                    Toastutil.makeText(Kbd_tjbd.this, "出现异常");
                }
            } else {
                cusproDialog.dismiss();
                Toastutil.makeText(Kbd_tjbd.this, "出现异常");
            }
        }
    }

    public class canBind extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        String idcard = ConstantUtils.IDCARD;
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        String showStr = "加载中...";
        @Override
        protected void onPreExecute() {
            // The dialog is built lazily once and then reused on later submits.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Kbd_tjbd.this, showStr);
            }
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the check task means its onPostExecute does not run, so bindCard
                    // is never started for that attempt.
                    canbind.cancel(true);
                }
            });

            if (!cusproDialog.isShowing()) {
                try {
                    // A failure to show the dialog is printed and ignored, and the task still
                    // runs.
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
                methodName = "canBind";
                // Only the account identifiers are sent at this step; the typed card and document
                // numbers go out later, in bindCard.
                resultString = CallService.CardService1(methodName, idcard, uuid, ticket,"01");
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
                    JSONObject jsonObject = new JSONObject(resultString);
                    String rescode = jsonObject.getString("rescode");
                    if (rescode.equals("0")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kbd_tjbd.this, "查询异常");
                    } else if (rescode.equals("1")) {
                        // 可以绑定，执行绑定市民卡
                        bindCard bind = new bindCard();
                        // The dialog is left showing here on purpose; bindCard's onPostExecute
                        // dismisses it.
                        bind.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (rescode.equals("2")) {
                        cusproDialog.dismiss();
                        Toastutil.makeText(Kbd_tjbd.this, "已达到绑定数量上限，不能绑定");
                    } else if (rescode.equals("4")) {
                        cusproDialog.dismiss();
                        cxdl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cusproDialog.dismiss();
                    Toastutil.makeText(Kbd_tjbd.this, "出现异常");
                }
            } else {
                cusproDialog.dismiss();
                Toastutil.makeText(Kbd_tjbd.this, "出现异常");
            }
        }
    }
}
