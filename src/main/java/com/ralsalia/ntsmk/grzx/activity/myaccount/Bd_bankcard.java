/*
 * Shows the signed-in user's bound bank cards and lets them unbind one, edit one, or add a new
 * one. onCreate starts canDisbindTask, which fetches the card list from the service, rebuilds
 * listItems and refreshes simpleAdapter. Each row's unbind link asks for confirmation, stores the
 * full card number in khtext, starts a disBindCard task and sets up mhandler; on success the task
 * sends message 100 to mhandler, which removes that row. The edit link and the add row both open
 * Tj_bankcard, and only the edit link passes the card number as "yhkh". A rescode of "4" from
 * either task calls cxdl.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bd_bankcard extends BaseActivity {
	ListView listview;

	ImageView back;
	ImageView zy;
	RelativeLayout	ntsmk_back;
	TextView ntsmk_title;
	TextView bdsmk_xian;
	RelativeLayout tjsmk;

	/**
	 * Backing list for simpleAdapter. Each map holds the bank type (yhlx), the masked number
	 * (yhkh), the full number (yhkh1), the unbind label (text2) and a drawable id (image1).
	 */
	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	SimpleAdapter simpleAdapter;
	disBindCard disBindCard;

	private CustomProgressDialog cusproDialog;
	public List<Map<String, Object>> data;

	int k;
	/**
	 * Full card number of the row picked for unbinding. disBindCard copies it into its kh field
	 * when the task object is built, so it must be set before that.
	 */
	String khtext;
	Handler mhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_bankcard);

		// 查询绑定
		canDisbindTask = new canDisbindTask();
		// The task starts before the views are looked up. This works because onPostExecute is
		// posted to the main thread and cannot run until onCreate returns, by which time
		// bdsmk_xian and simpleAdapter are assigned.
		canDisbindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		listview = (ListView) findViewById(R.id.listview);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("绑定银行卡");
		bdsmk_xian = (TextView) findViewById(R.id.bdsmk_xian);
		tjsmk = (RelativeLayout) findViewById(R.id.tjsmk);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.tjsmk:
					Intent intent = new Intent(Bd_bankcard.this, Tj_bankcard.class);
					startActivity(intent);
					break;
				}
			}
		};

		ntsmk_back.setOnClickListener(listener);
		tjsmk.setOnClickListener(listener);

		listview = (ListView) findViewById(R.id.listview);
		// Keys are bound to views in order: yhlx to text1, yhkh to text3, text2 to text2, and
		// image1 (a resource id) to image.
		simpleAdapter = new SimpleAdapter(this, listItems, R.layout.grzx_bankcard_item,
				new String[] { "yhlx", "yhkh", "text2", "image1" },
				new int[] { R.id.text1, R.id.text3, R.id.text2, R.id.image }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView bdsmk = (TextView) v.findViewById(R.id.text2);
				TextView bj = (TextView) v.findViewById(R.id.bj);
				bdsmk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The unbind request is sent the full number from yhkh1, not the masked
						// yhkh.
						khtext = listItems.get(position).get("yhkh1").toString();
						CustomDialog_IsOr.Builder builder = new CustomDialog_IsOr.Builder(Bd_bankcard.this);
						builder.setMessage("是否确定要解绑？");
						builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								disBindCard = new disBindCard();
								disBindCard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								// The handler is created on the main thread inside the dialog
								// callback, so handleMessage runs on the UI thread. It removes the
								// row captured by this click's position.
								mhandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case 100:
											listItems.remove(position);
											notifyDataSetChanged();
											break;
										}
									};
								};
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.create().show();
					}
				});

				bj.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String kh = listItems.get(position).get("yhkh1").toString();
						Intent intent = new Intent(Bd_bankcard.this, Tj_bankcard.class);
						intent.putExtra("yhkh", kh);
						startActivity(intent);
					}
				});

				return v;
			}
		};
		listview.setAdapter(simpleAdapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the unbind task is cancelled here. The list query runs to completion.
		if (disBindCard != null) {
			disBindCard.cancel(true);
		}
	}

	/**
	 * 
	 * 读取银行卡列表
	 * 
	 */
	public class canDisbindTask extends AsyncTask<String, Void, Boolean> {
		String params = "";// 请求的参数
		String resultString = "";// 返回值的json
		String methodName = ""; // 方法名称
		/**
		 * The identity values are read from ConstantUtils when the task object is constructed, not
		 * when it runs.
		 */
		String idcard = ConstantUtils.IDCARD;
		String diff = "01";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... strings) {
			try {
				JSONObject object = new JSONObject();
				object.put("cardKind", "01");
				object.put("idcard", idcard);
				object.put("uuid", uuid);
				object.put("ticket", ticket);
				object.put("diff", diff);
				params = object.toString();
				LogUtil.i("参数", params);
				methodName = "getBindExpandCardList";
				resultString = CallService.getBindExpandCardList(methodName, params);
				System.out.println(resultString);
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
					LogUtil.i("响应码", rescode);
					// Rescode handling: "0" means the query failed, "1" means success with a
					// bankCardList, "10" means an unknown card type, and "4" calls cxdl. Any other
					// code is silently ignored.
					if (rescode.equals("0")) {
						Toastutil.makeText(Bd_bankcard.this, "查询异常");
					} else if (rescode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("bankCardList"));
						// isNull(0) is also true for an empty array, because the index is out of
						// range. So bdsmk_xian is hidden whenever there are no cards.
						if (array.isNull(0)) {
							bdsmk_xian.setVisibility(View.GONE);
						} else {
							bdsmk_xian.setVisibility(View.VISIBLE);
						}
						// The list is cleared before it is refilled, so a repeated query does not
						// duplicate rows.
						listItems.clear();
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							String card1 = array.getJSONObject(i).getString("yhkh");
							// Keeps only the last four characters of the number. For example,
							// "6222020012345678" becomes "5678" and is shown as "尾号5678".
							String card = card1.substring(card1.length() - 4, card1.length());
							String yh = array.getJSONObject(i).getString("yhlx");
							item.put("yhkh", "尾号" + card);
							item.put("yhkh1", card1);
							item.put("text2", "解除绑定");
							item.put("image1", R.drawable.image_smk);
							item.put("yhlx", yh);
							listItems.add(item);
							System.out.println(item);
						}
						simpleAdapter.notifyDataSetChanged();
					} else if (rescode.equals("10")) {
						Toastutil.makeText(Bd_bankcard.this, "银行卡列表出现未知类型");
					} else if (rescode.equals("4")) {
						cxdl();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private canDisbindTask canDisbindTask;

	/*
	 * 
	 * 解除绑定
	 */
	public class disBindCard extends AsyncTask<String, Void, Boolean> {
		String params = "";// 请求的参数
		String resultString = "";// 返回值的json
		String methodName = ""; // 方法名称
		/**
		 * Takes its card number from khtext at the moment the task is constructed in the dialog's
		 * positive-button handler.
		 */
		String kh = khtext;
		String diff = "01";
		String idcard = ConstantUtils.IDCARD;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... strings) {
			try {
				JSONObject object = new JSONObject();
				object.put("cardKind", "01");
				object.put("idcard", idcard);
				object.put("kh", kh);
				object.put("uuid", uuid);
				object.put("ticket", ticket);
				object.put("diff", diff);
				params = object.toString();
				LogUtil.i("参数", params);
				methodName = "disBindExpandCard";
				resultString = CallService.CardService1243(methodName, params);
				System.out.println(resultString);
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
					LogUtil.i("响应码", rescode);
					if (rescode.equals("0")) {
						Toastutil.makeText(Bd_bankcard.this, "解绑失败");
					} else if (rescode.equals("1")) {
						Toastutil.makeText(Bd_bankcard.this, "解绑成功");
						// On success the row is removed only on the client side through mhandler;
						// the list is not fetched again from the service.
						mhandler.sendEmptyMessage(100);
					} else if (rescode.equals("4")) {
						cxdl();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
