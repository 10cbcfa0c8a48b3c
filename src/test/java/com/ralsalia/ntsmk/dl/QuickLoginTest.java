/*
 * Drives the quick-login tab of DlActivity under Robolectric against the test server that
 * ServerTest exposes as backend. quickTab opens the login screen from home and switches its pager
 * to page 1. sentCode polls the server's Users area for the SMS code of a phone, so it is called
 * after the get-code button was tapped. One test logs in with the sent code and checks the session
 * the server holds; the other walks the replies for empty, invalid, expired, wrong and
 * unknown-user input.
 */
package com.ralsalia.ntsmk.dl;

import static com.ralsalia.ntsmk.dl.LoginTest.dlFromHome;
import static com.ralsalia.ntsmk.dl.LoginTest.fill;
import static com.ralsalia.ntsmk.dl.LoginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.util.ConstantUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Users;

public class QuickLoginTest extends ServerTest {

	/**
	 * Clicking row_tax_sjkj is what moves the pager to item 1, and the assert stops the test at
	 * once if that tab switch no longer happens.
	 */
	static DlActivity quickTab() {
		DlActivity dl = dlFromHome();
		dl.findViewById(R.id.row_tax_sjkj).performClick();
		assertEquals(1, ((ViewPager) dl.findViewById(R.id.viewpager)).getCurrentItem());
		return dl;
	}

	static String sentCode(String phone) throws Exception {
		// until returns only once a code exists for the phone, then the value is read again for
		// the caller.
		until(() -> backend.area(Users.class).lastCode(phone) != null);
		return backend.area(Users.class).lastCode(phone);
	}

	@Test
	public void quickLoginWithSmsCode() throws Exception {
		DlActivity dl = quickTab();
		fill(dl, R.id.kjdl_shj, "13800000001", R.id.kjdl_hqyzm);
		String code = sentCode("13800000001");
		assertTrue(text(dl, R.id.kjdl_hqyzm).startsWith("重新获取验证码（"));
		// Advancing the main looper past 60 seconds lets the resend countdown run out, so the
		// label loses its bracketed remainder.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取验证码", text(dl, R.id.kjdl_hqyzm));

		fill(dl, R.id.kjdl_yzm, code, R.id.kjdl_dl);
		// Islogin_flag is a static set by the app once the login reply arrives, which happens
		// asynchronously, hence the polling.
		until(() -> ConstantUtils.Islogin_flag);
		next(dl, MainActivity.class);
		assertEquals("张明", ConstantUtils.YHXM);
		// The UUID and TICKET the app kept must name a session the server really created.
		assertNotNull(backend.area(Users.class).session(ConstantUtils.UUID, ConstantUtils.TICKET));
	}

	@Test
	public void codeRepliesAndFields() throws Exception {
		DlActivity dl = quickTab();
		// The empty-code toast is asserted right after the tap, with no wait, unlike the server
		// replies checked below through shown.
		fill(dl, R.id.kjdl_shj, "13800000001", R.id.kjdl_yzm, "", R.id.kjdl_dl);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		fill(dl, R.id.kjdl_shj, "13800000004", R.id.kjdl_yzm, "123456", R.id.kjdl_dl);
		shown("手机号、验证码无效");
		fill(dl, R.id.kjdl_shj, "13800000002", R.id.kjdl_dl);
		shown("验证码有效时间超时");
		fill(dl, R.id.kjdl_shj, "13900000000", R.id.kjdl_hqyzm);
		// Appending "9" makes the code one digit longer than the one sent, so the server rejects
		// it.
		fill(dl, R.id.kjdl_yzm, sentCode("13900000000") + "9", R.id.kjdl_dl);
		shown("验证失败");
		// The right code for 13900000000 passes the check, but that phone has no user.
		fill(dl, R.id.kjdl_yzm, backend.area(Users.class).lastCode("13900000000"), R.id.kjdl_dl);
		shown("用户不存在");
		// the login itself needs the mobile's code checked just before
		assertEquals("0", new JSONObject(backend.call("quickLoginapp", "13800000001", "01", "", "2")).getString("rescode"));
	}
}
