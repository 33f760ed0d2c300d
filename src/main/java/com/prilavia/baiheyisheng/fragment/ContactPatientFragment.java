/*
 * Lists chat contacts who are not doctor friends and treats them as patients. Each onResume
 * fetches the chat contact usernames on a background thread and moves to the UI thread. It then
 * requests get_friend and removes each doctor's phone from the names; what remains fills the list.
 * Tapping a row opens ChatActivity with the username as both id and nickname.
 */
package com.prilavia.baiheyisheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseFragment;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.fx.ChatActivity;
import com.prilavia.baiheyisheng.fx.others.LoadDataFromServer;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人—患者：环信好友中没有医生资料的（不在 get_friend 里的），点击进入聊天
 */
public class ContactPatientFragment extends BaseFragment {
	private ListView contact_patient_lv;
	private TextView contact_patient_empty;
	/**
	 * Backing list of the ArrayAdapter. It is cleared and refilled in place, never reassigned, so
	 * the adapter keeps seeing the same object.
	 */
	private List<String> patients = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_patient, container, false);
		contact_patient_lv = (ListView) view.findViewById(R.id.contact_patient_lv);
		contact_patient_empty = (TextView) view.findViewById(R.id.contact_patient_empty);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, patients);
		contact_patient_lv.setAdapter(adapter);
		contact_patient_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String username = patients.get(position);
				// The username doubles as the nickname, so the chat title and sender names show
				// the raw chat id.
				startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId", username).putExtra("userNick", username));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// getContactUserNames is a blocking SDK call that can throw EaseMobException, so it runs
		// off the main thread. If it throws, the previous list is left as it was.
		new Thread() {
			public void run() {
				try {
					final List<String> names = EMContactManager.getInstance().getContactUserNames();
					// The fragment may have been detached while the call ran, in which case
					// getActivity is null and there is no UI thread to post to.
					if (getActivity() == null) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							removeDoctors(names);
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 好友中去掉有医生资料的（get_friend），剩下的是患者 */
	private void removeDoctors(final List<String> names) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", LocalUserInfo.getInstance(mContext).getUserInfo("phone"));
		new LoadDataFromServer(mContext, constant.INTERFACEURL + "get_friend", map).getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				// If the lookup fails or returns a state other than "true", the previous patient
				// list is kept and nothing is shown to the user.
				if (!isAdded() || !JsonExplainUtils.josnstate(data.toString()).equals("true")) {
					return;
				}
				patients.clear();
				patients.addAll(names);
				for (DoctorBean doctor : JsonExplainUtils.getListDoctorInfos(data.toString())) {
					// Matching relies on a chat username being equal to a doctor's phone; contacts
					// [a, b, c] with doctor phones [b] leave [a, c]. List.remove drops only the
					// first matching entry for each doctor.
					patients.remove(doctor.getPhone());
				}
				adapter.notifyDataSetChanged();
				contact_patient_empty.setVisibility(patients.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}
}
