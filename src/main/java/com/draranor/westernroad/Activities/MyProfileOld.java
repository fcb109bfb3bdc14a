/*
 * Shows the customer's profile from a private preferences file and lets the user edit name, birth
 * date, city, gender and marital status, then sends the changes to the server as a GET query.
 * onCreate wires the views and handlers and fills the form through LoadUserData. The update button
 * validates the input and builds urlset; UpdateUserData then sends it, and on a "Done" reply
 * UpdateSharePrefs writes the edited values back so the next load shows them. The card PIN stays
 * masked until togglePIN reveals it, and updatePIN opens a dialog that requests a PIN change and
 * stores the new PIN locally on success.
 */
package com.draranor.westernroad.Activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.ConnectionDetector;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileOld extends AppCompatActivity {

    ProgressBar loadingspinner;
    ProgressDialog pDialog;
    /**
     * Private preferences holding the profile, card and PIN values; LoadUserData and updatePIN
     * read them, and UpdateSharePrefs writes them through editor.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    ProgressDialog pd;
    /**
     * Default preferences, read only for the "Locale" key that decides localCode.
     */
    SharedPreferences dp;

    //Toolbar
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    //Toolbar Ends...


    InternetDetect cd = new InternetDetect(MyProfileOld.this);
    boolean InternetConnected = false;
    TextView nametop;
    EditText fname, lname, dob, city;
    TextView cardPIN;

    TextView tierTV, cardTierTV;

    ImageView editPIN, togglePIN;

    /**
     * Holds "M" or "F"; LoadUserData seeds it from preferences and the update handler overwrites
     * it from the radio group, so it keeps the stored value when no gender radio is checked.
     */
    String gender;
    /**
     * Holds "Single" or "Married", seeded and overwritten the same way as gender.
     */
    String status;
    String cust_mob;

    TextView emailTV, mobileTV, cardTV;
    /**
     * Full request URL built by the update click handler; UpdateUserData reads this field, so it
     * must be set before that call.
     */
    String urlset = "";

    Button update;

    RadioGroup radioGroup, radioMarital;
    RadioButton male_radio, female_radio, radio_married, radio_single;


    /**
     * Stays "1" unless the stored locale is Arabic, when onCreate sets it to "2"; it is sent as
     * the local query parameter.
     */
    String localCode = "1";
    /**
     * Starts true to match the password mask LoadUserData puts on cardPIN; togglePIN flips it.
     */
    boolean passwordHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myprofile_layout);

        loadingspinner = findViewById(R.id.loadingspinner);
        loadingspinner.setVisibility(View.GONE);

        editPIN = findViewById(R.id.editPIN);
        cardTV = findViewById(R.id.cardTV);
        mobileTV = findViewById(R.id.mobileTV);
        cardTierTV = findViewById(R.id.cardTierTV);
        tierTV = findViewById(R.id.tierTV);
        nametop = findViewById(R.id.nametop);

        fname = findViewById(R.id.fname_editor);
        lname = findViewById(R.id.lname_editor);
        emailTV = findViewById(R.id.emailTV);
        dob = findViewById(R.id.DOB_editor);
        city = findViewById(R.id.city_editor);
        cardPIN = findViewById(R.id.cardPIN);


        update = findViewById(R.id.update_btn);
        radioGroup = findViewById(R.id.radioSex);
        male_radio = findViewById(R.id.radioMale);
        female_radio = findViewById(R.id.radioFemale);
        radioMarital = findViewById(R.id.radioMarital);
        radio_married = findViewById(R.id.radioMarried);
        radio_single = findViewById(R.id.radioSingle);

        //Toolbar Section...
        dp = PreferenceManager.getDefaultSharedPreferences(MyProfileOld.this);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.VISIBLE);

        toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.Profile));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyProfileOld.this.onBackPressed();
            }
        });

        int color = ContextCompat.getColor(MyProfileOld.this, R.color.offwhite);
        toolbar.setTitleTextColor(color);

        //Toolbar Ends...................


        String local = dp.getString("Locale", "en");
        // Only "ar" in any case switches localCode; any other locale, including the "en" default,
        // keeps "1".
        if (local.equalsIgnoreCase("ar")) {
            localCode = "2";
        }

        sp = getSharedPreferences("prefs_141", Context.MODE_PRIVATE);

        // Shows "0" when no card number has been stored.
        cardTV.setText(sp.getString("CardNumber", "0"));

        editor = sp.edit();


        cust_mob = sp.getString("mobilenumber", "");
        // One progress dialog serves both the initial load and every later update.
        pDialog = new ProgressDialog(MyProfileOld.this);
        setTitle(getString(R.string.profile));


        // The form is locked while LoadUserData runs, but that method only reads preferences
        // synchronously, so EnableViews unlocks it straight after.
        DisableViews();
        update.setVisibility(View.INVISIBLE);

        LoadUserData();


        EnableViews();


        // Radio selections are read only when update is pressed, so this listener does nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on every press rather than relying on the instance
                // made with the field.
                cd = new InternetDetect(getApplicationContext());
                InternetConnected = cd.isConnectingToInternet();

                if (InternetConnected) {
                    int selected = radioGroup.getCheckedRadioButtonId();

                    // If no gender radio is checked, gender keeps the value LoadUserData read from
                    // preferences.
                    if (selected == male_radio.getId()) {
                        gender = "M";
                    } else if (selected == female_radio.getId()) {
                        gender = "F";
                    }

                    // Validation stops at the first empty field, shows an error only on that
                    // field, and sends nothing; a field holding only spaces passes here but
                    // becomes empty after the trim below.
                    if (fname.getText().toString().length() <= 0) {
                        fname.setError(getText(R.string.hint_fname) + "");
                    } else if (lname.getText().toString().length() <= 0) {
                        lname.setError(getText(R.string.hint_lname) + "");
                    } else if (city.getText().toString().length() <= 0) {
                        city.setError(getText(R.string.mini_label) + "");
                    } else {
                        // Spaces at the ends are trimmed; those inside stay, so a city typed as
                        // "New York" is sent as "New York".
                        String fname_s = fname.getText().toString().trim();
                        String lname_s = lname.getText().toString().trim();
                        String city_s = city.getText().toString().trim();

                        int status_id = radioMarital.getCheckedRadioButtonId();
                        if (status_id == radio_single.getId()) {
                            status = "Single";
                        } else if (status_id == radio_married.getId()) {
                            status = "Married";
                        }

                        // Each user value goes through Uri.encode, so characters such as & or =
                        // stay inside their parameter. The date is sent exactly as the DOB field
                        // holds it, which the picker writes as MM/dd/yyyy.
                        urlset = Config.getURL(getApplicationContext()) + "opname=sendcustomerdetails&mobnum=" + Uri.encode(cust_mob) + "&firstname=" + Uri.encode(fname_s)
                                + "&lastname=" + Uri.encode(lname_s) + "&gender=" + Uri.encode(gender) + "&dob=" + Uri.encode(dob.getText().toString())
                                + "&city=" + Uri.encode(city_s) + "&statuscode=" + Uri.encode(status) + "&local=" + localCode;

                        Log.d("YOUR URL IS : ", urlset);

                        // The button stays hidden and the fields disabled until a reply arrives,
                        // so no second request can start from this screen in the meantime.
                        update.setVisibility(View.INVISIBLE);
                        pDialog.setMessage("" + getText(R.string.updating_label));
                        pDialog.show();

                        DisableViews();
                        UpdateUserData();
                    }
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getText(R.string.noInternetConnection) + " ",
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });


        // Starts at today and keeps the last picked date, so reopening the picker starts there
        // rather than at the stored DOB.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The picker's month is zero-based like Calendar.MONTH, so it is set unchanged: 5
                // March 1990 arrives as monthOfYear 2 and is written as "03/05/1990". Locale.US
                // stops the digits from following the app's locale.
                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                dob.setText(sdf.format(myCalendar.getTime()));
            }

        };

        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MyProfileOld.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

    /**
     * Fills the form from the private preferences without any network call, so the progress dialog
     * shown here is dismissed before the method returns.
     */
    private void LoadUserData() {
        pDialog.setMessage(getText(R.string.loading_label));
        pDialog.show();


        try {
            // Missing keys fall back to empty strings, in which case the header shows only a
            // space.
            nametop.setText(sp.getString("FirstName", "") + " " + sp.getString("LastName", ""));
            fname.setText(sp.getString("FirstName", ""));
            lname.setText(sp.getString("LastName", ""));
            mobileTV.setText(sp.getString("mobilenumber", ""));
            emailTV.setText(sp.getString("Email", ""));
            // The same cardType value feeds both tier labels.
            tierTV.setText(sp.getString("cardType", ""));
            cardTierTV.setText(sp.getString("cardType", ""));

            dob.setText(sp.getString("DOB", ""));
            city.setText(sp.getString("City", ""));
            gender = sp.getString("Gender", "");
            status = sp.getString("MaritalStatus", "");


            // The PIN is shown with a space after each of its first three characters, so "1234"
            // becomes "1 2 3 4". A value shorter than three characters, such as the "-" default,
            // makes substring throw; the catch then skips the rest of this block, so the mask and
            // radio selections are not set.
            String pin = sp.getString("VerifyPin", "-");
            cardPIN.setText(pin.substring(0, 1) + " " + pin.substring(1, 2) + " " + pin.substring(2, 3) + " " + pin.substring(3));
            cardPIN.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editPIN.setVisibility(View.INVISIBLE);


            // Anything other than "F", including an empty value, checks male.
            if (gender.equals("F")) {
                female_radio.setChecked(true);
            } else {
                male_radio.setChecked(true);
            }

            // Anything other than "Married", including an empty value, checks single.
            if (status.equals("Married")) {
                radio_married.setChecked(true);
            } else {
                radio_single.setChecked(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        pDialog.dismiss();

    }

    /**
     * Sends urlset as a GET through the app-wide Volley queue and expects a JSON reply with string
     * fields "Response" and "Value".
     */
    private void UpdateUserData() {
        Log.d("YOUR URL SET is ", urlset);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                urlset, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("ACTUAL RESPONSE ", response);
                Log.d("FORMATED RESPONSE ", response.replace("\\\"", "\""));

                JSONObject json = null;

                String valuemessage = " ";
                String json_response = " ";


                // If parsing fails, json_response stays " ". That matches neither "Failed" nor
                // "Done", so the reply falls to the last branch.
                try {
                    json = new JSONObject(response);
                    json_response = json.getString("Response");
                    valuemessage = json.getString("Value");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The comparison ignores case, so "failed" or "DONE" also match.
                if (json_response.equalsIgnoreCase("Failed")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileOld.this);

                    builder.setTitle(getText(R.string.failedLabel) + "");
                    builder.setIcon(R.drawable.ic_about);
                    builder.setMessage(valuemessage + " ");

                    builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();


                } else if (json_response.equalsIgnoreCase("Done")) {
                    // Only a "Done" reply saves to preferences, and UpdateSharePrefs reads the
                    // values from the still-filled views.
                    Toast.makeText(getApplicationContext(), R.string.updated_label, Toast.LENGTH_LONG).show();
                    UpdateSharePrefs();
                } else {
                    // Any other reply, including unparsable text, confirms nothing: the member is
                    // asked to try again and the preferences stay unchanged.
                    Toast.makeText(getApplicationContext(), getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                }

                // After any reply the button reappears and the fields can be edited again.
                EnableViews();
                pDialog.dismiss();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server error the button and the fields are enabled again.
                Toast.makeText(getApplicationContext(),
                        getText(R.string.errorTryAgain),
                        Toast.LENGTH_LONG).show();
                pDialog.dismiss();
                EnableViews();

            }
        });


        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Writes the edited values back under the keys LoadUserData reads, plus FullName. Unlike the
     * request, the names and city are stored untrimmed.
     */
    private void UpdateSharePrefs() {
        editor.putString("FullName", fname.getText().toString() + " " + lname.getText().toString());
        editor.putString("FirstName", fname.getText().toString());
        editor.putString("LastName", lname.getText().toString());
        editor.putString("Gender", gender);
        editor.putString("MaritalStatus", status);
        editor.putString("City", city.getText().toString());
        editor.putString("DOB", dob.getText().toString());

        // commit writes to storage before returning, so the values are saved by the time the toast
        // is showing.
        editor.commit();

    }

    /**
     * Unlocks the same set of fields that DisableViews locks and shows the update button; the two
     * methods are exact inverses.
     */
    private void EnableViews() {
        fname.setEnabled(true);
        lname.setEnabled(true);
        cardPIN.setEnabled(true);
        dob.setEnabled(true);
        male_radio.setEnabled(true);
        female_radio.setEnabled(true);
        city.setEnabled(true);
        radio_married.setEnabled(true);
        radio_single.setEnabled(true);
        update.setVisibility(View.VISIBLE);
    }

    private void DisableViews() {

        update.setVisibility(View.INVISIBLE);
        fname.setEnabled(false);
        cardPIN.setEnabled(false);
        lname.setEnabled(false);
        dob.setEnabled(false);
        male_radio.setEnabled(false);
        female_radio.setEnabled(false);
        radio_married.setEnabled(false);
        radio_single.setEnabled(false);
        city.setEnabled(false);

    }

    //changePIN

    public void updatePIN(View view) {

        //Connection Check
        if(new ConnectionDetector(this).isConnectingToInternet()) {


            // A new dialog and a new progress dialog are built on each call. Connectivity is
            // checked here before opening the dialog, and again when the user confirms.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.update_pin_dialog);

            dialog.setTitle(getString(R.string.updatePin));
            final TextView text = (TextView) dialog.findViewById(R.id.pin_input);


            pd = new ProgressDialog(this);

            //// BUTTONS

            Button verifybtn = (Button) dialog.findViewById(R.id.verifybtn);
            verifybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked again on confirm because the network can drop while the dialog is
                    // open.
                    if(new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                        if (!TextUtils.isEmpty(text.getText().toString())) {
                            // The length counts characters, so any four characters pass this step.
                            if (text.getText().length() == 4) {
                                // matches must fit the whole text, and with ".*" after the group
                                // it rejects any entry starting with 0: "0123" and "0000" are
                                // refused, while "1000" is accepted.
                                if (text.getText().toString().equals("0000") || text.getText().toString().matches("(0|00|000).*")) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.enterfourdigits), Toast.LENGTH_SHORT).show();
                                } else {
                                    //VALID PIN
                                    String oldPin = sp.getString("VerifyPin", null);
                                    String mobnum = sp.getString("mobilenumber", null);
                                    String newPin = text.getText().toString();

                                    // The old PIN comes from preferences, not from the user, and
                                    // both PINs are URL-encoded into the query.
                                    String url = Config.getURL(getApplicationContext()) + "opname=changepin&mobnum=" + Uri.encode(mobnum) + "&NewPIN=" + Uri.encode(newPin) + "&oldpin=" + Uri.encode(oldPin);

                                    // PINs are left out of the log
                                    Log.d("UpdatePin URL ", "opname=changepin&mobnum=" + mobnum + " ");


                                    pd.setMessage(getString(R.string.sendingUpdateRequest));
                                    // Not cancelable, so the progress dialog stays up until the
                                    // reply or error handler hides it.
                                    pd.setCancelable(false);
                                    pd.show();

                                    StringRequest strReq = new StringRequest(Request.Method.GET,
                                            url, new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {


                                            try {
                                                Log.d("JSON RESPONSE :: ", response + " ");

                                                JSONObject jsonObject = new JSONObject(response);

                                                String s = jsonObject.getString("Response");
                                                // An exact, case-sensitive match, unlike the profile
                                                // update's comparison.
                                                if (s.equals("Done")) {

                                                    // apply updates the in-memory preferences at once,
                                                    // so the getString below already returns the new
                                                    // PIN. The PIN is then shown without spacing, for
                                                    // example "5678" rather than "5 6 7 8", and keeps
                                                    // the current mask state.
                                                    sp.edit().putString("VerifyPin", text.getText().toString()).apply();
                                                    cardPIN.setText(sp.getString("VerifyPin", null));


                                                } else {

                                                    // Shows the server's Value text; if that key is
                                                    // missing, getString throws and the catch below only
                                                    // logs it.
                                                    Toast.makeText(getApplicationContext(), getString(R.string.failedLabel) + "! " + jsonObject.getString("Value") , Toast.LENGTH_SHORT).show();
                                                }


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Runs after both branches and after a parse failure,
                                            // so the progress dialog never stays up after a reply.
                                            pd.hide();
                                        }
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {


                                            Log.d("Error Response :: ", error.getMessage() + " ");
                                            Toast.makeText(getApplicationContext(), getString(R.string.failedLabel) + "! " +  getString(R.string.unkownError), Toast.LENGTH_SHORT).show();
                                            pd.hide();
                                        }
                                    });

                                    // Zero retries, so the change request is sent only once.
                                    strReq.setRetryPolicy(new DefaultRetryPolicy(
                                            0,
                                            0,
                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                                    );

                                    AppController.getInstance().addToRequestQueue(strReq);


                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.enterfourdigits), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.enterfourdigits), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                    }

                    // The dialog closes after every confirm whatever the outcome, so a rejected
                    // PIN means reopening it. The success callback still reads the typed PIN from
                    // text after this dismissal.
                    dialog.dismiss();

                }
            });


            Button cancelbtn = (Button) dialog.findViewById(R.id.cancelbtn);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }


    //Toggle Card PIN

    public void togglePIN(View view) {

        // An empty PIN view is never toggled.
        if(cardPIN.getText().toString().length() > 0) {

            // editPIN is visible only while the PIN is readable, and it is hidden again when the
            // mask returns.
            if (passwordHidden) {
                cardPIN.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                editPIN.setVisibility(View.VISIBLE);
            } else {
                cardPIN.setTransformationMethod(PasswordTransformationMethod.getInstance());
                editPIN.setVisibility(View.INVISIBLE);
            }
            passwordHidden = !passwordHidden;
        }

    }
}
