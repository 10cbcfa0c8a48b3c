/*
 * Tests the feedback form of the personal centre and the web feedback page against the test
 * server. When logged in, the form is prefilled from the user's record, and a submission is stored
 * by the backend. Without a login call, the form's own checks refuse a malformed phone or blank
 * text before anything is stored.
 */
package com.ralsalia.ntsmk.grzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.RadioButton;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.PersonalTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Personal;

public class FkTest extends PersonalTest {

	@Test
	public void sendFeedbackWithTheUsersDetails() throws Exception {
		login("13800000001");
		Fk fk = open(grzx(), R.id.grzx_zxfk, Fk.class);
		// The fields fill after the server replies, so the card number is waited for first.
		until(() -> text(fk, R.id.fk_kh).equals("3104830400000000011"));
		assertEquals("张明", text(fk, R.id.fk_xm));
		assertEquals("13800000001", text(fk, R.id.fk_sjh));
		assertTrue(((RadioButton) fk.findViewById(R.id.fk_male)).isChecked());
		type(fk, R.id.fk_yj, "充值后余额没有变化");
		// Submitting returns to the personal centre, which shows the user's name.
		MainActivity main = open(fk, R.id.fk_tj, MainActivity.class);
		toast("咨询反馈提交成功");
		assertEquals("张明", text(main, R.id.grzx_yhnc));
		JSONObject p = backend.area(Personal.class).problems().getJSONObject(0);
		assertEquals("充值后余额没有变化", p.getString("content"));
		assertEquals("男", p.getString("sex"));
		assertEquals("3104830400000000011", p.getString("cardid"));
	}

	@Test
	public void wrongPhoneOrNoTextIsNotSent() throws Exception {
		Fk fk = open(grzx(), R.id.grzx_zxfk, Fk.class);
		type(fk, R.id.fk_xm, "王五");
		type(fk, R.id.fk_sjh, "12345678901");
		type(fk, R.id.fk_yj, "问题");
		click(fk, R.id.fk_tj);
		toast("手机号格式不正确，请重新输入");
		type(fk, R.id.fk_sjh, "13912345678");
		// A lone space counts as no feedback.
		type(fk, R.id.fk_yj, " ");
		click(fk, R.id.fk_tj);
		toast("请输入您的咨询反馈");
		assertEquals(0, backend.area(Personal.class).problems().length());
	}

	@Test
	public void feedbackPage() throws Exception {
		login("13800000001");
		Feedback f = Robolectric.buildActivity(Feedback.class).setup().get();
		// The page URL carries the user's name, uuid, phone and ID number.
		assertEquals("http://www.citycard.example/CVICSECMS//nantong/zxfk/purchaselist.html?name=张明&uuid=U1000&tel=13800000001&sfzh=320602198001011235",
				shadowOf((WebView) f.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
