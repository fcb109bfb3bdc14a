/*
 * Turns incoming Firebase data messages into stored and displayed notifications. onMessageReceived
 * copies payload keys into extras of an intent for BaseDrawerActivity, saves non-silent messages
 * through DBHelper and broadcasts "notifications_broadcast" so listeners can reload, then builds a
 * notification. With a banner URL, posting waits for a Volley image request; otherwise it is
 * posted at once, and survey messages get a remind-in-an-hour action handled by
 * NotficiationReminder. Messages whose openActivity is "updateTopics" only change topic
 * subscriptions and return early. Posting is gated by the "PushAllowed" preference and the
 * visibility and silentPush fields.
 */
package com.draranor.westernroad.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.R;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.Utils.CommonFunctions;
import com.draranor.westernroad.app.AppController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Assigned in onMessageReceived and read later inside the Volley callbacks, which run after
     * that method has returned.
     */
    private NotificationManager mNotificationManager;


    /**
     * Saves the new token through CommonFunctions and then only logs it.
     */
    @Override
    public void onNewToken(String token) {
        new CommonFunctions().storeRegIdInPref(token, this);
        sendRegistrationToServer(token);

    }


    public void sendRegistrationToServer(String token) {
        // Only logs the token
        Log.e(TAG, "sendRegistrationToServer: " + token);

    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        // Title and body both default to the app name and are replaced only by non-blank payload
        // values, so an empty payload still yields a notification with that text.
        String title = getText(R.string.app_name).toString(), body = getText(R.string.app_name).toString();
        String bannerImg = null, promoURL = null, transactionID = null, targetActivity = null, questionsStr = null;

        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));

        Intent intent = new Intent(this, BaseDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // isSurvey starts false; isSilent and isActive are assigned in both branches below, which
        // the compiler needs before they are read.
        boolean isSilent, isActive, isSurvey = false, ShowNotification;
        SharedPreferences settings = getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        // A missing "PushAllowed" value counts as allowed; this flag only blocks posting, not
        // storing in the database.
        ShowNotification = settings.getBoolean("PushAllowed", true);
        if (remoteMessage.getData().size() > 0) {
            Log.d(AppController.TAG, "Message data payload: " + remoteMessage.getData());

            // This first openActivity check runs before anything is stored, so an "updateTopics"
            // message can return before any database write or notification. The later check
            // requires a non-blank value.
            if (remoteMessage.getData().containsKey("openActivity") && remoteMessage.getData().get("openActivity") != null) {
                targetActivity = remoteMessage.getData().get("openActivity");
                intent.putExtra("targetActivity", remoteMessage.getData().get("openActivity"));
                if (targetActivity.equalsIgnoreCase("Survey") || targetActivity.equalsIgnoreCase("Surveys")) {
                    isSurvey = true;
                } else {
                    isSurvey = false;
                }

                // Topic updates are handled silently and not stored or shown
                if (targetActivity.equalsIgnoreCase("updateTopics")) {
                    // Returning here means no database row, no refresh broadcast and no
                    // notification for topic updates.
                    UpdateTopics(remoteMessage.getData());
                    Log.e("Notification Saved", "Not allowed");
                    return;
                }
            }


            if (remoteMessage.getData().containsKey("body") && remoteMessage.getData().get("body") != null
                    && remoteMessage.getData().get("body").trim().length() > 0) {
                body = remoteMessage.getData().get("body");
                intent.putExtra("topString", remoteMessage.getData().get("body"));
                intent.putExtra("body", remoteMessage.getData().get("body"));

            }

            if (remoteMessage.getData().containsKey("title") && remoteMessage.getData().get("title") != null
                    && remoteMessage.getData().get("title").trim().length() > 0) {
                title = remoteMessage.getData().get("title");
                intent.putExtra("title", remoteMessage.getData().get("title"));
            }
            if (remoteMessage.getData().containsKey("transactionID") && remoteMessage.getData().get("transactionID") != null
                    && remoteMessage.getData().get("transactionID").trim().length() > 0) {
                transactionID = remoteMessage.getData().get("transactionID");
                intent.putExtra("transactionID", remoteMessage.getData().get("transactionID"));
            }

            if (remoteMessage.getData().containsKey("openActivity") && remoteMessage.getData().get("openActivity") != null
                    && remoteMessage.getData().get("openActivity").trim().length() > 0) {
                targetActivity = remoteMessage.getData().get("openActivity");
                intent.putExtra("targetActivity", remoteMessage.getData().get("openActivity"));
                if (targetActivity.equalsIgnoreCase("Survey") || targetActivity.equalsIgnoreCase("Surveys")) {
                    isSurvey = true;
                }
            }

            if (remoteMessage.getData().containsKey("questions") && remoteMessage.getData().get("questions") != null
                    && remoteMessage.getData().get("questions").trim().length() > 0) {
                questionsStr = remoteMessage.getData().get("questions");
                intent.putExtra("questions", remoteMessage.getData().get("questions"));
            }
            if (remoteMessage.getData().containsKey("bannerImg") && remoteMessage.getData().get("bannerImg") != null
                    && remoteMessage.getData().get("bannerImg").trim().length() > 0) {
                bannerImg = remoteMessage.getData().get("bannerImg");
                intent.putExtra("bannerImg", remoteMessage.getData().get("bannerImg"));

            }

            if (remoteMessage.getData().containsKey("promoURL") && remoteMessage.getData().get("promoURL") != null
                    && remoteMessage.getData().get("promoURL").trim().length() > 0) {
                promoURL = remoteMessage.getData().get("promoURL");
                intent.putExtra("promoURL", remoteMessage.getData().get("promoURL"));

            }

            // Inactive only when visibility is present, non-blank and not "1". A missing field or
            // "1" gives active, while "0" gives inactive. Inactive messages are still saved unless
            // silent.
            if ((remoteMessage.getData().containsKey("visibility") && remoteMessage.getData().get("visibility") != null
                    && remoteMessage.getData().get("visibility").trim().length() > 0) && !(remoteMessage.getData().get("visibility").equalsIgnoreCase("1"))) {
                isActive = false;
            } else isActive = true;

            // Silent only when silentPush equals "1", ignoring case; any other value or a missing
            // field leaves the message audible.
            if (remoteMessage.getData().containsKey("silentPush") && remoteMessage.getData().get("silentPush") != null
                    && remoteMessage.getData().get("silentPush").trim().length() > 0 && remoteMessage.getData().get("silentPush").equalsIgnoreCase("1"))
                isSilent = true;
            else isSilent = false;


        } else {
            // An empty data payload is treated as visible and not silent, so it is stored and
            // posted with the default title and body.
            isActive = true;
            isSilent = false;
        }

        DBHelper dbHelper = new DBHelper(getApplicationContext());
        // The timestamp is formatted in the Asia/Kuwait zone with whole-second precision. Parsing
        // it back gives dt with the milliseconds dropped, and that epoch value is saved beside the
        // formatted string.
        SimpleDateFormat timeDateFormat = new SimpleDateFormat("hh:mm:ss a dd.MM.yyyy", Locale.US);
        timeDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kuwait"));
        Date dt = new Date();

        System.out.println(timeDateFormat.format(dt));
        String date = timeDateFormat.format(dt);
        try {
            // If parsing throws, dt keeps the original Date, so the insert below still gets a time
            // value.
            dt = timeDateFormat.parse(date);

            System.out.println("in milliseconds: " + dt.getTime());
            // The relative time is computed only for the printed output and is not stored.
            CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(dt.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

            System.out.println("in Actual: " + relativeDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isSilent) {
            // Silent messages are never stored; the refresh broadcast is sent only when the insert
            // reports success.
            if (dbHelper.insertNotification(title, body, date, (dt != null ? String.valueOf(dt.getTime()) : null), promoURL, questionsStr, targetActivity, transactionID, bannerImg)) {
                Log.e("Notification Saved", "True");
                refreshNotifications(getApplicationContext());
            } else
                Log.e("Notification Saved", "False");
        }


        // NID is the id passed to notify and the request code of both PendingIntents built below,
        // tying the tap action, the reminder broadcast and the posted notification together.
        int NID = NotificationID.getID();
        Log.e("Notification ID", NID + " ");
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so after one tap it no longer
        // launches the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NID /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The builder targets the "Default" channel, which is created on Android O and later
        // before each notify call in the branches below.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Default");

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.bigText(body);
        bigTextStyle.setBigContentTitle(title);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_logo_primary);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setColor(getResources().getColor(R.color.BrandColor));
        mBuilder.setTicker("Notification ticker!");
        mBuilder.setStyle(bigTextStyle);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // With a banner, the notification is posted only from the image callbacks, on success or
        // failure. A failed download keeps the BigTextStyle. Auto-cancel and the survey reminder
        // action are set only in the other branch.
        if (bannerImg != null && bannerImg.trim().length() > 0) {
            // Lambdas may capture only effectively final locals, and title and body are reassigned
            // above, so final copies are taken.
            String finalTitle = title;
            String finalBody = body;
            // Max width and height of 0 decode the image at full size, and RGB_565 uses two bytes
            // per pixel instead of four.
            ImageRequest imageRequest = new ImageRequest(bannerImg, response -> {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(response);
                bigPictureStyle.setBigContentTitle(finalTitle);
                bigPictureStyle.setSummaryText(finalBody);
                mBuilder.setStyle(bigPictureStyle);


                // Creating a channel with an id that already exists leaves its importance
                // unchanged, so repeating this on every message is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(
                            "Default",
                            "Channel human readable title",
                            importance);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // Posted only when pushes are allowed, the message is visible and not silent;
                // otherwise the fetched image is unused.
                if (ShowNotification && isActive && !isSilent)
                    mNotificationManager.notify(NID, mBuilder.build());
            }, 0, 0, null, Bitmap.Config.RGB_565, error -> {

                if (ShowNotification && isActive && !isSilent)
                    mNotificationManager.notify(NID, mBuilder.build());

            });
            AppController.getInstance().addToRequestQueue(imageRequest);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(
                        "Default",
                        "Channel human readable title",
                        importance);
                mNotificationManager.createNotificationChannel(mChannel);

            }


            // This Notification is built before auto-cancel and the reminder action are set, so
            // the copy the reminder re-posts has neither.
            Intent intentNotification = new Intent(this, NotficiationReminder.class);
            intentNotification.putExtra("notification-id", NID);
            Log.e("NID", NID + " ");
            intentNotification.putExtra(NotficiationReminder.NOTIFICATION, mBuilder.build());
            // This broadcast carries the same NID, so NotficiationReminder can cancel exactly this
            // notification.
            PendingIntent pendingIntentNoti = PendingIntent.getBroadcast(this, NID, intentNotification, PendingIntent.FLAG_ONE_SHOT);

            mBuilder.setAutoCancel(true);

            //Add action buttons
            if (isSurvey) {
                // Only survey messages get the remind-in-an-hour button; tapping it sends
                // pendingIntentNoti to NotficiationReminder.
                mBuilder.addAction(R.drawable.ic_survey, getText(R.string.remindmeInOneHour), pendingIntentNoti);
            }
            if (ShowNotification && isActive && !isSilent)
                mNotificationManager.notify(NID, mBuilder.build());

        }

    }

    /**
     * Sends an implicit broadcast with the "notifications_broadcast" action so any registered
     * receiver can reload its list after a new row is saved.
     */
    static void refreshNotifications(Context context) {
        Intent intent = new Intent("notifications_broadcast");
        context.sendBroadcast(intent);
    }


    /**
     * Reads "subTopicsList" and "unSubTopicsList" as JSON arrays and turns each element into a
     * string topic name. Each list parses fully before any subscription call, so malformed JSON
     * skips that whole list. Each list has its own try block, so a bad subscribe list does not
     * stop unsubscribing.
     */
    private void UpdateTopics(Map<String, String> payLoad) {

        if (payLoad.containsKey("subTopicsList")) {
            JSONArray array = null;
            try {
                array = new JSONArray(payLoad.get("subTopicsList"));
                List<String> newTopics = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    newTopics.add(array.get(i).toString());
                }
                for (String newTopic : newTopics) {
                    // The returned Task is not awaited, so subscription finishes asynchronously
                    // after this method returns.
                    FirebaseMessaging.getInstance().subscribeToTopic(newTopic);
                    Log.e("newTopic", newTopic);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (payLoad.containsKey("unSubTopicsList")) {
            JSONArray array = null;
            try {
                array = new JSONArray(payLoad.get("unSubTopicsList"));
                List<String> removedTopics = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    removedTopics.add(array.get(i).toString());
                }
                for (String removedTopic : removedTopics) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(removedTopic);
                    Log.e("removedTopic", removedTopic);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
