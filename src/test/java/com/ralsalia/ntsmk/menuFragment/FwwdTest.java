/*
 * Drives the service-outlet map fragment Fwwd inside MainActivity. It waits for ten outlet
 * markers, clicks one to fill the route fields and asks for a driving route. It then opens the
 * outlet's detail screen and switches to another category. After each step the AMap's marker list
 * and camera are read back, so the indexes asserted depend on the order in which markers were
 * added.
 */
package com.ralsalia.ntsmk.menuFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.fwwd.FwwdDetail;
import com.ralsalia.ntsmk.fwwd.FwwdListTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FwwdTest extends ServerTest {

	@Test
	public void shownInTheMainScreenItRoutesToAMarkerAndOpensItsDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fragment is swapped in with its title, and the main looper is idled so that its view
		// and map exist before they are looked up.
		main.switchConent(new Fwwd(), "服务网点");
		shadowOf(Looper.getMainLooper()).idle();
		AMap map = ((MapView) main.findViewById(R.id.fwwd_map)).getMap();
		// The first category shows ten outlets, and the marker at index 4 is the one used for the
		// rest of the test.
		until(() -> map.getMapScreenMarkers().size() == 10);
		Marker bank = map.getMapScreenMarkers().get(4);
		assertEquals("江苏南通农村商业银行城中支行", bank.getTitle());

		map.clickMarker(bank);
		assertTrue(bank.isInfoWindowShown());
		assertEquals("我的位置", text(main, R.id.autotextview_roadsearch_start));
		assertEquals("江苏南通农村商业银行城中支行", text(main, R.id.autotextview_roadsearch_goals));
		main.findViewById(R.id.roadsearch_drive).performClick();
		main.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The route adds a start and a goal marker, so 10 + 2 = 12. The last one, index 11, is the
		// goal at latitude 32.015.
		assertEquals(12, map.getMapScreenMarkers().size());
		assertEquals(32.015, map.getMapScreenMarkers().get(11).getPosition().latitude, 0);
		// The camera centres between start and goal: (31.9802 + 32.015) / 2 = 31.9976.
		assertEquals((31.9802 + 32.015) / 2, map.getCameraPosition().target.latitude, 1e-9);

		map.clickInfoWindow(bank);
		FwwdDetail detail = next(main, FwwdDetail.class);
		assertEquals("江苏南通农村商业银行城中支行\n服务内容\n市民卡申领、充值\n服务时间\n周一至周日 8:30-17:00\n网点地址\n崇川区人民中路15号\n联系电话\n0513-85201111\n",
				screen(detail.getWindow().getDecorView()).replaceFirst("返回\n", ""));
		FwwdListTest.dials(detail, R.id.fwwd_detail_tv5, "0513-85201111");

		// another category clears the route and keeps its own outlets
		main.findViewById(R.id.Re1).performClick();
		assertEquals(4, map.getMapScreenMarkers().size());
		assertTrue(map.getMapScreenMarkers().get(3).getTitle().startsWith("市民卡公司"));
	}
}
