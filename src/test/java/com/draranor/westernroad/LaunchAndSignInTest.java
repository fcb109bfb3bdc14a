/*
 * Drives the launch and sign-in screens under Robolectric. The splash screen routes by the stored
 * "loggedIn" flag. The sign-in screen switches its language through the "Locale" preference, and
 * signing in leads to the main screen filled from the backend's member data. Each test starts
 * screens itself and checks which activity they start next.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.draranor.westernroad.Activities.SignIn;
import com.draranor.westernroad.Activities.Splash;
import com.draranor.westernroad.Activities.Welcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchAndSignInTest extends AppTestCase {

    /**
     * Idles the main looper for 1.2 s of virtual time after setup, so any work the splash screen
     * posts with a delay up to that runs and starts the next screen.
     */
    private void launch() {
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    @Test
    public void launchOpensSignInThenTheMainScreenOnceSignedIn() {
        launch();
        nextStarted(SignIn.class);

        // commit, not apply, so the flag is written before the second launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("loggedIn", true).commit();
        launch();
        nextStarted(BaseDrawerActivity.class);
    }

    @Test
    public void signInShowsTheMembersDashboardAndTheLanguageButtonSwitchesItsScreen() {
        ActivityController<SignIn> screen = Robolectric.buildActivity(SignIn.class).setup();
        click(screen.get(), R.id.chnglang);
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(app).getString("Locale", ""));
        assertEquals("تسجيل الدخول", text(screen.get(), R.id.signin));
        // A newly built sign-in screen reads the same stored locale, so the choice outlives the
        // screen that made it.
        assertEquals("تسجيل الدخول", text(Robolectric.buildActivity(SignIn.class).setup().get(), R.id.signin));
        click(screen.get(), R.id.chnglang);
        assertEquals("Sign in", text(screen.get(), R.id.signin));

        BaseDrawerActivity main = signIn("0500000001", "secret1");
        assertTrue(backend.store.log().toString().contains("POST /api/ {opname=loginwithdetails"));
        // The expected cash balance of 163.50 checked below is one tenth of the 1635 points.
        waitFor(() -> text(main, R.id.pointsBalanceTV).trim().equals("1635"));
        assertEquals("Hi Sara Ahmed", text(main, R.id.name));
        assertEquals("163.50", text(main, R.id.SARBalanceTV));
    }

    @Test
    public void aSignedInMemberPassesWelcomeOnce() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("119", true).commit();
        Robolectric.buildActivity(Welcome.class).setup();
        nextStarted(BaseDrawerActivity.class);
        // Nothing else is queued, so Welcome starts the main screen only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusalAndShortIdsAreRefusedBeforeAnyCall() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        type(signIn, R.id.useremail, "050");
        type(signIn, R.id.password, "secret1");
        click(signIn, R.id.signin);
        // The three-digit id is refused in the app before any request, so the log holds no login
        // call.
        assertFalse(backend.store.log().toString().contains("loginwithdetails"));

        type(signIn, R.id.useremail, "0500000001");
        type(signIn, R.id.password, "wrong-one");
        click(signIn, R.id.signin);
        assertEquals("Wrong user id or password", dialogMessage());
    }
}
