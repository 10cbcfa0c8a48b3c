/*
 * Same list behaviour as SexAdapter with the sexview2 row layout; nothing else is overridden.
 */
package com.ralsalia.ntsmk.Kyy.ksq.adapter;

import android.content.Context;

import com.ralsalia.ntsmk.R;

import java.util.List;

/**
 * 民族等较长的选择列表（行布局sexview2）
 */
public class SexAdapter2 extends SexAdapter {

	public SexAdapter2(Context context, List<String> list) {
		super(context, list, R.layout.sexview2);
	}
}
