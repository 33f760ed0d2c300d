/*
 * Shows the groups returned by EMGroupManager.getAllGroups in a list, swaps to an empty-state
 * layout when there are none, and opens a group chat on tap. A long press opens a dialog whose
 * action depends on ownership: the owner dissolves the group with exitAndDeleteGroup on a worker
 * thread, while anyone else leaves it. Leaving runs in stages. A worker thread fetches the group
 * from the server into the group field. mHandler then parses the group name as JSON, drops the
 * user from its member array and posts the rewritten JSON to update_group_name, and exitFromGroup
 * is called only after an "ok" reply. The list is reloaded on every onResume.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.ChatRoomAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.fx.ChatActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Group list activity: shows the user's groups and lets them open, leave or dissolve one.
 */
public class GroupListActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity exists.
	 */
	public static GroupListActivity instance;
	@ViewInject(R.id.top_bar)
	private TopBar topBar;
	@ViewInject(R.id.grouplist_lv)
	private ListView grouplist_lv;
	@ViewInject(R.id.grouplist_nofriend_rl)
	private RelativeLayout grouplist_nofriend_rl;
	/**
	 * Backing list for groupAdapter. Every change to it is followed by notifyDataSetChanged and
	 * the same list-or-empty visibility toggle used here in onCreate.
	 */
	protected List<EMGroup> grouplist;
	private ChatRoomAdapter groupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		ViewInjectUtils.inject(this);
		instance = this;
		grouplist = new ArrayList<EMGroup>();
		grouplist.addAll(EMGroupManager.getInstance().getAllGroups());
		if (grouplist.size() > 0) {
			grouplist_nofriend_rl.setVisibility(View.GONE);
			grouplist_lv.setVisibility(View.VISIBLE);
		} else {
			grouplist_nofriend_rl.setVisibility(View.VISIBLE);
			grouplist_lv.setVisibility(View.GONE);
		}
		groupAdapter = new ChatRoomAdapter(GroupListActivity.this, grouplist);
		grouplist_lv.setAdapter(groupAdapter);
		// 长按删除群组
		grouplist_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The title comes from the row's name view, not from the EMGroup. It is used as
				// the dialog title and as the chat's groupName.
				TextView tvname = (TextView) view.findViewById(R.id.group_tv_name);
				String title = tvname.getText().toString();
				showMyDialog(title, grouplist.get(position).getGroupId(), grouplist.get(position).getOwner());
				return true;
			}
		});
		// 点击进入群聊天
		grouplist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tvname = (TextView) view.findViewById(R.id.group_tv_name);
				String title = tvname.getText().toString();
				Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("groupId", grouplist.get(position).getGroupId());
				intent.putExtra("groupName", title);
				startActivity(intent);
			}
		});
		initView();
	}

	private void showMyDialog(String title, final String GroupId, String ownerId) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		tv_content1.setVisibility(View.GONE);
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		// The owner check compares the group's owner to EMChatManager's current user. The owner
		// gets the dissolve action and every other member gets the leave action.
		if (ownerId.equals(EMChatManager.getInstance().getCurrentUser())) {
			tv_content2.setText("解散该群");
			tv_content2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new Thread() {
						@Override
						public void run() {
							try {
								// The group is looked up before the delete call, and this
								// reference is what gets removed from grouplist on the UI thread
								// afterwards.
								final EMGroup dissolved = EMGroupManager.getInstance().getGroup(GroupId);
								EMGroupManager.getInstance().exitAndDeleteGroup(GroupId);
								runOnUiThread(new Runnable() {
									public void run() {
										grouplist.remove(dissolved);
										groupAdapter.notifyDataSetChanged();
										activitutils.MyToast(GroupListActivity.this, "解散圈子成功", false);
										if (grouplist.size() > 0) {
											grouplist_nofriend_rl.setVisibility(View.GONE);
											grouplist_lv.setVisibility(View.VISIBLE);
										} else {
											grouplist_nofriend_rl.setVisibility(View.VISIBLE);
											grouplist_lv.setVisibility(View.GONE);
										}
										dlg.cancel();
									}
								});
							} catch (EaseMobException e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										activitutils.MyToast(GroupListActivity.this, "解散圈子失败", false);
									}
								});
							}
						}
					}.start();
				}
			});
		} else {
			tv_content2.setText("退出该群");
			tv_content2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.cancel();
					// The id passed is LocalUserInfo's "phone" value. mHandler compares it with
					// each member's "hxid" to find the entry to drop.
					deleteMembersFromGroup(GroupId, LocalUserInfo.getInstance(GroupListActivity.this).getUserInfo("phone"));
				}
			});
		}
	}

	protected void deleteMembersFromGroup(final String gid, final String username) {
		//fetch the group from the server, then update its member list there
		deleteDialog = new ProgressDialog(this);
		new Thread() {
			@Override
			public void run() {
				try {
					// This runs off the UI thread because getGroupFromServer can throw
					// EaseMobException. The result goes into the group field, which mHandler reads
					// afterwards.
					group = EMGroupManager.getInstance().getGroupFromServer(gid);
					if (group == null) {
						runOnUiThread(new Runnable() {
							public void run() {
								activitutils.MyToast(GroupListActivity.this, "该群已经被解散...", false);
							}
						});
						// When the server returns no group, the activity ends with result code 100
						// instead of changing the roster.
						GroupListActivity.this.setResult(100);
						finish();
					} else {
						//from the json to get the group members
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("username", username);
						bundle.putString("gid", gid);
						msg.setData(bundle);
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							activitutils.MyToast(GroupListActivity.this, "退出圈子失败", false);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so the handler runs on the UI thread. It
	 * receives the username and group id in the message bundle.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				String username = msg.getData().getString("username"); 	//get the login user's account
				final String gid = msg.getData().getString("gid"); 		//get the group's id
				// update the group name
				List<User> ulist = new ArrayList<>();
				if (group != null) {
					group.getGroupName();
				}
				String group_name_temp = group.getGroupName();
				// The group name holds a JSON object with groupname, groupAvatar, groupMotto and a
				// jsonArray of members. Each member has hxid, avatar, nick, hospital, keshi and
				// zhicheng.
				JSONObject jsonObject = JSONObject.parseObject(group_name_temp);
				final String group_name = jsonObject.getString("groupname");
				final String group_Avatar = jsonObject.getString("groupAvatar");
				final String group_motto = jsonObject.getString("groupMotto");
				JSONArray jsonarray = jsonObject.getJSONArray("jsonArray");
				int m_total = jsonarray.size();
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
				deleteDialog.setMessage("正在退出群聊...");
				deleteDialog.setCanceledOnTouchOutside(false);
				deleteDialog.show();
				//delete the group member who's account is username
				for (int i = 0; i < ulist.size(); i++) {
					User user = ulist.get(i);
					if (user.getPhone().equals(username)) {
						ulist.remove(user);
						
						//change the jsonstring
						JSONObject newJSON = new JSONObject();
						newJSON.put("groupname", group_name);
						for(int n=0;n<jsonarray.size();n++){
							JSONObject jsontemp = (JSONObject) jsonarray.get(n);
							if(jsontemp.getString("hxid").equals(username)){
								jsonarray.remove(jsontemp);
							}
						}
						newJSON.put("groupMotto", group_motto);
						newJSON.put("groupAvatar", group_Avatar);
						newJSON.put("jsonArray", jsonarray);
						String updateStr = newJSON.toJSONString();
						Log.e("updateStr------>>>>>0",updateStr);
						// server
						RequestParams params=new RequestParams(constant.INTERFACEURL + "update_group_name");
						params.addBodyParameter("group_id", gid);
						params.addBodyParameter("group_name", updateStr);
						x.http().post(params, new Callback.CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {
								String state = JsonExplainUtils.josnstate(result);
								// The roster on the server is rewritten first, and the user leaves
								// the EaseMob group only after an "ok" reply. exitFromGroup runs
								// on its own thread and reports back through runOnUiThread.
								if(state.equals("ok")){
									new Thread() {
										@Override
										public void run() {
											try {
												final EMGroup left = EMGroupManager.getInstance().getGroup(gid);
												EMGroupManager.getInstance().exitFromGroup(gid);
												runOnUiThread(new Runnable() {
													public void run() {
														grouplist.remove(left);
														groupAdapter.notifyDataSetChanged();
														activitutils.MyToast(GroupListActivity.this, "退出圈子成功", false);
														if (grouplist.size() > 0) {
															grouplist_nofriend_rl.setVisibility(View.GONE);
															grouplist_lv.setVisibility(View.VISIBLE);
														} else {
															grouplist_nofriend_rl.setVisibility(View.VISIBLE);
															grouplist_lv.setVisibility(View.GONE);
														}
													}
												});
											} catch (EaseMobException e) {
												e.printStackTrace();
												runOnUiThread(new Runnable() {
													public void run() {
														activitutils.MyToast(GroupListActivity.this, "退出圈子失败", false);
													}
												});
											}
										}
									}.start();
								}else if(state.equals("error")){
									String errormsg = JsonExplainUtils.JsonErrorMsg(result);
									activitutils.MyToast(GroupListActivity.this, errormsg, false);
								}
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
							}

							@Override
							public void onCancelled(Callback.CancelledException cex) {}

							@Override
							public void onFinished() {
								// Closes the leave dialog after success, error or cancel of the
								// update request.
								deleteDialog.dismiss();
							}
						});
					}
				}
				// not in the roster: no request is sent, so no callback dismisses the dialog
				if (ulist.size() == m_total) {
					deleteDialog.dismiss();
				}
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing
			// here.
			return false;
		}
	});
	ProgressDialog deleteDialog;
	EMGroup group;

	private void initView() {
		topBar.setTitle("圈子讨论");
		topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The create-group button is made visible only on this screen. It opens NewGroupActivity
		// with no extras.
		topBar.getBar_btn_createGroup().setVisibility(View.VISIBLE);
		topBar.getBar_btn_createGroup().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activitutils.changeview(GroupListActivity.this, NewGroupActivity.class, null);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt from getAllGroups on each resume, so groups created or left
		// elsewhere show up when the user returns here.
		grouplist.clear();
		grouplist.addAll(EMGroupManager.getInstance().getAllGroups());
		if (grouplist.size() > 0) {
			grouplist_nofriend_rl.setVisibility(View.GONE);
			grouplist_lv.setVisibility(View.VISIBLE);
			groupAdapter.notifyDataSetChanged();
		} else {
			grouplist_nofriend_rl.setVisibility(View.VISIBLE);
			grouplist_lv.setVisibility(View.GONE);
		}
	}
}
