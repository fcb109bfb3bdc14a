/*
 * Drives sign-up, PIN verification, password reminder, login-reply handling and sign-out end to
 * end against the backend that AppTestCase starts. Each test checks both the screens and the
 * backend's stored members and request log. Helpers fill and submit the sign-up form and read that
 * log to learn which operations ran and which PIN was sent.
 */
package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.draranor.westernroad.Activities.ForgetPassword_activity;
import com.draranor.westernroad.Activities.SignIn;
import com.draranor.westernroad.Activities.SignUp;
import com.draranor.westernroad.Activities.VerifyAccount_Activity;
import com.draranor.westernroad.Utils.StoreSharedPrefs;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

public class AccountTest extends AppTestCase {

    /**
     * Each call builds a fresh SignUp activity, so calls never share form state; the email is
     * fixed and only the name, mobile, password and tick box vary.
     */
    private SignUp fillSignUp(String name, String mobile, String password, boolean agree) {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        type(signUp, R.id.fnameLname, name);
        type(signUp, R.id.input_email, "noor@mail.example");
        type(signUp, R.id.input_mobile, mobile);
        type(signUp, R.id.input_password, password);
        ((CheckBox) signUp.findViewById(R.id.termsagreeCB)).setChecked(agree);
        click(signUp, R.id.register);
        return signUp;
    }

    private boolean called(String op) {
        // Matches against the whole log joined into one string, so the operation counts if it
        // appears in any entry.
        return backend.store.log().toString().contains("opname=" + op);
    }

    /* The PIN that the stand-in "texted" last, from its log. */
    private String lastPin() {
        List<String> log = backend.store.log();
        // Searches from the newest entry back, so after a resend the latest PIN wins; the PIN is
        // the last four characters of that entry.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).contains("verification PIN is ")) {
                return log.get(i).substring(log.get(i).length() - 4);
            }
        }
        throw new AssertionError("no PIN sent");
    }

    @Test
    public void signUpLeadsToVerificationAndRefusesBadFieldsAndKnownNumbers() {
        // Each of these first three submissions differs from the later accepted one in a single
        // field: the name, the password, or the unticked terms box.
        fillSignUp("Noor", "0511111111", "secret9", true);
        fillSignUp("Noor Hadi", "0511111111", "abc", true);
        SignUp unticked = fillSignUp("Noor Hadi", "0511111111", "secret9", false);
        assertFalse(called("registration"));
        assertEquals(null, shadowOf(unticked).getNextStartedActivity());

        fillSignUp("Noor Hadi", "0511111111", "secret9", true);
        nextStarted(VerifyAccount_Activity.class);
        // Registration alone must leave the number unverified; only the verification screen sets
        // MobileVerified.
        assertFalse(backend.store.find("0511111111").MobileVerified);
        assertTrue(backend.store.log().toString().contains("POST /api/ {opname=registration"));

        fillSignUp("Sara Ahmed", "0500000001", "secret9", true);
        // 0500000001 already exists in the backend data (BrandsTest signs in with it), so
        // registration is refused with a dialog.
        assertEquals("This mobile number or email is already registered", dialogMessage());
    }

    @Test
    public void verificationSendsAPinAndOnlyTheRightPinSignsIn() {
        fillSignUp("Noor Hadi", "0511111111", "secret9", true);
        VerifyAccount_Activity verify = follow(VerifyAccount_Activity.class);
        // The verification screen sends a PIN by itself when it opens; waiting for that call
        // ensures lastPin finds one.
        waitFor(() -> called("resendpinverification"));
        String pin = lastPin();
        waitFor(() -> !text(verify, R.id.countdownTV).isEmpty());
        assertEquals("A PIN was sent to 0511111111", ShadowToast.getTextOfLatestToast());

        // Picks a code certain to be wrong: 1234, or 4321 when the real PIN happens to be 1234.
        type(verify, R.id.verification_code_ET, pin.equals("1234") ? "4321" : "1234");
        assertEquals("Wrong PIN, please check the SMS and try again", dialogMessage());
        // A wrong PIN must leave the screen open for another try.
        assertFalse(verify.isFinishing());

        type(verify, R.id.verification_code_ET, pin);
        // Typing the correct PIN, with no button press, is enough to move on to the main screen.
        follow(BaseDrawerActivity.class);
        assertTrue(backend.store.find("0511111111").MobileVerified);
    }

    @Test
    public void aFailedFirstSendOffersTheResendLinkAtOnce() throws Exception {
        // Sets the number the verification screen reads on start, then points backend_url at a
        // port that was bound and released, so the first PIN request cannot connect.
        app.getSharedPreferences("prefs_141", 0).edit().putString("tmobilenumber", "0500000003").commit();
        int closed;
        // Port 0 lets the system pick a free port; closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backend_url", "http://localhost:" + closed + "/").commit();
        VerifyAccount_Activity verify = Robolectric.buildActivity(VerifyAccount_Activity.class).setup().get();
        // After a failed first send, the resend link must become visible and enabled without
        // waiting.
        waitFor(() -> verify.findViewById(R.id.tvresend).getVisibility() == View.VISIBLE);
        assertTrue(verify.findViewById(R.id.tvresend).isEnabled());
    }

    @Test
    public void aRefusedLoginReplyIsStoredAsNothingAndSaysWhy() {
        // A reply whose Response is Failed stores nothing and returns 0; the toast joins "Failed!
        // " with the reply's Value text.
        assertEquals(0, StoreSharedPrefs.StoreLoginInfo(app, "{\"Response\":\"Failed\",\"Value\":\"Wrong password\"}", "119", false));
        assertEquals("Failed! Wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordAnswersKnownNumbersAndRefusesUnknownOnes() {
        ForgetPassword_activity forgot = Robolectric.buildActivity(ForgetPassword_activity.class).setup().get();
        type(forgot, R.id.mobnum, "0500000002");
        click(forgot, R.id.resend_pin);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A new password was sent to 0500000002. Follow instructions on message!", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.mobnum, "0599999999");
        click(forgot, R.id.resend_pin);
        // An unknown number gets a toast rather than a dialog, so the test waits on the toast text
        // itself.
        waitFor(() -> "This mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewMemberCanSignOutAndSignInAgain() {
        fillSignUp("Noor Hadi", "0511111111", "secret9", true);
        VerifyAccount_Activity verify = follow(VerifyAccount_Activity.class);
        waitFor(() -> called("resendpinverification"));
        type(verify, R.id.verification_code_ET, lastPin());
        BaseDrawerActivity main = follow(BaseDrawerActivity.class);

        NavigationView drawer = main.findViewById(R.id.nav_view);
        MenuItem logout = drawer.getMenu().findItem(R.id.nav_logout);
        // Logout first asks for confirmation; pressing its positive button and idling the looper
        // lets sign-out finish and start SignIn.
        main.onNavigationItemSelected(logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        follow(SignIn.class);

        // Signing in with the password given at sign-up shows that registration stored it; the
        // greeting is built from the registered full name.
        BaseDrawerActivity again = signIn("0511111111", "secret9");
        waitFor(() -> text(again, R.id.name).equals("Hi Noor Hadi"));
    }
}
