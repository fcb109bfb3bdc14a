/* Stand-in for Google Maps (play-services-maps needs the Google Play services app, which this machine lacks). */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mapToolbarEnabled, zoomControlsEnabled;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
