/*
 * Shows one of three dialog bodies chosen by the "type" argument: a coupon card, a transaction
 * detail sheet, or a web page with agree, cancel and close buttons. A newInstance overload packs
 * the values into the arguments bundle, onCreateView inflates the layout for that type, and
 * onViewCreated hands the view to the matching initializer, which reads the same bundle to fill
 * the views. Button taps are forwarded to the host listener returned by getActivityInstance. The
 * coupon view also reads the coupon's row from the local promoCodes table to show its redemption
 * state, and its redeem tap greys the list-row views passed in at creation.
 */
package com.draranor.westernroad.Utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.westernroad.R;
import com.draranor.westernroad.SQLDB.DBHelper;

import java.util.Calendar;
import java.util.TimeZone;

public class GeneralDialogFragment extends BaseDialogFragment<GeneralDialogFragment.OnDialogFragmentClickListener> {

    ImageView  closeimg ;
    /**
     * Coupon id from the arguments; only initializeCouponView sets it.
     */
    int id ;
    /**
     * Together with spinner, this points at the promo views instead of the standard ones when type
     * is "Promo". CustomWebViewClient reads spinner when the first page finishes.
     */
    WebView webview;
    String url ;
    ImageView icon;
    LinearLayout main_layout;
    RelativeLayout relLayout;
    ImageView usedicon;
    TextView lable, branchtitle , brandName , transType , pointsTV , cashTv  , transID ,
    invoiceID , dateTV , cashType , pointsType , detailtext;
    public Button agree ;
    public Button cancel ;
    LinearLayout couponImgLayout  ;
    private ProgressBar spinner;
    RelativeLayout promoLayout;
    LinearLayout termsLayout ;
    AppCompatImageView couponImage;
    AppCompatTextView couponType , couponTitle , couponDesc , couponTime , couponValideity ,
    couponUsed , couponUsedOn ;
    Button redeemNowBtn ;
    /**
     * Stays "show" until the first page finishes. onPageStarted hides the WebView only while it is
     * "show", so later navigations stay visible.
     */
    String ShowOrHideWebViewInitialUse = "show";


    public GeneralDialogFragment() {
    }

    public interface OnDialogFragmentClickListener {
        void onOkClicked(GeneralDialogFragment dialogFragment);
        void onCancelClicked(GeneralDialogFragment dialogFragment);
        void onClosedClicked(GeneralDialogFragment dialogFragment);
        void onRedeemClicked(GeneralDialogFragment dialogFragment, String image, int id, Button redeemNowBtn);
    }

    /**
     * Web-page dialog. Any type other than "coupon" or "transDetails" gives the web layout,
     * "Promo" switches to its promo section, and url is loaded into the WebView.
     */
    public static GeneralDialogFragment newInstance(String type , String title , String message , String url) {
        GeneralDialogFragment fragment = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        args.putString("message" , message);
        args.putString("url" , url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Transaction dialog, used with type "transDetails". Every value is shown as given, and
     * transType also chooses the colour and labels.
     */
    public static GeneralDialogFragment newInstance(String type , String branchtitle , String brandName , String transType ,
                                                    String pointsTV , String cashTv  , String transID ,
                                                  String invoiceID , String dateTV) {
        GeneralDialogFragment fragment = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("branchtitle", branchtitle);
        args.putString("brandName", brandName);
        args.putString("transType", transType);
        args.putString("pointsTV" , pointsTV);
        args.putString("cashTv" , cashTv);
        args.putString("transID", transID);
        args.putString("invoiceID", invoiceID);
        args.putString("dateTV", dateTV);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Coupon dialog, used with type "coupon". Only the length of url matters here: when a stored
     * row exists, a non-empty url marks it as auto-redeemed. A true auto hides the redeem button.
     */
    public static GeneralDialogFragment newInstance(int id, String type , String coupontType , String title , String desc ,
                                                    String time , String validty , String used , String usedOn , String url ,
                                                    String imageUrl, boolean auto, RelativeLayout relLayout, ImageView usedicon) {
        GeneralDialogFragment fragment = new GeneralDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("type", type);
        args.putString("coupontType", coupontType);
        args.putString("title", title);
        args.putString("desc" , desc);
        args.putString("time" , time);
        args.putString("validty", validty);
        args.putString("used", used);
        args.putString("usedOn", usedOn);
        args.putString("url", url);
        args.putString("imageUrl", imageUrl);
        args.putBoolean("auto", auto);
        // The tapped row's views belong to this dialog alone
        fragment.relLayout = relLayout;
        fragment.usedicon = usedicon;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments the fragment has no view, so onViewCreated is not run.
        if(getArguments() != null) {
            if(getArguments().getString("type").equalsIgnoreCase("coupon")) {
                return inflater.inflate(R.layout.coupon_view_popup, container, false);
            }else if(getArguments().getString("type").equalsIgnoreCase("transDetails")) {
                return inflater.inflate(R.layout.transactiondetailsdialog, container, false);
            }
            return inflater.inflate(R.layout.dialogwithwebview, container, false);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These checks mirror onCreateView and ignore case, so each initializer finds the ids of
        // the layout that was inflated for it.
        if(getArguments().getString("type").equalsIgnoreCase("coupon")) {
            initializeCouponView(view);
        }else if(getArguments().getString("type").equalsIgnoreCase("transDetails")) {
            initializeTransView(view);
        }else {
            initializeDialogView(view);
        }
    }

    private void initializeTransView(View view) {
        main_layout = (LinearLayout) view.findViewById(R.id.main_layout);
        branchtitle = (TextView) view.findViewById(R.id.branchtitle);
        brandName = (TextView) view.findViewById(R.id.brandName);
        transType = (TextView) view.findViewById(R.id.transType);
        pointsTV = (TextView) view.findViewById(R.id.pointsTV);
        cashTv = (TextView) view.findViewById(R.id.cashTv);
        transID = (TextView) view.findViewById(R.id.transID);
        invoiceID = (TextView) view.findViewById(R.id.invoiceID);
        dateTV = (TextView) view.findViewById(R.id.dateTV);
        cashType = (TextView) view.findViewById(R.id.cashType);
        pointsType = (TextView) view.findViewById(R.id.pointsType);

        // Both padded and plain codes are accepted; for example, "02" and "2" both give the
        // redeemed colour and labels. Codes 3 and 4 share the cancelled styling and leave cashType
        // with the layout's own text. Any unlisted code leaves all three views, and the
        // background, as the layout has them.
        String transactionType = getArguments().getString("transType");
            if(transactionType.equalsIgnoreCase("01") || transactionType.equalsIgnoreCase("1")) { // Earn transaction.
                // Display Earn Color
                main_layout.setBackgroundColor(getResources().getColor(R.color.earned));
                transType.setText(getText(R.string.EarnTransaction));
                pointsType.setText(getText(R.string.pointsearned));
                cashType.setText(getText(R.string.cashspent));
            }else if (transactionType.equalsIgnoreCase("02") || transactionType.equalsIgnoreCase("2")) { // Redemption transaction.
                // Display Redeemed Color
                main_layout.setBackgroundColor(getResources().getColor(R.color.redeemed));
                transType.setText(getText(R.string.RedeemTransaction));
                pointsType.setText(getText(R.string.pointsRedeemed));
                cashType.setText(getText(R.string.casheq));
            }else if (transactionType.equalsIgnoreCase("03") || transactionType.equalsIgnoreCase("3")) { // Cancelled transaction.
                // Display Cancelled Color
                main_layout.setBackgroundColor(getResources().getColor(R.color.cancelled));
                transType.setText(getText(R.string.CancelTransaction));
                pointsType.setText(getText(R.string.pointsCancelled));
            }else if (transactionType.equalsIgnoreCase("04") || transactionType.equalsIgnoreCase("4")) { // Cancelled transaction.
                // Display Cancelled Color
                main_layout.setBackgroundColor(getResources().getColor(R.color.cancelled));
                transType.setText(getText(R.string.CancelTransaction));
                pointsType.setText(getText(R.string.pointsCancelled));
            }
        branchtitle.setText(getArguments().getString("branchtitle"));
        brandName.setText(getArguments().getString("brandName"));
        // Units are appended to the raw values, so pointsTV "150" shows as "150", a space, then
        // the pts string.
        pointsTV.setText(getArguments().getString("pointsTV") + " " + getText(R.string.pts));
        cashTv.setText(getArguments().getString("cashTv") + " " + getText(R.string.SAR));
        transID.setText(getArguments().getString("transID"));
        invoiceID.setText(getArguments().getString("invoiceID"));
        dateTV.setText(getArguments().getString("dateTV"));
    }

    private void initializeDialogView(View view) {
        termsLayout = (LinearLayout) view.findViewById(R.id.termsLayout);
        promoLayout = (RelativeLayout) view.findViewById(R.id.promoLayout);
        icon = (ImageView) view.findViewById(R.id.icon);
        lable = (TextView) view.findViewById(R.id.lable);
        detailtext = (TextView) view.findViewById(R.id.detailtext);
        webview=(WebView) view.findViewById(R.id.webview);
        agree = (Button) view.findViewById(R.id.agreebtn);
        cancel = (Button) view.findViewById(R.id.cancelbtn);
        closeimg = (ImageView) view.findViewById(R.id.closeimg);
        spinner = (ProgressBar)view.findViewById(R.id.progressBar1);
        lable.setText(getArguments().getString("title"));
        detailtext.setText(getArguments().getString("message"));
        // The promo branch must swap webview and spinner before the client is attached and the URL
        // is loaded. That way the load and the spinner handling both go to the promo views.
        if(getArguments().getString("type").equalsIgnoreCase("Promo")) {
            // Hide normal layout - use new promo layout
            termsLayout.setVisibility(View.GONE);
            promoLayout.setVisibility(View.VISIBLE);
            webview=(WebView) view.findViewById(R.id.promowebview);
            spinner = (ProgressBar)view.findViewById(R.id.promoprogressBar1);
            // Overview mode with a wide viewport fits the page width into the promo view.
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
        }
        webview.setWebViewClient(new CustomWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        // With no cache, each opening fetches the page again.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webview.loadUrl(getArguments().getString("url"));

        // Each button only forwards this dialog to the host listener; the dialog itself does
        // nothing else on these taps.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivityInstance().onOkClicked(GeneralDialogFragment.this);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivityInstance().onCancelClicked(GeneralDialogFragment.this);
            }
        });

        closeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivityInstance().onClosedClicked(GeneralDialogFragment.this);
            }
        });
    }
    /**
     * Keeps the WebView invisible during its first load while the spinner shows, then reveals the
     * page and removes the spinner.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {

            if (ShowOrHideWebViewInitialUse.equals("show")) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Because the flag flips here, redirects or link taps after the first load no longer
            // hide the view.
            ShowOrHideWebViewInitialUse = "hide";
            spinner.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }



    }

    private void initializeCouponView(View view) {

        couponImgLayout = (LinearLayout) view.findViewById(R.id.couponImgLayout);
        spinner = (ProgressBar)view.findViewById(R.id.progressBar1);
        couponImage = (AppCompatImageView) view.findViewById(R.id.couponImage);
        couponType = (AppCompatTextView) view.findViewById(R.id.couponType);
        couponTitle = (AppCompatTextView) view.findViewById(R.id.couponTitle);
        couponDesc = (AppCompatTextView) view.findViewById(R.id.couponDesc);
        couponTime = (AppCompatTextView) view.findViewById(R.id.couponTime);
        couponValideity = (AppCompatTextView) view.findViewById(R.id.couponValideity);
        couponUsed = (AppCompatTextView) view.findViewById(R.id.couponUsed);
        couponUsedOn = (AppCompatTextView) view.findViewById(R.id.couponUsedOn);
        redeemNowBtn = (Button)view.findViewById(R.id.redeemNowBtn);

        final DBHelper helper = new DBHelper(getActivity());
        id = getArguments().getInt("id");

        // An empty imageUrl leaves the layout's own image and tint untouched. Otherwise the tint
        // is cleared, and Glide shows ic_loading while loading and ic_logo_primary on failure.
        if(getArguments().getString("imageUrl").length() > 0) {
            couponImage.setColorFilter(null);
            // An IllegalArgumentException from Glide is swallowed, so the dialog still opens with
            // whatever image the view already holds.
            try {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_loading);
                options.error(R.drawable.ic_logo_primary);
                Glide.with(getActivity().getApplicationContext()).load(getArguments().getString("imageUrl"))
                        .apply(options).into(couponImage);
            } catch(IllegalArgumentException e) {
            }
        }

        // Argument values are shown first; the database block below may overwrite the validity,
        // used, time and used-on texts.
        couponType.setText(getArguments().getString("coupontType"));
        couponTitle.setText(getArguments().getString("title"));
        couponDesc.setText(getArguments().getString("desc"));
        couponTime.setText(getArguments().getString("time"));
        couponValideity.setText(getArguments().getString("validty"));
        couponUsed.setText(getArguments().getString("used"));
        couponUsedOn.setText(getArguments().getString("usedOn"));

        // Fetch stored details from local DB.

        String queryCouponLocation = "SELECT * FROM promoCodes WHERE id = "
                + id;
        // Only the first row matching this id is read.
        Cursor c = helper.getReadableDatabase().rawQuery(queryCouponLocation, null);
        Log.e("c.getColumnInd", c.getColumnIndex("used") + " ");
        Log.e("c.getCount", c.getCount() + " ");
        // Stays 0 when no row exists, so the stored state is skipped and the redeem button depends
        // on the arguments alone.
        int redeemed = 0;
        if(c.moveToFirst()) {
            redeemed = c.getInt(c.getColumnIndex("used")); // 0 = False , 1 = True
        }
        // The stored state applies only when a row exists and it is either redeemed (used = 1) or
        // the coupon has a url. The url case is labelled AutoRedeemed.
        if ((redeemed == 1 || getArguments().getString("url").length() > 0) && c.getCount() > 0) {
            // Show the details for this coupon
            couponValideity.setText("-");
            couponUsed.setText(redeemed == 1 ? getText(R.string.Redeemed) : getText(R.string.AutoRedeemed));
            String timeString = c.getString(c.getColumnIndex("time"));
            String redemptionTimeString;
            if(timeString.length() > 0) {
                // The time column holds epoch milliseconds as text. For example, a value 120000
                // below now gives a span such as "2 minutes ago", and an empty value shows "-".
                CharSequence timeFormatted = DateUtils.getRelativeTimeSpanString(Long.parseLong(timeString), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                redemptionTimeString =  timeFormatted.toString();
            } else {
                redemptionTimeString = "-";
            }

            String usedOnTimeString = c.getString(c.getColumnIndex("usedOn")); // Time of redemption
            String usedTimeString;
            if(usedOnTimeString.length() > 0) {
                CharSequence usedAtTime = DateUtils.getRelativeTimeSpanString(Long.parseLong(usedOnTimeString), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                usedTimeString = usedAtTime.toString();
            } else {
                usedTimeString = "-";
            }
            couponTime.setText(redemptionTimeString);
            couponUsedOn.setText(usedTimeString);
        }

        // The cursor and helper are closed before the listener is set; the redeem tap does not
        // touch the database.
        c.close();
        helper.close();

        // Set the on Redeem button click.
        if(getArguments().getBoolean("auto") || !getArguments().getString("usedOn").equalsIgnoreCase("-")
                || (redeemed == 1)) {
            redeemNowBtn.setVisibility(View.GONE);
        }
        redeemNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar millis are epoch time whatever the zone, so time is about now and the
                // span text describes the present moment.
                Calendar calendar =  Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
                long time = calendar.getTimeInMillis();
                CharSequence usedAtTime = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                String usedTimeString = usedAtTime.toString();
                // The dialog shows the coupon as redeemed at once, before the host handles the
                // tap.
                couponValideity.setText("-");
                couponUsed.setText(getText(R.string.Redeemed));
                couponUsedOn.setText(usedTimeString);
                // Change the Background color to Grey (a dialog restored after recreation has no row)
                if (usedicon != null) {
                    usedicon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey));
                    relLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.grey));
                }
                // Passes the id and imageUrl from the arguments, plus the button itself, to the
                // host.
                getActivityInstance().onRedeemClicked(GeneralDialogFragment.this, getArguments().getString("imageUrl"),
                        getArguments().getInt("id"), redeemNowBtn);
            }
        });
    }
}
