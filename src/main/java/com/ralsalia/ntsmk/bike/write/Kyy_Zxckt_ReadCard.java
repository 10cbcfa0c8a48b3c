/*
 * Screen for turning on the bike function: it reads a card over NFC and checks with the server
 * whether the card may proceed. At start, GetParamTask loads the two deposit thresholds. Each tag
 * that arrives goes through showDataye, which stores the card values in fields and may start
 * IsPayedTask. From IsPayedTask, "1" leads through a confirm dialog to Kyy_Zxckt_WriteCard, and
 * "2" chains into CheckStatusBeforeOpenBikeTask, which compares balances with the thresholds
 * before opening Kyy_Zxckt_zffs. The tasks read the card fields set on the UI thread, and the two
 * card-number tasks share one progress dialog.
 */
package com.ralsalia.ntsmk.bike.write;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.nfc.CardManager;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class Kyy_Zxckt_ReadCard extends BaseActivity {
    private TextView kh, ntsmk_title;
    private RelativeLayout ntsmk_back, LinearLayout_ckt;
    private ImageView imageView_ckt;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private Resources res;
    /**
     * Fallback thresholds, used until GetParamTask succeeds with rescode "1", or for good if it
     * fails; both are parsed with Float.parseFloat later, so they must stay numeric text.
     */
    private String depositJTBxz = "50";
    private String depositZJBxz = "50";

    /**
     * Filled only by showDataye from a card read, and read by the background tasks; jtkh and zjkh
     * are never left null after a successful read.
     */
    private String jtkh;
    private String zjkh;
    private String jtye;
    private String zjye;
    private String isopenbike;

    /**
     * Shared by IsPayedTask and CheckStatusBeforeOpenBikeTask so the chained second task keeps the
     * same dialog on screen; cusproDialog1 belongs to GetParamTask alone, so the two dialogs can
     * overlap.
     */
    private CustomProgressDialog cusproDialog;
    private CustomProgressDialog cusproDialog1;

    private IsPayedTask ispay;
    private GetParamTask getyj;
    private CheckStatusBeforeOpenBikeTask checkstatusbeforeopenbike;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxckt_main_nfc);
        Animation animation = AnimationUtils.loadAnimation(Kyy_Zxckt_ReadCard.this, R.anim.er);
        // Cleared so static card numbers from an earlier screen are not seen by later screens
        // before this card is read.
        ConstantUtils.jtkh = "";
        ConstantUtils.zjkh = "";

        //设置动画
        imageView_ckt= (ImageView) findViewById(R.id.imageView_ckt);
        imageView_ckt.startAnimation(animation);
        animation.setStartOffset(1000);

        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("自行车功能开通");
        getyj = new GetParamTask();
        getyj.executeOnExecutor(NTSMKApplication.exc);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ntsmk_back:
                        Kyy_Zxckt_ReadCard.this.onBackPressed();
                        break;

                    default:
                        break;
                }

            }
        };

        ntsmk_back.setOnClickListener(listener);
        res = getResources();
        initViews();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP sends tags caught by foreground dispatch to onNewIntent of this
        // instance rather than starting a new copy of the activity.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Handles a tag that launched the activity; a launch without a tag gives a null list and
        // only the hint layout is shown.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // CardManager.loadye is skipped when the intent carries no tag, so a plain intent behaves
        // like an empty read.
        List<String> list = (tag == null) ? null : CardManager.loadye(tag, res);
        showDataye(list);
    }

    private void initViews() {
        LinearLayout_ckt = (RelativeLayout) this.findViewById(R.id.LinearLayout_ckt);
        kh = (TextView) this.findViewById(R.id.kh);
        kh.setVisibility(View.GONE);
    }

    public void func_back(View v) {
        finish();
    }

    /**
     * Entries 0, 2, 4, 6 and 7 are used, so the list needs at least eight entries; a shorter list
     * throws inside the try and nothing further happens.
     */
    private void showDataye(List<String> list) {

        if (list == null || list.size() == 0)
            showHint();
        else
            try {

                jtkh = list.get(0);
                jtye = list.get(2);
                zjkh = list.get(4);
                zjye = list.get(6);
                isopenbike = list.get(7);

                // Nulls become "" so the equals checks below and the later parsing see a string.
                jtkh = jtkh == null ? "" : jtkh;
                jtye = jtye == null ? "" : jtye;
                zjkh = zjkh == null ? "" : zjkh;
                zjye = zjye == null ? "" : zjye;
                ConstantUtils.jtkh = jtkh;
                ConstantUtils.zjkh = zjkh;

                // With jtkh and jtye filled and zjkh or zjye empty, the toast below is shown and
                // no task runs. With both jtkh and jtye empty, neither branch runs and the read is
                // ignored silently.
                LogUtil.i("", jtkh + "jtye:" + jtye + "zjye:" + zjye + "isopenbike:" + isopenbike);

                // 交通部信息完整而住建部信息缺失时视为卡状态异常
                if (!jtkh.equals("") && !jtye.equals("") && (zjkh.equals("") || zjye.equals("")))
                {
                    Toastutil.makeText(this, "卡状态异常");
                } else if (!jtkh.equals("") || !jtye.equals(""))
                {
                    ispay = new IsPayedTask();
                    ispay.executeOnExecutor(NTSMKApplication.exc);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Closes the shared dialog only if it is showing; dismiss failures are printed and swallowed.
     */
    public void dismissDialog() {
        if (cusproDialog != null && cusproDialog.isShowing()) {
            try {
                cusproDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Android requires foreground dispatch to be disabled while paused; onResume turns it on
        // again.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Foreground dispatch is enabled even while NFC is off, so tags are caught once the
            // user enables it in settings and returns.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
            if (!nfcAdapter.isEnabled()) {
                new AlertDialog.Builder(this)
                        .setTitle("NFC未打开")
                        .setMessage("是否对NFC进行设置?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                            }
                        })
                        .setNeutralButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .show();
            }
        }

        refreshStatus();
    }

    private void refreshStatus() {
        Resources res = this.res;
        // Three cases: no adapter, adapter on, adapter off. For example, with NFC on the title
        // becomes app_name followed by "  --  " and the enabled tip.
        String status = (nfcAdapter == null) ? res.getString(R.string.tip_nfc_notfound) : nfcAdapter.isEnabled() ? res.getString(R.string.tip_nfc_enabled) : res.getString(R.string.tip_nfc_disabled);
        StringBuilder sb = new StringBuilder(res.getString(R.string.app_name));
        sb.append("  --  ").append(status);
        this.setTitle(sb);
    }

    private void showHint() {
        if (nfcAdapter != null) {
            if (nfcAdapter.isEnabled()) {
                LinearLayout_ckt.setVisibility(View.VISIBLE);
            } else {
                LinearLayout_ckt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts only from IsPayedTask when it gets rescode "2". It asks the server about jtkh, then
     * checks the balances against the deposit thresholds.
     */
    public class CheckStatusBeforeOpenBikeTask extends AsyncTask<String, Void, Boolean> {

        String resultString = "";    //调用方法后返回的值
        String methodName = "";    //调用的方法名字

        String params = "";    //参数

        private String showStr = "加载中...";

        @Override
        protected Boolean doInBackground(String... params1) {
            boolean bValue = true;

            try {
                // The JSON is built by string concatenation with jtkh, which showDataye must
                // already have set.
                params = "{\"smkh\": \"" + jtkh + "\"}";

                methodName = "checkStatusBeforeOpenBike";

                resultString = CallService.CheckStatusBeforeOpenBike(methodName, params);

                LogUtil.i("resultstring", resultString);

            } catch (Exception e) {

                Log.e("error", "出现异常，异常原因：", e);
                // Only an exception yields false; any server reply, even an error one, returns
                // true and is parsed in onPostExecute.
                bValue = false;
            }
            return bValue;

        }

        @Override
        protected void onPreExecute() {
            // The dialog created by IsPayedTask is usually still showing here, so the show call is
            // skipped and the same dialog stays up.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Kyy_Zxckt_ReadCard.this, showStr);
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
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);

                    String resCode = jsonObject.getString("rescode");
                    String tips = jsonObject.getString("tips");

                    // zjye is checked before jtye, so only the first shortfall is reported.
                    // Example: zjye "30.00" against threshold "50" gives 30.0 < 50.0 and the first
                    // toast. An empty balance makes parseFloat throw, so the exception is caught
                    // and only the dialog is dismissed.
                    if (resCode.equals("1")) {
                        if (Float.parseFloat(zjye) < Float.parseFloat(depositZJBxz)) {
                            Toastutil.makeText(Kyy_Zxckt_ReadCard.this, "住建部钱包余额不足" + depositZJBxz + "元");
                        } else if (Float.parseFloat(jtye) < Float.parseFloat(depositJTBxz)) {
                            Toastutil.makeText(Kyy_Zxckt_ReadCard.this, "交通部钱包余额不足" + depositJTBxz + "元");
                        } else {
                            Intent i = new Intent(Kyy_Zxckt_ReadCard.this, Kyy_Zxckt_zffs.class);
                            startActivity(i);
                            // This screen finishes so that back navigation from the payment screen
                            // skips the card read.
                            finish();
                        }
                    } else if (resCode.equals("0")) {
                        Toastutil.makeText(Kyy_Zxckt_ReadCard.this, tips);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs on both success and failure, and ends the dialog that IsPayedTask left open.
            dismissDialog();
        }
    }

    /**
     * Asks the server whether payment has been made for zjkh. Reply handling: "1" shows the
     * confirm dialog, "2" chains the status check, "0" shows a toast, and anything else just ends
     * the dialog.
     */
    public class IsPayedTask extends AsyncTask<String, Void, Boolean> {

        String resultString = "";    //调用方法后返回的值
        String methodName = "";    //调用的方法名字
        /**
         * Taken when the task object is constructed, so a later change to ConstantUtils.UUID does
         * not reach a task already created.
         */
        String uuid = ConstantUtils.UUID;
        String params = "";    //参数
        String zfje;

        private String showStr = "加载中...";

        @Override
        protected Boolean doInBackground(String... params1) {
            boolean bValue = true;

            try {
                // Keys are written without quotes, and the values go in without escaping.
                params = "{uuid:\"" + uuid + "\",zjbkh:\"" + zjkh + "\"}";

                methodName = "isPayed";

                resultString = CallService.OnlineAccountService(methodName, params);

                LogUtil.i("resultstring", resultString);

            } catch (Exception e) {

                Log.e("error", "出现异常，异常原因：", e);
                bValue = false;
            }
            return bValue;

        }

        @Override
        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Kyy_Zxckt_ReadCard.this, showStr);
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
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);

                    String resCode = jsonObject.getString("rescode");

                    if (resCode.equals("1")) {
                        // Not done on "2": there the dialog stays up and
                        // CheckStatusBeforeOpenBikeTask reuses it: its onPreExecute sees it
                        // showing, and its onPostExecute dismisses it.
                        dismissDialog();
                        // The amount is scaled by 100 and cut to an integer string. Example:
                        // "12.5" becomes 1250.0, then "1250.0", then 1250 and finally "1250";
                        // "0.01" becomes "1".
                        zfje = new BigDecimal(jsonObject.getString("zfje")).multiply(new BigDecimal(100)) + "";
                        zfje = Integer.toString((int) Float.parseFloat(zfje));
                        // The trimmed order number is kept in a static field for later screens,
                        // and is set before the user answers the dialog.
                        ConstantUtils.appddhzxc1 = jsonObject.getString("appjyddh").trim();

                        new CustomDialog_IsOr.Builder(Kyy_Zxckt_ReadCard.this).setMessage("您已付款，是否开通自行车功能？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent i = new Intent(Kyy_Zxckt_ReadCard.this, Kyy_Zxckt_WriteCard.class);
                                        // The integer amount string from above is passed on as
                                        // "dMoney".
                                        i.putExtra("dMoney", zfje);
                                        startActivity(i);
                                        finish();
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both choices finish this screen, so a later card has to be read
                                // on a new instance.
                                dialog.cancel();
                                finish();
                            }
                        }).create().show();
                    } else if (resCode.equals("2")) {
                        checkstatusbeforeopenbike = new CheckStatusBeforeOpenBikeTask();
                        checkstatusbeforeopenbike.executeOnExecutor(NTSMKApplication.exc);
                    } else if (resCode.equals("0")) {
                        Toastutil.makeText(Kyy_Zxckt_ReadCard.this, "异常");
                        dismissDialog();
                    } else {
                        dismissDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing rescode, zfje or appjyddh, or an unparsable amount, ends up here;
                    // the dialog closes and no navigation happens.
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
        }
    }

    /**
     * Runs once from onCreate on the shared executor and changes only the two deposit fields, so a
     * tag read before it ends is checked against the fallback "50" values.
     */
    public class GetParamTask extends AsyncTask<String, Void, Boolean> {

        String resultString = "";    //调用方法后返回的值
        String methodName = "";    //调用的方法名字

        String params = "";    //参数

        private String showStr = "加载中...";

        @Override
        protected Boolean doInBackground(String... params1) {
            boolean bValue = true;

            try {
                // A comma-separated list of parameter names, not JSON; only the two threshold
                // values are read from the reply.
                params = "depositMoney,depositPayee,depositGoods,depositZJBxz,depositJTBxz";

                methodName = "getParam";

                resultString = CallService.OnlineAccountService(methodName, params);

                LogUtil.i("resultstring", resultString);

            } catch (Exception e) {

                Log.e("error", "出现异常，异常原因：", e);
                bValue = false;
            }
            return bValue;

        }

        @Override
        protected void onPreExecute() {
            if (cusproDialog1 == null) {
                cusproDialog1 = new CustomProgressDialog(Kyy_Zxckt_ReadCard.this, showStr);
            }
            cusproDialog1.setCancelable(false);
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
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);

                    String resCode = jsonObject.getString("rescode");

                    if (resCode.equals("1")) {
                        // Each character is turned into one ISO-8859-1 byte, and the bytes are
                        // decoded as UTF-8; plain digit strings come through unchanged.
                        depositZJBxz = new String(jsonObject.getString("depositZJBxz").getBytes("ISO-8859-1"), "UTF-8");
                        depositJTBxz = new String(jsonObject.getString("depositJTBxz").getBytes("ISO-8859-1"), "UTF-8");
                    } else if (resCode.equals("0")) {
                        Toastutil.makeText(Kyy_Zxckt_ReadCard.this, "获取异常");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The dialog is dismissed inline, not through dismissDialog, since that method only
            // handles cusproDialog.
            if (cusproDialog1 != null && cusproDialog1.isShowing()) {
                try {
                    cusproDialog1.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
