/*
 * Stand-in for Tencent's X5 web engine SDK (a renderer; not rebuilt). The real initX5Environment
 * starts downloading the engine from the network; here there is no X5 engine, so it reports at
 * once that the system WebView is used, as the real SDK does when its engine is missing.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
	public interface PreInitCallback {
		void onCoreInitFinished();

		void onViewInitFinished(boolean isX5Core);
	}

	/** Nothing is downloaded, so the listener is never called. */
	public static void setTbsListener(TbsListener tbsListener) {
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		if (callback != null) {
			callback.onCoreInitFinished();
			callback.onViewInitFinished(false);
		}
	}
}
