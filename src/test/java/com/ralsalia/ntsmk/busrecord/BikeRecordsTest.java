/*
 * Checks the bike records screen reached from the bike app. A logged-in user's bound card is
 * filled in and its borrow and return rows load page by page. A card typed in with its holder
 * password but without bike data gets a toast. A user with no bound card is offered the binding
 * screen. The card, password and row helpers come from CardQueryTest.
 */
package com.ralsalia.ntsmk.busrecord;

import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.CARD;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.HOLDER;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.more;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.row;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.bike.write.Kyy_zxc;
import com.ralsalia.ntsmk.grzx.activity.Bdsmk;
import com.ralsalia.ntsmk.menuFragment.AppsPage;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BikeRecordsTest extends ServerTest {

	/**
	 * Opens the records screen the way a user does, through the apps page and the query button on
	 * the bike screen.
	 */
	static KYY_GgzxcMain open() {
		Kyy_zxc z = AppsPage.open(R.id.yygl_jtcx, "自行车应用", Kyy_zxc.class);
		z.findViewById(R.id.kyy_zxc_cx).performClick();
		return next(z, KYY_GgzxcMain.class);
	}

	@Test
	public void loggedInBorrowsAndReturnsPageByPage() throws Exception {
		login("13800000001");
		KYY_GgzxcMain b = open();
		// When logged in, the card number field is filled from the user's bound card, and the
		// query is clicked only once it shows CARD.
		until(() -> text(b, R.id.bike_smkkh1).equals(CARD));
		b.findViewById(R.id.bike_cxbn).performClick();
		final ListView list = (ListView) b.findViewById(R.id.bikejyjl_listview);
		// Eight rows make the first page, and more(list) brings the count to ten. The rows three
		// days back are a return charged 1.00 and a borrow with "-" in place of an amount.
		until(() -> rows(list) == 8);
		String day = LocalDate.now().minusDays(3).toString();
		assertEquals(day + " 08:41:00\n还\n1.00\n元\n", row(list, 2));
		assertEquals(day + " 08:11:00\n借\n-\n", row(list, 3));
		more(list);
		until(() -> rows(list) == 10);
	}

	@Test
	public void aCardWithoutBikeRecordsHasNone() throws Exception {
		// Without a login, the card number and the holder password are typed in by hand.
		KYY_GgzxcMain b = open();
		((EditText) b.findViewById(R.id.bike_smkkh)).setText("3104830400000000029");
		((EditText) b.findViewById(R.id.bike_pwd)).setText(HOLDER);
		b.findViewById(R.id.bike_cxbn).performClick();
		toast("无自行车数据");
	}

	@Test
	public void aUserWithoutBoundCardsIsOfferedToBindOne() throws Exception {
		login("13800000003");
		KYY_GgzxcMain b = Robolectric.buildActivity(KYY_GgzxcMain.class).setup().get();
		// The wait is on the dialog's message view as well as the dialog, so its text can be read
		// right after.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		assertEquals("您未绑卡，是否现在去绑卡？", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(Bdsmk.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}
}
