/*
 * Shows the goods of an order as list rows: a name, a price prefixed with ￥, a count prefixed with
 * X and an image. When the order has more than one item, only itemCount rows are reported,
 * starting at one, so the list opens collapsed until addItemNum raises the count. Images load
 * through the shared image loader with memory and disc caching and a placeholder for empty or
 * failed loads.
 */
package com.ralsalia.ntsmk.futurelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsalia.ntsmk.R;

import java.util.List;
import java.util.Map;

/**
 * 订单详情页适配器类
 */
public class OrderAdapter extends BaseAdapter {

	/**
	 * Number of rows shown when the data has more than one entry; it stays 1 until addItemNum
	 * changes it.
	 */
	private int itemCount = 1;// 要展示的条目
	private List<Map<String, Object>> data;// 总数据
	private Context context;

	public OrderAdapter(Context context, List<Map<String, Object>> data) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// With 4 entries and itemCount 1 the list shows one row, and after addItemNum(4) it shows
		// all four. With 0 or 1 entries the real size is used, whatever itemCount holds.
		return data.size() > 1 ? itemCount : data.size();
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
		// Each map must hold non-null values for sp_name, sp_price, sp_count and sp_tp, since
		// toString is called on each of them.
		Map<String, Object> infolist = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.future_dingdan_detail_listitem, null);
			viewHolder.spmc = (TextView) convertView
					.findViewById(R.id.detail_list_spmc);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.detail_list_je);
			viewHolder.amount = (TextView) convertView
					.findViewById(R.id.detail_list_sl);
			viewHolder.sptp = (ImageView) convertView
					.findViewById(R.id.detail_list_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.spmc.setText(infolist.get("sp_name").toString());
		viewHolder.price.setText("￥" + infolist.get("sp_price").toString());
		viewHolder.amount.setText("X " + infolist.get("sp_count").toString());

		String uri = infolist.get("sp_tp").toString();
		// An empty URI skips the loader and sets the placeholder drawable directly.
		if (uri.equals("")) {
			viewHolder.sptp.setImageResource(R.drawable.sptpwjz);
		} else if (!uri.equals("")) {
			// The options are built on every bind; caching lets a recycled row show the same image
			// again without refetching it.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.showImageForEmptyUri(R.drawable.sptpwjz)
					.showImageOnFail(R.drawable.sptpwjz).build();
			ImageLoader imgloader = ImageLoader.getInstance();
			imgloader.displayImage(uri, viewHolder.sptp, options);
		}
		return convertView;
	}

	/**
	 * 设置要展示的条目数
	 */
	public void addItemNum(int number) {
		// This only stores the number, so the list must be told its data changed before getCount
		// is asked again.
		itemCount = number;
	}

	class ViewHolder {
		TextView spmc;
		TextView price;
		TextView amount;
		ImageView sptp;
	}
}
