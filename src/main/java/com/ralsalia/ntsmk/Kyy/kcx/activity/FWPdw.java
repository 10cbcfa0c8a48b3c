/*
 * Collects a service password from a custom keyboard and checks it against the user's first bound
 * card before opening the card list screen. The work runs as a chain of two background tasks.
 * Finishing input stores the text in pwd and starts getBindCardList. When that task succeeds it
 * sets customerNo from the first card and only then starts checkSPwd, which hashes pwd and sends
 * it with customerNo. checkSPwd must therefore be created after both fields are set. A rescode of
 * 1 from the check opens Xzsmk and closes this screen; codes 0 and 2 show a toast.
 */
package com.ralsalia.ntsmk.Kyy.kcx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.KeyboardUtil;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;

import org.json.JSONArray;
import org.json.JSONObject;

/*
服务密码验证，用于判断是否显示卡信息管理列表
* 成功后进入该列表
* */
public class FWPdw extends BaseActivity {
    /**
     * Holds the last text handed back by the keyboard listener; checkSPwd copies it when that task
     * object is constructed.
     */
    private String pwd;
    LinearLayout layout_input;
    /**
     * Card number taken from the first entry of the bound-card list; stays null until
     * getBindCardList succeeds with rescode 1.
     */
    private String customerNo;

    private ImageView fwmmback;
    private ImageView fwmmindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcx_mmfw);

        layout_input = (LinearLayout) findViewById(R.id.layout_input);
        // The keyboard calls inputHasOver when input is complete. That stores the text and starts
        // the card lookup rather than the password check, because the check needs customerNo
        // first.
        final KeyboardUtil keyBoard = new KeyboardUtil(this, this,
                layout_input, new KeyboardUtil.InputFinishListener() {
            @Override
            public void inputHasOver(String str) {
                pwd = str;
                CardList();
            }
        });
        // Returning false lets the touch continue to the view's normal handling after the keyboard
        // is shown.
        layout_input.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyBoard.showKeyboard();

                return false;
            }
        });
        fwmmback=(ImageView)findViewById(R.id.kcx_fwmmback);
        fwmmindex=(ImageView)findViewById(R.id.kcx_fwmmindex);
        fwmmback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        fwmmindex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(FWPdw.this, MainActivity.class);
                // CLEAR_TOP removes activities stacked above an existing MainActivity in this
                // task, so the user returns to it rather than piling a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    /**
     * Runs on the thread pool executor so this request does not queue behind other AsyncTasks on
     * the default serial executor.
     */
    private void CardList() {
        getBindCardList BindCardList = new getBindCardList();
        BindCardList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("ShowToast")
    public class checkSPwd extends AsyncTask<String, Void, Boolean> {

        String mdspwd;
        String params = "";
        String methodName = "";
        String returnCode = "";
        /**
         * Captured when the task is constructed, so a later keyboard entry does not change a
         * request already in flight.
         */
        String spwd = pwd;
        String resultString = "";

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // The password is sent as an MD5two hash together with customerNo; the typed text
                // itself is not passed to the service.
                MD5two md = new MD5two();
                // 服务密码;
                mdspwd = md.MD5(spwd);
                LogUtil.d("msg", ">>>>>>>>>>>" + customerNo);
                methodName = "checkSPwd";
                resultString = CallService.queryRemoteInfor3(methodName, customerNo, mdspwd);
                LogUtil.d("msg", ">>>>>>>>>>>" + "The return result is :" + resultString);
                LogUtil.i("----->", resultString);
            } catch (Exception e) {
                e.printStackTrace();
                // false here means the service call itself threw; onPostExecute then shows the
                // generic failure toast without parsing anything.
                return false;
            }
            return true;
        }

        @Override
        @SuppressLint("ShowToast")
        protected void onPostExecute(Boolean result) {
            if (result) {

                try {
                    LogUtil.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    returnCode = job.getString("rescode");
                    LogUtil.i("返回码：", returnCode);

                    // rescode 0 toasts a failed check, 1 opens the card list, and 2 toasts a wrong
                    // password. Any other code, or JSON that fails to parse below, produces no
                    // visible message.
                    if (returnCode.equals("0")) {
                        Toastutil.makeText(FWPdw.this, "验证失败");
                    }else if(returnCode.equals("1")){
                        //跳到用户卡信息页面
                        Intent in = new Intent(FWPdw.this,
                                Xzsmk.class);
                        startActivity(in);
                        // finish removes the password screen, so Back from the card list skips it.
                        finish();

                    }else if(returnCode.equals("2")) {
                        Toastutil.makeText(FWPdw.this,"服务密码不正确");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toastutil.makeText(FWPdw.this, "获取失败");
            }
        }

    }

    public class getBindCardList extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        /**
         * Session values are copied from ConstantUtils when the task object is constructed, not
         * when it runs.
         */
        String idcard = ConstantUtils.IDCARD;
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                methodName = "getBindCardList";
                resultString = CallService.CardService1(methodName, idcard, uuid, ticket, "01");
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

                    if (rescode.equals("1")) {
                        // cardList is read as a string field and parsed as its own JSON array.
                        JSONArray array = new JSONArray(job.getString("cardList"));
                        LogUtil.i("返回list：", "" + array);
                        // Only the first card is used. An empty array makes getJSONObject(0)
                        // throw, which goes to the catch below and shows the failure toast, so
                        // checkSPwd never starts.
                        customerNo = array.getJSONObject(0).getString("smkh");
                        LogUtil.d("msg", ">>>>>>>>>>>" + customerNo);
                        checkSPwd cx = new checkSPwd();
                        cx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    // rescode 0 only logs, and 4 warns that the account is logged in elsewhere.
                    // When doInBackground returned false, this method shows nothing at all.
                    if (rescode.equals("0")) {
                        LogUtil.i("---->", "列表获取失败");
                    } else if (rescode.equals("4")) {
                        Toastutil.makeText(FWPdw.this, "您的账号已在异地登录");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(FWPdw.this, "获取失败");
                }
            }
        }
    }

}
