/*
 * Shows a paged, filterable list of service points loaded from a remote service, and opens a
 * detail screen for a tapped row. On creation it starts two background tasks at once: one fills
 * the type and region choices in lxlist and dqlist, and the other loads page one into lisitems,
 * which the adapter reads directly. The filter popups, the search button, pull-to-refresh and
 * load-more each set the shared filter fields (wdlx, dqlx, keyword) and the string page counter
 * pageindex, then start a new GetMapListTask. Each request replaces getmaplistTask, so a reply
 * from an earlier request is dropped.
 */
package com.ralsalia.ntsmk.fwwd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FwwdListFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	
	private getMapparamterTask getMapparamterTask;//查询参数列表（网点/地区）
	
	private PopupWindow popupWindow;
	
	/**
	 * Choices for the type popup (lxlist) and the region popup (dqlist). Each entry maps "id" and
	 * "typename". Once getMapparamterTask has filled them, index 0 is the "all" entry with an
	 * empty id.
	 */
	private List<Map<String,Object>> lxlist = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> dqlist = new ArrayList<Map<String,Object>>();
	
	/**
	 * Paging state is kept as strings. pageindex is the 1-based page to request, pagesize is the
	 * number of rows per page, and totalSize stays empty until the first successful reply.
	 */
	private String pageindex = "1";
	private String pagesize = "7";
	private String totalSize = "";//后台返回的总条数
	
	
	/**
	 * onRefresh sets this to "1" so the next list task skips the loading dialog, and
	 * doInBackground sets it back to "0".
	 */
	private String freshflag = "0";
	private View view;
	
	private RadioButton xl_up;
	private RadioButton dq_up;
	
	private LinearLayout R0;
	private LinearLayout R1;
	private ListView listsex;
	private TextView xltext;
	private TextView dqtext;
	private ImageView search_bn;
	
	private XListView fwwd_listview;
	/**
	 * The adapter holds this same list object, so any clear or add on lisitems changes what the
	 * list shows once notifyDataSetChanged is called.
	 */
	private List<Map<String,Object>> lisitems;				//数据集合  
	private FwwdListViewAdapter fwwdlistAdapter;
	
	
	private EditText search;
	
	/**
	 * Filters sent with every list request. wdlx and dqlx become empty when the popup's "all"
	 * entry is chosen.
	 */
	private String wdlx = "";
	private String dqlx = "";
	private String keyword = "";
	private String typeid = "";
	
	/**
	 * Scratch fields for the row reflashView is parsing, overwritten for each JSON element.
	 */
	private String coordinate1;
	private String address1;
	private String tel1;
	private String mapId1;
	private String title1;
	private String fwnr1;
	private String fwsj1;
	private String wdlx1;
	
	//遮罩对象
	private CustomProgressDialog cusproDialog;
	
	/**
	 * Posts the delayed onLoad calls that end the refresh and load-more animations.
	 */
	private Handler mHandler;
	
	private GetMapListTask getmaplistTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fwwd_main, null);
		initView();
		
		mHandler = new Handler();

		// Requests start only when the application-wide network flag is set. Otherwise just a
		// toast appears, and the list stays hidden as initView left it.
		if(NTSMKApplication.mNetWorkState){
			// Both tasks use the thread pool executor, so the filter query and the first page load
			// run in parallel instead of queueing one behind the other.
			getMapparamterTask = new getMapparamterTask();
			getMapparamterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			//获取列表数据
			getmaplistTask = new GetMapListTask();
			getmaplistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}else{
			Toastutil.makeText(getActivity(), "网络异常，请检查网络设置");
		}
		
		return view;
		
	}
	
	private void initView(){
		
		R0 = (LinearLayout) view.findViewById(R.id.R0);
		R1 = (LinearLayout) view.findViewById(R.id.R1);
		xltext = (TextView)view.findViewById(R.id.xltext);
		dqtext = (TextView)view.findViewById(R.id.dqtext);
		
		search = (EditText)view.findViewById(R.id.search);
		search_bn = (ImageView) view.findViewById(R.id.search_bn);
		
		xl_up = (RadioButton) view.findViewById(R.id.xl_up);
		dq_up = (RadioButton) view.findViewById(R.id.dq_up);
		
		fwwd_listview = (XListView)view.findViewById(R.id.fwwd_listview);	
		// Stays hidden until reflashView has added at least one row.
		fwwd_listview.setVisibility(View.GONE);
		
		fwwd_listview.setPullLoadEnable(true);  
		fwwd_listview.setFooterDividersEnabled(false);
		fwwd_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//为listview添加刷新头部   
		fwwd_listview.setXListViewListener(this,12);
		// The adapter is given this exact list, so later changes to lisitems reach it without
		// building a new adapter.
		lisitems = new ArrayList<Map<String,Object>>();
		fwwdlistAdapter= new FwwdListViewAdapter(lisitems,getActivity());
		fwwd_listview.setAdapter(fwwdlistAdapter);  
		
		
		fwwd_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row data is read at position - 1, so the positions this list reports run one
				// ahead of the lisitems indexes.
				String title = (String) lisitems.get(position-1).get("title");
				final String fwnr = (String) lisitems.get(position-1).get("fwnr");
				final String fwsj = (String) lisitems.get(position-1).get("fwsj");
				final String addressa = (String) lisitems.get(position-1).get("addressa");
				final String tel = (String) lisitems.get(position-1).get("tel");
				String wdlx = (String) lisitems.get(position-1).get("wdlx");
				final LatLonPoint coordinate = (LatLonPoint) lisitems.get(position-1).get("coordinate");
				Intent intent = new Intent(getActivity(), FwwdListDetail.class);
				intent.putExtra("wdlx", wdlx);
				intent.putExtra("title", title);
				intent.putExtra("fwnr", fwnr);
				intent.putExtra("fwsj", fwsj);
				intent.putExtra("addressa", addressa);
				intent.putExtra("tel", tel);
				intent.putExtra("coordinate", coordinate);
				startActivity(intent);
				
			}
		});
		
		
		R0.setOnClickListener(this);
		R1.setOnClickListener(this);

		search_bn.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.R0:
			// Shows the up arrow for the tapped filter and resets the other filter's arrow before
			// its popup opens.
			xl_up.setButtonDrawable(R.drawable.fwwd_jtup);
			dq_up.setButtonDrawable(R.drawable.fwwd_jtdown);
			showPopupWindow(v,lxlist);
			break;
		case R.id.R1:
			dq_up.setButtonDrawable(R.drawable.fwwd_jtup);
			xl_up.setButtonDrawable(R.drawable.fwwd_jtdown);
			showPopupWindow(v,dqlist);
			break;
	
		case R.id.search_bn:
			// A new search empties the rows and restarts at page 1 with the trimmed text as
			// keyword. The type and region filters are kept.
			lisitems.clear();
			fwwdlistAdapter.notifyDataSetChanged();
			pageindex = "1";
			xl_up.setButtonDrawable(R.drawable.fwwd_jtdown);
			dq_up.setButtonDrawable(R.drawable.fwwd_jtdown);
			keyword = search.getText().toString().trim();
			getmaplistTask = new GetMapListTask();
			getmaplistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
			
		}
	}
	
	/*
	 * 弹出网点类型/地区的选择列表
	 * 
	 */
	private void showPopupWindow(View anchor,List<Map<String,Object>> list) {
	     
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	     view = mLayoutInflater.inflate(R.layout.sexlist, null);
	     listsex = (ListView) view.findViewById(R.id.listsex);
	     
	     // Each popup row shows the entry's "typename". Because the list passed in is lxlist or
	     // dqlist, the popup is empty until getMapparamterTask has filled it.
	     SimpleAdapter groupAdapter = new SimpleAdapter(getActivity(), list, R.layout.sexview1, new String[]{"typename" }, new int[]{R.id.sexviewlist });
	     listsex.setAdapter(groupAdapter);
	     popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     
		 /**
		  * 如果版本大于18，焦点设置为false
		  */
	     if(getSDKVersionNumber()>18){
	    	popupWindow.setFocusable(false); 
	     }else{
	    	 popupWindow.setFocusable(true); 
	     }	
	     popupWindow.setOutsideTouchable(true);
	     // A PopupWindow is dismissed by an outside touch only when it has a background, hence the
	     // empty BitmapDrawable.
	     popupWindow.setBackgroundDrawable(new BitmapDrawable());	
	     WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
	     int xPos = wm.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth() / 2;
	     LogUtil.i("coder", "xPos:"+xPos);
	     // Drops the popup directly under the tapped filter bar with no offset.
	     popupWindow.showAsDropDown(anchor,0,0);
	     
	    // The anchor id decides which list the tap reads and which filter field and label it
	    // updates.
	    if(anchor.getId() == R.id.R0){
			listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Indexes lxlist directly, the same list the popup adapter was built from. The
					// search text is read again so the current keyword applies as well.
					String typename = lxlist.get(position).get("typename").toString();
					keyword = search.getText().toString().trim();
					// The "all" entry clears the type filter. Any other entry stores its id.
					if(typename.equals("全部网点")){
						wdlx = "";
					}else{
						wdlx = lxlist.get(position).get("id").toString();
					}
					xltext.setText(typename);
					xl_up.setButtonDrawable(R.drawable.fwwd_jtdown);
					// Empties the rows and restarts paging before the new request. The popup
					// closes once the request has started.
					lisitems.clear();
					fwwdlistAdapter.notifyDataSetChanged();
					pageindex = "1";
					getmaplistTask = new GetMapListTask();
					getmaplistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					if(popupWindow != null)
					popupWindow.dismiss();
				}
	        	 
			});
		}
	    
	    if(anchor.getId() == R.id.R1){
			listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Same flow as the type popup, but it writes dqlx and the region label.
					String typename = dqlist.get(position).get("typename").toString();
					keyword = search.getText().toString().trim();
					if(typename.equals("全部地区")){
						dqlx = "";
					}else{
						dqlx = dqlist.get(position).get("id").toString();
					}
					dqtext.setText(typename);
					dq_up.setButtonDrawable(R.drawable.fwwd_jtdown);
					lisitems.clear();
					fwwdlistAdapter.notifyDataSetChanged();
					LogUtil.i("lisitems", ""+lisitems);
					pageindex = "1";
					getmaplistTask = new GetMapListTask();
					getmaplistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					if(popupWindow != null)
					popupWindow.dismiss();
				}
	        	 
			});
		}
	    
    }
	
	//查询地图数据列表
	public class GetMapListTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";
		
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused by every later list task.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(getActivity(),
						showStr);
			}
			cusproDialog.setCancelable(true);
			// Cancelling the dialog cancels whichever task is in getmaplistTask at that moment.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					getmaplistTask.cancel(true);
				}
			});
			// The dialog shows only for a first-page request that did not come from
			// pull-to-refresh. Load-more and refresh use the list's own indicators instead.
			if (!cusproDialog.isShowing() && pageindex.equals("1") && !freshflag.equals("1")) {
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
				// Resetting the flag when the background work starts means only the first task
				// after onRefresh hides the dialog.
				freshflag = "0";
				methodName = "getMapList";
				// Filters and page are read when the background work runs, so changes made after
				// that apply only to the next task.
				resultString = CallService.queryMapList(methodName,wdlx,dqlx,keyword,pageindex,pagesize);
				LogUtil.i("RESULTSTRING:", resultString);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Only the most recently started list task may change the list.
			if (this != getmaplistTask) {
				return;
			}
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String rescode = job.getString("rescode");
					
					// rescode "1" carries totalSize and a dataList string, which is parsed a
					// second time as a JSON array. "0" reports failure, "2" means nothing matched,
					// and other codes change nothing.
					if(rescode.equals("1")){
						totalSize = job.getString("totalSize");
						LogUtil.i("totalSize", ""+totalSize);
						JSONArray array = new JSONArray(job.getString("dataList"));
						reflashView(array);
					}else if(rescode.equals("0")){
						rollbackPage();
						Toastutil.makeText(getActivity(), "查询失败");
						
					}else if(rescode.equals("2")){
						Toastutil.makeText(getActivity(), "查不到相关的信息");
						
					}
					
				} catch (Exception e) {
					// A parse error, such as a missing key making getString throw, also steps the
					// page back.
					rollbackPage();
					e.printStackTrace();
				}
				
				
			}else{
				
				rollbackPage();
				Toastutil.makeText(getActivity(), "网络异常，请检查网络设置");
				
			}
			
			// The dialog is closed on every path, and a failure to dismiss it is only logged.
			if(cusproDialog != null && cusproDialog.isShowing()){
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}

		/**
		 * Undoes the increment made by queryMoreNews so a failed page can be requested again. For
		 * example "3" becomes "2", and page "1" is never lowered.
		 */
		private void rollbackPage() {
			if (!pageindex.equals("1")) {
				pageindex = Integer.toString(Integer.parseInt(pageindex) - 1);
			}
		}

		private void reflashView(final JSONArray job) {
			
			try {
				// Page 1 replaces all rows, which covers onRefresh because it does not clear the
				// list itself. Later pages append.
				if(pageindex.equals("1"))
					lisitems.clear();
				
				for (int i = 0; i < job.length(); i++) {
					title1 = job.getJSONObject(i).getString("title");
					String title2 = title1.replace("", "");
					if(title1.equals(title2)){
						coordinate1 = job.getJSONObject(i).getString("coordinate");
						mapId1 = job.getJSONObject(i).getString("map_id");
						fwnr1 = job.getJSONObject(i).getString("fwnr");
						fwsj1 = job.getJSONObject(i).getString("fwsj");
						address1 = job.getJSONObject(i).getString("address");
						tel1 = job.getJSONObject(i).getString("tel");
						wdlx1 = job.getJSONObject(i).getString("wdlx");
						// The coordinate text is split on its comma. The second part becomes the
						// latitude argument and the first the longitude, so "120.86,32.01" gives
						// LatLonPoint(32.01, 120.86).
						String[] coordinates = coordinate1.split(",");
						Map<String, Object> itemmap = new HashMap<String, Object>();
						
						itemmap.put("wdlx", wdlx1);
						itemmap.put("mapId", mapId1);						
						itemmap.put("title", title1);
						itemmap.put("addressa", address1);
						itemmap.put("fwnr", fwnr1);
						itemmap.put("fwsj", fwsj1);
						itemmap.put("tel", tel1);
						itemmap.put("coordinate", new LatLonPoint(Double.parseDouble(coordinates[1]),Double.parseDouble(coordinates[0])));
						lisitems.add(itemmap);
					}
					
				}
				// With no rows the list stays hidden, so a first page that adds nothing leaves it
				// hidden.
				if (lisitems.size() != 0) {
					fwwd_listview.setVisibility(View.VISIBLE);
					fwwd_listview.setFooterDividersEnabled(false);
				}
				fwwdlistAdapter.notifyDataSetChanged();  
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	//查询地图参数列表
	public class getMapparamterTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String id = "";
		String typename = "";
		
		/**
		 * Runs the filter query. On failure it returns false, and onPostExecute then leaves both
		 * choice lists as they were.
		 */
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "getMapparamter";
				resultString = CallService.queryMapCoor(methodName);
				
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
					String rescode = job.getString("rescode");
					
					if(rescode.equals("1")){
						JSONArray array = new JSONArray(job.getString("list"));
						reflashView1(array);
						LogUtil.i("array", ""+array);
					}else if(rescode.equals("0")){
						
						Toastutil.makeText(getActivity(), "查询失败");
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
			
		}

		private void reflashView1(final JSONArray job) {
			
			try {
				// Both lists are rebuilt from scratch. Each starts with its "all" entry, whose
				// empty id clears that filter when chosen.
				lxlist.clear();
				dqlist.clear();
				Map<String, Object> itemmap = new HashMap<String, Object>();
				Map<String, Object> itemmap1 = new HashMap<String, Object>();
				itemmap.put("id","");
				itemmap.put("typename","全部网点");
				itemmap1.put("id","");
				itemmap1.put("typename","全部地区");
				lxlist.add(itemmap);
				dqlist.add(itemmap1);
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> itemmap2 = new HashMap<String, Object>();
					id = job.getJSONObject(i).getString("id");
					typename = job.getJSONObject(i).getString("typename");
					typeid = job.getJSONObject(i).getString("typeid");
					
					itemmap2.put("id", id);
					itemmap2.put("typename", typename);
					
					// typeid "01" sends the entry to the type list and "02" to the region list.
					// Entries with any other typeid are left out of both.
					if(typeid.equals("01")){
						lxlist.add(itemmap2);
					}else if(typeid.equals("02")){
						dqlist.add(itemmap2);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Adapter over the fragment's lisitems list. It reads "title", "addressa" and "wdlx" from each
	 * row map and reuses row views through ViewHolder.
	 */
	public class FwwdListViewAdapter extends BaseAdapter {   
		private List<Map<String,Object>> data;  			
		private Context context;
		public  FwwdListViewAdapter(List<Map<String,Object>> data,Context context){
			this.data=data;  
			this.context=context;
		}
		@Override  
		public int getCount()  
		{  
			return data.size();
		}  
		@Override  
		public Object getItem(int position)  
		{  
			return data.get(position);
		}  
		@Override  
		public long getItemId(int position)  
		{  
			return position;  
		}
		@Override  
		public View getView(int position, View convertView, ViewGroup parent)  
		{  
			ViewHolder holder;
			Map<String, Object> item = data.get(position);
			
			Drawable img = null;
			LayoutInflater li=LayoutInflater.from(context);
			// A row view is inflated only when no recycled view is offered. Its child views are
			// looked up once and stored in the tag for later reuse.
			if (convertView == null){
				convertView = li.inflate(R.layout.fwwd_listview_item, null);						
				holder =new ViewHolder();  
				holder.text1 = (TextView)convertView.findViewById(R.id.fwwdlistitem_text1);
				holder.text2 = (TextView)convertView.findViewById(R.id.fwwdlistitem_text2);
				holder.text3 = (TextView)convertView.findViewById(R.id.fwwdlistitem_text3);
				holder.image = (ImageView)convertView.findViewById(R.id.fwwdlistitem_img);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.text1.setText(item.get("title").toString());
			holder.text3.setText(item.get("addressa").toString());
			
			// wdlx "1", "2" and "3" pick the icon and label for the branch. Any other value sets a
			// null icon and an empty label.
			if(item.get("wdlx").toString().equals("2")){
				img = getResources().getDrawable(R.drawable.fwwdnsyhbig);
				holder.text2.setText("南通农商银行");
			}else if(item.get("wdlx").toString().equals("3")){
				img = getResources().getDrawable(R.drawable.fwwdzgyhbig);
				holder.text2.setText("中国银行");
			}else if(item.get("wdlx").toString().equals("1")){
				img = getResources().getDrawable(R.drawable.fwwdsmkbig);
				holder.text2.setText("市民卡服务网点");
			}else{
				holder.text2.setText("");
			}
			
			holder.image.setImageDrawable(img);

			return convertView;  
		}  
		
		class ViewHolder {  
			TextView text1, text2, text3;
			ImageView image;
		}
	}
	
	/**
	 * 取得当前版本号
	 */
	public static int getSDKVersionNumber() {
	    int sdkVersion;
	    try {
	        // Build.VERSION.SDK holds the API level as a string, and a value that is not a number
	        // yields 0.
	        sdkVersion = Integer.valueOf(Build.VERSION.SDK);
	        LogUtil.i("sdkVersion", ""+sdkVersion);
	    } catch (NumberFormatException e) {
	        sdkVersion = 0;
	    }
	    return sdkVersion;
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 at the default page size, and freshflag keeps the loading
		// dialog hidden.
		pageindex="1";
		pagesize="7";
		freshflag = "1";       
        getmaplistTask = new GetMapListTask();
        getmaplistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);            
        // The refresh header is stopped after a fixed 2000 ms, whether or not the request has
        // finished.
        mHandler.postDelayed(new Runnable() {                
                @Override               
                public void run() {                       
                        onLoad();                   
                }           
        }, 2000);
	}
	@Override
	public void onLoadMore() {
		queryMoreNews();
		// The footer is stopped after the same fixed delay, even when queryMoreNews has already
		// stopped it.
		mHandler.postDelayed(new Runnable() {                       
                @Override                       
                public void run() {                              
                        onLoad();                           
                }                   
        }, 2000);
	}
	
	private void queryMoreNews(){
        // With totalSize "14" and 14 rows shown, there is no next page. While totalSize is still
        // empty, the next page is requested anyway, so "2" becomes "3".
        if (!totalSize.equals("") && Integer.parseInt(totalSize)== (lisitems.size())) { 
        	onLoad();
        	Toastutil.makeText(getActivity(), "没有更多数据了");
        }else{
	        //加载下一页数据
	        pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
	        getmaplistTask = new GetMapListTask();
	        getmaplistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
		
	}
	
	//停止listview的刷新和加载状态
	protected void onLoad() {
		
		// Stops both indicators, so one call serves either the refresh or the load-more callback.
		fwwd_listview.stopRefresh();
		fwwd_listview.stopLoadMore();
		
	}
	
}
