package com.landalin.jntv.DataUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.landalin.jntv.activity.AlarmalertActivity;

/**
 * 预约节目的闹钟
 */
public class AlertUtil {

	/**
	 * 在triggerAtMillis时打开AlarmalertActivity提示节目开始；reqCode相同的闹钟会被覆盖
	 */
	public static void alertSet(Context context, int reqCode, long triggerAtMillis) {
		Intent intent = new Intent(context, AlarmalertActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, reqCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
	}
}
