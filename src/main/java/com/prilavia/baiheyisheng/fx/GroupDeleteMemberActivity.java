/*
 * Shows the members of a chat group and removes a chosen member from the group on the server. The
 * group's name field holds JSON text with the name, avatar, motto and a member roster, so the
 * screen both reads its list from that text and writes the shortened roster back into it. onCreate
 * calls initView, whose worker thread fetches the group and signals mHandler, which parses the
 * roster into ulist and binds the adapter on the UI thread. A row's delete icon opens a
 * confirmation with request code 20, onActivityResult passes the returned hxid to
 * deleteMembersFromGroup, and isRefresh reports back to the caller whether anything was removed.
 */
package com.prilavia.baiheyisheng.fx;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class GroupDeleteMemberActivity extends BaseActivity{
	@ViewInject(R.id.top_bar)private TopBar topBar;

	private String groupname;
	private EMGroup group;
	private String groupId=null;
	private String hxid;
	private String group_name;
	private String group_Avatar;
	private String group_motto;
	/**
	 * jsonObject is the parsed group name; jsonarray is its roster array, edited in place and
	 * written back as part of the new group name.
	 */
	private JSONObject jsonObject; 	
	private JSONArray	jsonarray;
	/**
	 * Member count, set when the roster loads and again after each removal.
	 */
	int m_total = 0 ;
	deleteMemberAdapter adapter;

	
	List<User> ulist;
	@ViewInject(R.id.group_delete_members_lv)private ListView group_delete_members_lv;
	/**
	 * Set to true only after a successful removal; both back paths return it in the result intent
	 * so the caller can decide whether to reload.
	 */
	boolean isRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_delete_members);
		ViewInjectUtils.inject(this);
		ulist =  new ArrayList<User>();
		topBar.setTitle("删除成员");
		// The back arrow and onBackPressed return the same result, so either exit reports
		// isRefresh.
		topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			    intent.putExtra("isRefresh", isRefresh);
			    setResult(RESULT_OK, intent);
			    finish();
			}
		});
		
		initView();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent1 = new Intent();
	    intent1.putExtra("isRefresh", isRefresh);
	    setResult(RESULT_OK, intent1);
	    finish();
	}
	 				
	private void initView()
	{
		groupId = getIntent().getStringExtra("groupId");
		hxid =LocalUserInfo.getInstance(GroupDeleteMemberActivity.this).getUserInfo("phone");
		
		// getGroupFromServer is a network call, so it runs off the UI thread; parsing and view
		// setup go through mHandler instead.
		new Thread(){
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupId);		
				if(group == null)
				{
					
					runOnUiThread(new Runnable() {
						public void run() {
							activitutils.MyToast(GroupDeleteMemberActivity.this, "该群已经被解散...", false);
						}
					});
					// A null group ends the screen with result code 100, after queueing the toast
					// on the UI thread.
					setResult(100);
					finish();
				}
				else
				{
					mHandler.sendEmptyMessage(1);
				}
					
					
					
				} catch (EaseMobException e) {				
					// On failure the screen stays open with no adapter set, so the list is empty.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							activitutils.MyToast(GroupDeleteMemberActivity.this, "获取圈子信息失败", false);
						}
					});
				}
			};
		}.start();
			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			// Request 20 is the confirmation started from a row's delete icon, which returns the
			// member's hxid in its extras.
			if (requestCode == 20) {
				String  deleteHxid  = data.getExtras().getString("hxid");
				if (deleteHxid != null) 
					deleteMembersFromGroup(deleteHxid);
			}
			
		}
	}
	
	/**
	 * Removes the member on the server first. The local list and the stored roster change only
	 * after that call returns without an exception. The server calls run on a worker thread; the
	 * list, the dialog and the toasts are changed on the UI thread.
	 */
	protected void deleteMembersFromGroup(final String username) {
		final ProgressDialog deleteDialog = new ProgressDialog(GroupDeleteMemberActivity.this);
		deleteDialog.setMessage("正在移除...");
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();
		new Thread() {
			public void run() {
				try {
					EMGroupManager.getInstance().removeUserFromGroup(groupId, username);
					for (int i = 0; i < ulist.size(); i++) {
						final User user = ulist.get(i);
						// User.phone holds the roster's hxid (see the handler), so this matches
						// the member being removed.
						if (user.getPhone().equals(username)) {
							// The adapter shares ulist, so the list is changed and redrawn on the
							// UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									ulist.remove(user);
									adapter.notifyDataSetChanged();
									m_total = ulist.size();
								}
							});
							// Rebuilds the group-name JSON without the member: for hxids A, B, C
							// and username B, jsonArray becomes A, C and the other three fields
							// are copied unchanged.
							JSONObject newJSON = new JSONObject();
							newJSON.put("groupname", group_name);
							for (int n = 0; n < jsonarray.size(); n++) {
								JSONObject jsontemp = (JSONObject) jsonarray.get(n);
								if (jsontemp.getString("hxid").equals(username)) {
									jsonarray.remove(jsontemp);
								}
							}
							newJSON.put("groupMotto", group_motto);
							newJSON.put("groupAvatar", group_Avatar);
							newJSON.put("jsonArray", jsonarray);
							String updateStr = newJSON.toJSONString();
							Log.e("updateStr------>>>>>0", updateStr);
							// The roster lives in the group name, so this call stores the new
							// roster; if it throws, the member has already left the server group
							// but the catch branch shows the failure toast and isRefresh stays
							// false.
							EMGroupManager.getInstance().changeGroupName(groupId, updateStr);
							// The removal above runs on the UI thread, so the list is not read here again.
							break;
						}
					}
					// Also reached when no row matches the username; the success toast and
					// isRefresh are set either way.
					runOnUiThread(new Runnable() {
						public void run() {
							deleteDialog.dismiss();
							isRefresh = true;
							Toast.makeText(GroupDeleteMemberActivity.this, "移除成功", Toast.LENGTH_LONG).show();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							deleteDialog.dismiss();
							Toast.makeText(GroupDeleteMemberActivity.this, "移除失败", Toast.LENGTH_LONG).show();
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so the
	 * callback runs on the UI thread; only message 1, sent by initView, is handled.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
		
		if(msg.what == 1)
		{

			if (group != null)
				groupname = group.getGroupName();
			
			String group_name_temp=group.getGroupName();
			
			// The group name is JSON with keys groupname, groupAvatar, groupMotto and jsonArray.
			jsonObject = JSONObject.parseObject(group_name_temp);					

			group_name = jsonObject.getString("groupname");
			group_Avatar = jsonObject.getString("groupAvatar");
			group_motto = jsonObject.getString("groupMotto");
			jsonarray = jsonObject.getJSONArray("jsonArray");
			m_total = jsonarray.size();

			// Each roster entry becomes a User, with hxid stored as the phone, nick as the name,
			// and avatar, hospital, keshi and zhicheng copied across.
			for (int i = 0; i < m_total; i++) {
				JSONObject json = jsonarray.getJSONObject(i);
				User user = new User();
				user.setPhone(json.getString("hxid"));
				user.setAvatar(json.getString("avatar"));
				user.setName(json.getString("nick"));
				user.setHospital(json.getString("hospital"));
				user.setKeshi(json.getString("keshi"));
				user.setZhicheng(json.getString("zhicheng"));
				ulist.add(user);
			}
			// The adapter keeps the same ulist instance, so removals in deleteMembersFromGroup
			// show after notifyDataSetChanged.
			adapter = new deleteMemberAdapter(GroupDeleteMemberActivity.this, ulist);
			group_delete_members_lv.setAdapter(adapter);
		}

		return false;
	}
	});
	
	
	

	class deleteMemberAdapter extends BaseAdapter {
		List<User> ulist;
		Context context;
		private LayoutInflater inflater;

		public deleteMemberAdapter(Context context, List<User> ulist) {
			this.context = context;
			this.ulist = ulist;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ulist.size();
		}

		@Override
		public User getItem(int position) {
			return ulist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final User u = ulist.get(position);

			// Recycled rows are reused, but their child views are looked up again on every call.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.item_groupsetting_memberlist, null);
			}
			ImageView cdoctor_iv_avatar = (ImageView) convertView
					.findViewById(R.id.cdoctor_iv_avatar);
			ImageView cdoctor_iv_deleteMember = (ImageView) convertView
					.findViewById(R.id.cdoctor_iv_deleteMember);
			TextView cdoctor_tv_name = (TextView) convertView
					.findViewById(R.id.cdoctor_tv_name);
			TextView cdoctor_tv_hospital = (TextView) convertView
					.findViewById(R.id.cdoctor_tv_hospital);
			TextView cdoctor_tv_keshi = (TextView) convertView
					.findViewById(R.id.cdoctor_tv_keshi);
			TextView cdoctor_tv_zhicheng = (TextView) convertView
					.findViewById(R.id.cdoctor_tv_zhicheng);
			
			String usernick = u.getName();
			String useravatar = u.getAvatar();
			String hospital = u.getHospital();
			String keshi = u.getKeshi();
			String zhicheng = u.getZhicheng();
			// The image URL is constant.bigpic followed by the stored avatar value.
			x.image().bind(cdoctor_iv_avatar, constant.bigpic + useravatar, SystemUtils.getAvatarOptions());
			cdoctor_tv_name.setText(usernick);
			cdoctor_tv_hospital.setText(hospital);
			cdoctor_tv_keshi.setText(keshi);
			cdoctor_tv_zhicheng.setText(zhicheng);
			
			
			cdoctor_iv_deleteMember.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The signed-in chat user is compared with the row's hxid; the own row shows
					// an alert instead of a confirmation.
					if (EMChatManager.getInstance().getCurrentUser().equals(u.getPhone())) {
						startActivity(new Intent(GroupDeleteMemberActivity.this, FXAlertDialog.class).putExtra("msg", "不能删除自己"));
					
					} else {
						// Network is checked before the confirmation is opened, so no dialog
						// appears while offline.
						if (!NetUtils.hasNetwork(getApplicationContext())) {
							Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
							return;
						}
						// 删除此群成员
						Intent intent = new Intent(context, FXAlertDialog.class);
						intent.putExtra("title", "确定删除" + u.getName() + "?");
						intent.putExtra("hxid", u.getPhone());
						intent.putExtra("cancel", true);
						// The answer comes back through onActivityResult with request code 20 and
						// this hxid.
						startActivityForResult(intent, 20);
						
					}
				}
			});
			
			return convertView;
		}

	}
	
}
