/*
 * Credits an NFC card held against the phone and reports the outcome. onCreate builds the views
 * and a progress dialog, prepares a PendingIntent that delivers tag intents back to this same
 * activity, then passes the launch intent through onNewIntent. onNewIntent stores any tag in p and
 * always starts a CzTask. The task calls CardManager.credit off the UI thread with the fixed
 * amount string mon and leaves its text in result. onPostExecute then shows either that text with
 * the card-info panel or, when result is empty, a hint based on the NFC state.
 */
package com.ralsalia.ntsmk.kfw.kcx.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.ImageUtil;

public class CzActivity extends BaseActivity {
	private String TAG = CzActivity.class.getSimpleName();
	private PendingIntent pendingIntent;
	private NfcAdapter nfcAdapter;
	private Resources res;
	Parcelable p;
	String result = null;
	/**
	 * Amount string handed to CardManager.credit on every top-up. It is static and never changed
	 * here, so each tap sends the same value.
	 */
	private static String mon = "0001";
	private LinearLayout LinearLayout_ckt;
	private RelativeLayout RelativeLayout_kxx;
	private ImageView imageView_ckt;
	private Bitmap bitmap_ckt;
	private ProgressDialog myProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_1);
		LogUtil.w(TAG, "onCreate called!");
		Resources res = getResources();
		this.res = res;
		initWidgets();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP makes a tag dispatched while this activity is on top arrive
		// through onNewIntent instead of creating a new instance.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Runs the launch intent through the same path as later tags. An activity started by a tag
		// scan credits at once; one started without a tag still runs the task and ends in
		// showHint, because result starts as null.
		onNewIntent(getIntent());
	}

	private void initWidgets() {
		 
		LinearLayout_ckt = (LinearLayout) findViewById(R.id.LinearLayout_ckt);
		RelativeLayout_kxx = (RelativeLayout) findViewById(R.id.RelativeLayout_kxx);
		imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
		bitmap_ckt = ImageUtil.readBitMap(this, R.drawable.nfccx);
		imageView_ckt.setImageBitmap(bitmap_ckt);
		// The dialog must exist before the onNewIntent call at the end of onCreate, which shows it
		// when a tag is present and dismisses it otherwise.
		myProgressDialog = DialogUtil.showProgressDialog(this, "正在充值，请勿移开卡片。。。。");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	      if (p != null) {
	      	myProgressDialog.show();
	      } else {
	      	if(myProgressDialog.isShowing()){
	      		myProgressDialog.dismiss();
	      	}
	      }
				// The task runs whether or not a tag arrived. With p null, doInBackground skips
				// the credit call and result keeps its current value.
				new CzTask().execute();
	}

	public class CzTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String...params) {
			if (p != null) {
				// Runs on a background thread and reads p, res and mon from the activity fields.
				// The returned object is cast to String, so a return of any other type throws
				// ClassCastException.
				result = (String) CardManager.credit(p, res, mon);
			}

			// The Boolean is always true and onPostExecute does not branch on it, so only result
			// tells success from failure.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean boo) {
			super.onPostExecute(boo);
			myProgressDialog.dismiss();
			showData(result);
		}
	}

	private void showData(String data) {
		
		// TextUtils.isEmpty already covers both null and length 0, so a null or empty result goes
		// to showHint and any other text counts as success.
		if (TextUtils.isEmpty(data) || 0 == data.length()) {
			LogUtil.w("", "data=  "+data);
			showHint();
		} else {
			LogUtil.w("", "data=  "+data);
			ToastUtil.showShort(this, data);
			LinearLayout_ckt.setVisibility(View.GONE);
			RelativeLayout_kxx.setVisibility(View.VISIBLE);
		}
	}

	private void showHint() {
		Resources r = res;
		String hint;
		// There are three cases by adapter state. With no adapter, the tap prompt is hidden and a
		// toast appears. With an enabled adapter, the tap prompt is shown and the card panel is
		// hidden. With a disabled adapter, both are hidden and a dialog appears whose positive
		// button opens the system settings screen.
		if (nfcAdapter == null) {
			hint = r.getString(R.string.msg_nonfc);
			LinearLayout_ckt.setVisibility(View.GONE);
			Toast.makeText(this, "您的手机没有NFC功能，不能进行充值", Toast.LENGTH_SHORT).show();
		} else if (nfcAdapter.isEnabled()) {
			hint = r.getString(R.string.msg_nocard);
			LinearLayout_ckt.setVisibility(View.VISIBLE);
			RelativeLayout_kxx.setVisibility(View.GONE);
		} else {
			hint = r.getString(R.string.msg_nfcdisabled);
			LinearLayout_ckt.setVisibility(View.GONE);
			RelativeLayout_kxx.setVisibility(View.GONE);
			new AlertDialog.Builder(this)
					.setTitle("NFC未打开")
					.setMessage("是否对NFC进行设置?")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								}
							})
					.setNeutralButton("否",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
		}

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
		// Foreground dispatch is enabled only while resumed and is matched by the disable call in
		// onPause. CardManager.FILTERS and TECHLISTS decide which tags are routed here.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
		// Runs on every resume, so the title follows NFC being switched on or off in settings
		// while the activity was paused.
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
		// The title is the app name, the separator "  --  " and one of three state tips, for
		// example the app name followed by the enabled tip.
		StringBuilder s = new StringBuilder(r.getString(R.string.app_name));
		s.append("  --  ").append(tip);
		setTitle(s);
	}
	
	/**
	 * 返回按钮
	 */
	public void func_back(View view) {
		// Leaves through the normal back handling, the same path as pressing the system back key.
		onBackPressed();
	}
}
