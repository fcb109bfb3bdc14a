package com.draranor.westernroad.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * Tells whether the device has a connected network. The constructor only keeps the Context, because
 * activities build it in field initialisers, before they have a base context.
 */
public class InternetDetect {

    private final Context _context;

    public InternetDetect(Context context) {
        this._context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
