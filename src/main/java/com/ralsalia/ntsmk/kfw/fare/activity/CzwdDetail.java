/*
 * Shows one record handed over by the launching Intent: onCreate reads five string extras (title,
 * fwnr, fwsj, addressa, tel), binds the views in initView and copies each string into its TextView
 * in that order. The back container is the only view wired to onClick, which closes the screen
 * through onBackPressed. The caller must supply extras, since getExtras() is dereferenced without
 * a check.
 */
package com.ralsalia.ntsmk.kfw.fare.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

public class CzwdDetail extends Activity implements View.OnClickListener{

	private TextView czwd_detail_tv1, czwd_detail_tv2, czwd_detail_tv3, czwd_detail_tv4, czwd_detail_tv5;
	private LinearLayout czwd_detail_back;
	private String title;
	private String fwnr;
	private String fwsj;
	private String addressa;
	private String tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_czwd_detail);
		Bundle bundle=getIntent().getExtras();
		title=bundle.getString("title");
		fwnr=bundle.getString("fwnr");
		fwsj=bundle.getString("fwsj");
		addressa=bundle.getString("addressa");
		tel=bundle.getString("tel");
		// initView has to run before the listener and setText calls below, because every view
		// field is null until findViewById fills it.
		initView();
		czwd_detail_back.setOnClickListener(this);
		czwd_detail_tv1.setText(title);
		czwd_detail_tv2.setText(fwnr);
		czwd_detail_tv3.setText(fwsj);
		czwd_detail_tv4.setText(addressa);
		czwd_detail_tv5.setText(tel);
	}
	
	private void initView() {
		czwd_detail_tv1 = (TextView) findViewById(R.id.czwd_detail_tv1);
		czwd_detail_tv2 = (TextView) findViewById(R.id.czwd_detail_tv2);
		czwd_detail_tv3 = (TextView) findViewById(R.id.czwd_detail_tv3);
		czwd_detail_tv4 = (TextView) findViewById(R.id.czwd_detail_tv4);
		czwd_detail_tv5 = (TextView) findViewById(R.id.czwd_detail_tv5);
		czwd_detail_back = (LinearLayout) findViewById(R.id.czwd_detail_back);
	}

	/**
	 * Returns true without inflating any menu resource, so this activity adds no menu items of its
	 * own.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back container is registered with this listener, so this case is the only one
		// that acts.
		case R.id.czwd_detail_back:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}

}
