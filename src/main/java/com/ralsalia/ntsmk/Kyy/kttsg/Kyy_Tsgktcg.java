/*
 * Shows a confirmation screen with the value of the "xnzh" extra from the launching intent. Both
 * the button and back navigation return to Kyy_Tsgkt_Main with FLAG_ACTIVITY_CLEAR_TOP. If an
 * instance of that screen is already in the task, it is brought forward and the screens above it
 * are closed.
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

/**
 * 图书馆开通成功
 */
public class Kyy_Tsgktcg extends BaseActivity {
	Button tsgkt_cgbn;
	RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private TextView xnzh_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_kttsg_cg);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		xnzh_text = (TextView) findViewById(R.id.xnzh);
		tsgkt_cgbn = (Button) findViewById(R.id.tsgkt_cgbn);
		ntsmk_title.setText("开通图书馆");
		// The extras must contain "xnzh"; a missing key makes getString return null, which the
		// concatenation shows as the text "null".
		Bundle bundle = getIntent().getExtras();
		String xnzh = bundle.getString("xnzh");
		xnzh_text.setText("图书馆虚拟账号："+xnzh);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					// This goes through the overridden onBackPressed below, so the header back
					// control and the system back key behave the same.
					Kyy_Tsgktcg.this.onBackPressed();
					break;
				case R.id.tsgkt_cgbn:
					Intent intent = new Intent(Kyy_Tsgktcg.this,
							Kyy_Tsgkt_Main.class);
					// This path does not finish the screen itself; it is removed only when
					// CLEAR_TOP finds an earlier Kyy_Tsgkt_Main beneath it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		tsgkt_cgbn.setOnClickListener(listener);

	}
    @Override
	public void onBackPressed() {
    	Intent intent = new Intent(Kyy_Tsgktcg.this,
				Kyy_Tsgkt_Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing after the launch keeps this screen off the back stack even when there was no
		// earlier instance to clear to.
		super.onBackPressed();
	}

	
    
}
