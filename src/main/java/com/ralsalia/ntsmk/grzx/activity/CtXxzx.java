/*
 * Shows the records returned for ConstantUtils.IDCARD as a list, then requests details for the
 * entries whose "tszt" is "1". onCreate binds listItem to a SimpleAdapter that colors each row by
 * "tszt", and it starts the list task. That task's onPostExecute parses the reply, and reflashView
 * refills listItem and gathers the ids. It then sends message 111, and mhandler starts one detail
 * task per id and cancels the app's notifications. Each detail task calls the same service method
 * name with one id and counts successes in j.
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

public class CtXxzx extends BaseActivity {
	ImageView xxzx_back;
	ImageView xxzx_mune;
	ListView xxzx_listview;
	View v;
	List<Map<String, Object>> listItem;
	SimpleAdapter simpleAdapter;
	/**
	 * Holds the ids whose "tszt" is "1"; it is filled by reflashView and read by the 111 handler.
	 */
	ArrayList<String> arraylist = new ArrayList<String>();
	String smkh = "";
	String xfrq = "";
	String xfsj = "";
	String xfje = "";
	/**
	 * Shared by every detail task; each one overwrites it with its own id on its background thread
	 * before logging.
	 */
	String pushid;
	String content;
	/**
	 * Counts detail tasks that returned without an exception; the loop in the 111 handler declares
	 * its own j and leaves this field alone.
	 */
	int j = 0;
	String[] Array;
	Handler mhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xxzx);

		// 添加到管理类里面
		ActivityisClose.getInstance().addActivity(this);

		xxzx_back = (ImageView) findViewById(R.id.xxzx_back);// 返回按钮
		xxzx_mune = (ImageView) findViewById(R.id.xxzx_mune);// 返回主页按钮

		xxzx_listview = (ListView) findViewById(R.id.xxzx_listview);// listview
		// 生成动态数组，并且转载数据
		listItem = new ArrayList<Map<String, Object>>();

		simpleAdapter = new SimpleAdapter(CtXxzx.this, listItem,// 数据源
				R.layout.xxzx_item,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "smkh", "xfrq", "xfsj", "xfje" },
				// 对应的四个TextView ID
				new int[] { R.id.xxzx_kh, R.id.xxzx_rq, R.id.xxzx_sj,
						R.id.xxzx_je }) {// 按推送状态设置文字颜色
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The superclass binds the four mapped keys into their TextViews; this override
				// only sets colors.
				View view = super.getView(position, convertView, parent);
				TextView text1 = (TextView) view.findViewById(R.id.xxzx_text1);
				TextView text2 = (TextView) view.findViewById(R.id.xxzx_text2);
				TextView text3 = (TextView) view.findViewById(R.id.xxzx_text3);
				TextView xxzx_kh = (TextView) view.findViewById(R.id.xxzx_kh);
				TextView xxzx_rq = (TextView) view.findViewById(R.id.xxzx_rq);
				TextView xxzx_sj = (TextView) view.findViewById(R.id.xxzx_sj);
				TextView xxzx_je = (TextView) view.findViewById(R.id.xxzx_je);
				TextView xxzx_tv4 = (TextView) view.findViewById(R.id.xxzx_tv4);
				// Every row built by reflashView stores "tszt", so the value is present. Any value
				// other than "1" or "0" leaves the colors the row view already has.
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
		// The task's onPostExecute runs on the main thread after onCreate returns, so the adapter
		// and mhandler set below already exist when the results arrive.
		getRestaurantInfoListTask getrestaurantlist = new getRestaurantInfoListTask();
		getrestaurantlist.execute();
		// 添加并且显示
		xxzx_listview.setAdapter(simpleAdapter);

		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 加载数据
				case 111:
					// Takes a snapshot of the ids collected with tszt "1" and starts one detail
					// task per id, handing each task its own id.
					Array = new String[arraylist.size()];
					arraylist.toArray(Array);
					for (int j = 0; j < Array.length; j++) {
						getRestaurantInfoTask getrestaurantinfo = new getRestaurantInfoTask();
						getrestaurantinfo.execute(Array[j]);
					}
					// Clears all notifications this app has shown, once the detail requests have
					// been started.
					NotificationManager mNotificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// 清除通知栏中的所有通知
					mNotificationMgr.cancelAll();	
					break;

				}
			}
		};
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.xxzx_back:// 返回按钮
					onBackPressed();
					break;
				case R.id.xxzx_mune:
					// 返回首页
					Intent intent = new Intent(CtXxzx.this, MainActivity.class);
					startActivity(intent);
					break;

				}
			}
		};
		xxzx_back.setOnClickListener(listener);
		xxzx_mune.setOnClickListener(listener);

	}

	public class getRestaurantInfoListTask extends
			AsyncTask<String, Void, Boolean> {
		/**
		 * Starts as ConstantUtils.IDCARD for the request; reflashView later overwrites it with
		 * each row's "sfzh".
		 */
		String sfzh = ConstantUtils.IDCARD;
		String resultString = "";
		String methodName = "";
		String pushedid;
		String tszt = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "getRestaurantInfoList";
				// Runs off the UI thread. Any exception makes the result false, which leads to the
				// failure toast in onPostExecute.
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
					// Expects a JSON object whose "pushInfoList" string holds a JSON array. A
					// parse error shows what was read and a message.
					JSONObject job = new JSONObject(resultString);
					JSONArray array = new JSONArray(job
							.getString("pushInfoList"));
					// reflashView catches JSONException itself, so only other runtime errors, such
					// as a bad substring or a bad number, reach the catch below.
					reflashView(array);
				} catch (Exception e) {
					e.printStackTrace();
					simpleAdapter.notifyDataSetChanged();
					Toast.makeText(CtXxzx.this, "消息获取失败", 2000).show();
				}
			} else {
				Toast.makeText(CtXxzx.this, "消息获取失败", 2000).show();
			}
		}

		/**
		 * Clears the list and adds rows in response order. A card number under 15 characters or a
		 * non-numeric amount throws out of the loop. The catch in onPostExecute then shows the rows
		 * read so far and a message, and skips the detail requests.
		 */
		private void reflashView(JSONArray job) {
			try {
				listItem.clear();
				// Same as i < length; an empty array adds no rows and leads to the empty-list
				// toast.
				for (int i = 0; i <= job.length() - 1; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					pushedid = job.getJSONObject(i).getString("pushedid");
					smkh = job.getJSONObject(i).getString("smkh");
					sfzh = job.getJSONObject(i).getString("sfzh");
					xfrq = job.getJSONObject(i).getString("xfrq");
					xfsj = job.getJSONObject(i).getString("xfsj");
					xfje = job.getJSONObject(i).getString("xfje");
					tszt = job.getJSONObject(i).getString("tszt");
					if (tszt.equals("1")) {
						arraylist.add(pushedid);
					}
					// Keeps the first 8 characters and everything from index 15 on, with seven
					// stars in between. For example, "1234567890123456789" becomes
					// "12345678*******6789", so the length is unchanged.
					String smkh1 = smkh.substring(0, 8) + "*******"
							+ smkh.substring(15);
					item.put("tszt", tszt);
					item.put("pushedid", pushedid);
					item.put("smkh", smkh1);
					item.put("xfrq", xfrq);
					item.put("xfsj", xfsj);
					// Shows two decimals. For example, "12.5" becomes "12.50".
					item.put("xfje",
							new Formatter().format("%.2f",
									Double.parseDouble(xfje)).toString());
					listItem.add(item);
				}

				simpleAdapter.notifyDataSetChanged();
				// Reached only after a successful parse, so this toast means the server returned
				// an empty list.
				if (listItem.size() == 0) {
					Toast.makeText(CtXxzx.this, "您没有消息", 2000).show();

				}

				// Sent after the adapter update, even when no ids were gathered; the handler then
				// starts no tasks but still clears notifications.
				mhandler.sendEmptyMessage(111);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public class getRestaurantInfoTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				pushid = arg0[0];
				Log.i("pushedid:", pushid);
				methodName = "getRestaurantInfo";
				// Uses the same CallService method as the list request, but with a different
				// method name and a single id instead of the id number.
				resultString = CallService.GetPushInfoList(methodName, pushid);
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
					// onPostExecute runs on the UI thread, so increments from parallel detail
					// tasks do not interleave. The response itself is not parsed.
					j++;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CtXxzx.this, "消息获取失败", 2000).show();
			}
		}
	}
}
