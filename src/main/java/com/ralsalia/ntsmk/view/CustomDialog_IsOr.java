/*
 * Builds a two-button dialog from a layout. The setters store the message, button texts and
 * listeners, and create inflates the layout, fills the message view when a message was given and
 * wires both buttons. Subclasses reuse this flow by passing their own layout and view ids to the
 * protected constructor.
 */
package com.ralsalia.ntsmk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

/**
 * 是/否提示框：一行提示文字，确定、取消两个按钮
 */
public class CustomDialog_IsOr {

	public static class Builder {
		private final Context context;
		/**
		 * Ids of the views inside layoutId that create looks up; a subclass may pass 0 for
		 * messageId when its layout holds fixed text.
		 */
		private final int layoutId, messageId, positiveId, negativeId;
		private String message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this(context, R.layout.islogin_dialog, R.id.message, R.id.positiveButton, R.id.negativeButton);
		}

		/** 同样结构、换了布局的提示框用 */
		protected Builder(Context context, int layoutId, int messageId, int positiveId, int negativeId) {
			this.context = context;
			this.layoutId = layoutId;
			this.messageId = messageId;
			this.positiveId = positiveId;
			this.negativeId = negativeId;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Dialog create() {
			Dialog dialog = new Dialog(context, R.style.CustomDialog);
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			dialog.setContentView(layout);
			// With no message, the message view is never looked up, which is what lets a builder
			// pass 0 as its id.
			if (message != null) {
				((TextView) layout.findViewById(messageId)).setText(message);
			}
			// Both buttons are wired on every create, so a listener for each must be set before
			// either can be clicked.
			setButton(dialog, layout, positiveId, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, layout, negativeId, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		// 按钮点击交给调用者的监听，由它决定是否关闭
		private void setButton(final Dialog dialog, View layout, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView button = (TextView) layout.findViewById(id);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
