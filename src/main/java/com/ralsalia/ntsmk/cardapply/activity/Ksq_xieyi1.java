/*
 * Loads one piece of HTML content by id from the remote service and shows it in a WebView under a
 * heading. onCreate reads the "contentid" and "xieyiname" extras, sets up the views and starts
 * GetxieyiTask. The task shows a cancelable progress dialog and calls getContentByID off the main
 * thread. It then fills the title and the WebView from the reply and closes the dialog. Network
 * failures and unparseable replies each end in a short toast instead.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议详情页
 */
public class Ksq_xieyi1 extends BaseActivity implements View.OnClickListener {
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private TextView xieyi_title;
	WebView xieyi_web_content;
	private CustomProgressDialog cusproDialog;
	private GetxieyiTask getxieyi;
	// 协议内容id
	private String contentid;
	// 协议名称
	private String xieyiname;
	// 标题
	private String title;
	// 内容
	private String content;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksq_xieyi1);
		// The launching intent must supply these extras; contentid goes into the request
		// unchanged.
		Bundle bundle = getIntent().getExtras();
		contentid = bundle.getString("contentid");
		xieyiname = bundle.getString("xieyiname");
		LogUtil.i("contentid", contentid);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText(xieyiname);
		xieyi_title = (TextView) findViewById(R.id.title);
		xieyi_web_content = (WebView) findViewById(R.id.xieyi_web_content);
		WebSettings s = xieyi_web_content.getSettings();
		// Single-column layout with overview mode fits the loaded HTML to the screen width instead
		// of needing horizontal scrolling.
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		s.setLoadWithOverviewMode(true);
		ntsmk_back.setOnClickListener(this);
		RelativeLayout R1 = (RelativeLayout) findViewById(R.id.R1);
		R1.setOnTouchListener(this);
		getxieyi = new GetxieyiTask();
		// Running on THREAD_POOL_EXECUTOR keeps this request from queueing behind other AsyncTasks
		// on the default serial executor.
		getxieyi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			Ksq_xieyi1.this.onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Data passes from doInBackground to onPostExecute through resultString; the Boolean only
	 * reports whether the remote call threw.
	 */
	public class GetxieyiTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		String showStr = "加载中";

		@Override
		protected void onPreExecute() {

			// The dialog is created once and kept in the activity field, so a repeated run reuses
			// it.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(Ksq_xieyi1.this,
						showStr);
			}
			cusproDialog.setCancelable(true);
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// Cancelling with interruption lets the background call stop early; AsyncTask
					// then skips onPostExecute, so no content is applied.
					getxieyi.cancel(true);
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
				// The JSON is built by concatenation; for example, contentid 12 gives
				// {"CONTENTID": "12"}.
				params = "{\"CONTENTID\": \"" + contentid + "\"}";
				methodName = "getContentByID";
				resultString = CallService.queryRemoteInfor(methodName, params);
				LogUtil.i("params", "" + params);
			} catch (Exception e) {
				e.printStackTrace();
				// Returning false leads onPostExecute to the network-error toast instead of
				// parsing.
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

					// Only rescode "1" fills the views; other codes leave them unchanged and show
					// no toast.
					if (resCode.equals("1")) {
						xieyi_web_content
								.setWebChromeClient(new WebChromeClient() {
								});

						// Only the first LIST entry is shown; an empty or missing LIST throws, is
						// caught below and a message is shown.
						JSONArray list = job.getJSONArray("LIST");

						title = list.getJSONObject(0).getString("title");
						content = list.getJSONObject(0).getString("txt");
						// With a null base URL the HTML loads against about:blank, so relative
						// references in it do not resolve to a server.
						xieyi_web_content.loadDataWithBaseURL(null, content,
								"text/html", "utf-8", null);
						xieyi_title.setText(title);

					} else if (resCode.equals("0")) {

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Ksq_xieyi1.this, "数据加载失败");
				}
			} else {
				Toastutil.makeText(Ksq_xieyi1.this, "网络异常，请检查网络设置");
			}
			// This runs after success and after both failure toasts, so the dialog closes on every
			// completed run.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};
}
