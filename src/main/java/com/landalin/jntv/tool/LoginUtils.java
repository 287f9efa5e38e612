package com.landalin.jntv.tool;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;

/**
 * Who is signed in, and sending a signed-out user to the login screen.
 */
public class LoginUtils {

	/**
	 * Whether the application holds a user with an id.
	 */
	public static boolean isSomeoneLogin(Context context) {
		JNTVApplication app = (JNTVApplication) JNTVApplication.getAppContext();
		return app != null && !TextUtils.isEmpty(app.getLoginUser().getUserId());
	}

	/**
	 * True when someone is signed in. Otherwise opens LoginActivity (as a new task, since callers
	 * often pass the application context) and returns false.
	 */
	public static boolean loginToDo(Context context) {
		if (isSomeoneLogin(context)) {
			return true;
		}
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return false;
	}

	/**
	 * Signs out: forgets the user in memory and in the "login" preferences.
	 */
	public static void clearLogin(Context context) {
		((JNTVApplication) JNTVApplication.getAppContext()).setLoginUser(null);
		context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
