/*
 * Draws a checkbox as a switch by hand, in three layers: the bottom image over the whole view, a
 * square knob at the left edge when unchecked or the right edge when checked, and the frame on
 * top. The size comes from the frame image, and the knob takes its pressed or normal image from
 * the touch state.
 */
package com.ralsalia.ntsmk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ralsalia.ntsmk.R;

/**
 * 开关按钮：底图上的滑块，选中时在右、未选中时在左，按下时换图
 */
public class CheckSwitchButton extends CheckBox {

	private final Drawable mBottom, mFrame, mBtnPressed, mBtnNormal;

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBottom = getResources().getDrawable(R.drawable.checkswitch_bottom);
		mFrame = getResources().getDrawable(R.drawable.checkswitch_frame);
		mBtnPressed = getResources().getDrawable(R.drawable.checkswitch_btn_pressed);
		mBtnNormal = getResources().getDrawable(R.drawable.checkswitch_btn_unpressed);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// A frame without an intrinsic size falls back to 50 by 30 dp, which is 100 by 60 px at
		// density 2.
		int w = mFrame.getIntrinsicWidth() > 0 ? mFrame.getIntrinsicWidth() : (int) (50 * density);
		int h = mFrame.getIntrinsicHeight() > 0 ? mFrame.getIntrinsicHeight() : (int) (30 * density);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mBottom.setState(getDrawableState());
		mBottom.setBounds(0, 0, w, h);
		mBottom.draw(canvas);
		// The knob is h wide. With w 100 and h 60 it covers 40 to 100 when checked and 0 to 60
		// otherwise.
		int left = isChecked() ? w - h : 0;
		Drawable btn = isPressed() ? mBtnPressed : mBtnNormal;
		btn.setBounds(left, 0, left + h, h);
		btn.draw(canvas);
		mFrame.setBounds(0, 0, w, h);
		mFrame.draw(canvas);
	}
}
