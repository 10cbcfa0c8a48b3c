/*
 * Hosts a two-page swipe screen. InitView wires the back and zy header icons to onClick, and wires
 * the two tab labels to txListener instances. InitViewPager then fills a ViewPager with a Gjjcxjg
 * page at index 0 and a Gjjcxmx page at index 1. Tapping a tab moves the pager, and each page
 * selection runs MyOnPageChangeListener, which restyles both labels so the selected one gets a
 * highlight background and white text.
 */
package com.ralsalia.ntsmk.kfw.inquiry.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.activity.MainActivity;
import com.ralsalia.ntsmk.kfw.kcx.activity.ActivityisClose;
import com.ralsalia.ntsmk.kfw.kyy.adapter.MyFragmentSBCXPagerAdapter;
import com.ralsalia.ntsmk.housingfund.fragment.Gjjcxjg;
import com.ralsalia.ntsmk.housingfund.fragment.Gjjcxmx;

import java.util.ArrayList;

/**
 * 公积金信息查询主窗口
 */
public class Gjjcx extends FragmentActivity implements View.OnClickListener{
	Animation[] a = new Animation[4];
	private ImageView back;
	private ImageView zy;
	final int b = 50;
	TextView gjjcx_cx;
	TextView gjjcx_mx;
	private ArrayList<Fragment> fragmentList;
	private ViewPager gjjcx_viewpager;				
	/**
	 * setContentView must come before InitView and InitViewPager, because both look up views by id
	 * and would otherwise get null. After that the activity is registered with the shared
	 * ActivityisClose instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kyy_gjjcx);
		InitView();
		InitViewPager();
		ActivityisClose.getInstance().addActivity(this);
	}
	 
/**
 *@Title: InitView 
 *@Description: 初始化界面组件
 */
    public void InitView() {
		back=(ImageView)findViewById(R.id.gjjcx_back);
		zy=(ImageView)findViewById(R.id.gjjcx_zy);
		back.setOnClickListener(this);
		zy.setOnClickListener(this);
					    
		gjjcx_cx=(TextView)findViewById(R.id.gjjcx_cx);
		gjjcx_mx=(TextView)findViewById(R.id.gjjcx_mx);
		// The tab indexes here must match the fragment order in InitViewPager: 0 is the Gjjcxjg
		// page and 1 is the Gjjcxmx page.
		gjjcx_cx.setOnClickListener(new txListener(0));
		gjjcx_mx.setOnClickListener(new txListener(1));
	}

	/**
	 * Handles only the two header icons and ignores any other id. Back uses the normal back
	 * behaviour; zy opens MainActivity with a plain Intent and does not finish this screen.
	 */
	public void onClick(View v){
		switch(v.getId())
		{
		case R.id.gjjcx_back:
			onBackPressed();
			break;
		case R.id.gjjcx_zy:
			Intent intent2=new Intent(Gjjcx.this,MainActivity.class);
			startActivity(intent2);
			break;
		}
		
	}
	
	/**
	 *@Title: InitViewPager 
	 *@Description: 初始化ViewPager
	 */
	public void InitViewPager() {
		this.gjjcx_viewpager=(ViewPager)findViewById(R.id.gjjcx_viewpager);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new Gjjcxjg());
		fragmentList.add(new Gjjcxmx());
		gjjcx_viewpager.setAdapter(new MyFragmentSBCXPagerAdapter(getSupportFragmentManager(),fragmentList));
		gjjcx_viewpager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so this first selection does not
		// restyle the tabs; their starting look is whatever the layout gives them.
		this.gjjcx_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}

	/**
	 * Returning true lets the menu inflated from R.menu.main be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * 滑动改变事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Only indexes 0 and 1 change anything, matching the two pages. Each branch sets both
		 * labels, so the previously highlighted tab is reset to the transparent background and
		 * black text.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0)
			{
				gjjcx_cx.setBackgroundResource(R.drawable.sbcx_bggrxx);
				gjjcx_cx.setTextColor(Color.WHITE);
				gjjcx_mx.setTextColor(Color.BLACK);
				gjjcx_mx.setBackgroundResource(R.drawable.sbcx_bgtouming);
			}
			if (arg0 ==1 )
			{
				gjjcx_mx.setBackgroundResource(R.drawable.sbcx_bgylbx);
				gjjcx_mx.setTextColor(Color.WHITE);
				gjjcx_cx.setTextColor(Color.BLACK);
				gjjcx_cx.setBackgroundResource(R.drawable.sbcx_bgtouming);
			}
			
		}
	}
	/**
	 * 头部按钮事件
	 */
	public class txListener implements View.OnClickListener{
		/**
		 * The page this tab jumps to is fixed at construction; for example, new txListener(1)
		 * always selects the second page.
		 */
		private int index = 0;
		public txListener(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			gjjcx_viewpager.setCurrentItem(index);
		}
	}
}
