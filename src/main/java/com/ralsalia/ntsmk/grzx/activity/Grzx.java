package com.ralsalia.ntsmk.grzx.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.Dl;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.bmtd.activity.ConstantUtils;
import com.ralsalia.ntsmk.kfw.kcx.activity.ActivityisClose;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.view.CustomDialog_IsOr;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 个人中心
 */
public class Grzx extends BaseActivity implements OnClickListener {
	private Button dl;
	private Button zx;
	private TextView line3;
	private ImageView zy;
	private ImageView back;
	private RelativeLayout ln1;
	private RelativeLayout ln2;
	private RelativeLayout ln3;
	private RelativeLayout ln4;
	private RelativeLayout ln5;
	private RelativeLayout ln6;
	private TextView state;
	private TextView text;
	private int rednumber = 0;
	private int j = 0;
	private Handler mhandler;
	private XxcxTask xxcx;
	private static Grzx instance;
	private CustomProgressDialog cusproDialog;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grzx);
		ActivityisClose.getInstance().addActivity(this);
		instance = this;
		initWidgets();
	}

	@SuppressLint("ShowToast")
	private void initWidgets() {
		dl = (Button) findViewById(R.id.dl);
		zx = (Button) findViewById(R.id.zx);
		zy = (ImageView) findViewById(R.id.grzx_zy);
		back = (ImageView) findViewById(R.id.grzx_back);
		ln3 = (RelativeLayout) findViewById(R.id.ln3);
		line3 = (TextView) findViewById(R.id.line3);
		text = (TextView) findViewById(R.id.redlarge);
		text.setVisibility(View.GONE);
		zy.setOnClickListener(this);
		back.setOnClickListener(this);
		ln1 = (RelativeLayout) findViewById(R.id.ln1);
		ln2 = (RelativeLayout) findViewById(R.id.ln2);
		ln4 = (RelativeLayout) findViewById(R.id.ln4);
		ln5 = (RelativeLayout) findViewById(R.id.ln5);
		ln6 = (RelativeLayout) findViewById(R.id.ln6);

		ln1.setOnClickListener(this);
		ln2.setOnClickListener(this);
		ln4.setOnClickListener(this);
		ln5.setOnClickListener(this);
		ln6.setOnClickListener(this);

		ln3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (ConstantUtils.TAXI == true) {
					Intent intent1 = new Intent(Grzx.this, Xxzx.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
				} else if(ConstantUtils.CT == true){
					Intent intent1 = new Intent(Grzx.this, CtXxzx.class);
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
				}else {
					Toast.makeText(Grzx.this, "您没有消息", 2000).show();
				}
			}
		});
		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 111:
						if(rednumber!=0){
							text.setVisibility(View.VISIBLE);
							text.setText(Integer.toString(rednumber));
						}else{
							text.setVisibility(View.GONE);
						}
					break;
				}
			}
		};
		if (ConstantUtils.Islogin_flag) {
			dl.setVisibility(View.GONE);
			zx.setVisibility(View.VISIBLE);
			//显示未读短信
			if(ConstantUtils.TAXI==true && ConstantUtils.CT == false){
				GetPushInfoListTask getpushlist = new GetPushInfoListTask();
				getpushlist.execute();
			}else if(ConstantUtils.CT==true && ConstantUtils.TAXI == false){
				getRestaurantInfoListTask getrestaurantlist = new getRestaurantInfoListTask();
				getrestaurantlist.execute();
			}
			zx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Grzx.this, Dl.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					ConstantUtils.Islogin_flag = false;
					ConstantUtils.IDCARD = "";
					ConstantUtils.TAXI = false;
					ConstantUtils.CT =false;
				}

			});
		} else {
			dl.setVisibility(View.VISIBLE);
			zx.setVisibility(View.GONE);
			// 登录按钮
			dl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Grzx.this, Dl.class);
					startActivity(intent);
				}
			});
		}
	}

	public void checkLogin() {
		new CustomDialog_IsOr.Builder(this)
				.setMessage("您未登录，是否现在去登录？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent(Grzx.this,
										Dl.class);
								startActivity(intent);
								dialog.dismiss();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
			}
		}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.grzx_back:
				onBackPressed();
			break;
			case R.id.grzx_zy:
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			break;
			// 绑定市民卡跳转
			case R.id.ln1:
				if (ConstantUtils.Islogin_flag) {
					Intent intent1 = new Intent(this, Bdsmk.class);
					startActivity(intent1);
				} else {
					checkLogin();
				}
			break;
			// 修改个人信息跳转
			case R.id.ln2:
				if(ConstantUtils.Islogin_flag){
					xxcx = new XxcxTask();
					xxcx.execute();
				}else{
					checkLogin();
				}
			break;
			// 安全管理跳转
			case R.id.ln4:
				if (ConstantUtils.Islogin_flag) {
					Intent intent1 = new Intent(this, Aqgl.class);
					startActivity(intent1);
				} else {
					checkLogin();
				}
			break;
			// 系统设置跳转
			case R.id.ln5:
			    Intent intent1 = new Intent(this, Xtsz.class);
				startActivity(intent1);
			break;
			case R.id.ln6:
				Intent intent2 = new Intent(this, Fk.class);
				startActivity(intent2);
			break;
		}
	}

	public class XxcxTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";
		String sfzh = ConstantUtils.IDCARD;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "getUserInfo";
				resultString = CallService.queryRemoteInfor1(methodName, sfzh, uuid, ticket);
			} catch (Exception e) {
				Log.e("error", "信息查询出现异常，异常原因：", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					System.out.println(job);
					String resCode = job.getString("rescode");
					if (resCode.equals("0")) {
						Toast.makeText(Grzx.this, "查询失败", 2000).show();
					} else if (resCode.equals("1")) {
						String sfzh = job.getString("sfzh");
						String sjhm = job.getString("sjhm");
						String yhxm = job.getString("yhxm");

						Intent intent1 = new Intent(Grzx.this, Xxxg.class);
						intent1.putExtra("sfzh", sfzh);
						intent1.putExtra("sjhm", sjhm);
						intent1.putExtra("yhxm", yhxm);
						startActivity(intent1);
					} else if (resCode.equals("4")) {
						Toast.makeText(Grzx.this, "您的账号已在异地登录", 2000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public class getRestaurantInfoListTask extends AsyncTask<String, Void, Boolean> {
		String pushedid;
		String sfzh = ConstantUtils.IDCARD;
		String resultString = "";
		String methodName = "";
		String tszt = "";
		int num = 0;

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "getRestaurantInfoList";
				resultString = CallService.GetPushInfoList(methodName, sfzh);
				Log.i("RESULTSTRING:", resultString);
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
					JSONArray array = new JSONArray(job.getString("pushInfoList"));
					reflashView(array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(Grzx.this, "网络异常，请检查网络设置", 2000)
						.show();
			}
		}

		private void reflashView(JSONArray job) {
			try {
				for(int i=0;i<job.length();i++){
					tszt = job.getJSONObject(i).getString("tszt");
					if(tszt.equals("1")){
						num++;
					}
					j++;
				}
				rednumber = num;
				mhandler.sendEmptyMessage(111);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	public class GetPushInfoListTask extends AsyncTask<String, Void, Boolean> {
		String sfzh = ConstantUtils.IDCARD;
		String resultString = "";
		String methodName = "";
		String tszt = "";
		int num = 0;

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				Log.i("cardid:",ConstantUtils.IDCARD);
				methodName = "getPushInfoList";
				resultString = CallService.GetPushInfoList(methodName, sfzh);
				Log.i("RESULTSTRING:", resultString);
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
					JSONArray array = new JSONArray(job.getString("pushInfoList"));
					reflashView(array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (cusproDialog != null && cusproDialog.isShowing()) {
					try {
						cusproDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(Grzx.this, "网络异常，请检查网络设置", 2000)
						.show();
			}
		}

		private void reflashView(JSONArray job) {
			try {
				for(int i=0;i<job.length();i++){
					tszt = job.getJSONObject(i).getString("tszt");
					if(tszt.equals("1")){
						num++;
					}
					j++;
				}
				rednumber = num;
				mhandler.sendEmptyMessage(111);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
