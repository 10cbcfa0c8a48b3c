/*
 * Drives the restaurant-takings screens through Robolectric against the stub server. An owner
 * account picks a period, runs the query and reads the totals and rows. Other cases check the
 * owner-only gate, the date-order check and the dialog for an ended session. Helpers such as
 * login, open, pick, text, screen and until come from the AppsPage base class, and ConstantUtils
 * holds the ticket and login flag that the app reads.
 */
package com.ralsalia.ntsmk.Kyy.ctsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.menuFragment.AppsPage;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KyyCtTest extends AppsPage {

	@Test
	public void restaurantTakingsOfAPeriod() throws Exception {
		login("13800000003");
		// Reaches the screen from its tile on the apps page, as a user would, and expects Kyy_Ct.
		Kyy_Ct ct = open(R.id.yygl_sjfw, "餐厅收益查询", Kyy_Ct.class);
		pick(ct.findViewById(R.id.ctsy_qsrq), 2026, 3, 1);
		assertEquals("2026-03-01", text(ct, R.id.ctsy_qsrq));
		ct.findViewById(R.id.ctsy_cxbn).performClick();
		// The query answers asynchronously and the list turns visible only once rows have arrived,
		// so wait for that before reading the sums.
		until(() -> ct.findViewById(R.id.sycx_listview).getVisibility() == View.VISIBLE);
		assertEquals("3 笔", text(ct, R.id.sycx_sum_dds));
		assertEquals("116.50", text(ct, R.id.sycx_sum_je));
		String rows = screen(ct.findViewById(R.id.sycx_listview));
		// screen joins a view's texts with newlines, so one row reads as masked card, date, time
		// and amount, in that order.
		assertTrue(rows, rows.contains("31048304*******0045\n2026-03-05\n11:58:45\n22.00"));
	}

	@Test
	public void takingsOfAGivenPeriod() throws Exception {
		login("13800000003");
		// The records screen can be started directly with the period as extras, qsrq for the start
		// and jzrq for the end, which skips the query form.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Kyy_Ct_syjl.class)
				.putExtra("qsrq", "2026-03-02").putExtra("jzrq", "2026-03-04");
		Kyy_Ct_syjl syjl = Robolectric.buildActivity(Kyy_Ct_syjl.class, intent).setup().get();
		// Waits for both the total and the list, since each is filled on its own.
		until(() -> text(syjl, R.id.sy_allmoney).length() > 0 && syjl.findViewById(R.id.sycx_listview).isShown());
		assertEquals("94.50", text(syjl, R.id.sy_allmoney));
		assertTrue(screen(syjl.findViewById(R.id.sycx_listview)).contains("58.00"));
	}

	@Test
	public void onlyARestaurantOwnerGetsIn() throws Exception {
		login("13800000002");
		// For a non-owner the tile starts nothing and only shows a toast.
		assertNull(shadowOf(tap(R.id.yygl_sjfw, "餐厅收益查询")).getNextStartedActivity());
		assertEquals("您不是餐厅老板，不支持该功能的使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStartAfterTheEndIsRefused() throws Exception {
		login("13800000003");
		Kyy_Ct ct = Robolectric.buildActivity(Kyy_Ct.class).setup().get();
		pick(ct.findViewById(R.id.ctsy_qsrq), 2026, 3, 5);
		pick(ct.findViewById(R.id.ctsy_jzrq), 2026, 3, 1);
		ct.findViewById(R.id.ctsy_cxbn).performClick();
		// The toast is read right after the click, with no wait, so the order check happens on the
		// spot.
		assertEquals("查询截止日期应大于起始日期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEndedSessionAsksToLogInAgain() throws Exception {
		login("13800000003");
		// A ticket the server did not issue makes it treat the session as ended.
		ConstantUtils.TICKET = "an older ticket";
		Kyy_Ct ct = Robolectric.buildActivity(Kyy_Ct.class).setup().get();
		ct.findViewById(R.id.ctsy_cxbn).performClick();
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton) != null);
		// On this screen the negative button leads home to MainActivity and clears the login flag.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		Intent home = shadowOf(ct).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(false, ConstantUtils.Islogin_flag);
	}
}
