/*
 * Lets the customer whose mobile number is stored in the shared preferences file view and edit
 * their profile. onViewCreated fills the form through LoadUserData, and the update button checks
 * the name and password, builds the request URL into urlset and calls UpdateUserData, which sends
 * it through the app-wide Volley queue. On a "Done" reply, UpdateSharePrefs writes the new name
 * parts and gender back to the same preferences. The fields urlset, fn, ln and gender are shared
 * state, so the click handler must set them before the request runs.
 */
package com.draranor.westernroad.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class MyProfile extends Fragment {


    /**
     * sp is the app's named preferences file that holds the profile data; dp is the default
     * preferences file, read only for the chosen locale.
     */
    SharedPreferences sp, dp;
    EditText fname, password;
    GifImageView loading_screen;
    TextView nametop, mobileTV, emailTV, reqptsstring;
    /**
     * gender holds "M" or "F". LoadUserData sets it from the stored value, and the click handler
     * overwrites it only when one of the two radios is checked; otherwise the previous value is
     * sent.
     */
    String urlset = "", gender;
    Button update;
    RadioGroup radioGroup;
    RadioButton male_radio, female_radio;
    /**
     * The update click replaces this with a fresh instance built from the live context, and
     * UpdateUserData reuses that instance.
     */
    InternetDetect cd = new InternetDetect(getContext());
    boolean InternetConnected = false;
    /**
     * localCode is sent as the local parameter: "1" by default, "2" for the Arabic locale.
     * cust_mob identifies the customer in the request, and fn and ln carry the split name from the
     * click handler to UpdateSharePrefs.
     */
    String localCode = "1", cust_mob, fn = "", ln = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myprofile, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        loading_screen = v.findViewById(R.id.loading_screen);
        loading_screen.setVisibility(View.GONE);
        mobileTV = v.findViewById(R.id.mobileTV);
        nametop = v.findViewById(R.id.topname);
        fname = v.findViewById(R.id.fname_editor);
        password = v.findViewById(R.id.password_editor);
        emailTV = v.findViewById(R.id.emailTV);

        reqptsstring = v.findViewById(R.id.reqptsstring);

        update = v.findViewById(R.id.update_btn);
        //Radio buttons
        radioGroup = v.findViewById(R.id.radioSex);
        male_radio = v.findViewById(R.id.radioMale);
        female_radio = v.findViewById(R.id.radioFemale);
        //Options of language
        dp = PreferenceManager.getDefaultSharedPreferences(getContext());
        //passing the local code
        String language = dp.getString("Locale", "en");
        // The match ignores case, so "AR" also selects "2"; every other locale keeps "1".
        if (language.equalsIgnoreCase("ar")) {
            localCode = "2";
        }
        sp = getActivity().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        cust_mob = sp.getString("mobilenumber", "");
        // Shows the stored points-requirement text, or "-" when none is saved.
        reqptsstring.setText(sp.getString("pointsReqString", "-"));
        //Loading User Data
        LoadUserData();
        //Gender Radio Listener
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

        });
        //Update user listener
        update.setOnClickListener(v1 -> {
            // Connectivity is checked before any validation, so when offline only the toast
            // appears and nothing is validated.
            cd = new InternetDetect(getContext());
            InternetConnected = cd.isConnectingToInternet();
            if (InternetConnected) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                if (selectedId == male_radio.getId()) {
                    gender = "M";
                } else if (selectedId == female_radio.getId()) {
                    gender = "F";
                }
                if (fname.getText().toString().length() > 0) {
                    // An empty password is allowed and means no password change. One to five
                    // characters are rejected and six or more pass; for example, "abc" gets the
                    // error and no request is sent.
                    if (password.getText().toString().length() > 0 && password.getText().toString().length() < 6) {
                        password.setError("" + getText(R.string.mini_six_lbl));
                    } else {
                        //Splitting The Name
                        String[] names = fname.getText().toString().split(" ");
                        // At least two space-separated words are required; a single word gets the
                        // error further down.
                        if (names.length > 1) {
                            //Getting the Names
                            fn = names[0];
                            // ln is a field, so it is reset here to keep a previous click's last
                            // name from being carried over.
                            ln = "";
                            //For Last Name
                            int counter = 0;
                            // Every word after the first is joined with spaces. For example, "Sara
                            // Al Noor" gives fn "Sara" and ln "Al Noor" once the trailing space is
                            // trimmed.
                            for (String name : names) {
                                if (counter > 0) {
                                    ln += name + " ";
                                }
                                Log.e("lastname", ln + "-");
                                counter++;
                            }
                            ln = ln.trim();
                            // The names are URI-encoded because they can contain spaces or
                            // non-Latin letters; the mobile number, gender and local code are
                            // appended as they are.
                            urlset = Config.getURL(getContext()) + "opname=sendcustomerdetails&mobnum=" + cust_mob
                                    + "&firstname=" + Uri.encode(fn)
                                    + "&lastname=" + Uri.encode(ln)
                                    + "&gender=" + gender
                                    + "&local=" + localCode;
                            Log.d("YOUR URL IS : ", urlset);
                            //Sending the update
                            UpdateUserData();
                        } else {
                            fname.setError(getText(R.string.firstnameandlastname));
                        }
                    }
                } else {
                    fname.setError("" + getText(R.string.hint_fname));
                }
            } else {
                Toast.makeText(getContext(), getText(R.string.noInternetConnection) + " ", Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Any exception is printed, and the fields not yet reached are left unchanged.
     */
    private void LoadUserData() {
        try {
            // The header falls back to the brand name when no FullName is stored, while the
            // editable field falls back to empty.
            nametop.setText(sp.getString("FullName", getText(R.string.BrandName).toString()));
            fname.setText(sp.getString("FullName", ""));
            mobileTV.setText(sp.getString("mobilenumber", ""));
            emailTV.setText(sp.getString("Email", ""));
            //getting the gender then checking the right radio button
            gender = sp.getString("Gender", "");
            // Any stored value other than "F", including none, checks the male radio, while gender
            // keeps the raw stored value until a click reads the radios.
            if (gender.equalsIgnoreCase("F")) {
                female_radio.setChecked(true);
            } else {
                male_radio.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void UpdateUserData() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, urlset, (String response) -> {
            // The placeholder " " matches neither "Failed" nor "Done", so a reply that is not JSON
            // or has no Response key ends in the generic error toast.
            String strResponce = " ";
            String strValue = " ";
            Log.d("ACTUAL RESPONSE ", response);
            Log.d("FORMATED RESPONSE ", response.replace("\\\"", "\""));
            try {
                JSONObject jsonObj = new JSONObject(response);
                strResponce = jsonObj.getString("Response");
                strValue = jsonObj.getString("Value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On "Failed", matched ignoring case, the dialog shows the server's Value text.
            if (strResponce.equalsIgnoreCase("Failed")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("" + getText(R.string.failedLabel));
                builder.setIcon(R.drawable.ic_about);
                builder.setMessage(strValue + " ");
                builder.setPositiveButton(getText(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.show();
            } else if (strResponce.equalsIgnoreCase("Done")) {
                Toast.makeText(getContext(), R.string.updated_label, Toast.LENGTH_LONG).show();
                //Updating the Values in SharePrefs
                UpdateSharePrefs();
            } else {
                Toast.makeText(getContext(), getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
            }
            // Hidden after every response outcome; the error listener below does the same.
            loading_screen.setVisibility(View.GONE);
        }, error -> {
            Toast.makeText(getContext(), getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
            loading_screen.setVisibility(View.GONE);
        }) {
            // A new password goes in the POST body, never in the address that servers and proxies log
            @Override
            protected Map<String, String> getParams() {
                return password.getText().length() > 0 ? Collections.singletonMap("newpassword", password.getText().toString()) : Collections.emptyMap();
            }
        };
        // The loading view is shown only when the request is actually queued, so each listener's
        // hide always follows a show.
        if (cd.isConnectingToInternet()) {
            loading_screen.setVisibility(View.VISIBLE);
            AppController.getInstance().addToRequestQueue(strRequest);
        } else {
            loading_screen.setVisibility(View.GONE);
            Toast.makeText(getContext(), getText(R.string.noInternetConnection).toString(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Stores the values set by the last click; the password is not saved. Each put opens its own
     * editor and applies asynchronously.
     */
    private void UpdateSharePrefs(){
        sp.edit().putString("FullName", fname.getText().toString()).apply();
        sp.edit().putString("FirstName", fn).apply();
        sp.edit().putString("LastName", ln).apply();
        sp.edit().putString("Gender", gender).apply();
    }

}
