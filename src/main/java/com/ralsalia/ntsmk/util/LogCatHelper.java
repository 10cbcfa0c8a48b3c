/*
 * Copies this process's logcat output into one append-mode file per calendar day. getInstance
 * keeps a single instance, whose directory is fixed when it is first created. start launches one
 * daemon thread that runs logcat filtered to this process id and writes each line, switching files
 * when the date changes.
 */
package com.ralsalia.ntsmk.util;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保存本应用的logcat日志到SD卡目录（每天一个文件）
 */
public class LogCatHelper {

	private static LogCatHelper instance;
	private final File dir;
	private Thread dumper;

	private LogCatHelper(Context context, String path) {
		// Falls back to app-private storage when external storage is not mounted; the choice is
		// made once, at construction.
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : context.getFilesDir();
		dir = new File(root, path);
	}

	/**
	 * Only the first call's context and path are used; arguments of later calls are ignored.
	 */
	public static synchronized LogCatHelper getInstance(Context context, String path) {
		if (instance == null) {
			instance = new LogCatHelper(context, path);
		}
		return instance;
	}

	public synchronized void start() {
		// Once the thread exists, later start calls return at once, even if that thread has since
		// ended.
		if (dumper != null) {
			return;
		}
		dumper = new Thread(new Runnable() {
			@Override
			public void run() {
				java.lang.Process logcat = null;
				try {
					dir.mkdirs();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
					String day = format.format(new Date());
					FileOutputStream out = new FileOutputStream(new File(dir, day + ".log"), true);
					// --pid limits output to this process; when logcat exits, readLine returns
					// null and the loop ends.
					logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "--pid=" + Process.myPid() });
					BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
					for (String line; (line = in.readLine()) != null;) {
						String today = format.format(new Date());
						// The date is checked on every line, so a line read just after midnight
						// goes into the new day's file.
						if (!today.equals(day)) {
							out.close();
							day = today;
							out = new FileOutputStream(new File(dir, day + ".log"), true);
						}
						out.write((line + "\n").getBytes());
					}
					out.close();
				} catch (Exception e) {
					// 无法读取logcat时不保存
				} finally {
					if (logcat != null) {
						logcat.destroy();
					}
				}
			}
		}, "LogCatHelper");
		// As a daemon, the thread does not keep the process's JVM from exiting.
		dumper.setDaemon(true);
		dumper.start();
	}
}
