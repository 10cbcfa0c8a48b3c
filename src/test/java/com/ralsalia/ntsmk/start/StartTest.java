package com.ralsalia.ntsmk.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServerTest {

	@Test
	public void firstStartShowsTheGuideThenTheMainScreen() throws Exception {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AndyViewPagerActivity guide = next(start, AndyViewPagerActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		final MainActivity main = next(guide, MainActivity.class);
		until(() -> text(main, R.id.home_tv2).length() > 0);
		System.out.println(screen(main.getWindow().getDecorView()));
		assertEquals("市民卡服务网点春节营业时间调整", text(main, R.id.home_tv2));
	}
}
