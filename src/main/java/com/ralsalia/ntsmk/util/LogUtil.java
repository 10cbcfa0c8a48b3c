/*
 * Forwards each call to the android.util.Log method of the same level, passing the message through
 * String.valueOf and, in the three-argument error form, the throwable too.
 */
package com.ralsalia.ntsmk.util;

import android.util.Log;

/**
 * 日志工具：统一输出日志，消息为null时输出"null"
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
