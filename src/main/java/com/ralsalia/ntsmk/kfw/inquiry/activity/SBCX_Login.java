/*
 * Opens other screens from this one when its views are tapped. initView finds the views and routes
 * their clicks to onClick, which switches on the view id. The back image returns to the previous
 * screen. The other handled views each start a new activity: MainActivity, SBCXMain, SBCX_CXJGTab
 * or Ybcx. This activity stays on the stack, so pressing back from those screens comes back here.
 */
package com.ralsalia.ntsmk.kfw.inquiry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;

public class SBCX_Login extends BaseActivity implements OnClickListener {
	 Button sbcxcxdl ;
	 RelativeLayout loginln1 ;
	 RelativeLayout loginln2;
	 LinearLayout loginln3;
	  private ImageView sbcxback2;
	  private ImageView sbcxmune2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sbcx_login);
		// Must run after setContentView, because findViewById can only find views in the layout
		// that has been set.
		initView();
	}

	private void initView() {
		sbcxback2 = (ImageView) findViewById(R.id.sbcx_back2);
		sbcxcxdl=(Button) findViewById(R.id.sbcx_cxlogbn1);
		sbcxmune2 = (ImageView) findViewById(R.id.sbcx_mune2);
		loginln1=(RelativeLayout) findViewById(R.id.sbcx_logln1);
		loginln2=(RelativeLayout) findViewById(R.id.sbcx_logln2);
		loginln3=(LinearLayout) findViewById(R.id.sbcx_logln3);
		sbcxback2.setOnClickListener(this);
		sbcxcxdl.setOnClickListener(this);
		sbcxmune2.setOnClickListener(this);
		loginln1.setOnClickListener(this);
		loginln2.setOnClickListener(this);
		loginln3.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent sbcxmain,sbcxmain1,sbcxjg,ybcxjg;
		// Ids with no case here fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.sbcx_back2:
			// Delegates to the normal back behaviour, so this screen is popped just as it would be
			// by the hardware back key.
			SBCX_Login.this.onBackPressed();
			break;
		case R.id.sbcx_mune2:
			sbcxmain = new Intent(SBCX_Login.this,MainActivity.class);
			startActivity(sbcxmain);
			break;
		case R.id.sbcx_cxlogbn1:
			sbcxmain1 = new Intent(SBCX_Login.this,SBCXMain.class);
			startActivity(sbcxmain1);
			break;
		case R.id.sbcx_logln1:
			sbcxjg = new Intent(SBCX_Login.this,SBCX_CXJGTab.class);
			startActivity(sbcxjg);;
			break;
		case R.id.sbcx_logln2:
			ybcxjg = new Intent(SBCX_Login.this,Ybcx.class);
			startActivity(ybcxjg);
			break;
		}
		
	}


}
