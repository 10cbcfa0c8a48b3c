/*
 * Shows a portrait-only screen titled 公积金贷款查询, with a ViewPager over the Gjjdkcx_dkcx and
 * Gjjdkcx_dkmx fragments and two header TextViews used as tabs. A tab tap sets the pager's page.
 * The page-change listener then restyles both tabs for either a tap or a swipe, giving the
 * selected tab the filled background and white text. onCreate runs InitView first so the tab
 * fields exist before any page change can reach the listener.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.gjjcx.adapter.MyFragmentSBCXPagerAdapter;
import com.ralsalia.ntsmk.Kyy.gjjcx.fragment.Gjjdkcx_dkcx;
import com.ralsalia.ntsmk.Kyy.gjjcx.fragment.Gjjdkcx_dkmx;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.ActivityisClose;

import java.util.ArrayList;

public class Gjjdkcx extends FragmentActivity implements OnClickListener{

	
	Animation[] animations = new Animation[4];
	final int limit = 50;

	private ViewPager gjjdkcx_viewpager;
	
	private ImageView zy;
	private ImageView back;
	private ArrayList<Fragment> fragmentList;
	
	RelativeLayout ntsmk_back;

	TextView ntsmk_title;
	
	TextView gjjdkcx_dkcx;

	TextView gjjdkcx_dkmx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_gjjdkcx);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 禁止横屏

		InitView();

		InitViewPager();

		ActivityisClose.getInstance().addActivity(this);
		
	}

	/**
	 * Looks up the header and tab views and sets the title. It sends back-button clicks to onClick
	 * and gives each tab a txListener bound to its page index.
	 */
	public void InitView() {
		
		ntsmk_back = (RelativeLayout)findViewById(R.id.ntsmk_back);
		ntsmk_title = (TextView) findViewById(R.id.ntsmk_title);
		ntsmk_title.setText("公积金贷款查询");
		ntsmk_back.setOnClickListener(this);
		
		 gjjdkcx_dkcx = (TextView) findViewById(R.id.gjjdkcx_dkcx);
		 gjjdkcx_dkmx = (TextView) findViewById(R.id.gjjdkcx_dkmx);

		 // Index 0 selects Gjjdkcx_dkcx and index 1 selects Gjjdkcx_dkmx, matching the order they
		 // are added to fragmentList.
		 gjjdkcx_dkcx.setOnClickListener(new txListener(0));
		 gjjdkcx_dkmx.setOnClickListener(new txListener(1));
	}

	@Override
	public void onClick(View v) {
		// Only the back button reaches this handler; other ids fall to default and do nothing.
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
		gjjdkcx_viewpager = (ViewPager) findViewById(R.id.gjjdkcx_viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment gjjcx_dkcx = new Gjjdkcx_dkcx();
		Fragment gjjcx_dkmx = new Gjjdkcx_dkmx();

		fragmentList.add(gjjcx_dkcx);
		fragmentList.add(gjjcx_dkmx);

		gjjdkcx_viewpager
				.setAdapter(new MyFragmentSBCXPagerAdapter(
						getSupportFragmentManager(), fragmentList));
		// Because the listener is set afterwards, the starting page fires no onPageSelected call.
		// Tab styling stays as the layout defines it until the user changes page.
		gjjdkcx_viewpager.setCurrentItem(0);
		gjjdkcx_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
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

		public void onClick(View v) {
			// Moving the pager makes MyOnPageChangeListener update the tab styles.
			gjjdkcx_viewpager.setCurrentItem(index);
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

			// Only positions 0 and 1 exist here. Each branch sets both tabs, so the previously
			// selected tab is always reset to the transparent background and black text.
			if (arg0 == 0) {
					gjjdkcx_dkcx.setBackgroundResource(R.drawable.sbcx_bggrxx);
					gjjdkcx_dkcx.setTextColor(Color.WHITE);
					gjjdkcx_dkmx.setTextColor(Color.BLACK);
					gjjdkcx_dkmx.setBackgroundResource(R.drawable.sbcx_bgtouming);

			}

			if (arg0 == 1) {
					gjjdkcx_dkmx.setBackgroundResource(R.drawable.sbcx_bggrxx);
					gjjdkcx_dkmx.setTextColor(Color.WHITE);
					gjjdkcx_dkcx.setTextColor(Color.BLACK);
					gjjdkcx_dkcx.setBackgroundResource(R.drawable.sbcx_bgtouming);

			}

		}

	}


}
