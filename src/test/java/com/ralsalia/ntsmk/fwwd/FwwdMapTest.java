/*
 * Checks the outlet map screen, reached the way a user reaches it: an outlet detail is built from
 * intent extras and its address row clicked. The helpers read the map's on-screen markers, either
 * listed as title@lat,lng lines or looked up by title, so outlet and route markers can be compared
 * as text. One test follows the located path through routing, place suggestions, category tabs and
 * a marker's info window. The other runs with the location property set and cleared around it, and
 * checks the failure toasts.
 */
package com.ralsalia.ntsmk.fwwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FwwdMapTest extends ServerTest {

	/** The map as the outlet detail opens it from the address row. */
	private static FwwdMap openMap() {
		// Carries the fields the detail screen shows plus the outlet's coordinate, which the map
		// then uses as the route's end point.
		Intent intent = new Intent().putExtra("title", "市民卡公司崇川服务大厅").putExtra("fwnr", "办卡、挂失").putExtra("fwsj", "9:00-17:00")
				.putExtra("addressa", "崇川区工农路486号").putExtra("tel", "0513-85101234").putExtra("wdlx", "1")
				.putExtra("coordinate", new LatLonPoint(31.979, 120.896));
		FwwdListDetail detail = Robolectric.buildActivity(FwwdListDetail.class, intent).setup().get();
		detail.findViewById(R.id.fwwd_xq_xxdz).performClick();
		return next(detail, FwwdMap.class);
	}

	private static AMap map(View screen) {
		return ((MapView) screen.findViewById(R.id.fwwd_map)).getMap();
	}

	/** The markers shown, "title@lat,lng" each. */
	private static String markers(AMap map) {
		StringBuilder sb = new StringBuilder();
		for (Marker m : map.getMapScreenMarkers()) {
			sb.append(m.getTitle()).append('@').append(m.getPosition().latitude).append(',').append(m.getPosition().longitude).append('\n');
		}
		return sb.toString();
	}

	private static Marker marker(AMap map, String title) {
		for (Marker m : map.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		// Fails the test with the missing title in the message, rather than returning null.
		throw new AssertionError(title);
	}

	@Test
	public void mapMarksOutletsRoutesFromMyLocationSuggestsPlacesAndOpensTheDetail() throws Exception {
		FwwdMap map = openMap();
		AMap aMap = map(map.getWindow().getDecorView());
		// Twelve markers: the ten outlets of the test without a fix, plus the route's start and
		// end.
		until(() -> aMap.getMapScreenMarkers().size() == 12);
		// the first fix routes from my location to the outlet
		assertEquals("我的位置", text(map, R.id.autotextview_roadsearch_start));
		assertEquals("市民卡公司崇川服务大厅", text(map, R.id.autotextview_roadsearch_goals));
		String shown = markers(aMap);
		assertTrue(shown.contains("中国银行港闸支行@32.05,120.839\n"));
		// The start marker sits at the location fix and the end marker at the coordinate passed in
		// the intent.
		assertTrue(shown.contains("起点@31.9802,120.8943\n终点@31.979,120.896\n"));

		// POI suggestions for the start, then a walk route from the chosen place
		((TextView) map.findViewById(R.id.autotextview_roadsearch_start)).setText("港闸");
		// Runs the text-change work so the suggestion panel and its list are filled before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_InputTextTip).getVisibility());
		ListView poi = (ListView) map.findViewById(R.id.ListView_nav_search_list_poi);
		assertEquals("起点：", text(map, R.id.start_or_end));
		// Three suggestions for the typed text. The third is the outlet, shown with its name and
		// address.
		assertEquals(3, poi.getAdapter().getCount());
		assertEquals("中国银行港闸支行\n网点地址:港闸区城港路168号\n", screen(poi.getAdapter().getView(2, null, poi)));
		poi.performItemClick(null, 2, 2);
		assertEquals("中国银行港闸支行", text(map, R.id.autotextview_roadsearch_start));
		map.findViewById(R.id.roadsearch_walk).performClick();
		map.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the walk search, the start marker moves to the chosen outlet's coordinate while
		// the end stays where it was.
		assertTrue(markers(aMap).contains("起点@32.05,120.839\n终点@31.979,120.896\n"));

		// the category tabs show one kind of outlet
		map.findViewById(R.id.Re2).performClick();
		// Route markers are stripped so only the tab's outlets, all bank branches here, are
		// compared.
		assertEquals("中国银行南通分行营业部@32.016,120.87\n中国银行港闸支行@32.05,120.839\n中国银行通州支行@32.07,121.08\n",
				markers(aMap).replaceAll("(起点|终点)@.*\n", ""));

		// The marker is clicked first so its info window shows. Clicking that window opens the
		// outlet's detail and finishes the map.
		aMap.clickMarker(marker(aMap, "中国银行通州支行"));
		aMap.clickInfoWindow(marker(aMap, "中国银行通州支行"));
		FwwdListDetail detail = next(map, FwwdListDetail.class);
		assertEquals("中国银行通州支行", text(detail, R.id.fwwd_xq_wdname));
		assertEquals("通州区世纪大道88号", text(detail, R.id.fwwd_xq_wddz));
		assertTrue(map.isFinishing());
	}

	@Test
	public void withoutAFixTheRouteWantsAStartAndTheMapSaysLocatingFailed() throws Exception {
		System.setProperty("amap.location", "");
		try {
			FwwdMap map = openMap();
			AMap aMap = map(map.getWindow().getDecorView());
			// Ten markers and no route markers, since there is no fix to route from.
			until(() -> aMap.getMapScreenMarkers().size() == 10);
			// Advances the main looper twelve seconds so the delayed locating-failed toast has
			// been shown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
			assertEquals("定位失败，请检查网络！", ShadowToast.getTextOfLatestToast());
			// With the start field still empty, the route search asks for a start instead of
			// searching.
			map.findViewById(R.id.imagebtn_roadsearch_search).performClick();
			assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
		} finally {
			// Cleared in finally so the property cannot reach later tests even when an assertion
			// fails.
			System.clearProperty("amap.location");
		}
	}
}
