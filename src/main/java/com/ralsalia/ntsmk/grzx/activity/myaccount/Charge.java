/*
 * Shows the account top-up screen, where the user enters an amount or picks one of four presets
 * and then taps a payment method to pay. onCreate registers the activity for network-change
 * callbacks and, if the app is marked online, starts PayfsTask on a background executor to fetch
 * the payment methods. The task's onPostExecute reads the JSON reply and passes the method array
 * to reflashView, which fills cz_lisitems, the list behind the adapter, and counts the shown rows
 * in f. A row tap checks the amount, multiplies it by 100 and opens the Alipay or Weixin screen.
 * onDestroy unregisters the activity and cancels the fetch.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * 
 * 账户充值方式选择界面 
 * 
 */
public class Charge extends BaseActivity implements View.OnClickListener, NetworkListener.EventHandler{
	/**
	 * Created on the first onPreExecute and then reused. It is dismissed when the result arrives,
	 * when the network is lost, or when the activity is destroyed.
	 */
	private CustomProgressDialog cusproDialog;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	/**
	 * The four preset boxes behave like one radio group: onClick unchecks the other three and
	 * writes the chosen amount into cz_srje.
	 */
	public static CheckBox checkBox_100,checkBox_200,checkBox_30,checkBox_50;
	private PayfsTask zffsTask;
	private List<Map<String, Object>> cz_lisitems;
	private ListView cz2_listview;
	private SimpleAdapter adapter;
	/**
	 * Used as the click listener for the back button and the checkboxes, so it must be set before
	 * initView runs.
	 */
	private static Charge instance=null;
	private JustifyTextView wxts;
	private Intent intent=new Intent();
	private Bundle bundle=new Bundle();
	private String zfname;// 支付方式名称
	private String zfstaus;// 支付方式状态
	private String zfid;
	private String mon;
	private EditText cz_srje;
	private String csje;
	private View headerView;
	private View footerView;
	private Dialog dlg;
	/**
	 * Images are matched to JSON entries by their index in the server array, not by their row in
	 * the filtered list. An entry past the fourth gets no image.
	 */
	int[] img=new int[]{
			R.drawable.app_logo,
			R.drawable.alipay,
			R.drawable.fwwdnsyh,
			R.drawable.cz_09
	};
	/**
	 * Number of payment-method rows added by reflashView. The item click handler uses it to tell
	 * data rows apart from the header and footer.
	 */
	private int f=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_charge);
		NetworkListener.mListeners.add(this);
		// Must come before initView, because initView passes instance to setOnClickListener and
		// would otherwise register null.
		instance=Charge.this;
		initView();
		// When the global flag says the app is offline, nothing is fetched and the method list
		// stays empty.
		if (NTSMKApplication.mNetWorkState) {
			getZffs();
		} else {
			Toastutil.makeText(Charge.this, "网络异常，请检查网络设置");
		}
		
	}


	private void initView() {
		cz2_listview=(ListView) findViewById(R.id.cz2_listview);
		cz_lisitems=new ArrayList<Map<String,Object>>();
		headerView = LayoutInflater.from(this).inflate(R.layout.account_charge_header, null);
		// The header holds the amount field and the preset boxes. Adding it makes it position 0,
		// so data rows start at position 1.
		cz2_listview.addHeaderView(headerView);
		footerView = LayoutInflater.from(this).inflate(R.layout.cz_2_footer, null);
		cz2_listview.addFooterView(footerView);

		cz_srje=(EditText) headerView.findViewById(R.id.cz_srje);
		cz_srje.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s,int start,int before,int count) {
			}
			public void beforeTextChanged(CharSequence s,int start,int count, int after) {
			}
			// If the text is not exactly 30, 50, 100 or 200, all boxes are unchecked so none shows
			// a stale amount. Matching text leaves the boxes unchanged.
			public void afterTextChanged(Editable arg0) {
				String je=cz_srje.getText().toString();
				if (je.isEmpty()||!(je.equals("30")||je.equals("50")||je.equals("100")||je.equals("200"))) {
					checkBox_100.setChecked(false);checkBox_30.setChecked(false);checkBox_50.setChecked(false);checkBox_200.setChecked(false);
				}
			}
		});
		checkBox_100 = (CheckBox)headerView.findViewById(R.id.checkBox_100);	
		checkBox_100.setOnClickListener(instance);
		checkBox_200 = (CheckBox)headerView.findViewById(R.id.checkBox_200);	
		checkBox_200.setOnClickListener(instance);
		checkBox_30 = (CheckBox)headerView.findViewById(R.id.checkBox_30);	
		checkBox_30.setOnClickListener(instance);
		checkBox_50 = (CheckBox)headerView.findViewById(R.id.checkBox_50);	
		checkBox_50.setOnClickListener(instance);
		wxts=(JustifyTextView) footerView.findViewById(R.id.wxts);
		wxts.setText("温馨提示：支付完成后预计10分钟内到账");
		ntsmk_back=(RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title=(TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("N.账户充值");
		ntsmk_back.setOnClickListener(instance);
		
		// Only img, zffs_tv (slogan), zffs_tv1 (name) and zffs_tv2 (status) are bound to views.
		// The zffs_id and zfsl keys are not bound; they are read back on click.
		adapter=new SimpleAdapter(this, cz_lisitems, R.layout.cz_2_listitem,
				new String[]{"img","zffs_tv","zffs_tv1","zffs_tv2"},
				new int[]{R.id.zffs_imgg,R.id.zffs_tv,R.id.zffs_tv1,R.id.zffs_tv2});
		cz2_listview.setAdapter(adapter);
		cz2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				csje=cz_srje.getText().toString();
				// Position 0 is the header, positions 1 to f are methods and f+1 is the footer.
				// For example, with f=2, positions 1 and 2 map to items 0 and 1.
				if (arg2>=1&&arg2<f+1) {
					String z = (String) cz_lisitems.get(arg2-1).get("zffs_id");
					String s1 = (String) cz_lisitems.get(arg2-1).get("zfsl");
					if (csje.equals("")) {
						Toastutil.makeText(Charge.this, "请输入或选择充值金额");
					} else if (csje.replaceFirst("^0+", "").length() > 9) {
						Toastutil.makeText(Charge.this, "充值金额不能大于5000元");
						cz_srje.setText("");
					} else if (((Integer.parseInt(csje))/2)==0) {
						Toastutil.makeText(Charge.this, "充值金额请输入10的整数倍");
						cz_srje.setText("");
					} else if ((Integer.parseInt(csje))%10!=0) {
						Toastutil.makeText(Charge.this, "充值金额请输入10的整数倍");
						cz_srje.setText("");
					} else if (Integer.parseInt(csje)>5000) {
						Toastutil.makeText(Charge.this, "充值金额不能大于5000元");
						cz_srje.setText("");
					} else {
						// The amount is multiplied by 100 and kept as a string, so "50" becomes
						// "5000". It is sent as dMoney, with the method's rate as sl.
						mon = Integer.toString(Integer.parseInt(csje) * 100);
						// Only ids "03" and "02" open a payment screen, and each first records its
						// id in ConstantUtils.account_zfid. A tap on any other method does
						// nothing.
						if (z.equals("03")) {
							intent = new Intent(Charge.this, Alipay.class);
							ConstantUtils.account_zfid="03";
							intent.putExtra("dMoney", mon);
							intent.putExtra("sl", s1);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if(z.equals("02")) {
							intent = new Intent(Charge.this, Weixin.class);
							ConstantUtils.account_zfid="02";
							intent.putExtra("dMoney", mon);
							intent.putExtra("sl", s1);
							intent.putExtras(bundle);
							startActivity(intent);
						} 
					}
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		case R.id.checkBox_100:
			// Checking a box unchecks the other three and puts the cursor after the amount.
			// Unchecking it clears the field.
			if (checkBox_100.isChecked()) {
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_30.setChecked(false);
				cz_srje.setText("100");
				cz_srje.setSelection("100".length());
			} else {
				cz_srje.setText("");
			}
			break;
		case R.id.checkBox_200:
			if (checkBox_200.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_50.setChecked(false);
				checkBox_30.setChecked(false);
				cz_srje.setText("200");
				cz_srje.setSelection("200".length());
			} else {
				cz_srje.setText("");
			}
			break;
		case R.id.checkBox_30:
			if (checkBox_30.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_50.setChecked(false);
				cz_srje.setText("30");
				cz_srje.setSelection("30".length());
			} else {
				cz_srje.setText("");
			}
			break;
		case R.id.checkBox_50:
			if (checkBox_50.isChecked()) {
				checkBox_100.setChecked(false);
				checkBox_200.setChecked(false);
				checkBox_30.setChecked(false);
				cz_srje.setText("50");
				cz_srje.setSelection("50".length());
			} else {
				cz_srje.setText("");
			}
			break;
		}
		
	}
	private void getZffs() {
		// Runs on the executor held by NTSMKApplication.exc, not on AsyncTask's default one.
		zffsTask = new PayfsTask();
		zffsTask.executeOnExecutor(NTSMKApplication.exc);
	}
	
	public class PayfsTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "查询中...";
		
		@Override
		protected void onPreExecute() {
			// The dialog is cancelable. Cancelling it cancels the task, and a cancelled AsyncTask
			// does not call onPostExecute.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Charge.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if (zffsTask != null) {
						zffsTask.cancel(true);
					}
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
		protected Boolean doInBackground(String... arg0) {
			try {
				LogUtil.i("PayfsTask", "PayfsTask doInBackground");
				methodName = "Paymentmethod";//接口名
				resultString = CallService.queryRemoteInforZFFS(methodName);
				LogUtil.i("resultstring", ""+resultString);
			} catch (Exception e) {
				// After an exception, the task reports success only if resultString already holds
				// text.
				if (resultString != null && resultString != "") {
					return true;
				} else {
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("JOB", "" + job);// 返回码rescode
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", "" + resCode);
					// rescode "0" shows an error and "1" fills the list. Any other code shows
					// nothing, but the dialog below is still dismissed.
					if (resCode.equals("0")) {
						Toastutil.makeText(Charge.this, "系统异常");
					} else if (resCode.equals("1")) {
						// 支付列表
						JSONArray array = new JSONArray(
								job.getString("paymethod"));
						reflashView(array);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Charge.this, "系统异常");
				}
			} else {
				Toastutil.makeText(Charge.this, "网络异常，请检查网络设置");
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private void reflashView(JSONArray job) {
		try {
			String zflx="";
			// The list is cleared first, so a second reply replaces the rows instead of adding to
			// them.
			cz_lisitems.clear();
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				zfid = job.getJSONObject(i).getString("paytypeid");
				zfname = job.getJSONObject(i).getString("paytypename");
				zfstaus = job.getJSONObject(i).getString("paystaus");
				String zfsl=job.getJSONObject(i).getString("rate");
				// These two values are overwritten for each entry, so the last entry's values are
				// the ones kept.
				ConstantUtils.groupid=job.getJSONObject(i).getString("groupid");
				ConstantUtils.czyh=job.getJSONObject(i).getString("czyh");
				if (zfid.equals("02")) {
					zflx="开启支付新体验";
				}else if (zfid.equals("03")) {
					zflx="因为信任 所以简单";
				}else if (zfid.equals("04")) {
					zflx="一卡在手 充值无忧";
				}else if (zfid.equals("05")) {
					zflx="汇通江海 相伴成长";
				}
				item.put("zffs_id", zfid);
				item.put("zffs_tv", zflx);
				item.put("zffs_tv1", zfname);
				item.put("zffs_tv2", zfstaus);
				item.put("zfsl", zfsl);
				if (i < img.length) {
					item.put("img",img[i]);
				}
				// Only entries with status "01" and an id other than "04" are shown. A skipped
				// entry still uses up its image index.
				if (zfstaus.equals("01")&&!zfid.equals("04")) {
					f=f+1;
					LogUtil.i("f:",""+f);
					cz_lisitems.add(item);
				}
			}
			LogUtil.i("cz_lisitems",""+cz_lisitems);
			// Needed so the ListView redraws from the refilled cz_lisitems.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onNetChange(boolean isNetConnected) {
		// On disconnect, the global flag is set to offline, the fetch is cancelled, open dialogs
		// are closed and a toast is shown. Reconnecting only logs and does not fetch again.
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (zffsTask!= null) {
				zffsTask.cancel(true);
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (dlg != null && dlg.isShowing()) {
				try {
					dlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(Charge.this, "网络异常，请检查网络设置");
		} else {
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed so the shared listener list no longer holds this destroyed activity.
		NetworkListener.mListeners.remove(this);
		if (zffsTask!=null) {
			LogUtil.i("zffstask","true"+zffsTask.getStatus());
			zffsTask.cancel(true);
		}
		if (cusproDialog != null && cusproDialog.isShowing()) {
			try {
				cusproDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
