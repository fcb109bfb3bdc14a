/* Stand-in for org.ankit.gpslibrary (no registry serves it): the device's last known position, 0 when there is none. */
package org.ankit.gpslibrary;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MyTracker {

    private Location location;

    @SuppressWarnings("MissingPermission")
    public MyTracker(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
