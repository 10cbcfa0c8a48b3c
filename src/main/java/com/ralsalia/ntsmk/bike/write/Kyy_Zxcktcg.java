/*
 * Screen shown after the bike service is opened successfully. The back bar, the cg button and the
 * hardware back key each start Kyy_zxc with FLAG_ACTIVITY_CLEAR_TOP, so when Kyy_zxc is already in
 * the task, the activities above it, this one included, are finished.
 */
package com.ralsalia.ntsmk.bike.write;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;

/** 自行车服务 开通成功界面*/
public class Kyy_Zxcktcg extends BaseActivity{
    RelativeLayout ntsmk_back;
    private TextView ntsmk_title, zfyc_ddh;
	Button cg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_ktzxc_cg);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("开通成功");
		cg = (Button) findViewById(R.id.cg);
		View.OnClickListener oc = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					Intent myintent = new Intent(Kyy_Zxcktcg.this, Kyy_zxc.class);
					// With CLEAR_TOP, an existing Kyy_zxc instance is brought forward and the
					// screens stacked above it are closed.
					myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myintent);
					break;
				case R.id.cg:
					Intent intent = new Intent(Kyy_Zxcktcg.this, Kyy_zxc.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
        ntsmk_back.setOnClickListener(oc);
		cg.setOnClickListener(oc);
	}
	/** 返回键回到 Kyy_zxc 界面 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this screen is not just popped but replaced by
        // the Kyy_zxc navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myintent = new Intent(Kyy_Zxcktcg.this, Kyy_zxc.class);
            myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
