/*
 * Shows a card's restaurant earnings records and balance for a date range taken from the intent
 * extras. onCreate calls GetCard, which starts two AsyncTasks in parallel: getCardQcsjJyjl fetches
 * one page of records and getCardQcsjYe fetches the balance. Paging state lives in the string
 * fields pageindex and pagesize. totalsize comes from the first successful list response.
 * onLoadMore advances pageindex and reruns the list task, and a failed or cancelled page rolls
 * pageindex back. Losing the network cancels both tasks and closes the shared progress dialog.
 */
package com.ralsalia.ntsmk.Kyy.ctsy;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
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
 * 功能：餐厅收益记录查询页面
 * */
public class Kyy_Ct_syjl extends BaseActivity implements XListView.IXListViewListener,NetworkListener.EventHandler{
	/** 布局文件中的Title*/
	TextView ntsmk_title;
	/** 空余空间，为了点击后输入法隐藏*/
	RelativeLayout sy_eee;
	/** 布局文件中的返回按钮  */
	RelativeLayout ntsmk_back;
	/** 身份证号码*/
	private String sfzh;
	/** 起始日期 */
	private String qsrq;
	/** 结束日期*/
	private String jzrq;
	/** 余额 */
	TextView sy_allmon;
	/** 收益明细*/
	XListView sycx_listview;
	SimpleAdapter simpleAdapter;
	List<Map<String,Object>> listItems;
	getCardQcsjJyjl ctsytasklist;
	getCardQcsjYe ctsytask;
	/**
	 * All paging values are kept as strings and parsed on each use. totalsize stays unset until a
	 * list response with rescode "1" arrives, and queryMoreNews parses it.
	 */
	String kh,jyrq,jysj,jyje,pageindex,pagesize,totalsize;
	private Handler mHandler;
	/**提示信息的进度条**/
	private CustomProgressDialog cusproDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_ctsyjl);
		LinearLayout l1 = (LinearLayout) this.findViewById(R.id.l1);
		l1.setOnTouchListener(this);
		sfzh = ConstantUtils.IDCARD;
		// Registers for network change callbacks; onDestroy removes this activity again.
		NetworkListener.mListeners.add(this);
		// The starting intent must carry extras with "qsrq" and "jzrq"; both are sent unchanged to
		// the service calls.
		Bundle bundle = this.getIntent().getExtras();
		qsrq = bundle.getString("qsrq");
		jzrq = bundle.getString("jzrq");
        mHandler = new Handler();
		// 查询收益记录和余额
		GetCard();
		sycx_listview = (XListView) this.findViewById(R.id.sycx_listview);
		sy_allmon = (TextView) this.findViewById(R.id.sy_allmoney);
		/**标题栏布局*/
		ntsmk_back = (RelativeLayout) Kyy_Ct_syjl.this.findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) this.findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("餐厅收益记录");
		sy_eee = (RelativeLayout) findViewById(R.id.eee);
		mHandler = new Handler();
		listItems = new ArrayList<Map<String,Object>>();
		// Each row map is bound by key to the four TextViews of czc_item.
		simpleAdapter = new SimpleAdapter(Kyy_Ct_syjl.this,listItems,
				R.layout.czc_item,new String[] {"sycx_kh",  "sycx_rq","sycx_sj","sycx_je"},
				new int[] {R.id.xxzx_kh, R.id.xxzx_rq, R.id.xxzx_sj,R.id.xxzx_je});
		sycx_listview.setPullRefreshEnable(false);
		sycx_listview.setPullLoadEnable(true);
		sycx_listview.setXListViewListener(this, 10);
		sycx_listview.setAdapter(simpleAdapter);
		// The list stays hidden until reflashView has at least one row to show.
		sycx_listview.setVisibility(View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					Kyy_Ct_syjl.this.onBackPressed();
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
	}
	/**功能：用AsyncTask启动查询动作*/
	private void GetCard(){
		// Every fresh query restarts at page 1 with 10 rows per page.
		pageindex = "1";
		pagesize = "10";
		// Only the cached application flag is checked; onNetChange sets it to false when the
		// connection drops.
		if (NTSMKApplication.mNetWorkState) {
			ctsytasklist = new getCardQcsjJyjl();
			ctsytasklist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			ctsytask = new getCardQcsjYe();
			ctsytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Toastutil.makeText(this,"网络异常，请检查网络设置");
		}
	}
	/**功能：点下一页时，显示更多的内容  */
	private void BusDate() {
		getNews();
	}
	/** 获取更多内容  */
	private void getNews() {
		ctsytasklist = new getCardQcsjJyjl();
		ctsytasklist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/** 下拉刷新 */
	@Override
	public void onRefresh() {
	}
	/** 上拉加载更多 */
	@Override
	public void onLoadMore() {
		queryMoreNews();
		// The footer is stopped after two seconds whether or not the page request has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	/** 加载更多  */
	private void queryMoreNews() {
		// Both later branches only advance the page, and the server returns the remainder on the
		// last page. For example, totalsize 25 with 20 rows loaded and pagesize 10 leaves 5 < 10,
		// so pageindex goes from "2" to "3".
		if (Integer.parseInt(totalsize) == listItems.size()) {
			onLoad();
			Toastutil.makeText(Kyy_Ct_syjl.this, "没有更多数据了");
		} else if (Integer.parseInt(totalsize)
				- listItems.size() < Integer.parseInt(pagesize)) {
			LogUtil.d("msg", ">>>>>>>>>>>减后加载pagesize " + pagesize);
			pageindex = Integer.toString(Integer.parseInt(pageindex) +  1);
			BusDate();
		} else if (Integer.parseInt(totalsize)
				- listItems.size() >= Integer.parseInt(pagesize)) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) +  1);
			BusDate();
		}
	}
	/** 隐藏刷新界面  */
	protected void onLoad() {
		sycx_listview.stopRefresh();
		sycx_listview.stopLoadMore();
	}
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
			// One dialog is created lazily and shared by every list task, and onNetChange can also
			// close it.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_Ct_syjl.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancels whichever list task the field refers to at that moment, which is the
					// most recently started one.
					ctsytasklist.cancel(true);
				}
			});
			if (!cusproDialog.isShowing()) {
				// The dialog only appears for the first page; later pages rely on the list footer
				// instead.
				if (pageindex.equals("1")) {
					try {
						
						cusproDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				LogUtil.d("msg", ">>>>>>>>>>> ");
				methodName = "getCardCtJyjl";
				resultString = CallService.ctsyService1(methodName, sfzh,qsrq,jzrq,uuid,ticket,pageindex,pagesize,"01");
				LogUtil.d("msg", ">>>>>"+sfzh+">>>>>"+qsrq+">>>>>"+jzrq+">>>>>");
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"	+ resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			LogUtil.i("进入PostExecute：", result + "");
			// Any outcome other than rescode "1" with parsed rows leaves this false, and pageindex
			// is then rolled back.
			boolean loaded = false;
			if (result) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					if (returnCode.equals("1")) {
						totalsize = job.getString("totalSize");
						JSONArray array = new JSONArray(job.getString("dataList"));
						LogUtil.i("msg", ">>>>>>>>>>>>" + array);
						reflashView(array);
						loaded = true;
					}
					if (returnCode.equals("0")) {
						Toastutil.makeText(Kyy_Ct_syjl.this, "查询失败");
					}
					if (returnCode.equals("2")) {
						Toastutil.makeText(Kyy_Ct_syjl.this, "卡账户信息不匹配");
					}				

					if (returnCode.equals("4")) {
						// The same cxdl call handles rescode "4" in the balance task.
						cxdl();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Kyy_Ct_syjl.this, "获取失败");
				}
			} else {
				Toastutil.makeText(Kyy_Ct_syjl.this, "获取失败");
			}
			if (!loaded) {
				restorePage();
			}
			if (cusproDialog != null) {
				if (cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the page
			// rollback has to happen here as well.
			restorePage();
			super.onCancelled();
		}

		private void restorePage() {
			// Page 1 is never decremented, and other pages step back by one, for example "3"
			// becomes "2".
			if (!pageindex.equals("1")) {
				pageindex = Integer.toString(Integer.parseInt(pageindex) - 1);
			}
		}

		/** 更新界面  */
		private void reflashView(JSONArray job) {
			try {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					kh = job.getJSONObject(i).getString("kh");// 卡号
					jyje = job.getJSONObject(i).getString("jyje");// 交易金额
					jyrq = job.getJSONObject(i).getString("jyrq");// 交易日期
					jysj = job.getJSONObject(i).getString("jysj");// 交易时间
					StringBuffer sb = new StringBuffer();
					// Keeps the first 8 characters and everything from index 15 on, replacing the
					// 7 characters between them with stars. A 19-character number therefore shows
					// characters 0–7 and 15–18.
					sb.append(kh.substring(0, 8)).append("*******").append(kh.substring(15));
					String kh1 = sb.toString();
					map.put("sycx_kh", kh1);
					map.put("sycx_rq", jyrq);
					map.put("sycx_sj", jysj);
					// Amounts are shown with two decimals, for example "12.5" becomes "12.50".
					map.put("sycx_je", new Formatter().format("%.2f",Double.parseDouble(jyje)).toString());
					// 将map装到链表中
					list.add(map);
				}
				// Page 1 replaces the current rows, and any later page is appended.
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
				// An empty first page only shows a toast and keeps the list hidden.
				if(listItems.size() == 0){
					Toastutil.makeText(Kyy_Ct_syjl.this, "您没有相关明细");
				}else{
					sycx_listview.setVisibility(View.VISIBLE);
					sycx_listview.setFooterDividersEnabled(false);
					Toastutil.makeText(Kyy_Ct_syjl.this, "记录查询会有一定延时");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
//  得到余额
	public class getCardQcsjYe extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "getCardCtYe";
				// Passes the same card and date range as the list query, with no paging arguments.
				resultString = CallService.ctsyService(methodName, sfzh,qsrq,jzrq,uuid,ticket,"01");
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
					LogUtil.i("resultString", resultString);
					String rescode = job.getString("rescode");
					if (rescode.equals("1")) {
						String yue = job.getString("ye");
						// A literal "null" string for the balance clears the text instead of being
						// parsed.
						if (yue.equals("null")) {
							sy_allmon.setText("");
						} else {
							sy_allmon.setText(new Formatter().format("%.2f",Double.parseDouble(yue)).toString());
						}
						LogUtil.i("余额为", yue);
					}
					if (rescode.equals("4")) {
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Kyy_Ct_syjl.this, "出现异常");
			}
		}
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
	
	/**
	 * 功能：实现网络状态的监听
	 * 参数：网络状态
	 * 返回值：无
	 * */
	@Override
	public void onNetChange(boolean isNetConnected) {
		if(isNetConnected){
			LogUtil.e("NetWorkListener","连接上了----true??" + isNetConnected);
		}else{
			// Only the disconnect case changes the shared flag; reconnecting just logs.
			NTSMKApplication.mNetWorkState = false;
			if (ctsytasklist != null) {
				ctsytasklist.cancel(true);
			}
			if (ctsytask != null) {
				ctsytask.cancel(true);
			}
			if (cusproDialog != null&&cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(this,"网络异常，请检查网络设置");
		}
	}

}
