/*
 * Broadcast receiver that posts a prebuilt Notification taken from the intent extra NOTIFICATION,
 * under the id from extra NOTIFICATION_ID.
 */
package com.nortaro.ontz;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver
{
    public static String NOTIFICATION_ID = "tv-notification-id";
    public static String NOTIFICATION = "tv-notification";
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // A missing id defaults to 0, and posting again with an id already shown replaces that
        // notification.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
    }
}
