/*
 * Shows a paged, pull-to-refresh list of announcements fetched from the remote service. onCreate
 * runs init, which calls onFresh, which starts a GetNewsTask; the task makes the remote call off
 * the UI thread and then parses the reply in onPostExecute. The shared fields pageindex, pagesize
 * and totalsize tie these steps together: the task reads the page number when it is created,
 * writes totalsize and the confirmed page back only on success, and reflashView either replaces
 * the rows or appends to them. Tapping a row opens Zxgg_xq with that row's content id.
 */
package com.ralsalia.ntsmk.bmtd.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zxgg extends BaseActivity implements XListView.IXListViewListener{

	private XListView zxgg_lv;
	private List<Map<String, Object>> zxgg_lisitems;
	private LinearLayout LinearLayout_without_data;
	private GetNewsTask getNewsTask;
	private Handler mHandler;
	SimpleAdapter adapter;
	String title;
	/**
	 * This is set only from a successful response and is null before one arrives, so if load-more
	 * runs first, Integer.parseInt throws NumberFormatException.
	 */
	String totalsize;
	String pagesize;
	/**
	 * This is the page already applied to the list, kept as a string, and it is advanced only
	 * after a reply succeeds.
	 */
	String pageindex;
	private String contentid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmtd_gg_zxgg);
		zxgg_lv = (XListView) findViewById(R.id.zxgg_lv);
		zxgg_lv.setXListViewListener(this,5);
		mHandler = new Handler();
		init();
	}
	
	//应用业务的入口
	private void init(){
		//变量初始化
		pageindex="1";
		pagesize = "10";
		
		ImageView zxgg_back = (ImageView)findViewById(R.id.zxgg_back);
		ImageView zxgg_home = (ImageView)findViewById(R.id.zxgg_home);
		LinearLayout_without_data = (LinearLayout)findViewById(R.id.zxgg_without_data);
		zxgg_lv = (XListView) findViewById(R.id.zxgg_lv);
		// The empty-state view stays shown, and the list stays hidden, until reflashView receives
		// at least one row.
		LinearLayout_without_data.setVisibility(View.VISIBLE);
		zxgg_lv.setVisibility(View.GONE);
		
		View.OnClickListener listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.zxgg_back:
					Zxgg.this.onBackPressed();
					break;
				case R.id.zxgg_home:
					Intent intent2 = new Intent(Zxgg.this, MainActivity.class);
					startActivity(intent2);
					break;
				default:
					break;
				}
			}	
		};
		zxgg_back.setOnClickListener(listener);
		zxgg_home.setOnClickListener(listener);
		
		// The adapter is built over this exact list object, so later updates change it in place
		// with clear and add rather than assigning a new list.
		zxgg_lisitems = new ArrayList<Map<String, Object>>();
		adapter = new SimpleAdapter(this,
			zxgg_lisitems, // 数据来源
			R.layout.activity_bmtd_gg_zxgg_l,// 每一行的布局
			new String[] { "zxgg_t", "datetime"}, // 动态数组中的数据源的键对应到定义布局的View中
			new int[] { R.id.zxgg_tv, R.id.datetime}); 
		
		// The request runs asynchronously, and its result reaches the UI thread only after
		// onCreate returns, so the adapter set below is already in place when rows arrive.
		onFresh();
		
		zxgg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are offset by one from the data: position 0, and any position
				// past the last row, are ignored. For example, position 3 opens the item at index
				// 2.
				if(arg2>=1 && arg2<=zxgg_lisitems.size())
				{
					contentid = (String) zxgg_lisitems.get(arg2-1).get("contentid");
					Intent intent = new Intent(Zxgg.this, Zxgg_xq.class);
					intent.putExtra("contentid", contentid);
					System.out.println("传给详情页面的id："+contentid);
					startActivity(intent);
				}
			}
			});
		zxgg_lv.setAdapter(adapter);
	}
	
	private void getNews(){
		getNewsTask = new GetNewsTask();
		getNewsTask.execute();
	}
	
	/**
	 * Each row's map keys match the adapter's from-array. A JSONException on any element stops the
	 * method before the merge, so nothing from that page is shown.
	 */
	private void reflashView(JSONArray job){
		try
		{
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < job.length(); i++){
				Map<String, Object> item = new HashMap<String, Object>();
				String mtitle = job.getJSONObject(i).getString("title");
				String datetime = job.getJSONObject(i).getString("date");
				contentid = job.getJSONObject(i).getString("content_id");
				item.put("zxgg_t", mtitle);
				item.put("contentid", contentid);
				item.put("datetime", datetime);
				list.add(item);
				// The visibility switch sits inside the loop, so an empty array leaves the current
				// visibility as it was.
				LinearLayout_without_data.setVisibility(View.GONE);
				zxgg_lv.setVisibility(View.VISIBLE);
			}
				// Page 1 replaces the rows, as on a refresh, while any other page appends to them.
				if(pageindex.equals("1")){
					zxgg_lisitems.clear();
					for(int i=0;i<list.size();i++)
					{
						zxgg_lisitems.add(list.get(i));
					}
				}else{
					for(int i=0;i<list.size();i++){
						zxgg_lisitems.add(list.get(i));	
					}
				}
			adapter.notifyDataSetChanged();
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		onFresh();
		// 加载完后调用
		mHandler.postDelayed(new Runnable() {


			public void run() {

				onLoad();
			}
		}, 2000);
		
	}
	
	//刷新
	private void onFresh(){
		pageindex="1";
		pagesize = "10";
		// Reset to page 1 and turn load-more back on before requesting.
		zxgg_lv.setPullLoadEnable(true);
		initData();
	}
	
	private void initData() {
		getNews();
	}
	
	@Override
	public void onLoadMore() {
		queryMoreNews();
		// 加载完后调用
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				onLoad();
			}
		}, 2000);
		
	}
	
	//加载更多
	private void queryMoreNews(){
		// If the loaded row count equals the server total, no request is made. For example, with a
		// total of 25, 20 rows loaded and pageindex "2", this asks for page 3.
		if(Integer.parseInt(totalsize) == zxgg_lisitems.size()){
			Toast.makeText(Zxgg.this, "没有更多数据了", 2000).show();
		}else{	
			String current = pageindex;
			// The page is bumped only long enough for the new task to capture it in its page field
			// at construction, then restored. It becomes "3" only when the reply succeeds, so
			// after a failure a retry asks for the same page again.
			pageindex = Integer.toString(Integer.parseInt(pageindex)+1);
			initData();
			pageindex = current;
		}
	}
	
	protected void onLoad() {
		zxgg_lv.stopRefresh();
		zxgg_lv.stopLoadMore();
	}
	
	public class GetNewsTask extends AsyncTask<String, Void, Boolean> {
		String params ="";
		String resultString = "";
		String methodName = "";
		String response = ""; 
		/**
		 * This snapshots the page number on the UI thread when the task is created, before
		 * queryMoreNews restores pageindex.
		 */
		String page = pageindex;
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			
			// The request body is JSON text joined from strings: a fixed channel value, the page
			// size, and the captured page.
			try {
				
				//此处封装webService所需要的参数,格式为json,最后一定要加\，然后再加引号  
				params = 
					"{"+
					"\"CHANNELID\": \""+"187"+"\","+
					"\"pageSize\":\""+pagesize+"\","+	
					"\"pageIndex\":\""+page+"\""+
					"}"; 
				Log.i("PARAMS:", params);
				methodName = ConstantUtils.TITLELISTPAGE;
		 		// This blocking remote call runs off the UI thread, and any exception from it
		 		// makes the task report false.
		 		resultString = CallService.queryRemoteInfor(methodName, params);
				
				Log.i("RESULTSTRING:", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				//得到数据，根据响应码判断成功或失败，进行下一步的操作
				JSONObject job;//声明类对象

				try {
					job = new JSONObject(resultString);
					response = job.getString("RESPONSE");
					//操作平台返回四位错误码 0000代表请求成功
					if(response.equals("0000")){
						totalsize = job.getString("totalSize");
						// getString returns text that is then parsed again, so this works whether
						// dataList is an embedded array or a string that holds one.
						JSONArray array = new JSONArray(job.getString("dataList"));
						// The page is committed only here, after a successful reply.
						pageindex = page;
						reflashView(array);
					}else if(response.equals("0001")){
					}
					
				} catch (Exception e) {
					// Parse errors and unknown codes are swallowed: the list stays unchanged and
					// no message is shown.
					e.printStackTrace();
					
				}
            } else {
            	// On a network failure the empty-state view is hidden, and the list keeps its
            	// current rows and visibility.
            	LinearLayout_without_data.setVisibility(View.GONE);
        		Toast.makeText(Zxgg.this, "网络异常，请检查网络设置", 2000).show();
            }
		}
		
	}
	
	
}
