/*
 * Keeps a per-user play history in the play_record table, one row per audio id, using the database
 * that PersonalDB opens for the given user. insert writes a Media item with insert-or-replace, so
 * playing the same audio again overwrites its row. query returns all rows as PlayRecord objects,
 * newest first.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landalin.jntv.bean.PlayRecord;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.Media;

/**
 * SQL语句操作类<br>
 * 
 *
 *播放历史表操作类
 */
public class DBPlayRecord extends PersonalDB {

	public static final String TABLE_NAME = "play_record";
	public static final String ID = "id";
	public static final String ICON = "icon";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String SIZE = "size";
	public static final String TYPE = "type";
	public static final String ALBUM = "album";
	public static final String ARTIST = "artist";
	public static final String PLAYED = "played";
	public static final String LAST_PLAYED = "last_played";
	public static final String LAST_PLAYED_DATE = "last_played_date";
	/**
	 * 创建播放历史表
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE "+TABLE_NAME
			+ "("+ID+" TEXT PRIMARY KEY NOT NULL , "
			+ ""+ICON+" TEXT, "
			+ ""+NAME+" TEXT, "
			+ ""+URL+" TEXT, "
			+ ""+SIZE+" TEXT, "
			+ ""+TYPE+" TEXT, "
			+ ""+ALBUM+" TEXT, "
			+ ""+ARTIST+" TEXT, "
			+ ""+PLAYED+" TEXT,"
			+ ""+LAST_PLAYED+" TEXT, "
			+ "LAST_PLAYED_DATE  Text"
			+ ");";
	
	private String mUserId;
	/**
	 * 
	 * @param context
	 * @param userId
	 */
	public DBPlayRecord( Context context, String userId) {
		super( context,userId);
		mUserId = userId;
	}
	
	public String getUserId(){
		return mUserId;
	}

	public long insert(Media media, String lastPlayedDate){
		
		 // Uses the current time in milliseconds, as a string, for the last played time.
		 return insert(media, lastPlayedDate,String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * 
	 * @param media
	 * @param lastPlayedDate 上次播放日期
	 * @param lastPlayedTime 上次播放时间
	 * @return
	 */
	public long insert(Media media, String lastPlayedDate,String lastPlayedTime){
		long id = 0;
		SQLiteDatabase db = getDatabase();
		try{
			ContentValues vals = new ContentValues();
			
			// The audio id is the primary key, so replace keeps at most one row per audio; size,
			// type and album are stored empty and last_played_date is not written.
			vals.put(ID, media.getAudioId());
			vals.put(ICON, media.getPictureUrl());
			vals.put(NAME, media.getTitle());
			vals.put(URL, media.getLocation());
			vals.put(SIZE,"");
			vals.put(TYPE, "");
			vals.put(ALBUM, "");
			vals.put(ARTIST,media.getArtist());
			vals.put(PLAYED, lastPlayedDate);
			vals.put(LAST_PLAYED, lastPlayedTime);
			// replace returns the new row id or -1 on failure; if an exception is thrown, id stays
			// 0.
			id = db.replace(TABLE_NAME, null, vals);
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.close();
		}
		return id;
	}
	
	/**
	 * 根据ID从播放历史删除
	 * @param id
	 * @return
	 */
	public long delete(String id){
		SQLiteDatabase db = getDatabase();
		int row = db.delete(TABLE_NAME, ID+"=?", new String[]{id});
		db.close();
		
		// Returns the number of rows removed, 0 if the id was not present.
		return row;
	}
	/**
	 * 删除所有播放历史
	 */
	public void deleteAll(){
		SQLiteDatabase db = getDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
	
	/**
	 * 从数据库读取所有的播放记录
	 * @return
	 */
	public List<PlayRecord>  query(){
		List<PlayRecord> list = new ArrayList<PlayRecord>();
		SQLiteDatabase db = getDatabase();
		// last_played is a TEXT column, so sorting is by string; millisecond timestamps with the
		// same digit count still come out newest first.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, LAST_PLAYED+" desc");
		PlayRecord pr;
		// An empty table skips the loop and yields an empty list.
		if(c != null && c.getCount()>0 && c.moveToFirst()){
			do{
				pr = new PlayRecord(
						c.getString(c.getColumnIndex(ID)),
						c.getString(c.getColumnIndex(ICON)),
						c.getString(c.getColumnIndex(NAME)),
						c.getString(c.getColumnIndex(URL)),
						c.getLong(c.getColumnIndex(SIZE)),
						c.getString(c.getColumnIndex(TYPE)),
						c.getString(c.getColumnIndex(ALBUM)),
						c.getString(c.getColumnIndex(ARTIST)),
						c.getString(c.getColumnIndex(PLAYED)),
						c.getString(c.getColumnIndex(LAST_PLAYED)));
				list.add(pr);
			}while(c.moveToNext());
		}
		c.close();
		db.close();
		
		return list;
	}

}
