/*
 * Walks registration from MainActivity through ZcActivity, its agreement screen and ZcSzmmActivity
 * to the login screen, then checks the password hash the server stored. The second test builds
 * ZcSzmmActivity straight from an intent carrying the phone as "sjhm", skipping the SMS step. That
 * way it reaches the password-mismatch toast, the taken-phone reply and the refusal for a phone
 * whose code was never checked.
 */
package com.ralsalia.ntsmk.dl;

import static com.ralsalia.ntsmk.dl.LoginTest.fill;
import static com.ralsalia.ntsmk.dl.LoginTest.shown;
import static com.ralsalia.ntsmk.dl.QuickLoginTest.sentCode;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.util.MD5two;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Users;

public class RegisterTest extends ServerTest {

	@Test
	public void registerThenLoginScreenHasTheNewPhone() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_register).performClick();
		ZcActivity zc = next(main, ZcActivity.class);
		// The agreement link must open UserZcXyActivity while the form stays behind it to be
		// filled.
		zc.findViewById(R.id.tev_labright).performClick();
		next(zc, UserZcXyActivity.class);

		fill(zc, R.id.zc_sjhm, "13900000009", R.id.yzm);
		fill(zc, R.id.zc_phoneyzm, sentCode("13900000009"), R.id.zc_bn);
		// The code check is answered asynchronously, so the test waits for the next screen to be
		// started before reading it.
		until(() -> shadowOf(zc).peekNextStartedActivity() != null);
		ZcSzmmActivity szmm = next(zc, ZcSzmmActivity.class);
		fill(szmm, R.id.zc_dlmm, "abcd1234", R.id.zc_zcsr, "abcd1234", R.id.zc_qd);
		until(() -> shadowOf(szmm).peekNextStartedActivity() != null);
		DlActivity dl = next(szmm, DlActivity.class);
		// Both the account field and the quick-login phone field come prefilled with the new
		// phone.
		assertEquals("13900000009", text(dl, R.id.dl_yhm));
		assertEquals("13900000009", text(dl, R.id.kjdl_shj));
		// Both sides are lowercased, so only the hex digits of the MD5 have to match, not their
		// letter case.
		assertEquals(new MD5two().MD5("abcd1234").toLowerCase(),
				backend.area(Users.class).user("13900000009").getString("pwd").toLowerCase());
	}

	@Test
	public void phoneTakenAndFields() throws Exception {
		// 13800000001 already has a user on the server, which gives the taken-phone reply once the
		// passwords match.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZcSzmmActivity.class).putExtra("sjhm", "13800000001");
		ZcSzmmActivity szmm = Robolectric.buildActivity(ZcSzmmActivity.class, intent).setup().get();
		fill(szmm, R.id.zc_dlmm, "abcd1234", R.id.zc_zcsr, "abcd12345", R.id.zc_qd);
		// The mismatch is caught on screen and its toast is read right after the tap.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		fill(szmm, R.id.zc_zcsr, "abcd1234", R.id.zc_qd);
		shown("手机号被注册");
		// a new mobile whose SMS code was not checked is not registered
		intent.putExtra("sjhm", "13900000009");
		// The same intent now carries an unverified phone, and a new activity is built so that it
		// reads the replaced extra.
		fill(Robolectric.buildActivity(ZcSzmmActivity.class, intent).setup().get(), R.id.zc_dlmm, "abcd1234",
				R.id.zc_zcsr, "abcd1234", R.id.zc_qd);
		shown("注册异常");
	}
}
