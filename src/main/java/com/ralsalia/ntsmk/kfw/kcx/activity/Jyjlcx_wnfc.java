/*
 * Lets the user pick a transaction type and a date range, checks them, and fetches matching
 * transaction records page by page from a remote service into a list that loads more rows when
 * scrolled to its end. The query button clears the list and starts one of two AsyncTask variants,
 * chosen by the login flag; each calls a CallService method off the UI thread, parses a JSON reply
 * with rescode, totalSize and dataList, and adds rows to the shared listItems behind the
 * SimpleAdapter. Paging state lives in the pageindex, pagesize and totalsize strings, which the
 * activity and both tasks share: load-more increments pageindex before a request, and rollbackPage
 * undoes the increment when a request fails. Running tasks are cancelled when the network listener
 * reports a lost connection.
 */
package com.ralsalia.ntsmk.kfw.kcx.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.kfw.kcx.adapter.SexAdapter1;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that queries transaction records; it handles its own clicks, the XListView load-more
 * callback and network state events.
 */
public class Jyjlcx_wnfc extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, NetworkListener.EventHandler {

	TextView xflx, yjl_date, yjl_date1;
	String startdate;
	String enddate;
	/**
	 * Rows shown by simpleAdapter, each a map keyed by the three kcx_* ids; only the UI thread
	 * changes it (click handler and onPostExecute), and each change is followed by
	 * notifyDataSetChanged.
	 */
	List<Map<String, Object>> listItems;
	String[] time = { "2014-06-24 10:28", "2014-06-16 11:30",
			"2014-06-10 13:05", "2014-06-06 11:29", "2014-06-01 10:28",
			"2014-05-24 11:30", "2014-05-16 11:30", "2014-05-10 13:05",
			"2014-05-06 11:28", "2014-05-05 11:26" };
	String[] jflx = { "消费", "消费", "消费", "消费", "消费", "消费", "消费", "消费", "消费",
			"消费" };
	String[] jg = { "10.00", "10.00", "10.00", "10.00", "10.00", "10.00",
			"10.00", "10.00", "10.00", "10.00" };
	List<String> groups;
	View view;
	ListView listsex;
	PopupWindow popupWindow;
	LinearLayout jyjlln;
	private CustomProgressDialog cusproDialog;
	private Handler mHandler;
	private XListView kjlcx_listzjjl;
	SimpleAdapter simpleAdapter;
	ImageView jyjlmune, jyjlback;
	Button jyjlcxbn;
	String lx;
	int mark;
	/**
	 * The cancel listeners and onNetChange act on these fields, so each must point to the task
	 * most recently started.
	 */
	private getConsumeDetailInfo jyjltask;
	private getgrzxConsumeDetailInfo jyjltask2;
	/**
	 * Paging counters kept as strings and parsed at each use; totalsize is only set by a reply
	 * whose rescode is "1".
	 */
	String totalsize;
	String pageindex;
	String pagesize;
	LinearLayout jyjlwnfc_ln;
	String jylx;
	String jyjlks;
	String jyjljs;
	LinearLayout jylxxl;
	View view1,view2;
	int nowyear,nowmonth,nowday;
	Date d,d1;
	EditText yjl_year1,yjl_month1,yjl_month,yjl_year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcx_jyjlcx_jgone);
		// Adds this activity to the static listener list so onNetChange is called; onDestroy
		// removes it again.
		NetworkListener.mListeners.add(this);
		initView();
		mHandler = new Handler();
		jyjlwnfc_ln = (LinearLayout) findViewById(R.id.jyjlwnfc_ln);
		kjlcx_listzjjl = (XListView) findViewById(R.id.kjlcx_listview);
		// The list stays hidden until a query returns at least one row.
		kjlcx_listzjjl.setVisibility(View.GONE);
		listItems = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.kcx_jyjlcx_jg_item, new String[] {
						"kcx_jgtext1", 
						"kcx_jylxtext", 
						"kcx_jgtext2" },
				new int[] {R.id.kcx_jgtext1,
						R.id.kcx_jylxtext,R.id.kcx_jgtext2 });
		 // Pull-to-refresh is off and load-more is on, so reaching the list footer is the only
		 // paging trigger and it calls onLoadMore.
		 kjlcx_listzjjl.setPullRefreshEnable(false);
		 kjlcx_listzjjl.setPullLoadEnable(true);
		 kjlcx_listzjjl.setXListViewListener(this,6);
		 kjlcx_listzjjl.setAdapter(simpleAdapter);
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	private void initData() {
		getNews();
	}

	/**
	 * Reuses the current filter and paging fields, so it depends on a query from the jyjl_cxbn
	 * button having set jylx, the dates and pagesize.
	 */
	private void getNews() {
		if (ConstantUtils.Islogin_flag) {
			jyjltask2 = new getgrzxConsumeDetailInfo();
			jyjltask2.execute();
		} else {
			jyjltask = new getConsumeDetailInfo();
			jyjltask.execute();
		}
	}
	
	/**
	 * Binds the views, fills the default dates, then makes this activity the click handler for the
	 * six clickable views.
	 */
	private void initView() {
		xflx = (TextView) findViewById(R.id.xflx);
		yjl_date = (TextView) findViewById(R.id.yjl_date);
		yjl_date1 = (TextView) findViewById(R.id.yjl_date1);
		jyjlcxbn = (Button) findViewById(R.id.jyjl_cxbn);
		jyjlback = (ImageView) findViewById(R.id.kcx_jgoneback);
		jyjlmune = (ImageView) findViewById(R.id.kcx_jgonemune);
		jyjlln = (LinearLayout) findViewById(R.id.jyjlln);
		InitDate();
		jyjlcxbn.setOnClickListener(this);
		jyjlback.setOnClickListener(this);
		jyjlmune.setOnClickListener(this);
		jyjlln.setOnClickListener(this);
		yjl_date.setOnClickListener(this);
		yjl_date1.setOnClickListener(this);
		
	}

	// End date defaults to today, start date to the first day of the previous month
	public void InitDate() {

		String str_D1;
		d1 = new Date();
		// Formats today as yyyy-MM-dd and splits it on "-" to get numeric year, month and day.
		SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
		str_D1 = sft.format(d1);
		String a[] = str_D1.split("-");
		
		nowyear = Integer.parseInt(a[0]);
		nowmonth = Integer.parseInt(a[1]);
		nowday = Integer.parseInt(a[2]);
		
		yjl_date1.setText(sft.format(d1).toString());
		// The deprecated Date(year, month, day) constructor takes year minus 1900 and a zero-based
		// month, so nowmonth - 2 is last month; for January (nowmonth 1) it wraps to month index
		// 11 of the previous year.
		if (nowmonth == 1) {
			d = new Date(nowyear - 1 - 1900, 12 - 1, 1);
		} else {
			d = new Date(nowyear - 1900, nowmonth-2, 1);
		}
		yjl_date.setText(sft.format(d).toString());
	}
	

	@Override
	public void onClick(View v) {
		Intent intent2;
		switch (v.getId()) {
		case R.id.kcx_jgoneback:
			onBackPressed();
			break;
		case R.id.kcx_jgonemune:
			intent2 = new Intent(Jyjlcx_wnfc.this, MainActivity.class);
			startActivity(intent2);
			break;
		case R.id.yjl_date:
			 // The picker always opens on today, whatever the text shows; the chosen date is
			 // written as year-month-day with month + 1 because DatePicker months are zero-based,
			 // and with no zero padding.
			 Calendar calendar = Calendar.getInstance();
			 new DatePickerDialog(Jyjlcx_wnfc.this, 
			 new DatePickerDialog.OnDateSetListener() {
			 
			 @Override
			 public void onDateSet(DatePicker view, int year, int month,
			 int dayofMonth) {
			 yjl_date.setText(new StringBuilder().append(year).append("-")
			 .append((month + 1)).append("-")
			 .append(dayofMonth).toString());
			 }
			 }, calendar.get(Calendar.YEAR), calendar
			 .get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
			break;
		case R.id.yjl_date1:
			 Calendar calendar1 = Calendar.getInstance();
			 new DatePickerDialog(Jyjlcx_wnfc.this, 
			 new DatePickerDialog.OnDateSetListener() {
			 
			 @Override
			 public void onDateSet(DatePicker view, int year, int month,
			 int dayofMonth) {
			 yjl_date1.setText(new StringBuilder().append(year).append("-")
			 .append((month + 1)).append("-")
			 .append(dayofMonth).toString());
			 }
			 }, calendar1.get(Calendar.YEAR), calendar1
			 .get(Calendar.MONTH), calendar1.get(Calendar.DATE)).show();
			break;
		case R.id.jyjlln:
			showPopupWindow1(v);
			break;
		case R.id.jyjl_cxbn:
			// Results are cleared before validation, so a rejected query also leaves the screen
			// empty.
			jyjlwnfc_ln.setVisibility(View.GONE);
			kjlcx_listzjjl.setVisibility(View.GONE);
			listItems.clear();
			simpleAdapter.notifyDataSetChanged();
			jyjlks=yjl_date.getText().toString().trim();
			jyjljs=yjl_date1.getText().toString().trim();
			// The placeholder text means no type was picked, and the query stops with a prompt.
			if(xflx.getText().toString().equals("--请选择--")){
				Toast.makeText(Jyjlcx_wnfc.this, "请选择交易类型", 2000).show();
			}else{
				// Transaction type codes: 02 top-up, 06 purchase
				if(xflx.getText().toString().equals("充值")){
					jylx="02";
				}else if(xflx.getText().toString().equals("消费")){
					jylx="06";
				}
				// The dates are sent as shown, so picker dates go out without padding while the
				// defaults are zero-padded.
				startdate=yjl_date.getText().toString();
				enddate=yjl_date1.getText().toString();
				// Both texts are parsed back into Date objects with the same year-1900 and
				// zero-based-month offsets; the split works for padded and unpadded text alike.
				String[] str = jyjlks.split("-");
				d = new Date(Integer.parseInt(str[0]) - 1900,
						Integer.parseInt(str[1]) - 1,
						Integer.parseInt(str[2]));
				
				String[] str1 = jyjljs.split("-");
				d1 = new Date(Integer.parseInt(str1[0]) - 1900,
						Integer.parseInt(str1[1]) - 1,
						Integer.parseInt(str1[2]));
				
				// after() is strict, so a start equal to the end date is accepted.
				if(d.after(d1)){
					Toast.makeText(Jyjlcx_wnfc.this, "交易截止日期应大于起始日期", 2000)
					.show();
				}else if(d1.after(new Date())){
					Toast.makeText(Jyjlcx_wnfc.this, "交易截止日期应小于当前日期", 2000)
					.show();
				}else{
				// NTSMKApplication.mNetWorkState is set to false by onNetChange; no task starts
				// while it is false.
				if (NTSMKApplication.mNetWorkState) {
					if (ConstantUtils.Islogin_flag) {
						// Each new query restarts at page 1 with 6 rows per page, and reflashView
						// then replaces listItems instead of appending.
						pageindex = "1";
						pagesize = "6";
						jyjltask2 = new getgrzxConsumeDetailInfo();
						jyjltask2.execute();
					} else {
						pageindex = "1";
						pagesize = "6";
						jyjltask = new getConsumeDetailInfo();
						jyjltask.execute();
					}
				} else {
					Toast.makeText(this, "网络异常，请检查网络设置", 2000).show();
				}
			}
			}
			break;
		}

	}
	/**
	 * Shows the two type choices in a popup as wide as jyjlln, dropped down just below the clicked
	 * view.
	 */
	private void showPopupWindow1(View v1) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.sexlist, null);
		listsex = (ListView) view.findViewById(R.id.listsex);

		groups = new ArrayList<String>();
		groups.add("充值");
		groups.add("消费");
		SexAdapter1 groupAdapter = new SexAdapter1(this, groups);
		listsex.setAdapter(groupAdapter);

		int width = jyjlln.getWidth();

		popupWindow = new PopupWindow(view, width, WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a background drawable lets a tap outside close the
		// popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		int xPos = wm.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);
		popupWindow.showAsDropDown(v1, 0, 0);
		listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The chosen label is copied into xflx; the query button later maps that text to a
				// type code.
				String other = parent.getItemAtPosition(pos).toString();
				xflx = (TextView) findViewById(R.id.xflx);
				xflx.setText(other);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * Starts the next page, then stops the footer animations after 2000 ms whether or not the
	 * request has finished.
	 */
	@Override
	public void onLoadMore() {
		queryMoreNews();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Compares totalsize with the rows loaded. Example with totalsize 14 and pagesize 6: 6 rows
	 * leave 8 (at least 6) so page 2 is fetched, 12 rows leave 2 so page 3 is fetched, and at 14
	 * rows the no-more-data toast shows. Both fetch branches do the same work and pagesize is not
	 * changed. It needs totalsize from an earlier successful query.
	 */
	private void queryMoreNews() {
		Log.d("msg", ">>>>>>>>>>>加载是listItems.size() " + listItems.size());
		if (Integer.parseInt(totalsize) == listItems.size()) {
			Toast.makeText(this, "没有更多数据了", 2000).show();
		} else if (Integer.parseInt(totalsize) - listItems.size() < Integer
				.parseInt(pagesize)) {
			Log.d("msg", ">>>>>>>>>>>减后加载pagesize " + pagesize);
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			initData();
		} else if (Integer.parseInt(totalsize) - listItems.size() >= Integer
				.parseInt(pagesize)) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			initData();
		}
	}

	/**
	 * Ends both XListView loading indicators.
	 */
	protected void onLoad() {
		kjlcx_listzjjl.stopRefresh();
		kjlcx_listzjjl.stopLoadMore();
	}

	/**
	 * Undoes the load-more increment after a failed page and never goes below 1: "3" becomes "2",
	 * "1" stays "1".
	 */
	private void rollbackPage() {
		if (!"1".equals(pageindex)) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) - 1);
		}
	}

	/**
	 * Variant used when not logged in; calls JyjlService1 with the card value, type, dates and
	 * paging fields.
	 */
	public class getConsumeDetailInfo extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Read from ConstantUtils when the task object is created, not when it runs.
		 */
		String kh = ConstantUtils.SMKH;

		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			// Both task variants share one progress dialog, built on first use; cancelling it
			// cancels the task held in jyjltask.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Jyjlcx_wnfc.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					jyjltask.cancel(true);
				}
			});
			// This variant shows the dialog for every page, load-more pages included.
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
				Log.d("msg", ">>>>>>>>>>> " + startdate);
				Log.d("msg", ">>>>>>>>>>> " + enddate);
				methodName = "getConsumeDetailInfo";
				resultString = CallService.JyjlService1(methodName, kh,
						jylx, startdate, enddate, pageindex, pagesize);
				Log.d("msg", ">>>>>>>>>>>" + kh + jylx + startdate + enddate
						+ pageindex + pagesize);
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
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
					Log.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					String returnCode = job.getString("rescode");
					System.out.println("返回码：" + returnCode);
					if (!returnCode.equals("1")) {
						rollbackPage();
					}
					if (returnCode.equals("1")) {
						totalsize = job.getString("totalSize");
						System.out.println("返回totalsize：" + totalsize);
						JSONArray array = new JSONArray(
								job.getString("dataList"));
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toast.makeText(Jyjlcx_wnfc.this, "查询失败", 2000).show();
					} 
				} catch (Exception e) {
					e.printStackTrace();
					rollbackPage();
					Toast.makeText(Jyjlcx_wnfc.this, "查询失败", 2000).show();
				}
			} else {
				rollbackPage();
				Toast.makeText(Jyjlcx_wnfc.this, "查询失败", 2000).show();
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
		 * Joins each record's jyrq and jysj as the time column, maps jylx "02"/"06" to a label and
		 * formats jyje with two decimals, e.g. "10" becomes "10.00". Because lxzw is declared
		 * outside the loop, an unrecognised code keeps the previous record's label, or stays empty
		 * for the first.
		 */
		private void reflashView(JSONArray job) {
			try {

				String jyje;
				String jyrq;
				String jysj;
				String lx;
				String lxzw = "";

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					jyje = job.getJSONObject(i).getString("jyje");
					jyrq = job.getJSONObject(i).getString("jyrq");
					jysj = job.getJSONObject(i).getString("jysj");
					lx = job.getJSONObject(i).getString("jylx");

					if (lx.equals("02"))
					{
						lxzw = "充值";
					}else if(lx.equals("06"))
					{
						lxzw = "消费";
					}
					item.put("kcx_jgtext1", jyrq + " " + jysj);
					item.put("kcx_jylxtext", lxzw);
					item.put("kcx_jgtext2", new Formatter().format("%.2f",
							Double.parseDouble(jyje)).toString());
					list.add(item);
				}
				// The first page replaces the list, later pages append to it
				if (pageindex.equals("1")) {
                     listItems.clear();
					for(int i=0; i<list.size(); i++){
						listItems.add(list.get(i));
					}
				} else{
					for(int i=0; i<list.size(); i++){
						listItems.add(list.get(i));
					}
				}
				simpleAdapter.notifyDataSetChanged();
				// The toast depends on the merged list, so an empty later page keeps the earlier
				// rows and does not show it.
				if (listItems.size() == 0) {
					Toast.makeText(Jyjlcx_wnfc.this, "当前时间段没有交易记录",
							2000).show();
				} else {
					mark = 1;
					jyjlwnfc_ln.setVisibility(View.VISIBLE);
					kjlcx_listzjjl.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rollbackPage();
				Toast.makeText(Jyjlcx_wnfc.this, "查询失败", 2000).show();
			}
		}
	}
	
	/**
	 * Variant used when logged in; it also sends ConstantUtils.UUID and TICKET through
	 * JyjlService2 and reports rescode "4" with its own message.
	 */
	public class getgrzxConsumeDetailInfo extends
			AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String kh = ConstantUtils.SMKH;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Jyjlcx_wnfc.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					jyjltask2.cancel(true);
				}
			});
			// The dialog is shown only for page 1, so load-more requests leave the list visible
			// and rely on the footer indicator.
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
				Log.d("msg", ">>>>>>>>>>> " + startdate);
				Log.d("msg", ">>>>>>>>>>> " + enddate);
				methodName = "getgrzxConsumeDetailInfo";
				resultString = CallService.JyjlService2(methodName, kh,
						jylx, startdate, enddate, pageindex, pagesize, uuid,
						ticket);
				Log.d("msg", ">>>>>>>>>>>" + kh + jylx + startdate + enddate
						+ pageindex + pagesize);
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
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
					Log.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					String returnCode = job.getString("rescode");
					System.out.println("返回码：" + returnCode);
					if (!returnCode.equals("1")) {
						rollbackPage();
					}
					if (returnCode.equals("1")) {
						totalsize = job.getString("totalSize");
						System.out.println("返回totalsize：" + totalsize);
						JSONArray array = new JSONArray(
								job.getString("dataList"));
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toast.makeText(Jyjlcx_wnfc.this, "查询失败", 2000).show();
					} else if (returnCode.equals("4")) {
						Toast.makeText(Jyjlcx_wnfc.this, "您的账号已在异地登录",
								2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					rollbackPage();
					Toast.makeText(Jyjlcx_wnfc.this, "查询失败", 2000).show();
				}
			} else {
				rollbackPage();
				Toast.makeText(Jyjlcx_wnfc.this, "查询失败", 2000).show();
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

				String jyje;
				String jyrq;
				String jysj;
				String lx;
				String lxzw = "";

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					jyje = job.getJSONObject(i).getString("jyje");
					jyrq = job.getJSONObject(i).getString("jyrq");
					jysj = job.getJSONObject(i).getString("jysj");
					lx = job.getJSONObject(i).getString("jylx");

					if (lx.equals("02"))
					{
						lxzw = "充值";
					}else if(lx.equals("06"))
					{
						lxzw = "消费";
					}
					item.put("kcx_jgtext1", jyrq + " " + jysj);
					item.put("kcx_jylxtext", lxzw);
					item.put("kcx_jgtext2", new Formatter().format("%.2f",
							Double.parseDouble(jyje)).toString());
					list.add(item);
				}
				// The first page replaces the list, later pages append to it
				if (pageindex.equals("1")) {
					listItems.clear();
					for(int i=0; i<list.size(); i++){
						listItems.add(list.get(i));
					}
				} else{
					for(int i=0; i<list.size(); i++){
						listItems.add(list.get(i));
					}
				}
				
				simpleAdapter.notifyDataSetChanged();
				if (listItems.size() == 0) {
					Toast.makeText(Jyjlcx_wnfc.this, "当前没有交易记录", 2000).show();
				} else {
					jyjlwnfc_ln.setVisibility(View.VISIBLE);
					kjlcx_listzjjl.setVisibility(View.VISIBLE);
					// Turns off the divider above the footer once rows are shown.
					kjlcx_listzjjl.setFooterDividersEnabled(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rollbackPage();
				Toast.makeText(Jyjlcx_wnfc.this, "查询失败", 2000).show();
			}
		}
	}

	/**
	 * On disconnect it clears the shared network flag, cancels whichever task is running, closes
	 * the dialog and warns the user; on reconnect it only logs.
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {

		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;

			if(jyjltask2!=null&&jyjltask2.getStatus()==AsyncTask.Status.RUNNING)
			{
				jyjltask2.cancel(true);
			}
			if(jyjltask!=null&&jyjltask.getStatus()==AsyncTask.Status.RUNNING)
			{
				jyjltask.cancel(true);
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(this, "网络异常，请检查网络设置", 2000).show();
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}

	}
}
