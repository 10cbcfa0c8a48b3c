/*
 * Shows the recharge-exception screen with the order number taken from ConstantUtils.appddh1.
 * Every navigation except back finishes this activity after starting the next one, so returning
 * from Cz_ddcx or Cz_nfcyz does not come back to this page.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;

/**
 * 充值支付异常页面的主Activity
 *
 */

public class Cz_zfyc extends BaseActivity {
	String ddh;
	TextView zfyc_ddh;
	RelativeLayout ntsmk_back, zfyc_nfcyeyz,zfyc_ddxq;
	TextView ntsmk_title;
	LinearLayout czyc_img;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_zfsb);
		initView();
		ddh = ConstantUtils.appddh1;
		zfyc_ddh.setText(ddh);
	}
	
	private void initView() {
		zfyc_ddh = (TextView) findViewById(R.id.zfyc_ddh);
		czyc_img = (LinearLayout) findViewById(R.id.czyc_img);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		zfyc_nfcyeyz = (RelativeLayout) findViewById(R.id.zfyc_nfcyeyz);
		zfyc_ddxq = (RelativeLayout) findViewById(R.id.zfyc_ddxq);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("充值");
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ddxq;
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.zfyc_ddxq:
					ddxq = new Intent(Cz_zfyc.this, Cz_ddcx.class);
					startActivity(ddxq);
					// Finishing here removes this page from the back stack behind Cz_ddcx.
					finish();
					break;
				case R.id.zfyc_nfcyeyz:
					Intent nfcye = new Intent(Cz_zfyc.this,Cz_nfcyz.class);
					startActivity(nfcye);
					finish();
					break;
				// The image area and the balance-check row do the same thing: both open Cz_nfcyz
				// and close this page.
				case R.id.czyc_img:
					Intent nfcye1 = new Intent(Cz_zfyc.this,Cz_nfcyz.class);
					startActivity(nfcye1);
					finish();
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		zfyc_nfcyeyz.setOnClickListener(listener);
		czyc_img.setOnClickListener(listener);
		zfyc_ddxq.setOnClickListener(listener);
	}

}
