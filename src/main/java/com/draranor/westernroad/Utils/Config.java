package com.draranor.westernroad.Utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.draranor.westernroad.R;

/*
 * Server addresses and fixed values. The backend's address is a setting: the default preference
 * "backend_url" when it is set, else the string resource backend_url.
 */
public class Config {

    public static final String BarCodeID = "BarCode_";
    public static final String QRCodeID = "QRCode_";

    public static final String whatsapp = "+966500000000";
    public static final String FBAddressURI = "fb://facewebmodal/f?href=https://www.facebook.com/";
    public static final String FBAddressComplete = "https://www.facebook.com/";
    public static final String TwitterURI = "twitter://user?screen_name=";
    public static final String TwitterComplete = "https://twitter.com/";
    public static final String InstaURI = "http://instagram.com/_u/";
    public static final String InstaComplete = "https://instagram.com/";
    public static final String SnapChatURI = "https://snapchat.com/add/";
    public static final String igAT = "westernroad.at";
    public static final String igWR = "westernroad";
    public static final String scAT = "westernroad.at";
    public static final String scWR = "westernroad";

    /* Brand menu pages, served by the backend beside its API; set from the backend's address. */
    public static String wr_sg_menu, wr_xp_menu, att_menu;

    public static final String secretKey = "wr-mms-secret";
    public static final String secretKeyV4 = "wr-mms-secret-v4";
    public static final String merchantKey = "141";
    public static final String authKey = "Bearer wr-loyalty";

    /* Points that end the first and the second tier, and the points worth one unit in each tier. */
    public static final int tier_1MaxValue = 1000;
    public static final int tier_2MaxValue = 5000;
    public static final int tier_1Value = 1000;
    public static final int tier_2Value = 5000;
    public static final int tier_3Value = 1;

    public static String getBaseURL(Context context) {
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("backend_url", context.getString(R.string.backend_url));
        wr_sg_menu = base + "files/menu_10032.html";
        wr_xp_menu = base + "files/menu_10052.html";
        att_menu = base + "files/menu_12187.html";
        return base;
    }

    /* Loyalty calls: the caller appends "opname=...". */
    public static String getURL(Context context) {
        return getBaseURL(context) + "api/?";
    }

    /* Ordering calls (JSON POST): the caller appends "opname=...". */
    public static String getURLV2POST(Context context) {
        return getBaseURL(context) + "v2/?";
    }

    /* Loyalty points transactions: the caller appends "Transactions/...". */
    public static String getURLV4(Context context) {
        return getBaseURL(context) + "api/v4/";
    }

    /* The app's store page, read for the newest version: the caller appends the package id. */
    public static String getStoreURL(Context context) {
        return getBaseURL(context) + "store/apps/details?id=";
    }
}
