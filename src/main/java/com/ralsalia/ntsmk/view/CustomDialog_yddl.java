/*
 * Reuses the yes/no dialog builder with its own layout, passing 0 as the message id so the text
 * stays in the layout.
 */
package com.ralsalia.ntsmk.view;

import android.content.Context;

import com.ralsalia.ntsmk.R;

/**
 * 异地登录提示框：固定提示文字在布局里，重新登录、取消两个按钮
 */
public class CustomDialog_yddl {

	public static class Builder extends CustomDialog_IsOr.Builder {

		public Builder(Context context) {
			super(context, R.layout.activity_yddl, 0, R.id.positiveButton, R.id.negativeButton);
		}
	}
}
