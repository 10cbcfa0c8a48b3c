/*
 * Drives six-digit PIN entry on the KeyboardView found in the given activity. Each key event goes
 * to the listener, which edits pwd and calls showInput to mirror its length as dots in the
 * TextView children of inputLayout. When the sixth digit arrives, the keyboard hides and
 * inputHasOver receives the digits. The buffer is kept until the next showKeyboard clears it.
 */
package com.ralsalia.ntsmk.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

/**
 * 输入6位数字密码的自定义数字键盘（xml/symbols_num）。
 * 页面上的keyboard_view是键盘，inputLayout里的文本框按位显示已输入的位数，输满6位回调
 */
public class KeyboardUtil {

	private static final int PWD_LENGTH = 6;

	private final KeyboardView keyboardView;
	private final LinearLayout inputLayout;
	private final InputFinishListener inputOver;
	/**
	 * Only the digits 0 to 9 are ever appended, and never more than six of them.
	 */
	private final StringBuilder pwd = new StringBuilder();

	public KeyboardUtil(Activity activity, Context context, LinearLayout inputLayout, InputFinishListener inputOver) {
		this.inputLayout = inputLayout;
		this.inputOver = inputOver;
		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(new Keyboard(context, R.xml.symbols_num));
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
	}

	/** 弹出键盘；上次已输满时重新输入 */
	public void showKeyboard() {
		// A full buffer means the last entry was already delivered; clearing it here also blanks
		// the dots before the keyboard reappears.
		if (pwd.length() == PWD_LENGTH) {
			pwd.setLength(0);
			showInput();
		}
		keyboardView.setVisibility(View.VISIBLE);
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Delete on an empty buffer matches no branch and only redraws.
			if (primaryCode == Keyboard.KEYCODE_DELETE && pwd.length() > 0) {
				pwd.deleteCharAt(pwd.length() - 1);
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				keyboardView.setVisibility(View.GONE);
			} else if (primaryCode >= '0' && primaryCode <= '9' && pwd.length() < PWD_LENGTH) {
				pwd.append((char) primaryCode);
				if (pwd.length() == PWD_LENGTH) {
					// 输满：收起键盘，交给页面验证
					showInput();
					keyboardView.setVisibility(View.GONE);
					inputOver.inputHasOver(pwd.toString());
					// Returning skips the redraw below, which was already done before the
					// callback.
					return;
				}
			}
			showInput();
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	// 已输入的位显示圆点
	private void showInput() {
		// Counts only TextView children, so views of other types do not take a position. With two
		// digits entered, the first two TextViews show a dot and the rest are cleared.
		int index = 0;
		for (int i = 0; i < inputLayout.getChildCount(); i++) {
			if (inputLayout.getChildAt(i) instanceof TextView) {
				((TextView) inputLayout.getChildAt(i)).setText(index < pwd.length() ? "●" : "");
				index++;
			}
		}
	}

	/** 输满6位时回调 */
	public interface InputFinishListener {
		public void inputHasOver(String str);
	}
}
