/*
 * Drives the card top-up flow end to end against the in-process backend, with IsoDepCard shadowing
 * NFC so that a SmartCard can be held to a screen. The static helpers chain in flow order:
 * amountScreen logs in and waits for the payment list, and choose picks the amount, wallet and
 * method. popup saves the order and waits for the password pad, and write presents the card and
 * returns the screen that follows. order() reads the backend's record for ConstantUtils.appddh1,
 * so each check sees the server's state of the order the app, or the test, last put there.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.more;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.row;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.ntsmk.Kyy.nfc.Yecx_nfc;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.menuFragment.AppsPage;
import com.ralsalia.ntsmk.util.ConstantUtils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.TopUp;
import card.IsoDepCard;
import card.SmartCard;

@Config(shadows = IsoDepCard.class)
public class TopUpTest extends AppsPage {
	static final String CARD = "3104830400000000011";

	/** 应用管理 -> 卡应用 -> 卡充值, logged in with NFC on: the amount screen with the payment methods in use. */
	static CzMoneyActivity1 amountScreen(String user) throws Exception {
		IsoDepCard.nfc(true);
		login(user);
		CzMoneyActivity1 m = open(R.id.yygl_kyy, "卡充值", CzMoneyActivity1.class);
		// The payment list fills from a server answer, so the looper is polled until all five
		// items are in; reading rows earlier would find an empty list.
		until(() -> methods(m).getCount() == 5);
		return m;
	}

	static ListView methods(CzMoneyActivity1 m) {
		return (ListView) m.findViewById(R.id.cz2_listview);
	}

	/** Picks the amount box and the wallet box, then the payment method in this row (1 account, 2 Alipay, 3 WeChat). */
	static <T extends Activity> T choose(CzMoneyActivity1 m, int amount, int wallet, int row, Class<T> screen) {
		m.findViewById(amount).performClick();
		m.findViewById(wallet).performClick();
		// With a null view the row is passed as both position and id, and next() fails unless the
		// started screen is of class screen.
		methods(m).performItemClick(null, row, row);
		return next(m, screen);
	}

	/** 立即支付: the order is saved, then the pay password popup shows. */
	static CzPasswordView popup(Cz3Activity c) throws Exception {
		// The reference is taken before the tap so the wait ends only on a new pad; one left from
		// an earlier tap would end it at once.
		CzPasswordView before = c.pwdView;
		c.findViewById(R.id.cz_ljzc).performClick();
		until(() -> c.pwdView != before);
		return c.pwdView;
	}

	static JSONObject order() {
		return backend.area(TopUp.class).order(ConstantUtils.appddh1);
	}

	/** The card is held to the write screen; the screen it goes on to. */
	static <T extends Activity> T write(CzActivity cz, SmartCard card, Class<T> next) throws Exception {
		IsoDepCard.present(cz, IsoDepCard.tag(card));
		// The card exchange answers through the looper, so the wait lasts until a next activity is
		// started, and only then does next() check its class.
		until(() -> shadowOf(cz).peekNextStartedActivity() != null);
		return next(cz, next);
	}

	@Test
	public void paysFromTheAccountAndWritesTheCard() throws Exception {
		CzMoneyActivity1 m = amountScreen("13800000001");
		StringBuilder shown = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			Map<?, ?> method = (Map<?, ?>) methods(m).getItemAtPosition(i);
			shown.append(method.get("zffs_tv1")).append(' ').append(method.get("zfsl")).append(';');
		}
		assertEquals("N.账户支付 0;支付宝支付 6;微信支付 6;", shown.toString());
		Cz3Activity c = choose(m, R.id.checkBox_50, R.id.checkBox_wallet2, 1, Cz3Activity.class);
		assertEquals("交通部电子钱包", text(c, R.id.sp_text1));
		assertEquals("50.00", text(c, R.id.zxzh_zfze));
		// keyIn maps 1 to 9 onto key positions 0 to 8 and 0 onto 10, so "123456" taps keys 0
		// through 5.
		keyIn(popup(c), "123456");
		until(c::isFinishing);
		CzActivity cz = next(c, CzActivity.class);
		assertEquals("Z1", order().getString("zfzt"));
		assertEquals(45000, backend.area(Accounts.class).account(ConstantUtils.UUID).getLong("balance"));

		// The two balances are in cents: the Yecx_nfc tests show 8800 and 2350 as 88.00 and 23.50.
		SmartCard card = new SmartCard(CARD, 8800, "4830400000000011", 2350);
		Cz_zfcg ok = write(cz, card, Cz_zfcg.class);
		assertEquals("50.00", text(ok, R.id.zfcg_je));
		assertEquals(ConstantUtils.appddh1, text(ok, R.id.zfcg_ddh));
		assertEquals("C0", order().getString("zfzt"));
		assertEquals("充值成功", order().getString("xymts"));

		ok.findViewById(R.id.zfcg_nfcyeyz).performClick();
		Yecx_nfc yecx = next(ok, Yecx_nfc.class);
		IsoDepCard.present(yecx, IsoDepCard.tag(card));
		// The 50.00 went to the wallet shown in textView_ye: 8800 + 5000 = 13800, shown as 138.00,
		// while the second wallet keeps 23.50.
		assertEquals("138.00", text(yecx, R.id.textView_ye));
		assertEquals("23.50", text(yecx, R.id.textView_nfc_zjye));
	}

	@Test
	public void aWriteThatFailsIsCheckedOnTheCardAndWrittenAgainFromTheOrders() throws Exception {
		CzMoneyActivity1 m = amountScreen("13800000001");
		Cz3Activity c = choose(m, R.id.checkBox_30, R.id.checkBox_wallet1, 1, Cz3Activity.class);
		keyIn(popup(c), "123456");
		until(c::isFinishing);
		// A one-element array lets the anonymous card read a flag that is flipped later, since a
		// captured local must be effectively final.
		final boolean[] wrongMac = { true };
		SmartCard card = new SmartCard(CARD, 8800, "4830400000000011", 2350) {
			@Override
			public byte[] transceive(byte[] apdu) {
				if (apdu[1] == 0x52 && wrongMac[0]) {
					apdu[12] ^= 1; // CREDIT FOR LOAD with a MAC2 that is not the server's
				}
				return super.transceive(apdu);
			}
		};
		// The altered MAC makes the write end on Cz_zfyc and leaves the order at C1 instead of C0.
		Cz_zfyc failed = write(next(c, CzActivity.class), card, Cz_zfyc.class);
		assertEquals(ConstantUtils.appddh1, text(failed, R.id.zfyc_ddh));
		assertEquals("C1", order().getString("zfzt"));

		failed.findViewById(R.id.zfyc_nfcyeyz).performClick();
		Cz_nfcyz check = next(failed, Cz_nfcyz.class);
		IsoDepCard.present(check, IsoDepCard.tag(card));
		assertEquals("23.50", text(check, R.id.textView_nfc_zjye));
		// Reading the card makes the backend record the second wallet's balance in knye, and the
		// next line shows that the status stays C1.
		until(() -> "23.50".equals(order().optString("knye")));
		assertEquals("C1", order().getString("zfzt"));

		m.findViewById(R.id.cz_ddcx).performClick();
		Cz_ddcx list = next(m, Cz_ddcx.class);
		ListView rows = (ListView) list.findViewById(R.id.ddcx_listview);
		until(() -> rows.getAdapter().getCount() == 3);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(ConstantUtils.appddh1 + "\nN.账户支付\n30.00\n" + order().getString("jyrq") + "\n写卡未完成\n继续充值\n", screen(row));
		row.findViewById(R.id.jxcz).performClick();
		until(() -> shadowOf(list).peekNextStartedActivity() != null);
		// The flag is cleared only after 继续充值 has started the write screen, so this second write
		// must end on Cz_zfcg with status C0.
		wrongMac[0] = false;
		write(next(list, CzActivity.class), card, Cz_zfcg.class);
		assertEquals("C0", order().getString("zfzt"));
	}

	@Test
	public void theOrdersComeFiveAtATimeAndOnlyAPaidOneIsWrittenAgain() throws Exception {
		CzMoneyActivity1 m = amountScreen("13800000001");
		String first = null;
		for (int i = 1; i <= 6; i++) {
			// Each order gets zfje i followed by "000" (1000 to 6000); the newest is listed as
			// 60.00, so zfje counts cents.
			JSONObject saved = new JSONObject(backend.call("Advanceorders", "{uuid:\"" + ConstantUtils.UUID + "\",zfje:\"" + i
					+ "000\",paytype:\"02\",sjkkje:\"" + i + "0.07\",accrual:\"0.07\",qblx:\"2\"}"));
			first = first != null ? first : saved.getString("Appddh");
		}
		ConstantUtils.appddh1 = first;
		order().put("zfzt", "Z1"); // paid by WeChat
		m.findViewById(R.id.cz_ddcx).performClick();
		Cz_ddcx list = next(m, Cz_ddcx.class);
		ListView rows = (ListView) list.findViewById(R.id.ddcx_listview);
		// The first page holds five orders, and the sixth comes with the second page; a third
		// request only toasts that no more data exists.
		until(() -> rows(rows) == 5);
		assertTrue(row(rows, 0).contains("\n微信支付\n60.00\n"));
		assertTrue(row(rows, 0).endsWith("\n待支付\n"));
		more(rows);
		until(() -> rows(rows) == 6);
		assertTrue(row(rows, 5).endsWith("\n继续充值\n"));
		more(rows);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		View again = rows.getAdapter().getView(6, null, rows).findViewById(R.id.jxcz);
		String ticket = ConstantUtils.TICKET;
		// With TICKET replaced, the tap ends in a dialog asking the user to log in again; the
		// saved ticket is put back before the next tap.
		ConstantUtils.TICKET = "ended";
		again.performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("重新登录"));
		ConstantUtils.TICKET = ticket;
		order().put("zfzt", "C0"); // written meanwhile
		again.performClick();
		// An order already at C0 only gets the 系统异常 toast and is not sent to the write screen
		// again.
		toast("系统异常");
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
