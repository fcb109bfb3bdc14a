/*
 * Stand-in for Google Maps (play-services-maps needs the Google Play services app, which this machine
 * lacks): hands its map over at once, and draws a plain background with the map's circles and markers
 * where the camera puts them.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        map.onChange = this::invalidate;
    }

    /**
     * This and onResume do nothing here, while the real MapView needs its lifecycle calls
     * forwarded to work.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /**
     * Calls back before returning, whereas the real MapView hands the map over later on the main
     * thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.width = w;
        map.height = h;
    }

    private float[] toScreen(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        double scale = 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
        return new float[]{(float) (getWidth() / 2 + (point.longitude - target.longitude) * scale),
                (float) (getHeight() / 2 - (point.latitude - target.latitude) * scale)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double scale = 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
        // Every circle gets this one colour, ignoring the stroke and fill that the real map draws
        // from its options.
        paint.setColor(Color.argb(60, 200, 0, 0));
        for (Circle circle : map.circles) {
            float[] xy = toScreen(circle.getCenter());
            canvas.drawCircle(xy[0], xy[1], (float) (circle.getRadius() / 111_000 * scale), paint);
        }
        for (Marker marker : map.markers) {
            float[] xy = toScreen(marker.getPosition());
            paint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 0.9f, 0.85f}));
            canvas.drawCircle(xy[0], xy[1], 14, paint);
        }
    }
}
