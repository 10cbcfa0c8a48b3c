/*
 * Shows one announcement in full. The content id passed in by the list screen is sent to the
 * remote getContentByID call, and the first LIST entry of the reply fills the title, author and
 * date fields plus a WebView with its HTML body. The request runs in GetZxggXqTask, and a
 * 12-second timer started in onCreate offers a reload when no reply has been handled. Network
 * callbacks cancel the request on disconnect and fetch again on reconnect, and the empty-data view
 * stays visible until content is rendered or the call fails.
 */
package com.ralsalia.ntsmk.Zxgg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

@SuppressLint("HandlerLeak")
public class Zxgg_xq extends BaseActivity implements View.OnClickListener, NetworkListener.EventHandler {
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private TextView zxgg_xq_title;
	private TextView zxgg_xq_author;
	private TextView zxgg_xq_time;
	private WebView zxgg_web_content;
	private GetZxggXqTask getzxggxq;
	private String contentid;
	private LinearLayout LinearLayout_without_data;
	 private Handler mHandler1;//取消请求
	 private boolean mIsLoaded = false;
	 private final int TIME_DELAY = 12 * 1000;
	 private Dialog dlg;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmtd_gg_zxgg_xq);
		NetworkListener.mListeners.add(this);
		initWidgets();
		// Requires the launching intent to carry a "contentid" extra, which the list screen
		// supplies.
		contentid = getIntent().getExtras().getString("contentid");
		LogUtil.i("bundle获得", contentid);
		getNews();
		mHandler1 = new Handler();
		// The timer runs 12000 ms from here; if no reply has been handled by then, the request is
		// cancelled and the user can re-run onCreate or close the screen.
		mHandler1.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!mIsLoaded){
					getzxggxq.cancel(true);
					CustomDialog_IsOr.Builder builder = new CustomDialog_IsOr.Builder(Zxgg_xq.this);
					dlg =builder.setMessage(
							"加载超时，是否重新加载")
							.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									NetworkListener.mListeners.remove(Zxgg_xq.this);
									onCreate(null);
									arg0.dismiss();
								}
							})
							.setNegativeButton("否",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0,final int arg1) {
											finish();
											arg0.cancel();
										}
									}).create();
					dlg.show();
				}
			}
		}, TIME_DELAY);
	}
	private void initWidgets() {
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("最新公告");
		ntsmk_back.setOnClickListener(this);
		zxgg_xq_title = (TextView) findViewById(R.id.zxgg_xq_title);
		zxgg_xq_author = (TextView) findViewById(R.id.zxgg_xq_author);
		zxgg_xq_time = (TextView) findViewById(R.id.zxgg_xq_time);
		zxgg_web_content = (WebView) findViewById(R.id.zxgg_web_content);
		LinearLayout_without_data = (LinearLayout) findViewById(R.id.zxgg_xq_without_data);
		LinearLayout_without_data.setVisibility(View.VISIBLE);
		WebSettings webSettings = zxgg_web_content.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);// 文字大小
	}
	private void getNews() {
		getzxggxq = new GetZxggXqTask();
		getzxggxq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class GetZxggXqTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				// Body is hand-built JSON with the id inserted as a string value.
				params = "{\"CONTENTID\": \"" + contentid + "\"}";
				LogUtil.i("获得", contentid);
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
					String date = null;
					String title = null;
					String author = null;
					String content = null;
					String resCode;
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("job", job + "");
					resCode = job.getString("rescode");
					// rescode 1 means content is present; 0 counts as answered but leaves the
					// empty view shown. Other codes or any exception leave mIsLoaded false, so the
					// timeout dialog can still appear.
					if (resCode.equals("1")) {
						mIsLoaded = true;
						JSONArray j = job.getJSONArray("LIST");
						// Only the first element of LIST is read.
						date = j.getJSONObject(0).getString("date");
						title = j.getJSONObject(0).getString("title");
						author = j.getJSONObject(0).getString("author");
						content = j.getJSONObject(0).getString("txt");
						// The HTML is loaded with a null base URL, so relative image paths under
						// the commons folder are prefixed with an absolute host to resolve. Each
						// img tag also gets a 100% width attribute so images scale to the view.
						content = content.replace("/NTSMKAPP/roots/commons/pelletia/",
								"http://www.portal.example/NTSMKAPP/roots/commons/pelletia/");
						content = content.replace("<img ", "<img  width=\"100%\"");
						zxgg_web_content.loadDataWithBaseURL(null, content, "text/html", "utf-8",
								null);
						zxgg_xq_title.setText(title);
						
						// A JSON null author comes back from getString as the text "null", so it
						// is shown as the site-editor label.
						if (author.equals("null")) {
							zxgg_xq_author.setText("发布人：本站编辑");
						} else {
							zxgg_xq_author.setText("发布人:" + author);
						}
						// Keeps the first ten characters, e.g. a "YYYY-MM-DD hh:mm" value becomes
						// its date part; a shorter string throws, the catch below swallows it, and
						// the empty view stays visible.
						zxgg_xq_time.setText(date.substring(0, 10));
						LinearLayout_without_data.setVisibility(View.GONE);
					} else if (resCode.equals("0")) {
						mIsLoaded = true;
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				// A failed call counts as answered so the timeout stays quiet.
				mIsLoaded = true;
				Toastutil.makeText(Zxgg_xq.this, "网络异常，请检查网络设置");
				LinearLayout_without_data.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			Zxgg_xq.this.onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			NTSMKApplication.mNetWorkState = false;
			if (getzxggxq != null) {
				getzxggxq.cancel(true);
			}
			if (null != dlg && dlg.isShowing()) {
				dlg.cancel();
			}
			Toastutil.makeText(this,"网络异常，请检查网络设置");
		} else {
			Log.e("NetWorkListener", "连接上了----true??" + isNetConnected);
			// zxgg_web_content is assigned in initWidgets, so a reconnect fetches again even when
			// content is already shown.
			if (zxgg_web_content!=null) {
				getNews();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkListener.mListeners.remove(this);
		// Removes the pending timeout so its dialog cannot open after destruction.
		mHandler1.removeCallbacksAndMessages(null);
		LogUtil.i("getzxggxq", "true");
		if (null != getzxggxq)
			getzxggxq.cancel(true);
	}
	
	
}
