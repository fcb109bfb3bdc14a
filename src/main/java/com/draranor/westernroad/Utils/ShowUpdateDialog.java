/*
 * Shows an update prompt that cannot be dismissed, leaving the user the choice to exit or, when a
 * package name is given, to open its store listing. The context must be an Activity, because both
 * buttons and the isDestroyed check cast it, and either button ends every activity of the task
 * affinity.
 */
package com.draranor.westernroad.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.draranor.westernroad.R;

public class ShowUpdateDialog {

    public static void ShowUpdateDialog(Context context, String HeaderMessage, final String PackageName) {

        AlertDialog.Builder alertDialogBuilder;

        alertDialogBuilder = new AlertDialog.Builder(
                context);

        alertDialogBuilder.setTitle(context.getText(R.string.update_available));
        alertDialogBuilder.setMessage(HeaderMessage);
        // Back presses and outside taps cannot close the dialog, so only the buttons end it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton(context.getText(R.string.Exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((Activity) context).finishAffinity();
            }
        });

        // An empty package name leaves Exit as the only button, and a null one throws here.
        if (PackageName.length() > 0) {
            alertDialogBuilder.setPositiveButton(context.getText(R.string.updatebtn_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("market://", "market://details?id=" + PackageName);
                    Log.e("play.google.com", "https://play.google.com/store/apps/details?id=" + PackageName);
                    try {
                        // The market scheme is handled by an installed store app.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName)));

                    } catch (ActivityNotFoundException anfe) {
                        // With no store app installed, the web listing opens instead, and either
                        // way the app then closes.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageName)));
                    }
                    ((Activity) context).finishAffinity();

                }
            });
        }

        // Showing a dialog on a destroyed activity's window would fail, so the dialog is skipped
        // in that case.
        if (!((Activity) context).isDestroyed())
            alertDialogBuilder.show();
    }
}
