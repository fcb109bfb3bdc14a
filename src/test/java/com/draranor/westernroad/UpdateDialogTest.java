package com.draranor.westernroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.draranor.westernroad.Utils.ShowUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void updateOpensTheStoreListingAndExitEndsTheApp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShowUpdateDialog.ShowUpdateDialog(activity, "A new version is out", "com.draranor.westernroad");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the started intent and the finishing state are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.draranor.westernroad", market.getDataString());
        assertTrue(activity.isFinishing());

        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A fresh activity, because the first one is already finishing.
        ShowUpdateDialog.ShowUpdateDialog(other, "Update", "");
        AlertDialog exitOnly = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, exitOnly.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        exitOnly.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
