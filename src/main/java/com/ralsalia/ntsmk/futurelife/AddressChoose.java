/*
 * Lets the user pick a province, city and district in three steps and returns the three names to
 * the calling activity. Each step runs its own AsyncTask. The task posts a getProAndCity query
 * with a parent id, parses the CityList array and refills the one shared listitems list behind a
 * single SimpleAdapter. All three ListViews show that same adapter, so the level the user sees
 * depends only on which ListView the task last made visible. A row click stores that row's name
 * and id in fields, and the next task reads the id when it builds its request; the final click
 * ends the activity with the collected names.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressChoose extends BaseActivity implements View.OnClickListener{
	
	private TextView title;
	private RelativeLayout back;
	/**
	 * One ListView per level: province, city and district.
	 */
	private ListView dresschoose_listview1,dresschoose_listview2,dresschoose_listview3;
	private getProAndCity ProAndCity;
	private getProAndCity1 ProAndCity1;
	private getProAndCity2 ProAndCity2;
	/**
	 * Rows for whichever level was loaded last. Each row maps "name" to the display text. Province
	 * rows also carry "cityid" and city rows carry "countryid"; district rows hold only the name.
	 */
	private List<Map<String, Object>> listitems;
	private SimpleAdapter simpleAdapter;
	/**
	 * One progress dialog shared by all three tasks. The first task to start creates it, and later
	 * tasks reuse it.
	 */
	private CustomProgressDialog cusproDialog;
	/**
	 * Set by a province click and read by getProAndCity1 on its worker thread to form the request.
	 */
	private String city_id;
	/**
	 * The three names go into the result Intent; country_id is set by a city click and read by
	 * getProAndCity2.
	 */
	private String province_name,city_name,country_id,country_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresschoose);
		back=(RelativeLayout)findViewById(R.id.future_back);
		title=(TextView)findViewById(R.id.future_title);
		back.setOnClickListener(this);
		title.setText("选择地址");
		
		dresschoose_listview1=(ListView)findViewById(R.id.dresschoose_listview1);
		dresschoose_listview2=(ListView)findViewById(R.id.dresschoose_listview2);
		dresschoose_listview3=(ListView)findViewById(R.id.dresschoose_listview3);
		listitems=new ArrayList<Map<String, Object>>();
		// Binds each row's "name" value to R.id.text; any change to listitems must be followed by
		// notifyDataSetChanged.
		simpleAdapter=new SimpleAdapter(AddressChoose.this, listitems, R.layout.addresschoose_item, 
				new String[]{"name"}, new int[]{R.id.text});

		// The top-level load starts only when the network flag is set. Otherwise a toast is shown
		// and all lists stay empty, with no retry.
		if(NTSMKApplication.mNetWorkState){
		    ProAndCity=new getProAndCity();
			ProAndCity.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }else{
           Toastutil.makeText(this, "网络异常，请检查网络设置");
        }
		// All three ListViews get the same adapter, so they always hold the same rows and differ
		// only in visibility.
		dresschoose_listview1.setAdapter(simpleAdapter);
		dresschoose_listview2.setAdapter(simpleAdapter);
		dresschoose_listview3.setAdapter(simpleAdapter);
		
		dresschoose_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listitems, which holds province rows at this point, so the
				// "cityid" key is present.
				city_id = (String) listitems.get(position).get("cityid");
				province_name=(String) listitems.get(position).get("name");
				LogUtil.i("cityid", city_id);
				ProAndCity1=new getProAndCity1();
				// A new task is created on each click and stored in the field. The dialog's cancel
				// listener reads that field, so it cancels the most recent task.
				ProAndCity1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		});
		
		dresschoose_listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the city rows loaded by getProAndCity1, which carry
				// "countryid".
				country_id = (String) listitems.get(position).get("countryid");
				city_name=(String) listitems.get(position).get("name");
				LogUtil.i("country_id", country_id);
				
				ProAndCity2=new getProAndCity2();
				ProAndCity2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				
			}
		});
		
		dresschoose_listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// District rows have no id, so only the name is taken; this click completes the
				// selection.
				country_name=(String) listitems.get(position).get("name");
				LogUtil.i("province_name", province_name);
				LogUtil.i("city_name", city_name);
				LogUtil.i("country_name",country_name);
				Intent in=new Intent();
				in.putExtra("province_name",province_name);
				in.putExtra("city_name",city_name);
				in.putExtra("country_name",country_name);
				// Result code 1 with three String extras; the caller reads them under these keys.
				AddressChoose.this.setResult(1, in);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.future_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Loads the top level with parent id "0" and shows the first ListView.
	 */
	public class getProAndCity extends AsyncTask<String, Void, Boolean>{
       String params="";
       String resultString="";
       String methodName="";
       String uuid=ConstantUtils.UUID;
       String ticket=ConstantUtils.TICKET;
       private String showStr="加载中...";
   
	@Override
	protected void onPreExecute() {
		// Lazily created by whichever task starts first, then reused by the other two.
		if(cusproDialog == null){
            cusproDialog = new CustomProgressDialog(AddressChoose.this,showStr);
          }
        cusproDialog.setCancelable(true);
        // Each task replaces the cancel listener when it starts. Cancelling the dialog therefore
        // cancels the task held in ProAndCity, allowing an interrupt.
        cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ProAndCity.cancel(true);
            }
        });
        if(!cusproDialog.isShowing()){
            // Any failure to show the dialog is only printed, so the request still runs.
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
			methodName="getProAndCity";
			// Produces {pid:"0"}, with an unquoted key and a quoted value.
			params="{pid:"+"\""+"0"+"\""+"}";
			// Runs on a pool thread. Any exception makes the task return false, which shows the
			// network-error toast.
			resultString=CallService.MallService1(methodName, params);
			LogUtil.i("params", params);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

		@Override
		protected void onPostExecute(Boolean result) {
      	// false means the service call threw; true only means a response string was received.
      	if(result){
			try {
					// A bad JSON body or a missing key is caught below and only printed. No toast
					// appears and the list keeps its old rows.
					JSONObject job=new JSONObject(resultString);
					String rescode=job.getString("rescode");
					LogUtil.i("rescode", rescode);
						// Only "1" loads data; "0" and "2" show toasts, and any other code does
						// nothing.
						if(rescode.equals("1")){
							// getString followed by a re-parse accepts CityList whether it is sent
							// as a nested array or as a JSON-encoded string.
							JSONArray array=new JSONArray(job.getString("CityList"));
							LogUtil.i("array", ""+array);
							dresschoose_listview1.setVisibility(View.VISIBLE);
							reflashView(array);
						}else if(rescode.equals("0")){
							Toastutil.makeText(AddressChoose.this, "省市区查询异常");
						}else if(rescode.equals("2")){
							Toastutil.makeText(AddressChoose.this, "查询省市区为空");
						}
			} catch (Exception e) {
				e.printStackTrace();
			}
      	}else{
      		Toastutil.makeText(AddressChoose.this, "网络异常，请检查网络设置");
      	}
        // The dialog is dismissed on every outcome: success, error code or parse failure.
        if (cusproDialog != null && cusproDialog.isShowing()) {
            try {
                cusproDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		}
		
		/**
		 * Clears the shared list first so no rows from another level remain, then adds one row per
		 * array element.
		 */
		private void reflashView(JSONArray job){
			try {
				listitems.clear();
					for(int i = 0;i<job.length();i++){
						Map<String, Object> map = new HashMap<String, Object>();
						String provincename=job.getJSONObject(i).getString("name");
						// Stored under "cityid", the key the province-list click reads.
						String cityid=job.getJSONObject(i).getString("id");
						map.put("name", provincename);
						map.put("cityid", cityid);
						listitems.add(map);
							}
					simpleAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Loads the cities of the chosen province (parent id city_id), hides the first ListView and
	 * shows the second.
	 */
	public class getProAndCity1 extends AsyncTask<String, Void, Boolean>{
	       String params="";
	       String resultString="";
	       String methodName="";
	       String uuid=ConstantUtils.UUID;
	       String ticket=ConstantUtils.TICKET;
	       private String showStr="加载中...";
	   
		@Override
		protected void onPreExecute() {
			if(cusproDialog == null){
	            cusproDialog = new CustomProgressDialog(AddressChoose.this,showStr);
	          }
	        cusproDialog.setCancelable(true);
	        cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                ProAndCity1.cancel(true);
	            }
	        });
	        if(!cusproDialog.isShowing()){
	            try {
	                cusproDialog.show();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName="getProAndCity";
				// For example, city_id "12" gives {pid:"12"}.
				params="{pid:"+"\""+city_id+"\""+"}";
				resultString=CallService.MallService1(methodName, params);
				LogUtil.i("params", params);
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
						JSONObject job=new JSONObject(resultString);
						String rescode=job.getString("rescode");
						LogUtil.i("rescode", rescode);
							if(rescode.equals("1")){
								JSONArray array=new JSONArray(job.getString("CityList"));
								LogUtil.i("array", ""+array);
								reflashView(array);
								// The province list is hidden only after a successful load, so an
								// error code leaves it visible for another pick.
								dresschoose_listview1.setVisibility(View.GONE);
								dresschoose_listview2.setVisibility(View.VISIBLE);
							}else if(rescode.equals("0")){
								Toastutil.makeText(AddressChoose.this, "省市区查询异常");
							}else if(rescode.equals("2")){
								Toastutil.makeText(AddressChoose.this, "查询省市区为空");
							}
				} catch (Exception e) {
					e.printStackTrace();
				}
	      	}else{
	      		Toastutil.makeText(AddressChoose.this, "网络异常，请检查网络设置");
	      	}
	        if (cusproDialog != null && cusproDialog.isShowing()) {
	            try {
	                cusproDialog.dismiss();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
			}
			
			private void reflashView(JSONArray job){
				try {
					listitems.clear();
						for(int i = 0;i<job.length();i++){
							Map<String, Object> map = new HashMap<String, Object>();
							String cityname=job.getJSONObject(i).getString("name");
							// Stored under "countryid", the key the city-list click reads.
							String countryid=job.getJSONObject(i).getString("id");
							LogUtil.i("city_name", cityname);
							LogUtil.i("countryid", countryid);
							map.put("name", cityname);
							map.put("countryid",countryid);
							listitems.add(map);
								}
						simpleAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
	}
	
	
	/**
	 * Loads the districts of the chosen city (parent id country_id) and shows only the third
	 * ListView.
	 */
	public class getProAndCity2 extends AsyncTask<String, Void, Boolean>{
	       String params="";
	       String resultString="";
	       String methodName="";
	       String uuid=ConstantUtils.UUID;
	       String ticket=ConstantUtils.TICKET;
	       private String showStr="加载中...";
	   
		@Override
		protected void onPreExecute() {
			if(cusproDialog == null){
	            cusproDialog = new CustomProgressDialog(AddressChoose.this,showStr);
	          }
	        cusproDialog.setCancelable(true);
	        cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                ProAndCity2.cancel(true);
	            }
	        });
	        if(!cusproDialog.isShowing()){
	            try {
	                cusproDialog.show();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName="getProAndCity";
				// For example, country_id "7" gives {pid:"7"}.
				params="{pid:"+"\""+country_id+"\""+"}";
				resultString=CallService.MallService1(methodName, params);
				LogUtil.i("params", params);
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
						JSONObject job=new JSONObject(resultString);
						String rescode=job.getString("rescode");
						LogUtil.i("rescode", rescode);
							if(rescode.equals("1")){
								JSONArray array=new JSONArray(job.getString("CityList"));
								LogUtil.i("array", ""+array);
								// Both earlier lists are hidden, so the third is the only one
								// shown when the refill arrives.
								dresschoose_listview1.setVisibility(View.GONE);
								dresschoose_listview2.setVisibility(View.GONE);
								dresschoose_listview3.setVisibility(View.VISIBLE);
								reflashView(array);
							}else if(rescode.equals("0")){
								Toastutil.makeText(AddressChoose.this, "省市区查询异常");
							}else if(rescode.equals("2")){
								Toastutil.makeText(AddressChoose.this, "查询省市区为空");
							}
				} catch (Exception e) {
					e.printStackTrace();
				}
	      	}else{
	      		Toastutil.makeText(AddressChoose.this, "网络异常，请检查网络设置");
	      	}
	        if (cusproDialog != null && cusproDialog.isShowing()) {
	            try {
	                cusproDialog.dismiss();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
			}
			
			private void reflashView(JSONArray job){
				try {
					listitems.clear();
						for(int i = 0;i<job.length();i++){
							Map<String, Object> map = new HashMap<String, Object>();
							// Only the name is stored; a district click finishes the activity and
							// needs no id.
							String countryname=job.getJSONObject(i).getString("name");
							LogUtil.i("country_name", countryname);
							map.put("name", countryname);
							listitems.add(map);
								}
						simpleAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		
	}
}
