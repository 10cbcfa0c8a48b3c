/*
 * Covers the notice and activity lists and their detail screens: opening them from Home, paging
 * with the list footer, and what an empty channel, an unknown id and a silent server show. rows()
 * leaves out the header and footer, and open() walks from Home through a list to a detail screen.
 * answeredAndWaited lets a screen's request finish and its timers run out before the assertions.
 */
package com.ralsalia.ntsmk.Zxgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.network.NetworkListener;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Content;

public class ZxggTest extends ServerTest {

	/** The list's rows without its header and footer. */
	private static int rows(Activity a) {
		// The adapter also counts the header and footer, so 10 loaded items give a count of 12 and
		// rows() returns 10.
		return ((ListView) a.findViewById(R.id.zxgg_lv)).getAdapter().getCount() - 2;
	}

	/** Opens the list from Home's row, then the row at this position (the header is row 0). */
	private static <T extends Activity> T open(int homeRow, Class<? extends Activity> list, int position,
			Class<T> detail) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(homeRow).performClick();
		Activity l = next(main, list);
		// The first page holds 10 items, which must be loaded before a position can be tapped;
		// since the header is position 0, position 2 is the second item.
		until(() -> rows(l) == 10);
		((ListView) l.findViewById(R.id.zxgg_lv)).performItemClick(null, position, 0);
		T d = next(l, detail);
		until(() -> text(d, R.id.zxgg_xq_title).length() > 0);
		return d;
	}

	/** Waits until the screen's request has answered, then lets 13 s pass (past both timeouts). */
	private static void answeredAndWaited() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A pool with no running task and an empty queue means the request has answered; looper
		// time is advanced only after that, so the timeouts never fire on a request still under
		// way.
		until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
	}

	private static String page(Activity a) {
		return shadowOf(a.<android.webkit.WebView>findViewById(R.id.zxgg_web_content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeNoticeLineOpensTheNoticesAndANotice() throws Exception {
		Zxgg_xq d = open(R.id.home_news, Zxgg.class, 2, Zxgg_xq.class);
		assertEquals("市民卡自助充值机新增十个布放点", text(d, R.id.zxgg_xq_title));
		assertEquals("发布人:市民卡公司", text(d, R.id.zxgg_xq_author));
		assertEquals("2016-01-20", text(d, R.id.zxgg_xq_time));
		assertTrue(page(d).contains("<img  width=\"100%\"src=\"http://www.portal.example/NTSMKAPP/roots/commons/pelletia/upload/map.png\""));
	}

	@Test
	public void homeActivityLineOpensTheActivitiesAndAnUnsignedOne() throws Exception {
		Zxhd_xq d = open(R.id.home_activity, Zxhd.class, 3, Zxhd_xq.class);
		assertEquals("图书馆借书免押金", text(d, R.id.zxgg_xq_title));
		assertEquals("发布人：本站编辑", text(d, R.id.zxgg_xq_author));
		assertTrue(page(d).contains("开通图书馆功能的市民卡借书免押金"));
	}

	@Test
	public void loadMorePagesUntilTheServersTotal() throws Exception {
		Zxgg z = Robolectric.buildActivity(Zxgg.class).setup().get();
		until(() -> rows(z) == 10);
		ListView lv = (ListView) z.findViewById(R.id.zxgg_lv);
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		// The server holds 12 items, so the second page adds only 2.
		until(() -> rows(z) == 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		footer.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows(z));
	}

	@Test
	public void anEmptyChannelKeepsTheNoDataViewWithoutTimeout() throws Exception {
		JSONArray all = backend.area(Content.class).channel("189");
		while (all.length() > 0) {
			// Entries are removed one at a time from the array that channel("189") returned until
			// it is empty, so the screen's request finds no items.
			all.remove(0);
		}
		Zxhd z = Robolectric.buildActivity(Zxhd.class).setup().get();
		answeredAndWaited();
		assertEquals(View.VISIBLE, z.findViewById(R.id.zxgg_without_data).getVisibility());
		assertEquals(View.GONE, z.findViewById(R.id.zxgg_lv).getVisibility());
		// No dialog means no timeout fired after the empty answer.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aReloadAfterTheTimeoutListensForTheNetworkOnce() throws Exception {
		synchronized (backend) { // no reply comes while the test holds the server
			Zxhd_xq d = Robolectric.buildActivity(Zxhd_xq.class, new Intent().putExtra("contentid", "1")).setup().get();
			// Eight seconds without an answer bring up the timeout dialog, whose positive button
			// reloads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			// After the reload the screen must be registered with NetworkListener once, not once
			// per load.
			assertEquals(1, Collections.frequency(NetworkListener.mListeners, d));
		}
	}

	@Test
	public void anUnknownIdShowsNothingWithoutTimeout() throws Exception {
		Intent i = new Intent().putExtra("contentid", "1");
		// contentid 1 names no notice, so the detail screen keeps its title empty and shows its
		// no-data view.
		Zxgg_xq d = Robolectric.buildActivity(Zxgg_xq.class, i).setup().get();
		answeredAndWaited();
		assertEquals("", text(d, R.id.zxgg_xq_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.zxgg_xq_without_data).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
