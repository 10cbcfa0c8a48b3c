/*
 * Screen with three tap targets wired in onCreate. The back image goes through the normal back
 * handling, and the home image opens MainActivity. The row opens a CustomDialog1 whose positive
 * button only dismisses it.
 */
package com.ralsalia.ntsmk.ggfw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.view.CustomDialog1;

public class Ggsy extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ggfw_ggsy);
		
		ImageView back = (ImageView) findViewById(R.id.ggsy_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the activity's standard back handling, so it behaves the same as the system
				// back key.
				onBackPressed();
			}
		});
		
		ImageView zy = (ImageView) findViewById(R.id.ggsy_zy);
		zy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts MainActivity with no flags, so a new instance is pushed on top and this
				// screen stays in the back stack.
				Intent intent = new Intent(Ggsy.this, MainActivity.class);
				startActivity(intent);	
			}
		});
		
		LinearLayout ln1 = (LinearLayout) findViewById(R.id.ggsy_ln1);
		ln1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new builder and dialog are made on every tap, so no dialog state is kept
				// between taps.
				CustomDialog1.Builder builder = new CustomDialog1.Builder(Ggsy.this);
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only closes the dialog; the click triggers no other action.
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}
}
