/*
 * Shows a service point's detail page from intent extras: name, service content, hours, address,
 * phone, and a large icon picked by the wdlx type code. The coordinate extra is kept so that
 * tapping the address row can open FwwdMap with the title and coordinate, closing this page.
 * Tapping the phone icon opens the dialer with the shown number, and the back bar pops the page.
 * initView must run before any text is set, because it binds the views and the click listeners.
 */
package com.ralsalia.ntsmk.fwwd;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

/**
 * 服务网点 网点详情页面
 */
public class FwwdListDetail extends BaseActivity implements View.OnClickListener {

	private ImageView fwwd_xq_img;
	private TextView fwwd_xq_wdname;
	private RelativeLayout fwwd_xq_xxdz;
	private TextView ntsmk_title;
	private TextView fwwd_xq_fwnr;
	private TextView fwwd_xq_fwsj;
	private TextView fwwd_xq_wddz;
	private TextView fwwd_xq_wddh;
	private ImageView fwwd_xq_dhimg;
	private RelativeLayout ntsmk_back;
	private String title;
	private String wdlx;
	private String fwnr;
	private String fwsj;
	private String addressa;
	private String tel;
	private String phone;
	/**
	 * Large icon chosen from wdlx; it stays null when the code matches none of the three branches.
	 */
	private Drawable img;
	/**
	 * Read from the extras and forwarded unchanged to the map page.
	 */
	private LatLonPoint coordinate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fwwd_xq);

		Bundle bundle = this.getIntent().getExtras();

		// The views are bound right after the layout is set and before the bundle values are
		// pushed into them.
		initView();
		title = bundle.getString("title");
		fwnr = bundle.getString("fwnr");
		fwsj = bundle.getString("fwsj");
		addressa = bundle.getString("addressa");
		tel = bundle.getString("tel");
		tel = bundle.getString("tel");
		wdlx = bundle.getString("wdlx");
		// wdlx must be present, since equals is called on it. A value other than "1", "2" or "3"
		// leaves img null, so setImageDrawable clears the icon.
		if (wdlx.equals("2")) {
			img = this.getResources().getDrawable(R.drawable.fwwdnsyhbig);
		} else if (wdlx.equals("3")) {
			img = this.getResources().getDrawable(R.drawable.fwwdzgyhbig);
		} else if (wdlx.equals("1")) {
			img = this.getResources().getDrawable(R.drawable.fwwdsmkbig);
		}
		// The header text is fixed here, while the point's own name goes to fwwd_xq_wdname.
		ntsmk_title.setText("网点详情");
		fwwd_xq_img.setImageDrawable(img);
		// bundle.get returns the stored object untyped, so it has to be a LatLonPoint for this
		// cast to succeed.
		coordinate = (LatLonPoint) bundle.get("coordinate");
		fwwd_xq_wdname.setText(title);

		fwwd_xq_fwnr.setText(fwnr);
		fwwd_xq_fwsj.setText(fwsj);
		fwwd_xq_wddz.setText(addressa);
		fwwd_xq_wddh.setText(tel);
	}

	/**
	 * 界面view初始化
	 */
	private void initView() {
		fwwd_xq_img = (ImageView) findViewById(R.id.fwwd_xq_img);
		fwwd_xq_wdname = (TextView) findViewById(R.id.fwwd_xq_wdname);
		fwwd_xq_xxdz = (RelativeLayout) findViewById(R.id.fwwd_xq_xxdz);

		fwwd_xq_fwnr = (TextView) findViewById(R.id.fwwd_xq_fwnr);
		fwwd_xq_fwsj = (TextView) findViewById(R.id.fwwd_xq_fwsj);
		fwwd_xq_wddh = (TextView) findViewById(R.id.fwwd_xq_wddh);
		fwwd_xq_wddz = (TextView) findViewById(R.id.fwwd_xq_wddz);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		fwwd_xq_dhimg = (ImageView) findViewById(R.id.fwwd_xq_dhimg);

		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_back.setOnClickListener(this);
		fwwd_xq_xxdz.setOnClickListener(this);
		fwwd_xq_dhimg.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fwwd_xq_xxdz:// 点击网点详细地址，跳转至地图界面
			Intent intent = new Intent(FwwdListDetail.this, FwwdMap.class);
			intent.putExtra("title", title);
			intent.putExtra("coordinate", coordinate);// 经纬度信息
			startActivity(intent);
			// finish removes this page, so leaving the map returns to the screen that opened this
			// one rather than to this detail.
			finish();
			break;
		case R.id.ntsmk_back:// 点击返回箭头，返回上一个界面
			onBackPressed();
			break;
		case R.id.fwwd_xq_dhimg:// 点击电话号码，跳转至拨打电话界面
			// The number comes from the phone text view, filled from the tel extra in onCreate.
			phone = fwwd_xq_wddh.getText().toString();
			// The dial action only prefills the dialer, so the user still has to confirm the call.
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
