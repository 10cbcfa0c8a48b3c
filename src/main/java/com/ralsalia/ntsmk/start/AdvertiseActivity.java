/*
 * Shows a splash advertisement for about four seconds, then opens MainActivity. onCreate starts a
 * TimeCount countdown that updates the seconds label and picks a random cached image named "adv"
 * plus an index. If no image is cached, it cancels the timer and goes straight to MainActivity.
 * The chosen index also selects the content id: first from saved preferences, then from the
 * "contentid" extra when extras exist. Tapping skip leaves early, and tapping the picture opens
 * Advertise_xq for that content id when one is known.
 */
package com.ralsalia.ntsmk.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.db.UserInfoSharedPreferences;
import com.ralsalia.ntsmk.util.LogUtil;
import com.ralsalia.ntsmk.view.ImageFileCache;

public class AdvertiseActivity extends Activity implements View.OnClickListener {
	private LinearLayout layout_skip;
	private TextView time;
	private ImageView adv_pic;
	private TimeCount timecount;
	private ImageFileCache Cache = new ImageFileCache("/tct.ntsmk/advtp");
	private String[] contentid1 = {}, title1;
	private UserInfoSharedPreferences mSPUtil;
	private int adIndex;
	private String contentid_a = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adv);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		time = (TextView) this.findViewById(R.id.time);
		layout_skip = (LinearLayout) this.findViewById(R.id.skip);
		adv_pic = (ImageView) this.findViewById(R.id.adv_pic);
		layout_skip.setOnClickListener(this);
		adv_pic.setOnClickListener(this);
		timecount = new TimeCount(4000, 1000);
		timecount.start();
		if (Cache.fileNumber() > 0) {
			 // Math.random returns a value in [0, 1). With 3 cached files the index is 0, 1 or 2,
			 // matching the adv0..adv2 image names and the CONTENTID0..CONTENTID2 keys.
			 adIndex = (int)(Math.random()*Cache.fileNumber());
			 contentid_a = mSPUtil.getContentId("CONTENTID"+adIndex);
			 LogUtil.i("随机数：",""+adIndex);
			 LogUtil.i("Cache.fileNumber()：",""+Cache.fileNumber());

			if (Cache.getImage("adv" + adIndex) != null) {
				adv_pic.setImageBitmap(Cache.getImage("adv" + adIndex));
			} else {
				if (timecount != null) {
					timecount.cancel();
				}
			Intent intent = new Intent(AdvertiseActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		} else {
			if (timecount != null) {
				timecount.cancel();
			}
			Intent intent = new Intent(AdvertiseActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		// This runs even after the fallback branches above have called finish, because finish does
		// not stop the rest of onCreate.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
		contentid1 = bundle.getStringArray("contentid");
		title1 = bundle.getStringArray("title");
		contentid_a=contentid1[adIndex];
		LogUtil.i("contentid1：",""+contentid1);
		LogUtil.i("title1：",""+title1);
		}
	}




	class TimeCount extends CountDownTimer {
		public TimeCount(long millislnFuture, long countDownInterval) {
			super(millislnFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds remaining, truncated, so 3500 ms shows as 3.
			time.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {

			Intent intent = new Intent(AdvertiseActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.skip:
			timecount.cancel();
			Intent intent1 = new Intent(AdvertiseActivity.this,
					MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;

		case R.id.adv_pic:
			// An empty content id means no detail page is known, so the tap is ignored and the
			// countdown keeps running.
			if(!contentid_a.equals("")){
			timecount.cancel();
			Intent intent2 = new Intent(AdvertiseActivity.this,
					Advertise_xq.class);
			intent2.putExtra("contentid", contentid_a);
			startActivity(intent2);
			finish();
			}

			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling stops the countdown from starting MainActivity later, after the user has
		// already backed out.
		if(timecount!=null){
			timecount.cancel();
		}
	}
}
