/*
 * Shows the user's transaction history as a paged list with pull-to-refresh and an offline
 * fallback. onCreate reads the stored mobile number and an optional transaction type filter,
 * attaches the adapter to the shared transactionList, and posts the first FetchTransactions call.
 * FetchTransactions builds a page URL from pageindex. When online, it queues a Volley GET whose
 * success handler feeds JsonParsing; when offline, it replays the Volley cache entry for that same
 * URL. JsonParsing appends rows and clears canloadmore on a short or empty page, the endless
 * scroll listener advances pageindex, and onRefresh resets all paging state to page one.
 */
package com.draranor.westernroad.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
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
import com.google.android.material.appbar.AppBarLayout;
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

public class MyActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    ImageView reciepticon;
    TextView reciepttext;
    SwipeRefreshLayout swipeRefreshLayout;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    private ProgressDialog pDialog;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    SharedPreferences dp;
    LinearLayout noInternetLayout;
    CoordinatorLayout coordinatorLayout;

    /**
     * JsonParsing clears this once the server returns a short or empty page; onLoadMore checks it
     * before asking for another page.
     */
    boolean canloadmore=true;
    InternetDetect cd;
    private TransactionAdapterRecycler adapter;
    private String userid;
    /**
     * 1-based page number sent as pagenumber; page 1 also decides whether the summary header or
     * the empty-state view appears.
     */
    private int pageindex = 1;
    /**
     * Holds TransactionsHeader and Transaction items mixed together; the adapter is given this
     * same list, so changes made here show up after notifyDataSetChanged.
     */
    private List<TransactionsRVItems> transactionList = new ArrayList<>();
    private RecyclerView recyclerView;
    boolean isInternetPresent = false;
    /**
     * Sent as the transactiontype query parameter; it is "all" unless the launching intent
     * supplies another value.
     */
    String transactiontype="all";
    RequestQueue requestQueue;
    private EndlessRecyclerViewScrollListener scrollListener;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmainforall_layout);
        noInternetLayout=(LinearLayout)findViewById(R.id.noInternetLayout);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordlayout);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView)findViewById(R.id.recylcerView);
        reciepticon = (ImageView)findViewById(R.id.reciepticon);
        reciepttext=(TextView)findViewById(R.id.reciepttext);
        dp= PreferenceManager.getDefaultSharedPreferences(this);
        sp=getApplicationContext().getSharedPreferences("prefs_141",MODE_PRIVATE);
        edit = sp.edit();
        userid=sp.getString("mobilenumber","");

        appBarLayout = (AppBarLayout)findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.VISIBLE);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.Transactions));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));

        // A missing extra falls back to "all"; Earn and Redeem (in any letter case) also swap the
        // toolbar title, while any other value keeps the Transactions title.
        String getientran=getIntent().getStringExtra("transactiontype");
        if(getientran!=null){
            transactiontype=getientran;
        }else{
            transactiontype="all";
        }
        if(!transactiontype.equals("all")){
            if(transactiontype.equalsIgnoreCase("Earn")){
                setTitle(getText(R.string.EarnedLabel));
            }else if(transactiontype.equalsIgnoreCase("Redeem")){
                setTitle(getText(R.string.RedeemedPts));
            }
        }

        adapter = new TransactionAdapterRecycler(transactionList,MyActivity.this);
        requestQueue = AppController.getInstance().getRequestQueue();

        // code to fetch transactions from server.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                recyclerView.setEnabled(false);
                FetchTransactions();
            }
        });

        cd = new InternetDetect(getApplicationContext());
        isInternetPresent=cd.isConnectingToInternet();
        userid=sp.getString("mobilenumber","");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // onLoadMore fires as the list nears its end; pageindex is advanced before the fetch so
        // the URL asks for the next page, for example 1 becomes 2.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // CUSTOM PAGINATION COMES here
                if(canloadmore){
                    pageindex++;
                    FetchTransactions();
                }

            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void FetchTransactions() {
        // The URL doubles as the Volley cache key, so each combination of user, page and type has
        // its own cached copy to fall back on when offline.
        String url = Config.getURL(getApplicationContext())+"opname=advancetransactiondetails" +
                "&mobnum=" + Uri.encode(userid)+"&pagenumber="+pageindex+"&transactiontype="+Uri.encode(transactiontype);

        swipeRefreshLayout.setRefreshing(true);
        isInternetPresent=cd.isConnectingToInternet();
        if(!isInternetPresent)
        {// IF THERE IS NO INTERNET CONNECTION
            // Offline with a cached copy of this exact page: it is parsed as if it came from the
            // server, and a persistent Snackbar links to Wi-Fi settings.
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if(entry != null){
                //show the data from cache
                try {
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // No network callback will run on this path, so the spinner, list state and
                // adapter refresh are handled here directly.
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
                adapter.notifyDataSetChanged();
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent dialogIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(dialogIntent);
                    }
                });
                snackbar.show();
            }else{
                // Nothing is cached for this page, so the no-internet layout is shown instead of
                // rows.
                noInternetLayout.setVisibility(View.VISIBLE);
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent dialogIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(dialogIntent);
                    }
                });
                snackbar.show();
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
            }
        }else{ //------------------------------------------------------------------- IF There is Internet COONNECTION
            // Hides a no-internet layout that an earlier offline attempt may have left visible.
            noInternetLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setEnabled(false);
            StringRequest jsonObjReq = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // type stays null when the body isn't JSON; "Done".equalsIgnoreCase(null) is
                    // false, so that case gets the error toast instead of reaching JsonParsing.
                    String type=null;
                    try {
                         JSONObject object=new JSONObject(s);
                         type = object.getString("Response");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        if("Done".equalsIgnoreCase(type)){
                            // JsonParsing parses the whole body again because it needs the Value
                            // array and the optional Summary, not just Response.
                            JsonParsing(s);
                        }else {
                            if(MyActivity.this!=null)
                            Toast.makeText(getApplicationContext(),"Error getting data from server.. Try Again",Toast.LENGTH_LONG).show();
                        }
                    }


                    // hiding the progress bar and refreshing the list
                    try {
                        // The spinner and list are released whatever the outcome, so a rejected
                        // page doesn't leave the list locked.
                        hidePDialog();
                        recyclerView.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "Oops !", Snackbar.LENGTH_INDEFINITE);
                        // "Try Again" re-runs FetchTransactions with the current pageindex, so the
                        // failed page is requested again rather than skipped.
                        snackbar.setAction("Try Again", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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

            // Zero retries: a failed request goes to the error listener after a single attempt.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }


    }

    /**
     * Parses one page response. A non-empty Value array is appended in order, and on page 1 a
     * Summary object first adds a header row with the earned, redeemed and canceled totals. An
     * empty array on page 1 shows the empty-receipt view, while an empty later page only stops
     * paging.
     */
    private void JsonParsing(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray transactionsArray = obj.getJSONArray("Value");

            if (transactionsArray.length() != 0) {
                //Normal Data coming from main server
                if(pageindex == 1){
                    if(obj.has("Summary")){
                        JSONObject summary = obj.getJSONObject("Summary");
                        TransactionsHeader header = new TransactionsHeader(
                                summary.getInt("TotalEarnedTransactions"),
                                summary.getInt("TotalRedeemedTransactions"),
                                summary.getInt("TotalCanceledTransactions"));
                        transactionList.add(header);
                    }
                }
                for (int i = 0; i < transactionsArray.length(); i++) {
                    JSONObject pkObj = transactionsArray.getJSONObject(i);
                    Transaction pk = new Transaction(
                            pkObj.getString("PartnerName"),
                            pkObj.getString("BranchTitle"),
                            pkObj.getString("Date"),
                            pkObj.getString("TransactionID"),
                            pkObj.getString("Points"),
                            pkObj.getString("Amount"),
                            pkObj.getString("TransactionCode"),
                            pkObj.getString("Invoice"));
                    transactionList.add(pk);
                    // A page with fewer than 10 entries is taken as the last one: 7 rows set
                    // canloadmore to false, while a full 10 leave it true for another onLoadMore.
                    if(transactionsArray.length()<10)
                        canloadmore=false;
                }
            }else if(transactionsArray.length()==0&&pageindex==1){       //If there is no data  sent from server
                reciepticon.setVisibility(View.VISIBLE);
                reciepttext.setVisibility(View.VISIBLE);
                canloadmore=false;
            }else{
                canloadmore = false;
            }


        } catch (JSONException e) {
            // A missing Value or a missing field in any row stops parsing here; rows added before
            // the bad one stay in the list.
            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
            recyclerView.setEnabled(true);
        }

    }

    /**
     * Dismisses and clears the dialog, so a second call does nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Order matters: the list is emptied and pageindex reset to 1 before fetching, so the header
     * is added again at the top and page 1 replaces the old rows instead of being appended;
     * resetState and canloadmore re-arm paging for page 2.
     */
    @Override
    public void onRefresh() {
        if(transactionList!=null)
        transactionList.clear();
        adapter.notifyDataSetChanged();
        pageindex=1;
        scrollListener.resetState();
        canloadmore=true;
        FetchTransactions();
    }

}
