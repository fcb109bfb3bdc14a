/*
 * Confirms a phone number with a four-digit PIN. onCreate reads the pending mobile number and card
 * number from "prefs_141" and immediately requests a code through SendCode. After any parsed
 * reply, SendCode hides the resend link and starts a 60-second countdown that shows it again.
 * Typing four characters or tapping verify calls VerifyNow, which sends the PIN. On "Done" it
 * copies tmobilenumber to mobilenumber, sets the login flags in both preference stores and opens
 * BaseDrawerActivity as a fresh task. Both requests share the progress dialog pd, and back asks
 * for confirmation before wiping the private preferences.
 */
package com.draranor.westernroad.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.ConnectionDetector;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccount_Activity extends AppCompatActivity implements View.OnClickListener {

    /*Edittext*/
    EditText pinText;

    /*TextView*/
    TextView tvresend, _tv;

    /*Buttons*/
    Button btnverify;

    /*Shared Preferneces*/
    SharedPreferences sp,dp;
    /**
     * One editor over sp serves both the success path and the back dialog. Its clear() in the back
     * dialog empties all of "prefs_141", not only the verification keys.
     */
    SharedPreferences.Editor edit;

    /*Strings*/
    String Mobnumber = null, pin, cardnumber;

    /*Intents*/
    Intent intent;

    /*Other*/
    ProgressDialog pd;
    /**
     * This field is built with the activity before onCreate runs. VerifyNow and onClick each
     * create a local ConnectionDetector also named cd, which shadows this field.
     */
    InternetDetect cd = new InternetDetect(this);
    boolean InternetConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifyaccount_layout);

        /*Getting Intent*/
        intent = getIntent();

        /*EditTTexts*/
        pinText = (EditText) findViewById(R.id.verification_code_ET);

        /*TextViews*/
        tvresend = (TextView) findViewById(R.id.tvresend);

        /*Buttons*/
        btnverify = (Button) findViewById(R.id.verifybtn);

        /*Setting the "resend button" to false*/
        tvresend.setEnabled(false);
        // The resend link stays hidden until a countdown ends or a send request fails.
        tvresend.setVisibility(View.GONE);

        /*Initializing counter time variable*/
        _tv = (TextView) findViewById(R.id.countdownTV);

        /*Listener for success*/
        pinText.addTextChangedListener(pinWatcher);

        // dp, the default preferences, holds "ProgramID" and "loggedIn"; sp holds the pin, the
        // numbers and the guest flag.
        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        /*Sharerd Preferneces*/
        sp = getApplicationContext().getSharedPreferences("prefs_141",Context.MODE_PRIVATE);
        edit = sp.edit();

        /*PRofgress Dialogue*/
        pd = new ProgressDialog(this);

        /*Getting pins*/
        pin = sp.getString("VerifyPin", "");
        // These values are read once, so later changes to them are not seen by this screen's URLs.
        Mobnumber = sp.getString("tmobilenumber", "");
        cardnumber = sp.getString("CardNumber", "");

        /*Setting listeners*/
        btnverify.setOnClickListener(this);
        tvresend.setOnClickListener(this);

        /*Send Code*/
        if(!isDestroyed()) {
            // The code is requested as soon as the screen opens, behind the non-cancelable
            // progress dialog.
            SendCode();
        }

    }

    private final TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only an exact length of 4 triggers verification. Typing a fifth digit does nothing,
            // but deleting back to four digits sends the PIN again.
            if (s.length() == 4) {
                VerifyNow();
            }
        }
    };

    /*Verify Now Function*/
    private void VerifyNow() {

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        // Without a connection only a toast appears, and the PIN stays in the field for another
        // try.
        if (cd.isConnectingToInternet()) {
            pd.setMessage(getText(R.string.verifyingnow));
            pd.setCancelable(false);
            pd.show();

            /*Our URL*/
            String url = Config.getURL(this) + "opname=activatepin&mobnum=" + Mobnumber + "&pin=" + pinText.getText();

            /*For Testing*/
            Log.d("ACTIVATION URL IS : ", Config.getURL(this) + "opname=activatepin&mobnum=" + Mobnumber);

            /*Running it*/
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        /*Hiding profress dialogue*/
                        if (pd != null && pd.isShowing()) {
                            // pd is hidden rather than dismissed, so the same dialog object can be
                            // reused by later requests.
                            pd.hide();
                        }

                        /*Getting JSON Object*/
                        JSONObject obj = new JSONObject(response);

                        /*Message from the server*/
                        String message = obj.getString("Value");

                        /*For testing*/
                        Log.d("ACTIVATION message : ",message);

                        /*Getting response*/
                        String res = obj.getString("Response");

                        // "Done" is matched ignoring case. The login flag is keyed by the
                        // "ProgramID" string from dp and is written to both stores. Any other
                        // reply shows the server's Value text in a dialog and leaves the screen
                        // open for another attempt.
                        if (res.equalsIgnoreCase("Done")) {

                            /*Set everything to shared prefrences*/
                            edit.putString("mobilenumber", sp.getString("tmobilenumber", ""));

                            /*login = true*/
                            edit.putBoolean((dp.getString("ProgramID","")), true);

                            /*guest is false*/
                            edit.putString("guest", "no");

                            /*Applying changes*/
                            edit.commit();

                            /*login = true*/
                            dp.edit().putBoolean((dp.getString("ProgramID","")),true).apply();

                            /*login is true*/
                            dp.edit().putBoolean("loggedIn", true).apply();

                            /*Show message for user*/
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                            /*Go to main page*/
                            Intent accountsSummaryPage = new Intent(VerifyAccount_Activity.this,
                                    BaseDrawerActivity.class);

                            /*Cleaning BackStack*/
                            accountsSummaryPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // NEW_TASK together with CLEAR_TASK removes earlier activities, so
                            // back from the drawer screen cannot return here.
                            startActivity(accountsSummaryPage);
                            finish();
                        }else{
                            /*Build Dialogue*/
                            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyAccount_Activity.this);
                            builder.setTitle(null);
                            builder.setMessage(obj.getString("Value"));

                            /*OK*/
                            builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            });

                            // The dialog is shown only while the activity is not finishing,
                            // because a dialog on a closing window cannot be displayed.
                            if (!isFinishing()) {
                                builder.show();
                            }
                        }
                    } catch (JSONException e) {

                            /*Dismiss progress dialogue*/
                            if (pd != null && pd.isShowing()) {
                                pd.hide();
                            }

                        /*Show Error Toast*/
                        Toast.makeText(getApplicationContext(), e.getMessage() + " ", Toast.LENGTH_LONG).show();
                        // A reply that is not JSON, or lacks "Value" or "Response", ends here and
                        // shows the exception message in a toast.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                        /*Dismiss progress dialogue*/
                        if (pd != null && pd.isShowing()) {
                            pd.hide();
                        }

                    /*Build Dialogue*/
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyAccount_Activity.this);
                    // Network or HTTP failures show a generic server-error dialog, and the entered
                    // PIN stays in place.
                    builder.setTitle(R.string.failedLabel);
                    builder.setMessage(R.string.serverError);

                    /*OK*/
                    builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    builder.show();
                }
            });

            // Adding request to volley request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Zero retries, so each verify attempt sends the PIN once and any failure goes
            // straight to the error dialog.
            AppController.getInstance().addToRequestQueue(strReq);
        } else {
            Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /*Resend Code*/
    private void SendCode() {
        // The same non-cancelable dialog blocks input until the reply or an error hides it.
        pd.setMessage(getText(R.string.sendingpinnow));
        pd.setCancelable(false);
        pd.show();

        /*Our URL*/
        String url = Config.getURL(this) + "opname=resendpinverification&mobnum=" + Mobnumber + "&cardno=" + cardnumber;

        /*Checking the URL*/
        Log.d("ACTIVATIon RESENDIS : ", url);

        /*Running the REQUEST*/
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                        /*Hiding profress dialogue*/
                        if (pd != null && pd.isShowing()) {
                            pd.hide();
                        }

                    /*Get JONobject from URL*/
                    JSONObject obj = new JSONObject(response);

                    /*Getting response*/
                    String res = obj.getString("Response");

                    // Both branches do the same thing: show the server's Value text, hide the
                    // resend link and start the countdown. So even a refused send makes the user
                    // wait a minute before asking again.
                    if (res.equalsIgnoreCase("Done")) {

                        /*Value is some info in server*/
                        String value = obj.getString("Value");

                        /*Displaying it for user*/
                        Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();

                        /*setting resent to false*/
                        tvresend.setEnabled(false);

                        /*setting resent to false*/
                        tvresend.setFocusable(false);

                        /*Setting it to GONE*/
                        tvresend.setVisibility(View.GONE);

                        /*Running the timer*/
                        TimerCheck();
                    } else {
                        String value = obj.getString("Value");
                        /*Displaying it for user*/
                        Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();

                        /*setting resent to false*/
                        tvresend.setEnabled(false);

                        /*setting resent to false*/
                        tvresend.setFocusable(false);

                        /*Setting it to GONE*/
                        tvresend.setVisibility(View.GONE);

                        /*Running the timer*/
                        TimerCheck();
                    }

                } catch (JSONException e) {
                        /*Dismiss progress dialogue*/
                        if (pd != null && pd.isShowing()) {
                            // For an unparseable reply only the dialog is hidden; the resend link
                            // keeps its current state and no countdown starts.
                            pd.hide();
                        }
                    //Show error in details
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                /*Dismissing dialogue*/
                if (pd != null && pd.isShowing()) {
                    pd.hide();
                }

                /*Showing Error Messgage*/
                Toast.makeText(getApplicationContext(), getText(R.string.tryagain) + " ", Toast.LENGTH_LONG).show();

                /*The code was not sent: the user may ask again at once*/
                tvresend.setEnabled(true);
                tvresend.setFocusable(true);
                tvresend.setVisibility(View.VISIBLE);
            }
        });

        // The code request likewise gets one attempt and no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        /* Adding request to request queue*/
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Counts down 60000 ms in 1000 ms ticks. Each call starts its own timer; none is kept or
     * cancelled.
     */
    private void TimerCheck() {
        /*For one min*/
        new CountDownTimer(60000, 1000) {

            /*Set time variable*/
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are formatted as a date in mm:ss form. In a time zone
                // with a whole-hour offset, 45000 ms displays as "00:45".
                _tv.setText(new SimpleDateFormat("mm:ss").format(new Date(millisUntilFinished)));
            }

            /*Finish Time*/
            public void onFinish() {
                // At zero the label is cleared and the resend link becomes usable and visible
                // again.
                _tv.setText(null);

                /*setting resent to true*/
                tvresend.setEnabled(true);

                /*setting resent to true*/
                tvresend.setFocusable(true);

                /*Setting it to visible*/
                tvresend.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /*Button Click Listeners*/
    @Override
    public void onClick(View v) {
        // Both the resend link and the verify button were registered with this listener in
        // onCreate.
        switch (v.getId()) {
            case R.id.tvresend:
                /*Check if activity is not destroyed*/
                if (!isDestroyed()) {
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    if (cd.isConnectingToInternet()) {
                        SendCode();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.verifybtn:

                //Show error if the pin is not four digits
                if (pinText.getText().length() == 4) {
                    VerifyNow();
                } else {
                    pinText.setError(getText(R.string.enterfourdigits));
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        /*Build alert dialogue*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        /*Alert Info*/
        builder.setTitle(R.string.info_label);
        builder.setMessage(R.string.goingbackwillterminateverification);

        /*Negative button*/
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                /*Clearing the code*/
                edit.clear().apply();
                dp.edit().putBoolean("loggedIn",false).apply();
                finish();
            }
        });

        /*Cancel button*/
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog, so verification continues.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
