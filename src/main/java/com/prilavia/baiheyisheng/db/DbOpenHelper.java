/*
 * Opens one SQLite database per chat account, with the file named after the account. It creates
 * the contact and friend-request tables that UserDao and InviteMessgeDao use. getInstance keeps
 * one shared helper and replaces it when the current account differs from the one it was built
 * for. DAOs created after a switch therefore use the new account's file.
 */
package com.prilavia.baiheyisheng.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;
import com.prilavia.baiheyisheng.base.MyAcpplication;

/**
 * 每个环信账号一个数据库：联系人表和好友申请表
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;
	private static String instanceUser;

	private DbOpenHelper(Context context, String user) {
		super(context, user + "_demo.db", null, DATABASE_VERSION);
	}

	/** 当前登录账号的数据库 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		// Falls back to the app's stored user name when the chat SDK has no current user. If both
		// are null, String.valueOf gives "null", so the file is null_demo.db.
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			user = MyAcpplication.getInstance().getUserName();
		}
		if (instance == null || !String.valueOf(user).equals(instanceUser)) {
			// The old helper is closed so the previous account's database is not left open.
			if (instance != null) {
				instance.close();
			}
			// The application context keeps the cached helper from holding on to an activity.
			instance = new DbOpenHelper(context.getApplicationContext(), String.valueOf(user));
			instanceUser = String.valueOf(user);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The literal column names here must match the ones UserDao reads and writes.
		db.execSQL("CREATE TABLE " + UserDao.TABLE_NAME + " (" + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
				+ "nick TEXT, avatar TEXT, uid INTEGER, phone TEXT, name TEXT, hospital TEXT, keshi TEXT, "
				+ "zhicheng TEXT, school TEXT, tocao_count INTEGER)");
		db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " (" + InviteMessgeDao.COLUMN_NAME_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
				+ InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, " + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
				+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, " + InviteMessgeDao.COLUMN_NAME_TIME + " TEXT)");
	}

	/**
	 * With no upgrade steps, an existing file keeps the tables it was created with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
