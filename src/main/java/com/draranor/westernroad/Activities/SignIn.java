/*
 * Runs the sign-in screen: it checks the typed user id and password, posts them to the login
 * service, and routes by the JSON reply. A good reply is copied into the "prefs_141" store. The
 * app then opens the drawer screen or the account check screen, depending on whether the mobile
 * number is verified. The language button stores the other locale and rebuilds the activity, and
 * onCreate applies that stored locale before the layout loads. EnableViews and DisableViews frame
 * every request, so the inputs stay locked until a reply or an error arrives. Helpers turn the
 * stored card number into a CODABAR bitmap and keep it as base64 text.
 */
package com.draranor.westernroad.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.R;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.Utils.CodesGenerators;
import com.draranor.westernroad.Utils.CommonFunctions;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.Utils.ShowUpdateDialog;
import com.draranor.westernroad.app.AppController;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles its own clicks for the language icon, sign-in button, forgot-password link and sign-up
 * link through one onClick switch.
 */
public class SignIn extends Activity implements View.OnClickListener {

    Button signin;
    String userid;
    String password;
    EditText user, pass;
    TextView _forgetpassTV, signupTV;
    ImageView chnglang;

    /**
     * Starts at 10, becomes 1 after a "done" reply and 3 after a rejected login.
     */
    int login = 10;
    String url;
    ProgressDialog pd;
    RequestQueue requestQueue;
    InternetDetect cd;

    /**
     * sp holds the per-user profile written after login, and dp is the default store that also
     * keeps "Locale", "ProgramID" and "loggedIn".
     */
    SharedPreferences sp;
    SharedPreferences dp;
    /**
     * One editor is shared by the response callback and encodeTobase64, so pending puts from
     * either are written by whichever commits or applies next.
     */
    SharedPreferences.Editor edit;
    ImageView brandlogo;
    Bitmap bitmap;
    /**
     * Sizes in pixels handed to the barcode encoder and to CodesGenerators, giving a wide 500 by
     * 150 strip.
     */
    int QRcodeWidth = 500;
    int QRcodeHeight = 150;
    GifImageView loading_screen;
    String cardnumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, so the layout inflates with the stored language, "en"
        // when none is saved.
        setLocale(PreferenceManager.getDefaultSharedPreferences(this).getString("Locale", "en"));
        setContentView(R.layout.signin_layout);

        // Views must be bound before the listeners below are attached, or the setOnClickListener
        // calls would hit null fields.
        Initialize();
        chnglang.setOnClickListener(this);
        signin.setOnClickListener(this);
        _forgetpassTV.setOnClickListener(this);
        signupTV.setOnClickListener(this);

        requestQueue = Volley.newRequestQueue(this);

        sp = this.getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);
        dp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        edit = sp.edit();
    }

    public void Initialize() {
        user = (EditText) findViewById(R.id.useremail);
        pass = (EditText) findViewById(R.id.password);
        brandlogo = findViewById(R.id.brandlogo);
        chnglang = (ImageView) findViewById(R.id.chnglang);
        chnglang.setVisibility(View.VISIBLE);
        _forgetpassTV = (TextView) findViewById(R.id.forgetpassword);
        loading_screen = (GifImageView) findViewById(R.id.loading_screen);
        signin = (Button) findViewById(R.id.signin);
        signupTV = (TextView) findViewById(R.id.signup);

        cd = new InternetDetect(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chnglang:
                String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("Locale", "");
                // An unset locale reads as "", so any value other than "ar" switches to Arabic.
                if (lang.equals("ar")) {
                    setLocale("en");
                } else {
                    setLocale("ar");
                }
                // recreate() reruns onCreate, which reads the "Locale" value that setLocale just
                // saved.
                recreate();
                break;
            case R.id.signin: {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
                // Checks run in order: connectivity, then a user id of at least 4 characters, then
                // a password of at least 4. Only the first failing field shakes.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                } else if (user.getText().toString().length() < 4) {
                    user.startAnimation(anim);
                } else if (pass.getText().toString().length() < 4) {
                    pass.startAnimation(anim);
                } else {
                    if (cd.isConnectingToInternet()) {
                        DisableViews();
                        userid = user.getText().toString();
                        password = pass.getText().toString();
                        // Spaces are removed only after the length check. For example, " ab c" (5
                        // characters) passes, but "abc" is sent. The userid and password fields
                        // keep the raw text.
                        AttemptLogin(user.getText().toString().replaceAll(" ", ""),
                                pass.getText().toString().replaceAll(" ", ""));
                    } else {
                        Toast.makeText(getApplicationContext(), "Connection Required", Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case R.id.forgetpassword:
                startActivity(new Intent(this, ForgetPassword_activity.class));
                break;
            case R.id.signup:
                startActivity(new Intent(this, SignUp.class));
                break;
        }
    }

    /*--------------------------------------------------Change Custom Screen Language---------------------------------------*/

    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // Saving here means every call also persists the choice, including the call in onCreate
        // that rewrites the value it just read.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Locale", lang).apply();
        // Locale.setDefault above changes the process-wide default, while this updates only this
        // activity's resources.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    // Encodes a value for use as a query parameter
    private static String encodeParam(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback that returns
            // the raw value is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public void AttemptLogin(String User, String Password) {
        if (cd.isConnectingToInternet()) {
            // Locks the form again, because AttemptLogin can be called directly and not only from
            // onClick.
            DisableViews();
            String versionName;
            SharedPreferences firebasePrefs = this.getApplicationContext().getSharedPreferences("my_firebase_id", MODE_PRIVATE);
            // If no "regId" was saved this is null, and string concatenation puts the text "null"
            // in the tokenid parameter.
            String FirebaseId = firebasePrefs.getString("regId", null);

            Log.e(DilatingDotsProgressBar.TAG, "Firebase reg id: " + FirebaseId);
            try {
                // Prefixing "" turns a null versionName into "null" instead of throwing.
                versionName = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
                versionName = "";
            }
            // The password goes in the POST body, never in the address that servers and proxies log
            url = Config.getURL(this) + "opname=loginwithdetails&userid=" + encodeParam(User) + "&tokenid=" + FirebaseId +
                    "&deviceid=" + "null" + "&deviceName=" + firebasePrefs.getString("deviceName", new CommonFunctions().getDeviceName()) + "&appversion=" + versionName.replaceAll("\\.", "");
            // The version has its dots stripped before sending, so 2.3.1 goes out as
            // appversion=231. Only the user id is URL-encoded.
            Log.d("YOUR URL IS : ", url);
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // Wipes every key in "prefs_141" on any reply, including rejections,
                            // before the reply is parsed.
                            sp.edit().clear().apply();
                            if (signin != null) {
                                signin.setEnabled(true);
                                EnableViews();
                            }
                            try {
                                // The body must be JSON with a "Response" key. A missing key or
                                // bad JSON jumps to the catch block below.
                                JSONObject obj = new JSONObject(response);
                                String resp = obj.getString("Response");
                                Log.d("SERVER RESPONSE IS ", "" + resp);
                                if (resp.equalsIgnoreCase("done")) {
                                    // "Value" holds JSON as a string, so it is parsed a second
                                    // time to reach the profile fields.
                                    JSONObject obj1 = new JSONObject(obj.getString("Value"));
                                    login = 1;
                                    edit.putString("tmobilenumber", obj1.getString("MobileNumber"));
                                    edit.putString("FullName", obj1.getString("FullName"));
                                    edit.putString("FirstName", obj1.getString("FirstName"));
                                    edit.putString("LastName", obj1.getString("LastName"));
                                    edit.putString("MemberID", obj1.getString("LoyaltyCustomerID"));
                                    edit.putString("Gender", obj1.getString("Gender"));
                                    edit.putString("cardType", obj1.getString("CardTier"));
                                    edit.putString("Email", obj1.getString("Email"));
                                    edit.putString("MaritalStatus", obj1.getString("MaritalStatus"));
                                    edit.putString("City", obj1.getString("City"));
                                    edit.putString("DOB", obj1.getString("DOB"));
                                    edit.putString("DeviceID", "null");
                                    edit.putString("CardNumber", obj1.getString("CardNo"));
                                    edit.putString("VerifyPin", obj1.getString("CardPIN"));
                                    edit.putString("guest", "no");
                                    // commit writes synchronously, so the profile is stored before
                                    // the notification rows are deleted and the next screen
                                    // starts.
                                    edit.commit();
                                    DBHelper db = new DBHelper(getApplicationContext());
                                    // Runs for every successful login, before the MobileVerified
                                    // branch, so both destinations start with the notification
                                    // table emptied.
                                    db.deleteAllNotification();

                                    Log.i("PROGRAM_PREF", " " + dp.getString("ProgramID", ""));
                                    if (obj1.getString("MobileVerified").equals("1")) {

                                        // Sets a flag whose key is the stored ProgramID, both here
                                        // in dp and in sp just below. With no ProgramID saved, the
                                        // key is the empty string.
                                        dp.edit().putBoolean(dp.getString("ProgramID", ""), true).apply();
                                        edit.putString("DeviceID", "null");
                                        dp.edit().putBoolean("loggedIn", true).apply();
                                        edit.putString("mobilenumber", obj1.getString("MobileNumber"));
                                        edit.putBoolean(dp.getString("ProgramID", ""), true);
                                        edit.apply();

                                        // The barcode content is Config.BarCodeID followed by the
                                        // mobile number. This method moves on to the drawer screen
                                        // right after calling execute() and does not wait for a
                                        // result.
                                        new CodesGenerators(SignIn.this, sp, QRcodeWidth, QRcodeHeight, "BAR", Config.BarCodeID + obj1.getString("MobileNumber"),
                                                obj1.getString("MobileNumber")).execute();


                                        Intent i = new Intent(SignIn.this, BaseDrawerActivity.class);
                                        // Clearing the task means Back from the drawer screen
                                        // cannot return to this sign-in screen.
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        startActivity(new Intent(SignIn.this, VerifyAccount_Activity.class));
                                        finish();
                                    }

                                } else if (resp.toLowerCase().contains("update")) {
                                    ShowUpdateDialog.ShowUpdateDialog(SignIn.this, obj.getString("Message") + " ", obj.getString("Value"));
                                } else {
                                    // A rejected login also nests JSON in "Value", and its
                                    // "LoginValue" text becomes the dialog message.
                                    JSONObject obj1 = new JSONObject(obj.getString("Value"));
                                    EnableViews();
                                    Log.d("value = " + obj1, "Response = " + resp);
                                    login = 3;

                                    AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
                                    builder.setTitle(getText(R.string.failedLabel));
                                    builder.setMessage(obj1.getString("LoginValue") + "");
                                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                                    builder.show();
                                }
                            } catch (Exception e) {
                                // Reached on malformed JSON or a missing key in any branch. The
                                // form is unlocked and the exception message is shown.
                                e.printStackTrace();
                                EnableViews();

                                Toast.makeText(getApplicationContext(), "Error String is " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Covers network failures and HTTP error codes. Only the form is
                            // restored; "prefs_141" is not cleared on this path.
                            EnableViews();
                            Toast.makeText(getApplicationContext(), "Try Again!", Toast.LENGTH_LONG).show();

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley form-encodes this map as the POST body, so the password travels as
                    // password=<value> there.
                    return Collections.singletonMap("password", Password);
                }
            };
            // With zero retries, the login POST is sent at most once per tap. The timeout handed
            // to the policy is 0 ms.
            int socketTimeout = 0;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            // The request goes on the queue owned by the AppController singleton.
            AppController.getInstance().addToRequestQueue(postRequest);

        } else {
            Toast.makeText(getApplicationContext(), "Connection Required", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the ZXing scanner for every barcode type on camera 0, with no beep and no saved image.
     * The result comes back through onActivityResult.
     */
    private void ScanQR() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }

    //Getting the scan results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null when the request code is not the scanner's, and that case is passed to the
        // superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(getApplicationContext(), "Scan Cancelled!", Toast.LENGTH_SHORT).show();
            } else {
                //if qr contains data
                user.setText(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void EnableViews() {
        // Paired with DisableViews. The sign-up link and language icon are never locked, so they
        // stay usable while a request is pending.
        loading_screen.setVisibility(View.GONE);
        user.setEnabled(true);
        pass.setEnabled(true);
        _forgetpassTV.setEnabled(true);
        signin.setEnabled(true);
    }

    private void DisableViews() {
        loading_screen.setVisibility(View.VISIBLE);
        user.setEnabled(false);
        pass.setEnabled(false);
        _forgetpassTV.setEnabled(false);
        signin.setEnabled(false);
    }

    /*---qrcode---*/
    private Bitmap QRGenerator() {
        try {
            // Reads the card number that a successful login stored. The result is also kept in the
            // bitmap field, so a WriterException returns whatever bitmap was there before.
            cardnumber = sp.getString("CardNumber", null);
            bitmap = TextToImageEncode(cardnumber);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    Bitmap TextToImageEncode(String CardNumber) throws WriterException {
        BitMatrix bitMatrix;

        try {
            // Encodes as CODABAR at 500 by 150, not as a QR code. An IllegalArgumentException from
            // the encoder returns null and skips the base64 store below.
            bitMatrix = new MultiFormatWriter().encode(
                    CardNumber,
                    BarcodeFormat.CODABAR,
                    QRcodeWidth, QRcodeHeight, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are row-major, so with width 500 the module at x=3, y=2 lands at index 1003.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Set modules take the brand color and clear ones take white.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.BrandColor) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 uses 2 bytes per pixel, enough for the two flat colors used here.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        // Storing the base64 copy is a side effect of every successful encode, and the returned
        // string is ignored here.
        encodeTobase64(bitmap);
        return bitmap;
    }

    public String encodeTobase64(Bitmap b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks every 76 characters, so the stored text contains
        // newlines.
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        // Written through the shared sp editor. When the caller is doInBackground, this commit
        // runs on a worker thread.
        edit.putString("BARCARDNUMBERKEY", encodedImage);
        edit.commit();
        return encodedImage;
    }

    /**
     * Builds and stores the barcode off the main thread, then opens the drawer screen with the
     * back stack cleared. The "Executed" result is not read.
     */
    public class GeneratQRInBackground extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {

        }

        protected String doInBackground(String... arg0) {
            QRGenerator();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so starting the activity and finishing here
            // is allowed.
            Intent i = new Intent(SignIn.this, BaseDrawerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Tracks the password field's mask state. TogglePIN flips it only when it actually changes the
     * transformation.
     */
    boolean passwordHidden = true;

    public void TogglePIN(View view) {
        // An empty field is left as it is, so the flag cannot drift while there is nothing to
        // show.
        if (pass.getText().toString().length() > 0) {

            if (passwordHidden) {
                pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Moves the cursor to the end after the transformation is swapped. With "abcd"
                // typed, the selection lands at index 4.
                pass.setSelection(pass.getText().length());
            } else {
                pass.setSelection(pass.getText().length());
                pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordHidden = !passwordHidden;
        }
    }

    @Override
    public void onBackPressed() {
        // finish() is called after the superclass handling, so this activity is closed even if the
        // default Back handling leaves it in place.
        super.onBackPressed();
        finish();
    }
}
