/*
 * Fetches one piece of content from the remote service and renders its HTML in a WebView. onCreate
 * binds the views and starts GetNewsTask; doInBackground calls CallService.queryRemoteInfor and
 * keeps the raw reply, and onPostExecute parses it on the UI thread and loads the HTML. The back
 * icon leaves the screen and the menu icon opens MainActivity.
 */
package com.ralsalia.ntsmk.kfw.fare.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;

import org.json.JSONArray;
import org.json.JSONObject;

public class KJS_Smkjj extends BaseActivity implements View.OnClickListener {
	private GetNewsTask getNewsTask;
	private WebView smkjs_web_content;
	ImageView smkback, smkmnue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kjs_smkjj);
		initView();
		getNews();
	}

	private void initView() {
		smkjs_web_content = (WebView) findViewById(R.id.smkjs_web_content);
		smkback = (ImageView) findViewById(R.id.kjs_smkback1);
		smkmnue = (ImageView) findViewById(R.id.kjs_smkmune1);
		smkback.setOnClickListener(this);
		smkmnue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kjs_smkback1:
			onBackPressed();

			break;
		case R.id.kjs_smkmune1:
			Intent kjs1 = new Intent(KJS_Smkjj.this, MainActivity.class);
			startActivity(kjs1);
			break;
		default:
			break;
		}
	}

	/**
	 * 获得最新公告详情
	 */
	private void getNews() {
		getNewsTask = new GetNewsTask();
		getNewsTask.execute("");
	}

	public class GetNewsTask extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean bool = false;
			try {
				// 设置请求的参数
				params = "{\"CONTENTID\": \"1731\"}";
				methodName = "getContentByID";
				// 等待接收服务端传送来的消息
				resultString = CallService.queryRemoteInfor(methodName, params);
				// bool turns true only if the call returns without throwing; onPostExecute uses it
				// to choose between parsing and the connection-failure toast.
				bool = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bool;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					System.out.println(job);
					String resCode = job.getString("rescode");
					// Only rescode "1" renders content; "0" and any other code leave the WebView
					// empty with no message.
					if (resCode.equals("1")) {
						smkjs_web_content
								.setWebChromeClient(new WebChromeClient());
						JSONArray j = job.getJSONArray("LIST");
						// Only the first entry of LIST is used; an empty LIST makes
						// getJSONObject(0) throw, which the catch below turns into the failure
						// toast.
						String date = j.getJSONObject(0).getString("date");
						String title = j.getJSONObject(0).getString("title");
						String author = j.getJSONObject(0).getString("author");
						String txt = j.getJSONObject(0).getString("txt");
						String isimage = "";
						// The HTML is loaded with a null base URL, so image paths under the
						// commons folder are prefixed with the server address here to make them
						// loadable.
						isimage = txt.replace("/CVICSECMS/roots/commons/pelletia/",
								"http://203.0.113.10:80/CVICSECMS/roots/commons/pelletia/");
						// Every image tag gains a 100% width attribute so pictures scale to the
						// WebView's width.
						isimage = isimage.replace("<img ","<img  width=\"100%\"");			

						smkjs_web_content.loadDataWithBaseURL(null,
								isimage, "text/html", "utf-8", null);
					} else if (resCode.equals("0")) {
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(KJS_Smkjj.this, "最新公告详情获取失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// 连接服务器错误
				Toast.makeText(KJS_Smkjj.this, "最新公告详情获取失败", 2000).show();
			}
		}
	}

}
