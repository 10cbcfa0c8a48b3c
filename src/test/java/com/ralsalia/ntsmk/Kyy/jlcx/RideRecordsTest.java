/*
 * Tests the bus and taxi ride-record screens against the stub server, reusing the card, holder and
 * list helpers of CardQueryTest. Logged out, the bus screen takes a card and ID number and pages
 * its records. Logged in, the taxi screen fills the card field from the user's bound cards and
 * offers the others in a popup. Row texts hold dates relative to today, so expected strings are
 * computed with LocalDate.now().
 */
package com.ralsalia.ntsmk.Kyy.jlcx;

import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.CARD;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.HOLDER;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.more;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.row;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsalia.ntsmk.NTSMKApplication;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.menuFragment.AppsPage;

import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RideRecordsTest extends ServerTest {

	/** Types the card and ID numbers (logged out), taps 查询 and waits for the toast or the rows. */
	static void query(Kyy_Ggjt g, String card, String id, String toast) throws Exception {
		((EditText) g.findViewById(R.id.bus_smkkh)).setText(card);
		((EditText) g.findViewById(R.id.bus_pwd)).setText(id);
		g.findViewById(R.id.bus_cxbn).performClick();
		toast(toast);
	}

	@Test
	public void loggedOutBusRidesPageByPage() throws Exception {
		Kyy_Ggjt g = AppsPage.open(R.id.yygl_jtcx, "公交乘车记录", Kyy_Ggjt.class);
		final ListView list = (ListView) g.findViewById(R.id.busjyjl_listview);
		((EditText) g.findViewById(R.id.bus_smkkh)).setText(CARD);
		((EditText) g.findViewById(R.id.bus_pwd)).setText(HOLDER);
		g.findViewById(R.id.bus_cxbn).performClick();
		// The first page holds 10 rows, and more then adds the 3 left, newest first.
		until(() -> rows(list) == 10);
		assertEquals(LocalDate.now().minusDays(1) + " 07:10:00\n1.00\n", row(list, 0));
		more(list);
		until(() -> rows(list) == 13);
		assertEquals(LocalDate.now().minusDays(40) + " 08:05:00\n2.00\n", row(list, 12));
	}

	@Test
	public void busRidesRefuseAnEmptyIdAnUnknownCardAndAnotherHoldersId() throws Exception {
		Kyy_Ggjt g = AppsPage.open(R.id.yygl_jtcx, "公交乘车记录", Kyy_Ggjt.class);
		query(g, CARD, "", "证件号码不能为空");
		// Each refusal is a toast: an empty ID number, a card the server does not know, and an ID
		// that belongs to another holder.
		query(g, "3104830499999999999", HOLDER, "您输入的卡号不存在");
		query(g, CARD, "320602197505052343", "证件号码不正确");
	}

	@Test
	public void loggedInTaxiRidesOfAPickedCard() throws Exception {
		login("13800000001");
		kyy_Czc_ptsm t = AppsPage.open(R.id.yygl_jtcx, "出租车乘车记录", kyy_Czc_ptsm.class);
		// The card field is filled once the bound cards load, so wait until it shows the test card
		// before tapping it.
		until(() -> text(t, R.id.czc_ptsm_smkkh1).equals(CARD));
		t.findViewById(R.id.czc_ptsm_smkkh1).performClick();
		// Tapping the field opens a popup window whose list offers the 2 bound cards.
		ListView cards = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listsex);
		assertEquals(2, cards.getCount());
		shadowOf(cards).performItemClick(0);
		t.findViewById(R.id.czc_ptsm_cxbn).performClick();
		final ListView list = (ListView) t.findViewById(R.id.czc_ptsm_listview);
		until(() -> rows(list) == 3);
		assertEquals(LocalDate.now().minusDays(2) + " 18:20:12\n15.50\n", row(list, 0));
	}

	@Test
	public void aTaxiPageCancelledOfflineIsAskedForAgain() throws Exception {
		login("13800000001");
		kyy_Czc_ptsm t = AppsPage.open(R.id.yygl_jtcx, "出租车乘车记录", kyy_Czc_ptsm.class);
		until(() -> text(t, R.id.czc_ptsm_smkkh1).equals(CARD));
		t.findViewById(R.id.czc_ptsm_smkkh1).performClick();
		// The second card is picked here, because its records run past one page.
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listsex)).performItemClick(1);
		t.findViewById(R.id.czc_ptsm_cxbn).performClick();
		final ListView list = (ListView) t.findViewById(R.id.czc_ptsm_listview);
		until(() -> rows(list) == 10);
		synchronized (backend) { // page 2 is asked for, and the network drops before it comes
			more(list);
			t.onNetChange(false);
		}
		// Puts back the network flag the app reads, then lets any cancelled AsyncTask finish so
		// the next request starts afresh.
		NTSMKApplication.mNetWorkState = true;
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		until(() -> pool.getActiveCount() == 0);
		// Asking again loads page 2, which adds 1 row to the 10; the cancelled attempt added none.
		more(list);
		until(() -> rows(list) == 11);
	}

	@Test
	public void taxiRidesAskToLogInAgainWhenLoggedInElsewhere() throws Exception {
		login("13800000001");
		kyy_Czc_ptsm t = AppsPage.open(R.id.yygl_jtcx, "出租车乘车记录", kyy_Czc_ptsm.class);
		until(() -> text(t, R.id.czc_ptsm_smkkh1).equals(CARD));
		// Logging the same user in again through the backend issues a new ticket, so the one this
		// session holds stops passing.
		backend.call("loginapp", "13800000001", new MD5two().MD5(PASSWORD), "01", "", "2");
		t.findViewById(R.id.czc_ptsm_cxbn).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		// The dialog's text is read through its decor view, and it asks the user to log in again.
		assertTrue(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请重新登录"));
	}
}
