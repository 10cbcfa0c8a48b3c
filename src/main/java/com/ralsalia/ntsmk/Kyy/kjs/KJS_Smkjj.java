/*
 * Shows a second remote HTML article in the same way. onCreate joins the NetworkListener list,
 * starts a GetSmkjjTask on the thread pool and posts an eight-second timeout that offers a reload
 * unless mIsLoaded has been set. onPostExecute parses the JSON reply and loads the first LIST
 * entry's HTML into the WebView. A rightward fling over the WebView calls onBackPressed at most
 * once per gesture.
 */
package com.ralsalia.ntsmk.Kyy.kjs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;

import org.json.JSONArray;
import org.json.JSONObject;

public class KJS_Smkjj extends BaseActivity implements View.OnClickListener,
		NetworkListener.EventHandler {

	// 声明标题栏元素
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private LinearLayout kjs1;
	private ScrollView s1;
	private float xDown;
	private float xMove;
	/**
	 * Set on the first back swipe of a gesture and cleared on ACTION_DOWN, so later ACTION_MOVE
	 * events in the same gesture don't call onBackPressed again.
	 */
	private boolean mSwipeHandled;
	private VelocityTracker mVelocityTracker;
	/**
	 * A move must go more than 150 px right of the down point at more than 200 px per second; e.g.
	 * 160 px at 300 px/s goes back, while 160 px at 150 px/s does not.
	 */
	private static final int XDISTANCE_MIN = 150;
	private static final int XSPEED_MIN = 200;// 也可以用 ViewConfiguration.getScaledMinimumFlingVelocity
	private Handler mHandler1;
	private final int TIME_DELAY = 8000;
	private boolean mIsLoaded = false;

	private Dialog dlg;

	// 声明组件
	private WebView smkjs_web_content; // 网页
	private LinearLayout LinearLayout_without_data; // 无内容时，显示的布局页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kjs_smkjj);
		// 最外层布局
		kjs1 = (LinearLayout) findViewById(R.id.kjs1);
		s1 = (ScrollView) findViewById(R.id.s1);
		// The contains check keeps a rerun of onCreate from adding this activity a second time.
		if (!NetworkListener.mListeners.contains(this)) {
			NetworkListener.mListeners.add(this);
		}
		kjs1.setOnTouchListener(this);
		initView();
		getSmkjj(); // 获取内容
		mHandler1 = new Handler();
		mHandler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 超过设定时间还没全部加载完成，则提示用户从新加载
				if (!mIsLoaded) {
					getsmkjj.cancel(true);
					CustomDialog_IsOr.Builder builder = new CustomDialog_IsOr.Builder(
							KJS_Smkjj.this);
					dlg = builder.setMessage("加载超时，是否重新加载")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											NetworkListener.mListeners.remove(KJS_Smkjj.this);
											// The listener is removed first, and onCreate then
											// re-adds it along with a new layout, fetch task and
											// timeout.
											onCreate(null);
											dialog.dismiss();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
											dialog.cancel();
										}
									}).create();
					dlg.show();
				}
			}
		}, TIME_DELAY);
	}

	private void initView() {
		smkjs_web_content = (WebView) findViewById(R.id.smkjs_web_content);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("市民卡简介");

		LinearLayout_without_data = (LinearLayout) findViewById(R.id.smkjj_without_data);
		LinearLayout_without_data.setVisibility(View.VISIBLE);

		ntsmk_back.setOnClickListener(this);
		smkjs_web_content.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each event is added before the switch, so the velocity on ACTION_MOVE includes
				// the current point; the tracker is created again here after ACTION_UP released
				// it.
				createVelocityTracker(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xDown = event.getRawX();
					mSwipeHandled = false;
					break;
				case MotionEvent.ACTION_UP:
					recycleVelocityTracker();
					// Gives the ScrollView back its right to intercept for the next gesture.
					s1.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					xMove = event.getRawX();
					int distanceX = (int) (xMove - xDown);
					// Absolute speed, so only distanceX sets the direction; leftward moves fail
					// the distance test.
					int xSpeed = getScrollVelocity();
					if (!mSwipeHandled && distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
						mSwipeHandled = true;
						onBackPressed();// 返回
						// Keeps the ScrollView and its parents from taking over the rest of this
						// gesture.
						s1.requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				// Consuming every event means the WebView's own touch handling never runs.
				return true;
			}
		});
	}

	private int getScrollVelocity() {
		// 1000 makes the unit pixels per second, matching XSPEED_MIN.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头部控件事件
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		}
	}

	private void getSmkjj() {
		getsmkjj = new GetSmkjjTask();
		getsmkjj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onNetChange(boolean netMobile) {

		if (!netMobile) {// 网络断开
			NTSMKApplication.mNetWorkState = false;
			// Null only if no fetch has started yet; cancelling skips the task's onPostExecute.
			if (getsmkjj != null) {
				getsmkjj.cancel(true);
			}
			if (dlg != null && dlg.isShowing()) {
				dlg.cancel();
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {// 网络连接上
			LogUtil.e("NetWorkListener", "连接上了----true??" + netMobile);
			// Each reconnect starts a fresh task and replaces getsmkjj, which the pending timeout
			// cancels if mIsLoaded is still false when it fires.
			if (smkjs_web_content != null) {
				getSmkjj();
			}
		}

	}

	public class GetSmkjjTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// The only request input is the content id 1731, sent as a JSON string value.
				params = "{\"CONTENTID\": \"" + 1731 + "\"}";
				methodName = "getContentByID";
				resultString = CallService.queryRemoteInfor(methodName, params);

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
					LogUtil.i("job", "" + job);
					String resCode = job.getString("rescode");
					if (resCode.equals("1")) {
						smkjs_web_content
								.setWebChromeClient(new WebChromeClient());
						JSONArray list = job.getJSONArray("LIST");
						String date = list.getJSONObject(0).getString("date");
						String title = list.getJSONObject(0).getString("title");
						String author = list.getJSONObject(0).getString(
								"author");
						String content = list.getJSONObject(0).getString("txt");
						content = content.replace("/NTSMKAPP/roots/commons/pelletia/",
								"http://www.cardportal.example/NTSMKAPP/roots/commons/pelletia/");
						content = content.replace("<img ", "<img  width=\"100%\"");
						smkjs_web_content.loadDataWithBaseURL(null, content,
								"text/html", "utf-8", null);
						// Set only after the HTML is loaded, so a missing LIST or field throws
						// before this line and the timeout dialog still appears.
						mIsLoaded = true;
						LinearLayout_without_data.setVisibility(View.GONE);
					} else if (resCode.equals("0")) {
						// rescode 0 stops the timeout dialog but leaves the placeholder showing.
						mIsLoaded = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed call ends the wait with a toast and hides the placeholder, leaving an
				// empty WebView.
				mIsLoaded = true;
				Toastutil.makeText(KJS_Smkjj.this, "网络异常，请检查网络设置");
				LinearLayout_without_data.setVisibility(View.GONE);
			}
		}
	}

	private GetSmkjjTask getsmkjj;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pending timeout so no dialog is built for a destroyed activity.
		mHandler1.removeCallbacksAndMessages(null);
		NetworkListener.mListeners.remove(this);
	}
}
