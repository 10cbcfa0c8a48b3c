/*
 * Queries loan repayment details for a chosen year and shows them as a list. The user enters an ID
 * number and a password, which are hidden when ConstantUtils.Islogin_flag is set, and picks a year
 * from a popup offering the current year and the four before it. Pressing query validates the
 * input, stores it in the shared fields hkzh, mm, nf and yz, and starts DkmxTask. That task calls
 * CallService.LoanListService off the main thread and checks rescode. On success, reflashView
 * rebuilds listItems for the SimpleAdapter. The fragment registers with NetworkListener while its
 * view exists; losing the connection cancels a running task and closes the progress dialog.
 */
package com.ralsalia.ntsmk.housingfund.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.kfw.kcx.adapter.SexAdapter;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.CallService;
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
import org.ksoap2.apache.http.util.TextUtils;

/**
 * 公积金贷款查询-交易明细
 *
 */
public class Gjjdkcx_dkmx extends Fragment implements NetworkListener.EventHandler {
	/**
	 * Starts hidden and becomes visible only after reflashView has processed a response.
	 */
	private ListView gjjdkcx_dkmx_xlist;
	// 页面控件
	EditText cx_hkzh; // 身份证号/贷款账号
	EditText cx_hkmm; // 查询密码
	RelativeLayout re1;
	RelativeLayout re2;
	TextView gjjmx_xznf;// 选择年份
	Button jymx_bn;
	// 新建全局变量
	String hkzh; // 查询账号、身份证号
	String mm;// 查询密码
	String nf;// 选择年份
	/**
	 * "0" means a logged-in query that uses ConstantUtils.IDCARD with an empty password; "1" means
	 * a query with the typed ID number and password.
	 */
	String yz;
	/**
	 * Holds the most recent task so onNetChange and the dialog's cancel listener can cancel it.
	 */
	DkmxTask mx;
	// 下拉列表data数据
	List<Map<String, Object>> listItems;// 存放列表项的MAP
	private Handler mHandler;
	SimpleAdapter simpleAdapter;// 适配器
	/**
	 * Created on the first query in onPreExecute and reused by later queries.
	 */
	private CustomProgressDialog cusproDialog;;
	// 弹出选择年份
	PopupWindow popupWindow;
	ListView listsex;
	View view;
	List<String> groups;

	// 测试数据
	String[] hkrq_l = { "20141222", "20141222" };
	String[] hkym_l = { "201412", "201412" };
	String[] yhbj_l = { "1111.35", "1111.35" };
	String[] yhlx_l = { "687.61", "687.61" };
	String[] fx_l = { "0", "0" };
	String[] yhhj_l = { "1776.91", "1776.91" };
	String[] bjye_l = { "164461.48", "164461.48" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.kyy_gjjdkcx_jymx, container,
				false);
		// Paired with the removal in onDestroyView, so network callbacks reach only a fragment
		// whose view exists.
		NetworkListener.mListeners.add(this);
		cx_hkzh = (EditText) rootView.findViewById(R.id.cx_hkzh);
		cx_hkmm = (EditText) rootView.findViewById(R.id.cx_hkmm);
		jymx_bn = (Button) rootView.findViewById(R.id.jymx_bn);
		gjjmx_xznf = (TextView) rootView.findViewById(R.id.xznf);

		re1 = (RelativeLayout) rootView.findViewById(R.id.re1);
		re2 = (RelativeLayout) rootView.findViewById(R.id.re2);
		hkzh = cx_hkzh.getText().toString();
		mm = cx_hkmm.getText().toString();
		nf = gjjmx_xznf.getText().toString();
		// With the rows hidden, isShown() returns false for both inputs, so the empty and format
		// checks in the click handler skip them.
		if(ConstantUtils.Islogin_flag){
			//隐藏身份证号和密码
			re1.setVisibility(View.GONE);
			re2.setVisibility(View.GONE);
		}
		mHandler = new Handler();
		
		gjjdkcx_dkmx_xlist = (ListView) rootView.findViewById(R.id.kyy_gjjdkcx_jymx_xlistview);
		gjjdkcx_dkmx_xlist.setVisibility(View.GONE);
		
		listItems = new ArrayList<Map<String, Object>>();// MAP
		// The seven keys are matched in order to the seven view ids, and reflashView fills each
		// row map with these same keys.
		simpleAdapter = new SimpleAdapter(getActivity(),
				listItems, R.layout.kyy_gjjdkcx_jymx_item, new String[] { "hkrq_l",
						"hkym_l", "yhbj_l", "yhlx_l", "fx_l", "yhhj_l",
						"bjye_l" }, new int[] { R.id.hkmx_hkrq, R.id.hkmx_dyny,
						R.id.hkmx_ghbj, R.id.hkmx_ghlx, R.id.hkmx_fx,
						R.id.hkmx_hj, R.id.hkmx_hhbjje });
		gjjdkcx_dkmx_xlist.setAdapter(simpleAdapter);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.xznf:
					hideKeyboard(v);
					showPopupWindow(v);
					break;
				case R.id.jymx_bn:
					// Earlier results are cleared before validation, so a rejected query also
					// leaves the list empty.
					listItems.clear();
					simpleAdapter.notifyDataSetChanged();
					hkzh = cx_hkzh.getText().toString();
					mm = cx_hkmm.getText().toString();
					nf = gjjmx_xznf.getText().toString();
					// Checks run in order: ID number, then password, then year; only the first
					// failure shows a message.
					if (cx_hkzh.isShown() && TextUtils.isEmpty(hkzh) ) {
						Toast.makeText(getActivity(), "请输入证件号码", Toast.LENGTH_LONG)
								.show();
					} else if (cx_hkmm.isShown() && TextUtils.isEmpty(mm)) {
						Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_LONG)
								.show();
					}else if(TextUtils.isEmpty(nf)){
						Toast.makeText(getActivity(), "请选择年份", Toast.LENGTH_LONG)
						.show();
					}

					else {
						// The format check runs only when the ID field is visible, and a bad value
						// is erased so it must be typed again.
						if (cx_hkzh.isShown() && !TextUtils.isEmpty(hkzh) && !iszjhm(hkzh)){
							cx_hkzh.setText("");
							Toast.makeText(getActivity(), "证件号码格式不正确，请重新输入",
									Toast.LENGTH_LONG).show();
						}else {
							// onNetChange sets this flag to false when the connection drops; when
							// it is false, no task is started.
							if(NTSMKApplication.mNetWorkState){
								if (ConstantUtils.Islogin_flag) {
									yz = "0";
									hkzh = ConstantUtils.IDCARD;
									mm = "";
									getMx();
								} else {
									yz = "1";
									getMx();
								}
							}else{
								Toast.makeText(getActivity(),
										"网络异常，请检查网络设置", 2000).show();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};
		jymx_bn.setOnClickListener(listener); //查询按钮
		gjjmx_xznf.setOnClickListener(listener);// 选择年份
		return rootView;
	}

	@Override
	public void onDestroyView() {
		NetworkListener.mListeners.remove(this);
		super.onDestroyView();
	}

	protected void hideKeyboard(View v) {
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow is given the clicked view's window token, so the keyboard closes
		// before the year popup covers the input.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 2);
	}

	/**
	 * 正则校验--身份证号
	 */
	private boolean iszjhm(String zjhm) {
		// matches() must cover the whole string. The three patterns accept 18 characters ending in
		// uppercase X with birth year 1900 to 2099, 15 digits with a two-digit year, or 18 digits
		// with the same year range.
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
		String reg1 = "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
		String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";
		// Because matches() must cover the whole string, a lowercase x or any surrounding spaces
		// fail all three patterns. The day part allows 31 in every month, so month 02 with day 31
		// still passes.
		return zjhm.matches(regx)||zjhm.matches(reg1)||zjhm.matches(regex);
		
	}

	/**
	 * 选择年份
	 */
	private void showPopupWindow(View v) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.ksq_list, null);
		listsex = (ListView) view.findViewById(R.id.listsex1);
		// 数据
		groups = new ArrayList<String>();

		// 获取系统当前时间
		Date d1 = new Date();
		SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
		// The year is the first part of the formatted date; for current year Y, the popup offers
		// Y-4, Y-3, Y-2, Y-1 and Y.
		String nowyear = sft.format(d1).split("-")[0];
		String year1 = Integer.toString(Integer.parseInt(nowyear) - 1);
		String year2 = Integer.toString(Integer.parseInt(nowyear) - 2);
		String year3 = Integer.toString(Integer.parseInt(nowyear) - 3);
		String year4 = Integer.toString(Integer.parseInt(nowyear) - 4);
		// The years are added oldest first, so the current year is the last row of the popup.
		groups.add(year4);
		groups.add(year3);
		groups.add(year2);
		groups.add(year1);
		groups.add(nowyear);

		SexAdapter groupAdapter = new SexAdapter(getActivity(), groups);
		listsex.setAdapter(groupAdapter);
		// The popup gets the same width as the year field it drops below.
		int h = gjjmx_xznf.getWidth();
		popupWindow = new PopupWindow(view, h, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable together with focusable and outside-touchable lets a touch
		// outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取屏幕宽度
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int xPos = wm.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);

		popupWindow.showAsDropDown(v, 0, 0);
		// 监听列表项点击
		listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获得用户点击的那项的内容

				String other = parent.getItemAtPosition(position).toString();
				// The query click handler reads nf from this text, so the chosen year is what gets
				// sent.
				gjjmx_xznf.setText(other);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 查询
	 */
	private void getMx() {
		// A new task is made for every query because an AsyncTask instance can be executed only
		// once.
		mx = new DkmxTask();
		mx.execute();
	}

	/**
	 * 显示交易明细
	 */
	private void reflashView(JSONArray job) {
		try {
			new ArrayList<Map<String, Object>>();
			// Rows from the previous response are removed before the new array is copied in.
			listItems.clear();
			// 将APP的接口需要的数据传递给ListView
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				// getString throws JSONException when a key is missing. The catch below then
				// refreshes the adapter, so rows added before the bad entry are still shown.
				String hkrq = job.getJSONObject(i).getString("hkrq");
				String hkym = job.getJSONObject(i).getString("hkym");
				String yhbj = job.getJSONObject(i).getString("yhbj");
				String yhlx = job.getJSONObject(i).getString("yhlx");
				String fx = job.getJSONObject(i).getString("fx");
				String yhhj = job.getJSONObject(i).getString("yhhj");
				String bjye = job.getJSONObject(i).getString("bjye");

				Log.i("msg", ">>>>>>>>>>>>" + hkrq + ">>>>>>>>>>>>" + hkym
						+ ">>>>>>>>>>>>" + yhbj + ">>>>>>>>>>>>" + yhlx
						+ ">>>>>>>>>>>>" + fx + ">>>>>>>>>>>>" + yhhj
						+ ">>>>>>>>>>>>" + bjye);

				listItem.put("hkrq_l", hkrq); // 还款日期
				listItem.put("hkym_l", hkym); // 对应年月
				// Principal, penalty interest and remaining balance are reformatted to two
				// decimals, e.g. "1111.3" becomes "1111.30". Interest and total are shown as the
				// server sent them. A non-numeric value throws NumberFormatException, which is not
				// caught here and reaches onPostExecute's catch.
				listItem.put("yhbj_l", new Formatter().format("%.2f",
						Double.parseDouble(yhbj)).toString()); // 本金
				listItem.put("yhlx_l", (yhlx)); // 利息
				listItem.put("fx_l", new Formatter().format("%.2f",
						Double.parseDouble(fx)).toString()); // 罚息
				listItem.put("yhhj_l", (yhhj)); // 合计
				listItem.put("bjye_l", new Formatter().format("%.2f",
						Double.parseDouble(bjye)).toString()); // 剩余

				listItems.add(listItem);
			}
			simpleAdapter.notifyDataSetChanged();
			gjjdkcx_dkmx_xlist.setVisibility(View.VISIBLE);
			// A successful response with an empty dataList shows the "no details" message instead
			// of the delay notice.
			if(listItems.size()==0){
				Toast.makeText(getActivity(), "您没有相关明细", 2000)
				.show();
			}else{
				Toast.makeText(getActivity(), "记录查询会有一定延时", 2000)
				.show();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			simpleAdapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), "查询异常", 2000).show();
		}
	}

	/**
	 * 网络状态监听，如果无网络，取消当前网络请求，并停止进度弹框
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState=false;
			
			// The task is cancelled only while it is still running; a finished or pending task is
			// left as it is.
			if (mx != null && mx.getStatus() == AsyncTask.Status.RUNNING) {
				mx.cancel(true);
			}

			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000).show();
		} else {
			// A restored connection is only logged; mNetWorkState is not set back to true here.
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);

		}
	}

	/**
	 * 查询交易明细
	 */
	public class DkmxTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {

			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(), showStr);
			}
			cusproDialog.setCancelable(true);
			// Cancelling the dialog cancels mx. AsyncTask then calls onCancelled instead of
			// onPostExecute, so no result or message is shown.
			cusproDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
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
		protected Boolean doInBackground(String... arg0) {
			try {
				Log.d("msg", ">>>>>>>>>>> ");
				methodName = "queryLoanList";
				// This blocking service call runs on the worker thread. Any exception returns
				// false, and onPostExecute then shows the network error message.
				resultString = CallService.LoanListService(methodName, hkzh, mm,
						nf, yz);
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			System.out.println("进入PostExecute：" + result);
			if (result) {
				try {
					Log.i("msg", ">>>>>>>>>>>>" + result);
					// rescode "1" carries the rows in dataList. Codes "0", "3", "4" and "5" each
					// show their own message, and any other code shows nothing.
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					System.out.println("返回码：" + returnCode);
					if (returnCode.equals("1")) {
						// dataList is read with getString and parsed again, so it is accepted
						// either as a nested JSON array or as a string holding one.
						JSONArray array = new JSONArray(job.getString("dataList"));
						Log.i("msg", ">>>>>>>>>>>>" + array);
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toast.makeText(getActivity(), "查询异常", 2000).show();
					}  else if (returnCode.equals("3")) {
						// 身份信息不存在
						Toast.makeText(getActivity(), "身份信息不存在", 2000).show();
					} 
					  else if (returnCode.equals("4")) {
						Toast.makeText(getActivity(), "密码不正确", 2000).show();
					} else if (returnCode.equals("5")) {
						Toast.makeText(getActivity(), "您没有贷款信息", 2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					simpleAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "查询异常", 2000).show();
				}

			} else {
				Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000) // 网络异常
						.show();
			}
			// The dialog is closed after every outcome of this method, including parse failures.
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
