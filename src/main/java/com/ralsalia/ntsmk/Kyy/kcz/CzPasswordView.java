/*
 * A six-digit PIN pad view: inflating smzf_password wires six digit boxes, an amount label, a
 * close icon and a 12-key grid. Each grid tap edits strPassword, redraws the boxes through
 * showPassword and, on the sixth digit, calls the listener given to setOnFinishInput.
 * setPopupWindow and setOnFinishInput must be called before the user can tap close or finish
 * entry, because both handlers use those fields directly. clearView empties the entry so it can be
 * retyped, and getStrPassword reads it.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.withdraw.OnPasswordInputFinish;

/**
 * 支付密码输入框（放在PopupWindow里）：上面显示支付金额和6个密码格，下面是数字键盘，
 * 输满6位时回调OnPasswordInputFinish，右上角关闭
 */
public class CzPasswordView extends RelativeLayout {

	// 键盘：1-9，空，0，删除
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除" };
	/**
	 * Grid positions inside KEYS: taps on position 9, the blank cell, are ignored, and position 11
	 * removes the last digit.
	 */
	private static final int KEY_EMPTY = 9, KEY_DEL = 11;

	private final TextView[] tvList = new TextView[6];
	private final TextView tvMoney;
	/**
	 * Digits typed so far; the length checks keep it at six or fewer, matching tvList.
	 */
	private final StringBuilder strPassword = new StringBuilder();
	private PopupWindow popupWindow;
	private OnPasswordInputFinish onFinish;

	public CzPasswordView(Context context) {
		super(context);
		View.inflate(context, R.layout.smzf_password, this);
		int[] ids = { R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6 };
		for (int i = 0; i < ids.length; i++) {
			tvList[i] = (TextView) findViewById(ids[i]);
		}
		tvMoney = (TextView) findViewById(R.id.zxzh_czmon);
		findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gv_keybord);
		gridView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_gride, R.id.btn_keys, KEYS));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A delete tap with nothing entered matches neither branch and does nothing.
				if (position == KEY_DEL && strPassword.length() > 0) {
					strPassword.deleteCharAt(strPassword.length() - 1);
					showPassword();
				} else if (position != KEY_DEL && position != KEY_EMPTY && strPassword.length() < tvList.length) {
					strPassword.append(KEYS[position]);
					showPassword();
					// Fires when the sixth digit lands; further digit taps are dropped until
					// delete or clearView shortens the entry.
					if (strPassword.length() == tvList.length) {
						onFinish.inputFinish();
					}
				}
			}
		});
	}

	/** 显示支付金额 */
	public void setText(String money) {
		tvMoney.setText(money);
	}

	/** 所在的弹出窗口，点关闭时收起 */
	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	public void setOnFinishInput(OnPasswordInputFinish pass) {
		onFinish = pass;
	}

	/** 输入的密码 */
	public String getStrPassword() {
		return strPassword.toString();
	}

	/** 清空已输入的密码（如密码错误时重输） */
	public void clearView() {
		strPassword.setLength(0);
		showPassword();
	}

	// 已输入的格子显示圆点
	private void showPassword() {
		for (int i = 0; i < tvList.length; i++) {
			// Box i shows a dot when i is below the entered length: with 3 digits, boxes 0-2 show
			// dots and 3-5 are blank.
			tvList[i].setText(i < strPassword.length() ? "●" : "");
		}
	}
}
