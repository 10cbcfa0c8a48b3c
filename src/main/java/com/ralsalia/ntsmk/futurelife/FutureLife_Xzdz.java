/*
 * Shows the user's delivery addresses and, when ConstantUtils.tzbz is "2", lets the user pick one
 * and returns it to the calling screen. onCreate registers the activity as a network listener,
 * builds the list and, if the app-wide flag reports a network, starts GetAddressListTask. That
 * task calls the getAddressList service off the main thread. Back on the main thread, it either
 * fills listItem through reflashView, shows the empty-list layout, or shows an error toast.
 * listItem is the one backing list shared by the adapter, each row's edit button and the
 * item-click picker, so rows are always read back by position. onDestroy removes the listener
 * added in onCreate.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 未来生活——收货地址列表
public class FutureLife_Xzdz extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler{
	RelativeLayout address_back, address_xzdz, address_dzl, address_bjdz;
	TextView address_title, address_mrbz;
	ListView address_listview;
	LinearLayout shaddress_kong;
	SimpleAdapter adapter;
	/**
	 * Backing data for adapter; each map holds the adr_* keys written by reflashView and read back
	 * by position in the row handlers.
	 */
	List<Map<String, Object>> listItem;
	/**
	 * Scratch values for the element currently being parsed in reflashView.
	 */
	String shrname, shrsjhm, shradd, provice, city, qu, mrdefault, id;
	/**
	 * Scratch values copied out of a tapped row just before they are put into an Intent.
	 */
	String shrname1, shrsjhm1, shradd1, provice1, city1, qu1, mrdefault1, id1, address;
	/**
	 * Created lazily in onPreExecute and reused by later requests; dismissed in onPostExecute or
	 * when the network drops.
	 */
	private CustomProgressDialog cusproDialog;
	/**
	 * Kept so the dialog's cancel listener and onNetChange can cancel the request that is in
	 * flight.
	 */
	private GetAddressListTask getAddTask;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_shaddress);
		// Paired with the removal in onDestroy; without it the listener list would keep calling
		// this activity after it is destroyed.
		NetworkListener.mListeners.add(this);
		initView();
		// The request is only attempted when the app-wide flag says a network is available;
		// otherwise the list stays empty and only a toast is shown.
		if (NTSMKApplication.mNetWorkState) {
			getAddress(); // 获取
		} else {
			Toastutil.makeText(FutureLife_Xzdz.this, "网络异常，请检查网络设置");
		}
	}

	private void initView() {
		address_back = (RelativeLayout) findViewById(R.id.future_back);
		address_title = (TextView) findViewById(R.id.future_title);
		address_title.setText("收货地址");
		address_xzdz = (RelativeLayout) findViewById(R.id.address_xzdz); // 新增地址
		address_dzl = (RelativeLayout) findViewById(R.id.address_dzl); // 地址栏
		shaddress_kong = (LinearLayout) findViewById(R.id.shaddress_kong); // 空
		address_back.setOnClickListener(this);
		address_xzdz.setOnClickListener(this);
		address_listview = (ListView) findViewById(R.id.address_listview);
		listItem = new ArrayList<Map<String, Object>>();
		// SimpleAdapter binds adr_name, adr_sjhm and adr_dz to the three row text views in that
		// order; getView is overridden to add the default badge and the edit button, which plain
		// key-to-view binding cannot do.
		adapter = new SimpleAdapter(FutureLife_Xzdz.this, listItem,
				R.layout.future_shaddress_listitem, new String[] { "adr_name", "adr_sjhm", "adr_dz" }, new int[] {
						R.id.address_shr, R.id.address_sjhm, R.id.xzdz_adress }) {
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				address_mrbz = (TextView) view.findViewById(R.id.address_mrbz);
				address_bjdz = (RelativeLayout) view.findViewById(R.id.address_bjdz);
				// adr_mkbs holds the server's defaultbz value; only "1" shows the badge and any
				// other value hides it. The else branch is needed because row views are recycled
				// and would otherwise keep the badge from an earlier row.
				mrdefault1 = (String) listItem.get(position).get("adr_mkbs");
				if (mrdefault1.equals("1")) {
					address_mrbz.setVisibility(View.VISIBLE);
				} else {
					address_mrbz.setVisibility(View.GONE);
				}
				// A new listener is attached on every bind so that it captures this row's
				// position, and it opens Xg_address with that row's stored fields.
				address_bjdz.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						shrname1 = (String) listItem.get(position).get("adr_name");
						shrsjhm1 = (String) listItem.get(position).get("adr_sjhm");
						// adr_xxadd is the street part alone, unlike adr_dz, so the edit screen
						// gets province, city, district and street as separate extras.
						shradd1 = (String) listItem.get(position).get("adr_xxadd");
						provice1 = (String) listItem.get(position).get("adr_pro");
						city1 = (String) listItem.get(position).get("adr_cs");
						qu1 = (String) listItem.get(position).get("adr_qu");
						String mrdefault2 = (String) listItem.get(position).get("adr_mkbs");
						id1 = (String) listItem.get(position).get("adr_id");
						Intent intent = new Intent(FutureLife_Xzdz.this, Xg_address.class);
						intent.putExtra("name", shrname1);
						intent.putExtra("pnum", shrsjhm1);
						intent.putExtra("sheng", provice1);
						intent.putExtra("shi", city1);
						intent.putExtra("qu", qu1);
						intent.putExtra("xxdz", shradd1);
						intent.putExtra("mrzt", mrdefault2);
						intent.putExtra("id", id1);
						startActivity(intent);
					}
				});
				return view;
			}
		};
		address_listview.setAdapter(adapter);
		// 选择模式下，点击地址后将其回传给调用页面
		if (ConstantUtils.tzbz.equals("2")) {
			address_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					shrname1 = (String) listItem.get(position).get("adr_name");
					shrsjhm1 = (String) listItem.get(position).get("adr_sjhm");
					String mrdefault1 = (String) listItem.get(position).get("adr_mkbs");
					address = (String) listItem.get(position).get("adr_dz");
					Intent in = new Intent();
					in.putExtra("name", shrname1);
					in.putExtra("sjhm", shrsjhm1);
					in.putExtra("mrdefault", mrdefault1);
					in.putExtra("address", address);
					// The caller receives result code 2 with name, sjhm, mrdefault and the
					// combined address; finish follows so the picker closes as soon as a row is
					// chosen.
					setResult(2, in);
					finish();
					LogUtil.i("ConstantUtils.tzbz", ConstantUtils.tzbz);
				}
			});
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_xzdz: // 新增收货地址
			Intent intent = new Intent(FutureLife_Xzdz.this, New_address.class);
			startActivity(intent);
			break;
		case R.id.future_back:
			this.onBackPressed();
			break;

		default:
			break;
		}

	}

	// 请求收货地址列表
	private void getAddress() {
		// A new task is built for each call because an AsyncTask instance can run only once; the
		// thread-pool executor lets it run beside other tasks instead of queuing on the serial
		// executor.
		getAddTask = new GetAddressListTask();
		getAddTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class GetAddressListTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "地址获取中...";
		/**
		 * Read when the task object is created, so the request uses the UUID held at that moment.
		 */
		private String uuid = ConstantUtils.UUID;

		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(FutureLife_Xzdz.this, showStr);
			}
			cusproDialog.setCancelable(true);
			// Cancelling the dialog cancels the task, so onPostExecute is not called and the list
			// is left as it was.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					getAddTask.cancel(true);
				}
			});
			if (!cusproDialog.isShowing()) {
				// show is wrapped because it can throw if the activity's window is already gone;
				// the error is only printed.
				try {
					cusproDialog.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				// The body is built by hand; for a UUID of abc, it becomes {uuid:"abc",cxbz:"2"}
				// with unquoted keys.
				params = "{uuid:\"" + uuid + "\"," + "cxbz:\"" + "2" + "\"}";
				methodName = "getAddressList";
				resultString = CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", "" + resultString);
			} catch (Exception e) {
				// Any exception from the service call becomes false, which onPostExecute turns
				// into the network-error toast; the response is only parsed on the main thread.
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("JOB", "" + job);
					// rescode "0" shows the query-error toast, "1" parses AddressList, and "2"
					// shows the empty layout and hides the list; any other code only closes the
					// dialog.
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", "" + resCode);
					if (resCode.equals("0")) {
						Toastutil.makeText(FutureLife_Xzdz.this, "收货地址列表信息查询异常");
					} else if (resCode.equals("1")) {
						// getString accepts either an embedded array or a string that holds one,
						// and the text is then parsed into a JSONArray.
						JSONArray array = new JSONArray(job.getString("AddressList"));
						reflashView(array);
					} else if (resCode.equals("2")) {
						shaddress_kong.setVisibility(View.VISIBLE);
						address_dzl.setVisibility(View.VISIBLE);
						address_listview.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(FutureLife_Xzdz.this, "收货地址列表信息查询异常");
				}
			} else {
				Toastutil.makeText(FutureLife_Xzdz.this, "网络异常，请检查网络设置");
			}
			// Reached on every outcome, so the dialog is closed whether the request succeeded or
			// not.
			if (cusproDialog != null) {
				if (cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	// 查询结果
	private void reflashView(JSONArray job) {
		// Each array element becomes one new map appended to listItem; entries already in the list
		// are kept, so a later call adds rows after the earlier ones.
		try {
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				shrname = job.getJSONObject(i).getString("receivename");
				shrsjhm = job.getJSONObject(i).getString("receivetel");
				shradd = job.getJSONObject(i).getString("receiveaddress");
				provice = job.getJSONObject(i).getString("provice");
				city = job.getJSONObject(i).getString("city");
				qu = job.getJSONObject(i).getString("qu");
				mrdefault = job.getJSONObject(i).getString("defaultbz");
				id = job.getJSONObject(i).getString("id");
				item.put("adr_name", shrname);
				item.put("adr_mkbs", mrdefault);
				item.put("adr_sjhm", shrsjhm);
				// Province, city, district and street are joined with no separator; for example,
				// A, B, C and 12 give ABC12, the text shown in the row and returned by the picker.
				item.put("adr_dz", provice + city + qu + shradd);
				item.put("adr_xxadd", shradd);
				item.put("adr_pro", provice);
				item.put("adr_cs", city);
				item.put("adr_qu", qu);
				item.put("adr_id", id);
				listItem.add(item);

			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
			Toastutil.makeText(FutureLife_Xzdz.this, "收货地址列表信息查询异常");
		}

	}

	/**
	 * Called by NetworkListener on connectivity changes. On loss, it clears the app-wide flag,
	 * cancels any running request and closes its dialog. On reconnect, it only logs and does not
	 * retry the request.
	 */
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (getAddTask != null) {
				getAddTask.cancel(true);
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			Toastutil.makeText(FutureLife_Xzdz.this, "网络异常，请检查网络设置");
		} else {
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
}
