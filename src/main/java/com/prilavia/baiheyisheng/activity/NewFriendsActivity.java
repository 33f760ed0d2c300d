/*
 * Shows the stored friend-request and notification messages. initView loads them once from
 * InviteMessgeDao. When there are any, the list is bound to a NewFriendsAdapter that is also
 * handed mHandler, so the adapter can post what == 1 to reload the rows from the database, and the
 * unread count on the "item_new_friends" contact entry is reset to zero. With no messages only the
 * empty-state layout is shown.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.NewFriendsAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.db.InviteMessgeDao;
import com.prilavia.baiheyisheng.domain.InviteMessage;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.List;

/**
 * 申请与通知
 * 
 */
public class NewFriendsActivity extends BaseActivity {
	InviteMessgeDao dao;
	/** 申请的信息记录List信息 **/
	List<InviteMessage> msgs;
	/** 申请信息的适配器 **/
	private NewFriendsAdapter adapter;

	@ViewInject(R.id.newsFriend_nomsg_rl)
	private RelativeLayout newsFriend_nomsg_rl;// 无消息界面
	@ViewInject(R.id.newsFriend_lv)
	private ListView newsFriend_lv;// 有消息界面
	/** 标题注解 **/
	@ViewInject(R.id.top_bar)
	private TopBar topBar;

	/** 收到 what == 1 时从数据库重新读取申请信息 **/
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The same list object the adapter holds is emptied and refilled, so the adapter
				// keeps a valid reference, and the list is told of the change.
				msgs.clear();
				msgs.addAll(dao.getMessagesList());
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which adds nothing
			// here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsfriends);
		ViewInjectUtils.inject(this); //注解
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		topBar.setTitle("待处理消息");
		topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		dao = new InviteMessgeDao(this);
		msgs = dao.getMessagesList();
		// Only this branch builds the adapter and binds the list; an empty result leaves the list
		// hidden and shows newsFriend_nomsg_rl instead.
		if(msgs.size()>0){
			newsFriend_lv.setVisibility(View.VISIBLE);
			// 得到适配器
			adapter = new NewFriendsAdapter(this, msgs, mHandler);// 传递mHandler为的就是handler信息通知,刷新UI
			// 设置适配器
			newsFriend_lv.setAdapter(adapter);
			// 进入这个Activity界面将未读消息清空
			User userTemp = MyAcpplication.getInstance().getContactListNewsFriend().get("item_new_friends");
			// The entry may be absent from the application's map, hence the null check; the count
			// is changed on the shared User object itself.
			if (userTemp != null) {
				 if(userTemp.getUnreadMsgCount() != 0){
					 userTemp.setUnreadMsgCount(0);
				 }
			}
		}else{
			newsFriend_nomsg_rl.setVisibility(View.VISIBLE);
		}
	}
}
