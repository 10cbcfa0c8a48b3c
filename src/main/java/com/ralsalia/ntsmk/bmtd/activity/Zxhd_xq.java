/*
 * Shows the detail of one activity picked in the list: the content ID arrives as the "contentid"
 * intent extra, and GetNewsTask sends it to the remote "getContentByID" service off the main
 * thread. When the response's rescode is "1", the title, author, shortened date and HTML body are
 * shown, with image paths rewritten so the WebView can load them, and the loading placeholder is
 * hidden. A failed call or a parsing error shows a toast.
 */
package com.ralsalia.ntsmk.bmtd.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONObject;

public class Zxhd_xq extends BaseActivity implements View.OnClickListener{
  private TextView zxhd_xq_title;
  private TextView zxhd_xq_time;
  private TextView zxhd_xq_author;
  private ImageView zxhd_xq_image;
  private ImageView zxhd_xq_back;
  private ImageView zxhd_xq_home;
  private WebView zxhd_web_content;
  private LinearLayout LinearLayout_without_data;
  /** 内容ID */
  private String contentid;
  private GetNewsTask getNewsTask;
  private Map<String, Object> map;
  List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
  private int month;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_bmtd_gg_zxhd_xq);
      initWidgets();
      // Expects the contentid extra set by the list screen; the value is sent as-is in the
      // request.
      contentid = getIntent().getExtras().getString("contentid");
      System.out.println("bundle获得"+contentid);
      getNews();
  }
  
  private void initWidgets(){

      //返回按钮 
      zxhd_xq_back = (ImageView) findViewById(R.id.zxhd_xq_back);
      zxhd_xq_home = (ImageView) findViewById(R.id.zxhd_xq_home);

      //添加按钮监听事件
      zxhd_xq_back.setOnClickListener(this);
      zxhd_xq_home.setOnClickListener(this);
      //活动标题
      zxhd_xq_title = (TextView) findViewById(R.id.zxhd_xq_title);
      //作者
      zxhd_xq_author = (TextView) findViewById(R.id.zxhd_xq_author);
      //时间
      zxhd_xq_time = (TextView) findViewById(R.id.zxhd_xq_time);
      //图片
      zxhd_xq_image = (ImageView) findViewById(R.id.zxhd_xq_image);
      //内容
      zxhd_web_content = (WebView) findViewById(R.id.zxhd_web_content);
      //LinearLayout_without_data
      LinearLayout_without_data = (LinearLayout) findViewById(R.id.zxhd_xq_without_data);
      
      // The placeholder stays visible until content is displayed or the call fails.
      LinearLayout_without_data.setVisibility(View.VISIBLE);
      //WebView文字大小
      WebSettings webSettings = zxhd_web_content.getSettings();
      webSettings.setTextSize(WebSettings.TextSize.NORMAL);
     
  
  }
  
  private void getNews() {
      getNewsTask = new GetNewsTask();
      getNewsTask.execute();
  }
  
  @Override
  public void onClick(View view){

      switch (view.getId()){
      case R.id.zxhd_xq_back:
          onBackPressed();
          break;
      case R.id.zxhd_xq_home:
          Intent intent2 = new Intent(this,MainActivity.class);
          startActivity(intent2);
          break;
      default:
          break;
      }
  }
  
  public class GetNewsTask extends AsyncTask<String, Void, Boolean>{
      String params = "";
      String resultString = "";
      String methodName = "";

      @Override
      protected Boolean doInBackground(String... arg0) {
          try {
          
            // The request body is a one-field JSON object built by concatenation, e.g. an ID of
            // 123 gives {"ContentID":"123"}.
            params = "{\"ContentID\":\""+contentid+"\"}";
            System.out.println("获得"+contentid);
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
          JSONObject job;
          JSONObject j;
          if (result) {
              try {
                  job = new JSONObject(resultString);
                  String resCode = job.getString("rescode");
                  // Only rescode 1 fills the screen; any other code leaves the placeholder showing
                  // with no message.
                  if(resCode.equals("1")){
                    // Here LIST is a single object, unlike the array returned by the list service.
                    j = job.getJSONObject("LIST");
                    String date = j.getString("date");
                    String title = j.getString("title");
                    String author = j.getString("author");
                    String content = j.getString("txt");
                    //通过字符串替换获得图片的完整路径，把图片显示在webview上
                    content=content.replace("/CVICSECMS/roots/commons/pelletia/", "http://203.0.113.10:80/CVICSECMS/roots/commons/pelletia/");
                    // Both replacements match "<img ", including the text the first one inserts,
                    // so each tag ends up as <img  height="210dp" width="100%" followed by its
                    // original attributes.
                    content=content.replace("<img ", "<img  width=\"100%\"");
                    content=content.replace("<img ", "<img  height=\"210dp\"");
                    
                    // With a null base URL, relative links cannot resolve, which is why image
                    // paths are made absolute above.
                    zxhd_web_content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    
                    zxhd_xq_title.setText(title);
                    // An empty author falls back to a site-editor label; a missing author key
                    // throws and takes the toast path.
                    if (author.equals("")){
                    zxhd_xq_author.setText("发布人：本站编辑");
                    }else{
                    zxhd_xq_author.setText("发布人:"+author);
                    }
                    //时间点截取
                    zxhd_xq_time.setText(date.substring(0, 10));
                    // The date line above keeps the first ten characters, e.g. "yyyy-MM-dd
                    // HH:mm:ss" gives "yyyy-MM-dd"; a shorter string throws and lands in the toast
                    // path.
                    LinearLayout_without_data.setVisibility(View.GONE);
                    
                    
                  } else if(resCode.equals("1")){
                  
                  }
               
              } catch (Exception e) {
                  // Catches JSON errors and the date cut alike; here the placeholder stays visible
                  // behind the toast.
                  e.printStackTrace();
                  Toast.makeText(Zxhd_xq.this, "最新活动详情获取失败", Toast.LENGTH_SHORT).show();
              }
              
                
          } else {
              Toast.makeText(Zxhd_xq.this, "最新活动详情获取失败",2000).show();
              // On a failed call the placeholder is hidden, leaving the detail widgets empty.
              LinearLayout_without_data.setVisibility(View.GONE);
          }
      
      }
    }
}
