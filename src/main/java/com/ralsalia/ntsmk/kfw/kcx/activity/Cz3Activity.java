/*
 * Shows the cz_3 screen and wires three controls: one button sets the shared Constants.FLAG to 1
 * and then constructs a helper object bound to this activity, one image goes back, and one image
 * starts MainActivity.
 */
package com.ralsalia.ntsmk.kfw.kcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.util.Constants;

public class Cz3Activity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_3);
		Button cz_ljzc=(Button)findViewById(R.id.cz_ljzc);
		ImageView cz3_back=(ImageView)findViewById(R.id.cz3_back);
		ImageView cz3_index=(ImageView)findViewById(R.id.cz3_index);
		cz_ljzc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag is written before the helper is built, so any code that reads
				// Constants.FLAG during construction sees 1. The new instance is not kept in a
				// field.
				Constants.FLAG=1;
				new WeixinPay(Cz3Activity.this);
			}
		});
		cz3_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
				
			}
		});
		cz3_index.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts MainActivity without finishing this activity, so this screen stays on the
				// back stack.
				Intent in=new Intent(Cz3Activity.this, MainActivity.class);
				startActivity(in);
				
			}
		});
	}
}
