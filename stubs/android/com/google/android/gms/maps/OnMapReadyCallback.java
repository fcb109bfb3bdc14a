/* Stand-in for Google Maps (play-services-maps needs the Google Play services app, which this machine lacks). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
