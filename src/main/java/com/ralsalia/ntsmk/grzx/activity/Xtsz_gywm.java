/*
 * Shows the "about us" screen. Tapping the phone number opens the dialer with that number filled
 * in, and the title bar's back area goes back.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

public class Xtsz_gywm extends BaseActivity {

	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title, phone;
	private String phone1;
	private LinearLayout fx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xtsz_gyour);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("关于我们");
		phone = (TextView) findViewById(R.id.phone);
		fx = (LinearLayout) findViewById(R.id.fx);
		// The number is taken from the text the layout gives the phone view, so the dial target
		// changes with that resource, not with code.
		phone1 = phone.getText().toString();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.phone:
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent DialIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone1));
					// FLAG_ACTIVITY_NEW_TASK lets the dialer open in its own task.
					DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(DialIntent);
					break;
				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		phone.setOnClickListener(listener);
	}

}
