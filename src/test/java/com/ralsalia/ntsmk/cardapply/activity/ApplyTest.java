/*
 * Walks a card application from the menu through its three steps and both agreement screens. It
 * then reads the stored application back from the backend's CardApply area to check each field the
 * screens sent. answer replies to a picture request a screen made, picture points at an image file
 * among the app's resources, date sets a date through the picker, and type fills a field.
 * KsqTest.fill gets past the first screen.
 */
package com.ralsalia.ntsmk.cardapply.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.menuFragment.AppsPage;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.CardApply;

public class ApplyTest extends ServerTest {

	/** Answers the picture request the screen made with this result. */
	static void answer(Activity a, Intent result) {
		// A request for a result is also recorded as a plain start, so that entry is taken off
		// too; otherwise a later next on the same screen would find the picture request first.
		shadowOf(a).getNextStartedActivity();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}

	/** A picture in the gallery. */
	static Intent picture() {
		// The path is relative to the directory the tests run in.
		return new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/ksq_1lan.png")));
	}

	private static void date(Activity a, int id, int year) {
		a.findViewById(id).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so 4 is May, which is why every stored date ends
		// in -05-01.
		d.updateDate(year, 4, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the button posted, so the field holds the date before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void fromTheMenuThroughEveryStepTheServerRecordsTheApplication() throws Exception {
		Ksq k = KsqTest.fill(AppsPage.open(R.id.yygl_kyy, "卡申请", Ksq.class), 0, "陈静", "320602199003151236");

		until(() -> shadowOf(k).peekNextStartedActivity() != null);
		KsqFirst first = next(k, KsqFirst.class);
		// Sex and birth date come from the ID number: digits 7 to 14 give 1990-03-15, and the odd
		// 17th digit 3 gives 男.
		assertEquals("男", text(first, R.id.ksq_sex));
		assertEquals("1990-03-15", text(first, R.id.ksq_birthday1));
		first.findViewById(R.id.ksq_img1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		answer(first, picture());
		// A second request follows the gallery pick, and it is answered with a 250 by 250 bitmap
		// under "data".
		answer(first, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		first.findViewById(R.id.ksq_nation).performClick();
		// Position 2 of the nation list ends up as mz "03" on the server.
		AppsPage.popupList().performItemClick(null, 2, 0);
		type(first, R.id.ksq_country, "中国");
		date(first, R.id.ksq_zjqstime, 2015);
		date(first, R.id.ksq_zjjztime, 2035);
		first.findViewById(R.id.ksq_nextbn1).performClick();

		Ksq2 second = next(first, Ksq2.class);
		// Step two loads its terms title from the server; the link is clicked only after it
		// arrives.
		until(() -> text(second, R.id.xy).equals("工商银行借记卡章程"));
		second.findViewById(R.id.xieyi).performClick();
		Ksq_xieyi1 bankTerms = next(second, Ksq_xieyi1.class);
		until(() -> text(bankTerms, R.id.title).equals("工商银行借记卡章程"));
		assertTrue(shadowOf((WebView) bankTerms.findViewById(R.id.xieyi_web_content)).getLastLoadDataWithBaseURL().data
				.contains("工商银行借记账户"));
		second.findViewById(R.id.ksq_khyh).performClick();
		// The popups chain bank, district and outlet. Each list is filled only after the pick
		// before it, hence the waits on the adapter. The outlet picked last shows in tv_ksq_wdmc.
		AppsPage.popupList().performItemClick(null, 1, 0);
		until(() -> AppsPage.popupList().getAdapter() != null);
		assertEquals("通州区", AppsPage.popupList().getAdapter().getItem(0));
		AppsPage.popupList().performItemClick(null, 0, 0);
		until(() -> AppsPage.popupList().getAdapter() != null);
		AppsPage.popupList().performItemClick(null, 0, 0);
		assertEquals("农行通州支行", text(second, R.id.tv_ksq_wdmc));
		type(second, R.id.ksq_dwmc, "南通大学");
		type(second, R.id.ksq_sjhm, "13900000031");
		type(second, R.id.ksq_hjdz, "崇川区啬园路9号");
		type(second, R.id.ksq_sqdwjc, "南大");
		second.findViewById(R.id.xiayibu).performClick();

		Ksq3 last = next(second, Ksq3.class);
		last.findViewById(R.id.xy).performClick();
		Ksq_xieyi terms = next(last, Ksq_xieyi.class);
		terms.findViewById(R.id.yyd).performClick();
		// Agreeing finishes the terms screen and returns to step three.
		assertTrue(terms.isFinishing());
		last.findViewById(R.id.ksq_img1).performClick();
		answer(last, picture());
		last.findViewById(R.id.ksq_img2).performClick();
		answer(last, picture());
		last.findViewById(R.id.sq).performClick();
		// Submitting finishes step three, and the progress screen it starts shows the first step
		// waiting for review.
		until(() -> last.isFinishing());
		Ksq_jindu progress = next(last, Ksq_jindu.class);
		assertEquals(View.VISIBLE, progress.findViewById(R.id.text10).getVisibility());
		assertEquals("等待基本信息审核", text(progress, R.id.text20));

		// The stored application is looked up by the ID number.
		JSONObject app = backend.area(CardApply.class).application("320602199003151236");
		assertEquals("10", app.getString("state"));
		// The expected values follow the order given to String.join: name, sex, nation, country,
		// ID type, birth date, ID valid from and to, bank, district, outlet name and number, phone
		// and flag.
		assertEquals("陈静 1 03 中国 01 1990-03-15 2015-05-01 2035-05-01 103 通州区 农行通州支行 10301 13900000031 1",
				String.join(" ", app.getString("xm"), app.getString("xb"), app.getString("mz"), app.getString("gj"),
						app.getString("zjlx"), app.getString("csrq"), app.getString("zjqzyxq"), app.getString("zjjzyxq"),
						app.getString("khyh"), app.getString("wdxq"), app.getString("wdmc"), app.getString("wdbh"),
						app.getString("sjhm"), app.getString("flag")));
		// The two photos are only checked to be non-empty.
		assertTrue(app.getString("zp").length() > 0 && app.getString("zjzpface").length() > 0);
	}
}
