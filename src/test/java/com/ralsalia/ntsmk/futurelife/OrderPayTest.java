/*
 * Tests checkout from the cart to FutureLife_order and paying from the online account. checkout
 * opens the cart and taps check-out; for a mixed cart it chooses the delivery goods in the popup.
 * It returns once a receiver name or the no-address alert shows. newest looks up the order the
 * server should have made, so each test compares the server before and after paying; balances are
 * in cents.
 */
package com.ralsalia.ntsmk.futurelife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrderPayTest extends ShopTest {

	/** The cart's delivery goods checked out to the order page, its address loaded. */
	static FutureLife_order checkout(String user, int lines, boolean mixed) throws Exception {
		FutureLife_Gwc gwc = CartTest.cart(user, lines);
		gwc.findViewById(R.id.wlsh_gwc_js).performClick();
		// For a mixed cart a popup splits the goods; its delivery part totals 79.80 and js_pt
		// picks it.
		if (mixed) {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertEquals("￥79.80", ((TextView) popup.getContentView().findViewById(R.id.je)).getText().toString());
			popup.getContentView().findViewById(R.id.js_pt).performClick();
		}
		FutureLife_order order = next(gwc, FutureLife_order.class);
		// Either outcome ends loading: a default address fills the receiver, and its absence shows
		// textalert.
		until(() -> text(order, R.id.future_order_shr).length() > 0 || order.findViewById(R.id.textalert).isShown());
		return order;
	}

	private static JSONObject newest() throws Exception {
		// The order number is built from today's date and the fixed sequence 00005;
		// noAddressNoOrder expects null when none was made.
		return shop().order("WL" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "00005");
	}

	@Test
	public void anOrderToAnotherAddressIsPaidFromTheOnlineAccount() throws Exception {
		FutureLife_order order = checkout("13800000001", 2, true);
		assertEquals("江苏省南通市崇川区工农路1号", text(order, R.id.future_order_adress));
		assertEquals("10.00", text(order, R.id.future_order_yf));
		// 79.80 of goods plus 10.00 of freight give the 89.80 to pay.
		assertEquals("89.80", text(order, R.id.order_yfje));
		order.findViewById(R.id.future_order_rel2).performClick();
		assertEquals("共2件", text(next(order, FutureLife_Order_List.class), R.id.order_spzs));
		order.findViewById(R.id.future_order_rel1).performClick();
		// The request intent is taken before next so the chosen address can be routed back to the
		// order.
		Intent pick = shadowOf(order).peekNextStartedActivityForResult().intent;
		FutureLife_Xzdz xzdz = next(order, FutureLife_Xzdz.class);
		until(() -> items(xzdz, R.id.address_listview).getCount() == 2);
		tap(xzdz, R.id.address_listview, 1);
		// Robolectric does not pass results between activities, so the address list's result is
		// handed to the order here.
		shadowOf(order).receiveResult(pick, shadowOf(xzdz).getResultCode(), shadowOf(xzdz).getResultIntent());
		assertEquals("13900000001", text(order, R.id.future_order_sjhm));
		order.findViewById(R.id.order).performClick();
		pay("123456");
		started(order);
		FutureLife_Zfcg ok = next(order, FutureLife_Zfcg.class);
		JSONObject paid = newest();
		assertEquals(paid.getString("appjyddh"), text(ok, R.id.zfcg_ddh));
		assertEquals("89.80", text(ok, R.id.zfcg_zfje));
		assertEquals("Z1", paid.getString("zfzt"));
		assertEquals("江苏省南通市通州区金沙镇人民路8号", paid.getString("personaddress"));
		// 89.80 paid is 8980 cents taken from 50000.
		assertEquals(50000 - 8980, account("13800000001").getLong("balance"));
		assertEquals("1004", shop().cart("13800000001").getJSONObject(0).getString("proid"));
		assertEquals(48, shop().product("1001").getInt("pronum"));
	}

	@Test
	public void aWrongPayPasswordIsTypedAgain() throws Exception {
		FutureLife_order order = checkout("13800000001", 2, true);
		order.findViewById(R.id.order).performClick();
		pay("111111");
		toast("支付密码错误");
		// A wrong password leaves the order made but unpaid (F0), and the balance is untouched.
		assertEquals("F0", newest().getString("zfzt"));
		assertEquals(50000, account("13800000001").getLong("balance"));
	}

	@Test
	public void aBalanceTooLowPaysNothing() throws Exception {
		FutureLife_order order = checkout("13800000002", 1, false);
		assertEquals("29.90", text(order, R.id.order_yfje));
		order.findViewById(R.id.order).performClick();
		pay("123456");
		toast("账户余额不足");
		// 1000 cents is 10.00, short of the 29.90 due, so the balance stays whole.
		assertEquals(1000, account("13800000002").getLong("balance"));
	}

	@Test
	public void noAddressNoOrder() throws Exception {
		FutureLife_order order = checkout("13800000003", 1, false);
		assertTrue(order.findViewById(R.id.textalert).isShown());
		order.findViewById(R.id.order).performClick();
		toast("当前站点无可用地址，请添加地址后继续下单");
		// Without an address no order is created at all.
		assertEquals(null, newest());
	}
}
