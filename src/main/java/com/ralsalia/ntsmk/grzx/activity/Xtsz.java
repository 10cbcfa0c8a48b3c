/*
 * Builds the system settings screen: a push-notification switch, the app version label, and rows
 * for "about us", an update check and a web logout. The logout row is shown only when the global
 * login flag is set. Tapping it runs DcTask on a worker thread to call the remote "loginOut"
 * method, then toasts the outcome on the UI thread. Every click goes through one shared listener
 * that dispatches on the view id.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.softupdata.UpdateManager;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CheckSwitchButton;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import org.json.JSONObject;

public class Xtsz extends BaseActivity {

	private UserInfoSharedPreferences mSPUtil;
	private TextView xtsz_softversion, ntsmk_title, xtsz_x1;
	private RelativeLayout xtsz_ln1, xtsz_ln2, xtsz_ln3, xtsz_ln5,
			ntsmk_back;
	private CheckSwitchButton mCheckSwithcButton;
	private DcTask dctask;
	private CustomProgressDialog cusproDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xtsz_xq);
		// Created here only to read the installed version name for the version label; the
		// update-check row creates its own UpdateManager.
		UpdateManager um = new UpdateManager(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("系统设置");
		xtsz_ln1 = (RelativeLayout) findViewById(R.id.xtsz_ln1);
		xtsz_ln2 = (RelativeLayout) findViewById(R.id.xtsz_ln2);
		xtsz_ln3 = (RelativeLayout) findViewById(R.id.xtsz_ln3);
		xtsz_ln5 = (RelativeLayout) findViewById(R.id.xtsz_ln5);
		xtsz_x1 = (TextView) findViewById(R.id.xtsz_x1);
		// The login flag is read once here, so the logout row keeps the visibility it had when the
		// screen was created.
		if (ConstantUtils.Islogin_flag) {
			xtsz_ln5.setVisibility(View.VISIBLE);
			xtsz_x1.setVisibility(View.VISIBLE);
		} else {
			xtsz_ln5.setVisibility(View.GONE);
			xtsz_x1.setVisibility(View.GONE);
		}
		mCheckSwithcButton = (CheckSwitchButton) findViewById(R.id.mCheckSwithcButton);

		// The switch means "push off": checked mirrors a stopped JPush service. The state is set
		// before the listener is attached, so this initial sync does not itself call stopPush or
		// resumePush.
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			mCheckSwithcButton.setChecked(true);
		}else{
			mCheckSwithcButton.setChecked(false);
		}
		
		mCheckSwithcButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							JPushInterface
									.stopPush(getApplicationContext());
						} else {
							JPushInterface
									.resumePush(getApplicationContext());
						}
					}
				});
		xtsz_softversion = (TextView) findViewById(R.id.xtsz_softversion);
		xtsz_softversion.setText("当前版本v" + um.getVersionName(this));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ntsmk_back:
					onBackPressed();
					break;
				case R.id.xtsz_ln2:
					Intent intent1 = new Intent(Xtsz.this, Xtsz_gywm.class);
					startActivity(intent1);
					break;
				case R.id.xtsz_ln3:
					// The cached network flag is checked first, so with no network the user gets a
					// toast instead of an update request.
					if (NTSMKApplication.mNetWorkState) {
						new UpdateManager(Xtsz.this).checkUpdate("XTSZ");
					} else {
						Toastutil.makeText(Xtsz.this, "网络异常，请检查网络设置");
					}
					break;
				case R.id.xtsz_ln5:
					if (NTSMKApplication.mNetWorkState) {
						dctask = new DcTask();
						// Runs on the shared thread pool rather than the default serial executor,
						// so the logout call does not wait behind other queued AsyncTasks.
						dctask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					} else {
						Toastutil.makeText(Xtsz.this, "网络异常，请检查网络设置");
					}
					break;

				default:
					break;
				}
			}
		};
		ntsmk_back.setOnClickListener(listener);

		xtsz_ln1.setOnClickListener(listener);
		xtsz_ln2.setOnClickListener(listener);
		xtsz_ln3.setOnClickListener(listener);
		xtsz_ln5.setOnClickListener(listener);
	}

	/**
	 * Sends a logout request for the current session. The uuid and ticket are copied from
	 * ConstantUtils when the task is constructed, that is, at click time.
	 */
	public class DcTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				methodName = "loginOut";
				resultString = CallService.queryRemoteInforDC(methodName, uuid,
						ticket, "01", "01");
				// Returning true means only that the call did not throw; the server's verdict is
				// read from resultString in onPostExecute.
				return true;
			} catch (Exception e) {
				LogUtil.e("error", "信息查询出现异常，异常原因：", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result has already been logged in doInBackground, so nothing is shown to the
			// user.
			if (result) {
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					String resCode = jsonObject.getString("rescode");
					// rescode "0" is reported as a failed logout, "1" as a success, and "2" hands
					// off to cxdl(). Any other code shows nothing.
					if (resCode.equals("0")) {
						Toastutil.makeText(Xtsz.this, "网页登出失败");

					} else if (resCode.equals("1")) {
						Toastutil.makeText(Xtsz.this, "网页登出成功");
					} else if (resCode.equals("2")) {
						cxdl();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toastutil.makeText(Xtsz.this, "网页登出失败");
				}
			}
		}

	}
}
