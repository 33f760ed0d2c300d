/*
 * Shows and edits a chat group's settings, where the group's name field on the chat server holds a
 * JSON object with the display name, avatar path, motto and a member array. initData fetches the
 * group on a worker thread and posts message 1 to mHandler, which parses that JSON on the main
 * thread, fills the views and member list, and checks whether the local user owns the group. Only
 * the owner keeps editable fields; leaving the screen by back press or by the top-bar back button
 * rewrites the whole JSON when the motto or name changed. A new avatar goes through a picker, an
 * HTTP upload, then another JSON rewrite, and the member add and delete screens trigger a reload
 * when they report changes.
 */
package com.prilavia.baiheyisheng.fx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.CommentDoctorInfoActivity;
import com.prilavia.baiheyisheng.activity.NewGroupActivity;
import com.prilavia.baiheyisheng.activity.SelectPicPopupWindow_NoUpload;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressLint({ "SimpleDateFormat", "SdCardPath", "ClickableViewAccessibility", "InflateParams" })
public class ChatRoomSettingActivity extends BaseActivity implements View.OnClickListener{

	// Set in onCreate and cleared in onDestroy, so it is null whenever no screen of this type is
	// alive.
	public static ChatRoomSettingActivity instance;
	// Filled by initData's worker thread and read by the handler and by the adapter's constructor;
	// null until the first successful load.
	private EMGroup group;
	// The current user's id, read from the locally stored "phone" value and compared with the
	// group owner to grant edit rights.
	private String hxid;
	private String groupId;
	// These cached fields mirror the group's JSON. Every write rebuilds the full JSON from them,
	// so each one is updated after its own successful write; a stale value would undo an earlier
	// edit on the next write.
	private String group_name;
	private String group_Avatar;
	private String group_motto;
	private JSONObject jsonObject;
	// The member array as parsed from the server; every write here sends it back unchanged.
	private JSONArray jsonarray;

	@ViewInject(R.id.groupsetting_img_portrait)
	private ImageView groupsetting_img_portrait;
	@ViewInject(R.id.groupsetting_groupname_et)
	private EditText groupsetting_groupname_et;
	@ViewInject(R.id.groupsetting_member_count)
	private TextView groupsetting_member_count;
	@ViewInject(R.id.groupsetting_motto_size)
	private TextView groupsetting_motto_size;
	@ViewInject(R.id.top_bar)
	private TopBar topBar;
	@ViewInject(R.id.groupsetting_deleteMember_btn)
	private Button groupsetting_deleteMember_btn;
	@ViewInject(R.id.groupsetting_motto)
	private EditText groupsetting_motto;
	@ViewInject(R.id.groupsetting_portrait_rl)
	private RelativeLayout groupsetting_portrait_rl;

	// Equals the size of jsonarray after each load.
	int m_total = 0;//总人数
	// Stays false until the handler finds the owner id equal to hxid; it decides whether leaving
	// the screen writes anything.
	boolean is_admin = false;
	List<User> members = new ArrayList<User>();

	ChatRoomSettingAdapter adapter;
	private ProgressDialog progressDialog;
	@ViewInject(R.id.groupsetting_addMember_btn)
	private Button groupsetting_addMember_btn;
	@ViewInject(R.id.groupsetting_lv)
	private ListView groupsetting_lv;
	
	// Upper limit used by the motto watcher and shown in the counter text.
	private int MottoSize = 150;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupsetting);
		instance = this;
		hxid = LocalUserInfo.getInstance(this).getUserInfo("phone");
		// initView and event use the annotated view fields, so injection has to run before them.
		ViewInjectUtils.inject(this);
		initView();
		event();
		// initData needs groupId, which comes only from the launching intent's "groupId" extra.
		groupId = getIntent().getStringExtra("groupId");
		initData(groupId);
	}

	@Override
	public void onBackPressed() {
		// Only the owner's edits are written back. Other users cannot edit these fields, because
		// the handler disables them. is_admin is set once the group has loaded, so a back press
		// before that, or after the load failed, writes nothing.
		if (is_admin) {
			final Intent intent = new Intent();
			final String newMotto = groupsetting_motto.getText().toString().trim();
			final String newName = groupsetting_groupname_et.getText().toString().trim();
			// The writes are blocking server calls, so they run off the main thread; the result is
			// set and the screen finished once they are done.
			new Thread() {
				@Override
				public void run() {
					//更改群简介
					if (!group_motto.equals(newMotto)) {
						try {
							JSONObject newJSON = new JSONObject();
							newJSON.put("groupname", group_name);
							newJSON.put("groupAvatar", group_Avatar);
							newJSON.put("groupMotto", newMotto);
							newJSON.put("jsonArray", jsonarray);
							String updateStr = newJSON.toJSONString();
							EMGroupManager.getInstance().changeGroupName(groupId,updateStr);
							group_motto = newMotto;
							toastOnUiThread("修改圈子简介成功");
						} catch (EaseMobException e) {
							toastOnUiThread("修改圈子简介失败");
							e.printStackTrace();
						}
					}
					//更改圈子名称
					if (!group_name.equals(newName)) {
						try {
							// newName was trimmed, so a name of only spaces becomes "" and is
							// refused here.
							if (newName != null && newName.length() > 0) {
								JSONObject newJSON = new JSONObject();
								newJSON.put("groupname", newName);
								newJSON.put("groupAvatar", group_Avatar);
								newJSON.put("groupMotto", group_motto);
								newJSON.put("jsonArray", jsonarray);
								String updateStr = newJSON.toJSONString();
								EMGroupManager.getInstance().changeGroupName(groupId,updateStr);
								group_name = newName;
								intent.putExtra("group_name", newName);
								toastOnUiThread("修改圈子名称成功");
							} else {
								toastOnUiThread("圈子名称不能为空，修改失败。");
							}
						} catch (EaseMobException e) {
							toastOnUiThread("修改圈子名称失败");
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// The "group_name" extra is added only when the name write
							// succeeded.
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}.start();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/** Shows a toast from a worker thread (the back-press writes run on one). */
	private void toastOnUiThread(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				activitutils.MyToast(ChatRoomSettingActivity.this, msg, false);
			}
		});
	}

	// Called from onCreate and again after the member screens report changes. The thread reads the
	// groupId field, and each successful fetch replaces group and reposts message 1.
	private void initData(String id){
		new Thread() {
			@Override
			public void run() {
				try {
					group = EMGroupManager.getInstance().getGroupFromServer(groupId);//从服务器端获取群
					// A null group is treated as dissolved: result code 100 is set and the screen
					// closes without building any views.
					if (group == null) {
						runOnUiThread(new Runnable() {
							public void run() {
								activitutils.MyToast(ChatRoomSettingActivity.this,
										"该群已经被解散...", false);
							}
						});
						setResult(100);
						finish();
					} else {
						// Views may only be touched on the main thread, so parsing and display are
						// handed to mHandler.
						mHandler.sendEmptyMessage(1);
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							activitutils.MyToast(ChatRoomSettingActivity.this,
									"获取圈子信息失败", false);
						}
					});
				}
			}
		}.start();
	}

	private void event() {
		topBar.getTitleleft_back().setOnClickListener(this);
		groupsetting_portrait_rl.setOnClickListener(this);
		groupsetting_addMember_btn.setOnClickListener(this);
		groupsetting_deleteMember_btn.setOnClickListener(this);
		// Keeps the motto within MottoSize characters and shows a live counter, for example
		// "圈子简介(12/150)" for twelve characters.
		groupsetting_motto.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
		    private int selectionStart;
		    private int selectionEnd;
			@Override 
		    public void onTextChanged(CharSequence s, int start, int count, 
		        int after) {
		    }
			@Override
		    public void beforeTextChanged(CharSequence s, int start,
		            int before, int count) {
		        temp = s;
		    }
			@Override
		    public void afterTextChanged(Editable s) {
				groupsetting_motto_size.setText("圈子简介("+s.length()+"/"+MottoSize+")");
		        selectionStart = groupsetting_motto.getSelectionStart();
		        selectionEnd = groupsetting_motto.getSelectionEnd();
		        // When the length is over the limit, the character before the cursor is removed
		        // together with any selected range, and the text and cursor are set again.
		        if (temp.length() > MottoSize) {
		            s.delete(selectionStart-1, selectionEnd);
		            int tempSelection = selectionEnd;
		            groupsetting_motto.setText(s);
		            groupsetting_motto.setSelection(tempSelection);
		        }
		    }
		});
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	@Override
	public void onClick(View v) {
		// Same write-back flow as onBackPressed, started from the top-bar back button.
		if( v.getId() == R.id.bar_back_btn){//返回
			if (is_admin) {
				final Intent intent = new Intent();
				final String newMotto = groupsetting_motto.getText().toString().trim();
				final String newName = groupsetting_groupname_et.getText().toString().trim();
				new Thread() {
					@Override
					public void run() {
						//更改群简介
						if (!group_motto.equals(newMotto)) {
							try {
								JSONObject newJSON = new JSONObject();
								newJSON.put("groupname", group_name);
								newJSON.put("groupAvatar", group_Avatar);
								newJSON.put("groupMotto", newMotto);
								newJSON.put("jsonArray", jsonarray);
								String updateStr = newJSON.toJSONString();
								EMGroupManager.getInstance().changeGroupName(groupId,updateStr);
								progressDialog.dismiss();
								group_motto = newMotto;
								toastOnUiThread("修改圈子简介成功");
							} catch (EaseMobException e) {
								toastOnUiThread("修改圈子简介失败");
								e.printStackTrace();
							}
						}
						//更改圈子名称
						if (!group_name.equals(newName)) {
							try {
								if (newName != null && newName.length() > 0) {
									JSONObject newJSON = new JSONObject();
									newJSON.put("groupname", newName);
									newJSON.put("groupAvatar", group_Avatar);
									newJSON.put("groupMotto", group_motto);
									newJSON.put("jsonArray", jsonarray);
									String updateStr = newJSON.toJSONString();
									EMGroupManager.getInstance().changeGroupName(groupId,updateStr);
									group_name = newName;
									intent.putExtra("group_name", newName);
									toastOnUiThread("修改圈子名称成功");
								} else {
									toastOnUiThread("圈子名称不能为空，修改失败。");
								}
							} catch (EaseMobException e) {
								toastOnUiThread("修改圈子名称失败");
								e.printStackTrace();
							}
						}
						runOnUiThread(new Runnable() {
							public void run() {
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					}
				}.start();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}else if( v.getId() == R.id.groupsetting_portrait_rl){//群头像
			// Opens the picture picker with cropping on; request 20 expects a file path in the
			// "file_photo" extra.
			Intent intent = new Intent(ChatRoomSettingActivity.this,SelectPicPopupWindow_NoUpload.class);
			intent.putExtra("isCROP", true);
			startActivityForResult(intent,20);
		}else if(v.getId() == R.id.groupsetting_addMember_btn) {//添加群成员
			// Requests 40 and 30 both reload the group when the child screen returns isRefresh
			// true.
			startActivityForResult(new Intent(this, NewGroupActivity.class).putExtra("groupId", groupId),40);
		}else if(v.getId() == R.id.groupsetting_deleteMember_btn) {//管理群成员
			Intent groupsetting_deleteMember_btnIntent = new Intent(ChatRoomSettingActivity.this,GroupDeleteMemberActivity.class);
			groupsetting_deleteMember_btnIntent.putExtra("groupId", groupId);
			startActivityForResult(groupsetting_deleteMember_btnIntent,30);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. A missing data intent throws inside the try blocks
		// and is only logged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 20) {// 上传Icon
				try {
					String photo = data.getStringExtra("file_photo");
					// An empty path means the picker produced no file, so nothing is uploaded.
					if (photo.length() == 0) {
						Toast.makeText(ChatRoomSettingActivity.this, "上传图片失败", Toast.LENGTH_LONG).show();
						return;
					}
					uploadAvatar(photo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(requestCode == 30) {// 删除成员
				try {
					boolean isRefresh = data.getBooleanExtra("isRefresh", false);
					if(isRefresh){
						initData(groupId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(requestCode == 40) {// 添加成员
				try {
					boolean isRefresh = data.getBooleanExtra("isRefresh", false);
					if(isRefresh){
						initData(groupId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	// Created during construction on the main thread, so its messages run there. Returning false
	// also lets the Handler's own handleMessage run.
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				String group_name_temp = group.getGroupName();
				// The group name is itself JSON, for example
				// {"groupname":"...","groupAvatar":"...","groupMotto":"...","jsonArray":[{"hxid":"...","avatar":"...","nick":"...","hospital":"...","keshi":"...","zhicheng":"..."}]}.
				jsonObject = JSONObject.parseObject(group_name_temp);
				group_name = jsonObject.getString("groupname");
				group_Avatar = jsonObject.getString("groupAvatar");
				group_motto = jsonObject.getString("groupMotto");
				jsonarray = jsonObject.getJSONArray("jsonArray");
				m_total = jsonarray.size();
				// With three entries in the array, the title reads "圈子讨论 (3人)".
				topBar.setTitle("圈子讨论 (" + m_total + "人)");
				groupsetting_member_count.setText("成员列表 (" + m_total + "人)");
				groupsetting_groupname_et.setText(group_name);
				// The stored avatar is a path relative to constant.bigpic.
				x.image().bind(groupsetting_img_portrait,constant.bigpic + group_Avatar,SystemUtils.getAvatarOptions());//群头像
				groupsetting_motto.setText(group_motto);//群简介

				// Cleared so that a reload replaces the list instead of appending to it.
				members.clear();
				for (int i = 0; i < m_total; i++) {
					JSONObject json = jsonarray.getJSONObject(i);
					User user = new User();
					user.setPhone(json.getString("hxid"));
					user.setAvatar(json.getString("avatar"));
					user.setName(json.getString("nick"));
					user.setHospital(json.getString("hospital"));
					user.setKeshi(json.getString("keshi"));
					user.setZhicheng(json.getString("zhicheng"));
					members.add(user);
				}
				// A new adapter is built on each load, so it reads the owner of the group just
				// fetched.
				adapter = new ChatRoomSettingAdapter(ChatRoomSettingActivity.this,members, groupId);
				groupsetting_lv.setAdapter(adapter);
				
				if (hxid.equals(group.getOwner())) {// 是圈主
					is_admin = true;
				} else {// 不是圈主
					// Non-owners get read-only fields and no member buttons, so they cannot start
					// edits or member changes.
					groupsetting_portrait_rl.setEnabled(false);
					groupsetting_groupname_et.setEnabled(false);
					groupsetting_motto.setEnabled(false);
					groupsetting_addMember_btn.setVisibility(View.GONE);
					groupsetting_deleteMember_btn.setVisibility(View.GONE);
				}
			}
			return false;
		}
	});
	
	// Lists the group members as doctor rows, tags the owner's row and opens a member's info
	// screen on tap.
	public class ChatRoomSettingAdapter extends BaseAdapter {
		Context context;
		List<User> ulist;
		private LayoutInflater inflater;
		private ImageOptions imageOptions;
		String ownerId;

		public ChatRoomSettingAdapter(Context context, List<User> ulist, String groupId) {
			this.context = context;
			this.ulist = ulist;
			inflater = LayoutInflater.from(context);
			imageOptions = SystemUtils.getAvatarOptions();
			// The owner is read from the group that initData fetched (the local copy is dropped when
			// the user is no longer a member), and it marks the owner's row with a tag.
			ownerId = group.getOwner();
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
			// Rows have no stable ids, so the position is used.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			final User u = ulist.get(position);
			if (convertView == null) {
				// Rows are reused; views are looked up again each time and every field is reset
				// below.
				convertView = inflater.inflate(R.layout.item_contact_doctor, null);
			}
			RelativeLayout cdoctor_rl_chat = (RelativeLayout) convertView.findViewById(R.id.cdoctor_rl_chat);
			ImageView cdoctor_iv_avatar = (ImageView) convertView.findViewById(R.id.cdoctor_iv_avatar);
			TextView cdoctor_tv_name = (TextView) convertView.findViewById(R.id.cdoctor_tv_name);
			TextView cdoctor_tv_hospital = (TextView) convertView.findViewById(R.id.cdoctor_tv_hospital);
			TextView cdoctor_tv_keshi = (TextView) convertView.findViewById(R.id.cdoctor_tv_keshi);
			TextView cdoctor_tv_zhicheng = (TextView) convertView.findViewById(R.id.cdoctor_tv_zhicheng);

			// Both branches set the tag's visibility, so a reused row that showed the owner tag
			// does not keep it for another member.
			if(ownerId.equals(u.getPhone())){//若是群主
				Button cdoctor_tv_Owntag = (Button) convertView.findViewById(R.id.cdoctor_tv_Owntag);
				cdoctor_tv_Owntag.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.cdoctor_tv_Owntag).setVisibility(View.GONE);
			}
			
			String usernick = u.getName();
			String useravatar = u.getAvatar();
			String hospital = u.getHospital();
			String keshi = u.getKeshi();
			String zhicheng = u.getZhicheng();
			x.image().bind(cdoctor_iv_avatar, constant.bigpic + useravatar,SystemUtils.getAvatarOptions());
			cdoctor_tv_name.setText(usernick);
			cdoctor_tv_hospital.setText(hospital);
			cdoctor_tv_keshi.setText(keshi);
			cdoctor_tv_zhicheng.setText(zhicheng);

			//跳转到个人信息页面
			cdoctor_rl_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, CommentDoctorInfoActivity.class);
					Bundle bd = new Bundle();
					// The member's id, taken from the array's "hxid" entry, is what the info
					// screen receives.
					bd.putString("hxid", u.getPhone());
					intent.putExtras(bd);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	// Uploads the chosen image, then stores the returned path in the group JSON. Nothing is sent
	// without an active network.
	private void uploadAvatar(final String photo) {
		if (HttpUtils.hasActiveNet(ChatRoomSettingActivity.this)) {
			File f = new File(photo);
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("请稍等...");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL+ "upload_img");
			params.setMultipart(true);
			// Multipart field "image" carries the local file.
			params.addBodyParameter("image", f, null);
			org.xutils.x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Log.d("LONGLONG", result.toString());
					// The state values handled are "true", "error" and "jsonerror"; any other
					// value only leads to onFinished closing the dialog.
					String state = JsonExplainUtils.josnstate(result);
					if (state.equals("true")) {
						try {
							JSONObject json = JSONObject.parseObject(result);
							// The "true" entry is read as text and parsed again to get the object
							// that holds "picture", the server-side path.
							String getResult = json.getString("true");
							JSONObject trueJson = JSONObject.parseObject(getResult);
							final String newAvatar= trueJson.getString("picture");
							// The group write is a blocking server call, so it runs off the main thread.
							new Thread() {
								@Override
								public void run() {
									try {//上传环信服务器
										JSONObject newJSON = new JSONObject();
										newJSON.put("groupname", group_name);
										// Only the avatar changes; the name, motto and member
										// array are the cached values, so earlier edits are kept.
										newJSON.put("groupAvatar", newAvatar);
										newJSON.put("groupMotto", group_motto);
										newJSON.put("jsonArray", jsonarray);
										
										String updateStr = newJSON.toJSONString();
										EMGroupManager.getInstance().changeGroupName(groupId,updateStr);
										runOnUiThread(new Runnable() {
											public void run() {
												progressDialog.dismiss();
												// Updated only after the group write succeeds, so a
												// failed write leaves the cached avatar as before.
												group_Avatar = newAvatar;
												Toast.makeText(ChatRoomSettingActivity.this, "修改成功", Toast.LENGTH_LONG).show();
												// Shows the local file right away instead of loading
												// the uploaded copy from the server.
												x.image().bind(groupsetting_img_portrait, photo,SystemUtils.getAvatarOptions());
											}
										});
									} catch (EaseMobException e) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(ChatRoomSettingActivity.this, "修改失败", Toast.LENGTH_LONG).show();
											}
										});
										e.printStackTrace();
									}
								}
							}.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This runs without waiting for the group update, so "上传成功" refers only
						// to the image upload.
						pd.dismiss();
						activitutils.MyToast(ChatRoomSettingActivity.this,"上传成功", false);
					} else if (state.equals("error")) {
						pd.dismiss();
						// The server's error message is shown as given.
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(ChatRoomSettingActivity.this,msg, false);
					} else if (state.equals("jsonerror")) {
						pd.dismiss();
						activitutils.MyToast(ChatRoomSettingActivity.this,"json解析失败", false);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Only a toast is shown here; onFinished closes the dialog.
					Toast.makeText(x.app(), ex.getMessage() + "111", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(
						org.xutils.common.Callback.CancelledException cex) {
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onFinished() {
					// onFinished runs after success, error or cancel, so the dialog also closes
					// when the upload fails or is cancelled.
					pd.dismiss();
				}

			});
		} else {
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
		}
	}
}
