/*
 * Shows a two-page login screen: a ViewPager holds two fragments, two tab labels switch pages, and
 * an indicator image slides half a screen width per page. The launch extras "DLfragid" and "sjhm"
 * are copied into one Bundle that both fragments receive as arguments. The back key and the back
 * button both return to MainActivity, and the register button opens ZcActivity. InitImage must run
 * before InitViewPager, because the page listener copies offset when it is constructed.
 */
package com.ralsalia.ntsmk.dl;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsalia.ntsmk.Kyy.gjjcx.adapter.MyFragmentSBCXPagerAdapter;
import com.ralsalia.ntsmk.MainActivity;
import com.ralsalia.ntsmk.R;
import com.ralsalia.ntsmk.util.ActivityisClose;

import java.util.ArrayList;

public class DlActivity extends FragmentActivity {

	private ArrayList<Fragment> fragmentList;
	private ViewPager m_vp;

	private ImageView image;// 动画图片
	private TextView row_tax_zhmm;// 账号密码
	private TextView row_tax_sjkj;// 第二个（手机快捷）TextView;
	private RelativeLayout dll_back;// 返回
	private RelativeLayout dll_zc;// 注册
	private Fragment firstFragment;
	private Fragment secondFragment;
	private int currIndex = 0;// 当前选中的页面序号
	/**
	 * Set in InitImage to half the screen width, which is one tab's width and so the indicator's
	 * step per page.
	 */
	private int offset = 0;// 偏移量
	private String sjhm;

	private String DLfragid;

	ArrayList<String> titleList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_dl);
		ActivityisClose.getInstance().addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		dll_back = (RelativeLayout) findViewById(R.id.dll_back);
		dll_zc = (RelativeLayout) findViewById(R.id.dll_zc);
		// Order matters: InitImage sets offset before InitViewPager builds MyOnPageChangeListener;
		// reversed, the listener would copy 0 and the indicator would never move.
		InitTextView();
		InitImage();
		InitViewPager();

		ActivityisClose.getInstance().addActivity(this);

		OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dll_back:// 返回
					Intent intent3 = new Intent(DlActivity.this,
							MainActivity.class);
					// With CLEAR_TOP, an existing MainActivity in the task is reused and the
					// activities above it, this one included, are finished instead of a new copy
					// being stacked.
					intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent3);
					break;
				case R.id.dll_zc:// 注册
					Intent intent2 = new Intent(DlActivity.this,
							ZcActivity.class);
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		};
		dll_back.setOnClickListener(listener);
		dll_zc.setOnClickListener(listener);
	}

	// 初始化
	public void InitTextView() {
		row_tax_zhmm = (TextView) findViewById(R.id.row_tax_zhmm);
		row_tax_sjkj = (TextView) findViewById(R.id.row_tax_sjkj);

		// Indexes 0 and 1 match the order the fragments are added to fragmentList.
		row_tax_zhmm.setOnClickListener(new txListener(0));
		row_tax_sjkj.setOnClickListener(new txListener(1));

	}

	// 初始化动画图片
	public void InitImage() {
		image = (ImageView) findViewById(R.id.line1);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// Half the display width, so the indicator covers exactly one of the two tabs.
		params.width = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
		image.setLayoutParams(params);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = screenW / 2;
		Matrix matrix = new Matrix();
		// A zero translation leaves the indicator at the left edge, matching page 0 and currIndex
		// 0.
		matrix.postTranslate(0, 0);
		image.setImageMatrix(matrix);// 设置动画初始位置
	}

	// 初始化ViewPager,将两个fragment加入ViewPager
	public void InitViewPager() {
		m_vp = (ViewPager) findViewById(R.id.viewpager);

		firstFragment = new fragment_dl_pt();
		secondFragment = new Kjdl();

		Bundle receiveBundle = DlActivity.this.getIntent().getExtras();// 获得Activity传来的值
		// Without extras, neither fragment gets arguments; with extras but a missing key,
		// getString gives null and that null is forwarded.
		if (receiveBundle != null) {// 判断传来的值是否空
			DLfragid = receiveBundle.getString("DLfragid");
			sjhm = receiveBundle.getString("sjhm");
			Bundle sendBundle = new Bundle();// 创建键值对
			sendBundle.putString("DLfragid", DLfragid);
			sendBundle.putString("sjhm", sjhm);
			firstFragment.setArguments(sendBundle);// 给firstFrafment传递请求码
			// Both fragments share the same Bundle instance.
			secondFragment.setArguments(sendBundle);
		}

		fragmentList = new ArrayList<Fragment>();// 创建存放fragment的数组对象
		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);

		m_vp.setAdapter(new MyFragmentSBCXPagerAdapter(
				getSupportFragmentManager(), fragmentList));

		m_vp.setCurrentItem(0);
		m_vp.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * 头标点击监听 点击TextView后触发进行ViewPager放置fragment界面的切换
	 */
	public class txListener implements OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			m_vp.setCurrentItem(index);
		}
	};

	/**
	 * 为ViewPager绑定监听事件。实现在左右滑动时，动画条和相应的TextView界面跟着变化
	 */

	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Copied once when the listener is created, so a later change to offset is not seen.
		 */
		private int one = offset;// 两个相邻页面的偏移量

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			int i = arg0 + 1;
			// arg0:当前页面
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);// 从currIndex位置移动到arg0位置
			// Updated only after the animation is built, so its start point uses the previous
			// page.
			currIndex = arg0;// 将当前位置的arg0值赋给currIndex
			// Needed because a TranslateAnimation does not move the view's layout; without it the
			// indicator would jump back to the left after 200 ms.
			animation.setFillAfter(true);// 表示此动画结束后仍然保留结束后的效果
			animation.setDuration(200);// 表示此动画执行的持续时间.单位：毫秒
			image.startAnimation(animation);// 启动动画效果

		}
	};

	/**
	 * 监听事件，控制返回按钮的功能
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent3 = new Intent(DlActivity.this, MainActivity.class);
			intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			// Returning true consumes the back key, so the default finish of this activity does
			// not run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 自带方法
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
