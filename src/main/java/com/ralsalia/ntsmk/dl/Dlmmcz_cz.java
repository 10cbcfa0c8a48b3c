/*
 * Resets a login password using a phone number and an SMS code. The code button checks the phone
 * number, starts a 60-second countdown that locks the button, and sends an SMS request in the
 * background. The submit button checks all the fields, then chains three background tasks: an
 * identity check on the phone, SMS code verification, and the reset itself. Each task starts the
 * next only when the server's rescode is "1". One shared progress dialog is shown by the first
 * task and closed through qudhk. A network-loss event cancels the chained tasks and closes the
 * dialog.
 */
package com.ralsalia.ntsmk.dl;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * onCreate registers the activity in NetworkListener.mListeners, and onDestroy removes it. The
 * xmm1, xmm2, yzm and numphone fields hold the last values read by the focus and click handlers.
 */
public class Dlmmcz_cz extends BaseActivity implements
		OnFocusChangeListener, NetworkListener.EventHandler {
	RelativeLayout ntsmk_back;
	TextView ntsmk_title, dlmmcz_hqyzm;
	private  Button dlmmcz_cz_wc;
	private  EditText dlmmcz_yz_sjh;
	private String xmm1, xmm2, yzm, numphone;
	private  EditText dlmmcz_sryzm, dlmmcz_cz_xmm1,
			dlmmcz_cz_xmm2;
	/**
	 * These task references are kept so that onNetChange can cancel whichever chained step is
	 * still running.
	 */
	private DlmmczTask mmczTask;
	private CzmmsfyzTask czsfyzTask;
	private sendMessage sendMessage;
	private CustomProgressDialog cusproDialog;
	private TimeCount time;
	private TrueDXCheckCode CheckCode;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlmmcz_cz);
		/**
		 * 网络状态的监听
		 */
		NetworkListener.mListeners.add(this);
		dlmmcz_yz_sjh = (EditText) findViewById(R.id.dlmmcz_yz_sjh);
		dlmmcz_cz_xmm1 = (EditText) findViewById(R.id.dlmmcz_cz_xmm1);
		dlmmcz_cz_xmm2 = (EditText) findViewById(R.id.dlmmcz_cz_xmm2);
		dlmmcz_sryzm = (EditText) findViewById(R.id.dlmmcz_sryzm);
		dlmmcz_hqyzm=(TextView) findViewById(R.id.dlmmcz_hqyzm);
		dlmmcz_cz_wc=(Button) findViewById(R.id.dlmmcz_cz_wc);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title=(TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("重置登录密码");
		//过滤中文
		testchinese(dlmmcz_cz_xmm1);
		testchinese(dlmmcz_cz_xmm2);
		OnClickListener listener=new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dlmmcz_cz_wc:
					checkRegist();
					break;
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.dlmmcz_hqyzm:
					// Spaces are stripped before checking, so "138 1234 5678" is checked as
					// "13812345678". An invalid number clears the field and no SMS is sent.
					String sjhm1 = dlmmcz_yz_sjh.getText().toString()
					.replaceAll(" ", "");
					if (TextUtils.isEmpty(sjhm1)) {
						Toastutil.makeText(Dlmmcz_cz.this, "手机号码不能为空");
					} else if (!isMobileNO(sjhm1) && !sjhm1.equals("")) {
						dlmmcz_yz_sjh.setText("");
						Toastutil.makeText(Dlmmcz_cz.this, "手机号格式不正确，请重新输入");
					}else{
					// The timer starts before the SMS request, so its ticks keep the code button
					// unclickable for 60000 ms even if the send then fails.
					time = new TimeCount(60000, 1000);
					time.start();
					sendMessage = new sendMessage();
					sendMessage
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;
				default:
					break;
				}
				
			}
			// Checks run in a fixed order, and the first failure shows one toast and stops.
			// Password lengths must be 8 to 16 after trimming: "abc1234" (7 chars) clears the
			// field, while "abc12345" passes. The code is checked for emptiness before the confirm
			// length, and a mismatch clears only the confirm field.
			private void checkRegist() {
				numphone = dlmmcz_yz_sjh.getText().toString()
				.replaceAll(" ", "");
				xmm1 = dlmmcz_cz_xmm1.getText().toString().trim();
				xmm2 = dlmmcz_cz_xmm2.getText().toString().trim();
				yzm = dlmmcz_sryzm.getText().toString().replaceAll(
						" ", "");
				if (TextUtils.isEmpty(numphone)) {
					Toastutil.makeText(Dlmmcz_cz.this, "手机号码不能为空");
				} else if (!isMobileNO(numphone) && !numphone.equals("")) {
					dlmmcz_yz_sjh.setText("");
					Toastutil.makeText(Dlmmcz_cz.this, "手机号格式不正确，请重新输入");
				} else if (TextUtils.isEmpty(xmm1)) {
					Toastutil.makeText(Dlmmcz_cz.this, "新密码不能为空");
				} else if (!xmm1.equals("")
						&& (xmm1.length() < 8 || xmm1.length() > 16)) {
					dlmmcz_cz_xmm1.setText("");
					Toastutil.makeText(Dlmmcz_cz.this, "新密码应为8-16位，请重新输入");
				} else if (TextUtils.isEmpty(xmm2)) {
					Toastutil.makeText(Dlmmcz_cz.this, "确认密码不能为空");
				} else if (TextUtils.isEmpty(yzm)) {
					Toastutil.makeText(Dlmmcz_cz.this, "验证码不能为空");
				} else if (!xmm2.equals("")
						&& (xmm2.length() < 8 || xmm2.length() > 16)) {
					dlmmcz_cz_xmm2.setText("");
					Toastutil.makeText(Dlmmcz_cz.this, "确认密码应为8-16位，请重新输入");
				} else if (!xmm2.equals(xmm1)) {
					Toastutil.makeText(Dlmmcz_cz.this, "两次新密码不一致");
					dlmmcz_cz_xmm2.setText("");
				} else {
					// The chain starts only while the cached network flag is true. onNetChange
					// sets this flag to false on disconnect.
					if (NTSMKApplication.mNetWorkState) {
						getsfyz();						
					} else {
						Toastutil.makeText(Dlmmcz_cz.this, "网络异常，请检查网络设置");
					}
				}
			}
			
		};
		dlmmcz_cz_wc.setOnClickListener(listener);
		ntsmk_back.setOnClickListener(listener);
		dlmmcz_hqyzm.setOnClickListener(listener);
		// onFocusChange ignores hasFocus, so these checks run both when a field gains focus and
		// when it loses it.
		dlmmcz_cz_xmm1.setOnFocusChangeListener(this);
		dlmmcz_cz_xmm2.setOnFocusChangeListener(this);
		dlmmcz_yz_sjh.setOnFocusChangeListener(this);
	}
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.dlmmcz_cz_xmm1:
			xmm1 = dlmmcz_cz_xmm1.getText().toString().trim();
			if (!xmm1.equals("") && (xmm1.length() < 8 || xmm1.length() > 16)) {
				dlmmcz_cz_xmm1.setText("");
				Toastutil.makeText(Dlmmcz_cz.this, "新密码应为8-16位，请重新输入");
			}
			break;
		case R.id.dlmmcz_cz_xmm2:
			xmm2 = dlmmcz_cz_xmm2.getText().toString().trim();
			if (!xmm2.equals("") && (xmm2.length() < 8 || xmm2.length() > 16)) {
				dlmmcz_cz_xmm2.setText("");
				Toastutil.makeText(Dlmmcz_cz.this, "确认密码应为8-16位，请重新输入");
			}
			break;
		case R.id.dlmmcz_yz_sjh:
			numphone = dlmmcz_yz_sjh.getText().toString().replaceAll(" ", "");
			if (!isMobileNO(numphone) && !numphone.equals("")) {
				dlmmcz_yz_sjh.setText("");
				Toastutil.makeText(Dlmmcz_cz.this, "手机号格式不正确，请重新输入");
			}
			break;
		default:
			break;
		}
	
	}
	// 判断手机格式是否正确
	public boolean isMobileNO(String mobiles) {
		// The pattern matches exactly 11 digits: a leading 1, a second digit from 3 to 9, then
		// nine more digits. For example, "13812345678" matches but "12812345678" does not. The
		// pattern is compiled again on each call.
		Pattern p = Pattern
				.compile("^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * 正则表达式验证身份证是否合理
	 */
	public boolean personIdValidation(String idcard) {
		// There are three accepted forms: 17 digits followed by an uppercase X, 15 digits with a
		// two-digit year, and 18 digits. Each form requires a first digit from 1 to 8, a month
		// from 01 to 12 and a day from 01 to 31, for any month.
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
		String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
		String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
		return idcard.matches(regx) || idcard.matches(reg1)
				|| idcard.matches(regex);

	}
	// 判断密码格式是否正确
	public boolean isPwdNO(String pwd) {
		// Accepts 6 to 16 letters or digits, and the two lookaheads reject strings made only of
		// digits or only of letters. For example, "abc123" passes but "123456" and "abcdef" fail.
		Pattern p = Pattern
				.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}

	/**
	 * 验证身份是否存在
	 */
	private void getsfyz() {
		// The thread-pool executor lets this task run alongside the other tasks instead of queuing
		// behind them on the serial default executor.
		czsfyzTask = new CzmmsfyzTask();
		czsfyzTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 验证验证码是否正确
	 */
	public class TrueDXCheckCode extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "TrueDXCheckCode";
				resultString = CallService.queryRemoteInfor3(methodName, dlmmcz_sryzm.getText().toString().replaceAll(" ", ""),
						dlmmcz_yz_sjh.getText().toString().replaceAll(" ", ""));
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only rescode "1" moves on to the reset task, and the progress dialog stays up for
			// it. Codes 0, 2, 3 and 4 each show their own message and dismiss the dialog, and so
			// does unparsable JSON.
			if (result) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject jsonObject = new JSONObject(resultString);
					returnCode = jsonObject.getString("rescode");
					LogUtil.i("验证返回码：", returnCode);
					if(returnCode.equals("0")){
						Toastutil.makeText(Dlmmcz_cz.this, "验证异常");
						qudhk();
					}else if(returnCode.equals("1")){
						//验证码验证通过
						mmczTask = new DlmmczTask();
						mmczTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else if(returnCode.equals("2")){
						Toastutil.makeText(Dlmmcz_cz.this, "验证码验证失败");
						qudhk();
					}else if(returnCode.equals("3")){
						Toastutil.makeText(Dlmmcz_cz.this, "验证码有效时间超时");
						qudhk();
					}else if(returnCode.equals("4")){
						Toastutil.makeText(Dlmmcz_cz.this, "手机号、验证码无效");
						qudhk();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Dlmmcz_cz.this, "验证异常");
					qudhk();
				}

			} else {
				qudhk();
				Toastutil.makeText(Dlmmcz_cz.this, "网络异常，请检查网络设置");
			}
		}
	}
	/**
	 * This is the first step of the chain. Its onPreExecute shows the shared dialog before the
	 * background call starts.
	 */
	public class CzmmsfyzTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";
		@Override
		protected void onPreExecute() {
			// The dialog is built once and reused. The cancel listener is reattached on each run
			// and cancels only the task currently held in czsfyzTask.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Dlmmcz_cz.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					czsfyzTask.cancel(true);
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
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "initResetUserPwd";
				// Sends the phone number with an empty second argument.
				resultString = CallService.queryRemoteInfor3(methodName,"",dlmmcz_yz_sjh.getText().toString().replaceAll(" ", ""));
				LogUtil.i("resultstring", resultString);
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
					JSONObject jsonObject = new JSONObject(resultString);
					String resCode = jsonObject.getString("rescode");
					LogUtil.i("身份验证响应码",resCode);
					// Rescode "0" ends the chain with a failure toast, and "1" hands over to SMS
					// code verification.
					if (resCode.equals("0")) {
						Toastutil.makeText(Dlmmcz_cz.this, "身份校验失败");
						qudhk();
					} else if(resCode.equals("1")){
						CheckCode = new TrueDXCheckCode();
						CheckCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Dlmmcz_cz.this, "身份校验失败");
					qudhk();
				}
			} else {
				qudhk();
				Toastutil.makeText(Dlmmcz_cz.this, "网络异常，请检查网络设置");
			}
		}

	}

	/**
	 * Runs cat on the wlan0 sysfs address file and returns its first line, trimmed. The result is
	 * null if there is no line or an IOException occurs, and the process is destroyed in every
	 * case. The loop starts with line as "" only so that the first read happens.
	 */
	private String getMac() {
		String macSerial = null;
		String line = "";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (; null != line;) {
				line = input.readLine();
				if (line != null) {
					macSerial = line.trim();
					break;
				}
			}
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (pp != null) {
				pp.destroy();
			}
		}
		return macSerial;
	}

	@Override
	protected void onDestroy() {
		// Removing the listener stops network events from reaching this destroyed activity.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	/**
	 * Cancelling the countdown stops its ticks from updating the code button after the screen is
	 * left.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (time != null) {
			time.cancel();
		}
	}

	/**
	 * Each tick shows the remaining whole seconds using integer division: for example, 45300 ms
	 * left shows "（45）".
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickability and colour that onTick changed.
			dlmmcz_hqyzm.setClickable(true);
			dlmmcz_hqyzm.setTextColor(Color.rgb(
					111, 138, 207));
			dlmmcz_hqyzm.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			dlmmcz_hqyzm.setClickable(false);
			dlmmcz_hqyzm
					.setTextColor(Color.GRAY);
			dlmmcz_hqyzm.setText("重新获取验证码"
					+ "（" + millisUntilFinished / 1000 + "）");
		}
	}

	// 重置登录密码
	public class DlmmczTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String xmm;
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				MD5two md = new MD5two();
				xmm = md.MD5(dlmmcz_cz_xmm2.getText().toString());
				methodName = "resetUserPwdAPP";
				resultString = CallService.queryRemoteInfor3(methodName, dlmmcz_yz_sjh.getText().toString().trim(), xmm);

				LogUtil.i("resultstring", resultString);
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
					JSONObject jsonObject = new JSONObject(resultString);
					String resCode = jsonObject.getString("rescode");
					LogUtil.i("响应码", resCode);
					if (resCode.equals("0")) {
						Toastutil.makeText(Dlmmcz_cz.this, "重置失败");
					} else if (resCode.equals("1")) {
						Toastutil.makeText(Dlmmcz_cz.this, "重置成功");
						Intent intent3 = new Intent(Dlmmcz_cz.this,
								DlActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
						// DlActivity instance in the task before showing it.
						intent3.setFlags(intent3.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent3);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The dialog is dismissed after every outcome of the reset, including errors.
			qudhk();

		};
	};


	// 发送验证码
	public class sendMessage extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * This initializer runs in the constructor on the UI thread, so the number is captured
		 * when the button is clicked.
		 */
		String sjhm = dlmmcz_yz_sjh.getText().toString()
				.replaceAll(" ", "");

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				LogUtil.i("msg", ">>>>>>>Test para" + sjhm + ">>" + getMac());
				// The parameter string is built by concatenation with unquoted keys and type "01".
				// If getMac returns null, userIp becomes the text "null".
				params = "{phone:\"" + sjhm + "\",type:\"01\"" + ",userIp:\""
						+ getMac() + "\"}";
				methodName = "sendMessage";
				resultString = CallService.sendMessage(methodName, params);

				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				LogUtil.e("error", "发送手机验证码出现异常，异常原因：", e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result (an exception) shows nothing. The countdown keeps running whatever
			// the outcome.
			if (result) {
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					String resCode = jsonObject.getString("rescode");
					LogUtil.i("发送响应码", resCode);

					if (resCode.equals("0")) {
										Toastutil.makeText(Dlmmcz_cz.this, "短信发送异常");
					} else if (resCode.equals("2")) {
										Toastutil.makeText(Dlmmcz_cz.this, "短信发送失败");
					} else if (resCode.equals("1")) {
											Toastutil.makeText(Dlmmcz_cz.this, "短信发送成功");
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		}
	}
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (czsfyzTask != null) {
				czsfyzTask.cancel(true);
			}
			if(CheckCode != null){
				CheckCode.cancel(true);
			}
			if (mmczTask != null) {
				mmczTask.cancel(true);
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
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}
	public void qudhk() {
		// The null check is needed because the dialog exists only after the identity task's
		// onPreExecute has run. Exceptions from dismiss are caught and printed.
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
