/*
 * Second registration step: collects and confirms a password for the phone number passed in by
 * ZcActivity, then registers it with the server. checkRegist checks the two fields and the global
 * network flag before starting a ZcTask. The task shows the shared progress dialog and sends the
 * phone number with the processed confirmation password. On rescode 1 it opens DlActivity.
 * onNetChange cancels the running task and closes the dialog when the connection drops.
 */
package com.ralsalia.ntsmk.dl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.ClearEditText;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.json.JSONObject;

public class ZcSzmmActivity extends BaseActivity implements View.OnClickListener, NetworkListener.EventHandler{
	private ClearEditText zc_dlmm ;
	private LinearLayout zc_back;
	private Button zc_qd;
	private ClearEditText zc_zcsr;
	private String mobile;
	private TextView srmm,zcsr;
	private ZcTask zclog;
	private CustomProgressDialog cusproDialog;
	private String createtime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zc_szmm);
		NetworkListener.mListeners.add(this);
		// getExtras is null when the activity starts without extras, so callers must supply the
		// sjhm string, as ZcActivity does.
		Bundle bd = getIntent().getExtras();
		mobile = bd.getString("sjhm");
		this.initView();
	}
	
	// 设置密码 初始化
	private void initView() {
		zc_dlmm = (ClearEditText)findViewById(R.id.zc_dlmm);
		zc_zcsr = (ClearEditText)findViewById(R.id.zc_zcsr);
		srmm=(TextView)findViewById(R.id.srmm);
		zcsr=(TextView)findViewById(R.id.zcsr);
		zc_back = (LinearLayout) findViewById(R.id.zc_back);
		zc_qd = (Button) findViewById(R.id.zc_qd);
		zc_back.setOnClickListener(this);
		zc_dlmm.setOnClickListener(this);
		zc_zcsr.setOnClickListener(this);
		zc_qd.setOnClickListener(this);	
		testchinese(zc_dlmm);
		testchinese(zc_zcsr);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zc_back://注册返回
			onBackPressed();
			break;
		case R.id.zc_qd:
			checkRegist();
			break;
		default:
			break;
		}
	}
	private void checkRegist() {
		// Spaces are removed before checking, so "abcd 1234" counts as 8 characters and passes the
		// 8 to 16 length rule.
		String dlmm = zc_dlmm.getText().toString().replaceAll(" ", "");
		String zcsr = zc_zcsr.getText().toString().replaceAll(" ", "");
		// Checks run in order: both fields non-empty, each 8 to 16 characters, then equal. A field
		// that fails the length rule is cleared before the toast.
		if (TextUtils.isEmpty(dlmm)) {
			Toastutil.makeText(this,"密码不能为空");
			return;
		} else if (TextUtils.isEmpty(zcsr)) {
			Toastutil.makeText(this,"确认密码不能为空");
			return;
		}else if(!dlmm.equals("") && (dlmm.length()<8||dlmm.length()>16)){
			zc_dlmm.setText("");
			Toastutil.makeText(this,"密码为8-16位，请重新输入");
			return;
		}else if(!zcsr.equals("") && (zcsr.length()<8||zcsr.length()>16)){
			zc_zcsr.setText("");
			Toastutil.makeText(this,"密码为8-16位，请重新输入");
			return;
		}else if(!dlmm.equals(zcsr)) {
			Toastutil.makeText(this,"两次密码不一致");
			return;
			
		}else if(NTSMKApplication.mNetWorkState){
			zclog =new ZcTask();
			zclog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//注册异步
		}else {
			Toastutil.makeText(this,"网络异常，请检查网络设置");		
		}

	}

	/**
	 * 获取mac地址
	 * */	
	private String getMac() {
		// Returns the first trimmed line printed for wlan0, or null when nothing is printed or
		// reading fails.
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

	// 封装网络请求
	public class ZcTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode="";
		/**
		 * Used as the dialog message only when the dialog is first created, since later runs reuse
		 * it.
		 */
		private String showStr = "注册中...";
		String dlmm = zc_dlmm.getText().toString();
		/**
		 * Both values are read with their spaces kept when the task is built on the UI thread;
		 * only zcser is sent.
		 */
		String zcser = zc_zcsr.getText().toString();

		@Override
		protected void onPreExecute() {

			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(ZcSzmmActivity.this,
						showStr);

			}
			cusproDialog.setCancelable(true);
			// The listener, set again on each run, cancels whichever task zclog points to at that
			// moment.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (zclog != null) {
						zclog.cancel(true);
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
		protected Boolean doInBackground(String... strings) {
			try {
				MD5two md = new MD5two();// 加密
				// zcser is replaced by md.MD5's result, so the password sent is that value rather
				// than the typed text.
				zcser = md.MD5(zcser);
				methodName = "registerapp";
				// The arguments are the method name, phone number, processed password, createtime
				// and a fixed type of 01.
				resultString = CallService.ZcInfor1(methodName, mobile,
						zcser, createtime, "01");
				LogUtil.i("sa", mobile + "asd");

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
				JSONObject	job = new JSONObject(resultString);
				returnCode =job.getString("rescode");
				LogUtil.i("返回码：", returnCode);
				// On rescode 1, the login screen opens with DLfragid 1 and the sjhm value taken
				// from the response, not from this screen's mobile field.
				if (returnCode.equals("1")) {								
					Toastutil.makeText(ZcSzmmActivity.this,"注册成功");
					Intent intent1 = new Intent(ZcSzmmActivity.this, DlActivity.class);
					intent1.putExtra("DLfragid", "1");
					intent1.putExtra("sjhm",job.getString("sjhm") );
					startActivity(intent1);
				}else if (returnCode.equals("0")){							
					Toastutil.makeText(ZcSzmmActivity.this,"注册异常");			
				}else if (returnCode.equals("2")){							
					Toastutil.makeText(ZcSzmmActivity.this,"身份证号被注册");						
				}else if (returnCode.equals("4")){						
					Toastutil.makeText(ZcSzmmActivity.this,"手机号被注册");
				}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(ZcSzmmActivity.this,"注册异常");
				}
			} else {
				Toastutil.makeText(ZcSzmmActivity.this,"网络异常，请检查网络设置");
			}
			// Runs after success, parse errors and network failure alike; the null and showing
			// checks guard the dismiss.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	@Override
	protected void onDestroy() {
		// Removing the listener stops onNetChange from reaching a destroyed activity through the
		// static list.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			// A reconnect is only logged here, so this handler never sets the flag back to true.
			NTSMKApplication.mNetWorkState = false;
			if (zclog != null) {
				zclog.cancel(true);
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
	

}
