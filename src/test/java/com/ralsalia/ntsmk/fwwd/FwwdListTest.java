/*
 * Drives the service-outlet list screen under Robolectric against the test server. The setup opens
 * the list from the main activity's menu and waits for the first page. The tests then page through
 * the list, filter it by type and area, search it, and open one outlet's detail. The activity and
 * the list are fields set before each test and shared by the helpers. rows() and row() read the
 * list's adapter, and pick() chooses an entry from the popup that a filter anchor opens.
 */
package com.ralsalia.ntsmk.fwwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.view.XListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FwwdListTest extends ServerTest {
	private MainActivity main;
	private XListView list;

	/** The menu's 服务网点 entry, as the user taps it. */
	@Before
	public void openList() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.toggle();
		main.findViewById(R.id.ln6).performClick();
		// Runs the main looper's pending work so the screen the click brings up is in place before
		// its list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		list = (XListView) main.findViewById(R.id.fwwd_listview);
		// The first page holds seven outlets.
		until(() -> rows() == 7);
	}

	private int rows() {
		// The adapter count includes the pull-down header at position 0 and the load-more footer,
		// so seven outlets give a count of nine.
		return list.getAdapter().getCount() - 2;
	}

	/** The texts of a row as the list draws it (position 0 is the pull-down header). */
	private String row(int position) {
		return screen(list.getAdapter().getView(position, null, list));
	}

	private void pick(int anchor, int position) throws Exception {
		main.findViewById(anchor).performClick();
		// The choices live in the popup window shown last, so this must follow the anchor click
		// with no other popup in between.
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listsex);
		// The choices can arrive after the popup shows, so the test waits until the wanted
		// position exists. The position is also passed as the item id.
		until(() -> choices.getAdapter().getCount() > position);
		choices.performItemClick(null, position, position);
	}

	@Test
	public void listPagesFiltersAndOpensTheDetailThatDials() throws Exception {
		assertEquals("服务网点", text(main, R.id.topTv));
		assertEquals("市民卡公司崇川服务大厅\n市民卡服务网点\n崇川区工农路486号\n", row(1));
		main.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer click loads a second page of three more outlets.
		until(() -> rows() == 10);
		// Advances the main looper two seconds so delayed work from that load runs before the
		// footer is clicked again, which then finds no more data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// Type choice 3 leaves three outlets and puts the type's name in the anchor's label.
		pick(R.id.R0, 3);
		until(() -> rows() == 3);
		assertEquals("中国银行", text(main, R.id.xltext));
		((EditText) main.findViewById(R.id.search)).setText("港闸");
		main.findViewById(R.id.search_bn).performClick();
		until(() -> rows() == 1);
		assertEquals("中国银行港闸支行\n中国银行\n港闸区城港路168号\n", row(1));

		// Position 1 is the first outlet, after the header.
		list.performItemClick(null, 1, 1);
		FwwdListDetail detail = next(main, FwwdListDetail.class);
		assertEquals("网点详情\n中国银行港闸支行\n服务内容\n市民卡充值\n服务时间\n周一至周五 9:00-17:00\n网点地址\n港闸区城港路168号\n地图 >\n联系电话\n0513-85302000\n",
				screen(detail.getWindow().getDecorView()).replaceFirst("返回\n", ""));
		dials(detail, R.id.fwwd_xq_dhimg, "0513-85302000");
	}

	/** The call button opens the dialer with the number. */
	public static void dials(Activity detail, int button, String number) {
		detail.findViewById(button).performClick();
		// getNextStartedActivity takes the oldest started intent not yet read, so an earlier
		// unread start from this activity would be checked instead of the dial.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + number, dial.getDataString());
	}

	@Test
	public void areaFilterKeepsTheTypeAndAnEmptyResultSaysSo() throws Exception {
		// Type choice 1 leaves four outlets, and area choice 3 then narrows them to the single one
		// in the area the label names.
		pick(R.id.R0, 1);
		until(() -> rows() == 4);
		pick(R.id.R1, 3);
		until(() -> rows() == 1);
		assertEquals("通州区", text(main, R.id.dqtext));
		assertTrue(row(1).startsWith("市民卡公司通州服务网点\n"));

		((EditText) main.findViewById(R.id.search)).setText("中国银行");
		main.findViewById(R.id.search_bn).performClick();
		// A search that matches nothing under both filters shows the not-found toast and leaves no
		// outlet rows, only header and footer.
		toast("查不到相关的信息");
		assertEquals(0, rows());

		// Switching the type back to all outlets keeps the area and the typed search, so a bank
		// outlet in that area comes back.
		pick(R.id.R0, 0);
		until(() -> rows() == 1);
		assertEquals("全部网点", text(main, R.id.xltext));
		assertTrue(row(1).startsWith("中国银行通州支行\n"));
	}
}
