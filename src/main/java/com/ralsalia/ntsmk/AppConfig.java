/*
 * Lazily created single instance; packageName and device stay null until initHeader runs with a
 * Context, and device is the model and OS release joined by a slash.
 */
package com.ralsalia.ntsmk;

import android.content.Context;
import android.os.Build;

/**
 * 应用的头部信息：应用包名、系统版本和设备型号
 */
public class AppConfig {

	private static AppConfig instance;
	private String packageName;
	private String device;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public void initHeader(Context context) {
		packageName = context.getPackageName();
		device = Build.MODEL + "/" + Build.VERSION.RELEASE;
	}
}
