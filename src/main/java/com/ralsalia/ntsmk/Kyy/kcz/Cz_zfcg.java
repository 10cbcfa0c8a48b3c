/*
 * Shows the recharge-success screen: the paid amount comes from the "dMoney" extra and the order
 * number from ConstantUtils.appddh1. The header and two rows send the user back, to Cz_ddcx or to
 * Yecx_nfc, and this screen stays on the back stack.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.nfc.Yecx_nfc;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;

/**
 * 充值支付成功页面的主Activity
 *
 */

public class Cz_zfcg extends BaseActivity {
	String mon,ddh;
	TextView zfcg_je,zfcg_ddh;
	RelativeLayout ntsmk_back,zfcg_ddxq,zfcg_nfcyeyz;
	TextView ntsmk_title;
	LinearLayout zfcg_img;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_zfcg);
		initView();
		// The launching intent must carry extras with a "dMoney" string that parses as a double;
		// otherwise onCreate throws. The value is divided by 100 and shown with two decimals, so
		// "1050" is shown as "10.50".
		mon=getIntent().getExtras().getString("dMoney");
		double stron = Double.parseDouble(mon)/100;
		String strMon = String.format("%.2f",stron);
		zfcg_je.setText(strMon);
		ddh = ConstantUtils.appddh1;
		zfcg_ddh.setText(ddh);
	}

	private void initView() {
		zfcg_img = (LinearLayout)findViewById(R.id.czcg_img);
		zfcg_je=(TextView) findViewById(R.id.zfcg_je);
		zfcg_ddh = (TextView)findViewById(R.id.zfcg_ddh);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		zfcg_ddxq = (RelativeLayout) findViewById(R.id.zfcg_ddxq);
		zfcg_nfcyeyz = (RelativeLayout) findViewById(R.id.zfcg_nfcyeyz);
		ntsmk_title = (TextView)findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("充值");
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ddxq;
				switch (v.getId()){
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				// The order-details row and the czcg_img area both open Cz_ddcx.
				case R.id.zfcg_ddxq:
					ddxq = new Intent(Cz_zfcg.this,Cz_ddcx.class);
					startActivity(ddxq);
					break;
				// This opens Yecx_nfc, whereas the failure screen Cz_zfyc opens Cz_nfcyz.
				case R.id.zfcg_nfcyeyz:
					Intent nfcye = new Intent(Cz_zfcg.this,Yecx_nfc.class);
					startActivity(nfcye);
					break;
				case R.id.czcg_img:
					ddxq = new Intent(Cz_zfcg.this,Cz_ddcx.class);
					startActivity(ddxq);
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		zfcg_ddxq.setOnClickListener(listener);
		zfcg_img.setOnClickListener(listener);
		zfcg_nfcyeyz.setOnClickListener(listener);
	}
	
}
