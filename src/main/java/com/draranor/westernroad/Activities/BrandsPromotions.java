/*
 * Lists partner promotions from a server endpoint in a swipe-to-refresh list. Initialize builds
 * the request URL with a language code and posts the first fetch. FetchPromotions then either
 * replays Volley's cached reply for that URL while offline or sends a GET through the shared
 * request queue. JsonParsing turns the reply's "Value" array into Promotion objects appended to
 * promotionList, and a new adapter over that list is set after each parse. A pull to refresh
 * clears the list before fetching again, because parsing only appends and would otherwise
 * duplicate rows.
 */
package com.draranor.westernroad.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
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
import com.draranor.westernroad.Adapters.PromotionsAdapterRecycler;
import com.draranor.westernroad.Model.Promotion;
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

import pl.droidsonroids.gif.GifImageView;

public class BrandsPromotions extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    Context _activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    RequestQueue requestQueue;
    InternetDetect cd;
    SharedPreferences sp;
    /**
     * Rows shown by the adapter: JsonParsing appends to it, onRefresh clears it, and each display
     * builds a fresh adapter over this same list object.
     */
    private List<Promotion> promotionList = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    /**
     * Static, so every instance of this fragment shares it and it holds the URL built by whichever
     * instance initialized last; the offline cache lookup relies on it being the same string the
     * request was sent with.
     */
    private static String url;
    CoordinatorLayout coordinatorLayout;
    GifImageView loading_screen;
    SharedPreferences.Editor edit;
    LinearLayout noPromotionsLayout;
    ImageView reciepticon;
    TextView reciepttext;
    LinearLayout noInternetLayout;
    Toolbar toolbar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listmainforall_layout, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Initialize(view);
    }
    /**
     * Called from onViewCreated so every findViewById runs against the freshly inflated layout; it
     * must finish before any fetch because FetchPromotions reads url, cd and the layout fields set
     * here.
     */
    private void Initialize(View view)
    {
        _activity = getActivity();
        loading_screen = view.findViewById(R.id.loading_screen);
        recyclerView = view.findViewById(R.id.recylcerView);
        // A vertical linear layout; fixed size tells the RecyclerView that content changes do not
        // resize the view itself.
        recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        recyclerView.setHasFixedSize(true);
        promotionList = new ArrayList<>();
        reciepticon = view.findViewById(R.id.reciepticon);
        reciepttext = view.findViewById(R.id.reciepttext);
        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        noPromotionsLayout = view.findViewById(R.id.noPromotionsLayout);
        sp = getActivity().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        edit = sp.edit();

        // This local shadows the sp field, so the language choice is read from the default
        // preferences rather than from "prefs_141".
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_activity);
        // Any stored locale other than exactly "ar", or no locale at all, requests language code
        // 1.
        String lang = "1"; // English lang code
        // Arabic lang code
        if (sp.contains("Locale") && sp.getString("Locale", "").equals("ar")) {
            lang = "2";
        }
        // Config.getURL supplies the base and this appends the query, e.g. an "ar" locale gives a
        // URL ending "opname=getalloffers&localcode=2".
        url = Config.getURL(getContext())+"opname=getalloffers&localcode="+lang;
        coordinatorLayout = view.findViewById(R.id.coordlayout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        requestQueue = AppController.getInstance().getRequestQueue();
        // The first fetch is posted rather than called directly, so it runs after Initialize has
        // returned; that is why cd, created a few lines below, is already set when FetchPromotions
        // checks connectivity.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FetchPromotions();
                                    }
                                }
        );

        cd = new InternetDetect(_activity);
        toolbar = view.findViewById(R.id.toolbar);
        // The fragment hides the shared layout's own toolbar.
        toolbar.setVisibility(View.GONE);
    }
    void FetchPromotions()
    {
        // Offline path: nothing is requested; the last cached reply for this URL, if any, fills
        // the list, and in both cases a no-internet layout and a persistent snackbar are shown.
        if(!cd.isConnectingToInternet())
        {
            noInternetLayout.setVisibility(View.VISIBLE);
          //getting from cache memory
            Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(url);
            if(entry!=null)
            {
                try {
                    // Decodes the cached body bytes as UTF-8 and parses them the same way as a
                    // live reply.
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                adapter  = new PromotionsAdapterRecycler(promotionList,_activity);
                recyclerView.setAdapter(adapter);
                // An indefinite snackbar stays until dismissed; its action opens the system Wi-Fi
                // settings screen.
                final Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(i);
                    }
                });
                snackbar.show();

            }else {
                // With no cached reply the adapter is not replaced, so the list keeps whatever it
                // showed before.
                noInternetLayout.setVisibility(View.VISIBLE);

                final Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "No Internet Connection !", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Connect now", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i=new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(i);
                    }
                });
                snackbar.show();
            }
        }
        else {
            noInternetLayout.setVisibility(View.GONE);
            loading_screen.setVisibility(View.VISIBLE);

            // The pull spinner is stopped as soon as the request starts, since the full-screen
            // loading image stands in for it until the reply or the error arrives.
            swipeRefreshLayout.setRefreshing(false);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    loading_screen.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // result stays null when the body is not JSON or has no "Response" key, so the
                    // finally block then takes the error-toast branch.
                    String result = null;
                    try {
                        result = new JSONObject(response).getString("Response");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        // Only an exact "Done" status is parsed; any other status shows the toast,
                        // but the adapter below is still rebuilt over the list as it stands.
                        if ("Done".equals(result)) {
                            JsonParsing(response);
                        } else {
                            Toast.makeText(_activity,"Error getting data from server.. Try Again",Toast.LENGTH_LONG).show();
                        }
                    }
                    // Runs after every successful HTTP reply, so after a refresh with a bad status
                    // the list shows empty.
                    adapter  = new PromotionsAdapterRecycler(promotionList,_activity);
                    recyclerView.setAdapter(adapter);
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                          // A network error only hides the loading image; no message is shown and
                          // the list is left as it was.
                          loading_screen.setVisibility(View.GONE);
                        }
                    });
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }
    }

    /**
     * Reads the "Value" array from a reply body and appends one Promotion per element to
     * promotionList; it never clears the list, so callers must do that first.
     */
    private  void JsonParsing(String s)
    {
        // Starts as an empty array, so malformed JSON or a missing "Value" key falls through to
        // the "no promotions" layout instead of throwing.
        JSONArray dataArray = new JSONArray();
        try
        {
            JSONObject jsonObj = new JSONObject(String.valueOf(s));
            dataArray = jsonObj.getJSONArray("Value");

        } catch (JSONException e)
        {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }

        Log.d("Promo Array Length",""+dataArray.length());
        // Hidden first so that a non-empty reply after an earlier empty one removes the
        // empty-state layout.
        noPromotionsLayout.setVisibility(View.GONE);
        if(dataArray.length()==0){
            noPromotionsLayout.setVisibility(View.VISIBLE);
        }else{
        for (int i = 0; i < dataArray.length(); i++)
        {
            try {
                JSONObject c = dataArray.getJSONObject(i);
                // Each row takes partner name, offer and the "PromotionImg" value passed twice as
                // the last two arguments; an element missing any key is logged and skipped while
                // the remaining elements still load.
                Promotion promotion = new Promotion(
                        c.getString("PartnerName"),
                        c.getString("PartnerOffer"),
                        c.getString("PromotionImg"),
                        c.getString("PromotionImg"));
                promotionList.add(promotion);
            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
            }
            }
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Clears the rows and notifies the current adapter at once so old items vanish while the
        // new fetch runs.
        if(promotionList!=null)
        {
            promotionList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        swipeRefreshLayout.setRefreshing(false);
        FetchPromotions();
    }
}
