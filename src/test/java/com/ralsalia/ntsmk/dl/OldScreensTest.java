/*
 * Exercises three screens outside the current login flow: Dl logging in with an ID number, Zc
 * registering with an ID number and a code sent to the phone, and Dlmmcz_yz checking an ID and
 * phone before a password reset. fill and shown come from LoginTest and sentCode from
 * QuickLoginTest.
 */
package com.ralsalia.ntsmk.dl;

import static com.ralsalia.ntsmk.dl.LoginTest.fill;
import static com.ralsalia.ntsmk.dl.LoginTest.shown;
import static com.ralsalia.ntsmk.dl.QuickLoginTest.sentCode;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Users;

/** The single-screen login, the registration with ID card and the identity check before a reset: nothing starts them. */
public class OldScreensTest extends ServerTest {

	@Test
	public void loginWithIdCard() throws Exception {
		Dl dl = Robolectric.buildActivity(Dl.class).setup().get();
		// The register button's start of Zc is taken off the queue, so the later next finds
		// MainActivity.
		dl.findViewById(R.id.dl_zc).performClick();
		next(dl, Zc.class);
		// An ID number in the user name field logs in the account whose phone is 13800000001.
		fill(dl, R.id.dl_yhm, "320602198001011235", R.id.dl_mm, PASSWORD, R.id.dl_bn);
		until(() -> ConstantUtils.Islogin_flag);
		next(dl, MainActivity.class);
		assertEquals("13800000001", ConstantUtils.SJHM);
	}

	@Test
	public void registerWithIdCard() throws Exception {
		Zc zc = Robolectric.buildActivity(Zc.class).setup().get();
		// Clicking yzm with only the phone filled requests the code that sentCode then reads back
		// for the form.
		fill(zc, R.id.zc_sjhm, "13900000009", R.id.yzm);
		fill(zc, R.id.zc_sfzh, "320602199001011205", R.id.zc_mm1, "abcd1234", R.id.zc_mm2, "abcd1234",
				R.id.zc_phoneyzm, sentCode("13900000009"), R.id.zc_bn);
		until(() -> shadowOf(zc).peekNextStartedActivity() != null);
		// After registering, Dl opens with the new phone number already in the user name field.
		assertEquals("13900000009", text(next(zc, Dl.class), R.id.dl_yhm));
		assertEquals("13900000009", backend.area(Users.class).user("320602199001011205").getString("sjhm"));
	}

	@Test
	public void resetChecksIdCardAndPhone() throws Exception {
		Dlmmcz_yz yz = Robolectric.buildActivity(Dlmmcz_yz.class).setup().get();
		fill(yz, R.id.dlmmcz_yz_sfzh, "320602198001011235", R.id.dlmmcz_yz_sjh, "13800000002", R.id.dlmmcz_yz_xyb);
		// A phone that does not belong to the ID fails the check. The matching one moves on with
		// the ID passed as the idcard extra.
		shown("校验失败");
		fill(yz, R.id.dlmmcz_yz_sjh, "13800000001", R.id.dlmmcz_yz_xyb);
		until(() -> shadowOf(yz).peekNextStartedActivity() != null);
		assertEquals("320602198001011235", next(yz, Dlmmcz_cz.class).getIntent().getStringExtra("idcard"));
	}
}
