/*
 * Exercises the password screens of the personal centre against the test server, for the user
 * whose phone number is ZHANG. Each form helper logs in, reaches one form, fills it and submits
 * it. The test then checks the toast and the value the backend stores. Login and service passwords
 * are stored through MD5 and the pay password through MD5upper. The success tests pass 123456 as
 * the old pay and service password.
 */
package com.ralsalia.ntsmk.grzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.util.MD5two;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Accounts;
import backend.Cards;
import backend.Users;

public class AqglTest extends PersonalTest {
	private static final String ZHANG = "13800000001";

	private static Aqgl aqgl() throws Exception {
		login(ZHANG);
		return open(grzx(), R.id.grzx_aqgl, Aqgl.class);
	}

	/**
	 * Fills the change-login-password form with the given old password and 87654321 twice, asks
	 * for an SMS code, and types the code the backend issued before confirming.
	 */
	private static Xgdlmm xgdlmm(String old) throws Exception {
		Xgdlmm x = open(aqgl(), R.id.aqgl_xgdlmm, Xgdlmm.class);
		type(x, R.id.xgdlmm_oldmm, old);
		type(x, R.id.xgdlmm_xmm, "87654321");
		type(x, R.id.xgdlmm_xmm2, "87654321");
		sms(x, R.id.yzm, R.id.xgdlmm_yzm, ZHANG);
		click(x, R.id.xgdlmm_qd);
		return x;
	}

	/**
	 * Same steps for the pay password, with 654321 as the new one.
	 */
	private static Xgzfmm xgzfmm(String old) throws Exception {
		Xgzfmm x = open(aqgl(), R.id.aqgl_xgzf, Xgzfmm.class);
		type(x, R.id.xgzfmm_jmm, old);
		type(x, R.id.xgzfmm_xmm, "654321");
		type(x, R.id.xgzfmm_xmm2, "654321");
		sms(x, R.id.xgzfmm_hqyzm, R.id.xgzfmm_phoneyzm, ZHANG);
		click(x, R.id.xgzfmm_bn);
		return x;
	}

	/** A screen that nothing starts, started as the app would. */
	private static <T extends Activity> T started(Class<T> c) throws Exception {
		login(ZHANG);
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * The service-password form has no SMS step.
	 */
	private static Xgfwmm xgfwmm(String old) throws Exception {
		Xgfwmm x = started(Xgfwmm.class);
		type(x, R.id.xgfwmm_jmm, old);
		type(x, R.id.xgfwmm_xmm, "654321");
		type(x, R.id.xgfwmm_xmm2, "654321");
		click(x, R.id.xgfwmm_qd);
		return x;
	}

	/**
	 * Asks for a service-password reset by ID number and login password.
	 */
	private static Wjfwmm wjfwmm(String password) throws Exception {
		Wjfwmm w = started(Wjfwmm.class);
		type(w, R.id.wjfwmm_sfzh, "320602198001011235");
		type(w, R.id.wjfwmm_dlmm, password);
		click(w, R.id.wjfwmm_qd);
		return w;
	}

	/**
	 * The stored service password of the card these screens change.
	 */
	private static String fwmm() throws Exception {
		return backend.area(Cards.class).card("3104830400000000029").getString("fwmm");
	}

	@Test
	public void changeLoginPasswordThenLogInAgain() throws Exception {
		Xgdlmm x = xgdlmm(PASSWORD);
		toast("修改成功");
		// A changed login password sends the user back to the login screen.
		assertEquals(DlActivity.class.getName(), shadowOf(x).getNextStartedActivity().getComponent().getClassName());
		assertEquals(new MD5two().MD5("87654321"), backend.area(Users.class).user(ZHANG).getString("pwd"));
	}

	@Test
	public void changePayPassword() throws Exception {
		Xgzfmm x = xgzfmm("123456");
		toast("支付密码修改成功");
		assertTrue(x.isFinishing());
		assertEquals(new MD5two().MD5upper("654321"), backend.area(Accounts.class).account("U1000").getString("zfmm"));
	}

	@Test
	public void resetPayPasswordOnItsPage() throws Exception {
		Czzfmm c = open(aqgl(), R.id.aqgl_czzf, Czzfmm.class);
		assertEquals("http://www.citycard.example/CVICSECMS//nantong/weilai/rechangepassword.html?idcard=320602198001011235&phone=13800000001",
				shadowOf((WebView) c.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void changeServicePassword() throws Exception {
		xgfwmm("123456");
		toast("修改成功");
		assertEquals(new MD5two().MD5("654321"), fwmm());
	}

	@Test
	public void forgottenServicePasswordIsReset() throws Exception {
		// Overwrites the stored value first, so the final check shows the reset wrote 000000
		// rather than finding a value left from before.
		backend.area(Cards.class).card("3104830400000000029").put("fwmm", "x");
		Wjfwmm w = wjfwmm(PASSWORD);
		toast("重置成功，服务密码已重置为000000");
		next(w, Aqgl.class);
		assertEquals(new MD5two().MD5("000000"), fwmm());
	}

	@Test
	public void wrongPasswordsAreRefused() throws Exception {
		// Each flow starts from a fresh login and its own screen, so one refusal does not feed
		// into the next.
		xgdlmm("11111111");
		toast("旧密码输入不匹配");
		xgzfmm("111111");
		toast("原支付密码错误");
		xgfwmm("111111");
		toast("旧密码不正确");
		wjfwmm("11111111");
		toast("身份证号、登录密码不匹配");
		// Neither stored password changed after the four refusals.
		assertEquals(new MD5two().MD5("123456"), fwmm());
		assertEquals(new MD5two().MD5(PASSWORD), backend.area(Users.class).user(ZHANG).getString("pwd"));
	}
}
