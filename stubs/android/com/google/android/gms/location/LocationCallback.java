/* Stand-in for fused location (play-services-location needs the Google Play services app, which this machine lacks). */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
