/*
 * Runs a one-time prize wheel for the card number stored in a private preferences file. On
 * opening, or on a swipe refresh, it asks the server for the wheel's prizes. It then either draws
 * the wheel or, when the server's Status is not "0", shows the prize already won, read back from
 * preferences. When a spin stops, the landed title is matched to its reward, and that reward's URL
 * plus the card number is requested to claim it; success stores wonTitle and wonDesc and switches
 * to the already-won panel. The spinned and isSpinning flags are shared by the click handlers and
 * the refresh handler, so a refresh cannot reload the wheel once a spin has begun; an offline
 * claim is handed to a scheduled job.
 */
package com.draranor.westernroad.Activities;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adefruandta.spinningwheel.SpinningWheelView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.material.appbar.AppBarLayout;
import com.draranor.westernroad.Model.Wheel;
import com.draranor.westernroad.R;
import com.draranor.westernroad.SQLDB.DBHelper;
import com.draranor.westernroad.SQLDB.PromoCodesAdapter;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.ConnectionDetector;
import com.draranor.westernroad.Utils.GeneralDialogFragment;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.Utils.NetworkQeueReciever;
import com.draranor.westernroad.Utils.ShowSimpleNotification;
import com.draranor.westernroad.app.AppController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the GeneralDialogFragment click listener, where redeeming marks a stored promo
 * code as used.
 */
public class SpinWheel extends AppCompatActivity implements GeneralDialogFragment.OnDialogFragmentClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    SpinningWheelView spinwheel;
    TextView spincenterTV,alreadyWonTV,alreadyWonItemTV;
    RelativeLayout alreadywonTVLayout;

    TextView card_title,card_subtitle;
    TextView nopromocodes,lastitemTV;
    Cursor cursor;
    DBHelper dbHelper;
    PromoCodesAdapter promoCodesAdapter;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    View view;
    /**
     * Parsed rewards, kept index-aligned with wheelItems so a landed title can be matched back to
     * its description and claim URL.
     */
    List<Wheel> rewardsItems = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences defaultPrefs;
    List<String> wheelItems = new ArrayList<>();
    /**
     * Colour table filled by server index; it is handed to the wheel only when every item supplied
     * a Color.
     */
    int[] wheelItemsColor = new int[20];
    /**
     * Count of items that carried a Color; ShowWheel compares it with wheelItems.size().
     */
    int colors = 0;
    /**
     * Set on the first spin tap and never cleared here, so the wheel spins once per activity
     * instance and a refresh no longer reloads it.
     */
    boolean spinned =false;
    /**
     * True while the wheel turns; set by the center tap and by onRotation, cleared in
     * onStopRotation.
     */
    boolean isSpinning = false;
    /**
     * Prize text of the landed item, kept so the claim response handler can show and store it.
     */
    String title = "",msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinwheel_layout);

        spinwheel = (SpinningWheelView) findViewById(R.id.spinwheel);
        view = findViewById(R.id.spinBtn);
        spincenterTV = (TextView) findViewById(R.id.spincenterTV);
        alreadyWonTV = (TextView) findViewById(R.id.alreadyWonTV);
        alreadyWonItemTV = (TextView) findViewById(R.id.alreadyWonItemTV);
        alreadywonTVLayout = (RelativeLayout) findViewById(R.id.alreadywonTVLayout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        speenwheelLayout = (RelativeLayout) findViewById(R.id.speenwheelLayout);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        setTitle(getText(R.string.Spinwheel));

        // The wheel and the already-won panel both stay hidden until the rewards response decides
        // which one to show.
        speenwheelLayout.setVisibility(View.GONE);
        alreadywonTVLayout.setVisibility(View.GONE);
        noInternetLayout = findViewById(R.id.noInternetLayout);
        prefs = getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        alreadyWonTV.setVisibility(View.GONE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        InternetDetect internetDetect = new InternetDetect(SpinWheel.this);
        // Without a connection the load is skipped and the no-internet panel is shown; a later
        // swipe refresh can retry.
        if(internetDetect.isConnectingToInternet()){
            GetWheelRewards();
        }else {
            spinner.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            noInternetLayout = findViewById(R.id.noInternetLayout);
        }
        swipeRefreshLayout.setOnRefreshListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.VISIBLE);
        //Create Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(getText(R.string.Spinwheel));
        //Click Listener For Toolbar back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.offwhite));
    }
    RelativeLayout speenwheelLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout noInternetLayout;
    ProgressBar spinner ;
    @Override
    public void onRefresh() {
        // The swipe indicator is cleared at once; GetWheelRewards shows its own progress bar
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        // Reloading is blocked once a spin has started or is still turning, so the wheel and its
        // matched rewards are not replaced mid-prize.
        if(!spinned && !isSpinning) {
            GetWheelRewards();
        }
    }

    /**
     * Fades a view over 100 ms by changing only its alpha, not its visibility.
     */
    private static void showOrHideView(final View view, boolean shouldShow) {
        view.animate()
                .alpha(shouldShow ? 1f : 0f)
                .setDuration(100)
                .setInterpolator(new DecelerateInterpolator());
    }
    /**
     * Fetches the wheel's prizes for the stored card number and language, then chooses between
     * drawing the wheel and showing the already-won panel.
     */
    private void GetWheelRewards() {
        speenwheelLayout.setVisibility(View.GONE);
        alreadywonTVLayout.setVisibility(View.GONE);
        noInternetLayout = findViewById(R.id.noInternetLayout);
        findViewById(R.id.spinBtn).setVisibility(View.GONE);
        // localcode is 1 when no Locale is stored or it is "en", otherwise 2; for example, Locale
        // "ar" gives 2.
        String locale="1";
        if(defaultPrefs.contains("Locale"))
            if(!defaultPrefs.getString("Locale","").equalsIgnoreCase("en"))
                locale="2";
        // CardNumber falls back to "0" when none is stored.
        String URL = Config.getURL(this) + "opname=getgamifications&cardno=" +
                prefs.getString("CardNumber", "0") + "&localcode="+locale;
        spinner.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        Log.e("URL -> ", URL);
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden before parsing, so it disappears even when parsing
                // fails.
                spinner.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Response and Status are required; if either key is absent, getString throws
                    // and the catch below leaves the screen otherwise unchanged.
                    String responseString = jsonObject.getString("Response");
                    String value= jsonObject.getString("Status");
                    String message = "-";
                    // Message stays "-" when it is missing or JSON null.
                    if (!jsonObject.isNull("Message")) {
                        message = jsonObject.getString("Message");
                    }
                    // Any Response other than Done is ignored.
                    if (responseString.equalsIgnoreCase("Done")) {
                        // The lists and colour count are reset, so a refresh replaces the previous
                        // wheel rather than appending to it.
                        rewardsItems.clear();
                        wheelItems.clear();
                        colors = 0;
                        JSONArray values;
                        // Status "0" means prizes are open to spin; any other status means this
                        // card has already won.
                        if(value.equalsIgnoreCase("0")) {
                            values = jsonObject.getJSONArray("Values");

                            for (int i = 0; i < values.length(); i++) {
                                // Each array entry is re-parsed from its string form, and all five
                                // fields are required; one missing field aborts the whole parse
                                // through JSONException.
                                JSONObject object = new JSONObject(values.getString(i));
                                Wheel wheel = new Wheel(object.getString("GamificationID"),
                                        object.getString("Title"), object.getString("Description"),
                                        object.getString("URL"), object.getString("Image"));
                                rewardsItems.add(wheel);
                                wheelItems.add(object.getString("Title"));
                                if (object.has("Color")) {
                                    // Colours are stored at server index i, so if only some items
                                    // have a Color, colors stays below the item count and the
                                    // custom colours are not applied.
                                    int color = Color.parseColor(object.getString("Color"));
                                    wheelItemsColor[i] = color;
                                    colors++;
                                }
                            }
                            // An empty Values array leaves the wheel hidden.
                            if (rewardsItems.size() > 0) {
                                ShowWheel();
                            }
                        }else {
                            speenwheelLayout.setVisibility(View.GONE);
                            alreadywonTVLayout.setVisibility(View.VISIBLE);
                            alreadyWonTV.setVisibility(View.VISIBLE);
                            // Shows the prize saved by SendRewards on this device; before any
                            // local win, both lines read "-".
                            alreadyWonItemTV.setText(prefs.getString("wonTitle", "-") + "\n" + prefs.getString("wonDesc", "-"));
                            // An empty server Message keeps the label's existing text, while a
                            // missing one shows "-".
                            if(message.length()>0)
                                alreadyWonTV.setText(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the progress bar is hidden.
                spinner.setVisibility(View.GONE);
            }
        });
        ConnectionDetector c = new ConnectionDetector(this);
        if (c.isConnectingToInternet()) {
            // With zero retries the request is sent only once.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(request);
        } else {
            // A refresh re-checks the connection here and only shows a toast when offline.
            spinner.setVisibility(View.GONE);
            Toast.makeText(this, getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the fetched titles on the wheel and wires the two spin triggers and the stop handler;
     * it must run after rewardsItems and wheelItems are filled.
     */
    private void ShowWheel(){
        if(view!=null)
            findViewById(R.id.spinBtn).setVisibility(View.VISIBLE);
        // The spin button sets spinned but not isSpinning; isSpinning is set afterwards by
        // onRotation once the wheel turns.
        findViewById(R.id.spinBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!spinned) {
                    Log.e("BUTTON PRESSED", "TRUE");
                    spinned = true;
                    spincenterTV.setEnabled(false);
                    spinwheel.rotate(90, 10000, 30);
                    // The button is also made unclickable, and spinned guards both triggers, so a
                    // second tap on either one starts no new spin.
                    findViewById(R.id.spinBtn).setClickable(false);
                }
            }
        });
        speenwheelLayout.setVisibility(View.VISIBLE);
        alreadyWonTV.setVisibility(View.GONE);
        spinwheel.setItems(wheelItems);
        spinwheel.setEnabled(false);
        // Custom colours are applied only when every item supplied one; otherwise setColors is not
        // called.
        if (wheelItems.size() == colors) {
            spinwheel.setColors(wheelItemsColor);
        }
        spincenterTV.setEnabled(true);
        spincenterTV.setText(R.string.spin);
        spincenterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!spinned) {
                    spinned = true;
                    isSpinning = true;
                    spincenterTV.setEnabled(false);
                    spinwheel.rotate(90, 10000, 30);
                }
            }
        });
        spinwheel.setOnRotationListener(new SpinningWheelView.OnRotationListener<String>() {
            @Override
            public void onRotation() {
                isSpinning = true;
            }

            @Override
            public void onStopRotation(String item) {
                isSpinning = false;
                String url = "";
                for (int i = 0; i < wheelItems.size(); i++) {
                    if (item.equalsIgnoreCase(rewardsItems.get(i).getTitle())) {
                        title = (rewardsItems.get(i).getTitle());
                        msg = rewardsItems.get(i).getDescription();
                        url = rewardsItems.get(i).getUrl();
                    }
                }
                spincenterTV.setEnabled(true);
                spincenterTV.setText(null);
                // Spaces become line breaks so a multi-word prize fits in the center label; for
                // example, "Free Coffee" shows on two lines.
                spincenterTV.setText(item.replace(" ", "\n"));
                if (url.length() > 0) {
                    // The card number is appended directly to the reward URL, with no separator
                    // added.
                    SendRewards(url + prefs.getString("CardNumber", "0"));
                }
            }
        });
    }
    /**
     * Shows a modal result dialog with a gift icon; if showing it throws, the same title and text
     * go out as a system notification instead.
     */
    private void showDialog(String tag, String title, String message,boolean header) {
        MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(this);
        builder.setIcon(R.drawable.ic_gift_icon);
        if(header)
            builder.setStyle(Style.HEADER_WITH_TITLE);
        builder.setTitle(title);
        builder.setDescription(message);
        builder.withDialogAnimation(true); // You can disable the dialog animation if you want
        builder.withDarkerOverlay(true);
        // It cannot be cancelled, so it must be closed through the OK button.
        builder.setCancelable(false);
        builder.setPositiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

            }
        });
        try {
            builder.show();
        } catch (Exception ex) {
            ShowSimpleNotification.ShowNotification(this, title, message);
        }
    }

    /**
     * Claims the landed prize. A Done response records and shows the win; any other response shows
     * the server's Response and Value text. When offline, the claim is deferred to a job.
     */
    public void SendRewards(String url) {
        Log.e("SendRewards",url);
        try {
            spinner.setVisibility(View.VISIBLE);
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            spinner.setVisibility(View.GONE);
                            try {
                                JSONObject js = new JSONObject(response);
                                if (js.getString("Response").equalsIgnoreCase("Done")) {
                                    Calendar calander = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
                                    long time = calander.getTimeInMillis();
                                    showDialog("", title, msg,false);
                                    // Saving the win lets later visits show it in the already-won
                                    // panel when the server reports a non-zero status.
                                    prefs.edit().putString("wonTitle", title).putString("wonDesc", msg).apply();
                                    // The wheel and the spin button are hidden so the won-prize
                                    // panel replaces them on screen.
                                    speenwheelLayout.setVisibility(View.GONE);
                                    alreadywonTVLayout.setVisibility(View.VISIBLE);
                                    alreadyWonTV.setVisibility(View.VISIBLE);
                                    findViewById(R.id.spinBtn).setVisibility(View.GONE);
                                    // This reads back the values just saved; apply() updates the
                                    // in-memory preferences at once, so the new title shows.
                                    alreadyWonItemTV.setText(prefs.getString("wonTitle", "-") + "\n" + prefs.getString("wonDesc", "-"));
                                    ShowSimpleNotification.ShowNotification(SpinWheel.this, title, msg);
                                }else {
                                    // A non-Done reply must also carry Value; without it getString
                                    // throws and the generic failure dialog is shown instead.
                                    ShowSimpleNotification.ShowNotification(SpinWheel.this, js.getString("Response"), js.getString("Value"));
                                    showDialog("", js.getString("Response"), js.getString("Value"),false);                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showDialog("", getText(R.string.failedLabel).toString(), getText(R.string.unkownError).toString(),false);
                                Log.e("JSONException", e.toString());
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            spinner.setVisibility(View.GONE);
                            showDialog("", getText(R.string.failedLabel).toString(), getText(R.string.errorTryAgain).toString(),false);
                            Log.e("VolleyError" , error.toString());
                        }
                    }
            );

            // Adding request to request queue
            ConnectionDetector c = new ConnectionDetector(this);
            if (c.isConnectingToInternet()) {
                // As with the rewards fetch, only one attempt is made.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
            else
            {
                // JobScheduler needs API 21; below that level nothing is scheduled for an offline
                // claim.
                if(Build.VERSION.SDK_INT>=21) {
                    // The job's extras carry the full claim URL and the prize text.
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putString("url", url);

                    bundle.putString("title", title);
                    bundle.putString("msg", msg);
                    JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    ComponentName componentName = new ComponentName(this, NetworkQeueReciever.class);
                    // Job id 1 is fixed, so scheduling again replaces any pending job with that
                    // id.
                    JobInfo info = new JobInfo.Builder(1,componentName)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setExtras(bundle)
                            .build();
                    jobScheduler.schedule(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRedeemClicked(GeneralDialogFragment generalDialogFragment, String text, int position, Button button) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
        long time = calendar.getTimeInMillis();
        button.setVisibility(View.GONE);
        dbHelper = new DBHelper(this);
        dbHelper.updateTableValue("promoCodes", "usedOn", String.valueOf(time), position);
        dbHelper.updateTableValueInt("promoCodes", "used", 1, position);
        // Reloads the table newest-first by id into a fresh adapter.
        cursor = dbHelper.getAllDataInTable("promoCodes", "id DESC");
        promoCodesAdapter = new PromoCodesAdapter(this, cursor);
    }

    @Override
    public void onCancelClicked(GeneralDialogFragment generalDialogFragment) {

    }

    @Override
    public void onOkClicked(GeneralDialogFragment generalDialogFragment) {

    }

    @Override
    public void onClosedClicked(GeneralDialogFragment generalDialogFragment) {
        // Only the close action dismisses the fragment; cancel and OK do nothing here.
        generalDialogFragment.dismiss();
    }
}
