/*
 * Reads and writes the contacts table, keyed by username, in the current account's database.
 * saveContactList empties the table and then writes the given list. saveContact adds or replaces
 * one row, and getContactList reads all rows into a map by username. values is the one mapping
 * from User fields to columns, and getContactList reads the same columns back.
 */
package com.prilavia.baiheyisheng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilavia.baiheyisheng.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人表：登录时整体写入，同意好友申请时加一个
 */
public class UserDao {
	/**
	 * DbOpenHelper creates the table under exactly this name, so existing files depend on it.
	 */
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 保存好友list（替换原有的） */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes all rows first, so contacts missing from the list are gone afterwards, and an
		// empty list leaves the table empty.
		db.delete(TABLE_NAME, null, null);
		for (User user : contactList) {
			// replace on the username primary key means that of two list entries with the same
			// username, the later one is kept.
			db.replace(TABLE_NAME, null, values(user));
		}
	}

	/** 保存一个联系人 */
	public void saveContact(User user) {
		dbHelper.getWritableDatabase().replace(TABLE_NAME, null, values(user));
	}

	/** 读出所有联系人 */
	public Map<String, User> getContactList() {
		// A HashMap, so contacts come back in no set order.
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUsername(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
			user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
			user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			user.setId(cursor.getInt(cursor.getColumnIndex("uid")));
			user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			user.setName(cursor.getString(cursor.getColumnIndex("name")));
			user.setHospital(cursor.getString(cursor.getColumnIndex("hospital")));
			user.setKeshi(cursor.getString(cursor.getColumnIndex("keshi")));
			user.setZhicheng(cursor.getString(cursor.getColumnIndex("zhicheng")));
			user.setSchool(cursor.getString(cursor.getColumnIndex("school")));
			user.setTocao_count(cursor.getInt(cursor.getColumnIndex("tocao_count")));
			// Keyed by username like the table, so each row gives exactly one entry.
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}

	private ContentValues values(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put("nick", user.getNick());
		values.put("avatar", user.getAvatar());
		values.put("uid", user.getId());
		values.put("phone", user.getPhone());
		values.put("name", user.getName());
		values.put("hospital", user.getHospital());
		values.put("keshi", user.getKeshi());
		values.put("zhicheng", user.getZhicheng());
		values.put("school", user.getSchool());
		values.put("tocao_count", user.getTocao_count());
		return values;
	}
}
