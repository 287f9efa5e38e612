/*
 * Reads and writes one user's row in the setting table. Both calls open the writable database
 * through PersonalDB and close it before returning, so callers never hold a connection between
 * calls.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQL语句操作类<br>
 * 
 *
 * 用户设置表
 */
public class DBUserSetting extends PersonalDB {

	public static final String TABLE_NAME = "setting";
	public static final String ID = "ID";
	public static final String WIFI = "wifi";
	public static final String PUSH = "push";

	public DBUserSetting(Context context, String userId) {
		super(context, userId);
	}

	/**
	 * 查询用户的设置，没有时返回null
	 */
	public SettingBean queryUserSetting(String id) {
		SettingBean bean = null;
		SQLiteDatabase db = getDatabase();
		// Reads by primary key, so moveToFirst finds at most the one matching row. The column
		// indexes 0 to 2 below follow the order of this projection.
		Cursor c = db.query(TABLE_NAME, new String[]{ID, WIFI, PUSH}, ID + "=?", new String[]{id}, null, null, null);
		if (c != null && c.moveToFirst()) {
			bean = new SettingBean();
			bean.setID(c.getString(0));
			bean.setOnlyWiFi(c.getInt(1));
			bean.setPushCondition(c.getInt(2));
		}
		if (c != null) {
			c.close();
		}
		// The database is closed after each call, as the PersonalDB contract leaves closing to the
		// caller.
		db.close();
		return bean;
	}

	/**
	 * 保存用户的设置，ID相同时覆盖
	 */
	public long replaceSetting(SettingBean bean) {
		SQLiteDatabase db = getDatabase();
		ContentValues vals = new ContentValues();
		vals.put(ID, bean.getID());
		vals.put(WIFI, bean.getOnlyWiFi());
		vals.put(PUSH, bean.getPushCondition());
		// replace deletes any row with the same ID and inserts the new one. It returns the new row
		// id, or -1 on error.
		long row = db.replace(TABLE_NAME, null, vals);
		db.close();
		return row;
	}
}
