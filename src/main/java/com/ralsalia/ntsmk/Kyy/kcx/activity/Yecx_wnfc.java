/*
 * Looks up wallet balances for the card number in ConstantUtils.SMKH as soon as the screen opens,
 * and lists each wallet name with its balance to two decimals. onCreate binds listItems to a
 * SimpleAdapter and then calls CardAccount(), which starts one of two AsyncTasks depending on the
 * login flag: the logged-out task calls chargeService with the card number, and the logged-in task
 * calls JyjlService with the card number, UUID, ticket and "01". Both tasks share cusproDialog.
 * Each shows it in onPreExecute, reads rescode in onPostExecute, fills listItems through its own
 * reflashView, then dismisses it. The activity registers in NetworkListener.mListeners in onCreate
 * so that onNetChange can cancel whichever task exists, and it unregisters in onDestroy.
 */
package com.ralsalia.ntsmk.Kyy.kcx.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 余额查询页面。页面一打开就查询，页面上显示每类钱包的余额。
 * 
 */
public class Yecx_wnfc extends BaseActivity implements NetworkListener.EventHandler {

	// 页面返回按钮
	RelativeLayout ntsmk_back;
	// 页面标题显示
	TextView ntsmk_title;
	// 界面显示条目
	ListView kcx_ye_listview;
	// 显示内容，网络返回的解析结果
	List<Map<String, Object>> listItems;
	// 显示条目适配器
	SimpleAdapter simpleAdapter;
	// 进度条
	private CustomProgressDialog cusproDialog;
	// 没登陆时的查询类
	private getCardAccountYe CardAccount;
	// 登陆后的查询类
	private getGrzxCardAccountYe CardAccount1;
	
	//卡号
	String kh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置当前显示界面
		setContentView(R.layout.kcx_yejg);
		
		//获取主布局
		LinearLayout kcx_ye = (LinearLayout) findViewById(R.id.kcx_ye);
		
		//布局监听
		kcx_ye.setOnTouchListener(this);
		
		//网络是否变化监听
		NetworkListener.mListeners.add(this);
		
		//卡号
		kh = ConstantUtils.SMKH;
		LogUtil.i("kh=====>", kh);
		
		//页面返回按钮初始化
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		
		//页面标题初始化
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		
		//页面标题显示
		ntsmk_title.setText("余额查询");
		
		//ListView布局对象初始化
		kcx_ye_listview = (ListView) findViewById(R.id.kcx_yelistview);
		
		//显示内容初始化
		listItems = new ArrayList<Map<String, Object>>();
		
		//显示内容适配器初始化
		simpleAdapter = new SimpleAdapter(Yecx_wnfc.this, listItems,
				R.layout.kcx_yejg_item, new String[] { "kcx_qblx", "kcx_ye" },
				new int[] { R.id.kcx_qblx, R.id.kcx_wnfc_ye });
		// Rows appear only after reflashView appends maps with kcx_qblx and kcx_ye keys to
		// listItems and calls notifyDataSetChanged; the adapter keeps reading this same list
		// object.
		kcx_ye_listview.setAdapter(simpleAdapter);
		
		//按钮监听点击事件
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					Yecx_wnfc.this.onBackPressed();
					break;
				}
			}

		};
		ntsmk_back.setOnClickListener(listener);
		
		//调用查询方法
		CardAccount();
	}

	@Override
	protected void onDestroy() {
		// The listener list is static, so removing the activity here keeps network callbacks from
		// reaching a destroyed activity.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
	
	private void CardAccount() {
		// Only one of CardAccount and CardAccount1 is ever assigned per screen; the other stays
		// null, which the null checks in onNetChange allow for.
		if (ConstantUtils.Islogin_flag) {
			CardAccount1 = new getGrzxCardAccountYe();
			CardAccount1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			CardAccount = new getCardAccountYe();
			CardAccount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			// A task cancelled with cancel(true) does not get onPostExecute, so its own dismiss
			// code never runs; the dialog is closed here instead.
			if (CardAccount1 != null)
				CardAccount1.cancel(true);
			if (CardAccount != null)
				CardAccount.cancel(true);
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {
            LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	/**
	 * 非登陆查询余额异步类
	 * 
	 * 
	 */
	public class getCardAccountYe extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			// The dialog is created once and kept in the activity field, so either task reuses the
			// same instance.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Yecx_wnfc.this, showStr);
			}
			cusproDialog.setCancelable(true);

			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of the cancelable dialog cancels the running task; its
					// onPostExecute then does not run, so no toast or list update follows.
					CardAccount.cancel(true);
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
			// Any exception from the call returns false. onPostExecute then skips parsing, shows
			// the failure toast and closes the dialog.
			try {
				methodName = "getCardAccountYe";
				// Runs on a worker thread; the response is kept in resultString for onPostExecute
				// to parse on the UI thread.
				resultString = CallService.chargeService(methodName, kh);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			String returnCode;
			if (result) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// rescode "1" parses the yeList string as a JSON array, "0" reports failure,
					// and "2" reports no records; any other code only falls through to closing the
					// dialog.
					if (returnCode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("yeList"));
						LogUtil.i("yeList：", "" + array);
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toastutil.makeText(Yecx_wnfc.this, "查询失败");
					} else if (returnCode.equals("2")) {
						Toastutil.makeText(Yecx_wnfc.this, "没有您的余额记录");
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Reached on malformed JSON, a missing rescode or yeList, or a non-numeric
					// balance thrown out of reflashView; the refresh shows whatever rows were
					// added before the failure.
					simpleAdapter.notifyDataSetChanged();
				}
			} else {
				Toastutil.makeText(Yecx_wnfc.this, "查询失败");
			}
			// Runs on every path that reaches onPostExecute, so the dialog closes after success,
			// an error code or a failed call alike.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void reflashView(JSONArray job) {
			try {
				List<String> qblx = new ArrayList<String>();
				// Each element must have both qbmc and ye; a missing key throws JSONException,
				// which is caught below, and rows already appended stay in the list.
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();

					String Qblx = job.getJSONObject(i).getString("qbmc");
					String Ye = job.getJSONObject(i).getString("ye");

					qblx.add(Qblx);
					item.put("kcx_qblx", Qblx);
					// Balances are rounded to two decimals, e.g. "12.5" becomes "12.50" and "3"
					// becomes "3.00"; a non-numeric ye throws NumberFormatException, which this
					// method does not catch.
					item.put("kcx_ye", new Formatter().format("%.2f",Double.parseDouble(Ye)).toString());
					listItems.add(item);

				}

				simpleAdapter.notifyDataSetChanged();

				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);

				// An empty yeList array adds no rows and gives the same message as rescode "2".
				if (listItems.size() == 0) {
					Toastutil.makeText(Yecx_wnfc.this, "没有您的余额记录");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 登陆查询余额异步类
	 * 
	 * 
	 */
	public class getGrzxCardAccountYe extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * UUID and ticket are read from ConstantUtils when the task object is constructed, not
		 * when the request runs.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Yecx_wnfc.this, showStr);
			}
			cusproDialog.setCancelable(true);

			// 给进度条设置监听事件
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// 当点击后退键时，取消掉异步请求
					CardAccount1.cancel(true);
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
				methodName = "getGrzxCardAccountYe";
				// The response is kept in resultString for onPostExecute; any exception returns
				// false, which gives the failure toast.
				resultString = CallService.JyjlService(methodName, kh, uuid,
						ticket, "01");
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
			String returnCode;
			if (result) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// Same handling as the logged-out task, plus rescode "4", which calls cxdl().
					if (returnCode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("yeList"));
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toastutil.makeText(Yecx_wnfc.this, "查询失败");
					} else if (returnCode.equals("2")) {
						Toastutil.makeText(Yecx_wnfc.this, "没有您的余额记录");
					} else if (returnCode.equals("4")) {
						cxdl();
					}

				} catch (Exception e) {
					e.printStackTrace();
					simpleAdapter.notifyDataSetChanged();
				}
			} else {
				Toastutil.makeText(Yecx_wnfc.this, "查询失败");
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void reflashView(JSONArray job) {
			try {

				List<String> qblx = new ArrayList<String>();
				// Builds rows the same way as the logged-out reflashView, e.g. a ye of "12.5" is
				// shown as "12.50".
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();

					String Qblx = job.getJSONObject(i).getString("qbmc");
					String Ye = job.getJSONObject(i).getString("ye");

					qblx.add(Qblx);
					item.put("kcx_qblx", Qblx);
					item.put("kcx_ye", new Formatter().format("%.2f",Double.parseDouble(Ye)).toString());
					listItems.add(item);

				}

				simpleAdapter.notifyDataSetChanged();

				if (listItems.size() == 0) {
					Toastutil.makeText(Yecx_wnfc.this, "没有您的余额记录");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
