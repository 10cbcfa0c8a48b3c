/*
 * Lets the user pick one of six amount check boxes and confirm by tapping a layout. initView
 * registers this activity as the click listener on all six boxes and on the confirm layout.
 * onClick keeps the boxes exclusive by clearing the other five whenever one becomes checked.
 * Tapping the confirm layout with any box checked opens a CustomDialog1 whose only button
 * dismisses it. The activity also enables NFC foreground dispatch while resumed and sets the title
 * from the adapter state.
 */
package com.ralsalia.ntsmk.kfw.kcx.activity;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.view.CustomDialog1;

public class CzMoneyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These views are static, so they outlive the activity instance and are shared with any other
	 * instance. initView reassigns them on each onCreate.
	 */
	public static CheckBox checkBox_50, checkBox_100, checkBox_200,
			checkBox_10, checkBox_20, checkBox_30;
	/**
	 * Set in onCreate before initView, which passes it to every setOnClickListener call. If
	 * initView ran first, the listeners would be registered as null and the clicks would be
	 * ignored.
	 */
	private static CzMoneyActivity instance = null;
	public static String aa = "0000";
	public static ImageView back, index;
	private PendingIntent pendingIntent;
	private NfcAdapter nfcAdapter;
	private Resources res;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_2);
		// Registers this instance with the ActivityisClose singleton, so its exit() can finish
		// this screen along with the other registered ones.
		ActivityisClose.getInstance().addActivity(this);
		instance = this;
		Resources res = getResources();
		this.res = res;
		initView();
		back = (ImageView) findViewById(R.id.back);
		index = (ImageView) findViewById(R.id.index);
		// The back and index images both start MainActivity, and neither finishes this activity.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(CzMoneyActivity.this, MainActivity.class);
				startActivity(in);

			}
		});
		index.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(CzMoneyActivity.this, MainActivity.class);
				startActivity(in);
			}
		});
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP routes a tag dispatched while this activity is on top to the
		// existing instance rather than a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dispatch is enabled only between onResume and onPause, matching the disable call in
		// onPause. CardManager.FILTERS and TECHLISTS select which tags come here.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
		// Refreshed on each resume so the title reflects NFC state changes made while paused.
		refreshStatus();
	}

	private void refreshStatus() {
		Resources r = res;
		String tip;
		if (nfcAdapter == null) {
			tip = r.getString(R.string.tip_nfc_notfound);
		} else if (nfcAdapter.isEnabled()) {
			tip = r.getString(R.string.tip_nfc_enabled);
		} else {
			tip = r.getString(R.string.tip_nfc_disabled);
		}
		StringBuilder s = new StringBuilder(r.getString(R.string.app_name));
		s.append("  --  ").append(tip);
		setTitle(s);
	}

	private void initView() {
		RelativeLayout RelativeLayout01 = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		RelativeLayout01.setOnClickListener(instance);
		checkBox_50 = (CheckBox) findViewById(R.id.checkBox_50);
		checkBox_50.setOnClickListener(instance);
		checkBox_100 = (CheckBox) findViewById(R.id.checkBox_100);
		checkBox_100.setOnClickListener(instance);
		checkBox_200 = (CheckBox) findViewById(R.id.checkBox_200);
		checkBox_200.setOnClickListener(instance);
		
		checkBox_10 = (CheckBox) findViewById(R.id.checkBox_10);
		checkBox_10.setOnClickListener(instance);
		checkBox_20 = (CheckBox) findViewById(R.id.checkBox_20);
		checkBox_20.setOnClickListener(instance);
		checkBox_30 = (CheckBox) findViewById(R.id.checkBox_30);
		checkBox_30.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {
		// Every box case follows one rule: if the tapped box is now checked, the other five are
		// cleared; if it was just unchecked, nothing else changes. After any tap that checks a
		// box, that box is the only one checked. For example, with 50 checked, tapping 100 checks
		// 100 and clears 50.
		switch (v.getId()) {
		case R.id.checkBox_10:
			if (checkBox_10.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);

			}

			break;
		case R.id.checkBox_20:

			if (checkBox_20.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_10.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_30.setChecked(false);
			}

			break;
		case R.id.checkBox_30:

			if (checkBox_30.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_10.setChecked(false);
			}

			break;
		case R.id.checkBox_50:

			if (checkBox_50.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_10.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
			}

			break;
		case R.id.checkBox_100:

			if (checkBox_100.isChecked()) {
				checkBox_50.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_10.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
			}

			break;
		case R.id.checkBox_200:

			if (checkBox_200.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_10.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
			}

			break;
		case R.id.RelativeLayout01:
			// Confirming needs at least one box checked; with none, the tap is ignored and no
			// dialog appears. The chosen amount is not read here.
			if (checkBox_10.isChecked() || checkBox_20.isChecked() || checkBox_30.isChecked()||
					checkBox_50.isChecked() || checkBox_100.isChecked()
					|| checkBox_200.isChecked()) {
				CustomDialog1.Builder build = new CustomDialog1.Builder(this);
				build.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				build.create().show();
			}
			break;

		default:
			break;
		}

	}
}
