/*
 * Resets the service password for the logged-in account once the user confirms their ID number and
 * login password. The ID field is format-checked with personIdValidation whenever its focus
 * changes. On submit, the ID must equal ConstantUtils.IDCARD exactly, and the password must be
 * 8–16 characters. GetNewsTask then sends a "resetServicePwd" request through
 * CallService.loginInfor with the ID and the password passed through MD5two.MD5. It maps the
 * returned rescode to a toast, opens Aqgl, or calls cxdl(). No progress dialog is shown during the
 * request.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;

import org.json.JSONObject;

public class Wjfwmm extends BaseActivity implements View.OnFocusChangeListener {

    RelativeLayout ntsmk_back;
    TextView ntsmk_title;
    private EditText wjfwmm_sfzh, wjfwmm_dlmm;
    private String idcard, userpassword;
    private GetNewsTask getNewsTask;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grzx_aqgl_wjfwmm);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("忘记服务密码");
        wjfwmm_sfzh = (EditText) findViewById(R.id.wjfwmm_sfzh);
        wjfwmm_dlmm = (EditText) findViewById(R.id.wjfwmm_dlmm);
        Button wjfwmm_qd = (Button) findViewById(R.id.wjfwmm_qd);

        // The ID field's cursor stays hidden until the field is clicked, which the wjfwmm_sfzh
        // case of the click listener handles.
        wjfwmm_sfzh.setCursorVisible(false);
        wjfwmm_sfzh.setOnFocusChangeListener(this);
        View.OnClickListener listener = new View.OnClickListener() {
            String sfzh, dlmm1;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        onBackPressed();
                        break;
                    case R.id.wjfwmm_sfzh:
                        wjfwmm_sfzh.setCursorVisible(true);
                        break;
                    case R.id.wjfwmm_qd:
                        sfzh = wjfwmm_sfzh.getText().toString();
                        dlmm1 = wjfwmm_dlmm.getText().toString();
                        if (sfzh.equals("")) {
                            Toastutil.makeText(Wjfwmm.this, "身份证号不能为空");
                        } else if (dlmm1.equals("")) {
                            Toastutil.makeText(Wjfwmm.this, "密码不能为空");
                        } else {
                            // The check is exact and untrimmed, so a trailing space fails it even
                            // though onFocusChange trims before validating.
                            if (!(sfzh.equals(ConstantUtils.IDCARD))) {
                                wjfwmm_sfzh.setText("");
                                Toastutil.makeText(Wjfwmm.this, "身份证号与登录账号不符合，请重新输入");
                            } else {
                                // The bounds are inclusive: 8 and 16 characters pass, 7 or 17
                                // clear the field. Empty input was already rejected above.
                                if (!(((dlmm1.length() >= 8) && (dlmm1.length() <= 16)) || (dlmm1.equals("")))) {
                                    wjfwmm_dlmm.setText("");
                                    Toastutil.makeText(Wjfwmm.this, "密码应为8-16位，请重新输入");
                                } else {
                                    getNews();
                                }
                            }
                        }
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        wjfwmm_qd.setOnClickListener(listener);
        wjfwmm_sfzh.setOnClickListener(listener);


    }

    /**
     * Three patterns: 18 characters ending in X, 15 digits with a two-digit year, and 18 digits.
     * The 18-character forms require a year from 1900 to 2099; all need month 01–12 and day 01–31.
     * "110101199001011234" passes through the last pattern.
     */
    public boolean personIdValidation(String idcard) {
        String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
        String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
        String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
        return idcard.matches(regx) || idcard.matches(reg1) || idcard.matches(regex);
    }

    // EditText焦点改变事件
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.wjfwmm_sfzh:
                String idnumber;
                idnumber = wjfwmm_sfzh.getText().toString().trim();
                // Blank input is not flagged. The handler ignores hasFocus, so the check also runs
                // when the field gains focus.
                if (!personIdValidation(idnumber) && !(idnumber.equals(""))) {
                    wjfwmm_sfzh.setText("");
                    Toastutil.makeText(Wjfwmm.this, "身份证号格式不正确，请重新输入");
                }
                break;
        }
    }

    private void getNews() {
        getNewsTask = new GetNewsTask();
        getNewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetNewsTask extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        String dlmm;

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                methodName = "resetServicePwd";
                MD5two md = new MD5two();
                // The password is read from the field at run time and transformed by MD5two.MD5
                // before sending. The ID is sent exactly as typed.
                dlmm = md.MD5(wjfwmm_dlmm.getText().toString());
                resultString = CallService.loginInfor(methodName, wjfwmm_sfzh.getText().toString(), dlmm, uuid, ticket, "01");
                LogUtil.i("resultstring", resultString);
            } catch (Exception e) {
                LogUtil.e("error", "重置服务密码出现异常，异常原因：", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result was only logged in doInBackground; a toast appears only when the call
            // returned.
            if (result) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    String resCode = jsonObject.getString("rescode");
                    LogUtil.i("响应码", resCode);
                    if (resCode.equals("0")) {
                        Toastutil.makeText(Wjfwmm.this, "重置失败");
                    } else if (resCode.equals("1")) {
                        // 重置成功
                        Toastutil.makeText(Wjfwmm.this, "重置成功，服务密码已重置为000000");

                        // After success Aqgl is started, and finish() is not called, so this
                        // screen stays on the back stack.
                        Intent intent3 = new Intent(Wjfwmm.this, Aqgl.class);
                        startActivity(intent3);
                    } else if (resCode.equals("2")) {
                        // 账号密码不匹配
                        Toastutil.makeText(Wjfwmm.this, "身份证号、登录密码不匹配");
                        // Code "2" clears only the password, keeping the ID that already matched
                        // the login account.
                        wjfwmm_dlmm.setText("");
                    } else if (resCode.equals("4")) {
                        // 需要重新登录
                        cxdl();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing "rescode" or a body that is not JSON shows the same "reset failed"
                    // toast as code "0".
                    Toastutil.makeText(Wjfwmm.this, "重置失败");
                }
            }
        }
    }
}
