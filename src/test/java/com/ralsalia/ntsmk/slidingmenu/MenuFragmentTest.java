/*
 * Exercises MainActivity's sliding left menu when logged out, when logged in, and after the same
 * account has logged in again elsewhere. menu opens the menu with the title bar's button, taps an
 * entry and idles the main looper so the switch takes effect. answer taps whichever of the latest
 * dialog's two buttons carries the given label. When logged out, entries that need a login show a
 * prompt, and answering "是" starts the login screen. When logged in, the same entries show the
 * personal centre, load the message page or start other screens.
 */
package com.ralsalia.ntsmk.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.dl.DlActivity;
import com.ralsalia.ntsmk.futurelife.FutureLifeMainActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MenuFragmentTest extends ServerTest {

	/** Opens the left menu with the title bar's button and taps an entry. */
	private static void menu(MainActivity main, int entry) {
		main.findViewById(R.id.topButton).performClick();
		main.findViewById(entry).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * answer asserts that the dialog is showing, then matches buttons by label rather than by id.
	 * A label found on neither button clicks nothing.
	 */
	private static void answer(String button) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		for (int id : new int[] { R.id.positiveButton, R.id.negativeButton }) {
			if (((TextView) dlg.findViewById(id)).getText().toString().equals(button)) {
				dlg.findViewById(id).performClick();
			}
		}
	}

	@Test
	public void loggedOutTheAppManagementMenuOpensAndLoginEntriesAskToLogIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ln3 opens app management. Its yygl_jtcx entry shows a popup list of three entries.
		menu(main, R.id.ln3);
		assertEquals("应用管理", text(main, R.id.topTv));
		main.findViewById(R.id.yygl_jtcx).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listsex1);
		assertEquals("公交乘车记录", list.getItemAtPosition(0));
		assertEquals(3, list.getCount());

		menu(main, R.id.ln4);
		// "是" (yes) answers the login prompt, which then starts DlActivity.
		answer("是");
		assertEquals(DlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu(main, R.id.ln5);
		// Logged out, ln5 asks whether to log in now instead of opening its screen.
		assertEquals("您未登录，是否现在去登录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText());
	}

	@Test
	public void loggedInTheMenuOpensPersonalCentreMessagesAndShop() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView unread = (TextView) main.findViewById(R.id.redlarge);
		// The unread badge becomes visible once the message count arrives, and it reads 2 for this
		// user.
		until(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("2", unread.getText().toString());

		menu(main, R.id.ln2);
		assertEquals("个人中心", text(main, R.id.topTv));
		assertEquals("张明", text(main, R.id.grzx_yhnc));
		menu(main, R.id.ln4);
		WebView web = (WebView) main.findViewById(R.id.xxzx_webview);
		// The message page's URL carries the logged-in user's id card number as zjhm.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("zjhm=320602198001011235"));
		menu(main, R.id.ln5);
		assertEquals(FutureLifeMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu(main, R.id.ln1);
		// ln1 returns to the home page, whose title text is empty.
		assertEquals("", text(main, R.id.topTv));
	}

	@Test
	public void aLoginElsewhereEndsThisOne() throws Exception {
		login("13800000001");
		// The second login replaces the server's ticket. Restoring the first ticket leaves this
		// app holding an outdated one.
		String myTicket = ConstantUtils.TICKET;
		login("13800000001");
		ConstantUtils.TICKET = myTicket;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The outdated ticket is found after start, which shows a dialog.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Even "取消" (cancel) ends the session. The login flag is cleared, IDCARD is emptied and
		// MainActivity is started again.
		answer("取消");
		assertFalse(ConstantUtils.Islogin_flag);
		assertEquals("", ConstantUtils.IDCARD);
		next(main, MainActivity.class);
	}
}
