/*
 * Reads a contactless card's balances and then reports them to a remote service. onCreate calls
 * onNewIntent with the launching intent, and onResume turns on NFC foreground dispatch so later
 * tags arrive through onNewIntent in this same instance. onNewIntent passes any tag to
 * CardManager.loadye, and showDataye puts the resulting strings into four text views. showDataye
 * then starts YccljeTask, which sends those view texts, together with prepay_id, to CallService.
 * When no card data is read, showHint shows the tap-card area instead.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.nfc.CardManager;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.List;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

/**
 * android 读取、查询 余额
 */
public class Cz_nfcyz extends BaseActivity {
	private NfcAdapter nfcAdapter;
	private TextView textView_kh, textView_ye,textView_zjye,textView_zjkh;
	private RelativeLayout LinearLayout_ckt;
	private PendingIntent pendingIntent;
	private Resources res;
	private ImageView imageView_ckt;
	private LinearLayout nfcye_ln1, nfcye_ln2;
	RelativeLayout ntsmk_back;
	TextView ntsmk_title;
	String prepay_id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yecx_nfc);
		LinearLayout l1 = (LinearLayout)findViewById(R.id.l1);
		l1.setOnTouchListener(this);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.er);
		imageView_ckt = (ImageView) findViewById(R.id.imageView_ckt);
		imageView_ckt.startAnimation(anim);
		anim.setStartOffset(1000);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("余额查询");
		Listener listener = new Listener();
		ntsmk_back.setOnClickListener(listener);
		Resources res = getResources();
		this.res = res;
		initViews();
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP makes a tag that is dispatched while this screen is on top
		// reach onNewIntent, instead of starting a second copy of the activity.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// If the activity was not started by a tag, the intent has no EXTRA_TAG, so datas is null
		// and only the hint area is shown.
		onNewIntent(getIntent());
		// prepay_id comes from one of three ConstantUtils fields, chosen by zfid ("04", "03" or
		// "02"). For any other zfid value it keeps its default, null.
		if (ConstantUtils.zfid.equals("04")){
			prepay_id = ConstantUtils.zxjyljlsh;
		}
		else {
			if (ConstantUtils.zfid.equals("03")){
				prepay_id = ConstantUtils.appddh1;
			}
			else {
				if (ConstantUtils.zfid.equals("02")){
					prepay_id = ConstantUtils.out_trade_no;
				}
			}
		}
		
	}
	private class Listener implements View.OnClickListener {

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

	}

	/**
	 * Runs for the launching intent and for each tag delivered by foreground dispatch. A null tag
	 * yields a null list, which showDataye treats like an empty read.
	 */
	protected void onNewIntent(Intent intent) {
		Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		List<String> datas = (tag != null) ? CardManager.loadye(tag, this.res)
				: null;
		showDataye(datas);
	}

	private void initViews() {
		textView_kh = (TextView) findViewById(R.id.textView_nfc_kh);
		textView_ye = (TextView) findViewById(R.id.textView_ye);
		textView_zjkh = (TextView) findViewById(R.id.textView_nfc_zjkh); 
		textView_zjye = (TextView) findViewById(R.id.textView_nfc_zjye); 
		LinearLayout_ckt = (RelativeLayout) findViewById(R.id.LinearLayout_ckt);
		nfcye_ln1 = (LinearLayout) findViewById(R.id.yenfc_ln1);
		nfcye_ln2 = (LinearLayout) findViewById(R.id.yenfc_ln2);
	}

	/**
	 * Back
	 * 
	 * @param view
	 */
	public void func_back(View view) {
		this.finish();
	}

	/**
	 * A non-empty list must have at least seven entries, because indices 0, 2, 4 and 6 are read.
	 * With seven entries, they fill card number, balance, second card number and second balance;
	 * indices 1, 3 and 5 are not shown.
	 */
	private void showDataye(List<String> datas) {
		if (datas == null || datas.size() == 0) {
			showHint();
			return;
		}
		
		textView_kh.setText(datas.get(0));
		textView_ye.setText(datas.get(2));
		textView_zjkh.setText(datas.get(4));
		textView_zjye.setText(datas.get(6));
		String ye = textView_ye.getText().toString();
		String ye1 = textView_zjye.getText().toString();

		// Each balance row is shown only when its balance text is non-empty, so a card with a
		// single balance hides the second row.
		if (TextUtils.isEmpty(ye)) {
			nfcye_ln1.setVisibility(View.GONE);
		} else {
			nfcye_ln1.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(ye1)) {
			nfcye_ln2.setVisibility(View.GONE);
		} else {
			nfcye_ln2.setVisibility(View.VISIBLE);
		}
		// Hides the tap-card prompt once data is shown, then reports the values to the server.
		LinearLayout_ckt.setVisibility(View.GONE);
		getycyz();
	}

	private void getycyz() {
		YccljeTask yzjeTask = new YccljeTask();
		// Runs on the application's shared executor rather than AsyncTask's default serial one.
		// Each successful read starts a new task.
		yzjeTask.executeOnExecutor(NTSMKApplication.exc, new String[0]);
	}

	public class YccljeTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		/**
		 * These initialisers run on the UI thread when the task is constructed, so the values sent
		 * are the view texts at the moment showDataye finished.
		 */
		String jtsmkh = textView_kh.getText().toString();
		String zjsmkh = textView_zjkh.getText().toString();
		String jtye =  textView_ye.getText().toString();
		String zjye = textView_zjye.getText().toString();

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// Builds the request by string concatenation: perpayid is prepay_id, kh1/knye1 are
				// the first card number and balance, and kh2/knye2 are the second card number and
				// balance.
				params = "{" + "perpayid:\"" + prepay_id
						+ "\",kh1:\"" + jtsmkh
						+ "\",kh2:\"" + zjsmkh
						+ "\",knye1:\"" + jtye
						+ "\",knye2:\"" + zjye + "\"}";
				methodName = "QueryBeforeAndAftetMoney";
				resultString = CallService.queryRemoteInforZF(methodName, params);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Runs on the UI thread. A response body that is not JSON or has no rescode ends in the
		 * catch and is only printed. The network toast appears only when the remote call threw an
		 * exception.
		 */
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					String resCode = jsonObject.getString("rescode");
					if (resCode.equals("0")) {
					} else {
						if (resCode.equals("1")) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Cz_nfcyz.this, "网络异常，请检查网络设置");
			}
		}

	}
	
	/**
	 * Foreground dispatch must be turned off before the activity leaves the foreground; it is
	 * turned on again in the matching onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, this.pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
			// When the adapter exists but NFC is off, the dialog offers the system NFC settings or
			// closes this screen.
			if (!nfcAdapter.isEnabled()) {
				new AlertDialog.Builder(this).setTitle("NFC未打开")
						.setMessage("是否对NFC进行设置?")

						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								startActivity(new Intent(
										Settings.ACTION_NFC_SETTINGS));
							}

						})
						.setNeutralButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								finish();
							}
						}).show();

			}
		}
		refreshStatus();
	}

	/**
	 * Sets the window title to the app name, "  --  ", and a tip chosen by adapter state: missing,
	 * enabled or disabled.
	 */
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
		StringBuilder s = new StringBuilder(r.getString(R.string.app_name));
		s.append("  --  ").append(tip);
		setTitle(s);
	}

	private void showHint() {
		// The prompt is shown whenever an adapter exists. On a device without NFC it keeps
		// whatever visibility it already has.
		if (nfcAdapter != null) {
			if (nfcAdapter.isEnabled()) {
				LinearLayout_ckt.setVisibility(View.VISIBLE);
			} else {
				LinearLayout_ckt.setVisibility(View.VISIBLE);
			}
		}
	}

}
