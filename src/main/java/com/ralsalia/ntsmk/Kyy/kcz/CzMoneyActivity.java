/*
 * Shows the top-up screen: a header of amount and wallet checkboxes above a list of payment
 * methods fetched from a remote service. onCreate builds the views and, when the app-wide network
 * flag is set, starts PayfsTask, whose result reflashView turns into list rows. Checkbox clicks
 * keep one amount and one wallet checked and record them in the shared bundle. A row click copies
 * that bundle and the row's rate into an Intent for the page matching the row's paytypeid. NFC
 * foreground dispatch is on in onResume and off in onPause, and network changes cancel or restart
 * the fetch.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.ralsalia.ntsmk.util.ActivityisClose;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class CzMoneyActivity extends BaseActivity implements View.OnClickListener,
		NetworkListener.EventHandler {

	/**
	 * Static, assigned in initView from the header view and set back to null in onDestroy by the
	 * instance that assigned them.
	 */
	public static CheckBox checkBox_50, checkBox_100, checkBox_200,
			checkBox_300, checkBox_20, checkBox_30;
	public static CheckBox checkBox_wallet1, checkBox_wallet2;
	SimpleAdapter adapter;
	ListView cz2_listview;
	private View headerView;
	RelativeLayout ntsmk_back;
	TextView ntsmk_title;
	TextView ddcx;//订单查询
	/**
	 * Backs the adapter; reflashView clears and refills this same list object so the adapter built
	 * in initView sees the new rows.
	 */
	private List<Map<String, Object>> cz_lisitems;
	/**
	 * Scratch values overwritten for each entry in reflashView; afterwards they hold the last
	 * server entry.
	 */
	String zfname, zfsl, zfid, zfstaus;
	RelativeLayout RelativeLayout01, RelativeLayout02, RelativeLayout03,
			RelativeLayout04;

	PayfsTask zffsTask;
	private static CzMoneyActivity instance = null;
	
	/**
	 * Extras for each payment page: dMoney is the chosen amount and wallet the chosen wallet,
	 * starting as empty and 2 in onCreate.
	 */
	Intent intent = new Intent();
	Bundle bundle = new Bundle();
	int[] img ={R.drawable.app_logo,R.drawable.alipay,R.drawable.fwwdnsyh,R.drawable.cz_09};

	private CustomProgressDialog cusproDialog;
    
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cz_2);
		NetworkListener.mListeners.add(this);
		ActivityisClose.getInstance().addActivity(this);// 加入activity集合
		// Must be set before initView, which passes instance as the click listener for the
		// checkboxes and title bar; otherwise they would get null.
		instance = this;
		
		res = getResources();
		initView();
		// Uses the app-wide flag, which onNetChange clears on disconnect; when offline, the list
		// stays empty until onNetChange reports a connection.
		if (NTSMKApplication.mNetWorkState) {
			getZffs();
		} else {
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}
		bundle.putString("dMoney", "");
		bundle.putString("wallet", "2");
		intent.putExtras(bundle);
		
		// NFC 读卡
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP delivers a dispatched card to this same activity instead of stacking a new
        // copy.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}
	
	private void getZffs() {
		zffsTask = new PayfsTask();
		// Runs on the app's shared executor and is kept in zffsTask so the dialog's cancel and
		// onNetChange can stop it.
		zffsTask.executeOnExecutor(NTSMKApplication.exc);

	}

	/**
	 * Reads id, name, status and rate from each entry, adds a slogan for ids 02 to 05, and keeps
	 * only entries whose paystaus is 01. An id outside 02 to 05 reuses the previous entry's
	 * slogan, or empty for the first. groupid and czyh go to ConstantUtils for every entry,
	 * filtered or not, so the last entry's values remain. A JSONException stops the loop and skips
	 * notifyDataSetChanged; the dialog is dismissed either way.
	 */
	private void reflashView(JSONArray job) {		
		try {
			cz_lisitems.clear();
			String zflx = "";
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();

				zfid = job.getJSONObject(i).getString("paytypeid");
				zfname = job.getJSONObject(i).getString("paytypename");
				zfstaus = job.getJSONObject(i).getString("paystaus");
				zfsl = job.getJSONObject(i).getString("rate");
				ConstantUtils.groupid = job.getJSONObject(i)
						.getString("groupid");
				ConstantUtils.czyh = job.getJSONObject(i).getString("czyh");

				if (zfid.equals("02")) {
					zflx = "开启支付新体验";
				} else if (zfid.equals("03")) {
					zflx = "因为信任 所以简单";
				} else if(zfid.equals("04")){
					zflx = "一卡在手 充值无忧";
				} else if(zfid.equals("05")){
					zflx = "汇通江海 相伴成长";
				}
				item.put("zffs_id", zfid);
				item.put("zffs_tv", zflx);
				item.put("zffs_tv1", zfname);
				item.put("zffs_tv2", zfstaus);
				item.put("zfsl", zfsl);
				// The icon is picked by the entry's position in the server array, not by its
				// paytypeid and not by its position in the filtered list. The img array holds four
				// icons, and later entries get none.
				if (i < img.length) {
					item.put("img", img[i]);
				}
				// For example, three entries with statuses 01, 02, 01 give two rows, the second
				// carrying the icon at index 2.
				if(zfstaus.equals("01")){
					cz_lisitems.add(item);
				}
				
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (cusproDialog != null && cusproDialog.isShowing()) {
			try {
				cusproDialog.dismiss();// 关闭进度条
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override  
    protected void onPause() {  
        super.onPause();  
  
        // Android requires foreground dispatch to be disabled before pausing, matching the enable
        // in onResume; without NFC hardware the adapter is null.
        if (nfcAdapter != null)  
            nfcAdapter.disableForegroundDispatch(this);  
    }  
  
    @Override  
    protected void onResume() {  
        super.onResume();  
  
        if (nfcAdapter != null)  
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);  
  
        refreshStatus();  
    }

	/**
	 * Sets the title to the app name, two dashes and whether NFC is missing, enabled or disabled;
	 * it runs on each resume, so a change made in system settings shows on return.
	 */
	private void refreshStatus() {
		String nfcstatus;
		Resources resources = res;
		if (nfcAdapter == null) {
			nfcstatus = resources.getString(R.string.tip_nfc_notfound);
		} else if (nfcAdapter.isEnabled()) {
			nfcstatus = resources.getString(R.string.tip_nfc_enabled);
		} else {
			nfcstatus = resources.getString(R.string.tip_nfc_disabled);
		}
		
		StringBuilder s = new StringBuilder(resources.getString(R.string.app_name));
		s.append("  --  ").append(nfcstatus);
		setTitle(s);
	}

	private void initView() {
		cz2_listview = (ListView) findViewById(R.id.cz2_listview);
		cz_lisitems = new ArrayList<Map<String, Object>>();
		headerView = LayoutInflater.from(this).inflate(R.layout.cz_2_header,
				null);
		// The header takes list position 0, so each row's position is one past its index in
		// cz_lisitems.
		cz2_listview.addHeaderView(headerView);
		adapter = new SimpleAdapter(this, cz_lisitems, R.layout.cz_2_listitem,
				new String[] { "img", "zffs_tv", "zffs_tv1", "zffs_tv2" },
				new int[] { R.id.zffs_imgg, R.id.zffs_tv, R.id.zffs_tv1,
						R.id.zffs_tv2 });
		cz2_listview.setAdapter(adapter);
		// 点击事件 跳转不同的支付页面
		cz2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0是头部视图
				if(position>=1){
					String z = (String) cz_lisitems.get(position - 1).get(
							"zffs_id");
					String s = (String) cz_lisitems.get(position - 1).get("zfsl");
					// Amount is checked before wallet, so at most one toast shows. Rows with ids
					// other than 02, 03 and 04 start nothing.
					if (!CheckMoneyTrue()) {
						Toastutil.makeText(CzMoneyActivity.this, "请您选择充值金额");
					}else if(!CheckWalletTrue()){
						Toastutil.makeText(CzMoneyActivity.this, "请您选择应用钱包");
					} else if (z.equals("04")) { // 判断支付的类型
						intent = new Intent(CzMoneyActivity.this,
								Cz3Activity.class);
						// ConstantUtils.zfid records the chosen method globally, beside the intent
						// extras.
						ConstantUtils.zfid = "04";
						intent.putExtra("sl", s);//费率
						// The bundle is read at click time, so it carries the latest dMoney and
						// wallet; sl is not one of the bundle's keys, so it survives this call.
						intent.putExtras(bundle);
						startActivity(intent);
					}else if (z.equals("03")) {
						intent = new Intent(CzMoneyActivity.this,
								AlipayActivity.class);
						ConstantUtils.zfid = "03";
						intent.putExtra("sl", s);
						intent.putExtras(bundle);
						startActivity(intent);
					}else if (z.equals("02")) {
						intent = new Intent(CzMoneyActivity.this,
								Wxcz_tjdd.class);
						ConstantUtils.zfid = "02";
						intent.putExtra("sl", s);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					
				}
				
			}
		});

		
		checkBox_100 = (CheckBox) headerView
				.findViewById(R.id.checkBox_100);
		checkBox_100.setOnClickListener(instance);
		checkBox_200 = (CheckBox) headerView
				.findViewById(R.id.checkBox_200);
		checkBox_200.setOnClickListener(instance);
		checkBox_300 = (CheckBox) headerView
				.findViewById(R.id.checkBox_300);
		checkBox_300.setOnClickListener(instance);
		checkBox_20 = (CheckBox) headerView
				.findViewById(R.id.checkBox_20);
		checkBox_20.setOnClickListener(instance);
		checkBox_30 = (CheckBox) headerView
				.findViewById(R.id.checkBox_30);
		checkBox_30.setOnClickListener(instance);
		checkBox_50 = (CheckBox) headerView
				.findViewById(R.id.checkBox_50);
		checkBox_50.setOnClickListener(instance);
		checkBox_wallet1 = (CheckBox) headerView
				.findViewById(R.id.checkBox_wallet1);
		checkBox_wallet1.setOnClickListener(instance);
		checkBox_wallet2 = (CheckBox) headerView
				.findViewById(R.id.checkBox_wallet2);
		checkBox_wallet2.setOnClickListener(instance);

		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView)findViewById(R.id.ntsmk_title);
		ddcx = (TextView) findViewById(R.id.cz_ddcx);
		ntsmk_title.setText("充值");
		ntsmk_back.setOnClickListener(instance);
		ddcx.setOnClickListener(instance);
	}

	@Override
	public void onClick(View v) {
		// Each amount case unchecks the other five and stores the box's number times one hundred,
		// e.g. checkBox_50 stores 5000. Unchecking a box leaves the old dMoney in the bundle, but
		// CheckMoneyTrue then fails and no page opens.
		switch (v.getId()) {
		// Wallet boxes act as a pair: checking one clears the other and stores 1 or 2.
		case R.id.checkBox_wallet1:
			if (checkBox_wallet1.isChecked()) {
				checkBox_wallet2.setChecked(false);
				bundle.putString("wallet", "1");
			}
			break;
		case R.id.checkBox_wallet2:
			if (checkBox_wallet2.isChecked()) {
				checkBox_wallet1.setChecked(false);
				bundle.putString("wallet", "2");
			}
			break;
		case R.id.checkBox_50:
			if (checkBox_50.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_300.setChecked(false);
				checkBox_30.setChecked(false);
				checkBox_20.setChecked(false);
				bundle.putString("dMoney", "5000");
			}
			break;
		case R.id.checkBox_100:
			if (checkBox_100.isChecked()) {
				checkBox_200.setChecked(false);
				checkBox_300.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
				bundle.putString("dMoney", "10000");
			}
			break;
		case R.id.checkBox_200:
			if (checkBox_200.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_300.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
				checkBox_50.setChecked(false);
				bundle.putString("dMoney","20000");
			}
			break;
		case R.id.checkBox_300:
			if (checkBox_300.isChecked()) {
				checkBox_200.setChecked(false);
				checkBox_100.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_30.setChecked(false);
				checkBox_50.setChecked(false);
				bundle.putString("dMoney","30000");
			}
			break;
		case R.id.checkBox_20:
			if (checkBox_20.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_300.setChecked(false);
				checkBox_30.setChecked(false);
				bundle.putString("dMoney","2000");
			}
			break;
		case R.id.checkBox_30:
			if (checkBox_30.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_20.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_300.setChecked(false);
				bundle.putString("dMoney","3000");
			}
			break;
		case R.id.cz_ddcx:
			Intent ddlb = new Intent(this, Cz_ddcx.class);
			startActivity(ddlb);
			break;
		case R.id.ntsmk_back:
			// 返回
			onBackPressed();
			break;
		default:
			break;
		}

	}
	/**
	 * 判断是否选择Money
	 */
	private boolean CheckMoneyTrue(){
		return checkBox_50.isChecked()||checkBox_100.isChecked()||checkBox_200.isChecked()||checkBox_300.isChecked()
				||checkBox_20.isChecked()||checkBox_30.isChecked();
	}
	/**
	 * 判断是否选择Wallet
	 */
	private boolean CheckWalletTrue(){
		return checkBox_wallet1.isChecked()||checkBox_wallet2.isChecked();
	}

	// 异步查询支付方式
	public class PayfsTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * resultString is written on the worker thread in doInBackground and read on the UI thread
		 * in onPostExecute.
		 */
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";

		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused across fetches; cancelling it, e.g. by back
			// press, cancels zffsTask.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(CzMoneyActivity.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							zffsTask.cancel(true);
						}
					});
			if (!cusproDialog.isShowing()) {
				try {
					cusproDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... result) {
			// Any exception from the remote call becomes false, which onPostExecute reports as a
			// network error.
			try {
				methodName = "Paymentmethod";
				resultString = CallService.queryRemoteInforZFFS(methodName);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					String resCode;
					JSONObject job = new JSONObject(
							resultString);
					resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);
					
					// rescode 0 and 2 show an error toast, 1 parses the paymethod string as a JSON
					// array; any other code changes nothing, and parse errors are only printed.
					if(resCode.equals("0")){
						Toastutil.makeText(CzMoneyActivity.this, "系统异常");
					}else if(resCode.equals("1")){
						JSONArray array = new JSONArray(job.getString("paymethod"));
						reflashView(array);
					}else if(resCode.equals("2")){
						Toastutil.makeText(CzMoneyActivity.this, "查询失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toastutil.makeText(CzMoneyActivity.this, "网络异常，请检查网络设置");
			}
			// Dismissed here too, since reflashView, which also dismisses, only runs for rescode
			// 1.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();// 关闭进度条
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		// Only the current instance clears the statics, so destroying an older copy does not null
		// the checkboxes of a newer one.
		if (instance == this) {
			instance = null;
			checkBox_50 = checkBox_100 = checkBox_200 = checkBox_300 = checkBox_20 = checkBox_30 = null;
			checkBox_wallet1 = checkBox_wallet2 = null;
		}
		super.onDestroy();
	}

	@Override
	public void onNetChange(boolean connect) {
		if (!connect) {
			NTSMKApplication.mNetWorkState = false;
			if (zffsTask != null) {
				zffsTask.cancel(true);
			}

			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();// 关闭进度条
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {
			getZffs();
				LogUtil.e("NetWorkListener", "连接上了----true??" + connect);
		}
	}

}
