/*
 * Shows one place on a Google map. The caller passes the place's name, latitude and longitude as
 * the "Latlng" string array and a title as "Name". onCreate reads the extras, requests the map
 * asynchronously and reads the device position once through CurrentLocation. onMapReady later
 * marks the place, and the device too if a position was read, and AnimateCamera then zooms to the
 * place. latitude and longitude are the only state handed from onCreate to onMapReady.
 */
package com.draranor.westernroad.Activities;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.CurrentLocation;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.Utils.MyLocation;

public class NavigationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    ArrayAdapter<String> malls_adapter;
    String[] latlng;
    TextView tv;
    CurrentLocation gps;

    /**
     * Zero means no position was read, and onMapReady then skips the device marker.
     */
    double longitude = 0;
    double latitude = 0;

    ProgressDialog pd;
    Toolbar toolbar;
    CameraUpdate cu;

    int size = 0;
    InternetDetect cd = new InternetDetect(NavigationActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.navigation_layout);

        tv = (TextView) findViewById(R.id.lable);
        //Toolbar Section...

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationActivity.this.onBackPressed();
            }
        });

        //Toolbar Ends...................

        latlng = getIntent().getStringArrayExtra("Latlng");
        setTitle(getIntent().getStringExtra("Name"));

        // latlng must hold at least the name, latitude and longitude in that order; index 0 is
        // shown as the label.
        System.out.println(":: " + latlng[0] + " ::");
        tv.setText(latlng[0]);


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives through the callback after onCreate has finished, so the location read
        // below is already stored when onMapReady uses it.
        mapFragment.getMapAsync(this);


        gps = new CurrentLocation(NavigationActivity.this);

        // When no location is available, the settings prompt is shown and both coordinates stay 0.
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            gps.showSettingsAlert();
        }

        setTitle(getIntent().getStringExtra("Name"));

    }


    /**
     * Adds a marker for the target place and, when known, for the current position,
     * then animates the camera to the target place.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Double.parseDouble needs plain decimal strings such as "24.71"; any other text throws
        // here.
        double lat = Double.parseDouble(latlng[1]);
        double lng = Double.parseDouble(latlng[2]);
        LatLng pt = new LatLng(lat, lng);
        MarkerOptions options = new MarkerOptions().position(pt).title(latlng[0]);
        Marker m = mMap.addMarker(options);
        builder.include(m.getPosition());

        AnimateCamera();


        //Here Show Current LOCATION on MAP
        // Either coordinate being exactly 0 counts as unknown, so a position on the equator or the
        // prime meridian gets no device marker.
        if (latitude != 0 && longitude != 0) {
            LatLng ptCurrent = new LatLng(latitude, longitude);

            options = new MarkerOptions().position(ptCurrent).title("You are Here!");
            Marker currentMarker = mMap.addMarker(options);
            builder.include(currentMarker.getPosition());
        }


        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(final Location location) {

            }
        };
        MyLocation myLocation = new MyLocation();


        myLocation.getLocation(this, locationResult);
    }

    private void AnimateCamera() {
        double lat = Double.parseDouble(latlng[1]);
        double lng = Double.parseDouble(latlng[2]);
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14);
        mMap.animateCamera(center);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onBackPressed() {
        // finish closes the activity, and the toolbar arrow reaches it through onBackPressed.
        finish();
    }
}
