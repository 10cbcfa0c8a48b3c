/*
 * Shows a paged list of announcement titles and dates fetched from a remote service, and opens a
 * detail screen for the tapped row. Each fetch runs in a getZxggTask, which captures its page
 * number when it is created. On success the task replaces or appends rows in zxgg_lisitems; on
 * failure or cancellation, restorePage rolls pageindex back. Pull-to-refresh goes through onFresh,
 * which resets to page 1, and load-more goes through queryMoreNews, which moves to the next page
 * unless all totalsize rows are loaded. An 8-second timer started in onCreate offers a reload when
 * no response has been handled, and network callbacks cancel work on disconnect and refetch on
 * reconnect while the list is empty.
 */
package com.ralsalia.ntsmk.Zxgg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Zxgg extends BaseActivity implements
		XListView.IXListViewListener, NetworkListener.EventHandler {
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
    private XListView zxgg_lv;
    private LinearLayout LinearLayout_without_data;
    private SimpleAdapter adapter;
    /**
     * Backing rows for the adapter; each map holds zxgg_t, datetime and contentid, and the adapter
     * displays only the first two.
     */
    private List<Map<String, Object>> zxgg_lisitems;
    private String contentid;
	private Handler mHandler;
	/**
	 * Paging values are kept as strings because they are concatenated straight into the request
	 * JSON; pageindex is the page most recently requested, e.g. "3" after two load-more pulls.
	 */
	private String pagesize;
    private String pageindex;
    /**
     * Total row count reported by the server and parsed in queryMoreNews; it stays null until a
     * response with code 0000 has been handled.
     */
    private String totalsize;
    /**
     * Latest request task; it is replaced on each fetch, so only the most recent one can be
     * cancelled.
     */
    private getZxggTask getzxgg;
    private Handler mHandler1;//取消请求
    /**
     * Set by each response path the timeout treats as an answer; nothing in this class resets it
     * to false.
     */
    private boolean mIsLoaded=false;
    private final int TIME_DELAY = 8* 1000;
    private Dialog dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmtd_gg_zxgg);
		// Registers for network-change callbacks at most once; onDestroy and the timeout's reload
		// path remove the registration.
		if (!NetworkListener.mListeners.contains(this)) {
			NetworkListener.mListeners.add(this);
		}
		zxgg_lv=(XListView) findViewById(R.id.zxgg_lv);
		zxgg_lv.setXListViewListener(this,6);
		mHandler = new Handler();
	    mHandler1 = new Handler();
	    init();
	    // After TIME_DELAY (8000 ms), if no response path has set mIsLoaded, the current task is
	    // cancelled and the user chooses between re-running onCreate, which rebuilds the views and
	    // fetches page 1, and closing the screen.
	    mHandler1.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!mIsLoaded){
					getzxgg.cancel(true);
					CustomDialog_IsOr.Builder builder = new CustomDialog_IsOr.Builder(Zxgg.this);
					dlg =builder.setMessage(
							"加载超时，是否重新加载")
							.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									NetworkListener.mListeners.remove(Zxgg.this);
									onCreate(null);
									arg0.dismiss();
								}
							})
							.setNegativeButton("否",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0,final int arg1) {
											finish();
											arg0.cancel();
										}
									}).create();
					dlg.show();
				}
			}
		}, TIME_DELAY);
	}
    /**
     * Starts at page 1 with 10 rows, shows the empty-data view and hides the list until
     * reflashView receives rows, then starts the first fetch through onFresh before attaching the
     * adapter.
     */
    private void init(){
    	pageindex="1";
    	pagesize="10";
    	ntsmk_back=(RelativeLayout)findViewById(R.id.ntsmk_back);
    	ntsmk_title=(TextView)findViewById(R.id.ntsmk_title);
    	ntsmk_title.setText("最新公告");
    	LinearLayout_without_data=(LinearLayout) findViewById(R.id.zxgg_without_data);
    	zxgg_lv=(XListView) findViewById(R.id.zxgg_lv);
    	LinearLayout_without_data.setVisibility(View.VISIBLE);
    	zxgg_lv.setVisibility(View.GONE);
    	View.OnClickListener listener = new View.OnClickListener() {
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
		ntsmk_back.setOnClickListener(listener);
		//设置适配器
	    zxgg_lisitems=new ArrayList<Map<String,Object>>();
	    adapter=new SimpleAdapter(this, zxgg_lisitems, R.layout.activity_bmtd_gg_zxgg_l, new String[]{"zxgg_t","datetime"}, new int[]{R.id.zxgg_tv,R.id.datetime});	    
	    onFresh();
	    zxgg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = null;
				// Positions are offset by one: position 0 is ignored, and position n opens row
				// n-1, whose contentid is passed to Zxgg_xq as the "contentid" extra.
				if (arg2 >= 1) {
					try {
						contentid = (String) zxgg_lisitems.get(arg2 - 1).get("contentid");
						intent = new Intent(Zxgg.this, Zxgg_xq.class);
						intent.putExtra("contentid", contentid);
						LogUtil.i("传给详情页面的id：", contentid);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	    zxgg_lv.setAdapter(adapter);
    }
	private void getZxgg() {
		getzxgg = new getZxggTask();
		// Runs on the thread-pool executor instead of the default serial one, so it does not wait
		// behind other AsyncTasks.
		getzxgg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public class getZxggTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String response = "";
		/**
		 * Captured when the task is constructed, so it holds the page this request was made for
		 * even if pageindex changes while the request runs.
		 */
		String page = pageindex;
		@Override
		protected void onCancelled() {
			// A cancelled request rolls the page back so that the same page is requested again
			// next time.
			restorePage(page);
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// Request body is hand-built JSON with a fixed CHANNELID and the current page size
				// and index, e.g. pageSize "10" and pageIndex "2".
				params = "{\"CHANNELID\": \"187\"" + ","
						+ "\"pageSize\":\""+pagesize+"\"," +
						"\"pageIndex\":\""+pageindex +"\"}";
				LogUtil.i("PARAMS:", params);
				methodName = "getTitleListPage";
				// Any exception from the remote call makes the task report false, which
				// onPostExecute treats as a network error.
				resultString = CallService.queryRemoteInfor(methodName, params);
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
					response = job.getString("RESPONSE");
					// 0000 carries a page of rows plus the total count, and 0001 is only marked as
					// answered. Any other code, or a JSON error, leaves mIsLoaded false, so the
					// timeout dialog can still appear.
					if (response.equals("0000")) {
						mIsLoaded=true;
						totalsize=job.getString("totalSize");
						JSONArray array = new JSONArray(job.getString("dataList"));
						pageindex = page;
						reflashView(array);
					} else if (response.equals("0001")) {
						mIsLoaded=true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed call counts as answered so the timeout stays quiet; the page is rolled
				// back and the empty view hidden before the toast.
				mIsLoaded=true;
				restorePage(page);
				LinearLayout_without_data.setVisibility(View.GONE);
				Toastutil.makeText(Zxgg.this, "网络异常，请检查网络设置");
			}
		}
	}
	/**
	 * Undoes a load-more step only when the failed page is still the current one and is past page
	 * 1. Example: load-more moved pageindex from "2" to "3" and that task fails, so pageindex
	 * returns to "2" and the next pull asks for page 3 again. If onFresh has already reset
	 * pageindex to "1", the values differ and it is left alone.
	 */
	private void restorePage(String page) {
		if (page.equals(pageindex) && !"1".equals(page)) {
			pageindex = Integer.toString(Integer.parseInt(page) - 1);
		}
	}
	/**
	 * Turns each element's title, date and content_id into an adapter row; page 1 replaces the
	 * whole list and later pages append. The list is revealed only when at least one element
	 * arrives, because the visibility change sits inside the loop.
	 */
	private void reflashView(JSONArray job){
		try {
			String mtitle="";
			String datetime="";
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				
				mtitle= job.getJSONObject(i).getString("title");
				datetime = job.getJSONObject(i).getString("date");
				// The contentid field ends up holding the last row's id; clicks read the id from
				// the row map instead.
				contentid= job.getJSONObject(i).getString("content_id");
				item.put("zxgg_t",mtitle);
				item.put("contentid", contentid);
				item.put("datetime", datetime);
				list.add(item);
				LinearLayout_without_data.setVisibility(View.GONE);
				zxgg_lv.setVisibility(View.VISIBLE);
			}
			if(pageindex.equals("1")){
				zxgg_lisitems.clear();
				for (int i = 0; i < list.size(); i++) {
					zxgg_lisitems.add(list.get(i));
				}
			}else {
				for (int i = 0; i < list.size(); i++) {
					zxgg_lisitems.add(list.get(i));
				}
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onRefresh() {
		// Refresh is refused while the application-wide flag says the network is down; otherwise
		// the indicators are stopped after a fixed 2 seconds, not when the data arrives.
		if(NTSMKApplication.mNetWorkState){
			onFresh();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoad();
				}
			}, 2000);
		}else{
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}
	
	}
	/***
	 * 加载第一页数据
	 */
	private void onFresh() {
			// pageindex is reset before the old task is cancelled, so that task's restorePage sees
			// a different page and does not decrement it; re-enabling pull-load undoes the
			// end-of-list state that queryMoreNews sets.
			pageindex = "1";
			pagesize = "10";
			zxgg_lv.setPullLoadEnable(true);
			if (getzxgg != null) {
				getzxgg.cancel(true);
			}
			initData();
	}
	/***
	 * 初始化数据
	 */
	private void initData() {

		getZxgg();
			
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
	/***
	 * 加载更多数据
	 */
	private void queryMoreNews() {
		
				// The list ends when the loaded row count equals totalSize. For example, totalSize
				// "25" with 20 rows at pageindex "2" moves to "3" and fetches, and once 25 rows
				// are loaded pull-load is turned off. Parsing needs totalsize from a successful
				// response.
				if (Integer.parseInt(totalsize) == zxgg_lisitems.size()) {
					zxgg_lv.setPullLoadEnable(false);
					onLoad();
					Toastutil.makeText(this, "没有更多数据了");
				} else {
					int index = Integer.parseInt(pageindex);
					pageindex = Integer.toString(index + 1);// 得到要展示的下一页的新闻
					initData();
				}

	}
	/**
	 * 刷新结束
	 */
	protected void onLoad() {
		zxgg_lv.stopRefresh();
		zxgg_lv.stopLoadMore();
	}
	@Override
	public void onNetChange(boolean isNetConnected) {
		// On disconnect, the global flag is cleared, the request is cancelled and any timeout
		// dialog is dismissed; the flag is not set back on reconnect here.
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (getzxgg != null) {
				getzxgg.cancel(true);
			}
			if(null!=dlg&&dlg.isShowing()){
				dlg.cancel();
			}
			Toastutil.makeText(Zxgg.this, "网络异常，请检查网络设置");
		} else {
			Log.e("NetWorkListener","连接上了----true??" + isNetConnected);
			// A reconnect refetches page 1 only while no rows are shown, so a populated list is
			// kept.
			if (zxgg_lisitems.size() == 0) {
				onFresh();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending timeout runnable so the reload dialog cannot open after destruction.
		mHandler1.removeCallbacksAndMessages(null);
		NetworkListener.mListeners.remove(this);
		LogUtil.i("getzxgg", "true");
		if (null != getzxgg)
			getzxgg.cancel(true);
	}

}
