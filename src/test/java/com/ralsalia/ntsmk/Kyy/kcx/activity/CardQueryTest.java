/*
 * Tests the card-query path and also hosts the test card and list helpers that the ride and
 * balance tests import. Logged out, the user types card and ID number, reaches the card screen and
 * then its purchase records. Logged in, the bound-card list takes the place of the form. Record
 * lists wrap their adapter with a header and a "more" footer, so rows, row and more convert
 * between record positions and list positions.
 */
package com.ralsalia.ntsmk.Kyy.kcx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.MD5two;
import com.ralsalia.ntsmk.menuFragment.AppsPage;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CardQueryTest extends ServerTest {
	/**
	 * A card the stub server knows and the ID number of its holder, shared across several test
	 * classes.
	 */
	public static final String CARD = "3104830400000000011", HOLDER = "320602198001011235";

	/** The rows a record list holds (without its header and footer). */
	public static int rows(ListView list) {
		// The list wraps its adapter in a HeaderViewListAdapter, and only the wrapped adapter
		// counts records alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts of one row of a record list, the first being 0. */
	public static String row(ListView list, int i) {
		// List position 0 is the header, so record i sits at position i + 1; for example, record 0
		// is rendered from position 1.
		return screen(list.getAdapter().getView(i + 1, null, list));
	}

	/** Taps the list's "more" footer, once the last load has stopped (2 s). */
	public static void more(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The footer is the list's last position.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
	}

	@Test
	public void loggedOutQueryShowsTheCardsPurchasesPageByPage() throws Exception {
		final khcx k = AppsPage.open(R.id.yygl_kyy, "卡查询", khcx.class);
		((EditText) k.findViewById(R.id.cx_kh)).setText(CARD);
		((EditText) k.findViewById(R.id.cx_sfzh)).setText(HOLDER);
		k.findViewById(R.id.cx_bn).performClick();
		// Kcx starts asynchronously after the tap, so wait for the start before taking it with
		// next.
		until(() -> shadowOf(k).peekNextStartedActivity() != null);
		Kcx kcx = next(k, Kcx.class);
		shadowOf((ListView) kcx.findViewById(R.id.kcx_lv)).performItemClick(0);
		Jyjlcx_wnfc j = next(kcx, Jyjlcx_wnfc.class);
		j.findViewById(R.id.jyjl_cxbn).performClick();
		final ListView list = (ListView) j.findViewById(R.id.kjlcx_listview);
		until(() -> list.getVisibility() == View.VISIBLE);
		// The first page has 8 records and more adds 7 for 15, while a third tap finds nothing and
		// only shows a toast.
		assertEquals(8, rows(list));
		assertEquals(LocalDate.now().minusDays(1) + " 07:10:00\n消费\n1.00\n消费城市\n南通\n", row(list, 0));
		more(list);
		until(() -> rows(list) == 15);
		more(list);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggedInQueryOfABoundCardThenReloginWhenLoggedInElsewhere() throws Exception {
		login("13800000001");
		final Xzsmk x = AppsPage.open(R.id.yygl_kyy, "卡查询", Xzsmk.class);
		final ListView cards = (ListView) x.findViewById(R.id.xzsmk_lv);
		until(() -> cards.getCount() == 2);
		// The bound-card row shows just the card number.
		assertEquals(CARD + "\n", screen(cards.getAdapter().getView(0, null, cards)));
		shadowOf(cards).performItemClick(0);
		Kcx kcx = next(x, Kcx.class);
		shadowOf((ListView) kcx.findViewById(R.id.kcx_lv)).performItemClick(0);
		Jyjlcx_wnfc j = next(kcx, Jyjlcx_wnfc.class);
		// This radio button changes the query, which then returns 2 records, the newest a top-up 6
		// days ago.
		j.findViewById(R.id.kcx_jyjl_rbn1).performClick();
		j.findViewById(R.id.jyjl_cxbn).performClick();
		final ListView list = (ListView) j.findViewById(R.id.kjlcx_listview);
		until(() -> rows(list) == 2);
		assertEquals(LocalDate.now().minusDays(6) + " 12:30:45\n充值\n50.00\n充值商户\n人民路服务网点\n", row(list, 0));

		// the same user logs in on another phone: this session's ticket is no longer valid
		backend.call("loginapp", "13800000001", new MD5two().MD5(PASSWORD), "01", "", "2");
		j.findViewById(R.id.jyjl_cxbn).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		assertTrue(screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请重新登录"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(DlActivity.class.getName(), shadowOf(j).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ConstantUtils.Islogin_flag);
	}
}
