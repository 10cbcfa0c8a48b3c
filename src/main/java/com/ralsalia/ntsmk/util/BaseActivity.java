/*
 * Base for screens. Used as a view's touch listener, it hides the soft keyboard on each press and
 * lets the touch continue to the view. cxdl shows the re-login dialog; each of its buttons first
 * calls clearLogin, which clears the stored flag and the static session fields, before navigating.
 * testchinese adds an input filter that strips Han characters.
 */
package com.ralsalia.ntsmk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.view.CustomDialog_yddl;

/**
 * 界面基类：点击空白处收起键盘；登录失效（返回码"4"）时重新登录；密码框不能输入中文
 */
public class BaseActivity extends Activity implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideKeyboard(v);
		}
		// Returning false leaves the event unconsumed, so the touched view still handles it.
		return false;
	}

	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's token identifies its window; with HIDE_NOT_ALWAYS, a keyboard that was shown
		// forced stays open.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 账号在别处登录或登录已失效：清除登录状态，重新登录或回到首页 */
	public void cxdl() {
		Dialog dlg = new CustomDialog_yddl.Builder(this).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clearLogin();
				startActivity(new Intent(BaseActivity.this, DlActivity.class));
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clearLogin();
				Intent intent = new Intent(BaseActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				dialog.cancel();
			}
		}).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	private void clearLogin() {
		UserInfoSharedPreferences.getInstance(this).setflag("0");
		ConstantUtils.Islogin_flag = false;
		ConstantUtils.IDCARD = "";
		ConstantUtils.TAXI = false;
		ConstantUtils.CT = false;
	}

	/** 输入框中不能输入中文 */
	public void testchinese(EditText editText) {
		// Copies the existing filters into an array one longer, so the new filter is added beside
		// any existing ones, such as a length limit, rather than replacing them.
		InputFilter[] filters = java.util.Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
		filters[filters.length - 1] = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					// Only Han script characters are dropped; Latin letters, digits, symbols and
					// other scripts pass through.
					if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
						kept.append(c);
					}
				}
				// Returning null accepts the source unchanged; otherwise the kept characters
				// replace it. Example: pasting "ab中c" inserts "abc".
				return kept.length() == end - start ? null : kept;
			}
		};
		editText.setFilters(filters);
	}
}
