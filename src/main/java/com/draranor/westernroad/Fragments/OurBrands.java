/*
 * Shows the brands returned by the server's getallbrands operation in a RecyclerView with
 * pull-to-refresh. onViewCreated builds the URL, views and adapter, then posts the first
 * FetchBrands call. FetchBrands either requests the list through the app-wide Volley queue or,
 * when offline, parses that queue's cached reply for the same URL. JsonParsing appends each brand
 * to ourBrandList, which the adapter shares, and onRefresh clears that list before fetching again.
 * DisableList and EnableList bracket each load, showing or hiding the GIF loading view and
 * toggling list clicks.
 */
package com.draranor.westernroad.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.westernroad.Adapters.OurBrandsAdapterRecycler;
import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.Model.OurBrand;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.ankit.gpslibrary.MyTracker;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class OurBrands extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each adapter holds this same list. JsonParsing only appends to it, so it must be cleared
     * before a reload to avoid duplicate rows.
     */
    private List<OurBrand> ourBrandList = new ArrayList<OurBrand>();
    /**
     * Context for toasts and the layout manager. The one-argument constructor sets it, but
     * onViewCreated always overwrites it with the host activity.
     */
    Context _activity;
    boolean isInternetPresent = false;
    InternetDetect cd;
    /**
     * Full request URL. It is also the cache key looked up when offline, so the space encoding in
     * FetchBrands must come before both uses.
     */
    private String url;
    LinearLayout noInternetLayout;
    SharedPreferences sp;
    CoordinatorLayout coordinatorLayout;
    GifImageView loading_screen;
    RequestQueue requestQueue;
    /**
     * Device position read once in onViewCreated; it stays 0 when the tracker throws.
     */
    double myLat = 0, myLng = 0;

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public OurBrands() {
    }

    @SuppressLint("ValidFragment")
    public OurBrands(Context context) {
        _activity = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.brands_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _activity = getActivity();
        sp = getActivity().getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        url = Config.getURL(getActivity()) + "opname=getallbrands";
        Bundle bundle = getArguments();
        try {
            bundle.getString("from");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        loading_screen = view.findViewById(R.id.loading_screen);
        noInternetLayout = view.findViewById(R.id.noInternetLayout);

        recyclerView = view.findViewById(R.id.mainRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);

        // A fresh list each time the view is created; the adapter created below wraps this same
        // instance.
        ourBrandList = new ArrayList<OurBrand>();

        coordinatorLayout = view.findViewById(R.id.coord_layout);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(OurBrands.this);

        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

        // Posting delays the first load until onViewCreated has returned on the main thread, by
        // which time cd and the adapter below exist. FetchBrands reads cd, which is still unset at
        // this point on first creation.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                DisableList();
                FetchBrands();
            }
        });

        cd = new InternetDetect(getActivity().getApplicationContext());

        // Any failure from the tracker is printed and leaves both coordinates at 0.
        try {
            myLat = new MyTracker(getActivity()).getLatitude();
            myLng = new MyTracker(getActivity()).getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // check Internet connection
        isInternetPresent = cd.isConnectingToInternet();
        adapter = new OurBrandsAdapterRecycler(ourBrandList, getActivity());
        recyclerView.setAdapter(adapter);

        getActivity().setTitle(getText(R.string.OurBrands));

        // The back button appears only when the arguments carry from equal to "dash", ignoring
        // case; the cast requires the host to be a BaseDrawerActivity in that case.
        if (bundle != null && bundle.containsKey("from")) {
            String from = bundle.getString("from");
            if (from.equalsIgnoreCase("dash")) {
                ((BaseDrawerActivity) getActivity()).ShowBackButton(true);
            }
        }
    }

    /**
     * The method takes one of two paths by connectivity: the cached reply or the offline message
     * when offline, or a live request when online.
     */
    void FetchBrands() {
        DisableList();
        // Spaces become %20 so the cache lookup and the request use the same string; on later
        // calls there are no spaces left to replace.
        url = url.replaceAll(" ", "%20");
        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            // Reads the cache of the same AppController queue the online path uses; Volley keys
            // GET replies by URL, so a reply from an earlier online load can be found here.
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if (entry != null) {
                try {
                    // The cached bytes are decoded as UTF-8 and parsed without the "Done" check
                    // that live replies get.
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The offline layout and an indefinite snackbar are shown even when cached data
                // was loaded; its action opens the Wi-Fi settings.
                noInternetLayout.setVisibility(View.VISIBLE);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);

                    }
                });
                snackbar.show();
                EnableList();
            } else {
                // With no cached entry the list stays empty and only the offline notice appears.
                noInternetLayout.setVisibility(View.VISIBLE);
                EnableList();
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);

                    }
                });
                snackbar.show();
            }
        } else {
            noInternetLayout.setVisibility(View.GONE);
            DisableList();
            StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            String strResponce = null;
                            try {
                                // Only an exact, case-sensitive "Done" is parsed. The finally
                                // block runs the check even when parsing throws, leaving null,
                                // which falls through to the toast.
                                strResponce = new JSONObject(response).getString("Response");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                if ("Done".equals(strResponce)) {
                                    JsonParsing(response);
                                } else {
                                    Toast.makeText(_activity, "URL is broken .. Try Again", Toast.LENGTH_LONG).show();
                                }
                            }

                            EnableList();
                            //Setting Adapter
                            adapter = new OurBrandsAdapterRecycler(ourBrandList, getActivity());
                            recyclerView.setAdapter(adapter);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors only re-enable the list; no message is shown and the
                            // list keeps its current contents.
                            EnableList();
                        }
                    });
            AppController.getInstance().addToRequestQueue(strRequest);
        }
    }

    /**
     * Expects an object whose "Value" array holds brand objects with string fields Img,
     * BranchesAPILink, Name and NumOfBranches.
     */
    private void JsonParsing(String serverResponse) {
        JSONArray wroads = null;
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(serverResponse));
            wroads = jsonObject.getJSONArray("Value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Array Length", wroads.length() + "");
        // A failure on one item skips only that item; for example, three entries with the second
        // missing "Name" append two brands.
        for (int i = 0; i < wroads.length(); i++) {
            try {
                JSONObject wroaddata = wroads.getJSONObject(i);
                OurBrand brand = new OurBrand(wroaddata.getString("Img"),
                        wroaddata.getString("BranchesAPILink"),
                        wroaddata.getString("Name"),
                        wroaddata.getString("NumOfBranches"));
                ourBrandList.add(brand);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the re-fetch because JsonParsing appends, and the adapter is
        // notified so it stops showing the removed rows.
        if (ourBrandList != null) {
            ourBrandList.clear();
            adapter.notifyDataSetChanged();
        }
        FetchBrands();
    }

    /**
     * Stops the swipe spinner and shows the GIF loading view in its place, with clicks and focus
     * turned off on the list.
     */
    public void DisableList() {
        recyclerView.setClickable(false);
        recyclerView.setFocusable(false);
        swipeRefreshLayout.setRefreshing(false);
        loading_screen.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses DisableList and hides the loading view; every fetch path ends here.
     */
    public void EnableList() {
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setFocusable(true);
        recyclerView.setClickable(true);
        loading_screen.setVisibility(View.GONE);
    }

}
