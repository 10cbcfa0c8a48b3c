/*
 * Presents a card with transaction records in both wallets to the records screen and checks the
 * rows it lists, then how the wallet, amount and time buttons filter and reorder them.
 */
package com.ralsalia.ntsmk.Kyy.nfc;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import card.IsoDepCard;
import card.SmartCard;

@Config(shadows = IsoDepCard.class)
public class JyjlcxNfcTest extends ServerTest {

	/** The rows shown: date, wallet, sign, amount. */
	private static List<String> rows(Jyjlcx_nfc a) {
		ListView lv = (ListView) a.findViewById(R.id.kjlcx_listview);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// screen() gives each text on its own line; trimming and folding every line break and
			// its surrounding spaces into one space yields "date wallet sign amount".
			rows.add(screen(adapter.getView(i, null, lv)).trim().replaceAll("\\s*\n\\s*", " "));
		}
		return rows;
	}

	@Test
	public void listsTheRecordsOfBothWalletsSortedAndFiltered() {
		IsoDepCard.nfc(true);
		KCX_Main kcx = Robolectric.buildActivity(KCX_Main.class).setup().get();
		((ListView) kcx.findViewById(R.id.kcx_lv1)).performItemClick(null, 1, 0);
		Jyjlcx_nfc jyjl = next(kcx, Jyjlcx_nfc.class);
		// Amounts are in cents, so 5000 shows as + 50.00 and 200 as - 2.00; the zero-amount record
		// is the one left out of the list.
		SmartCard card = new SmartCard("3104830400000000011", 8800, "4830400000000011", 2350)
				.record(2, 0x06, 200, "20240301081500").record(2, 0x06, 150, "20240305173000")
				.record(2, 0x02, 5000, "20240310120000").record(1, 0x09, 1200, "20240302093000")
				.record(1, 0x02, 2000, "20240308100000").record(1, 0x00, 0, "20240101000000");

		IsoDepCard.present(jyjl, IsoDepCard.tag(card));
		// newest first; only loads (+) and purchases (-)
		assertEquals(Arrays.asList("2024-03-10 12:00 交通部 + 50.00", "2024-03-08 10:00 住建部 + 20.00",
				"2024-03-05 17:30 交通部 - 1.50", "2024-03-02 09:30 住建部 - 12.00", "2024-03-01 08:15 交通部 - 2.00"), rows(jyjl));
		jyjl.findViewById(R.id.qblx_ret).performClick();
		jyjl.findViewById(R.id.jyje_ret).performClick();
		// One tap on qblx_ret keeps only the 交通部 rows, and jyje_ret puts their two purchases
		// before the load.
		assertEquals(Arrays.asList("2024-03-05 17:30 交通部 - 1.50", "2024-03-01 08:15 交通部 - 2.00",
				"2024-03-10 12:00 交通部 + 50.00"), rows(jyjl));
		jyjl.findViewById(R.id.qblx_ret).performClick();
		jyjl.findViewById(R.id.jysj_ret).performClick();
		// A second qblx_ret tap switches to the 住建部 rows, and jysj_ret lists them oldest first.
		assertEquals(Arrays.asList("2024-03-02 09:30 住建部 - 12.00", "2024-03-08 10:00 住建部 + 20.00"), rows(jyjl));
	}
}
