/*
 * Tests the progress screen shown for an application already under way; progress applies through
 * KsqTest.apply and then takes the Ksq_jindu it starts. One test reads which steps are shown and
 * hidden. The other follows the link in a refusal back through steps one to three with the earlier
 * record filled in, and checks the resubmission stored on the server. It then submits once more
 * while that application is under review and expects a failure toast.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.menuFragment.AppsPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.CardApply;

public class Ksq_jinduTest extends ServerTest {

	private static Ksq_jindu progress(String name, String zjhm) throws Exception {
		Ksq k = KsqTest.apply(name, zjhm);
		until(() -> shadowOf(k).peekNextStartedActivity() != null);
		return next(k, Ksq_jindu.class);
	}

	@Test
	public void progressShowsTheStepsReachedAndThoseStillAhead() throws Exception {
		Ksq_jindu p = progress("吴刚", "320602197803036616");
		assertEquals("办卡进度查询", text(p, R.id.ntsmk_title));
		// text20 shows the step in progress and text30 the one after it, while text21 stays
		// hidden.
		assertEquals(View.VISIBLE, p.findViewById(R.id.text20).getVisibility());
		assertEquals("基本信息审核中", text(p, R.id.text20));
		assertEquals("等待银行开户申请", text(p, R.id.text30));
		assertEquals(View.GONE, p.findViewById(R.id.text21).getVisibility());
	}

	@Test
	public void aRefusedApplicationIsFilledInAgainAndSubmitted() throws Exception {
		Ksq_jindu p = progress("周敏", "32060219851212002X");
		TextView refused = (TextView) p.findViewById(R.id.text12);
		assertEquals("信息审核失败，请重新填写或携带有效证件到附近网点进行申请", refused.getText().toString());
		((Spanned) refused.getText()).getSpans(0, refused.length(), ClickableSpan.class)[0].onClick(refused);
		until(() -> shadowOf(p).peekNextStartedActivity() != null);

		KsqFirst first = next(p, KsqFirst.class);
		// Step one comes filled from the refused application, including its end date and photo.
		assertEquals("女", text(first, R.id.ksq_sex));
		assertEquals("2030-05-01", text(first, R.id.ksq_zjjztime));
		assertNotNull(((ImageView) first.findViewById(R.id.ksq_img1)).getDrawable());
		first.findViewById(R.id.ksq_nextbn1).performClick();
		Ksq2 second = next(first, Ksq2.class);
		assertEquals("中国工商银行 崇川区 工行人民路支行 南通第一中学", text(second, R.id.ksq_khyh) + " "
				+ text(second, R.id.tv_ksq_fwxq) + " " + text(second, R.id.tv_ksq_wdmc) + " " + text(second, R.id.ksq_dwmc));
		// the first outlet is picked, then the list is opened again and closed without a choice
		for (int i = 0; i < 2; i++) {
			second.findViewById(R.id.tv_ksq_wdmc).performClick();
			// Each opening lists two outlets; the wait covers the list being loaded from the
			// server.
			until(() -> AppsPage.popupList().getAdapter() != null && AppsPage.popupList().getAdapter().getCount() == 2);
			if (i == 0) {
				AppsPage.popupList().performItemClick(null, 0, 0);
			}
		}
		// The second opening is closed without a pick, so the outlet chosen in the first must
		// still stand.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		((TextView) second.findViewById(R.id.ksq_sjhm)).setText("13900000041");
		second.findViewById(R.id.xiayibu).performClick();
		Ksq3 last = next(second, Ksq3.class);
		// 10201 is the number of the outlet picked at position 0, passed on as the wdbh extra.
		assertEquals("10201", last.getIntent().getStringExtra("wdbh"));
		assertNotNull(((ImageView) last.findViewById(R.id.ksq_img2)).getDrawable());
		last.findViewById(R.id.sq).performClick();
		until(() -> last.isFinishing());

		JSONObject app = backend.area(CardApply.class).application("32060219851212002X");
		// The stored state 10 matches a fresh application in ApplyTest, while flag 2 and the new
		// phone and outlet come from this resubmission.
		assertEquals("10 2 13900000041 10201", app.getString("state") + " " + app.getString("flag") + " "
				+ app.getString("sjhm") + " " + app.getString("wdbh"));

		// back from the progress to step 2 and submitted again: the application is under way
		next(last, Ksq_jindu.class);
		second.findViewById(R.id.xiayibu).performClick();
		next(second, Ksq3.class).findViewById(R.id.sq).performClick();
		toast("申请提交失败，请稍后重试");
	}
}
