/*
 * Starts before any activity. onCreate records the instance for getInstance, initialises Firebase
 * only when no Firebase app exists yet, and installs a process-wide crash handler. Network calls
 * go through addToRequestQueue, which tags each request and creates the single queue on first use.
 */
package com.draranor.westernroad.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.draranor.westernroad.Activities.CrashReportActivity;
import com.draranor.westernroad.BuildConfig;
import com.draranor.westernroad.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/*
 * The application: holds the one Volley request queue, whose disk cache serves the offline screens;
 * initialises Firebase from the app's own settings; and shows CrashReportActivity when the app crashes.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Skipping when an app already exists keeps the default Firebase app from being
        // initialised twice; AppTestCase deletes every Firebase app after each test, so this check
        // finds the list empty again.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .build());
        }
        // Uncaught exceptions on any thread now reach reportCrash; the previous default handler is
        // not called.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> reportCrash(throwable));
    }

    /* Opens the crash report with the stack trace and the member's details, then ends the crashed process. */
    private void reportCrash(Throwable throwable) {
        Log.e(TAG, "Uncaught exception", throwable);
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        // A key that was never stored shows as "-", so a crash before any member data is saved
        // still produces a readable report.
        SharedPreferences sp = getSharedPreferences("prefs_141", MODE_PRIVATE);
        String member = "Member: " + sp.getString("FullName", "-") + " (" + sp.getString("MemberID", "-") + ")"
                + "\nCard: " + sp.getString("CardNumber", "-") + "\nMobile: " + sp.getString("mobilenumber", "-")
                + "\nApp version: " + BuildConfig.VERSION_NAME;
        // FLAG_ACTIVITY_NEW_TASK is required because an Application context starts the activity;
        // CLEAR_TASK removes the crashed task's activities, so the report opens on its own.
        startActivity(new Intent(this, CrashReportActivity.class)
                .putExtra("stackTrace", trace.toString())
                .putExtra("userdetial", member)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Ends the crashed process right after asking for the report; the system then brings up
        // the report activity in a new process.
        Process.killProcess(Process.myPid());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created lazily, so the queue and its disk cache exist only once the first request is
        // made; the same instance is returned on every later call.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request carries the same TAG, so all pending requests can be cancelled together
        // with cancelAll(TAG).
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
