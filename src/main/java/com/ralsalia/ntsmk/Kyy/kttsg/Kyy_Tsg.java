/*
 * Presents a menu with a back control and two entries, all routed through one click listener that
 * switches on the clicked view's id. The kyy_tsg_kt entry checks the static
 * ConstantUtils.Islogin_flag. When the flag is false, a yes/no dialog offers to open DlActivity.
 * Otherwise Kyy_Tsgkt_Main opens directly. The kyy_tsg_cx entry opens Kyy_TsgJy with no login
 * check.
 */
package com.ralsalia.ntsmk.Kyy.kttsg;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.busrecord.Kyy_TsgJy;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;

/**
 * 图书馆应用
 */
public class Kyy_Tsg extends BaseActivity {
	RelativeLayout kyy_tsg_kt;
	RelativeLayout kyy_tsg_cx;
	RelativeLayout ntsmk_back;
	TextView ntsmk_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_tsgyy);
		kyy_tsg_kt = (RelativeLayout) findViewById(R.id.kyy_tsg_kt);
		kyy_tsg_cx = (RelativeLayout) findViewById(R.id.kyy_tsg_cx);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("图书馆应用");
		// One listener serves all three views, so each id needs its own case; any other id reaches
		// default and does nothing.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					Kyy_Tsg.this.onBackPressed();
					break;

				case R.id.kyy_tsg_kt:
					// The flag is read on every click, not cached in onCreate, so a change made to
					// it elsewhere is seen on the next tap.
					if (!ConstantUtils.Islogin_flag) {
						final CustomDialog_IsOr.Builder builder = new CustomDialog_IsOr.Builder(
								Kyy_Tsg.this);
						builder.setMessage("您未登录，是否现在去登录？");
						builder.setPositiveButton("是",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Choosing yes only opens the login screen; Kyy_Tsgkt_Main
										// is not opened afterwards, so the user must tap the entry
										// again.
										Intent intent = new Intent(Kyy_Tsg.this,
												DlActivity.class);
										startActivity(intent);
										dialog.dismiss();

									}
								});

						builder.setNegativeButton("否",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancelling closes the dialog without starting any
										// screen.
										dialog.cancel();

									}
								});

						builder.create().show();
					} else {
						Intent intent = new Intent(Kyy_Tsg.this,
								Kyy_Tsgkt_Main.class);
						startActivity(intent);
					}

					break;
				case R.id.kyy_tsg_cx:
					Intent intent = new Intent(Kyy_Tsg.this,
							Kyy_TsgJy.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		// A view gets clicks only once it is registered here, so a new entry needs both a case
		// above and a registration here.
		ntsmk_back.setOnClickListener(listener);
		kyy_tsg_kt.setOnClickListener(listener);
		kyy_tsg_cx.setOnClickListener(listener);

	}
}
