/*
 * Keeps a per-user SQLite database with four tables: play history, reservations, downloads and
 * settings. The user id picks the file name. The schema is built on first open, and a version
 * change drops every table and rebuilds them empty.
 */
package com.landalin.jntv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PersonalDBOpenHelper extends SQLiteOpenHelper {
	public PersonalDBOpenHelper(Context context, String userId) {
		super(context, getDBPath(userId), null, PERSONAL_DATABASE_VERSION);
	}
	public static final int PERSONAL_DATABASE_VERSION = 28;
	/**
	 * A user id of "42" gives the file "42.db", so each user gets a separate database.
	 */
	public static String getDBPath(String userId) {
		return userId + ".db";
	}
	public void onCreate(SQLiteDatabase db) {
		// “播放”记录表
		db.execSQL("CREATE TABLE play_record"
				+ "(id TEXT PRIMARY KEY NOT NULL , icon TEXT, name TEXT, url TEXT, size TEXT, type TEXT, album TEXT, artist TEXT, played TEXT," 
				+ "last_played TEXT, LAST_PLAYED_DATE  Text);");
		db.execSQL("CREATE TABLE reservation"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,media_id TEXT,audio_id TEXT,thumbnail TEXT,audio_name TEXT,"
				+ "anchor TEXT,start_time TEXT,end_time TEXT,reservation_time TEXT,play_date TEXT,channel_object TEXT)");
		db.execSQL("create table download(Code TEXT primary key,Name TEXT"
				+ ",SumLength TEXT,DownloadedLength TEXT,FileURI TEXT"
				+ ",MediaID TEXT,FilePath TEXT,Status TEXT, downloadDate TEXT, audioJson TEXT)");
		db.execSQL("create table setting(ID Text primary key"
				+ ",wifi Integer,listen Integer,close Integer,push Integer);");
	}
	/**
	 * Rows are not migrated: all four tables are dropped before onCreate recreates them, so
	 * raising PERSONAL_DATABASE_VERSION wipes every stored record.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		db.execSQL("DROP TABLE IF EXISTS play_record");
		db.execSQL("DROP TABLE IF EXISTS reservation");
		db.execSQL("DROP TABLE IF EXISTS download");
		db.execSQL("DROP TABLE IF EXISTS setting");
		onCreate(db);
		return;
	}
}
