/*
 * Stand-in for fused location (play-services-location needs the Google Play services app, which this
 * machine lacks): answers from Android's LocationManager, taking the GPS provider first, then the
 * network provider. Callers must hold a location permission, as with the real client.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String provider() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    @SuppressWarnings("MissingPermission")
    public Task<Location> getLastLocation() {
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // The task is already complete when returned, while the fused client's task may finish
        // later.
        return Tasks.forResult(location);
    }

    /**
     * Only the request's interval and update count are used; its priority and fastest interval are
     * ignored, where the fused client weighs both, and the provider is picked once, at this call.
     */
    @SuppressWarnings("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        manager.requestLocationUpdates(provider(), request.interval, 0, new LocationListener() {
            int delivered;

            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
                if (++delivered >= request.numUpdates) {
                    manager.removeUpdates(this);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, looper);
        return Tasks.forResult(null);
    }
}
