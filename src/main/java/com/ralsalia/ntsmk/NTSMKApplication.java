/*
 * Application subclass whose onCreate runs once per process before any activity. It records app
 * and device details in public static fields and then runs AppConfig's header setup. Next it
 * starts the log helper, configures the image loader, and turns on log-only StrictMode. Finally it
 * initialises the X5 web engine with progress callbacks and calls SSLConnection.allowAllSSL. The
 * static fields are shared process-wide; Kyy_Ct_syjl reads and clears mNetWorkState.
 */
package com.ralsalia.ntsmk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralsalia.ntsmk.network.NetWorkUtil;
import com.ralsalia.ntsmk.network.NetworkManager;
import com.ralsalia.ntsmk.util.LogCatHelper;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.SSLConnection;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

public class NTSMKApplication extends Application{
	/**存储ap版本 */
	public static String mAppVersion;
	/**存储设备品牌 */
	public static String mDname;
	/** 操作系统版本号*/
	public static String mDeviceVersion;
	/** 存储设备型号*/
	public static String mModel;
	/** 存储网络类型 */
	public static int mNetType;
	/**存储网络状态是否连接 */
	public static boolean mNetWorkState;
	/**存储初始化所有应用程序需要的任务*/
	public static boolean isStartAsyncTask = false;
	
	public static ExecutorService exc = Executors.newCachedThreadPool(); 
	/**供其他类获得上下文**/
	public static Context currentContext;
	private static NTSMKApplication instance = null;
	
	//https访问使用的SSLSocketFactory
	public static SSLSocketFactory socketFactory = null;
	
	

	@Override
	public void onCreate() {
		// currentContext is assigned before anything else runs, so later helpers can read it.
		currentContext = getApplicationContext();
		super.onCreate();
		instance = this;
		// Fills the static device and network fields before AppConfig's header setup runs.
		initHeader();
		//初始化所有的头部信息
		AppConfig.getInstance().initHeader(this);
		//保存log信息入SD中
		LogCatHelper.getInstance(currentContext, "/tct.ntsmk/Log").start();
		// Three loader threads run at NORM_PRIORITY - 2, which is 3, with a memory cache of
		// 1,500,000 bytes and MD5-hashed file names on disk.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCacheSize(1500000)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.build();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		ImageLoader.getInstance().init(config);
		
		// Both policies detect every check but only log violations, so nothing is killed.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
		
		//腾讯X5内核初始化
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			
			@Override
			public void onViewInitFinished(boolean arg0) {
				LogUtil.e("app", " onViewInitFinished is "+ arg0);
			}
			
			@Override
			public void onCoreInitFinished() {
				
			}
		};
		
		// These callbacks only write the X5 download and install progress to the log.
		QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                LogUtil.d("app","onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
            	LogUtil.d("app","onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int i) {
            	LogUtil.d("app","onDownloadProgress:" + i);
            }
        });
		
		
        // cb is called back when the X5 core and view finish initialising.
        QbSdk.initX5Environment(getApplicationContext(),cb);
        
        
        LogUtil.d("app","onDownloadProgress:");
        
        //https 的方法
        SSLConnection.allowAllSSL(this);
	}
	
	/**
	 * Normally returns the object stored in onCreate. If onCreate has not run yet, it builds a
	 * plain instance with new and keeps that one instead.
	 */
	public static NTSMKApplication getInstance(){
		
		if(instance ==   null){
			instance = new NTSMKApplication();
		}
		return instance;
	}

	/**
	 * 功能：初始化头部信息
	 * 参数：无
	 * 返回值：无
	 * */
	private void initHeader() {
		mAppVersion = getVersion();
		mDname = android.os.Build.BRAND;
		// Build.VERSION.SDK holds the API level as a string.
		mDeviceVersion = android.os.Build.VERSION.SDK;
		mModel = android.os.Build.MODEL;
		mNetType = NetworkManager.searchNetworkType(this);
		// Sets the initial connection state that screens check before starting network tasks.
		mNetWorkState = NetWorkUtil.getNetworkState(this);
	}
	
	/**
	 * 功能：得到应用程序的版本号
	 * 参数：无
	 * 返回值：应用程序的版本号
	 * */
	private String getVersion() {
		// Stays null if the package manager cannot find this package.
		String version = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
