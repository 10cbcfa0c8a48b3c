/*
 * Builds the home screen. It inflates the layout, routes taps to other activities, and on every
 * onCreateView starts two background requests, for channels "187" and "189". Each request asks for
 * one item from the first page and shows the returned title and date. ConstantUtils.Islogin_flag
 * decides whether the login/register bar or the logged-in panels are visible. The fragment
 * registers with NetworkListener's static list: losing connectivity cancels both requests and
 * shows a toast, and onDestroy unregisters the fragment and cancels the requests. The two tasks
 * share pageindex, pagesize, totalsize and contentid with the fragment.
 */
package com.ralsalia.ntsmk.menuFragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.Zxgg.Zxgg;
import com.ralsalia.ntsmk.Zxgg.Zxhd;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.dl.ZcActivity;
import com.ralsalia.ntsmk.erweima.CaptureActivity;
import com.ralsalia.ntsmk.grzx.activity.Xxxg;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.smzf.MyErweima;
import com.ralsalia.ntsmk.smzf.Zxzhcz_Kq;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements View.OnClickListener, NetworkListener.EventHandler {

	View view;
	private GetNewsTask getNewsTask;
	private RelativeLayout home_news, home_activity, home_rel, home_rel2,
			home_yygl;
	private TextView news_title, news_date, activity_title, activity_date;
	private LinearLayout top;
	private LinearLayout myewm, ewm, kaquan; // 我的二维码，扫码界面
	/**
	 * Uses the application context, so toasts do not depend on the fragment still being attached
	 * to an activity.
	 */
	Context context = NTSMKApplication.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers this fragment once, if not already registered, so onNetChange receives
		// connectivity changes.
		if (!NetworkListener.mListeners.contains(this)) {
			NetworkListener.mListeners.add(this);
		}
		// Inflated with a null parent, so the root view's layout params come from wherever the
		// fragment places it.
		view = inflater.inflate(R.layout.activity_main, null);
		initview(); // 初始化控件

		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
		((MainActivity) getActivity()).getSlidingMenu()
				.setBehindScrollScale(0.5f);

		// These must be set before getNews and getactivity, because the tasks read them when
		// building their request. With both set to "1", each request asks for one item from the
		// first page.
		pageindex = "1";
		pagesize = "1";
		getNews();
		getactivity();
		// When the user is logged out, home_rel and home_rel2 keep the visibility given in the
		// layout; only the login bar and top change.
		if (ConstantUtils.Islogin_flag) {
			home_loginregister.setVisibility(View.GONE);
			home_rel.setVisibility(View.GONE);
			home_rel2.setVisibility(View.VISIBLE);
			top.setVisibility(View.VISIBLE);
		} else {
			home_loginregister.setVisibility(View.VISIBLE);
			top.setVisibility(View.GONE);
		}

		return view;
	}

	Button login, register; // 未登录状态下的登录注册按钮
	/**
	 * pagesize and pageindex are inserted into the request JSON as strings. totalsize is
	 * overwritten by whichever task finishes last.
	 */
	private String pageindex, pagesize, totalsize;
	/**
	 * Overwritten for every item parsed, so it ends up holding the last item read by either task.
	 */
	private String contentid;
	private LinearLayout home_loginregister;
	private GetActivityTask getActivityTask;

	// 初始化
	private void initview() {
		login = (Button) view.findViewById(R.id.home_login);
		register = (Button) view.findViewById(R.id.home_register);
		news_title = (TextView) view.findViewById(R.id.home_tv2);
		news_date = (TextView) view.findViewById(R.id.home_tv3);
		activity_title = (TextView) view.findViewById(R.id.home_tv5);
		activity_date = (TextView) view.findViewById(R.id.home_tv6);
		home_news = (RelativeLayout) view.findViewById(R.id.home_news);
		home_activity = (RelativeLayout) view.findViewById(R.id.home_activity);
		home_yygl = (RelativeLayout) view.findViewById(R.id.home_yygl);

		home_loginregister = (LinearLayout) view
				.findViewById(R.id.home_loginregister);
		home_rel = (RelativeLayout) view.findViewById(R.id.home_rel);
		home_rel2 = (RelativeLayout) view.findViewById(R.id.home_rel2);
		top = (LinearLayout) view.findViewById(R.id.top);
		myewm = (LinearLayout) view.findViewById(R.id.myewm);
		ewm = (LinearLayout) view.findViewById(R.id.ewm);
		kaquan = (LinearLayout) view.findViewById(R.id.kaquan);

		login.setOnClickListener(this);
		register.setOnClickListener(this);
		home_news.setOnClickListener(this);
		home_activity.setOnClickListener(this);
		home_yygl.setOnClickListener(this);

		ewm.setOnClickListener(this);
		myewm.setOnClickListener(this);
		kaquan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_login: // 登录
			Intent intent = new Intent(getActivity(), DlActivity.class);
			startActivity(intent);
			break;
		case R.id.home_register: // 注册
			Intent intent1 = new Intent(getActivity(), ZcActivity.class);
			startActivity(intent1);
			break;
		case R.id.home_news: // 资讯公告
			Intent intent2 = new Intent(getActivity(), Zxgg.class);
			startActivity(intent2);
			break;
		case R.id.home_activity: // 资讯活动
			Intent intent3 = new Intent(getActivity(), Zxhd.class);
			startActivity(intent3);
			break;
		// Restarts MainActivity with CLEAR_TOP and passes "fragid" = "2", leaving MainActivity to
		// choose which fragment to show.
		case R.id.home_yygl:
			Intent intent4 = new Intent(getActivity(), MainActivity.class);
			intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent4.putExtra("fragid", "2");
			startActivity(intent4);
			break;
		case R.id.ewm:
			// 设置个人信息
			if (ConstantUtils.WSBZ.equals("0")) {
				Toastutil.makeText(context, "请先完善个人信息");
				Intent intentg = new Intent(getActivity(), Xxxg.class);
				startActivity(intentg);
			} else {
				Intent ewm = new Intent(getActivity(), CaptureActivity.class);
				startActivity(ewm);
			}

			break;
		case R.id.myewm:// 设置个人信息
			if (ConstantUtils.WSBZ.equals("0")) {
				Toastutil.makeText(context, "请先完善个人信息");
				Intent intentg = new Intent(getActivity(), Xxxg.class);
				startActivity(intentg);
			} else {
				Intent capture = new Intent(getActivity(), MyErweima.class);
				startActivity(capture);
			}

			break;
		// Unlike the two QR entries, this one has no WSBZ check.
		case R.id.kaquan:
			Intent kaquan = new Intent(getActivity(), Zxzhcz_Kq.class);
			startActivity(kaquan);
			break;
		default:
			break;
		}
	}

	// 获取资讯公告
	private void getNews() {
		getNewsTask = new GetNewsTask();
		getNewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void getactivity() {
		getActivityTask = new GetActivityTask();
		getActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fetches the activity channel ("189") and fills activity_title and activity_date through
	 * reflashView2.
	 */
	public class GetActivityTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String response = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean result = false;
			try {
				// Built by concatenation with no escaping. With both page values "1", it yields
				// {"CHANNELID": "189","pageSize":"1","pageIndex":"1"}.
				params = "{\"CHANNELID\": " + "\"" + "189" + "\"" + ","
						+ "\"pageSize\"" + ":" + "\"" + pagesize + "\""
						+ ",\"pageIndex\"" + ":" + "\"" + pageindex + "\"}";
				LogUtil.i("PARAMS:", params);
				methodName = "getTitleListPage";
				resultString = CallService.queryRemoteInfor(methodName, params);
				LogUtil.i("RESULTSTRING:", resultString);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// false means the call threw and triggers the network toast. "0000" updates the view,
			// while "0001", other codes and parse errors show nothing.
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					response = job.getString("RESPONSE");
					if (response.equals("0000")) {
						totalsize = job.getString("totalSize");
						// dataList is read as a string and parsed a second time into an array.
						JSONArray array = new JSONArray(job
								.getString("dataList"));
						reflashView2(array);
					} else if (response.equals("0001")) {

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Toastutil.makeText(context, "网络异常，请检查网络设置");
			}

		}
	}

	// 查询用户资讯公告
	public class GetNewsTask extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String response = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean result = false;
			try {
				// Same request shape as the activity task, but with channel "187".
				params = "{\"CHANNELID\": " + "\"" + "187" + "\"" + ","
						+ "\"pageSize\"" + ":" + "\"" + pagesize + "\""
						+ ",\"pageIndex\"" + ":" + "\"" + pageindex + "\"}";
				LogUtil.i("PARAMS:", params);
				methodName = "getTitleListPage";
				resultString = CallService.queryRemoteInfor(methodName, params);
				LogUtil.i("RESULTSTRING:", resultString);
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					response = job.getString("RESPONSE");
					if (response.equals("0000")) {
						totalsize = job.getString("totalSize");
						JSONArray array = new JSONArray(job
								.getString("dataList"));
						reflashView(array);
					} else if (response.equals("0001")) {

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Toastutil.makeText(context, "网络异常，请检查网络设置");
			}

		}
	}

	// 处理信息
	private void reflashView(JSONArray job) {
		// Writes each item's title and date into the same two TextViews, so the last item is what
		// remains visible. An empty array leaves them unchanged. A missing key stops the loop,
		// leaving the previous item's values.
		try {
			String mtitle, datetime;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				mtitle = job.getJSONObject(i).getString("title");
				datetime = job.getJSONObject(i).getString("date");
				contentid = job.getJSONObject(i).getString("content_id");
				item.put("zxgg_t", mtitle);
				item.put("contentid", contentid);
				item.put("datetime", datetime);
				list.add(item);
				news_title.setText(mtitle);
				news_date.setText(datetime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 处理活动信息
	private void reflashView2(JSONArray job) {
		try {
			String mtitle, datetime;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < job.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				mtitle = job.getJSONObject(i).getString("title");
				datetime = job.getJSONObject(i).getString("date");
				contentid = job.getJSONObject(i).getString("content_id");
				item.put("zxgg_t", mtitle);
				item.put("contentid", contentid);
				item.put("datetime", datetime);
				list.add(item);
				activity_title.setText(mtitle);
				activity_date.setText(datetime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called through NetworkListener's registered handlers. A disconnect sets the global state
	 * flag to false and cancels both tasks, so their onPostExecute will not run. A reconnect only
	 * logs and does not restart the fetches.
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (getNewsTask != null) {
				getNewsTask.cancel(true);
			}
			if (getActivityTask != null) {
				getActivityTask.cancel(true);
			}
			Toastutil.makeText(context, "网络异常，请检查网络设置");
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removal from the static listener list stops further onNetChange calls to this destroyed
		// fragment.
		NetworkListener.mListeners.remove(this);
		LogUtil.i("getNewsTask", "true");
		if (getNewsTask != null) {
			getNewsTask.cancel(true);
		}
		if (getActivityTask != null) {
			getActivityTask.cancel(true);
		}
	}
}
