/*
 * A loading dialog that sets its layout and message text once, in the constructor. The rotation is
 * loaded and started in onStart rather than there, so the image spins again whenever the dialog
 * comes back up after being dismissed.
 */
package com.ralsalia.ntsmk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

/**
 * 自定义加载圈：转动的图片加一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String strMessage) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.loading_dialog);
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 每次显示时让图片转起来
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation));
	}
}
