/*
 * Test helpers that fetch the GoogleMap from a MapView or SupportMapFragment and read its markers
 * list and circle count through package-level fields.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

/* Reads what a map stand-in holds, for the tests. */
public class MapContents {
    public static GoogleMap of(MapView view) {
        // Holds the map only if the callback runs before getMapAsync returns; otherwise the result
        // is null.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    public static GoogleMap of(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    public static List<Marker> markers(GoogleMap map) {
        return map.markers;
    }

    public static int circles(GoogleMap map) {
        return map.circles.size();
    }
}
