/*
 * Shows the card-binding menu with two choices. One opens Bdsmk to bind a citizen card and the
 * other opens Bd_bankcard to bind a bank card. A single click listener serves the back button and
 * both rows.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Bdsmk;
import com.ralsalia.ntsmk.util.BaseActivity;

/**
 * 
 * 绑定卡的界面
 * 
 */
public class Nzfbd extends BaseActivity{
	
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private RelativeLayout xxxg_ret,xxxg_ret1,ksqtv2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzx_nzfbd);
		ntsmk_title=(TextView) findViewById(R.id.ntsmk_title);
		ntsmk_back=(RelativeLayout) findViewById(R.id.ntsmk_back);
		xxxg_ret=(RelativeLayout) findViewById(R.id.xxxg_ret);
		xxxg_ret1=(RelativeLayout) findViewById(R.id.xxxg_ret1);
		ntsmk_title.setText("绑定卡");
		
		// One listener is shared by three views and chooses the action by view id, so a new row
		// needs both a case here and a setOnClickListener call below.
		View.OnClickListener listener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				// Opens the citizen-card binding screen.
				case R.id.xxxg_ret:
					Intent intent1 = new Intent(Nzfbd.this, Bdsmk.class);
					startActivity(intent1);
					break;
				// Opens the bank-card binding screen.
				case R.id.xxxg_ret1:
					Intent intent = new Intent(Nzfbd.this, Bd_bankcard.class);
					startActivity(intent);
					break;
				}
			}
			
		};
		ntsmk_back.setOnClickListener(listener);
		xxxg_ret.setOnClickListener(listener);
		xxxg_ret1.setOnClickListener(listener);
	}
}
