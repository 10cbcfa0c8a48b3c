/*
 * Tests topping up the account balance against the test server. charge() opens the top-up screen
 * from the personal centre and waits for its four rows. pay() picks a payment row and returns the
 * screen it starts. order() reads from the backend the order whose number the app kept in
 * ConstantUtils.appddhaccount. The payment screens and the success screen are also built directly
 * from intent extras, where dMoney is in cents: 5000 shows as 50.00.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Accounts;

public class ChargeTest extends PersonalTest {

	private static Charge charge() throws Exception {
		login("13800000001");
		Charge c = open(open(grzx(), R.id.grzx_zxzhye, Nzfcx.class), R.id.xxxg_ret, Charge.class);
		until(() -> list(c).getAdapter().getCount() == 4);
		return c;
	}

	private static ListView list(Charge c) {
		return (ListView) c.findViewById(R.id.cz2_listview);
	}

	/** Picks the payment method in this row (1 Alipay, 2 WeChat) and starts the screen it opens. */
	private static <T extends Activity> T pay(Charge c, int row, Class<T> screen) {
		// Passes a view built for that row along with the click, as a tap would.
		list(c).performItemClick(list(c).getAdapter().getView(row, null, list(c)), row, row);
		return next(c, screen);
	}

	private static JSONObject order() {
		return backend.area(Accounts.class).order(ConstantUtils.appddhaccount);
	}

	@Test
	public void topUpByWeChatStaysUnpaid() throws Exception {
		Charge c = charge();
		click(c, R.id.checkBox_100);
		Weixin w = pay(c, 2, Weixin.class);
		// The screen asks 100.61 for a 100 top-up, while the order below records 100.00.
		assertEquals("100.61", text(w, R.id.wx_zfze));
		click(w, R.id.wx_ljzf);
		// The answer screen starts after the server replies, so it is waited for.
		until(() -> shadowOf(w).peekNextStartedActivity() != null);
		WXPayEntryActivity answer = next(w, WXPayEntryActivity.class);
		toast("支付失败");
		assertTrue(answer.isFinishing());
		assertEquals("0", order().getString("zfzt"));
		assertEquals("02", order().getString("zffs"));
		assertEquals("100.00", order().getString("zfje"));
		// The unpaid order leaves the balance unchanged at 50000.
		assertEquals(50000, backend.area(Accounts.class).account("U1000").getLong("balance"));

		// only a test may answer paid: back to the top-up
		Intent paid = new Intent(w, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_TYPE, 5)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
		// With error code 0 and the type extra set to 5, the answer reports success and returns to
		// the top-up screen.
		WXPayEntryActivity ok = Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get();
		toast("支付成功");
		next(ok, Charge.class);
	}

	@Test
	public void topUpByAlipayStaysUnpaid() throws Exception {
		Charge c = charge();
		click(c, R.id.checkBox_50);
		Alipay a = pay(c, 1, Alipay.class);
		assertEquals("50.00", text(a, R.id.zfb_zfje));
		click(a, R.id.wx_ljzf);
		toast("支付失败");
		// Alipay orders record zffs 03 where WeChat orders record 02.
		assertEquals("03", order().getString("zffs"));
		assertEquals("0", order().getString("zfzt"));
	}

	@Test
	public void amountMustBeTensUpTo5000() throws Exception {
		Charge c = charge();
		// Row 2 checks the amount before opening any payment screen.
		list(c).performItemClick(null, 2, 2);
		toast("请输入或选择充值金额");
		type(c, R.id.cz_srje, "15");
		list(c).performItemClick(null, 2, 2);
		toast("充值金额请输入10的整数倍");
		type(c, R.id.cz_srje, "6000");
		list(c).performItemClick(null, 2, 2);
		// An amount over 5000 is refused and the field is cleared.
		toast("充值金额不能大于5000元");
		assertEquals("", text(c, R.id.cz_srje));
		type(c, R.id.cz_srje, "10000000000");
		list(c).performItemClick(null, 2, 2);
		// A number far too long for an amount is cleared as well; no toast is checked here.
		assertEquals("", text(c, R.id.cz_srje));
	}

	@Test
	public void aMethodWithoutFeeChargesTheAmountOnly() throws Exception {
		Alipay a = Robolectric.buildActivity(Alipay.class,
				new Intent().putExtra("dMoney", "5000").putExtra("sl", "0")).setup().get();
		assertEquals("0.00", text(a, R.id.zfb_ssf));
		assertEquals("50.00", text(a, R.id.zfb_zfze));
	}

	@Test
	public void aFeeOfWholeCentsIsChargedAsItIs() throws Exception {
		Alipay a = Robolectric.buildActivity(Alipay.class,
				new Intent().putExtra("dMoney", "497000").putExtra("sl", "6")).setup().get();
		// dMoney 497000 is 4970.00. With sl 6 the fee shown is 30.00, which brings the total to
		// exactly 5000.00.
		assertEquals("30.00", text(a, R.id.zfb_ssf));
		assertEquals("5000.00", text(a, R.id.zfb_zfze));
	}

	@Test
	public void rechargeSuccessScreen() throws Exception {
		// Zfcg shows the order number held in this static field, so it is set before the screen is
		// built.
		ConstantUtils.appddh1 = "A202401010001";
		Zfcg z = Robolectric.buildActivity(Zfcg.class, new Intent().putExtra("dMoney", "5000")).setup().get();
		assertEquals("50.00", text(z, R.id.zfcg_je));
		assertEquals("A202401010001", text(z, R.id.zfcg_ddh));
	}
}
