/*
 * Shows one product's details, lets the user pick a quantity and add it to a cart, and keeps a
 * cart-count badge up to date. onCreate reads the product id from the launching intent and starts
 * GetOnlineShopListById. That task calls the mall service in the background, then fills in the
 * name, shop, prices, summary, picture and HTML description on the UI thread. Each time the screen
 * resumes, getGoodsTotalNum stores the server's cart count in the shared ConstantUtils.AMOUNT and
 * redraws the badge. The add button runs insertCarGoods with the quantity field's value and, on
 * success, adds that quantity to ConstantUtils.AMOUNT.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.Formatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All clicks go through onClick. The tasks are inner classes, so they read proid, the views and
 * customdialog straight from the activity.
 */
public class Gooddetail extends BaseActivity implements View.OnClickListener{
	private RelativeLayout back,gwc;
	private TextView title,businessname1,sp_cxj,sp_yj,sp_js;
	private TextView text,text1;
	private Button in_gwc;
	private WebView webview;
	private GetOnlineShopListById getOnlineShopListById;
	private insertCarGoods insertCarGoods;
	/**
	 * proid is set in onCreate before any task starts, and both the detail request and the
	 * add-to-cart request read it.
	 */
	private String proid,content_id;
	private TextView amount_text,sp_name;
	private ImageView decrease,increase,detailpic;
	private getGoodsTotalNum GoodsTotalNum;
	private CustomProgressDialog customdialog;
	private RelativeLayout sp_re2;
	/**
	 * Re-read from amount_text at the start of every click, so the text on screen is the real
	 * quantity.
	 */
	private int amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gooddetail);
		
		// The launching intent must carry an "id" extra; the value goes into the request text
		// unchanged.
		proid = getIntent().getExtras().getString("id");//获取传递过来的商品ID
		
		back = (RelativeLayout)findViewById(R.id.future_back);//返回
		title = (TextView)findViewById(R.id.future_title);
		
		text = (TextView)findViewById(R.id.future_every_text);
		text1 = (TextView)findViewById(R.id.future_every_text1);
		in_gwc = (Button)findViewById(R.id.in_gwc);
		sp_name = (TextView)findViewById(R.id.sp_name);
		businessname1 = (TextView)findViewById(R.id.businessname);	
		gwc = (RelativeLayout)findViewById(R.id.future_every_gwc);//购物车
		webview = (WebView) findViewById(R.id.webview);
		amount_text = (TextView) findViewById(R.id.amount_text);
	    decrease = (ImageView) findViewById(R.id.decrease);
		increase = (ImageView) findViewById(R.id.increase);
        detailpic = (ImageView) findViewById(R.id.detailpic);
     
        sp_cxj = (TextView) findViewById(R.id.sp_cxj);
        sp_yj = (TextView) findViewById(R.id.sp_yj);
        sp_re2 = (RelativeLayout) findViewById(R.id.sp_re2);
        sp_js = (TextView) findViewById(R.id.sp_js);
        
		back.setOnClickListener(this);
		decrease.setOnClickListener(this);
		increase.setOnClickListener(this);
		in_gwc.setOnClickListener(this);
		gwc.setOnClickListener(this);//购物车
		
		title.setText("商品详情");
		
		//更改字体大小
		WebSettings webSettings = webview.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		
		getOnlineShopListById = new GetOnlineShopListById();
		// The thread-pool executor lets this request run alongside the other tasks instead of
		// queuing behind them on AsyncTask's default serial executor.
		getOnlineShopListById.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	public void onClick(View v) {
		// This runs for every click, back included, so amount_text must always hold a plain
		// integer or parseInt throws.
		amount = Integer.parseInt(amount_text.getText().toString());
		switch (v.getId()){
		case R.id.future_back:
			this.onBackPressed();
			break;
		case R.id.future_every_gwc:
			Intent intent1 = new Intent(Gooddetail.this,FutureLife_Gwc.class);
			startActivity(intent1);
			break;
		case R.id.increase:
			amount = amount+1;
			amount_text.setText(Integer.toString(amount));
			break;
		case R.id.decrease:
			// The quantity never drops below 1: at "1" a decrease click leaves it as it is, at "3"
			// it becomes "2".
			if(amount>1)
			{
				amount = amount-1;
				amount_text.setText(Integer.toString(amount));
			}
			break;
		case R.id.in_gwc:
			// A new task is created on each press because an AsyncTask instance can only be
			// executed once.
			insertCarGoods = new insertCarGoods();
			insertCarGoods.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}
	/**
	 * 获取id对应的详细信息，主要获取type_img跟txt
	 */
	public class GetOnlineShopListById extends AsyncTask<String, Void, Boolean>{
		String params="";
		String resultString="";
		String methodName="";
		String content_id;
		String title;
		String author;
		String date;
		String txt;
		String type_img;
		String spmj;
		String spyj,short_title;
		String businessname;
		private String showStr="加载中...";
		/**
		 * These fields hold the parsed response between doInBackground and onPostExecute;
		 * content_id here hides the activity's field of the same name.
		 */
		Map<String, Object> item = null;
		
		@Override
		protected void onPreExecute() {
			// One dialog is reused across runs, but its cancel listener is set again on each run.
			if (customdialog==null) {
				customdialog = new CustomProgressDialog(Gooddetail.this, showStr);
			}
			customdialog.setCancelable(true);  
			customdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
				@Override  
				public void onCancel(DialogInterface dialog) {  
					// A cancelled AsyncTask skips onPostExecute, so after a cancel no fields are
					// filled and this method does not dismiss the dialog.
					getOnlineShopListById.cancel(true);//如果点击退出的时候，退出线程  
				}  
			}); 
			if(!customdialog.isShowing())
			{
				try
				{
					customdialog.show();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "getOnlineShopListById";
				// proid is placed between quotes as-is; the keys are left unquoted in this request
				// text.
				params = "{id:\""+proid+"\"}";
				resultString = CallService.MallService1(methodName,params);

				LogUtil.i("params", params);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			// true only means the service call returned; the response is parsed and checked on the
			// UI thread in onPostExecute.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				try {
					JSONObject job = new JSONObject(resultString);
			        String rescode = job.getString("rescode");
			        // "01" is the only success code. The other listed codes each show a toast, an
			        // unlisted code shows nothing, and the dialog is dismissed below in every
			        // case.
			        if(rescode.equals("01"))
			        {
			        	// getString throws if a key is missing, which lands in the catch below and
			        	// shows the query-error toast.
			        	content_id = job.getString("content_id");
			        	title = job.getString("proname");
			        	author = job.getString("author");
			        	date = job.getString("date");
			        	txt = job.getString("txt");
			        	type_img = job.getString("type_img");
			        	spmj = job.getString("saleprice");
			        	spyj = job.getString("price");
			        	short_title = job.getString("short_title");
			        	businessname = job.getString("businessname");
			        	
			        	LogUtil.i("content_id", ""+content_id);
			        	LogUtil.i("title", ""+title);
			        	LogUtil.i("date", ""+date);
			        	LogUtil.i("txt", ""+txt);
			        	LogUtil.i("type_img", ""+type_img);
			        	LogUtil.i("spmj", ""+spmj);
			        	LogUtil.i("spyj", ""+spyj);
			        	LogUtil.i("businessname", ""+businessname);
			        	content_id = ""+content_id;
			        	sp_name.setText(title);
			        	businessname1.setText(businessname);
			        	
			        	// An empty value, the text "null" or any zero form of saleprice means
			        	// there is no sale price. In that case sp_re2 is hidden and only price is
			        	// shown, so spmj "0.00" with spyj "12.5" gives "价格：12.50". Otherwise sp_yj
			        	// shows saleprice and sp_cxj shows price, both to two decimals.
			        	if(spmj.equals("")||spmj==null||spmj.equals("null")||spmj.equals("0.00")||spmj.equals("0")||spmj.equals("0.0"))
			        	{
			        		sp_re2.setVisibility(View.GONE);
			        		sp_cxj.setText("价格："+String.valueOf(new Formatter().format("%.2f",Double.parseDouble(spyj))));
							
			        	}
			        	else{	
				        sp_re2.setVisibility(View.VISIBLE);
						sp_yj.setText("原价："+String.valueOf(new Formatter().format("%.2f",Double.parseDouble(spmj))));
						sp_cxj.setText("促销价："+String.valueOf(new Formatter().format("%.2f",Double.parseDouble(spyj))));
			        	}
			        	// An empty or "null" short title hides the summary line; otherwise the
			        	// summary line shows it.
			        	if(short_title.equals("")||short_title==null||short_title.equals("null"))
			        	{
			        		sp_js.setVisibility(View.GONE);
			        	}
			        	else{
			        		sp_js.setText(short_title);
			        	}
						// An empty image path skips the loader and shows the bundled placeholder.
						if(type_img.equals(""))//商品图片不存在
						{
							detailpic.setImageResource(R.drawable.sptpwjz);
						}
						else if(!type_img.equals(""))
						{
							// The server sends the image path without a host, so the prefix is
							// rewritten to a full address that ImageLoader can fetch.
							type_img = type_img.replace("/NTSMKAPP/roots/commons/pelletia/","http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/");
							
							// Images are cached in memory and on disk, and the placeholder also
							// covers an empty address or a failed download.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory()
							.cacheOnDisc()
							.showImageForEmptyUri(R.drawable.sptpwjz)// 设置图片URI地址为空时显示的图片
							.showImageOnFail(R.drawable.sptpwjz)// 设置图片加载出错时显示的图片
							.build();
							
							ImageLoader imgloader = ImageLoader.getInstance();
							imgloader.displayImage(type_img, detailpic, options);
						}
						// The description HTML gets the same path rewrite because it is loaded
						// with a null base URL, so relative image paths would not resolve.
						txt = txt.replace("/NTSMKAPP/roots/commons/pelletia/", "http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/");
						
						// Each img tag gets a 100% width so pictures scale to the web view; for
						// example, <img src="a"> becomes <img  width="100%"src="a">.
						txt = txt.replace("<img ", "<img  width=\"100%\"");
						webview.loadDataWithBaseURL(null, txt, "text/html", "utf-8",null);
			        }
			        else if(rescode.equals("00"))
			        {
						Toastutil.makeText(Gooddetail.this, "商品详情信息查询异常");
			        }
			        else if(rescode.equals("02"))
			        {
						Toastutil.makeText(Gooddetail.this, "商品不存在");
			        }
			        else if(rescode.equals("03"))
			        {
						Toastutil.makeText(Gooddetail.this, "商品库存不足");
			        }
			        else if(rescode.equals("04"))
			        {
						Toastutil.makeText(Gooddetail.this, "商品已下架");
			        }
			        else if(rescode.equals("05"))
			        {
						Toastutil.makeText(Gooddetail.this, "商品无详情信息");
			        }
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toastutil.makeText(Gooddetail.this, "商品详情信息查询异常");
				}
			}
			else
			{
				Toastutil.makeText(Gooddetail.this, "网络异常，请检查网络设置");
			}
			
			// The dialog is dismissed after success, a server error code, a parse failure or a
			// network failure alike.
			if(customdialog!=null&&customdialog.isShowing())
			{
				try
				{
					customdialog.dismiss();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}
	}
	public class insertCarGoods extends AsyncTask<String, Void, Boolean>{
		int count;

		@Override
		protected void onPreExecute() {
			// The count sent is whatever the quantity field shows when the task starts.
			count = Integer.parseInt(amount_text.getText().toString());
			super.onPreExecute();
		}

		String params="";
		String resultString="";
		String methodName="";
		/**
		 * uuid and ticket are copied from ConstantUtils when the task object is built, not when
		 * the request is sent.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				
				methodName = "insertCarGoods";
				// diff is always "01" and count is sent as a quoted string.
				params = "{uuid:\""+uuid+"\",ticket:\""+ticket+"\",diff:\"01\",count:\""+count+"\",proid:\""+proid+"\"}";

				resultString = CallService.MallService1(methodName,params);

				LogUtil.i("resultstring", resultString);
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
			        String rescode = job.getString("rescode");
			        LogUtil.i("rescode",""+rescode);
			        // This service reports success as "1", not "01". On success the badge is
			        // updated locally instead of being fetched again: total is AMOUNT plus count,
			        // so 97 plus 5 gives 102, which shows as "99" with text1 visible.
			        if(rescode.equals("1"))
			        {
			        	Toastutil.makeText(Gooddetail.this, "商品加入购物车成功");
			        	int total = ConstantUtils.AMOUNT + count;
			        	text.setVisibility(View.VISIBLE);
			        	text1.setVisibility(View.GONE);
			        	if(total>99)
			        	{
			        		text.setText("99");
				        	
				        	text1.setVisibility(View.VISIBLE);
			        	}
			        	else
			        	{
			        		text.setText(Integer.toString(total));
			        	}
			        	ConstantUtils.AMOUNT = total;
			        	LogUtil.i("a", ""+total);
		        		
			        }
			        else if(rescode.equals("0"))
			        {
			        	Toastutil.makeText(Gooddetail.this, "商品加入购物车异常");
			        }
			        else if(rescode.equals("2"))
			        {
			        	// Code "2" only calls the inherited cxdl().
			        	cxdl();
			        }
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toastutil.makeText(Gooddetail.this, "商品加入购物车异常");
				}
			}
			else
			{
				Toastutil.makeText(Gooddetail.this, "网络异常，请检查网络设置");
			}
			
		}
	}
	
	/**
	 * Asks the server for the cart total, stores it in ConstantUtils.AMOUNT and redraws the badge
	 * from that value.
	 */
	public class getGoodsTotalNum extends AsyncTask<String, Void, Boolean>{
		//获取购物车商品总数
		String params="";
		String resultString="";
		String methodName="";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String count;

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "getGoodsTotalNum";
				params = "{uuid:\""+uuid+"\",ticket:\""+ticket+"\",diff:\"01\"}";

				resultString = CallService.MallService1(methodName,params);

				LogUtil.i("resultstring", resultString);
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
			        String rescode = job.getString("rescode");
			        
			        if(rescode.equals("1"))
			        {
			        	// Each element overwrites AMOUNT, so the last element's count wins, and an
			        	// empty list leaves AMOUNT as it was.
			        	JSONArray array = new JSONArray(job.getString("dataList"));
			        	for(int i=0;i<array.length();i++)
			        	{
			        		count = array.getJSONObject(i).getString("count");
			        		// An empty or "null" count is stored as 0, while a non-numeric count
			        		// throws and skips the badge redraw.
			        		if(count.equals("")||count==null||count.equals("null"))
			        		{
			        			ConstantUtils.AMOUNT = 0;
			        		}
			        		else{
			        			ConstantUtils.AMOUNT = Integer.parseInt(count);
			        		}
			        	}
			        }
			        else if(rescode.equals("0"))
			        {
			        	Toastutil.makeText(Gooddetail.this, "查询异常");
			        }
			        else if(rescode.equals("2"))
			        {
			        	ConstantUtils.AMOUNT = 0;
			        }
			        else if(rescode.equals("3"))
			        {
			        	cxdl();
			        }
			        
			        // The badge is redrawn for every response code, using whatever AMOUNT now
			        // holds. For example, 150 shows "99" with text1, and 0 hides both views.
			        if(ConstantUtils.AMOUNT>0)
		            {
			        	LogUtil.i("AMOUNT",""+ConstantUtils.AMOUNT);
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
				catch(Exception e)
				{
					// A parse failure is only logged, so the badge keeps its previous state.
					e.printStackTrace();
				}
			}
			else
			{
				Toastutil.makeText(Gooddetail.this, "网络异常，请检查网络设置");
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new count task starts on every resume, so coming back from the cart screen refreshes
		// the badge.
		GoodsTotalNum = new getGoodsTotalNum();
		GoodsTotalNum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
