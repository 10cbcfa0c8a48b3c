/*
 * Runs the first step of a card application: it loads the selectable ID types from a service,
 * checks the name and ID number the user enters, then asks the service about this person's
 * application and opens the next screen that matches the reply. Three AsyncTask subclasses make
 * the network calls and share the activity's fields. getIDType fills the parallel groups and list,
 * CardSqQuery sends the chosen typeid with the number and name, and on reply code "01"
 * getSmkxxbdmdmyzjhmhm fetches stored details and forwards them. One progress dialog covers
 * CardSqQuery and, when chained, the follow-up task. NetworkListener callbacks cancel both query
 * tasks when the network drops, or reload the type list when it returns.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.ksq.activity.Ksq_1;
import com.ralsalia.ntsmk.Kyy.ksq.adapter.SexAdapter;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.IdCardValidationUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;
import com.ralsalia.ntsmk.view.ImageFileCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

public class Ksq extends BaseActivity implements View.OnClickListener, NetworkListener.EventHandler {

	private TextView ksq_zhengjian;
	private EditText nameedi;
	private EditText zjnum;
	private RelativeLayout re2;
	private Button ksq_nextbn;
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private String yhxm;
	/**
	 * zjlx holds the type name shown in ksq_zhengjian, while zj holds the matching typeid from
	 * list; the typeid is what goes to the service and into the next screen's intent.
	 */
	private String zj, zjlx, zjhm;
	private PopupWindow popupWindow;
	private ListView listsex;
	private SexAdapter groupAdapter;
	private View view;
	/**
	 * groups (type names) and list (typeids) are parallel: index i in one always belongs to index
	 * i in the other, because getIDType clears and fills them together and the popup reads both at
	 * the clicked position.
	 */
	private List<String> groups = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();
	/**
	 * Holds the latest query task so the dialog's cancel listener and onNetChange can cancel it;
	 * each click on the next button replaces it with a new instance.
	 */
	private CardSqQuery CardSqQuery;
	private String xbdm;
	private String mzdm;
	private String gj;
	private String csrq;
	private String zjyxqks;
	private String zjyxqjs;
	private String lxdh;
	private String sjhm;
	// 单位
	private String dwmc;
	private String hjdz;
	private String jzdz;
	private String txdz;
	private String img;
	private String khyh;
	// 申请单位的简称
	private String sqdwjc;
	private String fwxq;
	private String wdmc;
	private getSmkxxbdmdmyzjhmhm getSmkxxbdmdmyzjhmhm;
	/**
	 * Created lazily on the first CardSqQuery and then reused; dismissdialog, both tasks and
	 * onNetChange all act on this single instance.
	 */
	private CustomProgressDialog cusproDialog;

	private String img1;
	private String img2;
	private String khyhname;
	private String xieyiname;
	private String contentid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksq);
		LinearLayout R1 = (LinearLayout) findViewById(R.id.R1);
		R1.setOnTouchListener(this);
		initView();
		// Registration here is paired with removal in onDestroy, so a finished activity no longer
		// gets network callbacks.
		NetworkListener.mListeners.add(this);
		// 获取数据字典的请求操作
		getidtype = new getIDType();
		// Runs on the thread pool, so it can overlap with a later CardSqQuery instead of queuing
		// behind it.
		getidtype.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	private void initView() {
		ksq_zhengjian = (TextView) findViewById(R.id.ksq_zhengjian);
		re2 = (RelativeLayout) findViewById(R.id.re2);
		ksq_nextbn = (Button) findViewById(R.id.ksq_nextbn);
		nameedi = (EditText) findViewById(R.id.ksq_name);
		zjnum = (EditText) findViewById(R.id.ksq_zjnum);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("卡申请");

		ntsmk_back.setOnClickListener(this);
		ksq_nextbn.setOnClickListener(this);
		ksq_zhengjian.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ksq_zhengjian:// 选择证件类型
			showPopupWindow(re2);
			break;
		case R.id.ksq_nextbn:// 点击下一步
			// 姓名不能为空
			yhxm = nameedi.getText().toString();
			zjhm = zjnum.getText().toString();
			zjlx = ksq_zhengjian.getText().toString();
			// Checks run in order name, type, number, and only the first empty field is reported.
			if (TextUtils.isEmpty(yhxm)) {
				Toastutil.makeText(Ksq.this, "用户姓名不能为空");
			} else if (TextUtils.isEmpty(zjlx)) {
				Toastutil.makeText(Ksq.this, "证件类型不能为空");
			} else if (TextUtils.isEmpty(zjhm)) {
				Toastutil.makeText(Ksq.this, "证件号码不能为空");
			} else {
				// 姓名的判断是否匹配
				if (!yhxm.equals("")) {
					// 姓名的格式匹配
					boolean isTrue = isName(yhxm);
					// 不匹配的情况
					if (isTrue == false) {
						nameedi.setText("");
						Toastutil.makeText(Ksq.this, "姓名为2-5个汉字，请重新输入");
						return;
					} else {
						// The branch depends on the label's visible text: only the type named
						// exactly 身份证 gets the checksum and age checks, and every other type gets
						// the letters-and-digits check only.
						if (zjlx.equals("身份证")) {
							if (zjlx.equals("身份证")) {
								// 身份证：校验号码格式，并判断是否满16周岁
								try {
									// IDCardValidate returns its verdict as a String, so only the
									// exact text "true" passes.
									if (IdCardValidationUtils.IDCardValidate(zjhm).equals("true")) {
										boolean isSixt = ifSixteen(zjhm);
										if (isSixt == false) {
											Toastutil.makeText(Ksq.this, "未满16周岁");
										} else {
											// 身份证大于等于16岁，能申请
											if (NTSMKApplication.mNetWorkState) {
												// 卡申请查询
												CardSqQuery = new CardSqQuery();
												// The query starts only if the shared
												// NTSMKApplication flag says the network is up;
												// onNetChange clears that flag on disconnect.
												CardSqQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
											} else {
												Toastutil.makeText(Ksq.this, "网络异常，请检查网络设置");
											}

										}
										LogUtil.i("ifSixteen:", ifSixteen(zjhm)+"");
									} else {
										zjnum.setText("");
										Toastutil.makeText(Ksq.this, "身份证格式不正确，请重新输入");
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (ParseException e) {
									e.printStackTrace();
								} catch (java.text.ParseException e) {
									e.printStackTrace();
								}
							}
						} else {
							// 不是身份证，就是其它证件类型，判断是不是数字加字母
							boolean issz = issz(zjhm);
							if (issz == false) {
								zjnum.setText("");
								Toastutil.makeText(Ksq.this, "证件号码格式不正确，请重新输入");
							} else {
								// 不是身份证的要判断，是不是字母加数字，判断是否正确然后跳转
								if (issz(zjhm) == true) {
									if (NTSMKApplication.mNetWorkState) {
										// 卡申请查询
										CardSqQuery = new CardSqQuery();
										CardSqQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
									} else {
										Toastutil.makeText(Ksq.this, "网络异常，请检查网络设置");
									}
								}
							}
						}
					}
				}
			}
			break;
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	// 判断姓名的格式
	private boolean isName(String yhxm) {
		// The class covers the common CJK ideograph range U+4E00 to U+9FA5, so a name needs two to
		// five such characters and nothing else; "张三" passes, while "张 三" or a Latin name fails.
		String format = "[\u4e00-\u9fa5]{2,5}"; // 汉字2-5位
		return yhxm.matches(format);
	}

	// 判断是不是大于等于16岁
	public static boolean ifSixteen(String IDStr) throws ParseException {
		boolean flag = false;
		int lastyear;
		String months = "";

		// Characters 7–10 are read as the birth year and characters 11–14 as month and day. For
		// example, if those are "2008" and "0709", the parsed date is 20240709 (midnight, July 9,
		// 2024), and the result is true only once the current time is after it.
		int years = Integer.parseInt(IDStr.substring(6, 10));
		months = IDStr.substring(10, 14);
		// 出生年份加16年
		int sixeenyears = years + 16;
		lastyear = Integer.valueOf(sixeenyears);
		String lastyears = String.valueOf(lastyear);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		java.util.Date shijian = null;
		try {
			shijian = sdf.parse(lastyears + months);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		Date now = new Date();

		if (now.after(shijian)) {
			flag = true;
		}

		return flag;
	}

	// 判断证件号是不是字母加数字，最多20位
	private boolean issz(String zjhm) {
		// Accepts up to 20 ASCII letters and digits: "AB123456" passes, while "AB-123" or a
		// 21-character number fails. An empty value also matches, but onClick has already rejected
		// empty input before this is called.
		String sz = "([0-9A-Za-z]{0,20})";
		return zjhm.matches(sz);
	}

	// 选择证件类型的弹窗
	private void showPopupWindow(View anchor) {
		// A new view, adapter and PopupWindow are built on every tap, so the list always reflects
		// the current groups.
		view = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ksq_list, null);
		listsex = (ListView) view.findViewById(R.id.listsex1);
		groupAdapter = new SexAdapter(Ksq.this, groups);
		listsex.setAdapter(groupAdapter);
		int width = re2.getWidth();

		// The popup's width follows re2 and its height is fixed at 200 pixels.
		popupWindow = new PopupWindow(view, width, 200);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 这样设置才能监听到外部的点击事件
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// showAsDropDown 就是在指定控件下方
		popupWindow.showAsDropDown(re2);

		// The clicked position indexes both parallel lists, which keeps the displayed name and the
		// typeid sent later in step.
		listsex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				zjlx = groups.get(position).toString();
				zj = list.get(position).toString();
				LogUtil.i("选择的证件类型是：", zjlx);
				LogUtil.i("选择的typeid是：", zj);
				ksq_zhengjian.setText(zjlx);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	// 查询已有的市民卡信息
	private void getSmkxxbdmdmyzjhmhm() {
		getSmkxxbdmdmyzjhmhm = new getSmkxxbdmdmyzjhmhm();
		getSmkxxbdmdmyzjhmhm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	// 获取数据字典的TypeId和TypeName
	private getIDType getidtype;

	/**
	 * Loads the ID types. Reply code "1" rebuilds groups and list from entries whose status is
	 * "01", code "0" or "2" only shows a toast, and any other code changes nothing.
	 */
	public class getIDType extends AsyncTask<String, Void, Boolean> {
		String params = "", methodName = "", resultString = "", rescode = "";

		@Override
		protected Boolean doInBackground(String... args) {

			try {
				methodName = "getIDType";
				resultString = CallService.getIDType(methodName);
				LogUtil.i("resultString", resultString);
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
					rescode = job.getString("rescode");
					if (rescode.equals("0")) {
						Toastutil.makeText(Ksq.this, "网络加载过慢，请稍后重试");
						return;
					} else if (rescode.equals("2")) {
						Toastutil.makeText(Ksq.this, "网络加载过慢，请稍后重试");
						return;
					} else if (rescode.equals("1")) {
						JSONArray array = new JSONArray(job.getJSONArray("list").toString());
						groups.clear();
						list.clear();
						// Inside the loop the label and zj are reset to index 0 each time, so
						// after the loop they hold the first active entry as the default choice.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							String typename = jo.getString("typename");
							String status = jo.getString("status");
							String typeid = jo.getString("typeid");
							if (status.equals("01")) {
								groups.add(typename);
								list.add(typeid);
								ksq_zhengjian.setText(groups.get(0).toString());
								zj = list.get(0).toString();
							}
						}
						LogUtil.i("groups.get(0).toString()", groups.get(0).toString());
						LogUtil.i("zj", zj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Ksq.this, "网络异常，请检查网络设置");
			}
		}
	}

	// 卡申请查询
	private class CardSqQuery extends AsyncTask<String, Void, Boolean> {
		String params = "", methodName = "", returnCode = "", resultString = "";

		private String showStr = "";

		@Override
		protected void onPreExecute() {
			// The dialog object is reused across runs, but its cancel listener is set again each
			// time; it refers to the CardSqQuery field, meaning whichever query was started last.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Ksq.this, showStr);
			}
			cusproDialog.setCancelable(true);// 可按返回键取消
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling also stops a follow-up task started for code "01", since that
					// task runs under the same dialog.
					CardSqQuery.cancel(true);
					if (getSmkxxbdmdmyzjhmhm != null) {
						getSmkxxbdmdmyzjhmhm.cancel(true);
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
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "CardSqQuery";
				// The request body is a JSON-like text with unquoted keys, built by joining the
				// selected typeid, the entered number and the name.
				params = "{zjlx:\"" + zj + "\",zjhm:\"" + zjhm + "\",xm:\"" + yhxm + "\"}";
				resultString = CallService.CardSqQuery(methodName, params);
				LogUtil.i("params", params);
				LogUtil.i("resultString", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * The reply code picks the next step. "00" and codes outside the listed ones open another
		 * screen, "1003" opens Ksq_1, "01" chains the stored-details lookup, and the remaining
		 * listed codes only show a message.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode + "");
					if (returnCode.equals("0")) {
						Toastutil.makeText(Ksq.this, "卡申请进度查询异常");
						dismissdialog();
					} else if (returnCode.equals("2")) {
						Toastutil.makeText(Ksq.this, "证件类型不匹配");
						dismissdialog();
					} else if (returnCode.equals("3")) {
						Toastutil.makeText(Ksq.this, "姓名不匹配");
						dismissdialog();
					} else if (returnCode.equals("02")) {
						Toastutil.makeText(Ksq.this, "姓名不匹配 ");
						dismissdialog();
					} else if (returnCode.equals("00")) {
						// 可以申请卡
						Intent intent1 = new Intent(Ksq.this, KsqFirst.class);
						intent1.putExtra("name", nameedi.getText().toString());
						intent1.putExtra("zjlx", zj);
						intent1.putExtra("zjlx1", ksq_zhengjian.getText().toString());
						intent1.putExtra("zjnum", zjhm);
						intent1.putExtra("flag", "1");
						startActivity(intent1);
						dismissdialog();
					} else if (returnCode.equals("01")) {
						// The dialog stays open here on purpose, because getSmkxxbdmdmyzjhmhm
						// dismisses it when it finishes.
						Toastutil.makeText(Ksq.this, "卡已领取（若要再次申请市民卡，可再次提交申请 ）");
						// 查询已有的卡信息
						getSmkxxbdmdmyzjhmhm();
					} else if (returnCode.equals("1003")) {
						Intent intent = new Intent(Ksq.this, Ksq_1.class);
						startActivity(intent);
						dismissdialog();
					} else if (returnCode.equals("0000")) {
						Toastutil.makeText(Ksq.this, "卡申请进度查询信息验证成功");
						dismissdialog();
					} else {// 进度界面
						Intent intent = new Intent(Ksq.this, Ksq_jindu.class);
						intent.putExtra("name", nameedi.getText().toString());
						intent.putExtra("zjlx", zj);
						intent.putExtra("zjlx1", ksq_zhengjian.getText().toString());
						intent.putExtra("zjnum", zjhm);
						// The raw reply code is forwarded so the next screen can work with the
						// same value.
						intent.putExtra("returnCode", returnCode);
						startActivity(intent);
						dismissdialog();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Ksq.this, "卡申请进度查询异常");
					dismissdialog();
				}

			} else {
				Toastutil.makeText(Ksq.this, "网络异常，请检查网络设置");
				dismissdialog();
			}

		}
	}

	// 获取已有的市民卡信息，传给申请界面
	private class getSmkxxbdmdmyzjhmhm extends AsyncTask<String, Void, Boolean> {
		String methodName = "", returnCode = "", resultString = "";

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName = "getSmkxxByZjhm";
				resultString = CallService.CardServiceKSQ(methodName, yhxm, zj, zjhm);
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
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode + "");
					if (returnCode.equals("0")) {
						Toastutil.makeText(Ksq.this, "查询失败");
					} else if (returnCode.equals("2")) {
						Intent intent1 = new Intent(Ksq.this, KsqFirst.class);
						intent1.putExtra("name", nameedi.getText().toString());
						intent1.putExtra("zjlx", zj);
						intent1.putExtra("zjlx1", ksq_zhengjian.getText().toString());
						intent1.putExtra("zjnum", zjhm);
						intent1.putExtra("flag", "1");
						startActivity(intent1);
					} else {// 把返回界面的值赋值
						// getString throws if any of these keys is missing; the catch below then
						// logs it, nothing is opened, and the dialog is still dismissed at the
						// end.
						xbdm = job.getString("xb");
						mzdm = job.getString("mz");
						gj = job.getString("gj");
						csrq = job.getString("csrq");
						zjyxqks = job.getString("zjqzyxq");
						zjyxqjs = job.getString("zjjzyxq");
						lxdh = job.getString("lxdh");
						sjhm = job.getString("sjhm");
						dwmc = job.getString("dwmc");
						hjdz = job.getString("hjszd");
						jzdz = job.getString("jzdz");
						txdz = job.getString("txdz");
						img = job.getString("zp");
						khyh = job.getString("khyh");
						// 申请单位的简称
						sqdwjc = job.getString("sqdwjc");
						fwxq = job.getString("wdxq");
						wdmc = job.getString("wdmc");
						// 证件正反面
						img1 = job.getString("zjzpface");
						img2 = job.getString("zjzpback");
						// 传递一份过去
						khyhname = job.getString("typename");
						xieyiname = job.getString("appagreementname");
						contentid = job.getString("appcontentid");

						// org.json returns a JSON null from getString as the text "null", so the
						// two ID-photo fields are mapped to an empty string instead; the main
						// photo field gets no such mapping.
						if (img1.equals("null")) {
							img1 = "";
						}
						if (img2.equals("null")) {
							img2 = "";
						}
						// Images go to files instead of intent extras; only the text fields travel
						// in the intent.
						ImageFileCache Cache = new ImageFileCache("/tct.ntsmk/ksqtp");
						Cache.removeCache();
						Cache.saveBitmap(stringtoBitmap(img), "ksq1");
						Cache.saveBitmap(stringtoBitmap(img1), "ksq31");
						Cache.saveBitmap(stringtoBitmap(img2), "ksq32");
						Intent intent = new Intent(Ksq.this, KsqFirst.class);
						intent.putExtra("name", nameedi.getText().toString());
						intent.putExtra("sex", xbdm);
						intent.putExtra("nation", mzdm);
						intent.putExtra("country", gj);
						intent.putExtra("zjlx", zj);
						intent.putExtra("zjlx1", ksq_zhengjian.getText().toString());
						intent.putExtra("zjnum", zjhm);
						intent.putExtra("starttime", zjyxqks);
						intent.putExtra("stoptime", zjyxqjs);
						intent.putExtra("birthday", csrq);
						intent.putExtra("lxdh", lxdh);
						intent.putExtra("sjhm", sjhm);
						intent.putExtra("dwmc", dwmc);
						intent.putExtra("hjdz", hjdz);
						intent.putExtra("jzdz", jzdz);
						intent.putExtra("txdz", txdz);
						intent.putExtra("khyh", khyh);
						// 申请单位的简称
						intent.putExtra("sqdwjc", sqdwjc);
						intent.putExtra("fwxq", fwxq);
						intent.putExtra("wdmc", wdmc);
						intent.putExtra("flag", "2");
						intent.putExtra("khyhname", khyhname);
						intent.putExtra("xieyiname", xieyiname);
						intent.putExtra("contentid", contentid);

						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Ksq.this, "网络异常，请检查网络设置");
			}
			// This runs on every path, including failure, so it also closes a dialog that
			// CardSqQuery left open for code "01".
			dismissdialog();
		}
	}

	// 关闭进度条提示
	public void dismissdialog() {
		// Safe to call when no dialog was ever made or it is already hidden; any exception from
		// dismiss is logged and dropped.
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
			if (CardSqQuery != null) {
				CardSqQuery.cancel(true);
			}
			if (getSmkxxbdmdmyzjhmhm != null) {
				getSmkxxbdmdmyzjhmhm.cancel(true);
			}
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(Ksq.this, "网络异常，请检查网络设置");
		} else {
			// 获取数据字典的请求操作
			getidtype = new getIDType();
			getidtype.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	// 把Base64字符串解码成图片
	public static Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
