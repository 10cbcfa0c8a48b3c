/*
 * Shows a pull-to-refresh, paged list of activity titles fetched from the remote
 * "getTitleListPage" service, and opens a detail screen for a tapped row. onFresh and
 * queryMoreNews set the shared fields isFresh, count, contentid and sort, then getNews starts a
 * GetNewsTask that builds the request from those fields on a background thread. On completion,
 * reflashView decodes each title, replaces the backing list on refresh or appends to it on
 * load-more, and notifies the adapter. The contentid and sort of the last row act as the cursor
 * for the next page. onLoad stops the XListView indicators, both when rows arrive and through a
 * 2-second delayed fallback.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zxhd extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{

    XListView zxhd_lv;
    SimpleAdapter adapter;	
    private LinearLayout LinearLayout_without_data;
    //最新活动
    private String[] zxhd_tv = {"市民卡新增功能","9月17号24：00维护公告","市民卡新增功能","9月07号24：00维护公告"};
    
    /**
     * Backing list shared with the adapter; each map holds zxhd_t (the shown title), contentid and
     * sort. It is mutated in place rather than reassigned, so the adapter keeps seeing the same
     * list.
     */
    private List<Map<String, Object>> zxhd_lisitems;
    /**
     * Paging cursor for the request: -1 on refresh, otherwise the last row's content ID; also
     * reused to pass the tapped row's ID to the detail screen.
     */
    private String contentid;
    private String sort;//滚动请求分类式所带参数，为了每次请求可以接上初始的分类
    private String count;
    private Handler mHandler;
    private static Zxhd instance = null;
    private String isFresh;//下拉刷新为1，加载更多为0
    
    private GetNewsTask getNewsTask;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmtd_gg_zxhd);
        instance = this;
        init();
        mHandler = new Handler();
        // Loads the first page at once, so the screen fills without a pull gesture.
        onFresh();
    }
    //按钮监听
    private void init(){
        ImageView zxhd_back = (ImageView)findViewById(R.id.zxhd_back);
        ImageView zxhd_home = (ImageView)findViewById(R.id.zxhd_home);
        LinearLayout_without_data = (LinearLayout) findViewById(R.id.zxhd_without_data);
        zxhd_lv = (XListView) findViewById(R.id.zxhd_lv);
        // Starts with the empty placeholder shown and the list hidden; reflashView swaps them once
        // at least one row arrives.
        LinearLayout_without_data.setVisibility(View.VISIBLE);
        zxhd_lv.setVisibility(View.GONE);
        zxhd_lv.setPullLoadEnable(true);
        zxhd_lv.setXListViewListener(this, 4);
        
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v){
                switch (v.getId()){
                case R.id.zxhd_back:
                    onBackPressed();
                    break;
                case R.id.zxhd_home:
                    Intent intent2 = new Intent(Zxhd.this,MainActivity.class);
                    startActivity(intent2);
                    break;
                default:
                    break;
                }
            }
        };
        zxhd_back.setOnClickListener(listener);
        zxhd_home.setOnClickListener(listener);
        
        //listview
        zxhd_lisitems = new ArrayList<Map<String, Object>>();
        
        // Binds only the title key to the row TextView; contentid and sort ride along in each map
        // for click handling and paging.
        adapter = new SimpleAdapter(this, zxhd_lisitems,
                R.layout.activity_bmtd_gg_zxhd_l, new String[] { "zxhd_t" },
                new int[] { R.id.zxhd_tv });  
        
        zxhd_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {

              // 列表第0项为下拉刷新头部
              if(position >= 1 && position - 1 < zxhd_lisitems.size()) {
                // Subtracts one for the header row, e.g. tapping position 3 opens list item 2.
                contentid = (String)zxhd_lisitems.get(position - 1).get("contentid");
                Intent intent = new Intent(Zxhd.this,Zxhd_xq.class);
                intent.putExtra("contentid", contentid);
                System.out.println("传给详情页面的id："+contentid);
                startActivity(intent);
              }
                
            }
        });
        
        zxhd_lv.setAdapter(adapter);  
        
    }
	
    @Override
    public void onRefresh() {
        onFresh();
        // Fallback that stops the refresh indicator after 2 seconds even when the task fails or
        // never reaches reflashView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);      
    }
    /**
     * 下拉刷新时调用
     */
    public void onFresh(){
        // Resets paging: ISFRESH 1 with CONTENTID -1 asks for the newest 10 entries, and SORT is
        // left out of the request.
        isFresh = "1";
        count="10";
        contentid="-1";
        getNews();
    }
	
	private void getNews() {
        // A new task is created per request because an AsyncTask instance can execute only once;
        // the task records isFresh at construction.
        getNewsTask = new GetNewsTask();
        getNewsTask.execute();
    }
	
	public class GetNewsTask extends AsyncTask<String, Void, Boolean>{
        String params = "";
        String resultString = "";
        String methodName = "";
        // 创建任务时的刷新类型，返回结果时按此决定替换还是追加
        private final String taskFresh = isFresh;
  
        @Override
        protected Boolean doInBackground(String... arg0) {
            try {

            // Refresh requests carry no SORT; load-more requests add the last row's sort value so
            // the server can continue from that position.
            if(isFresh.equals("1")){
            		params = "{\"CHANNELID\": \"189\"," +
                             "\"CONTENTID\":\""+contentid+"\"," +
                             "\"ISFRESH\":\""+ isFresh +"\"," +
                             "\"COUNT\":\""+ count +"\"" +
                             "}";

            }else{            		
            		params = "{\"CHANNELID\": \"189\"," +
                            "\"CONTENTID\":\""+contentid+"\"," +
                            "\"ISFRESH\":\""+ isFresh +"\"," +
                            "\"COUNT\":\""+ count +"\"," +
                            "\"SORT\":\""+ sort +"\"" +
                            "}";
            		
            }
            methodName = "getTitleListPage";
            // Any exception from the remote call makes the task return false, which shows the
            // failure toast instead of parsing.
            resultString = CallService.queryRemoteInfor(methodName, params);
                
            Log.i("RESULTSTRING:", resultString);
  
            } catch (Exception e) {
            e.printStackTrace();
            return false;
            }
            return true;
        }
  
        @Override
        protected void onPostExecute(Boolean result) {
            JSONObject job;
            JSONArray array;
            if (result) {
	        	try {
	                job = new JSONObject(resultString);
	                // LIST holds a JSON array inside a string, so it is parsed a second time; a
	                // missing field or bad JSON is only logged, leaving the list unchanged and the
	                // indicators to the delayed onLoad.
	                array = new JSONArray(job.getString("LIST"));
	                System.out.println("返回list："+array);
	                
	                reflashView(array);
	                
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
            } else {
            	// On a failed call the placeholder is hidden as well, and the list keeps whatever
            	// it showed before.
            	LinearLayout_without_data.setVisibility(View.GONE);
                Toast.makeText(Zxhd.this, "最新活动获取失败",2000).show();
            }
        }
        
        private void reflashView(JSONArray job){
            try {
                String s = null ;
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    			
    			for (int i = 0; i < job.length(); i++) {
    			    Map<String , Object> item = new HashMap<String, Object>();
    			    String string = job.getJSONObject(i).getString("TITLE");
    			    try {
                    // Titles arrive URL-encoded and are decoded as UTF-8; if decoding throws, s
                    // keeps the previous row's title, or null for the first row.
                    s =URLDecoder.decode(string, "UTF-8");
    			    } catch (UnsupportedEncodingException e) {
    			        e.printStackTrace();
    			    }
    			    item.put("zxhd_t", s);
			        // Writing contentid and sort on every pass leaves them holding the last
			        // received row's values after the loop.
			        contentid = job.getJSONObject(i).getString("CONTENTID");
			        sort = job.getJSONObject(i).getString("SORT");
                item.put("contentid", contentid);
                item.put("sort", sort);
                list.add(item);
                
                // Runs only when at least one row arrived, so an empty page leaves visibility as
                // it was.
                LinearLayout_without_data.setVisibility(View.GONE);
                zxhd_lv.setVisibility(View.VISIBLE);
    			}
    			
    			if(taskFresh.equals("1")){//下拉刷新时替换列表
    			    // With an empty result this leaves the list empty while the placeholder state
    			    // stays unchanged.
    			    zxhd_lisitems.clear();
    				for (int i = 0; i < list.size(); i++) {
    					zxhd_lisitems.add(list.get(i));
    				}
		    	}else{//加载更多时追加到列表末尾
		    	    for (int j = 0; j < list.size(); j++) {
		    	        zxhd_lisitems.add(list.get(j));
		    	    }
    			}
    			// Stops both indicators as soon as the rows are shown, ahead of the 2-second
    			// fallback.
    			adapter.notifyDataSetChanged();
    	        onLoad();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	/**
     * 上拉加载时调用
     */
    @Override
    public void onLoadMore() {
    	// Sets the cursor from the current last row and starts the next-page request; the delayed
    	// onLoad stops the footer indicator if no result arrives.
    	queryMoreNews();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	onLoad();
            }
        }, 2000);
    }
    private void onLoad() {
    	zxhd_lv.stopRefresh();
    	zxhd_lv.stopLoadMore();
    }
    
    /**
     * 加载更多新闻
     */
    private void queryMoreNews() {
        isFresh = "0";
        count="10";
        // With nothing loaded yet, load-more asks from CONTENTID -1 but with ISFRESH 0, so the
        // SORT sent is whatever sort last held.
        if (zxhd_lisitems.size() == 0) {
        	contentid = "-1";
        } else {
        	// Reads the cursor from the last displayed row, e.g. with 10 rows loaded it sends row
        	// 9's contentid and sort.
        	contentid = zxhd_lisitems.get(zxhd_lisitems.size() - 1).get("contentid").toString();
        	sort = zxhd_lisitems.get(zxhd_lisitems.size() - 1).get("sort").toString();
        	System.out.println("加载时传的最后一个ID："+contentid);
        }
        
        getNews();
    }

    @Override
    public void onClick(View v) {
        
    }

}
