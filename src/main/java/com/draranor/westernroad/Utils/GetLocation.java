/*
 * Reads the device coordinates from CurrentLocation on a background thread. Back on the UI thread,
 * it saves them as strings under "mylat" and "mylng" in the default shared preferences, but skips
 * the save when either value formats as "0.0".
 */
package com.draranor.westernroad.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

public class GetLocation extends AsyncTask<String, Void, String> {

	double latitude;
	double longitude;
	boolean havelocation;
	String lat = "0.0", lng = "0.0";
	CurrentLocation gps;
	Context context;

	public GetLocation(Context c){
		context = c;
		gps = new CurrentLocation(c);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... urls) {
		latitude = gps.getLatitude();
		longitude = gps.getLongitude();
		havelocation = true;
		Log.e("Getting location now..", " Lat,Lng : " + latitude + " , " + longitude);
		return "Executed";

	}



	@Override
	protected void onPostExecute(String s) {
		// doInBackground sets havelocation, so it is true whenever the background step has
		// completed.
		if(havelocation){
			lat = ""+latitude;
			lng = ""+longitude;
			System.out.println("Lat = " + lat + " ... Lng = " + lng);
			if(!lat.equals("0.0") && !lng.equals("0.0")) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mylat", lat).putString("mylng", lng).apply();
				Log.e("location now..", " Lat,Lng : " + lat + " , " + lng);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
}
