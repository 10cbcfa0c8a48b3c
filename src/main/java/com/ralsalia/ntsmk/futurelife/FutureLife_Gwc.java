/*
 * Shows the user's shopping cart, lets them tick, re-count and delete items, and hands the ticked
 * ones to one of two order screens. On start GetCarBy fetches the free-shipping threshold and fee,
 * and on success starts getCarGoodsList, which fills listItem (the adapter's backing rows) with
 * every item ticked and recomputes the totals. Row taps and the select-all box go through
 * dealcheck, the plus and minus buttons through dealCount, which also sends UpdateCarNum, and the
 * delete button gathers ticked rows into list for DeleteCarGoodsById. Checkout splits ticked rows
 * into type "01" and the rest, leaves items, total and fee in ConstantUtils static fields, and
 * starts FutureLife_order or FutureLife_orderzt, or opens PopupWindows when both kinds are ticked.
 * Row edits put a new map in place of the old one, then redraw and call updatezje, so yunfei and
 * the shown total follow the rows.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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

public class FutureLife_Gwc extends BaseActivity implements OnClickListener {
	TextView gwc_bj, gwc_wc, gwc_spze, gwc_yfzs, gwc_delete, wlsh_line;
	ListView gwc_listview;
	CheckBox gwc_listitem_check, gwc_qxcheck;
	SimpleAdapter adapter;
	RelativeLayout future_gwc, gwc_back, wlsh_gwc_memyf, wlsh_gwc_xb;
	/**
	 * list holds the rows picked for deletion and is replaced by a new list on each delete click;
	 * list1 gathers the ticked rows at checkout, and only its size is used.
	 */
	ArrayList<Map<String, Object>> list, list1 = new ArrayList<Map<String, Object>>();
	/**
	 * Ids of ticked type "01" rows at checkout. The list object itself is assigned to
	 * ConstantUtils.goodsforpost1, so the clear() at the next checkout also empties what that
	 * field holds.
	 */
	List<String> listzt = new ArrayList<String>();
	/**
	 * Full row maps of ticked rows of any other type, assigned by reference to
	 * ConstantUtils.goodsforpost with the same sharing as listzt.
	 */
	List<Map<String, Object>> listpt = new ArrayList<Map<String, Object>>();
	/**
	 * Backing list of the adapter. Each row map has id, gwc_imgs, gwc_title, gwc_je (price with
	 * two decimals, as a string), gwc_sl (count as a string), a Boolean gwc_ischeck, type,
	 * businessname and businessid.
	 */
	List<Map<String, Object>> listItem;
	/**
	 * Only "1" is ever assigned in this class, so each load clears listItem first and the progress
	 * dialogs are shown.
	 */
	private String pageindex = "1";
	private String pagesize = "10";// 每页显示的个数
	private String totalSize = "1";
	/**
	 * id and number are staging slots that dealCount fills right before it builds an UpdateCarNum.
	 */
	private String id = "";// 产品id
	private String number = "";// 产品数量
	private int amount;
	private int j = 0;
	private String flag = "1";
	/**
	 * Sum over ticked rows of count times price, formatted with "%.2f" by updatezje and shown in
	 * gwc_spze.
	 */
	private String zongje;// 选中商品总金额
	/**
	 * cusproDialog is shared by GetCarBy and getCarGoodsList, so one dialog covers both chained
	 * requests; cusproDialog1 belongs to DeleteCarGoodsById.
	 */
	private CustomProgressDialog cusproDialog;
	private CustomProgressDialog cusproDialog1;
	private CustomProgressDialog cusproDialog2;
	private GetCarBy getcarby;
	private getCarGoodsList getcargoodslist;
	private DeleteCarGoodsById deleteCarGood;
	LinearLayout gwc_ln1, gwc_js;
	ImageView search_big;
	TextView ungoodalert;
	private UpdateCarNum updatenum;
	/**
	 * yunfei is the fee passed on at checkout: "0.00" when updatezje finds the threshold met or
	 * only type "01" rows ticked, otherwise yf.
	 */
	private String yunfei = "", businesstele;
	/**
	 * byprice is the threshold and yf the fee, both raw strings taken from the last array element
	 * GetCarBy reads; a byprice that does not parse counts as not met.
	 */
	private String byprice = "";
	private String yf = "";
	/**
	 * Tracks whether every row is ticked. Row taps refresh it before calling setChecked on
	 * gwc_qxcheck, which lets the select-all listener tell a user unticking a full cart, which
	 * clears all rows, from the box following a single row, which must leave the other rows alone.
	 */
	private Boolean isallcheck;
	TextView wlsh_gwc_myfbs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_gwc);
		initView();
		isallcheck = true;
		// Without network no request is sent and the list stays empty.
		if (NTSMKApplication.mNetWorkState) {
			getcarby = new GetCarBy();
			// executeOnExecutor runs the task on the shared pool instead of the serial default
			// executor, so it does not queue behind other AsyncTasks in the app.
			getcarby.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}
	}

	private void initView() {
		gwc_bj = (TextView) findViewById(R.id.wlsh_gwc_bj);
		gwc_wc = (TextView) findViewById(R.id.wlsh_gwc_wc);
		gwc_spze = (TextView) findViewById(R.id.wlsh_gwc_spze);
		gwc_yfzs = (TextView) findViewById(R.id.wlsh_gwc_yfzs);
		gwc_delete = (TextView) findViewById(R.id.wlsh_gwc_delete);
		wlsh_line = (TextView) findViewById(R.id.wlsh_line);
		gwc_qxcheck = (CheckBox) findViewById(R.id.wlsh_gwc_check);
		// Starts ticked because loaded rows start ticked; the listener is attached later in this
		// method, so this call does not run it.
		gwc_qxcheck.setChecked(true);
		gwc_listview = (ListView) findViewById(R.id.wlsh_gwc_listview);
		gwc_back = (RelativeLayout) findViewById(R.id.wlsh_gwc_back);
		wlsh_gwc_memyf = (RelativeLayout) findViewById(R.id.wlsh_gwc_memyf);
		gwc_ln1 = (LinearLayout) findViewById(R.id.wlsh_gwc_ln1);
		gwc_js = (LinearLayout) findViewById(R.id.wlsh_gwc_js);
		wlsh_gwc_memyf.setVisibility(View.GONE);
		wlsh_gwc_myfbs = (TextView) findViewById(R.id.wlsh_gwc_myfbs);
		wlsh_gwc_xb = (RelativeLayout) findViewById(R.id.wlsh_gwc_xb);
		search_big = (ImageView) findViewById(R.id.search_big);
		ungoodalert = (TextView) findViewById(R.id.ungoodalert);
		gwc_bj.setOnClickListener(this);
		gwc_wc.setOnClickListener(this);
		gwc_delete.setOnClickListener(this);
		gwc_js.setOnClickListener(this);
		gwc_back.setOnClickListener(this);
		// Reset here so onResume does not reload until sxbz is set to "1" again; since onResume
		// runs right after onCreate, this also prevents a second load on first start.
		ConstantUtils.sxbz = "0";
		listItem = new ArrayList<Map<String, Object>>();
		// SimpleAdapter binds the six keys to the view ids; the getView override then sets the
		// yuan-prefixed price, loads the image, draws the tick state and ties the row, minus and
		// plus clicks to the row's position.
		adapter = new SimpleAdapter(this, listItem, R.layout.future_gwc_listitem, new String[] { "gwc_imgs", "gwc_title", "gwc_je", "gwc_sl", "gwc_ischeck", "businessname" }, new int[] { R.id.future_listitem_img, R.id.future_listitem_spmc, R.id.future_listitem_shoujia, R.id.future_gwc_listitem_sl, R.id.future_gwc_listitem_check, R.id.future_listitem_businessname }) {
			public View getView(final int position, View convertView, ViewGroup parent) {
				// 初始化数据源
				final Map<String, Object> map = listItem.get(position);
				// 结合view和map
				View view = super.getView(position, convertView, parent);
				TextView decrease = (TextView) view.findViewById(R.id.decrease);
				final ImageView future_listitem_img = (ImageView) view.findViewById(R.id.future_gwc_listitem_img);
				TextView increase = (TextView) view.findViewById(R.id.increase);
				TextView future_listitem_shoujia = (TextView) view.findViewById(R.id.future_listitem_shoujia);
				TextView view1 = (TextView) view.findViewById(R.id.future_gwc_listitem_sl);
				RelativeLayout future_gwc = (RelativeLayout) view.findViewById(R.id.future_gwc);
				final ImageView gwc_listitem_check = (ImageView) view.findViewById(R.id.future_gwc_listitem_check);
				TextView zt = (TextView) view.findViewById(R.id.future_listitem_zt);
				// Overwrites the raw gwc_je that super.getView bound, so "12.50" shows as
				// "￥12.50".
				future_listitem_shoujia.setText("￥" + (String) listItem.get(position).get("gwc_je"));
				final String s = (String) listItem.get(position).get("gwc_sl");
				String uri = listItem.get(position).get("gwc_imgs").toString();
				// An empty URL shows the placeholder directly; otherwise ImageLoader loads in the
				// background with the same placeholder for empty or failed loads, caches in memory
				// and on disk, and decodes as RGB_565, which uses half the bytes per pixel of
				// ARGB_8888.
				if (uri.equals("")) {
					future_listitem_img.setImageResource(R.drawable.sptpwjz);
				} else if (!uri.equals("")) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.sptpwjz).showImageOnFail(R.drawable.sptpwjz).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
					ImageLoader imgloader = ImageLoader.getInstance();
					imgloader.displayImage(uri, future_listitem_img, options);
				}
				String type = listItem.get(position).get("type").toString();
				if (type.equals("01")) {
					zt.setVisibility(View.GONE);
				} else {
					zt.setVisibility(View.GONE);
				}
				// The map read at the top gives only the initial tick; the click handlers re-read
				// listItem because dealcheck and dealCount place new maps at this position.
				Boolean gwc_ischeck = (Boolean) map.get("gwc_ischeck");
				if (gwc_ischeck == true) {
					gwc_listitem_check.setBackgroundResource(R.drawable.gwc_xz);
				} else {
					gwc_listitem_check.setBackgroundResource(R.drawable.b1);
				}
				// Tapping anywhere on the row toggles it: the tick drawable changes at once, then
				// dealcheck stores the new state and redraws. isallcheck is refreshed before
				// setChecked, so unticking one row of three sets the flag to false first, and the
				// false callback that follows skips clearing the other two.
				future_gwc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean gwc_ischeck = (Boolean) listItem.get(position).get("gwc_ischeck");
						if (gwc_ischeck == false) {
							gwc_listitem_check.setBackgroundResource(R.drawable.gwc_xz);
						} else {
							gwc_listitem_check.setBackgroundResource(R.drawable.b1);
						}
						dealcheck(position, !gwc_ischeck);
						isallcheck = isallcheck();
						gwc_qxcheck.setChecked(isallcheck);
					}
				});
				decrease.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dealCount(position, false);
					}
				});
				increase.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dealCount(position, true);
					}
				});
				return view;
			}
		};
		gwc_listview.setAdapter(adapter);
		// Ticking the box ticks every row. Unticking clears every row only while isallcheck is
		// still true, that is, when the user unticks a full cart; after a row tap has set it false
		// the box just follows. setChecked does not run this listener when the state is unchanged.
		gwc_qxcheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					isallcheck = true;
					for (int i = 0; i < listItem.size(); i++) {
						dealcheck(i, isChecked);
					}
				} else {
					if (isallcheck) {
						for (int i = 0; i < listItem.size(); i++) {
							dealcheck(i, isChecked);
						}
						isallcheck = false;
					}
				}
				LogUtil.i("gwc_qxcheck", isChecked + "");
			}
		});
	}

	/**
	 * Puts a fresh map at position with the same row values and the new tick state rather than
	 * editing the old map, then redraws and recomputes totals; the select-all loop therefore
	 * redraws and recomputes once per row.
	 */
	private void dealcheck(int position, boolean isCheck) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", listItem.get(position).get("id"));
		map.put("gwc_imgs", listItem.get(position).get("gwc_imgs"));
		map.put("gwc_title", listItem.get(position).get("gwc_title"));
		map.put("gwc_je", listItem.get(position).get("gwc_je"));
		map.put("gwc_sl", listItem.get(position).get("gwc_sl"));
		map.put("gwc_ischeck", isCheck);
		map.put("businessname", listItem.get(position).get("businessname"));
		map.put("type", listItem.get(position).get("type"));
		map.put("businessid", listItem.get(position).get("businessid"));
		listItem.set(position, map);
		adapter.notifyDataSetChanged();
		updatezje();
	}

	/**
	 * Returns true for an empty cart, since there is no row to reject.
	 */
	private boolean isallcheck() {
		for (int i = 0; i < listItem.size(); i++) {
			boolean check = (Boolean) listItem.get(i).get("gwc_ischeck");
			if (!check)
				return false;
		}
		return true;
	}

	/**
	 * Works on a local count parsed from gwc_sl; a non-numeric count throws NumberFormatException.
	 * Traced: "3" plus gives "4", "3" minus gives "2", "1" minus stays "1", and "0" stays "0"
	 * either way, because the increase branch is skipped below 1. Only a changed count redraws,
	 * but the server update and updatezje run on every tap.
	 */
	private void dealCount(int position, boolean increase) {
		int amount = Integer.parseInt((String) listItem.get(position).get("gwc_sl"));
		if (amount < 1) {

		} else {
			if (increase) {
				amount++;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", listItem.get(position).get("id"));
				map.put("gwc_imgs", listItem.get(position).get("gwc_imgs"));
				map.put("gwc_title", listItem.get(position).get("gwc_title"));
				map.put("gwc_je", listItem.get(position).get("gwc_je"));
				map.put("gwc_sl", amount + "");
				map.put("gwc_ischeck", listItem.get(position).get("gwc_ischeck"));
				map.put("type", listItem.get(position).get("type"));
				map.put("businessname", listItem.get(position).get("businessname"));
				map.put("businessid", listItem.get(position).get("businessid"));
				listItem.set(position, map);
				adapter.notifyDataSetChanged();
			}
		}
		// After an increase amount is at least 2, but the !increase test keeps this block from
		// undoing it.
		if (amount > 1) {
			if (!increase) {
				amount--;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", listItem.get(position).get("id"));
				map.put("gwc_imgs", listItem.get(position).get("gwc_imgs"));
				map.put("gwc_title", listItem.get(position).get("gwc_title"));
				map.put("gwc_je", listItem.get(position).get("gwc_je"));
				map.put("gwc_sl", amount + "");
				map.put("gwc_ischeck", listItem.get(position).get("gwc_ischeck"));
				map.put("type", listItem.get(position).get("type"));
				map.put("businessname", listItem.get(position).get("businessname"));
				map.put("businessid", listItem.get(position).get("businessid"));
				listItem.set(position, map);
				adapter.notifyDataSetChanged();
			}
		}
		LogUtil.i("amount", amount + "");
		// UpdateCarNum copies id and number from these fields when it is created. The
		// request goes out on every tap, including a decrease at 1, which sends the unchanged
		// count.
		id = listItem.get(position).get("id").toString();
		number = listItem.get(position).get("gwc_sl").toString();
		updatenum = new UpdateCarNum();
		updatenum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		updatezje();
	}

	/**
	 * zje sums count times price over all ticked rows and zje1 only over type "00"; a counts
	 * ticked rows and b ticked type "01" rows. Example: 2 × 30.00 of type "00" plus 1 × 10.00 of
	 * type "01" gives zje 70.00, zje1 60.00, a 2, b 1; with byprice "50" the fee becomes "0.00",
	 * with "100" yunfei becomes yf.
	 */
	private void updatezje() {
		int a = 0, b = 0;
		Float zje = 0.00f, zje1 = 0.00f;
		for (int i = 0; i < listItem.size(); i++) {
			final Map<String, Object> map1 = listItem.get(i);
			boolean isCheck = (Boolean) map1.get("gwc_ischeck");
			if (isCheck) {
				int count = Integer.parseInt(map1.get("gwc_sl").toString());
				Float gwc_je = Float.parseFloat(map1.get("gwc_je").toString());
				zje += count * gwc_je;
				a++;
				if (map1.get("type").equals("01")) {
					b++;

				} else if (map1.get("type").equals("00")) {
					int count1 = Integer.parseInt(map1.get("gwc_sl").toString());
					Float gwc_je1 = Float.parseFloat(map1.get("gwc_je").toString());
					zje1 += count1 * gwc_je1;
				}
			}
		}
		LogUtil.i("a", a + "");
		LogUtil.i("b", b + "");
		zongje = new java.util.Formatter().format("%.2f", zje).toString();
		gwc_spze.setText("￥" + zongje);
		// 普通商品达到包邮价或全部为自提商品时免运费
		boolean byMet = false;
		// A byprice such as "null" throws NumberFormatException, which leaves byMet false, so the
		// fee applies unless only type "01" rows are ticked.
		try {
			byMet = zje1 >= Float.parseFloat(byprice);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// a == b with both nonzero means every ticked row is type "01". With nothing ticked both
		// are 0, and the fee is kept unless zje1, then 0, reaches byprice.
		if (byMet || (a == b && a != 0 && b != 0)) {
			yunfei = "0.00";
			wlsh_gwc_memyf.setVisibility(View.GONE);
		} else {
			yunfei = yf;
		}
		LogUtil.i("商品总金额", zje + "");
		LogUtil.i("普通商品总金额", zje1 + "");
		LogUtil.i("包邮价", byprice);
		LogUtil.i("运费", yunfei);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Edit mode hides the totals bar and checkout and shows delete; wlsh_gwc_wc reverses this.
		case R.id.wlsh_gwc_bj:
			gwc_bj.setVisibility(View.GONE);
			gwc_wc.setVisibility(View.VISIBLE);
			gwc_ln1.setVisibility(View.GONE);
			gwc_js.setVisibility(View.GONE);
			gwc_delete.setVisibility(View.VISIBLE);
			break;
		case R.id.wlsh_gwc_wc:
			gwc_bj.setVisibility(View.VISIBLE);
			gwc_wc.setVisibility(View.GONE);
			gwc_ln1.setVisibility(View.VISIBLE);
			gwc_js.setVisibility(View.VISIBLE);
			gwc_delete.setVisibility(View.GONE);
			break;
		// Checkout groups ticked rows by type: "01" rows go by id into listzt and are summed into
		// zjezt, all other ticked rows go as maps into listpt and are summed into zjept, using
		// doubles rather than the floats of updatezje.
		case R.id.wlsh_gwc_js:
			int count = 0, count1;
			double zjezt = 0.00, zjept = 0.00;
			list1.clear();
			listzt.clear();
			listpt.clear();
			LogUtil.i("listItem.size()", listItem.size() + "");
			for (int i = 0; i < listItem.size(); i++) {
				boolean check = (Boolean) listItem.get(i).get("gwc_ischeck");
				if (check) {
					list1.add(listItem.get(i));
				}
			}
			LogUtil.i("list1.size()被选中的商品数量", list1.size() + "");
			if (list1.size() > 0) {
				for (int i = 0; i < listItem.size(); i++) {
					boolean isCheck = (Boolean) listItem.get(i).get("gwc_ischeck");
					if (isCheck) {
						if (listItem.get(i).get("type").equals("01")) {
							count1 = Integer.parseInt(listItem.get(i).get("gwc_sl").toString());
							double gwc_je = Double.parseDouble(listItem.get(i).get("gwc_je").toString());
							zjezt += count1 * gwc_je;
							count++;
							listzt.add(listItem.get(i).get("id").toString());
						} else {
							count1 = Integer.parseInt(listItem.get(i).get("gwc_sl").toString());
							double gwc_je = Double.parseDouble(listItem.get(i).get("gwc_je").toString());
							zjept += count1 * gwc_je;
							listpt.add(listItem.get(i));
						}
					}
				}
				LogUtil.i("countzt自提商品数量", count + "");
				LogUtil.i("list1.size()-countzt普通商品数量", list1.size() - count + "");
				// With both groups ticked, e.g. 2 other rows and 1 type "01" row, PopupWindows
				// opens with counts 2 and 1 so the user picks one group; with only type "01" rows
				// FutureLife_orderzt starts with fee "0.00"; with none, FutureLife_order starts
				// with yunfei from the last updatezje.
				if (count > 0) {
					if (list1.size() - count > 0) {
						new PopupWindows(this, gwc_js, list1.size() - count, count, zjept, zjezt);
					} else {
						// No extras are put on the Intent; items, total and fee are left in
						// ConstantUtils before the next screen starts.
						ConstantUtils.goodsforpost1 = listzt;
						ConstantUtils.zongjeforpay = (new java.util.Formatter().format("%.2f", zjezt).toString());
						ConstantUtils.yunfei = "0.00";
						LogUtil.i("listzt", listzt + "");
						Intent intent = new Intent(this, FutureLife_orderzt.class);
						startActivity(intent);
					}
				} else {
					ConstantUtils.goodsforpost = listpt;
					ConstantUtils.zongjeforpay = (new java.util.Formatter().format("%.2f", zjept).toString());
					ConstantUtils.yunfei = yunfei;
					Intent intent = new Intent(this, FutureLife_order.class);
					startActivity(intent);
				}
			} else {
				Toastutil.makeText(this, "请勾选您要购买的商品");
			}
			break;
		case R.id.wlsh_gwc_delete:
			// Collects the ticked rows into a new list that DeleteCarGoodsById reads in the
			// background and later removes from listItem; with nothing ticked no request is sent.
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < listItem.size(); i++) {
				final Map<String, Object> map = listItem.get(i);
				boolean isCheck = (Boolean) map.get("gwc_ischeck");
				if (isCheck) {
					list.add(map);
				}
			}
			if (list.size() > 0) {
				deleteCarGood = new DeleteCarGoodsById();
				deleteCarGood.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Toastutil.makeText(this, "请选择需要删除的商品");
			}
			break;
		case R.id.wlsh_gwc_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 查询购物车商品的包邮价和运费，成功后加载购物车商品列表
	 * 
	 */
	public class GetCarBy extends AsyncTask<String, Void, Boolean> {
		/**
		 * uuid and ticket are copied from ConstantUtils when the task is created, so a later
		 * change there does not reach this request.
		 */
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected void onPreExecute() {
			// Creates the shared dialog once. It is made non-cancelable here and stays open on
			// success into getCarGoodsList, which dismisses it.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(FutureLife_Gwc.this, showStr);
			}
			cusproDialog.setCancelable(false);
			if (!cusproDialog.isShowing() && pageindex.equals("1")) {
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		protected Boolean doInBackground(String... args) {
			try {
				methodName = "getCarBy";
				// diff "01" and businessId "1" are fixed values. Any exception from the call turns
				// into false, which onPostExecute reports with the network toast.
				params = "{uuid:\"" + uuid + "\",ticket:\"" + ticket + "\",diff:\"01\",businessId:\"1\"}";
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", resultString);
			} catch (final Exception e) {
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
					LogUtil.i("totalSize", totalSize + "");
					// On "1" the fee data is stored and the item list is requested next with the
					// dialog kept open; codes "0", "2" and "3" dismiss it, and "3" also calls
					// cxdl.
					if (rescode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("dateList"));

						reflashView(array);
						// 加载购物车数据
						getcargoodslist = new getCarGoodsList();
						getcargoodslist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (rescode.equals("0")) {
						cusproDialog.dismiss();
						Toastutil.makeText(FutureLife_Gwc.this, "购物车商品包邮查询异常");
					} else if (rescode.equals("2")) {
						cusproDialog.dismiss();
						Toastutil.makeText(FutureLife_Gwc.this, "商家不存在");
					} else if (rescode.equals("3")) {
						cusproDialog.dismiss();
						cxdl();
					}
				} catch (final Exception e) {
					e.printStackTrace();
					cusproDialog.dismiss();
				}
			} else {
				Toastutil.makeText(FutureLife_Gwc.this, "网络异常，请检查网络设置");
				cusproDialog.dismiss();
			}
		}

		/**
		 * Each element overwrites byprice, yf and businesstele, so the last element's values are
		 * kept; a JSONException stops the loop with whatever earlier elements set. A zero or
		 * "null" fee clears gwc_yfzs.
		 */
		private void reflashView(JSONArray job) {
			try {
				for (int i = 0; i < job.length(); i++) {
					byprice = job.getJSONObject(i).getString("byprice");
					yf = job.getJSONObject(i).getString("yf");
					businesstele = job.getJSONObject(i).getString("businesstele");
					if (yf.equals("0") || yf.equals("0.0") || yf.equals("0.00") || yf.equals("null")) {
						gwc_yfzs.setText("");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 加载购物车数据
	/**
	 * 获取购物车商品信息列表
	 * 
	 */
	public class getCarGoodsList extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(FutureLife_Gwc.this, showStr);
			}
			// The dialog from GetCarBy is reused and made cancelable. Cancelling it calls
			// cancel(true), which interrupts the request thread and, by AsyncTask's contract, runs
			// onCancelled instead of onPostExecute, so the list is not filled.
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					getcargoodslist.cancel(true);
				}
			});
			if (!cusproDialog.isShowing() && pageindex.equals("1")) {
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		protected Boolean doInBackground(String... args) {
			try {
				methodName = "getCarGoodsListAddTake";
				// Only the first page, of pagesize "10" rows, is requested.
				params = "{uuid:\"" + uuid + "\",ticket:\"" + ticket + "\",diff:\"01\",pageIndex:\"" + pageindex + "\",pageSize:\"" + pagesize + "\"}";
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", resultString);
			} catch (final Exception e) {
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
					// "1" fills the list, "2" means an empty cart and shows the empty-state views,
					// "4" calls cxdl and "3" does nothing. The dialog is dismissed afterwards in
					// every case that reaches onPostExecute.
					if (rescode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("CarList"));
						reflashView(array);
					} else if (rescode.equals("0")) {
						Toastutil.makeText(FutureLife_Gwc.this, "查询购物车商品列表异常");
					} else if (rescode.equals("2")) {
						Toastutil.makeText(FutureLife_Gwc.this, "购物车为空");
						search_big.setVisibility(View.VISIBLE);
						ungoodalert.setVisibility(View.VISIBLE);
					} else if (rescode.equals("3")) {

					} else if (rescode.equals("4")) {
						cxdl();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(FutureLife_Gwc.this, "网络异常，请检查网络设置");
			}
			if (cusproDialog != null && (cusproDialog.isShowing())) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void reflashView(JSONArray job) {
			try {
				// With pageindex "1" the list is rebuilt from scratch, so a reload from onResume
				// does not duplicate rows.
				if (pageindex.equals("1")) {
					listItem.clear();
				}
				for (int i = 0; i < job.length(); i++) {
					String proname = job.getJSONObject(i).getString("proname");
					String id = job.getJSONObject(i).getString("id");
					String decriptid = job.getJSONObject(i).getString("decriptid");
					String price = job.getJSONObject(i).getString("price");
					String sale_price = job.getJSONObject(i).getString("saleprice");
					String count = job.getJSONObject(i).getString("count");
					String type = job.getJSONObject(i).getString("difference");
					String businessid = job.getJSONObject(i).getString("businessid");
					String businessname = job.getJSONObject(i).getString("businessname");
					// A server-relative image path prefix is rewritten into an absolute address so
					// ImageLoader can fetch it; other paths pass through unchanged.
					String type_img = job.getJSONObject(i).getString("type_img").replace("/NTSMKAPP/roots/commons/pelletia/", "http://www.citycard.example/NTSMKAPP/roots/commons/pelletia/");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", id);
					map.put("decriptid", decriptid);
					map.put("gwc_imgs", type_img);
					map.put("gwc_title", proname);
					map.put("businessname", businessname);
					map.put("type", type);
					map.put("businessid", businessid);
					// gwc_je is the "price" field with two decimals, e.g. "12.5" becomes "12.50".
					// A non-numeric price throws NumberFormatException, which this catch does not
					// handle, so it reaches the catch in onPostExecute.
					map.put("gwc_je", new java.util.Formatter().format("%.2f", Double.parseDouble(price)).toString());
					map.put("gwc_sl", count);
					// Every loaded row starts ticked, matching gwc_qxcheck.
					map.put("gwc_ischeck", true);
					listItem.add(map);
				}
				if (listItem.size() == 0) {
					search_big.setVisibility(View.VISIBLE);
					ungoodalert.setVisibility(View.VISIBLE);
				} else {
					gwc_listview.setVisibility(View.VISIBLE);
					gwc_listview.setFooterDividersEnabled(false);
					search_big.setVisibility(View.GONE);
					ungoodalert.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				// Totals and yunfei are computed here after byprice and yf are already set,
				// because this task is started only from GetCarBy's success path.
				updatezje();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the new count for one product. No dialog is shown, and success needs no UI change
	 * because dealCount has already updated the row.
	 */
	public class UpdateCarNum extends AsyncTask<String, Void, Boolean> {
		/**
		 * As final fields set in their initializers, proid and proCount stay fixed for this task
		 * even when another tap starts a second task on the pool before this one runs.
		 */
		private final String proid = id;
		private final String proCount = number;
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		protected Boolean doInBackground(String... args) {
			try {
				methodName = "updateCarNum";
				params = "{uuid:\"" + uuid + "\",ticket:\"" + ticket + "\",diff:\"01\",proid:\"" + proid + "\",count:\"" + proCount + "\"}";
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", resultString);
			} catch (final Exception e) {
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
					LogUtil.i("totalSize", totalSize + "");
					// "1" needs nothing more, "0" shows a toast and "3" calls cxdl; the local
					// count stays as dealCount set it whatever the outcome.
					if (rescode.equals("1")) {

					} else if (rescode.equals("0")) {
						Toastutil.makeText(FutureLife_Gwc.this, "商品编辑异常");
					} else if (rescode.equals("3")) {
						cxdl();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(FutureLife_Gwc.this, "网络异常，请检查网络设置");
			}
		}
	}

	public class DeleteCarGoodsById extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String idlist;

		@Override
		protected void onPreExecute() {
			if (cusproDialog1 == null) {
				cusproDialog1 = new CustomProgressDialog(FutureLife_Gwc.this, showStr);
			}
			// cancel(false) lets the running request finish, but onCancelled then runs instead of
			// onPostExecute, so listItem is not changed.
			cusproDialog1.setCancelable(true);
			cusproDialog1.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					deleteCarGood.cancel(false);
				}
			});
			if (!cusproDialog1.isShowing() && pageindex.equals("1")) {
				try {
					cusproDialog1.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		protected Boolean doInBackground(String... args) {
			try {
				LogUtil.i("list", list + "");
				String str = null;
				// Example: ids "5" and "9" give ["5","9"], and a single "5" gives ["5"]. The
				// delete click starts this task only with at least one row, so the closing bracket
				// is added.
				idlist = "[";
				for (int i = 0; i < list.size(); i++) {
					if (i < (list.size() - 1)) {
						str = idlist + "\"" + (list.get(i).get("id")).toString() + "\",";
					} else {
						str = idlist + "\"" + (list.get(i).get("id")).toString() + "\"]";
					}
					idlist = str;
				}
				methodName = "deleteCarGoodsById";
				// proid is sent here as an array, unlike the single quoted id in UpdateCarNum.
				params = "{uuid:\"" + uuid + "\",ticket:\"" + ticket + "\",diff:\"01\",proid:" + idlist + "}";
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", resultString);
			} catch (final Exception e) {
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
					if (rescode.equals("1")) {
						// remove(Object) matches by HashMap equality on contents, so it finds the
						// row even if its map instance was replaced, as long as no value changed
						// since the delete click.
						for (int j = 0; j < list.size(); j++) {
							listItem.remove(list.get(j));
						}
						adapter.notifyDataSetChanged();
						// An emptied cart unticks select-all and shows the empty-state views; the
						// listener then loops over no rows.
						if (listItem.size() == 0) {
							gwc_qxcheck.setChecked(false);
							search_big.setVisibility(View.VISIBLE);
							ungoodalert.setVisibility(View.VISIBLE);
						}
						updatezje();
					} else if (rescode.equals("0")) {
						Toastutil.makeText(FutureLife_Gwc.this, "删除购物车中指定商品异常");
					} else if (rescode.equals("2")) {
						cxdl();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(FutureLife_Gwc.this, "网络异常，请检查网络设置");
			}
			if (cusproDialog1 != null && (cusproDialog1.isShowing())) {
				try {
					cusproDialog1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// sxbz "1" re-runs onCreate, which inflates the layout again, rebuilds the adapter, resets
		// sxbz to "0" and reloads the cart from the server.
		super.onResume();
		LogUtil.i("sxbz", ConstantUtils.sxbz);
		LogUtil.i("isallcheck", isallcheck + "");
		if (ConstantUtils.sxbz.equals("1")) {
			onCreate(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class PopupWindows extends PopupWindow {
		/**
		 * count and zje describe the rows other than type "01", count1 and zje1 the type "01"
		 * rows; the buttons pass on listpt or listzt, which the checkout loop fills before this
		 * window opens.
		 */
		public PopupWindows(Context mContext, View parent, final int count, final int count1, final double zje, final double zje1) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.js_list, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pop_select_way));
			final RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A non-null background lets this focusable, outside-touchable window close on a touch
			// outside it or on back.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown full-screen at the bottom of the window that holds parent.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			TextView spname = (TextView) view.findViewById(R.id.spname);
			TextView sp = (TextView) view.findViewById(R.id.sp);
			TextView je = (TextView) view.findViewById(R.id.je);
			spname.setText("未来生活");
			sp.setText("共" + count + "件，合计：");
			je.setText("￥" + new java.util.Formatter().format("%.2f", zje));
			TextView spname1 = (TextView) view.findViewById(R.id.spname1);
			TextView sp1 = (TextView) view.findViewById(R.id.sp1);
			TextView je1 = (TextView) view.findViewById(R.id.je1);
			spname1.setText("通农物流");
			sp1.setText("共" + count1 + "件，合计：");
			je1.setText("￥" + new java.util.Formatter().format("%.2f", zje1));
			Button close = (Button) view.findViewById(R.id.close);
			Button js_pt = (Button) view.findViewById(R.id.js_pt);
			Button js_zt = (Button) view.findViewById(R.id.js_zt);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});
			// Picks the non-"01" group: same fields and target as the checkout path for those rows
			// alone.
			js_pt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConstantUtils.goodsforpost = listpt;
					ConstantUtils.zongjeforpay = (new java.util.Formatter().format("%.2f", zje).toString());
					ConstantUtils.yunfei = yunfei;
					Intent intent = new Intent(FutureLife_Gwc.this, FutureLife_order.class);
					startActivity(intent);
					PopupWindows.this.dismiss();
				}
			});
			// Picks the type "01" group with fee "0.00", as in the checkout path for those rows
			// alone.
			js_zt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ConstantUtils.goodsforpost1 = listzt;
					ConstantUtils.zongjeforpay = (new java.util.Formatter().format("%.2f", zje1).toString());
					ConstantUtils.yunfei = "0.00";
					LogUtil.i("listzt", listzt + "");
					Intent intent = new Intent(FutureLife_Gwc.this, FutureLife_orderzt.class);
					startActivity(intent);
					PopupWindows.this.dismiss();
				}
			});
		}
	}

	/**
	 * 点击返回键返回到上一个页面
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
