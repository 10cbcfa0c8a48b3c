/*
 * Opens 卡介绍 from the app menu and checks that each of its two entries opens its own screen and
 * loads the expected HTML article into that screen's WebView.
 */
package com.ralsalia.ntsmk.Kyy.kjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.menuFragment.AppsPage;

import org.junit.Test;

public class KaJieShaoMainTest extends ServerTest {

	/** Opens the menu's entry at this position and returns the page the screen loads. */
	private static String article(KaJieShaoMain menu, int position, Class<? extends Activity> screen, int web,
			int noData) throws Exception {
		((ListView) menu.findViewById(R.id.cjs_list1)).performItemClick(null, position, 0);
		Activity a = next(menu, screen);
		// The article comes from the server, so the wait ends only when the screen hides its
		// no-data view; reading the WebView earlier would miss the page.
		until(() -> a.findViewById(noData).getVisibility() == View.GONE);
		// The page is loaded with loadDataWithBaseURL, so the shadow's last call of that kind
		// holds the HTML itself.
		return shadowOf((WebView) a.findViewById(web)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void appMenuCardIntroductionShowsBothArticles() throws Exception {
		KaJieShaoMain menu = AppsPage.open(R.id.yygl_kyy, "卡介绍", KaJieShaoMain.class);
		assertEquals("卡介绍", text(menu, R.id.ntsmk_title));

		String smkjj = article(menu, 0, KJS_Smkjj.class, R.id.smkjs_web_content, R.id.smkjj_without_data);
		assertTrue(smkjj.startsWith("<p>市民卡是发给市民的多功能卡"));
		assertTrue(smkjj.contains("<img  width=\"100%\"src=\"http://www.cardportal.example/NTSMKAPP/roots/commons/pelletia/upload/kjs_smk.png\""));
		String klxjs = article(menu, 1, KJS_Klxjs.class, R.id.klx_web_content, R.id.klx_without_data);
		assertTrue(klxjs.startsWith("<p>卡类型有普通卡"));
		assertTrue(klxjs.contains("src=\"http://www.cardportal.example/NTSMKAPP/roots/commons/pelletia/upload/kjs_klx.png\""));
	}
}
