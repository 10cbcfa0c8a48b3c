/*
 * Reaches the NFC balance query through the app menu and reads both wallets of a presented card.
 * tapNfcQuery is shared with NfcBranchTest, which checks the no-NFC toast with it.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import card.IsoDepCard;
import card.SmartCard;

@Config(shadows = IsoDepCard.class)
public class YecxNfcTest extends ServerTest {

	/** 应用管理 -> 卡应用 -> NFC查询; the main screen, which started nothing when the phone has no NFC. */
	static MainActivity tapNfcQuery() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragid", "2")).setup().get();
		main.findViewById(R.id.yygl_kyy).performClick();
		// The application menu opens as a PopupWindow, not as an activity, so its list is taken
		// from the application's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listsex1);
		// Position 3 must be NFC查询, or the tap below would open another entry.
		assertEquals("NFC查询", list.getItemAtPosition(3));
		list.performItemClick(null, 3, 0);
		return main;
	}

	@Test
	public void readsBothWalletsOfTheCard() {
		IsoDepCard.nfc(true);
		KCX_Main kcx = next(tapNfcQuery(), KCX_Main.class);
		((ListView) kcx.findViewById(R.id.kcx_lv1)).performItemClick(null, 0, 0);
		Yecx_nfc yecx = next(kcx, Yecx_nfc.class);
		assertEquals(View.VISIBLE, yecx.findViewById(R.id.LinearLayout_ckt).getVisibility());

		IsoDepCard.present(yecx, IsoDepCard.tag(new SmartCard("3104830400000000011", 8800, "4830400000000011", 2350)));
		assertEquals("3104830400000000011", text(yecx, R.id.textView_nfc_kh));
		// The balances 8800 and 2350 are shown as yuan with two decimals, 88.00 and 23.50, and
		// once the card is read the hint panel is hidden.
		assertEquals("88.00", text(yecx, R.id.textView_ye));
		assertEquals("4830400000000011", text(yecx, R.id.textView_nfc_zjkh));
		assertEquals("23.50", text(yecx, R.id.textView_nfc_zjye));
		assertEquals(View.GONE, yecx.findViewById(R.id.LinearLayout_ckt).getVisibility());
	}
}
