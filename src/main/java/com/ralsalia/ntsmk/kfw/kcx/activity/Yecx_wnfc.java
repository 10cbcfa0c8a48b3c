/*
 * Queries the balances for the card number in ConstantUtils.SMKH and lists each wallet with its
 * amount. onCreate registers with NetworkListener, builds an adapter over listItems and calls
 * CardAccount(), which starts getGrzxCardAccountYe when logged in (also sending uuid and ticket)
 * or getCardAccountYe otherwise. Both tasks share one progress dialog: onPreExecute shows it,
 * doInBackground calls CallService, and onPostExecute maps rescode to rows or a toast before
 * dismissing it. onNetChange cancels whichever task is running when the network drops, and
 * onDestroy unregisters the listener.
 */
package com.ralsalia.ntsmk.kfw.kcx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.CallService;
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
 * 余额查询 主界面
 */
public class Yecx_wnfc extends BaseActivity implements NetworkListener.EventHandler {
    ImageView yecx_wnfc_back, yecx_wnfc_mune;
    /**
     * CardAccount() assigns only one of the two task fields; the other stays null, which
     * onNetChange checks before cancelling.
     */
    private getCardAccountYe CardAccount;
    private getGrzxCardAccountYe CardAccount1;
    String kh;
    /**
     * Created lazily by whichever task runs first and then reused, so its shown or dismissed state
     * is shared by both tasks and onNetChange.
     */
    private CustomProgressDialog cusproDialog;
    /**
     * Backs the adapter directly; reflashView appends to this list and then notifies the adapter,
     * and nothing in this class clears it.
     */
    List<Map<String, Object>> listItems;
    ListView kcx_ye_listview;
    SimpleAdapter simpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcx_yejg);
        // Registration lets onNetChange receive connectivity changes; onDestroy removes it again,
        // and the two calls must stay paired or the static list keeps holding this finished
        // activity.
        NetworkListener.mListeners.add(this);
        // kh is read once here and used by both tasks' service calls.
        kh = ConstantUtils.SMKH;
        System.out.println("kh=====>" + kh);
        yecx_wnfc_back = (ImageView) findViewById(R.id.yecx_wnfc_back);
        yecx_wnfc_mune = (ImageView) findViewById(R.id.yecx_wnfc_home);
        kcx_ye_listview = (ListView) findViewById(R.id.kcx_yelistview);
        listItems = new ArrayList<Map<String, Object>>();
        simpleAdapter = new SimpleAdapter(this, listItems, R.layout.kcx_yejg_item, new String[]{"kcx_qblx", "kcx_ye"}, new int[]{R.id.kcx_qblx, R.id.kcx_wnfc_ye});
        kcx_ye_listview.setAdapter(simpleAdapter);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.yecx_wnfc_back:
                        onBackPressed();
                        break;
                    case R.id.yecx_wnfc_home:
                        Intent intent = new Intent(Yecx_wnfc.this, MainActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        };
        yecx_wnfc_back.setOnClickListener(listener);
        yecx_wnfc_mune.setOnClickListener(listener);
        // The query starts only after the adapter exists, since onPostExecute writes into
        // listItems and simpleAdapter.
        CardAccount();

    }

    @Override
    protected void onDestroy() {
        NetworkListener.mListeners.remove(this);
        super.onDestroy();
    }

    private void CardAccount() {
        // The login flag picks the request: the logged-in path also sends ConstantUtils.UUID and
        // TICKET, and its reply may carry rescode 4.
        if (ConstantUtils.Islogin_flag) {
            CardAccount1 = new getGrzxCardAccountYe();
            CardAccount1.execute("");
        } else {
            CardAccount = new getCardAccountYe();
            CardAccount.execute("");
        }

    }

    /**
     * 后台获取余额
     */
    public class getCardAccountYe extends AsyncTask<String, Void, Boolean> {
        String params = ""; // 参数
        String resultString = ""; // 返回的信息字符串
        String methodName = "";


        private String showStr = "查询中...";

        @Override
        protected void onPreExecute() {
            // The dialog is built once; later runs reuse it and only replace its cancel listener.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Yecx_wnfc.this, showStr);

            }
            cusproDialog.setCancelable(true);
            // Cancelling the dialog cancels CardAccount; a cancelled AsyncTask receives
            // onCancelled instead of onPostExecute, so no rows or toast follow.
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CardAccount.cancel(true);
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
        protected Boolean doInBackground(String... params) {
            boolean bool = false;
            try {
                methodName = "getCardAccountYe";
                // bool becomes true only when chargeService returns without throwing, so a network
                // or service error leads to the generic failure toast in onPostExecute.
                resultString = CallService.chargeService(methodName, kh);
                bool = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bool;
        }

        /**
         * 返回处理的结果
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    Log.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    System.out.println("后台返回数据：" + job);
                    // Rescode 1 fills the list, while 0 and 2 only toast; any other code shows
                    // nothing, and the dialog is still dismissed below.
                    String returnCode = job.getString("rescode");
                    System.out.println("返回码：" + returnCode);
                    if (returnCode.equals("1")) {
                        // yeList is read with getString and parsed again, so the reply may hold
                        // the list either as a JSON array or as a string containing one.
                        JSONArray array = new JSONArray(job.getString("yeList"));
                        System.out.println("yeList：" + array);
                        reflashView(array);
                    } else if (returnCode.equals("0")) {
                        Toast.makeText(Yecx_wnfc.this, "查询失败", 2000).show();
                    } else if (returnCode.equals("2")) {
                        Toast.makeText(Yecx_wnfc.this, "没有您的余额记录", 2000).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                Toast.makeText(Yecx_wnfc.this, "查询失败", 2000).show();
            }

            // Dismissal runs after both success and the failure branches, including exceptions
            // caught above, so the dialog closes whether parsing worked or not.
            if (cusproDialog != null) {
                if (cusproDialog.isShowing()) {
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void reflashView(JSONArray job) {

            try {
                // Rows are gathered in listall and added with one addAll, so a JSONException
                // partway through leaves listItems unchanged for this run.
                List<Map<String, Object>> listall = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < job.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    String qblx = job.getJSONObject(i).getString("qbmc");
                    String ye = job.getJSONObject(i).getString("ye");
                    map.put("kcx_qblx", qblx);

                    // The balance is shown with two decimals, so "12.5" becomes "12.50", using the
                    // default locale. A non-numeric ye throws NumberFormatException, which this
                    // catch does not handle. It reaches onPostExecute's catch before any row of
                    // this run is added to listItems.
                    map.put("kcx_ye", new Formatter().format("%.2f", Double.parseDouble(ye)).toString());
                    listall.add(map);
                }
                listItems.addAll(listall);
                simpleAdapter.notifyDataSetChanged();
                Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
                // The check runs on the whole shared list, so an empty yeList triggers this toast
                // only when no earlier rows are present.
                if (listItems.size() == 0) {
                    Toast.makeText(Yecx_wnfc.this, "没有您的余额记录", 2000).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 后台获取余额
     */
    public class getGrzxCardAccountYe extends AsyncTask<String, Void, Boolean> {

        String params = ""; // 参数
        String resultString = ""; // 返回的信息字符串
        String methodName = "";
        /**
         * uuid and ticket are copied from ConstantUtils when the task object is constructed, so
         * later changes to those values do not reach a task already created.
         */
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        private String showStr = "查询中...";

        @Override
        protected void onPreExecute() {
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Yecx_wnfc.this, showStr);

            }
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancels CardAccount1, the logged-in task, for the same reason as
                    // getCardAccountYe's listener.
                    CardAccount1.cancel(true);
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
        protected Boolean doInBackground(String... params) {
            boolean bool = false;
            try {
                methodName = "getGrzxCardAccountYe";
                // chargeService1 sends kh together with the session uuid and ticket; only a
                // returned string without an exception sets bool.
                resultString = CallService.chargeService1(methodName, kh, uuid, ticket);
                Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
                bool = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bool;
        }

        /**
         * 返回处理的结果
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    Log.i("msg", ">>>>>>>>>>>>" + result);
                    JSONObject job = new JSONObject(resultString);
                    String returnCode = job.getString("rescode");
                    System.out.println("返回码：" + returnCode);
                    if (returnCode.equals("1")) {

                        JSONArray array = new JSONArray(job.getString("yeList"));
                        reflashView(array);

                    } else if (returnCode.equals("0")) {
                        Toast.makeText(Yecx_wnfc.this, "查询失败", 2000).show();
                    } else if (returnCode.equals("2")) {
                        Toast.makeText(Yecx_wnfc.this, "没有您的余额记录", 2000).show();

                    } else if (returnCode.equals("4")) {
                        Toast.makeText(Yecx_wnfc.this, "您的账号已在异地登录", 2000).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                Toast.makeText(Yecx_wnfc.this, "查询失败", 2000).show();
            }

            if (cusproDialog != null) {
                if (cusproDialog.isShowing()) {
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void reflashView(JSONArray job) {

            try {
                List<Map<String, Object>> listall = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < job.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();

                    String qblx = job.getJSONObject(i).getString("qbmc");
                    String ye = job.getJSONObject(i).getString("ye");
                    map.put("kcx_qblx", qblx);

                    // Same two-decimal formatting as the other task; for example ye "3" is shown
                    // as 3.00.
                    map.put("kcx_ye", new Formatter().format("%.2f", Double.parseDouble(ye)).toString());
                    listall.add(map);
                }
                listItems.addAll(listall);
                simpleAdapter.notifyDataSetChanged();

                if (listItems.size() == 0) {
                    Toast.makeText(Yecx_wnfc.this, "没有您的余额记录", 2000).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Because a cancelled AsyncTask skips onPostExecute, this handler must dismiss the shared
     * dialog itself after cancelling on a disconnect.
     */
    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {
            // Records the lost connection in the application-wide flag.
            NTSMKApplication.mNetWorkState = false;

            // Only a task in RUNNING state is cancelled; a finished or never-created one is
            // skipped by the null and status checks.
            if ((CardAccount1 != null && CardAccount1.getStatus() == AsyncTask.Status.RUNNING)) {
                CardAccount1.cancel(true);
            }
            if ((CardAccount != null && CardAccount.getStatus() == AsyncTask.Status.RUNNING)) {
                CardAccount.cancel(true);
            }
            if (cusproDialog != null) {
                if (cusproDialog.isShowing()) {
                    try {
                        cusproDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Toast.makeText(Yecx_wnfc.this, "网络异常，请检查网络设置", 2000).show();
        } else {
            Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
        }
    }
}
