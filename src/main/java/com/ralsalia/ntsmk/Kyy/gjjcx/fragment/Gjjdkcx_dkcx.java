/*
 * Validates a name, ID-number and password form, then asks a remote service for a loan record and
 * fills the result views from its JSON reply. When the global login flag is set, a ticketCheck
 * task runs first with the stored uuid and ticket. Its rescode 10 chains into queryLoadInfo, and
 * rescode 9 clears the login state and offers a re-login. Both tasks share one progress dialog and
 * the fields spidno, mm, yz and name, which the click handler sets before starting a task. The
 * fragment registers with NetworkListener while its view exists, and a disconnect cancels running
 * tasks and dismisses the dialog.
 */
package com.ralsalia.ntsmk.Kyy.gjjcx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_yddl;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.Formatter;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

public class Gjjdkcx_dkcx extends Fragment implements NetworkListener.EventHandler {
	
	private LinearLayout dqrq;
	private EditText cx_gjjh, cx_gjjmm,gjjdk_name;
	private Button dkcx_bn;
	/**
	 * ID number with spaces stripped; when logged in, the click handler replaces it with
	 * ConstantUtils.IDCARD.
	 */
	private String spidno;
	/**
	 * Raw strings from the JSON reply; the literal text "null" is shown as an empty field.
	 */
	private String xykh, fdrq, jkje, yhje, hkfs, jkqx, yhym, hqym,
			bjye, jkyll,htbh,name;
	private String mm;
	/**
	 * Sent to the service with each query: "1" for a password-checked query, "0" for a logged-in
	 * query with an empty password.
	 */
	private String yz="1";
	/**
	 * One dialog shared by both tasks, created on first use and reused, so a chained query keeps
	 * the same dialog on screen.
	 */
	private CustomProgressDialog cusproDialog;
	private TextView dkcx_fdrq, dkcx_dkje,
			dkcx_yhje, dkcx_hkzh, dkcx_yhny, dkcx_hkfs, dkcx_dqrq, dkcx_dkqx,
			dkcx_bjje, dkcx_yll,dkcx_htbh;
	/**
	 * Kept in fields so onNetChange and the dialog's cancel listener can cancel the most recently
	 * started task.
	 */
	private queryLoadInfo queryLoadInfo;
	private ticketCheck ticketCheck;
	private RelativeLayout dkcx, rel1;
	private UserInfoSharedPreferences mSPUtil;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.kyy_gjjdkcx_dkcx, container,false);
		
		// Registered on every view creation and removed in onDestroyView, so network callbacks
		// arrive only while the view exists.
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		cx_gjjh = (EditText) rootView.findViewById(R.id.cx_gjjh);
		cx_gjjmm = (EditText) rootView.findViewById(R.id.cx_gjjmm);
		gjjdk_name = (EditText) rootView.findViewById(R.id.gjjdk_name);
		dkcx_bn = (Button) rootView.findViewById(R.id.dkcx_bn);
		dkcx = (RelativeLayout) rootView.findViewById(R.id.dkcx);
		dkcx_fdrq = (TextView) rootView.findViewById(R.id.dkcx_fdrq);
		dkcx_dkje = (TextView) rootView.findViewById(R.id.dkcx_dkje);
		dkcx_yhje = (TextView) rootView.findViewById(R.id.dkcx_yhje);
		dkcx_hkzh = (TextView) rootView.findViewById(R.id.dkcx_hkzh);
		dkcx_yhny = (TextView) rootView.findViewById(R.id.dkcx_yhny);
		dkcx_hkfs = (TextView) rootView.findViewById(R.id.dkcx_hkfs);
		dkcx_dqrq = (TextView) rootView.findViewById(R.id.dkcx_dqrq);
		dkcx_dkqx = (TextView) rootView.findViewById(R.id.dkcx_dkqx);
		dkcx_bjje = (TextView) rootView.findViewById(R.id.dkcx_bjje);
		dkcx_yll = (TextView) rootView.findViewById(R.id.dkcx_yll);
		dkcx_htbh = (TextView) rootView.findViewById(R.id.dkcx_htbh);
		rel1 = (RelativeLayout) rootView.findViewById(R.id.rel1);
		dqrq = (LinearLayout) rootView.findViewById(R.id.dqrq);
		// Initial reads only; the click handler reads both fields again before each query.
		spidno = cx_gjjh.getText().toString().replaceAll(" ", "");
		mm = cx_gjjmm.getText().toString();
		
		// When logged in, rel1 is hidden, and the click handler's isShown checks validate only the
		// inputs still on screen.
		if (ConstantUtils.Islogin_flag) {
			rel1.setVisibility(View.GONE);
		}
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dkcx_bn:
					spidno = cx_gjjh.getText().toString().replaceAll(" ", "");
					mm = cx_gjjmm.getText().toString();
					// Earlier results are hidden before validation, so a rejected input leaves the
					// result area hidden.
					dkcx.setVisibility(View.GONE);
					name= gjjdk_name.getText().toString().trim();
					// The name is required in every mode, logged in or not, and is checked before
					// the other fields.
					if (TextUtils.isEmpty(name)) {
						Toastutil.makeText(context, "请输入姓名");
						return;
					}
					if(cx_gjjh.isShown()){
						if (TextUtils.isEmpty(spidno)) {
							Toastutil.makeText(context, "请输入证件号码");
							return;
						}
					}
					if(cx_gjjmm.isShown()){
						if (TextUtils.isEmpty(mm)) {
							Toastutil.makeText(context, "请输入您的密码");
							return;
						}
					}
					
					// The format check runs only after the emptiness check passes and only while
					// the field is visible.
					if(cx_gjjh.isShown()){
						if (!TextUtils.isEmpty(spidno) && !iszjhm(spidno)) {
							Toastutil.makeText(context, "证件号码格式不正确，请重新输入");
							return;
						}
					}
					hideKeyboard(v);
					// Relies on the global network flag, which onNetChange sets to false on a
					// disconnect.
					if(NTSMKApplication.mNetWorkState){
						if (ConstantUtils.Islogin_flag) {
							// logged-in users query by their stored ID card without a password
							yz="0";
							spidno = ConstantUtils.IDCARD;
							mm = "";
							// The query itself starts only if ticketCheck receives rescode 10.
							ticketCheck = new ticketCheck();
							ticketCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
						}else {
							yz="1";
							queryLoadInfo = new queryLoadInfo();
							queryLoadInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}else {
						Toastutil.makeText(context, "网络异常，请检查网络设置");
					}
					
					break;
				default:
					break;
				}
			}
		};

		dkcx_bn.setOnClickListener(l);

		
		return rootView;
	}
	/**
	 * Toasts use the application context, taken when the fragment is constructed, not
	 * getActivity().
	 */
	Context context=NTSMKApplication.getInstance();
	
	/**
	 * Uses the clicked button's window token to close the soft keyboard.
	 */
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Accepts three shapes, each starting with a digit 1-8 and five more digits. The 18-character
	 * forms need a four-digit year from 1900 to 2099, a month 01-12 and a day 01-31. They end in
	 * three digits plus either uppercase X or a fourth digit. The 15-digit form takes any
	 * two-digit year. A lowercase x fails.
	 */
	private boolean iszjhm(String zjhm) {
		// String.matches needs the whole string to match, so a 17-digit value fails all three
		// patterns; spaces are stripped before this call.
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
		String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
		String regex ="[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
		return (zjhm.matches(regx) || zjhm.matches(reg1) || zjhm.matches(regex));
	}

	/**
	 * Runs the query off the UI thread; doInBackground writes resultString, and onPostExecute
	 * parses it on the UI thread.
	 */
	public class queryLoadInfo extends
			AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(),
						showStr);
			}
			// In logged-in mode this task follows ticketCheck, and the dialog stays
			// non-cancelable; otherwise the back key cancels the task through the queryLoadInfo
			// field.
			if (ConstantUtils.Islogin_flag) {
				cusproDialog.setCancelable(false);
			}else {
				cusproDialog.setCancelable(true);
				cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						queryLoadInfo.cancel(true);
						
					}
				});
			}
			
			// When chained from ticketCheck the dialog is already showing, so it is not shown
			// twice.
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
		protected Boolean doInBackground(String... urls) {
			try {
				// The password is logged as asterisks, not as its value.
				LogUtil.d("msg", ">>>>>" + spidno + ">>>>>" + "****" + ">>>>>"
						+ yz + ">>>>>" + name);
				methodName = "queryLoadInfoByName";
				resultString = CallService.DKCXservice(methodName, spidno, mm,
						yz, name);
				LogUtil.i("----->", resultString);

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
					// A parse failure or a missing key jumps to the catch, which hides the results
					// and shows the query-error toast.
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);

					// rescode 1 fills the views; 3 and 5 give the same no-loan message. Codes with
					// no branch show no toast, but the dialog is still dismissed.
					if (returnCode.equals("1")) {
						dkcx.setVisibility(View.VISIBLE);
						// The result area is made visible first; if any getString below throws,
						// the catch hides it again.
						fdrq = job.getString("fdrq");
						jkje = job.getString("jkje");
						yhje = job.getString("yhje");
						xykh = job.getString("xykh");
						yhym = job.getString("yhym");
						hkfs = job.getString("hkfs");
						hqym = job.getString("hqym");
						jkqx = job.getString("jkqx");
						bjye = job.getString("bjye");
						jkyll = job.getString("jkyll");
						htbh=job.getString("htbh");
						// JSONObject.getString returns "null" for a JSON null, which is why each
						// field is compared against that text.
						if (fdrq.equals("null")) {
							dkcx_fdrq.setText("");
						}else {
							dkcx_fdrq.setText(fdrq);
						}
						
						if (jkje.equals("null")) {
							dkcx_dkje.setText("");
						}else {
							// Formats to two decimals, e.g. "1234.5" becomes "1234.50";
							// non-numeric text throws and reaches the catch.
							dkcx_dkje.setText(new java.util.Formatter().format("%.2f", Double.parseDouble(jkje)).toString());
						}
						if (yhje.equals("null")) {
							dkcx_yhje.setText("");
						}else {
							dkcx_yhje.setText(new java.util.Formatter().format("%.2f", Double.parseDouble(yhje)).toString());
						}
						if (xykh.equals("null")) {
							dkcx_hkzh.setText("");
						}else {
							dkcx_hkzh.setText(xykh);
						}
						if (yhym.equals("null")) {
							dkcx_yhny.setText("");
						}else {
							dkcx_yhny.setText(yhym);
						}
						if (hkfs.equals("null")) {
							dkcx_hkfs.setText("");
						}else {
							dkcx_hkfs.setText(hkfs);
						}
						if (hqym.equals("null")) {
							dkcx_dqrq.setText("");
						}else {
							dkcx_dqrq.setText(hqym);
						}
						if (jkqx.equals("null")) {
							dkcx_dkqx.setText("");
						}else {
							dkcx_dkqx.setText(jkqx);
						}
						if (bjye.equals("null")) {
							dkcx_bjje.setText("");
						} else {
							dkcx_bjje.setText(new java.util.Formatter().format("%.2f", Double.parseDouble(bjye)).toString());
						}
						if (jkyll.equals("null")) {
							dkcx_yll.setText("");
						}else {
							dkcx_yll.setText(jkyll);
						}
						if (htbh.equals("null")) {
							dkcx_htbh.setText("");
						}else {
							dkcx_htbh.setText(htbh);
						}
						// Replaces the raw repayment code just written to dkcx_hkfs with a
						// readable label.
						hkfsset();
						Toastutil.makeText(context, "查询成功");
					} else if (returnCode.equals("0")) {
						Toastutil.makeText(context, "查询异常");
					} else if (returnCode.equals("3")) {
						Toastutil.makeText(context, "该账户暂无贷款信息");
					} else if (returnCode.equals("4")) {
						Toastutil.makeText(context, "密码不正确");
					} else if (returnCode.equals("5")) {
						Toastutil.makeText(context, "该账户暂无贷款信息");
					} else if (returnCode.equals("6")) {
						Toastutil.makeText(context, "姓名不匹配");
					}

				} catch (Exception e) {
					e.printStackTrace();
					dkcx.setVisibility(View.GONE);
					Toastutil.makeText(context, "查询异常");
				}
			} else {
				Toastutil.makeText(context, "网络异常，请检查网络设置");
			}
			// Runs on every path, success, error code or exception, so the shared dialog is always
			// closed when the query ends.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Maps codes "01" to "04" to labels; any other value keeps the raw text set earlier, or "" for
	 * "null".
	 */
	public void hkfsset() {
		if (hkfs.equals(null)) {
			dkcx_hkfs.setText("");
		} else {
			if (hkfs.equals("01")) {
				dkcx_hkfs.setText("全部还清");
			} else if (hkfs.equals("02")) {
				dkcx_hkfs.setText("等额本息（期限不变，月还金额变少）");
			} else if (hkfs.equals("03")) {
				dkcx_hkfs.setText("月还金额不变，期限缩短");
			} else if (hkfs.equals("04")) {
				dkcx_hkfs.setText("等额本金");
			}
		}

	}

	/**
	 * Checks the stored uuid and ticket with the service before a logged-in query; on success it
	 * hands off to queryLoadInfo.
	 */
	public class ticketCheck extends
			AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(),
						showStr);
			}
			// The dialog cannot be cancelled here. It stays up until this task ends without
			// chaining, or the chained query dismisses it.
			cusproDialog.setCancelable(false);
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
		protected Boolean doInBackground(String... urls) {
			try {
				methodName = "ticketCheck";
				LogUtil.i("----->", uuid);
				// uuid and ticket are read from ConstantUtils when the task is constructed, not
				// when it runs.
				resultString = CallService.Ticketcheck(methodName, uuid, ticket,
						"01");
				LogUtil.i("----->", resultString);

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
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);

					// 10 starts the query and leaves the dialog up; 9 closes it and asks the user
					// to log in again. Any other code only closes the dialog below.
					if (returnCode.equals("10")) {
						queryLoadInfo = new queryLoadInfo();
						queryLoadInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (returnCode.equals("9")) {
						if (cusproDialog != null && cusproDialog.isShowing()) {
							try {
								cusproDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						CustomDialog_yddl.Builder build = new CustomDialog_yddl.Builder(
								getActivity());
						Dialog dlg = build
								.setPositiveButton("重新登录",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Both buttons clear the same global login state.
												// The positive button opens DlActivity, and the
												// negative one returns to MainActivity with
												// FLAG_ACTIVITY_CLEAR_TOP.
												mSPUtil.setflag("0");
												ConstantUtils.Islogin_flag =false;
												ConstantUtils.IDCARD = "";
												ConstantUtils.TAXI = false;
												ConstantUtils.CT = false;
												Intent intent = new Intent(
														getActivity(),
														DlActivity.class);
												startActivity(intent);
												dialog.dismiss();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mSPUtil.setflag("0");
												ConstantUtils.Islogin_flag =false;
												ConstantUtils.IDCARD = "";
												ConstantUtils.TAXI = false;
												ConstantUtils.CT = false;
												Intent mainIntent = new Intent(
														getActivity(),
														MainActivity.class);
												mainIntent
														.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(mainIntent);

												dialog.cancel();
												}
										}).create();
						// The user must press one of the two buttons; touching outside does not
						// close the dialog.
						dlg.setCanceledOnTouchOutside(false);
						dlg.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(context, "查询异常");
				}
				// Skipped on code 10 because the chained query dismisses the dialog. If parsing
				// failed before rescode was read, returnCode is still "" and the dialog is closed.
				if (!returnCode.equals("10") && cusproDialog != null && cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Toastutil.makeText(context, "网络异常，请检查网络设置");
				if (cusproDialog != null && cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Removed before the view is torn down so onNetChange no longer reaches this fragment.
		NetworkListener.mListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// On a disconnect the global flag turns false, so later clicks show the network toast
		// instead of starting a task. A reconnect is only logged here.
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (queryLoadInfo != null) {
				queryLoadInfo.cancel(true);
			}
			if (ticketCheck != null) {
				ticketCheck.cancel(true);
			}
			if (cusproDialog != null&&cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(context, "网络异常，请检查网络设置");
		}else {
			LogUtil.e("NetWorkListener",
					"连接上了----true??" + isNetConnected);
		}
	}

}
