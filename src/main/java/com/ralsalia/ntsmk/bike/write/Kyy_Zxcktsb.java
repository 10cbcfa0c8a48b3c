/*
 * Screen shown when opening the bike service fails. The cxkt button starts Kyy_Zxckt_ReadCard with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen to retry from card reading. The back bar and
 * the hardware back key instead go to Kyy_zxc with the same flag.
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

/** 自行车服务 开通失败界面*/
public class Kyy_Zxcktsb extends BaseActivity{
	RelativeLayout ntsmk_back;
	Button cxkt;
	TextView ntsmk_title, zfyc_ddh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_ktzxc_sb);
		cxkt = (Button) findViewById(R.id.cxkt);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("开通失败");
		View.OnClickListener onc = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cxkt:
					Intent cxkt = new Intent(Kyy_Zxcktsb.this,Kyy_Zxckt_ReadCard.class);
					cxkt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(cxkt);
					// The explicit finish removes this screen even when ReadCard is not already
					// below it, because CLEAR_TOP alone then closes nothing.
					finish();
					break;
				case R.id.ntsmk_back:
					Intent intent = new Intent(Kyy_Zxcktsb.this,Kyy_zxc.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
        ntsmk_back.setOnClickListener(onc);
		cxkt.setOnClickListener(onc);
	}
	/** 返回键回到 Kyy_zxc 界面 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and goes to Kyy_zxc rather than the previous screen in the payment
        // flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myintent = new Intent(Kyy_Zxcktsb.this, Kyy_zxc.class);
            myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myintent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
