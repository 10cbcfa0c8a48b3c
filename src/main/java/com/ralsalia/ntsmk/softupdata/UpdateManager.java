/*
 * Runs the update flow as a chain of tasks and dialogs. checkUpdate starts CheckTask, which fills
 * serverVersion and apkUrl from the server's XML; its onPostExecute compares the version with the
 * installed versionCode and, when it is newer, shows the notice dialog. Confirming opens the
 * progress dialog and starts DownloadTask, which streams apkUrl into apkFile while publishing
 * percent progress, then hands the file to the package installer. The cancel button and the
 * download loop share the cancelUpdate flag.
 */
package com.ralsalia.ntsmk.softupdata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.network.NetworkManager;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 软件更新：读取服务器上的 UPDATESOFT_URL/version.xml，
 * <update><version>版本号(versionCode)</version><url>安装包地址</url></update>，
 * 比本机版本新时提示更新，下载安装包到 APP_DOWNLOAD 后打开安装界面。
 */
public class UpdateManager {

	/**
	 * Connect and read timeout in milliseconds, used for both the version query and the download.
	 */
	private final int TIME_DELAY = 8000;
	private Context mContext;
	private String caller;
	private int serverVersion;
	private String apkUrl = "";
	/**
	 * Set to true by the download dialog's cancel button on the UI thread and read by the download
	 * loop before each read; nothing here sets it back to false.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Fixed target path, so each download overwrites the same file.
	 */
	private File apkFile = new File(ConstantUtils.APP_DOWNLOAD, "ntsmk.apk");

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 本机的版本名称 */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 检查更新。caller 为 "XTSZ"（系统设置）时，已是最新版本或查询失败也要提示
	 */
	public void checkUpdate(String caller) {
		// Stored in a field so CheckTask.onPostExecute, which runs later, can decide whether to
		// show a toast for the failure and up-to-date cases.
		this.caller = caller;
		new CheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// 查询服务器上的版本
	public class CheckTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(ConstantUtils.UPDATESOFT_URL + "/version.xml").openConnection();
				conn.setConnectTimeout(TIME_DELAY);
				conn.setReadTimeout(TIME_DELAY);
				InputStream is = conn.getInputStream();
				try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				// Visits every start tag in the document; tags named version and url are read
				// wherever they sit, and a later duplicate overwrites an earlier value.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("version".equals(parser.getName())) {
						// A non-numeric version throws NumberFormatException, which the catch
						// below turns into a failed check.
						serverVersion = Integer.parseInt(parser.nextText().trim());
					} else if ("url".equals(parser.getName())) {
						apkUrl = parser.nextText().trim();
					}
				}
				} finally {
					is.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				LogUtil.e("UpdateManager", "版本查询出现异常", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				if ("XTSZ".equals(caller)) {
					Toastutil.makeText(mContext, "网络异常，请检查网络设置");
				}
			} else if (serverVersion > getVersionCode(mContext)) {
				showNoticeDialog();
			} else if ("XTSZ".equals(caller)) {
				Toastutil.makeText(mContext, mContext.getString(R.string.soft_update_no));
			}
		}
	}

	// 询问是否更新；移动网络下提醒耗流量
	private void showNoticeDialog() {
		// Only the Wi-Fi type gets the Wi-Fi wording; any other value from searchNetworkType gets
		// the soft_update_3g message.
		int message = NetworkManager.searchNetworkType(mContext) == NetworkManager.TYPE_WIFI
				? R.string.soft_update_wifi : R.string.soft_update_3g;
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(message)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 本次运行不再提示
						ConstantUtils.ISUPDATETIP = false;
						dialog.dismiss();
					}
				}).create().show();
	}

	// 下载进度
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
						dialog.dismiss();
					}
				}).create();
		// Back and outside touches cannot close the dialog, so the cancel button is the only way
		// to stop the download from it.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// 下载安装包
	public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				apkFile.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(TIME_DELAY);
				conn.setReadTimeout(TIME_DELAY);
				// getContentLength returns -1 when the server sends no length; progress is then
				// never published, but the download still proceeds.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				try {
				FileOutputStream fos = new FileOutputStream(apkFile);
				try {
				byte[] buf = new byte[1024];
				long count = 0;
				int numread;
				// The flag is checked before each read, so a cancel takes effect after the current
				// chunk of up to 1024 bytes; end of stream (-1) also ends the loop.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// The percentage is computed in long arithmetic: 524288 of 1048576 bytes
						// gives 50.
						publishProgress((int) (count * 100 / length));
					}
				}
				} finally {
					fos.close();
				}
				} finally {
					is.close();
				}
			} catch (Exception e) {
				LogUtil.e("UpdateManager", "下载出现异常", e);
				return false;
			}
			// A cancelled run returns false without an exception, leaving whatever was written in
			// apkFile.
			return !cancelUpdate;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				mDownloadDialog.dismiss();
				installApk();
			} else if (!cancelUpdate) {
				mDownloadDialog.dismiss();
				Toastutil.makeText(mContext, "下载失败，请稍后重试");
			}
		}
	}

	// 打开安装界面
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed whenever mContext is not an Activity; without it, starting an
		// activity from such a context throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
