/*
 * Queries a card's paged consumption records (type "06", code "02") and lists each record's date,
 * time and amount in an XListView. A logged-in user picks a card from a fetched bound-card list,
 * and the query button runs ticketCheck, which on success starts getConsumeByType. A guest types a
 * card number and an ID number, and the button runs checkCardExist, then checkSfzh, then
 * getConsumeByType. The tasks share activity fields (smkh, zjhm, jylx, pageindex, pagesize,
 * totalsize) and one cancelable progress dialog. An 8-second timer guards the bound-card fetch.
 * Scrolling to the end requests further pages through queryMoreNews.
 */
package com.ralsalia.ntsmk.Kyy.jlcx;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.kcx.adapter.SexAdapter1;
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
import com.ralsalia.ntsmk.view.XListView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListView's listener to receive load-more callbacks and NetworkListener.EventHandler
 * to receive connectivity changes through onNetChange.
 */
public class kyy_Czc_ptsm extends BaseActivity implements XListView.IXListViewListener, NetworkListener.EventHandler {
  
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private Button ptsmcc_cxbn;
	private EditText ptsmcc_smkh;
	private EditText ptsmcc_fwmm;
	/**
	 * The record query currently in flight. queryMoreNews checks its status so a second page
	 * request is not sent while one is running.
	 */
	private getConsumeByType taxicxtask;
	private String jylx;
	private Handler mHandler;
	/**
	 * Created only when logged in. It covers the bound-card fetch and is separate from
	 * cusproDialog, which covers the record queries.
	 */
	private CustomProgressDialog progDialog;
	private ticketCheck tick; 
	private ListView listsex;
	private List<String> groups;
	private PopupWindow popupWindow;
	private View view;
	/**
	 * First card number in the bound-card list. mHandler2 copies it into ptsmcc_smkkh1 as the
	 * default selection.
	 */
	private String defalutkh;
	private TextView ptsmcc_smkkh1;
	private RelativeLayout ptsm_ret2;
	/**
	 * Card number with spaces removed. It is read from ptsmcc_smkkh1 when logged in and from
	 * ptsmcc_smkh otherwise.
	 */
	private String smkh;
	/**
	 * Paging values are kept as strings and parsed with Integer.parseInt in queryMoreNews.
	 * totalsize stays null until a reply with rescode "1" sets it.
	 */
	private String pagesize;
	private String pageindex;
	private String totalsize;
	private RelativeLayout kcx_czc_rel;
	private SimpleAdapter simpleAdapter;
	/**
	 * Backs simpleAdapter. Each map holds the keys ccjl_time and ccjl_je, which are bound to the
	 * item layout's time and amount views.
	 */
	private List<Map<String, Object>> listItems;
	private XListView ptsmcc_listview;
	private RelativeLayout czc_ptsm_retl1;
	private String zjhm;
	/**
	 * One dialog shared by checkSfzh, getConsumeByType and ticketCheck. It is created once, and
	 * each task installs its own cancel listener before showing it.
	 */
	private CustomProgressDialog cusproDialog;
	private checkSfzh checkIdTask;
	private View view1;
	private TextView czcjyjl_xian;
	private View view2;
	private TimeCount time;
	private Handler mHandler2;
	private checkCardExist cardExist;
	private getBindCardList BindCardList;
	/**
	 * Card numbers from the bound-card reply, shown as choices in the popup list.
	 */
	private ArrayList<String> alist = new ArrayList<String>();
	/**
	 * Set true once the bound-card list has been parsed. TimeCount.onFinish reads it to choose
	 * between closing quietly and offering a reload.
	 */
	boolean cardSHOW = false;
	
	/**
	 * Wires up the views, chooses the logged-in or guest layout, and sets the button to validate
	 * input before starting the matching task chain.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czc_ptsm_jyjl);
		mHandler = new Handler();
		// Registers for onNetChange. The registration is removed in onDestroy and also before the
		// timeout dialog re-runs onCreate, so the activity is never listed twice.
		NetworkListener.mListeners.add(this);
		// Must run before CardList, which calls progDialog.isShowing() and relies on this call
		// having created the dialog on the logged-in path.
		showProgressDialog();
		RelativeLayout R2 = (RelativeLayout) findViewById(R.id.R2);
		R2.setOnTouchListener(this);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView)findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("出租车乘车记录查询");
		ptsmcc_smkkh1 = (TextView) findViewById(R.id.czc_ptsm_smkkh1);
		czcjyjl_xian = (TextView) findViewById(R.id.czcjyjl_xian);
		ptsmcc_smkh = (EditText) findViewById(R.id.czc_ptsm_smkkh);
		ptsmcc_fwmm = (EditText) findViewById(R.id.czc_ptsm_fwmm);
		ptsmcc_cxbn = (Button) findViewById(R.id.czc_ptsm_cxbn);
		ptsm_ret2 = (RelativeLayout) findViewById(R.id.czc_ptsm_ret2);
		kcx_czc_rel = (RelativeLayout) findViewById(R.id.kcx_czc_rel);
		czc_ptsm_retl1 = (RelativeLayout) findViewById(R.id.czc_ptsm_retl1);
		if (ConstantUtils.Islogin_flag) {
			//获取绑卡列表
				CardList();
			// Eight seconds with one-second ticks. onTick does nothing, so only onFinish matters,
			// and a successful bound-card reply cancels the timer first.
			time = new TimeCount(8000, 1000);
			time.start();
			// mHandler2 is assigned after CardList starts the task, but onPostExecute runs on the
			// main thread after onCreate returns, so the handler exists by the time the reply is
			// handled.
			mHandler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						ptsmcc_smkkh1.setText(defalutkh);
						break;
					default:
						break;
					}
				}
			};
			// Logged-in users choose a card from a list instead of typing one, so the typed-card
			// field is hidden.
			ptsmcc_smkkh1.setVisibility(View.VISIBLE);
			ptsmcc_smkh.setVisibility(View.GONE);
		} else {
			// Guests must also enter an ID number, so that row and its divider are shown.
			ptsm_ret2.setVisibility(View.VISIBLE);
			czcjyjl_xian.setVisibility(View.VISIBLE);
		}
		ptsmcc_listview = (XListView) findViewById(R.id.czc_ptsm_listview);
		ptsmcc_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listItems = new ArrayList<Map<String, Object>>();
		simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.kyy_ggjt_xq_item, new String[] { "ccjl_time", "ccjl_je" },
				new int[] { R.id.busjyju_time, R.id.busjyju_je });
		// Only load-more is enabled, which is why onRefresh can stay empty.
		ptsmcc_listview.setPullRefreshEnable(false);
		ptsmcc_listview.setPullLoadEnable(true);
		ptsmcc_listview.setXListViewListener(this, 10);
		ptsmcc_listview.setAdapter(simpleAdapter);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				// Each query hides the result area and empties the list first, so a failed or
				// empty query leaves no old rows visible.
				case R.id.czc_ptsm_cxbn:
					// 隐藏listview
					kcx_czc_rel.setVisibility(View.GONE);
					// 清空list数据
					listItems.clear();
					simpleAdapter.notifyDataSetChanged();
					if (ConstantUtils.Islogin_flag) {//判断是否登录
						smkh = ptsmcc_smkkh1.getText().toString().replaceAll(" ", "");

					} else {

						smkh = ptsmcc_smkh.getText().toString().replaceAll(" ", "");
						zjhm = ptsmcc_fwmm.getText().toString().replaceAll(" ", "");

					}
					// Set on every query and passed to getConsumeByType as the transaction type.
					jylx = "06";
					// Checks run in order: empty card, then empty ID (guests only), then format.
					// The card must be "31048304" followed by exactly 11 digits, 19 characters in
					// all, so "3104830412345678901" passes and a 10-digit tail fails and clears
					// the typed field.
					if (smkh.equals("")) {
						Toastutil.makeText(kyy_Czc_ptsm.this, "市民卡卡号不能为空");
					} else if (!ConstantUtils.Islogin_flag&&zjhm.equals("")) {
						Toastutil.makeText(kyy_Czc_ptsm.this, "证件号码不能为空");
					}else if (!smkh.matches("31048304[0-9]{11}") && !smkh.equals("")) {
						ptsmcc_smkh.setText("");
						Toastutil.makeText(kyy_Czc_ptsm.this, "市民卡卡号格式不正确，请重新输入");
					} else {
						// 激活editText强制数字键盘收起
						hideKeyboard(v);
						if (NTSMKApplication.mNetWorkState) {
							// On the logged-in path the page values are set here because
							// ticketCheck and getConsumeByType read pageindex. On the guest path
							// checkCardExist sets them after the card is confirmed.
							if (ConstantUtils.Islogin_flag) {
							pageindex = "1";
							pagesize = "10";
							tick = new ticketCheck();
							tick.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
							} else {
								 cardExist = new checkCardExist();
								 cardExist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] { });
							}
						} else {
							Toastutil.makeText(kyy_Czc_ptsm.this, "网络异常，请检查网络设置");
						}
					}
					break;

				// Tapping the shown card number opens the popup under its row to switch cards.
				case R.id.czc_ptsm_smkkh1:

					showPopupWindowkh(czc_ptsm_retl1);

					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);
		ptsmcc_smkh.setOnClickListener(listener);
		ptsmcc_fwmm.setOnClickListener(listener);
		ptsmcc_cxbn.setOnClickListener(listener);
		ptsmcc_smkkh1.setOnClickListener(listener);

		
		// When the empty card field gains focus, it is prefilled with the fixed 8-character
		// prefix. The 10 ms delayed setSelection moves the cursor to position 8, after the prefix,
		// once the text change has been applied.
		ptsmcc_smkh.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					if (ptsmcc_smkh.getText().toString().equals("")) {
						LogUtil.i("kh_value", ptsmcc_smkh.getText().toString());
						ptsmcc_smkh.setText("31048304");
						new Handler().postDelayed(new Runnable() {
							public void run() {
								ptsmcc_smkh.setSelection("31048304".length());
							}
						}, 10);
					}
				}
			}
		});
	}

	/**
	 * Shows a non-cancelable loading dialog only when logged in. Guests get no dialog here.
	 */
	private void showProgressDialog() { 
		if (ConstantUtils.Islogin_flag) {
			progDialog = new CustomProgressDialog(this, "正在加载");
			progDialog.setCancelable(false);
			progDialog.show();
		}

	}

	/**
	 * Does nothing when the dialog was never created or is already hidden, so it can be called
	 * from several reply branches.
	 */
	private void dissmissProgressDialog() {   
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}
	
	/**
	 * Builds a fresh popup on each call, listing the cards in alist, with its width matched to
	 * czc_ptsm_retl1.
	 */
	private void showPopupWindowkh(View v1) {//市民卡卡号

		// 利用layoutInflater获得View
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.sexlist, null);
			
		listsex= (ListView) view.findViewById(R.id.listsex);
		SexAdapter1 groupAdapter=new SexAdapter1(this, alist);
		listsex.setAdapter(groupAdapter);
		int width =czc_ptsm_retl1.getWidth();
		popupWindow = new PopupWindow(view, width,LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		popupWindow.setFocusable(true); 
		popupWindow.setOutsideTouchable(true);
		// The background drawable, together with outside-touchable, lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());//背景色
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int xPos = wm.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth() / 2;
		LogUtil.i("coder", "xPos:" + xPos);
		// 设置悬浮窗出现的位置
		popupWindow.showAsDropDown(v1,0,0);
		// 选中卡号后填入并关闭弹窗
		listsex.setOnItemClickListener(new OnItemClickListener(){
			@Override
		    public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
		      
			         // The chosen card replaces the shown number. The next query reads it into
			         // smkh.
			         String other = adapterView.getItemAtPosition(position).toString();	
			         ptsmcc_smkkh1.setText(other);
			         if (popupWindow!=null) {
			        	 popupWindow.dismiss();
				}
		   }
		});
	}

	// 调用交易查询接口
	private void BusDate() {
		
		// Runs getConsumeByType with whatever pageindex queryMoreNews has just set.
		getNews();
	}

	/**
	 * Checks the typed card number against the typed ID number. On rescode "1" it leaves
	 * cusproDialog showing and chains straight into the record query, which dismisses the dialog
	 * when it finishes.
	 */
	public class checkSfzh extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {

			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(
						kyy_Czc_ptsm.this, showStr);
			}

			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog cancels this task, so onPostExecute is skipped and no
					// record query is chained.
					checkIdTask.cancel(true);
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
				LogUtil.d("msg", ">>>>>>>>>>>" + smkh);
				LogUtil.d("msg", ">>>>>>>>>>>" + zjhm);
				methodName = "checkSfzh";
				// Any exception, network or otherwise, returns false, which onPostExecute reports
				// as a network error.
				resultString = CallService.queryRemoteInfor3(methodName, smkh,
						zjhm);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);
				LogUtil.i("----->", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// "0" means verification failed and "2" means the ID number is wrong. Both
					// close the dialog. A JSON parse error is reported the same way as "0".
					if (returnCode.equals("0")) {
						cusproDialog.dismiss();
						Toastutil.makeText(kyy_Czc_ptsm.this,"验证失败");
					} else if (returnCode.equals("1")) {
						taxicxtask = new getConsumeByType();
							taxicxtask
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new String[0]);
					}else if (returnCode.equals("2")) {
						cusproDialog.dismiss();
						Toastutil.makeText(kyy_Czc_ptsm.this,"证件号码不正确");
					} 
				} catch (Exception e) {
					e.printStackTrace();
					cusproDialog.dismiss();
					Toastutil.makeText(kyy_Czc_ptsm.this,"验证失败");
				}
			} else {
				if (cusproDialog != null && cusproDialog.isShowing())
					cusproDialog.dismiss();
				Toastutil
						.makeText(kyy_Czc_ptsm.this,"网络异常，请检查网络设置");
			}
		}
	}

	// 查询交易多记录接口
	public class getConsumeByType extends AsyncTask<String, Void, Boolean> {
		/**
		 * Fetches one page of records for smkh, with the page chosen by pageindex and pagesize,
		 * then merges it into listItems through reflashView.
		 */
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Login values are copied when the task object is constructed, not when it runs.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		String hydm = "02";
		private String showStr = "查询中...";
		@Override
		protected void onPreExecute() {

			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(
						kyy_Czc_ptsm.this, showStr);
			}
			
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							taxicxtask.cancel(true);
						}
					});

			if (!cusproDialog.isShowing()) {
				// The dialog is shown only for page 1. Later pages load behind the list's own
				// load-more footer.
				if (pageindex.equals("1")) {
					try {
						cusproDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {   
				methodName = "getConsumeByType";
				resultString = CallService.busService2(methodName, smkh, jylx,
						hydm, pageindex, pagesize);
				LogUtil.d("msg", ">>>>>>>>>>>" + smkh + jylx + hydm + pageindex
						+ pagesize);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);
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
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					String returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// Only "1" carries data. It sets totalsize, which queryMoreNews needs, and the
					// records in dataList. A "0" shows a failure toast, and any other code shows
					// nothing.
					if (returnCode.equals("1")) {
						totalsize = job.getString("totalSize");
						LogUtil.i("返回totalsize：", totalsize);							
						JSONArray array = new JSONArray(
								job.getString("dataList"));
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toastutil.makeText(kyy_Czc_ptsm.this,"查询失败");
					} 
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(kyy_Czc_ptsm.this,"网络异常，请检查网络设置");
				}
			}
			// Runs on every outcome, including a false result, so the shared dialog never stays
			// open after a record query.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Turns each record into a list row. For example, jyrq "20240101", jysj "083000" and jyje
		 * "3" become "20240101 083000" and "3.00". A missing key throws JSONException, which is
		 * caught here, so a bad entry drops the whole page. A non-numeric amount throws from
		 * parseDouble, and the caller's catch reports that as a network error.
		 */
		private void reflashView(JSONArray job) {
			try {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					String jyje = job.getJSONObject(i).getString("jyje");
					String jyrq = job.getJSONObject(i).getString("jyrq");
					String jysj = job.getJSONObject(i).getString("jysj");
					item.put("ccjl_time", jyrq + " " + jysj);// 加入时间属性
					item.put("ccjl_je", new Formatter().format("%.2f",//保留两位小数
							Double.parseDouble(jyje)).toString());// 加入金额属性
					list.add(item);
				}
				
				// Page 1 replaces the list and later pages are appended, so load-more grows
				// listItems, which queryMoreNews uses as the loaded count.
				if (pageindex.equals("1")) {// 如果为true
					listItems.clear();// 清除listItems中的所有元素
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				}
				simpleAdapter.notifyDataSetChanged();

				// An empty result keeps the list area hidden, because the query click hid it. Any
				// rows make it visible.
				if (listItems.size() == 0) {
					Toastutil.makeText(kyy_Czc_ptsm.this,"当前没有乘车记录");
				} else {
					kcx_czc_rel.setVisibility(View.VISIBLE);
					ptsmcc_listview
							.setFooterDividersEnabled(false);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getNews() {
		// A new task object is needed each time because an AsyncTask can be executed only once.
		taxicxtask = new getConsumeByType();
		taxicxtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[0]);
	}

	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The footer's loading state is stopped after 2 seconds whether or not a page arrived. A
		// new page updates the adapter on its own when it lands.
		queryMoreNews();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);

	}

	private void queryMoreNews() {

		// Paging rests on totalsize and pagesize set by an earlier page-1 query. While a page is
		// loading, no request is sent. When the loaded count equals totalsize, none is sent
		// either. Otherwise the page after the loaded rows is requested; for example, totalsize 23
		// with 20 rows loaded and pagesize 10 asks for page 3, and a page that failed is asked for
		// again.
		if (taxicxtask != null && taxicxtask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		// Reaching this point needs totalsize from an earlier successful query. Equal counts mean
		// every record is already shown.
		if (Integer.parseInt(totalsize) == listItems.size()) {
			onLoad();
			Toastutil.makeText(kyy_Czc_ptsm.this,"没有更多数据了");
		} else if (Integer.parseInt(totalsize) - listItems.size() < Integer
				.parseInt(pagesize)) {
			pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
			BusDate();
		} else if (Integer.parseInt(totalsize) - listItems.size() >= Integer
				.parseInt(pagesize)) {
			pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
			BusDate();
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators of the list.
	 */
	protected void onLoad() {
		ptsmcc_listview.stopRefresh();
		ptsmcc_listview.stopLoadMore();
	}

// 查询验证市民卡接口
	public class checkCardExist extends AsyncTask<String, Void, Boolean> {
		
		/**
		 * Confirms the typed card number exists before any ID check. This task shows no dialog of
		 * its own.
		 */
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Read when the task object is created on the main thread, so it captures the field's text
		 * at the moment of the click.
		 */
		String kh=ptsmcc_smkh.getText().toString().replaceAll(" ", "");
		

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {

				methodName = "checkCardExist";
				resultString = CallService.checkCardService(methodName, kh);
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
					LogUtil.i("BDSMK验证resultString", resultString);
					String rescode = job.getString("rescode");
					// "1" sets page 1 of size 10 and runs the ID check. "3" reports that the card
					// does not exist. Other codes show nothing, and a parse error is only logged.
					if (rescode.equals("1")) {
						pageindex = "1";
						pagesize = "10";
						checkIdTask = new checkSfzh();
						checkIdTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}else if (rescode.equals("3")) {//市民卡销卡，无绑卡关系表
						Toastutil.makeText(kyy_Czc_ptsm.this, "您输入的卡号不存在");
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				Toastutil.makeText(kyy_Czc_ptsm.this,"出现异常");
			}
		}

	}

	// 获取凭证接口
		public class ticketCheck extends AsyncTask<String, Void, Boolean> {
			/**
			 * Validates the stored login credentials (type "01") before a logged-in record query.
			 * Its reply decides whether the query runs.
			 */
			String params = "";
			String methodName = "";
			String returnCode = "";
			String resultString = "";
			/**
			 * Copied from ConstantUtils when the click creates the task.
			 */
			String uuid = ConstantUtils.UUID;
			String ticket = ConstantUtils.TICKET;
			private String showStr = "查询中...";
			@Override
			protected void onPreExecute() {
				
				if (cusproDialog == null) {
					cusproDialog = new CustomProgressDialog(
							kyy_Czc_ptsm.this, showStr);
				}
				
				cusproDialog.setCancelable(true);
				cusproDialog.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								// Cancelling the dialog cancels this task, so no record query is
								// started.
								tick.cancel(true);
							}
						});

				if (!cusproDialog.isShowing()) {
					// pageindex is always "1" here because the click sets it before executing, so
					// the dialog shows for every logged-in query.
					if (pageindex.equals("1")) {
						try {
							cusproDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				super.onPreExecute(); 
			}

			@Override
			protected Boolean doInBackground(String... arg0) {
				try {
					methodName = "ticketCheck";
					LogUtil.i("----->", uuid);
					resultString = CallService.Ticketcheck(methodName, uuid,
							ticket, "01");
					LogUtil.i("----->", resultString);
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
						returnCode = job.getString("rescode");
						LogUtil.i("返回码：", returnCode);
						// Code "10" lets the record query go ahead. Code "9" closes the dialog and
						// calls cxdl() instead of querying. Any other code closes the dialog.
						if (returnCode.equals("10")) {
							taxicxtask = new getConsumeByType();
							taxicxtask
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new String[0]);
						} else if (returnCode.equals("9")) {
							if (cusproDialog != null && cusproDialog.isShowing()) {
								try {
								cusproDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							cxdl();
						} else if (cusproDialog != null && cusproDialog.isShowing()) {
							cusproDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (cusproDialog != null && cusproDialog.isShowing())
							cusproDialog.dismiss();
						Toastutil.makeText(kyy_Czc_ptsm.this,"查询失败");
					}
				}else {
					if (cusproDialog != null && cusproDialog.isShowing())
						cusproDialog.dismiss();
					Toastutil.makeText(kyy_Czc_ptsm.this,"网络异常，请检查网络设置");
				}
			}
		}
		
		

		/**
		 * Timeout for the bound-card fetch. When time runs out before cardSHOW is set, it cancels
		 * the fetch and asks the user to reload or leave. Otherwise it only closes the loading
		 * dialog.
		 */
		class TimeCount extends CountDownTimer {
			public TimeCount(long millislnFuture, long countDownInterval) {
				super(millislnFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				if (cardSHOW ==false) {
					// BindCardList is non-null here because CardList assigns it before the timer
					// is started.
					BindCardList.cancel(true);
					dissmissProgressDialog();
					Dialog dlg1 = new CustomDialog_IsOr.Builder(kyy_Czc_ptsm.this).setMessage("加载超时，是否重新加载")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									// 在界面上重新请求数据
									NetworkListener.mListeners.remove(kyy_Czc_ptsm.this);
									onCreate(null);
									arg0.dismiss();
									
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									// Declining closes the activity.
									kyy_Czc_ptsm.this.finish();
									arg0.cancel();
									listItems.clear();
								}
							}).create();
					dlg1.setCanceledOnTouchOutside(false);
					dlg1.show();
					
					
				}else {
					dissmissProgressDialog();
					time.cancel();	
					
				}
				
			}

			@Override
			public void onTick(long arg0) {
			}
		}
		
	// 查询手机绑定市民卡接口
		public class getBindCardList extends AsyncTask<String, Void, Boolean> {
			/**
			 * Fetches the user's bound cards using the stored ID card, uuid and ticket. On success
			 * it fills alist and sets the default card.
			 */
			String params = "";
			String resultString = "";
			String methodName = "";
			String idcard = ConstantUtils.IDCARD;
			String uuid = ConstantUtils.UUID;
			String ticket = ConstantUtils.TICKET;

			@Override
			protected Boolean doInBackground(String... arg0) {
				try {
					methodName = "getBindCardList";
					resultString = CallService.CardService1(methodName, idcard,
							uuid, ticket, "01");
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (result) { 
						JSONObject job = new JSONObject(resultString);
						String rescode = job.getString("rescode");
						if (rescode.equals("1")) {
							JSONArray array = new JSONArray(
									job.getString("cardList"));
						
						dissmissProgressDialog();
						LogUtil.i("返回list：", array + "");
						// isNull(0) is true for an empty array. The timer is cancelled so no
						// timeout dialog follows, and the bind prompt is shown. The
						// getJSONObject(0) call below then throws for an empty array and the outer
						// catch swallows it, so cardSHOW stays false and no card is set.
						if (array.isNull(0)) {
							time.cancel();
							Dialog dlg = new CustomDialog_IsOr.Builder(kyy_Czc_ptsm.this).setMessage("您未绑卡，是否现在去绑卡？")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											Intent intent = new Intent(kyy_Czc_ptsm.this,Bdsmk.class);
											startActivity(intent);
										}
									}).setNegativeButton("否", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											kyy_Czc_ptsm.this.finish();
										}
									}).create();
							dlg.setCanceledOnTouchOutside(false);
							dlg.show();
						}
						// The first card becomes the default, and every card is added to the popup
						// choices.
						defalutkh = array.getJSONObject(0).getString("smkh");
						for (int i = 0; i < array.length(); i++) {
							alist.add(array.getJSONObject(i).getString("smkh"));
						}
						mHandler2.sendEmptyMessage(1);
						// Marks the list as loaded before cancelling the timer, so a late onFinish
						// takes the quiet branch.
						cardSHOW = true;
						time.cancel();
						} else if (rescode.equals("0")) {
							Toastutil.makeText(kyy_Czc_ptsm.this, "查询失败");
							dissmissProgressDialog();
						} else if (rescode.equals("4")) {
							dissmissProgressDialog();
							cxdl();
						}
							// Runs for every parsed reply, whatever its code, so the loading
							// dialog closes once the reply is handled.
							dissmissProgressDialog();
						}
					} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		
		/**
		 * Requires progDialog to exist. It is called only on the logged-in path, where
		 * showProgressDialog has just created it.
		 */
		private void CardList() {
			if (!progDialog.isShowing()) {
				progDialog.show();
			}
			BindCardList = new getBindCardList();
			BindCardList .executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		/**
		 * On disconnect, clears the global network flag that the query button checks, cancels the
		 * record, ID-check and ticket tasks, and closes the shared dialog. Reconnecting only logs.
		 */
		@Override
		public void onNetChange(boolean isNetConnected) {
			if(!isNetConnected){
				NTSMKApplication.mNetWorkState = false;
				if (null!=taxicxtask) {
					taxicxtask.cancel(true);
				}
				if (null!=checkIdTask) {
					checkIdTask.cancel(true);
				}
				if (null!=tick) {
					tick.cancel(true);
				}
				
				if(cusproDialog != null && cusproDialog.isShowing()){
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toastutil.makeText(kyy_Czc_ptsm.this,"网络异常，请检查网络设置");
			}else{
				LogUtil.e("NetWorkListener", "连接上了----true??"+isNetConnected);
			}
		}
		/**
		 * Unregisters from network callbacks and stops the timer so onFinish cannot show a dialog
		 * after the activity is gone.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			NetworkListener.mListeners.remove(this);
			if (time!=null) {
				time.cancel();
			}
		}
}
