/*
 * Reuses SexAdapter unchanged except for the sexview1 row layout, which must still hold a TextView
 * with id sexviewlist.
 */
package com.ralsalia.ntsmk.Kyy.kcx.adapter;

import android.content.Context;

import com.ralsalia.ntsmk.Kyy.ksq.adapter.SexAdapter;
import com.ralsalia.ntsmk.R;

import java.util.List;

/**
 * 已绑定市民卡卡号的弹出选择列表（行布局sexview1）
 */
public class SexAdapter1 extends SexAdapter {

	public SexAdapter1(Context context, List<String> list) {
		super(context, list, R.layout.sexview1);
	}
}
