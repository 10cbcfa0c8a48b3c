/*
 * Shows three fragments in a ViewPager, with three TextView tabs above it. Tapping a tab moves the
 * pager to that tab's index through txListener. Any page change, whether by swipe or by tab,
 * reaches MyOnPageChangeListener, which restyles all three tabs so that only the selected one is
 * highlighted. The back image returns to the previous screen, and the index image opens
 * MainActivity on top of this one.
 */
package com.ralsalia.ntsmk.kfw.inquiry.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.housingfund.fragment.Ybcx_Jfmx;
import com.ralsalia.ntsmk.housingfund.fragment.Ybcx_Xfxx;
import com.ralsalia.ntsmk.housingfund.fragment.Ybcx_Zhxx;

import java.util.ArrayList;

public class Ybcx extends FragmentActivity{
	
	private ViewPager mPager;//页卡内容
	private ImageView image;
	private ArrayList<Fragment> fragmentList;
	
	private TextView view1;
	private TextView view2;
	private TextView view3;
	
	private int offset=0;//动画图片偏移量
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	Animation[] animations = new Animation[4];
	final int duration = 50;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ybcx);
		// InitTextView runs first because onPageSelected reads view1 to view3, and those must
		// already be assigned before the pager's listener can fire.
		InitTextView();
		InitViewPager();
		
	}

	public void InitTextView(){
		view1 = (TextView) findViewById(R.id.zh);
		view2 = (TextView) findViewById(R.id.jf);
		view3 = (TextView) findViewById(R.id.xf);
		ImageView back = (ImageView) findViewById(R.id.back);
		ImageView index = (ImageView) findViewById(R.id.index);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Ybcx.this.onBackPressed();
			}
		});
		index.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent2 = new Intent(Ybcx.this,MainActivity.class);  
				Ybcx.this.startActivity(intent2);
			}
		});
		// Each index matches the position of a fragment in fragmentList: 0 is Ybcx_Zhxx, 1 is
		// Ybcx_Jfmx and 2 is Ybcx_Xfxx.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
	}
	
	 /**
	  * Holds a fixed page index for one tab. A click only moves the pager, and the tab highlight
	  * then follows from onPageSelected.
	  */
	 public class txListener implements OnClickListener{
			private int index = 0;
			
			public txListener(int i){
				index = i;
			}
		
			public void onClick(View v) {
				mPager.setCurrentItem(index);
			}
		};
	
		
	
	/**
	 * The three fragments are created once and kept in fragmentList. The adapter hands out those
	 * same instances by position, and its count is the list size, which is 3.
	 */
	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewFlipper);
		fragmentList = new ArrayList<Fragment>();
		
		Fragment pageFragment1=new Ybcx_Zhxx();
		fragmentList.add(pageFragment1);
		
		Fragment pageFragment2=new Ybcx_Jfmx();
		fragmentList.add(pageFragment2);
		
		Fragment pageFragment3=new Ybcx_Xfxx();
		fragmentList.add(pageFragment3);
		
		
		FragmentPagerAdapter fm=new FragmentPagerAdapter(getSupportFragmentManager()) {			
			@Override
			public int getCount() {
				
				return fragmentList.size();
			}
			@Override
			public Fragment getItem(int arg0) {
				
				return fragmentList.get(arg0);
			}
		
		};
		mPager.setAdapter(fm);
		// The change listener is attached after this call, so no onPageSelected runs for the first
		// page. The first tab's initial look therefore comes from the layout.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		private int one = offset*2 +bmpW;

		/**
		 * Gives the selected tab its own shape drawable and white text, and resets the other two
		 * to the ybcx_touming background with black text. For example, arg0 1 highlights view2
		 * with ybcx_jfmxshape and resets view1 and view3. The final else handles index 2.
		 */
		@Override
		public void onPageSelected(int arg0) {

			
			// Records the selected page before the tabs are restyled.
			currIndex = arg0;
			
			
			if(arg0 == 0){
				view1.setBackgroundResource(R.drawable.ybcx_zhxxshape);
				view1.setTextColor(Color.WHITE);
				view2.setTextColor(Color.BLACK);
				view3.setTextColor(Color.BLACK);
				view2.setBackgroundResource(R.drawable.ybcx_touming);
				view3.setBackgroundResource(R.drawable.ybcx_touming);
						
			}
			else if(arg0 == 1){
				view2.setBackgroundResource(R.drawable.ybcx_jfmxshape);
				view2.setTextColor(Color.WHITE);
				view1.setTextColor(Color.BLACK);
				view3.setTextColor(Color.BLACK);
				view1.setBackgroundResource(R.drawable.ybcx_touming);
				view3.setBackgroundResource(R.drawable.ybcx_touming);
				
			} else{
				view3.setBackgroundResource(R.drawable.ybcx_xfxxshape);
				view3.setTextColor(Color.WHITE);
				view1.setTextColor(Color.BLACK);
				view2.setTextColor(Color.BLACK);
				view1.setBackgroundResource(R.drawable.ybcx_touming);
				view2.setBackgroundResource(R.drawable.ybcx_touming);
				
		}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		@Override
		public void onPageScrollStateChanged(int arg0) {	
			}
		}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	

}
