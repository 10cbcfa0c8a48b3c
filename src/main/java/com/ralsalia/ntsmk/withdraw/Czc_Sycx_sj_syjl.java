/*
 * Shows a taxi earnings list and its total for a date range. onCreate reads the start and end
 * dates (qsrq, jzrq) from intent extras and the ID number from ConstantUtils, then starts two
 * background queries at once: one fills sy_allmon with the formatted total, the other fetches a
 * page of records into listItems behind the SimpleAdapter. pageindex, pagesize and totalsize hold
 * the paging state. onLoadMore advances the page and reruns the list query. Failed, rejected or
 * cancelled queries step pageindex back so the same page can be fetched again. Losing the network
 * cancels both tasks and closes the progress dialog.
 */
package com.ralsalia.ntsmk.withdraw;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import com.ralsalia.ntsmk.view.XListView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出租车收益记录页面
 */
public class Czc_Sycx_sj_syjl extends BaseActivity implements XListView.IXListViewListener,
		NetworkListener.EventHandler {
	private Handler mHandler;
	/**
	 * Paging state kept as strings and parsed at each use. totalsize stays null until the first
	 * successful list response.
	 */
	String pageindex, pagesize, totalsize;
	getCardQcsjJyjl czcsytasklist;
	getCardQcsjYe czcsytask;
	private String sfzh, qsrq, jzrq;
	TextView ntsmk_title, sy_allmon;
	RelativeLayout ntsmk_back, sy_eee;
	XListView sycx_listview;
	SimpleAdapter simpleAdapter;
	List<Map<String, Object>> listItems;// 返回的数据集
	private CustomProgressDialog cusproDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czc_sycx_sj_syjl);

		// 解析卡信息
		sfzh = ConstantUtils.IDCARD;
		// 注册网络监听
		NetworkListener.mListeners.add(this);
		Bundle bundle = this.getIntent().getExtras();
		qsrq = bundle.getString("qsrq");
		jzrq = bundle.getString("jzrq");
		mHandler = new Handler();
		// The queries start before the views below are looked up. This works because onPostExecute
		// runs later on the main thread, after onCreate has returned.
		GetCard();
		sy_allmon = (TextView) findViewById(R.id.sy_allmoney);
		sycx_listview = (XListView) findViewById(R.id.sycx_listview);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("出租车收益记录");

		sy_eee = (RelativeLayout) findViewById(R.id.eee);
		listItems = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.czc_item,
				new String[] { "sycx_kh", "sycx_rq", "sycx_sj", "sycx_je" },
				new int[] { R.id.xxzx_kh, R.id.xxzx_rq,
						R.id.xxzx_sj, R.id.xxzx_je });

		// 没有下拉刷新，底拉显示更多消息
		sycx_listview.setPullRefreshEnable(false);
		sycx_listview.setPullLoadEnable(true);
		sycx_listview.setXListViewListener(this, 10);

		sycx_listview.setAdapter(simpleAdapter);
		// The list stays hidden until reflashView receives at least one record.
		sycx_listview.setVisibility(View.GONE);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ntsmk_back:
						onBackPressed();
						break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);

	}

	// 调有关接口
	private void GetCard() {
		pageindex = "1";
		pagesize = "10";
		if (NTSMKApplication.mNetWorkState) {
			// 获取账户明细
			czcsytasklist = new getCardQcsjJyjl();
			czcsytasklist
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// 获取余额
			czcsytask = new getCardQcsjYe();
			czcsytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}
	}

	private void BusDate() {
		getNews();
	}

	private void getNews() {
		czcsytasklist = new getCardQcsjJyjl();
		czcsytasklist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {

	}

	// 加载更多的方法，当滑至最后时，触发此方法
	@Override
	public void onLoadMore() {
		queryMoreNews();
		// 调用handler的延迟方法来使2秒之后结束loadMore
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The loading footer is stopped on a fixed 2 second timer, whether or not the page
				// request has finished by then.
				onLoad();
			}
		}, 2000);
	}

	// 这个方法获取更多的数据
	private void queryMoreNews() {
		// Compares the server's total count with the rows already loaded. For example, with
		// totalsize 23, 20 rows loaded and pagesize 10, the remainder 3 is below 10, so pageindex
		// goes to 3 and the list query runs again. The last two branches both advance one page.
		if (Integer.parseInt(totalsize) == listItems.size()) {
			onLoad();
			Toastutil.makeText(this, "没有更多数据了");
		} else if ((Integer.parseInt(totalsize) - listItems.size()) < Integer
				.parseInt(pagesize)) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			BusDate();
		} else if ((Integer.parseInt(totalsize) - listItems.size()) >= Integer
				.parseInt(pagesize)) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			BusDate();
		}
	}

	// 加载失败时回退页码，以便重新加载该页
	private void rollbackPage() {
		// Never goes below page 1, so a failed first page is simply requested again as page 1.
		if (!pageindex.equals("1")) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) - 1);
		}
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	protected void onLoad() {
		sycx_listview.stopRefresh();
		sycx_listview.stopLoadMore();
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (isNetConnected) {
			// 连接网络
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		} else {
			// 没连接网络
			NTSMKApplication.mNetWorkState = false;
			// cancel(true) on the list task also triggers its onCancelled, which steps pageindex
			// back.
			if (czcsytask != null) {
				czcsytask.cancel(true);
			}
			if (czcsytasklist != null) {
				czcsytasklist.cancel(true);
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					 cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}
	}

	/**
	 * 获取账户余额
	 */
	public class getCardQcsjYe extends AsyncTask<String, Void, Boolean> {
		/**
		 * Each instance captures UUID and TICKET from ConstantUtils when it is constructed, so a
		 * new task picks up any newer values.
		 */
		String params = "";
		String resultString = "";
		String methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... strings) {
			try {
				methodName = "getCardQcsjYe";
				resultString = CallService.JyjlService1(methodName, sfzh, qsrq,jzrq,
						uuid, ticket, "01");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if (aBoolean) {
				try {
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("resultString", resultString);
					String rescode = job.getString("rescode");
					if(rescode.equals("1")) {
						String yue = job.getString("JYJE");
						// JSONObject.getString returns the text "null" for a JSON null, and this
						// case leaves the total blank. Any other value is shown with two decimals,
						// for example "123.4" becomes "123.40".
						if (yue.equals("null")) {
							sy_allmon.setText("" );
						} else {
							Formatter fm = new Formatter();
							sy_allmon.setText(fm.format("%.2f", Double.parseDouble(yue)).toString());
						}
						LogUtil.i("余额为", yue);
					}
					if(rescode.equals("4")){
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Czc_Sycx_sj_syjl.this, "出现异常");
			}
		}
	}

	/**
	 * Scratch fields overwritten for every row in reflashView. Only the last row's values remain
	 * after the loop.
	 */
	String kh;
	String jyje;
	String jyrq;
	String jysj;

	/**
	 * 获取账户明细
	 */
	public class getCardQcsjJyjl extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "查询中...";
		@Override
		protected void onPreExecute() {
			// A single dialog is reused across all list tasks. Cancelling it cancels whichever
			// task is currently in czcsytasklist.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Czc_Sycx_sj_syjl.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					czcsytasklist.cancel(true);
				}
			});
			// The dialog is shown only for the first page, so later pages rely on the list's
			// load-more footer instead.
			if (!cusproDialog.isShowing()&&pageindex.equals("1")) {
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			try {
				LogUtil.d("msg", ">>>>>>>>>>> ");
				methodName = "getCardQcsjJyjl";
				resultString = CallService.czcsyService1(methodName, sfzh, qsrq, jzrq,
						uuid, ticket, pageindex, pagesize, "01");
				LogUtil.d("msg", ">>>>>" + sfzh + ">>>>>" + qsrq + ">>>>>" + jzrq + ">>>>>");
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			LogUtil.i("进入PostExecute：", aBoolean+"");
			if (aBoolean) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + aBoolean);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// Only rescode "1" updates totalsize and the list. Any other code steps the
					// page back, and codes 0, 2 and 4 then get their own handling below.
					if (returnCode.equals("1")) {
						totalsize = job.getString("totalSize");
						JSONArray array = new  JSONArray(job.getString("dataList"));
						LogUtil.i("msg", ">>>>>>>>>>>>" + array);
						reflashView(array);
					} else {
						rollbackPage();
					}
					if (returnCode.equals("0")) {
						Toastutil.makeText(Czc_Sycx_sj_syjl.this, "查询失败");
					}
					if (returnCode.equals("2")) {
						Toastutil.makeText(Czc_Sycx_sj_syjl.this, "卡账户信息不匹配");
					}
					if (returnCode.equals("4")) {
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
					rollbackPage();
					Toastutil.makeText(Czc_Sycx_sj_syjl.this, "获取失败");
				}
			} else {
				rollbackPage();
				Toastutil.makeText(Czc_Sycx_sj_syjl.this, "获取失败");
			}

			// Runs on every path, success or failure, so the dialog opened for page 1 is always
			// closed here.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					 cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		protected void onCancelled() {
			rollbackPage();
			super.onCancelled();
		}

		private void reflashView(JSONArray jsonArray) {
			List<Map<String, Object>> listItems2;// 返回的数据集
			try {
				listItems2 = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					map = new HashMap<String, Object>();
					// A missing key throws JSONException, which is caught at the end of this
					// method. Rows parsed before it are then discarded and the list is left
					// unchanged.
					kh = jsonArray.getJSONObject(i).getString("kh");
					jyje = jsonArray.getJSONObject(i).getString("jyje");
					jyrq = jsonArray.getJSONObject(i).getString("jyrq");
					jysj = jsonArray.getJSONObject(i).getString("jysj");
					// Keeps characters 0 to 7 and everything from index 15 on, replacing the seven
					// characters between them with asterisks. For example, "1234567890123456789"
					// becomes "12345678*******6789". A card number shorter than 15 characters
					// throws here, and that exception reaches the catch in onPostExecute, which
					// steps the page back.
					String kh1 = new StringBuffer().append(kh.substring(0, 8))
							.append("*******").append(kh.substring(15)).toString();
					map.put("sycx_kh", kh1);
					map.put("sycx_rq", jyrq);
					map.put("sycx_sj", jysj);
					Formatter fm = new Formatter();
					map.put("sycx_je", fm.format("%.2f", Double.parseDouble(jyje)).toString());
					listItems2.add(map);
				}
				// Page 1 means a fresh query, so earlier rows are dropped. Later pages are
				// appended after the existing rows.
				if (pageindex.equals("1")) {
					// 当是首页是直接添加数据
					listItems.clear();
					for (int i = 0; i < listItems2.size(); i++) {
						listItems.add(listItems2.get(i));
					}
				} else {
					// 不是首页是添加数据
					for (int i = 0; i < listItems2.size(); i++) {
						listItems.add(listItems2.get(i));
					}
				}
				simpleAdapter.notifyDataSetChanged();

				// The "no records" toast appears only when the whole list is empty. Each non-empty
				// load repeats the delay notice.
				if (listItems.size() == 0) {
					Toastutil.makeText(Czc_Sycx_sj_syjl.this, "您没有相关明细");
				} else {
					sycx_listview.setVisibility(View.VISIBLE);
					sycx_listview.setFooterDividersEnabled(false);// 没有分割线
					Toastutil.makeText(Czc_Sycx_sj_syjl.this,
							"记录查询会有一定延时");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
