/*
 * Supplies one inflated text row per string of the list it was given, reusing a passed-in row view
 * when there is one. The list is held by reference, so a caller may change it in place and call
 * notifyDataSetChanged, or swap it with updateData.
 */
package com.prilavia.baiheyisheng.widget.TagView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;

import java.util.List;

/**
 * 标签适配器：每个字符串一个标签。列表按引用保存，调用者改动列表后 notifyDataSetChanged 即可
 */
public class TagBaseAdapter extends BaseAdapter {
	private List<String> mList;
	private LayoutInflater inflater;

	public TagBaseAdapter(Context context, List<String> list) {
		this.mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still expect a non-null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when strings are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tagview, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tagview_item_tv);
		tv.setText(mList.get(position));
		return convertView;
	}

	/**
	 * 换成新的标签列表
	 */
	public void updateData(List<String> list) {
		this.mList = list;
		notifyDataSetChanged();
	}
}
