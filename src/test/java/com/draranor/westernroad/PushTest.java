/*
 * Exercises the push-message path end to end: each push is a fresh `MyFirebaseMessagingService`
 * handling a `RemoteMessage` built from key/value pairs, after which the main looper is drained.
 * The tests check what lands in the `DBHelper` table, in the shadow `NotificationManager` and at
 * the backend. They cover token refresh, visibility and silent flags, survey reminders scheduled
 * through `AlarmManager`, topic updates read back through reflection into Firebase Messaging, and
 * the inbox screen opened from the drawer bell.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Activities.Survey;
import com.draranor.westernroad.Firebase.MyFirebaseMessagingService;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.SQLDB.NotifciationsActivity;
import com.draranor.westernroad.app.AppController;
import com.android.volley.Cache;
import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.List;

public class PushTest extends AppTestCase {

    /**
     * `Robolectric.setupService` creates and starts a new instance on every call, so no state
     * carries over in the service object between pushes.
     */
    private MyFirebaseMessagingService service() {
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Arguments are read as key, value pairs, so `push("title", "A", "body", "B")` yields a data
     * bundle of {title=A, body=B}; an odd count throws on `keyValues[i + 1]`.
     */
    private void push(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        service().onMessageReceived(new RemoteMessage(data));
        // Drains work the service posts to the main thread, such as building the notification, so
        // callers can assert right after `push` returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aRefreshedTokenIsStoredAndSentWithTheNextSignIn() {
        service().onNewToken("fcm-token-123");
        // The refreshed token is kept under `regId` in the `my_firebase_id` preferences.
        assertEquals("fcm-token-123", app.getSharedPreferences("my_firebase_id", 0).getString("regId", ""));
        signIn("0500000001", "secret1");
        // The sign-in request must carry the stored token as its `tokenid` parameter.
        assertTrue(backend.store.log().toString().contains("tokenid=fcm-token-123"));
    }

    @Test
    public void aPushIsStoredAndShownAndItsTapOpensWhatItTargets() {
        signIn("0500000001", "secret1");
        push("title", "Points added", "body", "You earned 50 points", "openActivity", "Transaction");
        assertEquals(1, new DBHelper(app).numberOfRows("viewed = 0"));
        Notification notification = shown().get(0);
        assertEquals("Points added", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is what tapping the notification would fire; its `targetActivity` extra
        // comes from the push's `openActivity` value.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("Transaction", tap.getStringExtra("targetActivity"));
        // Launching the drawer activity with that intent must land on `MyActivity` as the content
        // fragment.
        BaseDrawerActivity main = Robolectric.buildActivity(BaseDrawerActivity.class, tap).setup().get();
        assertEquals(com.draranor.westernroad.Fragments.MyActivity.class,
                main.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer).getClass());

        // A push with visibility "0" and two silent pushes are sent; none of them should add a
        // notification.
        push("title", "Hidden", "body", "Stored only", "visibility", "0");
        push("title", "Silent", "body", "Neither", "silentPush", "1");
        String quiet = backend.baseURL() + "files/banner_1.png", picture = backend.baseURL() + "files/banner_2.png";
        push("title", "Silent picture", "body", "Neither", "silentPush", "1", "bannerImg", quiet);
        push("title", "Picture", "body", "Shown", "bannerImg", picture);
        Cache images = AppController.getInstance().getRequestQueue().getCache();
        // Waits until both banner images are in the Volley cache, so even the silent push fetches
        // its image. It also waits until exactly two notifications are shown: the first push and
        // the "Picture" push.
        waitFor(() -> images.get(quiet) != null && images.get(picture) != null && shown().size() == 2);
        // `commit()` writes synchronously, so the next push already sees push display switched
        // off.
        app.getSharedPreferences("prefs_141", 0).edit().putBoolean("PushAllowed", false).commit();
        push("title", "Muted", "body", "Push switched off");
        assertEquals(2, shown().size());
        // With push off the new push is still stored: the shown count stays at two while the
        // unread row count is four.
        assertEquals(4, new DBHelper(app).numberOfRows("viewed = 0"));
    }

    @Test
    public void aSurveyPushRemindsAgainAnHourLater() {
        push("title", "Tell us", "body", "How was your visit?", "openActivity", "Survey", "transactionID", "T1000", "questions", "Food?");
        Notification survey = shown().get(0);
        assertEquals("Remind me in one hour", survey.actions[0].title.toString());
        // Counts the notifications before the reminder is tapped, so that the same count can be
        // expected once the alarm re-posts the survey.
        int id = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
        try {
            survey.actions[0].actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown().size());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).getNextScheduledAlarm();
        // Requires the alarm to fire at least 3,599,000 ms from now, one second short of an hour,
        // which leaves slack for time spent in the test.
        assertTrue(reminder.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime() >= 3_599_000);
        try {
            reminder.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, shown().size());
        assertEquals("Tell us", shown().get(0).extras.getString(Notification.EXTRA_TITLE));

        push("title", "Rate us", "body", "And this visit?", "openActivity", "Survey", "transactionID", "T1001", "questions", "Food?");
        push("title", "Rate us too", "body", "And that one?", "openActivity", "Survey", "transactionID", "T1002", "questions", "Food?");
        try {
            // Every notification that carries an action has its first action, the reminder,
            // tapped; the final count expects two scheduled alarms after those taps.
            for (Notification each : shown()) {
                if (each.actions != null) {
                    each.actions[0].actionIntent.send();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    /* The topic operations that Firebase Messaging has queued for its next sync with FCM. */
    private static String topicQueue() throws Exception {
        // Walks private Firebase Messaging fields by name: the subscriber task, its result's
        // `store`, then that store's topic operations queue. `Task.getResult` throws if the task
        // has not completed, which the polling caller treats as "not yet".
        Object subscriber = field(FirebaseMessaging.getInstance(), "topicsSubscriberTask");
        Object store = field(((Task<?>) subscriber).getResult(), "store");
        Object queue = field(store, "topicOperationsQueue");
        java.lang.reflect.Method serialize = queue.getClass().getDeclaredMethod("serialize");
        serialize.setAccessible(true);
        return (String) serialize.invoke(queue);
    }

    /**
     * `getDeclaredField` searches only the object's exact runtime class, so a field declared in a
     * superclass raises `NoSuchFieldException`.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void anUpdateTopicsPushSubscribesAndUnsubscribes() throws Exception {
        push("openActivity", "updateTopics", "subTopicsList", "[\"news\",\"gold\"]", "unSubTopicsList", "[\"silver\"]");
        waitFor(() -> {
            try {
                // Waits for the unsubscribe entry, which the next assertion expects to follow the
                // two subscriptions; an exception while reading counts as not ready and polling
                // continues.
                return topicQueue().contains("U!silver");
            } catch (Exception e) {
                return false;
            }
        });
        // Subscriptions are queued in list order as "S!" entries separated by commas, so news must
        // precede gold.
        assertTrue(topicQueue().contains("S!news,S!gold,"));
        // A topic-update push leaves no stored row and no notification.
        assertEquals(0, new DBHelper(app).numberOfRows(null));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void theBellOpensTheInboxWhereRowsAreReadDeletedClearedAndOpened() throws Exception {
        BaseDrawerActivity main = signIn("0500000001", "secret1");
        push("title", "Welcome", "body", "Hello", "openActivity", "popup");
        push("title", "Tell us", "body", "Your visit?", "openActivity", "Survey", "transactionID", "T1000", "questions", "Food?");
        push("title", "Offer", "body", "Half price", "openActivity", "popup");
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_notifications).performClick();
        NotifciationsActivity inbox = follow(NotifciationsActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recylcerView);
        // The inbox lists newest first, so the last push, "Offer", is row 0, still shown with the
        // unread card colour.
        assertEquals("Offer", text(row(list, 0), R.id.notificationTitle));
        assertTrue(text(row(list, 0), R.id.notificationTimeAgo).contains("second"));
        CardView first = row(list, 0).findViewById(R.id.notification_card);
        assertEquals(ContextCompat.getColor(app, R.color.newnotificaitoncolor), first.getCardBackgroundColor().getDefaultColor());

        // Tapping a popup row shows its body in a dialog and marks it read, taking unread rows
        // from three to two.
        first.performClick();
        assertEquals("Half price", dialogMessage());
        latestDialog().dismiss();
        assertEquals(2, new DBHelper(app).numberOfRows("viewed = 0"));

        // The swipe callback is private in `ItemTouchHelper`, so it is read by reflection.
        // Decoration 0 is expected to be the list's swipe helper.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper swipe = (ItemTouchHelper) list.getItemDecorationAt(0);
        ((ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals("Delete this notification?", dialogMessage());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new DBHelper(app).numberOfRows(null));

        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.readAll));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new DBHelper(app).numberOfRows("viewed = 0"));

        // After "Offer" is deleted, row 0 is the survey push, so tapping it must start `Survey`
        // with its transaction id.
        row(list, 0).findViewById(R.id.notification_card).performClick();
        assertEquals("T1000", nextStarted(Survey.class).getStringExtra("Transaction_ID"));

        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.clearAll));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new DBHelper(app).numberOfRows(null));
        // Clearing all rows removes every stored notification and shows the empty-inbox layout.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.noNotificationLayout).getVisibility());
    }
}
