/*
 * First screen of a password reset. The user enters an ID number and a mobile number, the remote
 * initResetUserPwd call checks the pair, and on success Dlmmcz_cz opens with the ID number in the
 * "idcard" extra. The ID field is validated when its focus changes and again, together with the
 * phone number, when next is tapped. GetNewsTask then makes the call off the UI thread, using the
 * idcard and numphone fields that the listener set.
 */
package com.ralsalia.ntsmk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Dlmmcz_yz extends BaseActivity implements View.OnFocusChangeListener{

	private EditText dlmmcz_yz_sfzh,dlmmcz_yz_sjh;
	private Button dlmmcz_yz_xyb;
	private ImageView dlmmcz_yz_back,dlmmcz_yz_home;
	private String idcard,numphone;
	private GetNewsTask getNewsTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
        setContentView(R.layout.dlmmcz_yz);
        
        dlmmcz_yz_sfzh = (EditText) findViewById(R.id.dlmmcz_yz_sfzh);
        dlmmcz_yz_sjh = (EditText) findViewById(R.id.dlmmcz_yz_sjh);
        dlmmcz_yz_xyb = (Button) findViewById(R.id.dlmmcz_yz_xyb);
        dlmmcz_yz_back = (ImageView) findViewById(R.id.dlmmcz_yz_back);
        dlmmcz_yz_home = (ImageView) findViewById(R.id.dlmmcz_yz_home);
        
        View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.dlmmcz_yz_xyb :
					getCzpwd();
					break;
				case R.id.dlmmcz_yz_back :
					onBackPressed();
					break;
				case R.id.dlmmcz_yz_home :
					Intent intent2 = new Intent(Dlmmcz_yz.this, MainActivity.class);
					startActivity(intent2);
					break;
				}
			}

			private void getCzpwd() {
				
				// The ID number is uppercased here, so a trailing x is sent as X.
				idcard = dlmmcz_yz_sfzh.getText().toString().trim().toUpperCase();
				numphone = dlmmcz_yz_sjh.getText().toString().trim();
				// The checks stop at the first failure: empty ID, empty phone, ID format (which
				// clears the ID field), then phone format (which clears the phone field).
				if(TextUtils.isEmpty(idcard)){
					Toast.makeText(Dlmmcz_yz.this, "身份证号不能为空",Toast.LENGTH_LONG).show();
				}else if(TextUtils.isEmpty(numphone)){
					Toast.makeText(Dlmmcz_yz.this, "手机号码不能为空",Toast.LENGTH_LONG).show();
				}else if(!personIdValidation(idcard)){
					dlmmcz_yz_sfzh.setText("");
					Toast.makeText(Dlmmcz_yz.this, "身份证号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}else if(!isMobileNO(numphone)&&!numphone.equals("")){
					dlmmcz_yz_sjh.setText("");
					Toast.makeText(Dlmmcz_yz.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
				}else{
					getNews();
				}
			}
        };
        
        dlmmcz_yz_xyb.setOnClickListener(listener);
        dlmmcz_yz_back.setOnClickListener(listener);
        dlmmcz_yz_home.setOnClickListener(listener);
        // Only the ID field is checked on focus change; the phone number is checked only when next
        // is tapped.
        dlmmcz_yz_sfzh.setOnFocusChangeListener(this);
	}
	/*
	 * 光标焦点改变事件
	 */
	@Override
	public void onFocusChange(View v, boolean arg1) {
		
		switch(v.getId()){
		case R.id.dlmmcz_yz_sfzh :
			// Here the text is trimmed but not uppercased. A lowercase x still passes, because
			// personIdValidation accepts both X and x. An empty field is not flagged.
			idcard = dlmmcz_yz_sfzh.getText().toString().trim();
			if(!personIdValidation(idcard)&&!idcard.equals("")){
				dlmmcz_yz_sfzh.setText("");
				Toast.makeText(Dlmmcz_yz.this, "身份证号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
			}
		}
    }
	/*
	 * 验证手机号码
	 */
	public  boolean isMobileNO(String mobiles) {  
	    // Requires eleven digits: 1, then a digit from 3 to 9, then eight more. "13812345678"
	    // matches and "12812345678" does not.
	    Pattern p = Pattern.compile("^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$");  
	    Matcher m = p.matcher(mobiles);  
	    return m.matches();  
	}
	 /*
	  * 身份证号验证
	  */
	public boolean personIdValidation(String text) {  
        // Uses the same three forms as Dlmmcz_cz, except that here the 18-character form accepts
        // either X or x as its last character.
        String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}[Xx]";
        String reg1= "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";  
        String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";  
        
        return text.matches(regx) || text.matches(reg1)||text.matches(regex);  
	}
	/**
 	*  获取网络信息，开启异步任务更新页面上的数据
	 */
 	private void getNews() {
         getNewsTask = new GetNewsTask();
         getNewsTask.execute();
 	}
 	public class GetNewsTask extends AsyncTask<String, Void, Boolean> {

		String params="";
		String resultString = "";
		String methodName = "";
	
		@Override
		protected Boolean doInBackground(String ...arg0) {
			
			try{
			    methodName = "initResetUserPwd";
			    // Any exception makes the task report false, which shows the retry message.
			    resultString = CallService.queryRemoteInfor5(methodName,idcard, numphone);
			    System.out.println("resultstring" + resultString);
			}catch (Exception e){
			    e.printStackTrace();
			    return false;
		    }
			return true;
		}
	
		@Override
		protected void onPostExecute(final Boolean result) {
			if(result){
				try{
					JSONObject job = new JSONObject(resultString);
					System.out.println(job);
					String resCode = job.getString("rescode");
					System.out.println("响应码"+resCode);
					// rescode "1" moves to the next step without a toast, "0" reports failure, and
					// any other code does nothing.
					if(resCode.equals("0")){
						Toast.makeText(Dlmmcz_yz.this, "校验失败", 2000).show();
					}else if(resCode.equals("1")){
						Intent intent3 = new Intent(Dlmmcz_yz.this,Dlmmcz_cz.class);
						// Dlmmcz_cz reads this extra in onCreate and cannot start without it.
						intent3.putExtra("idcard", idcard);
						startActivity(intent3);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(Dlmmcz_yz.this, "校验失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(Dlmmcz_yz.this, "校验失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
 	}
}
