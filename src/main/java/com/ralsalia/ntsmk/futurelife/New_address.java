/*
 * A form screen for adding a delivery address: it collects the recipient name, phone, region and
 * street detail, checks them in a fixed order, and then posts them through a background task to
 * the mall service. The region comes back from the AddressChoose screen into the province, city
 * and country fields, which the task reads later, so a region must be chosen before submitting.
 * The default-address checkbox keeps checkflag in step with its state. When the reply arrives, the
 * rescode and the shared ConstantUtils.tzbz value decide which screen opens next.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class New_address extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView title;
    private RelativeLayout back;
    private TextView qd;
    private TextView mrdz;
    private EditText name_text, tel_text, address_detail_text;
    private TextView address_text;
    private String name, tel, address, address_detail;
    private CheckBox checkbox;
    /**
     * Holds "1" while the checkbox is ticked and "0" otherwise, and is sent to the service as
     * defaultbz.
     */
    private String checkflag = "0";

    /**
     * Set only in onActivityResult, so these stay null until a region has been picked, and the
     * background task sends them as they are.
     */
    private String country_name, province_name, city_name;
    private String countryid, cityid;
    private RelativeLayout chose_address;
    private CustomProgressDialog cusproDialog;
    /**
     * Kept in a field so that the progress dialog's cancel listener can reach the task that is
     * running and cancel it.
     */
    private insertReciveAddress insertReciveAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.future_newaddress);
        back = (RelativeLayout) findViewById(R.id.future_back);
        title = (TextView) findViewById(R.id.future_title);
        address_text = (TextView) findViewById(R.id.address);
        name_text = (EditText) findViewById(R.id.name_text);
        tel_text = (EditText) findViewById(R.id.tel_text);
        address_detail_text = (EditText) findViewById(R.id.address_detail_text);

        chose_address = (RelativeLayout) findViewById(R.id.chose_address);
        qd = (TextView) findViewById(R.id.qd);
        checkbox = (CheckBox) findViewById(R.id.checkbox);

        back.setOnClickListener(this);
        qd.setOnClickListener(this);
        chose_address.setOnClickListener(this);
        checkbox.setOnCheckedChangeListener(this);
        title.setText("新增地址");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.future_back:
                onBackPressed();
                break;
            case R.id.qd:
                // The name and detail are trimmed but the phone is not, so a phone entered with a
                // trailing space fails the pattern check.
                name = name_text.getText().toString().trim();
                tel = tel_text.getText().toString();
                address = address_text.getText().toString();
                address_detail = address_detail_text.getText().toString().trim();
                // Checks stop at the first failure, so an empty name together with a bad phone
                // shows only the name message.
                if (name.equals("")) {
                    Toastutil.makeText(New_address.this, "收货人姓名不能为空");
                    break;
                } else if (tel.equals("")) {
                    Toastutil.makeText(New_address.this, "手机号码不能为空");
                    break;
                } else if (address.equals("省、市、区")) {
                    Toastutil.makeText(New_address.this, "所在区域不能为空");
                    break;
                } else if (address_detail.equals("")) {
                    Toastutil.makeText(New_address.this, "详细地址不能为空");
                    break;
                } else if (!tel.equals("") && !isMobileNO(tel)) {
                    Toastutil.makeText(New_address.this, "手机号格式不正确");
                    break;
                } else if (NTSMKApplication.mNetWorkState) {
                    insertReciveAddress = new insertReciveAddress();
                    // The thread pool executor lets this task run alongside other AsyncTasks
                    // instead of waiting on the default serial queue.
                    insertReciveAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
                Toastutil.makeText(New_address.this, "网络异常，请检查网络设置");
                break;
            case R.id.chose_address:
                Intent intent = new Intent(New_address.this, AddressChoose.class);
                // The result is matched on resultCode in onActivityResult; this request code is
                // not checked there.
                startActivityForResult(intent, 1);
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 fills the region, so any other result leaves the earlier choice or the
        // placeholder. For example, province "A", city "B" and district "C" show as "ABC".
        switch (resultCode) {
            case 1:
                province_name = data.getStringExtra("province_name");
                city_name = data.getStringExtra("city_name");
                country_name = data.getStringExtra("country_name");
                address_text.setText(province_name + city_name + country_name);
                break;
        }
    }

    /**
     * 判断是否为手机号
     */
    public boolean isMobileNO(String mobiles) {
        // Needs exactly 11 digits, starting with 1 and then 3 to 9. "13812345678" passes;
        // "+8613812345678" and "138 1234 5678" fail.
        Pattern p = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the checkbox directly instead of the isChecked argument, which gives the same
        // value for this listener.
        if (checkbox.isChecked()) {
            checkflag = "1";
        } else {
            checkflag = "0";
        }
        LogUtil.i("checkflag", checkflag);
    }

    public class insertReciveAddress extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";
        /**
         * Field initializers copy uuid and ticket when the task object is created, which happens
         * on each submit.
         */
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
        private String showStr = "加载中...";

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused on later submits, and the listener is reset
            // each time to point at the current task.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(New_address.this, showStr);
            }
            cusproDialog
                    .setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Once the task is cancelled, AsyncTask does not call onPostExecute, so none
                    // of the navigation below runs.
                    insertReciveAddress
                            .cancel(true);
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
            try {
                methodName = "insertReciveAddress";
                // Values go through JSONObject.quote, which adds quotes and escapes characters
                // such as quotes inside a name, while the keys are left bare. The id is sent
                // empty.
                params = "{uuid:" + JSONObject.quote(uuid)
                        + ",name:" + JSONObject.quote(name)
                        + ",tele:" + JSONObject.quote(tel)
                        + ",address:" + JSONObject.quote(address_detail)
                        + ",provice:" + JSONObject.quote(province_name)
                        + ",city:" + JSONObject.quote(city_name)
                        + ",qu:" + JSONObject.quote(country_name)
                        + ",defaultbz:" + JSONObject.quote(checkflag)
                        + ",id:\"" + "" + "\"}";
                // Any exception here, including one from the service call, returns false, and
                // onPostExecute then shows the network error.
                resultString = CallService.MallService1(methodName, params);

                LogUtil.i("params", params);
                LogUtil.i("resultstring", resultString);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the reply is not valid JSON or lacks rescode, the exception is logged and the
            // user sees the add-address error message.
            if (result == true) {
                try {
                    JSONObject object = new JSONObject(resultString);
                    String rescode = object.getString("rescode");

                    LogUtil.i("rescode", rescode);

                    // "1" returns to the address list and "0" reports an error. "2" and "3" depend
                    // on tzbz: "1" returns to the list and "2" opens the order screen. Any other
                    // code only dismisses the dialog.
                    if (rescode.equals("1")) {

                        Toastutil.makeText(New_address.this, "更新收货地址成功");
                        Intent intent = new Intent(New_address.this, FutureLife_Xzdz.class);
                        // With CLEAR_TOP, if FutureLife_Xzdz is already on the back stack, the
                        // activities above it, including this one, are finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        New_address.this.startActivity(intent);
                    } else if (rescode.equals("0")) {
                        Toastutil.makeText(New_address.this, "添加收货地址异常");
                    } else if (rescode.equals("2")) {
                        if (ConstantUtils.tzbz.equals("1")) {
                            Toastutil.makeText(New_address.this, "首次添加收货地址成功");
                            Intent intent = new Intent(New_address.this, FutureLife_Xzdz.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            New_address.this.startActivity(intent);
                        } else if (ConstantUtils.tzbz.equals("2")) {

                            Intent intent = new Intent(New_address.this, FutureLife_order.class);
                            intent.putExtra("name", name);
                            intent.putExtra("sjhm", tel);
                            // The full address joins the region text and the detail, for example
                            // "ABC" + "Room 1" gives "ABCRoom 1".
                            intent.putExtra("address", address + address_detail);
                            // The rescode "2" path always passes "1", while the "3" path passes
                            // the checkbox value.
                            intent.putExtra("checkflag", "1");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            New_address.this.startActivity(intent);
                        }
                    } else if (rescode.equals("3")) {
                        if (ConstantUtils.tzbz.equals("1")) {
                            Toastutil.makeText(New_address.this, "非首次添加收货地址成功");
                            Intent intent = new Intent(New_address.this, FutureLife_Xzdz.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            New_address.this.startActivity(intent);
                        } else if (ConstantUtils.tzbz.equals("2")) {
                            Intent intent = new Intent(New_address.this, FutureLife_order.class);
                            intent.putExtra("name", name);
                            intent.putExtra("sjhm", tel);
                            intent.putExtra("address", address + address_detail);
                            intent.putExtra("checkflag", checkflag);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            New_address.this.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(New_address.this, "添加收货地址异常");
                }
            } else {
                Toastutil.makeText(New_address.this, "网络异常，请检查网络设置");
            }
            // Reached after every rescode branch, the parse error and the failure toast, so the
            // dialog is closed whenever the task completes without being cancelled.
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
    }
}
