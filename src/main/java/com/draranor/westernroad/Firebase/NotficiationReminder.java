/*
 * Handles the survey notification's reminder action. It schedules the same Notification to be
 * handed to NotificationPublisher one hour later through AlarmManager, then cancels the one now
 * shown. onReceive must set the context and NID fields before scheduleNotification reads them.
 */
package com.draranor.westernroad.Firebase;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class NotficiationReminder extends BroadcastReceiver {

    /**
     * Static and overwritten on each broadcast, it holds the id of the notification being
     * deferred, or 909090 when the intent lacks "notification-id".
     */
    public static int NID;
    public static String NOTIFICATION = "notification";

    /**
     * Kept so scheduleNotification can build the intent and reach AlarmManager without a
     * parameter.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NID = intent.getIntExtra("notification-id", 909090);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Re-post the notification in one hour and dismiss the current one
        scheduleNotification(notification, AlarmManager.INTERVAL_HOUR);
        if (notificationManager != null) {
            notificationManager.cancel(NID);
        }
    }

    private void scheduleNotification(Notification notification, long delay) {

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);

        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, NID);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // One alarm per notification: the request code is its id, so a second reminder does not replace the first
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed realtime keeps counting while the device sleeps, and ELAPSED_REALTIME_WAKEUP
        // wakes it to deliver the broadcast, so the delay is one hour of real time.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
