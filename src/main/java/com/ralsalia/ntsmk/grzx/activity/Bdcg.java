/*
 * Confirmation screen that registers itself with ActivityisClose. After 1500 ms it jumps to Bdsmk.
 * Back and home share one listener that switches on the view id. The delayed jump is stopped in
 * onStop and posted again with a full 1500 ms in onRestart. This happens only while the runnable
 * has not yet run, because run sets the field to null.
 */
package com.ralsalia.ntsmk.grzx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.ActivityisClose;
import com.ralsalia.ntsmk.kfw.kcx.activity.BaseActivity;

public class Bdcg extends BaseActivity {
	/**
	 * Created on the main thread in onCreate, so the delayed runnable runs on the UI thread.
	 */
	private Handler handler;
	/**
	 * Non-null only until the jump has run; onRestart relies on this to decide whether to post
	 * again.
	 */
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grzx_bdcg);
		// 添加到管理类里面
		ActivityisClose.getInstance().addActivity(this);
		ImageView tjbd_back = (ImageView) findViewById(R.id.bdcg_back);
		ImageView tjbd_zy=(ImageView)findViewById(R.id.bdcg_zy);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bdcg_back:// 返回按钮
					onBackPressed();
					break;
				case R.id.bdcg_zy:
				Intent intent2 = new Intent(Bdcg.this, MainActivity.class);
				startActivity(intent2);
				break;				
				}
			}
		};
		tjbd_back.setOnClickListener(listener);
		tjbd_zy.setOnClickListener(listener);
		runnable = new Runnable() {
			@Override
			public void run() {
				// Clearing the field first makes a later onRestart skip posting, so the jump
				// happens at most once.
				runnable = null;
				// 返回绑定市民卡页面
				Intent intent = new Intent(Bdcg.this, Bdsmk.class);
				// If Bdsmk is already in the task, the activities above it, including this one,
				// are finished instead of stacking a second Bdsmk.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		};
		handler = new Handler();
		// 延迟运行指定的代码
		handler.postDelayed(runnable, 1500);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen before 1500 ms cancels the pending jump, so it cannot fire while the
		// screen is in the background.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (runnable != null) {
			// The delay starts over. For example, leaving at 1000 ms and coming back gives another
			// full 1500 ms, not 500.
			handler.postDelayed(runnable, 1500);
		}
	}
  
}
