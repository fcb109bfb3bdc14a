/*
 * Runs the settings screen as a fragment inside the drawer activity. It fills a profile header and
 * a version label from the "prefs_141" store and keeps the push switch in sync with that store.
 * Taps on each row go to another screen, a dialog or a network call. A language change saves a
 * locale code in default preferences and restarts the task so resources reload. Logout sends a GET
 * through the shared Volley queue and, on success, wipes stored session data and relaunches. The
 * update check scrapes the store listing on a background task and compares its version with the
 * installed one.
 */
package com.draranor.westernroad.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.Utils.PrefManager;
import com.draranor.westernroad.app.AppController;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * One click listener serves every settings row, and onClick dispatches by view id.
 */
public class SettingsFrag extends Fragment implements View.OnClickListener {
    RelativeLayout aboutAppLayout, feedbackLayout, aboutLayout, chngLngLayout, privacyLayout, logoutLayout, termsLayout, _chkupdateLayout;
    /**
     * sp is the "prefs_141" file holding profile and session values; dp is the default preferences
     * file holding the login flag and program id.
     */
    SharedPreferences sp, dp;
    /**
     * Both this flag and cd are refreshed on each update check.
     */
    boolean isInternetPresent = false;
    InternetDetect cd;
    Toolbar toolbar;
    TextView nameTV, tierTV;
    ImageView userProfDots;
    /**
     * Installed versionName, filled in onViewCreated; it stays null if the package lookup throws.
     */
    String currentVersion = null;
    /**
     * A single blocking dialog reused by every update check; CheckforUpdate shows it and
     * GetVersionCode dismisses it.
     */
    ProgressDialog pd;
    Switch pushSwitch;
    TextView _version, _chngLng;

    public SettingsFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because the steps below read pushSwitch and the text views.
        initializeLayout(view);
        sp = getActivity().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        dp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Not cancelable, so the user cannot dismiss it while the scrape is running.
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getText(R.string.checking_for_updates_now));
        pd.setCancelable(false);
        // The stored value only overrides the switch when a key exists; otherwise the switch keeps
        // its layout state, so the default true here is never used.
        if (sp.contains("PushAllowed")) {
            pushSwitch.setChecked(sp.getBoolean("PushAllowed", true));
        }

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Each toggle is written at once; apply saves in the background without blocking
                // the UI.
                sp.edit().putBoolean("PushAllowed", isChecked).apply();
            }
        });
        try {
            // Prefixing "" turns a null versionName into the text "null" instead of a null
            // reference.
            currentVersion = "" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String devMode = "";
        // A non-zero result of the mask means the FLAG_DEBUGGABLE bit is set, as it is for
        // debuggable builds.
        boolean isDebuggable = (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (isDebuggable) {
            devMode = " ( Developer Mode )";
        } else {
            devMode = " ";
        }
        _version.setText("Version " + currentVersion + devMode);
        // The brand name is the fallback when no name is stored; the tier line joins the stored
        // tier, for example "Gold", a space, and the member string.
        nameTV.setText(sp.getString("FullName", getText(R.string.BrandName).toString()));
        tierTV.setText(sp.getString("cardtier", getText(R.string.BrandName).toString()) + " " + getText(R.string.member));

    }

    /**
     * Binds each view by id and registers this fragment as listener on nine views; every
     * registered id needs a matching case in onClick.
     */
    private void initializeLayout(View view) {
        _version = (TextView) view.findViewById(R.id.version);
        nameTV = (TextView) view.findViewById(R.id.nameTV);
        tierTV = (TextView) view.findViewById(R.id.tierTV);
        userProfDots = (ImageView) view.findViewById(R.id.userProfDots);
        _chkupdateLayout = (RelativeLayout) view.findViewById(R.id.chckupdatelayout);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.feedbackLayout);
        chngLngLayout = (RelativeLayout) view.findViewById(R.id.chngLngLayout);
        logoutLayout = (RelativeLayout) view.findViewById(R.id.logoutLayout);
        privacyLayout = (RelativeLayout) view.findViewById(R.id.privacyLayout);
        termsLayout = (RelativeLayout) view.findViewById(R.id.termsLayout);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.aboutLayout);
        aboutAppLayout = (RelativeLayout) view.findViewById(R.id.aboutAppLayout);
        pushSwitch = (Switch) view.findViewById(R.id.pushSwitch);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        chngLngLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        aboutAppLayout.setOnClickListener(this);
        _chkupdateLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        userProfDots.setOnClickListener(this);
    }

    public void showRadioButtonDialog() {
        int op = 0;
        // The order matters: index 0 is English and 1 is Arabic, which matches op and the cases
        // below.
        CharSequence livs[] = new CharSequence[]{" English ", "عربي"};
        // A one-element array lets the anonymous listener record the choice, since captured locals
        // must be effectively final.
        String lang[] = new String[]{""};
        // Reads the code saved by setLocale; any value other than "ar", including none saved,
        // preselects English.
        String defaLang = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Locale", "");
        if (defaLang.equals("ar")) {
            op = 1;
        } else {
            op = 0;
        }
        // A copy is needed because op is reassigned above and so cannot be captured.
        int finalOp = op;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.change_lang));
        builder.setIcon(R.drawable.ic_en_ar);
        // A tap only records the code; nothing is applied until OK is pressed.
        builder.setSingleChoiceItems(livs, op, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        lang[0] = "en";
                        break;
                    case 1:
                        lang[0] = "ar";
                        break;
                    default:
                        dialog.dismiss();
                }
            }
        });
        // Acts only on a change away from the current language. When Arabic is current (finalOp
        // 1), only "en" does anything; when English is current (0), only "ar" does. Picking the
        // current language, or not tapping an item, changes nothing and does not restart.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (finalOp != 0) {
                    if (lang[0].equals("en")) {
                        setLocale("en");
                    }
                } else if (finalOp != 1) {
                    if (lang[0].equals("ar")) {
                        setLocale("ar");
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sets the JVM default locale, stores the code for the dialog's next preselection, and pushes
     * the new locale into this fragment's resources before restarting. The preference is written
     * first so it survives the restart.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("Locale", lang).apply();
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        restartActivity();
    }

    private void restartActivity() {
        // finishAffinity closes this activity and those below it in the task, so no open screen
        // keeps the old-language resources; the new BaseDrawerActivity inflates under the updated
        // configuration.
        getActivity().finishAffinity();
        startActivity(new Intent(getActivity(), BaseDrawerActivity.class));
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        if (isFragmentVisible_) {
            Log.i("Tag", "Reload fragment");
        }
    }

    @Override
    public void onClick(View view) {
        // Ids that match no case are ignored.
        switch (view.getId()) {
            case R.id.logoutLayout:
                // Connectivity is checked only after the user confirms; when offline, a toast is
                // shown and the user stays logged in.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setTitle(R.string.logout);
                builder.setMessage(R.string.logout_message);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InternetDetect cd = new InternetDetect(getContext());
                        if (cd.isConnectingToInternet()) {
                            LogoutNow();
                        } else {
                            Toast.makeText(getContext(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
                break;
            case R.id.userProfDots:
                startActivity(new Intent(getActivity(), MyProfileOld.class));
                break;
            case R.id.feedbackLayout:
                // Swaps the drawer's content container for the feedback fragment. The cast
                // requires the host to be a BaseDrawerActivity, and current records which section
                // is now shown.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, new Customer_feedback()).commit();
                ((BaseDrawerActivity) getActivity()).current = R.id.feedbackLayout;
                break;
            case R.id.aboutAppLayout:
                // AboutApp receives a string extra, while the three rows below pass the integers
                // 3, 1 and 2 under the same key for about, terms and privacy.
                startActivity(new Intent(SettingsFrag.this.getActivity(), AboutApp.class).putExtra("target", "about"));
                break;
            case R.id.chngLngLayout:
                showRadioButtonDialog();
                break;
            case R.id.chckupdatelayout:
                CheckforUpdate();
                break;
            case R.id.aboutLayout:
                startActivity(new Intent(SettingsFrag.this.getActivity(), TermsAboutPP.class).putExtra("target", 3));
                break;
            case R.id.termsLayout:
                startActivity(new Intent(SettingsFrag.this.getActivity(), TermsAboutPP.class).putExtra("target", 1));
                break;
            case R.id.privacyLayout:
                startActivity(new Intent(SettingsFrag.this.getActivity(), TermsAboutPP.class).putExtra("target", 2));
                break;
        }
    }

    private void LogoutNow() {
        try {
            // This local dialog is separate from the pd field used by the update check.
            ProgressDialog pd = new ProgressDialog(getActivity());
            String mob, deviceid, tokenid_, url, URL;
            PrefManager prefManager = new PrefManager(getActivity());
            SharedPreferences sp = getContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            mob = sp.getString("mobilenumber", "");
            deviceid = sp.getString("DeviceID", "");
            // The Firebase registration id comes from its own preferences file; any missing value
            // becomes an empty string in the query.
            tokenid_ = getContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE).getString("regId", "");
            // With mob "m1", deviceid "d1" and tokenid_ "t1", this gives
            // "opname=logout&mobnum=m1&deviceid=d1&tokenid=t1", which is appended to the base from
            // Config.getURL.
            url = "opname=logout&mobnum=" + mob + "&deviceid=" + deviceid + "&tokenid=" + tokenid_;
            URL = Config.getURL(getActivity()) + url;
            Log.d("URL IS ", Config.getURL(getActivity()));
            pd.setMessage(getText(R.string.logging_out_now));
            pd.setCancelable(false);
            // The dialog is shown before the request is queued, and each callback dismisses it.
            pd.show();
            StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // On success the logged-in flag in default preferences becomes false, and the
                    // whole "prefs_141" file is emptied; clear drops every key, including the ones
                    // removed one by one.
                    dp.edit().putBoolean("loggedIn", false).apply();
                    editor.remove("mobilenumber");
                    editor.remove("isLaunch");
                    editor.remove("DeviceID");
                    editor.remove("refreshedToken");
                    editor.clear();
                    editor.apply();
                    editor.clear().apply();
                    // Local notification and promo-code tables are emptied as well.
                    new DBHelper(getContext()).deleteAllTableRecords("Notifications");
                    new DBHelper(getContext()).deleteAllTableRecords("promoCodes");
                    // The value stored under ProgramID is used as a key in dp, and that key is
                    // removed; ProgramID itself stays.
                    String progId = dp.getString("ProgramID", "");
                    dp.edit().remove(progId).apply();
                    try {
                        // Resets the first-launch flag so the next start behaves as a first run,
                        // then relaunches and closes this activity. Any failure here is only
                        // logged, and the dialog is still dismissed afterwards.
                        prefManager.setFirstTimeLaunch(true);
                        CommonFunctions.RelaunchApp(getActivity());
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pd.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure nothing is cleared, so the session stays intact.
                    Toast.makeText(getContext(), R.string.serverError, Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            });
            // single attempt, no retries
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley delivers both callbacks on the main thread, so they can touch dialogs and
            // views directly.
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openWhatsApp() {
        String uri;
        try {

            uri = Config.whatsapp;
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.yourfeedback).toString());
            sendIntent.putExtra("jid", uri + "@s.whatsapp.net");
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void CheckforUpdate() {

        // Connectivity is checked on every tap; when offline, only a toast appears and pd is not
        // shown.
        cd = new InternetDetect(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            pd.show();
            // doInBackground runs off the main thread, and onPostExecute runs back on it.
            new GetVersionCode().execute();
        } else {
            Toast.makeText(getActivity(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Yields the version text from the store page, or null on any failure.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                // The URL is the store base, then the package name, then "&hl=it"; the request
                // gives up after 10000 ms.
                Document document = Jsoup.connect(Config.getStoreURL(getActivity()) + getActivity().getPackageName() + "&hl=it")
                        .timeout(10000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Takes the own text of the first matching div, without its children's text.
                    // If nothing matches, first() returns null, and the resulting exception is
                    // caught below.
                    Elements element = document.select("div[itemprop=softwareVersion]");
                    newVersion = element.first().ownText();
                }
            } catch (Exception e) {
                // Any exception, network or parsing, ends with null.
                newVersion = null;
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("URL FOR CHECK IS ", Config.getStoreURL(getActivity()) + getActivity().getPackageName() + "&hl=it");
            Log.d("NEW VERSION ", s + " ");
            // Only a non-null, non-empty result is compared.
            if ((s != null) && (!s.isEmpty())) {
                Log.d("_onlineVersion ", s);
                // Dots are stripped and the digits compared as numbers. For example, installed
                // "2.1.0" gives 210 and store "2.2.0" gives 220; since 210 < 220, the update
                // dialog is shown. An equal or higher installed number shows the up-to-date
                // dialog.
                if (Float.valueOf(currentVersion.replaceAll("\\.", "")) < Float.valueOf(s.replaceAll("\\.", ""))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getText(R.string.updating_label));
                    String packageName = SettingsFrag.this.getActivity().getPackageName();
                    // The progress dialog is dismissed before the result dialog in both branches.
                    pd.dismiss();
                    builder.setIcon(R.drawable.ic_logo_primary);
                    builder.setMessage(getText(R.string.update_available));

                    builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The market scheme opens the store app; if no activity handles
                                // it, the ActivityNotFoundException falls back to the web listing.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    });
                    builder.setNeutralButton(getText(R.string.cancle), new DialogInterface.OnClickListener() {
                        // The handler is empty, because pressing a dialog button already closes
                        // the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    // The installed version is equal or newer, so the user is told the app is up
                    // to date.
                    pd.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getText(R.string.upto_date_label));
                    builder.setIcon(R.drawable.ic_logo_primary);
                    builder.setMessage(getText(R.string.upto_date));

                    builder.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        }
    }
}
