/*
 * Stores download tasks in a SQLite table keyed by Code and converts rows to and from
 * DownloadBean. Each method takes a database from the shared static helper, runs one query,
 * insert-or-replace or delete, and closes the database before returning. A task counts as finished
 * when DownloadedLength equals a positive SumLength and as downloading otherwise, and the query
 * and delete methods filter on these two conditions. makeFileExists checks a task against its file
 * on disk and writes the corrected state back through updateDownloadBean.
 */
package com.landalin.jntv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL语句操作类<br>
 * 1、声明PersonalDBOpenHelper对象<br>
 * 2、提供一个返回DBDownload实例对象的方法,TODO：处理线程安全问题 <br>
 * 3、在DBDownload构造函数中初创建化PersonalDBOpenHelper对象 <br>
 * 4、db的增删改查等操作方法 <br>
 *
 */
public class DBDownload{
	
	public static final String resDownloadDir = Environment
	    .getExternalStorageDirectory()
	    + File.separator
	    + "dingdongfm"
	    + File.separator
	    + "downloadedfile"
	    + File.separator;
	
	//场景：只操作一个数据库的情况下使用，多数据库时【每个数据库至少会有一个表使用该模式】不能用此种方式,在DBXXX表的子类持有单例即可
	private static DBDownload uniqueInstance = null;
	
	public static final String TABLE_NAME = "download";
	

	/** 在构造函数中初始化；私有构造函数只在mDatabaseHelper为null时创建，带userId的构造函数总是重新创建 **/
	public static PersonalDBOpenHelper  mDatabaseHelper;


	
	
	/**
	 * Lazily creates the single instance on the first call; later calls ignore the context
	 * argument.
	 */
	public static DBDownload getInstance(Context context){
		if(uniqueInstance == null){
			uniqueInstance = new DBDownload(context);
		}
		return uniqueInstance;
	}

	/**
	 * Keeps any helper that already exists, so the singleton works with whichever helper was
	 * created first; a new one gets a null user id.
	 */
	private DBDownload( Context context) {
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new PersonalDBOpenHelper(context, null);
		}

	}
	
	/**
	 * Always replaces the static helper, so after this constructor runs every DBDownload instance,
	 * the singleton included, uses the helper built for this userId.
	 */
	public DBDownload( Context context, String userId) {
		mDatabaseHelper = new PersonalDBOpenHelper(context, userId);
	}



	/**
	 * 创建表"download"的SQL语句
	 */
	public static final String CREATE_TABLE_SQL="create table download("
			+ "Code TEXT primary key,"
			+ "Name TEXT,"
			+ "SumLength TEXT,"
			+ "DownloadedLength TEXT,"
			+ "FileURI TEXT,"
			+ "MediaID TEXT,"
			+ "FilePath TEXT,"
			+ "Status TEXT,"
			+ " downloadDate TEXT,"
			+ " audioJson TEXT"
			+ ")";



	public ContentValues downloadBean2ContentValue(DownloadBean bean) {
		ContentValues values = new ContentValues();
		values.put("Code", bean.getCode());
		values.put("Name", bean.getName());
		values.put("SumLength", bean.getSumLength());
		values.put("DownloadedLength", bean.getDownloadedLength());
		values.put("FileURI", bean.getFileURI());
		values.put("MediaID", bean.getMediaID());
		values.put("FilePath", bean.getFilePath());
		values.put("Status", bean.getStatus());
		values.put("downloadDate", bean.getDownloadDate());
		values.put("audioJson", bean.getAudioJson());
		return values;
	}

	/**
	 * 将游标对象转换成类的集合对象
	 * @param cursor
	 * @return
	 */
	public ArrayList<DownloadBean>  cursor2DownloadBean(
			Cursor cursor) {
		ArrayList<DownloadBean> downloadbeans = new ArrayList<DownloadBean>();
		DownloadBean bean = null;
		// Columns are read by position, which matches CREATE_TABLE_SQL only because callers query
		// with a null projection that returns all columns in table order.
		while (cursor.moveToNext()) {
			bean = new DownloadBean();
			bean.setCode(cursor.getString(0));
			bean.setName(cursor.getString(1));
			bean.setSumLength(cursor.getString(2));
			bean.setDownloadedLength(cursor.getString(3));
			bean.setFileURI(cursor.getString(4));
			bean.setMediaID(cursor.getString(5));
			bean.setFilePath(cursor.getString(6));
			bean.setStatus(cursor.getString(7));
			bean.setDownloadDate(cursor.getString(8));
			bean.setAudioJson(cursor.getString(9));
			downloadbeans.add(bean);
		}
		return downloadbeans;
	}
	
	
	/**
	 * 保存进度到数据库
	 * @return
	 */
	public boolean updateDownloadBean(DownloadBean bean){
		boolean success = true;
		SQLiteDatabase db= mDatabaseHelper.getWritableDatabase();
		try{
			// replace inserts a new row or overwrites the row with the same Code. It returns -1 on
			// failure, which makes this method return false, while a thrown exception is only
			// logged and the method still returns true.
			long row = db.replace(TABLE_NAME, null, downloadBean2ContentValue(bean));
			if(row == -1){
				success = false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.close();
		}
		
		return success;
		
	}
	
	/**
	 * 从数据库读取 正在下载 状态的信息，
	 * Code = "all", 表示，查询所有正在下载的数据
	 * Code = code , 表示,查询单个正在下载的数据
	 * @param code
	 * @return
	 */
	public List<DownloadBean> queryMediaByCodeDownloading(String code){
		List<DownloadBean> arraylist=null;  
		SQLiteDatabase db = null;
		try{
			db = mDatabaseHelper.getReadableDatabase();
			Cursor cursor;
			// The literal code all switches to the downloading filter, sorted numerically by
			// casting Code to an integer. Any other code matches that one row whatever its state.
			if(!code.equals("all"))
			  cursor=db.query(TABLE_NAME,null, "Code=?",new String[]{code}, null, null, null, null);
			else
			  cursor=db.query(TABLE_NAME,null, "SumLength <> DownloadedLength or SumLength =0",null, null, null, "CAST(Code AS INT) asc", null);
			if(cursor!=null){
				// If an exception is thrown the result stays null, so callers get null rather than
				// an empty list.
				arraylist = cursor2DownloadBean(cursor);
				cursor.close();
			}

		}catch (Exception e) {
			e.printStackTrace(); 
		}finally{
			db.close();
		}
		return arraylist;
	 }
	
	
	/**
	 * 查询所有下载完成的任务
	 * @return List<DownloadBean>
	 */
	public List<DownloadBean> queryAllDownloadFished(){
		List<DownloadBean> arraylist=null;  
		SQLiteDatabase db = null;
		try{
			db = mDatabaseHelper.getReadableDatabase();
			// Finished means both lengths are equal and SumLength is above zero, the exact
			// complement of the downloading filter.
			Cursor cursor=db.query(TABLE_NAME,null, "DownloadedLength =SumLength and SumLength >0",null, null, null, null, null);
			if(cursor!=null){
				arraylist = cursor2DownloadBean(cursor);
				cursor.close();
			}

		}catch (Exception e) {
			e.printStackTrace(); 
		}finally{
			db.close();
		}
		return arraylist; 
	}
	
	/**
	 * 移除下载完成的任务
	 */
	public void removeAllDownloadFile(){
		SQLiteDatabase db = null;
		try{
			db = mDatabaseHelper.getReadableDatabase();
			db.delete(TABLE_NAME, "DownloadedLength =SumLength and SumLength >0", null);
		}catch (Exception e) {
			e.printStackTrace(); 
		}finally{
			db.close();
		}
	}
	/**
	 * 移除正在下载的任务
	 */
	public void removeAllDownloadingFile(){
		SQLiteDatabase db = null;
		try{
			db = mDatabaseHelper.getWritableDatabase();
			// Same filter as the all case of queryMediaByCodeDownloading, so this clears every
			// unfinished task.
			db.delete(TABLE_NAME, "DownloadedLength != SumLength or SumLength =0", null);
		}catch (Exception e) {
			e.printStackTrace(); 
		}finally{
			db.close();
		} 
	}
	
	
	/**
	 * 移除单个下载的任务
	 * @param code
	 */
	public void removeSomeDownloadFile(String code){
		SQLiteDatabase db = null;
		try{
			db = mDatabaseHelper.getReadableDatabase();
			db.delete(TABLE_NAME, "Code =?", new String[]{code});
		}catch (Exception e) {
			e.printStackTrace(); 
		}finally{
			db.close();
		}
	}


	/**
	 * 从数据库读取指定媒体名字的媒体记录
	 * @param name
	 * @return
	 */
	 public ArrayList<DownloadBean>  queryMediaByName(String name){
		 ArrayList<DownloadBean>  fileroperties=null; 
		 SQLiteDatabase db= mDatabaseHelper.getReadableDatabase();
		 // The name is wrapped in percent signs, so LIKE matches any record whose Name contains
		 // it.
		 Cursor cursor=db.query(TABLE_NAME,null,"Name like ?",new String[]{"%"+name+"%"},null,null,null,null);		 
		 if(cursor!=null){
			 fileroperties= cursor2DownloadBean(cursor);
			 cursor.close();
		 }
		 db.close();
		 return fileroperties; 
	 }
	
	 /**
	  * 从数据库读取指定媒体种类(如： 红色专区，政务专区等)的媒体记录
	  * @param mediaID
	  * @return
	  */
	 public ArrayList<DownloadBean>  queryByType(String mediaID){
		 ArrayList<DownloadBean>  fileroperties = null;  
		 SQLiteDatabase db= mDatabaseHelper.getReadableDatabase();
		 Cursor cursor=db.query(TABLE_NAME,null,"mediaID=?",new String[]{mediaID},null,null,null,null);
		 if(cursor!=null){
			 fileroperties= cursor2DownloadBean(cursor);
			 cursor.close();
		 }	
		 db.close();
		 return fileroperties;
	 }
	
	/**
	 * 删除指定的媒体信息
	 * @param bean
	 * @return
	 */
	public  boolean deleteMedia(DownloadBean bean){	
		boolean success = false;
		String Code=bean.getCode();
		SQLiteDatabase db= mDatabaseHelper.getWritableDatabase();
		int row = 0;
		try{
			row = db.delete(TABLE_NAME,"Code=?",new String[]{Code});
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			db.close();
		}
		
		// Returns true only when at least one row with the bean's Code was removed; an exception
		// leaves row at zero.
		if(row!=0){
			success =true;
		}
		return success;
	}


	public File makeFileExists (DownloadBean downBean){
		
        String filePath=downBean.getFilePath();
        // The directory is everything before the last separator, e.g. /sdcard/a/b.mp3 gives
        // /sdcard/a; a path without a separator makes substring throw.
        String dirPath=filePath.substring(0,filePath.lastIndexOf(File.separator));
        File f1 = new File(dirPath);  
        if (!f1.exists()) {
    		f1.mkdirs();
        }       
        File file = new File(filePath);
        //文件标记下载完成，则从数据库中读取的信息，都应为下载完成状态
        downBean.setStatus("100");
        //如果读取的数据库信息长度不为0，且不存在文件，则把读取的数据库信息的DownloadedLength置为0
        //场景：当用户删除、修改该文件时，该文件信息还存在数据库中，但文件已不存在，
        if( !(downBean.getDownloadedLength()).equals("0") 
        		&& !file.exists() ) {
        	// For example, a stored length of 5000 becomes 0, so with a positive SumLength the row
        	// then falls under the downloading filter.
        	downBean.setDownloadedLength("0");
        }
        // The bean is written back even when nothing changed, so status 100 is always persisted.
        updateDownloadBean(downBean);
        return file;
     }

}
