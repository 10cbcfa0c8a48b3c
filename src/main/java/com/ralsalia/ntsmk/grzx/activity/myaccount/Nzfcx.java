/*
 * Shows the user's account screen and keeps its balance current. Both onCreate and onResume start
 * ZxzhYeTask, so a first launch sends two queries. The task fetches the balance off the main
 * thread, then formats it into zxzhye or shows a toast. Tapping a row opens the charge,
 * withdrawal, withdrawal-progress or details screen. The withdrawal rows depend on
 * ConstantUtils.SHBZ for visibility and on TXBZ for access.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Zhxq;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.Formatter;

import org.json.JSONObject;

public class Nzfcx extends BaseActivity {

	private android.widget.TextView ntsmk_title;
	private android.widget.RelativeLayout ntsmk_back;
	private android.widget.RelativeLayout ret,ret1,ret2;
	private TextView ckmx;
	private TextView zxzhye;
	private TextView xxxg_xian2;
	private String ye;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzx_nzf);
		
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		
		ntsmk_title.setText("N.账户");
		
		ret = (RelativeLayout) findViewById(R.id.xxxg_ret);
		ret1 = (RelativeLayout) findViewById(R.id.xxxg_ret1);
		ret2 = (RelativeLayout) findViewById(R.id.xxxg_ret2);
		xxxg_xian2=(TextView) findViewById(R.id.xxxg_xian2);
		ckmx = (TextView) findViewById(R.id.grzx_ckmx);
		zxzhye = (TextView) findViewById(R.id.zxzhye);
		
		// Only the withdrawal and progress rows and their divider are hidden; the charge row stays
		// visible for every SHBZ value.
		if (ConstantUtils.SHBZ.equals("0")) {
			ret1.setVisibility(View.GONE);
			ret2.setVisibility(View.GONE);
			xxxg_xian2.setVisibility(View.GONE);
		} 
		
		getzhye();
		 // A single listener serves all five clickable views and dispatches on view id; any other
		 // id falls to default and does nothing.
		 View.OnClickListener listener = new View.OnClickListener() {
				 
	            @Override
	            public void onClick(View v) {
	                switch (v.getId()) {
	                case R.id.xxxg_ret://充值
	                	Intent intent = new Intent(Nzfcx.this,Charge.class);
	                	startActivity(intent);
	                	break;
	                case R.id.xxxg_ret1://提现
	                	
	                	// A visible row is still not enough: any TXBZ other than "1" gets the
	                	// no-permission toast instead of the screen.
	                	if (ConstantUtils.TXBZ.equals("1")) {
	                		Intent intent1 = new Intent(Nzfcx.this,Nzf_tx.class);
		                	startActivity(intent1);
						} else {
							Toastutil.makeText(Nzfcx.this, "您没有提现权限");
						}
	                	break;
	                case R.id.xxxg_ret2://进度查询
	                	if (ConstantUtils.TXBZ.equals("1")) {
	                		Intent intent2 = new Intent(Nzfcx.this,Nzf_txjd.class);
	                		startActivity(intent2);
	                	} else {
	                		Toastutil.makeText(Nzfcx.this, "您没有提现权限");
	                	}
	                	break;
	                	
	                case R.id.grzx_ckmx:
	                	Intent intent3 = new Intent(Nzfcx.this, Zhxq.class);
	            		startActivity(intent3);
	            		break;
	                case R.id.ntsmk_back:
						onBackPressed();
						break;
	                default:
	                    break;
	                }
	            }
	        };
	        ntsmk_back.setOnClickListener(listener);
	        ret.setOnClickListener(listener);
	        ret1.setOnClickListener(listener);
	        ret2.setOnClickListener(listener);
	        ckmx.setOnClickListener(listener);
	}

	// 账户余额查询
	private void getzhye() {
		ZxzhYeTask zxyeTask = new ZxzhYeTask();
		// The shared thread pool lets this task run alongside other AsyncTasks instead of queueing
		// behind them. The empty argument array is ignored by doInBackground.
		zxyeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	/**
	 * doInBackground fills these fields and onPostExecute reads them. AsyncTask runs the two in
	 * that order, so resultString is set before it is parsed.
	 */
	public class ZxzhYeTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		String smkh = " ";
		String uuid = ConstantUtils.UUID;

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				LogUtil.i("填入数据", ">>>>>>>" + smkh + ">>>>>>>>>" + uuid);
				// The request text is built by concatenation with unquoted keys; for a uuid of
				// "abc" it reads {smkh:" ",uuid:"abc"}.
				params = "{smkh:\"" + smkh + "\"," + "uuid:\""
						+ uuid + "\"}";
				methodName = "Balancequery";
				resultString = CallService.queryRemoteInforZF(methodName, params);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the remote call ends here. onPostExecute then shows the
				// failure toast and skips parsing.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toastutil.makeText(Nzfcx.this, "账户余额查询失败");
			}
			if (result) {
				JSONObject job;
				try {
					job = new JSONObject(resultString);
				   // rescode "0" means an error, "1" carries the balance and "2" means failure.
				   // Any other code leaves the screen unchanged with no message.
				   String resCode = job.getString("rescode");
				   LogUtil.i("响应码", resCode);
				   if (resCode.equals("0")) {
					   Toastutil.makeText(Nzfcx.this, "账户余额查询异常");
				   }else if (resCode.equals("1")) {
					   ye=job.getString("bwtzxzhye").trim();
					   
					   // An empty balance leaves the previous text in place. A non-numeric one
					   // throws NumberFormatException, which is caught below and shown as the
					   // exception toast.
					   if (!ye.equals("")) {
						   // Rounds to two decimals, so "12.5" shows as "12.50". Formatter uses
						   // the default locale, so the decimal separator follows the device.
						   zxzhye.setText(new Formatter().format("%.2f",Double.parseDouble(ye)).toString());
					   }
		                
				   }else if (resCode.equals("2")) {
					   Toastutil.makeText(Nzfcx.this, "账户余额查询失败");
				   }
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Nzfcx.this, "账户余额查询异常");
				}
				
			}

		}
	}
	
	/**
	 * 重新查询账户余额
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries each time the screen returns to the foreground, so a balance changed on the
		// charge or withdrawal screens appears on return.
		getzhye();
	}

	
}
