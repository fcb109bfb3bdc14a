/*
 * Shows a brand's branches as a list and as markers on a map, using a JSON feed whose address
 * comes in the BranchesURL intent extra. onCreate wires the views and posts FetchBrands, which
 * checks connectivity and sends a Volley GET. A response whose Response field is "Done" goes to
 * JsonParsing, which fills ourBrancheList and three parallel coordinate and title arrays and then
 * starts the MapView. onMapReady reads those arrays back to place markers and fit the camera.
 * DisableList and EnableList bracket each fetch by showing and hiding the refresh spinner, and
 * onRefresh empties the list before fetching again.
 */
package com.draranor.westernroad.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.westernroad.Adapters.OurBranchesAdapterRecycler;
import com.draranor.westernroad.Model.OurBranche;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurBranches extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {
    public MapView mapView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    int arrayLength;
    LinearLayout noInternetLayout;
    CoordinatorLayout coordinatorLayout;
    Activity activity;
    double lat, lng;
    /**
     * JsonParsing fills these parallel arrays, so index i in each holds the latitude text,
     * longitude text and title of the same branch. arrayLength is their shared length and bounds
     * the loop in onMapReady.
     */
    String[] branchName, latitude, longitude;
    String url = null;
    RequestQueue requestQueue;
    private List<OurBranche> ourBrancheList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    CameraUpdate cu;
    InternetDetect cd;
    boolean isInternetPresent = false;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branches_layout);
        sp = getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout);
        recyclerView = findViewById(R.id.mainRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        ourBrancheList = new ArrayList<>();
        mapView = findViewById(R.id.mapView);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout);
        sp = getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);
        // This is the address of the branches feed. FetchBrands needs it to be non-null, because
        // replaceAll on a null url throws.
        url = getIntent().getStringExtra("BranchesURL");
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coord_layout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("BrandName"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The fetch is posted rather than called directly, so it runs after onCreate returns. By
        // then cd and the adapter below exist and the swipe layout is attached, so
        // setRefreshing(true) can show the spinner.
        swipeRefreshLayout.post(new Runnable () {
            @Override
            public void run() {
                DisableList();
                FetchBrands();
            }
        });
        cd = new InternetDetect(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // The adapter starts with the still-empty list so the recycler has one before the first
        // response arrives. FetchBrands binds a new one once data comes in.
        adapter = new OurBranchesAdapterRecycler(ourBrancheList, OurBranches.this, mapView);
        recyclerView.setAdapter(adapter);

        setTitle(getText(R.string.OurBrands));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // This records whether any point went into the builder, because
            // LatLngBounds.Builder.build throws when the builder is empty.
            boolean included = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < arrayLength; i++) {
                String latitudeText = latitude[i];
                String longitudeText = longitude[i];
                lat = Double.parseDouble(latitudeText);
                lng = Double.parseDouble(longitudeText);
                LatLng branchPosition = new LatLng(lat, lng);
                googleMap.addMarker(new MarkerOptions().position(branchPosition).title(branchName[i]));
                // A second marker is added at the same position, and its position is fed to the
                // bounds builder so the camera covers every parsed branch.
                builder.include(googleMap.addMarker(new MarkerOptions()
                        .position(branchPosition)).getPosition());
                included = true;
            }
            if (included) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // This converts 30 dp to whole pixels, rounding to nearest. With density 2.0 it is
                // 30 * 2.0 + 0.5 = 60.5, which is cast to 60 px of margin around the bounds.
                int padding = (int) (30 * getResources().getDisplayMetrics().density + 0.5f);
                // Passing the screen size lets newLatLngBounds build the update even before the
                // map view has been laid out.
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
                googleMap.animateCamera(cu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void FetchBrands() {
        noInternetLayout.setVisibility(View.GONE);
        Log.d("YOUR Branches URL IS ",url);
        // Only spaces are encoded, so "a b" becomes "a%20b". On later refreshes the url has no
        // spaces left and stays the same.
        url = url.replaceAll(" ", "%20");
        DisableList();
        // Connectivity is checked again on every fetch, including pull-to-refresh, instead of
        // relying on the value read in onCreate.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            DisableList();
            StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Response stays null if the body is not JSON or lacks a Response key. The
                    // finally block then treats that as a failure and shows the toast.
                    String Response = null;
                    try {
                        JSONObject jo = new JSONObject(response);
                        Response = jo.getString("Response");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if ("Done".equals(Response)) {
                            JsonParsing(response);
                        } else {
                            Toast.makeText(getApplicationContext(), "Url is broken .. Try Again", Toast.LENGTH_LONG).show();
                        }
                    }
                    // This runs on both outcomes. The spinner stops and a new adapter is bound to
                    // ourBrancheList, which holds either the parsed branches or whatever it held
                    // before.
                    EnableList();
                    adapter = new OurBranchesAdapterRecycler(ourBrancheList, OurBranches.this, mapView);
                    recyclerView.setAdapter(adapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors only stop the spinner. No message is shown and the
                    // list keeps its current contents.
                    EnableList();
                }
            });
            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } else {
            // When offline, the empty-state layout and an indefinite snackbar are shown, and the
            // snackbar's action opens the system Wi-Fi settings.
            noInternetLayout.setVisibility(View.VISIBLE);
            EnableList();
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Connect now", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(i);
                }
            });
            snackbar.show();
        }
    }

    /**
     * The parameter holds the response body, not an address. Items are appended to ourBrancheList,
     * so a refetch must clear the list first, as onRefresh does.
     */
    private void JsonParsing(String url) {
        JSONObject jsonObject;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(String.valueOf(url));
            jsonArray = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Array Length", "" + jsonArray.length());
        // The arrays are sized to the whole Value array. An element that fails below leaves null
        // slots at its index but still counts toward arrayLength.
        arrayLength = jsonArray.length();
        latitude = new String[arrayLength];
        longitude = new String[arrayLength];
        branchName = new String[arrayLength];
        for (int i = 0; i < arrayLength; i++) {

            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                OurBranche item = new OurBranche(obj.getString("Name"),
                        obj.getString("BranchTitle"),
                        obj.getString("Img"),
                        obj.getString("Latitude"),
                        obj.getString("Longitude"));
                latitude[i] = obj.getString("Latitude");
                longitude[i] = obj.getString("Longitude");
                branchName[i] = obj.getString("BranchTitle");

                // An item is added only after every field read has succeeded, so an element
                // missing any key is left out of the list.
                ourBrancheList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(arrayLength > 0){
            // MapView needs its lifecycle forwarded by hand: onCreate before getMapAsync, then
            // onResume so the map draws. onMapReady then runs with the arrays filled above.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
            mapView.onResume();
        } else {
            // With no branches, the map is hidden instead of showing an empty view.
            mapView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Clearing the list and notifying the adapter first removes the old rows at once, and
        // FetchBrands then rebuilds the list.
        if(ourBrancheList != null) {
            ourBrancheList.clear();
            adapter.notifyDataSetChanged();
        }
        FetchBrands();
    }
    /**
     * This shows the refresh spinner and turns off clicking and focus on the list while a fetch is
     * in flight. Calling it several times has the same effect as calling it once.
     */
    public void DisableList() {
        recyclerView.setClickable(false);
        recyclerView.setFocusable(false);
        swipeRefreshLayout.setRefreshing(true);
    }
    /**
     * This reverses DisableList. The response, error and offline paths call it so the spinner
     * stops when a fetch ends.
     */
    public void EnableList() {
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setFocusable(true);
        recyclerView.setClickable(true);

    }
}
