/*
 * Covers the library application: querying loans with the library password, and opening the
 * library function on a bound card, including the rule of age 16 that the server applies to the
 * card holder and the app applies to the user. opening() brings the open screen to where a row can
 * be tapped, openRow taps one, and minor() builds an ID number of someone who is 15 on the day of
 * the run.
 */
package com.ralsalia.ntsmk.Kyy.kttsg;

import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.CARD;
import static com.ralsalia.ntsmk.Kyy.kcx.activity.CardQueryTest.HOLDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.busrecord.Kyy_TsgJy;
import com.ralsalia.ntsmk.grzx.PersonalTest;
import com.ralsalia.ntsmk.menuFragment.AppsPage;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Cards;
import backend.Users;

public class LibraryTest extends PersonalTest {
	private static final String CARD2 = "3104830400000000029", MINOR_CARD = "3104830400000000045";

	/** 图书馆应用 -> 开通: the user's bound cards, the ID start date, mobile and SMS code filled in. */
	private static Kyy_Tsgkt_Main opening(int cards) throws Exception {
		Kyy_Tsgkt_Main m = open(AppsPage.open(R.id.yygl_shfw, "图书馆应用", Kyy_Tsg.class), R.id.kyy_tsg_kt, Kyy_Tsgkt_Main.class);
		ListView list = (ListView) m.findViewById(R.id.kyy_kttsg_listview);
		// The bound cards come from the server; the expected count must match what was bound, for
		// example 3 once MINOR_CARD is added for the seeded user.
		until(() -> list.getCount() == cards);
		click(m, R.id.zjqstime);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 0 here is January.
		picker.updateDate(2020, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sms(m, R.id.getyzm, R.id.yzm, text(m, R.id.sjhm));
		return m;
	}

	/** Taps the open link (点击开通) of a row. */
	private static void openRow(Kyy_Tsgkt_Main m, int row) {
		ListView list = (ListView) m.findViewById(R.id.kyy_kttsg_listview);
		list.getAdapter().getView(row, null, list).findViewById(R.id.tsgkt_jy).performClick();
	}

	/** An ID number of someone 15 years old today. */
	private static String minor() {
		// BASIC_ISO_DATE gives eight digits for year, month and day, so the number has 6 + 8 + 4 =
		// 18 characters with a birth date exactly 15 years back.
		return "320602" + LocalDate.now().minusYears(15).format(DateTimeFormatter.BASIC_ISO_DATE) + "0012";
	}

	@Test
	public void loansAndReaderWithTheLibraryPassword() throws Exception {
		login("13800000001");
		Kyy_TsgJy j = open(AppsPage.open(R.id.yygl_shfw, "图书馆应用", Kyy_Tsg.class), R.id.kyy_tsg_cx, Kyy_TsgJy.class);
		until(() -> text(j, R.id.library_smkkh2).equals(CARD));
		click(j, R.id.library_cxbn);
		toast("图书馆密码不能为空");
		type(j, R.id.library_tsgmm, "123456");
		click(j, R.id.library_cxbn);
		// A wrong password keeps the reader's details hidden; 888888 below is the one this card
		// accepts.
		toast("图书馆密码错误，请重新输入");
		assertEquals(View.GONE, j.findViewById(R.id.library_dzxq).getVisibility());

		type(j, R.id.library_tsgmm, "888888");
		click(j, R.id.library_cxbn);
		until(() -> text(j, R.id.library_dzxm).equals("张明"));
		assertEquals("1.50 2 1", text(j, R.id.library_qkje) + " " + text(j, R.id.library_dqjszcs) + " " + text(j, R.id.library_yycs));
		ListView books = (ListView) j.findViewById(R.id.library_xlistview);
		assertEquals("城市简史\n2026-11-20\n2026-12-20\n是\n39.00\n0\n", screen(books.getAdapter().getView(0, null, books)));
		assertEquals("骑行地图\n2026-10-28\n2026-11-28\n否\n25.50\n19\n", screen(books.getAdapter().getView(1, null, books)));
	}

	@Test
	public void opensTheLibraryFunctionOfACard() throws Exception {
		login("13800000001");
		Kyy_Tsgkt_Main m = opening(2);
		ListView list = (ListView) m.findViewById(R.id.kyy_kttsg_listview);
		assertEquals(CARD + "\n已开通\n", screen(list.getAdapter().getView(0, null, list)));
		assertEquals(CARD2 + "\n点击开通\n", screen(list.getAdapter().getView(1, null, list)));
		openRow(m, 1);
		until(() -> dialog().contains("是否开通图书馆"));
		yes();
		until(() -> shadowOf(m).peekNextStartedActivity() != null);
		Kyy_Tsgktcg cg = next(m, Kyy_Tsgktcg.class);
		assertEquals("图书馆虚拟账号：TS00000000029", text(cg, R.id.xnzh));
		// The backend's borrowInfo for CARD2 now names the holder, which shows the reader was
		// created on the server and not only shown in the app.
		assertEquals("张明", new JSONObject(backend.call("borrowInfo", CARD2, "011235"))
				.getJSONObject("ReaderInfo").getString("RName"));
	}

	@Test
	public void holdersUnder16AreRefused() throws Exception {
		// an adult's bound card whose holder is 15: the server refuses
		backend.area(Cards.class).card(MINOR_CARD).put("zjhm", minor());
		backend.area(Cards.class).bind(HOLDER, MINOR_CARD, true);
		login("13800000001");
		Kyy_Tsgkt_Main m = opening(3);
		openRow(m, 2);
		yes();
		toast("持卡人未满16周岁，不能开通图书馆功能");
		// The server's refusal both toasts and starts Kyy_Tsgktsb, which next() asserts.
		next(m, Kyy_Tsgktsb.class);

		// a user of 15: the app refuses
		backend.area(Users.class).user("13800000004").put("sfzh", minor()).put("wsbz", "1");
		backend.area(Cards.class).bind(minor(), MINOR_CARD, true);
		login("13800000004");
		Kyy_Tsgkt_Main m2 = opening(1);
		openRow(m2, 0);
		toast("开通图书馆需满16周岁");
		// In this case the refusal comes before any screen is started.
		assertNull(shadowOf(m2).getNextStartedActivity());
	}
}
