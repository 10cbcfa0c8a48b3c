/*
 * Tests Home's QR code and top-up shortcuts. fromHome logs in, builds MainActivity, clicks a
 * shortcut, takes the screen it started and destroys Home. decode reads the bitmap of an ImageView
 * back to text with ZXing. The QR test compares that text with the des value the backend returns
 * for the same uuid, so it follows whatever code the server hands out. A user with incomplete
 * details, or a uuid unknown to the server, gets a toast and no code.
 */
package com.ralsalia.ntsmk.smzf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.grzx.activity.Xxxg;
import com.ralsalia.ntsmk.util.ConstantUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home's shortcuts: my QR code and the N.account top-up (the scanner: erweima.CaptureActivityTest). */
public class HomeShortcutsTest extends ServerTest {

	/**
	 * Logs the user in and opens a screen from Home's shortcut; Home is closed then, so that its menu's
	 * 20-s session check does not outlive the test.
	 */
	public static <T extends Activity> T fromHome(String user, int shortcut, Class<T> screen) throws Exception {
		login(user);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().findViewById(shortcut).performClick();
		T t = next(home.get(), screen);
		home.destroy();
		return t;
	}

	/** The text of the QR code that the image view shows. */
	private static String decode(ImageView v) throws Exception {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// getPixels fills the array row by row, with the width as stride and one ARGB int per
		// pixel. RGBLuminanceSource turns that into luminance and HybridBinarizer thresholds it.
		// QRCodeReader throws when it finds no code, so a missing code fails the test rather than
		// returning null.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void myCodeShowsTheServersPayeeCode() throws Exception {
		MyErweima my = fromHome("13800000001", R.id.myewm, MyErweima.class);
		ImageView img = (ImageView) my.findViewById(R.id.image1);
		until(() -> img.getDrawable() != null);
		// The server is asked for the code with the uuid the login stored. The image must encode
		// ErweimaH5Address1, then "?des=", then that value.
		String des = new JSONObject(backend.call("getQRcode", "{\"uuid\": \"" + ConstantUtils.UUID + "\"}")).getString("des");
		assertEquals(ConstantUtils.ErweimaH5Address1 + "?des=" + des, decode(img));
	}

	@Test
	public void topUpOpensTheChargePageWithTheUsersUuid() throws Exception {
		Zxzhcz_Kq kq = fromHome("13800000001", R.id.kaquan, Zxzhcz_Kq.class);
		assertEquals("N.账户充值", text(kq, R.id.ntsmk_title));
		assertEquals("http://www.cityservice.example/CVICSECMS//nantong/futureLife/chargeCard.html?" + ConstantUtils.UUID,
				shadowOf((WebView) kq.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void withoutCompleteDetailsMyCodeAsksForThemFirst() throws Exception {
		// This user's details are incomplete. Tapping myewm shows a toast asking for them and
		// starts Xxxg instead of MyErweima.
		login("13800000004");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.get().findViewById(R.id.myewm).performClick();
		assertEquals("请先完善个人信息", ShadowToast.getTextOfLatestToast());
		assertEquals(Xxxg.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
		// Home is destroyed here for the same reason as in fromHome.
		home.destroy();
	}

	@Test
	public void anUnknownUserGetsNoCode() throws Exception {
		// MyErweima is built directly, with no login and a uuid the backend does not know. The
		// failed reply gives a system-error toast and leaves the image unset.
		ConstantUtils.UUID = "U9";
		Activity my = Robolectric.buildActivity(MyErweima.class).setup().get();
		toast("系统异常");
		assertEquals(null, ((ImageView) my.findViewById(R.id.image1)).getDrawable());
	}
}
