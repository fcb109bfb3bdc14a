/*
 * Stand-in for Google Maps (play-services-maps needs the Google Play services app, which this machine
 * lacks): a map that keeps its markers, circles and camera. Fitting bounds takes the zoom at which they
 * fill the map's view; every camera move ends at once, and then calls the idle listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener idleListener;
    Runnable onChange = () -> { };
    int width = 360, height = 640;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        onChange.run();
        return circle;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            camera = new CameraPosition(update.target, update.zoom);
        } else {
            LatLngBounds b = update.bounds;
            double spanLng = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-6);
            double spanLat = Math.max(b.northeast.latitude - b.southwest.latitude, 1e-6);
            double usable = Math.max(Math.min(width, height) - 2 * update.padding, 1);
            // Latitude and longitude are treated alike on a flat scale of 256·2^zoom pixels per
            // 360 degrees, unlike the real map's Mercator projection.
            double zoom = Math.log(usable * 360 / (256 * Math.max(spanLng, spanLat))) / Math.log(2);
            camera = new CameraPosition(b.getCenter(), (float) Math.min(Math.max(zoom, 2), 21));
        }
        onChange.run();
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    /**
     * Jumps at once like moveCamera, so the idle listener runs before this returns; the real map
     * animates and reports idle later.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
