/*
 * Drives the first registration step: the user enters a phone number, asks for an SMS code, then
 * submits the code for checking. The code button starts a 60-second TimeCount and a sendMessage
 * task. The register button runs checkRegist, which starts TrueDXCheckCode, and a rescode of 1
 * from that task opens ZcSzmmActivity with the phone number. Both tasks run on the thread-pool
 * executor and report results by toast in onPostExecute. They share the task fields and the
 * progress dialog with onNetChange, which cancels them when the network drops.
 */
package com.ralsalia.ntsmk.dl;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.ClearEditText;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ZcActivity extends BaseActivity implements View.OnClickListener, NetworkListener.EventHandler {
	private ClearEditText zc_sjhm;
	private ClearEditText zc_phoneyzm;
	private TextView getyzm;
	private String scsj1;
	private String yzm1;
	private LinearLayout zc_back;
	private Button zc;
	private TextView tev_labright;
	/**
	 * Countdown for the code button, kept in a field so back, onDestroy and a failed send can
	 * cancel it.
	 */
	private TimeCount time;
	/**
	 * Held so onNetChange can cancel a pending send; checkcode below is kept for the same reason
	 * and for the dialog's cancel listener.
	 */
	private sendMessage sendmsg;
	/**
	 * Created by the first TrueDXCheckCode and reused by later runs.
	 */
	private CustomProgressDialog cusproDialog;
	private TrueDXCheckCode checkcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcactivity_zc);
		// Registering here and removing in onDestroy stops the static listener list from holding a
		// destroyed activity and calling onNetChange on it.
		NetworkListener.mListeners.add(this);
		this.initView();

	}
	public boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more
		// digits. For example, 13812345678 matches, but 12812345678 and any 10-digit number do
		// not.
		Pattern p = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	判断身份证是否合法
	*/
	public boolean personIdValidation(String idcard){
		// String.matches needs the whole input to match, so three forms pass. The first is 18
		// characters ending in uppercase X with a 19xx or 20xx year. The second is 15 digits with
		// a two-digit year. The third is 18 digits with a 19xx or 20xx year. Each form needs a
		// first digit from 1 to 8, a month from 01 to 12 and a day from 01 to 31.
		String regx="[1-8]"+"[0-9]{5}"+"(19[0-9]{2}|20[0-9]{2})"+"(0[1-9]|1[0-2])"+"(0[1-9]|[1-2][0-9]|3[0-1])"+"[0-9]{3}"+"X";
		String reg1="[1-8]"+"[0-9]{5}"+"[0-9]{2}"+"(0[1-9]|1[0-2])"+"(0[1-9]|[1-2][0-9]|3[0-1])"+"[0-9]{3}";
		String regex="[1-8]"+"[0-9]{5}"+"(19[0-9]{2}|20[0-9]{2})"+"(0[1-9]|1[0-2])"+"(0[1-9]|[1-2][0-9]|3[0-1])"+"[0-9]{4}";
		return idcard.matches(regx)||idcard.matches(reg1)||idcard.matches(regex);
	}
	private void initView() {
		zc_sjhm = (ClearEditText) findViewById(R.id.zc_sjhm);
		zc_phoneyzm = (ClearEditText) findViewById(R.id.zc_phoneyzm);
		getyzm = (TextView) findViewById(R.id.yzm);
		zc_back = (LinearLayout) findViewById(R.id.zc_back);
		tev_labright=(TextView)findViewById(R.id.tev_labright);
		zc = (Button) findViewById(R.id.zc_bn);	
		// 公用注册返回键
		zc_back.setOnClickListener(this);
		zc.setOnClickListener(this);
		// 获取验证码
		getyzm.setOnClickListener(this);
		tev_labright.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tev_labright:
			Intent intent1 = new Intent(this,UserZcXyActivity.class);
			startActivity(intent1);
			break;
		case R.id.yzm:// 获取验证码
			// Spaces are stripped, so a number typed as 138 1234 5678 is checked as 13812345678.
			String sjhm = zc_sjhm.getText().toString()
					.replaceAll(" ", "");
			if (TextUtils.isEmpty(sjhm)) {
				Toastutil.makeText(this, "手机号码不能为空");
				return;
			}else if (!isMobileNO(sjhm)&&!sjhm.equals("")) {
				zc_sjhm.setText("");
				Toastutil.makeText(this,"手机号格式不正确，请重新输入");
				return;
			}
			// Runs 60000 ms in total with 1000 ms ticks. It starts before the request, so the
			// button stays locked while the send is in flight.
			time = new TimeCount(60000, 1000);
			time.start();
			sendmsg = new sendMessage();
			sendmsg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
			
		case R.id.zc_back:
			// The timer is null if no code was ever requested; cancelling it stops onTick from
			// updating views of a finishing activity.
			if(time!=null){
				time.cancel();
			}
			
			onBackPressed();
			break;
		case R.id.zc_bn:		
			checkRegist();
			break;
		default:
			break;
		}

	}
	/**
	 * 检测注册
	 * */
	private void checkRegist() {
		String sjhm = zc_sjhm.getText().toString().replaceAll(" ", "");
		String c_phoneyzmtext = zc_phoneyzm.getText().toString()
				.replaceAll(" ", "");
		// Checks run in order: empty phone, empty code, phone format, then the global network
		// flag. A new TrueDXCheckCode starts only when all of them pass.
		if (TextUtils.isEmpty(sjhm)) {
			Toastutil.makeText(this,"手机号码不能为空");
			return;
		} else if (TextUtils.isEmpty(c_phoneyzmtext)) {
			Toastutil.makeText(this,"验证码不能为空");
			return;
		}else if (!isMobileNO(sjhm)&&!sjhm.equals("")) {
			zc_sjhm.setText("");
			Toastutil.makeText(this,"手机号格式不正确，请重新输入");
			return;
		}
		else if (NTSMKApplication.mNetWorkState) {
			checkcode = new TrueDXCheckCode();
			checkcode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			
		}else {
			Toastutil.makeText(this,"网络异常，请检查网络设置");
			
		}

	}

	/**
	 * 获取mac地址
	 * 
	 * */
	private String getMac() {
		// Returns the first line printed by cat for the wlan0 interface, trimmed, or null if
		// nothing is printed or an IOException occurs.
		String macSerial = null;
		String str = "";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// str starts as "", so the loop runs at least once; it stops at the first non-null
			// line or at the end of the stream.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// The child process is destroyed whether or not reading succeeded.
			if (pp != null) {
				pp.destroy();
			}
		}
		return macSerial;
	}
	public class sendMessage extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode="";		
		/**
		 * Set when the task object is built on the UI thread, so the number sent is the one
		 * present at click time.
		 */
		String sjhmcz=zc_sjhm.getText().toString().replaceAll(" ", "");
		@Override
		protected Boolean doInBackground(String... strings) {		
			try {
				// Builds a JSON-like string with unquoted keys and type fixed at 01. If getMac
				// returns null, the concatenation writes the text null as userIp.
				params = "{" + "phone:" + "\"" + sjhmcz + "\"" + "," + "type:" + "\""
						+ "01" + "\"" + "," + "userIp:" + "\"" + getMac() + "\"" + "}";
				methodName = "sendMessage";
				resultString = CallService.sendMessage(methodName, params);			
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the call returns false, and onPostExecute then shows the
				// network-error toast.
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
							// Only rescode 0, 1 and 2 have a toast; any other value is logged and
							// nothing else happens.
							if (resCode.equals("0")) {
								Toastutil.makeText(ZcActivity.this,"短信发送异常");							
							} else if (resCode.equals("1")) {
								Toastutil.makeText(ZcActivity.this,"短信发送成功");							
							} else if (resCode.equals("2")) {
								Toastutil.makeText(ZcActivity.this,"短信发送失败");								
							}

				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(ZcActivity.this,"短信发送异常");
					// On unreadable JSON or a missing rescode, the countdown is cancelled and
					// onFinish is called directly. CountDownTimer.cancel does not run onFinish
					// itself, so this call re-enables the button at once.
					if (time != null) {
						time.cancel();
						time.onFinish();
					}
				}
			} else {
				Toastutil.makeText(ZcActivity.this,"网络异常，请检查网络设置");
				
			}
		}

	}
	public class TrueDXCheckCode extends AsyncTask<String, Void, Boolean> {
		private String showStr = "";
		String params = "";
		String methodName = "";
		String returnCode="";
		String resultString = "";
		/**
		 * Captured at construction on the UI thread; this is the number passed to the next screen.
		 */
		String yzsjhm = zc_sjhm.getText().toString().replaceAll(" ", "");
		@Override
		protected void onPreExecute() {
			// showStr is empty, so the dialog is created with no message text.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(ZcActivity.this,showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
					// dismiss at the end of onPostExecute does not run on this path; the dialog
					// closes through its own cancel.
					checkcode.cancel(true);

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
		protected Boolean doInBackground(String... strings) {		
			try {				
				methodName = "TrueDXCheckCode";
				// The entered code is read and trimmed when the task runs, while the phone number
				// was fixed when the task was built.
				resultString = CallService.queryRemoteInfor3(methodName,
						zc_phoneyzm.getText().toString().trim(), yzsjhm);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"+ resultString);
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
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job1 = new JSONObject(resultString);
					returnCode = job1.getString("rescode");
					LogUtil.i("返回码：", returnCode);
							if (returnCode.equals("0")) {
								
								Toastutil.makeText(ZcActivity.this,"验证异常");
								
							} else if (returnCode.equals("1")){
								// On rescode 1, the space-stripped phone number goes to
								// ZcSzmmActivity under the extra key sjhm, which that screen reads
								// in onCreate.
								Intent intent2 = new Intent(ZcActivity.this,ZcSzmmActivity.class);	
								intent2.putExtra("sjhm", yzsjhm);
								startActivity(intent2);								
							}else if (returnCode.equals("2")){
								Toastutil.makeText(ZcActivity.this,"验证失败");							
							}else if (returnCode.equals("3")){
								Toastutil.makeText(ZcActivity.this,"验证码有效时间超时");								
							}else if (returnCode.equals("4")){
								Toastutil.makeText(ZcActivity.this,"手机号、验证码无效");								
							}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(ZcActivity.this,"验证异常");
				}
			}else{
				Toastutil.makeText(ZcActivity.this,"网络异常，请检查网络设置");
				
			}
		  // Runs after every result branch, including parse failures, so the dialog closes
		  // whenever onPostExecute runs.
		  cusproDialog.dismiss();	
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps onTick and onFinish from touching views after destroy.
		NetworkListener.mListeners.remove(this);
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			// Only a lost connection writes the shared flag here. A reconnect is just logged, so
			// this handler never sets the flag back to true.
			NTSMKApplication.mNetWorkState = false;
			if (sendmsg != null) {
				sendmsg.cancel(true);
			}
			if (checkcode != null) {
				checkcode.cancel(true);
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(this,"网络异常，请检查网络设置");
		} else {
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}

	}

	/**
	 * Locks the code button during the countdown and shows the seconds left; onTick repeats the
	 * lock on every tick.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millislnFuture, long countDownInterval) {
			super(millislnFuture, countDownInterval);// 参数：总共的时间，每次递减的幅度
		}

		@Override
		public void onFinish() {// 实现倒计时结束后要出发的事件
			getyzm.setText("重新获取验证码");
			getyzm.setClickable(true);
			getyzm.setTextColor(Color.WHITE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 实现倒计时进行时要出发的事件
			// Integer division truncates, so 59400 ms left shows as 59.
			getyzm.setText("重新获取验证码（" + millisUntilFinished / 1000 + "）");
			// 更改验证码按钮中显示的秒
			getyzm.setClickable(false);// 防止重复点击
			getyzm.setTextColor(Color.GRAY);// 更改显示的颜色

		}
	}

}
