/*
 * Looks up public-bike borrow and return records for a citizen card and shows them in a paged
 * list. A logged-in user picks one of their bound cards and the query runs at once. Otherwise the
 * entered card number and six-digit service password pass through checkCardExist, then checkSPwd,
 * and only then getConsumeByType. These tasks share one progress dialog and the paging strings
 * pageindex, pagesize and totalsize. Load-more on the list works out the next page from how many
 * rows are already held.
 */
package com.ralsalia.ntsmk.kfw.inquiry.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomDialog_Jckh;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.XListView;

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

public class KYY_GgzxcMain extends BaseActivity implements
		XListView.IXListViewListener, NetworkListener.EventHandler {
	/**
	 * Card numbers from the bound-card list, in the order the service returned them; the
	 * card-picker popup displays them.
	 */
	ArrayList<String> alist = new ArrayList<String>();// 市民卡卡号
	// 公共自行车
	private XListView bikejyjl_listview;  //查询公共自行车借还信息列表
	/**
	 * Binds listItems to the row layout, so any change to listItems must be followed by
	 * notifyDataSetChanged.
	 */
	SimpleAdapter simpleAdapter;
	/**
	 * Posts the delayed onLoad that stops the list's load-more indicator.
	 */
	private Handler mHandler;
	TextView xflx;
	/**
	 * Created on first use and then reused by checkSPwd and getConsumeByType, so one query chain
	 * keeps one dialog on screen.
	 */
	private CustomProgressDialog cusproDialog;

	/**
	 * Kept so the dialog's cancel listener and onNetChange can cancel the password check while it
	 * runs.
	 */
	checkSPwd cp;

	/**
	 * Paging values are held as strings: pageindex is 1-based, pagesize is set to "10" before each
	 * new query, and totalsize comes from the last successful response.
	 */
	String pageindex, pagesize, totalsize; // 分页

	private checkCardExist cardExist;

	/**
	 * Only created when logged in; it copies defalutkh into the card field once the bound-card
	 * list arrives.
	 */
	private Handler mHandler2;
	String defalutkh; // 默认卡号

	Calendar calendar, calendar1;
	Date date, date1, date2;
	List<String> groups;
	int nowday, nowmonth, nowyear;
	String qsrq, jzrq;

	// View
	View view, view1, view2;
	ListView listsex;
	ImageView bike_back, bike_zy; // 返回键，主页
	RelativeLayout bike_ret3;
	EditText bike_smkkh, bike_pwd; // 市民卡卡号，服务密码
	TextView bike_smkkh2;
	TextView bike_jzrq, bike_qsrq, bike_zhi, bike_cc;
	TextView bike_xflx; // 消费类型
	Button bike_cxbn; // 查询按钮
	LinearLayout bike_xzjylx; // 选择交易类型
	TextView bikeyjl_date, bikeyjl_date1;
	PopupWindow popupWindow;
	LinearLayout ggzxc_ln;

	// 为按钮绑定一个点击事件处理
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.kyy_zxcback1:
				onBackPressed();
				break;
			case R.id.kyy_zxcmune1:
				Intent ggzxc1 = new Intent(KYY_GgzxcMain.this,
						MainActivity.class);
				startActivity(ggzxc1);
				break;
			case R.id.bike_smkkh2:
				showPopupWindowkh(v);
				break;
			case R.id.bike_cxbn:
				// Hides and empties the previous results before a new query, so a failed query
				// leaves no stale rows on screen.
				ggzxc_ln.setVisibility(View.GONE);
				bikejyjl_listview.setVisibility(View.GONE);
				listItems.clear();
				simpleAdapter.notifyDataSetChanged();
				// A logged-in user's card comes from the picker and needs no password; otherwise
				// both come from the text inputs.
				if (ConstantUtils.Islogin_flag) {
					bikekh = bike_smkkh2.getText().toString().trim();
				} else {
					bikekh = bike_smkkh.getText().toString().trim();
					bikepwd = bike_pwd.getText().toString().trim();
				}
				// Transaction type code sent with every getConsumeByType call, including later
				// pages.
				jylx = "06";
				if (bikekh.equals("")) {
					Toast.makeText(KYY_GgzxcMain.this, "市民卡卡号不能为空", 2000)
							.show();
				} else {
					// The password is required only when not logged in.
					if (ConstantUtils.Islogin_flag) {
					} else {
						if (bikepwd.equals("")) {
							Toast.makeText(KYY_GgzxcMain.this, "服务密码不能为空",
									2000).show();
							return;
						}
					}

					// The card number must match the fixed prefix in the pattern followed by
					// exactly 11 digits, 19 digits in all; anything else clears the input.
					if (bikekh.matches("31048304[0-9]{11}") || bikekh.equals("")) {
						if (ConstantUtils.Islogin_flag) {
						} else {
							// The service password must be exactly six digits, e.g. "123456"
							// passes and "12345" clears the field.
							if (bikepwd.equals("") || bikepwd.matches("[0-9]{6}")) {
							} else {
								bike_pwd.setText("");
								Toast.makeText(KYY_GgzxcMain.this,
										"服务密码格式不正确，请重新输入", 2000).show();
								return;
							}
						}

						hideKeyboard(v);
						// Relies on the application-wide network flag, which onNetChange sets to
						// false on disconnect.
						if (NTSMKApplication.mNetWorkState) {
							// Logged-in queries skip card and password checks and start at page 1
							// with 10 rows per page.
							if (ConstantUtils.Islogin_flag) {
								pageindex = "1";
								pagesize = "10";
								bikecxtask = new getConsumeByType();
								bikecxtask.execute();
							} else {
								// A new task per click, because an AsyncTask can execute only
								// once.
								cardExist = new checkCardExist();
								cardExist.execute();
							}

						} else {
							 Toast.makeText(KYY_GgzxcMain.this,
							 "网络异常，请检查网络设置", 2000).show();
						}
					} else {
						bike_smkkh.setText("");
						Toast.makeText(KYY_GgzxcMain.this, "市民卡卡号格式不正确，请重新输入！", 0)
								.show();
					}

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * First step of the anonymous query: asks the service whether the entered card exists, and on
	 * success chains into the password check.
	 */
	public class checkCardExist extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Read from the input when the task is constructed, that is, on the click that starts it.
		 */
		String kh = bike_smkkh.getText().toString().trim();

		@Override
		protected Boolean doInBackground(String... params) {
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
					// Resets paging to the first page before the password check, so the query that
					// follows replaces rather than appends.
					if (rescode.equals("1")) {
						pageindex = "1";
						pagesize = "10";
						cp = new checkSPwd();
						cp.execute();

					} else if (rescode.equals("3")) {
						new CustomDialog_Jckh.Builder(KYY_GgzxcMain.this)
								.setMessage("该卡还未绑定，是否先注册登录后，进行卡绑定再查询？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														KYY_GgzxcMain.this,
														Dl.class);
												startActivity(intent);
												dialog.dismiss();
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).create().show();
					} else {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Reached when the service call threw in the background.
				Toast.makeText(KYY_GgzxcMain.this, "出现异常", 2000).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_ggzxc);
		// Registers for network changes; onDestroy removes it, so the listener list does not keep
		// a finished activity.
		NetworkListener.mListeners.add(this);
		bike_back = (ImageView) findViewById(R.id.kyy_zxcback1);
		bike_zy = (ImageView) findViewById(R.id.kyy_zxcmune1);
		bike_ret3 = (RelativeLayout) findViewById(R.id.bike_ret3);
		bike_smkkh = (EditText) findViewById(R.id.bike_smkkh);
		bike_smkkh2 = (TextView) findViewById(R.id.bike_smkkh2);
		bike_pwd = (EditText) findViewById(R.id.bike_pwd);
		bike_cxbn = (Button) findViewById(R.id.bike_cxbn);
		ggzxc_ln = (LinearLayout) findViewById(R.id.ggzxc_ln);

		// Starts loading the bound cards before mHandler2 exists; this is fine because the task's
		// onPostExecute runs on the main thread only after onCreate returns.
		if (ConstantUtils.Islogin_flag) {
			CardList();

			mHandler2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						bike_smkkh2.setText(defalutkh);

					default:
						break;
					}

				}
			};
			// Logged-in users see the picker text view in place of the editable card field.
			bike_smkkh2.setVisibility(View.VISIBLE);
			bike_smkkh.setVisibility(View.GONE);
		} else {
			bike_ret3.setVisibility(View.VISIBLE);
		}

		// 查询
		mHandler = new Handler();
		bikejyjl_listview = (XListView) findViewById(R.id.bikejyjl_listview);
		bikejyjl_listview.setVisibility(View.GONE);
		listItems = new ArrayList<Map<String, Object>>();
		// Each row map needs the keys "bikejyju_time" and "bikejyju_je", which reflashView fills.
		simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.kyy_ggjt_xq_item, new String[] { "bikejyju_time",
						"bikejyju_je" }, new int[] { R.id.busjyju_time,
						R.id.busjyju_je });
		// Only load-more is enabled; onRefresh is therefore left empty.
		bikejyjl_listview.setPullRefreshEnable(false);
		bikejyjl_listview.setPullLoadEnable(true);
		bikejyjl_listview.setXListViewListener(this, 10);
		bikejyjl_listview.setAdapter(simpleAdapter);

		bike_back.setOnClickListener(listener);
		bike_zy.setOnClickListener(listener);
		bike_cxbn.setOnClickListener(listener);
		bike_smkkh2.setOnClickListener(listener);

	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown, matching the add in onCreate.
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	// 弹出框初始化
	private void showPopupWindowkh(View anchor) {

		// Builds a new popup on each tap, listing alist under the card field and matching its
		// width.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.sexlist, null);
		listsex = (ListView) view.findViewById(R.id.listsex);
		SexAdapter1 groupAdapter = new SexAdapter1(KYY_GgzxcMain.this, alist);
		listsex.setAdapter(groupAdapter);
		int weith = bike_smkkh2.getWidth();
		// 实例化一个PopupWindow
		popupWindow = new PopupWindow(view, weith,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置背景后，点击外部或按返回键可使其消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 计算水平居中时的横坐标
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		// The centred x position is only logged; the popup is placed directly under the anchor
		// instead.
		Log.i("coder", "xPos:" + xPos);
		// 设置位置
		popupWindow.showAsDropDown(anchor, 0, 0);
		// 实现listview的选中效果
		listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Writes the chosen card into the field that the query button later reads.
				String other = parent.getItemAtPosition(position).toString();
				bike_smkkh2.setText(other);

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Runs the record query with whatever pageindex queryMoreNews has just set.
	 */
	private void BusDate() {
		getNews();
	}

	/**
	 * Fetches the logged-in user's bound cards, fills alist for the picker, and sets the first
	 * card as the default.
	 */
	public class getBindCardList extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * Session values are captured when the task is constructed in onCreate.
		 */
		String idcard = ConstantUtils.IDCARD;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				methodName = "getBindCardList";
				resultString = CallService.CardService1(methodName, idcard,
						uuid, ticket);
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
					String rescode = job.getString("rescode");
					if (rescode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("cardList"));
						System.out.println("返回list：" + array);
						// An empty card list opens a dialog offering to bind a card (Bdsmk) or go
						// to the Kyy screen; touching outside does not dismiss it.
						if (array.isNull(0)) {
							Dialog dlg = new CustomDialog_IsOr.Builder(
									KYY_GgzxcMain.this)
									.setMessage("您未绑卡，是否现在去绑卡？")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															KYY_GgzxcMain.this,
															Bdsmk.class);
													startActivity(intent);
													dialog.dismiss();
												}
											})
									.setNegativeButton(
											"否",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															KYY_GgzxcMain.this,
															Kyy.class);
													startActivity(intent);

												}
											}).create();
							dlg.setCanceledOnTouchOutside(false);
							dlg.show();
						}
						// The first returned card becomes the default shown in the picker field.
						defalutkh = array.getJSONObject(0).getString("smkh");
						for (int i = 0; i < array.length(); i++) {
							alist.add(array.getJSONObject(i).getString("smkh"));
						}
						// Hands off to mHandler2, which puts defalutkh into the picker field.
						mHandler2.sendEmptyMessage(1);
					} else if (rescode.equals("0")) {
						Toast.makeText(KYY_GgzxcMain.this, "查询失败", 2000).show();
					} else if (rescode.equals("4")) {
						Toast.makeText(KYY_GgzxcMain.this, "您的账号已在异地登录",
								2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Rows currently shown; queryMoreNews compares its size with totalsize to decide on more
	 * pages.
	 */
	List<Map<String, Object>> listItems;// 借还记录

	String bikekh, bikepwd, bikesmkkh;// 市民卡卡号、服务密码、卡号
	String jylx;

	/**
	 * Always points at the most recent record query, so cancelling through this field reaches the
	 * running one.
	 */
	getConsumeByType bikecxtask;

	private void getNews() {

		bikecxtask = new getConsumeByType();
		bikecxtask.execute();
	}

	/**
	 * 公共自行车查询借还信息
	 */
	public class getConsumeByType extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;
		private String showStr = "查询中...";
		/**
		 * Fixed code sent with every record request.
		 */
		String hydm = "07";

		/**
		 * Shows the progress dialog only for page 1, so load-more pages fetch without covering the
		 * list.
		 */
		@Override
		protected void onPreExecute() {
			// When checkSPwd has already shown this dialog, the isShowing check below leaves it as
			// it is and this task dismisses it when done.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(KYY_GgzxcMain.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels whichever query task the field holds at that moment.
					bikecxtask.cancel(true);
				}
			});

			if (cusproDialog != null && !cusproDialog.isShowing()) {
				if (pageindex.equals("1")) {
					try {
						cusproDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				methodName = "getConsumeByType";
				// Reads card, type and paging from the activity's fields at run time, so they must
				// be set before execute.
				resultString = CallService.busService2(methodName, bikekh, jylx,
						hydm, pageindex, pagesize);
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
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

					// Code "1" carries both the total record count for paging and the rows of this
					// page.
					if (returnCode.equals("1")) {
						totalsize = job.getString("totalSize");
						System.out.println("返回totalsize：" + totalsize);
						JSONArray array = new JSONArray(job.getString("dataList"));
						reflashView(array);
					} else if (returnCode.equals("0")) {
						Toast.makeText(KYY_GgzxcMain.this, "查询失败", 2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(KYY_GgzxcMain.this, "网络异常，请检查网络设置",
							2000).show();
				}
			}

			// Dismissed whether the request succeeded or not.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Turns each record into a row map; page 1 replaces listItems, later pages append to it.
		 */
		private void reflashView(JSONArray job) {
			try {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				int i;
				for (i = 0; i < job.length(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();

					String jyje = job.getJSONObject(i).getString("jyje");
					String jyrq = job.getJSONObject(i).getString("jyrq");
					String jysj = job.getJSONObject(i).getString("jysj");
					// Date and time are joined with a space to form the row's time text.
					item.put("bikejyju_time", jyrq + " " + jysj);
					// Amounts are shown with two decimals, e.g. "3" becomes "3.00" and "1.5"
					// becomes "1.50".
					item.put("bikejyju_je", new Formatter().format("%.2f",
							Double.parseDouble(jyje)).toString());
					list.add(item);
				}
				// Clearing on page 1 stops a new query from mixing with the previous card's rows.
				if (pageindex.equals("1")) {
					listItems.clear();
					for (i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				} else {
					for (i = 0; i < list.size(); i++) {
						listItems.add(list.get(i));
					}
				}
				simpleAdapter.notifyDataSetChanged();
				// Shows the results area only when at least one row is held, and otherwise tells
				// the user there are no records.
				if (listItems.size() == 0) {
					Toast.makeText(KYY_GgzxcMain.this, "当前没有借还记录", 2000).show();
				} else {
					ggzxc_ln.setVisibility(View.VISIBLE);
					bikejyjl_listview.setVisibility(View.VISIBLE);
					bikejyjl_listview.setFooterDividersEnabled(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Starts the next-page query and stops the load-more indicator 2000 ms later, whether or not
	 * the request has finished.
	 */
	@Override
	public void onLoadMore() {
		queryMoreNews();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Works out the next page from rows held: with totalsize 25 and 20 rows held, 25-20=5 and
	 * pageindex becomes 20/10+1=3. With 10 rows held it becomes 2.
	 */
	private void queryMoreNews() {
		// When every record is already shown, no request is made.
		if (Integer.parseInt(totalsize) == listItems.size()) {
			Toast.makeText(KYY_GgzxcMain.this, "没有更多数据了", 2000).show();
		} else {
			if (Integer.parseInt(totalsize) - listItems.size() < Integer
					.parseInt(pagesize)) {
				// Integer division gives the count of full pages already held.
				pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);
				BusDate();

			} else if (Integer.parseInt(totalsize) - listItems.size() >= Integer
					.parseInt(pagesize)) {
				pageindex = Integer.toString(listItems.size() / Integer.parseInt(pagesize) + 1);

				BusDate();
			}
		}
	}

	/**
	 * Stops both the refresh and load-more indicators on the list.
	 */
	protected void onLoad() {
		bikejyjl_listview.stopRefresh();
		bikejyjl_listview.stopLoadMore();
	}

	/**
	 * Starts the bound-card request; its result arrives through getBindCardList.onPostExecute.
	 */
	private void CardList() {
		getBindCardList BindCardList = new getBindCardList();
		BindCardList.execute();
	}

	/**
	 * On disconnect, clears the global network flag, cancels any running password check or record
	 * query, and closes the shared dialog.
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {

		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (cp != null) {
				if (cp.getStatus() == AsyncTask.Status.RUNNING) {
					cp.cancel(true);
				}
			}

			if (bikecxtask != null) {
				if (bikecxtask.getStatus() == AsyncTask.Status.RUNNING) {
					bikecxtask.cancel(true);
				}
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(KYY_GgzxcMain.this, "网络异常，请检查网络设置", 2000).show();
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	/* 密码验证 */
	public class checkSPwd extends AsyncTask<String, Void, Boolean> {
		/**
		 * Second step of the anonymous query: checks the service password and, on success, starts
		 * the record query.
		 */
		String params = "";
		String methodName = "";
		String returnCode = "";
		/**
		 * Captures the password when the task is constructed in checkCardExist.onPostExecute.
		 */
		String spwd = bikepwd;
		String resultString = "";
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(KYY_GgzxcMain.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cp.cancel(true);
				}
			});
			// Unlike the record query, it shows the dialog whatever the page index.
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
				Log.d("msg", ">>>>>>>>>>>" + bikekh);
				methodName = "checkSPwd";
				// Sends the card number from the activity field, read at run time, with the
				// captured password.
				resultString = CallService.chargeService3(methodName, bikekh,
						spwd);
				Log.d("msg", ">>>>>>>>>>>The return result is :" + resultString);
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
					// Codes "0" (check failed) and "2" (wrong password) show a message and close
					// the dialog; any other unknown code closes it without a message.
					if (returnCode.equals("0")) {
						Toast.makeText(KYY_GgzxcMain.this, "验证失败", 2000).show();
						cusproDialog.dismiss();
					} else if (returnCode.equals("1")) {
						bikecxtask = new getConsumeByType();
						bikecxtask.execute();
					} else if (returnCode.equals("2")) {
						Toast.makeText(KYY_GgzxcMain.this, "服务密码不正确", 2000)
								.show();
						cusproDialog.dismiss();
					} else {
						cusproDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					cusproDialog.dismiss();
				}
			} else {
				// Reached when the password request threw in the background.
				Toast.makeText(KYY_GgzxcMain.this, "网络异常，请检查网络设置", 2000).show();
				cusproDialog.dismiss();
			}
		}
	}

}
