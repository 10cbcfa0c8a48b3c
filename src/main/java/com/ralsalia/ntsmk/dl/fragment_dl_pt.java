/*
 * Login screen fragment: it reads an account and password, checks them locally, then runs DlTask
 * to send the account, an MD5 hash of the password and the device's wlan0 MAC address to
 * CallService.loginInfor. On a success code the task copies the returned profile into
 * ConstantUtils static fields, binds a JPush alias and opens MainActivity. Depending on the
 * remember checkbox, it also saves the profile and password through UserInfoSharedPreferences.
 * initView and initData fill the form from those saved values or from fragment arguments. The
 * fragment listens to NetworkListener while its view exists, and onNetChange cancels a running
 * login when connectivity drops.
 */
package com.ralsalia.ntsmk.dl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.ralsalia.ntsmk.view.ClearEditText;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Set;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

public class fragment_dl_pt extends Fragment implements View.OnClickListener, NetworkListener.EventHandler {
	private View mMainView;
	private LinearLayout dl_back;
	private ClearEditText dl_yhm, dl_mm;
	private CheckBox dl_cb;
	private Button dl_bn;
	private LinearLayout dl_dsf;
	private TextView dl_wjmm, dl_jzmm;
	private MD5two md;
	/**
	 * Most recently started login task; the progress dialog's cancel listener and onNetChange
	 * cancel it through this field, so it is assigned before execution.
	 */
	private DlTask dl;
	/**
	 * Null until the first login attempt, then kept and reused; onNetChange checks for null before
	 * dismissing.
	 */
	private CustomProgressDialog cusproDialog;
	private String yhm, mm;
	private UserInfoSharedPreferences mSPUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("huahua", "fragment1-->onCreate()");
		mMainView = inflater.inflate(R.layout.fragment_dl_pt, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		// Paired with the removal in onDestroyView, so network events reach this fragment only
		// while its view exists.
		NetworkListener.mListeners.add(this);
		// Must be set before initView and initData, which both read the saved user name and
		// password.
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		initView();
		initData();
		return mMainView;
	}

	@Override
	public void onDestroyView() {
		NetworkListener.mListeners.remove(this);
		super.onDestroyView();
	}

	private void initView() {
		dl_yhm = (ClearEditText) mMainView.findViewById(R.id.dl_yhm);
		dl_yhm.setSelection(0);
		dl_mm = (ClearEditText) mMainView.findViewById(R.id.dl_mm);
		dl_cb = (CheckBox) mMainView.findViewById(R.id.dl_cb);
		dl_bn = (Button) mMainView.findViewById(R.id.dl_bn);
		dl_back = (LinearLayout) mMainView.findViewById(R.id.dl_back);
		dl_dsf = (LinearLayout) mMainView.findViewById(R.id.dl_dsf);
		dl_wjmm = (TextView) mMainView.findViewById(R.id.dl_wjmm);
		dl_jzmm = (TextView) mMainView.findViewById(R.id.dl_jzmm);

		dl_yhm.setOnClickListener(this);
		// The box starts checked only when both a user name and a password were saved; a login
		// with the box unchecked clears the saved password, so the box comes back unchecked next
		// time.
		if (!mSPUtil.getUserName().equals("") & !mSPUtil.getPassword().equals("")) {
			dl_cb.setChecked(true);
		}
		dl_bn.setOnClickListener(this);
		dl_back.setOnClickListener(this);
		dl_dsf.setOnClickListener(this);
		dl_wjmm.setOnClickListener(this);
		dl_jzmm.setOnClickListener(this);

	}

	private void initData() {
		// Arguments, when present, are expected to carry DLfragid; values 1 and 2 both put the
		// sjhm value into the account field, empty the password and uncheck the box, and any other
		// value changes nothing.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.getString("DLfragid").equals("1")) {

				dl_yhm.setText(bundle.getString("sjhm"));
				dl_mm.setText("");
				dl_cb.setChecked(false);

			} else if (bundle.getString("DLfragid").equals("2")) {

				dl_yhm.setText(bundle.getString("sjhm"));
				dl_mm.setText("");
				dl_cb.setChecked(false);

			}
		} else {
			// Without arguments the form is refilled from the last saved login.
			dl_yhm.setText(mSPUtil.getUserName());
			dl_mm.setText(mSPUtil.getPassword());
		}
		LogUtil.i("mSPUtil.getUserName()--->", mSPUtil.getUserName());
		// Runs after both branches, so an empty saved password always leaves the box unchecked,
		// overriding initView.
		if ("".equals(mSPUtil.getPassword())) {
			dl_cb.setChecked(false);
		}
	}

	/**
	 * Returns true when the whole string matches one of four patterns, since String.matches
	 * anchors to the full input. The first three need a digit 1–8, five digits, a year, month
	 * 01–12 and day 01–31, then three digits and X (18 chars), or a two-digit year and three
	 * digits (15 chars), or four digits (18 chars). The last takes 11 digits starting with 1 and a
	 * second digit 3–9, e.g. 13812345678 splits as 1, 38, 12345678.
	 */
	private boolean isYHM(String yhm) {
		// 合法用户名:身份证号或手机号
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
		String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
		String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
		String sjh = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";
		return yhm.matches(regx) || yhm.matches(reg1) || yhm.matches(regex) || yhm.matches(sjh);
	}

	// 获取mac地址
	private String getMac() {
		String macSerial = null;
		String line = "";
		Process pp = null;
		LineNumberReader input = null;
		try {
			// Runs cat as a child process to read the wlan0 interface address; the result is the
			// first output line, trimmed, or null if the command throws or prints nothing.
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);
			for (; null != line;) {
				line = input.readLine();
				if (line != null) {
					macSerial = line.trim();
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Closes the reader and destroys the process whether or not reading succeeded.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (pp != null) {
				pp.destroy();
			}
		}
		return macSerial;
	}

	/**
	 * One login request; onClick and doWhichOperation build a new instance per attempt because an
	 * AsyncTask can execute only once.
	 */
	public class DlTask extends AsyncTask<String, Void, Boolean> {
		String mdmm;
		String params = "";
		String methodName = "";
		String returnCode = "";
		/**
		 * Field initializers run when the task is constructed on the UI thread, so account and
		 * password are captured then and later edits do not reach the request; this mm shadows the
		 * fragment's field.
		 */
		String zh = dl_yhm.getText().toString().replaceAll(" ", "");// 保存用户输入账号
		String mm = dl_mm.getText().toString();
		String resultString = "";
		private String showStr = "登录中...";

		@Override
		protected void onPreExecute() {

			// Only the dialog object is reused across attempts; its cancel listener is rebound to
			// the current task each time.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(), showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels via the dl field; once cancelled, AsyncTask calls onCancelled
					// instead of onPostExecute, so no result handling or toast follows.
					dl.cancel(true);
				}
			});
			if (!cusproDialog.isShowing()) {
				// A failure to show the dialog is only logged, so the request still proceeds.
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
				LogUtil.d("yhm", ">>>>>>>>>>>" + zh + "<<<<<<<<<<<<<<<<<");
				// Stored on the fragment because onPostExecute reuses it to hash the push alias.
				md = new MD5two();
				mdmm = md.MD5(mm);
				methodName = "loginapp";
				// Sends the method name, the space-stripped account, the password hash, two fixed
				// code values and the MAC address, which may be null.
				resultString = CallService.loginInfor(methodName, zh, mdmm, "01", getMac(), "2");

				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
				LogUtil.i("msg", ">>>>>>>>>>>>" + zh);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes false, which onPostExecute reports as a timeout; true only
				// means a response string arrived, and it may still fail JSON parsing.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Codes 1, 4 and 5 all log the user in and differ in the flags they set; codes 2, 3
			// and 0 dismiss the dialog and show an error.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					/* 获取访问的接口对应的返回码集合 */
					returnCode = job.getString("rescode");// 1登录成功,0服务器异常,2用户名或密码不正确,3用户名不存在
					LogUtil.i("返回码：", returnCode);
					if (returnCode.equals("1")) {
						cusproDialog.dismiss();
						// 获取操作成功后,接口返回的信息
						String sfzh = job.getString("sfzh");
						String sjhm = job.getString("sjhm");
						String yhxm = job.getString("yhxm");
						String uuid = job.getString("uuid");
						String ticket = job.getString("ticket");
						String wsbz = job.getString("wsbz");
						String shbz = job.getString("shbz");
						String txbz = job.getString("txbz");

						// 给ConstantUtils赋值
						ConstantUtils.Islogin_flag = true;
						ConstantUtils.IDCARD = sfzh;
						ConstantUtils.YHXM = yhxm;
						ConstantUtils.USERPASSWORD = mm;
						ConstantUtils.SJHM = sjhm;
						ConstantUtils.UUID = uuid;
						ConstantUtils.TICKET = ticket;
						ConstantUtils.WSBZ = wsbz;
						ConstantUtils.SHBZ = shbz;
						ConstantUtils.TXBZ = txbz;
						// 绑定推送别名
						LogUtil.i("alias", ">>>>>>>>>>>>" + sfzh + getMac());
						// The alias is the MD5 of the ID number joined with the MAC string, so it
						// differs between devices with different addresses; the callback only logs
						// a zero status.
						JPushInterface.setAlias(getActivity(), md.MD5(sfzh + getMac()), new TagAliasCallback() {

							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								switch (arg0) {
								case 0:
									LogUtil.i("success", ">>>>>>>>>>>>" + arg0);
									break;

								default:

									break;
								}
							}
						});
						Intent intent2 = new Intent(getActivity(), MainActivity.class);
						// CLEAR_TOP brings an existing MainActivity in the task to the front and
						// finishes the activities above it.
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
						// Checked: the plain password and full profile are saved, with both
						// transport flags 0. Unchecked: the password is cleared but the account
						// kept, so initView and initData show the account with an unchecked box
						// next time.
						if (dl_cb.isChecked()) {
							mSPUtil.setPassword(mm);
							mSPUtil.setUserName(zh);
							mSPUtil.setflag("1");
							mSPUtil.setIdCard(sfzh);
							LogUtil.i("sfzh------------------->", "" + mSPUtil.setIdCard(sfzh));
							mSPUtil.setSjhm(sjhm);
							mSPUtil.setYhxm(yhxm);

							mSPUtil.setUUID(uuid);
							mSPUtil.setTicket(ticket);
							mSPUtil.setCtflag("0");
							mSPUtil.setTaxiFlag("0");
							mSPUtil.setwsbz(wsbz);
							mSPUtil.setshbz(shbz);
							mSPUtil.settxbz(txbz);
						} else {
							mSPUtil.setPassword("");
							mSPUtil.setUserName(zh);
						}

					} else if (returnCode.equals("2")) {
						cusproDialog.dismiss();
						Toastutil.makeText(getActivity(), "用户名或密码不正确");
					} else if (returnCode.equals("3")) {
						cusproDialog.dismiss();
						Toastutil.makeText(getActivity(), "您输入的用户名不存在，请先注册后再登录");
					} else if (returnCode.equals("0")) {
						cusproDialog.dismiss();
						Toastutil.makeText(getActivity(), "服务器异常，登录失败");
					} else if (returnCode.equals("4")) {
						// Same as code 1 except wsbz is forced to 1 and the taxi flag is raised:
						// TAXI true, CT false, TaxiFlag saved as 1.
						cusproDialog.dismiss();
						// 获取操作成功后,接口返回的信息
						String sfzh = job.getString("sfzh");
						String sjhm = job.getString("sjhm");
						String yhxm = job.getString("yhxm");
						String uuid = job.getString("uuid");
						String ticket = job.getString("ticket");
						String wsbz = "1";
						String shbz = job.getString("shbz");
						String txbz = job.getString("txbz");

						// 给ConstantUtils赋值
						ConstantUtils.Islogin_flag = true;
						ConstantUtils.IDCARD = sfzh;
						ConstantUtils.YHXM = yhxm;
						ConstantUtils.SJHM = sjhm;
						ConstantUtils.UUID = uuid;
						ConstantUtils.USERPASSWORD = mm;
						ConstantUtils.TICKET = ticket;
						ConstantUtils.TAXI = true;
						ConstantUtils.CT = false;
						ConstantUtils.WSBZ = wsbz;
						ConstantUtils.SHBZ = shbz;
						ConstantUtils.TXBZ = txbz;
						// 绑定推送别名
						LogUtil.i("alias", ">>>>>>>>>>>>" + sfzh + getMac());
						JPushInterface.setAlias(getActivity(), md.MD5(sfzh + getMac()), new TagAliasCallback() {

							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								switch (arg0) {
								case 0:
									LogUtil.i("success", ">>>>>>>>>>>>" + arg0);
									break;

								default:

									break;
								}
							}
						});
						Intent intent2 = new Intent(getActivity(), MainActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
						if (dl_cb.isChecked()) {
							mSPUtil.setPassword(mm);
							mSPUtil.setUserName(zh);
							mSPUtil.setflag("1");
							mSPUtil.setIdCard(sfzh);
							LogUtil.i("sfzh------------------->", "" + mSPUtil.setIdCard(sfzh));
							mSPUtil.setSjhm(sjhm);
							mSPUtil.setYhxm(yhxm);
							mSPUtil.setUUID(uuid);
							mSPUtil.setTicket(ticket);
							mSPUtil.setCtflag("0");
							mSPUtil.setTaxiFlag("1");
							mSPUtil.setwsbz(wsbz);
							mSPUtil.setshbz(shbz);
							mSPUtil.settxbz(txbz);
						} else {
							mSPUtil.setPassword("");
							mSPUtil.setUserName(zh);
						}
					} else if (returnCode.equals("5")) {
						// Mirror of code 4 with the flags swapped: CT true, TAXI false, Ctflag
						// saved as 1.
						cusproDialog.dismiss();
						// 获取操作成功后,接口返回的信息
						String sfzh = job.getString("sfzh");
						String sjhm = job.getString("sjhm");
						String yhxm = job.getString("yhxm");
						String uuid = job.getString("uuid");
						String ticket = job.getString("ticket");
						String wsbz = "1";
						String shbz = job.getString("shbz");
						String txbz = job.getString("txbz");

						// 给ConstantUtils赋值
						ConstantUtils.Islogin_flag = true;
						ConstantUtils.IDCARD = sfzh;
						ConstantUtils.YHXM = yhxm;
						ConstantUtils.SJHM = sjhm;
						ConstantUtils.UUID = uuid;
						ConstantUtils.USERPASSWORD = mm;
						ConstantUtils.TICKET = ticket;
						ConstantUtils.CT = true;
						ConstantUtils.TAXI = false;
						ConstantUtils.WSBZ = wsbz;
						ConstantUtils.SHBZ = shbz;
						ConstantUtils.TXBZ = txbz;
						// 绑定推送别名
						LogUtil.i("alias", ">>>>>>>>>>>>" + sfzh + getMac());
						JPushInterface.setAlias(getActivity(), md.MD5(sfzh + getMac()), new TagAliasCallback() {

							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
								switch (arg0) {
								case 0:
									LogUtil.i("success", ">>>>>>>>>>>>" + arg0);
									break;

								default:

									break;
								}
							}
						});
						Intent intent2 = new Intent(getActivity(), MainActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent2);
						if (dl_cb.isChecked()) {
							mSPUtil.setPassword(mm);
							mSPUtil.setUserName(zh);
							mSPUtil.setflag("1");
							mSPUtil.setIdCard(sfzh);
							LogUtil.i("sfzh------------------->", "" + mSPUtil.setIdCard(sfzh));
							mSPUtil.setSjhm(sjhm);
							mSPUtil.setYhxm(yhxm);
							mSPUtil.setUUID(uuid);
							mSPUtil.setTicket(ticket);
							mSPUtil.setCtflag("1");
							mSPUtil.setTaxiFlag("0");
							mSPUtil.setwsbz(wsbz);
							mSPUtil.setshbz(shbz);
							mSPUtil.settxbz(txbz);
						} else {
							mSPUtil.setPassword("");
							mSPUtil.setUserName(zh);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					cusproDialog.dismiss();
					Toastutil.makeText(getActivity(), "服务器异常，登录失败");
				}
			} else {
				// Reached when doInBackground returned false.
				cusproDialog.dismiss();
				Toastutil.makeText(getActivity(), "请求响应超时，请稍后重试");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dl_back:
			Intent intent3 = new Intent(getActivity(), MainActivity.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			break;
		case R.id.dl_bn:
			yhm = dl_yhm.getText().toString().replaceAll(" ", "");
			LogUtil.i("用户名", yhm);
			mm = dl_mm.getText().toString();
			// idnumber3 removes the full-width ideographic space, so comparing it with idnumber
			// detects such spaces in the account.
			String idnumber = dl_yhm.getText().toString().replaceAll(" ", "");
			String idnumber2 = idnumber.replaceAll(" ", "");
			String idnumber3 = idnumber.replaceAll("　", "");
			if (TextUtils.isEmpty(yhm)) {
				Toastutil.makeText(getActivity(), "请输入用户名");
				break;
			} else if (TextUtils.isEmpty(mm)) {
				Toastutil.makeText(getActivity(), "请输入密码");
				break;
			} else if (!idnumber.equals(idnumber2) || !idnumber.equals(idnumber3) || isYHM(idnumber) == false
					&& !idnumber.equals("")) {
				dl_yhm.setText("");
				Toastutil.makeText(getActivity(), "用户名格式不正确，请重新输入");
				break;
			} else if (yhm.equals(yhm.replaceAll(" ", "")) && yhm.equals(yhm.replaceAll("　",""))) {
				// Password length must be 8 to 16 characters: a 7-character password clears the
				// field and stops, a 12-character one passes.
				if (!mm.equals("") && (mm.length() < 8 || mm.length() > 16)) {
					dl_mm.setText("");
					Toastutil.makeText(getActivity(), "密码为8-16位，请重新输入");
					break;
				} else if (NTSMKApplication.mNetWorkState) {
					dl = new DlTask();
					// THREAD_POOL_EXECUTOR runs the request alongside other AsyncTasks instead of
					// queuing behind them on the serial default.
					dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toastutil.makeText(getActivity(), "网络异常，请检查网络设置");
				}
			} else {
				dl_yhm.setText("");
				Toastutil.makeText(getActivity(), "用户名格式不正确，请重新输入");
			}
			break;
		case R.id.dl_dsf:
			// Unlike the back button, no CLEAR_TOP flag is set, and fragid 1 is passed as an
			// extra.
			Intent intent4 = new Intent(getActivity(), MainActivity.class);
			intent4.putExtra("fragid", "1");
			startActivity(intent4);
			break;
		case R.id.dl_wjmm:
			Intent intent5 = new Intent(getActivity(), Dlmmcz_cz.class);
			startActivity(intent5);
			break;
		case R.id.dl_jzmm:
			// Tapping the label toggles the box, so the text acts as part of the checkbox.
			if (!dl_cb.isChecked()) {
				dl_cb.setChecked(true);
			} else {
				dl_cb.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards the IME action to doWhichOperation and always returns true, marking the event as
	 * handled.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		doWhichOperation(actionId);
		LogUtil.e("BALLACK", "event: " + event);
		LogUtil.e("BALLACK", "v.getImeActionId(): " + v.getImeActionId());
		LogUtil.e("BALLACK", "v.getImeOptions(): " + v.getImeOptions());
		LogUtil.e("BALLACK", "----------------------------------------------");
		return true;
	}

	/**
	 * DONE and UNSPECIFIED run the button's checks without the isYHM format test; an account with
	 * full-width spaces starts no task and shows no message, and any other action id does nothing.
	 */
	private void doWhichOperation(int actionId) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			LogUtil.e("BALLACK", "IME_ACTION_DONE");
			yhm = dl_yhm.getText().toString().replaceAll(" ", "");
			mm = dl_mm.getText().toString();
			if (TextUtils.isEmpty(yhm)) {
				Toastutil.makeText(getActivity(), "请输入用户名");
				break;
			} else if (TextUtils.isEmpty(mm)) {
				Toastutil.makeText(getActivity(), "请输入密码");
				break;
			} else if (yhm.equals(yhm.replaceAll(" ", "")) && yhm.equals(yhm.replaceAll("　",""))) {
				if (!mm.equals("") && (mm.length() < 8 || mm.length() > 16)) {
					dl_mm.setText("");
					Toastutil.makeText(getActivity(), "密码为8-16位，请重新输入");
					break;
				} else if (NTSMKApplication.mNetWorkState) {
					dl = new DlTask();
					dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toastutil.makeText(getActivity(), "网络异常，请检查网络设置");
				}
			}
			break;
		case EditorInfo.IME_ACTION_UNSPECIFIED:
			LogUtil.e("BALLACK", "IME_ACTION_UNSPECIFIED");
			yhm = dl_yhm.getText().toString().replaceAll(" ", "");
			mm = dl_mm.getText().toString();
			if (TextUtils.isEmpty(yhm)) {
				Toastutil.makeText(getActivity(), "请输入用户名");
				break;
			} else if (TextUtils.isEmpty(mm)) {
				Toastutil.makeText(getActivity(), "请输入密码");
				break;
			} else if (yhm.equals(yhm.replaceAll(" ", "")) && yhm.equals(yhm.replaceAll("　",""))) {
				if (!mm.equals("") && (mm.length() < 8 || mm.length() > 16)) {
					dl_mm.setText("");
					Toastutil.makeText(getActivity(), "密码为8-16位，请重新输入");
					break;
				} else if (NTSMKApplication.mNetWorkState) {
					dl = new DlTask();
					dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toastutil.makeText(getActivity(), "网络异常，请检查网络设置");
				}
			}
			break;
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// On disconnect the shared flag is cleared so new attempts are refused, the running task
		// is cancelled and the dialog dismissed; a reconnect is only logged here.
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (dl != null) {
				// cancel(true) also interrupts the background thread if the request is in
				// progress.
				dl.cancel(true);
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(getActivity(), "网络异常，请检查网络设置");
		} else {
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}

	}
}
