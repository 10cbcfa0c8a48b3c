/*
 * Binds a list of map POI results to rows that show each item's title and snippet. The list is
 * stored as given, so the count and rows follow whatever list the caller passed.
 */
package com.ralsalia.ntsmk.fwwd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ralsalia.ntsmk.R;

import java.util.List;

/**
 * 起点、终点输入提示列表的适配器：每行一个POI的名称和地址
 */
public class RouteSearchAdapter extends BaseAdapter {

	private final Context context;
	private final List<PoiItem> poiItems;

	public RouteSearchAdapter(Context context, List<PoiItem> poiItems) {
		this.context = context;
		this.poiItems = poiItems;
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. A new row is inflated with parent for its layout params but is
		// not attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.qydt_poi_result_list, parent, false);
		}
		PoiItem poiItem = poiItems.get(position);
		((TextView) convertView.findViewById(R.id.poiName)).setText(poiItem.getTitle());
		((TextView) convertView.findViewById(R.id.poiAddress)).setText(poiItem.getSnippet());
		return convertView;
	}
}
