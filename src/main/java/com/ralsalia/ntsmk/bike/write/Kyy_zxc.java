/*
 * Bicycle menu screen with two entries: one leads to Kyy_Zxckt_Xy and the other to KYY_GgzxcMain.
 * The first entry passes three checks in order: the device must have an NFC adapter,
 * ConstantUtils.Islogin_flag must be set, and NFC must be enabled. Each failed check shows a toast
 * or dialog instead of continuing, while the second entry opens directly.
 */
package com.ralsalia.ntsmk.bike.write;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.busrecord.KYY_GgzxcMain;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;

public class Kyy_zxc extends BaseActivity{
	private RelativeLayout kyy_zxc_kt;  
	private RelativeLayout kyy_zxc_cx;  
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	/**
	 * NfcAdapter.getDefaultAdapter returns null when the device has no NFC hardware, and the first
	 * check relies on that.
	 */
	private NfcAdapter nfcAdapter;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_zxcyy);

		kyy_zxc_kt = (RelativeLayout) findViewById(R.id.kyy_zxc_kt);
		kyy_zxc_cx=(RelativeLayout)findViewById(R.id.kyy_zxc_cx);
		ntsmk_back=(RelativeLayout)findViewById(R.id.ntsmk_back);
		ntsmk_title=(TextView)findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("自行车应用");
	    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    
		// One listener serves the back button and both entries, dispatching on view id.
		View.OnClickListener ly = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                case R.id.ntsmk_back:
            		onBackPressed();
            		break;
            	case R.id.kyy_zxc_kt:
					if (nfcAdapter == null) {
						Toastutil.makeText(Kyy_zxc.this, "您的手机没有NFC功能，不支持该功能的使用");
						return;
					} else {
						// When not logged in, the user is offered the login screen DlActivity;
						// nothing here resumes the flow afterwards, so the entry must be tapped
						// again.
						if(!ConstantUtils.Islogin_flag){
							CustomDialog_IsOr.Builder builder = new CustomDialog_IsOr.Builder(Kyy_zxc.this);
							builder.setMessage("您未登录，是否现在去登录？");
							builder
									.setPositiveButton(
											"是",
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(DialogInterface arg0, int arg1) {
											        Intent intent = new Intent(Kyy_zxc.this, DlActivity.class);
											        startActivity(intent); 
													arg0.dismiss();
												}
											});

							builder.setNegativeButton("否",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0,final int arg1) {
											arg0.cancel();
										}
									});
							Dialog dialog = builder.create();
							dialog.show();
						
						}else{
							if (nfcAdapter != null){
								// NFC is present but off, so the user is offered the system NFC
								// settings screen and taps the entry again on return.
								if (!nfcAdapter.isEnabled()) {
									new AlertDialog.Builder(Kyy_zxc.this)
											.setTitle("NFC未打开")
											.setMessage("此功能需要NFC处于打开状态，是否对NFC进行设置?")
											.setPositiveButton(
													"是",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															Kyy_zxc.this.startActivity(new Intent(
																	Settings.ACTION_NFC_SETTINGS));
														}
													})
											.setNeutralButton(
													"否",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													}).show();
								} else {
									// Reached only when NFC exists, the user is logged in and NFC
									// is enabled.
									Intent intent = new Intent(Kyy_zxc.this, Kyy_Zxckt_Xy.class);
							        startActivity(intent); 
								}
							}
						}
					}
            		break;
            	case R.id.kyy_zxc_cx:
                    // This entry needs neither NFC nor a login.
                    Intent intent1 = new Intent(Kyy_zxc.this, KYY_GgzxcMain.class);  
                    startActivity(intent1); 
            		break;   
            	default:
            		break;
                }
            }
		};
        ntsmk_back.setOnClickListener(ly);
		kyy_zxc_kt.setOnClickListener(ly);
		kyy_zxc_cx.setOnClickListener(ly);
	}

}
