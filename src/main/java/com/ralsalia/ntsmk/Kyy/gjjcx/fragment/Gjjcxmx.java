/*
 * Looks up a chosen year's account statement records and shows them in a list. The form collects a
 * name, an ID number, a password and a year. The button validates the form. Then a logged-out
 * user's query runs directly, while a logged-in user's stored ticket is checked first and the list
 * query starts only if that check succeeds. Both background tasks share one progress dialog and
 * read the form values from this fragment's fields. The fragment registers for network changes
 * while its view exists, and cancels running tasks when the connection drops.
 */
package com.ralsalia.ntsmk.Kyy.gjjcx.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.ksq.adapter.SexAdapter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkListener.EventHandler so that onNetChange is called while this instance is in
 * NetworkListener.mListeners.
 */
public class Gjjcxmx extends Fragment implements NetworkListener.EventHandler {

	private Handler mHandler;
	private UserInfoSharedPreferences mSPUtil;
	private Button bn1;
	private PopupWindow popupWindow;
	private RelativeLayout re1, re2, re3;
	private EditText gjjmx_zjhm, gjjmx_mm, gjjmx_name;
	/**
	 * zjhm, mm, nf and name are set on the main thread when the button is pressed, then read by
	 * queryGjjList.doInBackground on a worker thread. hjny through zhaiyao are reused as scratch
	 * values for each parsed row.
	 */
	private String zjhm, mm, nf, hjny, sr, zc, ye, btsr, btzc, btye, ywrq,
			zhaiyao, jsnf, name;
	private queryGjjList mx;
	private ticketCheck ticketCheck;
	private ListView gjjmx_listview;
	private List<Map<String, Object>> listItems;
	private SimpleAdapter simpleAdapter;
	private List<String> list = new ArrayList<String>();
	private List<String> groups;
	/**
	 * Sent to GjjserviceList as a mode flag: "1" on the logged-out path and "0" on the logged-in
	 * path.
	 */
	private String yz = "1";
	private TextView t1, t2, gjjmx_xznf;
	private View view;
	private ListView listsex;
	private ImageView back, zy;
	private Button jymx_bn;
	/**
	 * Created lazily by whichever task runs first, then reused by both tasks. This lets the dialog
	 * stay on screen when ticketCheck hands over to queryGjjList.
	 */
	private CustomProgressDialog cusproDialog;
	/**
	 * Toasts use the application instance rather than the hosting activity.
	 */
	Context context = NTSMKApplication.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.kyy_gjjcxmx, container, false);
		// Paired with the removal in onDestroyView. Without that removal, the shared listener list
		// would keep calling into this fragment after its view is gone.
		NetworkListener.mListeners.add(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(getActivity());
		gjjmx_zjhm = (EditText)rootView.findViewById(R.id.gjjmx_zjhm);
		gjjmx_mm = (EditText)rootView.findViewById(R.id.gjjmx_mm);
		gjjmx_name = (EditText)rootView.findViewById(R.id.gjjmx_name);
		gjjmx_xznf = (TextView) rootView.findViewById(R.id.xznf);
		re1 = (RelativeLayout)rootView.findViewById(R.id.re1);
		re2 = (RelativeLayout)rootView.findViewById(R.id.re2);
		re3 = (RelativeLayout)rootView.findViewById(R.id.re3);
		t1 = (TextView)rootView.findViewById(R.id.t1);
		t2 = (TextView)rootView.findViewById(R.id.t2);
		bn1 = (Button)rootView.findViewById(R.id.gjjmx_bn);
		// These reads only capture the layout's initial text. Every button press reads the fields
		// again before any query.
		zjhm = gjjmx_zjhm.getText().toString().replaceAll(" ", "");
		mm = gjjmx_mm.getText().toString();
		nf = gjjmx_xznf.getText().toString();

		// Takes the part of the formatted date before the first "-", which is the current year,
		// and preselects it in the year field.
		Date d1 = new Date();
		SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
		String nowyear = sft.format(d1).split("-")[0];
		gjjmx_xznf.setText(nowyear);
		// When logged in, these rows and labels are hidden. The isShown() checks in the click
		// handler then skip validation for any field these rows contain.
		if (ConstantUtils.Islogin_flag == true) {
			re3.setVisibility(View.GONE);
			re2.setVisibility(View.GONE);
			t1.setVisibility(View.GONE);
			t2.setVisibility(View.GONE);
		}
		mHandler = new Handler();

		gjjmx_listview = (ListView)rootView.findViewById(R.id.gjjmx_listview);
		
		gjjmx_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gjjmx_listview.setVisibility(View.GONE);
		// listItems is the adapter's backing list. It is always cleared and refilled in place and
		// followed by notifyDataSetChanged, because SimpleAdapter keeps this exact reference.
		listItems = new ArrayList<Map<String, Object>>();
		// Each map key is bound to the view id at the same index, so "ywrq" fills R.id.ywrq.
		// reflashView must use exactly these keys.
		simpleAdapter = new SimpleAdapter(getActivity(), listItems,
				R.layout.kyy_gjjmx_list_item, new String[] { "hkny", "gjjsr",
						"gjjzc", "gjjje", "btsr", "btzc", "btye", "ywrq",
						"zhaiyao" }, new int[] {
						R.id.hkny,
						R.id.gjjsr,
						R.id.gjjzc,
						R.id.gjjje,
						R.id.btsr,
						R.id.btzc,
						R.id.btye,
						R.id.ywrq,
						R.id.zhaiyao
				});
		gjjmx_listview.setAdapter(simpleAdapter);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.gjjmx_bn:
					// Old results are cleared before validation, so a rejected query leaves an
					// empty list rather than stale rows.
					listItems.clear();
					simpleAdapter.notifyDataSetChanged();
					zjhm = gjjmx_zjhm.getText().toString().replaceAll(" ", "");
					mm = gjjmx_mm.getText().toString();
					nf = gjjmx_xznf.getText().toString();
					name = gjjmx_name.getText().toString().trim();
					// Checks run in order: name, ID, password, year, then ID format. Only the
					// first failure shows a toast, and no query starts.
					if (TextUtils.isEmpty(name)) {
						Toastutil.makeText(context, "请输入姓名");
					} else if (gjjmx_zjhm.isShown()
							&& TextUtils.isEmpty(zjhm)) {
						Toastutil.makeText(context, "请输入证件号码");
					} else if (gjjmx_mm.isShown()
							&& TextUtils.isEmpty(mm)) {
						Toastutil.makeText(context, "请输入密码");
					} else if (TextUtils.isEmpty(nf)) {
						Toastutil.makeText(context, "请选择年份");
					} else if (gjjmx_zjhm.isShown()
							&& !TextUtils.isEmpty(zjhm)
							&& !iszjhm(zjhm)) {
						gjjmx_zjhm.setText("");
						Toastutil.makeText(context,
								"证件号码格式不正确，请重新输入");
					} else {
						if (NTSMKApplication.mNetWorkState == true) {
							// The logged-in path replaces the typed ID with ConstantUtils.IDCARD,
							// sends an empty password with yz "0", and validates the ticket first.
							// ticketCheck calls getMx only on rescode "10".
							if (ConstantUtils.Islogin_flag == true) {
								zjhm = ConstantUtils.IDCARD;
								mm = "";
								yz = "0";
								ticketCheck = new ticketCheck();
								ticketCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								yz = "1";
								getMx();
							}

						} else {
							Toastutil.makeText(context,
									"网络异常，请检查网络设置");
						}
					}
					break;
				// Tapping the year field hides the keyboard and drops the year list below re1. It
				// then falls into default, which only breaks.
				case R.id.xznf:
					hideKeyboard(v);
					showPopupWindow(re1);
				default:
					break;
				}
			}
		};
		bn1.setOnClickListener(listener);
		gjjmx_xznf.setOnClickListener(listener);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NetworkListener.mListeners.remove(this);
	}

	 /**
	  * Uses the tapped view's window token, so the keyboard is hidden for the window that view
	  * belongs to.
	  */
	 protected void hideKeyboard(View view) {
	 	InputMethodManager imm = (InputMethodManager) getActivity()
	 	.getSystemService(Context.INPUT_METHOD_SERVICE);
	 	imm.hideSoftInputFromWindow(view.getWindowToken(),
	 	InputMethodManager.HIDE_NOT_ALWAYS);
	 }
	 /**
	  * Accepts three forms: 18 characters ending in X, 15 digits, or 18 digits. The 18-character
	  * forms take birth years from 1900 through 2099 only. Months run 01–12 and days 01–31.
	  */
	 private boolean iszjhm(String zjhm) {
	 	// Each pattern starts with a digit from 1 to 8 and five more digits. matches() needs the
	 	// whole string, so lengths must be exact: 6+4+2+2+3+1 = 18 for the X form, 6+2+2+2+3 = 15
	 	// for reg1, and 6+4+2+2+4 = 18 for regex. A lowercase x fails all three.
	 	String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])"
	 			+ "[0-9]{3}X";
	 	String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])"
	 			+ "[0-9]{3}";
	 	String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])"
	 			+ "[0-9]{4}";
	 	return (zjhm.matches(regx) || zjhm.matches(reg1) || zjhm.matches(regex));
	 }
	private void showPopupWindow(View v) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup view and year list are rebuilt on every tap. groups lists five years oldest
		// first: if the current year is Y, the rows are Y-4, Y-3, Y-2, Y-1, Y.
		view = layoutInflater.inflate(R.layout.ksq_list, null);
		listsex = (ListView)view.findViewById(R.id.listsex1);
		groups = new ArrayList<String>();
		Date d1 = new Date();
		SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
		String nowyear = sft.format(d1).split("-")[0];
		String year1 = Integer.toString(Integer.parseInt(nowyear) - 1);
		String year2 = Integer.toString(Integer.parseInt(nowyear) - 2);
		String year3 = Integer.toString(Integer.parseInt(nowyear) - 3);
		String year4 = Integer.toString(Integer.parseInt(nowyear) - 4);
		groups.add(year4);
		groups.add(year3);
		groups.add(year2);
		groups.add(year1);
		groups.add(nowyear);
		SexAdapter bankAdapter = new SexAdapter(getActivity(), groups);
		listsex.setAdapter(bankAdapter);
		int width = re1.getWidth();
		// The popup is as wide as re1 and as tall as its content.
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable plus outside-touchable with a background drawable lets a tap outside the popup
		// dismiss it, as well as the back key.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int xPos = wm.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		LogUtil.i("coder", "xPos:" + xPos);
		popupWindow.showAsDropDown(v, 0, 0);
		listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The chosen year string goes into gjjmx_xznf, where the button handler reads it
				// as nf.
				String other = adapterView.getItemAtPosition(position)
						.toString();
				gjjmx_xznf.setText(other);
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});

	}

	/**
	 * A new task object is needed for every query because an AsyncTask instance can run only once.
	 * The thread-pool executor lets it run alongside other tasks instead of queuing behind them.
	 */
	private void getMx() {
		mx = new queryGjjList();
		mx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// On disconnect, the global flag is cleared so the next button press shows the network
		// toast without starting a task. Cancelling with true skips onPostExecute, so the progress
		// dialog is dismissed here instead.
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (mx != null) {
				mx.cancel(true);
			}
			if (ticketCheck != null) {
				ticketCheck.cancel(true);
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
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

	public class queryGjjList extends
			AsyncTask<String, Void, Boolean> {
		String params = "", methodName = "", returnCode = "", resultString = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			// The cancel listener is replaced on each run so that dismissing the dialog with back
			// cancels the task currently referenced by mx.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(),
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mx.cancel(true);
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
		protected Boolean doInBackground(String... args) {
			try {
				LogUtil.d("msg", ">>>>>" + zjhm + ">>>>>" + nf
						+ ">>>>>" + yz + ">>>>>" + name);
				methodName = "queryGjjListByName";
				resultString = CallService.GjjserviceList(methodName, zjhm, mm,
						nf, yz, name);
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
			LogUtil.i("进入PostExecute：", "" + result);
			if (result) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					if (returnCode.equals("1")) {
						JSONArray array = null;
						// If dataList is absent, org.json throws with the message "No value for
						// dataList". That case gets the no-records toast, and array stays null.
						try {
							array = new JSONArray(job.getString("dataList"));
						} catch (Exception e) {
							if (e.getMessage()
									.equals("No value for dataList")) {
								Toastutil.makeText(context,
										"该账户暂无公积金明细信息");
							}
						}
						LogUtil.i("msg", ">>>>>>>>>>>>" + array);
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toastutil.makeText(context, "查询异常");
					} else if (returnCode.equals("3")) {
						Toastutil.makeText(context,
								"该账户暂无公积金明细信息");
					} else if (returnCode.equals("4")) {
						Toastutil.makeText(context, "密码不正确");
					}else if(returnCode.equals("6")){
						Toastutil.makeText(context, "姓名不匹配");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toastutil.makeText(context,
						"网络异常，请检查网络设置");
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Rebuilds listItems from the array, one map per element. JSON null comes back from
		 * getString as the text "null" and is shown as empty. Amounts are formatted to two
		 * decimals, so "1234.5" becomes "1234.50". Dates and notes pass through unchanged.
		 */
		private void reflashView(JSONArray job) {
			try {
				List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
				listItems.clear();
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					// getString throws JSONException when a key is missing. This stops the loop,
					// keeps the rows already added, and the finally block still refreshes the
					// adapter.
					hjny = job.getJSONObject(i).getString("hjny");
					sr = job.getJSONObject(i).getString("sr");
					zc = job.getJSONObject(i).getString("zc");
					ye = job.getJSONObject(i).getString("ye");
					btsr = job.getJSONObject(i).getString("btsr");
					btzc = job.getJSONObject(i).getString("btzc");
					btye = job.getJSONObject(i).getString("btye");
					// The reply's srrq and note values are shown in the ywrq and zhaiyao columns.
					ywrq = job.getJSONObject(i).getString("srrq");
					zhaiyao = job.getJSONObject(i).getString("note");
					if (hjny.equals("null")) {
						item.put("hkny", "");
					} else {
						item.put("hkny", hjny);
					}
					if (sr.equals("null")) {
						item.put("gjjsr", "");
					} else {
						// Double.parseDouble throws NumberFormatException on non-numeric text.
						// That exception is not caught here, so it reaches onPostExecute's catch
						// and leaves the list partly filled.
						item.put("gjjsr", new Formatter().format("%.2f",
								Double.parseDouble(sr)).toString());
					}
					if (zc.equals("null")) {
						item.put("gjjzc", "");
					} else if (!zc.equals("null")) {
						item.put("gjjzc", new Formatter().format("%.2f",
								Double.parseDouble(zc)).toString());
					}
					if (ye.equals("null")) {
						item.put("gjjje", "");
					} else {
						item.put("gjjje", new Formatter().format("%.2f",
								Double.parseDouble(ye)).toString());
					}

					if (btsr.equals("null")) {
						item.put("btsr", "");
					} else {
						item.put("btsr", new Formatter().format("%.2f",
								Double.parseDouble(btsr)).toString());
					}
					if (btzc.equals("null")) {
						item.put("btzc", "");
					} else if (!btzc.equals("null")) {
						item.put("btzc", new Formatter().format("%.2f",
								Double.parseDouble(btzc)).toString());
					}
					if (btye.equals("null")) {
						item.put("btye", "");
					} else {
						item.put("btye", new Formatter().format("%.2f",
								Double.parseDouble(btye)).toString());
					}
					if (ywrq.equals("null")) {
						item.put("ywrq", "");
					} else {
						item.put("ywrq", ywrq);
					}
					if (zhaiyao.equals("null")) {
						item.put("zhaiyao", "");
					} else {
						item.put("zhaiyao", zhaiyao);
					}
					listItems.add(item);
				}

				simpleAdapter.notifyDataSetChanged();
				// The list stays hidden from onCreateView until the first reply that parses.
				gjjmx_listview.setVisibility(View.VISIBLE);

				// An empty array gives a "no records" toast. Otherwise a notice says records may
				// lag.
				if (listItems.size() == 0) {
					Toastutil.makeText(context,
							"您没有相关明细");
				} else {
					Toastutil.makeText(context,
							"记录查询会有一定延时");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				simpleAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Asks the service, with the fixed argument "01", whether the stored login uuid and ticket are
	 * still valid before a logged-in query runs.
	 */
	public class ticketCheck extends AsyncTask<String, Void, Boolean> {
		String params = "", methodName = "", returnCode = "", resultString = "";
		/**
		 * uuid and ticket are copied from ConstantUtils when the task object is created, which
		 * happens on the button press.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(),
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							ticketCheck.cancel(true);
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
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "ticketCheck";
				LogUtil.i("----->", uuid);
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
			// "10" starts queryGjjList and leaves the dialog showing. "9" dismisses it and asks
			// the user to log in again. Other codes only dismiss the dialog.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					if (returnCode.equals("10")) {
						getMx();
					} else if (returnCode.equals("9")) {
							if (cusproDialog != null
									&& cusproDialog.isShowing()) {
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
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Both buttons clear the same login state: the
												// stored flag becomes "0", Islogin_flag becomes
												// false, IDCARD becomes empty, and TAXI and CT
												// become false. They differ only in the screen they
												// open.
												mSPUtil.setflag("0");
												ConstantUtils.Islogin_flag = false;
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
											public void onClick(
													DialogInterface dialog,
													int which) {
												mSPUtil.setflag("0");
												ConstantUtils.Islogin_flag = false;
												ConstantUtils.IDCARD = "";
												ConstantUtils.TAXI = false;
												ConstantUtils.CT = false;
												Intent intt = new Intent(
														getActivity(),
														MainActivity.class);
												// CLEAR_TOP finishes any activities above an
												// existing MainActivity in the task, so the user
												// returns to it.
												intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intt);
												dialog.cancel();
											}
										}).create();
						// Tapping outside cannot close the dialog, so the login state is reset
						// only through one of its two buttons.
						dlg.setCanceledOnTouchOutside(false);
						dlg.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(context, "查询异常");
				}
			} else {
				Toastutil.makeText(context,
						"网络异常，请检查网络设置");
			}
			// On "10" the dialog is kept, because queryGjjList's onPreExecute reuses it and skips
			// show() when it is already visible. returnCode stays "" after a failed request, so
			// the dialog is dismissed then too.
			if (!"10".equals(returnCode) && cusproDialog != null
					&& cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
