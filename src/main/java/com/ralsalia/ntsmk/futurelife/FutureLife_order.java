/*
 * Runs the order confirmation and payment screen for a mall purchase. It reads cart items and
 * amounts from shared ConstantUtils fields. From them it shows totals and up to three thumbnails,
 * and builds the goods list sent with the order. The receiver address comes either from Intent
 * extras after the address picker, or from GetAddressListTask. Submitting runs PayyddscTask, which
 * creates the order and stores its number in ddh. A password popup then starts PayyzfddfsTask,
 * which pays that ddh, so creation must succeed before payment can run.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ralsalia.ntsmk.withdraw.OnPasswordInputFinish;
import com.ralsalia.ntsmk.Kyy.kcz.CzPasswordView;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Xgzfmm;
import com.ralsalia.ntsmk.softupdata.UpdateManager;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inner tasks share this activity's state: job is overwritten by two tasks, and fapiao, liuyan,
 * goodsitem and ddh are read from background threads.
 */
public class FutureLife_order extends BaseActivity implements View.OnClickListener {
	private RelativeLayout back,order_rel1,order_rel2;
	private TextView title,order_shr,order_mrshr,order_sjhm,
	order_adress,order_gmspzsl,order_sl,
	order_spje,order_yf,order_yfje;
	private EditText order_lyxq;
	
	private TextView textalert;
	private RelativeLayout r1,r2;
	private CheckBox check_geren;
	private Button order;
	
	private ListView listview;
	private View headerView,footerView;
	
	private GetAddressListTask getAddress;
	private PayyddscTask	payyddsctask;
	private List<Map<String, Object>> lisitems;
	private SimpleAdapter adapter ;
	private CzPasswordView pwdView;
	private PayyzfddfsTask yzfddfsTask;
	
	
	/**
	 * One progress dialog per task (address query, order creation, payment), each created on first
	 * use and reused on later runs.
	 */
	private CustomProgressDialog cusproDialog,cusproDialog1,cusproDialog3;
	private JSONObject	job;
	
	/**
	 * fapiao is "0" or "1" from the invoice checkbox and is sent as isticket; liuyan is the
	 * trimmed buyer note; name, sjh, address and flag come from the address picker result; zfwd
	 * holds the typed payment password until it is hashed.
	 */
	private String fapiao="0",liuyan,name,sjh,address,flag,zfwd,zfstaus,zfid,zfname,mon,csje;
	
	private Context context=NTSMKApplication.getInstance();
	//初始化各图标
	private int[] img={R.drawable.app_logo,R.drawable.alipay,R.drawable.fwwdnsyh,R.drawable.cz_09};
	
	
	//数量
	private int sum=0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView future_order_sl;
	
		private String ddh;
		private int f=0;
		/**
		 * Index of the next thumbnail URL to load; advanced only inside the image-load callback,
		 * it drives the handler's 111/113 loop.
		 */
		private int j=0;
		private DisplayImageOptions options;
		private ImageView future_order_spimg;
		private ImageView future_order_spimg1;
		private ImageView future_order_spimg2;
		/**
		 * Image URLs in cart order; imaUrl is its array form, indexed by j.
		 */
		private ArrayList<String> imaUrlList = new ArrayList<String>();
		private String[] imaUrl;
		private Handler mhandler;
		UpdateManager um;
		private String bussinessid;
		private final int TIME_DELAY = 8000;
		/**
		 * Cart items from ConstantUtils; the first entry supplies businessid, so an empty list
		 * makes initView throw.
		 */
		private List<Map<String, Object>> goodsforpost;
		/**
		 * JSON array text built in initView and parsed into a JSONArray when the order is created.
		 */
		private String goodsitem;

	
	/**
	 * initView runs first because every branch below writes to views it binds. With extras and
	 * tzbz "2", the receiver comes from the bundle and no address request is made. Without extras,
	 * the address list is fetched when the network flag is set. With extras but any other tzbz,
	 * neither happens and the receiver fields stay empty.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_order);
		
		initView();
		// Kept for the app version name that PayyddscTask sends with the order.
		um = new UpdateManager(this);
		Bundle bun=this.getIntent().getExtras();
		if ( bun!= null) {
			if (ConstantUtils.tzbz.equals("2")) {
				String name=bun.getString("name");
				String sjhm =bun.getString("sjhm");
				String address =bun.getString("address");
				String bz=bun.getString("checkflag");
				order_shr.setText(name);
				order_sjhm.setText(sjhm);
				order_adress.setText(address);
				// "checkflag" equal to "1" marks the chosen address as the default one.
				if (bz.equals("1")) {
					order_mrshr.setVisibility(View.VISIBLE);
				}else{
					order_mrshr.setVisibility(View.GONE);
				}
			}
		}else{
			if (NTSMKApplication.mNetWorkState) {
				getAddress = new GetAddressListTask();
				getAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			} else {
				Toastutil.makeText(FutureLife_order.this, "网络异常，请检查网络设置");
			}
		}
		
	}
	/**
	 * Binds views and fills the amounts and thumbnails from ConstantUtils; zongjeforpay, yunfei
	 * and goodsforpost must be set before this activity starts.
	 */
	private void initView() {
		listview = (ListView) findViewById(R.id.order_listview);
		//最初的item
		lisitems=new ArrayList<Map<String, Object>>();
		// The only payment row; its "04" matches the zffs value sent when the order is created.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("zffs_id", "04");
		item.put("zffs_tv", "一卡在手 充值无忧");
		item.put("zffs_tv1","N.支付");
		item.put("zfsl","");
		item.put("img",img[0]);
		lisitems.add(item);
		
		headerView = LayoutInflater.from(this).inflate(R.layout.future_order_header, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listview.addHeaderView(headerView);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.future_order_footer, null);
		listview.addFooterView(footerView);
		
		title= (TextView) findViewById(R.id.future_title);
		title.setText("订单信息");
		textalert = (TextView) findViewById(R.id.textalert);
		r1 = (RelativeLayout) findViewById(R.id.r1);
		r2 = (RelativeLayout) findViewById(R.id.r2);
		
		
		order_shr= (TextView) findViewById(R.id.future_order_shr);
		order_mrshr= (TextView) findViewById(R.id.future_order_mrshr);
		order_sjhm = (TextView) findViewById(R.id.future_order_sjhm);
		order_adress= (TextView) findViewById(R.id.future_order_adress);
		
		order_gmspzsl= (TextView) findViewById(R.id.future_order_gmspzsl);
		//购买商品的缩略图
		future_order_spimg=(ImageView) findViewById(R.id.future_order_spimg);
		future_order_spimg1=(ImageView) findViewById(R.id.future_order_spimg1);
		future_order_spimg2=(ImageView) findViewById(R.id.future_order_spimg2);
		order_sl= (TextView) findViewById(R.id.future_order_sl);
		//商品金额
		order_spje= (TextView) findViewById(R.id.future_order_spje);
		//运费
		order_yf= (TextView) findViewById(R.id.future_order_yf);
		//应付金额
		order_yfje= (TextView) findViewById(R.id.order_yfje);
		
		//买家留言
		order_lyxq= (EditText) findViewById(R.id.future_order_lyxq);
		
		//发票：个人
		check_geren= (CheckBox) findViewById(R.id.check_geren);
		
		back= (RelativeLayout) findViewById(R.id.future_back);
		
		order_rel1= (RelativeLayout) findViewById(R.id.future_order_rel1);
		order_rel2= (RelativeLayout) findViewById(R.id.future_order_rel2);
		order = (Button) findViewById(R.id.order);
		
	
		

			//默认地址不显示
			order_mrshr.setVisibility(View.GONE);
			
			back.setOnClickListener(this);
			order_rel1.setOnClickListener(this);
			order_rel2.setOnClickListener(this);
			order.setOnClickListener(this);
		
		check_geren.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					fapiao="1";
				}else{
					fapiao="0";
				}
				
			}
		});
		
		
		// "zffs_tv2" has no value in the row map, so SimpleAdapter binds an empty string to that
		// view.
		adapter=new SimpleAdapter(this,lisitems,R.layout.future_order_listitem, 
				new String[]{"img","zffs_tv","zffs_tv1","zffs_tv2"}, 
				new int[]{R.id.zffs_imgg,R.id.zffs_tv,R.id.zffs_tv1,R.id.zffs_tv2});
		listview.setAdapter(adapter);
		
		//商品金额
		String zongje = ConstantUtils.zongjeforpay;
		//商品运费
		String youfei = ConstantUtils.yunfei;
		
		// Both strings must parse as numbers or this throws. Example: zongje "100.00" and yunfei
		// "8" give 108.0, shown as "108.00"; freight shows as "8.00", while the goods amount is
		// shown as given.
		Float shouldpay = Float.parseFloat(zongje)+Float.parseFloat(youfei);
		order_spje.setText(zongje);
		// 运费
		order_yf.setText(new Formatter().format("%.2f",Float.parseFloat(youfei)).toString());
		//实付额
		order_yfje.setText(new Formatter().format("%.2f",shouldpay).toString());
		
		
		//获取订单里的商家id
		goodsforpost = ConstantUtils.goodsforpost;
		LogUtil.i("goodsforpost", ""+goodsforpost);
		// The business id is taken from the first item only.
		bussinessid=goodsforpost.get(0).get("businessid").toString();
		//获取订单里的商品信息
		 goodsitem = "[";
		 for (int i=0;i<goodsforpost.size();i++) {	
				String url=goodsforpost.get(i).get("gwc_imgs").toString();
				LogUtil.i("url", url);
				String sl = goodsforpost.get(i).get("gwc_sl").toString();
				// gwc_sl must be an integer string; with quantities 2 and 1, sum ends at 3.
				sum+=Integer.parseInt(sl);
							
				imaUrlList.add(url);
				
				if (i < goodsforpost.size() - 1) {
					goodsitem += "\"" + goodsforpost.get(i).get("id").toString() + "#"
							+ goodsforpost.get(i).get("gwc_je").toString() + "#" + goodsforpost.get(i).get("gwc_sl").toString() + "#"
									+goodsforpost.get(i).get("gwc_title")
							.toString()+ "\",";
				} else {
					goodsitem += "\"" + goodsforpost.get(i).get("id").toString() + "#"
							+ goodsforpost.get(i).get("gwc_je").toString() + "#" + goodsforpost.get(i).get("gwc_sl").toString() + "#"
									+goodsforpost.get(i).get("gwc_title")
							.toString()+ "\"]";
				}
			}
		 
		 
		//显示缩略图的逻辑
		if (goodsforpost.size() > 3) {
			order_sl.setVisibility(View.VISIBLE);
			future_order_spimg.setVisibility(View.VISIBLE);
			future_order_spimg1.setVisibility(View.VISIBLE);
			future_order_spimg2.setVisibility(View.VISIBLE);
		}else if (goodsforpost.size()==3) {
			order_sl.setVisibility(View.GONE);
			future_order_spimg.setVisibility(View.VISIBLE);
			future_order_spimg1.setVisibility(View.VISIBLE);
			future_order_spimg2.setVisibility(View.VISIBLE);
		}else if (goodsforpost.size()==2) {
			order_sl.setVisibility(View.GONE);
			future_order_spimg.setVisibility(View.VISIBLE);
			future_order_spimg1.setVisibility(View.VISIBLE);
			future_order_spimg2.setVisibility(View.GONE);
		}else if (goodsforpost.size()==1) {
			order_sl.setVisibility(View.GONE);
			future_order_spimg.setVisibility(View.VISIBLE);
			future_order_spimg1.setVisibility(View.GONE);
			future_order_spimg2.setVisibility(View.GONE);
		}
		//显示共几件
		order_gmspzsl.setText("共"+sum+"件");
		
		imaUrl = imaUrlList.toArray(new String[0]);
		// Loads thumbnails one at a time: 111 requests imaUrl[j], and the completion callback puts
		// the bitmap in slot j (0 to 2), increments j and posts 113. 113 posts 111 again while j
		// is below the URL count. URLs past the third are still loaded but not displayed. A failed
		// load does not reach onLoadingComplete, so later URLs are not requested.
		mhandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 111:
					try {
						imageLoader.loadImage(imaUrl[j], options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										if (j==0) {
											future_order_spimg.setImageBitmap(loadedImage);
										}
										if (j==1) {
											future_order_spimg1.setImageBitmap(loadedImage);
										}
										if (j==2) {
											future_order_spimg2.setImageBitmap(loadedImage);
										}
										j++;
										mhandler.sendEmptyMessage(113);
									};
								});

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 113:
					if (j<imaUrl.length) {
						mhandler.sendEmptyMessage(111);
					}
					break;

				}

			}

		};
				
		try {
			// Options are assigned before the first 111 is posted, so the first load uses them;
			// images are cached in memory and on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			// The loop starts only when there is at least one URL.
			if (imaUrl.length>0) {
				mhandler.sendEmptyMessage(111);
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.future_back:
			this.onBackPressed();
			break;
		case R.id.future_order_rel1:
			//地址选择
			Intent intent1 = new Intent(FutureLife_order.this, FutureLife_Xzdz.class);
			// tzbz "2" is set before the picker opens; onCreate checks for the same value when the
			// picker returns with extras.
			ConstantUtils.tzbz="2";
			startActivityForResult(intent1, 2);
			break;
		case R.id.future_order_rel2://商品展示界面
			Intent intent2 = new Intent(FutureLife_order.this, FutureLife_Order_List.class);
			intent2.putExtra("sl", order_gmspzsl.getText().toString());
			startActivity(intent2);
			
			break;
		
		case R.id.order:
			// The note is stored in a field because PayyddscTask reads it as bz.
			liuyan = order_lyxq.getText().toString().trim();
			if (liuyan.replaceAll(" ", "").equals("")) {
				liuyan="";
			}
		
			
			// Blocks the order when the no-address notice is visible or any receiver field is
			// empty.
			if (textalert.isShown()||order_shr.getText().toString().equals("")
										||order_sjhm.getText().toString().equals("")
										||order_adress.getText().toString().equals("")
					) {
				Toastutil.makeText(FutureLife_order.this, "当前站点无可用地址，请添加地址后继续下单");
				return;
			}
			if (NTSMKApplication.mNetWorkState) {
				payyddsctask= new PayyddscTask();
				payyddsctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Toastutil.makeText(FutureLife_order.this, "网络异常，请检查网络设置");
			}
			
			
			
			
			break;
		}
		
	}
	/**
	 * 监听事件
	 * 
	 * requestCode 本Activity中的包含子activity的请求码
	 * 
	 * resultCode 子activity返回给本activity的结果码
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Dispatches on resultCode, not requestCode; result 2 carries the picked address, and data
		// must then be non-null.
		switch (resultCode) {
		case 2:
			//结果码是2时将数据取出如果其他子Activity用相同的结果码要根据其他请求码再进行判断。
				//姓名
				name = data.getStringExtra("name");
				//手机号码
				sjh = data.getStringExtra("sjhm");
				//地址
				address = data.getStringExtra("address");
				//是否默认地址
				flag = data.getStringExtra("mrdefault");
				order_shr.setText(name);
				order_sjhm.setText(sjh);
				order_adress.setText(address);
				// "1" shows the default tag and "0" hides it; any other value leaves the tag as it
				// was.
				if (flag.equals("1")) {
				order_mrshr.setVisibility(View.VISIBLE);
				}else if(flag.equals("0")){
					order_mrshr.setVisibility(View.GONE);
				}
			break;
		default:
			
			break;
		}
		
		
	}
	/**
	 * 更新界面
	 * @param job
	 */
	private void reflashView(JSONArray job)
	{
		String shrname,shrsjhm,shradd,id,provice,city,qu,mrdefault;
		int i;
		
		try {
			for(i=0;i<job.length();i++)
			{   
				Map<String, Object> item = new HashMap<String, Object>();
					shrname = job.getJSONObject(i).getString("receivename");
					shrsjhm = job.getJSONObject(i).getString("receivetel");
					shradd = job.getJSONObject(i).getString("receiveaddress");
					provice = job.getJSONObject(i).getString("provice");
					city = job.getJSONObject(i).getString("city");
					qu = job.getJSONObject(i).getString("qu");
					mrdefault= job.getJSONObject(i).getString("defaultbz");
					id= job.getJSONObject(i).getString("id");
					order_shr.setText(shrname);
					if(mrdefault.equals("1")){
					order_mrshr.setVisibility(View.VISIBLE);
					}else{
						order_mrshr.setVisibility(View.GONE);
					}
					order_sjhm.setText(shrsjhm);
					order_adress.setText(provice+city+qu+shradd);
					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 
	 * 地址列表查询
	 *
	 */
	public class GetAddressListTask extends AsyncTask<String,Void,Boolean>{
		String params="";
		String resultString="";
		String methodName="";
		private String showStr="地址获取中...";
		private String uuid = ConstantUtils.UUID;
		@Override
		protected void onPreExecute() {
			
			if (cusproDialog == null) {
				  cusproDialog =new CustomProgressDialog(FutureLife_order.this,showStr);
			}
				cusproDialog.setCancelable(true);
				cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog cancels the task, so onPostExecute does not run for
					// that request.
					getAddress.cancel(true);
				}
			});
			if (!cusproDialog.isShowing()) {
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
					// Request body with the user's uuid and query flag cxbz "1".
					params="{uuid:\""+uuid+"\",cxbz:\"1\"}";
					methodName="getAddressList";
					LogUtil.i("params", ""+params);
					resultString=CallService.MallService1(methodName, params);
					LogUtil.i("resultstring", ""+resultString);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					// Reuses the shared job field for the parsed response.
					job = new JSONObject(resultString);
					LogUtil.i("JOB", ""+job);
					String resCode=job.getString("rescode");
					LogUtil.i("响应码", ""+resCode);
					if (resCode.equals("0")) {
						//失败
						Toastutil.makeText(FutureLife_order.this, "收货地址列表信息查询异常");
					}else if (resCode.equals("1")) {
						//成功
						JSONArray array = new JSONArray(job.getString("AddressList"));
						if(array.length()==0)
						{
							textalert.setVisibility(View.VISIBLE);
							r1.setVisibility(View.GONE);
							r2.setVisibility(View.GONE);;
						}
						else
						{
							reflashView(array);
						}

				
						
					}else if (resCode.equals("2")) {
						//无收货地址
						textalert.setVisibility(View.VISIBLE);
						r1.setVisibility(View.GONE);
						r2.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(FutureLife_order.this, "网络异常，请检查网络设置");
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
	}
	
	/**
	 * Creates the order from the displayed receiver, amounts, note, invoice flag and goods. On
	 * rescode "1" it stores the order number in ddh and opens the password popup. "3" and "10"
	 * show messages, the latter the server's msg text.
	 */
	public class PayyddscTask extends AsyncTask<String,Void,Boolean>{
		String data;
		String params="";
		String methodName="";
		String resultString="";
		String returnCode="";
		String smkh="";
		String uuid = ConstantUtils.UUID;
		private String showStr="提交中...";

		@Override
		protected void onPreExecute() {
			
			if (cusproDialog1 == null) {
				  cusproDialog1 =new CustomProgressDialog(FutureLife_order.this,showStr);
			}
				cusproDialog1.setCancelable(true);
				cusproDialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					payyddsctask.cancel(true);
				}
			});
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
				
					
					JSONObject jo = new JSONObject();
					// Parsing goodsitem here means a malformed goods string fails the task and
					// shows the network error toast.
					JSONArray goods = new JSONArray(goodsitem);
					jo.put("personname",order_shr.getText().toString());
					jo.put("personaddress",order_adress.getText().toString());
					jo.put("personyb", "");
					jo.put("personlxdh",order_sjhm.getText().toString());
					jo.put("uuid",ConstantUtils.UUID);
					jo.put("ordertype", "03");
					// zfje and sjkkje both carry the displayed total, such as "108.00"; kdje
					// carries the formatted freight.
					jo.put("zfje",order_yfje.getText().toString());
					jo.put("zffs", "04");
					jo.put("sjkkje", order_yfje.getText().toString());
					jo.put("accrual", "0.00");
					jo.put("kdje", order_yf.getText().toString());
					jo.put("bz", liuyan);
					jo.put("isticket", fapiao);
					jo.put("goodsitem", goods);
					jo.put("version",um.getVersionName(FutureLife_order.this));
					jo.put("bussinessid",bussinessid);
					jo.put("clientType", "1");
					params = jo.toString();
					LogUtil.i("参数", params);
				
				methodName="createFutureLifeOrder";
				resultString = CallService.OnlineAccountService1(methodName, params);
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
					LogUtil.i("job", ""+job);
					String resCode=job.getString("rescode");
					LogUtil.i("响应码", ""+resCode);
					// This check stands apart from the else-if chain below, which handles "3",
					// "10" and "1".
					if (resCode.equals("0")) {
						Toastutil.makeText(FutureLife_order.this, "订单保存失败");
					}
					
					if(resCode.equals("3")){
						Toastutil.makeText(FutureLife_order.this, "不存在该订单子类");
					}else if(resCode.equals("10")){
						String msg = job.getString("msg");
					    Toastutil.makeTextlong(FutureLife_order.this, msg);
					}else if (resCode.equals("1")) {
						// sxbz is set to "1" only after a successful order creation.
						ConstantUtils.sxbz="1";
						LogUtil.i("appjyddh", ""+job.getString("appjyddh").trim());
						ddh=job.getString("appjyddh").trim();
						// The value is discarded, but getString throws when ordertype is absent,
						// which skips the popup.
						job.getString("ordertype").trim();
						 showPopupWindow(order);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(FutureLife_order.this, "网络异常，请检查网络设置");
			}
			if (cusproDialog1 != null && cusproDialog1.isShowing()) {
				try {
					cusproDialog1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
	}
	/**
	 * 
	 * 显示支付密码输入框
	 * @param v
	 * 
	 */
	private void showPopupWindow(View v) {
		pwdView = new CzPasswordView(this);
		String yfje = order_yfje.getText().toString();

		pwdView.setText(new Formatter().format("%.2f",
				Double.parseDouble(yfje)).toString());
		PopupWindow popupWindow = new PopupWindow(pwdView,
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		pwdView.setPopupWindow(popupWindow);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

		pwdView.setOnFinishInput(new OnPasswordInputFinish() {

			@Override
			public void inputFinish() {
				zfwd = pwdView.getStrPassword();
				
				if (NTSMKApplication.mNetWorkState) {
					yzfddfsTask = new PayyzfddfsTask();
					yzfddfsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
					Toastutil.makeText(FutureLife_order.this,"网络异常，请检查网络设置");
						}
			}

		});
		
	
	}
	/**
	 * 
	 * 支付订单
	 *
	 */
	public class PayyzfddfsTask extends AsyncTask<String,Void,Boolean>{
		String data;
		String params="";
		String methodName="";
		String resultString="";
		String returnCode="";
		String smkh="";
		String recode;
		String xymts;
		String zfmm;
		String uuid = ConstantUtils.UUID;
		private String showStr="加载中...";

		@Override
		protected void onPreExecute() {
			
			if (cusproDialog3 == null) {
				  cusproDialog3 =new CustomProgressDialog(FutureLife_order.this,showStr);
			}
				// The payment dialog cannot be cancelled, so the request always reaches
				// onPostExecute.
				cusproDialog3.setCancelable(false);
			if (!cusproDialog3.isShowing()) {
				try {
					cusproDialog3.show();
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
					// Only the uppercase MD5 of the password is sent; the plain text stays in
					// zfwd.
					zfmm = md.MD5upper(zfwd);
					params="{pwd:\""+ zfmm + "\",appjyddh:\"" + ddh + "\"}";
					// 不记录支付密码
					LogUtil.d("params", "appjyddh:" + ddh);
					methodName="OnlineMallPay";
					resultString = CallService.OnlineAccountService1(methodName, params);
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
					job = new JSONObject(resultString);
					String resCode=job.getString("rescode");
					LogUtil.i("响应码", ""+resCode);
					if (resCode.equals("1")) {
						Intent intent = new Intent(FutureLife_order.this,FutureLife_Zfcg.class);
						intent.putExtra("dh", ddh);
						intent.putExtra("je", order_yfje.getText().toString());
						startActivity(intent);
						// Finishing after starting the success screen removes this order screen
						// from the back stack.
						FutureLife_order.this.finish();
					}else if (resCode.equals("10")) {
						String msg = job.getString("msg");
					    Toastutil.makeTextlong(FutureLife_order.this, msg);
					}else if (resCode.equals("2")) {
						String recode=job.getString("rescodexx");
						xymts = job.getString("resMsg");
						if (recode.equals("3003")) {
							pwdView.clearView();
							Toastutil.makeText(FutureLife_order.this, xymts);
							Intent intent = new Intent(FutureLife_order.this, Xgzfmm.class);
							startActivity(intent);
						}else if (recode.equals("3002")) {
							Toastutil.makeText(FutureLife_order.this, xymts);
							pwdView.clearView();
						}else{
							Toastutil.makeText(FutureLife_order.this, xymts);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(FutureLife_order.this,"网络异常，请检查网络设置");
			}
			if (cusproDialog3 != null && cusproDialog3.isShowing()) {
				try {
					cusproDialog3.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}

	}
	
	
}
