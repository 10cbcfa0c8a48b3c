/*
 * Fetches one remote HTML article and shows it in a WebView. onCreate starts a GetKlxjsTask on the
 * thread pool and posts a timeout check. The task's onPostExecute parses the JSON reply, rewrites
 * the image tags, loads the HTML and sets the shared mIsLoaded flag that the timeout reads.
 * onNetChange is reached through the NetworkListener list this activity joins in onCreate; it
 * cancels the fetch on disconnect and refetches on reconnect. A fast rightward swipe over the
 * WebView acts as a back press.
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

public class KJS_Klxjs extends BaseActivity implements NetworkListener.EventHandler {

	// 声明标题栏元素
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private LinearLayout kjs2;
	private ScrollView s2;
	private float xDown;
	private float xMove;
	private VelocityTracker mVelocityTracker;
	/**
	 * A swipe must travel more than 100 px rightward at more than 100 px per second; e.g. x=40 to
	 * x=180 at 250 px/s goes back, while the same move at 80 px/s does not.
	 */
	private static final int XDISTANCE_MIN = 100;
	private static final int XSPEED_MIN = 100;// 也可以用 ViewConfiguration.getScaledMinimumFlingVelocity
	private Handler mHandler1;
	private final int TIME_DELAY = 8000;
	/**
	 * Set once the fetch has an outcome; while it stays false, the timeout runnable cancels the
	 * task and offers a reload.
	 */
	private boolean mIsLoaded = false;

	private Dialog dlg;

	// 声明组件
	private WebView klx_web_content; // 网页
	private LinearLayout LinearLayout_without_data; // 无内容时，显示的布局页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kjs_lnkxskgs);
		// 最外层布局
		kjs2 = (LinearLayout) findViewById(R.id.kjs2);
		s2 = (ScrollView) findViewById(R.id.s2);
		// Removed in onDestroy and before each reload, since a reload reruns onCreate and adds it
		// again.
		NetworkListener.mListeners.add(this);
		kjs2.setOnTouchListener(this);
		initView();
		// Started before the timer is posted, so getklxjs is already set when the timeout runnable
		// cancels it.
		getKlxjs();
		mHandler1 = new Handler();
		mHandler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 超过设定时间还没全部加载完成，则提示用户从新加载
				if (!mIsLoaded) {
					// A cancelled AsyncTask skips onPostExecute, so a late reply can't fill the
					// page behind the dialog.
					getklxjs.cancel(true);
					CustomDialog_IsOr.Builder builder = new CustomDialog_IsOr.Builder(
							KJS_Klxjs.this);
					dlg = builder.setMessage("加载超时，是否重新加载")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											NetworkListener.mListeners.remove(KJS_Klxjs.this);
											// Reruns onCreate on this same activity: the layout is
											// set again, a new task starts and a new timeout is
											// posted.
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
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("卡类型介绍");

		klx_web_content = (WebView) findViewById(R.id.klx_web_content);
		klx_web_content.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				createVelocityTracker(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xDown = event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					recycleVelocityTracker();
					s2.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					xMove = event.getRawX();
					int distanceX = (int) (xMove - xDown);
					int xSpeed = getScrollVelocity();
					if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {
						onBackPressed();// 返回
						s2.requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				// Returning true consumes every event, so the WebView's own touch handling never
				// runs.
				return true;
			}
		});
		LinearLayout_without_data = (LinearLayout) findViewById(R.id.klx_without_data);
		LinearLayout_without_data.setVisibility(View.VISIBLE);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 头部控件事件
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(onClickListener);
	}

	private int getScrollVelocity() {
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

	private void getKlxjs() {
		getklxjs = new GetKlxjsTask();
		getklxjs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onNetChange(boolean netMobile) {
		if (!netMobile) {// 网络断开
			NTSMKApplication.mNetWorkState = false;
			if (getklxjs != null) {
				getklxjs.cancel(true);
			}
			if (dlg != null && dlg.isShowing()) {
				dlg.cancel();
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {// 网络连接上
			LogUtil.e("NetWorkListener", "连接上了----true??" + netMobile);
			if (klx_web_content != null) {
				// Replaces getklxjs, so a timeout that is still pending will check and cancel this
				// newer task.
				getKlxjs();
			}
		}
	}

	public class GetKlxjsTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				params = "{\"CONTENTID\": \"" + 1733 + "\"}";
				methodName = "getContentByID";
				// Any exception here returns false, which onPostExecute treats as a network
				// failure.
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
					// getString throws if rescode is missing; the catch then leaves mIsLoaded
					// false, and the timeout dialog will still appear.
					String resCode = job.getString("rescode");
					if (resCode.equals("1")) {
						// Set before LIST is read, so a missing LIST or field still suppresses the
						// timeout dialog while the placeholder stays visible.
						mIsLoaded = true;
						klx_web_content
								.setWebChromeClient(new WebChromeClient());
						JSONArray list = job.getJSONArray("LIST");
						String date = list.getJSONObject(0).getString("date");
						String title = list.getJSONObject(0).getString("title");
						String author = list.getJSONObject(0).getString(
								"author");
						String content = list.getJSONObject(0).getString("txt");
						// Makes the content host's relative image paths absolute, because the null
						// base URL below gives them nothing to resolve against.
						content = content.replace("/NTSMKAPP/roots/commons/pelletia/",
								"http://www.cardportal.example/NTSMKAPP/roots/commons/pelletia/");
						// E.g. '<img src=a.png>' becomes '<img  width="100%"src=a.png>', which
						// stretches each image to the view width.
						content = content.replace("<img ", "<img  width=\"100%\"");
						
						klx_web_content.loadDataWithBaseURL(null, content,
								"text/html", "utf-8", null);
						LinearLayout_without_data.setVisibility(View.GONE);
					} else if (resCode.equals("0")) {
						// rescode 0 ends the wait with no content: the placeholder stays and no
						// dialog appears.
						mIsLoaded = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A failed call also ends the wait, so only the toast shows and not the timeout
				// dialog.
				mIsLoaded = true;
				Toastutil.makeText(KJS_Klxjs.this, "网络异常，请检查网络设置");
				LinearLayout_without_data.setVisibility(View.GONE);
			}
		}
	}

	private GetKlxjsTask getklxjs;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// Drops the pending timeout so its dialog can't appear after the activity is gone.
		mHandler1.removeCallbacksAndMessages(null);
	}
}
