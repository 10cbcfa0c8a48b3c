/*
 * Receives connectivity broadcasts, recomputes the connected flag into the application-wide
 * NTSMKApplication.mNetWorkState and passes the same value to every registered EventHandler.
 * Intents with any other action are ignored.
 */
package com.ralsalia.ntsmk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.util.LogUtil;

import java.util.ArrayList;

/**
 * 网络状态变化监听
 */
public class NetworkListener extends BroadcastReceiver {

	private static final String TAG = NetworkListener.class.getSimpleName();

	/**
	 * The list is static, so registrations are shared by every receiver instance and stay until
	 * callers remove them.
	 */
	public static  ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
	public NetworkListener() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(TAG, "网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听网络状态改变监听");

		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			// The shared flag is written before the callbacks run, so a handler that reads
			// NTSMKApplication.mNetWorkState sees the new value.
			NTSMKApplication.mNetWorkState = NetWorkUtil.getNetworkState(context);
			boolean isNetConnected = NTSMKApplication.mNetWorkState;
			if(mListeners.size()>0) {
				for(EventHandler eh:mListeners) {
					eh.onNetChange(isNetConnected);
				}
			}
		}
	}

	public interface EventHandler{
		public void onNetChange(boolean isNetConnected);
	}
}
