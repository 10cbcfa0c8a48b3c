/*
 * Checks that the NFC antenna screen sets its title and points its WebView at the antenna-location
 * page.
 */
package com.ralsalia.ntsmk.Kyy.kcz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NFC_gyTest extends ServerTest {

	@Test
	public void nfcAntennaPageLoadsThePointPage() {
		NFC_gy n = Robolectric.buildActivity(NFC_gy.class).setup().get();
		assertEquals("NFC感应区", text(n, R.id.ntsmk_title));
		assertEquals("http://www.cardservice.example/CVICSECMS//nantong/query/news/NFC_point.html",
				shadowOf((WebView) n.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
