/*
 * Tests the splash screen Start and the ad screen AdvertiseActivity. Before each test, the "phone"
 * preferences mark the app as started before, so Start goes on to the ads rather than to the
 * guide. startWithAds waits until the splash has cached two ad images under /tct.ntsmk/advtp, lets
 * two seconds pass, and takes the AdvertiseActivity that was started. The tests cover the
 * countdown, skipping, opening an ad's article, removing cached files beyond the server's count,
 * and going straight to MainActivity when nothing is cached.
 */
package com.ralsalia.ntsmk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.view.ImageFileCache;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AdvertiseTest extends ServerTest {

	@Before
	public void notTheFirstStart() {
		// commit writes the flag at once, before Start reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
				.putBoolean("firststart", false).commit();
	}

	/** Starts the app and lets the splash fetch and cache the ads before its 2 s are over. */
	private AdvertiseActivity startWithAds() throws Exception {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		final ImageFileCache cache = new ImageFileCache("/tct.ntsmk/advtp");
		// Both images must be cached before the splash's two seconds run out; the ad screen needs
		// cached ads to show.
		until(() -> cache.fileNumber() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(start, AdvertiseActivity.class);
	}

	@Test
	public void adsAreFetchedAndShownWithACountdownThenTheMainScreen() throws Exception {
		AdvertiseActivity adv = startWithAds();
		assertNotNull(shadowOf(((android.widget.ImageView) adv.findViewById(R.id.adv_pic)).getDrawable()));
		// After 1.5 s the countdown reads 2. Three more seconds end it, and MainActivity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("2", text(adv, R.id.time));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(adv, MainActivity.class);
	}

	@Test
	public void cachedAdsBeyondTheServersCountAreRemoved() throws Exception {
		ImageFileCache cache = new ImageFileCache("/tct.ntsmk/advtp");
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Four files, adv0 to adv3, are cached beforehand. The server lists two ads, so after a
		// start two files must remain and adv3 must be gone.
		for (int i = 0; i < 4; i++) {
			cache.saveBitmap(b, "adv" + i);
		}
		Robolectric.buildActivity(Start.class).setup();
		until(() -> cache.fileNumber() == 2 && cache.getImage("adv3") == null);
	}

	@Test
	public void skipOpensTheMainScreenAndATapTheArticle() throws Exception {
		AdvertiseActivity adv = startWithAds();
		adv.findViewById(R.id.skip).performClick();
		next(adv, MainActivity.class);

		// A second run of the splash is needed, because the first ad screen has already moved on
		// to MainActivity.
		adv = startWithAds();
		adv.findViewById(R.id.adv_pic).performClick();
		final Advertise_xq xq = next(adv, Advertise_xq.class);
		final WebView web = (WebView) xq.findViewById(R.id.adv_web_content);
		until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// Either ad may be the one shown, so the article may contain either text, and both are
		// accepted.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("抽奖") || shadowOf(web).getLastLoadDataWithBaseURL().data.contains("自行车"));
	}

	@Test
	public void withoutCachedAdsTheAppGoesStraightToTheMainScreen() {
		// Built directly with an empty cache, the ad screen moves straight on to MainActivity.
		AdvertiseActivity adv = Robolectric.buildActivity(AdvertiseActivity.class).setup().get();
		next(adv, MainActivity.class);
	}
}
