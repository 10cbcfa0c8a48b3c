/*
 * Runs a library borrowing-record query for a card number and library password, and shows the
 * reader summary and a list of borrowed books. When ConstantUtils.Islogin_flag is set, onCreate
 * fetches the user's bound cards with getBindCardList under an 8-second TimeCount timeout and
 * offers them in a dropdown; otherwise the user types the number. The query button checks the
 * input, then runs ticketCheck followed by GetLibraryTask when logged in, or GetLibraryTask
 * directly when not. The tasks share the cusproDialog progress dialog and read librarysmkkh and
 * librarytsgmm, which the click handler sets before starting any task. GetLibraryTask fills
 * listItems, the list behind simpleAdapter.
 */
package com.ralsalia.ntsmk.busrecord;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing NetworkListener.EventHandler is what routes connectivity changes into onNetChange
 * below.
 */
public class Kyy_TsgJy extends BaseActivity implements NetworkListener.EventHandler {
	private ListView listsex;
	private Handler mHandler;
	private RelativeLayout library_rl1;
	private TextView tsgjy_xian1;
	private EditText library_smkkh;
	private EditText library_tsgmm;
	private Button library_cxbn;
	private ListView library_xlistview;
	private List<Map<String, Object>> listItems;
	private GetLibraryTask libraryTask;
	private SimpleAdapter simpleAdapter;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private TextView library_dzxm;
	private TextView library_qkje;
	private TextView library_dqjszcs;
	private TextView library_yycs;
	private RelativeLayout library_dzxq;
	/**
	 * Set from the input views by the query button handler just before a task starts, and read by
	 * GetLibraryTask.doInBackground on a worker thread.
	 */
	private String librarysmkkh;
	private String librarytsgmm;
	private Handler mHandler2;
	private getBindCardList BindCardList;
	private PopupWindow popupWindow;
	/**
	 * Created lazily by whichever query task runs first, then reused by both ticketCheck and
	 * GetLibraryTask so one dialog spans the two-step logged-in query.
	 */
	private CustomProgressDialog cusproDialog;
	/**
	 * Created only when logged in, and covers the bound-card fetch; dissmissProgressDialog checks
	 * it for null, so it can be called either way.
	 */
	private CustomProgressDialog progDialog;
	private TextView library_smkkh2;
	/**
	 * Filled with every card number from a successful getBindCardList result and shown by the
	 * popup through SexAdapter1; entries are appended, not replaced.
	 */
	private ArrayList<String> alist = new ArrayList<String>();
	/**
	 * First card number in the bound list, copied into library_smkkh2 when mHandler2 gets message
	 * 1.
	 */
	private String defalutkh;
	private RelativeLayout library_rl2;
	private LinearLayout tsg_ln1;
	private TimeCount time;
	/**
	 * Set true once the card list arrives; TimeCount.onFinish reads it to choose between the
	 * timeout dialog and a plain dismissal.
	 */
	boolean cardSHOW = false;
	private View view;
	private ticketCheck tick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_tsg);
		init();
		// Must run before CardList, which calls progDialog.isShowing() and so needs the dialog
		// this creates on the logged-in path.
		showProgressDialog();
		if (ConstantUtils.Islogin_flag) { // 如果已经登录   
			CardList();  // 获取绑卡信息
			// 8*1000 gives an 8000 ms countdown with 1000 ms ticks; onTick is empty, so the only
			// effect is one onFinish call after 8 seconds.
			time =new TimeCount(8*1000, 1000);
			time.start(); //开启倒计时任务
			// Assigning the handler after CardList has started works because
			// getBindCardList.onPostExecute runs on the main thread, which cannot happen until
			// onCreate returns.
			mHandler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						library_smkkh2.setText(defalutkh);
						break;
					}
				};
			};
			// Logged-in users pick a bound card from the TextView dropdown, and others type into
			// the EditText; only the visible one is read on query.
			library_smkkh.setVisibility(View.GONE);
			library_smkkh2.setVisibility(View.VISIBLE);
		} else {
			library_smkkh2.setVisibility(View.GONE);
			library_smkkh.setVisibility(View.VISIBLE);
		}
		// The book-list area stays hidden until reflashView finds at least one record.
		tsg_ln1.setVisibility(View.GONE);
		mHandler = new Handler();
		listItems = new ArrayList<Map<String, Object>>();
		// The "from" keys must match the keys reflashView puts into each row map, or the matching
		// item views stay blank.
		simpleAdapter = new SimpleAdapter(this, listItems, R.layout.kyy_tsg_item,
				new String[] { "title", "jsrq", "hsrq", "sfkxj", "price", "overdays" }, new int[] {
						R.id.library_item_title, R.id.library_item_jsrq, R.id.library_item_hsrq,
						R.id.library_item_sfkxj, R.id.library_item_price, R.id.library_item_overday });
		library_xlistview.setAdapter(simpleAdapter);
		simpleAdapter.notifyDataSetChanged();
		LinearLayout L2 = (LinearLayout) findViewById(R.id.L2);
		// The activity itself is passed as the touch listener for L2.
		L2.setOnTouchListener(Kyy_TsgJy.this);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.library_cxbn:
					// Earlier results are cleared before validation, so a rejected input leaves an
					// empty result area rather than stale data.
					library_dzxm.setText("");
					library_qkje.setText("");
					library_dqjszcs.setText("");
					library_yycs.setText("");
					library_dzxq.setVisibility(View.GONE);
					listItems.clear();
					simpleAdapter.notifyDataSetChanged();
					// 去除空格
					if(ConstantUtils.Islogin_flag){
						// Spaces are removed, so "3104 8304 ..." as typed is checked and sent as
						// one unbroken digit string.
						librarysmkkh=library_smkkh2.getText().toString().replaceAll(" ", "");;
						librarytsgmm=library_tsgmm.getText().toString();
					}
					else {
						librarysmkkh=library_smkkh.getText().toString().replaceAll(" ", "");;
						librarytsgmm=library_tsgmm.getText().toString();
					}
					LogUtil.i("返回查询信息：", librarysmkkh);
					// 如果为空
					if (librarysmkkh.equals("")) {
						Toastutil.makeText(Kyy_TsgJy.this, "市民卡卡号不能为空");
					}else if (librarytsgmm.equals("")) {
						Toastutil.makeText(Kyy_TsgJy.this, "图书馆密码不能为空");
					}else if (!(librarysmkkh.matches("31048304[0-9]{11}"))&&!(librarysmkkh.equals(""))) {
						// 如果卡号不是31048304加11位数字，并且不为空
						library_smkkh.setText("");
						Toastutil.makeText(Kyy_TsgJy.this, "市民卡卡号格式不正确，请重新输入");
					}else {
						hideKeyboard(v);// 调用此函数,隐藏键盘
						if (NTSMKApplication.mNetWorkState) {
							// On the logged-in path the stored session is checked first, and
							// ticketCheck starts GetLibraryTask itself on success.
							if (ConstantUtils.Islogin_flag) {
								tick=new ticketCheck();
								tick.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								libraryTask=new GetLibraryTask();
								libraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						} else {
							Toastutil.makeText(Kyy_TsgJy.this, "网络异常，请检查网络设置");
						}
					}
					break;
				case R.id.library_smkkh2:
					// The card popup is anchored below library_rl1, not below the tapped view.
					showPopupWindowkh(library_rl1);
					break;
				}
			}
		};
		
		ntsmk_back.setOnClickListener(listener);
		library_cxbn.setOnClickListener(listener);
		library_smkkh2.setOnClickListener(listener);
		library_smkkh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The prefix is filled in only when the field is empty, so refocusing a partly
					// typed number leaves it as is.
					if( library_smkkh.getText().toString().equals("")){
					LogUtil.i("kh_value", library_smkkh.getText().toString());
					library_smkkh.setText("31048304");
					/*
					 * 延迟一下再把光标移到卡号前缀之后
					 */
					new Handler().postDelayed(new Runnable() {

						public void run() {
							// The cursor lands at index 8, right after the prefix, leaving the 11
							// digits the format check expects.
							library_smkkh.setSelection("31048304".length());
						}
					}, 10);

				}
			}
			}
		});
	}

	private void init() {
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("图书馆借阅查询");
		library_smkkh = (EditText) findViewById(R.id.library_smkkh); // 卡号
		library_smkkh2 = (TextView) findViewById(R.id.library_smkkh2); // 卡号2
		library_tsgmm = (EditText) findViewById(R.id.library_tsgmm);
		library_cxbn = (Button) findViewById(R.id.library_cxbn);
		library_xlistview = (ListView) findViewById(R.id.library_xlistview);
		library_xlistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		library_dzxm = (TextView) findViewById(R.id.library_dzxm);
		library_qkje = (TextView) findViewById(R.id.library_qkje);
		library_dqjszcs = (TextView) findViewById(R.id.library_dqjszcs);
		library_yycs = (TextView) findViewById(R.id.library_yycs);
		library_dzxq = (RelativeLayout) findViewById(R.id.library_dzxq);
		library_rl2 = (RelativeLayout) findViewById(R.id.library_rl2);
		tsgjy_xian1 = (TextView) findViewById(R.id.tsgjy_xian1);
		tsg_ln1 = (LinearLayout) findViewById(R.id.tsg_ln1);
		library_rl1 = (RelativeLayout) findViewById(R.id.library_rl1);
	}
	/**
	 * On the logged-out path no dialog is created here and progDialog stays null.
	 */
	private void showProgressDialog() {
		if (ConstantUtils.Islogin_flag) {
			progDialog = new CustomProgressDialog(Kyy_TsgJy.this, "正在加载");
			progDialog.setCancelable(false);
			progDialog.show();
		}
	}
	private void dissmissProgressDialog() {
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}
	/**
	 * Each call inflates a new list view and popup over the current alist contents, so cards added
	 * later show up on the next open.
	 */
	private void showPopupWindowkh(View parent) {
		LayoutInflater inflaterDl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflaterDl.inflate(R.layout.sexlist, null);
		listsex = (ListView) view.findViewById(R.id.listsex);
		SexAdapter1 groupAdapter1 = new SexAdapter1(this, alist);
		listsex.setAdapter(groupAdapter1);
		// 创建一个PopuWidow对象
		int displayWidth = library_rl1.getWidth();
		// Width is taken from library_rl1, so the dropdown lines up with the card row; if that
		// view has not been laid out yet the width is 0.
		popupWindow = new PopupWindow(view, displayWidth, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true); // 响应输入事件
		// Together with the focusable flag and background drawable, this lets a tap outside close
		// the popup.
		popupWindow.setOutsideTouchable(true); // 点击外侧空白处消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager wm1 = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int displayWidth1 = wm1.getDefaultDisplay().getWidth();
		int xPos1 = (displayWidth1 / 2) - (popupWindow.getWidth() / 2);
		LogUtil.i("coder", "xPos:" + xPos1);

		popupWindow.showAsDropDown(parent, 0, 0);
		listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen item's string goes into library_smkkh2, which the query button reads
				// and strips of spaces.
				String jobSelect = parent.getItemAtPosition(position).toString();
				library_smkkh2.setText(jobSelect);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	private void BusDate() {
		getNews();
	}
	private void getNews() {
	}
	/**
	 * Relies on progDialog already existing, which holds only after showProgressDialog ran with
	 * Islogin_flag set.
	 */
	private void CardList() {
		if (!progDialog.isShowing()) {
			progDialog.show();
		}
		BindCardList = new getBindCardList();
		BindCardList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * 网络状态监听接口实现方法
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {

		// On disconnect the global flag is cleared so later query clicks show the network toast
		// instead of starting tasks; both query tasks are cancelled and their dialog closed.
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if(libraryTask!=null){
				libraryTask.cancel(true);
			}if(tick!=null){
				tick.cancel(true);
			}
			if (cusproDialog != null) {// 没网络就直接取消显示进度条
				if (cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Toastutil.makeText(Kyy_TsgJy.this, "网络异常，请检查网络设置");
		} else {
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps onFinish from opening the timeout dialog after the activity
		// is destroyed.
		if (time!=null) {
			time.cancel();
		}
		}
	/**
	 * Checks the stored session UUID and ticket with the service before a logged-in library query
	 * is allowed to run.
	 */
	public class ticketCheck extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String methodName = "";
		String returnCode = "";
		String resultString = "";
		/**
		 * Values are read from ConstantUtils when the task is constructed, which happens on each
		 * query click.
		 */
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			// The dialog is built once and reused; the cancel listener is replaced on each run so
			// cancelling targets the current task.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_TsgJy.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// tick refers to this task because the click handler assigns it before calling
					// executeOnExecutor.
					tick.cancel(true);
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
		protected Boolean doInBackground(String... params) {
			try {
				methodName = "ticketCheck";
				LogUtil.i("----->", uuid);
				resultString = CallService.Ticketcheck(methodName, uuid, ticket, "01");
				LogUtil.i("----->", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed call makes onPostExecute show the network-error toast.
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject jobLogin = new JSONObject(resultString);
					returnCode = jobLogin.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// Only rescode "10" goes on to the library query, and "9" leads to cxdl(). The
					// dialog is dismissed for every outcome except "10".
					if(returnCode.equals("10")){
						libraryTask=new GetLibraryTask();
						libraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else if(returnCode.equals("9")){
						if (cusproDialog != null) {
							if (cusproDialog.isShowing()) {
								try {
									cusproDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Kyy_TsgJy.this, "查询失败");
				}
			} else {
				Toastutil.makeText(Kyy_TsgJy.this, "网络异常，请检查网络设置");
			}
			// returnCode stays "" when the call or parsing fails, so the dialog closes; for "10"
			// it is left open, GetLibraryTask.onPreExecute finds it showing and reuses it, and
			// that task closes it at the end.
			if (!returnCode.equals("10") && cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Timeout guard for the bound-card fetch, started in onCreate and cancelled once the list
	 * arrives or the no-card dialog opens.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// cardSHOW still false after 8 seconds means no card list was received, so the fetch
			// is cancelled and a retry is offered.
			if (cardSHOW == false) {
				BindCardList.cancel(true);
				dissmissProgressDialog();
				Dialog dlg1 = new CustomDialog_IsOr.Builder(Kyy_TsgJy.this)
						.setMessage("加载超时，是否重新加载")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// "Yes" calls onCreate(null) again, which resets the
										// layout and restarts the card fetch and a new 8-second
										// timer.
										onCreate(null);
										dialog.dismiss();
									}
								})
								.setNegativeButton("否",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														finish();
														dialog.cancel();
														listItems.clear();
													}
												}).create();
						dlg1.setCanceledOnTouchOutside(false);
						dlg1.show();
			}else {
				// Reached only when the list arrived but the timer was not cancelled; this just
				// closes the loading dialog.
				dissmissProgressDialog();	
				time.cancel();
			}
			}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	/**
	 * 用于获取图书馆借阅信息的异步任务
	 */
	public class GetLibraryTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_TsgJy.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					libraryTask.cancel(true);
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
		protected Boolean doInBackground(String... params) {

			try {
				methodName = "borrowInfo";

				// Reads the card number and password the click handler stored just before the task
				// started.
				resultString = CallService.libraryService(methodName, librarysmkkh, librarytsgmm);
				LogUtil.i("传", methodName + librarysmkkh);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				String rname = "";
				String qmount = "";
				String borrowcurrentcount = "";
				String prebook = "";
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					// A bare "{}" reply is treated as a wrong library password and nothing else is
					// parsed.
					if (resultString.equals("{}")) {
						Toastutil.makeText(Kyy_TsgJy.this, "图书馆密码错误，请重新输入");
					} else {
						JSONObject job = new JSONObject(resultString);
						LogUtil.i("返回码：", resultString);
						// A missing key throws JSONException, which the catch below absorbs; the
						// summary stays empty and the dialog still closes.
						JSONObject reader = job.getJSONObject("ReaderInfo");
						rname = reader.getString("RName");// 读者姓名
						qmount = reader.getString("QMount"); // 欠款金额
						borrowcurrentcount = reader.getString("BorrowCurrentCount"); // 当前借书册数
						prebook = reader.getString("PreBook"); // 预约册数
						library_dzxm.setText(rname);
						// Debt is shown to two decimals, e.g. "3.5" becomes "3.50"; a non-numeric
						// value throws NumberFormatException, also caught below.
						library_qkje.setText(
								new Formatter().format("%.2f", Double.parseDouble(qmount)).toString());
						library_dqjszcs.setText(borrowcurrentcount);
						library_yycs.setText(prebook);
						library_dzxq.setVisibility(View.VISIBLE);
						// bookInfoList is read as a string and then parsed into an array.
						JSONArray array = new JSONArray(job.getString("bookInfoList"));
						LogUtil.i("返回读者：", rname + qmount + borrowcurrentcount + prebook);
						reflashView(array);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs whatever the outcome, and also closes the dialog left open by ticketCheck on
			// the "10" path.
			if (cusproDialog != null) {
				if (cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * Builds one row map per book; listItems is refilled from the accumulated list on each
		 * pass, so after the last book it holds all rows in server order.
		 */
		private void reflashView(JSONArray bookArray) {
			try {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < bookArray.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					String title = bookArray.getJSONObject(i).getString("Title").trim();
					String borrowdate = bookArray.getJSONObject(i).getString("BorrowDate");
					String returndate = bookArray.getJSONObject(i).getString("ReturnDate");
					String istwoborrow = bookArray.getJSONObject(i).getString("IsTwoBorrow");
					String price = bookArray.getJSONObject(i).getString("Price");
					String overday = bookArray.getJSONObject(i).getString("OverDays");
					item.put("title", title);
					item.put("jsrq", borrowdate);
					item.put("hsrq", returndate);
					// Price is shown to two decimals, e.g. "25" becomes "25.00".
					item.put("price",
							new Formatter().format("%.2f", Double.parseDouble(price)).toString());
					item.put("overdays", overday);
					// Only the exact string "1" maps to "是"; any other value, including empty,
					// maps to "否".
					if (istwoborrow.equals("1")) {
						item.put("sfkxj", "是");
					} else {
						item.put("sfkxj", "否");
					}
					list.add(item);
					listItems.clear();
					for (int j = 0; j < list.size(); j++) {
						listItems.add(list.get(j));
					}
				}
				simpleAdapter.notifyDataSetChanged();
				// An empty array leaves the list area hidden and reports no records; any rows
				// reveal tsg_ln1.
				if (listItems.size() == 0) {
					Toastutil.makeText(Kyy_TsgJy.this, "当前没有图书记录");					
				} else {
					tsg_ln1.setVisibility(View.VISIBLE);
					library_xlistview.setFooterDividersEnabled(false);
					Toastutil.makeText(Kyy_TsgJy.this, "图书记录查询会有一定延时");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Fetches the cards bound to the logged-in user's ID number, using the session UUID and ticket
	 * from ConstantUtils.
	 */
	public class getBindCardList extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String idcard = ConstantUtils.IDCARD;
		String uuid=ConstantUtils.UUID;
		String ticket=ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				methodName = "getBindCardList";  
				resultString = CallService.CardService1(methodName, idcard,uuid,ticket,"01");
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
					JSONObject jobLogin = new JSONObject(resultString);
					String rescode = jobLogin.getString("rescode");
					// rescode "1" is success, "0" shows a failure toast and "4" calls cxdl(); any
					// other code just closes the loading dialog below.
					if (rescode.equals("1")) {
						JSONArray array = new JSONArray(jobLogin.getString("cardList"));
						LogUtil.i("返回list：", "" + array);
						dissmissProgressDialog();
						// isNull(0) is true when the array has no element at index 0; the timer is
						// cancelled first so the timeout dialog cannot stack on the bind-card
						// prompt.
						if (array.isNull(0) == true) {
							time.cancel(); //取消倒计时任务
							Dialog dlg = new CustomDialog_IsOr.Builder(Kyy_TsgJy.this)
							.setMessage("您未绑卡，是否现在去绑卡？")
									.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(Kyy_TsgJy.this,
															Bdsmk.class);
													startActivity(intent);
												}
											})
									.setNegativeButton("否",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											}).create();
							dlg.setCanceledOnTouchOutside(false);
							dlg.show();
						}
						// The first bound card becomes the default shown in library_smkkh2.
						defalutkh = array.getJSONObject(0).getString("smkh");
						for (int i = 0; i < array.length(); i++) {
							alist.add(array.getJSONObject(i).getString("smkh"));
						}
						// Message 1 makes mHandler2 copy defalutkh into the card TextView.
						mHandler2.sendEmptyMessage(1);
						// Setting cardSHOW marks the fetch as done, so onFinish would take its
						// dismiss-only branch if it still ran.
						cardSHOW = true;
						time.cancel();							
					} else if (rescode.equals("0")) {
						dissmissProgressDialog();
						Toastutil.makeText(Kyy_TsgJy.this,  "查询失败");
					} else if (rescode.equals("4")) {
						dissmissProgressDialog();
						cxdl();
					}
					// Closes the loading dialog for every parsed rescode, including codes not
					// handled above.
					dissmissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
