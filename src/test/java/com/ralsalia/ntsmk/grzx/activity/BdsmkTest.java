/*
 * Tests binding and unbinding city cards in the personal centre against the test server. Here
 * ZHANG is the ID number that the first user's cards are bound to. bdsmk() logs a user in, opens
 * the card list through the bind entry, and waits for the expected number of rows. unbind() clicks
 * the unbind control in a row view the adapter builds. The tests confirm through the app's dialogs
 * and compare the list with the bound cards the backend keeps for the ID number.
 */
package com.ralsalia.ntsmk.grzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.grzx.activity.myaccount.Nzfbd;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.MD5two;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Cards;

public class BdsmkTest extends PersonalTest {
	private static final String ZHANG = "320602198001011235";

	/** The bound cards, from the personal centre's "bind card" entry. */
	private static Bdsmk bdsmk(String user, int cards) throws Exception {
		login(user);
		Bdsmk b = open(open(grzx(), R.id.grzx_bdsmk_bn, Nzfbd.class), R.id.xxxg_ret, Bdsmk.class);
		// The rows fill after the server replies, so the count is waited for.
		until(() -> list(b).getAdapter().getCount() == cards);
		return b;
	}

	private static ListView list(Bdsmk b) {
		return (ListView) b.findViewById(R.id.listview);
	}

	/** Clicks "unbind" in this row. */
	private static void unbind(Bdsmk b, int row) {
		// Builds the row's view from the adapter and clicks its unbind control, without the list
		// having to lay the row out.
		list(b).getAdapter().getView(row, null, list(b)).findViewById(R.id.text2).performClick();
	}

	@Test
	public void unbindACard() throws Exception {
		Bdsmk b = bdsmk("13800000001", 2);
		assertEquals("3104830400000000011", ((Map<?, ?>) list(b).getAdapter().getItem(0)).get("text1"));
		unbind(b, 0);
		until(() -> dialog().contains("是否确定要解绑？"));
		yes();
		toast("解绑成功");
		until(() -> list(b).getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("3104830400000000029"), backend.area(Cards.class).bound(ZHANG));
	}

	@Test
	public void twoCardsConfirmedInTurnAreEachUnbound() throws Exception {
		Bdsmk b = bdsmk("13800000001", 2);
		unbind(b, 0);
		// Both dialogs are open at once, each asking about a different row.
		until(() -> ShadowDialog.getShownDialogs().size() == 1);
		unbind(b, 1);
		until(() -> ShadowDialog.getShownDialogs().size() == 2);
		// Confirming the first dialog removes the first card. The second dialog still removes the
		// other card, although the list has changed under it.
		ShadowDialog.getShownDialogs().get(0).findViewById(R.id.positiveButton).performClick();
		until(() -> list(b).getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("3104830400000000029"), backend.area(Cards.class).bound(ZHANG));
		ShadowDialog.getShownDialogs().get(1).findViewById(R.id.positiveButton).performClick();
		until(() -> list(b).getAdapter().getCount() == 0);
		assertEquals(Arrays.asList(), backend.area(Cards.class).bound(ZHANG));
	}

	@Test
	public void bindAFamilyCardThenNeitherUnbindItNorBindAFourth() throws Exception {
		Bdsmk b = bdsmk("13800000001", 2);
		Kbd_tjbd k = open(b, R.id.tjsmk, Kbd_tjbd.class);
		type(k, R.id.kh_value, "3104830400000000045");
		type(k, R.id.sfzh_apply, "320602200501017895");
		// Adding the family card returns to a list of three.
		Bdsmk b2 = open(k, R.id.tj, Bdsmk.class);
		until(() -> list(b2).getAdapter().getCount() == 3);
		assertEquals(3, backend.area(Cards.class).bound(ZHANG).size());
		unbind(b2, 2);
		// The newly bound card cannot be unbound within 24 hours.
		toast("已绑定的卡24小时之内不可以解绑");
		click(b2, R.id.tjsmk);
		// With three cards bound, adding another is refused.
		toast("已达到绑定数量上限，不能绑定");
	}

	@Test
	public void bindCardCodes() throws Exception {
		Kbd_tjbd k = open(bdsmk("13800000002", 1), R.id.tjsmk, Kbd_tjbd.class);
		String[][] cases = { { "123", "", "市民卡卡号格式不正确，请重新输入" },
				{ "3104830400000000099", "320602200501017895", "市民卡卡号不存在" },
				{ "3104830400000000045", "320602197505052343", "证件号码和市民卡卡号不匹配" },
				{ "3104830400000000011", ZHANG, "卡已被绑定" } };
		for (String[] c : cases) {
			type(k, R.id.kh_value, c[0]);
			// An empty ID case types 1 instead, so the ID field is not empty and the card-number
			// format check is what refuses that case.
			type(k, R.id.sfzh_apply, c[1].isEmpty() ? "1" : c[1]);
			click(k, R.id.tj);
			toast(c[2]);
		}
		// The holder of the ID in the third case still has one bound card, so none of the refused
		// attempts bound anything.
		assertEquals(1, backend.area(Cards.class).bound("320602197505052343").size());
	}

	@Test
	public void loggedInElsewhereAsksToLogInAgain() throws Exception {
		Bdsmk b = bdsmk("13800000001", 2);
		// Logs the same user in again through the service, so the app's session is stale when it
		// next calls the server.
		CallService.loginInfor("loginapp", "13800000001", new MD5two().MD5(PASSWORD), "01", "", "2");
		unbind(b, 0);
		until(() -> dialog().contains("重新登录"));
		yes();
		assertEquals(DlActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		// Confirming the dialog opens the login screen and clears the logged-in flag.
		assertFalse(ConstantUtils.Islogin_flag);
	}
}
