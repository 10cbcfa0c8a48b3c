/*
 * Runs queued tasks on the IntentService worker thread and reports them through notifications.
 * onHandleIntent reads a serialized task from the intent and checks external storage. It then adds
 * the task to the static pendingQueue and hands it, with a callback, to a new b object, sometimes
 * posting a zero-progress notification first. updateProgressNotification redraws one notification
 * per service instance. The static helpers showDownloadResultNotification and handleDownloadedFile
 * take the service explicitly and turn a task's state or stored file path into notifications or
 * follow-up calls, using layout resource ids that onCreate looks up once.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.api.n;
import cn.jpush.android.data.c;
import cn.jpush.android.data.i;
import cn.jpush.android.data.s;
import cn.jpush.android.helpers.h;
import cn.jpush.android.helpers.k;
import cn.jpush.android.util.ae;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService {

	NotificationManager notificationManager;
	private Notification.Builder builder;
	/**
	 * Shared by every instance and by static callers; onHandleIntent adds a task only when no
	 * equal one is already queued, and dispatchPending drains it.
	 */
	public static ConcurrentLinkedQueue<c> pendingQueue = new ConcurrentLinkedQueue();
	static final String[] STRINGS;
	Notification notification;
	private RemoteViews rViews;
	/**
	 * These ids start at 0, and onCreate fills them only while n_layout_id is still 0; a layout id
	 * that is 0 or null makes updateProgressNotification fall back to a plain title and text.
	 */
	private Integer n_title_id = Integer.valueOf(0);
	private Integer n_progessbar_id = Integer.valueOf(0);
	private Integer n_icon_id = Integer.valueOf(0);
	private Integer n_progress_text_id = Integer.valueOf(0);
	private Integer n_layout_id = Integer.valueOf(0);
	/**
	 * Overwritten on each onHandleIntent call; IntentService handles one intent at a time, so it
	 * holds the task currently being processed.
	 */
	c currentTask;
	/**
	 * Static, so the same Bundle goes to every b object across service instances; onCreate creates
	 * it only if it does not exist yet.
	 */
	private static Bundle cachedExtras = null;
	private g statusHandler;
	Handler messageHandler = new f(this);

	static {
		// XOR-obfuscated string table, decoded once at class load
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				// The key cycles every five characters, so index 7 uses the same key as index 2.
				switch (index % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 55;
					break;
				default:
					key = 47;
					break;
				}
				chars[index] = (char) (key ^ chars[index]);
			}
			decoded[n] = new String(chars).intern();
		}
		// Assigned only after every entry is processed, so the table is complete before the
		// constructor reads STRINGS[4].
		STRINGS = decoded;
	}

	public DownloadService() {
		// IntentService uses this name for the worker thread it creates.
		super(STRINGS[4]);
	}

	public static void dispatchPending(Context pContext) {

		int pSize = 0;
		pSize = pendingQueue.size();
		new StringBuilder(STRINGS[0]).append(pSize);
		ae.b();

		ArrayList<c> localArrayList = new ArrayList<c>();
		c task;
		// Held-back tasks are re-offered only after the loop, because offering them inside it
		// would make poll return them again and the loop would never end.
		while ((task = (c) pendingQueue.poll()) != null) {
			if (task.w) {
				new StringBuilder(STRINGS[1]).append(task.c);
				ae.b();

				// Tasks with w set leave the queue for good and are passed on with the caller's
				// context; those without it keep their place.
				ServiceInterface.a(pContext, task);

			} else {
				ae.a();
				localArrayList.add(task);
			}
		}

		for (c t : localArrayList) {
			pendingQueue.offer(t);
		}
	}

	/**
	 * The builder, legacy notification and RemoteViews are made on first use and then reused, so
	 * with a custom layout the title and icon come from the first task this instance shows and
	 * later calls change only the progress.
	 */
	final void updateProgressNotification(c paramDownloadTask, int paramInt,
			long paramLong1, long paramLong2) {
		// API 11 and later use Notification.Builder; older versions set the Notification fields
		// directly through the same steps.
		if (Build.VERSION.SDK_INT >= 11) {
			if (builder == null) {
				builder = new Notification.Builder(getApplicationContext())
						.setSmallIcon(17301633)
						.setWhen(System.currentTimeMillis())
						.setDefaults(4)
						.setOngoing(true);

				Intent local1 = new Intent();
				PendingIntent contentIntent = PendingIntent.getActivity(
						getApplicationContext(), paramInt, local1,
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(contentIntent);
			}

			String title = paramDownloadTask.s_2;
			String lowerText = STRINGS[5];
			// Example: 512 of 2048 gives 0.25, so progress is 25. For 0 of 0, as in
			// onHandleIntent's first call, the float division is NaN and the int cast gives 0, and
			// the text stays STRINGS[5] because the total check fails.
			float f = (float) paramLong1 / (float) paramLong2;
			int progress = (int) (f * 100.0F);
			if (paramLong2 > 0L)
				lowerText = lowerText + progress + "";

			if ((n_layout_id != null) && (n_layout_id > 0)) {

				if (rViews == null) {
					rViews = new RemoteViews(getPackageName(),
							this.n_layout_id.intValue());
					rViews.setTextViewText(n_title_id, title);
					rViews.setImageViewResource(n_icon_id,
							cn.jpush.android.e.b_3);
				}

				rViews.setTextViewText(n_progress_text_id, progress + "");
				// The maximum is fixed at 100 to match the percentage computed above.
				rViews.setProgressBar(n_progessbar_id, 100, progress, false);
				builder.setContent(rViews);
			} else {

				Intent localIntent = new Intent();
				PendingIntent contentIntent = PendingIntent.getActivity(
						getApplicationContext(), paramInt, localIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				builder.setContentTitle(title).setContentText(lowerText)
						.setContentIntent(contentIntent);
			}

			this.notificationManager.notify(paramInt,
					builder.getNotification());
		} else {
			if (notification == null) {
				notification = new Notification();
				notification.icon = 17301633;
				notification.when = System.currentTimeMillis();
				notification.flags = 2;
				notification.defaults = 4;
				Intent localIntent1 = new Intent();
				PendingIntent contentIntent = PendingIntent.getActivity(
						getApplicationContext(), paramInt, localIntent1,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
			}

			String title = paramDownloadTask.s_2;
			String lowerText = STRINGS[5];
			float f = (float) paramLong1 / (float) paramLong2;
			int progress = (int) (f * 100.0F);
			if ((paramLong2 > 0L)) {
				lowerText = lowerText + progress + "";
			}

			if ((this.n_layout_id != null) && (this.n_layout_id > 0)) {
				if (this.rViews == null) {
					this.rViews = new RemoteViews(getPackageName(),
							this.n_layout_id.intValue());
					this.rViews.setTextViewText(this.n_title_id, title);
					this.rViews.setImageViewResource(this.n_icon_id,
							cn.jpush.android.e.b_3);
				}

				this.rViews.setTextViewText(this.n_progress_text_id, progress
						+ "");

				this.rViews.setProgressBar(this.n_progessbar_id, 100, progress,
						false);
				this.notification.contentView = this.rViews;
			} else {

				Intent localIntent = new Intent();
				PendingIntent contentIntent = PendingIntent.getActivity(
						getApplicationContext(), paramInt, localIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				n.a(this.notification, this, title, lowerText,
						contentIntent);
			}

			if (this.notification != null)
				this.notificationManager.notify(paramInt, this.notification);
		}
	}

	/**
	 * If a() is false or paramBoolean is true, the content intent comes from
	 * cn.jpush.android.util.b.a. Otherwise it is an explicit intent to PushReceiver that carries
	 * the task under the same extra key onHandleIntent reads, and pTask.t is chosen from c().
	 */
	final void showTaskNotification(c pTask, boolean paramBoolean) {
		boolean processable = pTask.c();

		boolean isReceiver = false;
		
		Intent contentIntent = null;
		if (!pTask.a() || (paramBoolean)) {
			contentIntent = cn.jpush.android.util.b.a(getApplicationContext(), pTask, false);
			isReceiver = false;
		} else {
			isReceiver = true;

			contentIntent = new Intent();
			contentIntent.putExtra(STRINGS[2], pTask);
			contentIntent.setClass(getApplicationContext(),
					PushReceiver.class);
			contentIntent.setAction(STRINGS[18]);
			if (pTask.c())
				pTask.t = STRINGS[17];
			else {
				pTask.t = STRINGS[16];
			}

		}

		int pNotificationID = n.a(pTask, 0);
 
		Notification notification = n.a(
				getApplicationContext(), pNotificationID,
				contentIntent, pTask, processable, isReceiver);

		// When n.a returns null, nothing is posted and only ae.e() runs.
		if (notification != null) {
			notificationManager.notify(pNotificationID,
					notification);
		} else {

			ae.e();
		}
	}

	/**
	 * Only states 1, 2 and 3 post anything, and nothing is posted when e() is true. State 1 uses
	 * STRINGS[21] with flags 2, state 2 uses STRINGS[20] and state 3 uses STRINGS[19], both with
	 * flags 4; any other nonzero state returns early.
	 */
	static void showDownloadResultNotification(DownloadService service, int notificationId, c task, int state) {
		if (state != 0 && !task.e()) {
			int flags = 4;
			String text;
			if (2 == state) {
				text = STRINGS[20];
			} else if (3 == state) {
				text = STRINGS[19];
			} else {
				if (1 != state) {
					return;
				}
				text = STRINGS[21];
				flags = 2;
			}
			String title = task.s_2;
			Intent intent = new Intent();
			// states that allow a retry restart the download when tapped
			if (b.a(state)) {
				intent.setClass(service.getApplicationContext(), DownloadService.class);
				// This is set before the task goes into the intent, so a relaunched onHandleIntent
				// receives the task with z at -1.
				task.z = -1;
				intent.putExtra(STRINGS[2], task);
			}
			// When b.a(state) is false, the intent is empty but a service PendingIntent is still
			// created; FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same
			// request code.
			PendingIntent contentIntent = PendingIntent.getService(service, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification resultNotification;
			if (Build.VERSION.SDK_INT >= 11) {
				resultNotification = new Notification.Builder(service.getApplicationContext()).setContentTitle(title).setContentText(text)
						.setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
						.setSmallIcon(android.R.drawable.stat_sys_download_done).getNotification();
				resultNotification.flags = flags;
			} else {
				resultNotification = new Notification();
				resultNotification.icon = android.R.drawable.stat_sys_download_done;
				resultNotification.when = System.currentTimeMillis();
				resultNotification.flags = flags;
				n.a(resultNotification, service.getApplicationContext(), title, text, contentIntent);
			}
			// Because this is posted under the caller's id, it replaces any notification already
			// shown under that id.
			service.notificationManager.notify(notificationId, resultNotification);
		}
	}

	/**
	 * Tasks with e() set go straight to cn.jpush.android.util.b.b. For the rest, the path is read
	 * from the i or s subtype, and an empty path, or a task that is neither a() nor b(), reaches
	 * the last branch, which only calls ae.b().
	 */
	static void handleDownloadedFile(DownloadService service, c task) {
		if (task.e()) {
			cn.jpush.android.util.b.b(service.getApplicationContext(), task);
		} else {
			String filePath;
			if (task.a()) {
				filePath = ((i) task).P;
			} else if (task.b()) {
				filePath = ((s) task).I;
			} else {
				filePath = "";
			}
			if (task.a() && !TextUtils.isEmpty(filePath)) {
				i appTask = (i) task;
				String label = appTask.I ? appTask.E : STRINGS[7];
				PackageInfo info = null;
				try {
					// Any exception here leaves info null, which leads to an empty package name.
					info = service.getPackageManager().getPackageArchiveInfo(filePath, 16384);
				} catch (Exception e) {
					ae.h();
				}
				String packageName;
				if (info != null) {
					packageName = info.packageName;
				} else {
					packageName = "";
				}
				// The archive's package name wins, and appTask.a is used only when the archive
				// gave none and a is non-empty. If the archive cannot be read and a is empty, an
				// empty string is passed.
				cn.jpush.android.data.b.a(service, task,
						TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appTask.a) ? appTask.a : packageName, label);
				// When h.a returns true, paramBoolean is true, so showTaskNotification uses the
				// util.b.a intent instead of PushReceiver. Otherwise N and O act independently,
				// and both can run.
				if (h.a(appTask.G, appTask.H, service.getApplicationContext())) {
					service.showTaskNotification(task, true);
				} else {
					if (appTask.N) {
						service.showTaskNotification(task, false);
					}
					if (appTask.O) {
						cn.jpush.android.util.b.e(service.getApplicationContext(), filePath);
					}
					if (!appTask.N && !appTask.O) {
						ae.b();
					}
				}
			} else if (task.b() && !TextUtils.isEmpty(filePath)) {
				service.showTaskNotification(task, false);
			} else {
				new StringBuilder(STRINGS[6]).append(filePath);
				ae.b();
			}
		}
	}

	public static boolean hasPendingTasks() {

		return pendingQueue.size() > 0;
	}

	@Override
	public void onCreate() {

		ae.b();
		super.onCreate();

		statusHandler = new g(this, getApplicationContext());
		notificationManager = ((NotificationManager) getSystemService(STRINGS[15]));

		if (cachedExtras == null) {
			cachedExtras = new Bundle();
		}

		try {
			// The lookup runs only while n_layout_id is 0, so if it stays 0 it is tried again on
			// the next onCreate. An exception is caught so the service still starts, and any id
			// not yet assigned keeps its value.
			if (n_layout_id == 0) {

				HashMap localHashMap1 = n.a(STRINGS[11],
						new String[] { STRINGS[9] });

				// An empty map keeps n_layout_id at 0; a map missing the key sets it to null,
				// which updateProgressNotification also treats as having no layout.
				if (localHashMap1.size() > 0)

					this.n_layout_id = ((Integer) localHashMap1
							.get(STRINGS[9]));

				localHashMap1 = n.a(
						STRINGS[10],
						new String[] { STRINGS[13], STRINGS[8],
								STRINGS[12], STRINGS[14] });
				if (localHashMap1.size() > 0) {
					this.n_title_id = ((Integer) localHashMap1
							.get(STRINGS[13]));
					this.n_progessbar_id = ((Integer) localHashMap1
							.get(STRINGS[8]));
					this.n_icon_id = ((Integer) localHashMap1
							.get(STRINGS[12]));
					this.n_progress_text_id = ((Integer) localHashMap1
							.get(STRINGS[14]));
				}

			}

		} catch (Exception localException) {
			ae.h();
		}
	}

	@Override
	public void onDestroy() {
		ae.b();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent pIntent) {

		ae.b();

		this.currentTask = ((c) pIntent
				.getSerializableExtra(STRINGS[2]));
		// If the intent carries no task, handling ends here.
		if (currentTask == null) {
			ae.d();
			return;
		}

		// Work continues only when the storage state equals STRINGS[3]; otherwise statusHandler
		// gets message 0, and the task is neither queued nor started.
		if (!Environment.getExternalStorageState().equals(STRINGS[3])) {
			ae.d();
			this.statusHandler.sendEmptyMessage(0);
			return;
		}

		// Tasks with x set are skipped entirely: they are not queued, get no notification and
		// start no b object.
		if (currentTask.x) {
			ae.b();
		} else {

			if (currentTask.v)
				k.a(currentTask.c,
						1012, this);

			// contains relies on the task's equals, so an equal task already in the queue is not
			// added twice.
			if (!pendingQueue.contains(currentTask)) {

				pendingQueue.offer(currentTask);
			}

			int pNotificationID = n.a(currentTask,
					1);

			// true when no progress notification is shown for this task
			boolean noProgressNotification;
			if (this.currentTask.e()) {
				noProgressNotification = true;
			} else {
				boolean localHashMap1 = false;
				if (this.currentTask.a()) {
					i localObject1 = (i) this.currentTask;

					localHashMap1 = h
							.a(((i) localObject1).G,
									((i) localObject1).H, this);

					if (localHashMap1 == false) {
						updateProgressNotification(this.currentTask,
								pNotificationID, 0L, 0L);
					}
				}
				// Example: an a() task for which h.a is false gets a 0 of 0 progress notification
				// and the flag false. An a() task with h.a true, or a b() task, gets true and no
				// notification.
				noProgressNotification = localHashMap1 || this.currentTask.b();
			}
		
			// 1 is Thread.MIN_PRIORITY, so the worker thread is lowered before the b object is
			// created.
			Thread.currentThread().setPriority(1);
			// The b object receives the task, the shared Bundle, an e callback holding the flag
			// and notification id, and 3000; the new object is not stored.
			new b(this, this.currentTask,
					cachedExtras,

					new e(this, noProgressNotification, pNotificationID), 3000);
	
		}
	}
}
