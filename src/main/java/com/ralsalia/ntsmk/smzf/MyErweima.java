/*
 * Shows the user's own payment QR code. onCreate wires the back button and the image, then starts
 * GetQRcodeTask. The task sends the user's uuid through CallService.transferorder on a pool
 * thread. On the UI thread, onPostExecute reads rescode from the JSON reply and, when it is "1",
 * passes the transfer page address with des appended as a query parameter to drawQRcode. Tapping
 * the image repeats the whole request.
 */
package com.ralsalia.ntsmk.smzf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.BaseActivity;
import com.ralsalia.ntsmk.util.CallService;
import com.ralsalia.ntsmk.util.ConstantUtils;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.util.Toastutil;

import org.json.JSONObject;

/**
 * <p>
 * 我的二维码：向服务器取本人的收款码（des），画成转账页面地址的二维码，别人扫码后向本人转账。点击二维码刷新
 * </p>
 */
public class MyErweima extends BaseActivity implements View.OnClickListener {
    private RelativeLayout ntsmk_back;
    private TextView ntsmk_title;
    private ImageView myerweima_img;
    private GetQRcodeTask qrcodeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myerweima);
        ntsmk_back = (RelativeLayout) findViewById(R.id.ntsmk_back);
        ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
        myerweima_img = (ImageView) findViewById(R.id.image1);
        ntsmk_title.setText("我的二维码");
        ntsmk_back.setOnClickListener(this);
        myerweima_img.setOnClickListener(this);
        getQRcode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ntsmk_back:
                onBackPressed();
                break;
            case R.id.image1:// 刷新二维码
                getQRcode();
                break;
        }
    }

    private void getQRcode() {
        qrcodeTask = new GetQRcodeTask();
        // Runs on the parallel thread pool instead of AsyncTask's serial default; each call
        // replaces the task kept in qrcodeTask.
        qrcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 把内容画成二维码，黑色模块、白色底
     */
    private void drawQRcode(String content) throws WriterException {
        // The side is three fifths of the screen width in pixels: 1080 px gives a 648 px square.
        // The matrix is requested at that size, so each matrix cell maps to one bitmap pixel.
        int size = getResources().getDisplayMetrics().widthPixels * 3 / 5;
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major fill: pixel (x, y) goes to index y * size + x, matching the stride of
                // size passed to setPixels.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        myerweima_img.setImageBitmap(bitmap);
    }

    /**
     * 获取本人的收款码
     */
    public class GetQRcodeTask extends AsyncTask<String, Void, Boolean> {
        String params = "";
        String resultString = "";
        String methodName = "";

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                params = "{\"uuid\": \"" + ConstantUtils.UUID + "\"}";
                methodName = ConstantUtils.GETQRCODE;
                // A network or service failure throws here and returns false, which onPostExecute
                // reports as a network error; the raw reply is kept in resultString for the UI
                // thread.
                resultString = CallService.transferorder(methodName, params);
                LogUtil.i("RESULTSTRING:", resultString);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                try {
                    JSONObject job = new JSONObject(resultString);
                    String resCode = job.getString("rescode");
                    // "1" draws the code and "0" shows a system error; any other code leaves the
                    // image unchanged. Missing keys, malformed JSON or an encoding error in
                    // drawQRcode land in the catch below.
                    if (resCode.equals("1")) {
                        drawQRcode(ConstantUtils.ErweimaH5Address1 + "?des=" + job.getString("des"));
                    } else if (resCode.equals("0")) {
                        Toastutil.makeText(MyErweima.this, "系统异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toastutil.makeText(MyErweima.this, "系统异常");
                }
            } else {
                Toastutil.makeText(MyErweima.this, "网络异常，请检查网络设置");
            }
        }
    }
}
