/*
 * Shows a top-up payment screen for an amount passed in cents, works out a per-mille handling fee
 * and a fee-inclusive total, then pays through the WeChat SDK in two network steps. The pay button
 * runs PayyddscTask, which creates an order on the server. On rescode "1" that task stores the
 * order number in ConstantUtils.appddhaccount and starts getWeChatRequest, which fetches signed
 * payment parameters and sends a PayReq to the installed app. Both tasks share one progress
 * dialog, and cancelling that dialog or losing the network cancels whichever tasks the fields
 * hold.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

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
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;

import org.json.JSONObject;

public class Weixin extends BaseActivity implements NetworkListener.EventHandler {
	private TextView wx_je, wx_sxje,wx_zfze;
	private Button wx_ljzf;
	private JustifyTextView wxts;
	private TextView sp_text, sp_text3;
	private TextView qblx_text;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private CustomProgressDialog cusproDialog;
	private PayyddscTask yddscTask;
	private getWeChatRequest getWeChatRequest;
	/**
	 * Static, so the last amount extra is shared by every instance of this screen; it holds the
	 * raw cents string, e.g. "1000" for 10.00.
	 */
	private static String mon = "";
	/**
	 * zfsl is the fee rate in per-mille as received, strsxf the formatted fee and zzfje the
	 * formatted total; strsxf and the displayed total are later sent to the server.
	 */
	private String zfsl, lx, strsxf, account_zfid,zzfje;
	private IWXAPI api;
	/**
	 * Set once in onCreate from the installed app's API level and checked again by the pay button.
	 */
	boolean isPaySupported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxc_wx2);
		wx_je = (TextView) findViewById(R.id.wx_czje);
		wx_sxje = (TextView) findViewById(R.id.wx_sxje);
		wx_zfze=(TextView)findViewById(R.id.wx_zfze);
		wx_ljzf = (Button) findViewById(R.id.wx_ljzf);
		wxts = (JustifyTextView) findViewById(R.id.wxts);
		qblx_text = (TextView) findViewById(R.id.qblx_text);
		sp_text = (TextView) findViewById(R.id.sp_text1);
		sp_text3 = (TextView) findViewById(R.id.sp_text2);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("N.账户充值");

		// The API object is created once here and reused for the support check, the install check
		// and sending the payment request.
		api = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID, false);
		isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		Intent intent = getIntent();
		mon = intent.getStringExtra("dMoney");
		// dMoney must be an integer string of cents; null or a decimal value makes parseInt throw
		// and onCreate fails. "1000" gives 10.0, shown as "10.00".
		double intMon = Integer.parseInt(mon) / 100.0;
		String strMon = String.format("%.2f", intMon);
		wx_je.setText(strMon);

		sp_text.setText("示例商户");
		sp_text3.setText("N.账户充值");
		zfsl = intent.getStringExtra("sl");
		LogUtil.i("sl", zfsl);
		// Grosses the amount up so that removing zfsl per-mille leaves intMon: fee = intMon / (1 -
		// zfsl/1000) - intMon. With 10.00 and sl "6" that is 10 / 0.994 - 10 ≈ 0.0604. sl must
		// also be an integer string.
		double intsxf = intMon / (1 - (Integer.parseInt(zfsl)) / 1000.0) - intMon;
		// Rounds up to whole cents: 6.04 becomes 7, so the fee is 0.07. With sl "0" there is no
		// fee.
		double intsxf1 = new BigDecimal(Double.toString(intsxf)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		LogUtil.i("intsxf", intsxf+"");
		LogUtil.i("(int)(intsxf*100)", ((int) (intsxf * 100))+"");

		strsxf = String.format("%.2f", (double) intsxf1);
		wx_sxje.setText(strsxf);
		
		// Total is rounded the same way, separately from the fee: 1006.04 becomes 1007, so 10.07.
		// This matches 10.00 + 0.07 here.
		double zje = intMon / (1 - (Integer.parseInt(zfsl)) / 1000.0) ;
		double zje1=new BigDecimal(Double.toString(zje)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		LogUtil.i("zje", zje+"");
		LogUtil.i("(int) (zje*100)", ((int) (zje * 100))+"");
		
		zzfje= String.format("%.2f", zje1);
		wx_zfze.setText(zzfje);
		
		account_zfid = ConstantUtils.account_zfid;
		LogUtil.i("account_zfid", account_zfid);

		// With sl "0" the tip is hidden; otherwise the per-mille value is shown as a percent, so
		// "6" reads as 0.6%.
		if (zfsl.equals("0")) {
			wxts.setVisibility(View.GONE);
		} else {
			wxts.setText("温馨提示：使用微信支付时将会按照微信规定的"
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
					// The three checks run in this order and each stops with a toast, so no task
					// starts unless the app is installed, its API level passed the check and the
					// shared network flag is true.
					if (!api.isWXAppInstalled()) {
						Toastutil.makeText(Weixin.this, "没有安装微信");
						return;
					}
					if (!isPaySupported) {
						Toastutil.makeText(Weixin.this, "当前版本不支持支付功能");
						return;
					}
					if (!NTSMKApplication.mNetWorkState) {
						Toastutil.makeText(Weixin.this, "网络异常，请检查网络设置");
						return;
					}else{
						getyddsc();
					}
					break;
				}

			}

		};

		ntsmk_back.setOnClickListener(listener);
		wx_ljzf.setOnClickListener(listener);

	}

	/**
	 * Each tap creates a new task and overwrites the field, so the cancel paths reach only the
	 * most recent one. It runs on the application's shared executor.
	 */
	protected void getyddsc() {
		yddscTask = new PayyddscTask();
		yddscTask.executeOnExecutor(NTSMKApplication.exc, new String[] {});
	}

	/**
	 * Creates the order on the server. Its field initializers run on the UI thread when the task
	 * is built, so zfje and je capture the totals displayed at that moment.
	 */
	public class PayyddscTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		String smkh = "";
		String uuid = ConstantUtils.UUID;
		String zfje = wx_zfze.getText().toString();
		String je = wx_je.getText().toString();

		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			// The dialog is created once per activity and reused by later taps; its cancel
			// listener stops both tasks, so cancelling during loading abandons the whole flow.
			if (cusproDialog == null)
				cusproDialog = new CustomProgressDialog(Weixin.this, showStr);
			cusproDialog.setCancelable(true);
			cusproDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
					// show() is wrapped so that a failure to display the dialog does not stop the
					// request.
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

				// sjkkje carries the fee-inclusive total, accrual the fee and zfje the recharge
				// amount, all as two-decimal strings such as "10.07", "0.07" and "10.00". Any
				// exception here, including one from CallService, returns false.
				JSONObject object = new JSONObject();
				object.put("ordertype", "04");
				object.put("uuid", uuid);
				object.put("zffs", account_zfid);
				object.put("sjkkje", zfje);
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
					LogUtil.i("job", job + "");
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);

					// rescode "0" means the order was not saved. On "1" the dialog stays open
					// because the second task continues the same loading state. A reply that fails
					// to parse is reported like "0".
					if (resCode.equals("0")) {
						if (cusproDialog != null && cusproDialog.isShowing()) {
							cusproDialog.dismiss();
						}
						Toastutil.makeText(Weixin.this, "订单保存失败");
					} else if (resCode.equals("1")) {
						ConstantUtils.appddhaccount = job.getString("appjyddh")
								.trim();
						getWeChatRequest = new getWeChatRequest();
						getWeChatRequest.executeOnExecutor(
								NTSMKApplication.exc, new String[] {});
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (cusproDialog != null && cusproDialog.isShowing()) {
						cusproDialog.dismiss();
					}
					Toastutil.makeText(Weixin.this, "订单保存失败");
				}

			} else {
				if (cusproDialog != null && cusproDialog.isShowing()) {
					cusproDialog.dismiss();
				}
				Toastutil.makeText(Weixin.this, "网络异常，请检查网络设置");
			}

		}

	}

	/**
	 * Fetches payment parameters for the order just created. ddh is read from ConstantUtils when
	 * this task is constructed, so it must be built only after PayyddscTask has stored appjyddh,
	 * as its onPostExecute does.
	 */
	public class getWeChatRequest extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		String uuid = ConstantUtils.UUID;
		String ddh = ConstantUtils.appddhaccount;
		String zfje = wx_zfze.getText().toString();

		/**
		 * total_fee is sent in whole cents: "10.07" becomes 1007. Math.round keeps a product such
		 * as 1006.9999 from being cut to 1006 by the cast.
		 */
		String zfze = Integer.toString((int) Math.round(Double.parseDouble(zfje) * 100));

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {

				methodName = "getTenPayParam";
				// Recorded in shared state before the request is made, so it stays "charge" even
				// if the call then fails.
				ConstantUtils.WeixinResultFrom = "charge";
				// Built as a string with unquoted keys; the order number and the cent total are
				// the parts that change between calls.
				params = "{appjylsh:\"" + ddh + "\"," + "ordertype:\"04\","
						+ "total_fee:\"" + zfze + "\"," + "body:\"N.账户充值\"," +
						"spbill_create_ip:\"203.0.113.10\"," + "trade_type:\"APP\" }";
				LogUtil.i("参数", params);
				resultString = CallService.OnlineAccountService(methodName,
						params);
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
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
					// Only rescode "1" leads to payment. Any other code shows a message.
					if (job.getString("rescode").equals("1")) {
						// The order number is copied to out_trade_no only once parameters arrive,
						// so it names the order now being paid.
						ConstantUtils.out_trade_no = ConstantUtils.appddhaccount;
						try {
							// All seven fields come straight from the reply; a missing key throws,
							// the inner catch shows its message in a toast, and no request is
							// sent.
							PayReq req = new PayReq();
							req.appId = job.getString("appid");

							req.partnerId = job.getString("partnerid");
							req.prepayId = job.getString("prepayid"); // 本次交易id
							req.nonceStr = job.getString("noncestr"); // 随机字符串
							req.timeStamp = job.getString("timestamp");// 时间戳
							req.packageValue = job.getString("package");
							req.sign = job.getString("sign");
							Log.d("msg", ">" + req.appId + ">" + req.nonceStr
									+ ">" + req.packageValue + ">"
									+ req.partnerId + ">" + req.prepayId + ">"
									+ req.timeStamp + ">" + req.sign);
							// sendReq hands the request to the installed payment app; the outcome
							// of the payment is not returned here.
							api.sendReq(req);
							

							if (cusproDialog != null) {
								if (cusproDialog.isShowing()) {
									try {
										cusproDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							Log.e("PAY_GET", "异常：" + e.getMessage());
							Toastutil.makeText(Weixin.this, "异常：" + e.getMessage());
						}
					} else {
						Toastutil.makeText(Weixin.this, "获取支付参数失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Weixin.this, "获取支付参数失败");
				}
				// Runs after every parse outcome, so the dialog is closed whether payment was
				// sent, refused or failed to parse.
				if (cusproDialog != null && cusproDialog.isShowing()) {
					cusproDialog.dismiss();
				}
			} else {
				if (cusproDialog != null && cusproDialog.isShowing()) {
					cusproDialog.dismiss();
				}
				Toastutil.makeText(Weixin.this, "网络异常，请检查网络设置");
			}
		}
	}

	/**
	 * Reads the first line of the wlan0 address file through a shell cat and returns it trimmed;
	 * returns null when no line is read or an IOException is thrown.
	 */
	private String getMac() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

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

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			/**
			 * 断网后取消全部请求任务
			 */
			if (yddscTask != null) {
				yddscTask.cancel(true);
			}
			if (getWeChatRequest != null) {
				getWeChatRequest.cancel(true);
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
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {
			Log.e("NetWorkListener",
					"连接上了----true??" + isNetConnected);
		}

	}
}
