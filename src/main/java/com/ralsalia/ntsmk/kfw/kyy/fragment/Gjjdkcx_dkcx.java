/*
 * Shows a housing-fund loan lookup screen. The user either enters an ID number and password, or is
 * skipped past the inputs when already logged in. A queryLoadInfo AsyncTask sends spidno, mm and
 * yz to CallService.DKCXservice in the background, parses the JSON reply and fills the result
 * TextViews. The fragment registers with NetworkListener while its view exists, so onNetChange can
 * cancel a running query and close the shared progress dialog when connectivity drops.
 */
package com.ralsalia.ntsmk.kfw.kyy.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.Formatter;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

public class Gjjdkcx_dkcx extends Fragment implements NetworkListener.EventHandler {
	TextView t1;
	TextView t2;
	/**
	 * The most recent query task, kept so the dialog's cancel listener and onNetChange can cancel
	 * it; each query replaces it with a new instance because an AsyncTask can only execute once.
	 */
	queryLoadInfo queryLoadInfo_2;
	EditText cx_gjjh; // 证件号码输入框
	EditText cx_gjjmm; // 密码输入框
	Button dkcx_bn; // 查询按钮
	RelativeLayout dkcx; // 贷款查询layout
	TextView dkcx_fdrq;// 放贷日期
	TextView dkcx_dkje;// 贷款金额
	TextView dkcx_yhje;// 已还金额
	TextView dkcx_hkzh;// 还款账号
	TextView dkcx_yhny;// 月还款
	TextView dkcx_hkfs;// 还款方式
	TextView dkcx_dqrq;// 到期日期
	TextView dkcx_dkqx;// 贷款期限
	TextView dkcx_bjje;// 本金额度
	TextView dkcx_yll;// 月利率
	TextView dkcx_htbh;// 合同编号
	String spidno;// 证件号码
	String mm;// 密码
	/**
	 * Sent to the service unchanged; the logged-in path switches it to "0" and sends an empty
	 * password.
	 */
	String yz = "1";// 1验证，0不验证
	/**
	 * Created lazily on the first query and reused by later ones, so the cancel listener is reset
	 * on each onPreExecute.
	 */
	private CustomProgressDialog cusproDialog;
	LinearLayout dqrq;
	/**
	 * Raw string fields from the last successful reply; hkfsset reads hkfs, so these must be
	 * filled before it runs.
	 */
	String fdrq;
	String jkje;
	String yhje;
	String xykh;
	String yhym;
	String hkfs;
	String hqym;
	String jkqx;
	String bjye;
	String jkyll;
	String htbh;
	RelativeLayout re1;
	RelativeLayout re2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.kyy_gjjdkcx_dkcx, container,
				false);
		
		// Paired with the removal in onDestroyView so that network callbacks reach this fragment
		// only while its view exists.
		NetworkListener.mListeners.add(this);
		cx_gjjh = (EditText) rootView.findViewById(R.id.cx_gjjh);
		cx_gjjmm = (EditText) rootView.findViewById(R.id.cx_gjjmm);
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
		re1 = (RelativeLayout) rootView.findViewById(R.id.re1);
		re2 = (RelativeLayout) rootView.findViewById(R.id.re2);
		dqrq = (LinearLayout) rootView.findViewById(R.id.dqrq);
		spidno = cx_gjjh.getText().toString();
		mm = cx_gjjmm.getText().toString();
		// When logged in, the input rows and button are hidden and the query starts at once with
		// the stored ID card number, so the click handler below never runs.
		if (ConstantUtils.Islogin_flag) {
			re1.setVisibility(View.GONE);
			re2.setVisibility(View.GONE);
			dkcx_bn.setVisibility(View.GONE);
			yz = "0";
			spidno = ConstantUtils.IDCARD;
			mm = "";
			queryLoadInfo_2 = new queryLoadInfo();
			queryLoadInfo_2.execute();
		}
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dkcx_bn:
					spidno = cx_gjjh.getText().toString();
					mm = cx_gjjmm.getText().toString();
					// Hides the previous result before validating, so a failed attempt does not
					// leave stale loan data on screen.
					dkcx.setVisibility(View.GONE);
					// Checks run in order: empty ID, empty password, then ID format; the first
					// failure shows its toast and leaves the switch without starting a query.
					if (TextUtils.isEmpty(spidno)) {

						Toast.makeText(getActivity(), "请输入证件号码",
								Toast.LENGTH_LONG).show();
						break;
					}
					if (TextUtils.isEmpty(mm)) {

						Toast.makeText(getActivity(), "请输入您的密码",
								Toast.LENGTH_LONG).show();
						break;
					}
					if (!TextUtils.isEmpty(spidno) && !iszjhm(spidno)) {
						Toast.makeText(getActivity(), "证件号码格式不正确，请重新输入",
								Toast.LENGTH_LONG).show();
						break;
					}
					hideKeyboard(v);
					// The query starts only when the application-wide network flag, which
					// onNetChange clears on disconnect, reports a connection.
					if(NTSMKApplication.mNetWorkState){
						queryLoadInfo_2 = new queryLoadInfo();
						queryLoadInfo_2.execute();
					}else {
						Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000).show();
					}
					
					break;
				default:
					break;
				}
			}
		};
		dkcx_bn.setOnClickListener(listener);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		NetworkListener.mListeners.remove(this);
		super.onDestroyView();
	}

	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private boolean iszjhm(String zjhm) {
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
		String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
		String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
		// Accepts three shapes: 18 characters ending in X, 15 digits with a two-digit year, or 18
		// digits. For example, a string made of the digit 1, five digits, 1985, 07, 23 and four
		// more digits matches regex; the same digits with a final X match regx.
		if (zjhm.matches(regx) || zjhm.matches(reg1) || zjhm.matches(regex)) {
			return true;
		} else
			return false;
	}

	/**
	 * 还款方式设置
	 */
	public void hkfsset() {
		// Replaces the raw code that onPostExecute wrote with readable text; for any code other
		// than 01 to 04, the raw code stays displayed.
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

	/**
	 * -------贷款查询按钮查询异步-------
	 */
	public class queryLoadInfo extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			// The dialog is cancelable; cancelling it cancels the running task, and for a
			// cancelled AsyncTask onPostExecute is not called, so its dismissal code below does
			// not run then.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(), showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					queryLoadInfo_2.cancel(true);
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
		};

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "queryLoadInfo";
				// Runs off the UI thread and reads spidno, mm and yz as they were set just before
				// execute(). Any exception makes the result false, which onPostExecute reports as
				// a network error.
				resultString = CallService.DKCXservice(methodName, spidno, mm,
						yz);
				System.out.println("----->" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == true) {
				try {
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					System.out.println("返回码：" + returnCode);
					// Only rescode "1" reveals the result layout; codes 0, 3, 4 and 5 each show
					// their own toast, and any other code shows nothing.
					if (returnCode.equals("1")) {
						dkcx.setVisibility(View.VISIBLE);
						fdrq = job.getString("fdrq");// 放贷日期
						jkje = job.getString("jkje");// 贷款金额
						yhje = job.getString("yhje");// 已还金额
						xykh = job.getString("xykh");// 还款账号
						yhym = job.getString("yhym");// 月还款
						hkfs = job.getString("hkfs");// 还款方式
						hqym = job.getString("hqym");// 到期日期
						jkqx = job.getString("jkqx");// 贷款期限
						bjye = job.getString("bjye");// 本金额度
						jkyll = job.getString("jkyll");// 月利率
						htbh = job.getString("htbh");// 合同编号
						dkcx_fdrq.setText(fdrq);// 放贷日期
						// Amounts are reformatted to two decimals, e.g. "1234.5" becomes
						// "1234.50". A missing key or a non-numeric amount throws, which lands in
						// the catch block, hides the results and shows the query error toast.
						dkcx_dkje.setText(new Formatter().format("%.2f",
								Double.parseDouble(jkje)).toString());// 贷款金额
						dkcx_yhje.setText(new Formatter().format("%.2f",
								Double.parseDouble(yhje)).toString());// 已还金额
						dkcx_hkzh.setText(xykh);// 还款账号
						dkcx_yhny.setText(yhym);// 月还款
						dkcx_hkfs.setText(hkfs);// 还款方式
						// org.json's getString returns the text "null" for a JSON null, so this
						// hides the due-date row when the server sends no date.
						if (hqym.equals("null")) {
							dqrq.setVisibility(View.GONE);// 到期日期
						} else {
							dkcx_dqrq.setText(hqym);// 到期日期
						}
						dkcx_dkqx.setText(jkqx);// 贷款期限
						dkcx_bjje.setText(new Formatter().format("%.2f",
								Double.parseDouble(bjye)).toString());// 本金额度
						dkcx_yll.setText(jkyll);// 月利率
						dkcx_htbh.setText(htbh);// 合同编号
						// Must follow the setText on dkcx_hkfs, because it overwrites that raw
						// code with its description.
						hkfsset();
						Toast.makeText(getActivity(), "查询成功", 2000).show();
					} else if (returnCode.equals("0")) {
						Toast.makeText(getActivity(), "查询异常", 2000).show();
					} else if (returnCode.equals("3")) {
						Toast.makeText(getActivity(), "身份信息不存在", 2000).show();
					} else if (returnCode.equals("4")) {
						Toast.makeText(getActivity(), "密码不正确", 2000).show();
					} else if (returnCode.equals("5")) {
						Toast.makeText(getActivity(), "您没有贷款信息", 2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dkcx.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "查询异常", 2000).show();
				}
			} else {
				Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000).show();
			}
			// Runs after every outcome of a completed task, success or failure, so the dialog does
			// not stay on screen.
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
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			// Clearing the shared flag blocks new queries from the button until a connected
			// callback or other code sets it again; the connected branch below only logs.
			NTSMKApplication.mNetWorkState = false;
			// Only a task that is still running is cancelled; the dialog is then dismissed here
			// directly, since a cancelled task does not reach onPostExecute.
			if (null != queryLoadInfo_2
					&& queryLoadInfo_2.getStatus() == AsyncTask.Status.RUNNING) {
				queryLoadInfo_2.cancel(true);
			}
			if (null != cusproDialog && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000).show();
		} else {
			// 网络已连接，仅打印日志
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}
}
