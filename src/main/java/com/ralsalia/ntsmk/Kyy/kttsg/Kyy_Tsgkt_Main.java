/*
 * Lets the user turn on library access for one of their bound citizen cards. Start-up shows a
 * loading dialog, fetches the bound-card list in the background and arms an 8-second timer that
 * offers a retry if the list has not arrived. The list fills a ListView, and each row marked
 * "点击开通" checks the start date, the age rule and the phone number before asking for confirmation.
 * After confirmation, TrueDXCheckCode verifies the SMS code, and only its success code starts
 * OpenLibraryTask. The row handlers set activity fields (qsdate, sjhm, yzm, smkhid) that those
 * background tasks then read, and the two tasks share one progress dialog.
 */
package com.ralsalia.ntsmk.Kyy.kttsg;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Bdsmk;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.JustifyTextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kyy_Tsgkt_Main extends BaseActivity implements
		View.OnClickListener, NetworkListener.EventHandler {
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title,starttime ,getyzm,rel,tsgkt_kzt,kyy_tsgktjg;
	private ListView kyy_kttsg_listview;
	/**
	 * Task handles are kept as fields so onNetChange, the timeout timer and the progress dialogs'
	 * cancel listeners can cancel the running request.
	 */
	private getBindCardListLibrary BindCardList;
	private TrueDXCheckCode CheckCode;
	private TimeCount time;
	private TimeCount1 time1;
	/**
	 * Shared state between the UI handlers and the background tasks; kzt and tsgzt are also
	 * overwritten by each getView call, so they only hold the last row's values.
	 */
	private String cardlist, idcard,kzt,qstime,sjhm,yzm,smkhid,tsgktzt,tsgzt,khzt;
	SimpleAdapter adapter;
	private List<Map<String, Object>> listItems;
	/**
	 * progDialog covers the initial card-list load; cusproDialog is shared by TrueDXCheckCode and
	 * OpenLibraryTask and is created once, then reused.
	 */
	private CustomProgressDialog progDialog =null,cusproDialog=null;
	private OpenLibraryTask openLibrary;
	private EditText sjhm_text,yzm_text;
	private sendMessage sendMessage;
	/**
	 * Parsed certificate start date, set on the row click and read later by OpenLibraryTask to
	 * fill "sqrq".
	 */
	private Date qsdate;
	private JustifyTextView ts;
	CustomDialog_IsOr.Builder build,build2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_kttsg_main);
		// Registering here and removing in onDestroy keeps network-change callbacks tied to this
		// activity's lifetime.
		NetworkListener.mListeners.add(this);
		idcard = ConstantUtils.IDCARD;
		initView();
		showProgressDialog();
		CardList();
		// The 8 s / 1 s timer only matters in onFinish, which checks cardSHOW to decide whether
		// the card list loaded in time.
		time = new TimeCount(8000, 1000);
		time.start();
	}

	private void initView() {
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("图书馆功能开通");
		ntsmk_back.setOnClickListener(this);
		starttime = (TextView) findViewById(R.id.zjqstime);
		sjhm_text = (EditText) findViewById(R.id.sjhm);
		yzm_text = (EditText) findViewById(R.id.yzm);
		getyzm = (TextView) findViewById(R.id.getyzm);
		sjhm_text.setText(ConstantUtils.SJHM);
		starttime.setOnClickListener(this);
		getyzm.setOnClickListener(this);
		kyy_kttsg_listview = (ListView) findViewById(R.id.kyy_kttsg_listview);
		ts = (JustifyTextView) findViewById(R.id.ts);
		listItems = new ArrayList<Map<String, Object>>();
		// Each map supplies "tsgkt_kh" (card number), "tsgkt_jy" (open-state label) and "tsgkt_zt"
		// (card status), which reflashView fills.
		adapter = new SimpleAdapter(Kyy_Tsgkt_Main.this,
				listItems,
				R.layout.kyy_kttsg_main_item, new String[] { "tsgkt_kh",
						"tsgkt_jy","tsgkt_zt" }, new int[] { R.id.tsgkt_kh,
						R.id.tsgkt_jy,R.id.tsgkt_kzt}) {
			// Row views are recycled, so visibility and click handlers are set again on every call
			// rather than relying on the inflated state.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				tsgkt_kzt = (TextView) view.findViewById(R.id.tsgkt_kzt);
				kyy_tsgktjg = (TextView) view.findViewById(R.id.tsgkt_jy);
				rel = (TextView) view.findViewById(R.id.rel);
				LogUtil.i("...", ">>>" + position);
				kzt = (String) listItems.get(position).get("tsgkt_zt");
				LogUtil.i("tsgzt", ">>>"+tsgzt);
				// Only cards whose status is "01" can show the open action; any other status hides
				// both the action and the opened marker and shows an empty status text.
				if(kzt.equals("01")){
				tsgkt_kzt.setVisibility(View.GONE);
				tsgzt = (String) listItems.get(position).get("tsgkt_jy");
				if (tsgzt.equals("点击开通")) {
					kyy_tsgktjg.setTextColor(Color.rgb(111, 138, 207));
					kyy_tsgktjg.setVisibility(View.VISIBLE);
					rel.setVisibility(View.GONE);
					// The listener captures this row's position, so the card number read after
					// confirmation belongs to the row the user tapped.
					kyy_tsgktjg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							qstime = starttime.getText().toString();
							sjhm = sjhm_text.getText().toString().trim();
							yzm = yzm_text.getText().toString().trim();
							// Checks run in order (date, phone, code, then future date, age, phone
							// format), and the first failure shows its toast and stops.
							if (qstime.equals("")) {
								Toastutil.makeText(Kyy_Tsgkt_Main.this,
										"请选择起始日期");
							} else if (sjhm.equals("")) {
								Toastutil.makeText(Kyy_Tsgkt_Main.this,
										"请输入手机号码");
							} else if (yzm.equals("")) {
								Toastutil.makeText(Kyy_Tsgkt_Main.this,
										"请输入手机验证码");
							} else {
								// The text comes from the date picker as yyyy-MM-dd; for
								// "2015-03-07" this builds Date(115, 2, 7), which is 7 March 2015
								// at local midnight, because the deprecated constructor counts
								// years from 1900 and months from 0.
								String[] str = qstime.split("-");
								qsdate = new Date(
										Integer.parseInt(str[0]) - 1900,
										Integer.parseInt(str[1]) - 1, Integer
												.parseInt(str[2]));
								LogUtil.i("qsdate", "" + qsdate + "");
								LogUtil.i("today", "" + new Date());
								// A start date later than now is rejected; today's date passes
								// because its midnight is before the current time.
								if (qsdate.after(new Date())) {
									Toastutil
											.makeText(Kyy_Tsgkt_Main.this,
													"证件有效期起始日期应小于当前日期");
								} else if (!ifSixteen(ConstantUtils.IDCARD)) {
									Toastutil.makeText(Kyy_Tsgkt_Main.this,
											"开通图书馆需满16周岁");
								} else if (!issjhm(sjhm)) {
									Toastutil
											.makeText(Kyy_Tsgkt_Main.this,
													"手机号码格式不正确");
								} else {
									// The confirm dialog separates the entered data from the
									// network calls; only "是" starts the SMS-code check.
									build = new CustomDialog_IsOr.Builder(
											Kyy_Tsgkt_Main.this);
									build.setMessage("是否开通图书馆")
											.setPositiveButton(
													"是",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The card number is read at confirm time from
															// listItems, so a list refresh between showing and
															// confirming would change which card is sent.
															smkhid = (String) listItems
																	.get(position)
																	.get("tsgkt_kh");
															LogUtil.i("...",
																	">>>"
																			+ smkhid);
															CheckCode = new TrueDXCheckCode();
															CheckCode
																	.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
															dialog.dismiss();
														}
													})
											.setNegativeButton(
													"否",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													}).create().show();
								}
							}
						}
					});
				} else if (tsgzt.equals("已开通")) {
					kyy_tsgktjg.setVisibility(View.GONE);
					rel.setVisibility(View.VISIBLE);
				}
			}else{ 
				// Rows with a status other than "01" show neither action.
				kyy_tsgktjg.setVisibility(View.GONE);
				rel.setVisibility(View.GONE);
				tsgkt_kzt.setVisibility(View.VISIBLE);
				tsgkt_kzt.setText("");
			}
				return view;
			}
			};

			kyy_kttsg_listview.setAdapter(adapter);
	}

	/**
	 * Accepts exactly eleven digits and nothing else; for example, "1381234567" (10 digits) fails.
	 */
	private boolean issjhm(String sjhm) {
		String sjh = "^\\d{11}$";
		return sjhm.matches(sjh);
	}

	// 判断是否已经满16周岁
	public static boolean ifSixteen(String idcard) throws ParseException {
		// Digits 7–10 of the ID number are the birth year and digits 11–14 the month and day; a
		// birth part "19990512" gives the 16th birthday "20150512".
		int year = Integer.parseInt(idcard.substring(6, 10));
		String birthday = null;
		Date bir = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			birthday = String.valueOf(year + 16) + idcard.substring(10, 14);
			bir = sdf.parse(birthday);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		Date today = new Date();
		// Returns true only once the current time is past midnight of the 16th birthday, so on the
		// birthday itself it is true after 00:00.
		return today.after(bir);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getyzm:
			sjhm = sjhm_text.getText().toString().trim();
			if(sjhm.equals("")){
				Toastutil.makeText(Kyy_Tsgkt_Main.this,"请输入手机号码");
			}
			else if(!issjhm(sjhm)){
				Toastutil.makeText(Kyy_Tsgkt_Main.this,"手机号码格式不正确");
			}
			else{
			// Starts the 60-second resend lockout before the request runs, so the button is
			// disabled even if sending fails.
			time1 = new TimeCount1(60000, 1000);//构造CountDownTimer对象
			time1.start();//开始计时
			sendMessage = new sendMessage();
			sendMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		case R.id.zjqstime:
			// The picker opens at today's date and writes back yyyy-MM-dd; month is zero-based in
			// the callback, so +1 is required, and %02d pads it, for example 2015-03-07.
			Calendar calendar=Calendar.getInstance();  
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		        public void onDateSet(DatePicker view, int year,
		                int month, int dayofMonth) {
		        	StringBuffer sb = new StringBuffer();
					sb.append(String.format("%d-%02d-%02d",
				        year, month + 1,dayofMonth));
		            starttime.setText(sb);
			            }
	        }, 
	            calendar.get(Calendar.YEAR), 
	            calendar.get(Calendar.MONTH),
	            calendar.get(Calendar.DAY_OF_MONTH));
	        dialog.show();
	        break;
		}
	}
	/**
	 * Runs a shell "cat" on /sys/class/net/wlan0/address and returns the first line, trimmed; it
	 * returns null if no line is read or an IOException occurs.
	 */
	private String getMac() {
		String macSerial = null;
		String str = "";

		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// The loop ends either on the first non-null line (break) or when readLine returns
			// null at end of stream.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}
	/**
	 * Locks the "get code" button for the countdown and shows the remaining whole seconds, for
	 * example 59 after the first tick.
	 */
	class TimeCount1 extends CountDownTimer{ 
		public TimeCount1(long millislnFuture, long countDownInterval){ 
		super(millislnFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔 
		} 
    @Override 
    public void onTick(long millisUntilFinished){//计时过程显示 
    	getyzm.setClickable(false);
        getyzm.setTextColor(Color.GRAY);
    	getyzm.setText("重新获取验证码（"+millisUntilFinished /1000+"）"); 
    } 
    @Override 
    public void onFinish() {//计时完毕时触发 
    	getyzm.setClickable(true);
        getyzm.setTextColor(Color.rgb(111,138,207));
    	getyzm.setText("重新获取验证码");
      } 
  } 
	/**
	 * Each call creates a new task because an AsyncTask instance can execute only once; the
	 * timeout retry relies on this.
	 */
	private void CardList(){
		BindCardList = new getBindCardListLibrary();
		BindCardList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The loading dialog is shown only when the login flag is set; otherwise progDialog stays as
	 * it was and the dismiss helper finds nothing showing.
	 */
	private void showProgressDialog() {
		if (ConstantUtils.Islogin_flag) {
			progDialog = new CustomProgressDialog(this, "正在加载");
			progDialog.setCancelable(false);
			progDialog.show();
		}
	}

		private void dissmissProgressDialog() {
		if (progDialog != null && progDialog.isShowing()) {
			try {
				progDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called only from TrueDXCheckCode when the code check returns "1"; a fresh task is created
	 * per call for the same single-execution reason.
	 */
	private void getKttsg() {
		openLibrary = new OpenLibraryTask();
		openLibrary.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 网络连接变化的事件监听
	 * 
	 * @param isNetConnected
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		// On loss of connection, any existing card-list or open-library task is cancelled and a
		// network toast is shown; regaining the connection is only logged.
		if (!isNetConnected) {
			// 当前无连接
			NTSMKApplication.mNetWorkState = false;
			if (BindCardList != null) {
				BindCardList.cancel(true);
			}
			if (openLibrary != null) {
				openLibrary.cancel(true);
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {
			// 网络连接上了
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}
	/**
	 * 异步请求开通图书馆
	 */
	public class OpenLibraryTask extends
			AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";
		private String showStr = "加载中...";

		/**
		 * Reuses the dialog TrueDXCheckCode left showing and points its cancel listener at this
		 * task, so cancelling now stops the open request.
		 */
		@Override
		protected void onPreExecute() {// 预处理，显示进度条
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_Tsgkt_Main.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					openLibrary.cancel(true);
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

		/**
		 * Builds the request JSON on the worker thread from fields set by the row click; any
		 * exception, including a null qsdate, reports false and leads to the network-error toast.
		 */
		@Override
		protected Boolean doInBackground(String... args) {
			try {
				 SimpleDateFormat dataformat=new SimpleDateFormat("yyyyMMdd");
				 LogUtil.i("市民卡", ">>>>>"+smkhid);
				JSONObject data = new JSONObject();
				data.put("smkh", smkhid);
				data.put("ywlx","06");
				// The start date is sent as yyyyMMdd, so 7 March 2015 becomes "20150307".
				data.put("sqrq",dataformat.format(qsdate));
				data.put("sjhm", sjhm);
				params = data.toString();
				LogUtil.d("params", ">>>>>>>>>>>:" + params);
				methodName = "openLibrary";
				resultString = CallService.TsgGetCard(methodName, params);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * rescode "1" opens the success screen with "xnzh", "0" shows a generic error, "6" shows
		 * the server message, and "2" shows the message and opens the failure screen; other codes
		 * do nothing.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String resCode = job.getString("rescode");
					if (resCode.equals("1")) {
						String xnzh = job.getString("xnzh").trim();
						Toastutil.makeText(Kyy_Tsgkt_Main.this,"开通成功");
						Intent intent = new Intent(Kyy_Tsgkt_Main.this,
								Kyy_Tsgktcg.class);
						intent.putExtra("xnzh", xnzh);
						startActivity(intent);	
			        }else if(resCode.equals("0")) {
						Toastutil.makeText(Kyy_Tsgkt_Main.this,  "开通异常");
					}else if(resCode.equals("6")) {
						String msg = job.getString("msg");
						Toastutil.makeText(Kyy_Tsgkt_Main.this,  msg);
					}else if(resCode.equals("2")) {
						String msg = job.getString("msg");
						Toastutil.makeText(Kyy_Tsgkt_Main.this,  msg);
						Intent intent = new Intent(Kyy_Tsgkt_Main.this,
								Kyy_Tsgktsb.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Kyy_Tsgkt_Main.this, "网络异常，请检查网络设置");
			}
			// The shared progress dialog is dismissed here whatever the outcome, which closes the
			// dialog TrueDXCheckCode left open on success.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
}

	/**
	 * 异步请求获取绑定信息
	 */
	public class getBindCardListLibrary extends
			AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * These values are copied from ConstantUtils when the task is constructed, not when it
		 * runs.
		 */
		String idcard = ConstantUtils.IDCARD;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// The JSON is assembled by string concatenation with unquoted keys and a fixed
				// diff of "01".
				params = "{idcard:\"" + idcard + "\",uuid:\"" + uuid + "\",ticket:\"" + ticket + "\",diff:\"01\"}";
				methodName = "getBindCardListAndLibraryOpenFlag";
				resultString = CallService.TsgGetCard(methodName, params);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Only rescode "1" fills the list; "0" just closes the loader, and "4" calls cxdl() and
		 * stops the timeout timer.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String rescode = job.getString("rescode");
					if (rescode.equals("1")) {
						JSONArray array =  new JSONArray(job.getString("cardList"));
						LogUtil.i("返回list：", ""+array);
						dissmissProgressDialog();
						// isNull(0) is also true for an empty array, so no bound cards leads to
						// the bind-card prompt, and the timer is cancelled so no timeout dialog
						// appears on top.
						if(array.isNull(0)){
							time.cancel();
							build2= new CustomDialog_IsOr.Builder(Kyy_Tsgkt_Main.this);
							Dialog dlg = build2.setMessage("您未绑卡，是否现在去绑卡？")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(Kyy_Tsgkt_Main.this,
															Bdsmk.class);
													startActivity(intent);
												}
											})
									.setNegativeButton(
											"否",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).create();
									dlg.setCanceledOnTouchOutside(false);
									dlg.show();
						
					}else{
						
							ts.setVisibility(View.VISIBLE);
							reflashView(array);
							// Setting cardSHOW before the timer finishes tells TimeCount.onFinish
							// that loading succeeded.
							cardSHOW = true;
							time.cancel();
					}
				}else if (rescode.equals("0")) {
					dissmissProgressDialog();
				} else if (rescode.equals("4")) {
					cxdl();
					dissmissProgressDialog();
					time.cancel();
				}
					// Runs after every branch, so the loader closes even for codes with no branch
					// of their own.
					dissmissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
}
		/**
		 * Rebuilds listItems from the "cardList" array and then notifies the adapter; a
		 * JSONException stops the rebuild partway.
		 */
		private void reflashView(JSONArray job) {
			try {
				String ktzt="";
				listItems.clear();
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					cardlist = job.getJSONObject(i).getString("smkh");
					kzt = job.getJSONObject(i).getString("zt");
					tsgktzt = job.getJSONObject(i).getString("openlibflag");
					// ktzt is declared outside the loop, so an openlibflag other than "1" or "0"
					// keeps the previous card's label, or "" for the first card.
					if(tsgktzt.equals("1")){
						ktzt="已开通";
					}
					else if(tsgktzt.equals("0")){
						ktzt="点击开通";
					}
					LogUtil.i("返回SMKH：", cardlist);
					item.put("tsgkt_kh", cardlist);
					item.put("tsgkt_jy", ktzt);
					
					item.put("tsgkt_zt", kzt);
					listItems.add(item);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

}
	}
	/**
	 * Timers are cancelled so their callbacks cannot update views or open dialogs after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		if(time != null){
			time.cancel();
		}
		if(time1 != null){
			time1.cancel();
		}
	}

	/**
	 * 从服务端得到手机验证码
	 * 
	 */
	public class sendMessage extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String resultString = "";
		String returnCode = "";

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				// userIp is filled with getMac()'s result, and this call runs the shell read on
				// the worker thread; a null result is written as the text "null".
				params = "{phone:\"" + sjhm + "\",type:\"01\",userIp:\"" + getMac() +"\"}";
				methodName = "sendMessage";
				resultString = CallService.sendMessage(methodName, params);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Codes "0", "1" and "2" each show a toast, and any other code is ignored; the resend
		 * lockout keeps running either way.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					String resCode = job.getString("rescode");
					LogUtil.i("响应码", resCode);
					if (resCode.equals("0")) {
						Toastutil.makeText(Kyy_Tsgkt_Main.this,"短信发送异常");
					} else if (resCode.equals("1")) {
						Toastutil.makeText(Kyy_Tsgkt_Main.this, "短信发送成功");
					}else if (resCode.equals("2")) {
						Toastutil.makeText(Kyy_Tsgkt_Main.this, "短信发送失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Kyy_Tsgkt_Main.this, "网络异常，请检查网络设置");
			}
		}
	}
	/**
	 * 校验手机验证码
	 * 
	 */
	public class TrueDXCheckCode extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		String showStr = "加载中...";

		@Override
		protected void onPreExecute() {// 预处理，显示进度条
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_Tsgkt_Main.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The cancel listener targets this check task; OpenLibraryTask's onPreExecute
					// later replaces it with one that cancels openLibrary.
					CheckCode.cancel(true);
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
				methodName = "TrueDXCheckCode";
				// The code and phone number are read from fields set when the row was confirmed,
				// not from the text boxes now.
				resultString = CallService.queryRemoteInfor3(methodName, yzm, sjhm);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result){
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// Error codes dismiss the shared dialog themselves; success leaves it open for
					// OpenLibraryTask to reuse and close.
					if (returnCode.equals("0")) {
						cusproDialog.dismiss();
						Toastutil.makeText(Kyy_Tsgkt_Main.this, "验证异常");
					} else if (returnCode.equals("1")) {
						getKttsg();
					} else if (returnCode.equals("2")) {
						cusproDialog.dismiss();
						Toastutil.makeText(Kyy_Tsgkt_Main.this, "验证失败");
					} else if (returnCode.equals("3")) {
						cusproDialog.dismiss();
						Toastutil.makeText(Kyy_Tsgkt_Main.this, "验证码有效时间超时");
					} else if (returnCode.equals("4")) {
						cusproDialog.dismiss();
						Toastutil
								.makeText(Kyy_Tsgkt_Main.this, "手机号、验证码无效");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cusproDialog.dismiss();
				Toastutil.makeText(Kyy_Tsgkt_Main.this,"网络异常，请检查网络设置");
			}
		}
	}
	/**
	 * Set to true by getBindCardListLibrary when cards are shown; read when the load timer
	 * finishes.
	 */
	boolean cardSHOW = false;
	/**
	 * One-shot load timeout, created by onCreate and by the retry button; onTick is empty because
	 * only the end matters.
	 */
	class TimeCount extends CountDownTimer{ 
		public TimeCount(long millislnFuture, long countDownInterval){ 
		super(millislnFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔 
		} 
    @Override 
    public void onTick(long millisUntilFinished){
    } 
    @Override 
    public void onFinish() {//计时完毕时触发 
    	 // If the list is not shown by the deadline, the running request is cancelled and the user
    	 // can retry or leave the screen.
    	 if(!cardSHOW){
    		 BindCardList.cancel(true);
    		 dissmissProgressDialog();
    		 build = new CustomDialog_IsOr.Builder(Kyy_Tsgkt_Main.this);
	 	    	build.setMessage("加载超时，是否重新加载")
	 	    	.setPositiveButton("是",
	 				new android.content.DialogInterface.OnClickListener() {
	 					public void onClick(DialogInterface dialog,
	 							int which) {
	 		    			// Retrying starts a fresh card-list request and a new 8-second
	 		    			// timer.
	 		    			showProgressDialog();
	 		    			CardList();
	 		    			time = new TimeCount(8000, 1000);
	 		    			time.start();
	 						dialog.dismiss();
	 					}
	 				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog,
	 						int which) {
	 					finish();
	 					dialog.cancel();
	 				}
	 			}).create().show();
	 	    }
    	 else  {
 	    	// The list already loaded, so this only closes any loader still showing.
 	    	dissmissProgressDialog();
 	    	time.cancel();
 	    }
      } 
  } 
}
