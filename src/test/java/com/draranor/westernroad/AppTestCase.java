/*
 * Base class for the app's Robolectric tests. Before each test it starts the backend on a free
 * port and points the backend_url preference at it; afterwards it stops the app's request queue
 * and the server and deletes every Firebase app. The main looper is paused, so helpers idle it
 * themselves, and waitFor polls in real time because replies arrive on Volley's network threads.
 * Robolectric records started intents without launching them, so nextStarted and follow read those
 * intents and build the activities.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Activities.SignIn;
import com.draranor.westernroad.app.AppController;
import com.draranor.westernroad.backend.BackendServer;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/* Runs the app under Robolectric against its own backend stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // Port 0 asks for any free port; baseURL returns the address the app must call.
        backend = BackendServer.start(Paths.get("stubs/backend/data"), 0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backend_url", backend.baseURL()).commit();
    }

    @After
    public void stopBackend() {
        // Stopping the queue halts its dispatcher threads; deleting every Firebase app leaves none
        // behind, so the next test's AppController.onCreate initialises Firebase again.
        AppController.getInstance().getRequestQueue().stop();
        backend.stop();
        for (FirebaseApp firebase : FirebaseApp.getApps(app)) {
            firebase.delete();
        }
    }

    protected void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline means no active network at all, which InternetDetect reports as not connected;
        // online means a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /* Runs the main looper until the condition holds, giving the network up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms, and each round first idles the paused main looper, so callbacks
        // posted by finished requests run before the condition is checked.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /* The next of the app's own activities that it started, which must be of the given class. */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        waitFor(() -> {
            // Started intents without a component are implicit and not one of the app's own
            // activities, so they are skipped.
            while (shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().getComponent() == null) {
                shadowOf(app).getNextStartedActivity();
            }
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // Consumes the intent, so the next call waits for a later start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /* Starts the activity the app started next, as Android would. */
    protected <T extends Activity> T follow(Class<T> expected) {
        // The recorded intent is passed to buildActivity, so the new activity sees the same extras
        // the app sent.
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    /* Lays a list out tall enough for every row the tests look at, and returns the view of the row at position. */
    protected static View row(RecyclerView list, int position) {
        // Rows that were never laid out have no view holder, and findViewHolderForAdapterPosition
        // returns null for them; a 720 by 6000 pixel layout binds every row the tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // performClick runs the listener; idling the looper then runs anything the listener
        // posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* The dialog shown last, leaving out progress dialogs, once one shows. */
    protected static Dialog latestDialog() {
        // A one-element array lets the lambda hand out its result, since captured locals must be
        // effectively final.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans from the newest dialog back and stops at the first one that is showing and is
            // not a ProgressDialog, so a loading spinner on top is skipped.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (!(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                    found[0] = shown.get(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static String dialogMessage() {
        // android.R.id.message is the view AlertDialog fills from setMessage.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /* Signs in on the sign-in screen as a member the backend knows, and returns the main screen. */
    protected BaseDrawerActivity signIn(String user, String password) {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.useremail, user);
        type(signIn, R.id.password, password);
        click(signIn, R.id.signin);
        // Sign-in must start the main screen; follow fails the test if anything else starts.
        return follow(BaseDrawerActivity.class);
    }
}
