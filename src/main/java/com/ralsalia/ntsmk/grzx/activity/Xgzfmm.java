/*
 * Runs the screen for changing a six-digit payment password. Tapping the code link starts a
 * 60-second TimeCount and a sendMessage task that asks the server to text a code to
 * ConstantUtils.SJHM. Submitting checks the fields locally, then runs TrueDXCheckCode, which
 * verifies the code while a progress dialog is shown. Only when that check returns "1" does it
 * start GetNewzfmmTask, which sends MD5 hashes of the old and new passwords and dismisses the same
 * dialog. The tasks and the listeners share the jmm/xmm fields, cusproDialog and time.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the focus listener of the input fields, so the format checks in
 * onFocusChange run as the user moves between them.
 */
public class Xgzfmm extends BaseActivity implements View.OnFocusChangeListener{

	RelativeLayout ntsmk_back;                       //返回
	TextView ntsmk_title;                           //显示标题
	EditText xgzfmm_jmm;                            //旧密码输入
	EditText xgzfmm_xmm;                            //新密码输入
	EditText xgzfmm_xmm2;                           //重新输入新密码
	EditText xgzfmm_yzm;                            //验证码输入
	TextView hqyzm;                                 //获取验证码
	Button xgzfmm_bn;                              //按钮

	private CustomProgressDialog cusproDialog;     //进度条类变量
	/**
	 * Created only from TrueDXCheckCode.onPostExecute, after the server has accepted the SMS code.
	 */
	private GetNewzfmmTask zfmmTask;               //任务变量
	/**
	 * These four strings are rewritten on every submit click and every focus change.
	 * GetNewzfmmTask reads jmm and xmm when it runs, so it sends whatever the fields last held.
	 */
	String jmm;                                   //旧密码
	String xmm;                                    //新密码
	String xmm2;                                   //重新输入的新密码
	String yzm;                                 //验证码
	/**
	 * Kept as a field because the dialog's cancel listener cancels the task through this
	 * reference.
	 */
	private TrueDXCheckCode CheckCode;              //验证验证码
	private sendMessage sendMessage;                //发送短信
	/**
	 * Stays null until the user first requests a code; every place that cancels it checks for null
	 * first.
	 */
	private TimeCount     time;                         //设置获取验证码时间间隔

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzx_aqgl_xgzfmm);

		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("修改N.支付密码");
		xgzfmm_jmm = (EditText) findViewById(R.id.xgzfmm_jmm);
		xgzfmm_xmm = (EditText) findViewById(R.id.xgzfmm_xmm);
		xgzfmm_xmm2 = (EditText) findViewById(R.id.xgzfmm_xmm2);
		xgzfmm_yzm = (EditText) findViewById(R.id.xgzfmm_phoneyzm);
		hqyzm = (TextView) findViewById (R.id.xgzfmm_hqyzm);
		xgzfmm_bn = (Button) findViewById(R.id.xgzfmm_bn);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId())
				{
					case R.id.ntsmk_back:
						onBackPressed();
						break;
					case R.id.xgzfmm_bn:     	                           		 //提交
						jmm = xgzfmm_jmm.getText().toString();
						xmm = xgzfmm_xmm.getText().toString();
						xmm2 = xgzfmm_xmm2.getText().toString();
						// Spaces are stripped, so "12 34 56" is submitted as "123456".
						yzm = xgzfmm_yzm.getText().toString ().replaceAll (" ", "");

						// The checks run in this order, and only the first failing one shows its
						// toast.
						if (jmm.equals("")) {
							Toastutil.makeText(Xgzfmm.this, "旧密码不能为空");
						}
						else if (xmm.equals("")) {
							Toastutil.makeText(Xgzfmm.this, "新密码不能为空");
						}
						else if (xmm2.equals("")) {
							Toastutil.makeText(Xgzfmm.this, "确认密码不能为空");
						}
						else if (yzm.equals(""))
						{
							Toastutil.makeText(Xgzfmm.this,"验证码不能为空");
						}
						else if(xmm.equals(jmm))      //对比新旧密码是否一致
						{
							xgzfmm_xmm.setText("");                 //清空新密码文本框
					        xgzfmm_xmm2.setText("");             //清空确认密码文本框
					        Toastutil.makeText(Xgzfmm.this, "新旧密码不能相同，请重新输入");
				        }
						else{
						if (!(xgzfmm_xmm.getText().toString().equals(xgzfmm_xmm2.getText().toString()))) {
							//若两次新密码不一致，则直接提示
							xgzfmm_xmm2.setText("");
							//清空确认密码文本框
							Toastutil.makeText(Xgzfmm.this, "两次新密码不一致");
						}
						else
						{
							// A fresh task object is built on each submit because an AsyncTask
							// instance can be executed only once.
							CheckCode = new TrueDXCheckCode();
							//执行手机验证码验证任务
							CheckCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
				     	 }
						break;
					case R.id.xgzfmm_hqyzm:
							// The timer starts before the SMS request is sent, so the link is
							// locked for 60 seconds whether or not sending succeeds.
							time = new TimeCount(60000,1000);
							time.start();
							sendMessage = new sendMessage();
							sendMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		xgzfmm_bn.setOnClickListener(listener);
		hqyzm.setOnClickListener(listener);
		xgzfmm_jmm.setOnFocusChangeListener(this);
		xgzfmm_xmm.setOnFocusChangeListener(this);
		xgzfmm_xmm2.setOnFocusChangeListener(this);
		xgzfmm_yzm.setOnFocusChangeListener(this);
	}

	//焦点变化时校验密码格式（6位数字）
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// All three fields are reread on each focus event, both gained and lost, whichever view
		// fired it. The code field has no case below, so it is never format-checked here.
		jmm = xgzfmm_jmm.getText().toString();
		xmm = xgzfmm_xmm.getText().toString();
		xmm2 = xgzfmm_xmm2.getText().toString();
		switch (v.getId())
		{
			case R.id.xgzfmm_jmm:
				// An empty field passes, so a blank box is not flagged. "12345" or "12a456" fails
				// [0-9]{6}, which clears the field and shows a toast.
				if (!jmm.matches ("[0-9]{6}") && !jmm.equals("")) {
					xgzfmm_jmm.setText ("");
					Toastutil.makeText(Xgzfmm.this, "旧密码应为6位数字，请重新输入");
				}
				break;
			case R.id.xgzfmm_xmm:
				if (!xmm.matches ("[0-9]{6}") && !xmm.equals("")) {
					xgzfmm_xmm.setText ("");
					Toastutil.makeText(Xgzfmm.this, "新密码应为6位数字，请重新输入");
				}
				break;
			case R.id.xgzfmm_xmm2:
				if (!xmm2.matches ("[0-9]{6}") && !xmm2.equals("")) {
					xgzfmm_xmm2.setText ("");
					Toastutil.makeText(Xgzfmm.this, "确认密码应为6位数字，请重新输入");
				}
				break;
		}
	}

	//获取手机的mac地址
	private String getMac() {
		// Runs a shell cat on the wlan0 address file and returns the first line read, trimmed. It
		// returns null when the command throws or prints nothing.
		String macSerial = null;
		String str = "";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// str starts as "" so the loop body runs at least once. It ends on the first non-null
			// line or when readLine returns null.
			for (; null != str; ) {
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
			if (pp != null) {
				// The child process is destroyed in finally, whether reading succeeded or failed.
				pp.destroy();
			}
		}
		return macSerial;
	}

	//后台方式执行获取验证码功能
	public class sendMessage extends AsyncTask<String, Void, Boolean>
	{
		String params = "";
		String resultString = "";
		String methodName = "";
		String sjhm = ConstantUtils.SJHM;
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				LogUtil.i("msg", ">>>>>>>Test para"+sjhm+">>"+getMac());
				// Builds the request body by string concatenation with unquoted keys; the values
				// are placed between quote characters without escaping.
				params = "{phone:"+		 		 //封装参数
						'"' + sjhm + '"' + ","+
						"type:"+		 		 //封装参数
						'"'+ "01"+ '"' + ","+
						"userIp:"+		 		 //封装参数
						'"'+ getMac()+ '"' + "}";
				methodName = "sendMessage";
				// resultString is set only when this call returns, and onPostExecute parses it
				// only when true was returned.
				resultString = CallService.sendMessage(methodName, params);
				LogUtil.i("resultstring", resultString);
			}catch(Exception e)
			{
				LogUtil.e("error", "发送手机验证码出现异常，异常原因：",e);
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// A false result, an unknown rescode and a parse error all end without any toast.
			if(result){
				try {
					JSONObject job = new JSONObject(resultString);
					//数据接收及解析
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);
					if(resCode.equals("0"))
					{
						Toastutil.makeText(Xgzfmm.this, "短信发送异常");
					} else if(resCode.equals("2"))
					{
						Toastutil.makeText(Xgzfmm.this, "短信发送失败");

					}else if(resCode.equals("1"))
					{
						Toastutil.makeText(Xgzfmm.this, "短信发送成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	//验证验证码成功，发送修改服务密码到服务端
	public class GetNewzfmmTask extends AsyncTask<String, Void, Boolean>
	{
		String params = "";
		String resultString = "";
		String oldzfmm;
		String newzfmm;
		String methodName = "";
		/**
		 * The UUID is read when the task object is constructed, not when it runs.
		 */
		String uuid = ConstantUtils.UUID;  //全局变量赋给uuid

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				//加密转换
				MD5two md = new MD5two ();
				// Both passwords are sent as upper-case MD5 hashes made with MD5two, not as plain
				// digits.
				oldzfmm = md.MD5upper (jmm);
				newzfmm = md.MD5upper (xmm);
				//封装请求参数
				params = "{uuid:"+		 	//封装参数
						'"' + uuid + '"' + "," +
						"oldPWD:"+		 		//封装参数
						'"'+ oldzfmm+ '"' + "," +
						"newPWD:"+		 		//封装参数
						'"'+ newzfmm+ '"' + "}";
				methodName = "changePWD";
				LogUtil.i("msg", ">>>>>>>Test para"+uuid);
				resultString = CallService.queryRemoteInforZF(methodName, params);
				LogUtil.i("resultstring", resultString);
			}
			catch(Exception e)
			{
				LogUtil.e("error", "修改服务密码出现异常，异常原因：",e);
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				try {
					JSONObject job = new JSONObject(resultString);
					// 数据接收及解析
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);
					// Every branch dismisses the dialog that TrueDXCheckCode showed and left open
					// for this task.
					if(resCode.equals("0"))
					{
						cusproDialog.dismiss();
						Toastutil.makeText(Xgzfmm.this, "系统异常");
					}else if(resCode.equals("2"))
					{
						cusproDialog.dismiss();
						Toastutil.makeText(Xgzfmm.this, "报文校验失败");

					}else if(resCode.equals("1"))
					{
						cusproDialog.dismiss();
						// rescodexx holds a JSON text that is parsed a second time. Its own
						// rescode ("0000", "3001"…) is separate from the outer "0"/"1"/"2".
						JSONObject array = new JSONObject(job.getString("rescodexx"));
						this.reflashView(array);
					}
				} catch (Exception e) {
					e.printStackTrace();
					cusproDialog.dismiss();
					Toastutil.makeText(Xgzfmm.this, "系统异常");
				}
			}else{
				cusproDialog.dismiss();
				Toastutil.makeText(Xgzfmm.this, "网络异常，请检查网络设置");
			}
		}
		/**
		 * For "0000" it shows the server's xymts message, stops the timer and leaves the screen.
		 * For 3001, 3002, 3004 and 3006 it only shows xymts, and any other code shows nothing.
		 */
		private void reflashView(JSONObject array) {
			try {
				String recode = array.getString("rescode");
				String xymts = array.getString("xymts");
				if(recode.equals("0000"))
				{
					Toastutil.makeText(Xgzfmm.this, xymts);
					if (time != null) {
						time.cancel();
					}
					onBackPressed();
				}else if(recode.equals("3002"))
				{
					Toastutil.makeText(Xgzfmm.this, xymts);
				}else if(recode.equals("3004"))
				{
					Toastutil.makeText(Xgzfmm.this, xymts);
				}else if(recode.equals("3001"))
				{
					Toastutil.makeText(Xgzfmm.this, xymts);
				}else if(recode.equals("3006"))
				{
					Toastutil.makeText(Xgzfmm.this, xymts);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//①发送请求，验证验证码是否正确
	public class TrueDXCheckCode extends AsyncTask<String,Void,Boolean>
	{
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		String sjhm = ConstantUtils.SJHM;
		String showStr = "加载中...";
		@Override
		protected void onPreExecute() {
			// The dialog is created once and then reused on later submits; only its cancel
			// listener and visibility are reset each time.
			if (cusproDialog == null) {
				// 初始化自定义等待框
				cusproDialog = new CustomProgressDialog(Xgzfmm.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels only the verification task held in CheckCode.
					CheckCode.cancel(true);
				}
			});
			if (!cusproDialog.isShowing()) {
				try {
					cusproDialog.show();
				} catch (Exception  e) {
					e.printStackTrace();
				}
			}

			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "TrueDXCheckCode";
				// The code is read from the EditText on the background thread, with the same space
				// stripping as the submit check.
				resultString = CallService.queryRemoteInfor3(methodName, xgzfmm_yzm.getText().toString ().replaceAll (" ", ""), sjhm);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"+resultString);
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
					LogUtil.i("msg", ">>>>>>>>>>>>"+result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：",returnCode);
					// For "1" the dialog stays up and GetNewzfmmTask takes over; each other listed
					// code dismisses it with its own message.
					if(returnCode.equals("0"))
					{
						cusproDialog.dismiss();
						Toastutil.makeText(Xgzfmm.this, "验证异常");
					}else if(returnCode.equals("1"))
					{
						zfmmTask = new GetNewzfmmTask();
						zfmmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else if(returnCode.equals("2"))
					{
						cusproDialog.dismiss();
						Toastutil.makeText(Xgzfmm.this, "验证码验证失败");
					} else if(returnCode.equals("3"))
					{
						cusproDialog.dismiss();
						Toastutil.makeText(Xgzfmm.this, "验证码有效时间超时");
					} else if(returnCode.equals("4"))
					{
						cusproDialog.dismiss();
						Toastutil.makeText(Xgzfmm.this, "手机号、验证码无效");
					}
				} catch (Exception e) {
					e.printStackTrace();
					cusproDialog.dismiss();
					Toastutil.makeText(Xgzfmm.this, "验证异常");
				}
			} else {
				cusproDialog.dismiss();
				Toastutil.makeText(Xgzfmm.this, "网络异常，请检查网络设置");
			}
		}

	}

	//返回键
	@Override
	public void onBackPressed() {
		// The timer is cancelled after leaving, so its ticks stop updating the code link once the
		// screen is closed.
		super.onBackPressed();
		if(time!=null){
			time.cancel();
		}
	}

	//设置验证码获取时间间隔
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick disables the link and shows whole seconds left, so 42500 ms remaining
			// reads "（42）".
			hqyzm.setClickable(false);
			hqyzm.setTextColor(Color.GRAY);
			hqyzm.setText("重新获取验证码（" + millisUntilFinished / 1000 + "）");
		}

		@Override
		public void onFinish(){
			hqyzm.setClickable(true);
			// Restores the link's clickability, text and colour, allowing another code request.
			hqyzm.setTextColor(Color.rgb (111,138,207));
			hqyzm.setText("重新获取验证码");
		}
	}

}
