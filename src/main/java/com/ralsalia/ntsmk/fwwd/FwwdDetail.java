/*
 * Shows one service point's details taken from the launching intent's extras: title, service
 * content, service hours, address and telephone each fill a text view. Tapping the back bar pops
 * the page. Tapping the phone text opens the dialer with that number filled in.
 */
package com.ralsalia.ntsmk.fwwd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

/**
 * 服务网点 网点详情页面
 */
public class FwwdDetail extends BaseActivity implements View.OnClickListener {

	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private TextView fwwd_detail_tv2;
	private TextView fwwd_detail_tv3;
	private TextView fwwd_detail_tv4;
	private TextView fwwd_detail_tv5;
	private String fwnr;
	private String fwsj;
	private String title;
	private String addressa;
	private String tel;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwwd_detail);

		// The launching intent must carry an extras bundle, because getString is called on it
		// without a check.
		Bundle bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		fwnr = bundle.getString("fwnr");
		fwsj = bundle.getString("fwsj");
		addressa = bundle.getString("addressa");
		tel = bundle.getString("tel");

		// Views are bound before their texts are set, since these fields stay null until initView
		// runs.
		initView();
		ntsmk_title.setText(title);
		fwwd_detail_tv2.setText(fwnr);
		fwwd_detail_tv3.setText(fwsj);
		fwwd_detail_tv4.setText(addressa);
		fwwd_detail_tv5.setText(tel);
	}

	/**
	 * 界面view初始化
	 */
	private void initView() {
		fwwd_detail_tv2 = (TextView) findViewById(R.id.fwwd_detail_tv2);
		fwwd_detail_tv3 = (TextView) findViewById(R.id.fwwd_detail_tv3);
		fwwd_detail_tv4 = (TextView) findViewById(R.id.fwwd_detail_tv4);
		fwwd_detail_tv5 = (TextView) findViewById(R.id.fwwd_detail_tv5);

		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_back.setOnClickListener(this);

		// Making the phone text itself clickable is what routes a tap on it to the dial branch in
		// onClick.
		fwwd_detail_tv5.setOnClickListener(this);

		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		case R.id.fwwd_detail_tv5:// 点击电话号码跳转到拨号界面
			// The number is read back from the shown text, which holds the tel extra set in
			// onCreate.
			phone = fwwd_detail_tv5.getText().toString();
			// ACTION_DIAL only opens the dialer with the number prefilled, so the user still has
			// to place the call.
			Intent DialIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + phone));
			DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(DialIntent);
			break;
		default:
			break;
		}
	}
}
