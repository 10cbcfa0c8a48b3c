/*
 * Builds the card application screen directly, then checks its title and the form address its
 * WebView loads.
 */
package com.ralsalia.ntsmk.Kyy.ksq.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Ksq_1Test extends ServerTest {

	@Test
	public void cardApplicationPageLoadsTheOnlineForm() {
		Ksq_1 k = Robolectric.buildActivity(Ksq_1.class).setup().get();
		assertEquals("卡申请", text(k, R.id.ntsmk_title));
		assertEquals("http://www.citycard.example/CVICSECMS//nantong/query/card_query/forbiddenCardOnline.html",
				shadowOf((WebView) k.findViewById(R.id.ksq_web_content)).getLastLoadedUrl());
	}
}
