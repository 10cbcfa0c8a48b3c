/*
 * Shows the bike-service opening charge with its WeChat Pay fee and runs a two-step payment. A tap
 * on the pay button starts PayyddscTask, which creates an order through CallService. On success
 * that task stores the returned order number in ConstantUtils.appddhzxc1 and starts
 * getWeChatRequest, which fetches signed payment parameters for that order and passes them to the
 * WeChat API as a PayReq. Both tasks run on NTSMKApplication.exc and share one progress dialog,
 * which is closed on their failure paths, on a user cancel or on network loss. Amounts computed in
 * onCreate reach both requests through the displayed text and the strsxf field.
 */
package com.ralsalia.ntsmk.bike.write;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.JustifyTextView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.json.JSONObject;

public class Kyy_Zxckt_Wxcz_tjdd extends BaseActivity implements NetworkListener.EventHandler {

	private TextView wx_je,wx_sxje,wx_zfze,qblx_text, sp_text, sp_text3,ntsmk_title;
	private Button wx_ljzf;
	private JustifyTextView wxts;
	private RelativeLayout ntsmk_back;
	/**
	 * Static, so the amount in cents outlives a single instance of this activity; getWeChatRequest
	 * later copies it to ConstantUtils.zxcje.
	 */
	private static String mon = "";
	private String strsxf;
	private String zzfje;
	private String lx;
	private String zfsl;
	private String zxckt_zfid;
	private IWXAPI api;
	private CustomProgressDialog cusproDialog;// 加载进度条
	boolean isPaySupported; // 判断此时此微信客户端的版本是否支持微信支付
	/**
	 * Kept, together with getWeChatRequest, so the dialog's cancel listener and onNetChange can
	 * cancel whichever request is running.
	 */
	private PayyddscTask yddscTask;
	private getWeChatRequest getWeChatRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxc_wx2);

		wx_je = (TextView) findViewById(R.id.wx_czje);// 充值金额
		wx_sxje = (TextView) findViewById(R.id.wx_sxje);// 手续费
		wx_zfze = (TextView) findViewById(R.id.wx_zfze);// 支付总额
		wx_ljzf = (Button) findViewById(R.id.wx_ljzf);// 立即支付
		wxts = (JustifyTextView) findViewById(R.id.wxts);// 手续费提示
		qblx_text = (TextView) findViewById(R.id.qblx_text);
		sp_text = (TextView) findViewById(R.id.sp_text1);// 发卡方
		sp_text3 = (TextView) findViewById(R.id.sp_text2);// 商品
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("自行车开通");

		api = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID, false);
		// Computed once here and checked on every tap of the pay button.
		isPaySupported = api.getWXAppSupportAPI() >= 570425345;

		Intent intent = getIntent();
		// dMoney must be a whole number of cents as a string, or parseInt throws and onCreate
		// fails; for "1000", intMon is 10.0.
		mon = intent.getStringExtra("dMoney");// 充值金额
		double intMon = Integer.parseInt(mon) / 100.00;

		String strMon = String.format("%.2f", intMon);

		wx_je.setText(strMon);
		sp_text.setText(intent.getStringExtra("skf"));// 发卡方
		sp_text3.setText(intent.getStringExtra("sp"));// 商品
		// sl is the fee rate in thousandths, as the tip text below shows: "6" means 0.6%.
		zfsl = intent.getStringExtra("sl");
		LogUtil.i("sl", zfsl);

		// The fee is grossed up so that taking the rate from the total leaves the full amount:
		// total = amount / (1 - rate). With 10.00 and sl "6", the total is 10 / 0.994 ≈ 10.0604
		// and the fee is ≈ 0.0604.
		double intsxf = (intMon / (1.0 - Integer.parseInt(zfsl) / 1000.0) - intMon);
		// Going through Double.toString and ROUND_CEILING rounds the fee up to whole cents, so
		// 0.0604 becomes 0.07.
		double intsxf1 = new BigDecimal(Double.toString(intsxf)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		LogUtil.i("intsxf", intsxf + "");
		LogUtil.i("(int)(intsxf*100)", ((int) (intsxf * 100)) + "");

		strsxf = String.format("%.2f", intsxf1);
		wx_sxje.setText(strsxf);
		double zje = (intMon / (1.0 - Integer.parseInt(zfsl) / 1000.0));
		// The total is rounded up in the same way on its own, which gives 10.07 for the example.
		double zje1 = new BigDecimal(Double.toString(zje)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		LogUtil.i("zje", zje + "");
		LogUtil.i("(int) (zje*100)", ((int) (zje * 100)) + "");

		// This text in wx_zfze is what both tasks later read back as the sum to charge.
		zzfje = String.format("%.2f", zje1);
		wx_zfze.setText(zzfje);

		zxckt_zfid = ConstantUtils.zxckt_zfid;// 支付方式ID

		LogUtil.i("zfid", zxckt_zfid);

		// A zero rate hides the fee notice; any other rate is shown as a percent, so "6" is shown
		// as 0.6%.
		if (zfsl.equals("0")) {
			wxts.setVisibility(View.GONE);
		} else {

			wxts.setText("温馨提示：使用微信支付时将会按照微信规定的" + (Integer.parseInt(zfsl) / 10.0) + "%收取手续费");
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				// Payment starts only if WeChat is installed, its version supports payment and the
				// application-wide network flag is set, checked in that order.
				case R.id.wx_ljzf:
					if (!api.isWXAppInstalled()) {
						Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "没有安装微信");
					} else if (!isPaySupported) {
						Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "当前版本不支持支付功能");
					} else {
						// 以上均不满足=====> 可以进行支付。。
						if (NTSMKApplication.mNetWorkState) {
							getyddsc();// 预订单生成
						} else {
							Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "网络异常，请检查网络设置");
						}
					}
					break;
				}
			}
		};

		ntsmk_back.setOnClickListener(listener);
		wx_ljzf.setOnClickListener(listener);

	}

	/**
	 * 预定单生成
	 */

	protected void getyddsc() {
		// The task's field initializers run here on the UI thread, so they read the displayed
		// amounts before any background work begins.
		yddscTask = new PayyddscTask();
		yddscTask.executeOnExecutor(NTSMKApplication.exc);
	}

	/**
	 * Closes the shared dialog only if it exists and is showing, and swallows any exception from
	 * dismiss so a task callback cannot crash on it.
	 */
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
	 * Runs a shell cat on the wlan0 address file and returns its first line trimmed, or null if
	 * there is no output or reading throws IOException.
	 */
	private String getMac() { // We can use "ifconfig wlan0" command to get the
								// MAC address.
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Stops at the first non-null line; when there is no output, readLine returns null at
			// once and macSerial stays null.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}
	
	/**
	 * 网络监听
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// On loss of connectivity this clears the global flag and cancels both tasks; a cancelled
		// AsyncTask skips onPostExecute, so no later order or payment step runs.
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (yddscTask != null) {
				yddscTask.cancel(true);
			}
			if (getWeChatRequest != null) {
				getWeChatRequest.cancel(true);
			}
			// =================关闭Dialog=========================
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}
	/**
	 * 获取微信系统参数
	 */
	public class getWeChatRequest extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		String uuid = ConstantUtils.UUID;
		/**
		 * ddh is read when the task is constructed, so PayyddscTask must store appjyddh in
		 * ConstantUtils.appddhzxc1 before it creates this task.
		 */
		String ddh = ConstantUtils.appddhzxc1;
		String zfje = wx_zfze.getText().toString();
		/**
		 * Converts the displayed total to whole cents with rounding, so "10.07" gives 1007 even if
		 * 10.07 * 100 lands just below it in binary.
		 */
		String zfze = Integer.toString((int) Math.round(Double.parseDouble(zfje)*100));
		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				methodName = "getTenPayParam";
				ConstantUtils.WeixinResultFrom = "OpenBike";
				params = "{appjylsh:\"" + ddh
						+ "\",ordertype:\"01\",total_fee:\""
						+ zfze
						+ "\",body:\"市民卡自行车功能开通\",spbill_create_ip:\"203.0.113.10\",trade_type:\"APP\" }";
				LogUtil.i("参数", params);
				resultString = CallService.OnlineAccountService(methodName, params);
				
				// Reached only if the service call did not throw, so the shared amount is set only
				// after a completed request.
				ConstantUtils.zxcje = mon;
				
				Log.d("zfze", ""+zfze);
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
				
			} catch (Exception e) {
				e.printStackTrace();
				// false makes onPostExecute close the dialog and report a network error.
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
					// Only rescode "1" continues; if the key is missing, getString throws and the
					// outer catch shows the same failure message.
					if (!resCode.equals("1")) {
						dismissDialog();
						Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "获取支付参数失败");
						return;
					}
					// The order number is recorded as the trade number before the payment request
					// is sent.
					ConstantUtils.out_trade_no = ConstantUtils.appddhzxc1;
					try {
						// 生成订单信息
						PayReq req = new PayReq();
						req.appId = job.getString("appid");
						req.partnerId = job.getString("partnerid");
						req.prepayId = job.getString("prepayid");
						req.nonceStr = job.getString("noncestr");
						req.timeStamp = job.getString("timestamp");
						req.packageValue = job.getString("package");
						req.sign = job.getString("sign");
						Log.d("msg", ">" + req.appId + ">" + req.nonceStr
								+ ">" + req.packageValue + ">" + req.partnerId
								+ ">" + req.prepayId + ">" + req.timeStamp
								+ ">" + req.sign);

						api.sendReq(req);// 发送订单信息
						
						// The dialog is closed below only when it exists and is showing; these
						// early returns skip the dismiss.
						if (cusproDialog == null) {
							return;
						}
						if(!cusproDialog.isShowing()) {
							return;
						}
					} catch (Exception e) {
						Log.e("PAY_GET", "异常：" + e.getMessage());
						Toastutil.makeText(
								Kyy_Zxckt_Wxcz_tjdd.this,
								"异常：" + e.getMessage());
						return;
					}
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
					Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "获取支付参数失败");
				}
			} else {
				dismissDialog();
				Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "网络异常，请检查网络设置");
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
		String returnCode = "";
		String smkh = "";
		String uuid = ConstantUtils.UUID;
		/**
		 * Both amounts are read when the task is constructed on the UI thread: je is the charge
		 * and zfje is the total including the fee.
		 */
		String zfje = wx_zfze.getText().toString();
		String je = wx_je.getText().toString();
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused on later taps; getWeChatRequest or a failure
			// path closes it.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_Zxckt_Wxcz_tjdd.this, showStr);
			}
			cusproDialog.setCancelable(true);
			// Cancelling the dialog cancels both tasks, so neither one's onPostExecute runs.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if (yddscTask != null) {
						yddscTask.cancel(true);
					}
					if (getWeChatRequest != null) {
						getWeChatRequest.cancel(true);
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
				 // Sends the card numbers from ConstantUtils, the charge, the payment-method id
				 // set in onCreate, the total and the fee string strsxf.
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
					LogUtil.i("job", job + "");

					String resCode = job.getString("rescode");// 响应码
					LogUtil.i("响应码", resCode);
					// rescode "0" reports a failure and "1" chains on to the payment request; any
					// other code takes neither branch.
					if (resCode.equals("0")) {
						dismissDialog();
						Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "订单保存失败");
					} else if (resCode.equals("1")) {

						// Must be stored before getWeChatRequest is constructed on the next line,
						// because its field initializer reads it.
						ConstantUtils.appddhzxc1 = job.getString("appjyddh").trim();// 预订单
						String ordertype = job.getString("ordertype").trim();
						getWeChatRequest = new getWeChatRequest();// 微信预订单上传
						// The dialog stays open across this chain, and getWeChatRequest's callback
						// handles closing it.
						getWeChatRequest.executeOnExecutor(NTSMKApplication.exc);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissDialog();
					Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "订单保存失败");
				}
			} else {
				dismissDialog();
				Toastutil.makeText(Kyy_Zxckt_Wxcz_tjdd.this, "网络异常，请检查网络设置");
			}
		}

	}
}
