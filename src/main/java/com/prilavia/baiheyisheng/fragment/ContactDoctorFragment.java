/*
 * Shows the signed-in doctor's doctor friends from the get_friend endpoint, with a badge counting
 * friend requests still awaiting an answer. onCreateView binds the views and attaches the adapter
 * to the initial dlist. Each onResume recounts pending invitations from the local invite table,
 * then reloads the friend list; the load callback hands a new list to the adapter. Four header
 * rows open the new-friends, scan, same-hospital and same-school screens.
 */
package com.prilavia.baiheyisheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.HospitalFriendActivity;
import com.prilavia.baiheyisheng.activity.NewFriendsActivity;
import com.prilavia.baiheyisheng.activity.ScanFriendActivity;
import com.prilavia.baiheyisheng.activity.SchoolFriendActivity;
import com.prilavia.baiheyisheng.adapter.RecommendDoctorAdapter;
import com.prilavia.baiheyisheng.base.BaseFragment;
import com.prilavia.baiheyisheng.db.InviteMessgeDao;
import com.prilavia.baiheyisheng.domain.InviteMessage;
import com.prilavia.baiheyisheng.fx.others.LoadDataFromServer;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人—医生：待处理消息、查找好友、同院好友、同校好友四个入口，下面是医生好友列表（get_friend）
 */
public class ContactDoctorFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private ListView contact_doctor_lv;
	private TextView contact_doctor_empty;
	private TextView contact_tv_unread;
	/**
	 * Starts empty so the adapter built in onCreateView has a list before the first response
	 * arrives; on load it is replaced by a new list rather than changed in place.
	 */
	private List<DoctorBean> dlist = new ArrayList<DoctorBean>();
	private RecommendDoctorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact_doctor, container, false);
		contact_doctor_lv = (ListView) view.findViewById(R.id.contact_doctor_lv);
		contact_doctor_empty = (TextView) view.findViewById(R.id.contact_doctor_empty);
		contact_tv_unread = (TextView) view.findViewById(R.id.contact_tv_unread);
		view.findViewById(R.id.contact_rl_newfriends).setOnClickListener(this);
		view.findViewById(R.id.contact_rl_scan).setOnClickListener(this);
		view.findViewById(R.id.contact_rl_hospital).setOnClickListener(this);
		view.findViewById(R.id.contact_rl_school).setOnClickListener(this);
		// The adapter is given the current dlist object, so reassigning the field later does not
		// change what it shows; that is why the load callback also calls setClist.
		adapter = new RecommendDoctorAdapter(mContext, dlist);
		contact_doctor_lv.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 待处理的好友申请数
		int pending = 0;
		// Only messages with status BEINVITEED count. For example, three stored messages of which
		// two are BEINVITEED give a badge of "2"; with none, the badge is hidden.
		for (InviteMessage msg : new InviteMessgeDao(mContext).getMessagesList()) {
			if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
				pending++;
			}
		}
		contact_tv_unread.setText(String.valueOf(pending));
		contact_tv_unread.setVisibility(pending > 0 ? View.VISIBLE : View.GONE);
		// Runs on every resume, so returning from any of the friend screens refetches the list.
		loadFriends();
	}

	/** 从服务器获取医生好友 */
	private void loadFriends() {
		Map<String, String> map = new HashMap<String, String>();
		// The server identifies the user by the phone value kept in LocalUserInfo, which
		// CommonUtils.saveMyInfo stores.
		map.put("phone", LocalUserInfo.getInstance(mContext).getUserInfo("phone"));
		new LoadDataFromServer(mContext, constant.INTERFACEURL + "get_friend", map).getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				// The response can arrive after the fragment has been detached; returning here
				// keeps the callback from touching views or mContext at that point.
				if (!isAdded()) {
					return;
				}
				// "true" carries the friend list. "error" covers both server errors and the
				// network-failure object built in LoadDataFromServer.onError. Any other state is
				// reported as a JSON parse failure.
				String state = JsonExplainUtils.josnstate(data.toString());
				if (state.equals("true")) {
					dlist = JsonExplainUtils.getListDoctorInfos(data.toString());
					adapter.setClist(dlist);
					adapter.notifyDataSetChanged();
					// The empty hint is shown only when the server returns zero friends; on error,
					// the previous list stays on screen.
					contact_doctor_empty.setVisibility(dlist.isEmpty() ? View.VISIBLE : View.GONE);
				} else if (state.equals("error")) {
					activitutils.MyToast(mContext, JsonExplainUtils.JsonErrorMsg(data.toString()), false);
				} else {
					activitutils.MyToast(mContext, "json解析失败", false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_rl_newfriends:
			startActivity(new Intent(mContext, NewFriendsActivity.class));
			break;
		case R.id.contact_rl_scan:
			startActivity(new Intent(mContext, ScanFriendActivity.class));
			break;
		case R.id.contact_rl_hospital:
			startActivity(new Intent(mContext, HospitalFriendActivity.class));
			break;
		case R.id.contact_rl_school:
			startActivity(new Intent(mContext, SchoolFriendActivity.class));
			break;
		}
	}
}
