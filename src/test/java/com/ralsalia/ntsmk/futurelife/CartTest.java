/*
 * Tests the cart screen FutureLife_Gwc: the total following quantity changes, deletion of selected
 * lines, check-out of pickup goods to their own page, and a re-login dialog once the session was
 * replaced. cart waits for the expected number of lines; 13800000001 starts with two. Server state
 * is read through shop().cart, whose entries carry proid and count.
 */
package com.ralsalia.ntsmk.futurelife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.MD5two;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends ShopTest {

	/** The user's cart from the shop's home, its lines loaded. */
	static FutureLife_Gwc cart(String user, int lines) throws Exception {
		FutureLife_Gwc gwc = from(user, R.id.future_every_gwc, FutureLife_Gwc.class);
		until(() -> items(gwc, R.id.wlsh_gwc_listview).getCount() == lines);
		return gwc;
	}

	@Test
	public void quantitiesChangeAndTicketedLinesAreDeleted() throws Exception {
		FutureLife_Gwc gwc = cart("13800000001", 2);
		assertEquals("￥88.30", text(gwc, R.id.wlsh_gwc_spze));
		row(gwc, R.id.wlsh_gwc_listview, 0).findViewById(R.id.increase).performClick();
		assertEquals("￥128.20", text(gwc, R.id.wlsh_gwc_spze));
		// The new quantity reaches the server asynchronously, hence the wait.
		until(() -> shop().cart("13800000001").getJSONObject(0).getInt("count") == 3);
		// future_gwc selects the row; edit mode then deletes only selected lines.
		row(gwc, R.id.wlsh_gwc_listview, 0).findViewById(R.id.future_gwc).performClick();
		gwc.findViewById(R.id.wlsh_gwc_bj).performClick();
		gwc.findViewById(R.id.wlsh_gwc_delete).performClick();
		until(() -> items(gwc, R.id.wlsh_gwc_listview).getCount() == 1);
		JSONArray left = shop().cart("13800000001");
		assertEquals(1, left.length());
		assertEquals("1001", left.getJSONObject(0).getString("proid"));
	}

	@Test
	public void goodsToFetchAreOrderedOnTheirOwnPage() throws Exception {
		FutureLife_Gwc gwc = cart("13800000001", 2);
		row(gwc, R.id.wlsh_gwc_listview, 0).findViewById(R.id.future_gwc).performClick();
		gwc.findViewById(R.id.wlsh_gwc_js).performClick();
		FutureLife_orderzt zt = next(gwc, FutureLife_orderzt.class);
		assertEquals("http://www.citycard.example/cms//city/weilai/ddxx.html?uuid=U1000&list=1004",
				shadowOf((WebView) zt.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aSessionLoggedInElsewhereAsksToLogInAgain() throws Exception {
		FutureLifeMainActivity home = home("13800000001");
		// A second login for the same user on the server replaces the session the app holds, so
		// the cart's request is refused.
		backend.call("loginapp", "13800000001", new MD5two().MD5(PASSWORD), "01", "", "2");
		home.findViewById(R.id.future_every_gwc).performClick();
		next(home, FutureLife_Gwc.class);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
	}
}
