/*
 * Draws delivery branches and a chosen point on a map, then saves that point as the customer's
 * delivery address for one brand. onCreate reads mode flags and either a branch list or a single
 * branch from the intent extras, stamps each listed branch with an open status through
 * BranchTimeLeft, and asks the MapView for its map. onMapReady draws markers and 20 km zones and,
 * depending on the flags, either shows a stored address read-only or follows the map centre and
 * reverse-geocodes it. useThisAddressFunc weighs that centre against nearby branch statuses and,
 * directly or after a dialog, calls SetNewDeliveryAddress, which writes shared preferences and
 * returns a result to the caller.
 */
package com.draranor.westernroad.Ordering;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draranor.westernroad.Ordering.Objects.BrandsObject;
import com.draranor.westernroad.Ordering.Objects.OrderObject;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.CommonFunctions;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements OnMapReadyCallback so the map handed back by getMapAsync in onCreate arrives in
 * onMapReady, where all drawing happens.
 */
public class OrderingMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    public MapView mapView;
    SharedPreferences sp;
    /**
     * Set to the camera target by the idle listener installed for branch lists; a later
     * setOnCameraIdleListener call in onMapReady replaces that listener, since the map keeps only
     * one.
     */
    public LatLng myLatLng;
    EditText addressNoteET;
    TextView addressTV;
    String brandID;
    /**
     * The map centre at the last camera stop in picking mode; read by useThisAddressFunc and
     * SetNewDeliveryAddress, and compared by reference in the geocoding callback to tell the
     * newest stop from older ones.
     */
    LatLng deliveryToLatLng;
    ImageView myLocationImg;
    /**
     * Filled once in onCreate from JSON; BranchTimeLeft writes each entry's TimeLeft and
     * BranchStatus, which useThisAddressFunc later reads.
     */
    List<BrandsObject.BranchesValue> branchesList = new ArrayList<>();
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_map_activity);

        String TAG = "mObject";

        mapView = findViewById(R.id.mapView);
        addressNoteET = findViewById(R.id.addressNoteET);
        addressTV = findViewById(R.id.addressTV);

        myLocationImg = findViewById(R.id.myLocationImg);
        useThisAddressBtn = findViewById(R.id.useThisAddressBtn);
        // The device location, stored addresses and per-brand address parts read and written below
        // all live in this one preferences file.
        sp = getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // getBoolean yields false for a missing key, so any flag the caller omits leaves
                // its mode off.
                showBranchAddress = bundle.getBoolean("showBranchAddress");
                showDeliveryAddress = bundle.getBoolean("showDeliveryAddress");
                showNewAddress = bundle.getBoolean("showNewAddress");
                isNewAddress = bundle.getBoolean("isNewAddress");
                showBranchesOnly = bundle.getBoolean("showBranchesOnly");
                brandID = bundle.getString("brandID");
                pickupAvailabel = bundle.getBoolean("pickupAvailabel");
                // A branch list takes priority; a single branch is read only when no list was
                // passed.
                if (bundle.containsKey("branchesObj")) {
                    // The anonymous TypeToken subclass keeps the generic element type that erasure
                    // would drop, so Gson builds BranchesValue objects instead of maps.
                    Type type = new TypeToken<List<BrandsObject.BranchesValue>>() {
                    }.getType();
                    String myObject = bundle.getString("branchesObj");
                    List<BrandsObject.BranchesValue> list = new Gson().fromJson(myObject, type);
                    branchesList.addAll(list);

                    // Status is computed once, when the screen opens, and stored on each branch; a
                    // branch that closes while the screen stays open keeps its earlier status.
                    for (BrandsObject.BranchesValue mObject : branchesList) {
                        BranchTimeLeft(mObject);
                    }
                } else if (bundle.containsKey("branchObj")) {
                    String myObject = bundle.getString("branchObj");

                    Log.e(TAG, myObject);
                    Type type = OrderObject.BranchObject.class;
                    branch = new Gson().fromJson(myObject, type);
                }
            } catch (Exception e) {
                // Any failure here leaves the fields read so far in place and still sets up the
                // map below.
                e.printStackTrace();
            }
        }

        // MapView needs its host's lifecycle calls forwarded; passing null restores no saved map
        // state, and onResume starts rendering straight away.
        mapView.onCreate(null);
        mapView.getMapAsync(this);
        mapView.onResume();

    }


    /**
     * Set only from the branchObj extra; when present, onMapReady shows this one branch read-only
     * and turns the button into a close button.
     */
    OrderObject.BranchObject branch;
    boolean showBranchesOnly = false;
    /**
     * Used only when no branch lies within 20 km, to offer pickup from a branch instead of
     * delivery.
     */
    boolean pickupAvailabel = false;
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        List<Marker> markerList = new ArrayList<>();
if (branch != null ){

    final MarkerOptions options = new MarkerOptions().position(new LatLng(Double.parseDouble(branch.branchLat), Double.parseDouble(branch.branchLng))).
            draggable(false).
            icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)).
            title(branch.branchName);
    googleMap.addMarker(options);

    markerList.add(googleMap.addMarker(options));
    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(branch.branchLat), Double.parseDouble(branch.branchLng)), 16));

    googleMap.getUiSettings().setMapToolbarEnabled(true);
    googleMap.getUiSettings().setZoomControlsEnabled(true);

    // For a branch named Main with distance 3.2 the note reads "Main-3.2 " followed by the
    // localized kilometres-away text.
    addressNoteET.setText(branch.branchName+"-"+branch.branchDistance+" "+getText(R.string.KMAway));
    addressTV.setText(branch.branchName+"-");
    addressNoteET.setEnabled(false);
    ImageView img = findViewById(R.id.centerMarker);
    // The centre pin is hidden because the shown point is the branch, not a point the user picks.
    img.setVisibility(View.GONE);

    useThisAddressBtn.setText(getText(R.string.close).toString());
    useThisAddressBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    });
}

        if (branchesList.size() > 0) {
            for (BrandsObject.BranchesValue mObject : branchesList) {

                // Each circle is 20000 metres across in radius, matching the distance test in
                // useThisAddressFunc, so a point inside a drawn circle counts as served by that
                // branch.
                final CircleOptions circleOptions =
                        new CircleOptions().center(new LatLng(Double.parseDouble(mObject.Latitude), Double.parseDouble(mObject.Longitude)))
                                .strokeColor(Color.argb(50, 70, 70, 70))
                                .fillColor(Color.argb(100, 150, 150, 150))
                                .strokeColor(Color.RED)
                                .strokeWidth(5)
                                .radius(20000);
                googleMap.addCircle(circleOptions);

                final MarkerOptions options = new MarkerOptions().position(new LatLng(Double.parseDouble(mObject.Latitude), Double.parseDouble(mObject.Longitude))).
                        draggable(false).
                        icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).
                        title(mObject.BranchTitle);
                googleMap.addMarker(options);

                markerList.add(googleMap.addMarker(options));
                // Each branch moves the camera in turn; the bounds animation below then frames all
                // markers together.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(mObject.Latitude), Double.parseDouble(mObject.Longitude)), 16));

                googleMap.getUiSettings().setMapToolbarEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.setOnCameraIdleListener(() -> myLatLng = googleMap.getCameraPosition().target);
            }
        }

        //Build bounds to fit all markers and pass it to camera movement
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // LatLngBounds.Builder.build needs at least one included position, so this step relies on
        // a branch or branch list having been passed in.
        for (Marker marker : markerList) {
            builder.include(marker.getPosition());
        }
        // The 90 is padding in pixels kept between the outermost markers and the map edge.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 90));


        // The device location is stored as text under lat and lng; when absent, the default "0.0"
        // places the marker at latitude 0, longitude 0.
        double lat = Double.parseDouble(Objects.requireNonNull(sp.getString("lat", "0.0")));
        double lng = Double.parseDouble(Objects.requireNonNull(sp.getString("lng", "0.0")));
        final String Current_loc = getText(R.string.youarehere).toString();

        final LatLng latLng_current = new LatLng(lat, lng);
        final MarkerOptions options_current = new MarkerOptions().position(latLng_current).draggable(false).title(Current_loc);
        googleMap.addMarker(options_current);
        // When showing a branch address the camera stays on the branches instead of jumping to the
        // user.
        if (!showBranchAddress)
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng_current, 16));


        // This runs after the branch code above, so the map toolbar ends up disabled whatever
        // those steps set.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Branch-only mode just displays; no camera listener for picking and no stored address are
        // set up.
        if (showBranchesOnly)return;
        // Picking mode: every camera stop records the centre as the delivery point and starts a
        // reverse-geocode lookup for it.
        if (!showDeliveryAddress)
            googleMap.setOnCameraIdleListener(() -> {
                deliveryToLatLng = new LatLng(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                LatLng target = deliveryToLatLng;
                // The lookup waits on the network, so it runs off the UI thread; only the newest point's answer is shown
                new Thread(() -> {
                    String address = "";
                    try {
                        // At most one result is asked for; an empty result makes get(0) throw,
                        // which the catch below turns into an empty address.
                        Address obj = new Geocoder(this, Locale.getDefault()).getFromLocation(target.latitude, target.longitude, 1).get(0);
                        if (obj.getAddressLine(0) != null)
                            address = obj.getAddressLine(0);
                    } catch (Exception e) {
                        // No address for this point: the last point's address is not kept
                        e.printStackTrace();
                    }
                    // A fresh effectively-final copy is needed because the lambda below cannot
                    // capture the reassigned address variable.
                    String found = address;
                    runOnUiThread(() -> {
                        // The check is by reference, not by value: each camera stop builds a new
                        // LatLng, so even two stops at the same coordinates leave only the latest
                        // lookup able to write.
                        if (target == deliveryToLatLng)
                            addressTV.setText(found);
                    });
                }).start();
            });

        // Display modes: a stored address is shown read-only with its marker, and the button only
        // closes the screen.
        if (showDeliveryAddress || showBranchAddress) {
            if (!showNewAddress) {
                // The key carries the brand, so brandID "7" reads "recentDeliveryAddressFor7"; the
                // "-" default is never parsed because contains is checked first.
                if (sp.contains("recentDeliveryAddressFor" + brandID)) {
                    OrderObject.CustomerAddress address = gson.fromJson(sp.getString("recentDeliveryAddressFor" + brandID, "-"), OrderObject.CustomerAddress.class);
                    // Lat and Log are stored as strings, as written by SetNewDeliveryAddress, and
                    // parsed back here.
                    LatLng cusAddress = new LatLng(Double.parseDouble(address.Lat), Double.parseDouble(address.Log));
                    final MarkerOptions options_cusAddress = new MarkerOptions().position(cusAddress).
                            draggable(false).
                            icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)).
                            title(address.AddressNote);
                    googleMap.addMarker(options_cusAddress);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cusAddress, 15));
                    addressTV.setText(address.Address);
                    addressNoteET.setText(address.AddressNote);
                    addressNoteET.setEnabled(false);
                }
            } else {
                // A new address lives under its own key, written when isNewAddress is set, so it
                // does not overwrite the recent one.
                if (sp.contains("newDeliveryAddressFor" + brandID)) {
                    OrderObject.CustomerAddress address = gson.fromJson(sp.getString("newDeliveryAddressFor" + brandID, "-"), OrderObject.CustomerAddress.class);
                    LatLng cusAddress = new LatLng(Double.parseDouble(address.Lat), Double.parseDouble(address.Log));
                    final MarkerOptions options_cusAddress = new MarkerOptions().position(cusAddress).
                            draggable(false).
                            icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)).
                            title(address.AddressNote);
                    googleMap.addMarker(options_cusAddress);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cusAddress, 15));
                    addressTV.setText(address.Address);
                    addressNoteET.setText(address.AddressNote);
                    addressNoteET.setEnabled(false);
                }
            }
            // The pin marks a pickable centre, which these read-only modes do not have.
            ImageView img = findViewById(R.id.centerMarker);
            img.setVisibility(View.GONE);

            useThisAddressBtn.setText(getText(R.string.close).toString());
            useThisAddressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

    }

    boolean showDeliveryAddress = false;
    boolean showNewAddress = false;
    boolean isNewAddress = false;
    boolean showBranchAddress = false;
    Button useThisAddressBtn;

    /**
     * Takes a View, the signature Android uses for onClick handlers declared in a layout. The
     * flags are built in list order over branches within 20 km: dOpen means some branch is in
     * range, dfar that a closed branch came before any open one, dNearCUp that a closing-soon
     * branch came with no open one before it. For example, closed then closing-soon ends with
     * dNearCUp set and dfar cleared, giving the closing-soon dialog; closed then open clears both
     * and saves at once.
     */
    public void useThisAddressFunc(View view) {
        boolean dOpen = false;
        boolean dNearCUp = false;
        boolean dfar = false;
        // distanceBetween writes the distance in metres to slot 0 and the initial bearing to slot
        // 1; only slot 0 is read.
        float[] regionDistance = new float[2];
        for (BrandsObject.BranchesValue mObject : branchesList) {
            // deliveryToLatLng is set only after a camera stop in picking mode, so this relies on
            // the map having settled at least once.
            Location.distanceBetween(deliveryToLatLng.latitude, deliveryToLatLng.longitude,
                    Double.parseDouble(mObject.Latitude),
                    Double.parseDouble(mObject.Longitude),
                    regionDistance
            );
            Log.e("Branch Value :", mObject.ID);
            System.out.println(new Gson().toJson(mObject));
            // 20000 metres, the same radius as the circles drawn in onMapReady.
            if (regionDistance[0] < 20000) {
                if (mObject.openingHours.today.BranchStatus == 0) {
                    // closed: the area counts as closed only while no other branch in it is open
                    if (!dOpen)
                        dfar = true;
                    dOpen = true;
                } else if (mObject.openingHours.today.BranchStatus == 1) {
                    dOpen = true;
                    dNearCUp = false;
                    dfar = false;
                } else if (mObject.openingHours.today.BranchStatus == 2) {
                    //closing soon, unless another branch in the area is open
                    if (!dOpen || dfar)
                        dNearCUp = true;
                    dOpen = true;
                    dfar = false;
                } else {
                    dOpen = true;
                }

            }
        }

        // A closed branch seen before any open one: the user may save anyway with the positive
        // button or stay on the map with the negative one.
        if (dfar) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        SetNewDeliveryAddress();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            };

            new AlertDialog.Builder(this)
                    .setMessage(getText(R.string.branchesAreclosedinthisarea))
                    .setPositiveButton(getText(R.string.continueAnyway).toString(), dialogClickListener)
                    .setNegativeButton(getText(R.string.selectDifferentAddress), dialogClickListener).show();

        }
        else if (dOpen && !dNearCUp) {
            SetNewDeliveryAddress();
        }

        else if (dOpen && dNearCUp) {
            //Ask first
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        SetNewDeliveryAddress();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            };

            new AlertDialog.Builder(this)
                    .setMessage(getText(R.string.nearestbranchclosingsoon))
                    .setPositiveButton(getText(R.string.continueAnyway).toString(), dialogClickListener)
                    .setNegativeButton(getText(R.string.cancel_label), dialogClickListener).show();

        } else if (!dOpen && pickupAvailabel) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("pickupfrombranch",true);
                        returnIntent.putExtra("addressSet",false);
                        returnIntent.putExtra("cancelled",true);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;
                }
            };

            new AlertDialog.Builder(this)
                    .setMessage(getText(R.string.cannotdelivertothislocation))
                    .setPositiveButton(getText(R.string.selectDifferentAddress).toString(), dialogClickListener)
                    .setNegativeButton(getText(R.string.usepickupfrombranch), dialogClickListener).show();




        }
        else CommonFunctions.ShowDialog(this, getText(R.string.info_label).toString(), getText(R.string.cannotdelivertothislocation).toString());
    }

    /**
     * Saves the chosen point both as separate per-brand fields and as one JSON address, then
     * returns addressSet true to the caller and closes.
     */
    private void SetNewDeliveryAddress() {
        OrderObject.CustomerAddress address = new OrderObject.CustomerAddress();
        // An empty note falls back to the localized my-address text, so a saved address always has
        // a note.
        if (addressNoteET.getText().toString().length() > 0) {
            sp.edit().putString("recentAddressNoteFor" + brandID, addressNoteET.getText().toString()).apply();
            address.AddressNote = addressNoteET.getText().toString();
        } else {
            sp.edit().putString("recentAddressNoteFor" + brandID, getText(R.string.myaddress).toString()).apply();
            address.AddressNote = getText(R.string.myaddress).toString();
        }
        sp.edit().putString("recentAddressLatFor" + brandID, String.valueOf(deliveryToLatLng.latitude)).apply();
        sp.edit().putString("recentAddressLngFor" + brandID, String.valueOf(deliveryToLatLng.longitude)).apply();
        // Stores the address text view's current contents, whatever the geocoder last wrote there
        // for this point.
        sp.edit().putString("recentAddressFor" + brandID, addressTV.getText().toString()).apply();
        address.Address = addressTV.getText().toString();
        address.Lat = String.valueOf(deliveryToLatLng.latitude);
        address.Log = String.valueOf(deliveryToLatLng.longitude);


        // The key chosen here is the one onMapReady reads back when showNewAddress is or is not
        // set.
        if (isNewAddress)
            sp.edit().putString("newDeliveryAddressFor" + brandID, gson.toJson(address)).apply();
        else sp.edit().putString("recentDeliveryAddressFor" + brandID, gson.toJson(address)).apply();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("isNewAddress",isNewAddress);
        returnIntent.putExtra("addressSet",true);
        returnIntent.putExtra("cancelled",false);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    /**
     * Returns whole minutes until today's closing time and stores that and a status on the branch:
     * 0 for closed or unparseable, 2 for 30 minutes or fewer, 1 otherwise. The first hours entry
     * is taken as opening and the last as closing. All times are parsed as HH:mm:ss on the same
     * base day, so only times of day are compared.
     */
    public int BranchTimeLeft(BrandsObject.BranchesValue branch) {
        int timeLeft = 0;
        if (branch.openingHours.today.Open) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            // The current time is formatted and parsed back so it sits on the same base day as the
            // opening and closing times.
            String strTime = dateFormat.format(cal.getTime());
            Date currentTime;

            try {
                String closingTime = branch.openingHours.today.hours.get(branch.openingHours.today.hours.size() - 1);
                String openingTime = branch.openingHours.today.hours.get(0);
                Log.e("openingTime", openingTime);
                Log.e("closingTime", closingTime);
                Date OTDATE = dateFormat.parse(openingTime);
                Date CTDATE = dateFormat.parse(closingTime);
                long difference = CTDATE.getTime() - OTDATE.getTime();
                // A negative opening-to-closing span means closing falls after midnight; for
                // example, hours 10:00:00 to 02:00:00 give -480 minutes.
                boolean hasNextDay = ((int) ((difference / (1000) / 60)) < 0);

                currentTime = dateFormat.parse(strTime);
                long timeToClose = CTDATE.getTime() - currentTime.getTime();

                // Integer division truncates, so 59 seconds left gives 0 minutes and counts as
                // closed. With hours 10:00:00 to 02:00:00 at 23:30:00, this gives -1290, and
                // adding a day below gives 150, so status 1.
                timeLeft = (int) (timeToClose / 1000) / 60;
                if (hasNextDay) timeLeft += (60 * 24);
                if (timeLeft <= 0) {
                    branch.openingHours.today.TimeLeft = 0;
                    branch.openingHours.today.BranchStatus = 0;
                } else if (timeLeft <= 30) {
                    branch.openingHours.today.TimeLeft = timeLeft;
                    branch.openingHours.today.BranchStatus = 2;
                } else {
                    branch.openingHours.today.TimeLeft = timeLeft;
                    branch.openingHours.today.BranchStatus = 1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                branch.openingHours.today.TimeLeft = 0;
                branch.openingHours.today.BranchStatus = 0;
                return 0;
            }
        } else {
            branch.openingHours.today.TimeLeft = 0;
            branch.openingHours.today.BranchStatus = 0;
        }
        Log.e("bOpen", timeLeft + " ");
        Log.e("bOpen", timeLeft + " ");
        return timeLeft;
    }


}
