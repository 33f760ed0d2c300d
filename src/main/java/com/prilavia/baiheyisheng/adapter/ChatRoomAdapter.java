/*
 * Lists group chats as rows that show each group's name. The stored group name is JSON text, and
 * each row shows its "groupname" value. A row view is reused when the list passes an old one back.
 */
package com.prilavia.baiheyisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.easemob.chat.EMGroup;

import java.util.List;

//我的圈子适配器
public class ChatRoomAdapter extends BaseAdapter {
	List<EMGroup> grouplist;
	private LayoutInflater inflater;

	public ChatRoomAdapter(Context context, List<EMGroup> grouplist) {
		// The caller's list is kept as is, so changes to it show after notifyDataSetChanged.
		this.grouplist = grouplist;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return grouplist.size();
	}

	@Override
	public EMGroup getItem(int position) {
		return grouplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the layout params on the item's root are not applied.
			convertView = inflater.inflate(R.layout.item_grouplist, null);
		}
		TextView group_tv_name = (TextView) convertView.findViewById(R.id.group_tv_name);
		// 群名里存的是json，显示其中的groupname
		JSONObject jsonObject = JSONObject.parseObject(grouplist.get(position).getGroupName());
		group_tv_name.setText(jsonObject.getString("groupname"));
		return convertView;
	}
}
