/*
 * Collects a bike-service deposit through Alipay: the intent supplies the deposit in fen, fee
 * rate, issuer and product, and the screen shows deposit, fee and total. Tapping pay runs
 * PayyddscTask, which posts createOrder with card numbers, amounts and payment method; on rescode
 * "1" it saves appjyddh in ConstantUtils.appddhzxc1 and starts AlipayTask. AlipayTask sends that
 * order number and the total to the Alipay SDK, and a 9000 status replaces this screen with
 * Kyy_Zxckt_WriteCard, passing the deposit in fen. One progress dialog covers both tasks, and
 * cancelling it cancels both.
 */
package com.ralsalia.ntsmk.bike.write;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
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
 * 自行车开通押金支付宝支付：先生成订单，再交给支付宝，支付成功后写卡
 */
public class Kyy_Zxckt_AlipayActivity extends BaseActivity {

	private TextView zfb_je, zfb_sxf, zfb_zfze, sp_text, sp_text3, ntsmk_title;
	private Button zfb_ljzf;
	private JustifyTextView wxts;
	private RelativeLayout ntsmk_back;
	/**
	 * Deposit in fen from dMoney; being static, it is shared across instances and forwarded to the
	 * write screen.
	 */
	private static String mon = "";
	private String strsxf;
	/**
	 * Rate in thousandths: "6" means 0.6%.
	 */
	private String zfsl;
	private String zxckt_zfid;
	private CustomProgressDialog cusproDialog;// 加载进度条
	private PayyddscTask yddscTask;
	private AlipayTask alipayTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxc_alipay);

		zfb_je = (TextView) findViewById(R.id.zfb_zfje);// 押金
		zfb_sxf = (TextView) findViewById(R.id.zfb_ssf);// 手续费
		zfb_zfze = (TextView) findViewById(R.id.zfb_zfze);// 支付总额
		zfb_ljzf = (Button) findViewById(R.id.wx_ljzf);// 立即支付
		wxts = (JustifyTextView) findViewById(R.id.wxts);// 手续费提示
		sp_text = (TextView) findViewById(R.id.sp_text1);// 发卡方
		sp_text3 = (TextView) findViewById(R.id.sp_text2);// 商品
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("自行车开通");

		Intent intent = getIntent();
		mon = intent.getStringExtra("dMoney");// 押金（分）
		// dMoney "1000" gives 10.0; a missing or non-numeric extra throws NumberFormatException.
		double intMon = Integer.parseInt(mon) / 100.00;
		zfb_je.setText(String.format("%.2f", intMon));
		sp_text.setText(intent.getStringExtra("skf"));// 发卡方
		sp_text3.setText(intent.getStringExtra("sp"));// 商品
		zfsl = intent.getStringExtra("sl");
		LogUtil.i("sl", zfsl);

		// 手续费、支付总额：按费率倒算，不足一分进到分；费率为0时不收手续费
		double intsxf = (intMon / (1.0 - Integer.parseInt(zfsl) / 1000.0) - intMon);
		strsxf = String.format("%.2f", new BigDecimal(Double.toString(intsxf)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue());
		zfb_sxf.setText(strsxf);
		double zje = (intMon / (1.0 - Integer.parseInt(zfsl) / 1000.0));
		// The same gross-up rounded up gives a total of 10.07, the figure later sent to Alipay.
		zfb_zfze.setText(String.format("%.2f", new BigDecimal(Double.toString(zje)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue()));

		zxckt_zfid = ConstantUtils.zxckt_zfid;// 支付方式ID

		// Compared as text: "0" hides the notice, while "6" shows 0.6%.
		if (zfsl.equals("0")) {
			wxts.setVisibility(View.GONE);
		} else {
			wxts.setText("温馨提示：使用支付宝支付时将会按照支付宝规定的" + (Integer.parseInt(zfsl) / 10.0) + "%收取手续费");
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no default case, so taps on other views are ignored.
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.wx_ljzf:
					if (NTSMKApplication.mNetWorkState) {
						getyddsc();// 预订单生成
					} else {
						Toastutil.makeText(Kyy_Zxckt_AlipayActivity.this, "网络异常，请检查网络设置");
					}
					break;
				}
			}
		};

		ntsmk_back.setOnClickListener(listener);
		zfb_ljzf.setOnClickListener(listener);
	}

	/**
	 * 预定单生成
	 */
	protected void getyddsc() {
		// A new task on each tap, because an AsyncTask runs once; the field lets the dialog's
		// cancel listener reach the latest one.
		yddscTask = new PayyddscTask();
		yddscTask.executeOnExecutor(NTSMKApplication.exc);
	}

	private void dismissDialog() {
		// Does nothing when the dialog was never built or is hidden; an exception from dismiss is
		// only logged.
		if (cusproDialog != null && cusproDialog.isShowing()) {
			try {
				cusproDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 支付宝支付
	 */
	public class AlipayTask extends AsyncTask<String, Void, String> {
		/**
		 * Captured when the task is built, right after onPostExecute stored the new order number.
		 */
		String ddh = ConstantUtils.appddhzxc1;
		String zfje = zfb_zfze.getText().toString();

		@Override
		protected String doInBackground(String... urls) {
			// 订单信息：订单号、商品、支付总额（元）、支付结果通知地址
			String orderInfo = "out_trade_no=\"" + ddh + "\"&subject=\"市民卡自行车功能开通\"&total_fee=\"" + zfje
					+ "\"&notify_url=\"" + ConstantUtils.ENDPOINTALIPAY + "\"";
			// PayTask.pay blocks until the Alipay flow ends, so it stays on this background
			// thread.
			return new PayTask(Kyy_Zxckt_AlipayActivity.this).pay(orderInfo, true);
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtil.i("支付宝", result);
			dismissDialog();
			// 9000 支付成功，去写卡开通
			if (result.contains("resultStatus={9000}")) {
				Toastutil.makeText(Kyy_Zxckt_AlipayActivity.this, "支付成功");
				Intent intent = new Intent(Kyy_Zxckt_AlipayActivity.this, Kyy_Zxckt_WriteCard.class);
				intent.putExtra("dMoney", mon);
				// finish comes first, so going back from the write screen skips this payment
				// screen.
				finish();
				startActivity(intent);
			} else {
				Toastutil.makeText(Kyy_Zxckt_AlipayActivity.this, "支付失败");
			}
		}
	}

	/**
	 * 预订单生成
	 */
	public class PayyddscTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String methodName = "";
		String resultString = "";
		String uuid = ConstantUtils.UUID;
		/**
		 * Captured on the UI thread when the task is built, before any background work.
		 */
		String zfje = zfb_zfze.getText().toString();
		/**
		 * The deposit as shown in yuan text (e.g. "10.00"), whereas AlipayActivity sends its zfje
		 * in fen.
		 */
		String je = zfb_je.getText().toString();
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_Zxckt_AlipayActivity.this, showStr);
			}
			// The dialog is built once, but its cancel listener is set again on every run.
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// cancel(true) interrupts the worker, and a cancelled task skips
					// onPostExecute, so the next step never starts.
					if (yddscTask != null) {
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
		protected Boolean doInBackground(String... urls) {
			try {
				// ordertype is fixed at "01"; card numbers come from ConstantUtils.jtkh and zjkh,
				// and the amounts from the captured screen text and strsxf.
				params = "{kh:\""
					+ ConstantUtils.jtkh
					+"\",zjbkh:\""+ConstantUtils.zjkh+"\",uuid:\""+uuid
					+ "\",ordertype:\"01\",zfje:\""
					+ je
					+ "\",zffs:\""
					+ zxckt_zfid
					+ "\",sjkkje:\""
					+ zfje+"\",accrual:\""+strsxf
					+ "\"}";
				LogUtil.i("参数", params);

				methodName = "createOrder";
				// Any exception maps to false, which is shown as a network error.
				resultString = CallService.OnlineAccountService(methodName, params);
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
					String resCode = job.getString("rescode");// 响应码
					LogUtil.i("响应码", resCode);
					// Only "0" and "1" are handled; any other code just closes the dialog with no
					// message, and a missing rescode is caught as a save failure.
					if (resCode.equals("0")) {
						Toastutil.makeText(Kyy_Zxckt_AlipayActivity.this, "订单保存失败");
					} else if (resCode.equals("1")) {
						// 订单号：写卡开通时上送；进度框在支付完成后关闭
						ConstantUtils.appddhzxc1 = job.getString("appjyddh").trim();
						alipayTask = new AlipayTask();
						alipayTask.executeOnExecutor(NTSMKApplication.exc);
						// Returns early so the dialog stays up through payment; AlipayTask
						// dismisses it.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Kyy_Zxckt_AlipayActivity.this, "订单保存失败");
				}
			} else {
				Toastutil.makeText(Kyy_Zxckt_AlipayActivity.this, "网络异常，请检查网络设置");
			}
			dismissDialog();
		}
	}
}
