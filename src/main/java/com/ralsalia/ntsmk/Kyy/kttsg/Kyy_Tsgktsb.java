/*
 * Works like the success screen but reads no intent data. The button and every back action open
 * Kyy_Tsgkt_Main with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance is reused and the screens
 * above it are closed.
 */
package com.ralsalia.ntsmk.Kyy.kttsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

public class Kyy_Tsgktsb extends BaseActivity {
	Button tsgkt_sbbn;
	RelativeLayout ntsmk_back;
	TextView ntsmk_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_kttsg_sb);
		tsgkt_sbbn = (Button) findViewById(R.id.tsgkt_sbbn);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("图书馆开通");
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					// This calls the override below, so the header back control also returns to
					// Kyy_Tsgkt_Main.
					Kyy_Tsgktsb.this.onBackPressed();
					break;
				case R.id.tsgkt_sbbn:
					Intent intent = new Intent(Kyy_Tsgktsb.this,
							Kyy_Tsgkt_Main.class);
					// Unlike onBackPressed, this path does not finish this screen; only CLEAR_TOP
					// removes it, and only when an earlier Kyy_Tsgkt_Main sits beneath it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		tsgkt_sbbn.setOnClickListener(listener);

	}
	 @Override
		public void onBackPressed() {
	    	Intent intent = new Intent(Kyy_Tsgktsb.this,
					Kyy_Tsgkt_Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Finishing after the launch ensures this screen leaves the back stack even when no
			// earlier instance of Kyy_Tsgkt_Main existed.
			super.onBackPressed();
		}
}
