/*
 * Hosts the main screen: a navigation drawer opening from the end edge swaps fragments into
 * content_base_drawer, starts other activities, and handles logout and exit. onCreate first reads
 * notification extras to open the transactions list, start a survey, show a promo or popup dialog,
 * or fall back to the Dashboard, then wires the drawer header (unread badge, name, locale switch,
 * profile shortcut). The int field current records which menu id's fragment is shown; onCreate,
 * onNavigationItemSelected and onBackPressed share it and skip a replacement when the chosen id is
 * already current. Logout clears stored preferences and notification data only after the server's
 * logout request succeeds. ShowBackButton swaps the drawer toggle for an up arrow, and while it is
 * on, onBackPressed returns to the Dashboard.
 */
package com.draranor.westernroad;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.draranor.westernroad.Activities.BrandsPromotions;
import com.draranor.westernroad.Activities.SettingsFrag;
import com.draranor.westernroad.Activities.SignIn;
import com.draranor.westernroad.Activities.SpinWheel;
import com.draranor.westernroad.Activities.Survey;
import com.draranor.westernroad.Fragments.Dashboard;
import com.draranor.westernroad.Fragments.Feedback;
import com.draranor.westernroad.Fragments.MyActivity;
import com.draranor.westernroad.Fragments.MyCard;
import com.draranor.westernroad.Fragments.MyProfile;
import com.draranor.westernroad.Fragments.OurBrands;
import com.draranor.westernroad.Fragments.Reservations;
import com.draranor.westernroad.Ordering.OrderingBNavigationActivity;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.SQLDB.NotifciationsActivity;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.GeneralDialogFragment;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.Utils.PrefManager;
import com.draranor.westernroad.app.AppController;

import java.util.Locale;

public class BaseDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GeneralDialogFragment.OnDialogFragmentClickListener {
    /**
     * Views in the drawer header, looked up in onCreate after the header view is fetched;
     * UpdateBasedrawerText refreshes them each time the drawer opens.
     */
    TextView nav_user, nav_cardtype, nav_noti_count;
    ImageView nav_imageView, nav_settings, nav_notifications;
    /**
     * sp is the prefs_141 file holding profile and login values; dp is the default preferences
     * file, read for ProgramID and Locale.
     */
    SharedPreferences sp, dp;
    private PrefManager prefManager;
    /**
     * Created once in onCreate and reused by LogOutNow as its non-cancelable progress indicator.
     */
    ProgressDialog pd;
    /**
     * Menu item id of the fragment currently in content_base_drawer; 0 until the first selection,
     * and left unchanged by items that start another activity.
     */
    public int current;
    InternetDetect cd;
    FragmentTransaction _fragmentTransaction;
    /**
     * Set only when a Transaction notification opened the activity list, so the default Dashboard
     * load after the extras handling is skipped.
     */
    Boolean transActivityShow = false;
    /**
     * Static, so each instance's onCreate overwrites it; it points at the drawer of the most
     * recently created instance.
     */
    public static DrawerLayout drawer;
    Toolbar toolbar;
    NavigationView navigationView;
    /**
     * Keeps ShowBackButton(true) from registering the toolbar navigation listener more than once;
     * cleared when the back button is turned off.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    /**
     * While true, the drawer is locked and onBackPressed returns to the Dashboard instead of
     * closing the drawer or exiting.
     */
    private boolean showBackButton = false;

    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_drawer);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is hidden but still set as the support action bar, which ShowBackButton
        // needs for getSupportActionBar.
        toolbar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);

        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Refreshing on every open keeps the badge, tier and name in step with changes
                // made while the drawer was closed.
                UpdateBasedrawerText();
            }
        };
        drawer.setDrawerListener(toggle);
        // syncState aligns the toggle icon with whether the drawer is currently open.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        //Check incoming values and decide some behavior
        Bundle notificationIntent = this.getIntent().getExtras();
        // With no extras at all, nothing in this block runs and the Dashboard is loaded by the
        // transActivityShow check below.
        if (notificationIntent != null) {
            if (notificationIntent.containsKey("targetActivity")) {

                String targetActivity = notificationIntent.getString("targetActivity");

                // Opens the activity list with transactiontype all; current stays 0, so choosing
                // Dashboard from the menu later still replaces it.
                if (targetActivity.equalsIgnoreCase("Transaction") || targetActivity.equalsIgnoreCase("Transactions")) {
                    MyActivity activityFrag = new MyActivity();
                    Bundle b = new Bundle();
                    b.putString("transactiontype", "all");
                    activityFrag.setArguments(b);

                    _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                            replace(R.id.content_base_drawer, activityFrag);

                    _fragmentTransaction.commit();
                    transActivityShow = true;

                } else if (targetActivity.equalsIgnoreCase("Survey") || targetActivity.equalsIgnoreCase("Surveys")) {

                    // Both transactionID and questions must be present; topString is optional and
                    // is passed on as null when absent. SINGLE_TOP reuses a Survey already at the
                    // top of the task.
                    if (notificationIntent.containsKey("transactionID") && notificationIntent.containsKey("questions")) {
                        String questions = notificationIntent.getString("questions");
                        String tID = notificationIntent.getString("transactionID");
                        String topstr = notificationIntent.getString("topString");

                        Log.e("TID in BD -> ", String.valueOf(tID));

                        Intent surveyIntent = new Intent(BaseDrawerActivity.this, Survey.class);
                        surveyIntent.putExtra("topString", topstr);
                        surveyIntent.putExtra("Transaction_ID", tID);
                        surveyIntent.putExtra("Questions", questions);
                        surveyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(surveyIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getText(R.string.parametersMissing), Toast.LENGTH_SHORT).show();
                    }
                } else if (targetActivity.equalsIgnoreCase("Promotion") || targetActivity.equalsIgnoreCase("Promotions") || targetActivity.equalsIgnoreCase("Promo")) {

                    // Only promoURL is required; title and body may be null. The Dashboard is
                    // still loaded underneath because transActivityShow stays false.
                    if (notificationIntent.containsKey("promoURL")) {
                        String promoURL = notificationIntent.getString("promoURL");
                        Log.e("LoadPromo -> ", String.valueOf(promoURL));
                        String imgTitle = notificationIntent.getString("title");
                        String imgBody = notificationIntent.getString("body");
                        GeneralDialogFragment imgDialog = GeneralDialogFragment.newInstance("Promo", imgTitle, imgBody, promoURL);
                        imgDialog.show(getFragmentManager(), "dialog");
                        // Not cancelable, so back presses and taps outside the dialog do not
                        // dismiss it.
                        imgDialog.setCancelable(false);
                    } else {
                        Toast.makeText(getApplicationContext(), getText(R.string.parametersMissing), Toast.LENGTH_SHORT).show();
                    }
                } else if (targetActivity.equalsIgnoreCase("popup") || targetActivity.equalsIgnoreCase("popups") || targetActivity.equalsIgnoreCase("appUpdate") || targetActivity.equalsIgnoreCase("appUpdates")) {
                    String title = notificationIntent.getString("title");
                    String body = notificationIntent.getString("body");
                    ShowPopUp(targetActivity, title, body);
                } else {
                    // Unknown targets fall back to the Dashboard. performIdentifierAction
                    // dispatches the item to this activity's onNavigationItemSelected while
                    // current is still 0, so the Dashboard branch runs; current is recorded
                    // afterwards.
                    navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
                    current = R.id.nav_OverView;
                    navigationView.getMenu().getItem(0).setChecked(true);
                }
            } else {
                Log.e("getIntent() -> ", "Empty");
                navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
                current = R.id.nav_OverView;
                navigationView.getMenu().getItem(0).setChecked(true);
            }


        } else {
            Log.d("asdf", "Bundle is NULL");
        }

        Log.e("getIntent() -> ", "NULL");
        // Runs after every extras path except Transaction. Where the Dashboard was already loaded
        // above, current already equals nav_OverView, so the listener skips the replacement and
        // only closes the drawer.
        if (!transActivityShow) {
            navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
            current = R.id.nav_OverView;
            navigationView.getMenu().getItem(0).setChecked(true);
        }
        View header = navigationView.getHeaderView(0);
        nav_imageView = header.findViewById(R.id.nav_imageView);
        nav_user = header.findViewById(R.id.nav_user);
        nav_cardtype = header.findViewById(R.id.nav_cardtype);
        nav_settings = header.findViewById(R.id.nav_settings);
        nav_notifications = header.findViewById(R.id.nav_notifications);
        nav_noti_count = header.findViewById(R.id.nav_noti_count);
        nav_notifications.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_bell));
        nav_notifications.setOnClickListener(v -> startActivity(new Intent(this, NotifciationsActivity.class)));

        // Asks DBHelper for the row count under the condition viewed = 0; a positive count shows
        // the badge with that number, anything else hides it. UpdateBasedrawerText repeats this
        // when the drawer opens.
        int unreadCount = new DBHelper(getApplicationContext())
                .numberOfRows("viewed = 0");
        if (unreadCount > 0) {
            nav_noti_count.setVisibility(View.VISIBLE);
            nav_noti_count.setText(String.valueOf(unreadCount));
        } else {
            nav_noti_count.setVisibility(View.GONE);
        }

        /*
        Top Header UI Events
        */
        dp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Log.e("ProgramID in Basedrawer", dp.getString("ProgramID", "") + " ");
        sp = getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        nav_cardtype.setText(getText(R.string.cardNo));
        // Only FullName is shown here; UpdateBasedrawerText later prefers FFName and adds the card
        // tier.
        nav_user.setText(sp.getString("FullName", ""));

        prefManager = new PrefManager(this);
        // Marked false on each creation; LogOutNow sets it back to true after a successful logout.
        prefManager.setFirstTimeLaunch(false);

        cd = new InternetDetect(getApplicationContext());
        //Progress dialog before sending request
        pd = new ProgressDialog(BaseDrawerActivity.this);

        /**
         * Settings Button Event
         */
        nav_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settintApp = new Intent(BaseDrawerActivity.this, SettingsFrag.class);
                startActivity(settintApp);
                drawer.closeDrawer(GravityCompat.END);
            }
        });

        // A view holds one click listener, so this one replaces the listener set just above and
        // the settings icon toggles the language. A stored Locale of ar switches to en; any other
        // value, including none, switches to ar.
        nav_settings.setOnClickListener(v -> {
            drawer.closeDrawer(GravityCompat.END);
            if (PreferenceManager.getDefaultSharedPreferences(BaseDrawerActivity.this).getString("Locale", "").equals("ar")) {
                setLocale("en");
            } else {
                setLocale("ar");
            }
        });

        // Header image shortcut to the profile; current is recorded so a later menu tap on Profile
        // does not reload it.
        nav_imageView.setOnClickListener(v -> {
            MyProfile fragment = new MyProfile();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_base_drawer, fragment);

            current = R.id.nav_Profile;
            _fragmentTransaction.commit();
            drawer.closeDrawer(GravityCompat.END);
        });

    }

    /**
     * Sets the JVM default locale, stores the choice under Locale in the default preferences, and
     * applies it to this activity's resources. Views already inflated keep their old text, so
     * restartActivity rebuilds the screen.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseDrawerActivity.this).edit();
        editor.putString("Locale", lang);
        editor.apply();
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        restartActivity();

    }

    private void restartActivity() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so the new instance starts without the old back stack.
        finishAffinity();
        Intent intent = new Intent(BaseDrawerActivity.this, BaseDrawerActivity.class);
        startActivity(intent);

    }

    public void UpdateBasedrawerText() {

        int unreadCount = new DBHelper(getApplicationContext())
                .numberOfRows("viewed = 0");
        if (unreadCount > 0) {
            nav_noti_count.setVisibility(View.VISIBLE);
            nav_noti_count.setText(String.valueOf(unreadCount));
        } else {
            nav_noti_count.setVisibility(View.GONE);
        }

        if (nav_cardtype != null && nav_user != null) {
            //If Name Exist
            if (sp.contains("cardtier") && sp.getString("cardtier", "") != null) {
                String tier = sp.getString("cardtier", "");
                nav_cardtype.setText(tier + " " + getText(R.string.member));
            }
            // FFName wins over FullName when both are stored; if neither exists, the name set in
            // onCreate stays.
            if (sp.contains("FFName")) {
                String userName = sp.getString("FFName", "");
                nav_user.setText(userName);
            } else if (sp.contains("FullName") && sp.getString("FullName", "") != null) {
                String showName = sp.getString("FullName", "");
                nav_user.setText(showName);
            }

        } else {
            Log.e("NULL VALUES", "NULL VALUES");
        }


    }

    /**
     * ImgType is the notification's targetActivity value; only appUpdate or appUpdates add the
     * store button.
     */
    private void ShowPopUp(String ImgType, String title, String Msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseDrawerActivity.this);

        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_logo_primary);
        builder.setMessage(Msg);
        if (ImgType.equalsIgnoreCase("appUpdate") || ImgType.equalsIgnoreCase("appUpdates")) {
            builder.setPositiveButton(getText(R.string.updatebtn_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens this package's page through the store app's URI scheme; if no
                            // app handles it, the ActivityNotFoundException branch opens the same
                            // page in a browser.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    });
            // Empty handlers are enough because AlertDialog dismisses itself after any button
            // click.
            builder.setNeutralButton(getText(R.string.cancle),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        } else {
            builder.setNeutralButton(getText(R.string.close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.base_drawer, menu);
        // Returning false means the inflated menu is not shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment items are guarded by current, so tapping the entry already shown only closes the
     * drawer; each accepted tap replaces the content with a new fragment instance and records its
     * id. Items that start activities or log out are not guarded and leave current unchanged.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        //Dashboard
        if (id == R.id.nav_OverView && current != R.id.nav_OverView) {

            Dashboard fragment = new Dashboard();

            _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_base_drawer, fragment);

            current = R.id.nav_OverView;
            _fragmentTransaction.commit();

        } else if (id == R.id.nav_Profile && current != R.id.nav_Profile) {
            MyProfile fragment = new MyProfile();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_base_drawer, fragment);

            current = R.id.nav_Profile;
            _fragmentTransaction.commit();
        }
        else if (id == R.id.nav_myCard && current != R.id.nav_myCard) {
            MyCard fragment = new MyCard();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_base_drawer, fragment);

            current = R.id.nav_myCard;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_OurBrands && current != R.id.nav_OurBrands) {
            OurBrands fragment = new OurBrands();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_base_drawer, fragment);

            current = R.id.nav_OurBrands;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_BrandPromotions && current != R.id.nav_BrandPromotions) {
            BrandsPromotions fragment = new BrandsPromotions();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_base_drawer, fragment);

            current = R.id.nav_BrandPromotions;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_feedback && current != R.id.nav_feedback) {
            Feedback fragment = new Feedback();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_base_drawer, fragment);

            current = R.id.nav_feedback;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_reservations && current != R.id.nav_reservations) {
            Reservations fragment = new Reservations();
            _fragmentTransaction = getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_base_drawer, fragment);

            current = R.id.nav_reservations;
            _fragmentTransaction.commit();
        } else if (id == R.id.nav_appSettings && current != R.id.nav_appSettings) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, new SettingsFrag()).commit();
            current = R.id.nav_appSettings;
        } else if (id == R.id.nav_spinWheel) {
            startActivity(new Intent(this, SpinWheel.class));
        } else if (id == R.id.nav_order) {
            startActivity(new Intent(this, OrderingBNavigationActivity.class));
        } else if (id == R.id.nav_logout) {
            Logout();
        }

        // The drawer is closed for every item; returning true marks the tapped item as selected in
        // the NavigationView.
        drawer.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Asks for confirmation; the server request is sent only when InternetDetect reports a
     * connection, otherwise a toast is shown and nothing is cleared.
     */
    private void Logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseDrawerActivity.this);
        builder.setTitle(R.string.logout);
        builder.setMessage(R.string.logout_message);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (cd.isConnectingToInternet()) {
                            LogOutNow(dp.getString("ProgramID", ""));
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Local logout data is removed only in the success callback, so a failed request leaves the
     * stored session in place.
     */
    private void LogOutNow(final String ProgramID) {
        Log.e("Logout ProgramID & Both", ProgramID);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        String mobNum = prefs.getString("mobilenumber", "");
        String DeviceID = prefs.getString("DeviceID", "");
        // The messaging token is read from the my_firebase_id preferences file under regId.
        String tokenID = getApplicationContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE).getString("regId", "");
        // Config.getURL supplies the base; the parameters are appended as stored, and missing
        // values are sent as empty strings.
        String URL = Config.getURL(this)
                + "opname=logout"
                + "&mobnum=" + mobNum
                + "&deviceid=" + DeviceID
                + "&tokenid=" + tokenID;

        pd.setMessage(getText(R.string.logging_out_now));
        pd.setCancelable(false);
        // The progress dialog is shown only while the activity is not destroyed.
        if (!isDestroyed()) {
            pd.show();
        }
        //Remove Preferences and remove ProgramID Preference and disable login
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {

            editor.remove("mobilenumber");
            editor.remove("isLaunch");
            editor.remove("DeviceID");
            editor.remove("refreshedToken");

            // By the SharedPreferences editor contract, clear is applied before the removals
            // whatever the call order, so the whole prefs_141 file is emptied.
            editor.clear();
            editor.apply();
            // Removes the default-preferences entry whose key is the ProgramID value passed in;
            // the entry named ProgramID itself is left alone.
            dp.edit().remove(ProgramID).apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit().putBoolean("loggedIn", false).apply();
            // Stored notifications and promo codes are deleted so the next sign-in starts with
            // empty tables.
            new DBHelper(BaseDrawerActivity.this).deleteAllTableRecords("Notifications");
            new DBHelper(BaseDrawerActivity.this).deleteAllTableRecords("promoCodes");
            Intent i = new Intent(BaseDrawerActivity.this, SignIn.class);
            prefManager.setFirstTimeLaunch(true);
            // NEW_TASK with CLEAR_TASK drops every activity in the task before SignIn starts, so
            // back cannot return to this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            pd.dismiss();
        }, error -> {
            Toast.makeText(getApplicationContext(), R.string.serverError, Toast.LENGTH_LONG).show();
            pd.dismiss();
        });
        // Zero retries mean a failure goes straight to the error callback without a second
        // attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shown by onBackPressed when the Dashboard is current and the drawer is closed; confirming
     * calls finishAffinity to close the task's activities.
     */
    private void Exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseDrawerActivity.this);
        builder.setTitle(R.string.Exit);
        builder.setMessage(R.string.close);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finishAffinity();

                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Turning it on locks the drawer closed and replaces the drawer icon with the up arrow through
     * the support action bar. Turning it off restores both, removes the listener and clears the
     * registration flag so the next enable registers it again.
     */
    public void ShowBackButton(boolean enable) {
        if (enable) {
            showBackButton = true;
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!mToolBarNavigationListenerIsRegistered) {
                toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onBackPressed already calls ShowBackButton(false) while showBackButton
                        // is true, so the call after it repeats the same reset.
                        onBackPressed();
                        ShowBackButton(false);
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }

        } else {
            showBackButton = false;
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(true);
            toggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * Checks run in order: back-button mode first, then an open drawer, then any non-Dashboard
     * screen, and only on the Dashboard the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (showBackButton) {
            // current is set to the Overview id before the direct onNavigationItemSelected call,
            // so that call skips the Dashboard branch and only closes the drawer; the Dashboard
            // swap comes from performIdentifierAction, which reaches the listener while current
            // still holds the old id.
            navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
            current = R.id.nav_OverView;
            onNavigationItemSelected(navigationView.getMenu().getItem(0));
            ShowBackButton(false);

        } else {
            if (drawer.isDrawerOpen(GravityCompat.END)) {
                drawer.closeDrawer(GravityCompat.END);
            } else if (current != R.id.nav_OverView) {
                navigationView.getMenu().performIdentifierAction(R.id.nav_OverView, 0);
                current = R.id.nav_OverView;
                onNavigationItemSelected(navigationView.getMenu().getItem(0));
            } else {
                Exit();
            }

        }

    }

    @Override
    public void onOkClicked(GeneralDialogFragment dialog) {
        // OK, cancel and close from GeneralDialogFragment each just dismiss the dialog.
        dialog.dismiss();
    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment dialog, String orderID, int amount, Button redeemBtn) {
    }

    @Override
    public void onCancelClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClosedClicked(GeneralDialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Public with a single View parameter, the form an android:onClick layout attribute requires.
     * It looks the drawer up again instead of using the static field and opens or closes the
     * end-side drawer depending on its current state.
     */
    public void ToggleDrawer(View v) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.openDrawer(GravityCompat.END);
        } else {
            drawer.closeDrawer(GravityCompat.END);
        }
    }
}
