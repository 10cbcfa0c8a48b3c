/*
 * Sets up a two-layer sliding screen: menu_frame below holds MenuFragment, content_frame above
 * holds whatever page switchConent puts there, and topButton toggles between them. The fragid
 * extra picks the first page, after which an update check may run. Other code can call
 * switchConent to swap the page, set the title and slide the menu shut.
 */
package com.ralsalia.ntsmk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ralsalia.ntsmk.menuFragment.Grzx;
import com.ralsalia.ntsmk.menuFragment.Home;
import com.ralsalia.ntsmk.menuFragment.Kyy1;
import com.ralsalia.ntsmk.slidingmenu.MenuFragment;
import com.ralsalia.ntsmk.slidingmenu.SlidingFragmentActivity;
import com.ralsalia.ntsmk.softupdata.UpdateManager;
import com.ralsalia.ntsmk.util.ConstantUtils;

/**
 * 主界面：左侧菜单（MenuFragment）在下层，内容页在上层。
 * Intent 的 "fragid"："1" 个人中心，"2" 应用管理，其他为首页。
 */
public class MainActivity extends SlidingFragmentActivity {

	private TextView topTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment()).commit();

		topTv = (TextView) findViewById(R.id.topTv);
		findViewById(R.id.topButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// Constant-first equals means a missing extra does not throw; it just falls through to the
		// home page.
		String fragid = getIntent().getStringExtra("fragid");
		if ("1".equals(fragid)) {
			switchConent(new Grzx(), "个人中心");
		} else if ("2".equals(fragid)) {
			switchConent(new Kyy1(), "应用管理");
		} else {
			// The home page shows an empty title.
			switchConent(new Home(), "");
		}

		// 有网络且本次未选“以后再说”时检查新版本
		if (NTSMKApplication.mNetWorkState && ConstantUtils.ISUPDATETIP) {
			new UpdateManager(this).checkUpdate("mainActivity");
		}
	}

	/**
	 * 切换内容页，显示标题并收起菜单
	 */
	public void switchConent(Fragment fragment, String title) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		topTv.setText(title);
		// showContent slides the menu away, so a choice made from the menu lands straight on the
		// new page.
		showContent();
	}
}
