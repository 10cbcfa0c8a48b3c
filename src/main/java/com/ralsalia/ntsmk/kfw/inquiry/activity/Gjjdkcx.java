/*
 * Shows a two-page loan query screen built like Gjjcx. The dkcx and dkmx header labels act as tabs
 * over a ViewPager holding a Gjjdkcx_dkcx page at index 0 and a Gjjdkcx_dkmx page at index 1. Tab
 * taps go through txListener to setCurrentItem, and page changes come back through
 * MyOnPageChangeListener to swap which label is highlighted. The back and zy header icons are
 * handled in onClick.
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
import com.ralsalia.ntsmk.housingfund.fragment.Gjjdkcx_dkcx;
import com.ralsalia.ntsmk.housingfund.fragment.Gjjdkcx_dkmx;

import java.util.ArrayList;

/**
 * 公积金贷款信息查询主窗口
 */
public class Gjjdkcx extends FragmentActivity implements View.OnClickListener{
	Animation[] a = new Animation[4];
	private ImageView back;
	private ImageView zy;
	final int b = 50;
	TextView gjjdkcx_dkcx;
	TextView gjjdkcx_dkmx;
	private ArrayList<Fragment> fragmentList;
	private ViewPager gjjdkcx_viewpager;				
	/**
	 * Layout inflation must precede InitView and InitViewPager, since both depend on findViewById.
	 * The activity is then added to the shared ActivityisClose instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyy_gjjdkcx);
		InitView();
		InitViewPager();
		ActivityisClose.getInstance().addActivity(this);
	}
	 
/**
 *@Title: InitView 
 *@Description: 初始化界面组件
 */
    public void InitView() {
		back=(ImageView)findViewById(R.id.gjjdkcx_back);
		zy=(ImageView)findViewById(R.id.gjjdkcx_zy);
		back.setOnClickListener(this);
		zy.setOnClickListener(this);
					    
		gjjdkcx_dkcx=(TextView)findViewById(R.id.gjjdkcx_dkcx);
		gjjdkcx_dkmx=(TextView)findViewById(R.id.gjjdkcx_dkmx);
		// Index 0 and index 1 must stay in step with the order in which fragments are added to
		// fragmentList below.
		gjjdkcx_dkcx.setOnClickListener(new txListener(0));
		gjjdkcx_dkmx.setOnClickListener(new txListener(1));
	}

	/**
	 * Any id other than the two header icons falls through with no action. The zy branch starts
	 * MainActivity while leaving this screen unfinished.
	 */
	public void onClick(View v){
		switch(v.getId())
		{
		case R.id.gjjdkcx_back:
			onBackPressed();
			break;
		case R.id.gjjdkcx_zy:
			Intent intent2=new Intent(Gjjdkcx.this,MainActivity.class);
			startActivity(intent2);
			break;
		}
		
	}
	
	//初始化ViewPager
	public void InitViewPager() {
		this.gjjdkcx_viewpager=(ViewPager)findViewById(R.id.gjjdkcx_viewpager);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new Gjjdkcx_dkcx());
		fragmentList.add(new Gjjdkcx_dkmx());
		gjjdkcx_viewpager.setAdapter(new MyFragmentSBCXPagerAdapter(getSupportFragmentManager(),fragmentList));
		gjjdkcx_viewpager.setCurrentItem(0);
		// Because the listener is set after setCurrentItem(0), the initial page does not trigger
		// restyling, and the tab labels keep their layout-defined appearance until the first
		// change.
		this.gjjdkcx_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}

	/**
	 * Returning true makes the options menu from R.menu.main visible.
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
		 * Each branch restyles both labels, giving the selected tab its own background and white
		 * text and resetting the other to transparent and black. Any index other than 0 or 1
		 * leaves the labels unchanged.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0)
			{
				gjjdkcx_dkcx.setBackgroundResource(R.drawable.sbcx_bggrxx);
				gjjdkcx_dkcx.setTextColor(Color.WHITE);
				gjjdkcx_dkmx.setTextColor(Color.BLACK);
				gjjdkcx_dkmx.setBackgroundResource(R.drawable.sbcx_bgtouming);
			}
			if (arg0 ==1 )
			{
				gjjdkcx_dkmx.setBackgroundResource(R.drawable.sbcx_bgylbx);
				gjjdkcx_dkmx.setTextColor(Color.WHITE);
				gjjdkcx_dkcx.setTextColor(Color.BLACK);
				gjjdkcx_dkcx.setBackgroundResource(R.drawable.sbcx_bgtouming);
			}
		}
	}
	/**
	 * 头部按钮事件
	 */
	public class txListener implements View.OnClickListener{
		/**
		 * Set once by the constructor; a tap always selects this fixed page, for example new
		 * txListener(0) goes to the dkcx page.
		 */
		private int index = 0;
		public txListener(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			gjjdkcx_viewpager.setCurrentItem(index);
		}
	}
}
