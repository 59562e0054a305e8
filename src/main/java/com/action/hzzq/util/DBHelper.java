/*
 * Opens the app's local SQLite database sporter.db at version 1 and creates its two tables,
 * city_list and friend_list, the first time the database file is made.
 */
package com.action.hzzq.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "sporter.db";
	/**
	 * onCreate runs only for a new database file, so table changes reach existing installs only
	 * when this number is raised and onUpgrade handles them.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 城市列表
		db.execSQL("CREATE TABLE city_list (id INTEGER PRIMARY KEY, cityname TEXT)");
		// 好友申请：done 为 "0" 表示未处理
		db.execSQL("CREATE TABLE friend_list (id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, done TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
