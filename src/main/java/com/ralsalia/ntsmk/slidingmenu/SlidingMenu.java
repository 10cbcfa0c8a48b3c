/*
 * Stacks two full-size frame layers in one FrameLayout: the lower one holds the menu and stays
 * invisible until the upper content layer shifts right. All movement goes through setOffset, which
 * moves the content by the offset and slides the menu in from the left by mBehindScrollScale of
 * the remaining distance. showMenu, showContent, size changes and drags all call it.
 * onInterceptTouchEvent records the down point and claims the gesture once a horizontal drag
 * qualifies; onTouchEvent then moves the layers and settles open or shut on release.
 */
package com.ralsalia.ntsmk.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ralsalia.ntsmk.R;

/**
 * 侧滑菜单：下层是左侧菜单（behind），上层是内容（above）。
 * 打开菜单时内容右移，露出菜单；菜单宽度 = 控件宽度 - slidingmenu_offset。
 */
public class SlidingMenu extends FrameLayout {

	/** 从屏幕左边缘滑动打开 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 在内容任意处滑动打开 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能滑动打开 */
	public static final int TOUCHMODE_NONE = 2;

	private FrameLayout mViewBehind, mViewAbove;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private float mBehindScrollScale = 0.33f;
	private boolean mMenuShowing = false;
	/**
	 * Kept in step with the content's translation by setOffset, and used as the left edge of the
	 * exposed content when deciding where a touch landed.
	 */
	private int mOffsetX = 0; // 内容当前右移的距离
	private int mTouchSlop, mMarginWidth;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging = false;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewBehind = new FrameLayout(context);
		mViewAbove = new FrameLayout(context);
		// 菜单右边留出 slidingmenu_offset，露出一截内容
		mViewBehind.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset), 0);
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewBehind.setVisibility(View.INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Edge strip for TOUCHMODE_MARGIN: 48 dp converted to pixels, e.g. 144 px at density 3.
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	/** 设置内容 */
	public void setContent(View view) {
		mViewAbove.removeAllViews();
		mViewAbove.addView(view);
	}

	/** 设置菜单 */
	public void setMenu(View view) {
		mViewBehind.removeAllViews();
		mViewBehind.addView(view);
	}

	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	/** 拖动时菜单跟随内容移动的比例（0 菜单不动，1 与内容同步） */
	public void setBehindScrollScale(float f) {
		mBehindScrollScale = f;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		setOffset(getMenuWidth());
	}

	public void showContent() {
		mMenuShowing = false;
		setOffset(0);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getMenuWidth() {
		// Control width minus the right padding set in the constructor, clamped at 0, so a control
		// not yet measured (width 0) or narrower than the offset never gives a negative width.
		return Math.max(0, getWidth() - mViewBehind.getPaddingRight());
	}

	// 内容右移 x，菜单按比例从左边移入
	private void setOffset(int x) {
		mOffsetX = x;
		mViewAbove.setTranslationX(x);
		// Example: menu width 600, scale 0.33. Offset 0 puts the menu at -198, offset 300 at -99,
		// and offset 600 at 0, so the menu reaches its resting place exactly when the content is
		// fully open.
		mViewBehind.setTranslationX(-(getMenuWidth() - x) * mBehindScrollScale);
		mViewBehind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-applies the current state against the new width, so an open menu stays fully open
		// after a resize or rotation.
		setOffset(mMenuShowing ? getMenuWidth() : 0);
	}

	// 能否从按下的位置开始拖动
	private boolean canDrag(float x) {
		if (mMenuShowing) {
			// When open, only a touch at or right of the current offset, on the exposed content,
			// may start a drag; touches on the menu itself are left to the menu's children.
			return x >= mOffsetX;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		// Any other mode, including TOUCHMODE_NONE, refuses; in margin mode the start point must
		// lie within mMarginWidth of the left edge.
		return mTouchModeAbove == TOUCHMODE_MARGIN && x <= mMarginWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// 菜单打开时点在露出的内容上：交给自己处理（关闭菜单）
			return mMenuShowing && mDownX >= mOffsetX;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Starts at most once per gesture. The start point must be allowed, the move must pass the
		// touch slop and be more horizontal than vertical, and it must head toward the other state
		// (right to open, left to close). Example with slop 16 and the menu closed: dx 20, dy 5
		// starts a drag; dx -20 does not.
		if (!mDragging && canDrag(mDownX) && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
				&& (mMenuShowing ? dx < 0 : dx > 0)) {
			mDragging = true;
			// Measuring later moves from here rather than from the down point keeps the content
			// from jumping by the slop distance.
			mLastX = ev.getX();
			mViewBehind.setVisibility(View.VISIBLE);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下的位置已在 onInterceptTouchEvent 中记下
			return canDrag(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				// Moves by the change since the last event, then clamps to 0 to menu width.
				// Example: offset 100, last x 250, current x 290 gives 140.
				int x = (int) (mOffsetX + ev.getX() - mLastX);
				mLastX = ev.getX();
				setOffset(Math.max(0, Math.min(getMenuWidth(), x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a drag, settles to the nearer end: with menu width 600, release at offset 301
			// opens and at 300 closes. A tap without a drag while open closes the menu; that is
			// why a down on the exposed content is intercepted.
			if (mDragging) {
				// 松手时过半打开，否则收回
				if (mOffsetX > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing) {
				showContent();
			}
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
