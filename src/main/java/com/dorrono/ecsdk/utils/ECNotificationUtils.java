/*
 * Cancels a posted notification by its id through the system NotificationManager.
 */
package com.dorrono.ecsdk.utils;

import android.app.NotificationManager;
import android.content.Context;

public class ECNotificationUtils {

    public static void clearNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
