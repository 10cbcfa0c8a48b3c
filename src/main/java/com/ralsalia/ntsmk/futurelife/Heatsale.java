/*
 * Shows a paged, pull-to-refresh list of mall products fetched from a remote service and lets the
 * user add a listed product to the shopping cart with one tap. getOnlineShopList builds its
 * request from the activity's paging fields and writes results into the shared listItems, which
 * GoodListViewAdapter renders. Refresh resets to page 1 and load-more moves to the next page. The
 * cart badge (text, text1) follows ConstantUtils.AMOUNT, which getGoodsTotalNum reloads from the
 * server on each resume and insertCarGoods raises by one after a successful add.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.ralsalia.ntsmk.view.XListView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Heatsale extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView listview;
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private GoodListViewAdapter simpleAdapter;
	private Handler mHandler;
	/**
	 * Paging values are kept as strings because they are spliced straight into the request text;
	 * pageindex "1" also makes the next result replace listItems instead of appending to it.
	 */
	private String pageindex = "1";
	private String pagesize = "7";
	/**
	 * Empty until the first successful list response sets it; queryMoreNews parses it as an
	 * integer, so it must hold the server's numeric total before load-more runs.
	 */
	private String totalSize = "";
	/**
	 * "1" marks a pull-to-refresh request so onPreExecute skips the progress dialog;
	 * doInBackground sets it back to "0".
	 */
	private String freshflag = "0";
	/**
	 * Product id of the last tapped cart icon; insertCarGoods copies it in a field initializer, so
	 * it must be set before that task is constructed.
	 */
	private String id;
	private getOnlineShopList getonlineshoplist;
	private getGoodsTotalNum GoodsTotalNum;
	private insertCarGoods insertCarGoods;
	/**
	 * These three are sent unchanged in every list request.
	 */
	private String sorid = "";
	private String activeid = "";
	private String Order = "01";
	private CustomProgressDialog cusproDialog;
	private RelativeLayout back, gwc;
	private TextView title, ungoodalert;
	private TextView text, text1;
	private ImageView search_big;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_heatsale);
		back = (RelativeLayout) findViewById(R.id.future_back);
		title = (TextView) findViewById(R.id.future_title);
		gwc = (RelativeLayout) findViewById(R.id.future_every_gwc);
		search_big = (ImageView) findViewById(R.id.search_big);
		ungoodalert = (TextView) findViewById(R.id.ungoodalert);
		back.setOnClickListener(this);
		gwc.setOnClickListener(this);
		title.setText("热销排行");
		text = (TextView) findViewById(R.id.future_every_text);
		text1 = (TextView) findViewById(R.id.future_every_text1);
		mHandler = new Handler();
		getonlineshoplist = new getOnlineShopList();
		// The first page is requested before the list view exists, but onPostExecute runs on the
		// UI thread and so cannot apply the result until onCreate has returned.
		getonlineshoplist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// 初始化加载测试数据

		listItems.clear();
		// Four placeholder rows fill listItems while the list stays hidden; the first page-1
		// response clears them in reflashView.
		for (int i = 0; i < 4; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("proname", "商品名");
			map.put("price", "11.00");
			map.put("saleprice", "10.00");
			map.put("image", R.drawable.ic_launcher);
			listItems.add(map);
		}
		listview = (XListView) findViewById(R.id.heatsale_listview);
		// Hidden until reflashView receives at least one product.
		listview.setVisibility(View.GONE);
		listview.setPullLoadEnable(true);
		listview.setFooterDividersEnabled(false);
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listview.setXListViewListener(this, 10);
		simpleAdapter = new GoodListViewAdapter(listItems, Heatsale.this);
		listview.setAdapter(simpleAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The click position is shifted down by one to index listItems, e.g. position 1
				// opens the product at index 0.
				String proid = (String) listItems.get(position - 1).get("id");
				Intent intent = new Intent(Heatsale.this, Gooddetail.class);
				intent.putExtra("id", proid);
				LogUtil.i("id", proid);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.future_back:
			onBackPressed();
			break;
		case R.id.future_every_gwc:
			Intent gwc = new Intent(Heatsale.this, FutureLife_Gwc.class);
			startActivity(gwc);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Back to the first page, and flagged as a refresh so the result replaces the list without
		// the progress dialog.
		pageindex = "1";
		pagesize = "7";
		freshflag = "1";
		getonlineshoplist = new getOnlineShopList();
		getonlineshoplist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The pull indicator is stopped after a fixed 2 seconds, whether or not the request has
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
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 加载更多数据
	 * 
	 */
	private void queryMoreNews() {
		// Stops when the rows held equal the server total, e.g. totalSize "14" with 14 rows shows
		// the no-more toast; otherwise pageindex goes from "1" to "2" and the next page is
		// appended.
		if (Integer.parseInt(totalSize) == listItems.size()) {
			onLoad();
			Toastutil.makeText(Heatsale.this, "没有更多数据了");
		} else {
			String page = Integer.toString(Integer.parseInt(pageindex) + 1);
			pageindex = page;
			getonlineshoplist = new getOnlineShopList();
			getonlineshoplist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Ends both the pull-down refresh and the pull-up load animations.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the cart screen updates the badge count.
		GoodsTotalNum = new getGoodsTotalNum();
		GoodsTotalNum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A new instance is created for each request, since an AsyncTask can be executed only once.
	 */
	public class getOnlineShopList extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";

		public getOnlineShopList() {
		}

		@Override
		protected void onPreExecute() {
			// One dialog is created and reused across all list requests.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Heatsale.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels whichever task the field refers to at the moment of cancelling,
					// which is the latest one started.
					getonlineshoplist.cancel(true);
				}
			});
			if (!cusproDialog.isShowing()) {
				// Only the initial page-1 load shows the dialog; load-more and pull-refresh rely
				// on the list's own indicators.
				if (pageindex.equals("1") && !freshflag.equals("1")) {
					try {
						cusproDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... p1) {
			try {
				// Cleared here, on the worker thread, after onPreExecute has already read it.
				freshflag = "0";
				methodName = "getOnlineShopList";
				// {sorId:"",activeId:"",Order:"01",pageIndex:"1",pageSize:"7"}
				params = "{sorId:\"" + sorid + "\",activeId:\"" + activeid + "\",Order:\"" + Order + "\",pageIndex:\"" + pageindex + "\",pageSize:\""
						+ pagesize + "\"}";
				// Blocking call made off the UI thread.
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("params", params);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a network failure, returns false so onPostExecute shows
				// the network toast.
				return false;
			}
			return true;
		}

		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(Boolean p1) {
			if (p1) {
				try {
					JSONObject job = new JSONObject(resultString);
					String rescode = job.getString("rescode");
					// Read before rescode is checked, so a response lacking totalSize throws into
					// the catch below and leaves the list unchanged.
					totalSize = job.getString("totalSize");
					LogUtil.i("totalSize", totalSize + "");
					// Only rescode "1" updates the list; "0", "2" and "3" show a toast and any
					// other code is ignored.
					if (rescode.equals("1")) {
						JSONArray ja = new JSONArray(job.getString("dataList"));
						LogUtil.i("返回list：", ja + "");
						reflashView(ja);
					} else if (rescode.equals("0")) {
						Toastutil.makeText(Heatsale.this, "商品列表信息查询异常");
					} else if (rescode.equals("2")) {
						Toastutil.makeText(Heatsale.this, "商品描述异常");
					} else if (rescode.equals("3")) {
						Toastutil.makeText(Heatsale.this, "商品列表为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Heatsale.this, "网络异常，请检查网络设置");
			}
			// Runs on every outcome, since the catch blocks above fall through to it.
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

		private void reflashView(JSONArray ja) {
			try {

				// Page 1 replaces the placeholders and earlier pages; any later page is appended.
				if (pageindex.equals("1")) {
					listItems.clear();
				}
				for (int i = 0; i < ja.length(); i++) {
					String proname = ja.getJSONObject(i).getString("proname");
					String id = ja.getJSONObject(i).getString("id");
					String price = ja.getJSONObject(i).getString("price");
					String saleprice = ja.getJSONObject(i).getString("saleprice");
					String pronum = ja.getJSONObject(i).getString("pronum");
					String salenum = ja.getJSONObject(i).getString("salenum");
					String businessname = ja.getJSONObject(i).getString("businessname");
					String type_img = ja.getJSONObject(i).getString("type_img");
					// Turns the server's relative image path into an absolute URL that the image
					// loader can fetch.
					type_img = type_img.replace("/NTSMKAPP/roots/commons/pelletia/", "http://www.mall.example/NTSMKAPP/roots/commons/pelletia/");

					LogUtil.i("proname", "" + proname);
					LogUtil.i("id", "" + id);
					LogUtil.i("price", "" + price);
					LogUtil.i("saleprice", "" + saleprice);
					LogUtil.i("businessname", "" + businessname);
					// The adapter reads every key here except "spms".
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", id);
					map.put("proname", proname);
					map.put("spms", "商品活动");
					map.put("businessname", businessname);
					// "", "null", "0", "0.0" and "0.00" become an empty string; anything else is
					// reformatted to two decimals, e.g. "12.5" becomes "12.50".
					if (!price.equals("") && price != null && !price.equals("null") && !price.equals("0.00") && !price.equals("0") && !price.equals("0.0")) {
						map.put("price", new Formatter().format("%.2f", Double.parseDouble(price)).toString());
					} else {
						map.put("price", "");
					}
					if (!saleprice.equals("") && saleprice != null && !saleprice.equals("null") && !saleprice.equals("0.00") && !saleprice.equals("0") && !saleprice.equals("0.0")) {
						map.put("saleprice", new Formatter().format("%.2f", Double.parseDouble(saleprice)).toString());
					} else {
						map.put("saleprice", "");
					}
					map.put("image", type_img);
					listItems.add(map);
				}
				// With no rows the empty-result image and message are shown; otherwise the list is
				// shown and they are hidden.
				if (listItems.size() == 0) {
					search_big.setVisibility(View.VISIBLE);
					ungoodalert.setVisibility(View.VISIBLE);
				} else {
					listview.setVisibility(View.VISIBLE);
					listview.setFooterDividersEnabled(false);
					search_big.setVisibility(View.GONE);
					ungoodalert.setVisibility(View.GONE);
				}

				// Redraws the list from the shared listItems after it has changed.
				simpleAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the activity's own listItems list, so changes made there show up after
	 * notifyDataSetChanged.
	 */
	public class GoodListViewAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> data;

		public GoodListViewAdapter(List<Map<String, Object>> data, Context context) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = data.get(position);
			ViewHolder holder = null;
			// A recycled row reuses the child views stored in its tag instead of looking them up
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.future_listview_item, null);
				holder.proname = (TextView) convertView.findViewById(R.id.future_listitem_spmc);
				holder.businessname = (TextView) convertView.findViewById(R.id.future_listitem_spms);

				holder.price = (TextView) convertView.findViewById(R.id.future_listitem_yj);

				holder.future_listitem_line = (TextView) convertView.findViewById(R.id.future_listitem_line);
				holder.saleprice = (TextView) convertView.findViewById(R.id.future_listitem_sj);
				holder.image = (ImageView) convertView.findViewById(R.id.future_listitem_img);
				holder.gouwuche = (ImageView) convertView.findViewById(R.id.future_listitem_gwc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.proname.setText(map.get("proname").toString());
			holder.businessname.setText(map.get("businessname").toString());
			// With a sale price, the view named price shows the "saleprice" value and the view
			// named saleprice shows "price", with the line view shown; without one, only "price"
			// is shown.
			if (!map.get("saleprice").toString().equals("")) {
				holder.price.setText("￥" + map.get("saleprice").toString());
				holder.saleprice.setText("￥" + map.get("price").toString());
				holder.price.setVisibility(View.VISIBLE);
				holder.saleprice.setVisibility(View.VISIBLE);
				holder.future_listitem_line.setVisibility(View.VISIBLE);
			} else {
				holder.saleprice.setText("￥" + map.get("price").toString());
				holder.price.setVisibility(View.GONE);
				holder.saleprice.setVisibility(View.VISIBLE);
				holder.future_listitem_line.setVisibility(View.GONE);
			}

			String URL = map.get("image").toString();
			// An empty URL uses the placeholder drawable directly; otherwise the loader caches in
			// memory and on disk and falls back to the same drawable on failure.
			if (URL.equals("")) {
				holder.image.setImageResource(R.drawable.sptpwjz);
			} else if (!URL.equals("")) {
				// 将加载的图片显示出来
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showImageForEmptyUri(R.drawable.sptpwjz)
						.showImageOnFail(R.drawable.sptpwjz).build();
				ImageLoader imgloader = ImageLoader.getInstance();

				imgloader.displayImage(URL, holder.image, options);
			}
			// The listener is set again on every bind because a recycled row may now stand for a
			// different position.
			holder.gouwuche.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Stored in the activity field before the task is created, because the task's
					// initializer reads it.
					id = data.get(position).get("id").toString();
					LogUtil.i("id", id);
					// 请求加入购物车
					insertCarGoods = new insertCarGoods();
					insertCarGoods.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			});
			return convertView;
		}

		/**
		 * Keeps a row's child views so a recycled row can skip the view lookups.
		 */
		class ViewHolder {
			TextView proname;
			TextView spms;
			TextView price;
			TextView businessname;
			TextView saleprice;
			TextView future_listitem_line;
			ImageView image;
			ImageView gouwuche;
		}
	}

	// 加入购物车

	public class insertCarGoods extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Session values and the product id are captured when the task is constructed, not when it
		 * runs.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String proid = id;

		@Override
		protected Boolean doInBackground(String... p1) {
			try {
				methodName = "insertCarGoods";
				// diff "01" and count "1" ask for one unit of the product to be added.
				params = "{uuid:\"" + uuid + "\",ticket:\"" + ticket + "\",diff:\"01\",count:\"1\",proid:\"" + proid + "\"}";
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean p1) {
			if (p1) {
				try {
					JSONObject job = new JSONObject(resultString);
					String rescode = job.getString("rescode");

					LogUtil.i("rescode", rescode);
					if (rescode.equals("1")) {
						Toastutil.makeText(Heatsale.this, "商品加入购物车成功");

						// The badge is raised locally rather than re-queried; above 99 it reads
						// "99" and text1 is shown, e.g. AMOUNT 99 becomes 100 and displays as
						// "99".
						int a = ConstantUtils.AMOUNT + 1;
						text.setVisibility(View.VISIBLE);
						if (a > 99) {
							text.setText("99");
							text1.setVisibility(View.VISIBLE);
						} else {
							text.setText(Integer.toString(a));
						}
						LogUtil.i("a", a + "");
						ConstantUtils.AMOUNT = a;
					} else if (rescode.equals("0")) {
						Toastutil.makeText(Heatsale.this, "商品加入购物车异常");
					} else if (rescode.equals("2")) {
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Heatsale.this, "网络异常，请检查网络设置");
			}
		}
	}

	// 获取购物车显示数量

	public class getGoodsTotalNum extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String count;

		@Override
		protected Boolean doInBackground(String... p1) {
			try {
				methodName = "getGoodsTotalNum";
				// Same session parameters as the add request, without a product or count.
				params = "{uuid:\"" + uuid + "\",ticket:\"" + ticket + "\",diff:\"01\"}";
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean p1) {
			if (p1) {
				try {
					JSONObject job = new JSONObject(resultString);
					String rescode = job.getString("rescode");
					if (rescode.equals("1")) {
						JSONArray ja = new JSONArray(job.getString("dataList"));
						// Each element overwrites AMOUNT, so the last element's count wins; a
						// blank or "null" count gives 0.
						for (int i = 0; i < ja.length(); i++) {
							count = ja.getJSONObject(i).getString("count");
							if (!count.equals("") && count != null && !count.equals("null")) {
								ConstantUtils.AMOUNT = Integer.parseInt(count);
							} else {
								ConstantUtils.AMOUNT = 0;
							}
						}
					} else if (rescode.equals("0")) {
						Toastutil.makeText(Heatsale.this, "查询异常");
					} else if (rescode.equals("2")) {
						ConstantUtils.AMOUNT = 0;
					} else if (rescode.equals("3")) {
						cxdl();
					}

					// 购物车图标总数
					if (ConstantUtils.AMOUNT > 0) {
						LogUtil.i("AMOUNT", ConstantUtils.AMOUNT + "");
						text.setVisibility(View.VISIBLE);
						text.setText(Integer.toString(ConstantUtils.AMOUNT));
						text1.setVisibility(View.GONE);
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
				Toastutil.makeText(Heatsale.this, "网络异常，请检查网络设置");
			}
		}
	}
}
