/*
 * A base class that gives subclasses a writable database for one user, opened through a helper
 * created with that user's id. Each getDatabase call returns a database that the caller must
 * close.
 */
package com.landalin.jntv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 用户个人数据库中各表操作类的基类<br>
 * getDatabase 返回可写的数据库，由调用者负责关闭
 */
public class PersonalDB {

	private PersonalDBOpenHelper mHelper;

	public PersonalDB(Context context, String userId) {
		mHelper = new PersonalDBOpenHelper(context, userId);
	}

	protected SQLiteDatabase getDatabase() {
		return mHelper.getWritableDatabase();
	}
}
