/*
 * Lets the user pick contacts either to start a new group chat or, when a groupId extra is given,
 * to add people to that existing group. event() picks the mode and fills a checkbox list from the
 * app's contact map, and every check or uncheck goes through showCheckImage or deleteImage, which
 * keep addList and the counter total in step. save() rejects an empty pick, opens a one-to-one
 * chat when creating with a single pick, and otherwise calls creatNewGroup. creatNewGroup calls
 * EMGroupManager on a background thread and reports back through msgHandle. The group name kept by
 * the SDK is a JSON text holding the member profiles.
 */
package com.prilavia.baiheyisheng.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.fx.ChatActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NewGroupActivity extends BaseActivity {
	@ViewInject(R.id.newgroup_lv)
	private ListView newgroup_lv;
	@ViewInject(R.id.top_bar)
	private TopBar top_bar;


	private Button new_submit;

	private PickContactAdapter contactAdapter;
	private EMGroup group;
	/**
	 * Phones of people who are already members; their rows show checked and cannot be unchecked.
	 * In add mode it is replaced by the SDK member list; in create mode it is seeded with the
	 * passed userId.
	 */
	private List<String> exitingMembers = new ArrayList<String>();

	private String groupname;
	/**
	 * Number of picked people, shown in the title while creating; starts at 1 when a userId is
	 * passed.
	 */
	int total = 0;
	ProgressDialog pd;

	/** 是否单选 **/
	private boolean isSignleChecked;

	/** 是否创建一个新的群聊 **/
	protected boolean isCreatingNewGroup;

	private String userId = null;
	private String groupId = null;// 加群时传入

	/** 当前用户的环信ID **/
	private String hxid;
	/** 需要添加群成员的信息集合 **/
	private List<String> addList = new ArrayList<String>();

	/** 是否需要刷新页面 **/
	boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newgroup);
		ViewInjectUtils.inject(this); // 注解
		// hxid is compared with the group owner in creatNewGroup and is written first into the
		// member JSON when creating.
		hxid = LocalUserInfo.getInstance(this).getUserInfo("phone"); // 用户的电话号码作为HXID
		groupId = getIntent().getStringExtra("groupId");
		userId = getIntent().getStringExtra("userId");
		
		pd = activitutils.getProgressDialog(this);
		initView();
		event();
	}

	private void initView() {
		new_submit = top_bar.getBar_btn_createGroup();
		new_submit.setText("确定");
		new_submit.setVisibility(View.VISIBLE); // 设置确定键对用户可见
	}

	/** 点击返回键也是刷新的，所以这是重写返回键 **/
	@Override
	public void onBackPressed() {
		// The result tells the caller whether members were added (isRefresh); the top-bar back
		// button sends the same result.
		Intent intent = new Intent();
		intent.putExtra("isRefresh", isRefresh);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void event() {
		top_bar.getTitleleft_back().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("isRefresh", isRefresh);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		new_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// A groupId means adding to that group. Otherwise a new group is created, with userId
		// pre-picked if it was passed.
		if (groupId != null) { // 加群时执行
			top_bar.setTitle("添加成员");
			isCreatingNewGroup = false;// 说明不是创建群
			group = EMGroupManager.getInstance().getGroup(groupId);
			// If the group is not in the local SDK cache, exitingMembers and groupname keep their
			// earlier values, and creatNewGroup later reports a failure.
			if (group != null) {
				exitingMembers = group.getMembers(); // 获得当前群成员
				// The name holds the JSON text written when the group was created; the add path
				// parses it and appends the new members.
				groupname = group.getGroupName(); // 先前预存的群信息(成员的头像、昵称、医院、科室、职称 和 群头像、群标语、群名称)
			}
		} else if (userId != null) { // 传入了userId时执行
			// 传入的人已经在要添加的列表中
			top_bar.setTitle("创建圈子");
			isCreatingNewGroup = true;
			// Putting userId into exitingMembers locks its checkbox on. Putting it into addList
			// with total = 1 keeps the counter equal to the size of addList.
			exitingMembers.add(userId);
			total = 1;
			addList.add(userId);
		} else {
			top_bar.setTitle("创建圈子");
			isCreatingNewGroup = true;// 说明是创建群
		}

		// 添加好友列表
		List<User> alluserList = new ArrayList<User>(); // 全部人员的list
		/** 本地好友列表 **/
		Map<String, User> users = MyAcpplication.getInstance().getContactList();
		Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
			// Skips null keys and the two placeholder entries for the new-friends and groups rows,
			// keeping only real contacts.
			if (entry.getKey() != null
					&& !entry.getKey().equals("item_new_friends") 
					&& !entry.getKey().equals("item_groups")) {
				alluserList.add(entry.getValue());
			}
		}
		// 创建联系人选择列表
		contactAdapter = new PickContactAdapter(this,R.layout.item_contactlist_listview_checkbox, alluserList);
		newgroup_lv.setAdapter(contactAdapter);
		newgroup_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CheckBox checkBox = (CheckBox) view
								.findViewById(R.id.group_members_cb_checkbox);
						// Toggling the box fires the OnCheckedChangeListener set in getView, so a
						// row tap and a box tap update the selection the same way.
						checkBox.toggle();
					}
				});
	}

	/**
	 * 确定键
	 */
	public void save() {
		// addList holds the picked phones plus any pre-picked userId. Existing group members are
		// never added to it, so in add mode only new people count.
		if (addList.size() == 0) {
			Toast.makeText(this, "请选择用户", Toast.LENGTH_LONG).show();
			return;
		} else if (addList.size() == 1 && isCreatingNewGroup) {
			// 只选择了一个用户时，直接进入与该用户的单聊
			String userId = addList.get(0);
			// One pick while creating, for example only the passed userId, opens a one-to-one chat
			// instead of a group. If that phone is not in the contact map, nothing starts and the
			// page stays open.
			User user = MyAcpplication.getInstance().getContactList()
					.get(userId);
			if (user != null) {
				String userNick = user.getName();
				String userAvatar = user.getAvatar();
				startActivity(new Intent(getApplicationContext(),
						ChatActivity.class)
						.putExtra("userId", userId)
						.putExtra("userNick", userNick)
						.putExtra("userAvatar", userAvatar));
				finish();
			}
			return;
		} else {
			if (isCreatingNewGroup) {
				pd.setMessage("正在创建群聊...");
			} else {
				pd.setMessage("正在加人...");
			}
			// The dialog is shown inside creatNewGroup; the message set just above is what it
			// displays.
			creatNewGroup(addList);
		}

	}

	/**
	 * 处理群操作的结果 msg.what == 1：成功创建群聊 msg.what == 2：成功加人 msg.what
	 * == 3：请求失败
	 */
	final Handler msgHandle = new Handler(new Handler.Callback() {
		// The Handler is built with the activity on the main thread, so this runs there and may
		// touch the dialog and start activities. Every branch dismisses the dialog; what 3 and
		// unknown codes do nothing more, leaving the page open for another try.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				pd.dismiss();
				// After creation the user goes straight into the new group's chat, with the
				// display name built in creatNewGroup.
				startActivity(new Intent(getApplicationContext(), ChatActivity.class)
						.putExtra("groupId", msg.getData().getString("groupId")) // 群ID
						.putExtra("chatType", ChatActivity.CHATTYPE_GROUP) // 群聊天
						.putExtra("groupName",msg.getData().getString("groupName"))); // 群名
				finish(); // 群创建完成之后的跳转
			} else if (msg.what == 2) {
				pd.dismiss();
				// The worker set isRefresh to true before sending what 2, so the caller is told to
				// reload.
				Intent intent = new Intent();
				intent.putExtra("isRefresh", isRefresh);
				setResult(RESULT_OK, intent);
				
				finish(); // 加群成功之后的跳转
			} else if (msg.what == 3) {
				pd.dismiss();
			} else {
				pd.dismiss();
				
			}
			return false;
		}
	});

	/**
	 * 选人列表的适配器
	 */
	private class PickContactAdapter extends BaseAdapter {
		private List<User> list = new ArrayList<User>();
		private int res; // 适配器的res

		private LayoutInflater layoutInflater;
		private ImageOptions imageOptions;// 专门请求头像图片的选择语句
		private Bitmap[] bitmaps; // 存储头像图片的信息
		/**
		 * One flag per row, in the order of list; it is sized once in the constructor, so the list
		 * must keep that length afterwards.
		 */
		private boolean[] isCheckedArray; // 该人是否被选中

		public PickContactAdapter(Context context,int resource, List<User> users) {
			layoutInflater = LayoutInflater.from(context);
			this.imageOptions = SystemUtils.getAvatarOptions(); // 请求头像的选择
			this.res = resource; // 单选框列表的配置文件
			this.list = users;
			bitmaps = new Bitmap[list.size()];
			isCheckedArray = new boolean[list.size()];
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, so each call
			// wires a new checkbox and listener.
			View view = layoutInflater.inflate(res, null);
			
			ImageView group_members_iv_avatar = (ImageView) view.findViewById(R.id.group_members_iv_avatar); // 头像
			TextView group_members_tv_name = (TextView) view.findViewById(R.id.group_members_tv_name); // 昵称
			TextView group_members_tv_hospital = (TextView) view.findViewById(R.id.group_members_tv_hospital); // 医院
			TextView group_members_tv_keshi = (TextView) view.findViewById(R.id.group_members_tv_keshi);// 科室
			TextView group_members_tv_zhicheng = (TextView) view.findViewById(R.id.group_members_tv_zhicheng);// 职称
			
			User user = list.get(position);
			String avater = user.getAvatar();
			String name = user.getName();
			String hospital = user.getHospital();
			String keshi = user.getKeshi();
			String zhicheng = user.getZhicheng();
			// The phone is the key matched against exitingMembers and addList.
			final String username = user.getPhone();
			
			//set Text 
			group_members_tv_name.setText(name);
			group_members_tv_hospital.setText(hospital);
			group_members_tv_keshi.setText(keshi);
			group_members_tv_zhicheng.setText(zhicheng);
			//set Avatar
			x.image().bind(group_members_iv_avatar, constant.bigpic + avater,imageOptions);
			
			final CheckBox group_members_cb_checkbox = (CheckBox) view.findViewById(R.id.group_members_cb_checkbox);
			
			if (exitingMembers != null && exitingMembers.contains(username)) {
				group_members_cb_checkbox.setButtonDrawable(R.drawable.btn_check); //加群的情况，已在群里的成员
			} else {
				group_members_cb_checkbox.setButtonDrawable(R.drawable.btn_check); //普通情况，不在群中的成员
			}
			// 如果在checked列表里
			if (addList != null && addList.contains(username)) {
				group_members_cb_checkbox.setChecked(true);
				isCheckedArray[position] = true;
			}
			if (group_members_cb_checkbox != null) {
				// The listener is attached before the final setChecked below, so that call fires
				// it whenever it turns the box on. The early return in showCheckImage keeps such
				// re-binds from adding a phone twice.
				group_members_cb_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						//如果已经在群中，不能移除
						if (exitingMembers.contains(username)) {
							isChecked = true;
							group_members_cb_checkbox.setChecked(true);
						}
						isCheckedArray[position] = isChecked;
						// 如果单选,那么除当前点击之外，其他取消选中
						if (isSignleChecked && isChecked) {
							for (int i = 0; i < isCheckedArray.length; i++) {
								if (i != position) {
									isCheckedArray[i] = false;
								}
							}
							contactAdapter.notifyDataSetChanged();
						}
						
						if (isChecked) {
							showCheckImage(list.get(position));
						} else {
							deleteImage(list.get(position));
						}
					}
				});
				
				// Final state: existing members are always checked, and everyone else follows
				// isCheckedArray, so a row keeps its state when it is scrolled back into view.
				if (exitingMembers.contains(username)) {
					group_members_cb_checkbox.setChecked(true);
					isCheckedArray[position] = true;
				} else {
					group_members_cb_checkbox.setChecked(isCheckedArray[position]);
				}
			}
			return view;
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
	}

	/**
	 * 群的创建、修改信息，异步
	 * 
	 * @param members
	 */
	private void creatNewGroup(final List<String> members) {
		// Shown on the main thread before the worker starts; every msgHandle branch dismisses it.
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				// The caller's own profile is read from LocalUserInfo and becomes the first entry
				// of the member JSON when creating.
				String nick = LocalUserInfo.getInstance(NewGroupActivity.this).getUserInfo("name");
				String avatar = LocalUserInfo.getInstance(NewGroupActivity.this).getUserInfo("avatar");
				String hospital = LocalUserInfo.getInstance(NewGroupActivity.this).getUserInfo("hospital");
				String keshi = LocalUserInfo.getInstance(NewGroupActivity.this).getUserInfo("keshi");
				String zhicheng =LocalUserInfo.getInstance(NewGroupActivity.this).getUserInfo("zhicheng");

				if (isCreatingNewGroup) { // 创建群
					JSONObject myjson = new JSONObject();
					myjson.put("hxid", hxid);
					myjson.put("nick", nick);
					myjson.put("avatar", avatar);
					myjson.put("hospital", hospital);
					myjson.put("keshi", keshi);
					myjson.put("zhicheng", zhicheng);
					
					JSONArray jsonArray = new JSONArray();
					jsonArray.add(myjson);
					
					// The name starts with the caller's nick, adds a name for indexes 0 and 1,
					// then "..." at index 2. For example, nick A with picks B, C, D, E gives
					// "A、B、C...". The index also counts picks missing from the contact map, so a
					// missing first pick yields "A、C...".
					String groupName = nick; //存放生成的群名，以当前用户名开头
					for (int i = 0; i < members.size(); i++) {
						User user = MyAcpplication.getInstance().getContactList().get(members.get(i));
						if (user != null) {
							JSONObject json_member = new JSONObject();
							json_member.put("hxid", user.getPhone());
							json_member.put("nick", user.getName());
							json_member.put("keshi", user.getKeshi());
							json_member.put("zhicheng", user.getZhicheng());
							json_member.put("hospital", user.getHospital());
							json_member.put("avatar", user.getAvatar());

							jsonArray.add(json_member);
							if (i < 2) {
								groupName += "、" + user.getName();
							} else if(i == 2) {
								groupName += "...";
							}
						}
					}
					/** 最终储存群信息的json **/
					JSONObject finalJson = new JSONObject();
					finalJson.put("jsonArray", jsonArray);
					finalJson.put("groupAvatar", "group_avatar.png");
					finalJson.put("groupMotto", "");
					finalJson.put("groupname", groupName);
					String myDesc = "temp";// 群描述
					// The whole JSON text, not just the display name, is what the SDK stores as
					// the group's name; the add path later parses it back.
					String groupJSON = finalJson.toJSONString();

					try {
						// 调用sdk创建私有群组
						EMGroup group_temp = EMGroupManager.getInstance()
								.createPrivateGroup(groupJSON, myDesc,members.toArray(new String[0]), true);
						// Success posts what 1 with the new id and the display name; an
						// EaseMobException posts what 3 instead.
						if (group_temp != null) {
							String group_temp_id = group_temp.getGroupId();
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("groupId", group_temp_id);
							b.putString("groupName", groupName);
							msg.setData(b);
							msg.what = 1;
							msgHandle.sendMessage(msg);
						}
					} catch (EaseMobException e) {
						e.printStackTrace();
						msgHandle.sendEmptyMessage(3);
					}
				} else {
					try {
						// 本地没有该群时（event() 中未取到），按加人失败处理
						if (group == null) {
							throw new EaseMobException("group " + groupId + " is not loaded");
						}
						// 如果是创建者就自己操作去加入，不是创建者就只能通知去加入
						if (hxid.equals(group.getOwner())) {
							EMGroupManager.getInstance().addUsersToGroup(groupId, members.toArray(new String[0]));
						} else {
							EMGroupManager.getInstance().inviteUser(groupId,members.toArray(new String[0]),null);
						}
						// 对群名进行拼接处理
						JSONObject oldjson = JSONObject.parseObject(groupname);
						JSONArray oldjsonArray = oldjson.getJSONArray("jsonArray");
						String groupAvatar = oldjson.getString("groupAvatar");
						String groupMotto = oldjson.getString("groupMotto");
						String groupName = oldjson.getString("groupname");
						// 添加好友操作
						for (int i = 0; i < members.size(); i++) {
							User user = MyAcpplication.getInstance().getContactList().get(members.get(i));
							if (user != null) {
								JSONObject json_member = new JSONObject();
								json_member.put("hxid", user.getPhone());
								json_member.put("nick", user.getName());
								json_member.put("keshi", user.getKeshi());
								json_member.put("zhicheng", user.getZhicheng());
								json_member.put("hospital", user.getHospital());
								json_member.put("avatar", user.getAvatar());

								oldjsonArray.add(json_member);
							}
						}
						JSONObject finalJson = new JSONObject();
						finalJson.put("jsonArray", oldjsonArray);
						finalJson.put("groupMotto", groupMotto);
						finalJson.put("groupAvatar", groupAvatar);
						finalJson.put("groupname", groupName);
						String groupJSON = finalJson.toJSONString();
						// 判断有权限才能修改群名
						if (hxid.equals(group.getOwner())) {
							EMGroupManager.getInstance().changeGroupName(groupId, groupJSON);
						}
                        // Set before what 2 is sent, so the result that msgHandle passes back
                        // reports a refresh.
                        isRefresh = true;
						Message msg = new Message();
						msg.what = 2;
						msgHandle.sendMessage(msg);
					} catch (EaseMobException e) {
						// Failure dismisses the dialog through msgHandle and shows a toast; the
						// page stays open.
						msgHandle.sendEmptyMessage(3);
						// Toast 只能在主线程中显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(NewGroupActivity.this, "群聊加人失败。。。", Toast.LENGTH_LONG).show();
							}
						});
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Ignores a phone already in addList, or one that is already a member when adding to a group,
	 * so repeated callbacks for the same row don't inflate total. For example, creating with
	 * userId pre-picked starts at total 1, and checking two more gives the title 创建圈子(3人).
	 */
	private void showCheckImage(User user) {
		if ((exitingMembers.contains(user.getPhone()) && groupId != null)
				|| addList.contains(user.getPhone())) {
			return;
		}

		total++;
		if (isCreatingNewGroup) {
			top_bar.setTitle("创建圈子(" + total + "人)");
		}
		
		addList.add(user.getPhone());
	}

	private void deleteImage(User user) {
		// Decrements total for each uncheck callback and removes the phone; removing a phone not
		// in addList leaves the list unchanged.
		total--;
		if (isCreatingNewGroup) {
			top_bar.setTitle("创建圈子(" + total + "人)");
		}
		// 上面是用来设置选中人数
		addList.remove(user.getPhone());
		// 移除要添加的人列表
	}
}
