/*
 * Shows a screen that lists card transactions for a chosen date range and type, fetched page by
 * page from a remote service into an XListView. onCreate binds a SimpleAdapter to the shared
 * listItems list. The query button checks the two dates and resets paging to page 1 with 8 rows.
 * It then starts one of two AsyncTasks, chosen by ConstantUtils.Islogin_flag. Each task calls
 * CallService in the background, then parses the JSON reply on the UI thread, and its reflashView
 * replaces or appends rows. Load-more reads totalsize, pagesize and the row count to pick the next
 * page, so it depends on a prior successful query.
 */
package com.ralsalia.ntsmk.Kyy.kcx.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Registered as a NetworkListener handler so onNetChange can cancel running tasks. It also serves
 * as its own click, XListView and radio listener.
 */
public class Jyjlcx_wnfc extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NetworkListener.EventHandler, RadioGroup.OnCheckedChangeListener {
	TextView xfcs_czlx,yjl_date,yjl_date1;
	EditText yjl_month,yjl_year1,yjl_month1;
	EditText yjl_year;
	Button jyjlcxbn;
	RadioButton cz,xf;
	RadioGroup dd;
	View view,view1,view2;
	int mark;
	RelativeLayout ntsmk_back;
	/**
	 * Transaction type code sent to the service. onClick sets it to "02" when cz is checked and
	 * "06" when xf is checked; reflashView labels "02" as 充值 and "06" as 消费.
	 */
	String jylx="06";
	TextView ntsmk_title;
	String jyjlks,jyjljs,startdate,enddate;
	PopupWindow popupWindow;
	ListView listsex;
	List<String> groups;
	/**
	 * Paging state is kept as strings and parsed with Integer.parseInt in queryMoreNews. pagesize
	 * is set to "8" on each query, and totalsize comes from the reply's totalSize field.
	 */
	String pageindex,pagesize,totalsize;
	/**
	 * Kept in fields so onNetChange and the progress dialog's cancel listener can cancel the task
	 * that is running.
	 */
	private getConsumeDetailInfo jyjltask;
	private getgrzxConsumeDetailInfo jyjltask2;
	/**
	 * Progress dialog shared by both task types; it is created once, on the first onPreExecute,
	 * and reused after that.
	 */
	private CustomProgressDialog cusproDialog;
	String lx;
	private Handler mHandler;
	Date d,d1;
	/**
	 * Backing list of the adapter. The tasks' reflashView methods mutate it in place and then call
	 * notifyDataSetChanged, so it must never be replaced by a new list.
	 */
	List<Map<String,Object>> listItems;
	SimpleAdapter simpleAdapter;
	LinearLayout jyjlwnfc_ln;
	private XListView kjlcx_listzjjl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcx_jyjlcx_jgone);
		LinearLayout wnfcjyjj=(LinearLayout) findViewById(R.id.jyjl_wnfc);
		wnfcjyjj.setOnTouchListener(this);
		// Adds this activity to the listener list; onDestroy removes it so no network callback
		// reaches a destroyed screen.
		NetworkListener.mListeners.add(this);
		initView();
		mHandler = new Handler();
		
		jyjlwnfc_ln=(LinearLayout) findViewById(R.id.jyjlwnfc_ln);
		kjlcx_listzjjl=(XListView) findViewById(R.id.kjlcx_listview);
		kjlcx_listzjjl.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The list stays hidden until reflashView receives at least one row.
		kjlcx_listzjjl.setVisibility(View.GONE);
		//数据
		listItems=new ArrayList<Map<String,Object>>();
		// Keys of each row map, bound in order to the item view ids in the next array.
		String [] from={"kcx_xfcs","kcx_jgtext1","kcx_jylxtext","kcx_jgtext2"};
		int[] to={R.id.kcx_xfcs,R.id.kcx_jgtext1,R.id.kcx_jylxtext,R.id.kcx_jgtext2};
		simpleAdapter=new SimpleAdapter(Jyjlcx_wnfc.this, listItems, R.layout.kcx_jyjl_wnfc_item, from, to){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				View myView = super.getView(position, convertView, parent);
				xfcs_czlx=(TextView) myView.findViewById(R.id.xfcs_czlx);
				String cxlx=(String) listItems.get(position).get("kcx_jylxtext");
				if (cxlx.equals("充值")) {
					xfcs_czlx.setText("充值商户");
				}else if (cxlx.equals("消费")) {
					xfcs_czlx.setText("消费城市");
				}
				return myView;
			}
		};
		// Only pull-up load-more is enabled, which is why onRefresh can stay empty.
		kjlcx_listzjjl.setPullRefreshEnable(false);// 下拉刷新
		kjlcx_listzjjl.setPullLoadEnable(true);// 上拉加载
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

	@SuppressLint("DefaultLocale") private void getNews() {
		// The logged-in path also sends uuid and ticket. Both paths send whatever pageindex
		// queryMoreNews has just set.
		if (ConstantUtils.Islogin_flag) {
			jyjltask2=new getgrzxConsumeDetailInfo();
			jyjltask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			jyjltask=new getConsumeDetailInfo();
			jyjltask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void initView() {
		yjl_date=(TextView) findViewById(R.id.yjl_date);
		yjl_date1=(TextView) findViewById(R.id.yjl_date1);
		jyjlcxbn=(Button) findViewById(R.id.jyjl_cxbn);
		ntsmk_back=(RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title=(TextView) findViewById(R.id.ntsmk_title);
		cz=(RadioButton) findViewById(R.id.kcx_jyjl_rbn1);
		xf=(RadioButton) findViewById(R.id.kcx_jyjl_rbn2);
		dd=(RadioGroup) findViewById(R.id.dd);
		ntsmk_title.setText("交易记录查询");
		InitDate();
		jyjlcxbn.setOnClickListener(this);
		ntsmk_back.setOnClickListener(this);
		yjl_date.setOnClickListener(this);
		yjl_date1.setOnClickListener(this);
	}
	/**
	 * Fills the range from one month back to today. Calendar months are 0-based, so the code adds
	 * 1, and %02d pads month and day to two digits, so onClick's split on "-" can parse the text.
	 * When the earlier month is shorter, Calendar.add clamps the day, so the 31st moves back to
	 * the 30th.
	 */
	@SuppressLint("DefaultLocale") public void InitDate() {
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		final StringBuffer sb=new StringBuffer();
		final StringBuffer sb1=new StringBuffer();
		sb.append(String.format("%d-%02d-%02d", year,month+1,day));
		calendar.add(calendar.MONTH, -1);
		int year1=calendar.get(Calendar.YEAR);
		int month1=calendar.get(Calendar.MONTH);
		int day1=calendar.get(Calendar.DAY_OF_MONTH);
		sb1.append(String.format("%d-%02d-%02d", year1,month1+1,day1));
		yjl_date.setText(sb1.toString());
		yjl_date1.setText(sb.toString());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jyjl_cxbn:
			// Clears the old rows and hides the list before validating, so a rejected query also
			// leaves an empty screen.
			jyjlwnfc_ln.setVisibility(View.GONE);
			kjlcx_listzjjl.setVisibility(View.GONE);
			listItems.clear();
			simpleAdapter.notifyDataSetChanged();
			jyjlks=yjl_date.getText().toString().trim();
			jyjljs=yjl_date1.getText().toString().trim();
			// If neither button is checked, jylx keeps its previous value.
			if (cz.isChecked()) {
				jylx="02";
			}else if (xf.isChecked()) {
				jylx="06";
			}
			startdate=yjl_date.getText().toString();
			enddate=yjl_date1.getText().toString();
			// The text is yyyy-MM-dd. Date's constructor takes the year minus 1900 and a 0-based
			// month, so 2-digit fields such as "05" become month index 4.
			String [] str = jyjlks.split("-");
			d = new Date(Integer.parseInt(str[0]) - 1900, Integer.parseInt(str[1]) -1,
					Integer.parseInt(str[2]));
			String [] str1 = jyjljs.split("-");
			d1 = new Date(Integer.parseInt(str1[0]) - 1900, Integer.parseInt(str1[1]) - 1,
					Integer.parseInt(str1[2]));
			// after is strict, so a start date equal to the end date is accepted.
			if (d.after(d1)) {
				Toastutil.makeText(Jyjlcx_wnfc.this, "交易截止日期应大于起始日期");
				return;
			}
			// d1 is midnight of the end day, so choosing today passes this check and only a later
			// day fails it.
			if (d1.after(new Date())) {
				Toastutil.makeText(Jyjlcx_wnfc.this, "交易截止日期应小于当前日期");
				return;
			}
			// onNetChange sets this flag to false when the connection drops, which blocks new
			// queries.
			if (NTSMKApplication.mNetWorkState) {
				if (ConstantUtils.Islogin_flag) {
					// A new query always restarts at page 1. Page 1 makes onPreExecute show the
					// dialog and makes reflashView replace the rows instead of appending them.
					pageindex="1";
					pagesize="8";
					jyjltask2=new getgrzxConsumeDetailInfo();
					jyjltask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else {
					pageindex="1";
					pagesize="8";
					jyjltask=new getConsumeDetailInfo();
					jyjltask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}else Toastutil.makeText(Jyjlcx_wnfc.this, "网络异常，请检查网络设置");
			break;
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		case R.id.yjl_date:
			// The picker always opens on today, not on the date in the field. The result uses the
			// same yyyy-MM-dd format that the query step parses.
			Calendar calendar=Calendar.getInstance();
			final StringBuffer sb3=new StringBuffer();
			new DatePickerDialog(Jyjlcx_wnfc.this, new DatePickerDialog.OnDateSetListener() {
				@SuppressLint("DefaultLocale") @Override
				public void onDateSet(DatePicker view, int year, int month, int dayofMonth) {
					sb3.setLength(0);
					sb3.append(String.format("%d-%02d-%02d", year,month+1,dayofMonth));
					yjl_date.setText(sb3);
				}
			},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.yjl_date1:
			Calendar calendar1=Calendar.getInstance();
			final StringBuffer sb4=new StringBuffer();
			new DatePickerDialog(Jyjlcx_wnfc.this, new DatePickerDialog.OnDateSetListener() {
				@SuppressLint("DefaultLocale") @Override
				public void onDateSet(DatePicker view, int year, int month, int dayofMonth) {
					sb4.setLength(0);
					sb4.append(String.format("%d-%02d-%02d", year,month+1,dayofMonth));
					yjl_date1.setText(sb4);
				}
			},calendar1.get(Calendar.YEAR),calendar1.get(Calendar.MONTH),calendar1.get(Calendar.DAY_OF_MONTH)).show();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {
		// onClick recomputes jylx from the checked buttons before every request, so the values
		// written here are replaced at that point.
		if (checkedid==R.id.kcx_jyjl_rbn2) {
			jylx="消费";
		}else jylx="充值";
	}
	@Override
	public void onRefresh() {
		
	}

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
	 * Picks the next page from the rows already loaded, as size / pagesize + 1. Example: totalsize
	 * 20, 16 rows, pagesize 8 gives 20 - 16 = 4 < 8, so pageindex = 16 / 8 + 1 = 3. The second and
	 * third branches compute the same index; only the log differs.
	 */
	private void queryMoreNews() {
		LogUtil.d("msg", ">>>>>>>>>>>加载是listItems.size() "+listItems.size());
		// When every row is already loaded, it stops the footer at once and starts no task.
		if (Integer.parseInt(totalsize)==listItems.size()) {		
			onLoad();	
			Toastutil.makeText(Jyjlcx_wnfc.this, "没有更多数据了");
			return;
		}
		else if (Integer.parseInt(totalsize)-listItems.size()<Integer.parseInt(pagesize)) {
			LogUtil.d("msg", ">>>>>>>>>>>减后加载pagesize "+pagesize);
			pageindex=Integer.toString(listItems.size()/Integer.parseInt(pagesize)+1);
			initData();
			return;
		}
		else if (Integer.parseInt(totalsize)-listItems.size()>=Integer.parseInt(pagesize)) {
			pageindex=Integer.toString(listItems.size()/Integer.parseInt(pagesize)+1);
			initData();
			return;		
		}	
	}
	
	/**
	 * Stops both the refresh and the load-more indicators of the list.
	 */
	protected void onLoad() {
		kjlcx_listzjjl.stopRefresh();
		kjlcx_listzjjl.stopLoadMore();
	}
	@Override
	public void onNetChange(boolean isNetConnected) {
		// On disconnect it clears the global flag, cancels both tasks and closes the dialog. On
		// reconnect it only logs, so the flag is left as it is here.
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState=false;
			if (jyjltask2!=null) {
				jyjltask2.cancel(true);
			}
			if (jyjltask!=null) {
				jyjltask.cancel(true);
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
			Toastutil.makeText(Jyjlcx_wnfc.this, "网络异常，请检查网络设置");
		} else
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		
	}
	
	/**
	 * Query without login: sends only the card number with type, dates and paging through
	 * JyjlService1.
	 */
	public class getConsumeDetailInfo extends AsyncTask<String, Void, Boolean>{
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Read when the task object is created, so each query uses the card number that is current
		 * at that moment.
		 */
		String kh=ConstantUtils.SMKH;
		private String showStr = "查询中...";
		@Override
		protected void onPreExecute() {
			/** 显示圆形进度dialog */
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Jyjlcx_wnfc.this, showStr);
			}
			cusproDialog.setCancelable(true);
			// The listener is set again on each run and cancels whatever task the jyjltask field
			// holds when the user dismisses the dialog.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					jyjltask.cancel(true);
				}
			});
			/* 显示进度指针 */
			if (!cusproDialog.isShowing()) {
				// The dialog appears only for page 1, so load-more fetches show only the list
				// footer.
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
		protected Boolean doInBackground(String... args) {
			try {
				LogUtil.d("msg", ">>>>>>>>>>> "+startdate);
				LogUtil.d("msg", ">>>>>>>>>>> "+enddate);				
				methodName="getConsumeDetailInfo";			
				// Any exception here returns false. onPostExecute then skips parsing, shows the
				// failure toast and still dismisses the dialog.
				resultString =CallService.JyjlService1(methodName, kh,jylx,startdate,enddate,pageindex,pagesize);			
				LogUtil.d("msg", ">>>>>>>>>>>"+kh+jylx+startdate+enddate+pageindex+pagesize);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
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
					LogUtil.i("msg", ">>>>>>>>>>>>"+result);
					// Only rescode "1" updates totalsize and the rows, and "0" shows a toast.
					// Other codes change nothing, and a parse error shows the failure toast.
					JSONObject job=new JSONObject(resultString);
					String returnCode=job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					if (returnCode.equals("1")) {
						// Kept as text; queryMoreNews parses it to decide whether more pages
						// remain.
						totalsize=job.getString("totalSize");
						LogUtil.i("返回totalsize：", totalsize);
						JSONArray array=new JSONArray(job.getString("dataList"));
						reflashView(array);
					}else if (returnCode.equals("0")) {
						Toastutil.makeText(Jyjlcx_wnfc.this, "查询失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Jyjlcx_wnfc.this, "查询失败");
				}
			} else Toastutil.makeText(Jyjlcx_wnfc.this, "查询失败");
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
		/**
		 * Turns each record into a row map. For "02" the first column gets khjc, for "06" it gets
		 * csmc, and the date and time are joined with a space. The amount is formatted to two
		 * decimals, so "12.5" becomes "12.50". A missing key throws JSONException and drops the
		 * whole page. A non-numeric amount throws NumberFormatException, which onPostExecute's
		 * catch turns into the failure toast.
		 */
		private void reflashView(JSONArray job) {
			try {
				List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
				String lxzw="";
				for (int i = 0; i < job.length(); i++) {
					Map<String,Object> item=new HashMap<>();
					String jyje=job.getJSONObject(i).getString("jyje");
					String jyrq=job.getJSONObject(i).getString("jyrq");
					String jysj=job.getJSONObject(i).getString("jysj");
					String lx=job.getJSONObject(i).getString("jylx");
					String xfcs=job.getJSONObject(i).getString("csmc");
					String czsh=job.getJSONObject(i).getString("khjc");
					if (lx.equals("02")) {
						 lxzw="充值";
						 item.put("kcx_xfcs",czsh);
					}else if(lx.equals("06")){
						 lxzw="消费";
						 item.put("kcx_xfcs",xfcs);
					}
					item.put("kcx_jgtext1", jyrq+" "+jysj);
					item.put("kcx_jylxtext", lxzw);
					item.put("kcx_jgtext2",new Formatter().format("%.2f",Double.parseDouble(jyje)).toString());
					list.add(item);
				}
				// Page 1 replaces the rows and any later page appends to them; both paths add the
				// rows in server order.
				if (pageindex.equals("1")) {
					listItems.clear();	
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				}else {
					for (int i = 0; i <list.size(); i++) {
						listItems.add(list.get(i));
					}
				}
				simpleAdapter.notifyDataSetChanged();
				// Checks the total list, not the new page, so an empty later page adds nothing and
				// shows no toast.
				if (listItems.size()==0) {
					Toastutil.makeText(Jyjlcx_wnfc.this, "当前时间段没有交易记录");
				}else{
					// Set only by this task's successful fill; the logged-in task's reflashView
					// does not set it.
					mark=1;
					jyjlwnfc_ln.setVisibility(View.VISIBLE);
					kjlcx_listzjjl.setVisibility(View.VISIBLE);
					kjlcx_listzjjl.setFooterDividersEnabled(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toastutil.makeText(Jyjlcx_wnfc.this, "查询失败");
			}	
		}		
	}

	/*	获取个人中心交易记录	*/
	
	public class getgrzxConsumeDetailInfo extends AsyncTask<String, Void, Boolean>{
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * The logged-in variant also reads uuid and ticket when the task is created and sends them
		 * to JyjlService2 with the fixed extra argument "01".
		 */
		String kh=ConstantUtils.SMKH;
		String uuid=ConstantUtils.UUID;
		String ticket=ConstantUtils.TICKET;
		private String showStr = "查询中...";
		@Override
		protected void onPreExecute() {
			/** 显示圆形进度dialog */
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Jyjlcx_wnfc.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels the logged-in task held in jyjltask2, the counterpart of the other
					// task's listener.
					jyjltask2.cancel(true);
				}
			});
			/* 显示进度指针 */
			if (!cusproDialog.isShowing()) {
				// Same rule as the other task: the dialog appears only when fetching page 1.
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
		protected Boolean doInBackground(String... args) {
			try {
				LogUtil.d("msg", ">>>>>>>>>>> "+startdate);
				LogUtil.d("msg", ">>>>>>>>>>> "+enddate);				
				methodName="getgrzxConsumeDetailInfo";			
				resultString =CallService.JyjlService2(methodName, kh,jylx,startdate,enddate,pageindex,pagesize,uuid,ticket,"01");			
				LogUtil.d("msg", ">>>>>>>>>>>"+kh+jylx+startdate+enddate+pageindex+pagesize);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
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
					LogUtil.i("msg", ">>>>>>>>>>>>"+result);
					JSONObject job=new JSONObject(resultString);
					String returnCode=job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// rescode "1" updates totalsize and the rows, and "0" shows a toast. Any
					// exception while parsing shows the failure toast, and the dialog is dismissed
					// afterwards in every case.
					if (returnCode.equals("1")) {
						totalsize=job.getString("totalSize");
						LogUtil.i("返回totalsize：", totalsize);
						JSONArray array=new JSONArray(job.getString("dataList"));			
						reflashView(array);
					}else if (returnCode.equals("0")) {
						Toastutil.makeText(Jyjlcx_wnfc.this, "查询失败");					
					}else if (returnCode.equals("4")) {
						cxdl();				
					}
				} catch (Exception e) {
					e.printStackTrace();		
					Toastutil.makeText(Jyjlcx_wnfc.this, "查询失败");
				}
			} else Toastutil.makeText(Jyjlcx_wnfc.this, "查询失败");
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
		/**
		 * Builds rows the same way as the other task's reflashView, including the two-decimal
		 * amount and the page-1 replace rule, but does not touch mark.
		 */
		private void reflashView(JSONArray job) {
			try {
				List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
				String lxzw="";
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item=new HashMap<String, Object>();
					String jyje=job.getJSONObject(i).getString("jyje");
					String jyrq=job.getJSONObject(i).getString("jyrq");
					String jysj=job.getJSONObject(i).getString("jysj");
					String lx=job.getJSONObject(i).getString("jylx");
					String xfcs=job.getJSONObject(i).getString("csmc");
					String czsh=job.getJSONObject(i).getString("khjc");
					if (lx.equals("02")) {
						 lxzw="充值";
						 item.put("kcx_xfcs",czsh);
					}else if(lx.equals("06")){
						 lxzw="消费";
						 item.put("kcx_xfcs",xfcs);
					}
					item.put("kcx_jgtext1", jyrq+" "+jysj);
					item.put("kcx_jylxtext", lxzw);
					item.put("kcx_jgtext2",new Formatter().format("%.2f",Double.parseDouble(jyje)).toString());
					list.add(item);
				}
		
				// As in the other task, page 1 replaces the rows and later pages append, in server
				// order.
				if (pageindex.equals("1")) {
					listItems.clear();	
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				}else {
					for (int i = 0; i <list.size(); i++) {
						listItems.add(list.get(i));
					}
				}
				simpleAdapter.notifyDataSetChanged();
				// An empty page toasts only if the whole list is empty, so a later empty page is
				// silent.
				if (listItems.size()==0) {
					Toastutil.makeText(Jyjlcx_wnfc.this, "当前时间段没有交易记录");
				}else{
					jyjlwnfc_ln.setVisibility(View.VISIBLE);
					kjlcx_listzjjl.setVisibility(View.VISIBLE);
					kjlcx_listzjjl.setFooterDividersEnabled(false);
				}		
			} catch (JSONException e) {
				e.printStackTrace();
				Toastutil.makeText(Jyjlcx_wnfc.this, "查询失败");
			}	
		}		
	}
}
