/*
 * This fragment collects an ID number, a password and a year, checks them, and then runs an
 * AsyncTask that calls CallService.GjjserviceList off the UI thread. onPostExecute parses the JSON
 * reply, and reflashView turns each record into a map of display strings that a SimpleAdapter
 * binds to the list rows. The click listener, the task and the network callback all share the
 * query fields, listItems, cusproDialog and detailQueryTask. The fragment adds itself to
 * NetworkListener.mListeners in onCreateView and removes itself in onDestroyView, and losing the
 * network cancels a running query.
 */
package com.ralsalia.ntsmk.kfw.kyy.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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

public class Gjjcxmx extends Fragment implements
		NetworkListener.EventHandler {
	/**
	 * The click handler refreshes these from the views before each query, and doInBackground reads
	 * them on the worker thread.
	 */
	String idNumber, password, year;/* 证件号码，密码，年份 */
	EditText gjjmx_zjhm, gjjmx_mm; /* 证件号码，密码 */
	TextView gjjmx_xznf;/* 年份 */
	Button queryButton;
	/* 查询明细 */
	Button detailButton;
	private ListView gjjmx_listview;
	List<Map<String, Object>> listItems;

	SimpleAdapter simpleAdapter;
	queryGjjList detailQueryTask;
	TextView titleView;
	TextView t2;
	ImageView backImage;
	ImageView back;
	private Handler mHandler;
	private List<String> list = new ArrayList<String>();
	private CustomProgressDialog cusproDialog;
	/**
	 * reflashView overwrites these for each record, so they only ever hold the values of the last
	 * record it processed.
	 */
	String paymentMonth, income, expense, balance, subsidyIncome,
			subsidyExpense, btye, businessDate, summary;
	String accountNumber, calculationYear;
	/* 查询方式 */
	String queryMode = "1";

	RelativeLayout layoutOne, layoutTwo;
	ListView listsex;
	List<String> groups;
	View view;
	PopupWindow popupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.kyy_gjjcxmx, container, false);
		NetworkListener.mListeners.add(this);

		gjjmx_zjhm = (EditText) view.findViewById(R.id.gjjmx_zjhm);
		gjjmx_mm = (EditText) view.findViewById(R.id.gjjmx_mm);
		gjjmx_xznf = (TextView) view.findViewById(R.id.xznf);
		layoutOne = (RelativeLayout) view.findViewById(R.id.re1);
		layoutTwo = (RelativeLayout) view.findViewById(R.id.re2);
		queryButton = (Button) view.findViewById(R.id.gjjmx_bn);

		// These first reads are overwritten by every query click before any task starts.
		idNumber = gjjmx_zjhm.getText().toString();
		password = gjjmx_mm.getText().toString();
		year = gjjmx_xznf.getText().toString();
		// The click handler only checks the ID and password for fields whose isShown() is true, so
		// inputs that are hidden here skip those checks.
		if (ConstantUtils.Islogin_flag) {
			layoutOne.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.GONE);
		}
		mHandler = new Handler();
		gjjmx_listview = (ListView) view.findViewById(R.id.gjjmx_listview);
		gjjmx_listview.setVisibility(View.GONE);
		listItems = new ArrayList<Map<String, Object>>();

		// The keys and view ids are paired by position, so every map that reflashView adds must
		// use these nine keys.
		simpleAdapter = new SimpleAdapter(getActivity(), listItems,
				R.layout.kyy_gjjmx_list_item, new String[] { "hkny", "gjjsr",
						"gjjzc", "gjjje", "btsr", "btzc", "btye", "ywrq",
						"zhaiyao" }, new int[] { R.id.hkny, R.id.gjjsr,
						R.id.gjjzc, R.id.gjjje, R.id.btsr, R.id.btzc,
						R.id.btye, R.id.ywrq, R.id.zhaiyao });

		gjjmx_listview.setAdapter(simpleAdapter);

		// 添加监听器
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.xznf:
					hideKeyboard(v);
					showPopupWindow(v);
					break;
				case R.id.gjjmx_bn:
					// The old results are cleared before validation, so a query that fails a check
					// still leaves the list empty.
					listItems.clear();
					simpleAdapter.notifyDataSetChanged();

					idNumber = gjjmx_zjhm.getText().toString();
					password = gjjmx_mm.getText().toString();
					year = gjjmx_xznf.getText().toString();
					// Checks run in order: empty ID, empty password, empty year, then ID format.
					// The first failure shows a toast and sends nothing. A year is needed even
					// when logged in.
					if (gjjmx_zjhm.isShown() && TextUtils.isEmpty(idNumber)) {
						Toast.makeText(getActivity(), "请输入证件号码", Toast.LENGTH_LONG)
								.show();
					} else if (gjjmx_mm.isShown()
							&& TextUtils.isEmpty(password)) {
						Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_LONG)
								.show();
					} else if (TextUtils.isEmpty(year)) {
						Toast.makeText(getActivity(), "请选择年份", Toast.LENGTH_LONG)
								.show();
					} else if (gjjmx_zjhm.isShown() && !TextUtils.isEmpty(idNumber)
							&& !isIdNumberValid(idNumber)) {
						gjjmx_zjhm.setText("");
						Toast.makeText(getActivity(), "证件号码格式不正确，请重新输入",
								Toast.LENGTH_LONG).show();
					} else {
						if (NTSMKApplication.mNetWorkState) {
							// When logged in, the stored IDCARD replaces the typed ID and an empty
							// password is sent with mode "0". The break leaves the switch, so
							// getMx runs only once.
							if (ConstantUtils.Islogin_flag) {
								idNumber=ConstantUtils.IDCARD;
								password="";
								queryMode = "0";
								getMx();
								break;
							} else {
								// Reset explicitly because queryMode is a field and would
								// otherwise keep "0" from an earlier logged-in query.
								queryMode = "1";
							}
							getMx();
						} else {
							Toast.makeText(getActivity(), "网络异常，请检查网络设置",
									2000).show();
						}
					}
					break;
				default:
					break;
				}

			}
		};
		queryButton.setOnClickListener(listener);
		gjjmx_xznf.setOnClickListener(listener);
		return view;

	}

	/* 隐藏键盘 */
	protected void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * An ID matches if it is 18 digits, or 17 digits plus an uppercase X, with a birth year from
	 * 1900 to 2099. A 15-digit form with a two-digit year also matches. The first digit must be 1
	 * to 8, and the month must be 01 to 12 and the day 01 to 31.
	 */
	private boolean isIdNumberValid(String idNumber) {
		/* 判断身份证号是否有效的正则表达式 */
		String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}"
				+ "X";
		String reg1 = "[1-8][0-9]{5}"
				+ "[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";
		String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";

		return idNumber.matches(regx) || idNumber.matches(reg1)
				|| idNumber.matches(regex);

	}

	/**
	 * Builds a fresh popup on each click that lists five years, oldest first. A current year of Y
	 * gives Y-4, Y-3, Y-2, Y-1 and Y. The popup is anchored under the clicked view.
	 */
	private void showPopupWindow(View v) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater
				.inflate(R.layout.ksq_list, null);
		listsex = (ListView) view.findViewById(R.id.listsex1);
		groups = new ArrayList<String>();

		// 获取当前年份
		Date d1 = new Date();
		SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
		// The year comes from the device clock, taken as the text before the first dash of a
		// yyyy-MM-dd string.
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

		// 加载数据
		SexAdapter groupAdapter = new SexAdapter(getActivity(), groups);
		listsex.setAdapter(groupAdapter);
		// The popup is given the year field's width so its list lines up with the field.
		int width = gjjmx_xznf.getWidth();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(view, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 使其聚集
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager manager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// 获取屏幕的宽度
		int widthPixels = manager.getDefaultDisplay().getWidth();
		// 计算出来弹窗的x
		int xPos = widthPixels / 2 - popupWindow.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);
		// 显示弹窗
		popupWindow.showAsDropDown(v, 0, 0);
		listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked year becomes the field text that the next query reads; popupWindow
				// refers to the most recently created popup.
				String other = parent.getItemAtPosition(position).toString();
				gjjmx_xznf.setText(other);

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}

		});

	}

	/**
	 * A new task is made on each call because an AsyncTask instance can run only once. The field
	 * keeps the newest task so the dialog's cancel listener and onNetChange can cancel it.
	 */
	private void getMx() {
		detailQueryTask = new queryGjjList();
		detailQueryTask.execute();
	}

	/* 查询公积金明细数据的线程 */
	public class queryGjjList extends AsyncTask<String, Void, Boolean> {
		/**
		 * resultString carries the raw reply from doInBackground to onPostExecute, and returnCode
		 * holds the parsed rescode.
		 */
		String params = "", methodName = "", returnCode = "", resultString = "";
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			// One dialog is reused across queries. Its cancel listener is set again each time and
			// cancels whatever detailQueryTask refers to when the user cancels.
			if (cusproDialog == null)
				cusproDialog = new CustomProgressDialog(getActivity(), showStr);
			cusproDialog.setCancelable(true);
			cusproDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							detailQueryTask.cancel(true);
						}
					});
			// Errors from show() are only printed, so the query still runs without a visible
			// dialog.
			if (!cusproDialog.isShowing()) {
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		// 这里返回值的类型需要和AsyncTask<String, Void, Boolean>第三个元素一致
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				Log.d("msg", ">>>>>>>>>>> ");
				methodName = "queryGjjList";

				/* 证件号码，密码，年份，查询方式 */

				resultString = CallService.GjjserviceList(methodName, idNumber,
						password, year, queryMode);

				Log.d("msg", ">>>>>" + idNumber + ">>>>>"
						+ year + ">>>>>" + queryMode);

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
			// 显示结果
			if (result) {
				try {
					Log.i("msg", ">>>>>>>>>>>>" + result);
					// Only rescode "1" fills the list. Codes "0", "3" and "4" show a message, and
					// any other code shows nothing. Parse errors refresh the list and show a message.
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					System.out.println("返回码：" + returnCode);
					if (returnCode.equals("1")) {
						// getString returns a JSONArray's text form, so dataList parses here
						// whether the reply holds an array or a string containing one.
						JSONArray array = new JSONArray(job
								.getString("dataList"));
						Log.i("msg", ">>>>>>>>>>>>" + array);
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toast.makeText(getActivity(), "查询异常", 2000).show();

					}

					else if (returnCode.equals("3")) {
						Toast.makeText(getActivity(), "身份信息不存在", 2000).show();

					} else if (returnCode.equals("4")) {
						Toast.makeText(getActivity(), "密码不正确", 2000).show();

					}
				} catch (Exception e) {
					e.printStackTrace();
					simpleAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "查询异常", 2000).show();
				}
			} else {
				Toast.makeText(getActivity(), "网络异常，请检查网络设置", 2000).show();

			}

			// Dismissal runs after every outcome above. A task cancelled with cancel(true) gets no
			// onPostExecute, so onNetChange dismisses the dialog itself.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/* listview加载数据 */
		@SuppressWarnings("unchecked")
		private void reflashView(JSONArray job) {
			try {
				List<JSONArray> array1 = new ArrayList<JSONArray>();
				Map<String, Object> listItem;
				listItems.clear();
				for (int i = 0; i < job.length(); i++) {

					listItem = new HashMap<String, Object>();
					paymentMonth = job.getJSONObject(i).getString("hjny");
					income = job.getJSONObject(i).getString("sr");
					expense = job.getJSONObject(i).getString("zc");
					balance = job.getJSONObject(i).getString("ye");
					subsidyIncome = job.getJSONObject(i).getString("btsr");
					subsidyExpense = job.getJSONObject(i).getString("btzc");
					btye = job.getJSONObject(i).getString("btye");
					businessDate = job.getJSONObject(i).getString("srrq");
					summary = job.getJSONObject(i).getString("note");
					listItem.put("hkny", paymentMonth);
					listItem.put("gjjsr",
							new Formatter().format("%.2f",
									Double.parseDouble(income)).toString());
					// The string "null" is what org.json's getString gives for a JSON null, so a
					// missing expense shows as "0.00". The other amount fields have no such guard.
					// A NumberFormatException there skips this catch and is handled in
					// onPostExecute, which refreshes the adapter for the rows already added.
					if (expense.equals("null")) {
						listItem.put("gjjzc", "0.00");
					} else if (!expense.equals("null")) {
						listItem.put("gjjzc",
								new Formatter().format("%.2f",
										Double.parseDouble(expense)).toString());
					}
					listItem.put("gjjje",
							new Formatter().format("%.2f",
									Double.parseDouble(balance)).toString());
					listItem.put("btsr",
							new Formatter().format("%.2f",
									Double.parseDouble(subsidyIncome))
									.toString());
					if (subsidyExpense.equals("null")) {
						listItem.put("btzc", "0.00");
					} else if (!subsidyExpense.equals("null")) {
						listItem.put("btzc",
								new Formatter().format("%.2f",
										Double.parseDouble(subsidyExpense))
										.toString());
					}

					listItem.put("btye",
							new Formatter().format("%.2f",
									Double.parseDouble(btye)).toString());
					listItem.put("ywrq", businessDate);
					listItem.put("zhaiyao", summary);
					listItems.add(listItem);
				}
				// 通知控件更新
				simpleAdapter.notifyDataSetChanged();
				// 显示列表
				gjjmx_listview.setVisibility(View.VISIBLE);
				// An empty dataList still shows the list and then reports that there are no
				// records; otherwise a notice about delay is shown.
				if (listItems.size() == 0) {
					Toast.makeText(getActivity(), "您没有相关明细", 2000).show();
				} else {
					Toast.makeText(getActivity(), "记录查询会有一定延时", 2000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				simpleAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "查询异常", 2000).show();
			}

		}
	}

	/**
	 * Called through the NetworkListener registration. On loss it sets the shared flag to false,
	 * cancels a running task, dismisses the dialog and shows a toast. The true branch only logs
	 * and does not set mNetWorkState back to true.
	 */
	@Override
	public void onNetChange(boolean netWorkState) {
		if (netWorkState == false) {
			NTSMKApplication.mNetWorkState = false;
			if (detailQueryTask != null
					&& detailQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
				detailQueryTask.cancel(true);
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
			Log.e("NetWorkListener", "连接上了----true??" + netWorkState);
		}
	}

	@Override
	public void onDestroyView() {
		// Removes the entry added in onCreateView. Without this, network callbacks would still
		// reach this fragment after its view is gone, when getActivity() may return null.
		NetworkListener.mListeners.remove(this);
		super.onDestroyView();
	}

}
