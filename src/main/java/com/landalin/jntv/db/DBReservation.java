/*
 * Stores program reservations for one user in the reservation table, using the database that
 * PersonalDB opens for that user. Rows get an autoincrement id. add inserts a reservation,
 * isReservated looks one up by media, audio and play date, find loads them all, and delete removes
 * one by id.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landalin.jntv.bean.Reservation;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL语句操作类<br>
 * 
 *
 * 预约表
 */
public class DBReservation extends PersonalDB {
	public static final String CREATE_TABLE_SQL = "CREATE TABLE reservation(id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"media_id TEXT," +
			"audio_id TEXT," +
			"thumbnail TEXT," +
			"audio_name TEXT," +
			"anchor TEXT," +
			"start_time TEXT," +
			"end_time TEXT," +
			"reservation_time TEXT," +
			"play_date TEXT," +
			"channel_object TEXT)";

	public static final String TABLE_NAME = "reservation";
	public static final String ID = "id";
	public static final String MEDIA_ID = "media_id";
	public static final String THUMBNAIL = "thumbnail";
	public static final String AUDIO_ID = "audio_id";
	public static final String AUDIO_NAME = "audio_name";
	public static final String ANCHOR = "anchor";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String RESERVATION_TIME = "reservation_time";
	public static final String PLAY_DATE = "play_date";
	public static final String CHANNEL_OBJECT = "channel_object";

	/**
	 * @param context
	 * @param userID
	 */
	public DBReservation( Context context, String userID) {
		super( context,userID);
	}

	/**
	 * 删除预约的数据
	 */
	public int delete(String id){
		
		SQLiteDatabase db = getDatabase();
		int row = db.delete(TABLE_NAME, "id = ?", new String[]{id});
		db.close();
		
		// Returns how many rows were removed, 0 when the id is unknown.
		return row;
	}

	/**
	 * Returns the id of the first row matching all three values, or -1 when none matches, so
	 * callers can both test for a reservation and get the id to delete it.
	 */
	public int isReservated(String mediaId, String audioId, String date){
		SQLiteDatabase db = getDatabase();
		int reservationId = -1;
		Cursor c = db.query(TABLE_NAME, new String[]{ID}, "media_id=? AND audio_id=? AND play_date=?", new String[]{mediaId, audioId, date}, null, null, null);
		if(c != null && c.moveToFirst()){
			reservationId = c.getInt(0);
		}
		c.close();
		db.close();
		return reservationId;
	}

	/**
	 * 添加预约的数据
	 */
	public long add(Reservation bean){
		SQLiteDatabase db = getDatabase();
		ContentValues vals = new ContentValues();
		vals.put(AUDIO_ID, bean.getAudioId());
		vals.put(AUDIO_NAME, bean.getAudioName());
		vals.put(START_TIME, bean.getStartTime());
		vals.put(PLAY_DATE, bean.getPlayDate());
		vals.put(END_TIME, bean.getEndTime());
		vals.put(MEDIA_ID, bean.getMediaId());
		vals.put(CHANNEL_OBJECT, bean.getChannelObject());

		// Thumbnail, anchor and reservation_time are not written here and stay null; insert
		// returns the new row id or -1 on failure.
		long data = db.insert(TABLE_NAME, null, vals);
		db.close();

		return data;
	}
	
	/**
	 * 查询预约的数据
	 */
	public List<Reservation> find(){
		List<Reservation> list = new ArrayList<Reservation>();
		SQLiteDatabase db = getDatabase();
		// No order is given, so rows come back in whatever order SQLite returns them.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		Reservation ri;
		if(c != null && c.getCount()>0 && c.moveToFirst()){
			do{
				ri = new Reservation(
						c.getString(c.getColumnIndex(MEDIA_ID)),
						c.getString(c.getColumnIndex(AUDIO_ID)),
						c.getString(c.getColumnIndex(AUDIO_NAME)),
						c.getString(c.getColumnIndex(START_TIME)),
						c.getString(c.getColumnIndex(END_TIME)),
						c.getString(c.getColumnIndex(PLAY_DATE)));
				// The integer id is read as a string and parsed back to an int.
				ri.setId(Integer.parseInt(c.getString(c.getColumnIndex(ID))));
				ri.setChannelObject(c.getString(c.getColumnIndex(CHANNEL_OBJECT)));
				list.add(ri);
			}while(c.moveToNext());
		}
		c.close();
		db.close();
		
		return list;
	}

}
