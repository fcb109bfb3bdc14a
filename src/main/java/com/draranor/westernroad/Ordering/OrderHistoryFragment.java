/*
 * Lists the customer's past orders in a paged RecyclerView with pull-to-refresh. LoadOrdersHistory
 * posts the "MemberID" preference and the current pageindex to the getcustomerorders operation.
 * JsonParsing appends each returned page to orderList, the list the adapter draws from. Scrolling
 * asks for the next page while canloadmore is true; a short or empty page clears that flag.
 * onRefresh resets list, page and flag to start over from page 1. It also runs when a RESULT_OK
 * with request code 2000 carries a true "updated" extra, as the cancel screen's result does.
 */
package com.draranor.westernroad.Ordering;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.draranor.westernroad.Ordering.Adapters.OrderHistoryAdapater;
import com.draranor.westernroad.Ordering.Objects.OrderHistoryObject;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.EndlessRecyclerViewScrollListener;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

private ProgressDialog pDialog;

        private RecyclerView recyclerView;
private OrderHistoryAdapater adapter;
private String userid;

    SharedPreferences sp;
    SharedPreferences.Editor edit;
    /**
     * Cleared once a page returns fewer than 50 orders; only onRefresh sets it back to true.
     */
    boolean canloadmore=true;

    InternetDetect cd ;
    LinearLayout noInternetLayout;
    ImageView reciepticon;
    TextView reciepttext;
    private EndlessRecyclerViewScrollListener scrollListener;
    CoordinatorLayout coordinatorLayout;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 1-based page number sent as "Pageno". Scrolling raises it before each load, and refresh
     * resets it to 1.
     */
    private int pageindex = 1;
    /**
     * Shared with the adapter by reference, so appended or cleared orders appear after
     * notifyDataSetChanged.
     */
    private List<OrderHistoryObject.OrderDetailsObject> orderList = new ArrayList<>();

    RequestQueue requestQueue;
    boolean isInternetPresent = false;

    Gson gson = new Gson();
    AppBarLayout appBar;
    SharedPreferences dp;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.listfororderhistory, container, false);
        }


@Override
public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    appBar = (AppBarLayout) view.findViewById(R.id.appbar);
    appBar.setVisibility(View.GONE);

    noInternetLayout = (LinearLayout) view.findViewById(R.id.noInternetLayout);
    coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordlayout);


    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);


        recyclerView = (RecyclerView) view.findViewById(R.id.recylcerView);

    reciepticon = (ImageView) view.findViewById(R.id.reciepticon);
    reciepttext = (TextView) view.findViewById(R.id.reciepttext);

    dp = PreferenceManager.getDefaultSharedPreferences(getContext());
    swipeRefreshLayout.setVisibility(View.VISIBLE);
    // Orders are requested by the "MemberID" value in these "prefs_141" preferences, read again on
    // each load.
    sp = getActivity().getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
 edit = sp.edit();

    userid = sp.getString("mobilenumber", "");


    adapter = new OrderHistoryAdapater(orderList,getActivity());
    requestQueue= AppController.getInstance().getRequestQueue();
    /*
     * Showing Swipe Refresh animation on activity create
     * As animation won't start on onCreate, post runnable is used
     */
    swipeRefreshLayout.post(
            new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    recyclerView.setEnabled(false);
                    // LoadOrdersHistory reads cd, which is assigned further down. Running it from
                    // the posted Runnable defers it until after onViewCreated has returned.
                    LoadOrdersHistory();
                }
            }
    );
    cd = new InternetDetect(getActivity().getApplicationContext());

    // Check if Internet present
    isInternetPresent = cd.isConnectingToInternet();

    userid =sp.getString("mobilenumber", "");
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);


    scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {

        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            // Triggered only when new data needs to be appended to the list
                if (canloadmore) {
                    // The page number rises before the request. Example: after page 1 returned 50
                    // orders, scrolling to the end sends Pageno 2.
                    pageindex++;
                    LoadOrdersHistory();
                }

        }
    };

    recyclerView.addOnScrollListener(scrollListener);
}

    private void LoadOrdersHistory() {
        // making fresh volley request and getting json
        String PostUrlContent = Config.getURLV2POST(getActivity()) + "opname=getcustomerorders";
        System.out.println(PostUrlContent);
        JSONObject JSONObject = new JSONObject();
        try {
            Log.e("LoyaltyCustomerID",sp.getString("MemberID", "-"));
            // A missing MemberID is sent as "-".
            JSONObject.put("LoyaltyCustomerID", sp.getString("MemberID", "-"));
            JSONObject.put("Pageno",pageindex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                PostUrlContent, JSONObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // The list is re-enabled and the spinner stopped before parsing, so a reply
                    // that fails to parse still leaves the screen usable.
                    recyclerView.setEnabled(true);

                    swipeRefreshLayout.setRefreshing(false);


                    if(response.getString("Response").equalsIgnoreCase("Done")){

                        JsonParsing(response);

                        adapter.notifyDataSetChanged();
                        System.out.println(response.toString());

                    }
                    else{

                        // A reply other than "Done" shows its Response text in a toast and leaves
                        // the list as it was.
                        Toast.makeText(getActivity(), ""+response.getString("Response")+" ", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    error.printStackTrace();

                    // On a network or server error the screen is only unlocked; no message is
                    // shown and paging state stays as it is.
                    recyclerView.setEnabled(true);

                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("mms_secretkey", Config.secretKey);
                headers.put("mms_merchant", Config.merchantKey);
                headers.put("Content-Type","application/json");
                return headers;
            }
            public String getBodyContentType()
            {
                return "application/json";
            }
        };

        // With zero retries each page request is sent once.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));



        // The request is built before the connectivity check. Offline, it is never queued; the
        // no-internet layout appears and the spinner stops. Online, that layout is hidden and the
        // request queued.
        noInternetLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            noInternetLayout.setVisibility(View.VISIBLE);

            swipeRefreshLayout.setRefreshing(false);
            recyclerView.setEnabled(true);

        } else {
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    private void JsonParsing(JSONObject response) {

    try {
        JSONArray Value = response.getJSONArray("Value");
        System.out.println(Value.toString());



        // Any non-empty page hides the empty-state icon and text and is appended. For example, 50
        // orders keep canloadmore true, while 23 orders are appended and clear it as the last
        // page.
        if(Value.length()>0){

            reciepticon.setVisibility(View.GONE);
            reciepttext.setVisibility(View.GONE);

            // Gson maps the JSON array into OrderDetailsObject instances. Arrays.asList gives a
            // fixed-size view that is only read by addAll here.
            List<OrderHistoryObject.OrderDetailsObject> orders = Arrays.asList(
                    gson.fromJson(Value.toString(), OrderHistoryObject.OrderDetailsObject[].class));

            orderList.addAll(orders);

            // a page shorter than 50 orders is the last one
            if (Value.length()  < 50) {

                canloadmore = false;

            }
        }
        else {

            // An empty page 1 means the customer has no orders, so the empty-state icon and text
            // appear. An empty later page follows a previous page of exactly 50 orders, and paging
            // just stops.
            if (Value.length() == 0  && pageindex == 1) {

                reciepticon.setVisibility(View.VISIBLE);
                reciepttext.setVisibility(View.VISIBLE);

                canloadmore = false;


            } else {
                canloadmore = false;

            }

        }


    } catch (JSONException e) {
        // A missing or non-array "Value" lands here; orderList is left unchanged and the screen is
        // unlocked.
        e.printStackTrace();
        swipeRefreshLayout.setRefreshing(false);
        recyclerView.setEnabled(true);
    }


    }



    /**
     * Dismisses and drops the progress dialog when one exists; with pDialog null this does
     * nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onRefresh() {
        // swipe refresh is performed, fetch the orders again

        if (orderList != null) {
            orderList.clear();
        }
        // The adapter learns of the cleared list before the reload, so old rows vanish at once.
        // Page, scroll-listener state and canloadmore are then reset so scrolling can page from 2
        // again.
        adapter.notifyDataSetChanged();
        pageindex = 1;
        scrollListener.resetState();
        canloadmore = true;
        LoadOrdersHistory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult",requestCode + " ");
        Log.e("resultCode",resultCode + " ");
        // Only a RESULT_OK for request code 2000 is handled. A null data intent throws inside the
        // try and is just logged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2000) {

            try {
                if (data.getBooleanExtra("updated", false)) {
                    onRefresh();
                }
                else
                {
                    Log.e("updated",data.getBooleanExtra("updated", false) +" " );

                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
