/*
 * Builds a ProgressDialog with the given message; setCancelable(false) keeps it on screen against
 * the back key until code calls dismiss.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 贴卡读写时的进度框
 */
public class DialogUtil {

	/** 建好进度框；贴上卡片时由页面show，读写完dismiss */
	public static ProgressDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}
}
