/*
 * Runs the sign-up screen. It checks the name, email, mobile and password fields, builds a
 * registration request and sends it through the shared Volley queue. A tap on register runs the
 * checks in onClick. GenerateRequest then fills the url field and disables the inputs, and
 * AttemptRegister posts to that url. On success the returned profile is saved to the prefs_141
 * store and the user moves to the main drawer or to account verification; otherwise the inputs
 * come back on and the server's message is shown.
 */
package com.draranor.westernroad.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.R;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.Utils.CommonFunctions;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.ConnectionDetector;
import com.draranor.westernroad.app.AppController;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class SignUp extends Activity implements View.OnClickListener {
	EditText email;
	/**
	 * password field input
	 */
	EditText password;

	/**
	 * First and last name field input
	 */
	EditText fnameLname;
	/**
	 * Mobile EditText
	 */
	EditText mobile;
	TextView recoverAccount;
	/**
	 * Button register
	 */
	Button register;
	GifImageView loading_screen;
	CheckBox termsagreeCB;
	ConnectionDetector connectionDetector;
	/**
	 * prefs is the prefs_141 store that receives the profile. defaultPrefs holds the login flag
	 * and the ProgramID key.
	 */
	SharedPreferences prefs, defaultPrefs;
	/**
	 * Created once in onCreate and reused for every profile write in the response listener.
	 */
	SharedPreferences.Editor edit;
	/**
	 * Set by GenerateRequest just before AttemptRegister reads it as the POST address.
	 */
	String url = null;
	/**
	 * Filled from the two words of the name field once validation passes.
	 */
	String fname = "", lname = "";
	/**
	 * Tracks which state TogglePIN last set. It starts true, so the first toggle reveals the text.
	 */
	boolean passwordHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_layout);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		initialize();
		// The editor is taken from this store right away, so prefs and edit must stay paired.
		prefs = getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
		edit = prefs.edit();
		setTitle(getString(R.string.signup));
		register.setOnClickListener(this);

		recoverAccount.setOnClickListener(this);
		termsagreeCB = (CheckBox) findViewById(R.id.termsagreeCB);
	}

	private void initialize() {
		email = (EditText) findViewById(R.id.input_email);
		password = (EditText) findViewById(R.id.input_password);
		fnameLname = (EditText) findViewById(R.id.fnameLname);
		mobile = (EditText) findViewById(R.id.input_mobile);
		recoverAccount = (TextView) findViewById(R.id.recoverAccount);
		register = (Button) findViewById(R.id.register);
		loading_screen = (GifImageView) findViewById(R.id.loading_screen);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onClick(View v) {
		// Errors from an earlier attempt are cleared first, so only the check that fails now shows
		// one.
		fnameLname.setError(null);
		password.setError(null);
		email.setError(null);
		mobile.setError(null);
		switch (v.getId()) {
		case R.id.recoverAccount:
			Intent intent = new Intent(SignUp.this, ForgetPassword_activity.class);
			startActivity(intent);
			break;
		case R.id.register:
			Animation s = AnimationUtils.loadAnimation(SignUp.this, R.anim.shake);
			// Checks run in a fixed order and stop at the first failure. Empty fields shake in the
			// order name, email, mobile, password; format problems then get an error message.
			if (fnameLname.getText().toString().length() == 0 || fnameLname.getText().toString().contains("&")) {
				fnameLname.startAnimation(s);
				return;						
			}
			else if (email.getText().toString().length() == 0) {
				email.startAnimation(s);
				return;
			}
			else if (mobile.getText().toString().length() == 0) {
				mobile.startAnimation(s);
				return;
			}else if (password.getText().toString().length() == 0) {
				password.startAnimation(s);
				return;
			}else if (!CommonFunctions.isValidEmail(email.getText().toString()) || email.getText().toString().contains("&")) {
				email.setError(getText(R.string.invalidemail));
				return;
			}
			
			else if ((mobile.getText().toString().length() < 10) || (mobile.getText().toString().length() > 14)) {
				mobile.setError(getText(R.string.hint_mobile));
				return;
			}
			else if(!CommonFunctions.isNumeric(mobile.getText().toString())) {
				mobile.setError(getText(R.string.hint_mobile));
				return;
			}
			else if (password.getText().toString().length() < 6) {
				password.setError(getText(R.string.mini_six_lbl));
				return;
			}
			else if (fnameLname.getText().toString().length() > 0) {
				String fullnameArray[] = fnameLname.getText().toString().split(" ");
				if(fullnameArray.length != 2){
					//length is not equal to two
					fnameLname.setError(getText(R.string.firstnameandlastname));
					return;
				} else {
					fname = fullnameArray[0];
					lname = fullnameArray[1];

					// The terms box is checked last. If it is unchecked the box shakes and no
					// request is built.
					if (termsagreeCB.isChecked()) {
						GenerateRequest();
					} else {
						termsagreeCB.startAnimation(s);
					}
				}
			}
		default:
			break;
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
	
	    switch (v.getId()) {
		    case R.id.password:
			    switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
					    // Make the text visible while pressed
					    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					    //Sets cursor to the end
					    password.setSelection(password.getText().length());
					    break;
				    case MotionEvent.ACTION_UP:
					    // Hide the text again once released
					    password.setSelection(password.getText().length());
					    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					    break;
			    }
			    break;
	    }
	    return true;
	}

	/**
	 * Shows the loading view and blocks register before the connectivity check. Every outcome
	 * (success, server rejection, parse failure, network error, no connection) hides or re-enables
	 * what it needs.
	 */
	void AttemptRegister() {
		loading_screen.setVisibility(View.VISIBLE);
		register.setEnabled(false);
		connectionDetector = new ConnectionDetector(getApplicationContext());
		// Check for Internet Connection
		if (connectionDetector.isConnectingToInternet()) {
			// Build the registration request
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				public void onResponse(String response) {
					loading_screen.setVisibility(View.GONE);
					register.setEnabled(true);
					try {
						// A reply missing Value, Response or any Profile field makes getString
						// throw. The catch below then shows the generic error toast.
						JSONObject jsonObject = new JSONObject(response);						
						String value = jsonObject.getString("Value");
						String responseVal = jsonObject.getString("Response");
						Log.d("SERVER RESPONSE IS ", "" + responseVal);
						// Only the exact text "Done" counts as success. Any other value is shown
						// to the user in a dialog.
						if (responseVal.equals("Done")) {
							Log.d("Success == 1", "Signup SUCESS Setup Profile NOW");
							String res = jsonObject.getString("Profile");
							JSONObject response1 = new JSONObject(res);
							edit.putString("FullName", response1.getString("FullName"));
							edit.putString("FirstName", response1.getString("FirstName"));
							edit.putString("LastName", response1.getString("LastName"));
							edit.putString("MemberID", response1.getString("LoyaltyCustomerID"));
							edit.putString("Gender", "M");
							edit.putString("Email", response1.getString("Email"));
							edit.putString("cardType", response1.getString("CardTier"));
							edit.putString("MaritalStatus", response1.getString("MaritalStatus"));
							edit.putString("City", response1.getString("City"));
							edit.putString("DOB", response1.getString("DOB"));
							edit.putString("DeviceID", "null");
							edit.putString("CardNumber", response1.getString("CardNo"));
							edit.putString("VerifyPin", response1.getString("CardPIN"));
							edit.putString("MobileVerified", response1.getString("MobileVerified"));
							edit.putString("EmailVerified", response1.getString("EmailVerified"));
							edit.putString("guest", "no");
                            // The same true flag is stored under the key held in ProgramID, in
                            // both the default preferences and prefs_141.
                            defaultPrefs.edit().putBoolean(defaultPrefs.getString("ProgramID",""), true).apply();
							edit.putBoolean(defaultPrefs.getString("ProgramID",""), true);
							// commit writes synchronously, so the profile is saved before either
							// next screen starts.
							edit.commit();
							DBHelper dbHelper = new DBHelper(getApplicationContext());
							dbHelper.deleteAllNotification();
							// A verified mobile logs the user in, starts the drawer in a fresh
							// task and closes this screen. An unverified one stores the number for
							// VerifyAccount_Activity and leaves this screen open.
							if (response1.getString("MobileVerified").equalsIgnoreCase("1")) {
								defaultPrefs.edit().putBoolean("loggedIn", true).apply();
								startActivity(new Intent(SignUp.this, BaseDrawerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
								finish();
							} else {
								// apply on the shared editor also writes any later edits made to
								// it.
								edit.putString("tmobilenumber", response1.getString("MobileNumber")).apply();
								Intent verifyAccount = new Intent(SignUp.this, VerifyAccount_Activity.class);
								verifyAccount.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(verifyAccount);
							}
						} 
						else {
							// Re-enables all four inputs along with register. The lines above only
							// turned register back on.
							EnableViews();
							Log.d("Success == 0", "" + value);
							AlertDialog.Builder alert = new AlertDialog.Builder(SignUp.this);
							alert.setTitle(null);
							alert.setMessage("" + value);
							alert.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});
							alert.show();
						}
					} catch (Exception e1) {
						// Any failure while parsing or saving ends here, with the inputs made
						// editable again.
						e1.printStackTrace();
						Toast.makeText(getApplicationContext(), "Error - " + getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
						EnableViews();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loading_screen.setVisibility(View.GONE);
					register.setEnabled(true);
					Toast.makeText(getApplicationContext(), getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
					EnableViews();
				}
			}) {
				// The password goes in the POST body, never in the address that servers and proxies log
				@Override
				protected Map<String, String> getParams() {
					// Spaces are stripped from the password only when it is sent. The length check
					// in onClick counts them, so "ab cd ef" passes with 8 characters but is sent
					// as "abcdef".
					return Collections.singletonMap("password", password.getText().toString().replace(" ", ""));
				}
			};
			// Zero retries, so a single failed attempt goes straight to the error listener.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy( //Retry Policy
					0,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Adding request to volley request queue
			AppController.getInstance().addToRequestQueue(stringRequest);
		} else {
			// No request is queued. The loading view is hidden and the inputs are restored.
			loading_screen.setVisibility(View.GONE);
			EnableViews();
			Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Restores every input that DisableViews turns off. The two methods must cover the same views.
	 */
	private void EnableViews(){
		email.setEnabled(true);
		password.setEnabled(true);
		fnameLname.setEnabled(true);
		mobile.setEnabled(true);
		register.setEnabled(true);
 	}
	private void DisableViews(){
		email.setEnabled(false);
		password.setEnabled(false);
		fnameLname.setEnabled(false);
		mobile.setEnabled(false);
		register.setEnabled(false);
	}

	public void GenerateRequest(){
	    // Spaces are removed from the email before it is encoded into the url.
	    String mEmail = email.getText().toString().replace(" ", "");
        // A local prefs here hides the field of the same name and reads a separate store.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);
        // If no regId is stored, string concatenation appends the text "null" as tokenid.
        String registrationId = prefs.getString("regId", null);
	    // User input is percent-encoded so it cannot alter the query string
	    url = Config.getURL(SignUp.this) + "opname=registration"
		        + "&mobnum=" + Uri.encode(mobile.getText().toString())
		        + "&email=" + Uri.encode(mEmail)
		        + "&cardno=0"
				+ "&fname=" + Uri.encode(fname)
				+ "&lname=" + Uri.encode(lname)
		        + "&deviceid=null"
		        + "&tokenid=" + registrationId;
	    //Disable views
	    DisableViews();
	    //Attempt Register
	    AttemptRegister();
	}

    //Hides or shows the password input
    public void TogglePIN(View view) {
		// Does nothing while the field is empty, so the flag stays in step with what is displayed.
		// Each call flips the transformation and moves the cursor back to the end of the text.
		if (password.getText().toString().length() > 0) {
			if (passwordHidden) {
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				password.setSelection(password.getText().length());
			} else {
				password.setSelection(password.getText().length());
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			passwordHidden = !passwordHidden;
		}
	}
}
