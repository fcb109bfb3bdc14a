package com.draranor.westernroad.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/* Hands the device's position to a LocationResult: the last known one at once, else the next fix. */
public class MyLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /* Returns false when no location provider is on, and nothing is handed over then. */
    public boolean getLocation(Context context, LocationResult result) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            return false;
        }
        try {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                result.gotLocation(last);
            } else {
                manager.requestSingleUpdate(provider, result::gotLocation, null);
            }
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
