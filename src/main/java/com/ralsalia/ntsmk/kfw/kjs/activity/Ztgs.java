/*
 * Shows the static kjs_ztgs layout with a back icon that uses normal back behaviour and an index
 * icon that opens MainActivity without finishing this screen.
 */
package com.ralsalia.ntsmk.kfw.kjs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;

public class Ztgs extends BaseActivity {
	ImageView back;
	ImageView index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kjs_ztgs);
		// initView has to run first so that back and index are set before listeners are attached.
		initView();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		index.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in2 = new Intent(Ztgs.this,MainActivity.class);
				startActivity(in2);	
			}
		});
	}

	private void initView() {
		back =(ImageView) findViewById(R.id.back);
		index =(ImageView) findViewById(R.id.index);
	}
}
