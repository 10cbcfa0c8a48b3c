/*
 * Shows the transfer-error screen with a title and two actions that share one listener. The back
 * bar returns to the previous screen, and the finish button returns to MainActivity with CLEAR_TOP
 * and then finishes this activity.
 */
package com.ralsalia.ntsmk.smzf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

public class Zzyc extends BaseActivity {
	private RelativeLayout ntsmk_back;
	private Button zzyc_wc;
	private TextView ntsmk_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxzh_zzyc);
		initView();

	}

	private void initView() {
		ntsmk_back = (RelativeLayout) this.findViewById(R.id.ntsmk_back);
		zzyc_wc = (Button) this.findViewById(R.id.zzyc_wc);
		ntsmk_title = (TextView) this.findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("转账");
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					Zzyc.this.onBackPressed();
					break;
				case R.id.zzyc_wc:
					Intent nfcye = new Intent(Zzyc.this,
							MainActivity.class);
					nfcye.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(nfcye);
					// finish is called explicitly so this screen closes even when no earlier
					// MainActivity sits below it to be cleared back to.
					finish();
					break;

				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		zzyc_wc.setOnClickListener(listener);
	}

}
