package com.ralsalia.ntsmk.grzx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.Toastutil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Users;

/** Base of the personal-centre tests: the centre as the app opens it, and the user's clicks. */
public abstract class PersonalTest extends ServerTest {

	@Before
	public void forgetLastToast() {
		// Toastutil drops a text repeated within 1.2 s, also one of the test before
		Toastutil.makeText(RuntimeEnvironment.getApplication(), "");
	}

	/** The personal centre (MainActivity with fragid "1"), once it shows the user's cards and balance when logged in. */
	protected static MainActivity grzx() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragid", "1")).setup().get();
		until(() -> !ConstantUtils.Islogin_flag || text(main, R.id.grzx_zxzhye1).length() > 0);
		return main;
	}

	/** Clicks the view with this id and starts the activity that the click started (at once or after a reply). */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> expected) throws Exception {
		from.findViewById(id).performClick();
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The texts of the dialog shown last, "" when none shows. */
	protected static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : screen(d.getWindow().getDecorView());
	}

	/** Clicks "yes" in the dialog shown last. */
	protected static void yes() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.positiveButton).performClick();
	}

	/** Asks for an SMS code to this mobile with the view clicked, and types the code sent into the field. */
	protected static void sms(Activity a, int button, int field, String phone) throws Exception {
		Users users = backend.area(Users.class);
		String before = users.lastCode(phone);
		click(a, button);
		until(() -> users.lastCode(phone) != null && !users.lastCode(phone).equals(before));
		type(a, field, users.lastCode(phone));
	}
}
