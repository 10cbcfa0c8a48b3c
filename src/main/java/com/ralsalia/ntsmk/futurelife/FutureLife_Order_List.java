/*
 * Shows the read-only list of goods on the order confirmation flow. On creation it shows the "sl"
 * extra in the total label. It then copies each entry of the shared ConstantUtils.goodsforpost
 * list into a row map, renaming the gwc_* keys to list_* keys. Those rows are bound through a
 * SimpleAdapter whose getView also formats the price and loads the image. The back bar only calls
 * onBackPressed.
 */
package com.ralsalia.ntsmk.futurelife;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功      能：  在线商城确认订单页面使用的商品列表
 *
 */
public class FutureLife_Order_List extends BaseActivity implements View.OnClickListener{
	ListView order_list;
	SimpleAdapter adapter;
	RelativeLayout order_back; 		//返回键
	TextView order_title,order_spzs;//标题
	/**
	 * Value of the "sl" extra, shown unchanged in order_spzs.
	 */
	String sl;
	/**
	 * One map per goods entry, in the same order as ConstantUtils.goodsforpost, so getView can
	 * read a row by its position.
	 */
	List<Map<String,Object>> listitem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_order_gmlist);
		initView(); 	
	}

	private void initView() {
		order_title=(TextView)findViewById(R.id.order_title);
		order_title.setText("商品");
		order_spzs=(TextView)findViewById(R.id.order_spzs);
		order_back=(RelativeLayout)findViewById(R.id.order_back);
		order_back.setOnClickListener(this);
		 		 
		// The starting Intent must carry extras, and getString gives null if the "sl" key is
		// missing.
		Bundle bundle = this.getIntent().getExtras();
		sl = bundle.getString("sl");
		order_spzs.setText(sl);
		
		order_list=(ListView)findViewById(R.id.order_list);
		listitem=new ArrayList<Map<String,Object>>();
		// Image, title and amount are copied as they are; only the quantity becomes text, so a
		// gwc_sl of 3 turns into "共3件".
		for (int i = 0; i < ConstantUtils.goodsforpost.size(); i++) {
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("list_imgs",ConstantUtils.goodsforpost.get(i).get("gwc_imgs"));
				map.put("list_title", ConstantUtils.goodsforpost.get(i).get("gwc_title"));
				map.put("list_je",ConstantUtils.goodsforpost.get(i).get("gwc_je"));
				map.put("list_js", "共"+ConstantUtils.goodsforpost.get(i).get("gwc_sl")+"件");
				listitem.add(map);
		}
		
			adapter=new SimpleAdapter(FutureLife_Order_List.this, listitem, R.layout.future_order_gwlistitem, new String[]{"list_imgs","list_title","list_je","list_js"},
					new int[]{R.id.order_list_img,R.id.order_list_spmc, R.id.order_list_spje,R.id.order_list_spjs}){
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
		                // super.getView binds the four keys to their views; the lines below then
		                // overwrite the price with a ￥ prefix ("12.50" becomes "￥12.50") and set
		                // the image themselves.
		                View v = super.getView(position, convertView, parent);
		                ImageView order_list_img = (ImageView)v.findViewById(R.id.order_list_img);
		                TextView order_list_spje=(TextView)v.findViewById(R.id.order_list_spje);
		                TextView order_list_spjs=(TextView)v.findViewById(R.id.order_list_spjs);
		                order_list_spje.setText("￥"+ (String)listitem.get(position).get("list_je"));		                 
		                 //计算实付商品数量
            			String sl = (String)listitem.get(position).get("list_js");
            			order_list_spjs.setText(sl);	            			
		                 // toString needs a non-null list_imgs value in every row.
		                 String uri = listitem.get(position).get("list_imgs").toString();		 
		        		 //ImageLoader加载图片
		        		 if (uri.equals("")) {
		        			 order_list_img.setImageResource(R.drawable.sptpwjz);
		        		 } else if(!uri.equals("")) {
		        			// RGB_565 and IN_SAMPLE_INT decode a smaller bitmap. The placeholder
		        			// shows for an empty URI or a failed load, and loaded images are
		        			// cached in memory and on disk.
		        			DisplayImageOptions options = new DisplayImageOptions.Builder()
		        						.showImageForEmptyUri(R.drawable.sptpwjz).showImageOnFail(R.drawable.sptpwjz)
		        						.cacheInMemory()
		        						.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
		        						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		        				 ImageLoader imgloader= ImageLoader.getInstance();
		        				 imgloader.displayImage(uri, order_list_img, options);
		        		 }
		                return v;
				}};
				order_list.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_back:
			onBackPressed();
			break;
		}
	}

}
