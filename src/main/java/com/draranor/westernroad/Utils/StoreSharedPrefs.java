/*
 * Parses a login response and caches the member profile, returning 1 on success and 0 otherwise. A
 * server failure or an unverified mobile number also shows a toast. Default preferences receive
 * ProgramID and a true flag keyed by that program id, and the profile goes to "prefs_141" together
 * with the DeviceID already held in the default preferences.
 */
package com.draranor.westernroad.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.draranor.westernroad.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreSharedPrefs {
    public static int StoreLoginInfo(Context context, String ResultString, String ProgramID, boolean saloonMember) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            JSONObject json = new JSONObject(ResultString);

            if (json.getString("Response").equals("Done")) {
                // Value holds a nested JSON object encoded as a string; a failure's Value is a plain message.
                JSONObject jsondata = new JSONObject(json.getString("Value"));

                // These two writes happen before the verification check, so they stay even when 0
                // is returned for an unverified number.
                sharedPref.edit().putString("ProgramID", ProgramID).apply();
                sharedPref.edit().putBoolean(ProgramID, true).apply();


                if (jsondata.getString("MobileVerified").equalsIgnoreCase("0")) {
                    Toast.makeText(context, context.getText(R.string.mobileNotVerified), Toast.LENGTH_LONG).show();
                    return 0;
                }

                // Some keys differ from the JSON names (CardTier becomes cardType, CardNo becomes
                // CardNumber, CardPIN becomes VerifyPin), so readers must use the stored keys. A
                // missing field throws before apply, so no profile field is saved.
                SharedPreferences.Editor editor = context.getSharedPreferences("prefs_141", Context.MODE_PRIVATE).edit();

                editor.putString("mobilenumber", jsondata.getString("MobileNumber"));
                editor.putString("FullName", jsondata.getString("FullName"));
                editor.putString("FirstName", jsondata.getString("FirstName"));
                editor.putString("LastName", jsondata.getString("LastName"));
                editor.putString("MemberID", jsondata.getString("MemberID"));
                editor.putString("Gender", jsondata.getString("Gender"));
                editor.putString("cardType", jsondata.getString("CardTier"));
                editor.putString("Email", jsondata.getString("Email"));
                editor.putString("MaritalStatus", jsondata.getString("MaritalStatus"));
                editor.putString("City", jsondata.getString("City"));
                editor.putString("DOB", jsondata.getString("DOB"));
                // This falls back to an empty string when no DeviceID has been stored.
                editor.putString("DeviceID", sharedPref.getString("DeviceID", ""));
                editor.putString("CardNumber", jsondata.getString("CardNo"));
                editor.putString("VerifyPin", jsondata.getString("CardPIN"));

                // "no" marks a logged-in member rather than a guest.
                editor.putString("guest", "no");
                editor.apply();

            } else {
                Toast.makeText(context, context.getString(R.string.failedLabel) + "! " + json.getString("Value"), Toast.LENGTH_SHORT).show();
                return 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing field returns 0 without a toast.
            return 0;
        }
        return 1;
    }
}
