/*
 * Lets the user choose a date range, either from a popup of preset ranges or from two date
 * pickers, and shows card transaction records plus a total amount for that range. The query button
 * checks the range and writes it into the qsrq and jzrq fields. It then starts two AsyncTasks that
 * read those fields: one fetches a page of records into listItems, which backs the adapter of the
 * XListView, and the other fetches the total shown in sy_allmon. Load-more paging depends on
 * totalsize and pageindex, so a query must have succeeded first. onNetChange cancels running tasks
 * when connectivity drops.
 */
package com.ralsalia.ntsmk.kfw.inquiry.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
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
 * Implements the XListView listener so scrolling to the footer triggers onLoadMore, and the
 * network handler so a lost connection stops the background tasks.
 */
public class Czc_Sycx_sj_sy extends BaseActivity implements XListView.IXListViewListener,NetworkListener.EventHandler{
	ImageView back,zy;
	Button sy_cxbn;
	TextView sy_rq;
	TextView sy_qsrq;
	TextView sy_jzrq;
	TextView sy_allmon,xian;
	RelativeLayout sy_ret,sy_eee,sy_ret2;
	XListView sycx_listview;
	SimpleAdapter simpleAdapter;// 适配器
	/**
	 * Rows shown by simpleAdapter, each a map with the keys sycx_kh, sycx_rq, sycx_sj and sycx_je.
	 * It is cleared when a new query starts or page 1 arrives, and later pages are appended to it.
	 */
	List<Map<String, Object>> listItems;// 存放节点信息
	private String qsrq;
	private String jzrq;
	private String sfzh;
	String jyrq;
	String jyje;
	String jysj;
	String kh;
	/**
	 * Set only from totalSize in a response whose rescode is "1", and stays null until then.
	 */
	String totalsize;//data的总个数

	/**
	 * Kept as text and parsed on each use. It starts at "1" per query, rises in queryMoreNews and
	 * is lowered again by stepBack when a page fails.
	 */
	String pageindex;//第几页
	String pagesize;//每页显示几个
	private Handler mHandler;
	getCardQcsjYe czcsytask;
	getCardQcsjJyjl czcsytasklist;
	private CustomProgressDialog cusproDialog;
	ImageView fanhui;
	EditText day,month,year;
	Calendar calendar,calendar1;
	List<String> groups;
	ListView listsex;
	String syyear;
	String symonth;
	String syday;
	int nowyear;
	int nowmonth;
	int nowday;
	Date nowdate ;
	View view,view1,view2;
	PopupWindow popupWindow;
	/**起始日期和截至日期*/
	Date date,date1,date2;
	@Override
	protected void onCreate(Bundle s) {
		super.onCreate(s);
		setContentView(R.layout.czc_sycx_sj_sy);
		
		// Read once at creation; both tasks send this value with every request.
		sfzh=ConstantUtils.IDCARD;
		sy_cxbn=(Button)findViewById(R.id.czcsy_cxbn);
		sy_rq=(TextView)findViewById(R.id.czcsy_rq);
		sy_qsrq=(TextView)findViewById(R.id.czcsy_qsrq);
		sy_jzrq=(TextView)findViewById(R.id.czcsy_jzrq);
		sy_allmon=(TextView)findViewById(R.id.sy_allmoney);
		sycx_listview=(XListView) findViewById(R.id.sycx_listview);
		mHandler = new Handler();
		// Stays hidden until a list response produces at least one row.
		sycx_listview.setVisibility(View.GONE);
		listItems=new ArrayList<Map<String,Object>>();
		sy_ret=(RelativeLayout) findViewById(R.id.czcsy_ret);
		sy_ret2=(RelativeLayout)findViewById(R.id.czcsy_ret2);
		sy_eee=(RelativeLayout)findViewById(R.id.eee);
		back=(ImageView)findViewById(R.id.czcsy_back);
		zy=(ImageView)findViewById(R.id.czcsy_home);
		fanhui=(ImageView)findViewById(R.id.fanhui);
		xian=(TextView)findViewById(R.id.xian);
		// Must run after sy_qsrq and sy_jzrq are bound, because it writes their default texts.
		InitDate();
		
		simpleAdapter = new SimpleAdapter(this, listItems,// 需要绑定的数据
				R.layout.czc_item,// 每一行的布局
				new String[] { "sycx_kh", "sycx_rq", "sycx_sj", "sycx_je" },
				// 动态数组中的数据源的键对应到定义布局的View中
				new int[] { R.id.xxzx_kh, R.id.xxzx_rq, R.id.xxzx_sj,
						R.id.xxzx_je });
		
		// Pull-to-refresh is off, which is why onRefresh can stay empty; only load-more paging is
		// used.
		sycx_listview.setPullRefreshEnable(false);
		sycx_listview.setPullLoadEnable(true);
		sycx_listview.setXListViewListener(this,10);
		sycx_listview.setAdapter(simpleAdapter);
		// One listener serves all seven clickable views and dispatches on the view id.
		View.OnClickListener listener =new View.OnClickListener() {
			public void onClick(View v) {
				switch(v.getId()){
				//返回键
				case R.id.czcsy_back:
					onBackPressed();
					break;
				case R.id.czcsy_home:
					Intent intent2 = new Intent(Czc_Sycx_sj_sy.this,MainActivity.class);
					startActivity(intent2);
					break;
				case R.id.czcsy_rq:
					showPopupWindow(v);
					
					break;
				case R.id.czcsy_qsrq:
					 calendar = Calendar.getInstance();
					 new DatePickerDialog(Czc_Sycx_sj_sy.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month,
								int dayofMonth) {
							// DatePicker months are zero-based, hence month + 1. Fields are not
							// zero-padded, so month index 2 and day 5 give "...-3-5"; the query
							// parses each part as an int, so padding is not needed.
							sy_qsrq.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(dayofMonth).toString()); 
						}
					 }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
							 .get(Calendar.DATE)
				).show();
					
					 break;
				case R.id.czcsy_jzrq:
					calendar1 = Calendar.getInstance();
				    new DatePickerDialog(Czc_Sycx_sj_sy.this, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month,
									int dayofMonth) {
								sy_jzrq.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(dayofMonth).toString()); 
							}
						}, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1
								.get(Calendar.DATE)
					).show();
					break;
				// Returns from the custom-range panel to the preset panel and blanks the chosen
				// range, so the query refuses to run until a preset is picked again.
				case R.id.fanhui:
					sy_ret.setVisibility(View.VISIBLE);
					sy_ret2.setVisibility(View.GONE);
					sy_rq.setText("");
					break;
				//查询按钮	
				case R.id.czcsy_cxbn:
					// Earlier results are cleared before validation, so a rejected query leaves an
					// empty screen.
					xian.setVisibility(View.GONE);				
					sycx_listview.setVisibility(View.GONE);
					sy_eee.setVisibility(View.GONE);
					listItems.clear();
					sy_allmon.setText("");
					simpleAdapter.notifyDataSetChanged();
					//取出开始和结束日期
					qsrq=sy_qsrq.getText().toString();
					jzrq=sy_jzrq.getText().toString();
					final String syrq=sy_rq.getText().toString().trim();
					if(syrq.equals("")){
						Toast.makeText(Czc_Sycx_sj_sy.this, "查询日期不能为空", 2000).show();
					    break;
					    }
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int monthOfYear = calendar.get(Calendar.MONTH);
					int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
					StringBuffer qsrqsb=new StringBuffer();	
					StringBuffer jzrqsb=new StringBuffer();
					// qsrqsb holds today's date zero-padded and becomes the end date (jzrq) of the
					// week and month presets.
					qsrqsb.append(String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth));
					if(syrq.equals("其他")){
						qsrq=sy_qsrq.getText().toString().trim();
						jzrq=sy_jzrq.getText().toString().trim();
						System.out.println("qita"+qsrq+jzrq);
					}else if(syrq.equals("今天")){
						SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd");
						qsrq = sft.format(new java.util.Date()).trim();
						jzrq=sft.format(new java.util.Date()).trim();
						System.out.println("jintian"+qsrq+jzrq);
					}else if(syrq.equals("最近一周")){
						// Going back six days makes a seven-day range that includes today, so the
						// 10th gives a start on the 4th.
						calendar.add(Calendar.DATE, -6);
						year = calendar.get(Calendar.YEAR);
						monthOfYear = calendar.get(Calendar.MONTH);
						dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);	
						jzrqsb.append(String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth));
						qsrq=jzrqsb.toString();
						jzrq=qsrqsb.toString();
					}else if(syrq.equals("最近一个月")){
						// Calendar clamps the day when the previous month is shorter, so the 31st
						// stepped back into a 30-day month becomes the 30th.
						calendar.add(Calendar.MONTH,-1);
						year = calendar.get(Calendar.YEAR);
						monthOfYear = calendar.get(Calendar.MONTH);
						dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);	
						jzrqsb.append(String.format("%d-%02d-%02d", year, monthOfYear+1, dayOfMonth));
						qsrq=jzrqsb.toString();
						jzrq=qsrqsb.toString();
					}
					
					// Each date is split on "-" and passed to the deprecated Date constructor,
					// which takes the year minus 1900 and a zero-based month, giving local
					// midnight of that day.
					String[] qsrq1=qsrq.split("-");		
				
					date=new Date(Integer.parseInt(qsrq1[0])-1900,Integer.parseInt(qsrq1[1])-1,Integer.parseInt(qsrq1[2]));
					
					String[] jzrq1=jzrq.split("-");
					date1=new Date(Integer.parseInt(jzrq1[0])-1900,Integer.parseInt(jzrq1[1])-1,Integer.parseInt(jzrq1[2]));
					
					Log.i("date1截止:", date.toString());
					Log.i("date开始:", date1.toString());
					//比较日期大小
					if(date.after(date1)){
						Toast.makeText(Czc_Sycx_sj_sy.this, "查询截止日期应大于起始日期", 1).show();
						break;
					}
					// date1 is at midnight, so an end date of today is earlier than now and
					// passes; only future days are rejected.
					if(date1.after(new Date())){
						Toast.makeText(Czc_Sycx_sj_sy.this, "查询截止日期应小于当前日期", 1).show();
						break;
					}
					
					hideKeyboard(v);
					// A new query always restarts at page 1 with seven rows per page.
					pageindex="1";
					pagesize="7";
				    // Cancels the earlier list task so its late result cannot mix into this
				    // query's rows.
				    if (czcsytasklist != null) {
				    	czcsytasklist.cancel(true);
				    }
				    // Relies on the application-wide flag that onNetChange clears when the
				    // connection is lost.
				    if (NTSMKApplication.mNetWorkState) {
				    	czcsytasklist = new getCardQcsjJyjl();
				    	czcsytasklist.execute();
				    	// The total request runs alongside the list request; the two only share
				    	// the range and sfzh fields.
				    	czcsytask = new getCardQcsjYe();
				    	czcsytask.execute();
				    } else {
				    	Toast.makeText(Czc_Sycx_sj_sy.this, "网络异常，请检查网络设置",
				    			2000).show();
				    }
					break;
				default:break;
				}
			}
		};
		sy_cxbn.setOnClickListener(listener);
		sy_rq.setOnClickListener(listener);
		back.setOnClickListener(listener);
		zy.setOnClickListener(listener);
		fanhui.setOnClickListener(listener);
		sy_qsrq.setOnClickListener(listener);
		sy_jzrq.setOnClickListener(listener);
		
		
	}
	/**
	 * 查询日期选择窗口
	 */
    private void showPopupWindow(View view3) {
    	LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.sexlist, null);
        listsex=(ListView)view.findViewById(R.id.listsex);
        groups = new ArrayList<String>();
        groups.add("今天");
        groups.add("最近一周");
        groups.add("最近一个月");
        groups.add("其他");      
        // The query branch compares sy_rq against these exact texts, so a label changed here must
        // also change there.
        SexAdapter1 groupAdapter = new SexAdapter1(this, groups);
        listsex.setAdapter(groupAdapter);
        
		int width=sy_rq.getWidth();
		// The popup takes the width of sy_rq so that it drops down aligned beneath it.
		popupWindow = new PopupWindow(view, width,  ViewGroup.LayoutParams.WRAP_CONTENT);	
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that a tap outside
		// closes the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = manager.getDefaultDisplay().getWidth();
		int xPos = screenWidth/2 - popupWindow.getWidth()/2;
		Log.i("coder", "xPos:" + xPos);
		
		
        popupWindow.showAsDropDown(view3,0,0);
        listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				
				String srsj=adapterView.getItemAtPosition(position).toString();
				// Choosing "其他" swaps the preset panel for the two date fields; the other labels
				// only fill sy_rq.
				if(srsj.equals("其他")){
					sy_ret.setVisibility(View.GONE);
					sy_ret2.setVisibility(View.VISIBLE);
				}
		    	sy_rq.setText(srsj);
		    	if (popupWindow != null) {
				    popupWindow.dismiss();
				  }
			    }
		    });
		
    }
    private void InitDate() {
    	// Today's date is formatted and split to get the year, month and day as ints; the month is
    	// one-based here.
    	nowdate = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String dat=sf.format(nowdate);
		String[] da=dat.split("-");
		nowyear=Integer.parseInt(da[0]);
		nowmonth=Integer.parseInt(da[1]);
		nowday=Integer.parseInt(da[2]);
		/**初始化当前日期*/
		sy_jzrq.setText(sf.format(nowdate).toString());
		// In January the default start wraps back to 1 December of the previous year; otherwise it
		// is the 1st of the previous month, for example month 5 gives month index 3, which is the
		// fourth month.
		if(nowmonth==1){
			date=new Date(nowyear-1-1900,11,1);
		}else{
			date=new Date(nowyear-1900,nowmonth-2,1);//初始化为上个月
		}		
		sy_qsrq.setText(sf.format(date).toString());
		
	}
	/**
	 * Starts a fresh list task for the current pageindex. Unlike the query button, it does not
	 * cancel a prior task or check the network flag.
	 */
	private void BusDate(){
		    getNews();
	}
	private void getNews() {
		    czcsytasklist = new getCardQcsjJyjl();
	    	czcsytasklist.execute();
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
		 * If every row is already loaded, it only shows a toast. The other two branches both
		 * advance the page and fetch it, so with totalsize 20 and 14 rows loaded, page 3 is
		 * requested for the last 6 rows.
		 */
		private void queryMoreNews(){
			if(Integer.parseInt(totalsize)==listItems.size()){
				Toast.makeText(Czc_Sycx_sj_sy.this, "没有更多数据了", 2000).show();
			}else if((Integer.parseInt(totalsize)-listItems.size())<Integer.parseInt(pagesize)){
				pageindex=Integer.toString((Integer.parseInt(pageindex)+1));
				BusDate();
			}else if((Integer.parseInt(totalsize)-listItems.size())>=Integer.parseInt(pagesize)){
				pageindex=Integer.toString((Integer.parseInt(pageindex)+1));
				BusDate();
			}
		}
		protected void onLoad() {
			sycx_listview.stopRefresh();
			sycx_listview.stopLoadMore();
			
		}
		/**
		 * 查询交易明细的方法
		 */
		public class getCardQcsjJyjl extends AsyncTask<String, Void, Boolean>{
			String params = ""; // 定义默认参数
			String methodName = ""; // 定义默认调用方法
			String returnCode = "";
			String resultString = "";
			/**
			 * uuid and ticket are copied from ConstantUtils when the task object is created, not
			 * when it runs.
			 */
			String uuid = ConstantUtils.UUID;
			String ticket = ConstantUtils.TICKET;
			private String showStr = "查询中...";
			/**
			 * Stays false unless rescode is "1" and is set after that code has been handled, so an
			 * exception during parsing also leaves it false.
			 */
			private boolean parsed;

			@Override
			protected void onPreExecute() {
	            // 第一页查询时显示进度对话框
				if (cusproDialog == null) {
					cusproDialog = new CustomProgressDialog(
							Czc_Sycx_sj_sy.this, showStr);
				}
				cusproDialog.setCancelable(true);
				cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels whichever task is stored in czcsytasklist
						// at that moment.
						czcsytasklist.cancel(true);
					}
				});
				// The dialog shows only for page 1; later pages rely on the list footer as their
				// progress indicator.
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
			protected Boolean doInBackground(String... args) {
				try {
					
					Log.d("msg", ">>>>>>>>>>> ");
					methodName="getCardQcsjJyjl";
					// Sends the range and paging fields as they stand when the background thread
					// runs; any exception makes the result false.
					resultString=CallService.czcsyService1(methodName, sfzh, qsrq, jzrq, uuid, ticket, pageindex, pagesize);
					
					Log.d("msg", ">>>>>" + sfzh + ">>>>>" + qsrq + ">>>>>"+jzrq+">>>>>");
					Log.d("msg", ">>>>>>>>>>>The return result is :"
							+ resultString);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				System.out.println("进入PostExecute："+result);
				if (result) {
					// 解析数据
					try {
						Log.i("msg", ">>>>>>>>>>>>" + result);
						JSONObject job = new JSONObject(resultString);
						returnCode = job.getString("rescode");
						System.out.println("返回码："+returnCode);
						// Only rescode "1" fills the list. The codes 0, 2 and 4 each show their
						// own message, and any other code shows nothing.
						if(returnCode.equals("1")){
							totalsize = job.getString("totalSize");
							JSONArray array = new JSONArray(job.getString("dataList"));
							Log.i("msg", ">>>>>>>>>>>>" + array);
							reflashView(array);
						}
						if(returnCode.equals("0")){
							Toast.makeText(Czc_Sycx_sj_sy.this, "查询失败", 2000).show();
						}
						if(returnCode.equals("2")){
							Toast.makeText(Czc_Sycx_sj_sy.this, "卡账户信息不匹配", 2000).show();
						}
						if(returnCode.equals("4")){
							Toast.makeText(Czc_Sycx_sj_sy.this, "您的账号已在异地登录", 2000).show();
						}
						parsed=returnCode.equals("1");

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(Czc_Sycx_sj_sy.this, "获取失败", 2000).show();
					}
				
				} else {
					Toast.makeText(Czc_Sycx_sj_sy.this, "获取失败", 2000).show();
				}

				// Undoes the page increment from queryMoreNews, so the next load-more asks for the
				// same page again.
				if (!parsed) {
					stepBack();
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
			 * Never lowers pageindex below 1.
			 */
			private void stepBack() {
				if (!pageindex.equals("1")) {
					pageindex = Integer.toString(Integer.parseInt(pageindex) - 1);
				}
			}
			private void reflashView(JSONArray job) {
				try {
					Map<String, Object> map = null;
					List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < job.length(); i++) {
						map = new HashMap<String, Object>();						
						kh = job.getJSONObject(i).getString("kh");
						jyje= job.getJSONObject(i).getString("jyje");
						jyrq = job.getJSONObject(i).getString("jyrq");
						jysj = job.getJSONObject(i).getString("jysj");						
						StringBuffer sb=new StringBuffer();
						// Keeps the first eight characters and everything from index 15 on,
						// replacing the seven in between with seven asterisks so the length is
						// unchanged; a 19-character kh shows 8 characters, 7 stars and its last 4.
						String kh1=kh.substring(0,8);
						String kh2=kh.substring(15);
						sb.append(kh1);
						sb.append("*******");
						sb.append(kh2);
					    map.put("sycx_kh", sb.toString());
						map.put("sycx_rq", jyrq);
						map.put("sycx_sj", jysj);
						
						// The amount is shown with two decimals, so "12.5" becomes "12.50".
						map.put("sycx_je", new Formatter().format("%.2f",Double.parseDouble(jyje)).toString());
						listItem.add(map);
						
					}
					// Page 1 replaces the rows and later pages append to them; both paths end with
					// the same adapter refresh.
					if(pageindex.equals("1")){
						listItems.clear();				
						for (int j = 0; j < listItem.size(); j++) {
							listItems.add(listItem.get(j));
						}
					}else {
						for (int j = 0; j < listItem.size(); j++) {
						listItems.add(listItem.get(j));
					   }
					}					
					simpleAdapter.notifyDataSetChanged();											
					// An empty result only shows a toast. Otherwise the list, its header view and
					// the divider are revealed.
					if(listItems.size()==0){
						Toast.makeText(Czc_Sycx_sj_sy.this, "您没有相关明细", 2000).show();
					}else{
						xian.setVisibility(View.VISIBLE);						
						sycx_listview.setVisibility(View.VISIBLE);
						sy_eee.setVisibility(View.VISIBLE);
						sycx_listview.setFooterDividersEnabled(false);
						Toast.makeText(Czc_Sycx_sj_sy.this, "记录查询会有一定延时", 2000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed record rolls the page back in the same way as a failed request.
					stepBack();
				}
			}			
		}
		/**查询余额*/
		public class getCardQcsjYe extends AsyncTask<String, Void, Boolean>{
			String params = ""; // 定义默认参数
			String resultString = "";
			String methodName = ""; // 定义默认调用方法
			String uuid = ConstantUtils.UUID;
			String ticket = ConstantUtils.TICKET;
			@Override
			protected Boolean doInBackground(String... args) {
				try {
					methodName="getCardQcsjYe";
					// Uses the same range and sfzh as the list query but sends no paging values,
					// so it returns one figure for the whole range.
					resultString=CallService.czcsyService(methodName, sfzh, qsrq, jzrq, uuid, ticket);					
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					try {
						JSONObject job = new JSONObject(resultString);
						System.out.println("resultString"+resultString);
						String rescode=job.getString("rescode");
						if(rescode.equals("1")){
							String yue=job.getString("JYJE");
							// org.json's getString returns the text "null" for a JSON null, which
							// is shown as an empty total.
							if(yue.equals("null")){
								sy_allmon.setText("");
							}else{
								sy_allmon.setText(new Formatter().format("%.2f",Double.parseDouble(yue)).toString());
							}
							System.out.println("余额为"+yue);
						}
						if(rescode.equals("4")){
							Toast.makeText(Czc_Sycx_sj_sy.this, "您的账号已在异地登录", 2000).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(Czc_Sycx_sj_sy.this, "出现异常", 2000).show();
				}
			}
		}
		@Override
		public void onNetChange(boolean netWorkState) {
			
			// 以下为取消网络相关请求动作.
			if (!netWorkState) {
				NTSMKApplication.mNetWorkState = false;
				if (czcsytask != null
						&& czcsytask.getStatus() == AsyncTask.Status.RUNNING) {
					czcsytask.cancel(true);
				}
				if (czcsytasklist != null
						&& czcsytasklist.getStatus() == AsyncTask.Status.RUNNING) {
					czcsytasklist.cancel(true);
				}
				if (cusproDialog != null && cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(Czc_Sycx_sj_sy.this, "网络异常，请检查网络设置",
						2000).show();
			
			} else {
				Log.e("NetWorkListener", "连接上了----true??" + netWorkState);
			}
		}
	
		
}
