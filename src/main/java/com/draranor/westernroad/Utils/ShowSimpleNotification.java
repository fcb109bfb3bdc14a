/*
 * Posts one high-priority notification with a title and expandable body text that opens
 * BaseDrawerActivity when tapped. The builder and the channel share the "Default" channel id, and
 * on Android O and later that channel is created before posting so the notification can be shown
 * at all. The id from NotificationID.getID() decides whether a new entry is added or an earlier
 * one with the same id is replaced.
 */
package com.draranor.westernroad.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.Firebase.NotificationID;
import com.draranor.westernroad.R;

public class ShowSimpleNotification {

    public static void ShowNotification(Context context, String Tittle, String Text) {
        try {
            NotificationCompat.Builder builder;
            builder = new NotificationCompat.Builder(context, "Default");
            // BigTextStyle shows the whole text when the notification is expanded, while the
            // collapsed view shows the content text on a single line.
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(Text);
            bigText.setBigContentTitle(Tittle);
            builder.setSmallIcon(R.drawable.ic_logo_primary);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setContentTitle(Tittle);
            builder.setContentText(Text);
            builder.setTicker("Notification ticker!");
            builder.setStyle(bigText);
            int NID = NotificationID.getID();
            Intent resultIntent = new Intent(context, BaseDrawerActivity.class);
            // If BaseDrawerActivity is already in the task, the activities above it are cleared
            // and the existing instance receives the intent instead of a new one being created.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with an equal intent makes every notification share one
            // PendingIntent. Android 12 and later require a mutability flag.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose id already exists keeps that channel's importance, so
            // repeating this on every call is harmless.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("Default", "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            Log.e("NID", NID + " ");
            // Tapping the notification removes it as well as opening the activity.
            builder.setAutoCancel(true);
            mNotificationManager.notify(NID, builder.build());


        } catch (Exception e) {
            // Any exception, for example from a null system service, only prints its stack trace,
            // and nothing is posted.
            e.printStackTrace();
        }
    }
}
