/*
 * List adapter that inflates one row layout per view and writes list.get(position) into the row's
 * sexviewlist TextView. The public constructor uses sexview, while subclasses pass their own
 * layout through the protected constructor. getItem returns the string and getItemId the position.
 */
package com.ralsalia.ntsmk.Kyy.ksq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsalia.ntsmk.R;

import java.util.List;

/**
 * 弹出选择列表的适配器：每行一个文字，getItem返回该文字
 */
public class SexAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> list;
	private final int layoutId;

	public SexAdapter(Context context, List<String> list) {
		this(context, list, R.layout.sexview);
	}

	/** 同样的列表换一种行布局（行里的文字id都是sexviewlist） */
	protected SexAdapter(Context context, List<String> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are and only their text is reset, so every row layout
		// must carry the same sexviewlist id.
		if (convertView == null) {
			// attachToRoot false lets the list add the row itself while parent still supplies
			// layout params.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		((TextView) convertView.findViewById(R.id.sexviewlist)).setText(list.get(position));
		return convertView;
	}
}
