/*
 * Tests the shop's delivery addresses: the list reached through My Life, adding one with a
 * three-level region picker, a missing phone, editing, deleting, and the service-phone dialog.
 * Each test checks the screen and then the server's Shop area, whose addresses returns a user's
 * list in order. addresses waits for an exact row count, so callers pass what the server holds for
 * that user: two for 13800000001, one for 13800000002.
 */
package com.ralsalia.ntsmk.futurelife;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends ShopTest {

	/** The user's addresses from my life, loaded. */
	static FutureLife_Xzdz addresses(String user, int rows) throws Exception {
		// ln4 on the shop's home is the My Life entry.
		FutureLife_MyLife life = from(user, R.id.ln4, FutureLife_MyLife.class);
		life.findViewById(R.id.mylife_shdz).performClick();
		FutureLife_Xzdz xzdz = next(life, FutureLife_Xzdz.class);
		// The list loads asynchronously, and reaching the expected count is what tells it has
		// arrived.
		until(() -> items(xzdz, R.id.address_listview).getCount() == rows);
		return xzdz;
	}

	/**
	 * Fills name, phone and street only; the region comes from the picker.
	 */
	private static void type(Activity a, String name, String tel, String street) {
		((EditText) a.findViewById(R.id.name_text)).setText(name);
		((EditText) a.findViewById(R.id.tel_text)).setText(tel);
		((EditText) a.findViewById(R.id.address_detail_text)).setText(street);
	}

	@Test
	public void anAddressIsAddedWithItsRegionPicked() throws Exception {
		FutureLife_Xzdz xzdz = addresses("13800000001", 2);
		xzdz.findViewById(R.id.address_xzdz).performClick();
		New_address add = next(xzdz, New_address.class);
		add.findViewById(R.id.chose_address).performClick();
		// The request intent is taken before next so the picker's result can be routed back to it.
		Intent pick = shadowOf(add).peekNextStartedActivityForResult().intent;
		AddressChoose choose = next(add, AddressChoose.class);
		// Each level of the picker loads on its own; the next list shows only after a tap on the
		// level above.
		until(() -> items(choose, R.id.dresschoose_listview1).getCount() == 2);
		tap(choose, R.id.dresschoose_listview1, 0);
		until(() -> choose.findViewById(R.id.dresschoose_listview2).isShown());
		tap(choose, R.id.dresschoose_listview2, 0);
		until(() -> choose.findViewById(R.id.dresschoose_listview3).isShown());
		// The first province, its first city and that city's third district make up the region
		// text asserted below.
		tap(choose, R.id.dresschoose_listview3, 2);
		// Robolectric does not pass results between activities, so the picker's result code and
		// intent are handed to New_address here.
		shadowOf(add).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("江苏省南通市通州区", text(add, R.id.address));
		type(add, "王五", "13700000005", "新华路5号");
		add.findViewById(R.id.qd).performClick();
		// The toast says not-first because this user already had addresses.
		toast("非首次添加收货地址成功");
		next(add, FutureLife_Xzdz.class);
		JSONArray list = shop().addresses("13800000001");
		assertEquals(3, list.length());
		// The new address is appended, so it is the third entry, index 2.
		assertEquals("通州区", list.getJSONObject(2).getString("qu"));
		assertEquals("新华路5号", list.getJSONObject(2).getString("receiveaddress"));
	}

	@Test
	public void anAddressWithoutAPhoneIsNotSaved() throws Exception {
		FutureLife_Xzdz xzdz = addresses("13800000002", 1);
		xzdz.findViewById(R.id.address_xzdz).performClick();
		New_address add = next(xzdz, New_address.class);
		type(add, "李强", "", "中山路1号");
		add.findViewById(R.id.qd).performClick();
		toast("手机号码不能为空");
		// The empty phone is refused on screen, so the server still holds the single address.
		assertEquals(1, shop().addresses("13800000002").length());
	}

	@Test
	public void anAddressIsChangedThenDeleted() throws Exception {
		FutureLife_Xzdz xzdz = addresses("13800000001", 2);
		// Row 1's edit button opens Xg_address filled with that address, region included.
		row(xzdz, R.id.address_listview, 1).findViewById(R.id.address_bjdz).performClick();
		Xg_address edit = next(xzdz, Xg_address.class);
		assertEquals("江苏省南通市通州区", text(edit, R.id.address));
		((EditText) edit.findViewById(R.id.name_text)).setText("张小明");
		edit.findViewById(R.id.qd).performClick();
		toast("未来生活更新收货地址成功");
		assertEquals("张小明", shop().addresses("13800000001").getJSONObject(1).getString("receivename"));
		edit.findViewById(R.id.deleate).performClick();
		// Deleting asks first; the positive button of the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		toast("未来生活删除收货地址成功");
		assertEquals(1, shop().addresses("13800000001").length());
	}

	@Test
	public void theServicePhoneIsCalled() throws Exception {
		FutureLife_MyLife life = from("13800000001", R.id.ln4, FutureLife_MyLife.class);
		// businesstele fills from the server, so the test waits for it before opening the call
		// dialog.
		until(() -> life.businesstele.length() > 0);
		life.findViewById(R.id.mylife_kfdh).performClick();
		assertEquals("0513-85100000", text(ShadowDialog.getLatestDialog(), R.id.message_kfdh));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton_kfdh).performClick();
		// Confirming starts a dial intent for the same number, not a direct call.
		Intent dial = shadowOf(life).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0513-85100000", dial.getDataString());
	}

	/**
	 * Reads a text view inside a dialog, which the activity text helper cannot.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
