/*
 * Drives the bike-opening flow end to end under Robolectric, with IsoDepCard registered as a
 * shadow for card reads. readCard walks from the apps page through the agreement to the card
 * reader. present holds a SmartCard to a screen and takes the screen it starts. deposit and pay
 * then go on to the payment choices. Each test logs in first and checks the screens' texts, the
 * card's bike field after a write, and the order and status records read back from the server
 * through backend.
 */
package com.ralsalia.ntsmk.bike.write;

import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.CARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.wxapi.WXPayEntryActivity;
import com.ralsalia.ntsmk.menuFragment.AppsPage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import card.IsoDepCard;
import card.SmartCard;

/**
 * IsoDepCard is installed as a shadow for every test in the class, and each nfc, tag and present
 * call below goes through it.
 */
@Config(shadows = IsoDepCard.class)
public class OpenBikeTest extends PersonalTest {
	/**
	 * The second number given to each SmartCard built on CARD, and the zjbkh sent with the order
	 * created directly in aDepositPaidBeforeGoesStraightToTheWrite.
	 */
	private static final String ZJ = "4830400000000011";

	/** 自行车应用 -> 开通 -> the agreement, agreed -> the card reader, once it has the deposit's parameters. */
	private static Kyy_Zxckt_ReadCard readCard() throws Exception {
		IsoDepCard.nfc(true);
		Kyy_zxc z = AppsPage.open(R.id.yygl_jtcx, "自行车应用", Kyy_zxc.class);
		Kyy_Zxckt_Xy xy = open(z, R.id.kyy_zxc_kt, Kyy_Zxckt_Xy.class);
		Kyy_Zxckt_ReadCard r = open(xy, R.id.ktzxc_bn, Kyy_Zxckt_ReadCard.class);
		// The reader shows a dialog until it has the deposit's parameters. Returning only once
		// that dialog is closed keeps a card from being presented before the parameters are there.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return r;
	}

	/** Holds the card to the screen and starts the screen that it goes on to. */
	private static <T extends Activity> T present(Activity a, SmartCard card, Class<T> next) throws Exception {
		IsoDepCard.present(a, IsoDepCard.tag(card));
		// The helper goes on only after the screen has started another activity, so the card read
		// and its checks are done before next reads the started intent.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return next(a, next);
	}

	/** The deposit screen for a card not paid for, with its payment methods. */
	private static Kyy_Zxckt_zffs deposit(SmartCard card) throws Exception {
		Kyy_Zxckt_zffs f = present(readCard(), card, Kyy_Zxckt_zffs.class);
		// Three rows match the three positions pay uses (account, Alipay, WeChat). A non-empty
		// yjje shows the deposit amount has arrived, so the assertions and clicks that follow see
		// a filled screen.
		until(() -> list(f).getCount() == 3 && text(f, R.id.yjje).length() > 0);
		return f;
	}

	private static ListView list(Kyy_Zxckt_zffs f) {
		return (ListView) f.findViewById(R.id.zffs_listview);
	}

	/** Picks the payment method in this row (0 the account, 1 Alipay, 2 WeChat). */
	private static <T extends Activity> T pay(Kyy_Zxckt_zffs f, int row, Class<T> screen) {
		// The row's view is built from the adapter and passed with row as both position and id,
		// which is what the list's item click listener receives from a tap.
		list(f).performItemClick(list(f).getAdapter().getView(row, null, list(f)), row, row);
		return next(f, screen);
	}

	/** Keys the pay password into the pad, once it opens. */
	private static void password(String password) throws Exception {
		// The pad sits in a popup window, so it is found through the application's latest popup
		// rather than the activity. The wait covers the popup not being open yet.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gv_keybord) != null);
		keyIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), password);
	}

	private static JSONObject order() {
		// Reads, from the backend's Accounts area, the order whose key is held in
		// ConstantUtils.appddhzxc1; the tests check its zffs and zfzt fields.
		return backend.area(Accounts.class).order(ConstantUtils.appddhzxc1);
	}

	private static String status(String smkh) throws Exception {
		// Sends the card number to the server's checkStatusBeforeOpenBike call and returns only
		// its rescode. The first test expects "0" once the card has been written.
		return new JSONObject(backend.call("checkStatusBeforeOpenBike", "{\"smkh\":\"" + smkh + "\"}")).getString("rescode");
	}

	@Test
	public void opensTheBikeFunctionWithTheDepositPaidFromTheAccount() throws Exception {
		login("13800000001");
		SmartCard card = new SmartCard(CARD, 8800, ZJ, 2350);
		Kyy_Zxckt_zffs f = deposit(card);
		assertEquals("50.00 市民卡服务中心 公共自行车押金", text(f, R.id.yjje) + " " + text(f, R.id.skf) + " " + text(f, R.id.sp));
		Kyy_Zxckt_OnlinePay pay = pay(f, 0, Kyy_Zxckt_OnlinePay.class);
		assertEquals("50.00", text(pay, R.id.zxzh_zfze));
		click(pay, R.id.cz_ljzc);
		// A wrong password only raises a toast and the pad stays, so the right one can be keyed
		// into the same popup next.
		password("654321");
		toast("支付密码错误");
		password("123456");
		until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Kyy_Zxckt_WriteCard w = next(pay, Kyy_Zxckt_WriteCard.class);
		// The balance is checked as soon as the payment screen moves on, before the card is
		// written.
		assertEquals(45000, backend.area(Accounts.class).account("U1000").getLong("balance"));

		present(w, card, Kyy_Zxcktcg.class);
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		// The expected bike field is rebuilt around today's date in yyyyMMdd form
		// (BASIC_ISO_DATE), because the written value contains the date of the write.
		assertEquals("0032" + today + " 09" + today + "00001388", card.bike());
		// zfzt "2" is what the paid and written order shows; the WeChat and Alipay test sees "0"
		// for orders left unpaid.
		assertEquals("2", order().getString("zfzt"));
		assertEquals("0", status(CARD));
	}

	@Test
	public void aDepositPaidBeforeGoesStraightToTheWrite() throws Exception {
		login("13800000001");
		// The order is created and paid through server calls alone, so no payment screen is
		// involved and the reader meets a card whose deposit is already paid.
		String ddh = new JSONObject(backend.call("createOrder", "{kh:'" + CARD + "',zjbkh:'" + ZJ
				+ "',uuid:'U1000',ordertype:'01',zfje:'50.00',zffs:'04',sjkkje:'50.00',accrual:'0.00'}")).getString("appjyddh");
		backend.call("OnlineCardDeposit", "{pwd:'E10ADC3949BA59ABBE56E057F20F883E',appjyddh:'" + ddh + "'}");
		SmartCard card = new SmartCard(CARD, 8800, ZJ, 2350);
		Kyy_Zxckt_ReadCard r = readCard();
		IsoDepCard.present(r, IsoDepCard.tag(card));
		// For a paid card the reader asks for confirmation in a dialog instead of opening the
		// deposit screen. yes() accepts it and the write screen follows.
		until(() -> dialog().contains("您已付款，是否开通自行车功能？"));
		yes();
		Kyy_Zxckt_WriteCard w = next(r, Kyy_Zxckt_WriteCard.class);

		// another card held to the phone is not written
		IsoDepCard.present(w, IsoDepCard.tag(new SmartCard("3104830400000000029", 1500, "4830400000000029", 0)));
		// The write screen compares the card now held with the one read before. A different number
		// is refused with a toast and the screen stays, so the right card can still be presented
		// after it.
		toast("两次刷卡卡号不一致");
		present(w, card, Kyy_Zxcktcg.class);
		assertEquals("2", order().getString("zfzt"));
	}

	@Test
	public void depositsByWeChatAndAlipayStayUnpaid() throws Exception {
		login("13800000001");
		SmartCard card = new SmartCard(CARD, 8800, ZJ, 2350);
		Kyy_Zxckt_zffs f = deposit(card);
		Kyy_Zxckt_Wxcz_tjdd wx = pay(f, 2, Kyy_Zxckt_Wxcz_tjdd.class);
		// The WeChat total is 50.31, against the 50.00 shown for the account payment.
		assertEquals("50.31", text(wx, R.id.wx_zfze));
		click(wx, R.id.wx_ljzf);
		until(() -> shadowOf(wx).peekNextStartedActivity() != null);
		next(wx, WXPayEntryActivity.class);
		// Under the test environment the WeChat result screen reports failure, and the order keeps
		// zffs 02 with zfzt 0.
		toast("支付失败");
		assertEquals("02 0", order().getString("zffs") + " " + order().getString("zfzt"));

		// only a test may answer paid: the write is refused, the server has no payment
		Intent paid = new Intent(wx, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_TYPE, 5)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
		// The result screen is built straight from an Intent carrying errCode 0; with that result
		// it starts the write screen.
		Kyy_Zxckt_WriteCard w = next(Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get(), Kyy_Zxckt_WriteCard.class);
		// Kyy_Zxcktsb is the screen the write ends on when it is refused, as Kyy_Zxcktcg is for a
		// successful write.
		present(w, card, Kyy_Zxcktsb.class);
		assertNull(card.bike());

		// The deposit screen f from the start of the test is reused for the Alipay attempt.
		Kyy_Zxckt_AlipayActivity ali = pay(f, 1, Kyy_Zxckt_AlipayActivity.class);
		click(ali, R.id.wx_ljzf);
		toast("支付失败");
		assertEquals("03 0", order().getString("zffs") + " " + order().getString("zfzt"));
	}

	@Test
	public void theAgreementAnOpenCardAndTooLowABalanceStopTheReading() throws Exception {
		login("13800000001");
		IsoDepCard.nfc(true);
		Kyy_Zxckt_Xy xy = open(AppsPage.open(R.id.yygl_jtcx, "自行车应用", Kyy_zxc.class), R.id.kyy_zxc_kt, Kyy_Zxckt_Xy.class);
		((CheckBox) xy.findViewById(R.id.ktzxc_xieyi)).setChecked(false);
		// With the agreement box unchecked, the button only shows a toast.
		click(xy, R.id.ktzxc_bn);
		toast("请同意该协议");

		// readCard reopens the flow from the apps page, with the agreement accepted this time.
		Kyy_Zxckt_ReadCard r = readCard();
		// This card already has the bike function, so the reader refuses it.
		IsoDepCard.present(r, IsoDepCard.tag(new SmartCard("3104830400000000037", 3000, "4830400000000037", 5000)));
		toast("该卡已开通自行车功能");
		// Same card numbers as the paying tests, but a balance of 500 in the last argument is
		// refused, where the 2350 used elsewhere passes.
		IsoDepCard.present(r, IsoDepCard.tag(new SmartCard(CARD, 8800, ZJ, 500)));
		toast("住建部钱包余额不足10元");
		// A null next started activity shows that neither refusal opened another screen.
		assertNull(shadowOf(r).getNextStartedActivity());
	}
}
