/*
 * Reads transaction records from an NFC card and lists them. onCreate binds a SimpleAdapter to the
 * jyjlList field, sets up the PendingIntent that brings tags back to this activity, and feeds the
 * launch intent to onNewIntent, which asks CardManager.loadjl for records when a tag is present.
 * showDatajl copies a non-empty result into jyjlList and refreshes the list. A null or empty
 * result goes to showHint, which switches panels by NFC adapter state. Foreground dispatch runs
 * between onResume and onPause.
 */
package com.ralsalia.ntsmk.kfw.kcx.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Jyjlcx_nfc extends BaseActivity {
	private PendingIntent pendingIntent;
	private NfcAdapter nfcAdapter;
	private Resources res;
	LinearLayout jyjlnfc_ln, LinearLayout_ckt;
	private ImageView imageView_ckt;
	private Bitmap bitmap_ckt;
	ListView listView_jyjl;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<HashMap<String, String>> jyjlList = new ArrayList<HashMap<String, String>>();
	SimpleAdapter jyjlAdapter;
	ImageView kcx_nfcback, kcx_nfcmune;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcx_jyjlcx_jg);
		com.ralsalia.ntsmk.util.ActivityisClose.getInstance().addActivity(this);
		Resources res = getResources();
		this.res = res;
		initViews();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Runs before the back and menu images are looked up. It needs only the views from
		// initViews and nfcAdapter, which is assigned just above, so this order works.
		onNewIntent(getIntent());
		kcx_nfcback = (ImageView) findViewById(R.id.kcx_nfcback1);
		kcx_nfcmune = (ImageView) findViewById(R.id.kcx_nfcmune1);
		View.OnClickListener listener = new View.OnClickListener() {

			// One listener serves both images by switching on the view id; any other id does
			// nothing.
			public void onClick(View v) {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.kcx_nfcback1:
					onBackPressed();
					break;
				case R.id.kcx_nfcmune1:
					intent = new Intent(Jyjlcx_nfc.this, MainActivity.class);
					startActivity(intent);
					break;
				}
			}
		};
		kcx_nfcback.setOnClickListener(listener);
		kcx_nfcmune.setOnClickListener(listener);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The tag is read fresh from each intent and not kept between calls, so an intent without
		// a tag yields null and leads to showHint.
		Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		List<HashMap<String, String>> dataJl = null;
		if (p != null) {
			dataJl = CardManager.loadjl(p, res);
		}
		showDatajl(dataJl);

	}

	private void initViews() {
		listView_jyjl = (ListView) findViewById(R.id.kjlcx_listview);
		jyjlnfc_ln = (LinearLayout) findViewById(R.id.jyjlnfc_ln);
		imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
		bitmap_ckt = ImageUtil.readBitMap(this, R.drawable.nfc);
		imageView_ckt.setImageBitmap(bitmap_ckt);
		LinearLayout_ckt = (LinearLayout) findViewById(R.id.LinearLayout_ckt);
		// Each record map is read by key: rq, jylx and jyje fill the three text views of
		// kcx_jyjlcx_jg_item in that order. A record missing a key shows empty text for it.
		jyjlAdapter = new SimpleAdapter(this, jyjlList,
				R.layout.kcx_jyjlcx_jg_item, new String[] { "rq", "jylx",
						"jyje" }, new int[] { R.id.kcx_jgtext1,
						R.id.kcx_jylxtext, R.id.kcx_jgtext2 });
		listView_jyjl.setAdapter(jyjlAdapter);
	}

	private void showDatajl(List<HashMap<String, String>> list) {
		// A list of one record or more replaces the previous contents. For example, three records
		// from the card become three rows, and the tap prompt is hidden.
		if (list == null || list.size() == 0) {
			showHint();
		} else {
			jyjlnfc_ln.setVisibility(View.VISIBLE);
			LinearLayout_ckt.setVisibility(View.GONE);
			listView_jyjl.setVisibility(View.VISIBLE);
			jyjlList.clear();
			jyjlList.addAll(list);
			jyjlAdapter.notifyDataSetChanged();
		}
	}

	private void showHint() {
		Resources r = res;
		String hint;
		// With no adapter this branch is empty, so every view keeps the visibility it already had.
		if (nfcAdapter == null) {
		} else if (nfcAdapter.isEnabled()) {
			hint = r.getString(R.string.msg_nocard);
			LinearLayout_ckt.setVisibility(View.VISIBLE);
			jyjlnfc_ln.setVisibility(View.GONE);
			listView_jyjl.setVisibility(View.GONE);
		} else {
			hint = r.getString(R.string.msg_nfcdisabled);
			LinearLayout_ckt.setVisibility(View.GONE);
			jyjlnfc_ln.setVisibility(View.GONE);
			listView_jyjl.setVisibility(View.GONE);
			new AlertDialog.Builder(this).setTitle("NFC未打开")
					.setMessage("是否对NFC进行设置?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							startActivity(new Intent(Settings.ACTION_SETTINGS));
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

	/**
	 * 返回按钮
	 */
	public void func_back(View view) {
		// Finishes this activity directly, while the back image goes through onBackPressed.
		finish();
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
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
		// Runs on each resume so the title tracks the current NFC adapter state.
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
}
