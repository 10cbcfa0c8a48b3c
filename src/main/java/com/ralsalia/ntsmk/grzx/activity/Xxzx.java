/*
 * Shows the user's pushed card-spending messages and marks the unread ones. onCreate builds a
 * SimpleAdapter over listItem and starts GetPushInfoListTask, which fetches the list through
 * CallService for ConstantUtils.IDCARD. On the UI thread, reflashView turns the JSON rows into
 * listItem maps, gathers ids whose tszt is "1" into arraylist, and sends message 111 to mhandler.
 * The handler then runs one GetPushInfoTask per gathered id and cancels this app's notifications.
 * mhandler is assigned after the task starts, but onPostExecute can only run once onCreate has
 * returned on the main thread, so the handler exists by then.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.kfw.kcx.activity.ActivityisClose;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xxzx extends BaseActivity {
	ImageView xxzx_back;
	ImageView xxzx_mune;
	ListView xxzx_listview;
	String pushid;
	View v;
	Handler mhandler;
	/**
	 * Rows backing the adapter; each map holds tszt, pushedid, the masked smkh, xfrq, xfsj and the
	 * two-decimal xfje.
	 */
	List<Map<String, Object>> listItem;
	SimpleAdapter simpleAdapter;

	String smkh = "";
	String xfrq = "";
	String xfsj = "";
	String xfje = "";
	int j = 0;
	String[] Array;
	String content;
	/**
	 * Ids of rows with tszt "1", appended by reflashView and read by the handler; nothing here
	 * clears it.
	 */
	ArrayList<String> arraylist = new ArrayList<String>();
	
	@SuppressWarnings("ConstantConditions") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xxzx);

		ActivityisClose.getInstance().addActivity(this);
		xxzx_back = (ImageView) findViewById(R.id.xxzx_back);
		xxzx_mune = (ImageView) findViewById(R.id.xxzx_mune);

		xxzx_listview = (ListView) findViewById(R.id.xxzx_listview);

		listItem = new ArrayList<>();

		// 获取Simpleadapter的对象simpleAdapter
		simpleAdapter = new SimpleAdapter(
				this,
				listItem,
				R.layout.xxzx_item,
				new String[] { "smkh", "xfrq", "xfsj", "xfje" },
				new int[] { R.id.xxzx_kh, R.id.xxzx_rq, R.id.xxzx_sj,
						R.id.xxzx_je }) {
			// After SimpleAdapter binds the four keyed strings, the row's colors are set by tszt:
			// "1" gives black text with a red amount, "0" gives all gray. Any other value leaves
			// the colors the view already had, which for a reused convertView come from an earlier
			// row.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text1 = (TextView) view.findViewById(R.id.xxzx_text1);
				TextView text2 = (TextView) view.findViewById(R.id.xxzx_text2);
				TextView text3 = (TextView) view.findViewById(R.id.xxzx_text3);

				TextView xxzx_kh = (TextView) view.findViewById(R.id.xxzx_kh);
				TextView xxzx_rq = (TextView) view.findViewById(R.id.xxzx_rq);
				TextView xxzx_sj = (TextView) view.findViewById(R.id.xxzx_sj);
				TextView xxzx_je = (TextView) view.findViewById(R.id.xxzx_je);
				TextView xxzx_tv4 = (TextView) view.findViewById(R.id.xxzx_tv4);

				String zt = (String) listItem.get(position).get("tszt");
				if (zt.equals("1")) {
					text1.setTextColor(Color.BLACK);
					text2.setTextColor(Color.BLACK);
					text3.setTextColor(Color.BLACK);

					xxzx_kh.setTextColor(Color.BLACK);
					xxzx_rq.setTextColor(Color.BLACK);
					xxzx_sj.setTextColor(Color.BLACK);
					xxzx_je.setTextColor(Color.RED);
					xxzx_tv4.setTextColor(Color.BLACK);
				} else if (zt.equals("0")) {
					text1.setTextColor(Color.GRAY);
					text2.setTextColor(Color.GRAY);
					text3.setTextColor(Color.GRAY);

					xxzx_kh.setTextColor(Color.GRAY);
					xxzx_rq.setTextColor(Color.GRAY);
					xxzx_sj.setTextColor(Color.GRAY);
					xxzx_je.setTextColor(Color.GRAY);
					xxzx_tv4.setTextColor(Color.GRAY);
				}
				return view;
			}
		};
		// 将Simpleadapter加载到ListView中
		GetPushInfoListTask getpushlist = new GetPushInfoListTask();
		getpushlist.execute();
		xxzx_listview.setAdapter(simpleAdapter);
		// Message 111 is the only case handled; reflashView sends it once the list has been
		// rebuilt.
		mhandler = new Handler(){

			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 111:
						// Takes a snapshot of arraylist and gives each id its own task, so the
						// status calls run independently of one another.
						Array = new String[arraylist.size()];
						arraylist.toArray(Array);
						for(int j=0;j<Array.length;j++){
							GetPushInfoTask getpushinfo = new GetPushInfoTask();
							// 每个任务带上自己的消息id
							getpushinfo.execute(Array[j]);
						}
						//清除所有信息
						NotificationManager mNotificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Runs right after the tasks are started, without waiting for them to
						// finish.
						mNotificationMgr.cancelAll();
						break;
				}
			}
		};
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.xxzx_back:
						onBackPressed();
					break;
					case R.id.xxzx_mune:
						Intent intent = new Intent(Xxzx.this,
								MainActivity.class);
						startActivity(intent);
					break;
				}
			}
		};
		xxzx_back.setOnClickListener(listener);
		xxzx_mune.setOnClickListener(listener);

	}

	public class GetPushInfoListTask extends AsyncTask<String, Void, Boolean> {
		String pushedid;
		/**
		 * Taken from ConstantUtils.IDCARD when the task is constructed and used for the list
		 * request; reflashView later overwrites it with each row's sfzh.
		 */
		String sfzh = ConstantUtils.IDCARD;
		String resultString = "";
		String methodName = "";
		String tszt = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "getPushInfoList";
				resultString = CallService.GetPushInfoList(methodName, sfzh);
				Log.i("RESULTSTRING:", resultString);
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
					// The array is read as a string and parsed again. A missing key or bad JSON
					// lands in the catch below.
					JSONArray array = new JSONArray(job.getString("pushInfoList"));
					reflashView(array);

				} catch (Exception e) {
					e.printStackTrace();
					simpleAdapter.notifyDataSetChanged();
					Toast.makeText(Xxzx.this, "消息获取失败", 2000).show();
				}
			} else {
				Toast.makeText(Xxzx.this, "消息获取失败", 2000).show();
			}
		}

		private void reflashView(JSONArray job) {
			try {
				// 清空原有数据
				listItem.clear();
				// Each row's fields are also written to the outer fields smkh, xfrq, xfsj and
				// xfje, so those fields end up holding the last row's values.
				for (int i = 0; i <= job.length() - 1; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					pushedid = job.getJSONObject(i).getString("pushedid");
					smkh = job.getJSONObject(i).getString("smkh");
					sfzh = job.getJSONObject(i).getString("sfzh");
					xfrq = job.getJSONObject(i).getString("xfrq");
					xfsj = job.getJSONObject(i).getString("xfsj");
					xfje = job.getJSONObject(i).getString("xfje");
					tszt = job.getJSONObject(i).getString("tszt");
					if(tszt.equals("1")){
						arraylist.add(pushedid);
					}
					// Replaces characters 8 to 14 with seven asterisks, so the length is kept. For
					// example, "1234567890123456" becomes "12345678*******6".
					String smkh1 = smkh.substring(0, 8) + "*******"
							+ smkh.substring(15);
					item.put("tszt", tszt);
					item.put("pushedid", pushedid);
					item.put("smkh", smkh1);
					item.put("xfrq", xfrq);
					item.put("xfsj", xfsj);
					// Formats the amount to two decimals, for example "12.5" becomes "12.50".
					item.put("xfje", new Formatter().format("%.2f", Double.parseDouble(xfje)).toString());
					listItem.add(item);

				}

				simpleAdapter.notifyDataSetChanged();
				if (listItem.size() == 0) {
					Toast.makeText(Xxzx.this, "您没有消息", 2000).show();
				}
				// Sent even when the list is empty; the handler then starts no tasks but still
				// cancels notifications.
				mhandler.sendEmptyMessage(111);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 自定义异步加载类 功能：改变消息状态
	 *
	 */
	public class GetPushInfoTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// Each task writes its id into the shared outer field pushid, which holds the id
				// of the last task that ran.
				pushid = arg0[0];
				Log.i("pushedid:", pushid);
				methodName = "getPushInfo";
				resultString = CallService
						.GetPushInfoList(methodName, pushid);
				Log.i("RESULTSTRING:", resultString);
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
					// j counts successful status calls; the handler's loop variable of the same
					// name is separate and does not change this field.
					j++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(Xxzx.this, "消息获取失败", 2000).show();
			}
		}

	}
}
