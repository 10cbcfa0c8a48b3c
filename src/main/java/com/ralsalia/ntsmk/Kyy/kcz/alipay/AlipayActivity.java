/*
 * Shows a top-up amount passed in fen, the fee and the total, then runs a two-stage payment when
 * the pay button is tapped. PayyddscTask posts the order to the Advanceorders service; on rescode
 * "1" it stores the returned order number in ConstantUtils.appddh1 and starts AlipayTask, which
 * hands that number and the total to the Alipay SDK. A result containing resultStatus={9000} sets
 * ConstantUtils.czbzw to "1", closes this screen and opens CzActivity with the wallet type and
 * amount. One progress dialog covers both tasks, and cancelling it cancels both.
 */
package com.ralsalia.ntsmk.Kyy.kcz.alipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsalia.ntsmk.Kyy.kcz.CzActivity;
import com.ralsalia.ntsmk.Kyy.nfc.Util;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.JustifyTextView;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 支付宝充值：显示充值金额、手续费、支付总额；立即支付先保存订单，再交给支付宝，支付成功后写卡
 */
public class AlipayActivity extends BaseActivity {
	private TextView ntsmk_title;
	private RelativeLayout ntsmk_back;
	private Button zfb_ljzf;
	private JustifyTextView wxts;   //温馨提示
	private TextView zfb_je, zfb_sxf, zfb_zfze, qblx_text;//充值金额  手续费  支付总额  钱包类型
	private String zfid;//支付id
	private String lx;//钱包类型
	/**
	 * Rate in thousandths: "6" means 0.6%.
	 */
	private String zfsl;//手续费率
	/**
	 * Fee text already rounded up to two decimals; it is sent as accrual, so the server gets the
	 * figure shown on screen.
	 */
	private String strsxf;//手续费
	/**
	 * Amount in fen as received in the dMoney extra; being static, it is shared by every instance
	 * of this activity and read by both tasks.
	 */
	private static String mon = "";
	private PayyddscTask yddscTask;
	private AlipayTask alipayTask;
	/**
	 * Created on the first order attempt and reused by later attempts; both tasks dismiss it
	 * through dismissDialog.
	 */
	private CustomProgressDialog cusproDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_alipay);
		zfb_je = (TextView) findViewById(R.id.zfb_czje);
		zfb_sxf = (TextView) findViewById(R.id.zfb_sxf);
		zfb_zfze = (TextView) findViewById(R.id.zfb_zfze);
		zfb_ljzf = (Button) findViewById(R.id.wx_ljzf);
		wxts = (JustifyTextView) findViewById(R.id.wxts);
		qblx_text = (TextView) findViewById(R.id.qblx_text);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("支付宝");

		Intent intent = getIntent();
		mon = intent.getStringExtra("dMoney");
		//充值金额
		double intMon = (Integer.parseInt(mon)) / 100.0;
		zfb_je.setText(String.format("%.2f", intMon));
		zfsl = intent.getStringExtra("sl");
		LogUtil.i("sl", zfsl);
		//手续费、支付总额：按费率倒算，不足一分进到分；费率为0时不收手续费
		double intsxf = (intMon / (1 - Integer.parseInt(zfsl) / 1000.0)) - intMon;
		// Double.toString keeps binary noise out of the BigDecimal, and ROUND_CEILING then lifts
		// 0.3018... to 0.31.
		strsxf = String.format("%.2f", new BigDecimal(Double.toString(intsxf)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue());
		zfb_sxf.setText(strsxf);
		double zje = intMon / (1 - Integer.parseInt(zfsl) / 1000.0);
		// The total is rounded up the same way, so 50.3018... shows as 50.31; this text is later
		// sent as the payable total.
		zfb_zfze.setText(String.format("%.2f", new BigDecimal(Double.toString(zje)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue()));
		lx = intent.getStringExtra("wallet");
		// Only "2" and "1" set a label, and any other value leaves the layout's text; a missing
		// wallet extra throws NullPointerException here.
		if (lx.equals("2")) {
			qblx_text.setText("交通部电子钱包");
		} else if (lx.equals("1")) {
			qblx_text.setText("住建部电子钱包");
		}
		//获取支付id
		zfid = ConstantUtils.zfid;

		// Compared as text: "0" hides the notice, while "6" shows 0.6%.
		if (zfsl.equals("0")) {
			wxts.setVisibility(View.GONE);
		} else {
			wxts.setText("温馨提示：使用支付宝支付时将会按照支付宝规定的" + (Integer.parseInt(zfsl)) / 10.0 + "%收取手续费");
		}
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.wx_ljzf:
					// Checks the app-wide network flag first; nothing is sent while offline.
					if (NTSMKApplication.mNetWorkState) {//判断是否连接
						getyddsc();
					} else {
						Toastutil.makeText(AlipayActivity.this, "网络异常，请检查网络设置");
					}
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		zfb_ljzf.setOnClickListener(listener);
	}

	/**********************************充值获取订单**********************************/
	//提交订单，保存成功后再交给支付宝支付
	protected void getyddsc() {
		// A new task on each tap, because an AsyncTask runs only once; the field keeps the latest
		// task so the dialog's cancel listener can reach it.
		yddscTask = new PayyddscTask();
		yddscTask.executeOnExecutor(NTSMKApplication.exc);
	}

	public class PayyddscTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		private String showStr = "加载中...";
		String methodName = "";
		String resultString = "";
		String smkh = "";//市民卡号
		String uuid = ConstantUtils.UUID;//用户uuid
		/**
		 * Field initializers run on the UI thread when the task is built, so these capture the
		 * on-screen total and the amount in fen before the background work starts.
		 */
		String zfje = zfb_zfze.getText().toString();//支付总额
		String je = mon;//充值金额

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(AlipayActivity.this, showStr);
			}
			// The dialog is built once, but the cancel listener is set again on every run.
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (yddscTask != null) {
						// cancel(true) interrupts the worker thread, and a cancelled task skips
						// onPostExecute, so its next step never starts.
						yddscTask.cancel(true);
					}
					if (alipayTask != null) {
						alipayTask.cancel(true);
					}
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
		protected Boolean doInBackground(String... arg0) {
			try {
				// A hand-built JSON-style string with unquoted keys: zfje carries the amount in
				// fen, sjkkje the total in yuan text, and accrual the fee; the MAC lookup reads a
				// file, so it runs here off the UI thread.
				params = "{smkh:" + "\"" + smkh + "\"" + "," + "uuid:" + "\"" + uuid + "\"" + "," +
						"zfje:" + "\"" + je + "\"" + "," + "mac1:" + "\"" + Util.getMacAddress() + "\"" + "," +
						"paytype:" + "\"" + zfid + "\"" + "," + "sjkkje:" + "\"" + zfje + "\"" + "," + "accrual:" + "\"" + strsxf + "\"" + "," + "qblx:" + "\"" + lx + "\"" + "}";
				methodName = "Advanceorders";//订单保存
				// Any exception from the request maps to false, which onPostExecute reports as a
				// network error.
				resultString = CallService.queryRemoteInforZF(methodName, params);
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
					// A reply without rescode throws JSONException, which is caught below and
					// shown as a save failure.
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);
					// Only "0" and "1" are handled; any other code falls through and just closes
					// the dialog with no message.
					if (resCode.equals("0")) {
						Toastutil.makeText(AlipayActivity.this, "订单保存失败");
					} else if (resCode.equals("1")) {
						//订单号也是写卡时的充值id；进度框在支付完成后关闭
						ConstantUtils.appddh1 = job.getString("Appddh").trim();
						alipayTask = new AlipayTask();
						alipayTask.executeOnExecutor(NTSMKApplication.exc);
						// Returns early so the dialog stays up through the payment step;
						// AlipayTask dismisses it.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(AlipayActivity.this, "订单保存失败");
				}
			} else {
				Toastutil.makeText(AlipayActivity.this, "网络异常，请检查网络设置");
			}
			dismissDialog();
		}
	}

	/**********************************支付宝支付**********************************/
	public class AlipayTask extends AsyncTask<String, Void, String> {
		/**
		 * Captured when the task is built, right after onPostExecute stored the new order number.
		 */
		String ddh = ConstantUtils.appddh1;
		String zfje = zfb_zfze.getText().toString();

		@Override
		protected String doInBackground(String... arg0) {
			//订单信息：订单号、商品、支付总额（元）、支付结果通知地址
			String orderInfo = "out_trade_no=\"" + ddh + "\"&subject=\"市民卡充值\"&total_fee=\"" + zfje
					+ "\"&notify_url=\"" + ConstantUtils.ENDPOINTALIPAY + "\"";
			// PayTask.pay blocks until the Alipay flow ends, so it must run on this background
			// thread.
			return new PayTask(AlipayActivity.this).pay(orderInfo, true);
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtil.i("支付宝", result);
			dismissDialog();
			//9000 支付成功，去写卡
			if (result.contains("resultStatus={9000}")) {
				Toastutil.makeText(AlipayActivity.this, "支付成功");
				Intent intent = new Intent(AlipayActivity.this, CzActivity.class);
				intent.putExtra("wallet", lx);
				intent.putExtra("dMoney", mon);
				ConstantUtils.czbzw = "1";
				// finish comes before startActivity, so going back from CzActivity does not return
				// to this payment screen.
				finish();
				startActivity(intent);
			} else {
				Toastutil.makeText(AlipayActivity.this, "支付失败");
			}
		}
	}

	private void dismissDialog() {
		// Does nothing when the dialog was never built or is already hidden; an exception from
		// dismiss is only logged.
		if (cusproDialog != null && cusproDialog.isShowing()) {
			try {
				cusproDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
