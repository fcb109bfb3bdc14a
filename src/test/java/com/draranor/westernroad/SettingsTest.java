/*
 * Drives the settings, profile, contact, update, about, crash-report and spin-wheel screens of a
 * signed-in member through the navigation drawer. The test checks preferences, the fake backend's
 * stored member, started intents, toasts, dialogs and the `promoCodes` table. Most tests go
 * through `settings()`, which signs in and waits for account data before selecting the settings
 * fragment. The wheel tests advance the main looper's clock so that the delayed claim runs. In the
 * offline test a network failure during the claim queues a job, which the test then runs by hand.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Activities.AboutApp;
import com.draranor.westernroad.Activities.CrashReportActivity;
import com.draranor.westernroad.Activities.Customer_feedback;
import com.draranor.westernroad.Activities.MyProfileOld;
import com.draranor.westernroad.Activities.SettingsFrag;
import com.draranor.westernroad.Activities.Splash;
import com.draranor.westernroad.Activities.SpinWheel;
import com.draranor.westernroad.Activities.TermsAboutPP;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.SQLDB.PromoCodesAdapter;
import com.draranor.westernroad.Utils.GeneralDialogFragment;
import com.draranor.westernroad.Utils.NetworkQeueReciever;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class SettingsTest extends AppTestCase {

    private BaseDrawerActivity settings() {
        // Waits for the points balance to reach its expected value, so the account load has
        // finished before the fragment is switched.
        BaseDrawerActivity main = signIn("0500000001", "secret1");
        waitFor(() -> text(main, R.id.pointsBalanceTV).trim().equals("1635"));
        select(main, R.id.nav_appSettings);
        assertEquals(SettingsFrag.class, main.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer).getClass());
        return main;
    }

    /**
     * Runs the drawer item's handler as a tap would, then idles the looper so the fragment
     * transaction is committed before the caller inspects it.
     */
    private static void select(BaseDrawerActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void settingsStoreThePushSwitchChangeTheLanguageAndSignOut() {
        BaseDrawerActivity main = settings();
        ((Switch) main.findViewById(R.id.pushSwitch)).setChecked(false);
        assertFalse(app.getSharedPreferences("prefs_141", 0).getBoolean("PushAllowed", true));

        click(main, R.id.chngLngLayout);
        android.app.AlertDialog choose = (android.app.AlertDialog) latestDialog();
        // Picks list position 1 and confirms with the positive button; the stored `Locale` must
        // become "ar" and the drawer activity is started again in that language.
        choose.getListView().performItemClick(null, 1, 1);
        choose.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(app).getString("Locale", ""));
        BaseDrawerActivity arabic = follow(BaseDrawerActivity.class);
        // The greeting text is reloaded, so the test waits until it appears in the new language.
        waitFor(() -> text(arabic, R.id.name).startsWith("مرحباً"));

        select(arabic, R.id.nav_appSettings);
        // Confirming logout starts `Splash`, clears `loggedIn` and removes the cached `FullName`.
        click(arabic, R.id.logoutLayout);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(Splash.class);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("loggedIn", true));
        assertFalse(app.getSharedPreferences("prefs_141", 0).contains("FullName"));
    }

    @Test
    public void profileDetailsAndPinChangeReachTheBackendAndBadPinsAreRefusedBeforeAnyCall() {
        BaseDrawerActivity main = settings();
        click(main, R.id.userProfDots);
        MyProfileOld profile = follow(MyProfileOld.class);
        // The city is typed with a trailing space: the backend receives "Al Khobar" trimmed, while
        // the local preference keeps "Al Khobar " as typed.
        type(profile, R.id.city_editor, "Al Khobar ");
        ((RadioButton) profile.findViewById(R.id.radioSingle)).setChecked(true);
        click(profile, R.id.update_btn);
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Al Khobar", backend.store.find("0500000001").City);
        assertEquals("Single", backend.store.find("0500000001").MaritalStatus);
        assertEquals("Al Khobar ", app.getSharedPreferences("prefs_141", 0).getString("City", ""));
        assertTrue(profile.findViewById(R.id.city_editor).isEnabled());

        profile.togglePIN(null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.editPIN).getVisibility());
        // Both "0123" and "123" get the same refusal toast; the next assertion shows that neither
        // one sent a `changepin` request.
        for (String bad : new String[]{"0123", "123"}) {
            profile.updatePIN(null);
            type(latestDialog().getWindow().getDecorView(), R.id.pin_input, bad);
            latestDialog().findViewById(R.id.verifybtn).performClick();
            assertEquals("Enter the 4 digits", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(backend.store.log().toString().contains("changepin"));
        profile.updatePIN(null);
        type(latestDialog().getWindow().getDecorView(), R.id.pin_input, "5678");
        latestDialog().findViewById(R.id.verifybtn).performClick();
        // Succeeds only once the backend holds the new PIN and the profile screen displays it; the
        // local `VerifyPin` preference is updated too.
        waitFor(() -> "5678".equals(backend.store.find("0500000001").CardPIN) && text(profile, R.id.cardPIN).equals("5678"));
        assertEquals("5678", app.getSharedPreferences("prefs_141", 0).getString("VerifyPin", ""));
    }

    @Test
    public void contactUsStartsTheOutsideAppsAndMailsTheMessageWithTheMembersDetails() {
        BaseDrawerActivity main = settings();
        click(main, R.id.feedbackLayout);
        assertEquals(Customer_feedback.class, main.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer).getClass());
        click(main, R.id.insta_img);
        // The social icons start view intents whose data must match these deep links exactly.
        assertEquals("http://instagram.com/_u/westernroad", shadowOf(app).getNextStartedActivity().getDataString());
        click(main, R.id.twitter_img);
        assertEquals("twitter://user?screen_name=westernroad", shadowOf(app).getNextStartedActivity().getDataString());

        Intent whatsapp = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
        // Registering a launcher activity for that package makes the package manager report the
        // app as installed. The click then starts a chat intent whose `jid` extra names the
        // contact.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Main"),
                new IntentFilter(whatsapp.getAction()) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        click(main, R.id.wa_img);
        assertEquals("966500000123@s.whatsapp.net", shadowOf(app).getNextStartedActivity().getStringExtra("jid"));

        click(main, R.id.sendEmailBtn);
        // An empty message is refused with a toast before any email intent is built.
        assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
        type(main, R.id.messageET, "Loved the new menu");
        click(main, R.id.sendEmailBtn);
        // The email is wrapped in a chooser, so the real intent is read from `EXTRA_INTENT`. Its
        // body carries the member's card line and ends with the typed message.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("care@westernroad.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("***CardNum  : 7100123456781234***"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("Loved the new menu"));
        // After the contact screen, the drawer can still bring back the settings fragment.
        select(main, R.id.nav_appSettings);
        assertEquals(SettingsFrag.class, main.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer).getClass());
    }

    @Test
    public void checkForUpdateReadsTheStorePageAndOffersTheStoreOnlyForANewerVersion() {
        BaseDrawerActivity main = settings();
        click(main, R.id.chckupdatelayout);
        // With the catalog's latest version equal to the installed one, the check reports no
        // update.
        assertEquals("You have the latest version", dialogMessage());
        latestDialog().dismiss();

        // Raising the catalog version to 1.6.59, one patch above the 1.6.58 shown on the about
        // screen, makes the check offer the store page.
        backend.store.catalog.getAsJsonObject("LatestAppVersion").addProperty("com.draranor.westernroad", "1.6.59");
        click(main, R.id.chckupdatelayout);
        assertEquals("Update available", dialogMessage());
        ((android.app.AlertDialog) latestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.draranor.westernroad", shadowOf(app).getNextStartedActivity().getDataString());

        // Offline, the check stops with a connectivity toast.
        setOnline(false);
        click(main, R.id.chckupdatelayout);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutTheAppShowsTheVersionAndThePagesOpenInTheWebView() {
        BaseDrawerActivity main = settings();
        click(main, R.id.aboutAppLayout);
        assertTrue(text(follow(AboutApp.class), R.id.versionTV).contains("1.6.58"));
        // `rows` and `pages` are parallel arrays: clicking `rows[i]` must load a web page ending
        // in `/files/` plus `pages[i]`.
        int[] rows = {R.id.aboutLayout, R.id.termsLayout, R.id.privacyLayout};
        String[] pages = {"about.html", "terms.html", "privacy.html"};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            TermsAboutPP page = follow(TermsAboutPP.class);
            assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/files/" + pages[i]));
        }
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashReportWhichMailsIt() {
        signIn("0500000001", "secret1");
        // Calls the process-wide default handler directly with a synthetic exception. The app's
        // handler must start `CrashReportActivity` with the stack trace and the signed-in member's
        // details as extras.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = nextStarted(CrashReportActivity.class);
        assertTrue(crash.getStringExtra("stackTrace").contains("IllegalStateException: boom"));
        assertTrue(crash.getStringExtra("userdetial").contains("Sara Ahmed"));
        // The report screen is built from that same intent; its button must start an email
        // carrying the crash message.
        CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, crash).setup().get();
        click(report, R.id.btnReport);
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("crash-reports@support.example", email.getData().getSchemeSpecificPart());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
    }

    private SpinWheel spin(String user, String password) {
        BaseDrawerActivity main = signIn(user, password);
        select(main, R.id.nav_spinWheel);
        SpinWheel wheel = follow(SpinWheel.class);
        // The wheel is tapped only after its layout becomes visible, which happens once the
        // wheel's data has loaded.
        waitFor(() -> wheel.findViewById(R.id.speenwheelLayout).getVisibility() == View.VISIBLE);
        click(wheel, R.id.spincenterTV);
        // Advances the main looper's clock by eleven seconds so delayed work started by the spin,
        // including the prize claim, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return wheel;
    }

    @Test
    public void theWheelClaimsTheDrawnPrizeOnceAndShowsItOnTheNextVisit() {
        SpinWheel wheel = spin("0500000001", "secret1");
        // The claim must reach the backend and post a local notification; the notification title
        // must equal the `wonTitle` preference.
        waitFor(() -> backend.store.find("0500000001").WonPrize != null && !notifications().isEmpty());
        String prize = app.getSharedPreferences("prefs_141", 0).getString("wonTitle", "");
        assertEquals(prize, notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(View.VISIBLE, wheel.findViewById(R.id.alreadywonTVLayout).getVisibility());

        // A fresh wheel screen must show the "already played" state, and its prize text must begin
        // with the won title followed by a newline.
        SpinWheel again = Robolectric.buildActivity(SpinWheel.class).setup().get();
        waitFor(() -> again.findViewById(R.id.alreadywonTVLayout).getVisibility() == View.VISIBLE);
        assertEquals("You have already played", text(again, R.id.alreadyWonTV));
        assertTrue(text(again, R.id.alreadyWonItemTV).startsWith(prize + "\n"));
    }

    @Test
    public void redeemingACouponInTheWheelMarksItUsed() {
        ContentValues coupon = new ContentValues();
        coupon.put("title", "Free meal");
        coupon.put("image", backend.baseURL() + "files/prize_dessert.png");
        // The coupon row is inserted straight into `promoCodes`; `insert` returns the new row id
        // as a long, which is cast to int to address the row later.
        int id = (int) new DBHelper(app).getWritableDatabase().insert("promoCodes", null, coupon);
        SpinWheel wheel = Robolectric.buildActivity(SpinWheel.class).setup().get();
        GeneralDialogFragment dialog = GeneralDialogFragment.newInstance(id, "coupon", "Free meal", "Free meal", "Any dessert", "now",
                "Valid", "Available", "-", "", coupon.getAsString("image"), false, new RelativeLayout(wheel), new ImageView(wheel));
        // The dialog uses the platform fragment manager; idling lets it create its view before
        // `getView()` is used.
        dialog.show(wheel.getFragmentManager(), "coupon");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.redeemNowBtn).performClick();
        // Redeeming must set `used` to "1" and fill `usedOn`.
        assertEquals("1", coupon(id, "used"));
        assertFalse(coupon(id, "usedOn").isEmpty());
    }

    /* A column of the coupon with that id, as text. */
    private String coupon(int id, String column) {
        // Returns null when no row has that id; try-with-resources closes the cursor on every
        // path.
        try (Cursor row = new DBHelper(app).getReadableDatabase().query("promoCodes", new String[]{column}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Test
    public void aCouponCardClaimsItsRewardAndEachCouponDialogGreysItsOwnRow() {
        ContentValues reward = new ContentValues();
        reward.put("title", "Bonus points");
        reward.put("timeAgo", String.valueOf(System.currentTimeMillis()));
        // This row's `url` points at the claim endpoint, so tapping its card claims prize G1 for
        // the member.
        reward.put("url", backend.baseURL() + "api/?opname=claimprize&prize=G1&cardno=7100123456781234");
        int id = (int) new DBHelper(app).getWritableDatabase().insert("promoCodes", null, reward);
        SpinWheel wheel = Robolectric.buildActivity(SpinWheel.class).setup().get();
        RecyclerView codes = new RecyclerView(wheel);
        codes.setLayoutManager(new LinearLayoutManager(wheel));
        // The adapter lists the `promoCodes` rows, so row 0 is the reward inserted above.
        codes.setAdapter(new PromoCodesAdapter(wheel, null));
        row(codes, 0).findViewById(R.id.notification_card).performClick();
        waitFor(() -> "G1".equals(backend.store.find("0500000001").WonPrize) && !coupon(id, "usedOn").isEmpty());

        RelativeLayout first = new RelativeLayout(wheel), second = new RelativeLayout(wheel);
        GeneralDialogFragment firstDialog = GeneralDialogFragment.newInstance(id, "coupon", "Meal", "Meal", "", "now", "Valid", "Available", "-",
                "", "img", false, first, new ImageView(wheel));
        // A second dialog, for id 999 with no matching row and its own layout, is shown first
        // under another tag.
        GeneralDialogFragment.newInstance(999, "coupon", "Meal", "Meal", "", "now", "Valid", "Available", "-",
                reward.getAsString("url"), "img", false, second, new ImageView(wheel)).show(wheel.getFragmentManager(), "absent");
        shadowOf(Looper.getMainLooper()).idle();
        firstDialog.show(wheel.getFragmentManager(), "coupon");
        shadowOf(Looper.getMainLooper()).idle();
        firstDialog.getView().findViewById(R.id.redeemNowBtn).performClick();
        // Redeeming the first dialog must grey only the layout it was given; the other dialog's
        // layout must keep no background.
        assertEquals(ContextCompat.getColor(app, R.color.grey), ((ColorDrawable) first.getBackground()).getColor());
        assertNull(second.getBackground());
    }

    @Test
    public void offlineTheClaimIsQueuedAsAJobThatClaimsWhenTheNetworkReturns() {
        BaseDrawerActivity main = signIn("0500000002", "secret2");
        select(main, R.id.nav_spinWheel);
        SpinWheel wheel = follow(SpinWheel.class);
        waitFor(() -> wheel.findViewById(R.id.speenwheelLayout).getVisibility() == View.VISIBLE);
        click(wheel, R.id.spincenterTV);
        // Going offline after the tap but before the eleven seconds elapse makes the claim fail.
        // Exactly one job must then be pending and the backend must hold no prize.
        setOnline(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertNull(backend.store.find("0500000002").WonPrize);

        setOnline(true);
        NetworkQeueReciever job = Robolectric.setupService(NetworkQeueReciever.class);
        // Runs the pending job by hand, building its parameters from that job's id and extras as
        // the scheduler would; once online, the job must claim the prize and post a notification.
        job.onStartJob(new JobParameters(null, null, jobs.get(0).getId(), jobs.get(0).getExtras(), null, null, 0,
                false, false, false, null, null, null));
        waitFor(() -> backend.store.find("0500000002").WonPrize != null && !notifications().isEmpty());
        // The job's extras carry the prize title used for that notification.
        assertNotNull(jobs.get(0).getExtras().getString("title"));
    }
}
