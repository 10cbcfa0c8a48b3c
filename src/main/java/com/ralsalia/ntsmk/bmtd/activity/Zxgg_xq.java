/*
 * Shows the full text of one announcement, chosen by the contentid extra that the list screen
 * passes in. onCreate binds the views, reads the id, and starts a GetNewsTask, which calls the
 * getContentByID operation off the UI thread. On success onPostExecute fills in the title, author
 * and date, and loads the HTML body into a WebView after rewriting its image tags. A
 * WebChromeClient switches the header text between a loading label and the final title as the page
 * loads.
 */
package com.ralsalia.ntsmk.bmtd.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Zxgg_xq extends BaseActivity implements View.OnClickListener {

	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ImageView zxgg_xq_back;
	private ImageView zxgg_xq_home;
	private ImageView zxgg_xq_image;
	private TextView zxgg_xq_author;
	private TextView zxgg_xq_time;
	private TextView zxgg_xq_title;
	private TextView zxgg_title;
	private Map<String, Object> map;
	private WebView zxgg_web_content;
	private LinearLayout LinearLayout_without_data;
	private GetNewsTask getNewsTask;
	private String contentid;
	private int month;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmtd_gg_zxgg_xq);
		initWidgets();
		// getExtras returns null when the intent carries no extras, and the next line would then
		// throw, so callers must put contentid.
		Bundle bundle = getIntent().getExtras();
		contentid = bundle.getString("contentid");
		System.out.println("bundle获得"+contentid);
		getNews();
	}
	
	private void initWidgets()
	{
		zxgg_xq_back = (ImageView) findViewById(R.id.zxgg_xq_back);
		zxgg_xq_home = (ImageView) findViewById(R.id.zxgg_xq_home);
		zxgg_xq_back.setOnClickListener(this);
		zxgg_xq_home.setOnClickListener(this);
		
		zxgg_xq_title = (TextView) findViewById(R.id.zxgg_xq_title);
		zxgg_xq_author = (TextView) findViewById(R.id.zxgg_xq_author);
		zxgg_xq_time = (TextView) findViewById(R.id.zxgg_xq_time);
		zxgg_xq_image = (ImageView) findViewById(R.id.zxgg_xq_image);
		zxgg_web_content = (WebView) findViewById(R.id.zxgg_web_content);
		zxgg_title = (TextView) findViewById(R.id.zxgg_title);
		LinearLayout_without_data = (LinearLayout)findViewById(R.id.zxgg_xq_without_data);
		// The empty-state view stays up until a reply either fills the page or fails.
		LinearLayout_without_data.setVisibility(View.VISIBLE);
		WebSettings webSettings = zxgg_web_content.getSettings();
		//设置字体大小
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
	}
	private void getNews()
	{
		getNewsTask = new GetNewsTask();
		getNewsTask.execute();
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.zxgg_xq_back:
				Zxgg_xq.this.onBackPressed();
				break;
			case R.id.zxgg_xq_home:
				Intent intent2 = new Intent(this, MainActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
		}
	}
	    	// 获取公告详情的异步任务
		public class GetNewsTask extends AsyncTask<String, Void, Boolean> {
			String params ="";
			String resultString = "";
			String methodName = "";
			
			@Override
			protected Boolean doInBackground(String... arg0) {
				
				// The id is inserted as-is into the JSON request text.
				try {
					
					//此处封装webService所需要的参数,格式为json,最后一定要加\，然后再加引号  
					params = 
						"{"+
						"\"CONTENTID\": \""+contentid+"\""+
						"}";
					System.out.println("获得"+contentid);
					// This literal equals ConstantUtils.CONTENTBYID, but it is written out here
					// instead of read from that field.
					methodName = "getContentByID";
			 		resultString = CallService.queryRemoteInfor(methodName, params);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(final Boolean success) {
				if (success) {
					//得到数据，根据响应码判断成功或失败，进行下一步的操作
					JSONObject job;//声明类对象
					try {
						job = new JSONObject(resultString);
						System.out.println(job);
						// This reply carries its code under "rescode", while the list screen's
						// reply uses "RESPONSE".
						String resCode = job.getString("rescode");
						//返回码1代表请求成功
						if(resCode.equals("1")){
							// The progress listener is attached before the body is loaded, so the
							// header shows the loading label until progress reaches 100.
							zxgg_web_content.setWebChromeClient(new WebChromeClient() {
		                        @Override
		                        public void onProgressChanged(WebView view, int newProgress) {
		                            if (newProgress == 100) {
		                                zxgg_title.setText("最新公告");
		                            } else {
		                                zxgg_title.setText("加载中...");
		                            }
		                        }
		                    });
							// Only the first entry of LIST is used, and an empty LIST throws a
							// JSONException that is caught below, leaving the screen blank.
							JSONArray j = job.getJSONArray("LIST");
							String date =j.getJSONObject(0).getString("date");
							String title =j.getJSONObject(0).getString("title");
							String author = j.getJSONObject(0).getString("author");
							String content =j.getJSONObject(0).getString("txt");
							// The base URL passed below is null, so image paths written relative
							// to the server are made absolute here.
							content = content.replace("/VENDORCMS/roots/commons/vendor/", "http://203.0.113.20:80/VENDORCMS/roots/commons/vendor/");
							// The width text is inserted right after the tag name with no trailing
							// space, so <img src= becomes <img  width="100%"src=.
							content = content.replace("<img ", "<img  width=\"100%\"");
							zxgg_web_content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
							zxgg_xq_title.setText(title);
							// A JSON null author comes back from getString as the text "null",
							// which is shown as the site editor instead.
							if(author.equals("null"))
							{
								zxgg_xq_author.setText("发布人：本站编辑");
							}else
							{
								zxgg_xq_author.setText("发布人:"+author);
							}
							// This keeps the first ten characters of the date. A shorter string
							// throws, and the exception is caught below after the title and body
							// are already set.
							zxgg_xq_time.setText(date.substring(0, 10));
							LinearLayout_without_data.setVisibility(View.GONE);
						}else if(resCode.equals("0")){
							
						}
						
					} catch (Exception e) {
						// Exceptions are only printed, so the empty-state view stays visible.
						e.printStackTrace();
						
					}
	            } else {
	        		// On a network failure a toast is shown and the empty-state view is hidden.
	        		Toast.makeText(Zxgg_xq.this, "最新公告详情获取失败", 2000).show();
	        		LinearLayout_without_data.setVisibility(View.GONE);
	            }
			}
			
		}
}
