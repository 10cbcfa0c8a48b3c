/*
 * Tests the bank cards bound for the first user: the list, unbinding, and the web pages that add
 * or edit a card. PAGE is the add page's address up to its ticket. The tests append the current
 * ConstantUtils.TICKET to it.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BdBankcardTest extends PersonalTest {
	private static final String PAGE = "https://www.citycard.example/CVICSECMS//nantong/weilai/yhkbd.html?idcard=320602198001011235&uuid=U1000&ticket=";

	private static Bd_bankcard bankcards() throws Exception {
		login("13800000001");
		Bd_bankcard b = open(open(grzx(), R.id.grzx_bdsmk_bn, Nzfbd.class), R.id.xxxg_ret1, Bd_bankcard.class);
		// Two bank cards on record; the list fills after the server replies.
		until(() -> list(b).getAdapter().getCount() == 2);
		return b;
	}

	private static ListView list(Bd_bankcard b) {
		return (ListView) b.findViewById(R.id.listview);
	}

	private static View row(Bd_bankcard b, int i) {
		return list(b).getAdapter().getView(i, null, list(b));
	}

	private static String page(Tj_bankcard t) {
		return shadowOf((WebView) t.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void listAndUnbindABankCard() throws Exception {
		Bd_bankcard b = bankcards();
		assertEquals("工商银行\n尾号3334\n编辑\n解除绑定\n", screen(row(b, 0)));
		row(b, 0).findViewById(R.id.text2).performClick();
		yes();
		toast("解绑成功");
		until(() -> list(b).getAdapter().getCount() == 1);
		// Asks the server directly for the remaining cards with the app's current ticket, so the
		// check does not rest on the list's own rows.
		JSONArray left = new JSONArray(new JSONObject(CallService.getBindExpandCardList("getBindExpandCardList",
				"{cardKind:\"01\",uuid:\"U1000\",ticket:\"" + ConstantUtils.TICKET + "\"}")).getString("bankCardList"));
		assertEquals("6228480012345678901", left.getJSONObject(0).getString("yhkh"));
	}

	@Test
	public void addAndEditOnTheBankPage() throws Exception {
		Bd_bankcard b = bankcards();
		assertEquals(PAGE + ConstantUtils.TICKET, page(open(b, R.id.tjsmk, Tj_bankcard.class)));
		row(b, 1).findViewById(R.id.bj).performClick();
		Tj_bankcard edit = next(b, Tj_bankcard.class);
		assertEquals("修改银行卡", text(edit, R.id.ntsmk_title));
		// Editing row 1 loads the same page with that card's number and bz=2 appended.
		assertEquals(PAGE + ConstantUtils.TICKET + "&yhkh=6228480012345678901&bz=2", page(edit));
	}
}
