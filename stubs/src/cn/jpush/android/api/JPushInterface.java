/*
 * Stand-in for the JPush push SDK (a push service; not rebuilt): it keeps the alias and the
 * stopped flag in memory and reports success to the callback. No message ever arrives.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class JPushInterface {
	private static boolean stopped;
	private static String alias;

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, newAlias, Collections.<String>emptySet());
		}
	}

	public static String getAlias() {
		return alias;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
