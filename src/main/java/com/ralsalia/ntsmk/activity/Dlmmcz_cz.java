/*
 * Second screen of a password reset. It takes the ID number passed in the "idcard" extra, has the
 * user type a new password twice and sends it to the remote service. Focus changes enforce a
 * length of 8-16 characters, and the finish button checks that both fields are filled and equal;
 * only then does GetNewsTask call resetUserPwd off the UI thread. onPostExecute reads the JSON
 * rescode and, on success, goes back to Dl. The fields xmm1, xmm2 and sfzh are shared by the
 * listeners and the task.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.kfw.kcx.activity.ActivityisClose;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Dlmmcz_cz extends BaseActivity implements View.OnFocusChangeListener{

	private EditText dlmmcz_cz_xmm1,dlmmcz_cz_xmm2;
	private Button dlmmcz_cz_wc;
	private ImageView dlmmcz_cz_back,dlmmcz_cz_home;
	private String xmm1,xmm2;
	private Dlmmcz_cz instance;
	private TextView dlmmcz_cz_sfzh;
	private GetNewsTask getNewsTask;
	private String sfzh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  	
        instance = this;
        ActivityisClose.getInstance().addActivity(instance);
        setContentView(R.layout.dlmmcz_cz);
        
        // The screen must be started with extras that hold "idcard", as Dlmmcz_yz does. Without
        // extras, getExtras() returns null and this line throws.
        sfzh = this.getIntent().getExtras().getString("idcard");
        
        dlmmcz_cz_xmm1 = (EditText) findViewById(R.id.dlmmcz_cz_xmm1);
        dlmmcz_cz_xmm2 = (EditText) findViewById(R.id.dlmmcz_cz_xmm2);
        dlmmcz_cz_wc = (Button) findViewById(R.id.dlmmcz_cz_wc);
        dlmmcz_cz_back = (ImageView) findViewById(R.id.dlmmcz_cz_back);
        dlmmcz_cz_home = (ImageView) findViewById(R.id.dlmmcz_cz_home);
        
        View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.dlmmcz_cz_wc :
					checkRegist();
					break;
				case R.id.dlmmcz_cz_back :
					onBackPressed();
					break;
				case R.id.dlmmcz_cz_home :
					Intent intent2 = new Intent(Dlmmcz_cz.this, MainActivity.class);
					startActivity(intent2);
					break;
				}
			}

			// The checks run in order and stop at the first failure: empty new password, empty
			// confirmation, then a mismatch, which also clears the confirmation field. Length is
			// checked only in onFocusChange.
			private void checkRegist() {
				
				xmm1 = dlmmcz_cz_xmm1.getText().toString().trim();
				xmm2 = dlmmcz_cz_xmm2.getText().toString().trim();
				if(TextUtils.isEmpty(xmm1)){
					Toast.makeText(Dlmmcz_cz.this, "新密码不能为空",Toast.LENGTH_LONG).show();
				}else if(TextUtils.isEmpty(xmm2)){
					Toast.makeText(Dlmmcz_cz.this, "确认密码不能为空",Toast.LENGTH_LONG).show();
				}else if(!xmm2.equals(xmm1)){
					Toast.makeText(Dlmmcz_cz.this, "两次新密码不一致",Toast.LENGTH_LONG).show();
					dlmmcz_cz_xmm2.setText("");
				}else{
					getNews();
				}
			}
        };
        
        dlmmcz_cz_wc.setOnClickListener(listener);
        dlmmcz_cz_back.setOnClickListener(listener);
        dlmmcz_cz_home.setOnClickListener(listener);
        dlmmcz_cz_xmm1.setOnFocusChangeListener(this);
        dlmmcz_cz_xmm2.setOnFocusChangeListener(this);
	}

	/*
	 * 光标焦点改变事件
	 */
	@Override
	public void onFocusChange(View v, boolean arg1) {
		
		// This runs both when a field gains focus and when it loses it, because the focus flag is
		// ignored. Trimmed text of 8 characters is kept, while 7 or 17 characters clears the
		// field. An empty field is left alone.
		switch(v.getId()){
		case R.id.dlmmcz_cz_xmm1 :
			xmm1 = dlmmcz_cz_xmm1.getText().toString().trim();
			if(!xmm1.equals("")){
				if(xmm1.length()<8||xmm1.length()>16){
					dlmmcz_cz_xmm1.setText("");
					Toast.makeText(Dlmmcz_cz.this, "新密码应为8-16位，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.dlmmcz_cz_xmm2 :
			xmm2 = dlmmcz_cz_xmm2.getText().toString().trim();
			if(!xmm2.equals("")){
				if(xmm2.length()<8||xmm2.length()>16){
					dlmmcz_cz_xmm2.setText("");
					Toast.makeText(Dlmmcz_cz.this, "确认密码应为8-16位，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/*
	 * 身份证号验证
	 */
	public boolean personIdValidation(String text) {  
        // Accepts three forms: 18 characters ending in an uppercase X, 15 digits with a two-digit
        // year, or 18 digits with a 19xx or 20xx year. Each form starts with six digits whose
        // first digit is 1-8, followed by a month of 01-12 and a day of 01-31 before the trailing
        // digits.
        String regx = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}X";
        String reg1= "[1-8][0-9]{5}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{3}";  
        String regex = "[1-8][0-9]{5}(19[0-9]{2}|20[0-9]{2})(0[1-9]|1[0-2])(0[1-9]|[1-2][0-9]|3[0-1])[0-9]{4}";  
        
        return text.matches(regx) || text.matches(reg1)||text.matches(regex);  
    }
	/*
	 * 新密码验证
	 */
	public  boolean isPwdNO(String pwd) {  
	    // Accepts 6 to 16 letters or digits; the lookaheads reject strings made only of digits or
	    // only of letters. "abc123" matches, while "123456" and "abcdef" do not.
	    Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");  
	    Matcher m = p.matcher(pwd);  
	    return m.matches();  
	}
	/**
 	*  获取网络信息，开启异步任务更新页面上的数据
	 */
 	private void getNews() {
         // Each tap on finish starts a new task, and getNewsTask keeps only the latest one.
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
			    methodName = "resetUserPwd";
			    // Sends the ID number from the extra and the confirmation field's current text as
			    // it stands, without the trim used during validation. Any exception makes the task
			    // report false.
			    resultString = CallService.queryRemoteInfor5(methodName,sfzh,dlmmcz_cz_xmm2.getText().toString());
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
					// rescode "0" reports failure and "1" reports success; any other code shows
					// nothing.
					if(resCode.equals("0")){
						Toast.makeText(Dlmmcz_cz.this, "重置失败", 2000).show();
					}else if(resCode.equals("1")){
						Toast.makeText(Dlmmcz_cz.this, "重置成功", 2000).show();
						Intent intent3 = new Intent(Dlmmcz_cz.this,Dl.class);
						// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing Dl
						// instance in the task. When Dl is already on the back stack, both reset
						// screens are removed.
						intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent3);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(Dlmmcz_cz.this, "重置失败", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(Dlmmcz_cz.this, "重置失败", Toast.LENGTH_LONG).show();
			}
		}
 	}
}
