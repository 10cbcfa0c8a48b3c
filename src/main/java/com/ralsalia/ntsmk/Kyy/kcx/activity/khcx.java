/*
 * Card-check screen that validates a typed card number and ID number with the server before
 * opening Kcx. A click first checks the input locally: spaces are removed, both fields must be
 * filled, and the card number must match the 31048304 prefix followed by 11 digits. It then starts
 * a two-step chain. checkCardExist confirms the card exists, and on rescode "1" it starts
 * checkSfzh, which checks the card and ID together and, on success, stores the card number in
 * ConstantUtils.SMKH and opens Kcx. Both steps share one progress dialog, and onNetChange cancels
 * either task when the connection drops.
 */
package com.ralsalia.ntsmk.Kyy.kcx.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkListener;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

/**
 * 
 * 
 * 卡查询页面：校验卡号与证件号码后进入卡查询。
 * 
 */
public class khcx extends BaseActivity implements View.OnFocusChangeListener, NetworkListener.EventHandler {

	// 返回按钮是布局文件，点击该布局文件返回上一页面
	RelativeLayout ntsmk_back;
	// 返回按钮上的标题，本身是文本框
	TextView ntsmk_title;
	// 输入卡号
	EditText khcx_kh;
	// 输入身份证号
	EditText khcx_spwd;

	// 进度条
	private CustomProgressDialog cusproDialog;
	// 卡号
	String smkh;
	// 证件号码
	String zjhm;
	// 判断卡号是否存在异步类
	private checkCardExist cardExist;
	// 校验证件号码的异步类
	private checkSfzh cx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置当前要显示的view
		setContentView(R.layout.khcx);
		
		//添加网络是否变化监听
		NetworkListener.mListeners.add(this);
		
		//获取页面显示主布局
		LinearLayout khcx = (LinearLayout) findViewById(R.id.khcx);
		
		//添加主布局触摸事件监听
		khcx.setOnTouchListener(this);
		
		//获取页面返回按钮
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		
		//获取页面标题
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("卡查询");
		
		//获取按钮
		Button cx_bn = (Button) findViewById(R.id.cx_bn);
		
		//获取输入框
		khcx_kh = (EditText) findViewById(R.id.cx_kh);
		khcx_spwd = (EditText) findViewById(R.id.cx_sfzh);
		
		//设置监听器
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cx_bn:
					// Spaces are removed before validation, so a card number typed in
					// space-separated groups still passes the format check.
					smkh = khcx_kh.getText().toString().replaceAll(" ", ""); // 卡号返回
					zjhm = khcx_spwd.getText().toString().replaceAll(" ", "");// 身份证号码

					// Checks run in order: empty card number, empty ID, then format, so only the
					// first problem is reported.
					if (TextUtils.isEmpty(smkh)) {
						Toastutil.makeText(khcx.this, "市民卡卡号不能为空");
					} else if (TextUtils.isEmpty(zjhm)) {
						Toastutil.makeText(khcx.this, "证件密码不能为空");
					} else if (!smkh.matches("31048304[0-9]{11}")
							&& !smkh.equals("")) {
						Toastutil.makeText(khcx.this, "市民卡卡号格式不正确，请重新输入");
					} else {
						// mNetWorkState is cleared by onNetChange on disconnect; while it is false
						// the request is not started.
						if (NTSMKApplication.mNetWorkState) {
							cardExist = new checkCardExist();
							cardExist.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						} else {
							Toastutil.makeText(khcx.this, "网络异常，请检查网络设置");
						}
					}
					break;
				case R.id.ntsmk_back:
					khcx.this.onBackPressed();
					break;
				}
			}

		};

		cx_bn.setOnClickListener(listener);
		ntsmk_back.setOnClickListener(listener);
		// This listener is replaced by the one set just below, so the activity's onFocusChange
		// runs only through that listener's call on focus loss.
		khcx_kh.setOnFocusChangeListener(this);

		khcx_kh.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (khcx_kh.getText().toString().equals("")) {
						LogUtil.i("kh_value", khcx_kh.getText().toString());
						khcx_kh.setSelection(0);
						// An empty field gets the 8-character prefix on focus; the caret is moved
						// to index 8 after a 10 ms post, once setText has finished updating the
						// field.
						khcx_kh.setText("31048304");

						new Handler().postDelayed(new Runnable() {
							public void run() {
								khcx_kh.setSelection("31048304".length());// 将光标移至字符串末尾
							}
						}, 10);
					}
				} else {
					// Losing focus hands off to the activity's format check, which may clear the
					// field.
					khcx.this.onFocusChange(view, hasFocus);
				}
			}
		});

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.cx_kh:
			String kh = khcx_kh.getText().toString().replaceAll(" ", "");
			// Non-empty input must be exactly 19 characters (8-character prefix plus 11 digits);
			// e.g. "31048304123" fails, is cleared and shows the format toast.
			if (!kh.matches("31048304[0-9]{11}") && !kh.equals("")) {
				khcx_kh.setText("");
				Toastutil.makeText(khcx.this, "市民卡卡号格式不正确，请重新输入");
			}
			break;
		}

	}

	@Override
	protected void onDestroy() {
		NetworkListener.mListeners.remove(this);
		super.onDestroy();
	}

	// 回调接口
	@Override
	public void onNetChange(boolean isNetConnected) {
		if (!isNetConnected) {
			// cancel(true) skips onPostExecute, which is where either task would close the dialog,
			// so it is dismissed here instead.
			NTSMKApplication.mNetWorkState = false;
			if (cardExist != null)
				cardExist.cancel(true);
			if (cx != null)
				cx.cancel(true);
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Toastutil.makeText(this, "网络异常，请检查网络设置");
		} else {
            LogUtil.e("NetWorkListener", "连接上了----true??" + isNetConnected);
		}
	}

	/**
	 * 
	 * 校验卡号与证件号码
	 * 
	 */
	public class checkSfzh extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String methodName = "";
		String returnCode = "";
		/**
		 * kh is read from the field when this task is constructed, after checkCardExist finishes;
		 * the request itself sends smkh and zjhm, which were captured at click time.
		 */
		String kh = khcx_kh.getText().toString().replaceAll(" ", "");
		String resultString = "";

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				LogUtil.d("msg", ">>>>>>>>>>>" + smkh);
				methodName = "checkSfzh";
				// Sends the card number and ID number; the raw response is kept in resultString
				// for onPostExecute.
				resultString = CallService.queryRemoteInfor3(methodName, smkh,
						zjhm);
				LogUtil.d("msg", ">>>>>>>>>>>The return result is :"
						+ resultString);
				LogUtil.i("----->", resultString);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;

		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					LogUtil.i("msg", ">>>>>>>>>>>>" + result);
					JSONObject job = new JSONObject(resultString);
					returnCode = job.getString("rescode");
					LogUtil.i("返回码：", returnCode);
					// rescode "0" means verification failed and "2" means a wrong ID number; "1"
					// stores kh in ConstantUtils.SMKH, which Yecx_wnfc reads as its card number,
					// and opens Kcx.
					if (returnCode.equals("0")) {
						cusproDialog.dismiss();
						Toastutil.makeText(khcx.this, "验证失败");
					} else if (returnCode.equals("1")) {
						Toastutil.makeText(khcx.this, "验证成功");
						Intent intent = new Intent(khcx.this,
								Kcx.class);
						ConstantUtils.SMKH = kh;
						startActivity(intent);
					} else if (returnCode.equals("2")) {
						cusproDialog.dismiss();
						Toastutil.makeText(khcx.this, "证件号码不正确");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A false result means the remote call threw, so it is reported as a network
				// problem.
				Toastutil.makeText(khcx.this, "网络异常，请检查网络设置");
			}
			// checkSfzh has no onPreExecute and uses the dialog that checkCardExist left showing;
			// it is closed here on every path.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * 判断卡号是否存在
	 * 
	 * 
	 */
	public class checkCardExist extends AsyncTask<String, Void, Boolean> {

		String params = "";
		String resultString = "";
		String methodName = "";
		String kh = khcx_kh.getText().toString().replaceAll(" ", "");
		private String showStr = "查询中...";

		@Override
		protected void onPreExecute() {
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(khcx.this, showStr);
			}
			cusproDialog.setCancelable(true);

			// 给进度条设置监听事件
			cusproDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// 当点击后退键时，取消掉异步请求
					cardExist.cancel(true);
					// One dialog covers both steps, so cancelling it stops whichever of the two
					// requests is in progress.
					if (cx != null)
						cx.cancel(true);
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
		protected Boolean doInBackground(String... params) {

			try {
				methodName = "checkCardExist";
				resultString = CallService.checkCardService(methodName, kh);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			String rescode;
			if (result) {
				try {
					JSONObject job = new JSONObject(resultString);
					LogUtil.i("BDSMK验证resultString", resultString);
					rescode = job.getString("rescode");
					// On "1" the dialog stays up while checkSfzh runs; "3" reports an unknown
					// card, and any other code closes the dialog without a message.
					if (rescode.equals("1")) {
						cx = new checkSfzh();
						cx.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (rescode.equals("3")) {
						cusproDialog.dismiss();
						Toastutil.makeText(khcx.this, "您输入的卡号不存在");
					} else {
						cusproDialog.dismiss();
					}
				} catch (Exception e) {
					// Malformed JSON or a missing rescode closes the dialog and shows a generic
					// error.
					e.printStackTrace();
					cusproDialog.dismiss();
					Toastutil.makeText(khcx.this, "出现异常");
				}
			} else {
				cusproDialog.dismiss();
				Toastutil.makeText(khcx.this, "出现异常");
			}
		}
		
	}

}
