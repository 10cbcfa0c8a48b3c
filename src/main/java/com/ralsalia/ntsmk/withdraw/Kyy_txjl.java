/*
 * Shows a paged list of withdrawal records. onCreate sets page 1 with a page size of 10 and starts
 * a SelectCashFlow task. Scrolling to the end of the list calls onLoadMore, which advances
 * pageindex and starts another task. Each task calls CallService.txjl off the main thread. Back on
 * the main thread it parses the reply, appends rows to listItems behind the SimpleAdapter, and
 * stores the server total in totalsize, which the next load-more compares with the row count. A
 * failed or cancelled task steps pageindex back so the same page is requested again.
 */
package com.ralsalia.ntsmk.withdraw;

import android.annotation.SuppressLint;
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

/**
 * 提现交易记录
 */

public class Kyy_txjl extends BaseActivity implements XListView.IXListViewListener,
		NetworkListener.EventHandler {
	/**
	 * Page number sent to the service. It is kept as a string and parsed whenever it is stepped,
	 * and it stays null if onCreate found the network down.
	 */
	String pageindex;//初始页数
	String pagesize;// 每页条数
	/**
	 * Total record count from the "sum" field of the last reply. It is null until a reply parses,
	 * and queryMoreNews treats null as a cue to start again from page 1.
	 */
	String totalsize;// 总条数
	XListView txjl_listview;
	RelativeLayout ntsmk_back;
	TextView ntsmk_title;
	List<Map<String, Object>> listItems;
	SimpleAdapter simpleAdapter;
	 /**
	  * Most recently started query task. onNetChange and the progress dialog's cancel listener
	  * cancel whichever task this field holds.
	  */
	 SelectCashFlow SelectCashFlow;
	private CustomProgressDialog cusproDialog;

	private Handler mHandler;
	
	String data;
	String year, month, hours, minutes, seconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 初始化 activity_txjl txjl_listview为提现交易列表 ntsmk_title设置标题 ntsmk_back设置监听
		 * */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txjl);
		NetworkListener.mListeners.add(this);//网络状态栏监听
		
		if (NTSMKApplication.mNetWorkState) {
			/*
			 * 将初始页设为1，每页条数为10条
			 * 在新线程中获取资金流水信息
			 * */
			pageindex = "1";
			pagesize = "10";
			getNews();
		} else {//网络异常
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}
		
		LinearLayout l_home = (LinearLayout) findViewById(R.id.L3);
		l_home.setOnTouchListener(this);//设置屏幕触摸事件监听
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("提现记录");
		txjl_listview = (XListView) findViewById(R.id.txjl_listview);
		txjl_listview.setOverScrollMode(View.OVER_SCROLL_NEVER); //不使用滚动控制
		listItems = new ArrayList<Map<String, Object>>();
		// Each row map's "txjl_rq" and "txjl_je" values are bound to the tx_rq and tx_je views.
		// listItems is the adapter's backing list, so it must be changed in place and then
		// followed by notifyDataSetChanged.
		simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.activity_txjl_item, new String[] { "txjl_rq",
						"txjl_je" }, new int[] { R.id.tx_rq, R.id.tx_je });

		txjl_listview.setPullRefreshEnable(false);
		txjl_listview.setPullLoadEnable(true);
		txjl_listview.setXListViewListener(this, 10);
		txjl_listview.setAdapter(simpleAdapter);
		mHandler = new Handler();

		View.OnClickListener ntsmk_back = new View.OnClickListener() {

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
		};
		this.ntsmk_back.setOnClickListener(ntsmk_back);
	}

	// 请求数据方法
	private void BusDate() {
		getNews();
	}

	// 上拉获取
	private void getNews() {
		SelectCashFlow = new SelectCashFlow();
		// A new task object is created on every call because an AsyncTask can be executed only
		// once. The thread pool executor lets it run alongside other AsyncTasks.
		SelectCashFlow.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[0]);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		queryMoreNews();
		// The footer loading state is cleared after two seconds, whether or not the request has
		// finished.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Picks the next page by comparing the rows shown with the server total. With totalsize "25",
	 * 20 rows and pageindex "2", 5 rows remain, so pageindex becomes "3" before the request is
	 * sent. With 25 rows shown, it stops and shows a no-more-data toast instead.
	 */
	private void queryMoreNews() {
		if (totalsize == null) {
			pageindex = "1";
			pagesize = "10";
			BusDate();
		} else if (Integer.parseInt(totalsize) == (listItems.size())) {
			onLoad();
			Toastutil.makeText(this, "没有更多数据了");
		} else if ((Integer.parseInt(totalsize) - (listItems.size())) < (Integer
				.parseInt(pagesize))) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			BusDate();
		} else if ((Integer.parseInt(totalsize) - (listItems.size())) >= (Integer
				.parseInt(pagesize))) {
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			BusDate();
		}
	}

	/**
	 * 负责恢复XlistView加载状态
	 */
	protected void onLoad() {
		txjl_listview.stopRefresh();
		txjl_listview.stopLoadMore();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the shared listener list so it receives no callbacks after it
		// is destroyed.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if(SelectCashFlow != null){
				// A task that is still running then ends in onCancelled instead of onPostExecute,
				// which steps pageindex back.
				SelectCashFlow.cancel(true);
			}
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
	public class SelectCashFlow extends AsyncTask<String, Void, Boolean> {
        String params = "";//查询参数
        String resultString = "";
        String methodName = "";
        String returnCode = "";
        String uuid=ConstantUtils.UUID;
        String ticket=ConstantUtils.TICKET;
        String jym = "003";//交易码
        String khdm=ConstantUtils.KHDM;
        /**
         * Fixed start of the query range; the end date is worked out in doInBackground.
         */
        String qsrq = "2011-01-01";
        
        private String showStr;//对话框内容
        /**
         * Set only when reflashView has added its rows. If it is still false in onPostExecute, the
         * page number is rolled back. Each new task starts with it false.
         */
        boolean loaded;

        public SelectCashFlow() {
            this.showStr = "查询中...";//设置开始异步后显示的信息内容
        }

        @Override
        protected void onPreExecute() {
            // The dialog is stored on the activity, so every later task reuses the first one.
            if (cusproDialog == null) {
                cusproDialog = new CustomProgressDialog(Kyy_txjl.this, showStr);
            } 
            cusproDialog.setCancelable(true);
            cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    SelectCashFlow.cancel(true);
                }
            });
            if (!cusproDialog.isShowing()) {
                // Only the first page shows the blocking dialog; later pages load without it.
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
        protected Boolean doInBackground(String... params) {
            try {
            	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    			Calendar calendar = Calendar.getInstance();
    			// The end date is one day after today, formatted as yyyy-MM-dd.
    			calendar.add(Calendar.DAY_OF_YEAR, 1);
    			String jzrq = sf.format(calendar.getTime());
				methodName = "SelectCashFlow";
				//申请资金流水号查询
				resultString = CallService.txjl(methodName, jym,
						khdm, qsrq, jzrq, pageindex,
						pagesize, "1", uuid, ticket, "01");
				LogUtil.i("<<<<<","jym"+jym+"khdm"+khdm+"qsrq"+qsrq+"jzrq"+jzrq+"pageindex"+pageindex+"pagesize"+pagesize);
                LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the call makes the task report false, and onPostExecute then
                // shows the network error toast.
                return false;
            }
            return true;
        }

        @SuppressLint("ShowToast") @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                	LogUtil.i("msg", ">>>>>>>>>>>>"+result);
                	JSONObject job = new JSONObject(resultString);
					try {  
						// returnJson holds a JSON array as a string. Its last element carries
						// rescode and sum, and the elements before it are the records.
						JSONArray array = new JSONArray(job.getString("returnJson"));
					    LogUtil.i("array", ""+array);
					    returnCode = array.getJSONObject(array.length()-1).getString("rescode");
					    totalsize = array.getJSONObject(array.length()-1).getString("sum");
					    reflashView(array);
					} catch (Exception e) { 
					   // When the reply has no returnJson key, getString throws with this message
					   // and the result code is read from the top-level object. Any other failure
					   // leaves returnCode unchanged.
					   if(e.getMessage().equals("No value for returnJson")){
						   returnCode = job.getString("rescode");
					   }
					}  
                    LogUtil.i("returnCode", returnCode);
					if(returnCode.equals("0")){
						Toastutil.makeText(Kyy_txjl.this,
								"提现交易记录查询异常");
					}
				// Code 4 calls the inherited cxdl(); every other code here only shows a toast.
				if(returnCode.equals("4")){
					cxdl();
				}
				if(returnCode.equals("3")){
					Toastutil.makeText(Kyy_txjl.this,
							"提现记录为空");
				}			
			    if(returnCode.equals("1001")){
				   Toastutil.makeText(Kyy_txjl.this,
						"无相关操作权限");
				}			
			    if(returnCode.equals("2001")){
				   Toastutil.makeText(Kyy_txjl.this,
						"数据库连接异常");
				}
			    if(returnCode.equals("2002")){
				   Toastutil.makeText(Kyy_txjl.this,
						"数据库操作异常");
				}	
			    if(returnCode.equals("9001")){
				   Toastutil.makeText(Kyy_txjl.this,
						"未知原因");
				}
				
                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(Kyy_txjl.this, "网络异常，请检查网络设置");
                }
            } else {
                Toastutil.makeText(Kyy_txjl.this, "网络异常，请检查网络设置");
            }
            // This runs after every outcome, error codes included, so a page that added no rows is
            // requested again on the next load-more.
            if (!loaded) {
                rollbackPage();
            }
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
            // A cancelled task never reaches onPostExecute, so the page step is undone here.
            rollbackPage();
            super.onCancelled();
        }

        private void rollbackPage() {
            // Page 1 is the floor: "3" becomes "2", while "1" stays "1".
            if (!"1".equals(pageindex)) {
                pageindex = Integer.toString(Integer.parseInt(pageindex) - 1);
            }
        }

        private void reflashView(JSONArray job) {
            List<Map<String, Object>> list = null;
            Map<String, Object> item;
            try {
               list = new ArrayList<Map<String, Object>>();
			   // The loop stops one short of the end because the last element is the status entry,
			   // not a record. Rows are kept only when that entry's rescode is "0000".
			   for (int i = 0; i < (job.length()-1); i++) {
				if(returnCode.equals("0000")){
					  item = new HashMap<String, Object>();
					  
					  String txsj = job.getJSONObject(i).getString("txsj");
					  String txje = job.getJSONObject(i).getString("txje");
					  
					  item.put("txjl_rq", txsj);
					  // The amount is shown with two decimals, so "12.5" becomes "12.50". A
					  // non-numeric value throws NumberFormatException, which escapes this catch,
					  // and loaded then stays false.
					  item.put("txjl_je", new Formatter().format("%.2f",
								Double.parseDouble(txje)).toString());
					  list.add(item);
					}
			   
			   }
			   // Page 1 replaces the list, so starting again from page 1 does not duplicate rows;
			   // later pages append.
			   if(pageindex.equals("1")){
					listItems.clear();
	                for(int i=0;i<list.size();i++){
	                    listItems.add(list.get(i));
	                }
				}else {
					for(int i=0;i<list.size();i++){
						listItems.add(list.get(i));
					}
	            }
                simpleAdapter.notifyDataSetChanged();
                loaded = true;
                // An empty list after a successful parse shows a toast; otherwise the list is made
                // visible.
                if(listItems.size()==0){
	                Toastutil.makeText(Kyy_txjl.this,"当前没有提现记录");
					} else {
						txjl_listview.setVisibility(View.VISIBLE);
						txjl_listview.setFooterDividersEnabled(false);
					}
           } catch (JSONException e) {
                e.printStackTrace();
               }
             }
           }

}
