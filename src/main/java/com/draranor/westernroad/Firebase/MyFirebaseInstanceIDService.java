/*
 * Handles a refreshed Firebase instance ID token by saving it to private shared preferences and
 * then logging it; nothing is sent over the network.
 */
package com.draranor.westernroad.Firebase;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();


    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saving reg id to shared preferences
        storeRegIdInPref(refreshedToken);


        sendRegistrationToServer(refreshedToken);

    }



    private void sendRegistrationToServer(String token) {
        // Only logs the token
        Log.e(TAG, "sendRegistrationToServer: " + token);

    }

    /**
     * Stores the token under "regId" in the "my_firebase_id" file; commit writes synchronously, so
     * the value is saved before sendRegistrationToServer runs.
     */
    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("my_firebase_id", MODE_PRIVATE);

        SharedPreferences.Editor editor=pref.edit();
        editor.putString("regId", token);
        editor.commit();
    }


}
