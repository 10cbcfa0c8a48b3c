/*
 * Reuses the yes/no dialog builder with the customer-service call layout and its own message and
 * button ids.
 */
package com.ralsalia.ntsmk.view;

import android.content.Context;

import com.ralsalia.ntsmk.R;

/**
 * 未来生活拨打客服电话的确认框：显示电话号码，是、否两个按钮
 */
public class CustomDialog_future_kfdh {

	public static class Builder extends CustomDialog_IsOr.Builder {

		public Builder(Context context) {
			super(context, R.layout.future_kfdh_dialog, R.id.message_kfdh, R.id.positiveButton_kfdh, R.id.negativeButton_kfdh);
		}
	}
}
