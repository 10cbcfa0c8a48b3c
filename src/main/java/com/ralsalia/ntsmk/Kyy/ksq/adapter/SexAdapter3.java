/*
 * Extends SexAdapter by drawing icons.get(position) to the left of each row's text, so the icon
 * list must be at least as long as the text list.
 */
package com.ralsalia.ntsmk.Kyy.ksq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

import java.util.List;

/**
 * 应用管理菜单的弹出列表：每行左边一个图标加文字，getItem返回文字（按文字跳转）
 */
public class SexAdapter3 extends SexAdapter {

	/**
	 * Drawable resource ids matched to the texts by index.
	 */
	private final List<Integer> icons;

	public SexAdapter3(Context context, List<String> list, List<Integer> icons) {
		super(context, list, R.layout.sexview3);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent inflates or reuses the row and sets its text; the icon is set on every call
		// because a recycled row still carries its previous icon.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.sexviewlist))
				.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
		return view;
	}
}
