/*
 * Collects an ID card number and a mobile number, checks both locally, and asks a remote service
 * whether they belong together before opening the password reset screen. Clicking the next button
 * runs getCzpwd, which cleans and checks the fields in order. It then calls getsfyz, which starts
 * CzmmsfyzTask on the thread pool. That task's onPostExecute reads "rescode": on "1" it starts
 * Dlmmcz_cz with the ID card, and on "0" it shows a failure toast. The idcard and numphone fields
 * are shared by the click handler, the focus listener and the background task.
 */
package com.ralsalia.ntsmk.dl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Dlmmcz_yz extends BaseActivity implements View.OnFocusChangeListener {
	private EditText dlmmcz_yz_sfzh;
	private EditText dlmmcz_yz_sjh;
	private Button dlmmcz_yz_xyb;
	/**
	 * Set by getCzpwd (spaces removed, upper-cased) and by onFocusChange (trimmed only), then read
	 * by the background task and the next-screen intent.
	 */
	private String idcard;
	private String numphone;
	/**
	 * Kept so getsfyz can refuse to start a second request while one is still pending or running.
	 */
	private CzmmsfyzTask czsfyzTask;
	
	RelativeLayout ntsmk_back;
	TextView ntsmk_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlmmcz_yz);
		dlmmcz_yz_sfzh = (EditText) this.findViewById(R.id.dlmmcz_yz_sfzh);
		dlmmcz_yz_sjh = (EditText) this.findViewById(R.id.dlmmcz_yz_sjh);
		dlmmcz_yz_xyb = (Button) this.findViewById(R.id.dlmmcz_yz_xyb);
		ntsmk_back = (RelativeLayout)findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView)findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("身份验证");
		
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dlmmcz_yz_xyb:
					getCzpwd();
					break;
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				default:
					break;
				}
			}
			private void getCzpwd() {
				// Upper-casing turns a trailing x into X, so "11010519491231002x" becomes
				// "11010519491231002X", which regx accepts.
				idcard = dlmmcz_yz_sfzh.getText().toString().replaceAll(" ", "").toUpperCase();
				numphone = dlmmcz_yz_sjh.getText().toString().replaceAll(" ", "");
				if(TextUtils.isEmpty(idcard)){
					Toastutil.makeText(Dlmmcz_yz.this, "身份证号不能为空");
					return;
				}
				if(!personIdValidation(idcard)){
					Toastutil.makeText(Dlmmcz_yz.this, "身份证号格式不正确，请重新输入");
					return;
				}
				if(TextUtils.isEmpty(numphone)){
					Toastutil.makeText(Dlmmcz_yz.this, "手机号码不能为空");
					return;
				}
				// The empty case already returned above, so only the format check decides here,
				// and a bad number also clears the field.
				if (!isMobileNO(numphone)&&!numphone.equals("")) {
					dlmmcz_yz_sjh.setText("");
					Toastutil.makeText(Dlmmcz_yz.this, "手机号格式不正确，请重新输入");
				}else {
					getsfyz();
				}
			}
		};
		dlmmcz_yz_xyb.setOnClickListener(listener);
		ntsmk_back.setOnClickListener(listener);
		dlmmcz_yz_sfzh.setOnFocusChangeListener(this);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs on both gaining and losing focus, since hasFocus is not checked; empty text is left
		// alone so an untouched field shows no error.
		switch (v.getId()){
		case R.id.dlmmcz_yz_sfzh:
			idcard = dlmmcz_yz_sfzh.getText().toString().trim();
			if(!personIdValidation(idcard)&&!idcard.equals("")){
				dlmmcz_yz_sfzh.setText("");
				Toastutil.makeText(this, "身份证号格式不正确，请重新输入");
			}
			
			break;
		default:
			break;
		}
	}

	 public boolean isMobileNO(String mobiles) {  
	        // Eleven digits, starting with 1 and then 3 to 9; "13812345678" matches.
	        Pattern p = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$"); 
	        Matcher m = p.matcher(mobiles);  
	        return m.matches();  
	    }  
	/**
	 * 15位和18位身份证号码的正则表达式
	 */
	public boolean personIdValidation(String idcard) {
		//身份证正则表达式(18位，末位为X)
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}[Xx]";  
		//身份证正则表达式(15位)
		String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";  
		//身份证正则表达式(18位)  
		String regex="[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";  
		// Accepts 15 digits with a two-digit year, or 18 characters with a birth year from 1900 to
		// 2099 and a last character that is a digit, X or x.
		if(idcard.matches(regx)||idcard.matches(reg1)||idcard.matches(regex)){
			// For example "110105491231002" is accepted through reg1 as area 110105, year 49,
			// month 12, day 31 and sequence 002.
			return true;
		}else{
			return false;
		}
	}

	private void getsfyz() {
		// Returns quietly while a previous task is PENDING or RUNNING, so repeated taps send only
		// one request.
		if (czsfyzTask != null && czsfyzTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		czsfyzTask = new CzmmsfyzTask();
		
		// executeOnExecutor runs this task on the shared pool rather than on the serial default
		// executor.
		czsfyzTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public class CzmmsfyzTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				methodName = "initResetUserPwd";
				// The request sends both values as checked by getCzpwd, with spaces removed.
				resultString = CallService.queryRemoteInfor3(methodName, idcard, numphone);
				LogUtil.i("resultstring", resultString);

			} catch (Exception e) {
				e.printStackTrace();
				// False makes onPostExecute show an error message to the user.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				try {
					JSONObject jsobj = new JSONObject(resultString);
					// getString throws when rescode is absent; the catch below then only prints
					// the stack trace and the user sees nothing.
					String state_status = jsobj.getString("rescode");
					LogUtil.i("响应码", state_status);

					if (state_status.equals("0")) {
						Toastutil.makeText(Dlmmcz_yz.this, "校验失败");

					} else {
						// Codes other than "0" and "1" fall through with no message and no
						// navigation.
						if (state_status.equals("1")) {
							Intent intent3 = new Intent(Dlmmcz_yz.this,
									Dlmmcz_cz.class);
							// The ID card is passed as the space-stripped copy that was validated.
							intent3.putExtra("idcard",
									idcard);
							startActivity(intent3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Reached when queryRemoteInfor3 threw in doInBackground.
				Toastutil.makeText(Dlmmcz_yz.this, "网络异常，请稍后重试");
			}

		};
	}
	
		
	}
