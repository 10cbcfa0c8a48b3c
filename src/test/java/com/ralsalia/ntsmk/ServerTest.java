package com.ralsalia.ntsmk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.util.Toastutil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Base of the tests that reach the backend: the replacement server runs in this process, and
 * ConstantUtils (and the HTTP proxy setting) point the app at it. Its state is seeded again before
 * every test, and the app starts logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/** The password of every seeded user. */
	protected static final String PASSWORD = "12345678";
	protected static Backend backend;

	@BeforeClass
	public static void startServer() throws Exception {
		if (backend == null) {
			backend = Backend.start(new File("stubs/data"), 0, 0);
			System.setProperty("ntsmk.host", "127.0.0.1");
			System.setProperty("ntsmk.port", String.valueOf(backend.httpsPort()));
			System.setProperty("ntsmk.update", "http://127.0.0.1:" + backend.httpPort() + "/CVICSECMS");
			// pictures and pages on the hosts the code names come from the server too
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.httpPort()));
		}
	}

	/** The screens this test created: destroyed after it, so that none of their timers run on. */
	private final List<Activity> screens = new ArrayList<Activity>();

	@Before
	public void trackScreens() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				screens.add(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	@After
	public void destroyScreens() {
		for (Activity a : screens) {
			if (!a.isDestroyed()) {
				try {
					new Instrumentation().callActivityOnDestroy(a);
				} catch (RuntimeException e) {
					// a screen that failed half-way through its start
				}
			}
		}
	}

	@Before
	public void resetServer() throws Exception {
		backend.reset();
		// each test is a new start of the app: no toast was shown a moment ago
		Field last = Toastutil.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		ConstantUtils.Islogin_flag = false;
		ConstantUtils.IDCARD = ConstantUtils.UUID = ConstantUtils.TICKET = ConstantUtils.SJHM = ConstantUtils.YHXM = "";
		ConstantUtils.TAXI = ConstantUtils.CT = false;
		UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).clearAllItem();
	}

	/** Logs the user in on the server and fills ConstantUtils as the login screen does. */
	protected static void login(String user) throws Exception {
		JSONObject job = new JSONObject(CallService.loginInfor("loginapp", user, new MD5two().MD5(PASSWORD), "01", "", "2"));
		ConstantUtils.Islogin_flag = true;
		ConstantUtils.IDCARD = job.getString("sfzh");
		ConstantUtils.YHXM = job.getString("yhxm");
		ConstantUtils.USERPASSWORD = PASSWORD;
		ConstantUtils.SJHM = job.getString("sjhm");
		ConstantUtils.UUID = job.getString("uuid");
		ConstantUtils.TICKET = job.getString("ticket");
		ConstantUtils.WSBZ = job.getString("wsbz");
		ConstantUtils.SHBZ = job.getString("shbz");
		ConstantUtils.TXBZ = job.getString("txbz");
		ConstantUtils.TAXI = job.getString("rescode").equals("4");
		ConstantUtils.CT = job.getString("rescode").equals("5");
	}

	/** Runs the main looper until the condition holds: background tasks answer through it. */
	protected static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Keys digits on the pay-password pad (Kyy.kcz.CzPasswordView) that this view holds. */
	protected static void keyIn(View pad, String digits) {
		GridView keys = (GridView) pad.findViewById(R.id.gv_keybord);
		for (char c : digits.toCharArray()) {
			int key = c == '0' ? 10 : c - '1';
			keys.performItemClick(null, key, key);
		}
	}

	/** Waits until the toast shown last has this text. */
	protected static void toast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity that the given one started last, started in its turn. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + ", started " + (intent == null ? "nothing" : intent.getComponent()));
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The text of the TextView with this id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** All the texts that a screen shows, one per line. */
	protected static String screen(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append(((TextView) v).getText()).append('\n');
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					sb.append(screen(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}
}
