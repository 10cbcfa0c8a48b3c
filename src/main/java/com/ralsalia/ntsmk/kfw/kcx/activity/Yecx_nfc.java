/*
 * Reads a citizen card's number and balance over NFC and shows them, or a hint when no card data
 * is available. While the activity is resumed, NFC foreground dispatch routes tag intents back to
 * this same instance through the pending intent. onNewIntent passes the tag to CardManager.loadye
 * and hands the resulting list to showDataye. That method uses entry 0 as the card number and
 * entry 2 as the balance. The launch intent goes through the same path, and the title shows
 * whether NFC is missing, on or off.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.util.ImageUtil;

import java.util.List;

public class Yecx_nfc extends BaseActivity {
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;

	private Resources res;
	
	private TextView textView_kh; // 显示卡号
	private TextView textView_ye; // 显示余额
	
	private LinearLayout LinearLayout_ckt;
	private LinearLayout LinearLayout_kxx;
	private ImageView imageView_ckt; // 显示提示图片
	
	/**
	 * Loaded in initViews and recycled in onDestroy.
	 */
	private Bitmap bitmap_ckt;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yecx_nfc);
		ImageView yecx_back = (ImageView) findViewById(R.id.yecx_back);// 返回
		ImageView yecx_home = (ImageView) findViewById(R.id.yecx_home);// 首页
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.yecx_back:
					Yecx_nfc.this.onBackPressed();
					break;
				case R.id.yecx_home:
					Intent intent2 = new Intent(Yecx_nfc.this, MainActivity.class);
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		};
		yecx_back.setOnClickListener(listener);
		yecx_home.setOnClickListener(listener);
		
		// This local shadows the field. The field must be set before the onNewIntent call below,
		// because loadye receives it.
		Resources res = getResources();
		this.res = res;

		initViews();

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes a tag scanned while this activity is on top arrive through onNewIntent
		// instead of creating a new instance.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// Treats the launch intent like a scan, so a launch carrying a tag shows its data at once;
		// otherwise the hint appears.
		this.onNewIntent(this.getIntent());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// A null list means the intent carried no tag. loadye may also return null or an empty
		// list, and both lead to the hint.
		List<String> list = p == null ? null : CardManager.loadye(p, res);

		showDataye(list);

	}

	private void initViews() {
		textView_kh = (TextView) findViewById(R.id.textView_nfc_kh);
		textView_ye = (TextView) findViewById(R.id.textView_ye);

		LinearLayout_ckt = (LinearLayout) this.findViewById(R.id.LinearLayout_ckt);
		imageView_ckt = (ImageView) this.findViewById(R.id.imageView_ckt);
		bitmap_ckt = ImageUtil.readBitMap(this, R.drawable.nfc);
		imageView_ckt.setImageBitmap(bitmap_ckt);

		LinearLayout_kxx = (LinearLayout) this.findViewById(R.id.LinearLayout_kxx);
		
	}

	public void func_back(View view) {
		this.finish();
	}

	private void showDataye(List<String> list) {

		if (list == null || list.size() == 0) {
			showHint();

		} else {
			textView_kh.setText(list.get(0));
			// Requires at least three entries from loadye; index 1 is not shown.
			textView_ye.setText(list.get(2));
			LinearLayout_ckt.setVisibility(View.GONE);
			LinearLayout_kxx.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Foreground dispatch may be active only while the activity is resumed, so it is turned
		// off here and back on in onResume.
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);

		// Refreshed on every resume, so the title follows NFC being switched on or off in
		// settings.
		this.refreshStatus();
	}

	private void refreshStatus() {
		Resources r = res;
		String tip = null;
		if (nfcAdapter == null)
			tip = r.getString(R.string.tip_nfc_notfound);
		else if (nfcAdapter.isEnabled())
			tip = r.getString(R.string.tip_nfc_enabled);
		else
			tip = r.getString(R.string.tip_nfc_disabled);

		StringBuilder s = new StringBuilder(r.getString(R.string.app_name));
		s.append("  --  ").append(tip);

		this.setTitle(s);
	}

	private void showHint() {
		
		// Without an NFC adapter, the layout is left as it is.
		if (nfcAdapter == null) {

		} else if (nfcAdapter.isEnabled()) {
			LinearLayout_ckt.setVisibility(View.VISIBLE);
			LinearLayout_kxx.setVisibility(View.GONE);

		} else {

					// NFC is present but switched off: both panels are hidden, and the dialog
					// offers to open the system settings screen.
					LinearLayout_ckt.setVisibility(View.GONE);
					LinearLayout_kxx.setVisibility(View.GONE);
			new AlertDialog.Builder(this).setTitle("NFC未打开").setMessage("是否对NFC进行设置?").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Yecx_nfc.this.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();

		}

	}

	@Override
	protected void onDestroy() {
		// Assumes initViews has run, so bitmap_ckt is not null.
		if (!bitmap_ckt.isRecycled()) {
			bitmap_ckt.recycle();
		}
		super.onDestroy();
	}

}
