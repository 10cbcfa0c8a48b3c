/*
 * Feeds camera frames drawn by hand to CaptureActivity and checks where each decoded QR text
 * leads. scanner logs in, opens the scanner from Home and calls surfaceCreated on every registered
 * callback, since the fake holder never does. frame then reads the activity's camera by
 * reflection, so it needs scanner first. Payee codes open Zxzh_zz, bus codes open Gj_sm, and other
 * text gives a toast while scanning goes on.
 */
package com.ralsalia.ntsmk.erweima;

import static com.ralsalia.ntsmk.smzf.HomeShortcutsTest.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.ServerTest;
import com.ralsalia.ntsmk.smzf.Gj_sm;
import com.ralsalia.ntsmk.smzf.Zxzh_zz;
import com.ralsalia.ntsmk.util.ConstantUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CaptureActivityTest extends ServerTest {

	/** Logs user 1 in and opens the scanner from Home's shortcut; its preview surface is then created. */
	private static CaptureActivity scanner() throws Exception {
		CaptureActivity c = fromHome("13800000001", R.id.ewm, CaptureActivity.class);
		SurfaceView preview = (SurfaceView) c.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder only collects callbacks, so each one is told of the
		// surface here.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		return c;
	}

	/** The camera hands the scanner a preview frame (NV21) that shows this text as a QR code. */
	private static void frame(CaptureActivity c, String text) throws Exception {
		// camera is a private field of the activity, reached by reflection.
		Camera camera = ReflectionHelpers.getField(c, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is a square as wide as the frame is high, so it fits in the luma plane when the
		// width is at least the height.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 is a full luma plane of width times height bytes followed by interleaved chroma of
		// half that size; 640 by 480, for example, gives 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Filling with 0xFF makes every pixel outside the code white.
		Arrays.fill(nv21, (byte) 0xFF);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Row y of the luma plane starts at y times width; a set module is written black
				// as 0, any other white.
				nv21[y * size.width + x] = m.get(x, y) ? 0 : (byte) 0xFF;
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	private static String url(android.app.Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void aPayeesCodeOpensTheTransferPage() throws Exception {
		// The payee's des comes from the server's own getQRcode for U1001, so the scanned text
		// matches what the server would issue.
		String des = new JSONObject(backend.call("getQRcode", "{\"uuid\": \"U1001\"}")).getString("des");
		CaptureActivity c = scanner();
		frame(c, ConstantUtils.ErweimaH5Address1 + "?des=" + des);
		until(c::isFinishing);
		Zxzh_zz zz = next(c, Zxzh_zz.class);
		assertEquals(des, zz.getIntent().getStringExtra("des"));
		// The transfer page gets the des followed by the logged-in user's UUID.
		assertEquals("http://www.cityservice.example/CVICSECMS//nantong/scanQRTransfer/transferUI.html?des=" + des
				+ "&uuid=" + ConstantUtils.UUID, url(zz, R.id.webview));
		// soundPool is private and is read by reflection to check that the decode beeped.
		SoundPool beep = ReflectionHelpers.getField(c, "soundPool");
		assertTrue(shadowOf(beep).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void aBusCodeOpensTheBusFarePage() throws Exception {
		CaptureActivity c = scanner();
		frame(c, ConstantUtils.gj + "?des=B7A41C09");
		until(c::isFinishing);
		Gj_sm gj = next(c, Gj_sm.class);
		assertEquals("http://www.transitcard.example/CVICSECMS//nantong/scanQRTransfer/bustransferresult.html?des=B7A41C09"
				+ "&sfzh=320602198001011235&uuid=" + ConstantUtils.UUID + "&mchId=900004", url(gj, R.id.webView));
	}

	@Test
	public void anUnknownCodeIsRefusedAndScanningGoesOn() throws Exception {
		CaptureActivity c = scanner();
		frame(c, "http://www.example.com/?des=1");
		toast("无法识别的二维码");
		// After a refused code the scanner stays open, and the next frame, using ErweimaH5Address
		// instead of ErweimaH5Address1, still reaches Zxzh_zz.
		assertTrue(!c.isFinishing());
		frame(c, ConstantUtils.ErweimaH5Address + "?des=0A1B");
		until(c::isFinishing);
		assertEquals("0A1B", next(c, Zxzh_zz.class).getIntent().getStringExtra("des"));
	}
}
