/*
 * An Android screen that pages through order records from the remote "OrderInquiry" service into
 * an XListView and lets the user resubmit a listed order through "ReChargeAgain" before opening
 * CzActivity. onCreate registers for network events and starts the first page query when the
 * network flag is set. onLoadMore advances pageindex and reruns the same query task, whose
 * reflashView replaces the rows on page 1 and appends them on later pages. Both AsyncTasks share
 * one progress dialog field, and a row click fills qblx1, prepayid1, ddh1 and je for ZcczyhTask to
 * read. onDestroy unregisters the network listener.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cz_ddcx extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, NetworkListener.EventHandler {
	SimpleAdapter simpleAdapter;
	/**
	 * Backing list of the adapter; each row map holds the five bound keys plus the unbound "qblx",
	 * "prepayid" and "zfzt" used by the row button.
	 */
	private List<Map<String, Object>> listItems;
	TextView ntsmk_title;
	RelativeLayout ntsmk_back;
	XListView ddcx_listview;
	/**
	 * Paging state is kept as strings and parsed with Integer.parseInt in queryMoreNews; totalsize
	 * stays null until a response with rescode "1" arrives.
	 */
	String pageindex, pagesize, totalsize, qblx1, prepayid1, ddh1, je;
	CzddcxTask ddcxTask;
	ZcczyhTask zcczTask;
	private Handler mHandler;
	private CustomProgressDialog cusproDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cz_ddcx);

		// Registering here makes onNetChange fire while the screen lives; onDestroy removes it
		// again.
		NetworkListener.mListeners.add(this);
		initView();

		// When the flag is false, pageindex stays null and no query runs; a later load-more sees
		// totalsize null and starts again from page 1.
		if (NTSMKApplication.mNetWorkState) {
			pageindex = "1";
			pagesize = "5";
			getdd();
		} else {
			Toastutil.makeText(Cz_ddcx.this,
					"网络异常，请检查网络设置");
		}

		mHandler = new Handler();
	}

	private void initView() {

		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("订单查询");
		ntsmk_back.setOnClickListener(this);

		ddcx_listview = (XListView) findViewById(R.id.ddcx_listview);
		listItems = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(Cz_ddcx.this, listItems,
				R.layout.cz_ddcx_item, new String[] { "ddh", "lx", "mon",
						"time", "zt" }, new int[] { R.id.cz_ddnumber,
						R.id.ddcx_czlx, R.id.cz_mon, R.id.cz_paytime,
						R.id.ddcx_ddzt, }) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				RelativeLayout jxcz = (RelativeLayout) view
						.findViewById(R.id.jxcz);
				// The listener captures position and reads that row's map only when clicked,
				// copying its values into activity fields that ZcczyhTask reads.
				jxcz.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						qblx1 = (String) listItems.get(position).get("qblx");
						prepayid1 = (String) listItems.get(position).get(
								"prepayid");
						ddh1 = (String) listItems.get(position).get("ddh");
						je = (String) listItems.get(position).get("mon");
						zcczTask = new ZcczyhTask();
						zcczTask.executeOnExecutor(NTSMKApplication.exc);

					}

				});
				// The resubmit button shows only for rows whose "zfzt" is "Z1" or "C1";
				// reflashView always stores this key, so it is present for every row.
				String zfzt = (String) listItems.get(position).get("zfzt");
				if (zfzt.equals("Z1") || zfzt.equals("C1")) {
					jxcz.setVisibility(View.VISIBLE);
				} else {
					jxcz.setVisibility(View.GONE);
				}
				return view;
			}
		};
		// Pull-to-refresh stays off, matching the empty onRefresh; load-more drives onLoadMore.
		ddcx_listview.setPullRefreshEnable(false);
		ddcx_listview.setPullLoadEnable(true);
		ddcx_listview.setXListViewListener(this, 6);
		ddcx_listview.setAdapter(simpleAdapter);

		ddcx_listview.setOverScrollMode(XListView.OVER_SCROLL_NEVER);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		default:
			break;

		}
	}

	private void initData() {
		getdd();
	}

	private void getdd() {
		ddcxTask = new CzddcxTask();
		ddcxTask.executeOnExecutor(NTSMKApplication.exc);
	}

	public class CzddcxTask extends AsyncTask<String, Void, Boolean> {
		String params = "";// 传入后台的参数
		String methodName = "";// 调用后台的服务名称
		String returnCode = "";
		String resultString = "";
		private String showStr = "查询中...";
		String uuid = ConstantUtils.UUID;
		String jzrq;
		/**
		 * The query covers everything from this fixed start date up to jzrq.
		 */
		String qsrq = "2011-01-01";

		@Override
		protected void onPreExecute() {
			// The dialog is created once and shared with ZcczyhTask, so its text comes from
			// whichever task creates it first.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Cz_ddcx.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			// Rebinding the cancel listener each time makes dismissing the dialog cancel the task
			// currently held in ddcxTask.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					ddcxTask.cancel(true);
				}
			});
			// The dialog appears only for page 1; later pages show just the list footer.
			if (!cusproDialog.isShowing() && pageindex.equals("1")) {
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
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				// Moving the end date one day past today makes orders dated today fall inside the
				// range.
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				jzrq = sf.format(calendar.getTime());
				// The request body is built by string concatenation with unquoted keys, and the
				// values are inserted unescaped.
				params = "{uuid:\"" + uuid + "\",startdate:\"" + qsrq
						+ "\",enddate:\"" + jzrq + "\",pageIndex:\"" + pageindex
						+ "\",pageSize:\"" + pagesize + "\"}";

				methodName = "OrderInquiry";
				resultString = CallService.queryRemoteInforZF(methodName, params);// 调用服务
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);// 取得返回值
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

					LogUtil.i("返回码：", ">>>>>>>>>>>>" + returnCode);
					// Only "1" updates the list and "0" shows a toast; any other code only
					// dismisses the dialog.
					if (returnCode.equals("1")) {
						totalsize = job.getString("totalSize");
						JSONArray array = new JSONArray(job
								.getString("dataList"));
						LogUtil.i("msg", ">>>>>>>>>>>>" + array);
						reflashView(array);

					}

					if (returnCode.equals("0")) {
						Toastutil.makeText(Cz_ddcx.this, "查询失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Cz_ddcx.this, "订单列表获取失败");
				}
			} else {
				Toastutil.makeText(Cz_ddcx.this, "订单列表获取失败");
			}
			// Reached on every branch, so the dialog is closed whether the query succeeded, failed
			// or threw.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * If any element lacks one of these keys, getString throws JSONException and the whole
		 * page is dropped, leaving listItems unchanged.
		 */
		private void reflashView(JSONArray job) {

			try {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					String ddh = job.getJSONObject(i).getString("appjyddh");
					String lx = job.getJSONObject(i).getString("paytypename");
					String czje = job.getJSONObject(i).getString("zfje");
					String czsj = job.getJSONObject(i).getString("jyrq");
					String czzt = job.getJSONObject(i).getString("xymts");
					String zfzt = job.getJSONObject(i).getString("zfzt");
					String qblx = job.getJSONObject(i).getString("qblx");
					String prepayid = job.getJSONObject(i).getString("prepayid")
							.trim();

					item.put("ddh", ddh);
					item.put("lx", lx);
					item.put("qblx", qblx);
					item.put("prepayid", prepayid);
					// Shows the amount with two decimals, e.g. "12.5" becomes "12.50"; a
					// non-numeric value throws NumberFormatException, which reaches the catch in
					// onPostExecute.
					item.put("mon", new Formatter().format("%.2f",
							(Double.parseDouble(czje))).toString());
					item.put("time", czsj);
					item.put("zt", czzt);
					item.put("zfzt", zfzt);// 支付状态
					list.add(item);

				}
				// Page 1 replaces the current rows, so a restart from page 1 does not duplicate
				// them; later pages append.
				if (pageindex.equals("1")) {
					listItems.clear();
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				}
				simpleAdapter.notifyDataSetChanged();
				if (listItems.size() == 0) {
					Toastutil
							.makeText(Cz_ddcx.this, "当前没有订单记录");
				} else {
					ddcx_listview.setVisibility(View.VISIBLE);
					ddcx_listview.setFooterDividersEnabled(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		queryMoreNews();
		// The footer is stopped after two seconds whether or not the page query has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);// 停两秒
	}

	private void queryMoreNews() {
		LogUtil.d("msg", ">>>>>>>>>>>加载是listItems.size() "
				+ listItems.size());
		// A null totalsize means no page has loaded successfully yet, so paging restarts at page
		// 1.
		if (totalsize == null) {
			pageindex = "1";
			pagesize = "5";
			initData();
			return;
		}
		// Both remaining branches do the same thing: move to the next page. For example, with
		// totalsize 12, 10 rows and pagesize 5, the difference 2 is below 5, so page 3 is
		// requested.
		if (Integer.parseInt(totalsize) == listItems.size()) {
			onLoad();
			Toastutil.makeText(Cz_ddcx.this, "没有更多数据了");
		} else if ((Integer.parseInt(totalsize) - listItems.size()) < Integer
				.parseInt(pagesize)) {
			LogUtil.d("msg", ">>>>>>>>>>>减后加载pagesize " + pagesize);
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			initData();
		} else if ((Integer.parseInt(totalsize) - listItems.size()) >= Integer
				.parseInt(pagesize)) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			initData();
		}

	}

	protected void onLoad() {

		ddcx_listview.stopRefresh();
		ddcx_listview.stopLoadMore();
	}

	/**
	 * Resubmits the order chosen by a row click, using prepayid1, and opens CzActivity when the
	 * service accepts it.
	 */
	public class ZcczyhTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String response = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Cz_ddcx.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					zcczTask.cancel(true);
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
				// diff is always "01"; only prepay_id varies, taken from the clicked row.
				params = "{uuid:\"" + uuid + "\",ticket:\"" + ticket
						+ "\",diff:\"01" + "\""

						+ ",prepay_id:\"" + prepayid1 + "\"}";
				methodName = "ReChargeAgain";
				resultString = CallService.NFCPreService(methodName, params);
				LogUtil.i("RESULTSTRING:", resultString);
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
					response = job.getString("rescode");
					if (response.equals("1")) {
						Intent intent = new Intent(Cz_ddcx.this,
								CzActivity.class);
						intent.putExtra("prepayid", prepayid1);
						// je holds the two-decimal "mon" text, so "12.50" yuan becomes 1250 fen
						// after rounding.
						intent.putExtra("dMoney",
								Integer.toString(((int) Math.round(100 * Double
										.parseDouble(je)))));// 元乘100转成分
						intent.putExtra("wallet", qblx1);
						LogUtil.i("qblx1", qblx1);
						// These static values are set before startActivity so the next screen can
						// read them; finish then removes this screen from the stack.
						ConstantUtils.czbzw = "2";
						ConstantUtils.appddh1 = ddh1;// 订单号复制到全局变量
						startActivity(intent);	
						finish();

					} else if (response.equals("0")) {
						Toastutil.makeText(Cz_ddcx.this,
								"系统异常");
					} else if (response.equals("4")) {
						// rescode "4" is handed to cxdl; any code other than "0", "1" or "4" does
						// nothing beyond closing the dialog.
						cxdl();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Cz_ddcx.this, "系统异常");
				}

			} else {
				Toastutil.makeText(Cz_ddcx.this,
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
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			// A cancelled AsyncTask skips onPostExecute, so the dialog is dismissed here instead.
			if (ddcxTask != null)
				ddcxTask.cancel(true);
			if (zcczTask != null)
				zcczTask.cancel(true);
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(Cz_ddcx.this,"网络异常，请检查网络设置");
			
		} else {
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
			
		}

	}

	@Override
	protected void onDestroy() {
		// Without this removal the listener list would keep a reference to the destroyed activity.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
}
