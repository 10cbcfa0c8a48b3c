/*
 * Shows the registration agreement layout, whose zc_back row returns to the previous screen.
 */
package com.ralsalia.ntsmk.dl;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

public class UserZcXyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userzcxy);
		
		// Tapping this row behaves like pressing the system back key.
		LinearLayout zc_back = (LinearLayout) findViewById(R.id.zc_back);
		
		zc_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
