/*
 * Starts the score update only for a logged-in user: disUpdateGrade returns without doing anything
 * when the application has no LoginUser or the user id is empty, and otherwise runs an
 * UpdateScoreTask.
 */
package com.landalin.jntv.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.bean.LoginUser;

/**
 * 控制异步任务是否执行，以及设置当任务为执行时，应当做什么
 * */
public class DispatchAsyncTask {
	
	/**
	 * 更新用户积分
	 * @param context: 当前执行任务的Activity
	 * @param type: 积分类型
	 * @param value: 平台信息，可为空
	 * */
	public final static void disUpdateGrade(Context context, String type, String value){
		//若是未登录直接返回，不再执行任务
		JNTVApplication ntvApplication = (JNTVApplication) ((Activity)context).getApplication();
		LoginUser user = ntvApplication.getLoginUser();
		if(user == null){
			return;
		}
		if(TextUtils.isEmpty(user.getUserId())){
			return;
		}
		// A null or empty value is sent as "", so the task always receives three strings in the
		// order user id, type, value.
		new UpdateScoreTask(context).execute(new String[]{user.getUserId(), type, TextUtils.isEmpty(value)?"":value});
	}
}
