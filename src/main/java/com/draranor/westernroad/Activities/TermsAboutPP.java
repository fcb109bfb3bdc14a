/*
 * Shows one web page in a WebView under a toolbar, chosen by the intent's "target" integer.
 * Targets 1, 2 and 3 load the terms, privacy and about pages from string resources. Target 4 takes
 * its url and title from extras, and any other value loads the privacy URL under the brand name
 * title. onCreate picks the URL and title, applies the stored locale, sets up the toolbar and
 * WebView, and loads the page only when InternetDetect reports a connection; otherwise it shows
 * the no-internet layout. CustomWebViewClient keeps the view hidden during the first load, then
 * reveals it and hides the spinner.
 */
package com.draranor.westernroad.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.InternetDetect;

import java.util.Locale;

public class TermsAboutPP extends AppCompatActivity{

    String Url;
    private WebView webview;
    int target = 1;
    int ShowOrHideWebViewInitialUse = 1;
    private ProgressBar spinner;
    private LinearLayout noInternetLayout;
    SharedPreferences sp;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().hasExtra("target")){
            Log.e("target", "null");
        }

        // A missing extra yields 0, which falls into the default branch and loads the privacy
        // page.
        target = getIntent().getIntExtra("target",0);
        Log.e("target", target + " ");

        /*Titles*/
        String Title = getText(R.string.BrandName).toString();

        /*Check the Intent*/
        switch(target){

            case 1: Url = getText(R.string.terms_url).toString();
                Title = getText(R.string.terms).toString();
                break;
            case 2: Url = getText(R.string.pp_url).toString();
                Title = getText(R.string.Privacy).toString();
                break;
            case 3: Url = getText(R.string.about_url).toString();
                Title = getText(R.string.AboutProgram).toString();
                break;
            // Both values are copied straight from extras, so a missing "url" or "title" extra
            // leaves Url or Title null.
            case 4: Url = getIntent().getStringExtra("url");
                Title = getIntent().getStringExtra("title");
                break;
            default: Url = getText(R.string.pp_url).toString();
                break;
        }

        setContentView(R.layout.mywebview);

        /*Set Locale*/
        setLocale();

        /*Signs*/
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout);

        /*Toolbar*/
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        sp = getApplicationContext().getSharedPreferences("prefs_141",Context.MODE_PRIVATE);

        /*Title*/
        getSupportActionBar().setTitle(Title);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.offwhite));

        /*WebView stuff*/
        webview = (WebView) findViewById(R.id.webView);
        spinner = (ProgressBar)findViewById(R.id.progressBar1);
        webview.setWebViewClient(new CustomWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // LOAD_NO_CACHE makes every load go to the network, which is why the load below is guarded
        // by a connectivity check.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        /*Check*/
        Log.e("url in webview",Url);

        /*Load the URL*/
        InternetDetect cd = new InternetDetect(this);
        // Without a connection the spinner and WebView are hidden and only noInternetLayout shows.
        // The page is not retried later.
        if(cd.isConnectingToInternet()){
            webview.loadUrl(Url);
        }else{
            spinner.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /*Change Locale*/
    public void setLocale() {String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("Locale", "");
        // The language code read from the "Locale" key in default preferences is written back
        // unchanged. The new configuration applies to this activity's resources for lookups made
        // after this call.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Locale",lang).apply();
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /*Private Custom WebViewClient and PageStarted Management*/
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // ShowOrHideWebViewInitialUse starts at 1 and becomes 2 in onPageFinished. Only page
            // starts before the first finish hide the view, so later navigations stay visible
            // while they load.
            if(ShowOrHideWebViewInitialUse == 1){
                view.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ShowOrHideWebViewInitialUse = 2;
            // The spinner is hidden on the first finish, and no later page start shows it again.
            spinner.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves the same as system back.
        onBackPressed();
        return true;
    }

}
