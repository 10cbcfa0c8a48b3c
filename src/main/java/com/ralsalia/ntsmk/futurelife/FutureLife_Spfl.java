/*
 * Shows the online mall's goods categories in a grid and routes the user onward to the goods list.
 * On creation it binds an empty row list to the grid and starts an AsyncTask that fetches the
 * categories and fills that list. Tapping a category opens Goodlist with its sorid. The search
 * button or a keyboard action opens Goodlist with the typed keyword. Each onResume starts a second
 * task that reads the cart count into the shared ConstantUtils.AMOUNT and updates the badge views
 * text and text1. The back bar and the hardware back key both return to FutureLifeMainActivity.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

/**
 * 功      能：  在线商城商品分类页面
 *
 */
public class FutureLife_Spfl extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private RelativeLayout back;
	private EditText search;
	private ImageView search_bn;
	private RelativeLayout sort, gwc;
	private GridView spfl_gridview;
	
	private SimpleAdapter adapter;
	/**
	 * Grid rows, each holding spfl_id, spfl_title and img; only reflashView fills this list.
	 */
	private List<Map<String, Object>> listItems;
	private CustomProgressDialog cusproDialog;
	/**
	 * Kept in a field so the progress dialog's cancel listener can cancel the running load.
	 */
	private getGoodsList getgoodslist;
	private getGoodsTotalNum GoodsTotalNum;
	/**
	 * Cart badge views: text holds the number and text1 is only shown once the count passes 99.
	 */
	private TextView text,text1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_spfl);
		
		initView();
	}
	
	//初始化控件
	private void initView() {
		back = (RelativeLayout) findViewById(R.id.back);
		search = (EditText) findViewById(R.id.search);
		search_bn = (ImageView) findViewById(R.id.search_bn);
		sort = (RelativeLayout) findViewById(R.id.sort);
		spfl_gridview = (GridView) findViewById(R.id.future_spfl_gridview);
		gwc = (RelativeLayout) findViewById(R.id.future_every_gwc);
		text=(TextView) findViewById(R.id.future_every_text);
		text1=(TextView) findViewById(R.id.future_every_text1);
		
		search_bn.setOnClickListener(this);
		back.setOnClickListener(this);
		sort.setOnClickListener(this);
		gwc.setOnClickListener(this);
		
		search.setOnEditorActionListener(this);
		
		listItems = new ArrayList<Map<String, Object>>();
		adapter = new SimpleAdapter(this, listItems, R.layout.future_spfl_gridview_item, 
				new String[]{"spfl_img", "spfl_title"}, new int[]{R.id.spfl_gridview_item_img, R.id.spfl_gridview_item_text}){


			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				 View v = super.getView(position, convertView, parent);
				 ImageView img = (ImageView)v.findViewById(R.id.spfl_gridview_item_img);
	             
				// The picture comes from the "img" key set by reflashView, read here for each row.
				String uri = (String)listItems.get(position).get("img");
	            
		        		 //ImageLoader加载图片
		        		 if (uri.equals("")) {
		        			 img.setImageResource(R.drawable.sptpwjz);
		        		 } else if(!uri.equals("")) {
		        			DisplayImageOptions options = new DisplayImageOptions.Builder()
		        						.cacheInMemory()
		        						.cacheOnDisc().showImageForEmptyUri(R.drawable.sptpwjz).showImageOnFail(R.drawable.sptpwjz).build();
		        				 ImageLoader imgloader= ImageLoader.getInstance();
		        				 imgloader.displayImage(uri, img, options);
		        		 }
				return v;
			}
		};
		
		spfl_gridview.setAdapter(adapter);
		
		//执行查询商品分类列表的方法
		getgoodslist = new getGoodsList();
        // THREAD_POOL_EXECUTOR lets this load run in parallel with the cart count task instead of
        // queuing behind it on the serial default executor.
        getgoodslist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        //分类列表gridview的item点击监听事件并获取item的数据
        spfl_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row at the tapped position supplies both the category id and its name.
				String spfl_id = (String)listItems.get(position).get("spfl_id");
				String spfl_title = (String)listItems.get(position).get("spfl_title");
				
				//携带商品分类id传递至商品列表页面，根据sorid 查询当前商品分类下的所有商品
				Intent intent = new Intent(FutureLife_Spfl.this, Goodlist.class);
				intent.putExtra("search_content", "");
				intent.putExtra("sorid", spfl_id);
				// A second putExtra with the same key replaces the empty value set above, so
				// Goodlist receives the category name as search_content along with sorid.
				intent.putExtra("search_content", spfl_title);
				intent.putExtra("activeid", "");
				startActivity(intent);
			}
		});
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			Intent intent4 = new Intent(FutureLife_Spfl.this,
					FutureLifeMainActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing FutureLifeMainActivity in the task is
			// brought forward and the activities above it, this one included, are finished.
			intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent4);
			break;

		case R.id.search_bn://搜索
			//携带输入的搜索关键字跳转至商品列表
			Intent intent = new Intent(FutureLife_Spfl.this, Goodlist.class);
			// The keyword is passed as typed, even when empty, with empty sorid and activeid.
			intent.putExtra("search_content", search.getText().toString());
			intent.putExtra("sorid", "");
			intent.putExtra("activeid", "");
			startActivity(intent);
			break;

		case R.id.sort:
			onCreate(null);
			GoodsTotalNum = new getGoodsTotalNum();
			GoodsTotalNum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			break;

		case R.id.future_every_gwc:
			Intent intent3 = new Intent(FutureLife_Spfl.this, FutureLife_Gwc.class);
			startActivity(intent3);
			break;
			
		default:
			break;
		}
	}

	//点击键盘上的搜索触发事件
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Keyboard actions may come with a null event, while a hardware Enter sends both a down
		// and an up event; handling only null or ACTION_DOWN acts once per press. Returning true
		// consumes every action, including ignored ones.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			doWhichOperation(actionId);
		}
		LogUtil.e("EDITOR_ACTION", "event: " + event);
		LogUtil.e("EDITOR_ACTION", "v.getImeActionId(): " + v.getImeActionId());
		LogUtil.e("EDITOR_ACTION", "v.getImeOptions(): " + v.getImeOptions());
		LogUtil.e("EDITOR_ACTION", "----------------------------------------------");
		return true;
	}
	
	private void doWhichOperation(int actionId) {
		// Done and unspecified actions both open Goodlist with the typed keyword; any other action
		// id does nothing.
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE: // 对应：IME_ACTION_DONE
			Intent intent = new Intent(FutureLife_Spfl.this, Goodlist.class);
			intent.putExtra("search_content", search.getText().toString());
			intent.putExtra("sorid", "");
			intent.putExtra("activeid", "");
			startActivity(intent);
			break;

		case EditorInfo.IME_ACTION_UNSPECIFIED: // 对应：IME_ACTION_UNSPECIFIED
			Intent intent1 = new Intent(FutureLife_Spfl.this, Goodlist.class);
			intent1.putExtra("search_content", search.getText().toString());
			intent1.putExtra("sorid", "");
			intent1.putExtra("activeid", "");
			startActivity(intent1);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        //执行查询购物车数量方法
		GoodsTotalNum = new getGoodsTotalNum();
		GoodsTotalNum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	/**
     * 按返回键时执行事件
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled the same way as the back bar, so the key never falls through to the default back
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent4 = new Intent(FutureLife_Spfl.this,
					FutureLifeMainActivity.class);
			intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent4);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * 功能：购物车数量
     *
     */
    public class getGoodsTotalNum extends AsyncTask<String, Void, Boolean> {

		String count;
    	String params = "";
    	String resultString = "";
    	String methodName = "";
        String uuid = ConstantUtils.UUID;
        String ticket = ConstantUtils.TICKET;
		@Override
        protected Boolean doInBackground(String... urls) {
			try {
				methodName = "getGoodsTotalNum";
				// The request text is built by string concatenation; uuid and ticket are copied
				// from ConstantUtils when this task object is created, not when it runs.
				params = "{uuid:\"" + uuid + "\",ticket:\"" + ticket + "\",diff:\"01\"}";
       		 	LogUtil.i("params", params);
       		 	resultString = CallService.MallService1(methodName,
       		 			params);
				LogUtil.i("resultstring", resultString);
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
                	// rescode "1" reads counts, "0" shows a toast, "2" sets the count to 0, and
                	// "3" calls cxdl. Any other code leaves AMOUNT unchanged, and the badge below
                	// is refreshed from whatever AMOUNT then holds.
                	JSONObject job = new JSONObject(resultString);
                	String rescode = job.getString("rescode");
                    if (rescode.equals("1")) {
                    	JSONArray array = new JSONArray(job.getString("dataList"));
				        // Every dataList entry overwrites ConstantUtils.AMOUNT, so the last entry
				        // decides the badge.
				        for (int i = 0; i < array.length(); i++) {
				        	count = array.getJSONObject(i).getString("count");
				        
				        	if (count.equals("") || count == null || count.equals("null")) {
				        		ConstantUtils.AMOUNT = 0;
				        	} else {
				        		// A non-numeric count throws NumberFormatException. The catch
				        		// below takes it, so the badge update is skipped.
				        		ConstantUtils.AMOUNT = Integer.parseInt(count);
				        	}
				        }
                    } else if (rescode.equals("0")) {
                    	Toastutil.makeText(FutureLife_Spfl.this, "查询异常");
                    } else if (rescode.equals("2")) {
            			ConstantUtils.AMOUNT = 0;
            		} else if (rescode.equals("3")) {
            			cxdl();
            		}
                    
                    // The badge is shown when AMOUNT is positive and hidden at 0. Above 99, for
                    // example at 150, it shows "99" and reveals
                    // text1.
                    if (ConstantUtils.AMOUNT > 0) {
                    	LogUtil.i("AMOUNT",""+ConstantUtils.AMOUNT);
    	    			// 0 is View.VISIBLE.
    	    			text.setVisibility(0);
    	    			text.setText(Integer.toString(ConstantUtils.AMOUNT));
    	    			text1.setVisibility(View.GONE);
    	    			// 只显示两位数
    	            	if (ConstantUtils.AMOUNT > 99) {
    	    				text.setText("99");
    	        			text1.setVisibility(View.VISIBLE);
    	        		}
    	    		} else {
    	    			text.setVisibility(View.GONE);
    	    			text1.setVisibility(View.GONE);
    	    		}
                } catch (Exception e) {
    				e.printStackTrace();
    			}
            } else {
            	// result is false only when the service call threw.
            	Toastutil.makeText(FutureLife_Spfl.this, "网络异常，请检查网络设置");
            }
    	}    	
    } 
    
    /**
     * 功能：查询商品分类列表
     *
     */
	public class getGoodsList extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected void onPreExecute() {
			// The dialog is created once, on first use, and reused by later loads.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(FutureLife_Spfl.this, "加载中");
			}
			cusproDialog.setCancelable(true);
			// Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute, so no
			// rows are bound.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					getgoodslist.cancel(true);
				}
			});
			if (!cusproDialog.isShowing()) {
				// If the dialog fails to show, the failure is logged and loading continues.
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				methodName = "getGoodsList";
				resultString = CallService.MallService(methodName);
				LogUtil.i("resultstring", resultString);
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
					// Only "1" rebuilds the grid; any other code leaves the current rows in place.
					if (rescode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("GoodsList"));
						LogUtil.i("返回list：", "" + array);
						reflashView(array);
					} else if (rescode.equals("0")) {
						Toastutil.makeText(FutureLife_Spfl.this, "在线商城商品分类列表查询异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(FutureLife_Spfl.this, "网络异常，请检查网络设置");
			}
			// The dialog is dismissed after every outcome that reaches onPostExecute.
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
				// Cleared first so that a repeat load replaces the rows instead of appending to
				// them.
				listItems.clear();
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String sorid = job.getJSONObject(i).getString("sorid");  //分类id
					String sorname = job.getJSONObject(i).getString("sorname"); //分类名称
			         
		            // The server's relative image path prefix is replaced with an absolute one on
		            // the image host, so ImageLoader can fetch it; other paths pass through
		            // unchanged.
		            String img = job.getJSONObject(i).getString("type_img").replace("/NTSMKAPP/roots/commons/pelletia/","http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/");//分类图片
					
					LogUtil.i("sorid", "" + sorid);
					LogUtil.i("sorname", "" + sorname);
					
					map.put("spfl_id",sorid);
					map.put("spfl_title", sorname);
					map.put("img", img);
					
					listItems.add(map);
				}	
				// Called once after all rows are added. If a JSONException stops the loop part
				// way, the rows added so far stay in listItems but this call is skipped.
				adapter.notifyDataSetChanged(); 
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}
