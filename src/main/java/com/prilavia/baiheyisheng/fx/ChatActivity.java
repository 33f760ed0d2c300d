/*
 * Chat screen for one-to-one or group conversations of text messages through the chat SDK.
 * onCreate reads the target from the intent: chatType 2 selects a group by groupId and groupName,
 * otherwise userId and userNick are used. While resumed, the activity is registered for SDK events
 * and reloads the whole conversation when a message for it arrives. loadMessages reads messages on
 * a background thread, resolves unknown group senders into memberNames, then swaps the list in on
 * the UI thread. sendText sends on a background thread and reloads afterwards; the group-settings
 * screen can rename the group or close the chat.
 */
package com.prilavia.baiheyisheng.fx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.DemoHXSDKHelper;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天页：单聊（userId、userNick、userAvatar）或群聊（chatType=2、groupId、groupName），
 * 显示会话的文字消息（新消息到达时刷新），输入框发送
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
	/**
	 * Any other chatType, including the default of 1 when the extra is missing, means single chat.
	 */
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * Lets onActivityResult recognise results coming back from the group-settings screen.
	 */
	private static final int REQUEST_GROUP_SETTING = 10;

	@ViewInject(R.id.top_bar)
	private TopBar topBar;
	@ViewInject(R.id.chat_lv)
	private ListView chat_lv;
	@ViewInject(R.id.chat_et)
	private EditText chat_et;
	@ViewInject(R.id.chat_btn_send)
	private Button chat_btn_send;

	private boolean isGroup;
	/** 对方的环信id或群id */
	private String toChatId;
	private String userNick;
	/**
	 * Replaced with the SDK's list on each load; it is reassigned only on the UI thread and read
	 * by the adapter.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	/** 群里不是好友的成员：环信id → 医生名字 */
	private Map<String, String> memberNames = new ConcurrentHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		ViewInjectUtils.inject(this);
		isGroup = getIntent().getIntExtra("chatType", 1) == CHATTYPE_GROUP;
		if (isGroup) {
			toChatId = getIntent().getStringExtra("groupId");
			topBar.setTitle(getIntent().getStringExtra("groupName"));
			topBar.getIbt_groupSetting().setVisibility(View.VISIBLE);
			topBar.getIbt_groupSetting().setOnClickListener(this);
		} else {
			toChatId = getIntent().getStringExtra("userId");
			userNick = getIntent().getStringExtra("userNick");
			// Falls back to the raw chat id when no nickname was passed.
			topBar.setTitle(userNick != null ? userNick : toChatId);
		}
		topBar.getTitleleft_back().setOnClickListener(this);
		chat_btn_send.setOnClickListener(this);
		adapter = new MessageAdapter(this);
		chat_lv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so only the visible screen reacts to
		// events; the two calls must stay paired.
		EMChatManager.getInstance().registerEventListener(this);
		// Reloading on each resume picks up messages that arrived while the activity was paused.
		loadMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/** 收到新消息，是本会话的就重新读取 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// Group messages are addressed to the group id, so they are matched on the recipient;
		// single-chat messages are matched on the sender.
		if (toChatId.equals(isGroup ? message.getTo() : message.getFrom())) {
			loadMessages();
		}
	}

	/** 从聊天服务器读取会话消息 */
	private void loadMessages() {
		new Thread() {
			public void run() {
				try {
					final List<EMMessage> list = EMChatManager.getInstance().getConversation(toChatId, isGroup).getAllMessages();
					for (EMMessage message : list) {
						String from = message.getFrom();
						// Only group senders that are not cached yet, and for whom senderName
						// would fall back to the raw id, trigger the getDoctorInfo lookup. When no
						// doctor is found, the id itself is cached so the lookup is not repeated.
						if (isGroup && !memberNames.containsKey(from) && senderName(from).equals(from)) {
							DoctorBean doctor = DemoHXSDKHelper.getInstance().getDoctorInfo(from);
							memberNames.put(from, doctor != null ? doctor.getName() : from);
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// Assigned inside the UI-thread runnable so the adapter never sees the
							// list change while the list view is laying out.
							messages = list;
							adapter.notifyDataSetChanged();
							chat_lv.setSelection(messages.size() - 1);
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							activitutils.MyToast(ChatActivity.this, e.getMessage(), false);
						}
					});
				}
			}
		}.start();
	}

	private void sendText(final String content) {
		new Thread() {
			public void run() {
				// The message is addressed to toChatId. For groups, the chat type must be set
				// before sending, or the message goes out as a single chat.
				EMMessage message = EMMessage.createTxtSendMessage(content, toChatId);
				if (isGroup) {
					message.setChatType(EMMessage.ChatType.GroupChat);
				}
				try {
					EMChatManager.getInstance().sendMessage(message);
					runOnUiThread(new Runnable() {
						public void run() {
							chat_et.setText("");
						}
					});
					// Called from the sending thread; loadMessages starts its own thread and posts
					// the result to the UI.
					loadMessages();
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							activitutils.MyToast(ChatActivity.this, "发送失败: " + e.getMessage(), false);
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_back_btn:
			finish();
			break;
		case R.id.ibt_groupSetting:
			startActivityForResult(new Intent(this, ChatRoomSettingActivity.class).putExtra("groupId", toChatId),
					REQUEST_GROUP_SETTING);
			break;
		case R.id.chat_btn_send:
			// Input is trimmed, and text that is blank after trimming is not sent.
			String content = chat_et.getText().toString().trim();
			if (content.length() > 0) {
				sendText(content);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the group-settings screen are handled here.
		if (requestCode != REQUEST_GROUP_SETTING) {
			return;
		}
		if (resultCode == 100) {
			// 群已解散
			finish();
		} else if (resultCode == RESULT_OK && data != null && data.getStringExtra("group_name") != null) {
			// A new name is applied only when the result is RESULT_OK and carries group_name; any
			// other result leaves the title unchanged.
			topBar.setTitle(data.getStringExtra("group_name"));
		}
	}

	/** 发送者的显示名：自己为"我"，好友和群里的医生用名字，否则用环信id */
	private String senderName(String from) {
		// Names are resolved in this order: the current user shows as "我"; in single chat any
		// other sender shows the nickname; then the contact-list name; then the cached group
		// member name; otherwise the raw id.
		if (from.equals(EMChatManager.getInstance().getCurrentUser())) {
			return "我";
		}
		if (!isGroup && userNick != null) {
			return userNick;
		}
		User user = MyAcpplication.getInstance().getContactList().get(from);
		// For example, group sender "abc" who is not a contact and has no doctor record was cached
		// as "abc" by loadMessages, so the row shows "abc".
		return user != null && user.getName() != null ? user.getName() : memberNames.containsKey(from) ? memberNames.get(from) : from;
	}

	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; the name, time and text are set on every call so a reused row
			// never keeps stale text.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chat_message, parent, false);
			}
			EMMessage message = messages.get(position);
			((TextView) convertView.findViewById(R.id.chat_item_name)).setText(senderName(message.getFrom()));
			((TextView) convertView.findViewById(R.id.chat_item_time)).setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			((TextView) convertView.findViewById(R.id.chat_item_content)).setText(message.getText());
			return convertView;
		}
	}
}
