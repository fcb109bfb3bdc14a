/*
 * Shows a loyalty-card dashboard with the member's name, points and currency balances, a tier
 * progress chart, a promotions slider, and dialogs for the card barcode and the tier bands. On
 * view creation it reads two preference stores and builds the dashboard request URL. It then draws
 * whatever the last response left in preferences and fetches fresh data through the shared Volley
 * queue. JsonParsing writes every parsed value back to preferences and ends by calling
 * PopulateDashboard, which redraws from those preferences, so the screen always shows stored
 * values. Swipe-to-refresh repeats the fetch, and location permission and coordinates are handled
 * separately and stored as strings under "lat" and "lng".
 */
package com.draranor.westernroad.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.draranor.westernroad.Adapters.BrandsIconsAdapter;
import com.draranor.westernroad.Adapters.PromotionsSliderAdapter;
import com.draranor.westernroad.BaseDrawerActivity;
import com.draranor.westernroad.Model.PromotionSlider_Object;
import com.draranor.westernroad.R;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.Utils.CodesGenerators;
import com.draranor.westernroad.Utils.CommonFunctions;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.ConnectionDetector;
import com.draranor.westernroad.Utils.CurrentLocation;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.Utils.PrefManager;
import com.draranor.westernroad.Utils.ShowUpdateDialog;
import com.draranor.westernroad.app.AppController;
import com.txusballesteros.widgets.FitChart;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles its own view clicks, slider item clicks and swipe-to-refresh. Almost every method reads
 * fields that init assigns, so init must run before any of them.
 */
public class Dashboard extends Fragment implements View.OnClickListener, BrandsIconsAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both start at 0, and GetLocation treats a pair of zeros as "no fix yet" and asks again.
     */
    private double lat = 0, lng = 0;
    TextView name;
    TextView pointsBalanceTV, SARBalanceTV;
    ImageView showProfileIV;
    String CardTierID;
    /**
     * Default preferences, holding the locale, the loggedIn flag and the ProgramID entry. Member
     * data lives in sp instead.
     */
    SharedPreferences dp;
    /**
     * One editor on sp, created in init. JsonParsing writes the card number and PIN through it,
     * and all other writes open their own editor.
     */
    SharedPreferences.Editor edit;
    /**
     * Key in sp under which the barcode image is stored as a base64 string. It is the Config
     * prefix plus the mobile number, so each number on the device gets its own image.
     */
    public static String BarCodeID;
    public String QRCodeID;
    String pointsForNextTier, nextTier;
    FusedLocationProviderClient mFusedLocationClient;
    private LinearLayout topCard;
    GifImageView loading_screen;

    SwipeRefreshLayout swipeRefreshLayout;
    private ViewPager mPager;
    private LinearLayout dotsLayout;
    RelativeLayout no_slider_layout;

    PromotionsSliderAdapter promotionsSliderAdapter;

    /**
     * url is built once in onViewCreated and serves both as the request address and as the Volley
     * cache key on the offline path.
     */
    String cardnumber, cardtype, url, celebrationsUrl = "";
    private List<PromotionSlider_Object> promotionList = new ArrayList<>();
    public ImageView alertDot, notification_icon;
    /**
     * Set by onRefresh so LoadDashBoard shows the loading overlay even when data is already on
     * screen; both response callbacks clear it.
     */
    boolean forced = false;
    FitChart fitChart;
    /**
     * "1" by default and "2" when the stored locale is Arabic. It is sent with the request and
     * also decides which language of tier name JsonParsing keeps.
     */
    String localcode = "1";
    boolean guest = false;
    int i = 1;
    /**
     * Becomes true once PopulateDashboard has drawn stored balances, after which LoadDashBoard
     * removes the overlay at once so cached values stay visible during the fetch.
     */
    boolean populated = false;
    /**
     * Private "prefs_141" store holding member data, the cached response and the generated code
     * images; LogoutNow wipes it.
     */
    SharedPreferences sp;
    String cust_mob;
    /**
     * Set by GetLocation's background step before its result is checked.
     */
    boolean havelocation = false;
    String currentTier = "";
    public boolean accountDetailsVisible = false;
    /**
     * Colour of the member's own tier band in the membership dialog, set in onViewCreated.
     */
    int tierColor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates; the views are looked up later in init from onViewCreated.
        return inflater.inflate(R.layout.dashboard_old, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, because the lines below read dp, sp and the views that init assigns.
        init(view);


        tierColor = getResources().getColor(R.color.card_one_color);
        if (dp.contains("Locale")) {
            // Example: a stored locale of "ar" or "AR" gives "2", and "en" gives "1". With no
            // Locale key the default "1" stays.
            localcode = dp.getString("Locale", "").equalsIgnoreCase("ar") ? "2" : "1";
        }
        // The default "0" is too short for the length test below, so a missing number leaves
        // loggedIn as it was.
        cust_mob = sp.getString("mobilenumber", "0");
        BarCodeID = Config.BarCodeID + cust_mob;
        QRCodeID = Config.QRCodeID + cust_mob;


        String version = "";
        try {
            // If the lookup throws, version stays empty; a null versionName becomes the text
            // "null" through the string concatenation.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any stored number longer than five characters marks the session as logged in; shorter
        // values never clear the flag here.
        if (cust_mob.length() > 5) {
            dp.edit().putBoolean("loggedIn", true).apply();
        }
        SharedPreferences firebasePrefs = getActivity().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);

        // The default is a single space. The log below reports only whether a token exists and
        // never writes the token itself.
        String TokenID = firebasePrefs.getString("regId", " ");
        Log.e("TokenID", TokenID.trim().isEmpty() ? "missing" : "present");

        // Dots are stripped from the version, so "2.3.1" is sent as "231". A missing token is
        // appended as the default space.
        url = Config.getURL(getActivity()) + "opname=dashboard&mobnum=" + cust_mob + "&localcode=" + localcode + "&appversion=" + version.replaceAll("\\.", "") + "&tokenid=" + TokenID;

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Each code image is generated only when its key is absent. CodesGenerators receives sp
        // and the key, and ShowInfoDialog later reads the barcode under the same BarCodeID key.
        if (!sp.contains(QRCodeID)) {
            new CodesGenerators(getActivity(), sp, 500, 500, "QR", QRCodeID, cust_mob).execute();
        }
        if (!sp.contains(BarCodeID)) {
            new CodesGenerators(getActivity(), sp, 500, 150, "BAR", BarCodeID, cust_mob).execute();
        }

        // Shows the bare stored name, or the brand name when none is stored. PopulateDashboard
        // then prefixes the greeting if balances are stored.
        if (dp.getBoolean("loggedIn", false)) {

            name.setText(sp.getString("FullName", getText(R.string.BrandName).toString()));

        }

        // Draws cached values before any network call, so the screen is filled while
        // LoadDashBoard's request runs and the fresh response then replaces them.
        PopulateDashboard();
        // Offline, only a toast is shown and the cached dashboard drawn by init and
        // PopulateDashboard remains.
        if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            CommonFunctions commonFunctions = new CommonFunctions();
            commonFunctions.UserStatusTopic(getContext());
            LoadDashBoard();

        } else {
            Toast.makeText(getActivity(), getText(R.string.noInternetConnection).toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds views and preferences, draws the cached response if one exists and starts the location
     * lookup. onViewCreated relies on everything assigned here.
     */
    private void init(View view) {
        mPager = view.findViewById(R.id.pager);
        dp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sp = getActivity().getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        edit = sp.edit();
        showProfileIV = view.findViewById(R.id.showProfileIV);

        fitChart = view.findViewById(R.id.fitChart);
        tier_one_label = view.findViewById(R.id.tier_one_label);
        tier_two_label = view.findViewById(R.id.tier_two_label);
        tier_three_label = view.findViewById(R.id.tier_three_label);
        tier_four_label = view.findViewById(R.id.tier_four_label);

        loading_screen = view.findViewById(R.id.loading_screen);
        name = view.findViewById(R.id.name);
        pointsBalanceTV = view.findViewById(R.id.pointsBalanceTV);
        SARBalanceTV = view.findViewById(R.id.SARBalanceTV);

        dotsLayout = view.findViewById(R.id.layoutDots);
        no_slider_layout = view.findViewById(R.id.no_slider_layout);

        // No banners are known yet, so the dot row starts empty.
        addBottomDots(0, 0);
        // The listener redraws the dots from noOfSliders whenever a page is selected.
        mPager.addOnPageChangeListener(viewPagerPageChangeListener);

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity().getApplicationContext());
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);

        // gps is read on the background thread of GetLocation.
        gps = new CurrentLocation(getActivity());

        showProfileIV.setOnClickListener(this);
        fitChart.setOnClickListener(this);
        view.findViewById(R.id.showCardCodeTV).setOnClickListener(this);

        // A response saved by an earlier run is parsed before any network call; JsonParsing also
        // stores it again under the same key.
        if (sp.contains("DashboardString") && sp.getString("DashboardString", "").length() > 0) {
            JsonParsing(sp.getString("DashboardString", ""));
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Needs mFusedLocationClient from the line above, and may open the settings screen or a
        // permission prompt.
        getLastLocation();

    }

    /**
     * Highlights one of the four tier labels by matching the stored cardTierID against fixed ID
     * strings, with some labels accepting two IDs. The default "-" matches none and leaves every
     * label untouched. The method only adds a highlight to one label and does not reset the
     * others.
     */
    public void UpdateDashboardVS() {
        String tierID = sp.getString("cardTierID", "-");

        if (tierID != null) {
            if (tierID.equals("1232")) {
                // The rounded_corner drawable becomes the label background, is tinted in the
                // tier's colour, and the text turns white to stay readable on it.
                tier_one_label.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_corner));
                tier_one_label.getBackground().setTint((getResources().getColor(R.color.basic)));
                tier_one_label.setTextColor(getResources().getColor(R.color.white));
            } else if (tierID.equals("1236") || tierID.equals("114")) {
                tier_two_label.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_corner));
                tier_two_label.getBackground().setTint(getResources().getColor(R.color.grey_active));
                tier_two_label.setTextColor(getResources().getColor(R.color.white));
            } else if (tierID.equals("1233") || tierID.equals("1252")) {
                tier_three_label.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_corner));
                tier_three_label.getBackground().setTint((getResources().getColor(R.color.gold)));
                tier_three_label.setTextColor(getResources().getColor(R.color.white));
            } else if (tierID.equals("1234") || tierID.equals("1267")) {
                tier_four_label.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_corner));
                tier_four_label.getBackground().setTint((getResources().getColor(R.color.BrandColor)));
                tier_four_label.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Sets the text colour of all four tier labels from a colour resource, but only while the
     * fragment is attached and when the resource ID is not 0.
     */
    private void SetViewTint(int index, int color, int white) {
        if (getActivity() != null) {
            if (color != 0) {
                tier_one_label.setTextColor(getResources().getColor(color));
                tier_two_label.setTextColor(getResources().getColor(color));
                tier_three_label.setTextColor(getResources().getColor(color));
                tier_four_label.setTextColor(getResources().getColor(color));
            }
        }
    }


    /**
     * Redraws the header, chart and banners from sp alone, never from the response itself. The
     * body is inside a try, so a failure leaves whatever was already drawn, and the tier highlight
     * is still applied afterwards when a tier ID is stored.
     */
    private void PopulateDashboard() {
        i += 1;
        try {

            if (sp.contains("pointsbalance")) {

                // Hyphens are removed so the stored tier can be compared with the localized tier
                // names; "_" stands in when no tier is stored.
                currentTier = sp.getString("cardtier", "_").replaceAll("-", "");


                name.setText(getText(R.string.hi) + " " + sp.getString("FullName", getText(R.string.BrandName).toString()));
                pointsBalanceTV.setText(sp.getString("pointsbalance", "-"));
                SARBalanceTV.setText(sp.getString("SARbalance", "-"));
                populated = true;

                // A value of "0" skips every chart branch below, leaving the chart as it was.
                String pointsRequired = sp.getString("PointRequiredForNextTier", "0");
                // Replaces the stored balance string set above with currentPoints, the integer
                // from the last JsonParsing run, which is 0 before any parse.
                pointsBalanceTV.setText(" " + currentPoints + " ");

                if (!pointsRequired.equalsIgnoreCase("0")) {
                    // Tiers are recognised by their localized display names, so the comparison
                    // follows the current app language.
                    if (currentTier.equalsIgnoreCase(getText(R.string.cardTier_1).toString())) {
                        fitChart.setMaxValue(Config.tier_1MaxValue);
                        fitChart.setValue(currentPoints);

                        // Example: with a tier maximum of 1000 and 750 current points, the stored
                        // message says 250 more points are needed. It is kept under
                        // pointsReqString.
                        int pointsDiff = Config.tier_1MaxValue - currentPoints;
                        String reachSilverTier = getText(R.string.you_need).toString() + " " + pointsDiff + " " + getText(R.string.reachsilvertier).toString();
                        sp.edit().putString("pointsReqString", reachSilverTier).apply();

                    }
                    if (currentTier.equalsIgnoreCase(getText(R.string.cardTier_2).toString())) {
                        fitChart.setMaxValue(Config.tier_2MaxValue);
                        fitChart.setValue(currentPoints);

                        int pointsDiff = Config.tier_2MaxValue - currentPoints;
                        String reachGoldTier = getText(R.string.you_need).toString() + " " + pointsDiff + " " + getText(R.string.reachgoldtier).toString();
                        sp.edit().putString("pointsReqString", reachGoldTier).apply();

                    }
                    if (currentTier.equalsIgnoreCase(getText(R.string.cardTier_3).toString())) {
                        // The two top tiers use a maximum of 1 and store the "max tier" message
                        // instead of a point gap.
                        fitChart.setMaxValue(1);
                        fitChart.setValue(currentPoints);

                        String isInMaxTier = getText(R.string.youareinmaxtier).toString();
                        sp.edit().putString("pointsReqString", isInMaxTier).apply();

                    }
                    if (currentTier.equalsIgnoreCase(getText(R.string.cardTier_4).toString())) {
                        fitChart.setMaxValue(1);
                        fitChart.setValue(currentPoints);

                        String isInMaxTier = getText(R.string.youareinmaxtier).toString();
                        sp.edit().putString("pointsReqString", isInMaxTier).apply();

                    }
                }

            }

            // Runs before the banners and again after the try when a tier ID is stored, so a
            // failure in the block above still leaves the tier highlight applied.
            UpdateDashboardVS();
            // Rebuilds the slider from promotionList; an empty list switches to the no-slider
            // layout.
            LoadBanners(promotionList);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sp.contains("cardTierID")) {
            UpdateDashboardVS();
        }
    }


    @Override
    public void onItemClicked(List<PromotionSlider_Object> promotionList) {
        // Rebuilds the slider from the list the adapter passes in, not from the fragment's own
        // list.
        LoadBanners(promotionList);

    }

    @Override
    public void onRefresh() {

        /** Internet Connection Checking */
        boolean connection = new InternetDetect(getContext()).isConnectingToInternet();
        // Without a connection nothing is requested and the stored dashboard stays as it is.
        if (connection) {
            swipeRefreshLayout.setRefreshing(true);
            // Makes LoadDashBoard show the loading overlay again even though data is already on
            // screen.
            forced = true;
            LoadDashBoard();
        }
    }


    /**
     * Starts GetLocation only when CurrentLocation reports it can locate. GetLocation calls back
     * here while it reads 0,0, so the lookup repeats until a non-zero fix arrives or locating
     * becomes unavailable.
     */
    private void Get_Current_Location() {

        CurrentLocation currentLocation = new CurrentLocation(getActivity());
        if (currentLocation.canGetLocation()) {
            new GetLocation().execute();

        }
    }

    /**
     * String balances from the last parsed response, stored in sp as pointsbalance and SARbalance.
     */
    String pointsbalance = "0", SARbalance = "0";

    /**
     * Loads the dashboard either from Volley's cache when offline or with a GET request when
     * online. In both cases parsing goes through JsonParsing and the overlay is removed through
     * showView.
     */
    private void LoadDashBoard() {

        // The overlay goes up first and comes down at once if stored data is already drawn, so a
        // first launch shows the overlay until data arrives.
        hideView();

        if (populated) {
            showView();
        }

        /** Internet Connection Checking */
        boolean connection = new ConnectionDetector(getActivity()).isConnectingToInternet();
        if (!connection) {
            // Volley keys cached GET responses by URL, so the entry for url is the last successful
            // dashboard response. Without one, nothing is parsed and only the overlay is removed.
            Cache cache = AppController.getInstance().getRequestQueue().getCache();
            Cache.Entry entry = cache.get(url);
            if (entry != null) {
                try {
                    String data = new String(entry.data, "UTF-8");
                    JsonParsing(data);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            showView();

        } else {

            // A pull-to-refresh brings the overlay back even when stored data was drawn.
            if (forced)
                hideView();

            // Volley delivers both callbacks on the main thread, so they can update views
            // directly.
            StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
                try {

                    swipeRefreshLayout.setRefreshing(false);

                    forced = false;


                    JSONObject jsonObject = new JSONObject(response);
                    // A body without a "Response" field throws here and ends in the catch, which
                    // removes the overlay.
                    String ResponseStatus = jsonObject.getString("Response");

                    // Only "Done", in any letter case, is treated as a normal response and parsed.
                    if (ResponseStatus.equalsIgnoreCase("Done")) {

                        JsonParsing(response);
                    } else {
                        // Any status containing "update" shows the update prompt with the message
                        // and value from the response, and returns before the overlay is removed
                        // below.
                        if (ResponseStatus.contains("update")) {
                            ShowUpdateDialog.ShowUpdateDialog(getActivity(), jsonObject.getString("Message") + " ", jsonObject.getString("Value"));
                            return;
                        } else {



                            // Inside the lambda, this refers to the fragment, so this is the
                            // fragment's context.
                            Context context = this.getContext();

                            // The dialog is titled with the status text and cannot be cancelled,
                            // so its OK button, which logs the member out, is the only way to
                            // close it.
                            new AlertDialog.Builder(context).setTitle(ResponseStatus)
                                    .setIcon(null)
                                    .setMessage(jsonObject.has("Message") ? jsonObject.getString("Message") + " " : getText(R.string.unkownError))
                                    .setPositiveButton(android.R.string.ok, (dialog, i) -> {

                                        LogoutNow();
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    showView();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        promotionsSliderAdapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);

                    } else {
                        promotionsSliderAdapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showView();
                }

            }, error -> {

                // The refresh spinner and forced are reset before anything else, so the next pull
                // starts clean.
                swipeRefreshLayout.setRefreshing(false);
                forced = false;
                try {
                    // The toast and overlay change happen only while the host activity is alive,
                    // because the request can finish after the user has left.
                    if (getActivity() != null && !getActivity().isDestroyed()) {

                        Toast.makeText(getActivity(), error.getMessage() + " ", Toast.LENGTH_LONG).show();
                        showView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // Zero retries, so a failed request goes straight to the error listener and is not
            // sent again.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Values taken from the last response; TierMinInt and TierMaxInt hold the current tier's
     * bounds after division by the Config tier constants.
     */
    int PurchaseEquivalentInt = 0, TierMaxInt = 0, TierMinInt = 0, AmountReqInt = 0;
    String PurchaseEquivalent = "", TierMaxAmount = "", TierMinAmount = "";

    /**
     * currentPoints is the parsed point balance that the chart, header and membership dialog all
     * read.
     */
    int tiersCount = 3, maxPointsinCurrentTier = 0, minPointsInCurrentTier = 0, currentPoints = 0;

    /**
     * tierNames, tiermin and tiermax are parallel lists where index i describes one tier. Only
     * JsonParsing adds to them, and nothing here clears them, so each parse appends further
     * entries.
     */
    List<String> tierNames = new ArrayList<>(), tierColors = new ArrayList<>(), tiermin = new ArrayList<>(), tiermax = new ArrayList<>();
    TextView tier_one_label, tier_two_label, tier_three_label, tier_four_label;

    /**
     * Parses a dashboard response whose "Value" object must hold ContentsList and cardTiers, and
     * may hold CustomerInfo, AppDetails and contactDetails. Each parsed value is written to sp,
     * and PopulateDashboard redraws from it. A missing required key throws part way, keeping the
     * writes already applied, and the catch still redraws.
     */
    private void JsonParsing(String json) {

        try {

            // The raw body is stored before any parsing, so even a body that later fails to parse
            // is stored and parsed again by the next init.
            sp.edit().remove("DashboardString").apply();
            sp.edit().putString("DashboardString", json).apply();
            JSONObject mainJsonObject = new JSONObject(json).getJSONObject("Value");
            JSONObject CustomerINFO = null;
            // isNull is true both for a missing key and for a JSON null, and either case takes the
            // placeholder branch below.
            if (!mainJsonObject.isNull("CustomerInfo")) {
                CustomerINFO = mainJsonObject.getJSONObject("CustomerInfo");
            }

            if (CustomerINFO != null) {
                if (CustomerINFO.has("GlobalStrings")) {
                    JSONArray GlobalStrings = CustomerINFO.getJSONArray("GlobalStrings");
                    // Each element is flattened into sp with a 1-based index: the second element's
                    // name goes to item_2_Name. Missing fields become "-", and missing Reference
                    // fields become "- -", except the reference ID, which becomes "-".
                    if (GlobalStrings.length() > 0) {
                        for (int i = 0; i < GlobalStrings.length(); i++) {
                            // getString returns an object element as its JSON text, so elements
                            // given either as objects or as strings holding JSON parse the same
                            // way.
                            JSONObject element = new JSONObject(GlobalStrings.getString(i));
                            sp.edit().putString("item_" + (i + 1) + "_ID", element.has("StringID") ? element.getString("StringID") : "-").apply();
                            sp.edit().putString("item_" + (i + 1) + "_Code", element.has("Code") ? element.getString("Code") : "-").apply();
                            sp.edit().putString("item_" + (i + 1) + "_Name", element.has("Name") ? element.getString("Name") : "-").apply();
                            sp.edit().putString("item_" + (i + 1) + "_Type", element.has("Type") ? element.getString("Type") : "-").apply();

                            if (element.has("Reference")) {
                                JSONObject Reference = new JSONObject(element.getString("Reference"));
                                sp.edit().putString("item_" + (i + 1) + "_ID2", Reference.has("StringID") ? Reference.getString("StringID") : "-").apply();
                                sp.edit().putString("item_" + (i + 1) + "_Code2", Reference.has("Code") ? Reference.getString("Code") : "- -").apply();
                                sp.edit().putString("item_" + (i + 1) + "_Name2", Reference.has("Name") ? Reference.getString("Name") : "- -").apply();
                                sp.edit().putString("item_" + (i + 1) + "_Type2", Reference.has("Type") ? Reference.getString("Type") : "- -").apply();

                            }

                        }
                    }
                }


                cardnumber = CustomerINFO.getString("CardNumber");
                cardtype = CustomerINFO.getString("CardTier");
                CardTierID = CustomerINFO.getString("CardTierID");
                // The tier ID is stored so UpdateDashboardVS can pick the label to highlight.
                sp.edit().putString("cardTierID", CardTierID).apply();

                edit.putString("CardNumber", cardnumber).apply();
                // The card PIN from the response is kept under VerifyPin, and the logged-out
                // placeholder below sets it to "-".
                edit.putString("VerifyPin", CustomerINFO.getString("CardPIN")).apply();
                edit.commit();

                pointsbalance = CustomerINFO.getString("CurrentBalancePoints");
                SARbalance = CustomerINFO.getString("CurrentBalanceSAR");
                pointsForNextTier = CustomerINFO.getString("PointRequiredForNextTier");
                PurchaseEquivalent = CustomerINFO.getString("PurchaseEquivalent");


                sp.edit().putString("pointsbalance", pointsbalance).apply();
                sp.edit().putString("SARbalance", SARbalance).apply();

                sp.edit().putString("FullName", CustomerINFO.getString("FullName")).apply();
                sp.edit().putString("cardtier", CustomerINFO.getString("CardTier")).apply();
                sp.edit().putString("cardType", CustomerINFO.getString("CardTier")).apply();
                sp.edit().putString("cardno", CustomerINFO.getString("CardNumber")).apply();


                currentTier = CustomerINFO.getString("CardTier");

                sp.edit().putString("PurchaseEquivalent", PurchaseEquivalent).apply();
                sp.edit().putString("TierMaxAmount", TierMaxAmount).apply();
                sp.edit().putString("TierMinAmount", TierMinAmount).apply();
                sp.edit().putString("PointRequiredForNextTier", pointsForNextTier).apply();


                JSONObject Account = CustomerINFO.getJSONObject("Account");
                sp.edit().putString("totalearnedPTS", Account.getString("TotalEarnedPoints")).apply();
                sp.edit().putString("totalredeemPTS", Account.getString("TotalRedeemedPoints")).apply();
                sp.edit().putString("totalpurchaseSAR", Account.getString("PurchaseEquivalent")).apply();
                sp.edit().putString("totalpointsExpiry", Account.getString("ExpiredPoints")).apply();

                // Commas are removed before parsing, so "1,250.75" becomes 1250 after the cast.
                // currentPoints uses Integer.parseInt, so a decimal point balance throws and the
                // rest of the method is skipped.
                PurchaseEquivalentInt = (int) Double.parseDouble(CustomerINFO.getString("PurchaseEquivalent").replace(",", ""));
                currentPoints = Integer.parseInt(CustomerINFO.getString("CurrentBalancePoints").replaceAll(",", ""));
                AmountReqInt = (int) Double.parseDouble(CustomerINFO.getString("AmountRequiredForNextTier").replace(",", ""));
            } else {
                // Without customer data, placeholders are written so that screens reading these
                // keys still find values.
                sp.edit().putString("totalearnedPTS", "0").apply();
                sp.edit().putString("totalredeemPTS", "0").apply();
                sp.edit().putString("totalpurchaseSAR", "0").apply();
                sp.edit().putString("totalpointsExpiry", "0").apply();


                sp.edit().putString("FullName", getText(R.string.BrandName).toString()).apply(); // to handle missing values from the API side
                sp.edit().putString("cardtier", "-").apply(); // to handle missing values from the API side
                sp.edit().putString("cardType", "-").apply(); // to handle missing values from the API side
                sp.edit().putString("cardno", "### #### ##### #").apply(); // to handle missing values from the API side
                sp.edit().putString("pointsbalance", "0").apply(); // to handle missing values from the API side
                sp.edit().putString("SARbalance", "0").apply(); // to handle missing values from the API side

                edit.putString("CardNumber", "### #### ##### #").apply();
                edit.putString("VerifyPin", "-").apply();

            }

            // The raw banner array is stored even when empty, but only a non-empty array replaces
            // promotionList, so an empty one keeps the previous banners in memory.
            JSONArray ContentsList = mainJsonObject.getJSONArray("ContentsList");
            sp.edit().putString("banners", ContentsList.toString()).apply();
            if (ContentsList.length() > 0) {
                promotionList.clear();

                for (int i = 0; i < ContentsList.length(); i++) {
                    JSONObject element = new JSONObject(ContentsList.getString(i));
                    // Only ImageLink is taken from each banner; the other two fields stay empty.
                    PromotionSlider_Object promotionSlider_object = new PromotionSlider_Object(element.getString("ImageLink"), "", "");
                    promotionList.add(promotionSlider_object);
                }
            }

            // ------------------------- Load Tiers Information -----------------------

            JSONObject cardTiersOBJ = mainJsonObject.getJSONObject("cardTiers");
            // Each entry in the tier array carries names in both languages and its point bounds.
            JSONArray cardTiersARR = cardTiersOBJ.getJSONArray("Value");

            if (cardTiersARR.length() > 0) {
                for (int i = 0; i < cardTiersARR.length(); i++) {
                    JSONObject tierObject = cardTiersARR.getJSONObject(i);

                    String tierEN = tierObject.getJSONObject("Name").getString("en");
                    String tierAR = tierObject.getJSONObject("Name").getString("ar");

                    // A tier is kept when either its English or Arabic name appears inside
                    // currentTier, so a name that is part of a longer tier name also matches.
                    if (currentTier.contains(tierEN) || currentTier.contains(tierAR)) {

                        if (localcode.equalsIgnoreCase("2")) {
                            tierNames.add(tierAR);
                        } else {
                            tierNames.add(tierEN);
                        }

                        // PointToUpGraded serves as the tier's upper bound and PointsToRemain as
                        // its lower bound; commas are stripped so they parse as integers.
                        String tiermaxValue = tierObject.getString("PointToUpGraded").replace(",", "");
                        String tierminValue = tierObject.getString("PointsToRemain").replace(",", "");

                        int minInTier = 0, maxInTier = 0;
                        // Matches when the lower-cased tier name contains the localized resource
                        // text, which also selects the chart scale and the message.
                        if (currentTier.toLowerCase().contains(getText(R.string.cardTier_3))) {
                            String isInMaxTier = getText(R.string.youareinmaxtier).toString();
                            // Integer division truncates: with a hypothetical constant of 10, a
                            // PointsToRemain of "5,005" gives 500.
                            minInTier = Integer.parseInt(tierminValue) / Config.tier_3Value;
                            maxInTier = Integer.parseInt(tiermaxValue) / Config.tier_3Value;

                            sp.edit().putString("pointsReqString", isInMaxTier).apply();
                            // The top tier shows a full chart with a value and maximum of 1.
                            fitChart.setMaxValue(1);
                            fitChart.setValue(1);
                        }

                        if (currentTier.toLowerCase().contains(getText(R.string.cardTier_2))) {
                            // The message quotes AmountReqInt, the amount the response gives, not
                            // a point difference.
                            String reachGoldTier = getText(R.string.you_need).toString() + " " + AmountReqInt + " " + getText(R.string.reachgoldtier).toString();
                            sp.edit().putString("pointsReqString", reachGoldTier).apply();

                            minInTier = Integer.parseInt(tierminValue) / Config.tier_2Value;
                            maxInTier = Integer.parseInt(tiermaxValue) / Config.tier_2Value;

                            fitChart.setMaxValue(Config.tier_2Value);
                            fitChart.setValue(currentPoints);
                        }

                        if (currentTier.toLowerCase().contains(getText(R.string.cardTier_1))) {
                            String reachSilverTier = getText(R.string.you_need).toString() + " " + AmountReqInt + " " + getText(R.string.reachsilvertier).toString();
                            sp.edit().putString("pointsReqString", reachSilverTier).apply();

                            minInTier = Integer.parseInt(tierminValue) / Config.tier_1Value;
                            maxInTier = Integer.parseInt(tiermaxValue) / Config.tier_1Value;

                            fitChart.setMaxValue(Config.tier_1Value);
                            fitChart.setValue(currentPoints);
                        }

                        // The raw strings, commas included, are kept; ShowMembershipDialog parses
                        // them with Integer.parseInt, so a comma there throws and the dialog does
                        // not open.
                        tiermin.add(tierObject.getString("PointsToRemain"));
                        tiermax.add(tierObject.getString("PointToUpGraded"));

                        // When several tiers match, the last one in the array sets these bounds.
                        TierMinInt = minInTier;
                        TierMaxInt = maxInTier;

                    }
                }
            }

            // pointsnow receives the purchase-equivalent amount, not the point balance.
            sp.edit().putInt("pointsnow", PurchaseEquivalentInt).apply();
            // When CustomerInfo is absent, cardtype keeps its earlier value, or null on a first
            // parse, and putting null removes the key.
            sp.edit().putString("CardType", cardtype).apply();
            sp.edit().putInt("circlemaxvalue", TierMaxInt).apply();
            sp.edit().putInt("circleminvalue", TierMinInt).apply();
            sp.edit().putInt("amountreq", AmountReqInt).apply();
            // ------------------------------------------------------------------------------


            if (mainJsonObject.has("AppDetails")) {
                JSONObject AppDetailsOBJ = mainJsonObject.getJSONObject("AppDetails");

                if (AppDetailsOBJ.has("Currency")) {
                    JSONObject Currency = AppDetailsOBJ.getJSONObject("Currency");
                    String currencyLbl = Currency.getString("String");
                    String currencyDesc = Currency.getString("Description");
                    // A value equal to its own lookup key is treated as untranslated and replaced
                    // with local resource text, and any other value is stored as sent.
                    if (!currencyLbl.equalsIgnoreCase("app.dashboard.points")) {
                        sp.edit().putString("currencyLabel", currencyLbl).apply();
                    } else {
                        sp.edit().putString("currencyLabel", getText(R.string.saudi_riyals).toString()).apply();
                    }

                    if (!currencyDesc.equalsIgnoreCase("app.dashboard.currency.description")) {
                        sp.edit().putString("currencyDescription", currencyDesc).apply();
                    } else {
                        sp.edit().putString("currencyDescription", getText(R.string.saudi_riyals).toString()).apply();
                    }
                }

                if (AppDetailsOBJ.has("Points")) {
                    JSONObject Points = AppDetailsOBJ.getJSONObject("Points");
                    String pointsLbl = Points.getString("String");
                    String pointsDesc = Points.getString("Description");
                    if (!pointsLbl.equalsIgnoreCase("app.dashboard.points")) {
                        sp.edit().putString("pointsLabel", pointsLbl).apply();
                    } else {
                        sp.edit().putString("pointsLabel", getText(R.string.points).toString()).apply();
                    }

                    if (!pointsDesc.equalsIgnoreCase("app.dashboard.currency.description")) {
                        sp.edit().putString("pointsDescription", pointsDesc).apply();
                    } else {
                        sp.edit().putString("pointsDescription", getText(R.string.points).toString()).apply();
                    }
                }

            }


            // Each contact entry is written only when present, so earlier stored values stay for
            // absent ones. The response key "wattsapp" is stored under contactus_whatsapp.
            if (mainJsonObject.has("contactDetails")) {
                JSONObject contactus = mainJsonObject.getJSONObject("contactDetails");
                if (contactus.has("email"))
                    sp.edit().putString("contactus_email", contactus.getString("email")).apply(); // to handle missing values from the API side
                if (contactus.has("facebook"))
                    sp.edit().putString("contactus_facebook", contactus.getString("facebook")).apply(); // to handle missing values from the API side
                if (contactus.has("hotline"))
                    sp.edit().putString("contactus_hotline", contactus.getString("hotline")).apply(); // to handle missing values from the API side
                if (contactus.has("instagram"))
                    sp.edit().putString("contactus_instagram", contactus.getString("instagram")).apply(); // to handle missing values from the API side
                if (contactus.has("twitter"))
                    sp.edit().putString("contactus_twitter", contactus.getString("twitter")).apply(); // to handle missing values from the API side
                if (contactus.has("wattsapp"))
                    sp.edit().putString("contactus_whatsapp", contactus.getString("wattsapp")).apply(); // to handle missing values from the API side
                if (contactus.has("website"))
                    sp.edit().putString("contactus_website", contactus.getString("website")).apply(); // to handle missing values from the API side

                if (contactus.has("faq"))
                    sp.edit().putString("contactus_faq", contactus.getString("faq")).apply(); // to handle missing values from the API side

                if (contactus.has("celebrationsurl")) {
                    sp.edit().putString("contactus_celebURL", contactus.getString("celebrationsurl")).apply();
                    // Kept in a field as well as in sp so the fragment can read it without a
                    // lookup.
                    celebrationsUrl = contactus.getString("celebrationsurl");
                }
            }


            // Redraws from the values just stored, which also refreshes the banners and the tier
            // highlight.
            PopulateDashboard();


        } catch (Exception e) {
            e.printStackTrace();

            Log.e("Log.e -> ", e.getLocalizedMessage());
            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

            // Redraws from whatever was stored before the failure, because each value is applied
            // as soon as it is read.
            PopulateDashboard();

        }
    }


    /**
     * Shows the pager with one dot per banner and the first dot active, or the no-slider layout
     * when the list is empty. A new adapter is built on every call.
     */
    private void LoadBanners(List<PromotionSlider_Object> promotionList) {


        try {


            no_slider_layout.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
            if (promotionList.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    promotionsSliderAdapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);

                } else {
                    promotionsSliderAdapter = new PromotionsSliderAdapter(getActivity().getApplicationContext(), promotionList);
                }
                addBottomDots(0, promotionList.size());
                // Each call adds the page listener once more to the pager.
                mPager.addOnPageChangeListener(viewPagerPageChangeListener);

                mPager.setAdapter(promotionsSliderAdapter);
            } else {

                mPager.setVisibility(View.GONE);
                no_slider_layout.setVisibility(View.VISIBLE);
                addBottomDots(0, 0);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a logout GET with the mobile number, device ID and token, and shows a non-cancellable
     * progress dialog while it runs. Only a successful response clears local data and relaunches
     * the app; an error leaves everything in place and shows a toast.
     */
    private void LogoutNow() {
        try {
            ProgressDialog pd = new ProgressDialog(getActivity());
            PrefManager prefManager = new PrefManager(getActivity());

            // This local sp opens the same "prefs_141" file as the field.
            SharedPreferences sp = getContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            String cust_mob = sp.getString("mobilenumber", "0");

            String mobileID = sp.getString("DeviceID", "");


            SharedPreferences user_status = getContext().getSharedPreferences("my_firebase_id", Context.MODE_PRIVATE);
            String TokenID = user_status.getString("regId", "");


            String logoutURL = Config.getURL(getActivity()) + "opname=logout&mobnum=" + cust_mob
                    + "&deviceid=" + mobileID
                    + "&tokenid=" + TokenID;

            pd.setMessage(getText(R.string.logging_out_now));
            pd.setCancelable(false);
            pd.show();
            StringRequest postRequest = new StringRequest(Request.Method.GET, logoutURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The logged-in flag lives in the default preferences, so it is
                            // cleared separately from the member file.
                            dp.edit().putBoolean("loggedIn", false).apply();

                            editor.remove("mobilenumber");
                            editor.remove("isLaunch");
                            editor.remove("DeviceID");
                            editor.remove("refreshedToken");
                            // clear() wipes the whole member file, including the cached response
                            // and the code images, so the next login fetches and generates them
                            // again.
                            editor.clear();
                            editor.apply();
                            editor.clear().apply();

                            // Stored notifications and promo codes are deleted so the next member
                            // does not see them.
                            DBHelper dbHelper = new DBHelper(getContext());
                            dbHelper.deleteAllTableRecords("Notifications");
                            dbHelper.deleteAllTableRecords("promoCodes");

                            String programID = dp.getString("ProgramID", "");
                            // Removes the default-preferences entry whose key is the stored
                            // ProgramID value.
                            dp.edit().remove(programID).apply();

                            // The first-launch flag is set before relaunch so the app starts
                            // through its first-launch path.
                            prefManager.setFirstTimeLaunch(true);
                            try {
                                CommonFunctions.RelaunchApp(getActivity());
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            pd.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Toast.makeText(getContext(), R.string.serverError, Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            });
            postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(postRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads coordinates from gps on a background thread; onPostExecute runs on the main thread and
     * starts a new lookup when both values are 0.
     */
    private class GetLocation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(String... params) {

            lat = gps.getLatitude();
            lng = gps.getLongitude();

            // Set unconditionally, so the check in onPostExecute passes after every run.
            havelocation = true;
            return "Executed";
        }


        @Override
        protected void onPostExecute(String result) {

            if (havelocation) {
                System.out.println("Lat = " + lat + " ... Lng = " + lng);
                // Example: a reading of 0,0 calls Get_Current_Location, which starts another task
                // while CurrentLocation still reports it can locate. Any non-zero reading ends the
                // chain.
                if (lat == 0 && lng == 0) {
                    Get_Current_Location();
                }
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Rebuilds the row with one bullet per page and colours currentPage as active. It also records
     * the page count for the page listener, and currentPage must be below TabLength.
     */
    private void addBottomDots(int currentPage, int TabLength) {
        TextView[] dots = new TextView[TabLength];
        noOfSliders = TabLength;


        int colorsActive = ContextCompat.getColor(getContext(), R.color.grey_active);
        int colorsInactive = ContextCompat.getColor(getContext(), R.color.grey_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            // The HTML entity renders a bullet character.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(colorsInactive);
            dotsLayout.addView(dots[i]);
        }
        // With no pages there are no dots, and the guard avoids indexing an empty array.
        if (TabLength > 0)
            dots[currentPage].setTextColor(colorsActive);
    }

    int noOfSliders = 0;
    /**
     * Only page selection matters: it recolours the dots, and the scroll callbacks are left empty.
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
     * Routes the three clickable views: the profile icon swaps in MyProfile, the card-code text
     * opens the barcode dialog and the chart opens the membership dialog.
     */
    @Override
    public void onClick(View view) {
        // The cast assumes the fragment is hosted by BaseDrawerActivity and runs before the try
        // block below.
        BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) getActivity();

        try {
            switch (view.getId()) {
                case R.id.showProfileIV: {
                    Fragment myProfile = new MyProfile();
                    // Replaces the drawer's content container, and the activity's current field is
                    // set to the profile item so it matches the new screen.
                    baseDrawerActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_base_drawer, myProfile).commit();
                    baseDrawerActivity.current = R.id.nav_Profile;
                    break;
                }
                case R.id.showCardCodeTV:
                    ShowInfoDialog(null, null, null, null);
                    break;
                case R.id.fitChart:
                    ShowMembershipDialog();
                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Without a title the dialog shows the stored barcode image instead of the points details
    private void ShowInfoDialog(String Title, String PointsB, String TitleDescription, String msg) {

        // The layout holds both views; the branch below shows one and hides the other.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.custom_dialog_img_label);

        LinearLayout pointsdescLayout = dialog.findViewById(R.id.pointsdescLayout);
        ImageView qrCodeImg = dialog.findViewById(R.id.qrCodeImg);

        TextView title_label = dialog.findViewById(R.id.title_label);
        TextView balanceTV = dialog.findViewById(R.id.balanceTV);
        TextView title_labelTV = dialog.findViewById(R.id.big_txt_msg_tv);
        TextView msgTV = dialog.findViewById(R.id.msg_tv);

        if (Title == null) {
            pointsdescLayout.setVisibility(View.GONE);
            qrCodeImg.setVisibility(View.VISIBLE);
            dialog.setCanceledOnTouchOutside(true);

            // The barcode is stored as a base64 string under BarCodeID and decoded here; without
            // that key the image view stays empty.
            if (sp.contains(BarCodeID)) {
                String base64ImageEncrypted = sp.getString(BarCodeID, null);

                CodesGenerators codesGenerators = new CodesGenerators(getActivity());
                Bitmap pro = codesGenerators.decodeBase64(base64ImageEncrypted);
                qrCodeImg.setScaleType(ImageView.ScaleType.FIT_XY);
                qrCodeImg.setImageBitmap(pro);

            }
        } else {
            // In the details mode the OK button dismisses the dialog, while the barcode mode
            // relies on a touch outside.
            pointsdescLayout.setVisibility(View.VISIBLE);
            qrCodeImg.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(true);
            title_label.setText(Title);
            balanceTV.setText(PointsB);
            title_labelTV.setText(TitleDescription);
            msgTV.setText(msg);
            Button btn_ok = dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }


    /**
     * Builds two bars from JsonParsing's parallel lists: tierBarView shows every kept tier band,
     * and pointsBarView shows only the current tier's band with a marker at currentPoints. Any
     * failure is caught and the dialog is then not shown.
     */
    private void ShowMembershipDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.membership_info_dialog);

        TextView mytierTV = dialog.findViewById(R.id.mytierTV);

        SegmentedBarView pointsBarView = dialog.findViewById(R.id.pointsBarView);
        SegmentedBarView tierBarView = dialog.findViewById(R.id.tierBarView);

        TextView currentTierTV = dialog.findViewById(R.id.currentTierTV);
        TextView nextTierTV = dialog.findViewById(R.id.nextTierTV);

        TextView pointsrequiredTV = dialog.findViewById(R.id.pointsrequiredinfoTV);
        TextView maxtierLabel = dialog.findViewById(R.id.maxtierLabelTV);
        TextView pointsForNextTierTV = dialog.findViewById(R.id.pointsForNextTierTV);
        maxtierLabel.setVisibility(View.GONE);


        List<Segment> segmentsTiers = new ArrayList<Segment>();
        int currentTierPostion = 0;
        try {

            for (int i = 0; i < tierNames.size(); i++) {
                segmentsTiers.add(new Segment(
                        Integer.parseInt(tiermin.get(i)),
                        Integer.parseInt(tiermax.get(i)),
                        tierNames.get(i),
                        getResources().getColor(R.color.BrandColor)));
            }


            // If no name equals currentTier, the loop ends at the list size and the lookup below
            // throws, so the dialog stays closed; empty lists end the same way.
            for (currentTierPostion = 0; currentTierPostion < tierNames.size(); currentTierPostion++) {
                if (tierNames.get(currentTierPostion).equalsIgnoreCase(currentTier)) {
                    break;
                }
            }

            List<Segment> currentTierSegment = new ArrayList<Segment>();
            currentTierSegment.add(new Segment(Integer.parseInt(tiermin.get(currentTierPostion)), Integer.parseInt(tiermax.get(currentTierPostion)),
                    tierNames.get(currentTierPostion), tierColor));

            tierBarView.setSegments(segmentsTiers);
            tierBarView.setShowSegmentText(false);
            tierBarView.setDescriptionTextSize(30);  //<- this is representing the min and max values

            pointsBarView.setSegments(currentTierSegment);
            pointsBarView.setValue(currentPoints);
            pointsBarView.setSideTextStyle(3);
            pointsBarView.setShowDescriptionText(false);
            pointsBarView.setDescriptionTextSize(30);  //<- this is representing the min and max values
            pointsBarView.setShowSegmentText(false);
            pointsBarView.setValueSignColor(getResources().getColor(R.color.colorAccent));
            pointsBarView.setValueTextColor(getResources().getColor(R.color.black));
            pointsBarView.setValueSignSize(160, 75);

            mytierTV.setText(currentTier);
            currentTierTV.setText(currentTier);
            nextTierTV.setText(nextTier);
            // "-1" shows the upgrade hint, "0" shows congratulations, and any other value is shown
            // as the points still needed. Before the first parse pointsForNextTier is null, which
            // throws and is caught.
            if (pointsForNextTier.equalsIgnoreCase("-1")) {
                maxtierLabel.setText(getText(R.string.pleasedotransforupgrade));
                maxtierLabel.setVisibility(View.VISIBLE);
                pointsForNextTierTV.setVisibility(View.GONE);
            } else if (pointsForNextTier.equalsIgnoreCase("0")) {
                pointsrequiredTV.setText(getText(R.string.congratulations));
                maxtierLabel.setVisibility(View.VISIBLE);
                pointsForNextTierTV.setVisibility(View.GONE);
            } else {
                pointsForNextTierTV.setText(pointsForNextTier);
            }


            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * -------------------------
     ------------------------- GPS -----------------------
     * -------------------------
     **/

    CurrentLocation gps;

    /**
     * Request code passed with the permission request and matched in onRequestPermissionsResult.
     */
    int PERMISSION_ID = 44;
    /**
     * Set once per fragment instance, so the location settings screen opens at most once per
     * instance.
     */
    boolean locationSettingsShown = false;

    /**
     * With permission and location on, it reads the last known fix and falls back to a fresh
     * single update when that is null. With location off, it opens the settings screen once;
     * without permission it requests it.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        // check if permissions are given
        if (checkPermissions()) {

            // check if location is enabled
            if (isLocationEnabled()) {

                // getting last
                // location from
                // FusedLocationClient
                // object
                mFusedLocationClient.getLastLocation().addOnCompleteListener(
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                Location location = task.getResult();
                                if (location == null) {
                                    requestNewLocationData();
                                } else {

                                    // Coordinates are stored as strings in sp; nothing else in the
                                    // fragment reads them back.
                                    sp.edit().putString("lat", "" + location.getLatitude()).apply();
                                    sp.edit().putString("lng", "" + location.getLongitude()).apply();

                                }
                            }
                        });
            } else if (!locationSettingsShown) {
                // Asked once: a member who comes back with location still off is not sent there again
                locationSettingsShown = true;
                Toast.makeText(getActivity(), "Turn on location", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            // if permissions aren't available,
            // request for permissions
            requestPermissions();
        }
    }

    // method to request for new location if last location is null
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {

        // Initializing LocationRequest
        // object with appropriate methods
        LocationRequest mLocationRequest = new LocationRequest();
        // High accuracy, no interval and a single update, so the callback fires once and the
        // request then ends.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);

        // setting LocationRequest
        // on FusedLocationClient
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Callbacks arrive on the calling thread's looper; when reached from the last-location
        // listener, that is the main thread.
        mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                Looper.myLooper());
    }

    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // The single update writes its coordinates to the same "lat" and "lng" keys as the
            // last-known path.
            Location mLastLocation = locationResult.getLastLocation();

            Log.e("lat ->", "" + mLastLocation.getLatitude());
            Log.e("lng ->", "" + mLastLocation.getLongitude());

            sp.edit().putString("lat", "" + mLastLocation.getLatitude()).apply();
            sp.edit().putString("lng", "" + mLastLocation.getLongitude()).apply();

        }
    };

    // method to check for permissions
    private boolean checkPermissions() {
        // Both coarse and fine location must be granted; either one alone counts as missing.
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // method to request for permissions
    private void requestPermissions() {
        // Asks for both location permissions together under PERMISSION_ID.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID);
    }

    // method to check
    // if location is enabled
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as location enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // If everything is alright then
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_ID) {
            // Only the first result, coarse location, is checked before retrying the lookup.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }

    /**
     * Runs after onViewCreated too, so with permission granted the lookup starts twice on first
     * display and again on each return, for example after the settings screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkPermissions()) {
            getLastLocation();
        }
    }


    /**
     * Both helpers stop the refresh spinner; they differ only in hiding or showing the loading
     * overlay.
     */
    public void showView() {
        swipeRefreshLayout.setRefreshing(false);
        loading_screen.setVisibility(View.GONE);

    }

    public void hideView() {
        swipeRefreshLayout.setRefreshing(false);
        loading_screen.setVisibility(View.VISIBLE);

    }
}
