/*
 * Posts a notification delivered by broadcast: onReceive takes a Notification parcel and an int id
 * from the intent extras, using the two string keys as extra names, and passes both to the system
 * NotificationManager.
 */
package com.nortaro.onto;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    static public String NOTIFICATION_ID = "tv-notification-id";
    static public String NOTIFICATION = "tv-notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        // Without an id extra the id is 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
    }
}
