/*
 * Tests the forgotten-password flow from the login screen through Dlmmcz_cz, then judges the
 * outcome by calling the server's loginapp directly. login returns only the rescode, which the
 * tests expect to be "1" for a working password and "2" for a stale one. The second test opens
 * Dlmmcz_cz alone, for the local mismatch toast and the identity failure of a phone without a
 * user.
 */
package com.ralsalia.ntsmk.dl;

import static com.ralsalia.ntsmk.dl.LoginTest.dlFromHome;
import static com.ralsalia.ntsmk.dl.LoginTest.fill;
import static com.ralsalia.ntsmk.dl.LoginTest.shown;
import static com.ralsalia.ntsmk.dl.QuickLoginTest.sentCode;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.util.MD5two;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends ServerTest {

	static String login(String user, String password) throws Exception {
		// The password is hashed with MD5two before sending, and the other three arguments are the
		// same ones the quick-login call passes.
		return new JSONObject(backend.call("loginapp", user, new MD5two().MD5(password), "01", "", "2")).getString("rescode");
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		DlActivity dl = dlFromHome();
		dl.findViewById(R.id.dl_wjmm).performClick();
		Dlmmcz_cz cz = next(dl, Dlmmcz_cz.class);
		assertEquals("重置登录密码", text(cz, R.id.ntsmk_title));
		fill(cz, R.id.dlmmcz_yz_sjh, "13800000001", R.id.dlmmcz_hqyzm);
		fill(cz, R.id.dlmmcz_sryzm, sentCode("13800000001"), R.id.dlmmcz_cz_xmm1, "newpass99", R.id.dlmmcz_cz_xmm2,
				"newpass99", R.id.dlmmcz_cz_wc);
		until(() -> shadowOf(cz).peekNextStartedActivity() != null);
		next(cz, DlActivity.class);
		// After the reset the new password logs in and PASSWORD, the user's starting one from
		// ServerTest, no longer does.
		assertEquals("1", login("13800000001", "newpass99"));
		assertEquals("2", login("13800000001", PASSWORD));
	}

	@Test
	public void unknownPhoneAndFields() throws Exception {
		Dlmmcz_cz cz = Robolectric.buildActivity(Dlmmcz_cz.class).setup().get();
		// The two new passwords differ, so the first tap stops on screen before any request.
		fill(cz, R.id.dlmmcz_yz_sjh, "13900000000", R.id.dlmmcz_sryzm, "123456", R.id.dlmmcz_cz_xmm1, "newpass99",
				R.id.dlmmcz_cz_xmm2, "newpass98", R.id.dlmmcz_cz_wc);
		assertEquals("两次新密码不一致", ShadowToast.getTextOfLatestToast());
		fill(cz, R.id.dlmmcz_cz_xmm2, "newpass99", R.id.dlmmcz_cz_wc);
		shown("身份校验失败");
		// the new password is set only right after the mobile's SMS code was checked
		assertEquals("0", new JSONObject(backend.call("resetUserPwdAPP", "13800000001", "x")).getString("rescode"));
		// The reset sent without a checked code answered "0", so the starting password still logs
		// in.
		assertEquals("1", login("13800000001", PASSWORD));
	}
}
