/*
 * A feedback form that collects a name, phone number, gender, an optional card number and a
 * message, checks them, and posts them to the remote subProblematic method. For a logged-in user,
 * init fills in the name, phone and gender from ConstantUtils and starts getBindCardList, which
 * puts the first bound card into the card field. Fields are checked when they lose focus in
 * onFocusChange and again on submit in onClick. onClick starts FkTask only after every check
 * passes and the network flag is set. FkTask shows a progress dialog, sends a JSON string and
 * returns to MainActivity when rescode is 1.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;
import com.ralsalia.ntsmk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.apache.http.util.TextUtils;

public class Fk extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener {

	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private RadioGroup fk_rg;
	private Button fk_tj, fk_cz;
	private EditText xm, sjh, kh1, yj;
	private RadioButton male, female;
	/**
	 * fkkh is set only in onClick and onFocusChange, and FkTask reads it straight from this field,
	 * so a submit must pass through onClick first.
	 */
	private String fkkh, fksjh, fkyj, fkxm;
	private FkTask fk;
	private getBindCardList BindCardList;
	private CustomProgressDialog cusproDialog;
	/**
	 * This is the gender text sent as "sex". It changes only through onCheckedChanged, so it is
	 * sent as the male value until the radio group reports another choice.
	 */
	private String fkxb="男";
	
	private String fkkhfirst;
	/**
	 * Receives the smkh of every bound card, while fkkhfirst keeps only the first one.
	 */
	private ArrayList<String> alist = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fk);
		init();
	}

	private void init() {
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("咨询反馈");
		fk_cz = (Button) findViewById(R.id.fk_cz);
		fk_tj = (Button) findViewById(R.id.fk_tj);
		male = (RadioButton) findViewById(R.id.fk_male);
		female = (RadioButton) findViewById(R.id.fk_female);
		xm = (EditText) findViewById(R.id.fk_xm);
		sjh = (EditText) findViewById(R.id.fk_sjh);
		kh1 = (EditText) findViewById(R.id.fk_kh);
		yj = (EditText) findViewById(R.id.fk_yj);
		fk_rg = (RadioGroup) findViewById(R.id.rg);
		ntsmk_back.setOnClickListener(this);
		fk_tj.setOnClickListener(this);
		fk_cz.setOnClickListener(this);
		fk_rg.setOnCheckedChangeListener(this);
		if (ConstantUtils.Islogin_flag) {
			CardList();
			fkxm = xm.getText().toString();
			xm.setText(ConstantUtils.YHXM);
			// The 17th digit of the ID card number is even for women, odd for men
			String sex = ConstantUtils.IDCARD.substring(16, 17);
			LogUtil.i("a", sex + "");
			int a = Integer.parseInt(sex);
			if (a % 2 == 0) {
				female.setChecked(true);
			} else {

				male.setChecked(true);
			}
			sjh.setText(ConstantUtils.SJHM);
		}

		// These reads run before the user types anything, so they capture only prefilled text;
		// onClick reads the fields again.
		fksjh = sjh.getText().toString().replaceAll(" ", "");
        fkyj=yj.getText().toString();

		xm.setOnFocusChangeListener(this);
		sjh.setOnFocusChangeListener(this);
		// A view holds a single focus listener, so the one set just below replaces this one. The
		// activity's own check on kh1 then runs only through the forward in that listener's else
		// branch.
		kh1.setOnFocusChangeListener(this);
		// Prefill the card number prefix when the empty field gains focus
		kh1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					
					if (kh1.getText().toString().equals("")) {
						LogUtil.i("kh_value", kh1.getText().toString());
						kh1.setSelection(0);
						kh1.setText("31048304");
						// The caret is moved to index 8, the end of the prefix, in a Runnable
						// posted 10 ms after setText, rather than straight after it.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								kh1.setSelection("31048304".length());
							}
						}, 10);
					}
					
				} else {
					Fk.this.onFocusChange(v, hasFocus);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		case R.id.fk_cz:
			// A logged-in user's identity fields came from the session, so reset clears only the
			// message; otherwise every field is cleared and male is selected again.
			if (ConstantUtils.Islogin_flag) {
				yj.setText("");
			} else {
				xm.setText("");
				sjh.setText("");
				kh1.setText("");
				yj.setText("");
				male.setChecked(true);
			}

			break;
		case R.id.fk_tj:
			// Spaces are stripped from the card and phone. The message is trimmed, so a message of
			// only whitespace counts as empty.
			fkkh = kh1.getText().toString().replaceAll(" ", "");
			fksjh = sjh.getText().toString().replaceAll(" ", "");
			fkyj = yj.getText().toString().trim();
			fkxm = xm.getText().toString();
			// Checks run in order: name, phone, message, phone format, then card. The first
			// failure shows one toast and breaks, so nothing is sent.
			if (fkxm.equals("")) {
				Toastutil.makeText(Fk.this, "请输入您的姓名");
				break;
			}
			if (fksjh.equals("")) {
				Toastutil.makeText(Fk.this, "请输入您的手机号");
				break;
			}
			if (TextUtils.isEmpty(fkyj)) {
				Toastutil.makeText(Fk.this, "请输入您的咨询反馈");
				break;
			}
			if (!fksjh.equals("")
					&& !isMobileNO(fksjh)) {
				sjh.setText("");
				Toastutil.makeText(Fk.this, "手机号格式不正确，请重新输入");
				break;
			}

			// The card is optional and an empty value passes. Otherwise it must be the prefix plus
			// exactly 11 digits, 19 characters in all. The bare prefilled "31048304" fails, so the
			// field is cleared.
			if (!fkkh.matches("31048304[0-9]{11}") && !fkkh.equals("")) {
				kh1.setText("");
				Toastutil.makeText(Fk.this, "市民卡卡号格式不正确，请重新输入");
				break;
			}
			if (NTSMKApplication.mNetWorkState) {
				fk = new FkTask();
				fk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Toastutil.makeText(Fk.this, "网络异常，请检查网络设置");
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than fk_male counts as female, including -1 when the group's check is
		// cleared.
		fkxb = (checkedId == R.id.fk_male) ? "男" : "女";
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// All four fields are read again on every focus change, but only the view whose id matches
		// is validated.
		fkyj = yj.getText().toString();
		fkxm = xm.getText().toString();
		fksjh = sjh.getText().toString().replaceAll(" ", "");
		fkkh = kh1.getText().toString().replaceAll(" ", "");
		switch (v.getId()) {
		case R.id.fk_kh:
			

			if (!fkkh.matches("31048304[0-9]{11}") && !fkkh.equals("")) {
				kh1.setText("");
				Toastutil.makeText(Fk.this, "市民卡卡号格式不正确，请重新输入");
			}
			break;
		case R.id.fk_xm:
			if (!fkxm.equals("")) {
				// An empty name is not flagged here; only onClick rejects it. A non-empty name
				// must be 2 to 11 characters, so "A" is cleared.
				if (fkxm.length() > 11 || fkxm.length() < 2) {
					xm.setText("");
					Toastutil.makeText(Fk.this, "姓名长度为2-11位，请重新输入");
				}
			}
			break;
		case R.id.fk_sjh:
			if (!fksjh.equals("")
					&& !isMobileNO(fksjh)) {
				sjh.setText("");
				Toastutil.makeText(Fk.this, "手机号格式不正确，请重新输入");
			}

			break;
		default:
			break;
		}

	}


	private boolean isName(String fkxm) {
		String pattern = "[\u4E00-\u9FA5]{2,5}";
		return fkxm.matches(pattern);
	}

	public boolean isMobileNO(String fksjh) {


		// Eleven digits: 1, then 3, 4, 5, 6, 7, 8 or 9, then eight more. For example, 13812345678
		// matches, as do numbers starting 16 or 19.
		String telRegex = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";
		// matches() must consume the whole string, so "+8613812345678" or a 12-digit number fails.
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(fksjh);
		return m.matches();
	}

	private void CardList() {
		BindCardList = new getBindCardList();
		BindCardList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	};

	public class getBindCardList extends AsyncTask<String, Void, Boolean> {
		String params = "";
		String resultString = "";
		String methodName = "";
		/**
		 * These values are taken from ConstantUtils when the task is constructed in CardList, not
		 * when it runs.
		 */
		String idcard = ConstantUtils.IDCARD;
		String uuid = ConstantUtils.UUID;
		String ticket = ConstantUtils.TICKET;

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				methodName = "getBindCardList";
				// Any exception makes the task return false, and onPostExecute then does nothing
				// at all.
				resultString = CallService.CardService1(methodName, idcard,
						uuid, ticket, "01");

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

					String rescode = job.getString("rescode");
					// rescode "1" fills the card list, "0" shows a failure toast, "4" calls cxdl,
					// and any other code is ignored.
					if (rescode.equals("1")) {
						JSONArray array = new JSONArray(job.getString("cardList"));
						LogUtil.i("返回list：", array + "");
						// org.json's isNull also returns true for an index past the end, so an
						// empty list leaves the card field unchanged.
						if (!array.isNull(0)) {
							fkkhfirst = array.getJSONObject(0).getString("smkh");
							for (int i = 0; i < array.length(); i++) {
								String smkh = array.getJSONObject(i).getString("smkh");
								alist.add(smkh);
							}
							// This overwrites anything the user has typed in the card field if the
							// reply arrives late.
							kh1.setText(fkkhfirst);
						}
					} else if (rescode.equals("0")) {

						Toastutil.makeText(Fk.this, "查询失败");

					} else if (rescode.equals("4")) {
						cxdl();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	

	public class FkTask extends AsyncTask<String, Void, Boolean> {
		String resultString = "";
		String methodName = "";
		String params = "";
		String sfzh = ConstantUtils.IDCARD;
		private String showStr = "提交中...";
		/**
		 * These shadow the activity's fields and are filled from the views in doInBackground. fkkh
		 * and fkxb still come from the activity.
		 */
		String fkxm,fksjh,fkyj;
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused across submissions. It is made non-cancelable
			// so it stays up until onPostExecute dismisses it.
			if (cusproDialog == null) {
				cusproDialog = new CustomProgressDialog(
						Fk.this, showStr);
			}
			cusproDialog.setCancelable(false);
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
				fkxm=xm.getText().toString();
				fksjh=sjh.getText().toString().replaceAll(" ", "");
				fkyj=yj.getText().toString();
				
				LogUtil.i("反馈内容",">>>>>>>"+fkkh+">>"+fkyj+">>"+fkxm+">>"+fkxb+">>"+fksjh);
				
				// Only content and name pass through JSONObject.quote, so a message such as He
				// said "hi" becomes "He said \"hi\"". cardid, sex and tel are inserted as they
				// are, after the digit checks in onClick.
				this.params ="{\"cardid\": \"" + fkkh + "\","
						+ "\"content\": " + JSONObject.quote(fkyj) + ","
						+ "\"name\": " + JSONObject.quote(fkxm) + ","
						+ "\"sex\": \"" + fkxb + "\","
						+ "\"tel\": \"" + fksjh + "\","
						+ "\"clientflag\": \"1\"}";
				methodName = "subProblematic";
				resultString = CallService.queryRemoteInfor(methodName,
						this.params);
				LogUtil.i("resultstring", resultString);
			} catch (Exception e) {
				LogUtil.e("error", "出现异常，异常原因：", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				try {
					JSONObject object = new JSONObject(resultString);
					String resCode = object.getString("rescode");
					// rescode "1" returns to MainActivity with CLEAR_TOP and fragid "1". "0" or a
					// failed call shows the failure toast and stays on this screen. Other codes
					// show nothing.
					if (resCode.equals("0")) {

						Toastutil.makeText(Fk.this, "咨询反馈提交失败");
					} else if (resCode.equals("1")) {

						Toastutil.makeText(Fk.this, "咨询反馈提交成功");
						Intent intent = new Intent(Fk.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("fragid", "1");
						startActivity(intent);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toastutil.makeText(Fk.this, "咨询反馈提交失败");
			}
			// This runs after every branch, including parse errors, so the dialog shown in
			// onPreExecute is always closed.
			if (cusproDialog != null && cusproDialog.isShowing()) {
				try {
					cusproDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
