/*
 * Shows a two-item menu and opens the matching content screen when an item is tapped. The text and
 * image arrays are zipped into one map per row, and SimpleAdapter binds each map to that row's
 * views by key.
 */
package com.ralsalia.ntsmk.Kyy.kjs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaJieShaoMain extends BaseActivity {
	// 声明控件
	private ListView cjs_list1;
	private SimpleAdapter simpleAdapter;

	/**
	 * Parallel to listimages: index i gives row i its text and icon, and the loop runs over
	 * listcontents, so listimages needs at least as many entries in the same order.
	 */
	private String[] listcontents = { "市民卡简介", "卡类型介绍" };
	private int[] listimages = { R.drawable.kjssmkimg, R.drawable.kjsimg1 };

	// 标题栏
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kajieshaomain);
		LinearLayout kjs = (LinearLayout) findViewById(R.id.kjs_main);
		// BaseActivity supplies the touch handling for the outer layout, since this class defines
		// no onTouch.
		kjs.setOnTouchListener(this);
		cjs_list1 = (ListView) findViewById(R.id.cjs_list1);
		// 标题栏控件
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("卡介绍");

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 头部控件事件
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(onClickListener);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listcontents.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cjs_listtext1", listcontents[i]);
			map.put("cjs_listimgs1", listimages[i]);
			listItems.add(map);
		}
		// The key array and the id array pair up by position: cjs_listtext1 fills the text view
		// and cjs_listimgs1 fills the image view.
		simpleAdapter = new SimpleAdapter(KaJieShaoMain.this, listItems,
				R.layout.kjs_listview, new String[] { "cjs_listtext1",
						"cjs_listimgs1" }, new int[] { R.id.cjs_listtext1,
						R.id.cjs_listimgs1 });
		cjs_list1.setAdapter(simpleAdapter);
		cjs_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> aView, View view,
					int position, long item) {
				// Positions follow the array order: 0 opens KJS_Smkjj and 1 opens KJS_Klxjs, so
				// reordering the arrays means changing these checks too.
				if (position == 0) {
					Intent smkjj = new Intent(KaJieShaoMain.this,
							KJS_Smkjj.class);
					startActivity(smkjj);
				}
				if (position == 1) {
					Intent ABcardgs = new Intent(KaJieShaoMain.this,
							KJS_Klxjs.class);
					startActivity(ABcardgs);
				}
			}
		});

	}
}
