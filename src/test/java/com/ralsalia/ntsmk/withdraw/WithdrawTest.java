/*
 * Tests the taxi driver's earnings and withdrawal screens, reached from the apps page. earnings
 * logs the driver in and waits until Kyy_wdsy shows a withdrawable amount other than "0". withdraw
 * types an amount, taps the withdraw button and keys the pay password into the latest popup.
 * account reads the driver's account straight from the backend, so the tests can set the server's
 * balance against what the screens show. The tests cover earnings and the bank card, takings over
 * a period, the history online and offline, a withdrawal and its effect, refusals, non-drivers and
 * an ended session.
 */
package com.ralsalia.ntsmk.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.menuFragment.AppsPage;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends AppsPage {

	/** The driver's earnings screen once its balance is shown. */
	private static Kyy_wdsy earnings() throws Exception {
		login("13800000002");
		Kyy_wdsy w = Robolectric.buildActivity(Kyy_wdsy.class).setup().get();
		// The withdrawable amount reads "0" until the balance arrives.
		until(() -> !text(w, R.id.wdsy_wtxje).equals("0"));
		return w;
	}

	/** Types the amount, taps 提现 and keys the pay password into the pad that opens. */
	private static void withdraw(Kyy_tx tx, String amount, String password) {
		((EditText) tx.findViewById(R.id.txje)).setText(amount);
		tx.findViewById(R.id.tx).performClick();
		keyIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), password);
	}

	/** The driver's account as the server has it. */
	private static JSONObject account() throws Exception {
		// The query uses the current session's id card, uuid and ticket. returnJson is a JSON
		// array held in a string, and its first element is the account.
		String reply = backend.call("GetAccountBalance", "001", ConstantUtils.IDCARD, ConstantUtils.UUID, ConstantUtils.TICKET, "01");
		return new JSONArray(new JSONObject(reply).getString("returnJson")).getJSONObject(0);
	}

	@Test
	public void driverEarningsAndBankCard() throws Exception {
		login("13800000002");
		// The screen is reached through the apps page's tab and menu entry, as a user would reach
		// it.
		Kyy_wdsy w = open(R.id.yygl_sjfw, "司机收益查询", Kyy_wdsy.class);
		until(() -> text(w, R.id.wdsy_wtxje).equals("356.80"));
		// The account starts at 356.80 withdrawable and 350.50 already withdrawn. Withdrawing 100
		// later gives 256.80 and 450.50.
		assertEquals("350.50", text(w, R.id.wdsy_ytxje));
		assertEquals("6222**********67890", text(w, R.id.sy_yhkh));
	}

	@Test
	public void taxiTakingsOfAPeriod() throws Exception {
		Kyy_wdsy w = earnings();
		w.findViewById(R.id.wdsy_srls).performClick();
		Czc_Sycx_sj_sy sy = next(w, Czc_Sycx_sj_sy.class);
		// The month is passed 1-based, and pick subtracts 1 for the picker.
		pick(sy.findViewById(R.id.czcsy_qsrq), 2026, 3, 1);
		sy.findViewById(R.id.czcsy_cxbn).performClick();
		until(() -> sy.findViewById(R.id.sycx_listview).getVisibility() == View.VISIBLE);
		// The picked period holds 3 orders, 79.50 in total.
		assertEquals("3 笔", text(sy, R.id.sycx_sum_dds));
		assertEquals("79.50", text(sy, R.id.sycx_sum_je));
		Intent intent = new Intent(sy, Czc_Sycx_sj_syjl.class).putExtra("qsrq", "2026-03-01").putExtra("jzrq", "2026-03-01");
		// This screen is built directly with the same day as start and end, and it totals 38.50.
		Czc_Sycx_sj_syjl syjl = Robolectric.buildActivity(Czc_Sycx_sj_syjl.class, intent).setup().get();
		until(() -> text(syjl, R.id.sy_allmoney).length() > 0 && syjl.findViewById(R.id.sycx_listview).isShown());
		assertEquals("38.50", text(syjl, R.id.sy_allmoney));
		assertTrue(screen(syjl.findViewById(R.id.sycx_listview)).contains("23.50"));
	}

	@Test
	public void withdrawalHistory() throws Exception {
		Kyy_wdsy w = earnings();
		w.findViewById(R.id.wdsy_txls).performClick();
		Kyy_txjl txjl = next(w, Kyy_txjl.class);
		until(() -> screen(txjl.findViewById(R.id.txjl_listview)).contains("2026-02-10 09:30:00\n200.00"));
	}

	@Test
	public void aHistoryOpenedOfflineLoadsWhenPulledForMore() throws Exception {
		Kyy_wdsy w = earnings();
		w.findViewById(R.id.wdsy_txls).performClick();
		Kyy_txjl txjl;
		// The history opens while the network state is false. The flag is restored in finally, so
		// later code sees the network up even if next fails.
		NTSMKApplication.mNetWorkState = false;
		try {
			txjl = next(w, Kyy_txjl.class);
		} finally {
			NTSMKApplication.mNetWorkState = true;
		}
		// onLoadMore is called directly, and with the network back the history entry appears.
		txjl.onLoadMore();
		until(() -> screen(txjl.findViewById(R.id.txjl_listview)).contains("2026-02-10 09:30:00\n200.00"));
	}

	@Test
	public void withdrawalLowersTheBalanceAndIsInTheHistory() throws Exception {
		Kyy_wdsy w = earnings();
		w.findViewById(R.id.wdsy_wtxre).performClick();
		Kyy_tx tx = next(w, Kyy_tx.class);
		// The hint shows the withdrawable amount.
		assertEquals("可提金额356.80元", ((EditText) tx.findViewById(R.id.txje)).getHint().toString());
		withdraw(tx, "100", "123456");
		// The success screen starts only after the server replies, so the test waits for a started
		// activity.
		until(() -> shadowOf(tx).peekNextStartedActivity() != null);
		Kyy_txcg cg = next(tx, Kyy_txcg.class);
		assertEquals("100.00", text(cg, R.id.txcg_txje));
		// The server's balance falls by the amount withdrawn: 356.80 - 100 = 256.80.
		assertEquals("256.80", account().getString("ye"));
		cg.findViewById(R.id.wc).performClick();
		Kyy_wdsy again = next(cg, Kyy_wdsy.class);
		until(() -> text(again, R.id.wdsy_wtxje).equals("256.80"));
		assertEquals("450.50", text(again, R.id.wdsy_ytxje));
		again.findViewById(R.id.wdsy_txls).performClick();
		Kyy_txjl txjl = next(again, Kyy_txjl.class);
		until(() -> screen(txjl.findViewById(R.id.txjl_listview)).contains("\n100.00"));
	}

	@Test
	public void tooMuchOrAWrongPayPasswordIsRefused() throws Exception {
		Kyy_wdsy w = earnings();
		w.findViewById(R.id.wdsy_wtxre).performClick();
		Kyy_tx tx = next(w, Kyy_tx.class);
		((EditText) tx.findViewById(R.id.txje)).setText("400");
		tx.findViewById(R.id.tx).performClick();
		assertEquals("提现金额不能大于可提金额", ShadowToast.getTextOfLatestToast());
		withdraw(tx, "100", "654321");
		// A wrong pay password brings a toast, and the server balance stays at 356.8.
		toast("支付密码错误，请重新输入");
		assertEquals("356.8", account().getString("ye"));
	}

	@Test
	public void onlyATaxiDriverGetsIn() throws Exception {
		login("13800000003");
		// tap returns the main screen. For a user who is not a taxi driver no activity is started,
		// and a toast says so.
		assertNull(shadowOf(tap(R.id.yygl_sjfw, "司机收益查询")).getNextStartedActivity());
		assertEquals("您不是出租车司机，不支持该功能的使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEndedSessionAsksToLogInAgain() throws Exception {
		login("13800000002");
		// After the stored ticket is replaced, the earnings screen shows a dialog whose positive
		// button asks the user to log in again.
		ConstantUtils.TICKET = "an older ticket";
		Robolectric.buildActivity(Kyy_wdsy.class).setup();
		until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
	}
}
