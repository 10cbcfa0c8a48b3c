/*
 * Registration screen that collects an ID number, phone number, password (typed twice) and SMS
 * code, then registers the user with a remote service. Tapping the code button checks the phone
 * number, starts a 60-second countdown on the button and runs sendMessage to request an SMS.
 * Tapping register runs checkRegist, which validates the form and starts TrueDXCheckCode; ZcTask
 * starts only when that check returns rescode "1", and it submits the hashed password and opens Dl
 * on success. TrueDXCheckCode shows the shared progress dialog, ZcTask dismisses it, and
 * onNetChange cancels all three tasks when the connection drops.
 */
package com.ralsalia.ntsmk.dl;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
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
import com.ralsalia.ntsmk.util.IdCardValidationUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.ClearEditText;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Also receives network state changes as a NetworkListener.EventHandler. It is added to
 * NetworkListener.mListeners in onCreate and removed in onDestroy.
 */
public class Zc extends BaseActivity implements View.OnClickListener, NetworkListener.EventHandler{
	
	private ClearEditText zc_sfzh;//身份证号
	private ClearEditText zc_sjhm;//手机号码
	private ClearEditText zc_mm1;//第一次密码
	private ClearEditText zc_mm2;//第二次密码
	private ClearEditText zc_phoneyzm;//手机验证码
	private Button zc;

	private TextView getyzm;
	private LinearLayout zc_back;//返回
	/**
	 * A new timer is created on each code request. It is cancelled on back and in onDestroy so its
	 * callbacks stop updating the button once the screen is left.
	 */
	private TimeCount time;//计时器
	/**
	 * These task references are kept so that onNetChange and the dialog's cancel listener can
	 * cancel them. They stay null until each task first runs.
	 */
	private sendMessage sendmsg;
	private TrueDXCheckCode checkcode;
	private ZcTask zclog;
	/**
	 * Passed to CallService.ZcInfor along with the registration fields in ZcTask.
	 */
	private String yzm1;//验证码
	private String scsj1;//生成时间
	
	//进度条提示框
	private CustomProgressDialog cusproDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zc);
		//注册网络状态监听
		NetworkListener.mListeners.add(this);
		initView();
	}
	
	
	/**
	  * 判断手机号码是否合理
	  * @param mobiles
	  */
	public boolean isMobileNO(String mobiles) {
		//第一位为1，第二位为3、4、5、7、8中的一个，后面是9位数字
		String telRegex = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";
		// The pattern needs exactly 11 digits: a 1, a second digit from 3 to 9, then 8 more
		// digits. So 13812345678 matches, while 12812345678 or any 10-digit number fails, because
		// matches() tests the whole string.
		Pattern p = Pattern.compile(telRegex);
		 Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	//判断身份证格式
	public boolean personIdValidation(String idcard) {
	        // Together the three patterns accept 15 digits, 18 digits, or 17 digits followed by an
	        // uppercase X. Both 18-character forms require a year of 19xx or 20xx, a month from 01
	        // to 12 and a day from 01 to 31.
	        String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";//18位
	        String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";//15位
	        String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";//18位
	        if (idcard.matches(regx) || idcard.matches(reg1) || idcard.matches(regex)) {
	            return true;
	        }
	        return false;
	    }
	
	 /**
	   * 初始化控件
	   */
	private void initView() {
		// These lookups depend on setContentView(R.layout.zc) having run first in onCreate.
		zc_sfzh = (ClearEditText) findViewById(R.id.zc_sfzh);
		zc_sjhm = (ClearEditText) findViewById(R.id.zc_sjhm);
		zc_mm1 = (ClearEditText) findViewById(R.id.zc_mm1);
		zc_mm2 = (ClearEditText) findViewById(R.id.zc_mm2);
		zc_phoneyzm = (ClearEditText) findViewById(R.id.zc_phoneyzm);
		getyzm = (TextView) findViewById(R.id.yzm);
		zc_back = (LinearLayout) findViewById(R.id.zc_back);
		zc = (Button) findViewById(R.id.zc_bn);
		
		
		// All three clickable views share onClick, which dispatches on the view id.
		zc_back.setOnClickListener(Zc.this);
		zc.setOnClickListener(Zc.this);
		getyzm.setOnClickListener(Zc.this);
	}

	@Override
	public void onClick(View v) {
		
			switch (v.getId()) {
			//返回 
			case R.id.zc_back:
				//取消计时器
				if (time != null) {
					time.cancel();
				}
				onBackPressed();//点击系统提供的返回键返回
				break;
			 //注册
			case R.id.zc_bn:
				//注册操作
				checkRegist();
				break;
				
				
			case R.id.yzm:
				
				// Spaces are stripped before validation, so "138 1234 5678" is checked as
				// 13812345678.
				String sjhm = zc_sjhm.getText().toString().replaceAll(" ", "");
				if (TextUtils.isEmpty(sjhm)) {
					Toastutil.makeText(this, "手机号码不能为空");
					return;
				}
				if (!isMobileNO(sjhm) && !sjhm.equals("")) {
					//判断手机号
					zc_sjhm.setText("");
					Toastutil.makeText(this, "手机号格式不正确，请重新输入");
					return ;
				}
				
				// The timer runs 60000 ms with 1000 ms ticks. During that time onTick keeps the
				// button unclickable, and onFinish makes it clickable again.
				time = new TimeCount(60000, 1000);
				//计时器开始
				time.start();
				// The phone number is read when the task is constructed, on the main thread. The
				// request itself runs on the thread pool, so it can overlap other tasks.
				sendmsg = new sendMessage();
				sendmsg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				break;
				
				
			default:
				break;
			}
		
	}
	
	//判断注册时输入信息是否正确
	private void checkRegist() {
		// Spaces are stripped from the ID, phone and code, but the passwords are kept as typed, so
		// a space counts toward the 8-16 length.
		String sfzh = zc_sfzh.getText().toString().replaceAll(" ", "");//身份证号
		String sjhm = zc_sjhm.getText().toString().replaceAll(" ", "");//手机号码
		String pwd = zc_mm1.getText().toString();//第一次密码
		String pwd2 = zc_mm2.getText().toString();//第二次密码
		String c_phoneyzmtext = zc_phoneyzm.getText().toString().replaceAll(" ", "");//手机验证码
		
		
		
			// The checks run in order and stop at the first failure: empty fields, then
			// IdCardValidationUtils (which reports success as the string "true"), then phone
			// format, then each password's length, then whether the two match. TrueDXCheckCode
			// starts only when every check passes and the app-wide network flag is set.
			if (TextUtils.isEmpty(sfzh)) {
				Toastutil.makeText(this, "身份证号不能为空");
				return;
			}else if (TextUtils.isEmpty(sjhm)) {
				Toastutil.makeText(this, "手机号码不能为空");
				return;
			}else if (TextUtils.isEmpty(pwd)) {
				Toastutil.makeText(this, "密码不能为空");
				return;
			}else if (TextUtils.isEmpty(pwd2)) {
				Toastutil.makeText(this, "确认密码不能为空");
				return;
			}else if (TextUtils.isEmpty(c_phoneyzmtext)) {
				Toastutil.makeText(this, "验证码不能为空");
				return;
			}else if (!sfzh.equals("")) {
				try {
					if (IdCardValidationUtils.IDCardValidate(sfzh).equals("true")) {
						if (!isMobileNO(sjhm) && !sjhm.equals("")) {
							//判断手机号
							zc_sjhm.setText("");
							Toastutil.makeText(this, "手机号格式不正确，请重新输入");
							return ;
						}else if (!pwd.equals("") && (pwd.length()<8 || pwd.length()>16) ) {
							//判断第一次密码格式是否正确
							zc_mm1.setText("");
							Toastutil.makeText(this, "密码为8-16位，请重新输入");
							return ;
							
							//判断第二次密码格式是否正确
						}else if (!pwd2.equals("") && (pwd2.length() < 8 || pwd2.length() > 16) ) {
							zc_mm2.setText("");
							Toastutil.makeText(this, "密码为8-16位，请重新输入");
							return ;
						}else if (!pwd.equals(pwd2)) {
							//两次密码不一致
							Toastutil.makeText(this, "两次密码不一致");
							return;
						}else{
							//检查网络，再执行提交
							if (NTSMKApplication.mNetWorkState) {
								checkcode = new TrueDXCheckCode();
								checkcode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}else{
								Toastutil.makeText(this, "网络异常，请检查网络设置");
							}
						}
					}else{
					//身份证证号格式不正确，请重新输入
						zc_sfzh.setText("");
						Toastutil.makeText(Zc.this, "身份证格式不正确，请重新输入");
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			
			}
	
	}

	
			/**
	    	 * 注册实现类 
	    	 */
	    	public class ZcTask extends AsyncTask<String, Void, Boolean>{
	    		
	    		String params = "";
	    		String resultString = "";
	    		String methodName = "";
	    		String returnCode = "";
	    		
	    		/**
	    		 * These initializers run when the task is constructed, on the main thread inside
	    		 * TrueDXCheckCode.onPostExecute. The submission therefore uses the form values at
	    		 * that moment.
	    		 */
	    		String sfzh = zc_sfzh.getText().toString().replaceAll(" ", "");//身份证号码
	    		String phonenum = zc_sjhm.getText().toString().replaceAll(" ", "");//手机号码
	    		String yhmm = zc_mm1.getText().toString();//用户密码
	    		
	    		
	    		@Override
	    		protected Boolean doInBackground(String... params) {
	    			//远端注册
	    			try {
	    				
	    				// The password is replaced by its MD5 form before sending. It goes out
	    				// with method "register", type "01", the ID, the phone, yzm1 and scsj1.
	    				MD5two md = new MD5two();
	    				yhmm=md.MD5(yhmm);
	    				methodName = "register";//register
	    				resultString = CallService.ZcInfor(methodName, sfzh, phonenum, yhmm,yzm1,scsj1,"01");
	    						
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including a failed call, returns false, and onPostExecute
						// reports that as a network error.
						return false;
						
					}
	    			return true;
	    			
	    		}
	    		
	    		@Override
	    		protected void onPostExecute(Boolean result) {
	    			if (result) {
	    				
	    				try {
	    					
	    						// rescode "1" means success, "0" an error, "2" the ID is already
	    						// registered and "4" the phone is already registered. Code "3" and
	    						// unknown codes show nothing. Bad JSON or a missing key throws and
	    						// is reported as a registration error.
	    						JSONObject job = new JSONObject(resultString);
	    						returnCode = job.getString("rescode");//返回码
	    						LogUtil.i("返回码：", returnCode);
	    						String sfzh;
	    						
	    					if(returnCode.equals("1")){
	    						sfzh = job.getString("sfzh");//身份证号
	    						Toastutil.makeText(Zc.this, "注册成功");
			    				// Dl is opened with DLfragid "1" and the phone number taken from
			    				// the response, not from the form.
			    				Intent intent2 = new Intent(Zc.this,Dl.class);
			    				intent2.putExtra("DLfragid", "1");
			    				intent2.putExtra("sjhm", job.getString("sjhm"));
			    				startActivity(intent2);
						}else if(returnCode.equals("0")){
							Toastutil.makeText(Zc.this, "注册异常");
						}else if(returnCode.equals("2")){
							Toastutil.makeText(Zc.this, "身份证号被注册");
						}else if(returnCode.equals("3")){
							//不提示
						}else if(returnCode.equals("4")){
							Toastutil.makeText(Zc.this, "手机号被注册");
						}
										
					} catch (Exception e) {
						e.printStackTrace();
						Toastutil.makeText(Zc.this, "注册异常");
					}
	    			}else{
						Toastutil.makeText(Zc.this, "网络异常，请检查网络设置");
					}
	    			// The dialog shown by TrueDXCheckCode is dismissed here whatever the outcome,
	    			// which ends the sequence.
	    			if (cusproDialog!=null && cusproDialog.isShowing()) {
	    				try {
							cusproDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
	    			}
	    				
	    		}				
	    		
	    		
	    	}
	    
	    	
	    	/**
	    	 * 校验短信验证码
	    	 *
	    	 */
	    	public class TrueDXCheckCode extends AsyncTask<String ,Void, Boolean>{
	    		
	    		String params = "";
	    		String methodName = "";
	    		String returnCode = "";
	    		String resultString = "";
	    		/**
	    		 * Read when checkRegist constructs the task, right after it has validated the
	    		 * phone number.
	    		 */
	    		String yzsjhm = zc_sjhm.getText().toString().replaceAll(" ", "");
	    		private String showStr = "注册中...";
	    		//在主线程异步任务执行之前调用
	    		@Override
	    		protected void onPreExecute() {
	    			// The dialog is created once and reused on later attempts, while the cancel
	    			// listener is set again on each run.
	    			if (cusproDialog == null) {
						cusproDialog = new CustomProgressDialog(Zc.this, showStr);
					}
					cusproDialog.setCancelable(true);
					cusproDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Dismissing the dialog by cancelling it stops the code check
									// and any registration task already started.
									checkcode.cancel(true);
									if (zclog !=null) {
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
				protected Boolean doInBackground(String... params) {
					try {
						methodName = "TrueDXCheckCode";
						// Sends the typed code (spaces stripped) and the phone number. The
						// response is parsed in onPostExecute.
						resultString = CallService.queryRemoteInfor3(methodName, zc_phoneyzm.getText().toString().replaceAll(" ", ""), yzsjhm);
						LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
						return true;
					}
		    		
		    		@Override
		    		protected void onPostExecute(Boolean result) {
		    			if(result){
		    				try {
		    					LogUtil.i("msg", ">>>>>>>>>>>>"+result);
		    					JSONObject job = new JSONObject(resultString);
								returnCode = job.getString("rescode");// 返回码
								
								LogUtil.i("返回码：", returnCode);
								// Code "1" starts ZcTask and leaves the dialog open for it. Other
								// known codes dismiss it with a message, and unknown codes show no
								// message.
								if (returnCode.equals("0")) {
									cusproDialog.dismiss();
									Toastutil.makeText(Zc.this, "验证异常");
								}else if (returnCode.equals("1")) {
									zclog = new ZcTask();
			    					zclog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			    					
			    				} else if (returnCode.equals("2")) {
			    					cusproDialog.dismiss();
			    					Toastutil.makeText(Zc.this, "验证失败");
			    				} else if (returnCode.equals("3")) {
			    					cusproDialog.dismiss();
			    					Toastutil.makeText(Zc.this, "验证码有效时间超时");
			    				} else if (returnCode.equals("4")) {
			    					cusproDialog.dismiss();
			    					Toastutil.makeText(Zc.this, "手机号、验证码无效");
			    				}

							} catch (Exception e) {
								e.printStackTrace();
							}
		    			} else{
		    				Toastutil.makeText(Zc.this, "网络异常，请检查网络设置");
		    			}
		    			// This catches the paths not dismissed above: a failed call (returnCode
		    			// still ""), JSON errors and unknown codes. "1" is excluded so the dialog
		    			// stays up for ZcTask.
		    			if (!"1".equals(returnCode) && cusproDialog != null && cusproDialog.isShowing()) {
		    				cusproDialog.dismiss();
		    			}
		    		
		    		}
	    	}
	    	
	    	//发送短信
	    	public class sendMessage extends AsyncTask<String, Void, Boolean>{
	    		
	    		String params = "";
	    		String methodName = "";
	    		String resultString = "";
	    		String returnCode = "";
	    		String sjhmcz = zc_sjhm.getText().toString().replaceAll(" ", "");
	    		
	    		@Override
	    		protected Boolean doInBackground(String... args) {
	    			try {
	    				
	    				// The request body is built by string concatenation in a JSON-like form
	    				// with unquoted keys. If getMac returns null, concatenation writes the
	    				// text "null" as userIp.
	    				params = "{phone:\"" + sjhmcz + "\",type:\"01\",userIp:\"" + getMac()+ "\"}";
	    				methodName = "sendMessage";
	    				resultString = CallService.sendMessage(methodName, params);
						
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
								LogUtil.i("job", ""+job);
								String resCode = job.getString("rescode");// 响应码
								LogUtil.i("响应码", resCode);
								// Only "1" counts as sent, "0" is reported as an error and any
								// other code as a failure. Parse errors are only logged, with no
								// message shown.
								if (resCode.equals("0")) {
									Toastutil.makeText(Zc.this, "短信发送异常");
								}else if (resCode.equals("1")) {
									Toastutil.makeText(Zc.this, "短信发送成功");
								}else{
									Toastutil.makeText(Zc.this, "短信发送失败");
								}
								
						
					} catch (Exception e) {
						e.printStackTrace();
					}
	    				
	    			}else{
	    				Toastutil.makeText(Zc.this, "网络异常，请检查网络设置");
	    			}
	    		}
	    	}
	    	
	    	//获取手机mac地址
	    	private String getMac(){
	    		// Runs a shell cat of the wlan0 address file and returns its first line, trimmed.
	    		// It returns null if there is no output or an IOException occurs.
	    		String macSerial = null;
	    		String str = "";
	    	        try {
	    	            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
	    	            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
	    	            LineNumberReader input = new LineNumberReader(ir);

	    	            for (; null != str;) {
	    	                str = input.readLine();
	    	                if (str != null) {
	    	                    macSerial = str.trim();// 去空格
	    	                    break;
	    	                }
	    	            }
	    	            input.close();
	    	            pp.destroy();
	    	        } catch (IOException ex) {
	    	            ex.printStackTrace();
	    	        }
					return macSerial;
	    	}
	    	
	    	@Override
	    	protected void onDestroy() {
	    		// Removes the listener added in onCreate so onNetChange is not called on a
	    		// destroyed activity.
	    		NetworkListener.mListeners.remove(this);
	    		if (time != null) {
	    			time.cancel();
	    		}
	    		super.onDestroy();
	    	}
	    	
	    	class TimeCount extends CountDownTimer {
				public TimeCount(long millislnFuture, long countDownInterval) {
					super(millislnFuture, countDownInterval);
				}

				@Override
				public void onFinish() {// 计时完毕时触发
					// Restores the clickable, white state that onTick changed.
					getyzm.setText("重新获取验证码");
					getyzm.setClickable(true);
					getyzm.setTextColor(Color.WHITE);
				}

				@Override
				public void onTick(long millisUntilFinished) {// 计时过程显示
					// Integer division truncates, so 42500 ms left shows 42.
					getyzm.setText("重新获取验证码（" + millisUntilFinished / 1000 + "）");
					getyzm.setClickable(false);
					getyzm.setTextColor(Color.GRAY);
				}
			}
	    	
	    	
	    	 @Override
	    		public void onNetChange(boolean mNetWorkState) {
	    			// On disconnect it clears the app-wide flag so checkRegist will not submit,
	    			// cancels every task started so far and closes the dialog. On reconnect it
	    			// only logs and does not set the flag back.
	    			if (!mNetWorkState) {
	    				/**
	    				 * 网络未连接，取消正在进行的异步任务
	    				 */
	    				NTSMKApplication.mNetWorkState = false;
	    				if (sendmsg!=null) {
	    					sendmsg.cancel(true);
	    				}
	    				if (checkcode!=null) {
	    					checkcode.cancel(true);
	    				}
	    				if (zclog!=null) {
	    					zclog.cancel(true);
	    				}
	    				
	    				if (cusproDialog!=null && cusproDialog.isShowing()) {
	    					try {
	    					cusproDialog.dismiss();
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    					
	    				}
	    				Toastutil.makeText(Zc.this, "网络异常，请检查网络设置");
	    			}else{
	    				LogUtil.e("NetWorkListener", "连接上了----true??"+mNetWorkState);
	    			}
	    		}

				
}
