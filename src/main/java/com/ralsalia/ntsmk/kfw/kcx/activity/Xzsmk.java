/*
 * Lets the user pick one of the citizen cards bound to the current ID card, then opens the query
 * screen for that card. onCreate wires the back and home buttons, binds an initially empty list to
 * a SimpleAdapter and starts GetNewsTask. The task calls the getBindCardList service on a
 * background thread. It then parses the reply on the UI thread and refills the shared item list.
 * Tapping a row stores its card number in the static ConstantUtils.SMKH before starting Kcx.
 */
package com.ralsalia.ntsmk.kfw.kcx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.util.CallService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	//选择市民卡activity
	public class Xzsmk extends BaseActivity{
		//选择市民卡
		private String[] xzsmk_kh = {"NO.2153001500599026","NO.2153001500599026","NO.2153001500599026"};
		SimpleAdapter adapter;
		/**
		 * Backing list of the adapter. Each row is a map with the single key xzsmk_kh, which the
		 * adapter binds to the R.id.xzsmk_kh text view.
		 */
		private List<Map<String, Object>> xzsmk_lisitems;
		private String cardlist;
		private String idcard;
		private String smkhid;
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.kcx_xzsmk);	

			// Read once at creation from the shared static, so a later change to
			// ConstantUtils.IDCARD does not affect this screen.
			idcard = ConstantUtils.IDCARD;
			ImageView xzsmk_back = (ImageView) findViewById(R.id.xzsmk_back);// 返回
			ImageView xzsmk_home = (ImageView) findViewById(R.id.xzsmk_home);// 首页
			
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.xzsmk_back:
						Xzsmk.this.onBackPressed();
						break;
					case R.id.xzsmk_home:
						Intent intent2 = new Intent(Xzsmk.this, MainActivity.class);
						startActivity(intent2);
						break;
					default:
						break;
					}
				}
			};
			xzsmk_back.setOnClickListener(listener);
			xzsmk_home.setOnClickListener(listener);

			this.xzsmk_lisitems = new ArrayList<Map<String, Object>>();
			this.adapter = new SimpleAdapter(this, this.xzsmk_lisitems, R.layout.kcx_xzsmk_l, new String[] {"xzsmk_kh"}, new int[] { R.id.xzsmk_kh});
			ListView xzsmk_lv = (ListView) findViewById(R.id.xzsmk_lv);// 市民卡列表listView
			// Starting the request before setAdapter is harmless: results are applied in
			// onPostExecute on the UI thread, which cannot run until onCreate has returned.
			this.getNews();
			
			xzsmk_lv.setAdapter(this.adapter);
			// 设置每条选项的点击此案使用监听
			xzsmk_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (arg2 >= 0) {
						// The position indexes xzsmk_lisitems directly, so the list must still
						// match what the adapter displays when the tap arrives.
						Xzsmk.this.smkhid = (String) ((Map<?, ?>) Xzsmk.this.xzsmk_lisitems.get(arg2)).get("xzsmk_kh");
						Intent intent = new Intent(Xzsmk.this, Kcx.class);
						ConstantUtils.SMKH = smkhid;//选择的市民卡id
						System.out.println("传给查询页面的市民卡id："+Xzsmk.this.smkhid);
						System.out.println("ConstantUtils.SMKH为："+Xzsmk.this.smkhid);
						startActivity(intent);
					}
				}
			});
		}
		
		private GetNewsTask getNewsTask;
		private void getNews() {
			this.getNewsTask = new GetNewsTask();
			this.getNewsTask.execute(new String[0]);
		}
		
		/**
		 * Loads the bound card list. The Boolean result only tells whether the service call threw;
		 * the reply's own status code is checked in onPostExecute.
		 */
		public class GetNewsTask extends AsyncTask<String, Void, Boolean> {
			String params;
			String resultString;
			String methodName;
			String uuid;
			String ticket;
			public GetNewsTask() {
				this.params = "";
				this.resultString = "";
				this.methodName = "";
				// The session values are copied when the task is constructed, not when it runs.
				this.uuid = ConstantUtils.UUID;
				this.ticket = ConstantUtils.TICKET;
			}

			@Override
			protected Boolean doInBackground(String... arg0) {
				try {
					System.out.println("idcard输入参数" + Xzsmk.this.idcard);
					methodName = "getBindCardList";
					// Any exception from the call makes the task return false, and onPostExecute
					// then shows a generic failure toast.
					resultString = CallService.CardService1(methodName, idcard ,uuid,ticket);
					System.out.println("resultstring" + resultString);
				} catch (Exception localException) {
					localException.printStackTrace();
					return Boolean.valueOf(false);
				}
				return Boolean.valueOf(true);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Reply codes: 1 parses cardList and refreshes the rows, 0 reports a list failure,
				// and 4 reports a login elsewhere. Any other code changes nothing. A malformed
				// reply is only printed.
				if (result.booleanValue() == true) {
					try {
						JSONObject job = new JSONObject(this.resultString);
						String rescode = job.getString("rescode");
						if (rescode.equals("1")) {
							JSONArray array = new JSONArray(job.getString("cardList"));
							System.out.println("返回list："+array);
							reflashView(array);
						} else if (rescode.equals("0")) {
							Toast.makeText(Xzsmk.this, "列表获取失败", 2000).show();
						} else if (rescode.equals("4")) {
							Toast.makeText(Xzsmk.this, "您的账号在异地登录", 2000).show();
						}

					} catch (Exception localException) {
						localException.printStackTrace();
					}
				} else {
					Toast.makeText(Xzsmk.this, "市民卡"+"获取失败", 2000).show();
				}
			}

			private void reflashView(JSONArray job) {
				try {
					// Clearing first means a repeated load replaces the rows instead of appending
					// duplicates.
					xzsmk_lisitems.clear();
					for (int i = 0; i < job.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();

						 // Each array element must carry an smkh field. The field cardlist keeps
						 // only the last value read.
						 cardlist = job.getJSONObject(i).getString("smkh");
						System.out.println("返回SMKH："+cardlist);
						map.put("xzsmk_kh", cardlist);// 在xml对应属性位置
						xzsmk_lisitems.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
					// Rows added before the bad element stay in the list, and the adapter is still
					// told to redraw them.
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		
		
		
	}
