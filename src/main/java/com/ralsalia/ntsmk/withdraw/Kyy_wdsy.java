/*
 * Loads the driver's income account once on start and shows the balance, the amount already
 * withdrawn and a masked bank card number. A GetAccountBalance task calls CallService.busService2
 * off the main thread, then reads the rescode from the returned array on the main thread. For code
 * "0000" it fills the text views and stores KHDM and YHKH in ConstantUtils, and SelectCashFlow in
 * Kyy_txjl reads KHDM from there. One click listener serves the back button and three rows,
 * opening the income detail, withdrawal records or withdrawal page.
 */
package com.ralsalia.ntsmk.withdraw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益页面
 */

public class Kyy_wdsy extends BaseActivity implements NetworkListener.EventHandler {

	GetAccountBalance AccountBalance;
	RelativeLayout ntsmk_back;
	TextView ntsmk_title;
	Button wdsy_tx;
	RelativeLayout ytsje_re, wdsy_srls, wdsy_txls;
	RelativeLayout wtxje_re;
	TextView sy_je, wdsy_ytxje, sy_yhkh;
	/**
	 * Raw balance string from the reply, passed to Kyy_tx unformatted. It is null until a load
	 * succeeds.
	 */
	String ye;
	String ytxje;
	String khdm;
	String yhkh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 初始化 activity_wdsy ytsje_re可提金额，wdsy_srls收益流水，wdsy_txls提现记录，
		 * sy_je收益余额，wdsy_ytxje已提现金额 sy_yhkh银行卡号,获取账户余额在新线程中进行
		 * ntsmk_title显示标题，ntsmk_back=返回键监听
		 * */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdsy);
		NetworkListener.mListeners.add(this);//网络状态栏监听
		if (NTSMKApplication.mNetWorkState) {
			AccountBalance = new GetAccountBalance();
			AccountBalance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {//网络异常
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		}
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("司机收益提现");
		ytsje_re = (RelativeLayout) findViewById(R.id.wdsy_wtxre);
		wdsy_srls = (RelativeLayout) findViewById(R.id.wdsy_srls);
		wdsy_txls = (RelativeLayout) findViewById(R.id.wdsy_txls);
		sy_je = (TextView) findViewById(R.id.wdsy_wtxje);
		wdsy_ytxje = (TextView) findViewById(R.id.wdsy_ytxje);
		sy_yhkh = (TextView) findViewById(R.id.sy_yhkh);
		LinearLayout l_home = (LinearLayout) findViewById(R.id.L3);
		l_home.setOnTouchListener(this);

		View.OnClickListener ntsmk_back = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				/*
				 * 点击收益流水启动Czc_Sycx_sj_sy界面
				 * */
				case R.id.wdsy_srls:
					Intent intent3 = new Intent(Kyy_wdsy.this, Czc_Sycx_sj_sy.class);
					startActivity(intent3);
					break;
				/*
				 * 判断已提现金额是否为0，不为0启动Kyy_txjl界面
				 * */
				case R.id.wdsy_txls:
					// After a load the view holds a two-decimal value such as "0.00", so this test
					// matches only text that reflashView has not yet set.
					if (wdsy_ytxje.getText().toString().equals("0")) {
						Toastutil.makeText(Kyy_wdsy.this, "请稍候");
					} else {
						Intent intent2 = new Intent(Kyy_wdsy.this, Kyy_txjl.class);
						startActivity(intent2);
					}
					break;
				/*
				 * 判断余额是否为0，不为0启动Kyy_tx界面，
				 * 将ye作为intent参数传递到Kyy_tx界面
				 * */
				case R.id.wdsy_wtxre:
					// The same check is applied to the balance view. The raw ye string goes to
					// Kyy_tx as the "ye" extra.
					if (sy_je.getText().toString().equals("0")) {
						Toastutil.makeText(Kyy_wdsy.this, "请稍候");
					} else {
						Intent intent4 = new Intent(Kyy_wdsy.this, Kyy_tx.class);
						intent4.putExtra("ye", ye);
						startActivity(intent4);
					}
					break;
				default:
					break;
				}
			}
		};
		this.ntsmk_back.setOnClickListener(ntsmk_back);
		// ytsje_re holds the wdsy_wtxre view, which is the id the switch matches for the
		// withdrawal case.
		this.ytsje_re.setOnClickListener(ntsmk_back);
		this.wdsy_txls.setOnClickListener(ntsmk_back);
		this.wdsy_srls.setOnClickListener(ntsmk_back);
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	public class GetAccountBalance extends AsyncTask<String, Void, Boolean> {

		String params = "";//查询参数
		String methodName = "";
		String resultString = "";// 要解析的json字符串
		String returnCode = "";
		String jym = "001";//交易码
		String zjhm= ConstantUtils.IDCARD;//用户身份证号
		String uuid= ConstantUtils.UUID;
	    String ticket= ConstantUtils.TICKET;
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				methodName = "GetAccountBalance";
				resultString = CallService.busService2(methodName,jym,zjhm,uuid,ticket,"01");
				LogUtil.i("<<<<","jym"+jym+"zjhm"+zjhm);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					try {  
						JSONArray array = new JSONArray(job.getString("returnJson"));
					    LogUtil.i("array", ""+array);
					    // Each element's rescode is stored and the whole array is scanned again.
					    // With several elements, reflashView therefore runs once per element, and
					    // the views end up holding the last element's values whenever a pass sees
					    // "0000".
					    for(int i = 0; i < array.length();i++){
					    	returnCode = array.getJSONObject(i).getString("rescode");
					    	reflashView(array);
					    }
					} catch (Exception e) { 
					   if(e.getMessage().equals("No value for returnJson")){
						   returnCode = job.getString("rescode");
					   }
					}  
					if(returnCode.equals("0")){
						Toastutil.makeText(Kyy_wdsy.this,
								"查询提现数据异常");
					}
					// Code 4 calls the inherited cxdl(). The other codes only show a toast, and
					// "0000" adds nothing here.
					if(returnCode.equals("4")){
						cxdl();
					}
					if(returnCode.equals("3")){
						Toastutil.makeText(Kyy_wdsy.this,
								"查询无数据");
					}
					if(returnCode.equals("1001")){
						Toastutil.makeText(Kyy_wdsy.this,
								"无相关操作权限");
					}			
					if(returnCode.equals("2001")){
						Toastutil.makeText(Kyy_wdsy.this,
								"数据库连接异常");
					}
					if(returnCode.equals("2002")){
						Toastutil.makeText(Kyy_wdsy.this,
								"数据库操作异常");
					}	
					if(returnCode.equals("9001")){
						Toastutil.makeText(Kyy_wdsy.this,
								"未知原因");
					}
				} catch (Exception e) {
					// Parse failures are only logged, with no toast, and the views keep their
					// previous values.
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Kyy_wdsy.this,
						"网络异常，请检查网络设置");
			}
		}

		/*
		 * @func: 取值方法
		 */
		private void reflashView(JSONArray job) {
			try {
				for (int i = 0; i < job.length(); i++) {
					LogUtil.i("returnCode",returnCode);
					if (returnCode.equals("0000")) {
						khdm = job.getJSONObject(i).getString("khdm");
						yhkh = job.getJSONObject(i).getString("yhkh").trim();
						ye = job.getJSONObject(i).getString("ye");
						ytxje = job.getJSONObject(i).getString("ytxje");
						// Stored globally so that later pages send the same client code and card
						// number.
						ConstantUtils.KHDM = khdm;
						ConstantUtils.YHKH = yhkh;
						LogUtil.i("<<<<<", "khdm" + khdm + "yhkh" + yhkh + "ye"
								+ ye + "ytxje" + ytxje);
						sy_je.setText(new Formatter().format("%.2f",
								Double.parseDouble(ye)).toString());
						wdsy_ytxje.setText(new Formatter().format("%.2f",
								Double.parseDouble(ytxje)).toString());
						// Keeps the first four characters and everything from index 14 on, with
						// ten asterisks between them; a 19-character number keeps its last five
						// characters. Fewer than 14 characters throws
						// StringIndexOutOfBoundsException, which this catch does not handle.
						String yh_kh = new StringBuffer().append(yhkh.substring(0,4))
						.append("**********").append(yhkh.substring(14)).toString();
						sy_yhkh.setText(yh_kh);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}
}
