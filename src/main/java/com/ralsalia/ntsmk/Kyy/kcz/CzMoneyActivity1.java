/*
 * Shows a top-up screen where the user picks or types an amount, picks one of two wallets and taps
 * a payment method row, which opens the matching payment screen. The rows come from a remote query
 * run in PayfsTask; reflashView keeps only entries whose status is "01". The item click handler
 * then checks the amount and wallet and passes the amount times 100, the row's rate and the wallet
 * choice in the intent. The amount and wallet checkboxes are static fields shared with the rest of
 * the app and are cleared in onDestroy. NFC foreground dispatch is switched on in onResume and off
 * in onPause, and network loss cancels the query.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.kcz.alipay.AlipayActivity;
import com.ralsalia.ntsmk.Kyy.kcz.weixin.Wxcz_tjdd;
import com.ralsalia.ntsmk.Kyy.nfc.CardManager;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.JustifyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CzMoneyActivity1 extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler{

	private List<Map<String, Object>> cz_lisitems;
	private View headerView;
	private View footerView;
	private ListView cz2_listview;
	private EditText cz_srje;
	private RelativeLayout ntsmk_back;
	private TextView ddcx;
	private TextView ntsmk_title;
	/**
	 * Static so code outside this activity can reach them; initView assigns them and onDestroy
	 * nulls them only when this object is still the current instance.
	 */
	public static CheckBox checkBox_100;
	public static CheckBox checkBox_200;
	public static CheckBox checkBox_30;
	public static CheckBox checkBox_50;
	public static CheckBox checkBox_wallet1;
	public static CheckBox checkBox_wallet2;
	private JustifyTextView wxts;
	private SimpleAdapter adapter;
	/**
	 * Replaced by a new Intent on each payment row tap, so the wallet extras put here in onCreate
	 * are carried forward only through bundle.
	 */
	private Intent intent = new Intent();
	private String csje;
	private String mon;
	private CustomProgressDialog cusproDialog;
	/**
	 * Holds the "wallet" key ("1" or "2") that the wallet checkboxes update; it is merged into
	 * every payment intent with putExtras.
	 */
	private Bundle bundle = new Bundle();
	private String zfname;
	private String zfid;
	private String zfstaus;
	private PayfsTask zffsTask;
	
	private static CzMoneyActivity1 instance = null;
	/**
	 * Icons indexed by an entry's position in the server array, not by its row in the list.
	 */
	int[] img = { R.drawable.app_logo, R.drawable.alipay, R.drawable.fwwdnsyh,R.drawable.cz_09};
	private Dialog dlg;
	private boolean mIsLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_2);
		// Registers for onNetChange callbacks; onDestroy removes it again so the static list does
		// not keep a finished activity.
		NetworkListener.mListeners.add(this);
		// Must be set before initView, which passes instance as the click listener; otherwise the
		// checkboxes and title views would get null or an older activity.
		instance = this;
		res = getResources();// Resource对象
		mHandler1 = new Handler();
		initView();
		if(NTSMKApplication.mNetWorkState)
		{
			getZffs();
		}else
		{
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}
		
		// Defaults the wallet to "2", but the row click still refuses to go on until a wallet
		// checkbox is actually checked.
		bundle.putString("wallet", "2");
		intent.putExtras(bundle);
		
		//tagging the NFC ability
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes NFC tags found while this screen is in front go to the running instance
		// instead of starting a new copy.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	private void initView() {
		cz2_listview = (ListView) findViewById(R.id.cz2_listview);
		cz_lisitems = new ArrayList<Map<String, Object>>();
		
		headerView = LayoutInflater.from(this).inflate(
				R.layout.cz_2_header1, null);
		cz2_listview.addHeaderView(headerView);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.cz_2_footer,
				null);
		cz2_listview.addFooterView(footerView);
		
		cz_srje = (EditText) headerView.findViewById(R.id.cz_srje);
		cz_srje.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String je = cz_srje.getText().toString();
				if (je.isEmpty() || !(je.equals("30") || je.equals("50") || je.equals("100")
						|| je.equals("200"))) {
					checkBox_100.setChecked(false);
					checkBox_30.setChecked(false);
					checkBox_50.setChecked(false);
					checkBox_200.setChecked(false);
				}
			}
		});

		checkBox_100 = (CheckBox) headerView.findViewById(R.id.checkBox_100);
		checkBox_100.setOnClickListener(instance);
		checkBox_200 = (CheckBox) headerView.findViewById(R.id.checkBox_200);
		checkBox_200.setOnClickListener(instance);
		checkBox_30 = (CheckBox) headerView.findViewById(R.id.checkBox_30);
		checkBox_30.setOnClickListener(instance);
		checkBox_50 = (CheckBox) headerView.findViewById(R.id.checkBox_50);
		checkBox_50.setOnClickListener(instance);
		checkBox_wallet1 = (CheckBox) headerView.findViewById(R.id.checkBox_wallet1);
		checkBox_wallet1.setOnClickListener(instance);
		checkBox_wallet2 = (CheckBox) headerView.findViewById(R.id.checkBox_wallet2);
		checkBox_wallet2.setOnClickListener(instance);
		//温馨提示
		wxts = (JustifyTextView) footerView.findViewById(R.id.wxts);
		wxts.setText("温馨提示：卡内各钱包余额不能超过1000元，请您根据钱包余额选择或填写合适的充值金额。");
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ddcx = (TextView) findViewById(R.id.cz_ddcx);
		ntsmk_title.setText("充值");
		ntsmk_back.setOnClickListener(instance);
		ddcx.setOnClickListener(instance);
		
		// The adapter reads cz_lisitems by reference, so reflashView fills that same list and only
		// needs notifyDataSetChanged.
		adapter = new SimpleAdapter(this, cz_lisitems,
				R.layout.cz_2_listitem, new String[] { "img", "zffs_tv",
						"zffs_tv1", "zffs_tv2"}, new int[] {
						R.id.zffs_imgg, R.id.zffs_tv, R.id.zffs_tv1,
						R.id.zffs_tv2});
		cz2_listview.setAdapter(adapter);
		
		cz2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				csje = cz_srje.getText().toString();
				// position 0 is the header view
				if(position >= 1 && position - 1 < enabledCount)
				{
					String zffsId = (String) cz_lisitems.get(position - 1).get("zffs_id");
					String rate = (String) cz_lisitems.get(position - 1).get("zfsl");
					if(csje.equals(""))
					{
						Toastutil.makeText(CzMoneyActivity1.this,"请输入或选择充值金额");
					}else
					{
						// "0", "00" and "000" fall to the else branch, which shows the
						// multiple-of-10 message. Example: "120" passes both checks and, with a
						// wallet chosen, gives mon "12000"; "125" and "900" are rejected and the
						// field is cleared.
						if(!csje.equals("0") && !csje.equals("00") && !csje.equals("000"))
						{
							if(Integer.parseInt(csje) % 10 != 0)
							{
								Toastutil.makeText(CzMoneyActivity1.this, "充值金额请输入10的整数倍");
								cz_srje.setText("");
							}else
							{
								if(Integer.parseInt(csje) > 800)
								{
									Toastutil.makeText(CzMoneyActivity1.this,"充值金额不能大于800元");
									cz_srje.setText("");
								}
								else {
									if(!CheckWalletTrue())
									{
										Toastutil.makeText(CzMoneyActivity1.this,"请您选择应用钱包");
									}else
									{
										mon = Integer.toString(Integer.parseInt(csje) * 100);
										
										// Picks the screen by the row's id: "04", "03" and "02"
										// each open their own activity and store the id in
										// ConstantUtils.zfid. Any other id, such as "05", does
										// nothing.
										if(zffsId.equals("04"))
										{
											intent = new Intent(CzMoneyActivity1.this, Cz3Activity.class);
											
											ConstantUtils.zfid = "04";
											intent.putExtra("dMoney", mon);
											intent.putExtra("sl", rate);
											intent.putExtras(bundle);
											startActivity(intent);
										}else if(zffsId.equals("03"))
										{
											intent = new Intent(CzMoneyActivity1.this,AlipayActivity.class);
											ConstantUtils.zfid = "03";
											intent.putExtra("dMoney", mon);
											intent.putExtra("sl", rate);
											intent.putExtras(bundle);
											startActivity(intent);
										}else if(zffsId.equals("02"))
										{
											intent = new Intent(CzMoneyActivity1.this,Wxcz_tjdd.class);
											ConstantUtils.zfid = "02";
											intent.putExtra("dMoney", mon);
											intent.putExtra("sl", rate);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									}
								}
							}
						}else
						{
							Toastutil.makeText(CzMoneyActivity1.this, "充值金额请输入10的整数倍");
							cz_srje.setText("");
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The four amount boxes act like one radio group: checking one unchecks the others, writes
		// its value into the field and puts the cursor at the end. Unchecking clears the field.
		switch (v.getId()) {
		case R.id.checkBox_100:
			if(checkBox_100.isChecked())
			{
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_30.setChecked(false);
				cz_srje.setText("100");
				cz_srje.setSelection("100".length());
			}else
			{
				cz_srje.setText("");
			}
			break;
		case R.id.checkBox_200:
			if(checkBox_200.isChecked())
			{
				checkBox_100.setChecked(false);
				checkBox_30.setChecked(false);
				checkBox_50.setChecked(false);
				cz_srje.setText("200");
				cz_srje.setSelection("200".length());
			}else
			{
				cz_srje.setText("");
			}
			break;
		case R.id.checkBox_30:
			if(checkBox_30.isChecked())
			{
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				cz_srje.setText("30");
				cz_srje.setSelection("30".length());
			}else
			{
				cz_srje.setText("");
			}
			break;
		case R.id.checkBox_50:
			if(checkBox_50.isChecked())
			{
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_30.setChecked(false);
				cz_srje.setText("50");
				cz_srje.setSelection("50".length());
			}else
			{
				cz_srje.setText("");
			}
			break;
		case R.id.checkBox_wallet1:
			// Unchecking a wallet box leaves bundle unchanged, but CheckWalletTrue then fails, so
			// the old value is not used until a box is checked again.
			if(checkBox_wallet1.isChecked())
			{
				checkBox_wallet2.setChecked(false);
				bundle.putString("wallet", "1");
			}	
			break;
		case R.id.checkBox_wallet2:
			if(checkBox_wallet2.isChecked())
			{
				checkBox_wallet1.setChecked(false);
				bundle.putString("wallet", "2");
			}	
			break;
		case R.id.cz_ddcx:
			Intent ddlb = new Intent(this,Cz_ddcx.class);
			startActivity(ddlb);
			break;
		case R.id.ntsmk_back:
			// 关闭当前窗口
			onBackPressed();
			break;
		}

	}

	/**
	 * Raised once for each enabled entry in reflashView and never reset here, so it bounds
	 * clickable rows by the total added so far.
	 */
	private int enabledCount;
	private final int TIME_DELAY = 8000;
	

	private Handler mHandler1;
	private Resources res;// Resource对象

	// 获取充值方式(查询所有的充值方式)
	private void getZffs() {
		// Runs on the application's shared executor with no arguments; the reference is kept so
		// dialog cancel, network loss and onDestroy can cancel it.
		zffsTask= new PayfsTask();
		zffsTask.executeOnExecutor(NTSMKApplication.exc,
				new String[] {});
	}

	public class PayfsTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "查询中...";
		
		@Override
		protected void onPreExecute() {
			// The progress dialog is created once and reused on later runs; the cancel listener is
			// set again each time.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog( CzMoneyActivity1.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, and AsyncTask then skips
					// onPostExecute, so the dismiss code at its end does not run for that path.
					if(zffsTask != null)
					{
						zffsTask.cancel(true);
					}
				}
			});
			if(!cusproDialog.isShowing())
			{
				// Any exception from show is printed and ignored, so the query still starts.
				try
				{
					cusproDialog.show();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... args) {

			try {
				
					LogUtil.i("PayfsTask", "PayfsTask doInBackground");
					methodName = "Paymentmethod";
					// Blocking remote call made off the UI thread; its text is parsed later in
					// onPostExecute on the UI thread.
					resultString = CallService
							.queryRemoteInforZFFS(methodName);
					LogUtil.i("resultstring", "" + resultString);
				
			} catch (Exception e) {
				if (resultString != null && resultString != "") {
					return true;
				} else {
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Handles rescode "0" with an error toast and "1" by rebuilding the list; other codes,
			// and JSON errors, show nothing. Every path sets mIsLoaded and dismisses the dialog.
			if (result) {
				
					try {
						JSONObject job =new JSONObject(resultString);
						
						LogUtil.i("JOB",job + "");
						String resCode = job.getString("rescode");
						LogUtil.i("响应码", resCode + "");
						if (resCode.equals("0")) {
							mIsLoaded = true;
							Toastutil.makeText(CzMoneyActivity1.this,"系统异常");							
						} else if (resCode.equals("1")) {
							mIsLoaded = true;
							// Reads "paymethod" as a string and parses it again as a JSON array.
							JSONArray array=new JSONArray(job.getString("paymethod"));
							reflashView(array);
						}
					} catch (Exception e) {
						e.printStackTrace();
			
					}
			} else {
				
				mIsLoaded = true;
				Toastutil.makeText(CzMoneyActivity1.this, "网络异常，请检查网络设置");
			}
			if(cusproDialog != null && cusproDialog.isShowing())
			{
				try
				{
					cusproDialog.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void reflashView(JSONArray job) {


		try {
			// zflx is declared outside the loop, so an id other than "02" to "05" keeps the
			// previous entry's caption.
			String zflx = "";
			String zfsl = "";
			// Clearing first keeps rows from piling up when the query result is applied again.
			cz_lisitems.clear();

			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				zfid =job.getJSONObject(i).getString("paytypeid");
				zfname = job.getJSONObject(i).getString("paytypename");
				zfstaus = job.getJSONObject(i).getString("paystaus");
				zfsl = job.getJSONObject(i).getString("rate");
				// groupid and czyh are overwritten on each pass, so the last entry's values are
				// what stay in ConstantUtils.
				ConstantUtils.groupid=job.getJSONObject(i).getString("groupid");
				ConstantUtils.czyh=job.getJSONObject(i).getString("czyh");
				if (zfid.equals("02")) {
					zflx = "开启支付新体验";
				} else if (zfid.equals("03")) {
					zflx = "因为信任 所以简单";

				} else if (zfid.equals("04")) {
					zflx = "一卡在手 充值无忧";

				} else if (zfid.equals("05"))
				{
					zflx = "汇通江海 相伴成长";
				}

				item.put("zffs_id", zfid);
				item.put("zffs_tv", zflx);
				item.put("zffs_tv1", zfname);
				item.put("zffs_tv2", zfstaus);
				item.put("zfsl", zfsl);
				// The icon index is the entry's place in the full array, skipped entries included.
				// img has 4 icons, and later entries get none.
				if (i < img.length) {
					item.put("img", img[i]);
				}
				// Example: entries "02" status "01", "03" status "00", "04" status "01" give two
				// rows showing img[0] and img[2], and enabledCount rises by 2.
				if (zfstaus.equals("01")) {
					enabledCount++;
					LogUtil.i("f:", enabledCount + "");
					cz_lisitems.add(item);
				}

			}
			LogUtil.i("cz_lisitems", cz_lisitems + "");
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	
	private boolean CheckWalletTrue(){
		// True when either wallet box is checked; the item click uses it to block payment until a
		// wallet is chosen.
		return checkBox_wallet1.isChecked() || checkBox_wallet2.isChecked();
	}
	/**
	 * NFC相关
	 */
	private PendingIntent pendingIntent;
	private NfcAdapter nfcAdapter;
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			// Foreground dispatch may only be active while the activity is resumed, so it is
			// turned off here and turned on again in onResume.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// Tags that match CardManager's filters and tech lists go to this activity through
			// pendingIntent while it is in front.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}
		
		// 刷新nfc相关状态
		refreshStatus();
	}
	
	private void refreshStatus() {
		// Sets the window title to the app name, "  --  " and a tip saying whether NFC is missing,
		// on or off; res is set in onCreate, before onResume calls this.
		String tip = null;
		final Resources r = res;
		if (nfcAdapter == null) {
			tip = r.getString(R.string.tip_nfc_notfound);
		} else {
			if (nfcAdapter.isEnabled()) {
				tip = r.getString(R.string.tip_nfc_enabled);
			} else {
				tip = r.getString(R.string.tip_nfc_disabled);
			}
		}
		final StringBuilder s = new StringBuilder(r.getString(R.string.app_name));
		s.append("  --  ")
		 .append(tip);

		setTitle(s);
	}

	@Override
	public void onNetChange(boolean isNetConnected)
	{
		// On loss, marks the shared flag offline, cancels the query and closes open dialogs; on
		// reconnect it only logs and does not run the query again.
		if(!isNetConnected)
		{
			NTSMKApplication.mNetWorkState = false;
			if(zffsTask != null)
			{
				zffsTask.cancel(true);
			}
			if(cusproDialog != null && cusproDialog.isShowing())
			{
				try
				{
					cusproDialog.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(dlg != null && dlg.isShowing())
			{
				try
				{
					dlg.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}else
		{
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// Clears the static fields only if they still belong to this object, so a newer instance's
		// views are not wiped.
		if (instance == this) {
			instance = null;
			checkBox_100 = null;
			checkBox_200 = null;
			checkBox_30 = null;
			checkBox_50 = null;
			checkBox_wallet1 = null;
			checkBox_wallet2 = null;
		}
		if(zffsTask != null)
		{
			LogUtil.i("zffstask", "true" + zffsTask.getStatus());
			// Cancels any query still running so it stops working for a destroyed screen.
			zffsTask.cancel(true);
		}
	}
}
