/*
 * Takes the Notification parcelled under NOTIFICATION in a broadcast and posts it through the
 * system notification service, using the integer under NOTIFICATION_ID as its id, or 0 when the
 * sender put none.
 */
package com.draranor.westernroad.Firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* Posts the notification that a reminder alarm carries, under its id. */
public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Posting again under an id already shown replaces that notification, so each reminder
        // needs its own id to stay separate.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
