/*
 * Checks the account screen Nzfcx: its balance, whether its withdraw entry shows, and the web
 * pages its entries load. nzfcx logs a user in, opens Nzfcx from the main screen's balance entry
 * and waits until both screens show the same balance. page reads the last URL loaded into a
 * screen's webView through Robolectric's shadow. The tests compare those URLs, whole, with PAGES
 * plus the query each entry builds from the user's data.
 */
package com.ralsalia.ntsmk.grzx.activity.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.grzx.activity.Zhxq;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.junit.Test;

import backend.Users;

public class NzfcxTest extends PersonalTest {
	/**
	 * The prefix shared by every page URL the tests expect.
	 */
	private static final String PAGES = "http://www.citycard.example/CVICSECMS//nantong/weilai/";

	private static Nzfcx nzfcx(String user) throws Exception {
		login(user);
		MainActivity main = grzx();
		Nzfcx n = open(main, R.id.grzx_zxzhye, Nzfcx.class);
		// The balance is filled in after the screen opens, so the test waits for it to match the
		// main screen's own figure before it asserts anything.
		until(() -> text(n, R.id.zxzhye).equals(text(main, R.id.grzx_zxzhye1)));
		return n;
	}

	private static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void balanceAndDetails() throws Exception {
		Nzfcx n = nzfcx("13800000001");
		assertEquals("500.00", text(n, R.id.zxzhye));
		// For this user the withdraw entry is hidden.
		assertEquals(View.GONE, n.findViewById(R.id.xxxg_ret1).getVisibility());
		Zhxq z = open(n, R.id.grzx_ckmx, Zhxq.class);
		assertEquals(PAGES + "tradingrecord.html?zh=320602198001011235&jylx=&order=&startdate=&enddate=", page(z));
	}

	@Test
	public void withdrawItsNotesAndProgress() throws Exception {
		// Setting this user's txbz to "1" on the backend grants the withdrawal right. Without it,
		// the same user only gets the toast checked in noWithdrawalWithoutTheRight.
		backend.area(Users.class).user("13800000003").put("txbz", "1");
		Nzfcx n = nzfcx("13800000003");
		Nzf_tx tx = open(n, R.id.xxxg_ret1, Nzf_tx.class);
		assertEquals(PAGES + "txian.html?idcard=320602198208083455&uuid=U1002&ticket=" + ConstantUtils.TICKET, page(tx));
		assertEquals(PAGES + "txxz.html", page(open(tx, R.id.txxz, Txxz.class)));
		assertEquals(PAGES + "jdcxlb.html?idcard=320602198208083455", page(open(n, R.id.xxxg_ret2, Nzf_txjd.class)));
	}

	@Test
	public void noWithdrawalWithoutTheRight() throws Exception {
		Nzfcx n = nzfcx("13800000003");
		click(n, R.id.xxxg_ret1);
		// The toast says the user has no withdrawal permission.
		toast("您没有提现权限");
	}
}
