package com.draranor.westernroad.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import com.draranor.westernroad.Activities.Splash;
import com.draranor.westernroad.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* Small helpers that the screens share. */
public class CommonFunctions {

    public static final String MEMBERS_TOPIC = "members";
    public static final String GUESTS_TOPIC = "guests";

    /* The device's maker and model, as a label for the backend. */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    /* Subscribes a signed-in member to the members' push topic and a guest to the guests' one. */
    public void UserStatusTopic(Context context) {
        boolean member = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("loggedIn", false);
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.subscribeToTopic(member ? MEMBERS_TOPIC : GUESTS_TOPIC);
        messaging.unsubscribeFromTopic(member ? GUESTS_TOPIC : MEMBERS_TOPIC);
    }

    /* Keeps the push token where sign-in, the dashboard and logout read it. */
    public void storeRegIdInPref(String token, Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE).edit();
        editor.putString("regId", token);
        editor.commit();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /* A mobile number: digits only. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /* Starts the app again at its launcher, in a new task. */
    public static void RelaunchApp(Activity activity) {
        Intent intent = new Intent(activity, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /* "HH:mm" to "hh:mm a"; text that is no time is returned as it is. */
    public String Convert24to12(String time) {
        try {
            Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
            return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    public void DialNumber(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void ShowDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /* Epoch milliseconds as a date in the given pattern; an empty pattern takes day, month, year and time. */
    public static String ConvertMilliSecondsToFormattedDate(String millis, String pattern) {
        String format = pattern == null || pattern.isEmpty() ? "dd/MM/yyyy hh:mm a" : pattern;
        return new SimpleDateFormat(format, Locale.US).format(new Date(Long.parseLong(millis)));
    }
}
