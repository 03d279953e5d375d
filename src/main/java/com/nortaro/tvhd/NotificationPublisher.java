/*
 * A broadcast receiver that posts the Notification carried in the intent under the NOTIFICATION
 * extra, using the id from NOTIFICATION_ID.
 */
package com.nortaro.tvhd;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver  {
	public static String NOTIFICATION_ID = "tv-notification-id";
    public static String NOTIFICATION = "tv-notification";
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNM= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = intent.getParcelableExtra(NOTIFICATION);
	    // A missing id falls back to 0, so notifications sent without one replace each other.
	    int id = intent.getIntExtra(NOTIFICATION_ID, 0);
	    mNM.notify(id, notification);
	    }
}
