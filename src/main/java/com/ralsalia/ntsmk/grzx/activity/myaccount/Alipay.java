/*
 * Shows the amount, fee and total for an N.account top-up paid with Alipay, then pays in two
 * chained tasks. The pay button starts PayyddscTask, which has the server create an order. On
 * rescode "1" it stores the order number in ConstantUtils.appddhaccount and starts AlipayTask,
 * which hands that order to the Alipay SDK. Both tasks share one progress dialog, and AlipayTask
 * closes it.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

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
 * N.账户充值（支付宝）：金额为"dMoney"（分），费率为"sl"（千分之），显示支付总额；
 * 立即支付先生成订单，再交给支付宝，支付成功后回到充值页
 */
public class Alipay extends BaseActivity {
	private TextView zfb_je, zfb_sxf, zfb_zfze;
	private Button zfb_ljzf;
	private JustifyTextView wxts;
	private TextView sp_text, sp_text3;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private CustomProgressDialog cusproDialog;
	private PayyddscTask yddscTask;
	private AlipayTask alipayTask;
	/**
	 * Static, so the last amount string is shared by every instance of this screen.
	 */
	private static String mon = "";
	private String zfsl, strsxf, account_zfid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxc_alipay);
		zfb_je = (TextView) findViewById(R.id.zfb_zfje);
		zfb_sxf = (TextView) findViewById(R.id.zfb_ssf);
		zfb_zfze = (TextView) findViewById(R.id.zfb_zfze);
		zfb_ljzf = (Button) findViewById(R.id.wx_ljzf);
		wxts = (JustifyTextView) findViewById(R.id.wxts);
		sp_text = (TextView) findViewById(R.id.sp_text1);
		sp_text3 = (TextView) findViewById(R.id.sp_text2);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("N.账户充值");

		Intent intent = getIntent();
		mon = intent.getStringExtra("dMoney");
		// Both extras must be integer strings, or parseInt throws here; "10000" fen gives 100.00.
		double intMon = Integer.parseInt(mon) / 100.0;
		zfb_je.setText(String.format("%.2f", intMon));

		sp_text.setText("示例商户");
		sp_text3.setText("N.账户充值");
		zfsl = intent.getStringExtra("sl");
		LogUtil.i("sl", zfsl);
		// 手续费、支付总额：按费率倒算，不足一分进到分（同微信支付）；费率为0时不收手续费
		double intsxf = intMon / (1 - (Integer.parseInt(zfsl)) / 1000.0) - intMon;
		// With dMoney "10000" and sl "6", 100 / 0.994 = 100.6036…, so the fee 0.6036… rounds up to
		// 0.61 and the total to 100.61. Going through Double.toString keeps BigDecimal from
		// rounding up on binary digits below the shown value.
		strsxf = String.format("%.2f", new BigDecimal(Double.toString(intsxf)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue());
		zfb_sxf.setText(strsxf);
		double zje = intMon / (1 - (Integer.parseInt(zfsl)) / 1000.0);
		zfb_zfze.setText(String.format("%.2f", new BigDecimal(Double.toString(zje)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue()));

		account_zfid = ConstantUtils.account_zfid;
		LogUtil.i("account_zfid", account_zfid);

		// Only the exact string "0" hides the tip; the fee formula already gives 0.00 in that
		// case.
		if (zfsl.equals("0")) {
			wxts.setVisibility(View.GONE);
		} else {
			// The rate in thousandths is shown as a percent: "6" becomes 0.6%.
			wxts.setText("温馨提示：使用支付宝支付时将会按照支付宝规定的"
					+ Integer.parseInt(zfsl) / 10.00 + "%收取手续费");
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:// 返回
					onBackPressed();
					break;
				case R.id.wx_ljzf:
					if (!NTSMKApplication.mNetWorkState) {
						Toastutil.makeText(Alipay.this, "网络异常，请检查网络设置");
						return;
					}else{
						getyddsc();
					}
					break;
				}
			}
		};

		ntsmk_back.setOnClickListener(listener);
		zfb_ljzf.setOnClickListener(listener);
	}

	protected void getyddsc() {
		yddscTask = new PayyddscTask();
		// Runs on the executor held in NTSMKApplication.exc.
		yddscTask.executeOnExecutor(NTSMKApplication.exc, new String[] {});
	}

	private void dismissDialog() {
		if (cusproDialog != null && cusproDialog.isShowing()) {
			try {
				cusproDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在服务器生成订单
	 */
	public class PayyddscTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String methodName = "";
		String resultString = "";
		String uuid = ConstantUtils.UUID;
		/**
		 * These initializers read the displayed strings when the task is built on the UI thread.
		 * zfje is the total including the fee, and je is the base amount.
		 */
		String zfje = zfb_zfze.getText().toString();
		String je = zfb_je.getText().toString();

		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null)
				cusproDialog = new CustomProgressDialog(Alipay.this, showStr);
			cusproDialog.setCancelable(true);
			cusproDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							// The listener is set on the shared dialog, so cancelling it stops
							// whichever of the two tasks exist.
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
		protected Boolean doInBackground(String... arg0) {
			try {
				JSONObject object = new JSONObject();
				object.put("ordertype", "04");
				object.put("uuid", uuid);
				object.put("zffs", account_zfid);
				object.put("sjkkje", zfje);
				// The fee string computed in onCreate is sent as accrual.
				object.put("accrual", strsxf);
				object.put("zfje", je);
				params = object.toString();
				LogUtil.i("参数", params);
				methodName = "createOrder";
				resultString = CallService.OnlineAccountService(methodName,
						params);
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
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);
					if (resCode.equals("0")) {
						Toastutil.makeText(Alipay.this, "订单保存失败");
					} else if (resCode.equals("1")) {
						// 进度框在支付完成后关闭
						ConstantUtils.appddhaccount = job.getString("appjyddh")
								.trim();
						// The order number is stored just above because AlipayTask's field
						// initializer reads it at construction.
						alipayTask = new AlipayTask();
						alipayTask.executeOnExecutor(
								NTSMKApplication.exc, new String[] {});
						return;
					} else {
						Toastutil.makeText(Alipay.this, "订单保存失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Alipay.this, "订单保存失败");
				}
			} else {
				Toastutil.makeText(Alipay.this, "网络异常，请检查网络设置");
			}
			// Reached on every path except a saved order.
			dismissDialog();
		}
	}

	/**
	 * 把刚生成的订单交给支付宝
	 */
	public class AlipayTask extends AsyncTask<String, Void, String> {
		String ddh = ConstantUtils.appddhaccount;
		String zfje = zfb_zfze.getText().toString();

		@Override
		protected String doInBackground(String... arg0) {
			// 订单信息：订单号、商品、支付总额（元）、支付结果通知地址
			String orderInfo = "out_trade_no=\"" + ddh + "\"&subject=\"N.账户充值\"&total_fee=\"" + zfje
					+ "\"&notify_url=\"" + ConstantUtils.ENDPOINTALIPAY + "\"";
			// pay blocks until the Alipay flow ends, so it runs in doInBackground; the returned
			// string carries resultStatus.
			return new PayTask(Alipay.this).pay(orderInfo, true);
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtil.i("支付宝", result);
			dismissDialog();
			// 9000 支付成功，回到充值页
			if (result.contains("resultStatus={9000}")) {
				Toastutil.makeText(Alipay.this, "支付成功");
				Intent intent = new Intent(Alipay.this, Charge.class);
				// With CLEAR_TOP, if Charge is already in the task, the screens above it, this one
				// included, are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toastutil.makeText(Alipay.this, "支付失败");
			}
		}
	}
}
