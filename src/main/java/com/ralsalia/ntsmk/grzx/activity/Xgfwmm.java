/*
 * Runs a screen for changing a service password, which checks three text fields locally and then
 * sends the old and new values to a remote service. The click listener checks that all three
 * fields are filled, that the new value differs from the old one and that the confirmation
 * matches. Only then does it start GetNewsTask on a pooled background thread. That task sends the
 * request through CallService.ZcInfor and turns the reply's rescode into a toast, a return to the
 * previous screen, or a call to cxdl(). A separate focus listener clears any non-empty field that
 * is not exactly six digits.
 */
package com.ralsalia.ntsmk.grzx.activity;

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

public class Xgfwmm extends BaseActivity implements View.OnFocusChangeListener {

    private EditText xgfwmm_jmm;
    private EditText xgfwmm_xmm;
    private EditText xgfwmm_xmm2;
    private String jmm;
    private String xmm;
    private String xmm2;
    /**
     * Read once from ConstantUtils.IDCARD in onCreate, then sent with every request the task
     * makes.
     */
    private String idcard;
    private GetNewsTask getNewsTask;
    RelativeLayout ntsmk_back;
    TextView ntsmk_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grzx_aqgl_xgfwmm);
        ntsmk_back = (RelativeLayout) this.findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("修改服务密码");
        xgfwmm_jmm = (EditText) this.findViewById(R.id.xgfwmm_jmm);
        xgfwmm_xmm = (EditText) this.findViewById(R.id.xgfwmm_xmm);
        xgfwmm_xmm2 = (EditText) this.findViewById(R.id.xgfwmm_xmm2);
        Button xgfwmm_qd = (Button) this.findViewById(R.id.xgfwmm_qd);
        idcard = ConstantUtils.IDCARD;
        // A single listener serves both the back button and the confirm button, and tells them
        // apart by view id.
        android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        Xgfwmm.this.onBackPressed();
                        break;
                    case R.id.xgfwmm_qd:
                        jmm = xgfwmm_jmm.getText().toString();
                        xmm = xgfwmm_xmm.getText().toString();
                        xmm2 = xgfwmm_xmm2.getText().toString();
                        // The checks run in order and stop at the first failure, so each tap shows
                        // at most one toast.
                        if (jmm.equals("")) {
                            Toastutil.makeText(Xgfwmm.this, "旧密码不能为空");
                        } else if (xmm.equals("")) {
                            Toastutil.makeText(Xgfwmm.this, "新密码不能为空");
                        } else if (xmm2.equals("")) {
                            Toastutil.makeText(Xgfwmm.this, "确认密码不能为空");
                        } else if (xmm.equals(jmm)) {
                            xgfwmm_xmm.setText("");
                            xgfwmm_xmm2.setText("");
                            Toastutil.makeText(Xgfwmm.this, "新旧密码不能相同，请重新输入");
                        } else {
                            // Rereads both new fields instead of using xmm and xmm2, but the
                            // result is the same because nothing changes them in between.
                            if (xgfwmm_xmm.getText().toString().equals(xgfwmm_xmm2.getText().toString())) {


                                getNews();


                            } else {
                                xgfwmm_xmm2.setText("");
                                Toastutil.makeText(Xgfwmm.this, "两次新密码不一致");
                            }
                        }
                        break;
                }
            }
        };
        ntsmk_back.setOnClickListener(listener);
        xgfwmm_qd.setOnClickListener(listener);
        xgfwmm_jmm.setOnFocusChangeListener(this);
        xgfwmm_xmm.setOnFocusChangeListener(this);
        xgfwmm_xmm2.setOnFocusChangeListener(this);
    }

    /**
     * Makes a new task on each call, because an AsyncTask instance can run only once; the field
     * keeps only the latest task.
     */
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
        String ofmm;
        String nfmm;

        @Override
        protected Boolean doInBackground(String... param) {
            try {
                methodName = "updateServicePwd";
                MD5two md = new MD5two();
                // The service receives the results of MD5two.MD5 for the old and new entries, not
                // the typed text.
                ofmm = md.MD5(xgfwmm_jmm.getText().toString());
                nfmm = md.MD5(xgfwmm_xmm.getText().toString());
                LogUtil.i("msg", ">>>>>>>Test para" + methodName + ">>" + idcard);
                // The final argument "01" is passed through unchanged, together with the uuid and
                // ticket copied from ConstantUtils when the task was built.
                resultString = CallService.ZcInfor(methodName, idcard, ofmm, nfmm, uuid, ticket, "01");
                LogUtil.i("resultstring", resultString);
            } catch (Exception e) {
                LogUtil.e("error", "修改服务密码出现异常，异常原因：", e);
                // Returning false makes onPostExecute do nothing, so a failed call gives the user
                // no message.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Parsing happens on the UI thread. A reply with no rescode throws JSONException,
            // which is caught and only printed.
            if (result) {
                try {
                    JSONObject object = new JSONObject(resultString);
                    String rescode = object.getString("rescode");
                    LogUtil.i("响应码", rescode);
                    // Only codes 0, 1, 2 and 4 are handled. Any other rescode leaves the screen as
                    // it is with no toast.
                    if (rescode.equals("0")) {
                        Toastutil.makeText(Xgfwmm.this, "修改失败");
                    } else if (rescode.equals("1")) {
                        Toastutil.makeText(Xgfwmm.this, "修改成功");
                        // On success the screen leaves through onBackPressed, the same path the
                        // back button takes.
                        Xgfwmm.this.onBackPressed();
                    } else if (rescode.equals("2")) {
                        Toastutil.makeText(Xgfwmm.this, "旧密码不正确");
                    } else if (rescode.equals("4")) {
                        cxdl();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        jmm = xgfwmm_jmm.getText().toString();
        xmm = xgfwmm_xmm.getText().toString();
        xmm2 = xgfwmm_xmm2.getText().toString();
        switch (v.getId()) {
            case R.id.xgfwmm_jmm:
                if (!jmm.matches("[0-9]{6}") && !jmm.equals("")) {
                    xgfwmm_jmm.setText("");
                    Toastutil.makeText(Xgfwmm.this, "旧密码应为6位数字，请重新输入");
                }
                break;
            case R.id.xgfwmm_xmm:
                if (!xmm.matches("[0-9]{6}") && !xmm.equals("")) {
                    xgfwmm_xmm.setText("");
                    Toastutil.makeText(Xgfwmm.this, "新密码应为6位数字，请重新输入");
                }
                break;
            case R.id.xgfwmm_xmm2:
                if (!xmm2.matches("[0-9]{6}") && !xmm2.equals("")) {
                    xgfwmm_xmm2.setText("");
                    Toastutil.makeText(Xgfwmm.this, "确认密码应为6位数字，请重新输入");
                }
                break;
        }

    }

}
