/*
 * An NFC card-write screen. onCreate reads an amount from the launch intent's "dMoney" extra,
 * starts a rotating image and handles its own launch intent. onResume enables foreground dispatch
 * and onPause disables it, so scanned tags come back through onNewIntent. onNewIntent stores the
 * tag and starts CzTask on a shared executor, and the task passes the tag, resources, money and
 * prepay_id to CardManager.OpenBike. A non-null result opens a success screen; otherwise
 * ConstantUtils.isSameCard chooses a failure screen or a toast through mhandler, and onPostExecute
 * dismisses the progress dialog and updates the hint layout.
 */
package com.ralsalia.ntsmk.bike.write;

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
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.kcz.DialogUtil;
import com.ralsalia.ntsmk.Kyy.nfc.CardManager;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.ImageUtil;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

public class Kyy_Zxckt_WriteCard extends BaseActivity implements View.OnClickListener {

	private Resources res;
	private NfcAdapter nfcAdapter;
	private ProgressDialog myProgressDialog;
	Parcelable tag;
	private PendingIntent pendingIntent;
	private RelativeLayout LinearLayout_ckt;
	private ImageView imageView_ckt;
	private Bitmap bitmap_ckt;
	/**
	 * Static, so it is shared by all instances; it is passed to OpenBike with its initial value,
	 * since nothing in this class assigns it again.
	 */
	private static String prepay_id = "";

	private String TAG = Kyy_Zxckt_WriteCard.class.getSimpleName();
	/**
	 * Written by CzTask.doInBackground and read in onPostExecute. AsyncTask orders these two, so
	 * the read sees the write.
	 */
	String result = null;

	RelativeLayout ntsmk_back;

	TextView ntsmk_title;
	TextView hintText;
	String zfid;
	/**
	 * Static, and overwritten by each onCreate from the "dMoney" extra before any task can read
	 * it.
	 */
	private static String money;
	private Handler mhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxc_1);
		res = getResources();

		hintText = (TextView) findViewById(R.id.jsq);
		final Animation circleAnimation = AnimationUtils.loadAnimation(this, R.anim.er);
		imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
		imageView_ckt.startAnimation(circleAnimation);
		circleAnimation.setStartOffset(1000);
		initWidgets();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes tag intents from foreground dispatch reuse this instance and arrive in
		// onNewIntent instead of starting a new activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		money = this.getIntent().getStringExtra("dMoney");
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by CzTask when isSameCard is "0". The handler is created here on the main
				// thread, so the toast is shown from that thread and not from the background task.
				case 111:
					Toastutil.makeText(Kyy_Zxckt_WriteCard.this, "两次刷卡卡号不一致");
					break;
				}
			}
		};
		// Handles the launch intent as well, so a tag that arrived with the start intent is
		// processed too. The task it starts reads money and mhandler, so both are set first.
		onNewIntent(getIntent());
		LogUtil.i("zxcyj", money);
	}

	private void initWidgets() {
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("刷卡");
		ntsmk_back.setOnClickListener(this);

		LinearLayout_ckt = (RelativeLayout) findViewById(R.id.LinearLayout_ckt);
		imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
		bitmap_ckt = ImageUtil.readBitMap(this, R.drawable.g);
		imageView_ckt.setImageBitmap(bitmap_ckt);
		// Created here but shown only when onNewIntent receives a tag.
		myProgressDialog = DialogUtil.showProgressDialog(this, "正在开通，请勿移开卡片....");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// NFC标识发现时，会被调用哦
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// With no tag the dialog is hidden, and the task still starts: doInBackground then does
		// nothing and onPostExecute calls showData with the current result.
		if (tag != null) {
			myProgressDialog.show();
		} else {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}
		new CzTask().executeOnExecutor(NTSMKApplication.exc);
	}

	private void showData(String result) {
		// An empty or null result, such as the first launch with no tag, leads to showHint; any
		// other value hides the hint layout.
		if (result == null || result.length() == 0) {
			LogUtil.w("", "data=  " + result);
			showHint();
		} else {
			LogUtil.w("", "data=  " + result);
			LinearLayout_ckt.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示提示信息
	 */
	private void showHint() {

		Resources res = this.res;
		String hint;
		// Both the enabled and disabled branches make the layout visible. With no adapter the
		// layout keeps its current visibility.
		if (nfcAdapter != null) {
			if (nfcAdapter.isEnabled()) {
				hint = res.getString(R.string.msg_nocard);
				LinearLayout_ckt.setVisibility(View.VISIBLE);
			} else {
				hint = res.getString(R.string.msg_nfcdisabled);
				LinearLayout_ckt.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onPause() {
		// 应用暂停时会被调用
		super.onPause();
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		// 应用启动时会被调用
		super.onResume();
		if (nfcAdapter != null) {
			// Gives this activity priority for tags that match CardManager's filters and tech
			// lists while it is in front; onPause undoes it.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
			// NFC is present but switched off: "是" opens the system NFC settings and "否" closes
			// this screen.
			if (!nfcAdapter.isEnabled()) {
				new AlertDialog.Builder(this).setTitle("NFC未打开").setMessage("是否对NFC进行设置?")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
								startActivity(setNfc);
							}
						}).setNeutralButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			}
		}

		refreshStatus();
	}

	private void refreshStatus() {
		Resources r = this.res;
		String tip;
		if (nfcAdapter == null) {
			tip = r.getString(R.string.tip_nfc_notfound);
		} else if (nfcAdapter.isEnabled()) {
			tip = r.getString(R.string.tip_nfc_enabled);
		} else {
			tip = r.getString(R.string.tip_nfc_disabled);
		}

		// The title reads as the app name, "  --  ", then the NFC status tip.
		StringBuilder s = new StringBuilder(r.getString(R.string.app_name));
		s.append("  --  ").append(tip);
		this.setTitle(s);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 核心代码
	public class CzTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			// With no tag nothing is written and no screen change happens.
			if (tag != null) {
				result = (String) CardManager.OpenBike(tag, res, money, prepay_id);
				if (result != null) {
					Intent intent = new Intent(Kyy_Zxckt_WriteCard.this, Kyy_Zxcktcg.class);
					startActivity(intent);
					finish();
				} else {
					// "1" or an empty flag opens the failure screen, "0" shows the mismatch toast
					// through mhandler, and any other value leaves this screen open.
					if (ConstantUtils.isSameCard == "1" || ConstantUtils.isSameCard=="") {
						Intent intent = new Intent(Kyy_Zxckt_WriteCard.this, Kyy_Zxcktsb.class);
						startActivity(intent);
						finish();
					} else if(ConstantUtils.isSameCard == "0"){
						mhandler.sendEmptyMessage(111);
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// The dialog may already be closed, for example by onNewIntent after an intent with no
			// tag.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			showData(result);
		}

	}
}
