/*
 * Runs a paged lookup of records for one card number and shows them in a list that loads more as
 * the user scrolls. Logged-in users pick the card from a dropdown filled by getBindCardList. Other
 * users type a card number and a six-digit service password, which go through checkCardExist and
 * then checkSPwd before any records are fetched. getConsumeByType fetches one page at a time using
 * the shared pageindex, pagesize and totalsize strings, and appends rows to listItems, which backs
 * the adapter. The activity registers with NetworkListener in onCreate and unregisters in
 * onDestroy; onNetChange cancels running requests when the connection drops.
 */
package com.ralsalia.ntsmk.kfw.inquiry.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.Dl;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.grzx.activity.Bdsmk;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.kfw.kcx.adapter.SexAdapter1;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.network.NetworkListener.EventHandler;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomDialog_Jckh;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.XListView;
import com.ralsalia.ntsmk.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so scrolling to the end triggers onLoadMore, and the
 * NetworkListener handler so connectivity changes reach onNetChange.
 */
public class Kyy_Ggjt extends BaseActivity implements IXListViewListener,EventHandler {
	ImageView ggjt_back, ggjt_zy, busjyjl_back, busjyjl_zy;
	EditText bus_smkkh, bus_pwd;//智能卡卡号 服务密码
	TextView  bus_smkkh2, bus_zhi, bus_cc, bus_jzrq, bus_qsrq, xflx, yjl_date, yjl_date1;
	Button bus_cxbn;//查询
	View view1,view,view2;
	ListView listsex;
	PopupWindow  popupWindow;
	LinearLayout ggjt_ln, bus_xzjylx;String defalutkh;
	/**
	 * Paging state is kept as strings and parsed with Integer.parseInt when more rows are
	 * requested; totalsize is taken from the last successful getConsumeByType response.
	 */
	String pageindex, pagesize, totalsize, buskh, buspwd, busfwmm;
	String qsrq, jzrq;
	Calendar calendar, calendar1;
	Date date, date1, date2, nowdate;
	int nowday, nowmonth, nowyear;
	List<String> groups;
	/**
	 * Holds the most recent page request. It is replaced on every request, and the dialog cancel
	 * listener and onNetChange cancel whichever task is stored here.
	 */
	getConsumeByType buscxtask;
	RelativeLayout bus_ret3;
	private XListView busjyjl_listview ;
	private Handler mHandler,mHandler2;
	/**
	 * Card numbers from the bound-card response, shown in the dropdown; each successful
	 * getBindCardList appends to it.
	 */
	ArrayList<String> alist = new ArrayList<String>();
	/**
	 * Rows backing simpleAdapter. The list is changed in place, never reassigned, so that
	 * notifyDataSetChanged shows the new contents.
	 */
	List<Map<String, Object>> listItems;
	
	SimpleAdapter simpleAdapter;
	checkSPwd cp;
	/**
	 * One progress dialog shared by checkSPwd and getConsumeByType; it is created lazily by
	 * whichever task runs first.
	 */
	private CustomProgressDialog cusproDialog;
	private checkCardExist cardExist;
	String jylx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_ggjt);
		// The listener list is a static field, so the activity removes itself in onDestroy to stop
		// receiving callbacks after it is gone.
		NetworkListener.mListeners.add(this);
		ggjt_back = (ImageView)findViewById(R.id.ggjt_back);
		ggjt_zy = (ImageView)findViewById(R.id.ggjt_zy);
		bus_smkkh = (EditText)findViewById(R.id.bus_smkkh);
		bus_smkkh2 = (TextView)findViewById(R.id.bus_smkkh2);
		bus_ret3 = (RelativeLayout)findViewById(R.id.bus_ret3);
		bus_pwd = (EditText)findViewById(R.id.bus_pwd);
		bus_cxbn = (Button)findViewById(R.id.bus_cxbn);
		ggjt_ln = (LinearLayout)findViewById(R.id.ggjt_ln);
		// Logged-in users get a tappable card-number text in place of the input field; other users
		// instead see the bus_ret3 row, which holds the password input.
		if(ConstantUtils.Islogin_flag){
			// The bound-card request starts before mHandler2 is assigned. This works because
			// onPostExecute runs on the main thread only after onCreate has returned.
			CardList();
			mHandler2 = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						bus_smkkh2.setText(defalutkh);
						break;
					default:
						break;
					}
				};
			};
			bus_smkkh2.setVisibility(View.VISIBLE);
			bus_smkkh.setVisibility(View.GONE);
		}else{
			bus_ret3.setVisibility(View.VISIBLE);
		}
		mHandler = new Handler();
		busjyjl_listview = (XListView) findViewById(R.id.busjyjl_listview);
		busjyjl_listview.setVisibility(View.GONE);
		listItems = new ArrayList<Map<String, Object>>();
		// Each row map supplies busjyju_time and busjyju_je, which are bound to the two text views
		// of the item layout.
		simpleAdapter = new SimpleAdapter(Kyy_Ggjt.this, listItems,
				R.layout.kyy_ggjt_xq_item, new String[] { "busjyju_time",
						"busjyju_je", }, new int[] { R.id.busjyju_time,
						R.id.busjyju_je, });
		busjyjl_listview.setPullRefreshEnable(false);
		busjyjl_listview.setPullLoadEnable(true);
		busjyjl_listview.setXListViewListener(this,10);
		busjyjl_listview.setAdapter(simpleAdapter);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ggjt_back:
					onBackPressed();
					break;
				case R.id.ggjt_zy:
					Intent intent1 = new Intent(Kyy_Ggjt.this,
							MainActivity.class);
					startActivity(intent1);
					break;
				case R.id.bus_smkkh2:
					showPopupWindowkh(v);
					break;
				case R.id.bus_cxbn:// 查询按钮
					ggjt_ln.setVisibility(View.GONE);
					busjyjl_listview.setVisibility(View.GONE);
					// Results are cleared and hidden before every new query, so rows from an
					// earlier card never mix with the new ones.
					listItems.clear();
					simpleAdapter.notifyDataSetChanged();
					if (ConstantUtils.Islogin_flag) {
						buskh = bus_smkkh2.getText().toString().trim();
					} else {
						buskh = bus_smkkh.getText().toString().trim();
						buspwd = bus_pwd.getText().toString().trim();
					}
					// The type code sent to getConsumeByType is fixed at "06" for every query from
					// this screen.
					jylx = "06";
					if (buskh.equals("")) {
						Toast.makeText(Kyy_Ggjt.this, "市民卡卡号不能为空", 2000).show();
						return;
					}
					if(!ConstantUtils.Islogin_flag){
						if (buspwd.equals("")) {
							Toast.makeText(Kyy_Ggjt.this, "服务密码不能为空", 2000).show();
							return;
						}
					}

					// A valid card number is the prefix 31048304 followed by exactly 11 digits, 19
					// characters in all; an 18-character entry fails the check and the input field
					// is emptied.
					if (!(buskh.matches("31048304[0-9]{11}"))
							&& !(buskh.equals(""))) {
						bus_smkkh.setText("");
						Toast.makeText(Kyy_Ggjt.this, "市民卡卡号格式不正确，请重新输入",Toast.LENGTH_SHORT).show();
						return;
					}
					if(!ConstantUtils.Islogin_flag){
						// The service password must be exactly six digits, so "12345" or "12a456"
						// is rejected and the field is cleared.
						if (!(buspwd.matches("[0-9]{6}")) && !(buspwd.equals(""))) {
							bus_pwd.setText("");
							Toast.makeText(Kyy_Ggjt.this, "服务密码格式不正确，请重新输入", 2000).show();
							return;
						}
					}
					hideKeyboard(v);
					// Logged-in users go straight to page 1. Other users first run checkCardExist,
					// which leads to checkSPwd and only then to the query.
					if (NTSMKApplication.mNetWorkState) {
						if(ConstantUtils.Islogin_flag){
							pageindex = "1";
							pagesize = "10";
							buscxtask = new getConsumeByType();
							buscxtask.execute();
						}else{
							cardExist = new checkCardExist();
							cardExist.execute();
						}
					} else {
						Toast.makeText(Kyy_Ggjt.this, "网络异常，请检查网络设置", 2000)
								.show();
					}
					break;
				default:
					break;
				}
			}
		};
		ggjt_back.setOnClickListener(listener);
		ggjt_zy.setOnClickListener(listener);
		bus_cxbn.setOnClickListener(listener);
		bus_smkkh2.setOnClickListener(listener);
	}
    
	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	private void showPopupWindowkh(View anchor) {//智能卡卡号
		view = ((LayoutInflater) this
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sexlist, null);
		listsex = (ListView) view.findViewById(R.id.listsex);
		SexAdapter1 groupAdapter = new SexAdapter1(this,alist);
		listsex.setAdapter(groupAdapter);// 绑定适配器
		// The popup takes the width of the card-number text so the dropdown lines up under it.
		int width = bus_smkkh2.getWidth();
        popupWindow = new PopupWindow(view, width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		// A focusable popup that allows outside touches and has a background drawable closes when
		// the user taps outside it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int xPos = manager.getDefaultDisplay().getWidth() / 2
               - popupWindow.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);
		popupWindow.showAsDropDown(anchor,  0, 0);
		listsex.setOnItemClickListener(new OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// The chosen number is written back to bus_smkkh2, which is where the query button
				// reads the card number from.
				String other = parent.getItemAtPosition(position).toString();
				bus_smkkh2.setText(other);
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
		});
	}
	private void BusDate() {// 个人交通网络请求
		getNews();
	}
	private void getNews() {
		buscxtask = new getConsumeByType();
		buscxtask.execute();
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		queryMoreNews();
		// The footer's loading state is reset after a fixed 2 seconds, whether or not the page
		// request has finished.
		mHandler.postDelayed(new Runnable() {

			@Override
            public void run() {
				onLoad();
			}
		}, 2000);
	}

	private void queryMoreNews() {
		// No new page is requested while one is still running, which keeps the same page from
		// being appended twice.
		if (buscxtask != null && buscxtask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		// With totalsize 25 and pagesize 10: after 10 rows pageindex becomes 10/10+1 = 2, after 20
		// rows it becomes 3, and at 25 rows the "no more data" toast is shown.
		if (Integer.parseInt(totalsize) == listItems.size()) {
			Toast.makeText(Kyy_Ggjt.this, "没有更多数据了", 2000).show();
		} else if ((Integer.parseInt(totalsize) - listItems.size()) < Integer
				.parseInt(pagesize)) {
			// Both branches compute the next page the same way from the number of rows already
			// loaded, using integer division.
			pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
			BusDate();
		} else if ((Integer.parseInt(totalsize) - listItems.size()) >= Integer
				.parseInt(pagesize)) {
			pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
			BusDate();

		}
	}

	protected void onLoad() {
		busjyjl_listview.stopRefresh();
		busjyjl_listview.stopLoadMore();
	}

	private void CardList(){
		getBindCardList BindCardList = new getBindCardList();
		BindCardList.execute();
	}
	public class checkSPwd extends AsyncTask<String, Void, Boolean> {
		String params = "", resultString = "", methodName = "";
		String returnCode = "";
		/**
		 * The password is captured when the task is constructed, so it must be set before `new
		 * checkSPwd()` runs.
		 */
		String spwd = buspwd;
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_Ggjt.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog cancels the stored cp task, not necessarily the task
					// that showed the dialog.
					cp.cancel(true);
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
				 Log.d("msg", ">>>>>>>>>>>" + buskh);
				methodName = "checkSPwd";
				resultString = CallService.chargeService3(methodName, buskh,
						spwd);
				Log.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);
				System.out.println("----->" + resultString);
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
					Log.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					System.out.println("返回码：" + returnCode);
					if (returnCode.equals("0")) {// 失败
						cusproDialog.dismiss();
						Toast.makeText(Kyy_Ggjt.this, "验证失败", 2000).show();
					}else if (returnCode.equals("1")) { //验证成功
						buscxtask = new getConsumeByType();
						buscxtask.execute();
					}else if (returnCode.equals("2")) { //密码错误
						cusproDialog.dismiss();
						Toast.makeText(Kyy_Ggjt.this, "服务密码不正确", 2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					cusproDialog.dismiss();
					Toast.makeText(Kyy_Ggjt.this, "验证失败", 2000).show();
				}
			} else {
				cusproDialog.dismiss();
				Toast.makeText(Kyy_Ggjt.this, "网络异常，请检查网络设置", 2000).show();
			}
		}
	}
	public class checkCardExist extends AsyncTask<String, Void, Boolean> {
		String params = "", resultString = "", methodName = "";
		/**
		 * The card number is read from the input field on the UI thread when the task is
		 * constructed, not when it runs in the background.
		 */
		String kh = bus_smkkh.getText().toString().trim();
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
					System.out.println("BDSMK验证resultString" + resultString);
					String rescode = job.getString("rescode");
					// Page 1 and size 10 are set here because this path reaches getConsumeByType
					// through checkSPwd, not through the query button.
					if (rescode.equals("1")) {// 查询成功
						pageindex = "1";
						pagesize = "10";
						cp = new checkSPwd();
						cp.execute();
					} else if (rescode.equals("3")) {
						CustomDialog_Jckh.Builder customBuilder = new CustomDialog_Jckh.Builder(
								Kyy_Ggjt.this);
						customBuilder.setMessage("该卡还未绑定，是否先注册登录后，进行卡绑定再查询？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												Intent intent = new Intent(Kyy_Ggjt.this,Dl.class);
												startActivity(intent);
												arg0.dismiss();
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												arg0.cancel();
											}
										}).create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				Toast.makeText(Kyy_Ggjt.this, "出现异常", 2000).show();
			}
		}
	}
	public class getBindCardList extends AsyncTask<String, Void, Boolean> {
		String params = "", resultString = "", methodName = "";
		/**
		 * The credentials are copied from ConstantUtils when the task is created and sent together
		 * to CardService1.
		 */
		String idcard = ConstantUtils.IDCARD;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
        @Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "getBindCardList";
				resultString = CallService.CardService1(methodName,idcard,uuid,ticket);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

        @Override
		protected void onPostExecute(Boolean result) {
			if(result){
				try {
				JSONObject job = new JSONObject(resultString);
				String rescode = job.getString("rescode");
				if (rescode.equals("1")) {// 查询成功
					// cardList is read as a string and parsed a second time as a JSON array.
					JSONArray array  = new JSONArray(job.getString("cardList"));
					System.out.println("返回list："+array);
					// If the first element is missing or null, a dialog offers to open Bdsmk or,
					// on "否", the Kyy screen.
					if(array.isNull(0)){
						Dialog dlg = new CustomDialog_IsOr.Builder(Kyy_Ggjt.this)
								.setMessage("您未绑卡，是否现在去绑卡？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												Intent intent = new Intent(Kyy_Ggjt.this,Bdsmk.class);
												startActivity(intent);
												arg0.dismiss();
											}
										}).setNegativeButton("否",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												Intent intent = new Intent(Kyy_Ggjt.this,Kyy.class);
												startActivity(intent);
											}
										})
								.create();
						dlg.setCanceledOnTouchOutside(false);
						dlg.show();
					}
					// The first card becomes the default shown in the text field, and every card
					// number is added to the dropdown list.
					defalutkh = array.getJSONObject(0).getString("smkh");
					for (int i = 0; i < array.length(); i++) {
						alist.add(array.getJSONObject(i).getString("smkh"));
					}
					// The text is updated through mHandler2, which sets bus_smkkh2 to defalutkh on
					// message 1.
					mHandler2.sendEmptyMessage(1);
					} else if (rescode.equals("0")) {
						Toast.makeText(Kyy_Ggjt.this, "查询失败", 2000).show();
					} else if (rescode.equals("4")) {
						Toast.makeText(Kyy_Ggjt.this, "您的账号已在异地登录", 2000).show();
					}
					} catch (Exception e) {
						e.printStackTrace();
						}
			}
		}
	}
	public class getConsumeByType extends AsyncTask<String, Void, Boolean> {
		String params = "", resultString = "", methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		/**
		 * hydm is always sent as "00", alongside the fixed type code and the current page.
		 */
		String hydm = "00";
		private String showStr = "查询中...";

		@Override
        protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Kyy_Ggjt.this, showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					buscxtask.cancel(true);
				}
			});
			// The progress dialog appears only for page 1, so later pages load without blocking
			// the screen.
			if (!cusproDialog.isShowing() && pageindex.equals("1")) {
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
				methodName = "getConsumeByType";
				resultString = CallService.busService2(methodName, buskh,
						jylx,hydm,pageindex, pagesize);
				Log.d("msg", ">>>>>>>>>>>The return result is :"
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
					Log.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					String returnCode = job.getString("rescode");
					System.out.println("返回码：" + returnCode);
					if (returnCode.equals("1")) {// 查询成功
						totalsize = job.getString("totalSize");
						System.out.println("返回totalsize："+totalsize);
						JSONArray array = new JSONArray(job.getString("dataList"));
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toast.makeText(Kyy_Ggjt.this, "查询失败", 2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Kyy_Ggjt.this, "网络异常，请检查网络设置", 2000).show();
				}
			}
			// The dialog is dismissed after every outcome, including failures, and this also
			// closes the dialog left open by checkSPwd.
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
		 * Converts each dataList entry into a row map: jyrq and jysj joined by a space, and jyje
		 * formatted to two decimals, so "3" becomes "3.00" and "1.5" becomes "1.50".
		 */
		private void reflashView(JSONArray job) {
			try {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					String jyje = job.getJSONObject(i).getString("jyje");
					String jyrq = job.getJSONObject(i).getString("jyrq");
					String jysj = job.getJSONObject(i).getString("jysj");
					item.put("busjyju_time", jyrq + " " + jysj);
					item.put("busjyju_je",
							new Formatter().format("%.2f",
									Double.parseDouble(jyje)).toString());
					list.add(item);
				}
				// Page 1 replaces the existing rows; any later page is appended after them.
				if (pageindex.equals("1")) {
					listItems.clear();
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				} else {
					for (int i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				}

				simpleAdapter.notifyDataSetChanged();
				// If there are no rows, a toast is shown and the list stays hidden, since the
				// query button already hid it.
				if (listItems.size() == 0) {
					Toast.makeText(Kyy_Ggjt.this, "当前没有乘车记录", 2000).show();
				} else {
					ggjt_ln.setVisibility(View.VISIBLE);// 列表
					busjyjl_listview.setVisibility(View.VISIBLE);
					busjyjl_listview.setFooterDividersEnabled(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (buscxtask != null
					&& buscxtask.getStatus() == AsyncTask.Status.RUNNING) {
				buscxtask.cancel(true);
				}
			if (cp != null
					&& cp.getStatus() == AsyncTask.Status.RUNNING) {
				cp.cancel(true);
				}
			if (cusproDialog != null) {
				if (cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							}
					}
				}
			Toast.makeText(Kyy_Ggjt.this, "网络异常，请检查网络设置", 2000).show();
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}
}
