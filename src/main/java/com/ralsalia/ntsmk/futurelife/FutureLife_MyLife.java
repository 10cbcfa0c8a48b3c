/*
 * Shows the "my life" menu, with entries for orders, the shipping address screen and a
 * customer-service phone call. On creation it starts GetCarBy, which posts a getCarBy query and
 * copies businesstele from the returned dateList into a field. The phone entry reads that field
 * when clicked. Before the query finishes, or if it fails, the dialog and dialer get an empty
 * number.
 */
package com.ralsalia.ntsmk.futurelife;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomDialog_future_kfdh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FutureLife_MyLife extends BaseActivity implements View.OnClickListener{
	
	TextView future_title;
	RelativeLayout future_back;
	RelativeLayout mylife_wddd,mylife_shdz,mylife_kfdh;
	/**
	 * Starts empty and is overwritten only when GetCarBy gets rescode "1".
	 */
	String businesstele="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.future_mylife);
		future_title=(TextView)findViewById(R.id.future_title);
		future_title.setText("我的生活");
		future_back=(RelativeLayout)findViewById(R.id.future_back);
		mylife_wddd=(RelativeLayout)findViewById(R.id.mylife_wddd);
		mylife_shdz=(RelativeLayout)findViewById(R.id.mylife_shdz);
		mylife_kfdh=(RelativeLayout)findViewById(R.id.mylife_kfdh);
		future_back.setOnClickListener(this);
		mylife_wddd.setOnClickListener(this);
		mylife_shdz.setOnClickListener(this);
		mylife_kfdh.setOnClickListener(this);
		GetCarBy getcarby=new GetCarBy();
		// Runs on the thread pool with no progress dialog, so the menu is usable while the phone
		// number loads.
		getcarby.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	@Override
	public void onClick(View v) {
		Intent wddd,shdz;
		switch (v.getId()) {
		case R.id.future_back:
			onBackPressed();
			break;
		case R.id.mylife_wddd:
			wddd=new Intent(FutureLife_MyLife.this,FutureLife_myorder.class);
			startActivity(wddd);
			break;
		case R.id.mylife_shdz:
			shdz=new Intent(FutureLife_MyLife.this,FutureLife_Xzdz.class);
			// The static tzbz flag is set before the address screen starts, so the value is
			// already in place when that screen is created.
			ConstantUtils.tzbz="1";
			startActivity(shdz);
			break;
		case R.id.mylife_kfdh:
			CustomDialog_future_kfdh.Builder build=new CustomDialog_future_kfdh.Builder(FutureLife_MyLife.this);
			build.setMessage(businesstele)
			.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_DIAL opens the dialer with "tel:" plus the number filled in;
							// it does not place the call.
							Intent DialIntent = new Intent(
									Intent.ACTION_DIAL, Uri.parse("tel:"+businesstele));
							DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(DialIntent);
							dialog.dismiss();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
			break;
		default:
			break;
		}
	}
	
	
	public class GetCarBy extends AsyncTask<String, Void, Boolean>{
		String params="";
	    String resultString="";
		String methodName="";
		private String showStr="加载中...";
		String uuid=ConstantUtils.UUID;
		String ticket=ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				methodName="getCarBy";
				// Produces {uuid:"…",ticket:"…",diff:"01",businessId:"1"}, using the ConstantUtils
				// values read when the task was constructed.
				params="{uuid:"+"\""+uuid+"\",ticket:"+"\""+ticket+"\",diff:"+"\""+"01"+"\",businessId:"+"\""+"1"+"\""+"}";
				LogUtil.i("params", params);
				resultString=CallService.MallService1(methodName, params);
				LogUtil.i("resultstring", resultString);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
		}

			@Override
			protected void onPostExecute(Boolean result) {
	      	if(result){
				try {
						JSONObject job=new JSONObject(resultString);
						String rescode=job.getString("rescode");
						// "1" parses dateList, "0" and "2" show toasts, "3" calls cxdl(), and any
						// other code is ignored.
						if(rescode.equals("1")){
							JSONArray array=new JSONArray(job.getString("dateList"));
							LogUtil.i("返回list：", ""+array);
							reflashView(array);
						}else if(rescode.equals("0")){
							Toastutil.makeText(FutureLife_MyLife.this, "购物车商品包邮查询异常");
						}else if(rescode.equals("2")){
							Toastutil.makeText(FutureLife_MyLife.this, "商家不存在");
						}else if(rescode.equals("3")){
							cxdl();
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
	      	}else{
	      		Toastutil.makeText(FutureLife_MyLife.this, "网络异常，请检查网络设置");
	      	}	
			}
	
			 /**
			  * Walks every entry and overwrites businesstele each time. With two entries, the
			  * second one's number is kept; an empty array leaves the field unchanged.
			  */
			 private void reflashView(JSONArray job){
				 try {
						 for(int i = 0;i<job.length();i++){
								 businesstele=job.getJSONObject(i).getString("businesstele");
								 LogUtil.i("businesstele", businesstele);
						 }
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
			}

	}
}
