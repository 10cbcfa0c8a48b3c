/*
 * Withdrawal screen. The allowed amount arrives as the "ye" extra, and the typed amount is checked
 * against it; a valid amount is stored as je and a full-screen password popup opens. When the
 * password view reports that input is finished, GetWithdrawCash runs on the application executor
 * and sends the request in the background. Back on the main thread, it maps the returned rescode
 * to a success page or a message. The popup, password view and task are kept in fields so the task
 * can clear or dismiss them.
 */
package com.ralsalia.ntsmk.withdraw;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.kcz.CzPasswordView;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 提现页面：输入提现金额（不超过可提金额），输入支付密码后提现到绑定的银行卡
 */
public class Kyy_tx extends BaseActivity {
	RelativeLayout ntsmk_back;
	TextView ntsmk_title, tx_yhkh;
	EditText txje;
	Button tx;
	String ye;//可提金额
	String je;//提现金额
	String zfwd;//支付密码
	CzPasswordView pwdView;
	PopupWindow popupWindow;
	GetWithdrawCash withdrawCash;
	private CustomProgressDialog cusproDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czcsy_tx);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("提现");
		tx_yhkh = (TextView) findViewById(R.id.tx_yhkh);
		txje = (EditText) findViewById(R.id.txje);
		tx = (Button) findViewById(R.id.tx);
		LinearLayout l_home = (LinearLayout) findViewById(R.id.L3);
		l_home.setOnTouchListener(this);

		ye = getIntent().getStringExtra("ye");
		// The hint shows two decimals, so "1234.5" appears as 1234.50.
		txje.setHint("可提金额" + String.format("%.2f", Double.parseDouble(ye)) + "元");
		// 银行卡号只显示前4位和第15位以后
		String yhkh = ConstantUtils.YHKH;
		// The number of stars is fixed at 10, so a 19-digit number shows 4 digits, 10 stars and
		// the last 5 digits.
		tx_yhkh.setText(yhkh.substring(0, 4) + "**********" + yhkh.substring(14));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.tx:
					double money;
					try {
						// Text that is not a number counts as 0 and gets the same prompt as an
						// empty field.
						money = Double.parseDouble(txje.getText().toString().trim());
					} catch (NumberFormatException e) {
						money = 0;
					}
					if (money <= 0) {
						Toastutil.makeText(Kyy_tx.this, "请输入提现金额");
					} else if (money > Double.parseDouble(ye)) {
						Toastutil.makeText(Kyy_tx.this, "提现金额不能大于可提金额");
					} else {
						// Locale.US keeps a dot as the decimal separator whatever the device
						// language, so 12.3 becomes "12.30".
						je = String.format(Locale.US, "%.2f", money);
						showPopupWindow(v);
					}
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		tx.setOnClickListener(listener);
	}

	/*
	 * 支付密码输入框，输满6位后提现
	 */
	private void showPopupWindow(View v) {
		// A new password view and popup are made on every tap, replacing the fields that the task
		// later uses.
		pwdView = new CzPasswordView(this);
		pwdView.setText(je);
		popupWindow = new PopupWindow(pwdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pwdView.setPopupWindow(popupWindow);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				zfwd = pwdView.getStrPassword();
				// With no network, nothing is sent and the popup stays open.
				if (NTSMKApplication.mNetWorkState) {
					withdrawCash = new GetWithdrawCash();
					withdrawCash.executeOnExecutor(NTSMKApplication.exc, new String[0]);
				} else {
					Toastutil.makeText(Kyy_tx.this, "网络异常，请检查网络设置");
				}
			}
		});
	}

	/**
	 * Takes the card and session values from ConstantUtils when the task is created, and reads je
	 * and zfwd from the activity when it runs.
	 */
	public class GetWithdrawCash extends AsyncTask<String, Void, Boolean> {
		String resultString = "";// 要解析的json字符串
		String returnCode = "";
		String jym = "002";//交易码：提现
		String khdm = ConstantUtils.KHDM;
		String yhkh = ConstantUtils.YHKH;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected void onPreExecute() {
			// The dialog is made once and reused by later tasks on this screen.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_tx.this, "提现中...");
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Goes through the field, which holds the latest task. A cancelled AsyncTask
					// calls onCancelled instead of onPostExecute, so no result is shown.
					withdrawCash.cancel(true);
				}
			});
			try {
				cusproDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String zfmm = new MD5two().MD5upper(zfwd);
				// 交易码、客户代码、银行卡号、uuid、ticket，提现金额在第8位、支付密码在第9位
				resultString = CallService.txjl(ConstantUtils.WIDTHDRAWCASH, jym, khdm, yhkh, uuid, ticket,
						"", "", je, zfmm, "01");
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the call ends here and is reported as a network problem after the
				// dialog closes.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				cusproDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!result) {
				Toastutil.makeText(Kyy_tx.this, "网络异常，请检查网络设置");
				return;
			}
			try {
				// 同其它提现接口：结果在returnJson数组的最后一项，出错时只有rescode
				JSONObject job = new JSONObject(resultString);
				if (job.has("returnJson")) {
					JSONArray array = new JSONArray(job.getString("returnJson"));
					returnCode = array.getJSONObject(array.length() - 1).getString("rescode");
				} else {
					returnCode = job.getString("rescode");
				}
				LogUtil.i("returnCode", returnCode);
				if (returnCode.equals("0000")) {
					// Success closes the popup, finishes this screen and opens the result page
					// with the formatted amount.
					popupWindow.dismiss();
					Intent intent = new Intent(Kyy_tx.this, Kyy_txcg.class);
					intent.putExtra("je", je);
					finish();
					startActivity(intent);
				} else if (returnCode.equals("3002")) {
					// A wrong password empties the entry but keeps the popup open for another try.
					// A code not listed here shows nothing and also leaves the popup open.
					pwdView.clearView();
					Toastutil.makeText(Kyy_tx.this, "支付密码错误，请重新输入");
				} else if (returnCode.equals("0")) {
					Toastutil.makeText(Kyy_tx.this, "提现异常");
				} else if (returnCode.equals("4")) {
					cxdl();
				} else if (returnCode.equals("1001")) {
					Toastutil.makeText(Kyy_tx.this, "无相关操作权限");
				} else if (returnCode.equals("2001")) {
					Toastutil.makeText(Kyy_tx.this, "数据库连接异常");
				} else if (returnCode.equals("2002")) {
					Toastutil.makeText(Kyy_tx.this, "数据库操作异常");
				} else if (returnCode.equals("9001")) {
					Toastutil.makeText(Kyy_tx.this, "未知原因");
				}
			} catch (Exception e) {
				// A reply that cannot be parsed closes the popup.
				e.printStackTrace();
				popupWindow.dismiss();
				Toastutil.makeText(Kyy_tx.this, "提现异常");
			}
		}
	}
}
