/*
 * Shows a list of brands fetched from the server above a banner slider built from banners cached
 * in shared preferences. onViewCreated links the RecyclerView to brandsList through BrandsAdapter,
 * and when offline it stops early, leaving the slider views unset and the refresh gesture
 * unhandled. LoadBrands posts a JSON request, and on a "Done" reply ParseValue appends the parsed
 * brands to that shared list and notifies the adapter. A pull to refresh clears the list before
 * loading again, and the slider's dots are redrawn on each page change using the count saved by
 * the last redraw.
 */
package com.draranor.westernroad.Ordering;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.draranor.westernroad.Model.PromotionSlider_Object;
import com.draranor.westernroad.Ordering.Adapters.BrandsAdapter;
import com.draranor.westernroad.Ordering.Adapters.OrderingPromoSliderAdapter;
import com.draranor.westernroad.Ordering.Objects.BrandsObject;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own refresh listener, so a swipe on refreshBrands calls onRefresh.
 */
public class OrderMainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    LinearLayout noInternetLayout;
    SwipeRefreshLayout refreshBrands;
    RecyclerView brandsRV;
    BrandsAdapter brandsAdapter;

    /**
     * Shared by reference with BrandsAdapter: ParseValue appends to it and onRefresh clears it,
     * and each change is followed by notifyDataSetChanged so the adapter sees it.
     */
    List<BrandsObject.BrandsValue> brandsList = new ArrayList<>();

    /**
     * Separate from the default preferences used for the locale; supplies the cached "banners" and
     * the "lat"/"lng" sent with the brands request.
     */
    SharedPreferences sp;


    RelativeLayout no_slider_layout;
    /**
     * Dot count from the last addBottomDots call; the page listener passes it back because
     * onPageSelected only receives the position.
     */
    int noOfSliders = 0;
    private ViewPager mPager;
    private LinearLayout dotsLayout;
    OrderingPromoSliderAdapter promotionsSliderAdapter;
    private List<PromotionSlider_Object> promotionList =
            new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordering_main_frag_layout,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noInternetLayout = view.findViewById(R.id.noInternetLayout);
        refreshBrands = view.findViewById(R.id.refreshBrands);
        brandsRV = view.findViewById(R.id.brandsRV);
        sp = getActivity().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);

        brandsRV.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        brandsRV.setLayoutManager(mLayoutManager);
        brandsRV.setNestedScrollingEnabled(false);


        brandsAdapter = new BrandsAdapter(brandsList, getActivity());
        brandsRV.setAdapter(brandsAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        brandsRV.setItemAnimator(animator);

        // When offline the banner views are never looked up and no refresh listener is set, so
        // only the offline layout shows until the view is created again.
        noInternetLayout.setVisibility(View.GONE);
        if (!(new InternetDetect(getActivity()).isConnectingToInternet())) {
            noInternetLayout.setVisibility(View.VISIBLE);
            return;
        }
        refreshBrands.setOnRefreshListener(this);
        // Posting runs LoadBrands on a later pass of the main message queue, after the view is
        // attached, so the spinner it turns on can be shown.
        refreshBrands.post(() -> LoadBrands());

        no_slider_layout = view.findViewById(R.id.no_slider_layout);
        mPager = view.findViewById(R.id.pager);
        dotsLayout = view.findViewById(R.id.layoutDots);

        try {
            // A missing key defaults to an empty array, which sends LoadBanners to its placeholder
            // branch.
            String banners = sp.getString("banners","[]");
            JSONArray jsonArray = new JSONArray(banners);
            if(jsonArray.length()>0){
                promotionList.clear();
                for(int i = 0 ; i<jsonArray.length();i++){
                    // Each element is read as a string and parsed again, and only its "ImageLink"
                    // is kept; a missing key throws, skipping the remaining banners and
                    // LoadBanners itself.
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                    PromotionSlider_Object promotionSliderObject = new PromotionSlider_Object(jsonObject.getString("ImageLink"),"","");
                    promotionList.add(promotionSliderObject);
                }
            }

            promotionsSliderAdapter = new OrderingPromoSliderAdapter(getActivity(), promotionList);

            LoadBanners(promotionList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the brand request with the locale and cached location; the spinner and list state are
     * restored by whichever callback runs.
     */
    private void LoadBrands() {
        if (!new InternetDetect(getActivity()).isConnectingToInternet()) {
            Toast.makeText(getActivity(), "NO INTERNET!", Toast.LENGTH_SHORT).show();
            refreshBrands.setRefreshing(false);
            return;
        }
        // The list stays disabled until a reply or an error arrives, and both callbacks enable it
        // again.
        brandsRV.setEnabled(false);
        refreshBrands.setRefreshing(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Locale comes from the default preferences and falls back to "en" when absent.
        String language = prefs.contains("Locale") ? prefs.getString("Locale", "en") : "en";
        // The operation name travels in the query string while the parameters go in the JSON body.
        String url = Config.getURLV2POST(getActivity()) + "opname=getallbrands";

        JSONObject object = new JSONObject();
        try {
            // If a put fails, only the spinner is stopped and the request is still sent with
            // whatever keys were already added.
            object.put("Local", language);
            object.put("Swift", "0");
            object.put("Lat",sp.getString("lat","0"));
            // "Log" carries the longitude; both coordinates default to "0" when no location is
            // cached.
            object.put("Log",sp.getString("lng","0"));
        } catch (Exception ex) {
            refreshBrands.setRefreshing(false);
            ex.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new
                JsonObjectRequest(Request.Method.POST,
                url, object,
                response -> {
                    try {
                        refreshBrands.setRefreshing(false);
                        brandsRV.setEnabled(true);
                        // Three outcomes: "Done", compared without case, is parsed; a Response
                        // containing "Update" asks for an app update; any other shows the server's
                        // "Value" text. A missing key throws into the catch below.
                        if (response.getString("Response").equalsIgnoreCase("Done")) {
                            ParseValue(response);
                        } else if (response.getString("Response").contains("Update")) {
                            Toast.makeText(getActivity(), "Update app to continue",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(),
                                    response.getString("Value"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        refreshBrands.setRefreshing(false);
                        ex.printStackTrace();
                    }
                }, error -> {
            // On failure the spinner stops and the list is enabled again, keeping whatever brands
            // it already held.
            error.printStackTrace();
            refreshBrands.setRefreshing(false);
            brandsRV.setEnabled(true);
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                params.put("mms_secretkey", Config.secretKey);
                params.put("mms_merchant", Config.merchantKey);
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Zero retries, so a failed attempt goes straight to the error callback.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent through the app-wide Volley queue, which delivers both callbacks on the main
        // thread.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Maps the whole reply with Gson onto BrandsObject and appends its Value list; appending
     * relies on onRefresh having cleared the list first.
     */
    private void ParseValue(JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            System.out.println(jsonObject.toString());
            BrandsObject brandsObject = gson.fromJson(jsonObject.toString(),BrandsObject.class);

            brandsList.addAll(brandsObject.Value);
            Log.e("object",brandsObject.Value.get(0).ID+" ");
            Log.e("brandsList",brandsList.size()+" ");
            brandsAdapter.notifyDataSetChanged();
            // With a single brand, open its menu directly
            if (brandsList.size() == 1){
                // Checked after appending, so a refresh that again returns one brand opens its
                // menu again; the brand travels as its Gson JSON along with its name.
                Intent intent = new Intent(getContext(), OurMenu.class);
                intent.putExtra("mObject", new Gson().toJson(brandsList.get(0)));
                intent.putExtra("selectedBrandName", brandsList.get(0).Name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the dot row from scratch: for 3 sliders and page 1 it adds three grey_inactive
     * bullets, then colours the second grey_active. currentPage must be below noOfSlider, and with
     * 0 the row is only emptied.
     */
    private void addBottomDots(int currentPage, int noOfSlider) {
        TextView[] dots = new TextView[noOfSlider];
        this.noOfSliders = noOfSlider;
        int colorsActive = ContextCompat.getColor(getActivity(),
                R.color.grey_active);
        int colorsInactive = ContextCompat.getColor(getActivity(),
                R.color.grey_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(20);
            dots[i].setTextColor(colorsInactive);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) dots[currentPage].setTextColor(colorsActive);
    }

    /**
     * Chooses between the pager and the placeholder, giving the pager a new adapter and dots only
     * when there are banners.
     */
    private void LoadBanners(List<PromotionSlider_Object> listObjects) {
        try {
            no_slider_layout.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);

            if (listObjects.size() > 0) {
                // On API 19 and above the adapter gets the application context; below that it gets
                // the activity.
                if (Build.VERSION.SDK_INT >= 19) {
                    promotionsSliderAdapter = new OrderingPromoSliderAdapter(Objects.requireNonNull(getActivity()).getApplicationContext(), listObjects);
                } else {
                    promotionsSliderAdapter = new OrderingPromoSliderAdapter(getActivity(), listObjects);
                }
                addBottomDots(0, listObjects.size());
                mPager.addOnPageChangeListener(viewPagerPageChangeListener);
                mPager.setAdapter(promotionsSliderAdapter);
            } else {
                mPager.setVisibility(View.GONE);
                no_slider_layout.setVisibility(View.VISIBLE);
                // Empties the dot row and resets noOfSliders to 0.
                addBottomDots(0, 0);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only page selection matters here: it moves the highlighted dot to the new position.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position, noOfSliders);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Clearing and notifying first empties the visible list while the request runs, so ParseValue
     * appends to an empty list.
     */
    @Override
    public void onRefresh() {
        if (brandsList != null) {
            brandsList.clear();
        }
        brandsAdapter.notifyDataSetChanged();
        LoadBrands();
    }
}
