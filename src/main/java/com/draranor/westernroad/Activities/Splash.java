/*
 * Shows the splash layout for 1100 ms, marking debuggable builds in the version label, then
 * applies the saved language and opens the next screen. After the delay, the stored Locale selects
 * Arabic only for "ar" and English for anything else. The loggedIn flag then decides between the
 * drawer home and sign-in. The splash finishes afterwards, so Back does not return to it.
 */
package com.draranor.westernroad.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.R;

import java.util.Locale;

public class Splash extends AppCompatActivity {
    TextView versionTV;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // FLAG_DEBUGGABLE is one bit of the application flags; any nonzero result after masking
        // means the build is debuggable.
        boolean isDebuggable =  (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        versionTV = (TextView) findViewById(R.id.versiontv);

        if(isDebuggable)
            versionTV.setText("( Developer Mode )");


        int SPLASH_TIME_OUT = 1100;
        handler.postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (defaultPrefs.getString("Locale", "").equals("ar")) {
                    setLocale("ar",defaultPrefs);
                }else {
                    setLocale("en",defaultPrefs);
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the delay ran out: open nothing
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Sets the process default locale and updates the base context's resource configuration before
     * starting the next activity, so strings resolved afterwards use the chosen language.
     */
    public void setLocale(String lang,SharedPreferences defaultPrefs) {
        {
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            if(defaultPrefs.getBoolean("loggedIn",false)){
                Intent i = new Intent(Splash.this, BaseDrawerActivity.class);
                startActivity(i);
            }else{
                Intent refresh = new Intent(this, SignIn.class);
                startActivity(refresh);
            }

            finish();
        }
    }
}
