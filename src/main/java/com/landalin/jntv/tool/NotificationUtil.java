/*
 * Posts or replaces a status-bar notification with a sound. Tapping it opens the given Intent as
 * an activity, and the notification is then removed.
 */
package com.landalin.jntv.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * application  通知栏通知
 */
public class NotificationUtil {


    public static void updateNotification(Context context, int notify_id, int image_res_id, String title, String content, Intent intent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(image_res_id);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        // Auto-cancel removes the notification when the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // Modifies the caller's Intent in place. NEW_TASK lets it start from a non-activity
        // context, and CLEAR_TOP brings an existing instance to the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every call uses request code 0. FLAG_CANCEL_CURRENT cancels any existing matching
        // PendingIntent before creating the new one, so this call's extras are the ones delivered.
        PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(notifyIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        // Reusing a notify_id replaces the notification already shown under that ID instead of
        // adding a new one.
        mNotificationManager.notify(notify_id, mBuilder.build());
    }

}
