/*
 * Builds the balance and service-password screens directly. The balance screen lists each wallet
 * of the card in ConstantUtils.SMKH with its balance. The keypad screen takes a six-digit service
 * password and opens the bound-card list when the server accepts it. The type helper feeds digits
 * through the on-screen KeyboardView with synthetic touches, so the real key layout decides where
 * each digit is pressed.
 */
package com.ralsalia.ntsmk.Kyy.kcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Yecx_wnfc and FWPdw: nothing in the app starts them, so they are started as they are. */
public class BalanceAndServicePasswordTest extends ServerTest {

	@Test
	public void loggedInBalanceOfABoundCardShowsBothWallets() throws Exception {
		login("13800000001");
		// The balance screen reads the card number from ConstantUtils.SMKH, so it is set before
		// the activity is built.
		ConstantUtils.SMKH = CardQueryTest.CARD;
		Yecx_wnfc y = Robolectric.buildActivity(Yecx_wnfc.class).setup().get();
		final ListView list = (ListView) y.findViewById(R.id.kcx_yelistview);
		until(() -> list.getCount() == 2);
		// Each row is rendered with the adapter's getView and read as its texts: wallet name, then
		// balance.
		assertEquals("住建部\n23.50\n", screen(list.getAdapter().getView(0, null, list)));
		assertEquals("交通部\n88.00\n", screen(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void balanceOfAnUnknownCardSaysThereIsNone() throws Exception {
		ConstantUtils.SMKH = "3104830499999999999";
		Robolectric.buildActivity(Yecx_wnfc.class).setup();
		toast("没有您的余额记录");
	}

	/** Types on the service-password keypad as a finger would. */
	static void type(FWPdw f, String digits) {
		// A touch on the input area brings up the keypad, and the assertion fails if it stays
		// hidden.
		f.findViewById(R.id.layout_input).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		KeyboardView kv = (KeyboardView) f.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, kv.getVisibility());
		for (char c : digits.toCharArray()) {
			for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
				// A key matches when its first code equals the digit's char value, and it is
				// pressed at its centre; for example, a key at x 100 with width 80 is touched at x
				// 140.
				if (k.codes[0] == c) {
					kv.onTouchEvent(touch(MotionEvent.ACTION_DOWN, k.x + k.width / 2, k.y + k.height / 2));
					kv.onTouchEvent(touch(MotionEvent.ACTION_UP, k.x + k.width / 2, k.y + k.height / 2));
				}
			}
		}
	}

	static MotionEvent touch(int action, int x, int y) {
		// Down time and event time are both set to now, with no meta keys held.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	@Test
	public void rightServicePasswordOpensTheCardList() throws Exception {
		login("13800000001");
		final FWPdw f = Robolectric.buildActivity(FWPdw.class).setup().get();
		type(f, "123456");
		// The card list starts only after the server answers, so wait for it before taking it with
		// next.
		until(() -> shadowOf(f).peekNextStartedActivity() != null);
		ListView cards = (ListView) next(f, Xzsmk.class).findViewById(R.id.xzsmk_lv);
		until(() -> cards.getCount() == 2);
		// The keypad screen finishes itself once it hands over to the card list.
		assertTrue(f.isFinishing());
	}

	@Test
	public void wrongServicePasswordIsRefused() throws Exception {
		login("13800000001");
		FWPdw f = Robolectric.buildActivity(FWPdw.class).setup().get();
		type(f, "654321");
		toast("服务密码不正确");
	}
}
