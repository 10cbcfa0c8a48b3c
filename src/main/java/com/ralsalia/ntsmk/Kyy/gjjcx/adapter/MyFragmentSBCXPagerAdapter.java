/*
 * Pager adapter backed by a caller-supplied fragment list: position n shows the nth fragment, and
 * the page count is the list size.
 */
package com.ralsalia.ntsmk.Kyy.gjjcx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager里按顺序放几个Fragment的适配器
 */
public class MyFragmentSBCXPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Stored by reference, so later changes to the caller's list change what getItem and getCount
	 * report.
	 */
	private final ArrayList<Fragment> fragmentList;

	public MyFragmentSBCXPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
