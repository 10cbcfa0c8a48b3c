/*
 * Shows a portrait-only screen titled 公积金查询, with a ViewPager holding the Gjjcxjg and Gjjcxmx
 * fragments and two header TextViews acting as tabs. Tapping a tab moves the pager to that page.
 * Each page change, from a tap or a swipe, restyles both tabs so the selected one gets the filled
 * background and white text. InitView must run before InitViewPager because the page-change
 * listener writes to the tab fields.
 */
package com.ralsalia.ntsmk.Kyy.gjjcx.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.gjjcx.adapter.MyFragmentSBCXPagerAdapter;
import com.ralsalia.ntsmk.Kyy.gjjcx.fragment.Gjjcxjg;
import com.ralsalia.ntsmk.Kyy.gjjcx.fragment.Gjjcxmx;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.ActivityisClose;

import java.util.ArrayList;

public class Gjjcx extends FragmentActivity implements OnClickListener{

	
	Animation[] animations = new Animation[4];
	final int limit = 50;
	private ViewPager gjjcx_viewpager;

	private ArrayList<Fragment> fragmentList;
	
	RelativeLayout ntsmk_back;

	TextView ntsmk_title;

	TextView gjjcx_cx;

	TextView gjjcx_mx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kyy_gjjcx);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 禁止横屏

		InitView();

		InitViewPager();

		ActivityisClose.getInstance().addActivity(this);
		
	}

	/**
	 * Finds the header and tab views and sets the title. The back button goes to this activity's
	 * onClick, and each tab gets a txListener holding its page index.
	 */
	public void InitView() {
		
		ntsmk_back = (RelativeLayout)findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("公积金查询");
		ntsmk_back.setOnClickListener(this);
		
		gjjcx_cx = (TextView) findViewById(R.id.gjjcx_cx);
		gjjcx_mx = (TextView) findViewById(R.id.gjjcx_mx);

		// The index is the fragment's position in fragmentList: 0 is Gjjcxjg and 1 is Gjjcxmx.
		gjjcx_cx.setOnClickListener(new txListener(0));
		gjjcx_mx.setOnClickListener(new txListener(1));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is routed here; any other id is ignored.
		switch (v.getId()) {
		case R.id.ntsmk_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	
	/**
	 * ViewPager 初始化
	 */
	public void InitViewPager() {
		gjjcx_viewpager = (ViewPager) findViewById(R.id.gjjcx_viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment gjjcx_jgcx = new Gjjcxjg();
		Fragment gjjcx_jgmx = new Gjjcxmx();

		fragmentList.add(gjjcx_jgcx);
		fragmentList.add(gjjcx_jgmx);

		gjjcx_viewpager
				.setAdapter(new MyFragmentSBCXPagerAdapter(
						getSupportFragmentManager(), fragmentList));
		// The listener is attached after this call, so it does not run for the starting page. The
		// tabs keep their layout look until the first page change.
		gjjcx_viewpager.setCurrentItem(0);
		gjjcx_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 头标点击监听
	 * 
	 */
	public class txListener implements OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;

		}

		/**
		 * The pager reports the move to MyOnPageChangeListener, which restyles the tabs.
		 */
		public void onClick(View v) {
			gjjcx_viewpager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			// With two fragments only positions 0 and 1 occur. Each branch styles both tabs, so
			// the old selection is always cleared.
			if (arg0 == 0) {
					gjjcx_cx.setBackgroundResource(R.drawable.sbcx_bggrxx);
					gjjcx_cx.setTextColor(Color.WHITE);
					gjjcx_mx.setTextColor(Color.BLACK);
					gjjcx_mx.setBackgroundResource(R.drawable.sbcx_bgtouming);

			}

			if (arg0 == 1) {
					gjjcx_mx.setBackgroundResource(R.drawable.sbcx_bggrxx);
					gjjcx_mx.setTextColor(Color.WHITE);
					gjjcx_cx.setTextColor(Color.BLACK);
					gjjcx_cx.setBackgroundResource(R.drawable.sbcx_bgtouming);

			}

		}

	}


}
