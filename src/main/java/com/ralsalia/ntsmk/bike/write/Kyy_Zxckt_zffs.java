/*
 * Lets the user pick how to pay the bike-service deposit. onCreate starts two background tasks:
 * PayfsTask fetches the payment methods, and reflashView fills the list with those whose status is
 * "01"; GetParamTask fills the yjje, skf and sp text views with the deposit amount, payee and
 * goods text. Tapping a row converts the deposit to fen and opens the payment screen for that
 * row's id, passing the row's rate and both texts. The activity is a NetworkListener from onCreate
 * until onDestroy. Losing the network cancels the list task and closes both dialogs, and
 * reconnecting reloads only the list.
 */
package com.ralsalia.ntsmk.bike.write;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自行车服务 开通押金选择支付方式的界面
 * */
public class Kyy_Zxckt_zffs extends BaseActivity implements View.OnClickListener,NetworkListener.EventHandler{
	private RelativeLayout ntsmk_back;
    private ListView zffs_listview;
    /**
     * Backing list shared with the adapter and refilled in place by reflashView, so the adapter
     * only redraws after notifyDataSetChanged. Each map holds zffs_id, zffs_tv, zffs_tv1,
     * zffs_tv2, zfsl and optionally img.
     */
    private List<Map<String,Object>> zxckt_lisitems;
    private TextView ntsmk_title, yjje, skf, sp;
    private SimpleAdapter adapter;
    /**
     * Scratch values overwritten for every server row in reflashView, so after the loop they hold
     * the last row's values, even if that row was filtered out.
     */
    private String zxckt_zfid, zfname, zfstaus, zfsl;
	private String mon;
    /**
     * Replaced by a new Intent on each handled row tap.
     */
    private Intent intent = new Intent();
    /**
     * Icons are picked by a row's position in the server response, not by its paytypeid. Rows
     * past the end of this array get no icon.
     */
    private int [] img = new int[]{R.drawable.app_logo,R.drawable.alipay,R.drawable.fwwdnsyh,R.drawable.cz_09};
    /**
     * Dialog for PayfsTask; the user can cancel it, which cancels the task.
     */
    private CustomProgressDialog cusproDialog;// 加载框
    /**
     * Dialog for GetParamTask; it cannot be cancelled and closes when that task finishes, whatever
     * the result.
     */
    private CustomProgressDialog cusproDialog1;// 加载框
    private PayfsTask zffsTask;
    private GetParamTask getyj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxckt_zffs);
		// Registration makes onNetChange fire on connectivity changes; onDestroy removes it so the
		// list does not keep this activity.
		NetworkListener.mListeners.add(this);
		initView();
        // When offline at start neither task runs, and a later reconnect reloads only the payment
        // list, so yjje stays empty and row taps only show the error toast.
        if (NTSMKApplication.mNetWorkState) {
		    getZffs();
		    getyj = new GetParamTask();
		    getyj.executeOnExecutor(NTSMKApplication.exc);
        } else {
            Toastutil.makeText(this, "网络异常，请检查网络设置");
        }
	}
	private void initView() {
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        ntsmk_title.setText("自行车押金");
        ntsmk_back.setOnClickListener(this);
        yjje = (TextView) findViewById(R.id.yjje);
        skf = (TextView) findViewById(R.id.skf);
        sp = (TextView) findViewById(R.id.sp);
		zffs_listview = (ListView) findViewById(R.id.zffs_listview);
		zxckt_lisitems = new ArrayList<Map<String,Object>>();
		adapter = new SimpleAdapter(
				Kyy_Zxckt_zffs.this,
				zxckt_lisitems,
				R.layout.cz_2_listitem,
				new String[] { "img", "zffs_tv", "zffs_tv1", "zffs_tv2" },
				new int[] { R.id.zffs_imgg, R.id.zffs_tv, R.id.zffs_tv1, R.id.zffs_tv2 });
		zffs_listview.setAdapter(adapter);
		zffs_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					String paytypeid = (String) zxckt_lisitems.get(position).get("zffs_id");
					String sl = (String) zxckt_lisitems.get(position).get("zfsl");
					// The deposit is shown in yuan and sent in fen, truncated rather than rounded,
					// e.g. "199.5" gives "19950". This needs yjje filled by GetParamTask first;
					// while it is empty no screen opens.
					String yj = yjje.getText().toString().trim();
					if (yj.length() == 0) {
						Toastutil.makeText(Kyy_Zxckt_zffs.this, "获取异常");
						return;
					}
					// The BigDecimal constructor throws NumberFormatException if yjje holds
					// non-numeric text, and intValue keeps only the low 32 bits when the fen value
					// is larger than an int.
					mon = Integer.toString(new BigDecimal(yj).movePointRight(2).intValue());
					// Ids "04", "03" and "02" each open their own payment screen with the same
					// four extras; any other id, such as "05", opens nothing.
					if (paytypeid.equals("04")) {
						intent = new Intent(Kyy_Zxckt_zffs.this, Kyy_Zxckt_OnlinePay.class);
						// The chosen id is stored in shared static state rather than in the Intent
						// extras.
						ConstantUtils.zxckt_zfid = "04";
						intent.putExtra("sl", sl);
						intent.putExtra("dMoney",mon);
						intent.putExtra("skf", skf.getText().toString());
						intent.putExtra("sp", sp.getText().toString());
						startActivity(intent);
					} else if (paytypeid.equals("03")) {
						intent = new Intent(Kyy_Zxckt_zffs.this, Kyy_Zxckt_AlipayActivity.class);
						ConstantUtils.zxckt_zfid = "03";
						intent.putExtra("sl", sl);
						intent.putExtra("dMoney",mon);
						intent.putExtra("skf", skf.getText().toString());
						intent.putExtra("sp", sp.getText().toString());
						startActivity(intent);
					} else if (paytypeid.equals("02")) {
						intent = new Intent(Kyy_Zxckt_zffs.this, Kyy_Zxckt_Wxcz_tjdd.class);
						ConstantUtils.zxckt_zfid = "02";
						intent.putExtra("sl", sl);
						intent.putExtra("dMoney",mon);
						intent.putExtra("skf", skf.getText().toString());
						intent.putExtra("sp", sp.getText().toString());
						startActivity(intent);
					}
					// Runs for every tap, so for an unhandled id it logs whatever id was stored
					// before.
					LogUtil.i("zxckt_zfid:", ConstantUtils.zxckt_zfid);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	private void getZffs() {
		zffsTask = new PayfsTask();
		zffsTask.executeOnExecutor(NTSMKApplication.exc);
	}
	private void reflashView(JSONArray job) {
		try {
			// Declared outside the loop, so a row whose id matches none of the four cases keeps
			// the previous row's tagline, or "" for the first row.
			String zflx ="";
			zxckt_lisitems.clear();
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				zxckt_zfid = job.getJSONObject(i).getString("paytypeid");
				zfname = job.getJSONObject(i).getString("paytypename");
				zfstaus = job.getJSONObject(i).getString("paystaus");
				zfsl = job.getJSONObject(i).getString("rate");
				// Shared static values are overwritten row by row, so they end up holding the last
				// server row's values, including rows the status filter drops.
				ConstantUtils.groupid = job.getJSONObject(i).getString("groupid");
				ConstantUtils.czyh = job.getJSONObject(i).getString("czyh");
				if(zxckt_zfid.equals("02")){
					zflx="开启支付新体验";
				}else if(zxckt_zfid.equals("03")){
					zflx="因为信任 所以简单";
				}else if(zxckt_zfid.equals("04")){
					zflx="一卡在手 充值无忧";
				}else if(zxckt_zfid.equals("05")){
					zflx="汇通江海 相伴成长";
				}
				item.put("zffs_id", zxckt_zfid);
				item.put("zffs_tv", zflx);
				item.put("zffs_tv1", zfname);
				item.put("zffs_tv2", zfstaus);
				item.put("zfsl", zfsl);
				if (i < img.length) {
					item.put("img", img[i]);
				}
				/** 只显示状态为 01（可用）的支付方式 */
				if (zfstaus.equals("01")) {
					zxckt_lisitems.add(item);	
				}
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after both success and parse failure, closing the dialog that PayfsTask opened.
		if (cusproDialog != null && cusproDialog.isShowing()) {
            try {
                cusproDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
    @Override
    public void onNetChange(boolean isNetConnected) {
        if (!isNetConnected) {
            NTSMKApplication.mNetWorkState = false;
            // Only the list task is cancelled; a running GetParamTask still completes and updates
            // the views.
            if (zffsTask!=null) {
                zffsTask.cancel(true);
            }
            if (cusproDialog != null && cusproDialog.isShowing()) {
                try {
                    cusproDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cusproDialog1 != null && cusproDialog1.isShowing()) {
                try {
                    cusproDialog1.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toastutil.makeText(this, "网络异常，请检查网络设置");
        } else {
            // Starts a fresh PayfsTask and replaces zffsTask; GetParamTask is not rerun here.
            getZffs();
            Log.e("NetWorkListener", "连接上了----true??"
                    + isNetConnected);
        }
    }
	/**
	 * Calls the "Paymentmethod" service off the main thread and hands the "paymethod" array to
	 * reflashView on the main thread.
	 */
	public class PayfsTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "加载中...";
		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_Zxckt_zffs.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			// Reads the zffsTask field, so it cancels whichever list task is current when the
			// dialog is cancelled.
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "Paymentmethod";
				resultString = CallService.OnlineAccountService(methodName);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				// Any service exception becomes false, which shows the network toast in
				// onPostExecute.
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Only rescode "1" fills the list; "0" and "2" just show a toast, and any other code
			// does nothing. The dialog is closed on the "1" path by reflashView and in the catch
			// block.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String rescode = job.getString("rescode");
					LogUtil.i("响应码", rescode);
					if (rescode.equals("0")) {
						Toastutil.makeText(Kyy_Zxckt_zffs.this, "系统异常");
					} else if (rescode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("paymethod"));
						reflashView(array);
					} else if (rescode.equals("2")) {
						Toastutil.makeText(Kyy_Zxckt_zffs.this, "查询失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Kyy_Zxckt_zffs.this, "系统异常");
					if (cusproDialog != null && cusproDialog.isShowing()) {
						try {
							cusproDialog.dismiss();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			} else {
				Toastutil.makeText(Kyy_Zxckt_zffs.this, "网络异常，请检查网络设置");
			}
		}
	}
	/**
	 * Requests the deposit parameters from the "getParam" service and writes them into yjje, skf
	 * and sp, which the row tap handler later reads.
	 */
	public class GetParamTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";
		String params = "";
		private String showStr = "加载中...";
		@Override
		protected void onPreExecute() {
			if (cusproDialog1 == null) {
				cusproDialog1 = new CustomProgressDialog(Kyy_Zxckt_zffs.this, showStr);
			}
			cusproDialog1.setCancelable(false);
			if (!cusproDialog1.isShowing()) {
                try {
                    cusproDialog1.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// The three parameter names are sent as one comma-joined string, and the response
				// returns each one under a key with the same name.
				params = "depositMoney,depositPayee,depositGoods";
				methodName = "getParam";
				resultString = CallService.OnlineAccountService(methodName,params);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				Log.e("error", "出现异常，异常原因：", e);
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String rescode = job.getString("rescode");
					// Only rescode "1" fills the views; "0" shows a toast, and other codes leave
					// them unchanged.
					if (rescode.equals("1")) {
						String depositMoney = job.getString("depositMoney");
						String depositPayee = job.getString("depositPayee");
						String depositGoods = job.getString("depositGoods");
				        System.out.println(new String(depositGoods.getBytes("ISO-8859-1"), "UTF-8"));
						yjje.setText(depositMoney);
						// Turns the string back into bytes as ISO-8859-1 and decodes them as
						// UTF-8, for text whose UTF-8 bytes were read one byte per character.
						skf.setText(new String(depositPayee.getBytes("ISO-8859-1"), "UTF-8"));
						sp.setText(new String(depositGoods.getBytes("ISO-8859-1"), "UTF-8"));
					} else if (rescode.equals("0")) {
						Toastutil.makeText(Kyy_Zxckt_zffs.this, "获取异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cusproDialog1 != null && cusproDialog1.isShowing()) {
				try {
					cusproDialog1.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
}
