/*
 * Shows and edits the signed-in user's nickname, phone and ID-card number. On creation XxcxTask
 * loads the current values into the form and into the yhxm/sjhm/sfzh fields. The confirm button
 * checks the input and starts TrueDXCheckCode. After the server accepts the SMS code, that task
 * starts XgxxTask or wsxxTask, chosen by ConstantUtils.WSBZ. The get-code link starts a 60-second
 * TimeCount and a sendMessage task. All tasks share one progress dialog, which the last task of a
 * chain dismisses.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.IdCardValidationUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 *
 * 信息修改页面
 */
public class Xxxg extends BaseActivity {
	private RelativeLayout ntsmk_back;// 返回按钮
	private TextView ntsmk_title;// 标题
	private EditText sjh;
	private EditText xm;
	private EditText sfz;
	private TextView getyzm;
	private EditText xxxg_yzm;
	/**
	 * Values last loaded by XxcxTask. Submit compares them with the input to spot "no change", and
	 * the update tasks compare sjhm with the new phone to choose the next screen.
	 */
	private String yhxm;
	private String sjhm;
	/**
	 * Values read from the form on submit. The background tasks read these fields, so they must be
	 * set before CheckCode starts.
	 */
	private String yhxm2;
	private String sjhm2;
	/**
	 * yhxm2 URL-encoded as UTF-8 with '+' turned into %20. For example, "Li Ming" becomes
	 * "Li+Ming" and then "Li%20Ming".
	 */
	private String yhxm3;
	/**
	 * Holds the ID validator's string result; only "true" counts as valid.
	 */
	private String flag;
	private String yzm;
	private XxcxTask xxcx;
	private wsxxTask wsxx;
	private TimeCount time;
	private sendMessage sendMessage;
	private TrueDXCheckCode CheckCode;
	private XgxxTask xgxx;
	private String sfzh2;
	/**
	 * Starts empty so the submit checks work before the query returns. Empty means the server has
	 * no ID on record.
	 */
	private String sfzh = "";
	private String sfzhyc;
	private UserInfoSharedPreferences mSPUtil;
	/**
	 * One dialog shared by every task. Whichever onPreExecute runs first creates it.
	 */
	private CustomProgressDialog cusproDialog;
	/**
	 * Application context, used only for the query-failure toast.
	 */
	private Context context= NTSMKApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzx_xxxg);
		mSPUtil=UserInfoSharedPreferences.getInstance(this);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("个人信息");
		Button xxxg_qd = (Button) findViewById(R.id.xxxg_qd);
		sfz = (EditText) findViewById(R.id.xxxg_sfz);
		sjh = (EditText) findViewById(R.id.xxxg_sjh);
		xm = (EditText) findViewById(R.id.xxxg_xm);
		xxxg_yzm = (EditText) findViewById(R.id.xgdlmm_yzm);
		getyzm=(TextView)findViewById(R.id.yzm);
		xxcx = new XxcxTask();
		// The query starts at once. Its onPreExecute shows a dialog that can't be cancelled until
		// the result fills the form.
		xxcx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.xxxg_qd:
					// Spaces are removed everywhere in the phone, so "138 1234 5678" becomes
					// "13812345678". The other fields are only trimmed.
					sjhm2 = sjh.getText().toString().replaceAll(" ", "");
					yhxm2 = xm.getText().toString().trim();
					yzm = xxxg_yzm.getText().toString().trim();
					sfzh2 = sfz.getText().toString().trim();
					if (yhxm2.equals("")) {
						Toastutil.makeText(Xxxg.this,
								"昵称不能为空");
						break;
					}
					if (sjhm2.equals("")) {
						Toastutil.makeText(Xxxg.this,
								"手机号不能为空");
						break;
					}
					if (TextUtils.isEmpty(sfzh2)) {
						Toastutil.makeText(Xxxg.this,
								"身份证号不能为空");
						break;
					} else {
						if (!sfzh2.equals("")) {
							try {
								// When the server already has an ID, the field shows a masked,
								// disabled copy, so the stored number replaces the input. The ID
								// comparison below then always holds, and only name and phone
								// decide whether anything changed.
								if (!sfzh.equals("")) {
									sfzh2 = sfzh;
								}
								flag = IdCardValidationUtils
										.IDCardValidate(sfzh2);
								if (!yhxm2.equals("")) {
									// Nickname length must be 2 to 11 inclusive. A one-character
									// name such as "A" clears the field and stops here.
									if (yhxm2.length() > 11 || yhxm2.length() < 2) {
										xm.setText("");
										Toastutil.makeText(Xxxg.this,
														"昵称长度为2-11位，请重新输入");
										break;
									}
								}
								if (!isMobileNO(sjhm2)&&!sjhm2.equals("")) {
									sjh.setText("");
									Toastutil.makeText(Xxxg.this,
													"手机号格式不正确，请重新输入");
									break;
								}
								// The SMS code is required only after name, phone and ID pass. The
								// server checks its value in TrueDXCheckCode.
								if (flag.equals("true")) {
									if (yzm.equals("")) {
										Toastutil.makeText(Xxxg.this,
												"验证码不能为空");
										break;
									}
									if(sjhm2.equals(sjhm)&&yhxm.equals(yhxm2)&&sfzh.equals(sfzh2))
					                {
										Toastutil.makeText(Xxxg.this,
												"您的个人信息未发生修改");
					                	break;
					                }
									CheckCode = new TrueDXCheckCode();
									CheckCode.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
								} else {
									Toastutil.makeText(Xxxg.this,
											"身份证格式不正确，请重新输入");
									sfz.setText("");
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
					break;
				case R.id.yzm:
					// Uses whatever phone is in the field, which may differ from the stored one.
					String phone = sjh.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						Toastutil.makeText(Xxxg.this,
								"手机号码不能为空");
						return;
					}
					if (isMobileNO(phone)||phone.equals("")) {
						// The countdown starts before the request is sent, so the link stays
						// disabled for 60 seconds even if sending fails.
						time = new TimeCount(60000, 1000);
						time.start();
						sendMessage = new sendMessage();
						sendMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new String[0]);
					} else {
						Toastutil.makeText(Xxxg.this, "手机号格式不正确");
						return;
					}
					
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		xxxg_qd.setOnClickListener(listener);
		getyzm.setOnClickListener(listener);

	}
	/**
	 * 验证手机号
	 */
	public boolean isMobileNO(String m) {
		String mobiles = m;
		// Accepts exactly 11 digits: a leading 1, then 3, 4, 5, 6, 7, 8 or 9, then 8 more digits. For
		// example, 13812345678 matches, as do numbers starting with 16 or 19.
		Pattern p = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");
		Matcher m1 = p.matcher(mobiles);
		return m1.matches();
	}
	/**
	 * Runs cat on the wlan0 address file and returns its first line, trimmed. It returns null if
	 * the command throws or prints nothing. The process is destroyed in finally on every path.
	 */
	private String getMac() {
		String macSerial = null;
		String str = "";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Ends at the first non-null line via break, or when readLine returns null at end of
			// stream.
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
			if (pp != null) {
				pp.destroy();
			}
		}
		return macSerial;
	}

	/**
	 * 修改个人信息。
	 *
	 */
	public class XgxxTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";
		/**
		 * uuid and ticket are copied from ConstantUtils when the task object is built, not when it
		 * runs.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String showStr="加载中...";


		@Override
		protected Boolean doInBackground(String... arg0) {
			try {

				methodName = "updateUserInfo";
				yhxm3 = URLEncoder.encode(yhxm2, "UTF-8").replace("+", "%20");
				resultString = CallService.ZcInfor(methodName, sfzh2,
						sjhm2, yhxm3, uuid, ticket, "01");
				LogUtil.i("修改信息", ">>>>>>>Test para" + methodName
						+ ">>" + sfzh2 + ">>" + sjhm2 + ">>" + yhxm2);
			} catch (Exception e) {
				LogUtil.e("error", "信息修改出现异常，异常原因：", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// result is false only when the call threw. Otherwise rescode is read: 0 is failure, 1
			// success, 2 phone already bound, 3 mismatch, and 4 calls cxdl. Any other code shows
			// nothing.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("job", "" + job);
					String resCode = job.getString("rescode");
					if (resCode.equals("0")) {
						Toastutil.makeText(Xxxg.this, "修改失败");
					} else if (resCode.equals("1")) {
						Toastutil.makeText(Xxxg.this, "修改成功");
						ConstantUtils.YHXM = yhxm2;
						mSPUtil.setYhxm(yhxm2);
						// A changed phone opens DlActivity with the new number and clears
						// Islogin_flag, TAXI and CT. An unchanged phone returns to MainActivity
						// with fragid "1". Both clear the activities above the target.
						if (!sjhm.equals(sjhm2)) {
							Intent intent = new Intent(Xxxg.this,
									DlActivity.class);
							intent.putExtra("DLfragid", "2");
							intent.putExtra("sjhm", sjhm2);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							ConstantUtils.Islogin_flag = false;
							ConstantUtils.TAXI = false;
							ConstantUtils.CT = false;
						}else{
							Intent intent = new Intent(Xxxg.this,
									MainActivity.class);
							intent.putExtra("fragid", "1");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else if (resCode.equals("2")) {
						Toastutil.makeText(Xxxg.this, "手机号已被绑定");
					} else if (resCode.equals("3")) {
						Toastutil.makeText(Xxxg.this, "用户信息不匹配");
					} else if (resCode.equals("4")) {
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Xxxg.this, "网络异常，请检查网络设置");
			}
			// Dismisses the dialog that TrueDXCheckCode left showing when it started this task. It
			// runs on every outcome, including a parse error.
			cusproDialog.dismiss();
		}
	}

	/**
	 * 个人信息完善
	 *
	 */
	public class wsxxTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String showStr="加载中...";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Same request as XgxxTask with method updateUserInfoapp. TrueDXCheckCode starts
				// this task when WSBZ is not "1".
				methodName = "updateUserInfoapp";
				yhxm3 = URLEncoder.encode(yhxm2, "UTF-8").replace("+", "%20");
				resultString = CallService.ZcInfor(methodName, sfzh2, sjhm2,
						yhxm3, uuid, ticket, "01");
				LogUtil.i("完善信息", ">>>>>>>Test para" + methodName
						+ ">>" + sfzh2 + ">>" + sjhm2 + ">>" + yhxm2);
			} catch (Exception e) {
				LogUtil.e("error", "完善信息出现异常，异常原因：", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("job", "" + job);
					String resCode = job.getString("rescode");
					if (resCode.equals("0")) {
						Toastutil.makeText(Xxxg.this, "异常");
					} else if (resCode.equals("1")) {

						Toastutil.makeText(Xxxg.this, "个人信息完善成功");
						// On success WSBZ becomes "1" in memory and in preferences, so the next
						// verified submit runs XgxxTask instead. The ID and name are stored the
						// same way.
						ConstantUtils.WSBZ = "1";
						mSPUtil.setwsbz("1");
						ConstantUtils.IDCARD=sfzh2;
						ConstantUtils.YHXM =yhxm2;
						mSPUtil.setIdCard(sfzh2);
						mSPUtil.setYhxm(yhxm2);
						if (!sjhm.equals(sjhm2)) {
							Intent intent = new Intent(Xxxg.this,
									DlActivity.class);
							intent.putExtra("DLfragid", "2");
							intent.putExtra("sjhm", sjhm2);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							ConstantUtils.Islogin_flag = false;
							ConstantUtils.TAXI = false;
							ConstantUtils.CT = false;
						}else{
							Intent intent = new Intent(Xxxg.this,
									MainActivity.class);
							intent.putExtra("fragid", "1");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else if (resCode.equals("2")) {
						Toastutil.makeText(Xxxg.this, "身份证已被绑定");
					} else if (resCode.equals("3")) {
						Toastutil.makeText(Xxxg.this, "完善信息失败");
					} else if (resCode.equals("4")) {
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Xxxg.this, "网络异常，请检查网络设置");
			}
			cusproDialog.dismiss();
		}
	}

	/**
	 * 短信发送
	 *
	 */
	public class sendMessage extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// The body is built by hand with unquoted keys. The phone is taken trimmed from
				// the field, and the wlan0 address is sent as userIp.
				params = "{phone:\"" + sjh.getText().toString().trim()
						+ "\",type:\"01\",userIp:\"" + getMac() + "\"}";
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
			// Only shows a toast; the countdown already running is left as it is whatever the
			// result.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);
					if (resCode.equals("0")) {
						Toastutil.makeText(Xxxg.this, "短信发送异常");
					} else if (resCode.equals("1")) {
						Toastutil.makeText(Xxxg.this, "短信发送成功");
					} else if (resCode.equals("2")) {
						Toastutil.makeText(Xxxg.this, "短信发送失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Xxxg.this, "网络异常，请检查网络设置");
			}
		}

	}


	/**
	 * 个人信息查询
	 *
	 */
	public class XxcxTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "加载中...";


		@Override
		protected void onPreExecute() {
			// Created here only if no earlier task made the shared dialog.
			if (cusproDialog == null) {
				cusproDialog =
						new CustomProgressDialog(Xxxg.this, showStr);
			}
			// Not cancellable, so back can't dismiss it while the profile loads.
			cusproDialog.setCancelable(false);
			if (!cusproDialog.isShowing()) {
				try {
					cusproDialog.show();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}


		@Override
		protected Boolean doInBackground(String... params) {
			try {
				methodName = "getUserInfoapp";
				resultString = CallService.queryRemoteInfor1(methodName,
						ConstantUtils.SJHM, uuid, ticket, "01");
				LogUtil.i("resultString", "" + resultString);
			} catch (Exception e) {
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
					if (resCode.equals("0")) {
						Toastutil.makeText(context, "查询失败");
					} else if (resCode.equals("1")) {
						sfzh = job.getString("sfzh").trim();
						sjhm = job.getString("sjhm");
						yhxm = job.getString("yhxm");
						// The server may return the literal text "null" for a missing ID. Both it
						// and an empty value mean no ID, which leaves the field editable.
						if (sfzh.equals("null") || sfzh.equals("")) {
							sfzh = "";
						} else {
							// 身份证号已存在时不可修改，并隐藏中间位数
							sfz.setEnabled(false);
							sfz.setTextColor(Color.GRAY);
							// Keeps the first 6 characters and everything from index 14. An
							// 18-character ID shows as 6 characters, 8 asterisks and the last 4.
							// An ID shorter than 14 characters makes substring throw; the catch
							// below then leaves phone and name unfilled.
							sfzhyc = new StringBuffer().append(sfzh.substring(0, 6)).append("********").append(sfzh.substring(14)).toString();
							sfz.setText(sfzhyc);
						}
						sjh.setText(sjhm);
						xm.setText(yhxm);
						ConstantUtils.YHXM = yhxm;
						ConstantUtils.SJHM = sjhm;
					} else if (resCode.equals("4")) {
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Dismissed on every path, including failure. The isShowing guard covers a show call
			// that threw in onPreExecute.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 验证短信验证码
	 *
	 */
	public class TrueDXCheckCode extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			if(cusproDialog==null){
				cusproDialog=new CustomProgressDialog(Xxxg.this,showStr);
			}
			// Unlike the query, this wait can be cancelled. Cancelling stops this task and, if it
			// exists, the query task.
			cusproDialog.setCancelable(true);
			cusproDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							CheckCode.cancel(true);
							if (xxcx != null) {
								xxcx.cancel(true);
							}
						}
					});
			if(!cusproDialog.isShowing()){
				try{
					cusproDialog.show();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {

				methodName = "TrueDXCheckCode";
				// Sends the code with all spaces removed and the trimmed phone from the field. The
				// phone must therefore still match the one the code was sent to.
				resultString = CallService.queryRemoteInfor3(methodName, xxxg_yzm
						.getText().toString().replaceAll(" ", ""), sjh.getText()
						.toString().trim());
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);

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
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					if (returnCode.equals("0")) {
						cusproDialog.dismiss();
						Toastutil.makeText(Xxxg.this, "验证异常");
					} else if (returnCode.equals("1")) {
						// On success the dialog stays showing and the chosen update task dismisses
						// it. WSBZ "1" means the profile was already completed, so the plain
						// update runs.
						if(ConstantUtils.WSBZ.equals("1")){
	        				  xgxx = new XgxxTask();
	    					  xgxx.executeOnExecutor(
	    								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	        			  }else{
	        					wsxx = new wsxxTask();
	        					wsxx.executeOnExecutor(
	        							AsyncTask.THREAD_POOL_EXECUTOR,
	        							new String[0]);
	        			  }
						} else if (returnCode.equals("2")) {
							cusproDialog.dismiss();
							Toastutil.makeText(Xxxg.this, "验证失败");
						} else if (returnCode.equals("3")) {
							cusproDialog.dismiss();
							Toastutil.makeText(Xxxg.this, "验证码有效时间超时");
						} else if (returnCode.equals("4")) {
							cusproDialog.dismiss();
							Toastutil.makeText(Xxxg.this, "手机号、验证码无效");
					}
				} catch (Exception e) {
					// A reply that isn't JSON, or lacks rescode, lands here and is treated like
					// rescode 0.
					e.printStackTrace();
					cusproDialog.dismiss();
					Toastutil.makeText(Xxxg.this, "验证异常");
				}
			} else {
				cusproDialog.dismiss();
				Toastutil.makeText(Xxxg.this, "网络异常，请检查网络设置");
			}
		}
	}


	// 计时器
	class TimeCount extends CountDownTimer {
		/**
		 * Built with 60000 ms total and 1000 ms ticks, so the link counts down about sixty times.
		 */
		public TimeCount(long millislnFuture, long countDownInterval) {
			super(millislnFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the link once the countdown ends, so a new code can be requested.
			getyzm.setClickable(true);
			getyzm.setTextColor(Color.rgb(111, 138, 207));
			getyzm.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disables the link on every tick. Integer division shows whole seconds, so 59400 ms
			// left displays 59.
			getyzm.setClickable(false);
			getyzm.setTextColor(Color.GRAY);
			getyzm.setText("重新获取验证码（" + millisUntilFinished / 1000 + "）");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the countdown so it no longer updates the link after the user leaves with back.
		if (time != null) {
			time.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Also cancels the timer when the activity is destroyed without back, such as after
		// startActivity from an update task.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

}
