/*
 * Wraps an Intent for the target activity in a PendingIntent and passes it, with the texts and
 * icon, to NotificationUtils, which shows it under a fixed id.
 */
package com.torvoro.baselibrary.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torvoro.baselibrary.utils.NotificationUtils;

/**
 * The app's resident notification.
 */
public class CustomerNotification {

    /**
     * Used as both the PendingIntent request code and the notification id, so each call replaces
     * the previous notification and updates the existing PendingIntent instead of adding another.
     */
    private static final int RESIDENT_ID = 1;

    /**
     * Posts (or replaces) one ongoing notification; tapping it opens target.
     */
    public static void showNotificationResident(Context context, Class<?> target, String title, String content, int icon, String rightText) {
        Intent intent = new Intent(context, target);
        // NEW_TASK lets the activity start from a non-activity context, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, RESIDENT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtils.getInstance().build(title, content, icon, rightText, pendingIntent).show(RESIDENT_ID);
    }
}
