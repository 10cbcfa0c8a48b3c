/*
 * Binds a list of product maps to list view rows. Each map supplies a name, a business name, an
 * original price and a sale price as text, plus an image URI that the shared Universal Image
 * Loader fetches into the row. Rows are recycled through a holder kept in the view tag, so child
 * views are looked up only when a row is first inflated.
 */
package com.ralsalia.ntsmk.futurelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.LogUtil;

import java.util.List;
import java.util.Map;

//加载listview的适配器
public class GoodListViewAdapter extends BaseAdapter{
	/**
	 * One map per row, read by position in getView and getItem.
	 */
	private List<Map<String, Object>> data;
	private Context context;
	
	public GoodListViewAdapter(List<Map<String, Object>> data, Context context) {
		super();
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is the position itself, so the third row gets id 2.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> infolist = data.get(position);
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are found once and cached in a holder set as the tag. Otherwise the cached
		// holder is read back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.future_listview_item, null);
			
			holder.proname = (TextView)convertView.findViewById(R.id.future_listitem_spmc);
			holder.businessname = (TextView)convertView.findViewById(R.id.future_listitem_spms);
			holder.price = (TextView)convertView.findViewById(R.id.future_listitem_yj);
			holder.saleprice = (TextView)convertView.findViewById(R.id.future_listitem_sj);
			holder.image = (ImageView)convertView.findViewById(R.id.future_listitem_img);
			holder.gouwuche = (ImageView)convertView.findViewById(R.id.future_listitem_gwc);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Each of these keys must map to a non-null value, since toString is called on it
		// directly.
		holder.proname.setText(infolist.get("proname").toString());
		holder.price.setText(infolist.get("price").toString());
		holder.saleprice.setText(infolist.get("saleprice").toString());
		holder.businessname.setText(infolist.get("businessname").toString());
		
		//使用imloader加载，
		String uri = infolist.get("image").toString();
		// The loader is a process-wide singleton that has to be initialised before displayImage
		// runs; the log line records whether it has been.
		ImageLoader imgloader = ImageLoader.getInstance();
		LogUtil.i("imgloader.isInited()",imgloader.isInited()+"" );
		imgloader.displayImage(uri,holder.image);
		
		return convertView;
	}
	
	
	class ViewHolder{
		TextView spms;
		TextView businessname;
		ImageView image;
		TextView price;
		TextView saleprice;
		TextView proname;
		ImageView gouwuche;
	}

}
