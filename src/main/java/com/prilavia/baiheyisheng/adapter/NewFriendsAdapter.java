/*
 * Renders stored friend and group invitations as list rows, newest first, and lets the user
 * accept, ignore or open a chat from each row. getView splits each message's reason text into
 * display fields and uses the message status to choose which controls are visible. Accepting calls
 * the chat SDK on a worker thread. Then, on the UI thread, it stores AGREED in the database, posts
 * a message to the handler, and fetches the sender's doctor profile to add to the in-memory and
 * stored contacts. Ignoring refuses through the SDK on the UI thread and stores BEREFUSED.
 */
package com.prilavia.baiheyisheng.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.db.InviteMessgeDao;
import com.prilavia.baiheyisheng.db.UserDao;
import com.prilavia.baiheyisheng.domain.InviteMessage;
import com.prilavia.baiheyisheng.domain.User;
import com.prilavia.baiheyisheng.fx.ChatActivity;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 申请与通知集合适配器
 */
@SuppressLint("ViewHolder")
public class NewFriendsAdapter
		extends BaseAdapter
{

	/**
	 * Used to inflate rows, build the DAOs, dialogs and toasts, and start ChatActivity.
	 */
	Context context;
	/**
	 * The adapter keeps the caller's list reference, so that list's size and order decide which
	 * rows appear and in what reversed order.
	 */
	List<InviteMessage> msgs;
	/**
	 * Writes status changes back after accept or ignore, keyed by the message id.
	 */
	private InviteMessgeDao messgeDao;
	private ImageOptions imageOptions;
	/**
	 * Receives a what=1 message after each successful acceptance, carrying showText and time in
	 * its data bundle.
	 */
	Handler handler;

	@SuppressLint("SdCardPath")
	public NewFriendsAdapter(Context context, List<InviteMessage> msgs, Handler handler)
	{
		this.context = context;
		this.msgs = msgs;
		messgeDao = new InviteMessgeDao(context);
		imageOptions = SystemUtils.getAvatarOptions();
		this.handler = handler;
	}

	@Override
	public int getCount()
	{
		return msgs.size();
	}

	@Override
	public InviteMessage getItem(int position)
	{
		// Indexes the list directly, not in display order; getView converts the row position
		// before calling this.
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new holder per call that only carries the looked-up views into the click listeners,
		// which is why it is final.
		final ViewHolder holder = new ViewHolder();
		// Rows are shown in reverse list order. With 3 messages, position 0 reads msgs[2] and
		// position 2 reads msgs[0].
		final InviteMessage msg = getItem(msgs.size() - 1 - position);
		String reason_total = msg.getReason();
		// The reason packs the requester's profile as pieces joined by the literal 66split88:
		// name, avatar, hospital, keshi, zhicheng, time and remark, in that order.
		String[] sourceStrArray = reason_total.split("66split88");

		// Without enough pieces, every text field, including avatar and time, falls back to the
		// sender id, and the remark falls back to a fixed request line.
		String name = msg.getFrom();
		String avatar = msg.getFrom();
		String hospital = msg.getFrom();
		String keshi = msg.getFrom();
		String zhicheng = msg.getFrom();
		String time = msg.getFrom();
		String reason = "备注：请求加好友";

		// At least seven pieces are needed: a reason that splits into 7 parts fills all fields
		// from parts 0 to 6, while 6 parts keeps every fallback. Pieces past index 6 are ignored.
		if (sourceStrArray.length > 6)
		{
			name = sourceStrArray[0];
			avatar = sourceStrArray[1];
			hospital = sourceStrArray[2];
			keshi = sourceStrArray[3];
			zhicheng = sourceStrArray[4];
			time = sourceStrArray[5];
			reason = sourceStrArray[6];
		}

		// Each call inflates a new row and ignores convertView, so every row starts from the
		// layout's default text and visibility before the status branch below changes them.
		convertView = View.inflate(context, R.layout.item_newsfriend, null);
		holder.newsfriend_item_name = (TextView) convertView
				.findViewById(R.id.newsfriend_item_name);
		holder.newsfriend_item_avatar = (ImageView) convertView
				.findViewById(R.id.newsfriend_item_avatar);
		holder.newsfriend_item_hospital = (TextView) convertView
				.findViewById(R.id.newsfriend_item_hospital);
		holder.newsfriend_item_keshi = (TextView) convertView
				.findViewById(R.id.newsfriend_item_keshi);
		holder.newsfriend_item_zhicheng = (TextView) convertView
				.findViewById(R.id.newsfriend_item_zhicheng);
		holder.newsfriend_item_time = (TextView) convertView
				.findViewById(R.id.newsfriend_item_time);

		holder.newsfriend_item_remark = (TextView) convertView
				.findViewById(R.id.newsfriend_item_remark);

		holder.item_newsfriend_btn_lgnore = (Button) convertView
				.findViewById(R.id.item_newsfriend_btn_lgnore);
		holder.item_newsfriend_btn_agree = (Button) convertView
				.findViewById(R.id.item_newsfriend_btn_agree);
		holder.item_newsfriend_btn_chat = (Button) convertView
				.findViewById(R.id.item_newsfriend_btn_chat);
		holder.item_newsfriend_ll_apply = (LinearLayout) convertView
				.findViewById(R.id.item_newsfriend_ll_apply);

		holder.newsfriend_item_name.setText(name);
		holder.newsfriend_item_hospital.setText(hospital);
		holder.newsfriend_item_keshi.setText(keshi);
		holder.newsfriend_item_zhicheng.setText(zhicheng);
		holder.newsfriend_item_remark.setText(reason);
		try
		{
			// The time piece is read as milliseconds since the epoch; anything that does not parse
			// as a long, such as a non-numeric fallback id, shows a fixed recent-time label
			// instead.
			long timeLong = Long.parseLong(time);
			holder.newsfriend_item_time.setText(DateUtils
					.getTimestampString(new Date(timeLong)));
		}
		catch (Exception e)
		{
			holder.newsfriend_item_time.setText("1分钟前");
		}

		// The avatar piece is a path appended to the constant.bigpic prefix; when the fallback
		// applies, that path is the sender id.
		x.image().bind(holder.newsfriend_item_avatar,
				constant.bigpic + avatar, imageOptions);

		// 设置按钮的点击事件和状态显示
		holder.item_newsfriend_btn_agree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes this row's views so the worker result can swap the apply bar for the chat
				// button directly, without refreshing the list.
				acceptInvitation(holder.item_newsfriend_ll_apply, msg,
						holder.item_newsfriend_btn_chat);
			}
		});

		holder.item_newsfriend_btn_lgnore
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// 调用sdk拒绝方法
						try
						{
							// The refusal runs on the UI thread. If the SDK throws, neither the
							// row nor the stored status changes, and the failure is shown.
							EMChatManager.getInstance()
									.refuseInvitation(msg.getFrom());
							// 更改db的状态
							holder.item_newsfriend_btn_chat.setText("已忽略");
							holder.item_newsfriend_ll_apply
									.setVisibility(View.GONE);
							holder.item_newsfriend_btn_chat
									.setVisibility(View.VISIBLE);
							holder.item_newsfriend_btn_chat.setEnabled(false);
							// The status is stored as the enum ordinal, so the persisted number
							// depends on the declaration order of the InviteMesageStatus
							// constants.
							msg.setStatus(InviteMessage.InviteMesageStatus.BEREFUSED);
							ContentValues values = new ContentValues();
							values.put("status",
									msg.getStatus().ordinal());
							messgeDao.updateMessage(msg.getId(), values);
						}
						catch (EaseMobException e)
						{
							e.printStackTrace();
							Toast.makeText(context, "忽略失败: " + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		// AGREED and BEAGREED show the chat button, BEREFUSED shows it disabled as ignored, and
		// any other status shows the agree and ignore bar together with the remark.
		if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED)
		{
			holder.newsfriend_item_remark.setVisibility(View.GONE);
			holder.newsfriend_item_remark.setVisibility(View.VISIBLE);
			holder.item_newsfriend_btn_chat.setVisibility(View.VISIBLE);
			holder.item_newsfriend_ll_apply.setVisibility(View.GONE);
		}
		else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED)
		{
			holder.item_newsfriend_btn_chat.setText("对方已同意您的申请，发起会话");
			holder.item_newsfriend_btn_chat.setVisibility(View.VISIBLE);
			holder.item_newsfriend_ll_apply.setVisibility(View.GONE);
			holder.newsfriend_item_remark.setVisibility(View.GONE);
		}
		else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEREFUSED)
		{
			holder.item_newsfriend_btn_chat.setText("已忽略");
			holder.item_newsfriend_btn_chat.setEnabled(false);
			holder.item_newsfriend_btn_chat.setVisibility(View.VISIBLE);
			holder.item_newsfriend_ll_apply.setVisibility(View.GONE);
			holder.newsfriend_item_remark.setVisibility(View.GONE);
		}
		else
		{
			holder.newsfriend_item_remark.setVisibility(View.VISIBLE);
			holder.item_newsfriend_btn_chat.setVisibility(View.GONE);
			holder.item_newsfriend_ll_apply.setVisibility(View.VISIBLE);
			holder.item_newsfriend_btn_agree.setTag(msg);
			holder.item_newsfriend_btn_lgnore.setTag(msg);
		}
		// name is reassigned above, so the anonymous listener needs this final copy to capture it.
		final String finalName = name;
		holder.item_newsfriend_btn_chat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ChatActivity.class);
				// userId is always the raw sender id, while userNick is the parsed name or, when
				// parsing fell back, that same id.
				intent.putExtra("userId", msg.getFrom());
				intent.putExtra("userNick", finalName);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * The SDK call runs on a worker thread and results come back through runOnUiThread, so context
	 * must be an Activity or the cast fails.
	 */
	private void acceptInvitation(final LinearLayout applyBar, final InviteMessage msg, final Button chatButton)
	{
		// The dialog ignores outside touches and is dismissed on both the success and failure
		// paths.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在同意...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		new Thread(new Runnable()
		{
			public void run()
			{
				// A null group id means a one-to-one friend invitation; otherwise the sender is
				// accepted into that group. Any exception thrown here, not only the SDK's, reaches
				// the catch below.
				try
				{
					// 调用sdk的同意方法
					if (msg.getGroupId() == null)
						EMChatManager.getInstance().acceptInvitation(msg.getFrom());
					else
						EMGroupManager.getInstance().acceptApplication(msg.getFrom(),
								msg.getGroupId());
					((Activity) context).runOnUiThread(new Runnable()
					{
						public void run()
						{
							pd.dismiss();
							chatButton.setVisibility(View.VISIBLE);
							applyBar.setVisibility(View.GONE);
							// Status and database are updated only after the SDK call returned, so
							// a failed accept leaves both the row and the stored status pending.
							msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
							// 更新db
							ContentValues values = new ContentValues();
							values.put("status",
									msg.getStatus().ordinal());
							messgeDao.updateMessage(msg.getId(), values);
							
							//刷新显示内容
			                Message msg1 = new Message();
			                msg1.what = 1;
			                Bundle bundle = new Bundle();
			                bundle.putString("showText", msg.getFrom() + "同意了您的请求...");
			                bundle.putString("time", String.valueOf(msg.getTime()));
			                msg1.setData(bundle);
			                // The bundle's time is the message's own time, not the time piece
			                // parsed from the reason. The contact fetch that follows also runs for
			                // group applications, using the applicant's id.
			                handler.sendMessage(msg1);
			                
			                //向本地添加好友
			                addFriendToList(msg.getFrom());
							
						}
					});
				}
				catch (final Exception e)
				{
					((Activity) context).runOnUiThread(new Runnable()
					{
						public void run()
						{
							// Only the dialog closes on failure; the row keeps its apply bar, so
							// the user can try again.
							pd.dismiss();
							Toast.makeText(context, "同意失败: " + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		}).start();

	}
	
	
	/**
	 * hxid is the invitation's sender id, which becomes the contact-map key, while the stored
	 * username comes from the fetched phone. With no active network, the contact is not added and
	 * nothing retries.
	 */
	private void addFriendToList(final String hxid)
	{
		//判断网络
		if(HttpUtils.hasActiveNet(context))
		{
			RequestParams params = new RequestParams(constant.INTERFACEURL + "get_doctor_info_by_phone");//网络请求路径
			params.addBodyParameter("hxid", hxid);
			
			// The callback arrives after the UI-thread caller has returned, so the contact appears
			// later, or not at all on error or cancel.
			x.http().get(params, new Callback.CommonCallback<String>() {

				// Cancelled requests are dropped silently and failed ones are reported; either way
				// the contact is not added.
				@Override
				public void onCancelled(Callback.CancelledException cex)
				{
					

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback)
				{
					activitutils.MyToast(x.app(), "网络异常", false);
				}

				@Override
				public void onFinished()
				{

				}

				@Override
				public void onSuccess(String result)
				{
					
					//判断json是否解析成功
					String state = JsonExplainUtils.josnstate(result);
					// josnstate sorts the response into true, error, jsonerror or anything else;
					// only true adds the contact, and every other case shows a toast.
					if(state.equals("true"))
					{
						DoctorBean doctorBean = JsonExplainUtils.getDoctorInfo(result);
						int id = doctorBean.getId();
						String phone = doctorBean.getPhone();
						String name = doctorBean.getName();
						String school = doctorBean.getSchool();
						String avatar = doctorBean.getPicture();
						String hospital = doctorBean.getHospital();
						String keshi = doctorBean.getKeshi();
						String zhicheng = doctorBean.getZhicheng();
						int tocao_count = doctorBean.getTocao_count();
					    
						User user = new User();
						user.setUsername(phone + "");
						user.setAvatar(avatar);
						user.setId(id);
						user.setSchool(school);
						user.setPhone(phone);
						user.setNick(name);
						user.setName(name);
						user.setHospital(hospital);
						user.setKeshi(keshi);
						user.setZhicheng(zhicheng);
						user.setTocao_count(tocao_count);
						
						// 添加user到内存
						Map<String, User> userlist = MyAcpplication.getInstance().getContactList();
						// Merging a one-entry map overwrites any existing entry under hxid, so
						// accepting the same sender twice leaves a single in-memory contact.
						Map<String, User> map_temp = new HashMap<>();
						map_temp.put(hxid, user);
						userlist.putAll(map_temp);
						MyAcpplication.getInstance().setContactList(userlist);
						
						// 添加user到数据库
						UserDao dao = new UserDao(context);
						dao.saveContact(user);
					}
					else if(state.equals("error"))
					{
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					}
					else if(state.equals("jsonerror"))
					{
						activitutils.MyToast(x.app(), "json解析失败", false);
					}
					else{
						activitutils.MyToast(x.app(), "网络异常", false);
					}

				}

				});
		}
		else
		{
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
		}
	}


	/**
	 * A fresh holder is built in every getView call and is never attached to a view as a tag.
	 */
	private static class ViewHolder
	{
		ImageView newsfriend_item_avatar;
		TextView newsfriend_item_name;
		TextView newsfriend_item_hospital;
		TextView newsfriend_item_keshi;
		TextView newsfriend_item_zhicheng;
		TextView newsfriend_item_time;
		TextView newsfriend_item_remark;
		Button item_newsfriend_btn_lgnore;
		Button item_newsfriend_btn_agree;
		Button item_newsfriend_btn_chat;
		LinearLayout item_newsfriend_ll_apply;
	}

}
