/*
 * Shows a payment-success screen with the amount and order number passed in as the "je" and "dh"
 * extras. The finish button returns to FutureLifeMainActivity with FLAG_ACTIVITY_CLEAR_TOP, and
 * the back area behaves like the system back key.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

// 支付成功
public class FutureLife_Zfcg extends BaseActivity implements View.OnClickListener {
	RelativeLayout zfcg_back;
	TextView zfcd_cgbn, zfcg_zfje, zfcg_ddh;
	String ddh, zje;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_zfcg);
		initView();
	}

	private void initView() {
		zfcd_cgbn = (TextView) findViewById(R.id.zfcd_cgbn);
		zfcg_zfje = (TextView) findViewById(R.id.zfcg_zfje); // 支付金额
		zfcg_ddh = (TextView) findViewById(R.id.zfcg_ddh); // 订单号
		zfcg_back = (RelativeLayout) findViewById(R.id.zfcg_back); // 返回键
		zfcg_back.setOnClickListener(this);
		zfcd_cgbn.setOnClickListener(this);
		// Callers must start this screen with extras, because getExtras returns null otherwise and
		// the reads below would throw.
		Bundle bundle = getIntent().getExtras();
		ddh = bundle.getString("dh");
		zje = bundle.getString("je");
		zfcg_zfje.setText(zje);
		zfcg_ddh.setText(ddh);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zfcd_cgbn: // 完成
			Intent intent = new Intent(FutureLife_Zfcg.this, FutureLifeMainActivity.class);
			// If a FutureLifeMainActivity is already in the task, CLEAR_TOP finishes every screen
			// above it, so the payment pages leave the back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.zfcg_back:
			this.onBackPressed();
		default:
			break;
		}

	}
}
