/*
 * Tests the login screen reached from the home screen's login button. A remembered login is
 * restored by the start screen on the next launch, each refusal gives its toast, an ID number logs
 * in as well, and the third-party button opens the personal centre. fill and shown are shared with
 * OldScreensTest.
 */
package com.ralsalia.ntsmk.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.menuFragment.Grzx;
import com.ralsalia.ntsmk.start.Start;
import com.ralsalia.ntsmk.util.ConstantUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Users;

public class LoginTest extends ServerTest {

	/** Types into the fields and clicks the last id. */
	static void fill(Activity a, Object... idsAndTexts) {
		// Ids and texts are read in pairs while two items remain, and the last item is the id that
		// gets clicked. For example, with id, text, id the length is 3: one field is set at i 0,
		// and the loop stops at i 2.
		for (int i = 0; i + 1 < idsAndTexts.length; i += 2) {
			((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
		a.findViewById((Integer) idsAndTexts[idsAndTexts.length - 1]).performClick();
	}

	/** Waits until a toast with this text has been shown (among several answers, in any order). */
	static void shown(String text) throws Exception {
		until(() -> ShadowToast.showedToast(text));
	}

	static DlActivity dlFromHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_login).performClick();
		return next(main, DlActivity.class);
	}

	@Test
	public void rememberedLoginIsRestoredByTheNextStart() throws Exception {
		DlActivity dl = dlFromHome();
		// Remember-password is ticked before logging in, since the second half of the test needs
		// the login kept.
		dl.findViewById(R.id.dl_jzmm).performClick();
		fill(dl, R.id.dl_yhm, "13800000003", R.id.dl_mm, PASSWORD, R.id.dl_bn);
		until(() -> ConstantUtils.Islogin_flag);
		next(dl, MainActivity.class);
		assertTrue(ConstantUtils.CT);
		assertEquals("王芳", ConstantUtils.YHXM);
		assertNotNull(backend.area(Users.class).session(ConstantUtils.UUID, ConstantUtils.TICKET));

		String ticket = ConstantUtils.TICKET;
		// The login globals are cleared and firststart is set false, so Start treats this as a
		// later launch and anything it shows as logged in must be restored from storage.
		ConstantUtils.Islogin_flag = ConstantUtils.CT = false;
		ConstantUtils.IDCARD = ConstantUtils.TICKET = ConstantUtils.WSBZ = "";
		RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
				.putBoolean("firststart", false).commit();
		Robolectric.buildActivity(Start.class).setup();
		// Three seconds of main-looper time let Start's delayed work and the login it restores
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(ConstantUtils.Islogin_flag && ConstantUtils.CT);
		assertEquals("320602198208083455", ConstantUtils.IDCARD);
		assertEquals(ticket, ConstantUtils.TICKET);
		assertEquals("1", ConstantUtils.WSBZ);
	}

	@Test
	public void replyCodesAndFields() throws Exception {
		DlActivity dl = dlFromHome();
		fill(dl, R.id.dl_yhm, "13800000001", R.id.dl_mm, "", R.id.dl_bn);
		// An empty password is refused with no wait, so the toast is already the latest one.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		fill(dl, R.id.dl_mm, "wrongpassword", R.id.dl_bn);
		shown("用户名或密码不正确");
		fill(dl, R.id.dl_yhm, "13900000000", R.id.dl_mm, PASSWORD, R.id.dl_bn);
		shown("您输入的用户名不存在，请先注册后再登录");
		// Only the user name is replaced here, and the password from the previous fill stays in
		// its field.
		fill(dl, R.id.dl_yhm, "320602197505052343", R.id.dl_bn);
		until(() -> ConstantUtils.Islogin_flag);
		assertTrue(ConstantUtils.TAXI);
	}

	@Test
	public void thirdPartyOpensThePersonalCentre() throws Exception {
		DlActivity dl = dlFromHome();
		dl.findViewById(R.id.dl_dsf).performClick();
		MainActivity main = next(dl, MainActivity.class);
		// The third-party button lands on MainActivity with Grzx in content_frame.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Grzx);
	}
}
