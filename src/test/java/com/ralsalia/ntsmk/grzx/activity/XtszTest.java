/*
 * Tests the settings screen of the personal centre for a logged-in user: the version label, the
 * push switch, the update check, the phone on the about page, and the web logout.
 */
package com.ralsalia.ntsmk.grzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.junit.Test;

import backend.Users;
import cn.jpush.android.api.JPushInterface;

public class XtszTest extends PersonalTest {

	private static Xtsz xtsz() throws Exception {
		login("13800000001");
		return open(grzx(), R.id.grzx_xtsz, Xtsz.class);
	}

	@Test
	public void pushSwitchVersionAndUpdateCheck() throws Exception {
		Xtsz x = xtsz();
		assertEquals("当前版本v2.1", text(x, R.id.xtsz_softversion));
		click(x, R.id.mCheckSwithcButton);
		// Each click of the switch flips whether push is stopped.
		assertTrue(JPushInterface.isPushStopped(x));
		click(x, R.id.mCheckSwithcButton);
		assertFalse(JPushInterface.isPushStopped(x));
		click(x, R.id.xtsz_ln3);
		toast("已是最新版本");
	}

	@Test
	public void aboutUsDialsThePhone() throws Exception {
		Xtsz_gywm g = open(xtsz(), R.id.xtsz_ln2, Xtsz_gywm.class);
		click(g, R.id.phone);
		Intent dial = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0513-00000000", dial.getDataString());
	}

	@Test
	public void webLogoutEndsTheSession() throws Exception {
		Xtsz x = xtsz();
		click(x, R.id.xtsz_ln5);
		toast("网页登出成功");
		// The backend no longer holds the session the app logged in with.
		assertNull(backend.area(Users.class).session(ConstantUtils.UUID, ConstantUtils.TICKET));
		click(x, R.id.xtsz_ln5);
		// A second logout uses the ended session, so the app asks the user to log in again.
		until(() -> dialog().contains("重新登录"));
	}
}
