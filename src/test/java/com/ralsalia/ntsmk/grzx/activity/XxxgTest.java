/*
 * Tests editing the user's personal info against the test server for user 13800000004, with and
 * without an ID number on record. The local open() logs the user in, opens the form from the
 * centre, and waits until its phone field shows the logged-in number. withId() writes an ID number
 * and the complete flag into the backend's record, and must run before the form is opened for the
 * form to show them.
 */
package com.ralsalia.ntsmk.grzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.json.JSONObject;
import org.junit.Test;

import backend.Users;

public class XxxgTest extends PersonalTest {
	private static final String ID = "320602198505054562";

	private static Xxxg open(String user) throws Exception {
		login(user);
		Xxxg x = open(grzx(), R.id.grzx_yhnc, Xxxg.class);
		// The phone field fills after the server replies.
		until(() -> text(x, R.id.xxxg_sjh).equals(ConstantUtils.SJHM));
		return x;
	}

	/** A user with an ID number on record whose info is complete. */
	private static JSONObject withId() throws Exception {
		return backend.area(Users.class).user("13800000004").put("sfzh", ID).put("wsbz", "1");
	}

	@Test
	public void userWithoutIdNumberCompletesTheInfo() throws Exception {
		Xxxg x = open("13800000004");
		type(x, R.id.xxxg_xm, "小刘");
		type(x, R.id.xxxg_sfz, ID);
		sms(x, R.id.yzm, R.id.xgdlmm_yzm, "13800000004");
		click(x, R.id.xxxg_qd);
		toast("个人信息完善成功");
		MainActivity main = next(x, MainActivity.class);
		assertEquals("小刘", text(main, R.id.grzx_yhnc));
		JSONObject u = backend.area(Users.class).user("13800000004");
		assertEquals(ID, u.getString("sfzh"));
		assertEquals("小刘", u.getString("yhxm"));
		// Completing the info sets the wsbz flag to 1.
		assertEquals("1", u.getString("wsbz"));
	}

	@Test
	public void newPhoneNumberMeansLoggingInAgain() throws Exception {
		withId();
		Xxxg x = open("13800000004");
		// An ID number on record shows with its middle eight digits masked, and its field cannot
		// be edited.
		assertEquals("320602********4562", text(x, R.id.xxxg_sfz));
		assertFalse(x.findViewById(R.id.xxxg_sfz).isEnabled());
		type(x, R.id.xxxg_xm, "小刘");
		type(x, R.id.xxxg_sjh, "13900000009");
		// The SMS code goes to the new number.
		sms(x, R.id.yzm, R.id.xgdlmm_yzm, "13900000009");
		click(x, R.id.xxxg_qd);
		toast("修改成功");
		Intent login = shadowOf(x).getNextStartedActivity();
		assertEquals(DlActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is given the new number, and the backend now holds a user under it.
		assertEquals("13900000009", login.getStringExtra("sjhm"));
		assertFalse(ConstantUtils.Islogin_flag);
		assertNotNull(backend.area(Users.class).user("13900000009"));
	}

	@Test
	public void wrongIdNumberAndTakenPhoneAreRefused() throws Exception {
		Xxxg x = open("13800000004");
		type(x, R.id.xxxg_xm, "小刘");
		// This differs from ID only in its last character. It is refused as malformed and the
		// field is cleared.
		type(x, R.id.xxxg_sfz, "320602198505054561");
		// No code is requested, since the ID check refuses the form first.
		type(x, R.id.xgdlmm_yzm, "123456");
		click(x, R.id.xxxg_qd);
		toast("身份证格式不正确，请重新输入");
		assertEquals("", text(x, R.id.xxxg_sfz));

		withId();
		x = open("13800000004");
		type(x, R.id.xxxg_xm, "小刘");
		type(x, R.id.xxxg_sjh, "13800000001");
		sms(x, R.id.yzm, R.id.xgdlmm_yzm, "13800000001");
		click(x, R.id.xxxg_qd);
		toast("手机号已被绑定");
		// The refused phone change left the record as it was.
		assertEquals(ID, backend.area(Users.class).user("13800000004").getString("sfzh"));
	}
}
