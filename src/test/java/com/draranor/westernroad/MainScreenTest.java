/*
 * Exercises the main drawer screen after a sign-in against the test backend. It covers drawer
 * navigation between fragments, the dashboard's balances, tiers and dialogs, profile edits,
 * contact links, logout, language switching, push-notification extras and the location-settings
 * prompt. Helpers at the top open drawer items, read the fragment in the content container, and
 * sign a member in and wait for the dashboard balance. Tests then change backend.store to provoke
 * refusals or new values and refresh. Idling the main looper after an action lets posted UI work
 * finish before the asserts read the screen.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.draranor.westernroad.Activities.BrandsPromotions;
import com.draranor.westernroad.Activities.SignIn;
import com.draranor.westernroad.Activities.Splash;
import com.draranor.westernroad.Activities.Survey;
import com.draranor.westernroad.Fragments.Dashboard;
import com.draranor.westernroad.Fragments.Feedback;
import com.draranor.westernroad.Fragments.MyActivity;
import com.draranor.westernroad.Fragments.MyCard;
import com.draranor.westernroad.Fragments.MyProfile;
import com.draranor.westernroad.Fragments.OurBrands;
import com.draranor.westernroad.Fragments.Reservations;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.GeneralDialogFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestCase {

    /**
     * Runs the menu item's action as a drawer tap would, then idles so the fragment change it
     * posts is done before shown() reads the container.
     */
    private static void select(BaseDrawerActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment now in the content container; tests compare its class to tell which
     * screen the drawer opened.
     */
    private static Fragment shown(BaseDrawerActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_base_drawer);
    }

    /**
     * Waiting for the points balance to read 1635 makes sure the dashboard's member data has
     * arrived, so each test starts from loaded data.
     */
    private BaseDrawerActivity signedInSara() {
        BaseDrawerActivity main = signIn("0500000001", "secret1");
        waitFor(() -> text(main, R.id.pointsBalanceTV).trim().equals("1635"));
        return main;
    }

    /**
     * Opens "prefs_141", the preferences file where the app keeps the signed-in member's details,
     * such as FullName and the bar code entry.
     */
    private SharedPreferences member() {
        return app.getSharedPreferences("prefs_141", 0);
    }

    @Test
    public void drawerOpensEachScreenShowsTheMemberAndBackReturnsToTheDashboard() {
        BaseDrawerActivity main = signedInSara();
        DBHelper db = new DBHelper(app);
        // Two rows in the local notification table are what the drawer header's count must show as
        // "2".
        db.insertNotification("Hi", "First", "", "1", null, null, null, null, null);
        db.insertNotification("Hi", "Second", "", "2", null, null, null, null, null);
        // items and screens are parallel arrays: the drawer item at index i must open the fragment
        // class at the same index. The loop ends on the overview, so the dashboard is shown again.
        int[] items = {R.id.nav_Profile, R.id.nav_myCard, R.id.nav_OurBrands, R.id.nav_BrandPromotions,
                R.id.nav_feedback, R.id.nav_reservations, R.id.nav_OverView};
        Class<?>[] screens = {MyProfile.class, MyCard.class, OurBrands.class, BrandsPromotions.class,
                Feedback.class, Reservations.class, Dashboard.class};
        for (int i = 0; i < items.length; i++) {
            select(main, items[i]);
            assertEquals(screens[i], shown(main).getClass());
        }

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(NavigationView.class.cast(main.findViewById(R.id.nav_view)));
        // Refreshes the header text directly, so the name, card type and count can be read at
        // once.
        main.UpdateBasedrawerText();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Sara Ahmed", text(header, R.id.nav_user));
        assertEquals("Silver Member", text(header, R.id.nav_cardtype));
        assertEquals("2", text(header, R.id.nav_noti_count));

        select(main, R.id.nav_myCard);
        // From My Card, two back presses return to the dashboard; a third press on the dashboard
        // asks for confirmation instead of closing.
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Dashboard.class, shown(main).getClass());
        main.onBackPressed();
        assertTrue(latestDialog().isShowing());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the exit dialog finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dashboardShowsBalancesTierBannersAndTheCardsDialogs() {
        BaseDrawerActivity main = signedInSara();
        assertEquals("Hi Sara Ahmed", text(main, R.id.name));
        assertEquals("163.50", text(main, R.id.SARBalanceTV));
        // A Silver member gets a background only on the second tier label; the first tier label
        // stays without one.
        assertNotNull(main.findViewById(R.id.tier_two_label).getBackground());
        assertEquals(null, main.findViewById(R.id.tier_one_label).getBackground());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.no_slider_layout).getVisibility());

        // The code dialog needs the bar code saved under Config.BarCodeID plus the mobile number,
        // which arrives after sign-in, so the test waits for that key first.
        waitFor(() -> member().contains(Config.BarCodeID + "0500000001"));
        click(main, R.id.showCardCodeTV);
        Dialog code = latestDialog();
        // A BitmapDrawable shows that the QR code was drawn as an image.
        assertTrue(((ImageView) code.findViewById(R.id.qrCodeImg)).getDrawable() instanceof BitmapDrawable);
        code.dismiss();

        click(main, R.id.fitChart);
        assertEquals("Silver", text(latestDialog().findViewById(R.id.mytierTV)));
        assertEquals("2865", text(latestDialog().findViewById(R.id.pointsForNextTierTV)));
        latestDialog().dismiss();

        // Dropping the member's first transaction on the backend lowers the total, so after a
        // manual refresh the balance must fall below 1635.
        backend.store.find("0500000001").Transactions.remove(0);
        Dashboard dashboard = (Dashboard) shown(main);
        ((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout)).setRefreshing(true);
        // The refresh indicator is set as a swipe would set it before onRefresh is called.
        dashboard.onRefresh();
        waitFor(() -> !text(main, R.id.pointsBalanceTV).trim().equals("1635"));
        assertTrue(Integer.parseInt(text(main, R.id.pointsBalanceTV).trim()) < 1635);
    }

    @Test
    public void dashboardRefusalsLeadToTheUpdateDialogOrToSigningOut() {
        BaseDrawerActivity main = signedInSara();
        // A minimum version of 9999 is expected to exceed the app's own, so the refresh is
        // answered with the update dialog.
        backend.store.catalog.addProperty("MinAppVersion", 9999);
        ((Dashboard) shown(main)).onRefresh();
        waitFor(() -> latestDialog() != null && text(latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).equals("Update available"));
        assertEquals("A new version of the app is out. Please update to continue. ", dialogMessage());
        latestDialog().dismiss();

        // Lowering the minimum lets the next refresh pass the version check and reach the member
        // lookup, which now fails because the member was removed.
        backend.store.catalog.addProperty("MinAppVersion", 1600);
        backend.store.remove(backend.store.find("0500000001"));
        ((Dashboard) shown(main)).onRefresh();
        waitFor(() -> dialogMessage().equals("This account is no longer active "));
        ((android.app.AlertDialog) latestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // This refusal uses the framework AlertDialog rather than the androidx one, hence the
        // different cast. Confirming it signs out and returns to the splash screen.
        nextStarted(Splash.class);
        // The default is true, so the assertion passes only if the flag was written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("loggedIn", true));
    }

    @Test
    public void profileUpdateChangesTheMemberAndAnEmptyNameIsRefusedBeforeAnyCall() {
        BaseDrawerActivity main = signedInSara();
        click(main, R.id.showProfileIV);
        assertEquals(MyProfile.class, shown(main).getClass());
        // An empty full name must be refused in the app, so no sendcustomerdetails request reaches
        // the log.
        type(main, R.id.fname_editor, "");
        click(main, R.id.update_btn);
        assertFalse(backend.store.log().toString().contains("sendcustomerdetails"));

        // With a three-word name, the backend's LastName becomes the last two words, while the
        // member preferences keep the whole name.
        type(main, R.id.fname_editor, "Sara Al Harbi");
        ((RadioButton) main.findViewById(R.id.radioMale)).setChecked(true);
        type(main, R.id.password_editor, "newpass1");
        click(main, R.id.update_btn);
        // The toast comes after the server answers, so the test waits for it before checking the
        // stored values.
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sara Al Harbi", member().getString("FullName", ""));
        assertEquals("Al Harbi", backend.store.find("0500000001").LastName);
        assertEquals("M", backend.store.find("0500000001").Gender);
        assertEquals("newpass1", backend.store.find("0500000001").Password);
        assertTrue(backend.store.log().toString().contains("POST /api/ {opname=sendcustomerdetails"));
        // Pressing back from the profile returns to the dashboard rather than leaving the
        // activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Dashboard.class, shown(main).getClass());
    }

    @Test
    public void myCardShowsTheNumberAndOpensTheHistoryWithItsFilter() {
        BaseDrawerActivity main = signedInSara();
        select(main, R.id.nav_myCard);
        // The card number is shown in groups of four digits.
        assertEquals("7100 1234 5678 1234", text(main, R.id.cardNoTV));
        click(main, R.id.earnTransCard);
        // The earn and redeem cards open the same history activity, told apart only by the
        // transactiontype extra.
        assertEquals("earn", nextStarted(com.draranor.westernroad.Activities.MyActivity.class).getStringExtra("transactiontype"));
        click(main, R.id.redTransCard);
        assertEquals("redeem", nextStarted(com.draranor.westernroad.Activities.MyActivity.class).getStringExtra("transactiontype"));
    }

    @Test
    public void feedbackAndReservationsStartTheOutsideApps() {
        BaseDrawerActivity main = signedInSara();
        select(main, R.id.nav_feedback);
        click(main, R.id.insta_img_wr);
        // Each social image starts a view intent whose data is the profile link checked here.
        assertEquals("http://instagram.com/_u/westernroad", shadowOf(app).getNextStartedActivity().getDataString());
        click(main, R.id.snapchat_img_at);
        assertEquals("https://snapchat.com/add/westernroad.at", shadowOf(app).getNextStartedActivity().getDataString());

        select(main, R.id.nav_reservations);
        assertEquals("920000123", text(main, R.id.numtv));
        click(main, R.id.numtv);
        assertEquals("tel:920000123", shadowOf(app).getNextStartedActivity().getDataString());
        click(main, R.id.wa_img);
        Intent whatsapp = shadowOf(app).getNextStartedActivity();
        // The message button targets one app's package directly and passes the number in the "jid"
        // extra.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("966500000123@s.whatsapp.net", whatsapp.getStringExtra("jid"));
        click(main, R.id.email_img);
        // The email button starts a chooser, so the actual mail intent sits in its EXTRA_INTENT.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("care@westernroad.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body includes the member's mobile number between asterisks.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("***Mobile :  0500000001***"));
    }

    @Test
    public void logoutClearsTheMemberAndTheInboxAndReturnsToSignIn() {
        BaseDrawerActivity main = signedInSara();
        new DBHelper(app).insertNotification("Hi", "Body", "", "1", null, null, null, null, null);
        select(main, R.id.nav_logout);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming logout leads to the sign-in screen and calls the logout operation with the
        // member's mobile number.
        follow(SignIn.class);
        assertTrue(backend.store.log().toString().contains("opname=logout, mobnum=0500000001"));
        assertFalse(member().contains("FullName"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("loggedIn", true));
        // Logout also clears the notification inserted above, so numberOfRows(null) must report 0.
        assertEquals(0, new DBHelper(app).numberOfRows(null));
    }

    @Test
    public void languageToggleRestartsTheMainScreenInArabic() {
        BaseDrawerActivity main = signedInSara();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The settings button in the header toggles the language and restarts the main screen, so
        // the old instance finishes.
        header.findViewById(R.id.nav_settings).performClick();
        assertTrue(main.isFinishing());
        BaseDrawerActivity arabic = follow(BaseDrawerActivity.class);
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(app).getString("Locale", ""));
        // After the restart, the menu titles come from the Arabic resources.
        assertEquals("الرئيسية", ((NavigationView) arabic.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_OverView).getTitle().toString());
        // The greeting is localized while the member's name stays as stored.
        waitFor(() -> text(arabic, R.id.name).equals("مرحباً Sara Ahmed"));
    }

    @Test
    public void pushExtrasOpenWhatTheyTarget() {
        signedInSara();
        // Each open() builds a new main screen from a push-style intent; the targetActivity extra
        // chooses what it shows.
        BaseDrawerActivity transactions = open(new Intent().putExtra("targetActivity", "Transaction"));
        assertEquals(MyActivity.class, shown(transactions).getClass());

        // The Survey target forwards questions and transactionID to the survey activity under the
        // keys Questions and Transaction_ID.
        open(new Intent().putExtra("targetActivity", "Survey").putExtra("transactionID", "T1000").putExtra("questions", "Food?_Service?"));
        Intent survey = nextStarted(Survey.class);
        assertEquals("Food?_Service?", survey.getStringExtra("Questions"));
        assertEquals("T1000", survey.getStringExtra("Transaction_ID"));

        BaseDrawerActivity promo = open(new Intent().putExtra("targetActivity", "Promo").putExtra("title", "Offer")
                .putExtra("body", "Half price").putExtra("promoURL", backend.baseURL() + "files/about.html"));
        // The Promo target shows a dialog fragment tagged "dialog" on the framework fragment
        // manager, whose web view loads promoURL.
        GeneralDialogFragment dialog = (GeneralDialogFragment) promo.getFragmentManager().findFragmentByTag("dialog");
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.promoLayout).getVisibility());
        assertEquals(backend.baseURL() + "files/about.html",
                shadowOf((android.webkit.WebView) dialog.getView().findViewById(R.id.promowebview)).getLastLoadedUrl());

        open(new Intent().putExtra("targetActivity", "appUpdate").putExtra("title", "New version").putExtra("body", "Please update"));
        assertEquals("Please update", dialogMessage());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the update dialog opens the store page for the app's package id.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.draranor.westernroad", shadowOf(app).getNextStartedActivity().getDataString());

        open(new Intent().putExtra("targetActivity", "appUpdates").putExtra("title", "New version").putExtra("body", "Please update"));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The "appUpdates" spelling is accepted as well and leads to the same store link.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.draranor.westernroad", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void withLocationOffTheDashboardAsksForItsSettingsOnce() {
        signedInSara();
        // Permissions are granted and both providers are off, so the missing location is the only
        // thing left for the screen to ask about.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Clears what sign-in started, so the count below sees only this screen's starts.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<BaseDrawerActivity> main = Robolectric.buildActivity(BaseDrawerActivity.class).setup();
        // Pausing and resuming runs onResume a second time; the prompt must still appear only
        // once.
        main.pause().resume();
        int asked = 0;
        // Drains every queued start and counts those with the location-settings action.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            asked += Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.getAction()) ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    private BaseDrawerActivity open(Intent extras) {
        // Sets the component on the given intent so its extras reach a BaseDrawerActivity, then
        // idles so work posted during setup runs before returning.
        BaseDrawerActivity main = Robolectric.buildActivity(BaseDrawerActivity.class,
                extras.setClass(app, BaseDrawerActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
