/*
 * A Fragment that looks up a person's housing fund record through a web service and shows each
 * field in its own TextView. onClick validates the typed name, ID number and password, then starts
 * one of two AsyncTasks. A user who is not logged in gets queryGjjInfo directly. A logged-in user
 * gets ticketCheck first, which starts queryGjjInfo only when the stored ticket is accepted. Both
 * tasks read the request fields that onClick writes and share one progress dialog, and onNetChange
 * cancels either task while the fragment is registered as a network listener.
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

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

/**
 * 公积金信息
 */
public class Gjjcxjg extends Fragment implements View.OnClickListener,
		NetworkListener.EventHandler {
	private EditText gjjcx_zjhm;
	private EditText gjjcx_mm;
	private EditText gjjcx_name;
	private Button bn1;
	private RelativeLayout gjjcx;
	/**
	 * Result views; queryGjjInfo.onPostExecute fills each one from one key of the JSON reply.
	 */
	private TextView gjjcxjg_dwmc,gjjcxjg_xm,gjjcxjg_gjjzh,gjjcxjg_yyje,gjjcxjg_btyjce,
	                  gjjcxjg_jzny,gjjcxjg_dwzh,gjjcxjg_zjhm,gjjcxjg_jcgzjs,gjjcxjg_zhye,
	                  gjjcxjg_btye,gjjcxjg_zhzt;

	/**
	 * One progress dialog shared by both tasks. Whichever task's onPreExecute runs first creates
	 * it, later runs reuse it, and each onPreExecute sets its cancelability again.
	 */
	private CustomProgressDialog cusproDialog;
	/**
	 * Raw strings from the last reply with rescode "1"; each is paired with the result view of the
	 * same position in the list above.
	 */
	private String dwmc,xm,grzh,yyje,btyje,zxhkny,dwzh,sfzhm,jcjs,gjjye,btye,zhzt;
	/**
	 * Request values written by onClick on the UI thread and read by queryGjjInfo.doInBackground,
	 * so a query always sends the values from the latest click.
	 */
	private String zjhm,sppassword,name;
	/**
	 * The most recently started task of each kind is kept here so onNetChange can cancel it.
	 */
	private queryGjjInfo queryGjjInfo;
	private ticketCheck ticketCheck;
	private UserInfoSharedPreferences mSPUtil;
	private List<String> list = new ArrayList<String>();
	private RelativeLayout rel;
	/**
	 * "1" for a query with the typed ID and password, "0" for a query on the logged-in path.
	 */
	private String yz="1";


	/**
	 * Toasts use the application context rather than the fragment's activity.
	 */
	Context context = NTSMKApplication.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_kyy_gjjcxjg, container, false);
		// Registered here and removed in onDestroyView, so onNetChange only reaches this fragment
		// while its view exists.
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this.getActivity());
		gjjcx_zjhm = (EditText) rootView.findViewById(R.id.gjjcx_zjhm);
		gjjcx_mm = (EditText) rootView.findViewById(R.id.gjjcx_mm);
		gjjcx_name = (EditText) rootView.findViewById(R.id.gjjcx_name);
		bn1 = (Button) rootView.findViewById(R.id.gjjcx);
		gjjcx = (RelativeLayout) rootView.findViewById(R.id.gjjcxre);
		bn1.setOnClickListener(this);
		gjjcxjg_dwmc =(TextView)rootView.findViewById(R.id.gjjcxjg_dwmc);
		gjjcxjg_xm = (TextView)rootView.findViewById(R.id.gjjcxjg_xm);
		gjjcxjg_gjjzh = (TextView)rootView.findViewById(R.id.gjjcxjg_gjjzh);
		gjjcxjg_yyje = (TextView)rootView.findViewById(R.id.gjjcxjg_yyje);
		gjjcxjg_btyjce = (TextView)rootView.findViewById(R.id.gjjcxjg_btyjce);
		gjjcxjg_jzny = (TextView)rootView.findViewById(R.id.gjjcxjg_jzny);
		gjjcxjg_dwzh = (TextView)rootView.findViewById(R.id.gjjcxjg_dwzh);
		gjjcxjg_zjhm = (TextView)rootView.findViewById(R.id.gjjcxjg_zjhm);
		gjjcxjg_jcgzjs = (TextView)rootView.findViewById(R.id.gjjcxjg_jcgzjs);
		gjjcxjg_zhye = (TextView)rootView.findViewById(R.id.gjjcxjg_zhye);
		gjjcxjg_btye = (TextView)rootView.findViewById(R.id.gjjcxjg_btye);
		gjjcxjg_zhzt = (TextView)rootView.findViewById(R.id.gjjcxjg_zhzt);
		rel = (RelativeLayout)rootView.findViewById(R.id.rel);

		// The fields are still empty at this point; onClick reads them again before anything is
		// sent.
		zjhm=gjjcx_zjhm.getText().toString().trim();
		sppassword=gjjcx_mm.getText().toString();
		//判断登录状态
		if (ConstantUtils.Islogin_flag) {
			// Hiding rel makes isShown() return false for any field inside it, and onClick skips
			// the ID and password checks for fields that are not shown.
			rel.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		NetworkListener.mListeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Spaces are stripped from anywhere in the ID number, the name is only trimmed, and the
		// password is used exactly as typed.
		name=gjjcx_name.getText().toString().trim();
		zjhm=gjjcx_zjhm.getText().toString().replaceAll(" ", "");;
		sppassword=gjjcx_mm.getText().toString();
		switch (v.getId()) {
			case R.id.gjjcx:
				// The results panel is hidden on every click and shown again only after a reply
				// with rescode "1".
				gjjcx.setVisibility(View.GONE);
				// Checks run in order and the first failure shows its toast and stops. With both
				// name and ID empty, only the name prompt appears.
				if(TextUtils.isEmpty(name)){
					Toastutil.makeText(context, "请输入姓名");
				}else if(gjjcx_zjhm.isShown()&&TextUtils.isEmpty(zjhm)){
					Toastutil.makeText(context, "请输入证件号码");
				} else if(gjjcx_mm.isShown()&&TextUtils.isEmpty(sppassword)){
					Toastutil.makeText(context, "请输入您的密码");
				} else if(gjjcx_zjhm.isShown()&&!TextUtils.isEmpty(zjhm)&&!iszjhm(zjhm)){
					// An ID that fails iszjhm is cleared so the user retypes it from scratch.
					gjjcx_zjhm.setText("");
					Toastutil.makeText(context, "证件号码格式不正确，请重新输入");
				}else {
					hideKeyboard(v);
					// This flag is set to false by onNetChange when the connection drops.
					if (NTSMKApplication.mNetWorkState) {
						//判断登录状态
						if (ConstantUtils.Islogin_flag) {
							// Logged-in path: the stored ID number replaces the typed one and the
							// password is sent empty, with yz set to "0"; the anonymous path sets
							// it back to "1".
							yz="0";
							zjhm=ConstantUtils.IDCARD;
							sppassword="";
							// On this path queryGjjInfo is not started here; ticketCheck starts it
							// only when the ticket check returns rescode "10".
							ticketCheck = new ticketCheck();
							ticketCheck.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

						} else {
							yz="1";
							queryGjjInfo = new queryGjjInfo();
							queryGjjInfo.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
					} else {
						Toastutil.makeText(context, "网络异常，请检查网络设置");
					}
					}
				break;
			default:
				break;
		}

	}
	protected void hideKeyboard(View view) {
		// Uses the clicked view's window token; HIDE_NOT_ALWAYS does not hide a keyboard the user
		// opened explicitly.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Accepts three forms: 18 characters ending in an uppercase X, 15 digits, or 18 digits. The
	 * 18-character forms need a birth year from 1900 to 2099, e.g. six digits, then 19900101, then
	 * three digits and X. Days go up to 31 in every month, and a lowercase x is rejected.
	 */
	private boolean iszjhm(String zjhm) {
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
		String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";

		String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
		// String.matches needs the whole string to match. The 15-digit form checks month and day
		// but takes any two-digit year, e.g. 110101900101123 passes reg1.
		return zjhm.matches(regx) || zjhm.matches(reg1) || zjhm.matches(regex);


	}
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {// 网络异常，进行提示
			// On disconnect: the flag goes false, both tasks are cancelled, the dialog is closed
			// and a toast is shown. On reconnect this method only logs and leaves the flag
			// unchanged.
			NTSMKApplication.mNetWorkState = false;
			// 取消正在进行的请求
			if (queryGjjInfo != null) {
				queryGjjInfo.cancel(true);
			}
			if (ticketCheck != null) {
				ticketCheck.cancel(true);
			}
			// 同时将等待框关闭
			if (cusproDialog != null && cusproDialog.isShowing()) {
				// 停止等待框
				try {
					cusproDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(context, "网络异常，请检查网络设置");

		} else {
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}


	/**
	 * Sends the shared request fields to the queryGjjInfoByName service and shows the reply; it
	 * runs either from onClick or after ticketCheck returns rescode "10".
	 */
	public class queryGjjInfo extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		private String showStr = "查询中...";

		public queryGjjInfo() {
			super();
		}


		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(),
						showStr);
			}
			// When logged in, the dialog cannot be dismissed by the user. Otherwise cancelling it
			// cancels the task held in the outer queryGjjInfo field.
			if (ConstantUtils.Islogin_flag) {
				cusproDialog.setCancelable(false);
			}else {
				cusproDialog.setCancelable(true);
				cusproDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								queryGjjInfo.cancel(true);
							}
						});

			}

			// If ticketCheck has left the dialog open, it is reused here rather than shown a
			// second time.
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
			// Returns false only when the service call throws; onPostExecute turns false into the
			// network error toast.
			try {
				methodName = "queryGjjInfoByName";
                    LogUtil.i("----->",zjhm+yz+name);
					resultString = CallService.Gjjservice(methodName,
							zjhm, sppassword,yz,name);
				LogUtil.i("----->",resultString);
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
					// A missing key makes getString throw, and a non-numeric amount makes
					// parseDouble throw. Either goes to the catch below and shows "查询异常"; views
					// already set before the failure keep their new text.
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
                    // rescode "1" fills the views, and "0", "3", "4" and "6" each show their own
                    // toast. Any other code shows nothing and just closes the dialog.
                    if (returnCode.equals("1")) {
						dwmc=job.getString("snname");
						xm=job.getString("spname");
						grzh=job.getString("spaccount");
						yyje=job.getString("spmfact");
						btyje=job.getString("btyje");
						zxhkny=job.getString("spjym");
						dwzh=job.getString("snaccount");
						sfzhm=job.getString("spidno");
						jcjs=job.getString("spgz");
						gjjye=job.getString("spmend");
						btye=job.getString("btye");
						zhzt=job.getString("zhzt");

						// A JSON null comes back from getString as the text "null", and it is
						// shown as an empty field.
						if(dwmc.equals("null")){
							gjjcxjg_dwmc.setText("");
						}else {
							gjjcxjg_dwmc.setText(dwmc);
						}
						if(xm.equals("null")){
							gjjcxjg_xm.setText("");
						}else {
							gjjcxjg_xm.setText(xm);
						}
						if(grzh.equals("null")){
							gjjcxjg_gjjzh.setText("");
						}else {
							gjjcxjg_gjjzh.setText(grzh);
						}
						if(yyje.equals("null")){
							gjjcxjg_yyje.setText("");
						}else {
							// Amount fields are shown with two decimals, e.g. "1234.5" becomes
							// "1234.50", using the default locale's number format.
							gjjcxjg_yyje.setText(new Formatter().format("%.2f", Double.parseDouble(yyje)).toString());
						}

						if(btyje.equals("null")){
							gjjcxjg_btyjce.setText("");
						}else {
							gjjcxjg_btyjce.setText(new Formatter().format("%.2f", Double.parseDouble(btyje)).toString());
						}
						if(zxhkny.equals("null")){
							gjjcxjg_jzny.setText("");
						}else {
							gjjcxjg_jzny.setText(zxhkny);
						}
						if(dwzh.equals("null")){
							gjjcxjg_dwzh.setText("");
						}else {
							gjjcxjg_dwzh.setText(dwzh);
						}
						if(sfzhm.equals("null")){
							gjjcxjg_zjhm.setText("");
						}else {
							gjjcxjg_zjhm.setText(sfzhm);
						}
						if(jcjs.equals("null")){
							gjjcxjg_jcgzjs.setText("");
						}else {
							gjjcxjg_jcgzjs.setText(new Formatter().format("%.2f", Double.parseDouble(jcjs)).toString());
						}
						if(gjjye.equals("null")){
							gjjcxjg_zhye.setText("");
						}else {
							gjjcxjg_zhye.setText(new Formatter().format("%.2f", Double.parseDouble(gjjye)).toString());
						}

						if(btye.equals("null")){
							gjjcxjg_btye.setText("");
						}else {
							gjjcxjg_btye.setText(new Formatter().format("%.2f", Double.parseDouble(btye)).toString());
						}
						if(zhzt.equals("null")){
							gjjcxjg_zhzt.setText("");
						}else {
							gjjcxjg_zhzt.setText(zhzt);
						}

						Toastutil.makeText(context, "查询成功");
                        // The only place the results panel becomes visible again.
                        gjjcx.setVisibility(View.VISIBLE);

                    } else if (returnCode.equals("0")) {
						Toastutil.makeText(context, "查询异常");
					}else if (returnCode.equals("3")){
						Toastutil.makeText(context, "该账户暂无公积金账户信息");
					}else if (returnCode.equals("4")){
						Toastutil.makeText(context, "密码不正确");
					}else if (returnCode.equals("6")){
						Toastutil.makeText(context, "姓名不匹配");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(context, "查询异常");
				}
			} else {
				Toastutil.makeText(context, "网络异常，请检查网络设置");
			}

			// Runs on every outcome, success or failure, so the dialog never outlives the query.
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
	 * Checks the stored login ticket with the ticketCheck service before a logged-in query.
	 * Rescode "10" hands over to queryGjjInfo, and "9" clears the login state and asks the user to
	 * log in again.
	 */
	public class ticketCheck extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		/**
		 * uuid and ticket are read when the task object is created, i.e. at click time, not when
		 * the request is sent.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		private String showStr = "查询中...";

		public ticketCheck() {
			super();
		}

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(),
						showStr);
			}
			// Always non-cancelable, unlike the anonymous path in queryGjjInfo.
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
		protected Boolean doInBackground(String... params) {
			try {
				methodName = "ticketCheck";
                LogUtil.i("----->","uuid"+uuid);
				// The last argument is the fixed value "01", passed the same way on every call.
				resultString = CallService.Ticketcheck(methodName,
						uuid, ticket, "01");
				LogUtil.i("----->",resultString);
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
                    // The dialog stays open here; the chained queryGjjInfo reuses it and dismisses
                    // it when it finishes.
                    if (returnCode.equals("10")) {
                            queryGjjInfo = new queryGjjInfo();
                            queryGjjInfo.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                    } else if (returnCode.equals("9")) {
                        // The progress dialog is closed before the re-login prompt appears.
                        if (cusproDialog != null && cusproDialog.isShowing()) {
                            try {
                                cusproDialog.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CustomDialog_yddl.Builder build = new CustomDialog_yddl.Builder(
                                getActivity());
                        Dialog dlg = build.setPositiveButton("重新登录",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Both buttons clear the same login state. "重新登录" then
                                        // opens DlActivity, while "取消" returns to MainActivity
                                        // with FLAG_ACTIVITY_CLEAR_TOP.
                                        mSPUtil.setflag("0");
                                        ConstantUtils.Islogin_flag = false;
                                        ConstantUtils.IDCARD = "";
                                        ConstantUtils.TAXI = false;
                                        ConstantUtils.CT=false;
                                        Intent intent = new Intent(getActivity(),
                                                DlActivity.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }


                                }).setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mSPUtil.setflag("0");

                                        ConstantUtils.Islogin_flag = false;
                                        ConstantUtils.IDCARD = "";
                                        ConstantUtils.TAXI = false;
                                        ConstantUtils.CT=false;
                                        Intent intt  = new Intent(getActivity(),
                                                MainActivity.class);
                                        intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intt);
                                        dialog.cancel();
                                    }
                                }).create();
                        // Only the two buttons close the prompt; touching outside it does nothing.
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(context, "查询异常");
				}
				// Closes the dialog for every code except "10". If parsing failed before rescode
				// was read, returnCode is still "" and the dialog is closed too.
				if (!returnCode.equals("10") && cusproDialog != null && cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// The service call threw, so no JSON was parsed; the dialog is closed here
				// instead.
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


}
