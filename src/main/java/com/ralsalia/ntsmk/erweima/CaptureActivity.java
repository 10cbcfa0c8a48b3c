/*
 * Scans QR codes from the camera preview and routes the result. The camera is opened only once
 * onResume has run and the preview surface exists, which hasSurface tracks. Each opening asks for
 * a single preview frame, which DecodeTask decodes on the thread pool. A failed decode or an
 * unusable code asks for the next frame, while a code with the transfer or bus prefix and a des
 * parameter opens Zxzh_zz or Gj_sm and ends this screen; onPause closes the camera, and late
 * decode results are then dropped.
 */
package com.ralsalia.ntsmk.erweima;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.erweima.camera.open.OpenCameraManager;
import com.ralsalia.ntsmk.erweima.common.executor.AsyncTaskExecInterface;
import com.ralsalia.ntsmk.erweima.common.executor.AsyncTaskExecManager;
import com.ralsalia.ntsmk.smzf.Gj_sm;
import com.ralsalia.ntsmk.smzf.Zxzh_zz;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

/**
 * 扫一扫：相机预览的每一帧交给ZXing识别二维码。收款方的码（转账页面地址带des）进入转账，
 * 公交的码（公交扫码页面地址带des）进入公交扫码
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	private RelativeLayout ntsmk_back;
	private TextView ntsmk_title;
	private SurfaceView preview_view;
	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the
	 * camera at once.
	 */
	private boolean hasSurface = false;
	private AsyncTaskExecInterface taskExec;
	private SoundPool soundPool;
	private int beepId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		ntsmk_title.setText("扫一扫");
		ntsmk_back.setOnClickListener(this);
		taskExec = new AsyncTaskExecManager().build();
		// One stream is enough for the single beep sound.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// load returns an id at once while the sound is loaded in the background.
		beepId = soundPool.load(this, R.raw.beep, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 预览界面已创建时直接打开相机，否则等surfaceCreated
		if (hasSurface) {
			initCamera(preview_view.getHolder());
		} else {
			preview_view.getHolder().addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// The callback stays registered while the surface exists, so surfaceDestroyed can still
		// reset hasSurface.
		if (!hasSurface) {
			preview_view.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		// Prevents a second open when both onResume and surfaceCreated reach here.
		if (camera != null) {
			return;
		}
		try {
			camera = new OpenCameraManager().build().open();
			// Only the on-screen preview is rotated; the frame bytes passed to onPreviewFrame stay
			// in sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot callback: a single frame is delivered, and every later frame must be
			// requested again.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// 没有相机或相机被占用
			e.printStackTrace();
			closeCamera();
			Toastutil.makeText(this, "相机打开失败，请检查相机权限");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered to a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 每次只取一帧，识别失败再取下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The next frame is requested only after this decode finishes, so at most one decode runs
		// at a time.
		taskExec.execute(new DecodeTask(size.width, size.height), data);
	}

	private void handleDecode(String text) {
		LogUtil.i("erweima", text);
		Intent intent = null;
		if (text.startsWith(ConstantUtils.ErweimaH5Address) || text.startsWith(ConstantUtils.ErweimaH5Address1)) {
			intent = new Intent(this, Zxzh_zz.class);
		} else if (text.startsWith(ConstantUtils.gj)) {
			intent = new Intent(this, Gj_sm.class);
		}
		String des = null;
		// The encoded query is split by hand, so des keeps any percent escapes: for
		// "...?a=1&des=AB%2B", des is "AB%2B". If des appears twice, the last one wins.
		String query = Uri.parse(text).getEncodedQuery();
		if (query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("des=")) {
					des = param.substring(4);
				}
			}
		}
		if (intent == null || des == null) {
			Toastutil.makeText(this, "无法识别的二维码");
			// A rejected code goes back to scanning instead of closing the screen.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		soundPool.play(beepId, 1, 1, 0, 0, 1);
		// des原样传给转账、公交扫码页面
		intent.putExtra("des", des);
		startActivity(intent);
		finish();
	}

	/** 在后台识别一帧（YUV预览数据的亮度部分） */
	private class DecodeTask extends AsyncTask<byte[], Void, String> {
		private final int width;
		private final int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(byte[]... data) {
			// The luminance source reads the first width * height bytes, the Y plane of the
			// default NV21 preview format, over the whole frame.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data[0], width, height, 0, 0, width, height, false);
			try {
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
				// No code was found in this frame.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String text) {
			// 界面已暂停，相机已关闭
			if (camera == null) {
				return;
			}
			if (text == null) {
				// Nothing was decoded, so another frame is requested.
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else {
				handleDecode(text);
			}
		}
	}
}
