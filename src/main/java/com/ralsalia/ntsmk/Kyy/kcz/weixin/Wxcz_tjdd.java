/*
 * Shows a WeChat Pay top-up summary and drives the payment. onCreate reads the top-up in cents, a
 * fee rate in thousandths and a wallet type from the intent, then computes and displays the fee
 * and the total. A pay tap starts PayyddscTask, which saves the order on the server. On rescode
 * "1" it stores the order number in ConstantUtils.appddh1 and starts getWeChatRequest, which
 * fetches signed parameters and passes a PayReq to the WeChat app. Both tasks share one progress
 * dialog, and cancelling it or losing the network cancels both tasks.
 */
package com.ralsalia.ntsmk.Kyy.kcz.weixin;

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

public class Wxcz_tjdd extends BaseActivity implements NetworkListener.EventHandler {
	private TextView ntsmk_title;
	private RelativeLayout ntsmk_back;
	private Button wx_ljzf;
	private JustifyTextView wxts;   //温馨提示
    private TextView wx_je ,wx_sxje,wx_zfze,qblx_text;//充值金额  手续费  支付总额  钱包类型
    private String zfid;//支付id
    private String lx;//钱包类型
    private String zfsl;//手续费率
    private String strsxf;//手续费
	private String  zzfje;//真正支付金额
	private IWXAPI api;
	/**
	 * Holds the top-up in cents as received in "dMoney". Because the field is static, every
	 * instance shares it. Both tasks read it after onCreate has set it.
	 */
	private static String mon = "";
	private PayyddscTask yddscTask;
	private getWeChatRequest  getWeChatRequest;
	private CustomProgressDialog cusproDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_wx2);
		//实例化控件
		wx_je = (TextView) findViewById(R.id.wx_czje);
		wx_sxje = (TextView) findViewById(R.id.wx_sxje);
		wx_zfze = (TextView) findViewById(R.id.wx_zfze);
		wx_ljzf = (Button) findViewById(R.id.wx_ljzf);
		wxts=(JustifyTextView) findViewById(R.id.wxts);
		qblx_text=(TextView) findViewById(R.id.qblx_text);
		ntsmk_back = (RelativeLayout)findViewById(R.id.ntsmk_back);
		ntsmk_title=(TextView)findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("微信");

		api = WXAPIFactory.createWXAPI(this, ConstantUtils.APP_ID, false); // 初始化微信api
		// Kept for the click handler, which refuses to pay when this is false.
		isPaySupported = api.getWXAppSupportAPI() >= 0x22000001; // 判断sdk支持的级别
		Intent intent = getIntent();
		mon = intent.getStringExtra("dMoney");
        //充值金额
		double intMon =(Integer.parseInt(mon))/100.0;
		String strMon=String.format("%.2f", intMon);
		wx_je.setText(strMon);
		// The rate is in thousandths, so "6" means 0.6%. The fee grosses the amount up so the full
		// top-up is left once the rate is taken from the total: 100.00 / (1 - 0.006) = 100.6036, a
		// fee of 0.6036.
		zfsl=intent.getStringExtra("sl");
		LogUtil.i("sl", zfsl);
		//手续费
		double intsxf=(intMon/(1-Integer.parseInt(zfsl)/1000.0))-intMon;
		// Rounds up to whole cents: 0.6036 gives 0.61.
		double intsxf1=new BigDecimal(Double.toString(intsxf)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		LogUtil.i("intsxf",intsxf+"");
		LogUtil.i("(int)(intsxf*100)",((int)(intsxf*100))+"");


		strsxf=String.format("%.2f", intsxf1);
		wx_sxje.setText(strsxf);
		//真正支付金额
		double zje=intMon/(1-Integer.parseInt(zfsl)/1000.0);
		// The total is rounded up on its own: 100.6036 becomes 100.61. In this example that equals
		// 100.00 plus the 0.61 fee.
		double zje1=new BigDecimal(Double.toString(zje)).setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
		LogUtil.i("zje", zje+"");
		LogUtil.i("(int) (zje*100)",((int)(zje*100))+"");
		//最后支付金额
		zzfje=String.format("%.2f", zje1);

		wx_zfze.setText(zzfje);
		lx=intent.getStringExtra("wallet");
		// Stored statically for use outside this activity. Only "1" and "2" set a label; other
		// values leave the text as laid out.
		ConstantUtils.lx=lx;
		if(lx.equals("2")){
			qblx_text.setText("交通部电子钱包");
		}else if(lx.equals("1")){
			qblx_text.setText("住建部电子钱包");
		}
		//获取支付id
		zfid=ConstantUtils.zfid;
		LogUtil.i("zfid",zfid);

		// A nonzero rate is shown as a percent: "6" / 10.0 gives "0.6%".
		if(zfsl.equals("0")){
			wxts.setVisibility(View.GONE);
		}else{
			wxts.setText("温馨提示：使用微信支付时将会按照微信规定的"+(Integer.parseInt(zfsl))/10.0+"%收取手续费");
		}
		// One listener serves the back and pay views. Pay checks, in order, that WeChat is
		// installed, that it supports payment and that the app-wide network flag is set.
		View.OnClickListener  listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ntsmk_back:
						onBackPressed();
						break;
					case R.id.wx_ljzf:
						if(!api.isWXAppInstalled()){//判断是否安装微信
							Toastutil.makeText(Wxcz_tjdd.this, "没有安装微信");
						}else if (!isPaySupported) {
							Toastutil.makeText(Wxcz_tjdd.this, "当前版本不支持支付功能");
						}else if(NTSMKApplication.mNetWorkState){//判断是否连接
							getyddsc();
						}else {
							Toastutil.makeText(Wxcz_tjdd.this, "网络异常，请检查网络设置");
						}
						break;
					default:
						break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		wx_ljzf.setOnClickListener(listener);
	}

	/**********************************充值获取订单**********************************/
	//提交订单，保存成功后再请求微信支付参数
	protected void getyddsc() {
		// Each tap creates a new task. It is kept in a field so that the dialog's cancel listener
		// and onNetChange can cancel it.
		yddscTask = new PayyddscTask();
		yddscTask.executeOnExecutor(NTSMKApplication.exc);
	}

	/**
	 * The field initializers run when the task is built on the UI thread. So zfje captures the
	 * displayed total and je the cents string as they are at the tap. smkh stays empty.
	 */
	public class PayyddscTask extends AsyncTask<String, Void, Boolean> {
		//请求参数
		String params = "";
		private String showStr = "加载中...";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		String smkh = "";//市民卡号
		String uuid = ConstantUtils.UUID;//用户uuid
		String zfje =wx_zfze.getText().toString();//支付总额
		String je =mon;//充值金额
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused. Its cancel listener cancels whichever of the
			// two tasks exists.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Wxcz_tjdd.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(yddscTask != null){
						yddscTask.cancel(true);
					}
					if(getWeChatRequest != null){
						getWeChatRequest.cancel(true);
					}
				}
			});
			if(!cusproDialog.isShowing()){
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
			try{
				LogUtil.i("反馈内容","市民卡号"+smkh+"uuid"+uuid+"充值金额zfje"+je+"MAC"+getMac()+"zfid"+zfid+"支付金额sjkkje"+zfje+"手续费"+strsxf);
				// zfje carries the top-up in cents, sjkkje the displayed total in yuan, accrual
				// the fee string, and qblx the wallet type.
				params = "{smkh:"+ "\"" + smkh +"\"" +","+ "uuid:" + "\"" + uuid+"\""+","+
						"zfje:" + "\"" +je+"\"" +","+ "mac1:" + "\"" + getMac()+"\"" +","+
						"paytype:" + "\"" +zfid+"\"" +","+ "sjkkje:" + "\"" +zfje+"\"" +","+"accrual:" + "\"" +strsxf+"\"" +","+"qblx:" + "\"" +lx+"\"" +"}";
				methodName = "Advanceorders";//订单保存
				// Any exception here returns false, which shows the network message.
				resultString = CallService.queryRemoteInforZF(methodName, params);
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				try{
					// On rescode "1" the dialog stays open, because getWeChatRequest continues
					// under it and closes it.
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("job",job+"");
					String resCode = job.getString("rescode");
					LogUtil.i("响应码",resCode);
					// Only "0" and "1" are handled. For other codes no message is shown; a JSON
					// error reports a failed save.
					if(resCode.equals("0")){
						dismissProgress();
						Toastutil.makeText(Wxcz_tjdd.this, "订单保存失败");
					}else if(resCode.equals("1")){
						ConstantUtils.appddh1 =job.getString("Appddh").trim();
						getWeChatRequest = new getWeChatRequest();
						getWeChatRequest.executeOnExecutor(NTSMKApplication.exc);
					}
				}catch(Exception e){
					e.printStackTrace();
					dismissProgress();
					Toastutil.makeText(Wxcz_tjdd.this, "订单保存失败");
				}
			}else{
				dismissProgress();
				Toastutil.makeText(Wxcz_tjdd.this, "网络异常，请检查网络设置");
			}
		}
	}

	/**********************************微信支付**********************************/
	boolean isPaySupported;
	/**
	 * Sends the total in cents with the user uuid and the order number saved by PayyddscTask. The
	 * server reply supplies the fields of the WeChat PayReq.
	 */
	public class getWeChatRequest extends AsyncTask<String, Void, Boolean> {
		String params ="";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		String uuid = ConstantUtils.UUID;
		/**
		 * Read at construction. PayyddscTask assigns appddh1 just before creating this task, so
		 * the new order number is picked up.
		 */
		String ddh = ConstantUtils.appddh1;
		String zfje = wx_zfze.getText().toString();
		/**
		 * Converts the displayed total back to cents, rounding to the nearest cent: "100.61" gives 10061.
		 */
		String  zfze=Integer.toString((int)Math.round(Double.parseDouble(zfje)*100));
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName="getWeChatRequest";
				 resultString= CallService.WeChat(methodName, zfze, uuid, ddh);
				 // Recorded only after the call returns without an exception.
				 ConstantUtils.je=mon;
				Log.d("zfze", zfze + "");
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				try{
					JSONObject job = new JSONObject(resultString);

					// Only return_code "1" leads to payment. Any other value, or a missing key,
					// reports a failed pay request.
					if (job.getString("return_code").equals("1")) {

						ConstantUtils.out_trade_no = job.getString("out_trade_no");
						ConstantUtils.WeixinResultFrom = "";// 卡充值：支付结果回到写卡
						try {
							PayReq req = new PayReq();

							req.appId = job.getString("appid");
							req.partnerId = job.getString("partnerid");
							req.prepayId= job.getString("prepayid");
							req.nonceStr= job.getString("noncestr");
							req.timeStamp= job.getString("timestamp");
							req.packageValue = job.getString("package");
							req.sign = job.getString("sign");
							Log.d("msg", ">"+req.appId+">"+req.nonceStr+">"+req.packageValue+">"+req.partnerId+">"+req.prepayId+">"+req.timeStamp+">"+req.sign);
							// sendReq launches the WeChat app with the signed request. The payment
							// outcome does not come back through this method.
							api.sendReq(req);



						}catch (Exception e) {
							// If building or sending the request fails, the message is shown and
							// the method returns before the dismissal below.
							Log.e("PAY_GET", "异常："+e.getMessage());
							Toastutil.makeText(Wxcz_tjdd.this, "异常："+e.getMessage());
							return;
						}
						// The success path dismisses the progress dialog here.
						if (cusproDialog != null && cusproDialog.isShowing()) {
							try {
								cusproDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					} else {
						dismissProgress();
						Toastutil.makeText(Wxcz_tjdd.this, "支付请求失败");
						return;

					}
				}catch(Exception e){
					e.printStackTrace();
					dismissProgress();
					Toastutil.makeText(Wxcz_tjdd.this, "支付请求失败");
				}


			}else{
				dismissProgress();
				Toastutil.makeText(Wxcz_tjdd.this, "网络异常，请检查网络设置");
			}

		}

	}
	//手机mac地址，读取第一行
	private String getMac() {
		// Runs cat on the wlan0 address file and returns its first line, trimmed. It returns null
		// when there is no output or an IOException occurs.
		String str = "";
		String macSerial = null;
		Process pp = null;
		LineNumberReader input = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);
			// Exits after the first non-null line or at the end of the stream.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Destroying the process in finally releases it on both the success path and the
			// failure path.
			if (pp != null) {
				pp.destroy();
			}
		}
		return macSerial;
	}

	/**
	 * Dismisses only a dialog that exists and is showing. Exceptions from dismiss are logged, not
	 * rethrown.
	 */
	private void dismissProgress() {
		if (cusproDialog != null && cusproDialog.isShowing()) {
			try {
				cusproDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNetChange(boolean netConnected) {
		// On disconnect the global flag is cleared, so later pay taps are refused. Both tasks are
		// cancelled and the dialog is closed. On reconnect the flag is not set back here; the
		// method only logs.
		if(!netConnected){
			NTSMKApplication.mNetWorkState = false;
			if(yddscTask != null){
				yddscTask.cancel(true);
			}
			if(getWeChatRequest !=null){
				getWeChatRequest.cancel(true);
			}
			if(cusproDialog != null && cusproDialog.isShowing()){
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(Wxcz_tjdd.this, "网络异常，请检查网络设置");
		}else {
			Log.e("NetWorkListener", "连接上了----true??"+ netConnected);
		}
	}

}
