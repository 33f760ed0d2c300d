/*
 * Stores friend requests and replies in the new_friends_msgs table of the current account's
 * database. saveMessage adds a row and writes the new row id back into the message. updateMessage
 * changes a row by id, deleteMessage removes rows per sender, and getMessagesList reads them back
 * in insertion order. Status is stored as the enum's ordinal and time as text, and both are
 * converted back on read.
 */
package com.prilavia.baiheyisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilavia.baiheyisheng.domain.InviteMessage;
import com.prilavia.baiheyisheng.domain.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请表：收到的申请和对方对我的申请的答复
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	/**
	 * The column names are public so DbOpenHelper can build the table and callers can fill
	 * ContentValues for updateMessage.
	 */
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 保存一条消息，返回它的id */
	public Integer saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(COLUMN_NAME_REASON, message.getReason());
		values.put(COLUMN_NAME_TIME, String.valueOf(message.getTime()));
		// The ordinal ties stored rows to the order of InviteMesageStatus; e.g. BEAGREED is stored
		// as 2, and reordering the constants changes what existing rows mean.
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		// SQLiteDatabase.insert returns -1 when the insert fails, and that value is then set as
		// the message id.
		int id = (int) db.insert(TABLE_NAME, null, values);
		message.setId(id);
		return id;
	}

	/** 更新一条消息（如 status） */
	public void updateMessage(int msgId, ContentValues values) {
		dbHelper.getWritableDatabase().update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
				new String[]{String.valueOf(msgId)});
	}

	/** 删除某人的消息（同一个人再发来时只留最新的） */
	public void deleteMessage(String from) {
		// Removes every row from that sender, whatever its status or group.
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
	}

	/** 所有消息，按保存先后 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
				COLUMN_NAME_ID + " asc");
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
			msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
			msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
			msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
			// Time was saved as text from a long and is parsed back here; e.g. "12345" becomes
			// 12345L.
			msg.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME))));
			msg.setStatus(InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}
}
