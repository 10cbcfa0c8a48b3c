/*
 * Shows a paged, sortable list of shop goods and lets the user open a product or add it to the
 * cart. On creation it reads the intent extras. If both sorid and activeid are empty it runs a
 * keyword search (GetGoodsNameListTask); otherwise it loads a category or activity list
 * (getOnlineShopList). Both tasks read the shared fields Order, pageindex, pagesize and freshflag,
 * and append to or replace listItems, which GoodListViewAdapter renders. Sort taps, the search
 * button, pull-to-refresh and load-more all change those fields and then call order() to rerun the
 * matching task. onResume refreshes the cart badge via getGoodsTotalNum, and the adapter's cart
 * icon starts insertCarGoods, which bumps that badge.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goodlist extends BaseActivity implements NetworkListener.EventHandler, View.OnClickListener, XListView.IXListViewListener, TextView.OnEditorActionListener
{
	private RelativeLayout R1,R2,zonghe,back,gwc,sort;
	private TextView zhtext,xltext,jgtext,line1,line2,line3,text,text1,ungoodalert;
	private EditText search;
	private RadioButton jg_up,xl_up;
	/**
	 * Toggle flags for the price and sales headers: each tap flips the flag and picks the other of
	 * that header's two Order codes.
	 */
	private Boolean pricedown=true;
	private Boolean saledown=true;
	private ImageView search_bn,search_big;
	private GetGoodsNameListTask getgoodsnamelist;
	private getOnlineShopList getonlineshoplist;
	private getGoodsTotalNum GoodsTotalNum;
	private insertCarGoods insertCarGoods;
	private CustomProgressDialog cusproDialog;
	/**
	 * Backing list shared with the adapter; the tasks clear it for page 1 and append to it for
	 * later pages, then notify the adapter.
	 */
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	/**
	 * Extras from the launching intent; an empty sorid and activeid together select keyword
	 * search, and any non-empty value selects the shop-list request.
	 */
	private String search_content="";
	private String sorid="";
	private String activeid="";
	private XListView listview;
	private String proid;
	private GoodListViewAdapter simpleAdapter;
	private String Order="";
	/**
	 * Paging state kept as strings because it is pasted straight into request parameters;
	 * freshflag "1" marks a pull-to-refresh so the loading dialog is not shown.
	 */
	private String pageindex="1",pagesize="7",totalSize="",freshflag="0";
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodlist);
		NetworkListener.mListeners.add(this);
		mHandler = new Handler();
		search=(EditText) findViewById(R.id.search);
		gwc=(RelativeLayout) findViewById(R.id.future_every_gwc);
		zonghe=(RelativeLayout) findViewById(R.id.zonghe);
		R1=(RelativeLayout) findViewById(R.id.R1);
		R2=(RelativeLayout) findViewById(R.id.R2);
		zhtext=(TextView) findViewById(R.id.zhtext);
		xltext=(TextView) findViewById(R.id.xltext);
		jgtext=(TextView) findViewById(R.id.jgtext);
		line1=(TextView) findViewById(R.id.line1);
		line2=(TextView) findViewById(R.id.line2);
		line3=(TextView) findViewById(R.id.line3);
		jg_up=(RadioButton) findViewById(R.id.jg_up);
		xl_up=(RadioButton) findViewById(R.id.xl_up);
		search_bn=(ImageView) findViewById(R.id.search_bn);
		back=(RelativeLayout) findViewById(R.id.back);
		sort=(RelativeLayout) findViewById(R.id.sort);
		search_big=(ImageView) findViewById(R.id.search_big);
		ungoodalert=(TextView) findViewById(R.id.ungoodalert);
		text=(TextView) findViewById(R.id.future_every_text);
		text1=(TextView) findViewById(R.id.future_every_text1);
		back.setOnClickListener(this);
		search_bn.setOnClickListener(this);
		sort.setOnClickListener(this);
		R1.setOnClickListener(this);
		R2.setOnClickListener(this);
		zonghe.setOnClickListener(this);
		gwc.setOnClickListener(this);
		search.setOnEditorActionListener(this);
		// Keys are read with getString and then compared with equals, so the launching intent must
		// supply sorid and activeid.
		Bundle bundle=this.getIntent().getExtras();
		search_content=bundle.getString("search_content");
		sorid=bundle.getString("sorid");
		activeid=bundle.getString("activeid");
		// 新建Map
		Map<String, Object> map = new HashMap<String, Object>();
		// The two conditions are exact opposites, so exactly one of the two list tasks starts
		// here.
		if(sorid.equals("")&&activeid.equals(""))
		{
			search.setText(search_content);
			getgoodsnamelist=new GetGoodsNameListTask();
			getgoodsnamelist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		if(!sorid.equals("")||!activeid.equals(""))
		{
			getonlineshoplist=new getOnlineShopList();
			getonlineshoplist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		listview = (XListView) findViewById(R.id.search_listview);
		// The list stays hidden until a task returns at least one item; until then reflashView may
		// show the empty-result image and alert instead.
		listview.setVisibility(View.GONE);
		listview.setPullLoadEnable(true);
		// The XListView listener drives onRefresh and onLoadMore below.
		listview.setXListViewListener(this, 11);
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
		    	// Row positions from the list view are one ahead of listItems, so the row's data
		    	// is at position minus one; the product id goes to the detail screen under the key
		    	// "id".
		    	String proid = (String) listItems.get(position-1).get("proid");//选中行
		    	Intent intent=new Intent(Goodlist.this, Gooddetail.class);
        		intent.putExtra("id", proid);
        		LogUtil.i("proid", proid);
        		startActivity(intent);
			}
	    });
		//生成适配器simpleAdapter
	    simpleAdapter = new GoodListViewAdapter(listItems, this);
	    //为listview设置适配器
	    listview.setAdapter(simpleAdapter);
	}
/******************************监听事件****************************************/
	@Override
	public void onClick(View v)
	{
		// Each sort header highlights itself, greys the other two, resets paging to page 1 and
		// reruns the current query through order(); since page 1 clears listItems, the list is
		// replaced rather than appended.
		switch(v.getId())
		{
		case R.id.zonghe:
			zhtext.setTextColor(getResources().getColor(R.color.orange_f4982b));
			line1.setBackgroundColor(getResources().getColor(R.color.orange_f4982b));
			
			xltext.setTextColor(getResources().getColor(R.color.grey_888888));
			line2.setBackgroundColor(getResources().getColor(R.color.grey_888888));
			
			jgtext.setTextColor(getResources().getColor(R.color.grey_888888));
			line3.setBackgroundColor(getResources().getColor(R.color.grey_888888));
			
			xl_up.setButtonDrawable(R.drawable.up_hei);
			jg_up.setButtonDrawable(R.drawable.up_hei);
			// The combined option sends an empty Order and resets both arrow icons.
			Order="";
			pageindex="1";
			pagesize="7";
			order();
			break;
		case R.id.R1:
			xltext.setTextColor(getResources().getColor(R.color.orange_f4982b));
			line2.setBackgroundColor(getResources().getColor(R.color.orange_f4982b));
			
			zhtext.setTextColor(getResources().getColor(R.color.grey_888888));
			line1.setBackgroundColor(getResources().getColor(R.color.grey_888888));
			
			jgtext.setTextColor(getResources().getColor(R.color.grey_888888));
			line3.setBackgroundColor(getResources().getColor(R.color.grey_888888));
			jg_up.setButtonDrawable(R.drawable.up_hei);
			// Repeated taps alternate the sales order: first tap sends "02" with the up icon, next
			// sends "01" with the down icon, and so on; the price arrow is reset to its neutral
			// icon.
			if(saledown)
			{
				xl_up.setButtonDrawable(R.drawable.up_lv);
				saledown=false;
				Order="02";
			}
			else
			{
				xl_up.setButtonDrawable(R.drawable.down_lv);
				saledown=true;
				Order="01";
			}
			pageindex="1";
			pagesize="7";
			order();
			break;
		case R.id.R2:
			jgtext.setTextColor(getResources().getColor(R.color.orange_f4982b));
			line3.setBackgroundColor(getResources().getColor(R.color.orange_f4982b));
			
			xltext.setTextColor(getResources().getColor(R.color.grey_888888));
			line2.setBackgroundColor(getResources().getColor(R.color.grey_888888));
			
			zhtext.setTextColor(getResources().getColor(R.color.grey_888888));
			line1.setBackgroundColor(getResources().getColor(R.color.grey_888888));
			
			xl_up.setButtonDrawable(R.drawable.up_hei);
			// Same alternation for price: first tap "04", next "03"; the sales arrow is reset.
			if(pricedown)
			{
				jg_up.setButtonDrawable(R.drawable.up_lv);
				pricedown=false;
				Order="04";
			}
			else
			{
				jg_up.setButtonDrawable(R.drawable.down_lv);
				pricedown=true;
				Order="03";
			}
			pageindex="1";
			pagesize="7";
			order();
			break;
		// The search is started before sorid and activeid are cleared; clearing them makes later
		// sorts, refreshes and page loads in order() stay on keyword search.
		case R.id.search_bn:
			search_content=search.getText().toString();
			pageindex="1";
			getgoodsnamelist=new GetGoodsNameListTask();
			getgoodsnamelist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			sorid="";
			activeid="";
			break;
		case R.id.sort:
			Intent intent1 = new Intent(Goodlist.this,FutureLife_Spfl.class);
			startActivity(intent1);
			break;
		case R.id.future_every_gwc:
			Intent intent3 = new Intent(Goodlist.this, FutureLife_Gwc.class);
			startActivity(intent3);
			break;
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * An editor action arrives either with a null event (soft keyboard action) or as key down and
	 * key up; acting only on null or ACTION_DOWN runs the search once per press.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			doWhichOperation(actionId);
		}
		LogUtil.e("BALLACK", "event: "+event);
		LogUtil.e("BALLACK", "v.getImeActionId(): "+v.getImeActionId());
		LogUtil.e("BALLACK", "v.getImeOptions(): "+v.getImeOptions());
		LogUtil.e("BALLACK", "----------------------------------------------");
		// Returning true consumes the action so the default editor handling does not also run.
		return true;
	}
	
	/**
	 * Unspecified and done actions both do exactly what the search button does; any other action
	 * id is ignored.
	 */
	private void doWhichOperation(int actionId) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_UNSPECIFIED: {
			search_content=search.getText().toString();
			pageindex="1";
			getgoodsnamelist=new GetGoodsNameListTask();
			getgoodsnamelist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			sorid="";
			activeid="";
			break;
		}
		case EditorInfo.IME_ACTION_DONE: {
			search_content=search.getText().toString();
			pageindex="1";
			getgoodsnamelist=new GetGoodsNameListTask();
			getgoodsnamelist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			sorid="";
			activeid="";
			break;
		}
		}
	}
	
	/**
	 * Reruns whichever request matches the current sorid and activeid, using the current Order and
	 * paging fields, so callers set those fields first.
	 */
	public void order()
	{
		if(sorid.equals("")&&activeid.equals(""))
		{
			getgoodsnamelist=new GetGoodsNameListTask();
			getgoodsnamelist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		if(!sorid.equals("")||!activeid.equals(""))
		{
			getonlineshoplist=new getOnlineShopList();
			getonlineshoplist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	public void onRefresh()
	{
		pageindex="1";
		pagesize="7";
		// freshflag makes the next task's onPreExecute skip the loading dialog; the task's
		// doInBackground sets it back to "0".
		freshflag="1";
		order();
		// The refresh and load-more indicators are stopped after a fixed two seconds, whether or
		// not the request has finished.
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Advances the page or reports that there is no more data, then stops the indicators after two
	 * seconds.
	 */
	@Override
	public void onLoadMore()
	{
		queryMoreNews();
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				onLoad();
			}
		}, 2000);
	}

	//判断上拉刷新是否有数据
	private void queryMoreNews()
	{
		// totalSize comes from the last list response; when the list already holds that many rows
		// no request is made. Example with pagesize 7 and totalSize 20: pages give 7, 14, then 20
		// rows, and the next pull shows the no-more-data toast.
		if(Integer.parseInt(totalSize)==listItems.size())
		{
			onLoad();
			Toastutil.makeText(Goodlist.this, "没有更多数据了");
		}
		else
		{
			// Page "1" becomes "2" and so on; because reflashView clears only on page "1", later
			// pages are appended to listItems.
			int poange=Integer.parseInt(pageindex);
			poange=poange+1;
			pageindex=Integer.toString(poange);
			order();
		}
	}

	/**
	 * Ends both the pull-down and pull-up animations of the list.
	 */
	protected void onLoad()
	{
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	/******************************网络监听事件****************************************/
	@Override
	public void onNetChange(boolean isNetConnected)
	{
        // Only a lost connection is recorded in the application-wide flag; a restored connection
        // is not written back here.
        if (!isNetConnected)
        {
            NTSMKApplication.mNetWorkState = false;
        }
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to the foreground, for example after leaving the cart screen, so
		// the badge reflects the server's count.
		GoodsTotalNum=new getGoodsTotalNum();
		GoodsTotalNum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters from the static listener list added to in onCreate so the destroyed activity
		// is no longer notified or held there.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
/******************************查询购物车商品总数****************************************/
    public class getGoodsTotalNum extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * uuid and ticket are copied from ConstantUtils when the task object is created, not when
		 * it runs.
		 */
		String params="",resultString="",methodName="",uuid=ConstantUtils.UUID,ticket=ConstantUtils.TICKET,count;
		@Override
		protected Boolean doInBackground(String... arg0)
		{
			try
			{
			   methodName="getGoodsTotalNum";
			   // Hand-built JSON-style parameter string with unquoted keys, passed to
			   // CallService.MallService1 along with the method name.
			   params="{uuid:\""+uuid+"\",ticket:\""+ticket+"\",diff:\"01\"}";
			   resultString= CallService.MallService1(methodName, params);
			   LogUtil.i("resultstring", resultString);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				try
				{
					JSONObject job = new JSONObject(resultString);
					String rescode=job.getString("rescode");
					if(rescode.equals("1"))
					{
						JSONArray array = new JSONArray(job.getString("dataList"));
						// Every element's count overwrites ConstantUtils.AMOUNT, so with several
						// elements the last one wins; empty or "null" counts store 0.
						for(int i=0;i<array.length();i++)
						{
							count=array.getJSONObject(i).getString("count");
							if(!count.equals("")&&count!=null&&!count.equals("null"))
							{
								ConstantUtils.AMOUNT=Integer.parseInt(count);
							}
							else
							{
								ConstantUtils.AMOUNT=0;
							}
						}
					}
					else if(rescode.equals("0"))
					{
						Toastutil.makeText(Goodlist.this, "查询异常");
					}
					else if(rescode.equals("2"))
					{
						// rescode "2" clears the count; "3" calls cxdl() from the base activity;
						// any other code leaves AMOUNT unchanged.
						ConstantUtils.AMOUNT=0;
					}
					else if(rescode.equals("3"))
					{
						cxdl();
					}
					// Badge rule: counts up to 99 show the number with text1 hidden; above 99 show
					// "99" with text1 visible. Example: 150 gives "99" plus text1, 5 gives "5"; 0
					// hides both.
					if(ConstantUtils.AMOUNT>0)
	    			{
	    				LogUtil.i("AMOUNT", ""+ConstantUtils.AMOUNT+"");
	    				text.setVisibility(View.VISIBLE);
						text.setText(Integer.toString(ConstantUtils.AMOUNT));
						text1.setVisibility(View.GONE);
						if(ConstantUtils.AMOUNT>99)
						{
							text.setText("99");
							text1.setVisibility(View.VISIBLE);
						}
	    			}
	    			else
	    			{
	    				text.setVisibility(View.GONE);
	    				text1.setVisibility(View.GONE);
	    			}
				}
				catch (Exception e)
				{
			    	e.printStackTrace();
				}
				
			}
			else 
			{
				Toastutil.makeText(Goodlist.this,"网络异常，请检查网络设置");
			}
		}
	}
	
	/**
	 * Loads goods for a category id or activity id, with the current sort order and page; one page
	 * is pageSize rows.
	 */
	public class getOnlineShopList extends AsyncTask<String, Void, Boolean>
	{
		String params="",resultString="",methodName="";
		private String showStr="加载中...";
		@Override
        protected void onPreExecute()
		{
			// The progress dialog is shared by both list tasks and created once; each onPreExecute
			// replaces the cancel listener so cancelling stops this kind of task through the
			// getonlineshoplist field.
			if(cusproDialog==null)
            {
				cusproDialog=new CustomProgressDialog(Goodlist.this, showStr);
            }
            cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                	getonlineshoplist.cancel(true);
                }
            });
			// The dialog is shown only for a first-page load that is not a pull-to-refresh;
			// load-more and refresh rely on the list's own indicators.
			if (!cusproDialog.isShowing()&&pageindex.equals("1")&&!freshflag.equals("1"))
        	{
        		try
        		{
        			cusproDialog.show();
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
            super.onPreExecute();
        }
		
		@Override
		protected Boolean doInBackground(String... arg0)
		{
			try
			{
				// Runs on the background thread, so the reset happens after onPreExecute has
				// already read the flag.
				freshflag="0";
				methodName="getOnlineShopList";
			    // Values are inserted unescaped between quotes.
			    params="{sorId:\""+sorid+"\",activeId:\""+activeid+"\",Order:\""+Order+"\",pageIndex:\""+pageindex+"\",pageSize:\""+pagesize+"\"}";
			    LogUtil.i("params", params);
			    resultString= CallService.MallService1(methodName, params);
			    LogUtil.i("resultstring", resultString);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				try
				{
					JSONObject job = new JSONObject(resultString);
					String rescode=job.getString("rescode");
					// totalSize is read before the rescode branch, so a response missing it
					// throws, the exception is caught and listItems is left as it was;
					// queryMoreNews compares against this value.
					totalSize=job.getString("totalSize");
					LogUtil.i("totalSize", ""+totalSize+"");
					if(rescode.equals("1"))
					{
						JSONArray array = new JSONArray(job.getString("dataList"));
						LogUtil.i("返回list：", ""+array+"");
						reflashView(array);
					}
					else if(rescode.equals("0"))
					{
						Toastutil.makeText(Goodlist.this, "商品列表信息查询异常");
					}
					else if(rescode.equals("2"))
					{
						Toastutil.makeText(Goodlist.this, "商品描述异常");
					}
					else if(rescode.equals("3"))
					{
						Toastutil.makeText(Goodlist.this, "商品列表为空");
					}
				}
				catch (Exception e)
				{
			    	e.printStackTrace();
				}
				
			}
			else 
			{
				Toastutil.makeText(Goodlist.this,"网络异常，请检查网络设置");
			}
			// Dismissal sits outside the try so the dialog closes on network failure, error codes
			// and parse errors alike.
			if (cusproDialog != null && cusproDialog.isShowing())
        	{
        		try
	        	{
					cusproDialog.dismiss();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
        	}
		}
		
		/**
		 * Page "1" replaces listItems, later pages append; each row becomes a map with proid,
		 * proname, spms, businessname, price, saleprice and image keys read by
		 * GoodListViewAdapter.
		 */
		private void reflashView(JSONArray job)
		{
			try
			{
				if(pageindex.equals("1"))
				{
					listItems.clear();
				}
				for(int i=0;i<job.length();i++)
				{
					String proname=job.getJSONObject(i).getString("proname");
					String proid=job.getJSONObject(i).getString("id");
					String price=job.getJSONObject(i).getString("price");
					String saleprice=job.getJSONObject(i).getString("saleprice");
					String pronum=job.getJSONObject(i).getString("pronum");
					String salenum=job.getJSONObject(i).getString("salenum");
					String businessname=job.getJSONObject(i).getString("businessname");
					String type_img=job.getJSONObject(i).getString("type_img");
					// The server returns a relative image path; replacing its known prefix turns
					// it into an absolute address the image loader can fetch, and other paths are
					// left unchanged.
					type_img=type_img.replace("/NTSMKAPP/roots/commons/pelletia/", "http://www.shop.example/NTSMKAPP/roots/commons/pelletia/");
					LogUtil.i("proname", ""+proname+"");
					LogUtil.i("price", ""+price+"");
					LogUtil.i("saleprice", ""+saleprice+"");
					LogUtil.i("proid", ""+proid+"");
					Map<String, Object> map = new HashMap<String, Object>();
		    		map.put("proid", proid);
		    		map.put("proname", proname);
		    		map.put("spms", "商品活動");
		    		map.put("businessname", businessname);
		    		// "", "null", "0", "0.0" and "0.00" become an empty price, which the adapter
		    		// treats as no price; other values are parsed and reformatted to two decimals,
		    		// e.g. "12.5" becomes "12.50".
		    		if(price.equals("")||price==null||price.equals("null")||price.equals("0.00")||price.equals("0")||price.equals("0.0"))
		    		{
		    			map.put("price", "");
		    		}
		    		else
		    		{
		    			double price1=Double.parseDouble(price);
						map.put("price", new Formatter().format("%.2f", price1).toString());
		    		}
		    		if(saleprice.equals("")||saleprice==null||saleprice.equals("null")||saleprice.equals("0.00")||saleprice.equals("0")||saleprice.equals("0.0"))
		    		{
		    			map.put("saleprice", "");
		    		}
		    		else
		    		{
		    			double saleprice1=Double.parseDouble(saleprice);
						map.put("saleprice", new Formatter().format("%.2f", saleprice1).toString());
		    		}
		    		map.put("image", type_img);
		    		listItems.add(map);
				}
				// With no rows at all the empty image and alert are shown; any row makes the list
				// visible and hides them.
				if(listItems.size()==0)
				{
					search_big.setVisibility(View.VISIBLE);
					ungoodalert.setVisibility(View.VISIBLE);
				}
				else
				{
					listview.setVisibility(View.VISIBLE);
					listview.setFooterDividersEnabled(false);
					search_big.setVisibility(View.GONE);
					ungoodalert.setVisibility(View.GONE);
				}
				simpleAdapter.notifyDataSetChanged();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}	
		}
	}
	/******************************搜索商品信息****************************************/
	public class GetGoodsNameListTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Same flow as getOnlineShopList but searches by product name typed in the search box.
		 */
		String params="",resultString="",methodName="";
		private String showStr="加载中...";
		@Override
        protected void onPreExecute()
		{
			if(cusproDialog==null)
            {
				cusproDialog=new CustomProgressDialog(Goodlist.this, showStr);
            }
            cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                	getgoodsnamelist.cancel(true);
                }
            });
			if (!cusproDialog.isShowing()&&pageindex.equals("1")&&!freshflag.equals("1"))
        	{
        		try
        		{
        			cusproDialog.show();
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
            super.onPreExecute();
        }
		
		@Override
		protected Boolean doInBackground(String... arg0)
		{
			try
			{
				freshflag="0";
				methodName="getGoodsNameList";
			    // The search text is escaped for backslashes first and quotes second, so a typed
			    // a"b is sent as a\"b; reversing the order would double the backslashes added for
			    // quotes.
			    params="{proName:\""+search.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"")+"\",pageIndex:\""+pageindex+"\",pageSize:\""+pagesize+"\",Order:\""+Order+"\"}";
			    LogUtil.i("params", params);
			    resultString= CallService.MallService1(methodName, params);
			    LogUtil.i("resultstring", resultString);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				try
				{
					JSONObject job = new JSONObject(resultString);
					String rescode=job.getString("rescode");
					// As in getOnlineShopList, a missing totalSize aborts parsing; only rescode
					// "1" fills the list and "0" shows a toast.
					totalSize=job.getString("totalSize");
					LogUtil.i("totalSize", ""+totalSize+"");
					if(rescode.equals("1"))
					{
						JSONArray array = new JSONArray(job.getString("dataList"));
						LogUtil.i("返回list：", ""+array+"");
						reflashView(array);
					}
					else if(rescode.equals("0"))
					{
						Toastutil.makeText(Goodlist.this, "商品名称模糊查询异常");
					}
				}
				catch (Exception e)
				{
			    	e.printStackTrace();
				}
				
			}
			else 
			{
				Toastutil.makeText(Goodlist.this,"网络异常，请检查网络设置");
			}
			if (cusproDialog != null && cusproDialog.isShowing())
        	{
        		try
	        	{
					cusproDialog.dismiss();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
        	}
		}
		
		/**
		 * Same row building as getOnlineShopList.reflashView, minus the pronum and salenum fields:
		 * page "1" clears, price and sale price are normalized the same way, and the empty-result
		 * views are toggled.
		 */
		private void reflashView(JSONArray job)
		{
			try
			{
				if(pageindex.equals("1"))
				{
					listItems.clear();
				}
				for(int i=0;i<job.length();i++)
				{
					String proname=job.getJSONObject(i).getString("proname");
					String proid=job.getJSONObject(i).getString("id");
					String price=job.getJSONObject(i).getString("price");
					String saleprice=job.getJSONObject(i).getString("saleprice");
					String businessname=job.getJSONObject(i).getString("businessname");
					String type_img=job.getJSONObject(i).getString("type_img");
					type_img=type_img.replace("/NTSMKAPP/roots/commons/pelletia/", "http://www.shop.example/NTSMKAPP/roots/commons/pelletia/");
					LogUtil.i("proname", ""+proname+"");
					LogUtil.i("price", ""+price+"");
					LogUtil.i("saleprice", ""+saleprice+"");
					LogUtil.i("proid", ""+proid+"");
					Map<String, Object> map = new HashMap<String, Object>();
		    		map.put("proid", proid);
		    		map.put("businessname", businessname);
		    		map.put("proname", proname);
		    		map.put("spms", "商品活動");
		    		if(price.equals("")||price==null||price.equals("null")||price.equals("0.00")||price.equals("0")||price.equals("0.0"))
		    		{
		    			map.put("price", "");
		    		}
		    		else
		    		{
		    			double price1=Double.parseDouble(price);
						map.put("price", new Formatter().format("%.2f", price1).toString());
		    		}
		    		if(saleprice.equals("")||saleprice==null||saleprice.equals("null")||saleprice.equals("0.00")||saleprice.equals("0")||saleprice.equals("0.0"))
		    		{
		    			map.put("saleprice", "");
		    		}
		    		else
		    		{
		    			double saleprice1=Double.parseDouble(saleprice);
						map.put("saleprice", new Formatter().format("%.2f", saleprice1).toString());
		    		}
		    		map.put("image", type_img);
		    		listItems.add(map);
				}
				if(listItems.size()==0)
				{
					search_big.setVisibility(View.VISIBLE);
					ungoodalert.setVisibility(View.VISIBLE);
				}
				else
				{
					listview.setVisibility(View.VISIBLE);
					listview.setFooterDividersEnabled(false);
					search_big.setVisibility(View.GONE);
					ungoodalert.setVisibility(View.GONE);
				}
				simpleAdapter.notifyDataSetChanged();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}	
		}
	}
/********************************加入购物车*******************************************/
	public class insertCarGoods extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * The activity's proid is copied at construction, so the request uses the id set by the
		 * tap that created this task.
		 */
		String params="",resultString="",methodName="",uuid=ConstantUtils.UUID,ticket=ConstantUtils.TICKET,proid=Goodlist.this.proid;
		@Override
		protected Boolean doInBackground(String... arg0)
		{
			try
			{
			   methodName="insertCarGoods";
			   // Always asks the server to add a quantity of one.
			   params="{uuid:\""+uuid+"\",ticket:\""+ticket+"\",diff:\"01\",count:\"1\",proid:\""+proid+"\"}";
			   resultString= CallService.MallService1(methodName, params);
			   LogUtil.i("resultstring", resultString);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				try
				{
					JSONObject job = new JSONObject(resultString);
					String rescode=job.getString("rescode");
					LogUtil.i("rescode", rescode);
					if(rescode.equals("1"))
					{
						Toastutil.makeText(Goodlist.this, "商品加入购物车成功");
						// On success the local count is incremented without querying the server;
						// e.g. 99 becomes 100 and the badge shows "99" with text1 visible, while
						// onResume later reloads the real total.
						int a=ConstantUtils.AMOUNT;
						a++;
						text.setVisibility(View.VISIBLE);
						if(a>99)
						{
	        				text.setText("99");
	        				text1.setVisibility(View.VISIBLE);
	        			}
						else
						{
							text.setText(Integer.toString(a));
						}
						LogUtil.i("a", a+"");
						ConstantUtils.AMOUNT=a;
					}
					else if(rescode.equals("0"))
					{
						Toastutil.makeText(Goodlist.this, "商品加入购物车异常");
					}
					else if(rescode.equals("2"))
					{
						cxdl();
					}
				}
				catch (Exception e)
				{
			    	e.printStackTrace();
				}
				
			}
			else 
			{
				Toastutil.makeText(Goodlist.this,"网络异常，请检查网络设置");
			}
		}
	}
/********************************listview数据分配器*******************************************/
	public class GoodListViewAdapter extends BaseAdapter
	{
    	/**
    	 * Holds the same list object as listItems, so notifyDataSetChanged on the activity's list
    	 * is enough to refresh rows.
    	 */
    	private List<Map<String, Object>> data;
		private Context context;
		/**
		 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			TextView proname, spms, businessname,future_listitem_line;
			TextView price;
			TextView saleprice;
			ImageView image,gouwuche;
		}

		public GoodListViewAdapter(List<Map<String, Object>> data,Context context)
		{
			this.data = data;
			this.context = context;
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
			// Row ids are just positions; no stable ids are provided.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			Map<String, Object> currentItem = data.get(position);
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its holder stored; otherwise the stored holder is reused.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(context).inflate(R.layout.future_listview_item, null);
				holder=new ViewHolder();
				holder.proname=(TextView) convertView.findViewById(R.id.future_listitem_spmc);
				holder.businessname=(TextView) convertView.findViewById(R.id.future_listitem_spms);
				holder.future_listitem_line=(TextView) convertView.findViewById(R.id.future_listitem_line);
				holder.price=(TextView) convertView.findViewById(R.id.future_listitem_yj);
				holder.saleprice=(TextView) convertView.findViewById(R.id.future_listitem_sj);
				holder.image=(ImageView) convertView.findViewById(R.id.future_listitem_img);
				holder.gouwuche=(ImageView) convertView.findViewById(R.id.future_listitem_gwc);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.proname.setText(currentItem.get("proname").toString());
			holder.businessname.setText(currentItem.get("businessname").toString());//加载业务名称
			// With a sale price, the view held in price shows the sale price and the view held in
			// saleprice shows the list price, and the divider line is visible; without one, only
			// the list price shows and the divider is hidden.
			if(!currentItem.get("saleprice").toString().equals(""))
			{
				holder.price.setText("￥"+currentItem.get("saleprice").toString());
				holder.saleprice.setText("￥"+currentItem.get("price").toString());
				holder.price.setVisibility(View.VISIBLE);
				holder.saleprice.setVisibility(View.VISIBLE);
				holder.future_listitem_line.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.saleprice.setText("￥"+currentItem.get("price").toString());
				holder.price.setVisibility(View.GONE);
				holder.saleprice.setVisibility(View.VISIBLE);
				holder.future_listitem_line.setVisibility(View.GONE);
			}
			String uri=currentItem.get("image").toString();
			// Empty image paths show the local placeholder; otherwise the image is loaded with
			// memory and disk caching and the same placeholder for empty or failed loads.
			if(uri.equals(""))
			{
				holder.image.setImageResource(R.drawable.sptpwjz);
			}
			else if(!uri.equals(""))
			{
				DisplayImageOptions options=new DisplayImageOptions.Builder().//使用DisplayImageOptions.Builder()创建DisplayImageOptions
				cacheInMemory().//设置下载的图片是否缓存在内存中
				cacheOnDisc().//设置下载的图片是否缓存在SD卡中
				showImageForEmptyUri(R.drawable.sptpwjz)
				.showImageOnFail(R.drawable.sptpwjz).build();
				ImageLoader imgloader = ImageLoader.getInstance();
				imgloader.displayImage(uri, holder.image,options);
			}
			// A new listener is set on every bind so a recycled row's cart icon uses the current
			// position, not the one it was first built for.
			holder.gouwuche.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// proid is a field on the activity; insertCarGoods copies it when it is
                	// created, so each tap sends its own row's id.
                	proid=data.get(position).get("proid").toString();
                	LogUtil.i("proid", proid);
                	insertCarGoods=new insertCarGoods();
                	insertCarGoods.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
			return convertView;
		}
	}
}
