/*
 * Shows a shopping home screen: a header holding an auto-advancing image banner and shortcut tiles
 * sits above a paged product list, with a cart-count badge. onCreate wires the views and starts
 * two background tasks on the thread pool. GetNewsTask fills the six banner slot arrays and sends
 * message 112 to mhandler, which loads the banner images. getOnlineShopList appends product pages
 * to listItems through reflashView, and onLoadMore asks for further pages until the list size
 * reaches totalSize. onResume restarts the banner timer and runs getGoodsTotalNum, which stores
 * the cart count in ConstantUtils.AMOUNT and updates the badge views.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.network.NetworkListener.EventHandler;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.XListView;
import com.ralsalia.ntsmk.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FutureLifeMainActivity extends BaseActivity implements
		EventHandler, OnPageChangeListener, OnClickListener,
		OnEditorActionListener, IXListViewListener {
	private RelativeLayout back, sort, gwc;
	private EditText search;
	private ImageView search_bn;
	private XListView main_listview;
	private View headerView;
	private Handler mHandler;
	private SimpleAdapter simpleAdapter;
	private TextView text, text1;
	private LinearLayout ln1, ln2, ln3, ln4, ln5;
	private ViewPager viewPager;
	private List<ImageView> dots;
	private List<ImageView> imageViews;
	/**
	 * Index of the banner page the pager is on; onPageSelected and the runnable keep it current.
	 * Because the pager starts at 60, values grow past 5 and are reduced modulo the image count
	 * only where an image or dot is needed.
	 */
	private int currentItem = 0;
	private Handler handler = new Handler();
	private List<Map<String, Object>> listItems;
	/**
	 * Holds the most recently started product-page task; the progress dialog's cancel listener
	 * cancels whatever task this refers to at that moment.
	 */
	private getOnlineShopList getonlineshoplist;
	/**
	 * One-based page number kept as text and sent in the product request. The value "1" also makes
	 * reflashView clear the list and lets onPreExecute show the progress dialog.
	 */
	private String pageindex = "1";
	/**
	 * Number of products asked for per request.
	 */
	private String pagesize = "6";
	private CustomProgressDialog cusproDialog;
	/**
	 * Empty until a product response has been parsed; afterwards it holds the server's total item
	 * count as text, which queryMoreNews compares with listItems.size().
	 */
	private String totalSize = "";
	/**
	 * Moves one page forward and re-posts itself every 5000 ms. onResume posts it first, after 3000
	 * ms, and onPause removes it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			synchronized (viewPager) {
				currentItem = currentItem + 1;
				viewPager.setCurrentItem(currentItem);
			}
			handler.postDelayed(runnable, 5000);
		}
	};

	/**
	 * Count of product rows added since the list was last cleared; the item click handler uses it
	 * to bound which list positions map to products.
	 */
	private int itemCount = 0;
	/**
	 * The four arrays below are six parallel banner slots filled by index from GetNewsTask's
	 * dataList; slots the response does not reach keep their earlier value, null at first.
	 */
	private String[] imaUrl = new String[6];
	private String[] contentid = new String[6];
	private String[] title = new String[6];
	private String[] link = new String[6];
	/**
	 * Created in initScrollImg on the main thread, so its messages are handled on that thread.
	 */
	private Handler mhandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_mainlistview);
		main_listview = (XListView) findViewById(R.id.main_listview);
		// Inflated with no parent and added as a list header, so the banner and shortcut tiles
		// scroll together with the product rows.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.futurelifemain, null);
		mHandler = new Handler();
		main_listview.addHeaderView(headerView);
		// Only pull-up "load more" is enabled, which is why onRefresh has an empty body while
		// onLoadMore does the paging.
		main_listview.setPullLoadEnable(true);
		main_listview.setPullRefreshEnable(false);
		main_listview.setFooterDividersEnabled(false);
		main_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);

		main_listview.setXListViewListener(this, 10);
		back = (RelativeLayout) findViewById(R.id.back);
		search = (EditText) findViewById(R.id.search);
		search_bn = (ImageView) findViewById(R.id.search_bn);
		sort = (RelativeLayout) findViewById(R.id.sort);
		gwc = (RelativeLayout) findViewById(R.id.future_every_gwc);
		text = (TextView) findViewById(R.id.future_every_text);
		text1 = (TextView) findViewById(R.id.future_every_text1);
		ln1 = (LinearLayout) findViewById(R.id.ln1);
		ln2 = (LinearLayout) findViewById(R.id.ln2);
		ln3 = (LinearLayout) findViewById(R.id.ln3);
		ln4 = (LinearLayout) findViewById(R.id.ln4);
		ln5 = (LinearLayout) findViewById(R.id.ln5);
		gwc.setOnClickListener(this);
		back.setOnClickListener(this);
		search_bn.setOnClickListener(this);
		sort.setOnClickListener(this);
		ln1.setOnClickListener(this);
		ln2.setOnClickListener(this);
		ln3.setOnClickListener(this);
		ln4.setOnClickListener(this);
		ln5.setOnClickListener(this);
		search.setOnEditorActionListener(this);
		listItems = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.future_main_item, new String[] { "imgs" },
				new int[] { R.id.img }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView binds the row first; the code below then sets the row's image
				// itself from the "imgs" value.
				View view = super.getView(position, convertView, parent);

				ImageView img = (ImageView) view.findViewById(R.id.img);

				// An empty "imgs" string shows the local placeholder drawable; any other value is
				// treated as an image URL and loaded asynchronously.
				if (listItems.get(position).get("imgs").toString().equals("")) {
					img.setImageResource(R.drawable.sptpwjz);

				} else {
					if (!listItems.get(position).get("imgs").toString()
							.equals("")) {
						String uri = listItems.get(position).get("imgs")
								.toString();

						// This configuration takes effect only if the shared loader is not yet
						// initialized; onCreate initializes it with the default configuration
						// before rows are first drawn.
						ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
								FutureLifeMainActivity.this)
								.threadPoolSize(3)
								// 线程池内线程的数量
								.threadPriority(Thread.NORM_PRIORITY - 2)
								.memoryCacheSize(1500000)
								// 内存缓存的最大值
								.discCacheFileNameGenerator(
										new Md5FileNameGenerator())
								.build();

						// The placeholder drawable stands in for an empty URI or a failed load.
						// RGB_565 uses two bytes per pixel, half of ARGB_8888, which reduces
						// memory for list thumbnails.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.sptpwjz)
								.showImageOnFail(R.drawable.sptpwjz)
								.cacheInMemory()// 设置下载的图片是否缓存在内存中
								.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
								.bitmapConfig(Bitmap.Config.RGB_565)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.build();

						ImageLoader imgloader = ImageLoader.getInstance();

						if (!imgloader.isInited()) {
							imgloader.init(config);
						}
						imgloader.displayImage(uri, img, options);// 显示图片
					}
				}

				return view;
			}
		};

		main_listview.setAdapter(simpleAdapter);
		main_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Click positions are offset by 2 from listItems, so positions 0 and 1 are treated
				// as non-product rows and ignored. Example: with itemCount 6, positions 2 to 7
				// open listItems[0] to listItems[5], and position 8 and above are ignored.
				if (position < itemCount + 2 && position >= 2) {
					Intent intent = new Intent(FutureLifeMainActivity.this,
							Gooddetail.class);
					String proid = listItems.get(position - 2).get("proid")
							.toString();

					intent.putExtra("id", proid);
					LogUtil.i("id", proid);
					startActivity(intent);
				}

			}
		});

		// Registers for connectivity callbacks delivered to onNetChange; onDestroy removes the
		// registration so the finished activity is not called back.
		NetworkListener.mListeners.add(this);

		// 获取数据
		GetNewsTask get = new GetNewsTask();
		// Both requests use the thread-pool executor, so the banner and product fetches run at the
		// same time instead of queueing on the serial executor.
		get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		getonlineshoplist = new getOnlineShopList();
		getonlineshoplist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// 滚动图片部分
		initScrollImg();
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(configuration);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		imageViews = new ArrayList<ImageView>();
		// Six placeholder pages, one for each banner slot array; the loader later puts downloaded
		// images on top of them.
		for (int i = 0; i < 6; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.sptpwjz);

			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}

		// 存放小点
		dots = new ArrayList<ImageView>();
		// One indicator dot per banner page. Dot 0 starts highlighted to match the starting page,
		// 60 % 6 = 0.
		for (int i = 0; i < 6; i++) {

			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(15, 15);// 设置小点大小
			ll.setMargins(5, 0, 5, 0);// 设置小点之间的距离
			imageView.setLayoutParams(ll);// 设置小点

			dots.add(imageView);
			if (i == 0) {

				dots.get(i).setBackgroundResource(R.drawable.lbl);
			} else {
				dots.get(i).setBackgroundResource(R.drawable.lbh);

			}
			group.addView(imageView);
		}

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		// The adapter's count is Integer.MAX_VALUE and positions are reduced modulo 6. Starting at
		// 60 lets the user swipe backwards from the first image without reaching position 0.
		viewPager.setCurrentItem(imageViews.size() * 10);
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// Each tile opens its own screen. The Goodlist entries differ only in their extras: the
		// search button sends the typed text, ln3 sends activeid "4", and ln1 sends every extra
		// empty.
		switch (v.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.sort:
				intent = new Intent(this, FutureLife_Spfl.class);
				startActivity(intent);
				break;
			case R.id.ln1:
				intent = new Intent(this, Goodlist.class);
				intent.putExtra("search_content", "");
				intent.putExtra("sorid", "");
				intent.putExtra("activeid", "");
				startActivity(intent);
				break;
			case R.id.ln2:
				intent = new Intent(this, Heatsale.class);
				intent.putExtra("sorid", "");
				intent.putExtra("activeid", "");
				startActivity(intent);
				break;
			case R.id.ln3:
				intent = new Intent(this, Goodlist.class);
				intent.putExtra("search_content", "");
				intent.putExtra("sorid", "");
				intent.putExtra("activeid", "4");
				startActivity(intent);
				break;
			case R.id.ln4:
				intent = new Intent(this, FutureLife_MyLife.class);
				startActivity(intent);
				break;
			case R.id.ln5:
				intent = new Intent(this, FutureLife_myorder.class);
				startActivity(intent);
				break;
			case R.id.future_every_gwc:
				intent = new Intent(this, FutureLife_Gwc.class);
				startActivity(intent);
				break;
			case R.id.search_bn:
				intent = new Intent(this, Goodlist.class);
				intent.putExtra("search_content", search.getText().toString());
				intent.putExtra("sorid", "");
				intent.putExtra("activeid", "");
				startActivity(intent);
				break;
		}
	}



	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter key fires both ACTION_DOWN and ACTION_UP, while an IME action arrives
		// with a null event. Acting only on these two cases opens the search screen once per
		// press. Returning true consumes the action.
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			doWhichOperation(actionId);
		}
		LogUtil.e("SEARCH_EDIT", "event: "+ event);
		LogUtil.e("SEARCH_EDIT", "v.getImeActionId(): "+ v.getImeActionId());
		LogUtil.e("SEARCH_EDIT", "v.getImeOptions(): "+ v.getImeOptions());
		LogUtil.e("SEARCH_EDIT", "----------------------------------------------");
		return true;
	}

	/**
	 * IME_ACTION_DONE and IME_ACTION_UNSPECIFIED both start the same Goodlist search; any other
	 * action id does nothing.
	 */
	private void doWhichOperation(int actionId) {
		Intent intent;
		switch (actionId) {
			// we can use other actionId, for example, it can be got by : v.getImeActionId()
			case EditorInfo.IME_ACTION_DONE:
				intent = new Intent(this, Goodlist.class);
				intent.putExtra("search_content", search.getText().toString());
				intent.putExtra("sorid", "");
				intent.putExtra("activeid", "");
				startActivity(intent);
				break;
			case EditorInfo.IME_ACTION_UNSPECIFIED:
				intent = new Intent(this, Goodlist.class);
				intent.putExtra("search_content", search.getText().toString());
				intent.putExtra("sorid", "");
				intent.putExtra("activeid", "");
				startActivity(intent);
				break;
		}
	}


	/**
	 *
	 * 初始滚动图片箭头和图片数据
	 *
	 */
	private void initScrollImg() {

		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 112 is the value GetNewsTask sends once the banner slot arrays are filled.
					case 112:
						try {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheInMemory().cacheOnDisc()
									.bitmapConfig(Bitmap.Config.RGB_565)
									.showImageForEmptyUri(R.drawable.sptpwjz)
									.showImageOnFail(R.drawable.sptpwjz)
									.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
									.build();

							// Only slots 0 and 1 are drawn straight into the existing page views,
							// so the first pages show images without waiting for the pager to
							// re-create them.
							for (int i = 0; i < 2; i++) {

								imageLoader.displayImage(imaUrl[i],
										imageViews.get(i), options);
							}

							// Each of the six loads below builds a new ImageView from the finished
							// bitmap and swaps it into imageViews at its slot. Pages already added
							// to the pager keep their old view; instantiateItem picks up the new
							// one the next time it creates that page.
							imageLoader.loadImage(imaUrl[0], options,
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											super.onLoadingComplete(imageUri,
													view, loadedImage);

											ImageView imageView = new ImageView(
													FutureLifeMainActivity.this);
											imageView
													.setImageBitmap(loadedImage);
											imageView
													.setScaleType(ScaleType.CENTER_CROP);

											imageViews.set(0, imageView);

										}

									});

							imageLoader.loadImage(imaUrl[1], options,
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											super.onLoadingComplete(imageUri,
													view, loadedImage);

											ImageView imageView = new ImageView(
													FutureLifeMainActivity.this);
											imageView
													.setImageBitmap(loadedImage);
											imageView
													.setScaleType(ScaleType.CENTER_CROP);

											imageViews.set(1, imageView);

										}

									});

							imageLoader.loadImage(imaUrl[2], options,
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											super.onLoadingComplete(imageUri,
													view, loadedImage);

											ImageView imageView = new ImageView(
													FutureLifeMainActivity.this);
											imageView
													.setImageBitmap(loadedImage);
											imageView
													.setScaleType(ScaleType.CENTER_CROP);

											imageViews.set(2, imageView);

										}

									});

							imageLoader.loadImage(imaUrl[3], options,
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											super.onLoadingComplete(imageUri,
													view, loadedImage);

											ImageView imageView = new ImageView(
													FutureLifeMainActivity.this);
											imageView
													.setImageBitmap(loadedImage);
											imageView
													.setScaleType(ScaleType.CENTER_CROP);

											imageViews.set(3, imageView);

										}

									});

							imageLoader.loadImage(imaUrl[4], options,
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											super.onLoadingComplete(imageUri,
													view, loadedImage);

											ImageView imageView = new ImageView(
													FutureLifeMainActivity.this);
											imageView
													.setImageBitmap(loadedImage);
											imageView
													.setScaleType(ScaleType.CENTER_CROP);

											imageViews.set(4, imageView);

										}

									});

							imageLoader.loadImage(imaUrl[5], options,
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											super.onLoadingComplete(imageUri,
													view, loadedImage);

											ImageView imageView = new ImageView(
													FutureLifeMainActivity.this);
											imageView
													.setImageBitmap(loadedImage);
											imageView
													.setScaleType(ScaleType.CENTER_CROP);

											imageViews.set(5, imageView);

										}

									});

						} catch (Exception e) {
							// Any exception while starting the loads is printed, and the slots
							// after the failing one are not requested.
							e.printStackTrace();
						}

						break;

				}
			}
		};

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	// 在Activity暂停时，停止自动轮播
	@Override
	protected void onPause() {
		// Stops the banner chain that onResume started, so only one chain is running after the
		// activity comes back.
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Storing the page the user swiped to makes the runnable continue from there; the modulo
		// picks the dot, e.g. position 61 lights dot 1.
		currentItem = position;
		if (imageViews.size() != 0) {
			setImageBackground(position % imageViews.size());
		}

	}

	/**
	 * Highlights only the dot at selectItems and resets every other dot, so exactly one index in
	 * range is lit.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < dots.size(); i++) {
			if (i == selectItems) {

				dots.get(i).setBackgroundResource(R.drawable.lbl);
			} else {
				dots.get(i).setBackgroundResource(R.drawable.lbh);
			}
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// An empty totalSize means no product response has been parsed yet, so the current page is
		// requested again instead of moving to the next one.
		if (!totalSize.equals("")) {

			queryMoreNews();

		} else {

			getonlineshoplist = new getOnlineShopList();
			getonlineshoplist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// The footer spinner is stopped after 2 seconds whether or not the request has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	private void queryMoreNews() {
		// Example with totalSize "14" and pages of 6: the list holds 6, then 12, then 14 rows, and
		// at 14 no further page is asked for. A non-numeric totalSize makes parseInt throw a
		// NumberFormatException.
		if (Integer.parseInt(totalSize) == listItems.size()) {
			onLoad();
			Toastutil.makeText(FutureLifeMainActivity.this, "没有更多数据了");
		} else {

			// Advances the page before starting the task, whose doInBackground reads pageindex
			// when it builds its request.
			pageindex = Integer.toString(Integer.parseInt(pageindex) + 1);
			getonlineshoplist = new getOnlineShopList();
			getonlineshoplist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	protected void onLoad() {
		main_listview.stopRefresh();
		main_listview.stopLoadMore();
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		// A disconnect stores false in the application-wide network flag; a reconnect re-fetches
		// only the banner data, not the product list.
		if (!isNetConnected) {

			NTSMKApplication.mNetWorkState = false;
		}
		if (isNetConnected) {
			GetNewsTask get = new GetNewsTask();
			get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Serves a practically endless sequence of banner pages by mapping each position onto the six
	 * ImageViews with a modulo.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (imageViews.size() != 0) {

				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				if (imageViews.size() != 0) {
					// Example: position 62 shows imageViews[2]. The view is inserted at child
					// index 0 of the pager.
					position = position % imageViews.size();
					((ViewPager) container).addView(
							imageViews.get(position), 0);

					// On every instantiation, click listeners are set on all six current views.
					// Each listener reads its slot's link and title when clicked, so it uses data
					// that arrived after it was set.
					imageViews.get(0).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String alink = link[0];

							String atitle = title[0];

							// Android's JSONObject.getString returns the text "null" for a JSON
							// null, so a slot without a link does not open Luobo.
							if (!"null".equals(alink)) {
								Intent intent = new Intent(
										FutureLifeMainActivity.this,
										Luobo.class);
								intent.putExtra("link", alink);
								intent.putExtra("title", atitle);
								startActivity(intent);
							}
						}
					});
					imageViews.get(1).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String alink = link[1];

							String atitle = title[1];

							if (!"null".equals(alink)) {
								Intent intent = new Intent(
										FutureLifeMainActivity.this,
										Luobo.class);
								intent.putExtra("link", alink);
								intent.putExtra("title", atitle);
								startActivity(intent);
							}
						}
					});
					imageViews.get(2).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String alink = link[2];

							String atitle = title[2];

							if (!"null".equals(alink)) {
								Intent intent = new Intent(
										FutureLifeMainActivity.this,
										Luobo.class);
								intent.putExtra("link", alink);
								intent.putExtra("title", atitle);
								startActivity(intent);
							}
						}
					});
					imageViews.get(3).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String alink = link[3];

							String atitle = title[3];

							if (!"null".equals(alink)) {
								Intent intent = new Intent(
										FutureLifeMainActivity.this,
										Luobo.class);
								intent.putExtra("link", alink);
								intent.putExtra("title", atitle);
								startActivity(intent);
							}
						}
					});
					imageViews.get(4).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String alink = link[4];

							String atitle = title[4];

							if (!"null".equals(alink)) {
								Intent intent = new Intent(
										FutureLifeMainActivity.this,
										Luobo.class);
								intent.putExtra("link", alink);
								intent.putExtra("title", atitle);
								startActivity(intent);
							}
						}
					});
					imageViews.get(5).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String alink = link[5];

							String atitle = title[5];

							if (!"null".equals(alink)) {
								Intent intent = new Intent(
										FutureLifeMainActivity.this,
										Luobo.class);
								intent.putExtra("link", alink);
								intent.putExtra("title", atitle);
								startActivity(intent);
							}
						}
					});

				}
			} catch (Exception e) {
			}

			// With no views the pager receives null, which matches destroyItem skipping removal
			// when the list is empty.
			if (imageViews.size() == 0) {
				return null;
			}
			return imageViews.get(position % imageViews.size());
		}
	}

	// 数据接口

	public class GetNewsTask extends AsyncTask<String, Void, Boolean> {

		String params = "";

		String resultString = "";

		String methodName = "";

		String response = "";

		@Override
		protected Boolean doInBackground(String... arg0) {

			try {
				// Requests the first page of six entries from a fixed channel, matching the six
				// banner slot arrays.
				params = "{\"CHANNELID\": \"256\",\"pageSize\": \"6\",\"pageIndex\":\"1\"}";

				LogUtil.i("PARAMS:", params);

				methodName = "getTitleListPage";

				resultString = CallService.queryRemoteInfor(methodName, params);

				LogUtil.i("RESULTSTRING:", resultString);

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

					response = job.getString("RESPONSE");

					// "0000" marks success. "0001" and any other code leave the slots unchanged
					// and do not send message 112.
					if (response.equals("0000")) {
						JSONArray array = new JSONArray(
								job.getString("dataList"));

						// A dataList longer than six entries would throw an
						// ArrayIndexOutOfBoundsException at index 6; the catch below prints it,
						// and message 112 is not sent.
						for (int i = 0; i < array.length(); i++) {

							// Turns the server-relative image path into an absolute URL the loader
							// can fetch; a value without that prefix is kept unchanged.
							imaUrl[i] = array.getJSONObject(i)
									.getString("type_img")
									.replace(
											"/NTSMKAPP/roots/commons/pelletia/",
											"http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/");

							contentid[i] = array.getJSONObject(i).getString(
									"content_id");

							title[i] = array.getJSONObject(i).getString("title");

							link[i] = array.getJSONObject(i).getString("link");

						}
						// Sent only after every entry has been copied, so the handler sees
						// complete slot data.
						mhandler.sendEmptyMessage(112);

					} else if (response.equals("0001")) {
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toastutil.makeText(FutureLifeMainActivity.this, "网络异常，请检查网络设置");
			}
		}
	}

	public class getOnlineShopList extends AsyncTask<String, Void, Boolean> {
		String params = "";

		String resultString = "";

		String methodName = "";
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			// One dialog is kept for the activity and reused by later page tasks; only the
			// listener is replaced each time.
			if (cusproDialog == null)
				cusproDialog = new CustomProgressDialog(
						FutureLifeMainActivity.this, showStr);
			cusproDialog.setCancelable(true);
			cusproDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							getonlineshoplist.cancel(true);

						}
					});
			// The modal dialog is shown only for the first page; later pages rely on the list
			// footer's own loading state.
			if (!cusproDialog.isShowing() && pageindex.equals("1")) {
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
				methodName = "getOnlineShopList";

				// Asks for products under activeId "2" using the current pageindex and pagesize.
				// Example: page 2 with size 6 asks for items 7 to 12.
				params = "{sorId:\"\",activeId:\"2\",Order:\"\",pageIndex:\""
						+ pageindex + "\",pageSize:\"" + pagesize + "\"}";

				resultString = CallService.MallService1(methodName, params);

				LogUtil.i("params", params);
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
					// totalSize is set before rescode is checked, so it is updated even by error
					// responses that include it. A missing key throws, which is caught below, and
					// the list is left unchanged.
					totalSize = job.getString("totalSize");
					LogUtil.i("totalSize", totalSize + "");
					if (rescode.equals("1")) {
						JSONArray array = new JSONArray(
								job.getString("dataList"));
						LogUtil.i("返回list：", array + "");
						reflashView(array);
					} else if (rescode.equals("0")) {
						Toastutil.makeText(FutureLifeMainActivity.this,
								"商品列表信息查询异常");
					} else if (rescode.equals("2")) {
						Toastutil
								.makeText(FutureLifeMainActivity.this, "商品描述异常");
					} else if (rescode.equals("3")) {
						Toastutil.makeText(FutureLifeMainActivity.this, "商品列表为空");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toastutil.makeText(FutureLifeMainActivity.this, "网络异常，请检查网络设置");
			}

			// The dialog is dismissed after success, error or network failure alike.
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

				// 如果当前是第一页，则对列表进行清空操作
				if (pageindex.equals("1")) {
					listItems.clear();
					itemCount = 0;
				}
				for (int i = 0; i < job.length(); i++) {

					String proname = job.getJSONObject(i).getString("proname");

					String proid = job.getJSONObject(i).getString("id");

					// These values are not stored, but getString still throws JSONException when a
					// key is missing. That ends the loop: rows added before it stay in listItems,
					// and notifyDataSetChanged is skipped.
					job.getJSONObject(i).getString("price");

					job.getJSONObject(i).getString("saleprice");

					job.getJSONObject(i).getString("pronum");

					job.getJSONObject(i).getString("salenum");

					String title_img = job.getJSONObject(i)
							.getString("title_img")
							.replace("/NTSMKAPP/roots/commons/pelletia/",
							"http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/");

					LogUtil.i("proname", proname + "");

					LogUtil.i("id", proid + "");

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("imgs", title_img);
					map.put("proid", proid);
					// Kept equal to the number of rows added since the last clear, which is the
					// bound the click handler relies on.
					itemCount++;
					listItems.add(map);

				}

				LogUtil.i("listItems.size()", listItems.size() + "");
				if (listItems.size() != 0) {
					main_listview.setVisibility(View.VISIBLE);

					main_listview.setFooterDividersEnabled(false);
				}
				simpleAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner resumes 3 seconds after the screen returns. The cart count is fetched again
		// on every resume, so changes made on the cart screen show here.
		handler.postDelayed(runnable, 3000);
		GoodsTotalNum = new getGoodsTotalNum();
		GoodsTotalNum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private getGoodsTotalNum GoodsTotalNum;

	public class getGoodsTotalNum extends AsyncTask<String, Void, Boolean> {
		String params = "";

		String resultString = "";

		String methodName = "";
		/**
		 * uuid and ticket are read from ConstantUtils when the task object is created, which
		 * happens on each onResume.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String count;

		@Override
		protected Boolean doInBackground(String... arg0) {

			try {

				methodName = "getGoodsTotalNum";
				params = "{uuid:" + "\"" + uuid + "\"" + "," + "ticket:" + "\""
						+ ticket + "\"" + "," + "diff:" + "\"01\"" + "}";

				resultString = CallService.MallService1(methodName, params);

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
				JSONObject job;
				try {
					job = new JSONObject(resultString);

					String rescode = job.getString("rescode");

					if (rescode.equals("1")) {

						JSONArray array = new JSONArray(
								job.getString("dataList"));

						for (int i = 0; i < array.length(); i++) {

							// Every entry overwrites AMOUNT, so the last entry's count wins. Empty
							// text or "null" gives 0, and a non-numeric value throws and is
							// caught, which leaves the badge unchanged.
							count = array.getJSONObject(i).getString("count");
							if (count.equals("") || count == null
									|| count.equals("null")) {
								ConstantUtils.AMOUNT = 0;
							} else {
								ConstantUtils.AMOUNT = Integer.parseInt(count);
							}
						}

					}

					else if (rescode.equals("0")) {

						Toastutil.makeText(FutureLifeMainActivity.this, "查询异常");

					} else if (rescode.equals("2")) {
						ConstantUtils.AMOUNT = 0;
					} else if (rescode.equals("3")) {
						cxdl();
					}

					// The badge runs after every rescode, including "0", where AMOUNT keeps its
					// earlier value. Example: 150 shows "99" and makes text1 visible, 12 shows
					// "12", and 0 hides both views.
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
				Toastutil.makeText(FutureLifeMainActivity.this, "网络异常，请检查网络设置");
			}

		}

	}

}
