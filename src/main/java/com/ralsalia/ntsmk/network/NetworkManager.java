/*
 * Keeps one lazily created instance with a context, a main-thread Handler and a fixed pool of five
 * worker threads. It also offers static helpers that read the active network from
 * ConnectivityManager. recycle shuts the pool and clears the instance, so the next getInstance
 * builds a fresh one. stateChange posts to the main thread and shows a toast when the state is 0.
 */
package com.ralsalia.ntsmk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ralsalia.ntsmk.util.Toastutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Monitor network state;
 * 
 */
public class NetworkManager implements NetworkStateListener  {
	static final String TAG = "NetworkManager";
    
	
	
	private Context mContext;
	private Handler  mHandler;
	private static NetworkManager networkManager;
	private ExecutorService mThreadPool;
	public static final int TYPE_NULL = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;

	


	private NetworkManager(Context context) {
		mContext = context;
		// Bound to the main looper, so runnables posted from stateChange run on the UI thread
		// whichever thread calls it, which the toast needs.
		mHandler = new Handler(Looper.getMainLooper());
		mThreadPool = Executors.newFixedThreadPool(5);
		
	}


	/**
	 * get valid network connect
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		// Stays null when the context is null, the service is missing or no network is active.
		NetworkInfo info = null;
		if (null != context) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				info = mConnMgr.getActiveNetworkInfo();
			}
		}
		return info;
	}

	/**
	 * get NetworkManager instance
	 */
	public static NetworkManager getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed on later calls are ignored
        // until recycle clears the instance.
        if (networkManager == null)
            networkManager = new NetworkManager(context);
        return networkManager;
    }

	/**
	 * recycle
	 */
	public void recycle() {
		// The null check makes a second recycle a no-op.
		if(mContext!=null) {
			shutdownThreadPool();
			networkManager =null;
			mContext =null;
		}
	}
	
	
	
	/**
	 * 获取当前的网络连接类型：TYPE_NULL、TYPE_MOBILE 或 TYPE_WIFI
	 */
	public static int searchNetworkType(Context context) {
		// An active Wi-Fi network gives 2 and mobile gives 1; any other type, such as Ethernet,
		// stays at 0, the same as no network.
		int connectionType = TYPE_NULL;
        ConnectivityManager  levelManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo activeNetworkInfo =levelManager.getActiveNetworkInfo();            
		if( activeNetworkInfo!= null ) {
			int netType = activeNetworkInfo.getType();
			if( netType == ConnectivityManager.TYPE_WIFI)     {
				connectionType = TYPE_WIFI;
			}else if ( netType == ConnectivityManager.TYPE_MOBILE)      {
				connectionType = TYPE_MOBILE;
			}
		}
		
		
        
        return connectionType;
	}
	
	 // -------------------------threadpool----------------------------------------

	public void restartThreadPool() {
		// The old pool is shut down before it is replaced, so its queued tasks can finish while
		// new work goes to the new pool.
		if (mThreadPool != null)
			shutdownThreadPool();
		mThreadPool = Executors.newFixedThreadPool(5);
	}

	public void shutdownThreadPool() {
		if (mThreadPool != null) {
			mThreadPool.shutdown();
			// Clearing the field makes later shutdown calls skip and lets restartThreadPool create
			// a new pool.
			mThreadPool = null;
		}
	}

	@Override
	public void stateChange(final int state) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				    // State 1 (STATE_EXECUTE_ERROR) does nothing, state 0 shows the no-network
				    // toast, and other values are ignored.
				    if (STATE_EXECUTE_ERROR == state) {
				    	
				    } else if (0 == state) {
				    	Toastutil.makeText(mContext, "没有网络，请配置网络");
				    }
				
				
			}
		});
	}

	
}
