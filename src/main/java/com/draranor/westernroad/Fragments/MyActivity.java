/*
 * Lists the user's points transactions page by page, pulling them from the server with Volley and
 * showing them through TransactionAdapterRecycler. onViewCreated reads the phone number from prefs
 * and the optional transaction type from the arguments. It then wires the swipe-to-refresh and
 * endless scroll listeners and posts the first FetchTransactions call. FetchTransactions builds a
 * URL from userid, pageindex and transactiontype. Offline it replays a cached response; online it
 * sends a GET whose body goes to JsonParsing. JsonParsing appends a header and rows to
 * transactionList and clears canloadmore when paging ends, and onRefresh empties the list and
 * restarts at page 1.
 */
package com.draranor.westernroad.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.westernroad.Adapters.TransactionAdapterRecycler;
import com.draranor.westernroad.Model.Transaction;
import com.draranor.westernroad.Model.TransactionsHeader;
import com.draranor.westernroad.Model.TransactionsRVItems;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.EndlessRecyclerViewScrollListener;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ImageView reciepticon;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    TextView reciepttext;
    /**
     * Gate for the endless scroll: JsonParsing clears it when a page has fewer than 10 rows or is
     * empty, and only onRefresh sets it again.
     */
    boolean canloadmore =true;
    CoordinatorLayout coordinatorLayout;
    private String userid;
    /**
     * 1-based page number sent to the server; the header row is only added while it is 1.
     */
    private int pageindex = 1;
    /**
     * Passed to the adapter at creation; rows are appended here, and the code calls
     * notifyDataSetChanged after changing the list.
     */
    private List<TransactionsRVItems> transactionList = new ArrayList<>();
    private TransactionAdapterRecycler adapter;
    private ProgressDialog pDialog;
    private RecyclerView recyclerView;
    private EndlessRecyclerViewScrollListener scrollListener;
    SharedPreferences defaultSP;


    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout noInternetLayout;
    boolean isInternetPresent = false;
    InternetDetect internetDetect;
    RequestQueue requestQueue;
    /**
     * Sent unchanged as the transactiontype query parameter; it stays "all" unless the arguments
     * supply another value.
     */
    String transactiontype = "all";


    public MyActivity() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listmainforall_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        coordinatorLayout = view.findViewById(R.id.coordlayout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recylcerView);
        reciepticon = view.findViewById(R.id.reciepticon);
        reciepttext = view.findViewById(R.id.reciepttext);

        defaultSP = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs = getActivity().getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        editor = prefs.edit();
        userid = prefs.getString("mobilenumber", "");

        Bundle mArgs = getArguments();
        if (mArgs != null && mArgs.containsKey("transactiontype"))
            transactiontype = mArgs.getString("transactiontype");
        else
            transactiontype = "all";

        getActivity().setTitle(getText(R.string.Transactions));

        // Title matching ignores case, so "earn" and "Earn" both give the earned title; any other
        // value that is not "all" keeps the generic Transactions title.
        if (!transactiontype.equals("all")) {
            if (transactiontype.equalsIgnoreCase("Earn"))
                getActivity().setTitle(getText(R.string.EarnedLabel));
            else if (transactiontype.equalsIgnoreCase("Redeem")) {
                getActivity().setTitle(getText(R.string.RedeemedPts));
            }
        }

        adapter = new TransactionAdapterRecycler(transactionList, getActivity());

        requestQueue = AppController.getInstance().getRequestQueue();

        // Posting defers the first load until after onViewCreated returns, so internetDetect, the
        // layout manager and the adapter are already set when FetchTransactions runs.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        recyclerView.setEnabled(false);
                        FetchTransactions();
                    }
                }
        );

        // check for Internet status
        internetDetect = new InternetDetect(getActivity().getApplicationContext());
        isInternetPresent = internetDetect.isConnectingToInternet();

        userid = prefs.getString("mobilenumber", "");

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The page argument is ignored; pageindex is advanced here, and the next page is fetched
        // only while canloadmore is true.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (canloadmore) {
                    pageindex = pageindex + 1;
                    FetchTransactions();
                }
            }
        };


        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);


        if (mArgs != null && mArgs.containsKey("from")) {
            String fromwhere = getArguments().getString("from");
            if (fromwhere.equalsIgnoreCase("dash")) {
            }
        }

    }

    private void FetchTransactions() {

        // Example: userid 12345, page 2 and type earn append
        // opname=advancetransactiondetails&mobnum=12345&pagenumber=2&transactiontype=earn to the
        // base URL; this full URL is also the Volley cache key read below.
        String url = Config.getURL(getActivity()) + "opname=advancetransactiondetails&mobnum=" +
                userid + "&pagenumber=" + pageindex + "&transactiontype=" + transactiontype;

        swipeRefreshLayout.setRefreshing(true);

        // Connectivity is checked again on each fetch, so refreshes and later pages choose the
        // offline or online path anew.
        isInternetPresent = internetDetect.isConnectingToInternet();

        if (!isInternetPresent) {

            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            // Offline, the last stored response for this exact URL, page included, is parsed as if
            // it had just arrived; a page never fetched before has no entry.
            Cache.Entry entry = cache.get(url);

            if (entry != null) {
                // fetch the data from cache
                try {
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
                adapter.notifyDataSetChanged();

                final Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
                snackbar.show();

            } else {

                // With nothing cached, the no-internet view is shown instead, and the list keeps
                // whatever rows it already holds.
                noInternetLayout.setVisibility(View.VISIBLE);

                final Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
                snackbar.show();

                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);

            }
        } else {

            // The list is disabled while the request is in flight and re-enabled in the callbacks.
            noInternetLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setEnabled(false);

            // making fresh volley request and getting json
            StringRequest jsonReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    String checkCon = null;
                    try {
                        JSONObject jso = new JSONObject(response);

                        // A body counts as success only when its "Response" field equals "Done",
                        // ignoring case; the finally block runs even after a JSONException, when
                        // checkCon is still null, so malformed bodies reach the error toast.
                        checkCon = jso.getString("Response");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // JsonParsing only runs on success; the error toast is skipped when the
                        // fragment no longer has an activity.
                        if ("Done".equalsIgnoreCase(checkCon)) {
                            JsonParsing(response);
                        } else if (getActivity() != null)
                            Toast.makeText(getActivity().getApplicationContext(), "Error getting data from server.. Try Again", Toast.LENGTH_LONG).show();
                    }

                    try {
                        hidePDialog();
                        // UI updates happen only while the fragment is visible; when it is not,
                        // the spinner and disabled state are left as they are.
                        if (isVisible()) {
                            recyclerView.setEnabled(true);
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The error path offers a retry that calls FetchTransactions again with
                        // the same pageindex, so the failed page is requested again rather than
                        // the next one.
                        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "Oops !", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Try Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FetchTransactions();
                            }
                        });
                        snackbar.show();
                        swipeRefreshLayout.setRefreshing(false);
                        recyclerView.setEnabled(true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Zero retries, so each fetch sends one request and any failure goes straight to the
            // error listener.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonReq);

        }


    }

    private void JsonParsing(String response) {
        JSONObject mainobj;
        try {
            mainobj = new JSONObject(response);


            JSONArray valJA = mainobj.getJSONArray("Value");

            if (valJA.length() != 0) {

                // The summary header goes first and only on page 1, so each refresh rebuilds it
                // once and later pages add only rows; a missing Summary just leaves it out.
                if (pageindex == 1 && mainobj.has("Summary")) {
                    JSONObject sumObJ = mainobj.getJSONObject("Summary");

                    TransactionsHeader transactionsHeader = new TransactionsHeader(
                            sumObJ.getInt("TotalEarnedTransactions"),
                            sumObJ.getInt("TotalRedeemedTransactions"),
                            sumObJ.getInt("TotalCanceledTransactions"));

                    transactionList.add(transactionsHeader);
                }
                // Any missing field throws JSONException, which stops the loop but keeps the rows
                // added so far.
                for (int i = 0; i < valJA.length(); i++) {
                    JSONObject valobj = valJA.getJSONObject(i);
                    Transaction transaction = new Transaction(valobj.getString("PartnerName"),
                            valobj.getString("BranchTitle"),
                            valobj.getString("Date"),
                            valobj.getString("TransactionID"),
                            valobj.getString("Points"),
                            valobj.getString("Amount"),
                            valobj.getString("TransactionCode"),
                            valobj.getString("Invoice"));

                    transactionList.add(transaction);

                    // A short page means there is nothing more to load
                    if (valJA.length() < 10)
                        canloadmore = false;
                }
            } else {
                // An empty first page shows the empty-receipt icon and text; an empty later page
                // only stops paging.
                if (valJA.length() == 0 && pageindex == 1) {
                    reciepticon.setVisibility(View.VISIBLE);
                    reciepttext.setVisibility(View.VISIBLE);
                    canloadmore = false;
                }
                canloadmore = false;
            }
        } catch (JSONException e) {
            // A malformed body leaves transactionList with whatever was added before the error,
            // and the spinner is stopped and the list re-enabled here.
            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.setEnabled(true);
        }

    }

    /**
     * Dismisses and forgets the progress dialog when one is set, so calling it again does nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onRefresh() {

        // Resetting the page, the scroll listener and canloadmore together makes the next fetch
        // start over at page 1 with paging re-enabled; the list is cleared first so the page 1
        // header is not added twice.
        if (transactionList != null)
            transactionList.clear();
        adapter.notifyDataSetChanged();
        pageindex = 1;
        scrollListener.resetState();
        canloadmore = true;
        FetchTransactions();

    }
}
