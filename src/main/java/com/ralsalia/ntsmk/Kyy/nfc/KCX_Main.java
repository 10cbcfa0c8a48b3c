/*
 * Shows the NFC query menu as a two-row list built from parallel label and icon arrays. The first
 * row opens the balance screen Yecx_nfc and the second opens the transaction record screen
 * Jyjlcx_nfc. The back bar calls onBackPressed.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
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

public class KCX_Main extends BaseActivity {
	private List<Map<String, Object>> kcx_lisitems;// 封装数据项
	/**
	 * Parallel to kcx_iv1: a row is built for each index of this array, so kcx_iv1 needs at least
	 * as many entries. Row order decides which screen each position opens.
	 */
	private String[] kcx_tv1 = { "余额查询", "交易记录查询" };
	private int[] kcx_iv1 = {R.drawable.jiantou,R.drawable.jiantou};
	private NfcAdapter nfcAdapter;
	RelativeLayout ntsmk_back;
	TextView ntsmk_title;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcx_main);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("NFC查询");
		LinearLayout l1= (LinearLayout) findViewById(R.id.l1);
		l1.setOnTouchListener(this);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		kcx_lisitems = new ArrayList<Map<String, Object>>();// 封装数据项
		for (int i = 0; i < kcx_tv1.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			// These keys must match the from-array given to the SimpleAdapter below, which binds
			// kcx_t to the text view and kcx_i to the icon.
			listItem.put("kcx_t", kcx_tv1[i]);
			listItem.put("kcx_i", kcx_iv1[i]);
			kcx_lisitems.add(listItem);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, kcx_lisitems,
				R.layout.kcx_l, new String[]{"kcx_t","kcx_i"}, 
				new int[] { R.id.kcx_tv, R.id.kcx_iv});
		ListView kcx_lvmain = (ListView) findViewById(R.id.kcx_lv1);// 获取到kcx_lv1的界面引用
		kcx_lvmain.setAdapter(adapter);// 最后将适配器的数据放入ListView中去
		// 给Listview添加点击响应事件
		kcx_lvmain.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
			{
				// arg2 is the clicked position; any position other than 0 or 1 does nothing.
				if (arg2 == 0) {// 表示点击了第一行
					Intent intent = new Intent(KCX_Main.this,Yecx_nfc.class);
					startActivity(intent);// 开启意图
				}
				if (arg2 == 1) {// 表示点击了第二行
					Intent intent = new Intent(KCX_Main.this,Jyjlcx_nfc.class);
					startActivity(intent);// 开启意图
				}
			}
		});
	}
}
