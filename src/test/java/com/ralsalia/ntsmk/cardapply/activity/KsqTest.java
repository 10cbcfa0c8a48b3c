/*
 * Tests Ksq, the first card-application screen. fill waits for the ID types, picks one from the
 * popup, types the name and number and submits. apply does the same on a fresh screen with
 * position 0. The server's answer either routes to the next screen or refuses with a toast, and
 * the screen itself refuses a malformed number, an applicant under sixteen and an empty number.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.ralsalia.ntsmk.Kyy.ksq.activity.Ksq_1;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class KsqTest extends ServerTest {

	/** Ksq with the server's ID types loaded, the given type picked (its position in the list) and the form filled. */
	static Ksq fill(Ksq k, int type, String name, String zjhm) throws Exception {
		// The field shows 身份证 only once the server's ID types are loaded; opening the popup
		// earlier would find no list to pick from.
		until(() -> text(k, R.id.ksq_zhengjian).equals("身份证"));
		k.findViewById(R.id.ksq_zhengjian).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listsex1)).performItemClick(null, type, 0);
		((EditText) k.findViewById(R.id.ksq_name)).setText(name);
		((EditText) k.findViewById(R.id.ksq_zjnum)).setText(zjhm);
		k.findViewById(R.id.ksq_nextbn).performClick();
		return k;
	}

	static Ksq apply(String name, String zjhm) throws Exception {
		return fill(Robolectric.buildActivity(Ksq.class).setup().get(), 0, name, zjhm);
	}

	@Test
	public void cardCollectedAppliesAgainWithTheRecordFilledIn() throws Exception {
		Ksq k = apply("孙军", "320602196607070038");
		until(() -> shadowOf(k).peekNextStartedActivity() != null);
		// A collected card restarts the application with flag "2" and the stored record filled in.
		// Some fields, such as sqdwjc, travel only as intent extras.
		assertEquals("卡已领取（若要再次申请市民卡，可再次提交申请 ）", ShadowToast.getTextOfLatestToast());
		KsqFirst first = next(k, KsqFirst.class);
		assertEquals("2", first.getIntent().getStringExtra("flag"));
		assertEquals("回族", text(first, R.id.ksq_nation));
		assertEquals("1966-07-07", text(first, R.id.ksq_birthday1));
		assertEquals("农机站", first.getIntent().getStringExtra("sqdwjc"));
	}

	@Test
	public void theServersAnswersRouteOrRefuse() throws Exception {
		Ksq k = apply("郑伟", "320602199201011218");
		until(() -> shadowOf(k).peekNextStartedActivity() != null);
		// This number's answer routes to Ksq_1 rather than to KsqFirst.
		next(k, Ksq_1.class);

		apply("周丽", "32060219851212002X");
		toast("姓名不匹配");
		// The same number that was refused for its name under position 0 is refused for its type
		// under position 1.
		fill(Robolectric.buildActivity(Ksq.class).setup().get(), 1, "周敏", "32060219851212002X");
		toast("证件类型不匹配");
	}

	@Test
	public void theNumberMustBeAValidIdOfSomeoneSixteenOrOlder() throws Exception {
		// This differs from the valid number used in ApplyTest only in the final check digit, so
		// the format check fails and the field is cleared.
		Ksq k = apply("陈静", "320602199003151235");
		assertEquals("身份证格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(k, R.id.ksq_zjnum));
		// The birth digits give 2015-01-01, under sixteen.
		apply("陈静", "320602201501011236");
		assertEquals("未满16周岁", ShadowToast.getTextOfLatestToast());
		apply("陈静", "");
		assertEquals("证件号码不能为空", ShadowToast.getTextOfLatestToast());
	}
}
