/*
 * Covers the NFC query screens' cases other than a good read: a tag the app cannot use, a phone
 * without NFC, and NFC switched off. open() builds KCX_Main, taps the given row, and returns the
 * screen it starts, as checked by next().
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.nfc.Tag;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import card.IsoDepCard;
import card.SmartCard;

@Config(shadows = IsoDepCard.class)
public class NfcBranchTest extends ServerTest {

	/** A row of the NFC查询 screen, opened. */
	private static <T extends Activity> T open(int row, Class<T> screen) {
		KCX_Main kcx = Robolectric.buildActivity(KCX_Main.class).setup().get();
		((ListView) kcx.findViewById(R.id.kcx_lv1)).performItemClick(null, row, 0);
		return next(kcx, screen);
	}

	@Test
	public void cardsTheAppDoesNotKnowLeaveTheHint() {
		IsoDepCard.nfc(true);
		Yecx_nfc yecx = open(0, Yecx_nfc.class);
		// an IsoDep card without the city wallets (NanTongCPU, then Unknow), a tag without IsoDep
		for (Tag tag : new Tag[] { IsoDepCard.tag(new SmartCard()), IsoDepCard.tag(new byte[] { 1, 2, 3, 4 }, IsoDepCard.NFC_V) }) {
			IsoDepCard.present(yecx, tag);
			assertEquals(View.VISIBLE, yecx.findViewById(R.id.LinearLayout_ckt).getVisibility());
			assertEquals(View.GONE, yecx.findViewById(R.id.yenfc_ln1).getVisibility());
			assertEquals(View.GONE, yecx.findViewById(R.id.yenfc_ln2).getVisibility());
		}
	}

	@Test
	public void withoutNfcTheMenuSaysSo() {
		// Unlike the other tests here, IsoDepCard.nfc is not called before the menu tap, and the
		// menu toasts and starts nothing.
		MainActivity main = YecxNfcTest.tapNfcQuery();
		assertEquals("您的手机没有NFC功能，不支持该功能的使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void withNfcOffTheScreensOfferItsSettings() {
		IsoDepCard.nfc(false);
		Yecx_nfc yecx = open(0, Yecx_nfc.class);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否对NFC进行设置?", shadowOf(dialog).getMessage());
		assertEquals("市民卡  --  NFC未打开", yecx.getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled after each button tap, before the started intent or the
		// finishing state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(yecx).getNextStartedActivity().getAction());

		Jyjlcx_nfc jyjl = open(1, Jyjlcx_nfc.class);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(jyjl.isFinishing());
	}
}
