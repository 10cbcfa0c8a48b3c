/*
 * Reports whether the device has a connected active network, treating a missing connectivity
 * service or no active network as offline.
 */
package com.ralsalia.ntsmk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/** 网络是否已连接 */
	public static boolean getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
