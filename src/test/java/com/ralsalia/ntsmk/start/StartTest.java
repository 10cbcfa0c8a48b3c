/*
 * Tests Start's two paths. On a first start, after three seconds the guide pager opens. Paging to
 * index 2 and tapping that page's last child leaves it for MainActivity, which shows the newest
 * notice and the login/register area. With login data stored as "remember me" would store it,
 * Start restores the session from UserInfoSharedPreferences and goes on to the ad screen. After
 * skipping the ad, MainActivity hides the login/register area.
 */
package com.ralsalia.ntsmk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.util.ConstantUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ServerTest {

	@Test
	public void firstStartShowsTheGuideThenTheMainScreen() throws Exception {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AndyViewPagerActivity guide = next(start, AndyViewPagerActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		// Idling lets the pager lay out page 2 before its last child is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		final MainActivity main = next(guide, MainActivity.class);
		until(() -> text(main, R.id.home_tv2).length() > 0);
		System.out.println(screen(main.getWindow().getDecorView()));
		// This is the same title that CallServiceTest gets as the newest notice of channel 187.
		assertEquals("市民卡服务网点春节营业时间调整", text(main, R.id.home_tv2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_loginregister).getVisibility());
	}

	@Test
	public void aRememberedLoginIsRestoredAtTheNextStart() throws Exception {
		login("13800000001");
		UserInfoSharedPreferences sp = UserInfoSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		// what the login screen stores with "remember me"
		sp.setPassword(PASSWORD);
		sp.setUserName("13800000001");
		sp.setflag("1");
		sp.setIdCard(ConstantUtils.IDCARD);
		sp.setSjhm(ConstantUtils.SJHM);
		sp.setYhxm(ConstantUtils.YHXM);
		sp.setUUID(ConstantUtils.UUID);
		sp.setTicket(ConstantUtils.TICKET);
		sp.setCtflag("0");
		sp.setTaxiFlag("0");
		sp.setwsbz("1");
		// The live session is cleared so that only the stored preferences can bring it back at
		// start.
		ConstantUtils.Islogin_flag = false;
		ConstantUtils.IDCARD = "";
		// firststart set to false makes Start skip the guide and open the ad screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
				.putBoolean("firststart", false).commit();

		Start start = Robolectric.buildActivity(Start.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds after start, the session fields hold the stored values again.
		assertTrue(ConstantUtils.Islogin_flag);
		assertEquals("320602198001011235", ConstantUtils.IDCARD);
		assertEquals("张明", ConstantUtils.YHXM);
		AdvertiseActivity adv = next(start, AdvertiseActivity.class);
		adv.findViewById(R.id.skip).performClick();
		MainActivity main = next(adv, MainActivity.class);
		assertEquals(View.GONE, main.findViewById(R.id.home_loginregister).getVisibility());
	}
}
