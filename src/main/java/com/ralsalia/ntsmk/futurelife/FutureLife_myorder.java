/*
 * Shows the user's orders as a paged list fetched from the "getOrderListPage" service and lets
 * each row start a payment, open its logistics page or confirm receipt. orderlist() starts a
 * getOrderListPage task that reads the shared fields pageindex, pagesize and zt. Its result goes
 * through reflashView, which appends one map per order to listItems, and the SimpleAdapter draws
 * those maps. Row buttons copy the row's order number and amount into the fields ddh and zfzje
 * before starting ConfirmGoodsTask or the password popup that leads to PayyzfddfsTask, so those
 * fields must be set before a task is executed. ConstantUtils.sxbz acts as a reload flag that
 * onResume checks.
 */
package com.ralsalia.ntsmk.futurelife;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsalia.ntsmk.withdraw.OnPasswordInputFinish;
import com.ralsalia.ntsmk.Kyy.kcz.CzPasswordView;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Xgzfmm;
import com.ralsalia.ntsmk.util.ActivityisClose;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.XListView;
import com.ralsalia.ntsmk.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("ShowToast")
public class FutureLife_myorder extends BaseActivity implements OnClickListener, IXListViewListener{

	private TextView future_title, qb, dzf, psz, ywc;
	private ImageView unorderimg;
	private TextView line1, line2, line3, line4;
	/**
	 * Raw "totalSize" string from the last successful list response; it stays null until a page
	 * has loaded, and queryMoreNews compares it with listItems.size() to decide whether another
	 * page exists.
	 */
	private String totalsize;
	private TextView unorderalert;
	private DisplayImageOptions options;  
	private Context context = NTSMKApplication.getInstance();
	private RelativeLayout wddd_quanbu, wddd_dzf, wddd_psz, wddd_ywc, zb;
	private RelativeLayout future_back;
	private TextView ljfk, ckwl, qrsh, dian;
	private ImageView qb_spimg1, qb_spimg2, qb_spimg3, ddzt_img;
	private ConfirmGoodsTask qrshTask;
	private PayyzfddfsTask yzfddfsTask;
	/**
	 * Per-order values shared with the background tasks. ddh and zfzje are written by the row
	 * click handlers and zfwd by the password callback, so a task always sends whatever row was
	 * clicked last.
	 */
	private String zfwd, ddh, zfzje;
	XListView listview;
	private SimpleAdapter adapter;
	/**
	 * Request parameters placed verbatim into the list request JSON; a pageindex of "1" means a
	 * fresh load, and zt is the tab's status filter, where "" means no filter.
	 */
	private String pageindex, pagesize, zt;
	/**
	 * The list task in flight; orderlist() cancels it before replacing it, so only the newest
	 * request reaches onPostExecute.
	 */
	private getOrderListPage OrderListPage;
	private Handler mHandler, mhandler, mhandler1;
	private int j = 0;
	/**
	 * Backing data for the adapter: one map per order with the keys rq, zje, num, msg, zfzt,
	 * queryURL, appjyddh, img1 to img3 and dian, filled only by reflashView.
	 */
	private List<Map<String, Object>> listItems;
	private String imaUrl[];
	private CustomProgressDialog cusproDialog;
	private CustomProgressDialog cusproDialog1;
	private CustomProgressDialog cusproDialog2;
	private String prepaySize, gaveSize, wlURL;
	private CzPasswordView pwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_myorder);
		//初始化控件
		InitView();
		ActivityisClose.getInstance().addActivity(this);

		//加载订单列表
		listview = (XListView)findViewById(R.id.listview);
		//订单列表数据刷新标志
		ConstantUtils.sxbz = "0";


		// mHandler delays the footer reset in onLoadMore.
		mHandler = new Handler();
		mhandler = new Handler();

		listItems = new ArrayList<Map<String,Object>>();
		// The first load uses the "all" filter (zt ""), page 1, seven orders per page; when
		// offline only a toast appears and the list stays empty until a tab is tapped.
		if (NTSMKApplication.mNetWorkState ==true) {
			pageindex = "1";
			pagesize = "7";
			zt = "";
			orderlist();
		} else {
			Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
		}

		//创建adapter对象
		adapter = new SimpleAdapter(this,listItems,R.layout.future_wddd_qb_listitem,
				new String[]{"rq","zje","num","msg","img1","img2","img3"},
				new int[]{R.id.qb_time, R.id.qb_je, R.id.qb_num, R.id.qb_ddzt, R.id.qb_spimg1,R.id.qb_spimg1,R.id.qb_spimg1}){
			// Lets SimpleAdapter bind the mapped text fields, then applies the row's thumbnails,
			// the extra-items marker, the click handlers and the button set chosen by the order's
			// zfzt. The handlers capture position, so they read the map of the row that was
			// clicked.
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				ljfk = (TextView)view.findViewById(R.id.qb_ljfk);
				ckwl = (TextView)view.findViewById(R.id.qb_ckwl);
				qrsh = (TextView)view.findViewById(R.id.qb_qrsh);
				qb_spimg1 = (ImageView)view.findViewById(R.id.qb_spimg1);
				qb_spimg2 = (ImageView)view.findViewById(R.id.qb_spimg2);
				qb_spimg3 = (ImageView)view.findViewById(R.id.qb_spimg3);
				ddzt_img = (ImageView)view.findViewById(R.id.qb_ddzt_img);

				dian = (TextView)view.findViewById(R.id.qb_sl);
				final TextView qb_ddzt = (TextView)view.findViewById(R.id.qb_ddzt);
				zb = (RelativeLayout)view.findViewById(R.id.zb);

				//下载图片
				String img1 = (String) listItems.get(position).get("img1");
				String img2 = (String) listItems.get(position).get("img2");
				String img3 = (String) listItems.get(position).get("img3");

				// reflashView sets "dian" to true only when an order has more than three images,
				// so the marker signals thumbnails that are not shown.
				Boolean di = (Boolean) listItems.get(position).get("dian");
				if(di.equals(true)){
					dian.setVisibility(View.VISIBLE);
				}else if(di.equals(false)){
					dian.setVisibility(View.GONE);
				}

				// An empty or failed image URI shows the sptpwjz placeholder; images are cached in
				// memory and on disc so rows rebinding while scrolling do not download again.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.showImageForEmptyUri(R.drawable.sptpwjz)
				.showImageOnFail(R.drawable.sptpwjz)
				.build();
				ImageLoader imgloader = ImageLoader.getInstance(); 

				// An empty string marks an unused thumbnail slot, and the view is hidden. For
				// example, an order with two images has img3 set to "", so only two thumbnails
				// show.
				if(img1.equals("")){
					qb_spimg1.setVisibility(View.GONE);
				}else if(!img1.equals("")){
					qb_spimg1.setVisibility(View.VISIBLE);
					imgloader.displayImage(img1, qb_spimg1, options);
				}
				if(img2.equals("")){
					qb_spimg2.setVisibility(View.GONE);
				}else if(!img2.equals("")){
					qb_spimg2.setVisibility(View.VISIBLE);
					imgloader.displayImage(img2, qb_spimg2, options);
				}
				if(img3.equals("")){
					qb_spimg3.setVisibility(View.GONE);
				}else if(!img3.equals("")){
					qb_spimg3.setVisibility(View.VISIBLE);
					imgloader.displayImage(img3, qb_spimg3, options);
				}

				// This local zt holds the row's payment status (zfzt) and shadows the field zt,
				// which is the tab filter.
				String zt = (String) listItems.get(position).get("zfzt");

				qrsh.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Stored in the field because ConfirmGoodsTask builds its request from ddh
						// when it runs.
						ddh = listItems.get(position).get("appjyddh").toString();

						//确定
						CustomDialog_IsOr.Builder builder = new CustomDialog_IsOr.Builder(FutureLife_myorder.this);
						builder.setMessage("是否确认收货？");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface arg0,
									int arg1)
							{
								// executeOnExecutor with THREAD_POOL_EXECUTOR lets this request
								// run alongside a list load instead of queueing behind it on the
								// default serial executor.
								qrshTask = new ConfirmGoodsTask();
								qrshTask .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								arg0.dismiss();
							}
						});
						//取消
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface arg0,
									int arg1)
							{
								arg0.cancel();
							}
						});
						builder.create().show();

					}
				});

				ljfk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// zfzje is the already formatted total such as "12.50"; showPopupWindow
						// parses it again and shows it in the password view, and the payment task
						// later passes it on to the success screen.
						zfzje = listItems.get(position).get("zje").toString();
						ddh = listItems.get(position).get("appjyddh").toString();
						// The anchor only supplies a window for the popup, because the popup fills
						// the screen at 0,0.
						showPopupWindow(ljfk);

					}
				});

				ckwl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// XML-escaped "&amp;" separators are turned back into "&" so the query
						// string works; an empty URL gives a "no logistics information" toast
						// instead of opening WuliuActivity.
						wlURL = listItems.get(position).get("queryURL").toString().replace("&amp;", "&");
						if (wlURL.equals("")){
							Toastutil.makeText(FutureLife_myorder.this, "暂无物流信息");
						}else{
							Intent intent = new Intent(FutureLife_myorder.this,WuliuActivity.class);
							intent.putExtra("wlURL", wlURL);
							startActivity(intent);
						}
					}
				});

				// Maps the status code to the row's actions. F0, F1 and Z2 show only the pay
				// button; Z1 shows logistics and confirm-receipt; F4 shows only logistics and
				// hides zb; F9 hides every action and greys the status. Any other code hides every
				// action but keeps the orange style.
				if(zt.equals("F0")){
					zb.setVisibility(View.VISIBLE);
					ljfk.setVisibility(View.VISIBLE);
					ckwl.setVisibility(View.GONE);
					qrsh.setVisibility(View.GONE);
					ddzt_img.setImageResource(R.drawable.ludian);
					qb_ddzt.setTextColor(getResources().getColor(R.color.orange_f4982b));
				}else if(zt.equals("Z1")){
					zb.setVisibility(View.VISIBLE);
					ljfk.setVisibility(View.GONE);
					ckwl.setVisibility(View.VISIBLE);
					qrsh.setVisibility(View.VISIBLE);
					qb_ddzt.setTextColor(getResources().getColor(R.color.orange_f4982b));
					ddzt_img.setImageResource(R.drawable.ludian);
				}else if(zt.equals("F4")){
					zb.setVisibility(View.GONE);
					ljfk.setVisibility(View.GONE);
					ckwl.setVisibility(View.VISIBLE);
					qrsh.setVisibility(View.GONE);
					qb_ddzt.setTextColor(getResources().getColor(R.color.orange_f4982b));
					ddzt_img.setImageResource(R.drawable.ludian);
				}else if(zt.equals("F9")){
					zb.setVisibility(View.GONE);
					ljfk.setVisibility(View.GONE);
					ckwl.setVisibility(View.GONE);
					qrsh.setVisibility(View.GONE);
					qb_ddzt.setTextColor(Color.rgb(141,141,141));
					ddzt_img.setImageResource(R.drawable.huidian);
				}else if(zt.equals("F1")){
					zb.setVisibility(View.VISIBLE);
					ljfk.setVisibility(View.VISIBLE);
					ckwl.setVisibility(View.GONE);
					qrsh.setVisibility(View.GONE);
					qb_ddzt.setTextColor(getResources().getColor(R.color.orange_f4982b));
					ddzt_img.setImageResource(R.drawable.ludian);
				}else if(zt.equals("Z2")){
					zb.setVisibility(View.VISIBLE);
					ljfk.setVisibility(View.VISIBLE);
					ckwl.setVisibility(View.GONE);
					qrsh.setVisibility(View.GONE);
					qb_ddzt.setTextColor(getResources().getColor(R.color.orange_f4982b));
					ddzt_img.setImageResource(R.drawable.ludian);
				}else{
					zb.setVisibility(View.GONE);
					ljfk.setVisibility(View.GONE);
					ckwl.setVisibility(View.GONE);
					qrsh.setVisibility(View.GONE);
					qb_ddzt.setTextColor(getResources().getColor(R.color.orange_f4982b));
					ddzt_img.setImageResource(R.drawable.ludian);
				}
				return view;
			}

		};

		//点击订单进入订单详情（列表第0项为头部）
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The list's header takes position 0, so the order index is one less: a tap at
				// position 3 opens listItems.get(2).
				if(arg2>0){
					String sum = (String) listItems.get(arg2-1).get("num");
					String ddh = (String) listItems.get(arg2-1).get("appjyddh");
					String URL = listItems.get(arg2-1).get("queryURL").toString().replace("&amp;", "&");
					Intent intent = new Intent(FutureLife_myorder.this, FutureLife_Order_Detail.class);
					intent.putExtra("sum", sum);
					intent.putExtra("ddh", ddh);
					intent.putExtra("queryURL", URL);
					LogUtil.i("sum", sum);
					LogUtil.i("ddh", ddh);
					LogUtil.i("queryURL", URL);
					startActivity(intent);
				}
			}
		});



		// The adapter is attached before any response can arrive, so notifyDataSetChanged in
		// reflashView always has a list to update.
		listview.setAdapter(adapter);

		// Pull-to-refresh is turned off, which is why onRefresh is empty; paging happens only
		// through the load-more footer, which calls onLoadMore.
		listview.setXListViewListener(this,11);
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(true);
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);//去除拉到底部后显示蓝色的阴影


	}

	/**
	 * 初始化控件
	 */
	public void InitView(){

		// Looks up the header and the four status tabs (all, F0, Z1, F4) with their underline
		// views; the tab and back clicks go to this activity's onClick.
		future_title = (TextView)findViewById(R.id.future_title);
		future_title.setText("我的订单");
		future_back = (RelativeLayout)findViewById(R.id.future_back);
		qb = (TextView)findViewById(R.id.qb);
		dzf = (TextView)findViewById(R.id.dzf);
		psz = (TextView)findViewById(R.id.psz);
		ywc = (TextView)findViewById(R.id.ywc);
		line1 = (TextView)findViewById(R.id.line1);
		line2 = (TextView)findViewById(R.id.line2);
		line3 = (TextView)findViewById(R.id.line3);
		line4 = (TextView)findViewById(R.id.line4);


		future_back.setOnClickListener(this);

		wddd_quanbu = (RelativeLayout)findViewById(R.id.wddd_quanbu);
		wddd_dzf = (RelativeLayout)findViewById(R.id.wddd_dzf);
		wddd_psz = (RelativeLayout)findViewById(R.id.wddd_psz);
		wddd_ywc = (RelativeLayout)findViewById(R.id.wddd_ywc);
		unorderimg = (ImageView)findViewById(R.id.unorderimg);
		unorderalert = (TextView)findViewById(R.id.unorderalert);

		wddd_quanbu.setOnClickListener(this);
		wddd_dzf.setOnClickListener(this);
		wddd_psz.setOnClickListener(this);
		wddd_ywc.setOnClickListener(this);

	}



	/**
	 * 返回按钮和订单选项卡的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each tab colours only its own label and underline orange and greys the other three,
		// clears the loaded orders, and reloads page 1 with its filter: all uses "", dzf uses F0,
		// psz uses Z1 and ywc uses F4. Clearing first matters because reflashView appends rather
		// than replaces.
		switch (v.getId()) {
		case R.id.future_back:
			onBackPressed();

			break;
		case R.id.wddd_dzf:
			qb.setTextColor(Color.rgb(141,141,141));
			line1.setBackgroundColor(Color.rgb(141,141,141));
			dzf.setTextColor(getResources().getColor(R.color.orange_f4982b));
			line2.setBackgroundColor(getResources().getColor(R.color.orange_f4982b));
			psz.setTextColor(Color.rgb(141,141,141));
			line3.setBackgroundColor(Color.rgb(141,141,141));
			ywc.setTextColor(Color.rgb(141,141,141));
			line4.setBackgroundColor(Color.rgb(141,141,141));
			//每次切换选项卡都把当前页面清零
			listItems.clear();
			adapter.notifyDataSetChanged();//更新到界面上
			if (NTSMKApplication.mNetWorkState ==true) {
				pageindex = "1";
				pagesize = "7";
				zt = "F0";
				orderlist();
			} else {
				Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
			}
			break;
		case R.id.wddd_psz:
			qb.setTextColor(Color.rgb(141,141,141));
			line1.setBackgroundColor(Color.rgb(141,141,141));
			dzf.setTextColor(Color.rgb(141,141,141));
			line2.setBackgroundColor(Color.rgb(141,141,141));
			psz.setTextColor(getResources().getColor(R.color.orange_f4982b));
			line3.setBackgroundColor(getResources().getColor(R.color.orange_f4982b));
			ywc.setTextColor(Color.rgb(141,141,141));
			line4.setBackgroundColor(Color.rgb(141,141,141));
			//每次切换选项卡都把当前页面清零
			listItems.clear();
			adapter.notifyDataSetChanged();//更新到界面上
			if (NTSMKApplication.mNetWorkState ==true) {
				pageindex = "1";
				pagesize = "7";
				zt = "Z1";
				orderlist();
			} else {
				Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
			}
			break;
		case R.id.wddd_quanbu:
			qb.setTextColor(getResources().getColor(R.color.orange_f4982b));
			line1.setBackgroundColor(getResources().getColor(R.color.orange_f4982b));
			dzf.setTextColor(Color.rgb(141,141,141));
			line2.setBackgroundColor(Color.rgb(141,141,141));
			psz.setTextColor(Color.rgb(141,141,141));
			line3.setBackgroundColor(Color.rgb(141,141,141));
			ywc.setTextColor(Color.rgb(141,141,141));
			line4.setBackgroundColor(Color.rgb(141,141,141));
			//每次切换选项卡都把当前页面清零
			listItems.clear();
			adapter.notifyDataSetChanged();//更新到界面上
			if (NTSMKApplication.mNetWorkState ==true) {
				pageindex = "1";
				pagesize = "7";
				zt = "";
				orderlist();
			} else {
				Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
			}
			break;
		case R.id.wddd_ywc:
			qb.setTextColor(Color.rgb(141,141,141));
			line1.setBackgroundColor(Color.rgb(141,141,141));
			dzf.setTextColor(Color.rgb(141,141,141));
			line2.setBackgroundColor(Color.rgb(141,141,141));
			psz.setTextColor(Color.rgb(141,141,141));
			line3.setBackgroundColor(Color.rgb(141,141,141));
			ywc.setTextColor(getResources().getColor(R.color.orange_f4982b));
			line4.setBackgroundColor(getResources().getColor(R.color.orange_f4982b));
			//每次切换选项卡都把当前页面清零
			listItems.clear();
			adapter.notifyDataSetChanged();//更新到界面上
			if (NTSMKApplication.mNetWorkState ==true) {
				pageindex = "1";
				pagesize = "7";
				zt = "F4";
				orderlist();
			} else {
				Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
			}
			break;

		default:
			break;
		}
	}


	/**
	 * 获取订单列表
	 */
	public void orderlist(){
		// With cancel(true), AsyncTask skips onPostExecute for the old task, so a slow response
		// from a previous tab or page cannot append rows to the new list.
		if (OrderListPage != null) {
			OrderListPage.cancel(true);
		}
		OrderListPage = new getOrderListPage();
		OrderListPage .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 重新加载当前选项卡的订单列表
	 */
	private void reloadOrders() {
		// Keeps the current tab's zt and restarts from page 1. Resetting the flag stops onResume
		// from reloading again on the next resume.
		ConstantUtils.sxbz = "0";
		listItems.clear();
		adapter.notifyDataSetChanged();
		if (NTSMKApplication.mNetWorkState ==true) {
			pageindex = "1";
			pagesize = "7";
			orderlist();
		} else {
			Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
		}
	}


	public class getOrderListPage extends AsyncTask<String, Void, Boolean>{
		private String params = "";
		private String resultString = "";
		private String methodName = "";
		private String showStr = "加载中...";
		/**
		 * The UUID is read when the task is created, so each request carries the value current at
		 * that moment.
		 */
		private String uuid = ConstantUtils.UUID;;

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(
						FutureLife_myorder.this, showStr);
			}
			cusproDialog.setCancelable(true);

			// Backing out of the progress dialog cancels the task currently held in OrderListPage,
			// so its result is dropped.
			cusproDialog
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					OrderListPage.cancel(true);
				}
			});
			// The blocking dialog is shown only for page 1; later pages load behind the list's
			// load-more footer.
			if (!cusproDialog.isShowing() && pageindex.equals("1")) {// 如果 不是滑动到底部的加载就显示加载图
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// The JSON is built by concatenation with a fixed ordertype "03". For page 2 of
				// the F0 tab it reads
				// {uuid:"…",ordertype:"03",pageindex:"2",pagesize:"7",zt:"F0"}.
				params = "{uuid:\""+uuid+"\",ordertype:\"03\",pageindex:\""+pageindex+"\",pagesize:\""+pagesize+"\",zt:\""+zt+"\"}";
				LogUtil.i("params", params);
				methodName = "getOrderListPage";
				// Any exception from the call makes doInBackground return false, which
				// onPostExecute reports as a network error.
				resultString = CallService.payService1(methodName, params);
				LogUtil.i("resultString", resultString+"");
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String resCode = job.getString("rescode");//返回码
					LogUtil.i("响应码", resCode+"");
					// rescode "1" carries totalSize and a dataList array; "0" and "2" only show a
					// toast, and any other code changes nothing on screen. A malformed response is
					// caught below and only printed.
					if (resCode.equals("0")){
						Toastutil.makeText(FutureLife_myorder.this, "异常");
					}else if (resCode.equals("1")){
						totalsize = job.getString("totalSize");
						LogUtil.d("totalsize", totalsize);
						//2.把获取到的数据存储到数组中
						JSONArray array = new JSONArray(job.getString("dataList"));
						reflashView(array);
					}else if (resCode.equals("2")){
						Toastutil.makeText(FutureLife_myorder.this, "当前没有订单记录");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
			}
			// The dialog is closed after every outcome, including failures and parse errors.
			if (cusproDialog != null) {
				if (cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Appends one adapter map per order in the array and never clears listItems, so callers that
	 * want a fresh list must clear it first. It also switches between the empty-state views and
	 * the list.
	 */
	private void reflashView(JSONArray job) {

		try {
			for(int i = 0; i < job.length(); i++){
				ArrayList<String> imglist = new ArrayList<String>();
				imglist.clear();
				String appjyddh = "";
				String sum = "";
				String zfje = "";
				String scsj = "";
				String zfzt = "";
				String msg = "";
				String queryURL = "";
				Map<String, Object> item = new HashMap<String, Object>();
				appjyddh = job.getJSONObject(i).getString("appjyddh");
				sum = job.getJSONObject(i).getString("sum");
				zfje = job.getJSONObject(i).getString("zfje");
				scsj = job.getJSONObject(i).getString("scsj");
				zfzt = job.getJSONObject(i).getString("zfzt");
				msg = job.getJSONObject(i).getString("msg");
				queryURL = job.getJSONObject(i).getString("queryURL");
				JSONArray array = new JSONArray(job.getJSONObject(i).getString("imgArr"));
				for (int m = 0; m < array.length(); m++){
					String img = array.getString(m);
					// Image paths that start with the server's relative prefix are rewritten into
					// absolute URLs that ImageLoader can fetch; any other string is kept as sent.
					img = img.replace("/NTSMKAPP/roots/commons/pelletia/", "http://www.cardservice.example/NTSMKAPP/roots/commons/pelletia/");
					LogUtil.i("img", img+"");
					imglist.add(img);
				}
				//将imglist转为数组形式
				String[] arr = new String[imglist.size()];
				imglist.toArray(arr);


				item.put("appjyddh", appjyddh);
				// The item count is wrapped in the surrounding text, for example sum "3" gives
				// "共3件" ("3 items in total").
				item.put("num", "共"+sum+"件");



				// The amount is shown with two decimals, for example "12.5" becomes "12.50". A
				// non-numeric zfje throws NumberFormatException, which this method's JSONException
				// handler does not catch; it reaches the catch in onPostExecute.
				item.put("zje", new Formatter().format("%.2f", Double.parseDouble(zfje)).toString());
				// Only the first ten characters of scsj are kept for the date column; a shorter
				// value throws StringIndexOutOfBoundsException.
				item.put("rq", scsj.substring(0, 10));
				item.put("msg", msg);
				item.put("zfzt", zfzt);
				item.put("queryURL", queryURL);

				// At most three thumbnails fit a row. With 5 images, img1 to img3 take the first
				// three and dian is true; with 0 images all three slots are "" and every thumbnail
				// is hidden.
				if (arr.length == 1){
					item.put("img1", arr[0]);
					item.put("img2", "");
					item.put("img3", "");
					item.put("dian", false);
				}else if(arr.length == 2){
					item.put("img1", arr[0]);
					item.put("img2", arr[1]);
					item.put("img3", "");
					item.put("dian", false);
				}else if(arr.length == 3){
					item.put("img1", arr[0]);
					item.put("img2", arr[1]);
					item.put("img3", arr[2]);
					item.put("dian", false);
				}else if(arr.length>3){
					item.put("img1", arr[0]);
					item.put("img2", arr[1]);
					item.put("img3", arr[2]);
					item.put("dian", true);
				}else{
					item.put("img1", "");
					item.put("img2", "");
					item.put("img3", "");
					item.put("dian", false);
				}
				listItems.add(item);
			}
			// The adapter is notified once per page rather than per order.
			adapter.notifyDataSetChanged();
			// The empty-state image and text appear only when nothing has been loaded at all; a
			// later page that adds no rows keeps the existing list.
			if (listItems.size() == 0) {
				unorderimg.setVisibility(View.VISIBLE);
				unorderalert.setVisibility(View.VISIBLE);
				Toastutil.makeText(FutureLife_myorder.this, "当前没有订单记录");
			} else {
				unorderimg.setVisibility(View.GONE);
				unorderalert.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// 禁止item的分割线
				listview.setFooterDividersEnabled(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * The footer is reset after a fixed 2000 ms whether or not the page request has finished;
	 * queryMoreNews may already have reset it when there is nothing more to load.
	 */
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

	private void queryMoreNews() {
		LogUtil.d("msg", ">>>>>>>>>>>加载是listItems.size() " + listItems.size());
		// Another page is requested only when totalSize is known and exceeds the loaded count.
		// With totalSize 15, two pages of 7 give 14, so page 3 is fetched; with totalSize 14 the
		// "no more data" toast appears. A non-numeric totalsize makes parseInt throw.
		if (totalsize == null || Integer.parseInt(totalsize) == listItems.size()) {
			onLoad();
			Toastutil.makeText(FutureLife_myorder.this, "没有更多数据了");
		}else{
			// pageindex is kept as a string, so it is parsed, incremented and turned back into
			// text, for example "2" becomes "3".
			pageindex = Integer.toString(Integer.parseInt(pageindex)+1);
			orderlist();
		}
	}

	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	/**
	 * Sends the confirm-receipt request for the order in ddh and, when it succeeds, reloads the
	 * current tab through reloadOrders.
	 */
	public class ConfirmGoodsTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		double ysfy;
		private String showStr1 = "确认收货中...";
		String uuid = ConstantUtils.UUID;
		@Override
		protected void onPreExecute() {
			if (cusproDialog2 == null) {
				cusproDialog2 = new CustomProgressDialog(FutureLife_myorder.this,showStr1);
			}
			cusproDialog2.setCancelable(true);
			cusproDialog2
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancels through the qrshTask field, which holds the most recently started
					// confirm task.
					qrshTask.cancel(true);
				}
			});
			if (!cusproDialog2.isShowing()) {
				try {
					cusproDialog2.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// The request sets both zfzt and bgzt to F4 for the chosen order; F4 is also the
				// filter used by the ywc tab.
				params = "{ddzl:\"03\",uuid:\""+uuid+"\",appjyddh:\""+ddh+"\",zfzt:\"F4\",bgzt:\"F4\"}";
				LogUtil.d("params", params);
				methodName = "ConfirmGoods";
				resultString = CallService.payService2(methodName, params);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);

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
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					String returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode+"");

					// "1" reloads the list so the order shows its new status; "0" and "5" only
					// show a toast; other codes, and a failed request, leave the screen unchanged
					// apart from closing the dialog.
					if (returnCode.equals("1")) {
						// 确认收货成功
						Toastutil.makeText(FutureLife_myorder.this, "确认收货成功");
						reloadOrders();
					} else if(returnCode.equals("0")){
						// 异常
						Toastutil.makeText(FutureLife_myorder.this, "确认收货异常");
					}else if(returnCode.equals("5")){
						// 尚未发货
						Toastutil.makeText(FutureLife_myorder.this, "商品尚未发货");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (cusproDialog2 != null) {
				if (cusproDialog2.isShowing()) {
					try {
						cusproDialog2.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 按钮点击事件对应的PopupWindow
	 */
	@SuppressWarnings("deprecation")

	private void showPopupWindow(View v) {
		//创建支付密码输入视图
		pwdView = new CzPasswordView(this);
		// The amount shown in the password view comes from zfzje, which must hold a number;
		// otherwise parseDouble throws before the popup opens.
		pwdView.setText(new Formatter().format("%.2f", Double.parseDouble(zfzje)).toString());
		//PopupWindow（view,width,height）view表示PopupWindow的内容
		final PopupWindow popupWindow = new PopupWindow(pwdView, -1, -1);
		pwdView.setPopupWindow(popupWindow);

		//设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		//设置popu以外的区域是否能触发事件
		popupWindow.setOutsideTouchable(true);
		//点击外部可关闭Popup窗口
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//获取窗口管理器（结果未使用）
		getSystemService(Context.WINDOW_SERVICE);
		//参数1父控件，参数2对齐方式，参数3x轴，参数4y轴
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		//设置监听
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// The finished input goes into zfwd, which PayyzfddfsTask reads together with ddh
				// when it runs.
				zfwd = pwdView.getStrPassword();//获取密码框输入的密码

				if (NTSMKApplication.mNetWorkState ==true) {
					yzfddfsTask = new PayyzfddfsTask();
					yzfddfsTask .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
				}
			}
		});
	}

	/**
	 * Sends the entered password, passed through MD5two, with the order number to "OnlineMallPay"
	 * and routes the user according to the result code.
	 */
	public class PayyzfddfsTask extends AsyncTask<String, Void, Boolean> {

		String data, xymts, zfmm;
		String recode;
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		String smkh="";
		String uuid = ConstantUtils.UUID;
		private String showStr = "加载中...";
		@Override
		protected void onPreExecute() {
			if (cusproDialog1 == null) {
				cusproDialog1 = new CustomProgressDialog(FutureLife_myorder.this,showStr);
			}
			// This dialog cannot be cancelled, unlike the list and confirm dialogs, so the user
			// cannot back out while the payment request is running.
			cusproDialog1.setCancelable(false);
			if (!cusproDialog1.isShowing()) {
				try {
					cusproDialog1.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				MD5two md = new MD5two();
				zfmm = md.MD5upper(zfwd);//zfwd是支付密码
				// The pwd parameter carries the output of MD5upper, not the raw digits typed in.
				params = "{pwd:\""+zfmm+"\",appjyddh:\""+ddh+"\"}";
				methodName = "OnlineMallPay";
				resultString = CallService.OnlineAccountService1(
						methodName, params);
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
					String resCode = job.getString("rescode");//返回码
					LogUtil.i("响应码", resCode+"");

					// "1" opens FutureLife_Zfcg with the order number and amount and closes this
					// screen. "10" shows the server's msg in a long toast. "2" reads the detail
					// code rescodexx: 3003 clears the input, shows resMsg and opens Xgzfmm; 3002
					// clears the input and shows resMsg; any other detail code only shows resMsg.
					if (resCode.equals("1")){//支付成功
						Intent intent = new Intent(FutureLife_myorder.this,FutureLife_Zfcg.class);
						intent.putExtra("dh", ddh);
						intent.putExtra("je", zfzje);
						startActivity(intent);
						finish();
					}else if(resCode.equals("10")){
						String msg = job.getString("msg");
						Toastutil.makeTextlong(FutureLife_myorder.this, msg);
					}else if(resCode.equals("2")){//支付失败
						String recode = job.getString("rescodexx");
						xymts = job.getString("resMsg");
						if (recode.equals("3003")) {
							pwdView.clearView();
							Toastutil.makeText(FutureLife_myorder.this, xymts);
							Intent intent = new Intent(FutureLife_myorder.this,Xgzfmm.class);
							startActivity(intent);
						} else if (recode.equals("3002")) {
							Toastutil.makeText(FutureLife_myorder.this, xymts);
							pwdView.clearView();
						} else {
							Toastutil.makeText(FutureLife_myorder.this, xymts);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A response that cannot be parsed does not mean the payment failed, so the
					// user is told to check the order status rather than shown an error.
					Toastutil.makeText(FutureLife_myorder.this, "支付结果未知，请查看订单状态");
				}

			} else {
				Toastutil.makeText(FutureLife_myorder.this, "网络异常，请检查网络设置");
			}
			if (cusproDialog1 != null) {
				if (cusproDialog1.isShowing()) {
					try {
						cusproDialog1.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * onCreate sets sxbz to "0", so this first resume does not load a second time; when some other
	 * screen sets the flag to "1", the current tab reloads from page 1 on return.
	 */
	@Override
	protected void onResume() {
		//刷新订单列表页面
		super.onResume();
		LogUtil.i("sxbz", ConstantUtils.sxbz);
		if(ConstantUtils.sxbz.equals("1")){
			reloadOrders();
		}

	}


}
