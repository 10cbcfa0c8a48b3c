/*
 * Runs a phone-number-and-SMS-code login screen as a Fragment. Tapping the get-code label checks
 * the number, starts a 60-second countdown that locks the label, and runs sendMessage to ask the
 * backend for an SMS. Tapping the login button runs TrueDXCheckCode, which shows a shared progress
 * dialog and verifies the code. When the code is accepted, it starts quicklogin. On rescode 1, 4
 * or 5, quicklogin copies the user fields into ConstantUtils statics, saves the phone number, sets
 * a push alias and opens MainActivity. The network listener is registered while the view exists
 * and cancels the login and closes the dialog when the connection drops.
 */
package com.ralsalia.ntsmk.dl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

public class Kjdl extends Fragment implements android.view.View.OnClickListener, NetworkListener.EventHandler {

	private View mMainView;
	private Button kjdl_dl;
	private TextView sjh,yzm,kjdl_hqyzm;
	private EditText kjdl_shj,kjdl_yzm;
	/**
	 * Holds the running login task so that the dialog's cancel listener and onNetChange can cancel
	 * it; it stays null until a code check returns rescode 1.
	 */
	private quicklogin quicklogin;
	/**
	 * Created lazily by TrueDXCheckCode.onPreExecute and reused across attempts. Either
	 * TrueDXCheckCode or quicklogin dismisses it, depending on the check result.
	 */
	private CustomProgressDialog cusproDialog;
	private String yhm;
	private String mm;
	private MD5two md;
	private sendMessage sendmsg;
	private TimeCount time;
	/**
	 * Kept as a field because the dialog's cancel listener calls cancel(true) on it.
	 */
	private TrueDXCheckCode checkcode;
	private String yzm1;
	private String scsj1;
	private UserInfoSharedPreferences mSPUtil;
	/**
	 * Application context taken once, when the class loads; most toasts here use it instead of
	 * getActivity().
	 */
	static Context context = NTSMKApplication.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("KjdlTag", "fragment1-->onCreate()");
		// attachToRoot is false, so the activity's viewpager only supplies layout parameters and
		// the returned view is not added to it here.
		mMainView = inflater.inflate(R.layout.kjdl, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		// Paired with the removal in onDestroyView; while registered, onNetChange receives
		// connectivity changes.
		NetworkListener.mListeners.add(this); //网络状态监听
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		initView();
		return mMainView;
	}

	@Override
	public void onDestroyView() {
		NetworkListener.mListeners.remove(this);
		// Stops a countdown still running so that onTick and onFinish no longer update the label
		// of a destroyed view.
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}
	
	//判断手机号的合法性
	public boolean isMobileNO(String mobiles){  
	    // Accepts 11 digits starting with 1 and a second digit from 3 to 9. For example,
	    // 13812345678 matches, while 12812345678 fails on the 2 and 1381234567 fails for having
	    // only 10 digits.
	    Pattern p = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");  
	    Matcher m = p.matcher(mobiles);  
	    return m.matches();  
	} 

	private void initView() {
		kjdl_dl = (Button) mMainView.findViewById(R.id.kjdl_dl);
		sjh = (TextView) mMainView.findViewById(R.id.sjh);
		yzm = (TextView) mMainView.findViewById(R.id.yzm);
		kjdl_hqyzm = (TextView) mMainView.findViewById(R.id.kjdl_hqyzm);
		kjdl_shj = (EditText) mMainView.findViewById(R.id.kjdl_shj);
		kjdl_yzm = (EditText) mMainView.findViewById(R.id.kjdl_yzm);
		//获取两个fragment页面传过来的参数
		Bundle bundle = getArguments();
		//判断是否有传参过来
		if (bundle != null) {
			//判断是哪个fragment传过来的
			if (bundle.getString("DLfragid").equals("1")) {
				kjdl_shj.setText(bundle.getString("sjhm"));
			}else if (bundle.getString("DLfragid").equals("2")) {
				kjdl_shj.setText(bundle.getString("sjhm"));
			}
		}else {
			kjdl_shj.setText(mSPUtil.getqsjhm());
		}
		kjdl_dl.setOnClickListener(this);
		kjdl_hqyzm.setOnClickListener(this);
		// A click on the phone field reaches the default branch of onClick and does nothing.
		kjdl_shj.setOnClickListener(this);
	}
	
	// 读取wlan0的MAC地址
	private String getMac() {
		// Returns the first line of the wlan0 sysfs address file, trimmed, or null if the file
		// yields no line or exec throws. The value goes into the SMS request, the login request
		// and the push alias.
		String macSerial = null;
        String str = "";
        try {
		Process pp = Runtime.getRuntime().exec( "cat /sys/class/net/wlan0/address ");

		InputStreamReader ir = new InputStreamReader(pp.getInputStream());
		LineNumberReader input = new LineNumberReader(ir);

		// The loop ends on the first non-null line through the break, or when readLine returns
		// null at end of stream.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kjdl_dl://注册登录按钮
			// All spaces are removed before validation, so "138 1234 5678" is checked as
			// 13812345678.
			String hqyzm = kjdl_yzm.getText().toString().replaceAll(" ", "");
			String sjh = kjdl_shj.getText().toString().replaceAll(" ", "");
			if (TextUtils.isEmpty(sjh)) {
				Toastutil.makeText(context, "手机号码不能为空");
			}else {
				if (!isMobileNO(sjh)&&!sjh.equals("")) {
					// An invalid number also clears the field, so the user must retype it.
					kjdl_shj.setText("");
					Toastutil.makeText(context, "手机号格式不正确，请重新输入");
				}else {
					if (TextUtils.isEmpty(hqyzm)) {
						Toastutil.makeText(context, "验证码不能为空");
					}else {						
							// A new task is built on each click because an AsyncTask instance can
							// run only once. THREAD_POOL_EXECUTOR lets it run alongside other
							// tasks instead of queuing on the serial executor.
							checkcode = new TrueDXCheckCode();
							checkcode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
			break;
		case R.id.kjdl_hqyzm://获取验证码
			String sjhm = kjdl_shj.getText().toString().replaceAll(" ", "");
			if (TextUtils.isEmpty(sjhm)) {
				Toastutil.makeText(context, "手机号码不能为空");
			}else {
				if (!isMobileNO(sjhm)&&!sjhm.equals("")) {
					kjdl_shj.setText("");
					Toastutil.makeText(context, "手机号格式不正确，请重新输入");
				}else {
					//获取验证码倒时60秒
					time = new TimeCount(60000, 1000);
					time.start();
					//短信验证
					sendmsg = new sendMessage();
					sendmsg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onNetChange(boolean netWorkState) {
        if (!netWorkState) {
            // The connection loss is recorded in the application-wide flag before the running
            // login is cancelled and the dialog is closed.
            NTSMKApplication.mNetWorkState = false;
            if (quicklogin!=null) {
            	quicklogin.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
				// Exceptions from dismiss are only logged, so the toast below still shows.
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            Toastutil.makeText(getActivity(), "网络异常，请检查网络设置");
        } else {
            LogUtil.e("NetWorkListener","连接上了----true??" + netWorkState);
        }
    }
	// 获取验证码倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millislnFuture, long countDownInterval) {
			super(millislnFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			kjdl_hqyzm.setText("重新获取验证码");
			kjdl_hqyzm.setClickable(true);
			kjdl_hqyzm.setTextColor(Color.WHITE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59500 ms left shows 59. Every tick sets the label to
			// gray and unclickable again until onFinish restores it.
			kjdl_hqyzm.setText("重新获取验证码（" + millisUntilFinished / 1000 + "）");
			kjdl_hqyzm.setClickable(false); // 设置不能点击
			kjdl_hqyzm.setTextColor(Color.GRAY);
		}
	}
	
	
	
	/**
	 * Reads the phone number from the field when the task is constructed, inside
	 * TrueDXCheckCode.onPostExecute on the UI thread, not when doInBackground runs.
	 */
	public class quicklogin extends AsyncTask<String,Void,Boolean>{
		String params = "";
		String resultString = "";
		String methodName = "";
		String returnCode = "";
		String phonenum = kjdl_shj.getText().toString().trim();
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "quickLoginapp";
				// 快捷登录接口 （调用后台方法）
				resultString = CallService.quickloginInfor(methodName, phonenum, "01",getMac(),"2");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// true only means the service call returned without throwing. A missing key in the
			// JSON throws and is caught below, which skips navigation but still reaches the final
			// dismiss.
			if (result) {
				try {
					md = new MD5two();
					LogUtil.i("msg", ">>>>>>>>>>>> response received");
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					// Codes 1, 4 and 5 log the user in. On 1, wsbz comes from the response. On 4
					// and 5, wsbz is fixed to "1": code 4 sets TAXI true and CT false, and code 5
					// sets the reverse. Codes 2 and 3 show the same not-found toast, 0 reports a
					// server error, and any other code only closes the dialog.
					if (returnCode.equals("1")) {
						String uuid=job.getString("uuid");//		用户唯一标识
						String ticket=job.getString("ticket"); //    访问票据
						String sjhm=job.getString("sjhm"); //       手机号码
						String sfzh =job.getString("sfzh"); //   	身份证号
						String yhxm=job.getString("yhxm"); //   	姓名
						String wsbz=job.getString("wsbz");
						String shbz=job.getString("shbz");  //      个人审核
						String txbz=job.getString("txbz");  //   	提现类型
						
						// These are static fields, so the values stay visible to other screens
						// after this fragment is gone.
						ConstantUtils.Islogin_flag=true;	
						ConstantUtils.IDCARD=sfzh;		//身份证
						ConstantUtils.YHXM=yhxm;        //用户姓名
						ConstantUtils.SJHM=sjhm;        //手机号码	
						ConstantUtils.UUID=uuid;        //UUID用于访问其他接口	
						ConstantUtils.TICKET=ticket;    //票据
						ConstantUtils.WSBZ=wsbz;        //网司标志
						ConstantUtils.SHBZ=shbz;        //个人审核标志
						ConstantUtils.TXBZ=txbz;        //提现类型标志
						
						// Saved so that a later visit without arguments pre-fills the phone field
						// in initView.
						mSPUtil.setqsjhm(sjhm);
						LogUtil.i("alias", ">>>>>>>>>>>>"+sfzh+getMac());
						// The alias is the MD5 of the ID number followed by the MAC string. The
						// callback only logs result 0 and ignores other results.
						JPushInterface.setAlias(getActivity(),md.MD5(sfzh + getMac()), new TagAliasCallback() {
							
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								switch (arg0) {
								case 0:
									LogUtil.i("success", ">>>>>>>>>>>>"+arg0);
									break;

								default:
									break;
								}
							}
						});
						 Intent intent = new Intent(getActivity(), MainActivity.class); // 跳转到用户登录成功界面
						 // If MainActivity is already on the back stack, the activities above it
						 // are finished and it is brought to the front.
						 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(intent);
					}else if (returnCode.equals("2")) {
						Toastutil.makeText(getActivity(), "用户不存在");
					}else if (returnCode.equals("3")) {
						Toastutil.makeText(getActivity(), "用户不存在");
					}else if (returnCode.equals("0")) {
						Toastutil.makeText(getActivity(), "服务器异常，登录失败");
					}else if (returnCode.equals("4")) {
						// Same login steps as code 1, except that wsbz is fixed and TAXI is set
						// true while CT is set false.
						String sfzh =job.getString("sfzh"); //   	身份证号
						String sjhm=job.getString("sjhm"); //       手机号码
						String yhxm=job.getString("yhxm"); //   	姓名
						String uuid=job.getString("uuid");//		用户唯一标识
						String ticket=job.getString("ticket"); //    访问票据

						String wsbz="1";
						String shbz=job.getString("shbz");  //      个人审核
						String txbz=job.getString("txbz");  //   	提现类型
						
						ConstantUtils.Islogin_flag=true;	
						ConstantUtils.IDCARD=sfzh;		//身份证
						ConstantUtils.YHXM=yhxm;        //用户姓名
						ConstantUtils.SJHM=sjhm;        //手机号码	
						ConstantUtils.UUID=uuid;        //UUID用于访问其他接口	
						ConstantUtils.TICKET=ticket;    //票据
						ConstantUtils.TAXI=true;          //是否有出租车订单
						
						ConstantUtils.CT=false;
						ConstantUtils.WSBZ=wsbz;        //网司标志
						ConstantUtils.SHBZ=shbz;        //个人审核标志
						ConstantUtils.TXBZ=txbz;        //提现类型标志
						
						mSPUtil.setqsjhm(sjhm);
						LogUtil.i("alias", ">>>>>>>>>>>>"+sfzh+getMac());
						JPushInterface.setAlias(getActivity(),md.MD5(sfzh + getMac()), new TagAliasCallback() {
							
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								switch (arg0) {
								case 0:
									LogUtil.i("success", ">>>>>>>>>>>>"+arg0);
									break;

								default:
									break;
								}
							}
						});
						 Intent intent = new Intent(getActivity(), MainActivity.class); // 跳转到用户登录成功界面
						 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(intent);
					}else if (returnCode.equals("5")) {
						// Same login steps as code 4, with the order flags swapped: CT becomes
						// true and TAXI false.
						String sfzh =job.getString("sfzh"); //   	身份证号
						String sjhm=job.getString("sjhm"); //       手机号码
						String yhxm=job.getString("yhxm"); //   	姓名
						String uuid=job.getString("uuid");//		用户唯一标识
						String ticket=job.getString("ticket"); //    访问票据
						
						String wsbz="1";
						String shbz=job.getString("shbz");  //      个人审核
						String txbz=job.getString("txbz");  //   	提现类型
						
						ConstantUtils.Islogin_flag=true;	
						ConstantUtils.IDCARD=sfzh;		//身份证
						ConstantUtils.YHXM=yhxm;        //用户姓名
						ConstantUtils.SJHM=sjhm;        //手机号码	
						ConstantUtils.UUID=uuid;        //UUID用于访问其他接口	
						ConstantUtils.TICKET=ticket;    //票据
						ConstantUtils.CT=true;          //是否有租车订单
						ConstantUtils.TAXI=false;         
						
						ConstantUtils.WSBZ=wsbz;        //网司标志
						ConstantUtils.SHBZ=shbz;        //个人审核标志
						ConstantUtils.TXBZ=txbz;        //提现类型标志
						
						mSPUtil.setqsjhm(sjhm);
						LogUtil.i("alias", ">>>>>>>>>>>>"+sfzh+getMac());
						JPushInterface.setAlias(getActivity(),md.MD5(sfzh + getMac()), new TagAliasCallback() {
							
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								switch (arg0) {
								case 0:
									LogUtil.i("success", ">>>>>>>>>>>>"+arg0);
									break;

								default:
									break;
								}
							}
						});
						 Intent intent = new Intent(getActivity(), MainActivity.class); // 跳转到用户登录成功界面
						 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				//网络异常，请检查网络设置
				Toastutil.makeText(context, "网络异常，请检查网络设置");
			}
			// Runs on every path, including after startActivity, so the dialog opened by
			// TrueDXCheckCode is always closed here.
			cusproDialog.dismiss();
		}
	}
	
	/**
	 * Reads the phone number and code from the fields when the task is constructed in onClick.
	 */
	public class TrueDXCheckCode extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		
		private String showStr = "登录中...";
		String yzsjhm = kjdl_shj.getText().toString().replaceAll(" ", "");
		String yzm = kjdl_yzm.getText().toString().trim();
		
		@Override
		protected void onPreExecute() {
			// Created only once and then reused. The cancel listener below is set again on each
			// run, so it refers to the current checkcode and quicklogin fields.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(), showStr);
			}
			// 点击返回时关闭异步线程
			cusproDialog.setCancelable(true);
			// setCancelable(true) lets the back key cancel the dialog, which cancels this check
			// and any login already started. A cancelled AsyncTask gets onCancelled instead of
			// onPostExecute, so no navigation follows.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					checkcode.cancel(true);
					// 关闭子线程中对象
					if (quicklogin != null) {
						quicklogin.cancel(true);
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
				LogUtil.d("kjdl_yzm", yzsjhm);
				methodName = "TrueDXCheckCode";
				// The code is passed before the phone number.
				resultString = CallService.queryRemoteInfor31(methodName, yzm, yzsjhm);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {// 表明网络请求返回数据成功！
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject json = new JSONObject(resultString);
					returnCode = json.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// 0：验证异常，1：验证码有效，2:验证失败，3:验证码有效时间超时，4:手机号、验证码无效
					if (returnCode.equals("0")) {
						cusproDialog.dismiss();
						Toastutil.makeText(context, "验证异常");
					} else if (returnCode.equals("1")) {
						//调用快速登陆接口
						quicklogin = new quicklogin();
						quicklogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (returnCode.equals("2")) {
						cusproDialog.dismiss();
						Toastutil.makeText(context, "验证失败");

					} else if (returnCode.equals("3")) {
						cusproDialog.dismiss();
						Toastutil.makeText(context, "验证码有效时间超时");
					} else if (returnCode.equals("4")) {
						cusproDialog.dismiss();
						Toastutil.makeText(context, "手机号、验证码无效");
					} else {
						cusproDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					cusproDialog.dismiss();
				}

			} else {
				Toastutil.makeText(context, "网络异常，请检查网络设置");
				cusproDialog.dismiss();
			}
		}
	}
	
	public class sendMessage extends AsyncTask<String, Void, Boolean> {
		// 构建请求后台使用的参数
		String params = "";// 请求数据
		String methodName = "";// 请求方法
		String resultString = "";// 请求返回数据结果
		String returnCode = "";// 返回码
		/**
		 * Reads the phone number from the field when the task is constructed in onClick.
		 */
		String sjhmcz = kjdl_shj.getText().toString().replaceAll(" ", "");
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// 构建请求后台使用的参数
				params = "{phone:\"" + sjhmcz + "\",type:\"01\",userIp:\"" + getMac() + "\"}";
				LogUtil.i("params", ""+params);
				methodName = "sendMessage";// 调用后台方法名 参数一
				// 短信发送（调用后台方法）
				resultString = CallService.sendMessage(methodName, params);
			} catch (Exception e) {
				e.printStackTrace();
				return false;

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {// 表明网络请求返回数据成功！
				try {
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("job", ""+job);
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);
					// Only codes 0, 1 and 2 show a toast; any other code is ignored silently.
					if (resCode.equals("0")) {
						Toastutil.makeText(context, "短信发送异常");
					} else if (resCode.equals("1")) {
						Toastutil.makeText(context, "短信发送成功");
					} else if (resCode.equals("2")) {
						Toastutil.makeText(context, "短信发送失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// 작업실패
				Toastutil.makeText(context, "网络异常，请检查网络设置");
			}
		}
	}
}
