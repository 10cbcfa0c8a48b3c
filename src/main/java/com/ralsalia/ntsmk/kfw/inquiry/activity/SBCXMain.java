/*
 * Shows a query entry screen whose three wired controls each lead elsewhere: the query button
 * opens SBCX_Login, the sbcx_mune1 icon opens MainActivity, and the back icon uses the normal back
 * behaviour.
 */
package com.ralsalia.ntsmk.kfw.inquiry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;

public class SBCXMain extends BaseActivity implements View.OnClickListener {
	private ImageView sbcxback1;
	private ImageView sbcxmune1;
	Button sbcx_cxbn1;
	LinearLayout sbcx_ln1, sbcx_ln2, sbcx_ln3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sbcx_main);
		initView();
	}

	/**
	 * Only the button and the two icons are looked up and given this activity as click listener.
	 * This must run after setContentView, or the lookups return null.
	 */
	private void initView() {
		sbcx_cxbn1 = (Button) findViewById(R.id.sbcx_cxbn1);
		sbcxback1 = (ImageView) findViewById(R.id.sbcx_back1);
		sbcxmune1 = (ImageView) findViewById(R.id.sbcx_mune1);
		sbcx_cxbn1.setOnClickListener(this);
		sbcxback1.setOnClickListener(this);
		sbcxmune1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Neither start branch finishes this screen, so it remains open under the started
		// activity.
		switch (v.getId()) {
		case R.id.sbcx_back1:
			onBackPressed();
			break;
		case R.id.sbcx_mune1:
			Intent intent = new Intent(SBCXMain.this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.sbcx_cxbn1:
			Intent login = new Intent(SBCXMain.this, SBCX_Login.class);
			startActivity(login);
			break;
		}
	}
}
