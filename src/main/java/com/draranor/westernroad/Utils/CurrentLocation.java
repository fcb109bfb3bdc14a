/*
 * Reads the last known position once, in the constructor, trying GPS first and the network
 * provider second. Later latitude and longitude calls answer from that one snapshot, so the values
 * never refresh while the object lives. canGetLocation instead checks the providers' current
 * settings, and showSettingsAlert opens the system location settings so the user can turn one on.
 */
package com.draranor.westernroad.Utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.draranor.westernroad.R;

/* The device's last known position (0, 0 when there is none), and a prompt to turn location on. */
public class CurrentLocation {

    private final Context context;
    private final LocationManager manager;
    private Location location;

    public CurrentLocation(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getLastKnownLocation throws SecurityException when location permission is missing;
        // catching it leaves location null, so both getters then answer 0 instead of crashing.
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public boolean canGetLocation() {
        // True when either provider is switched on right now; this is independent of whether the
        // constructor found a position.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /* Asks to open the location settings; the context must be an Activity. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.location_off)
                .setMessage(R.string.turn_location_on)
                .setPositiveButton(R.string.Settings, (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
