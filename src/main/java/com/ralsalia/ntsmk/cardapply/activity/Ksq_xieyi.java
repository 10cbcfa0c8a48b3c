/*
 * Shows the quick-application agreement screen, which the yyd button and the ksq_back image both
 * close through onBackPressed, returning to the activity that opened it.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

/*
 * 快速申领卡协议弹窗
 */
public class Ksq_xieyi extends BaseActivity implements View.OnClickListener {
	Button yyd;
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksq_xieyi);
		yyd = (Button) findViewById(R.id.yyd);
		back = (ImageView) findViewById(R.id.ksq_back);
		yyd.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both ids run the same action, and no result is set, so the opener cannot tell which one
		// was tapped.
		switch (v.getId()) {
		case R.id.yyd:
			onBackPressed();
			break;
		case R.id.ksq_back:
			onBackPressed();
			break;
		}
	}

}
