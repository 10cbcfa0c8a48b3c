/*
 * Tests FutureLife_myorder and its detail screen: paying an unpaid order with the keypad, viewing
 * logistics, confirming receipt, and paging with no orders. orders waits for three rows, the
 * number 13800000001 has. Server state is read with shop().order by order number; zfzt turns Z1
 * after payment and F4 after receipt, and balances are in cents.
 */
package com.ralsalia.ntsmk.futurelife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyOrderTest extends ShopTest {

	/** My orders from the shop's home, newest first. */
	static FutureLife_myorder orders(String user) throws Exception {
		FutureLife_myorder my = from(user, R.id.ln5, FutureLife_myorder.class);
		// A fixed three rows, so only a user with three orders may be passed.
		until(() -> items(my, R.id.listview).getCount() == 3);
		return my;
	}

	@Test
	public void anOrderToPayIsPaidFromTheList() throws Exception {
		FutureLife_myorder my = orders("13800000001");
		View row = row(my, R.id.listview, 0);
		assertEquals("待付款", ((TextView) row.findViewById(R.id.qb_ddzt)).getText().toString());
		// pay waits for the keypad popup and types the password; started waits for the result
		// screen.
		row.findViewById(R.id.qb_ljfk).performClick();
		pay("123456");
		started(my);
		assertEquals("78.00", text(next(my, FutureLife_Zfcg.class), R.id.zfcg_zfje));
		assertEquals("Z1", shop().order("WL2016021200004").getString("zfzt"));
		// 78.00 paid is 7800 cents taken from 50000.
		assertEquals(50000 - 7800, account("13800000001").getLong("balance"));
	}

	@Test
	public void aShippedOrderShowsItsLogisticsAndIsReceived() throws Exception {
		FutureLife_myorder my = orders("13800000001");
		row(my, R.id.listview, 1).findViewById(R.id.qb_ckwl).performClick();
		WuliuActivity wuliu = next(my, WuliuActivity.class);
		assertEquals("http://www.citycard.example/NTSMKAPP/wuliu/query.html?dh=WL2016021000001&gs=EMS",
				shadowOf((WebView) wuliu.findViewById(R.id.webView)).getLastLoadedUrl());
		// Row 1 is shipped, so receipt can be confirmed once the dialog is accepted.
		row(my, R.id.listview, 1).findViewById(R.id.qb_qrsh).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		toast("确认收货成功");
		assertEquals("F4", shop().order("WL2016021000001").getString("zfzt"));
	}

	@Test
	public void anOrderShowsItsDetailAndIsPaidThereButNotReceivedBeforeShipping() throws Exception {
		FutureLife_myorder my = orders("13800000001");
		// tap's position counts header rows while row does not; the detail reached is the unpaid
		// 78.00 order.
		tap(my, R.id.listview, 1);
		FutureLife_Order_Detail detail = next(my, FutureLife_Order_Detail.class);
		until(() -> text(detail, R.id.detail_ddzt).equals("待付款"));
		assertEquals("张明", text(detail, R.id.detail_shr));
		assertEquals("N.支付", text(detail, R.id.detail_zffs));
		assertEquals("68.00", text(detail, R.id.detail_spje));
		// 68.00 of goods plus 10.00 of freight give the 78.00 total.
		assertEquals("78.00", text(detail, R.id.detail_zje));
		detail.findViewById(R.id.detail_ljzf).performClick();
		pay("123456");
		started(detail);
		next(detail, FutureLife_Zfcg.class);
		FutureLife_myorder again = orders("13800000001");
		// wddd_psz filters to two rows, with the just-paid order first; its receipt is refused as
		// not yet shipped, so zfzt stays Z1.
		again.findViewById(R.id.wddd_psz).performClick();
		until(() -> items(again, R.id.listview).getCount() == 2);
		row(again, R.id.listview, 0).findViewById(R.id.qb_qrsh).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		toast("商品尚未发货");
		assertEquals("Z1", shop().order("WL2016021200004").getString("zfzt"));
	}

	@Test
	public void aUserWithNoOrdersHasNoMorePages() throws Exception {
		FutureLife_myorder my = from("13800000002", R.id.ln5, FutureLife_myorder.class);
		toast("当前没有订单记录");
		// onLoadMore is called directly, as scrolling would, to ask for another page.
		my.onLoadMore();
		toast("没有更多数据了");
	}
}
