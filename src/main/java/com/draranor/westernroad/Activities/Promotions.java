/*
 * Lists promotions as expandable rows loaded from the server's getalloffers operation, where each
 * parent title holds one image child. Initialize builds the request url from the saved locale,
 * wires the views and posts FetchPromotions. When online, FetchPromotions sends a Volley GET. If
 * the Response field is "Done", it turns the body into rows through JsonParsing and binds a new
 * MyAdapter. When offline, it falls back to Volley's cached copy of the same url if one exists.
 * onRefresh resets promotionparentObject and calls FetchPromotions again.
 */
package com.draranor.westernroad.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.google.android.material.snackbar.Snackbar;
import com.draranor.westernroad.Adapters.MyAdapter;
import com.draranor.westernroad.Model.TitleChild;
import com.draranor.westernroad.Model.TitleCreator;
import com.draranor.westernroad.Model.TitleParent;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotions extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    Context _activity;
    Toolbar toolbar;
    CoordinatorLayout coordinatorLayout;
    RecyclerView recyclerView;
    ImageView reciepticon;
    TextView reciepttext;
    LinearLayout noInternetLayout;
    RequestQueue requestQueue;
    MyAdapter adapter;
    /**
     * The url is static, so every instance shares the last one built. Initialize rebuilds it on
     * each onCreate before any fetch reads it.
     */
    private static String url;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<ParentObject> promotionparentObject = new ArrayList<>();
    InternetDetect cd;
    boolean isInternetPresent = false;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listmainforall_layout);
        /*
         * Initializing All Objects Before Calling Fetch Method
         * */
        Initialize();


    }

    private void Initialize() {
        _activity = this;
        recyclerView = findViewById(R.id.recylcerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        reciepticon = (ImageView) findViewById(R.id.reciepticon);
        reciepttext = (TextView) findViewById(R.id.reciepttext);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout);
        promotionparentObject = null;
        promotionparentObject = new ArrayList<ParentObject>();
        sp = getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
        String Locale_;
        // This is the locale code sent to the server. Any saved Locale other than "en", for
        // example "ar", gives "2", while "en" or no saved Locale gives "1".
        if (preferences.contains("Locale") && !preferences.getString("Locale", "").equals("en")) {
            Locale_ = "2";
        } else {
            Locale_ = "1";
        }
        // Config.getURL supplies the base address, and the operation name and locale code are
        // appended to it as query parameters.
        url = Config.getURL(this) + "opname=getalloffers&localcode="+Locale_;
        Log.d("YOUR PROMOTIONS URL IS-" ,url);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordlayout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue = AppController.getInstance().getRequestQueue();
        // The fetch is posted so it runs after Initialize returns, once cd below has been created.
        swipeRefreshLayout.post(new Runnable () {
            @Override
            public void run() {
                FetchPromotions();
            }
        });
        cd = new InternetDetect(_activity);
        isInternetPresent = cd.isConnectingToInternet();

        setTitle(getText(R.string.Promotions));
        // The recycler's cached view holders are dropped and it is given a fresh, empty view pool.
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.setAdapter(adapter);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getText(R.string.Settings));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.offwhite));
    }
    void FetchPromotions() {
        Log.d("YOUR PROMOTIONS URL IS " ,url);
        isInternetPresent = cd.isConnectingToInternet();
        // When offline, Volley's cache is looked up with the same url the online request uses, so
        // anything Volley stored for it earlier can still be shown.
        if (!isInternetPresent) {
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if (entry != null) {
                try {
                    // The cached bytes are decoded as UTF-8. Rows from the cache are built with
                    // expand-on-click turned off, while the online path turns it on.
                    String data = new String(entry.data, "UTF-8");
                    adapter = new MyAdapter(_activity, JsonParsing(data));
                    adapter.setParentClickableViewAnimationDefaultDuration();
                    adapter.setParentAndIconExpandOnClick(false);
                    recyclerView.setAdapter(adapter);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(i);
                    }
                });
                snackbar.show();
                // The no-internet layout and snackbar still appear even when cached rows are
                // shown.
                noInternetLayout.setVisibility(View.VISIBLE);
            } else {
                // With no cache entry, only the empty-state layout and the snackbar are shown, and
                // the current adapter, if any, stays bound.
                noInternetLayout.setVisibility(View.VISIBLE);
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
        else {
            noInternetLayout.setVisibility(View.GONE);
            StringRequest strReq = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The spinner stops as soon as any response arrives, before parsing.
                            swipeRefreshLayout.setRefreshing(false);
                            try {
                                JSONObject jo = new JSONObject(response);
                                String Response = jo.getString("Response");
                                if (Response.equals("Done")) {
                                    adapter = new MyAdapter(_activity, JsonParsing(response));
                                    adapter.setParentClickableViewAnimationDefaultDuration();
                                    adapter.setParentAndIconExpandOnClick(true);
                                } else {
                                    Toast.makeText(_activity, "Error getting data from server.. Try Again", Toast.LENGTH_LONG).show();
                                }
                                // The adapter is bound on both branches. After a response that is
                                // not "Done", this rebinds the last adapter built, or null if none
                                // was ever built.
                                recyclerView.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors only stop the spinner, and the previous rows stay on screen.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }
    /**
     * The parameter holds the JSON body. TitleCreator builds the parent titles from that same
     * body, and title i is paired with element i of the Value array. If the body fails to parse,
     * the returned list is empty.
     */
    private List<ParentObject> JsonParsing(String url) {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        List<ParentObject> listData = new ArrayList<>();
        try {
            jsonObject = new JSONObject(String.valueOf(url));
            jsonArray = jsonObject.getJSONArray("Value");
            List<TitleParent> titles = TitleCreator.get(getApplicationContext(), url).getAll();
            // An empty Value array makes the receipt icon and text visible as the empty state and
            // yields no rows.
            if(jsonArray.length() == 0)
            {
                reciepticon.setVisibility(View.VISIBLE);
                reciepttext.setVisibility(View.VISIBLE);
            }
            else {
                // The loop runs over titles, not over the array. If the array has fewer elements,
                // getJSONObject throws for the extra indexes and the inner catch skips those
                // titles.
                for (int i = 0; i < titles.size(); i++) {
                    TitleParent title = titles.get(i);
                    try {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        List<Object> children = new ArrayList<>();
                        String BrandName = obj.getString("PromotionImg");
                        if(!BrandName.equals(null)) {
                            // Spaces in the image path are encoded, so "sale 1.png" becomes
                            // "sale%201.png". The encoded path becomes the single child of this
                            // title.
                            BrandName = BrandName.replaceAll(" ", "%20");
                            Log.d("PromotionImg : ", BrandName);
                            children.add(new TitleChild(BrandName));
                            title.setChildObjectList(children);
                            listData.add(title);
                            System.out.println(obj.getString("PromotionImg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // This line is reached only when the body parsed and Value was found. That includes
            // the offline cache path, where no other call stops the spinner.
            swipeRefreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listData;
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // The list is replaced with a new empty one and the current adapter, if there is one, is
        // notified before fetching again. With no adapter yet, only the fetch runs.
        if (promotionparentObject != null) {
            promotionparentObject.clear();
            promotionparentObject = null;
            promotionparentObject = new ArrayList<ParentObject>();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        FetchPromotions();
    }
}
