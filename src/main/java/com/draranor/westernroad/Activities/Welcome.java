/*
 * Acts as the app's entry screen. It wires the sign-in, sign-up, terms and language controls to
 * one click handler and shows the package version. When the default preferences already hold the
 * "119" key, it applies the stored language and forwards straight to BaseDrawerActivity. Language
 * changes go through showRadioButtonDialog, which saves the choice under "Locale" and calls
 * setLocale. setLocale updates the resources' configuration and, for a user without that key,
 * restarts this activity so its strings reload in the new language.
 */
package com.draranor.westernroad.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.CommonFunctions;

import java.util.Locale;

public class Welcome extends AppCompatActivity implements View.OnClickListener{
    Button _btn_signin,_btn_signup;
    TextView termsTV,versionTV;
    Context context;
    ImageView _localeIV;
    SharedPreferences preferences;

    /**
     * Editor shared with the language dialog; it is created in onCreate, so the dialog can only be
     * opened after onCreate has run.
     */
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        _btn_signin = findViewById(R.id.signin_btn);
        _btn_signup = findViewById(R.id.signup_btn);


        termsTV = findViewById(R.id.termsTV);
        versionTV = findViewById(R.id.versionTV);
        _localeIV = findViewById(R.id.localeIV);

        _btn_signin.setOnClickListener(this);
        _btn_signup.setOnClickListener(this);
        termsTV.setOnClickListener(this);
        _localeIV.setOnClickListener(this);

        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        new CommonFunctions().UserStatusTopic(this);
        String versionName = null;
        int versionCode = 0;
        // A failed version lookup is only printed, and versionTV then keeps whatever text the
        // layout gave it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo != null) {
                versionName = pInfo.versionName;
                versionCode = pInfo.versionCode;
                versionTV.setText(" "+versionName+" ");
            }
            Log.e("VERSION NAME ", versionName);
            Log.e("versioncode ", String.valueOf(versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resets the "check" value to 0 each time this screen is created, before the forwarding
        // decision below.
        preferences.edit().putInt("check",0).apply();


        // Any stored value under "119", true or false, counts as present and forwards the user;
        // only a true value also records "119" as ProgramID.
        if(preferences.contains("119")){

            if (preferences.getBoolean("119", false)) {

                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("ProgramID", "119").apply();
                Log.e("User ID  ", this.getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE).getString("mobilenumber", "") + " ");
                Log.e("119 - Brightmart ", PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("119", false) + " ");

            }

            // Any stored locale other than "ar", including none, falls back to English, and "en"
            // is saved so later reads find it.
            if (preferences.getString("Locale","").equals("ar"))
                setLocale("ar");
            else {
                preferences.edit().putString("Locale", "en").apply();
                setLocale("en");
            }

            // finish() right after the start removes this screen, so Back from the main screen
            // does not return to it.
            startActivity(new Intent(Welcome.this, BaseDrawerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }



    }


    public void showRadioButtonDialog() {

        final CharSequence[] items = {" English ", "عربي"};

        // One-element array so the anonymous listener can store the picked code. It stays empty
        // until a row is tapped, and pressing OK with it empty changes nothing.
        final String [] locale = {""};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getText(R.string.change_lang));
        // Single Choice Items (Radio Buttons)
        final int op;

        // Preselects the current language: a stored "ar" checks row 1, anything else checks row 0
        // (English).
        if (preferences.getString("Locale", "").equals("ar"))
            op = 1;
        else op = 0;

        builder.setSingleChoiceItems(items, op, new DialogInterface.OnClickListener() {

            // single choice selected item's index
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // English
                        locale[0] = "en";
                        break;
                    case 1:
                        // Arabic
                        locale[0] = "ar";
                        break;
                    default:
                        dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              // Applies a choice only when it differs from the current one. For example, with op =
              // 1 (Arabic) and English tapped, locale[0] is "en" and op != 0, so "en" is saved and
              // applied; with op = 0 and English tapped, nothing happens.
              if (op != 0 && locale[0].equals("en")) {
                // English
                editor.putString("Locale", "en");
                // commit() writes synchronously, so the new locale is stored before setLocale may
                // restart the activity and onCreate reads it again.
                editor.commit();
                setLocale("en");
              } else if (op != 1 && locale[0].equals("ar")) {
                // Arabic
                editor.putString("Locale", "ar");
                editor.commit();
                setLocale("ar");
              }
          }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onClick(View v) {
        // Every tap, whatever the view, stores "119" as ProgramID before the switch dispatches on
        // the view id.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ProgramID","119").apply();
        switch (v.getId()) {
            case R.id.signin_btn:
                startActivity(new Intent(Welcome.this, SignIn.class));
                break;

            case R.id.signup_btn:
                startActivity(new Intent(Welcome.this, SignUp.class));
                break;

            case R.id.termsTV:
                ShowTermsDialog();
                break;

            case R.id.localeIV:
                showRadioButtonDialog();
                break;

        }
    }

    private void ShowTermsDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getText(R.string.terms));

        WebView wv = new WebView(this);

        wv.loadUrl(String.valueOf(getText(R.string.terms_url)));

        // Returning true after loading the URL in the same view keeps links from the terms page
        // inside the dialog instead of opening another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);

                return true;
            }
        });

        alert.setView(wv);
        alert.setNegativeButton(getText(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();

    }

    /**
     * Builds a Locale from the code, makes it the JVM default and pushes it into the base
     * context's resources, so strings fetched afterwards, such as the title, come from that
     * language's resources.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setTitle(getString(R.string.action_settings));
        // A signed-in member is sent on to the main screen from onCreate: Welcome is not shown again
        if (!preferences.contains("119"))
            restartActivity();
    }

    /**
     * Relaunches this activity with its own intent so the layout is inflated again with the new
     * language's strings; CLEAR_TOP drops any instances above it.
     */
    private void restartActivity() {
        Intent i = getIntent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(i);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
