/*
 * Builds one stretched ImageView per drawable in pics, keeps them in views, and gives them to the
 * pager through an inline adapter that adds and removes the same prebuilt views by position. Only
 * the last image has a click listener; it opens MainActivity and finishes this screen.
 */
package com.ralsalia.ntsmk.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;

import java.util.ArrayList;

/**
 * 首次启动的引导页：左右滑动三张图，点最后一张进入主界面
 */
public class AndyViewPagerActivity extends Activity {

	private int[] pics = { R.drawable.start1, R.drawable.start2, R.drawable.start3 };
	private ArrayList<ImageView> views = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}
		// 最后一页：进入主界面
		views.get(pics.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AndyViewPagerActivity.this, MainActivity.class);
				// CLEAR_TOP removes any activities above an existing MainActivity in the task;
				// finish() then drops this guide so Back does not return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				// The same prebuilt ImageView is returned each time a position is requested, so no
				// page view is ever recreated.
				return views.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
		});
	}
}
