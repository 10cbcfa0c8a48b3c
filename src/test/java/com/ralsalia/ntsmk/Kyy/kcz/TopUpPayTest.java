/*
 * Tests card top-up from the amount screen through payment. It covers the amount and wallet
 * checks, the balance payment with its password popup, the WeChat and Alipay answers, and the
 * hand-over to writing the card. The amountScreen, choose, popup, order and write helpers come
 * from TopUpTest, and order gives the server's record of the current order, whose zfzt field reads
 * Z1 when paid and Z0 when not. IsoDepCard stands in for the platform's card link, and its nfc
 * switch sets whether NFC is on.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import static com.ralsalia.ntsmk.Kyy.kcz.TopUpTest.amountScreen;
import static com.ralsalia.ntsmk.Kyy.kcz.TopUpTest.choose;
import static com.ralsalia.ntsmk.Kyy.kcz.TopUpTest.methods;
import static com.ralsalia.ntsmk.Kyy.kcz.TopUpTest.order;
import static com.ralsalia.ntsmk.Kyy.kcz.TopUpTest.popup;
import static com.ralsalia.ntsmk.Kyy.kcz.TopUpTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.kcz.alipay.AlipayActivity;
import com.ralsalia.ntsmk.Kyy.kcz.weixin.Wxcz_tjdd;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.activity.Xgzfmm;
import com.ralsalia.ntsmk.menuFragment.AppsPage;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import card.IsoDepCard;
import card.SmartCard;

@Config(shadows = IsoDepCard.class)
public class TopUpPayTest extends AppsPage {

	private static long balance() throws Exception {
		// Reads the balance that the backend's account store holds for the logged-in user's UUID.
		return backend.area(Accounts.class).account(ConstantUtils.UUID).getLong("balance");
	}

	@Test
	public void theMenuEntryWantsALoginAndNfcOn() throws Exception {
		// Even with NFC on, a logged-out tap asks for a login; logged in with NFC off, nothing
		// starts and a dialog offers the NFC settings.
		IsoDepCard.nfc(true);
		tap(R.id.yygl_kyy, "卡充值");
		assertTrue(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您未登录，是否现在去登录？"));
		IsoDepCard.nfc(false);
		login("13800000001");
		assertNull(shadowOf(tap(R.id.yygl_kyy, "卡充值")).getNextStartedActivity());
		assertEquals("此功能需要NFC处于打开状态，是否对NFC进行设置?",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void theAmountIsTensUpTo800ForAWallet() throws Exception {
		CzMoneyActivity1 m = amountScreen("13800000001");
		TextView amount = (TextView) m.findViewById(R.id.cz_srje);
		// Clicking item 1 of the method list submits the form, and the checks run in order: amount
		// missing, not a multiple of 10, over 800, and then no wallet chosen.
		methods(m).performItemClick(null, 1, 1);
		toast("请输入或选择充值金额");
		for (String[] typed : new String[][] { { "35", "充值金额请输入10的整数倍" }, { "810", "充值金额不能大于800元" },
				{ "40", "请您选择应用钱包" } }) {
			amount.setText(typed[0]);
			methods(m).performItemClick(null, 1, 1);
			toast(typed[1]);
		}
		// A refused amount stays in the field, and no screen is started.
		assertEquals("40", amount.getText().toString());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void aWrongPayPasswordIsTypedAgain() throws Exception {
		// choose picks 50, the second wallet and method 1, landing on the balance-payment screen.
		Cz3Activity c = choose(amountScreen("13800000001"), R.id.checkBox_50, R.id.checkBox_wallet2, 1, Cz3Activity.class);
		CzPasswordView p = popup(c);
		keyIn(p, "111111");
		toast("支付密码错误");
		// A wrong password empties the entry and leaves the order unpaid, so the next six digits
		// are a fresh attempt.
		assertEquals("", p.getStrPassword());
		assertEquals("Z0", order().getString("zfzt"));
		keyIn(p, "123456");
		// The right password pays the order and closes the screen.
		until(c::isFinishing);
		assertEquals("Z1", order().getString("zfzt"));
	}

	@Test
	public void aShortBalanceOrNoPayPasswordPaysNothing() throws Exception {
		Cz3Activity c = choose(amountScreen("13800000002"), R.id.checkBox_50, R.id.checkBox_wallet2, 1, Cz3Activity.class);
		keyIn(popup(c), "123456");
		toast("账户余额不足");
		// The refused payment leaves that account's balance at 1000.
		assertEquals(1000, balance());
		assertEquals("Z0", order().getString("zfzt"));

		// A user without a pay password is sent to the screen that sets one.
		c = choose(amountScreen("13800000004"), R.id.checkBox_30, R.id.checkBox_wallet2, 1, Cz3Activity.class);
		keyIn(popup(c), "123456");
		toast("未设置支付密码，请先设置");
		assertEquals(Xgzfmm.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOtherAnswersOfThePayment() throws Exception {
		Cz3Activity c = choose(amountScreen("13800000001"), R.id.checkBox_50, R.id.checkBox_wallet2, 1, Cz3Activity.class);
		String uuid = ConstantUtils.UUID;
		// An unknown UUID makes saving the order fail, and the real UUID is put back before going
		// on.
		ConstantUtils.UUID = "U9999";
		c.findViewById(R.id.cz_ljzc).performClick();
		toast("订单保存失败");
		ConstantUtils.UUID = uuid;

		CzPasswordView p = popup(c);
		// Each step below opens a new password popup and changes one input, either on the server's
		// order or in ConstantUtils, to get one answer: already paid, amount mismatch, system
		// error and failed check.
		order().put("zfzt", "Z1");
		keyIn(p, "123456");
		toast("订单已支付");
		p = popup(c);
		order().put("sjkkje", "60.00");
		keyIn(p, "123456");
		toast("支付金额与订单不符");
		p = popup(c);
		ConstantUtils.appddh1 = "C0";
		keyIn(p, "123456");
		toast("系统异常");
		p = popup(c);
		ConstantUtils.UUID = "U1001";
		keyIn(p, "123456");
		toast("报文校验失败（发送数据异常）");
		ConstantUtils.UUID = uuid;
		// After all these refusals the account still holds 50000.
		assertEquals(50000, balance());
	}

	@Test
	public void weChatAnswersUnpaidAndAPaidAnswerGoesOnToTheCard() throws Exception {
		// Method 3 leads to the WeChat screen, whose total adds the fee to the 50.
		Wxcz_tjdd w = choose(amountScreen("13800000001"), R.id.checkBox_50, R.id.checkBox_wallet1, 3, Wxcz_tjdd.class);
		assertEquals("0.31", text(w, R.id.wx_sxje));
		assertEquals("50.31", text(w, R.id.wx_zfze));
		// Setting this to the bike value checks that a top-up answer is not routed to the bike
		// screen.
		ConstantUtils.WeixinResultFrom = "OpenBike";
		w.findViewById(R.id.wx_ljzf).performClick();
		until(() -> shadowOf(w).peekNextStartedActivity() != null);
		WXPayEntryActivity answer = next(w, WXPayEntryActivity.class);
		toast("支付失败");
		assertTrue(answer.isFinishing());
		// The order number passed on for payment is the app's own order number, recorded with
		// paytype 02.
		assertEquals(ConstantUtils.appddh1, ConstantUtils.out_trade_no);
		assertEquals("02", order().getString("paytype"));
		assertEquals("Z0", order().getString("zfzt"));

		// only a test may answer paid: on to the card (not to the bike screen of a bike deposit paid
		// by WeChat before), where the server, which saw no payment, authorises no load
		Intent paid = new Intent(w, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_TYPE, 5)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
		// The answer is built by hand as a successful one, and the screen goes on to CzActivity
		// with wallet 1 and the amount in hundredths, 50.00 as 5000.
		WXPayEntryActivity ok = Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get();
		toast("支付成功");
		CzActivity cz = next(ok, CzActivity.class);
		assertEquals("1", cz.getIntent().getStringExtra("wallet"));
		assertEquals("5000", cz.getIntent().getStringExtra("dMoney"));
		// write presents a card to CzActivity and expects Cz_zfyc, and the order stays unpaid.
		write(cz, new SmartCard(TopUpTest.CARD, 8800, "4830400000000011", 2350), Cz_zfyc.class);
		assertEquals("Z0", order().getString("zfzt"));
	}

	@Test
	public void alipayAnswersUnpaid() throws Exception {
		// Method 2 is Alipay, recorded as paytype 03, and its total is the 100 plus a fee.
		AlipayActivity a = choose(amountScreen("13800000001"), R.id.checkBox_100, R.id.checkBox_wallet2, 2, AlipayActivity.class);
		assertEquals("100.61", text(a, R.id.zfb_zfze));
		a.findViewById(R.id.wx_ljzf).performClick();
		toast("支付失败");
		assertEquals("03", order().getString("paytype"));
		assertEquals("Z0", order().getString("zfzt"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theOlderAmountScreenWorksWhenStarted() throws Exception {
		login("13800000001");
		CzMoneyActivity m = Robolectric.buildActivity(CzMoneyActivity.class).setup().get();
		// The older amount screen loads 4 payment methods before it can be used.
		until(() -> ((ListView) m.findViewById(R.id.cz2_listview)).getCount() == 4);
		m.findViewById(R.id.checkBox_20).performClick();
		m.findViewById(R.id.checkBox_wallet1).performClick();
		((ListView) m.findViewById(R.id.cz2_listview)).performItemClick(null, 1, 1);
		Cz3Activity c = next(m, Cz3Activity.class);
		assertEquals("20.00", text(c, R.id.zxzh_czje));
		// The payment screen shows wallet 1 under this name.
		assertEquals("住建部电子钱包", text(c, R.id.sp_text1));
	}
}
