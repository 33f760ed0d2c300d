/*
 * Adapter for a list of hospitals or schools that shows a letter header above the first row of
 * each initial. getSectionForPosition turns an item's letter into an upper-cased first char, or
 * '#'. getPositionForSection scans from the top for the first row with that section. A row shows
 * the header only when it is that first row, so rows sharing an initial get one header only if
 * they sit together.
 */
package com.prilavia.baiheyisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.baiheyisheng.Bean.HospitalAndSchoolBean;
import com.prilavia.baiheyisheng.R;

import java.util.List;

/**
 * 医院/院校列表适配器：按首字母分组，每组第一项显示字母头
 */
public class HospitalAndSchoolAdapter extends BaseAdapter {
	private List<HospitalAndSchoolBean> list;
	private LayoutInflater inflater;

	public HospitalAndSchoolAdapter(Context context, List<HospitalAndSchoolBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HospitalAndSchoolBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hospitalandschool, parent, false);
		}
		TextView letter = (TextView) convertView.findViewById(R.id.hs_item_letter);
		TextView name = (TextView) convertView.findViewById(R.id.hs_item_name);
		char section = getSectionForPosition(position);
		// E.g. letters "a", "A", "b": rows 0 and 1 both map to 'A', and getPositionForSection('A')
		// is 0. So only row 0 shows "A", and row 2 shows "B".
		if (position == getPositionForSection(section)) {
			letter.setVisibility(View.VISIBLE);
			letter.setText(String.valueOf(section));
		} else {
			// GONE also hides the header on a recycled view that showed one before.
			letter.setVisibility(View.GONE);
		}
		name.setText(list.get(position).getName());
		return convertView;
	}

	/**
	 * 该项名称的首字母（大写），没有时为 '#'
	 */
	public char getSectionForPosition(int position) {
		String letter = list.get(position).getLetter();
		// Null or empty letters are grouped under '#'.
		if (letter == null || letter.length() == 0) {
			return '#';
		}
		return Character.toUpperCase(letter.charAt(0));
	}

	/**
	 * 首字母为 section 的第一项的位置，没有时为 -1
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top on each call, and getView calls it once for every row it
		// draws.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}
}
