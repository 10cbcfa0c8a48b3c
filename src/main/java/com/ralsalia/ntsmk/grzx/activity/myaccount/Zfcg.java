/*
 * Shows a payment success screen with the amount passed as dMoney in cents and the order number
 * held in ConstantUtils.appddh1, plus rows that open the NFC balance check and the order query
 * screen.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.kcz.Cz_ddcx;
import com.ralsalia.ntsmk.Kyy.nfc.Yecx_nfc;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;

/**
 * 支付成功
 * 
 */
public class Zfcg extends BaseActivity{
	LinearLayout zfcg_img;
	RelativeLayout ntsmk_back,zfcg_ddxq,zfcg_nfcyeyz;
	TextView zfcg_je,zfcg_ddh,ntsmk_title;
	String ddh,mon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_zfcg);
		initView();
		//获取金额
		mon=getIntent().getExtras().getString("dMoney");
		double stron = Double.parseDouble(mon)/100.0;
		String strMon = String.format("%.2f", stron);
		zfcg_je.setText(strMon);
		
		//取值交易订单号
		ddh=ConstantUtils.appddh1;
		zfcg_ddh.setText(ddh);
	}
	
	/**
	 * Binds the views and one listener that switches on the clicked view's id.
	 */
	private void initView() {
		zfcg_img=(LinearLayout)findViewById(R.id.czcg_img);
		zfcg_je = (TextView) findViewById(R.id.zfcg_je);
		zfcg_ddh = (TextView) findViewById(R.id.zfcg_ddh);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		zfcg_ddxq = (RelativeLayout) findViewById(R.id.zfcg_ddxq);
		zfcg_nfcyeyz=(RelativeLayout)findViewById(R.id.zfcg_nfcyeyz);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("充值");
		
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.zfcg_nfcyeyz://NFC余额查询
					Intent nfcye=new Intent(Zfcg.this,Yecx_nfc.class);
					startActivity(nfcye);
					break;
				// The image and the order details row both open Cz_ddcx without passing any
				// extras.
				case R.id.czcg_img:
					Intent ddxq1=new Intent(Zfcg.this,Cz_ddcx.class);
					startActivity(ddxq1);
					break;
				case R.id.zfcg_ddxq://订单详情
					Intent ddxq=new Intent(Zfcg.this,Cz_ddcx.class);
					startActivity(ddxq);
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
