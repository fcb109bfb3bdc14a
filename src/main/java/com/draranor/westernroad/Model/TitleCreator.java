/*
 * Turns a JSON response text into a list of TitleParent rows, one per entry of its Value array,
 * holding the offer title, partner image and promotion image. All parsing happens in the
 * constructor; getAll returns the result, and the static get parses afresh on every call.
 */
package com.draranor.westernroad.Model;

import android.content.Context;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.draranor.westernroad.Utils.InternetDetect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleCreator {

    InternetDetect cd ;
    private  static String url;
    boolean isInternetPresent = false;


    RequestQueue requestQueue;
    SwipeRefreshLayout _swipeRefreshLayout;
    CoordinatorLayout _coordinatorLayout;
    List<TitleParent> titleParents;
    Context _context;

    public TitleCreator(Context context,String response) {

        _context = context;

        titleParents = new ArrayList<>();
        JSONArray jsonArray = null;

        try {
            // A null response becomes the text "null", which is not an object, so parsing throws
            // and the list stays empty.
            JSONObject jobj = new JSONObject(String.valueOf(response));
            jsonArray = jobj.getJSONArray("Value");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unparseable response or no "Value" array: leave the list empty
        if (jsonArray == null) {
            return;
        }

        Log.d("Array Length", ""+jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj;
            TitleParent titleParent;
            try {
                obj = jsonArray.getJSONObject(i);
                String title = obj.optString("PartnerOffer");
                // isNull covers both a missing key and an explicit JSON null, which optString
                // would turn into text; either way a fixed title is used.
                if (obj.isNull("PartnerOffer")){
                    title = "Sam Please update the API";
                }
                // A missing PartnerImg or PromotionImg key throws here, so only this entry is
                // skipped and the loop continues.
                titleParent = new TitleParent(title,obj.getString("PartnerImg"),obj.getString("PromotionImg"));
                titleParents.add(titleParent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }




    }

    public static TitleCreator get(Context context,String response) {

        return new TitleCreator(context,response);
    }

    /**
     * Returns the internal list itself, so a caller's changes show in later calls.
     */
    public List<TitleParent> getAll() {
        return titleParents;
    }

}
