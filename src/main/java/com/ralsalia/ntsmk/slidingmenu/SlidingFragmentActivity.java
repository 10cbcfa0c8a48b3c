/*
 * Wraps the activity's window in a SlidingMenu. onCreate inflates the container. Every
 * setContentView overload ends in the three-argument form, which puts the view on the upper layer
 * and attaches the container to the window. The setBehindContentView overloads fill the lower
 * layer. onCreate must run before any content or menu is set, because those calls use the inflated
 * container.
 */
package com.ralsalia.ntsmk.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.ralsalia.ntsmk.R;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 的内容放在上层，setBehindContentView 的菜单放在下层
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent so it can later become the whole window content.
		mSlidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.slidingmenumain, null);
	}

	@Override
	public void setContentView(int id) {
		// With a null root, the inflated view loses its root layout parameters from XML; the next
		// overload gives it MATCH_PARENT in both directions instead.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, LayoutParams params) {
		v.setLayoutParams(params);
		mSlidingMenu.setContent(v);
		// Only the first call attaches the container to the window; later calls just replace the
		// view inside the existing upper layer.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	public void setBehindContentView(View v) {
		mSlidingMenu.setMenu(v);
	}

	public void setBehindContentView(View v, LayoutParams params) {
		v.setLayoutParams(params);
		setBehindContentView(v);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** 只有左侧菜单，没有第二个（右侧）菜单 */
	public void showSecondaryMenu() {
	}

	/** 应用没有标题栏（ActionBar），窗口的内容本来就整个随菜单滑动 */
	public void setSlidingActionBarEnabled(boolean b) {
	}

	/** 菜单打开时返回键先收起菜单 */
	@Override
	public void onBackPressed() {
		if (mSlidingMenu.isMenuShowing()) {
			showContent();
		} else {
			super.onBackPressed();
		}
	}
}
