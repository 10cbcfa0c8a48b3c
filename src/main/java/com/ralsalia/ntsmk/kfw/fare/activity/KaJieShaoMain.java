/*
 * Builds a three-entry menu screen from two parallel arrays and routes each tap by list position.
 * onCreate turns each label and drawable pair into a map for a SimpleAdapter, wires the back and
 * home icons, then sets an item listener: position 0 opens KJS_Smkjj, 1 shows a CustomDialog1
 * closed by its single button, and 2 opens Fwwd.
 */
package com.ralsalia.ntsmk.kfw.fare.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.view.CustomDialog1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaJieShaoMain extends BaseActivity {
	ListView cjs_list1;
	ImageView cjs_back1, cjs_mune1;
	/**
	 * listcontents and listimages are paired by index; the loop runs over listcontents.length, so
	 * listimages needs at least as many entries, and a new label needs its image at the same
	 * index.
	 */
	String listcontents[] = { "市民卡简介", "卡类型介绍","市民卡服务网点" };
	int listimages[] = { R.drawable.kjssmkimg, R.drawable.kjsimg1,R.drawable.kjsimg2};
	SimpleAdapter simpleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kajieshaomain);
		cjs_list1 = (ListView) findViewById(R.id.cjs_list1);
		cjs_back1 = (ImageView) findViewById(R.id.kjs_back1);
		cjs_mune1 = (ImageView) findViewById(R.id.kjs_mune1);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listcontents.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cjs_listtext1", listcontents[i]);
			map.put("cjs_listimgs1", listimages[i]);
			listItems.add(map);
		}
		// The key and id arrays match by position: cjs_listtext1 fills the text view, and
		// cjs_listimgs1, an int drawable id, fills the image view.
		simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.kjs_listview, new String[] { "cjs_listtext1",
						"cjs_listimgs1" }, new int[] { R.id.cjs_listtext1,
						R.id.cjs_listimgs1 });
		cjs_list1.setAdapter(simpleAdapter);

		// 返回事件
		cjs_back1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// 首页事件
		cjs_mune1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KaJieShaoMain.this, MainActivity.class);
				// With CLEAR_TOP, activities above an existing MainActivity in the task are
				// finished, so going home unwinds the stack instead of adding to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		cjs_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// These position checks follow the order of listcontents; reordering that array
				// changes which screen each row opens.
				if (position == 0) {
					Intent smkjj = new Intent(KaJieShaoMain.this,
							KJS_Smkjj.class);
					startActivity(smkjj);
				}
				if (position == 1) {
					CustomDialog1.Builder builder = new CustomDialog1.Builder(KaJieShaoMain.this);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				if (position == 2) {
					Intent teshucard = new Intent(KaJieShaoMain.this,
							Fwwd.class);
					startActivity(teshucard);
				}
			}
		});
	}
}
