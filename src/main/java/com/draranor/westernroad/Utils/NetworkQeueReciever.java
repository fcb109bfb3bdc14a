/*
 * Runs a scheduled job that sends one GET request to a URL taken from the job extras. If the reply
 * is JSON whose Response field reads Done, it shows a notification using the title and message
 * from those extras. Either way, whether the reply arrives or fails, the job is marked finished
 * without a reschedule.
 */
package com.draranor.westernroad.Utils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.westernroad.app.AppController;

import org.json.JSONObject;

public class NetworkQeueReciever extends JobService {

	@Override
	public boolean onStartJob(final JobParameters jobParameters) {
		PersistableBundle bundle = jobParameters.getExtras();
		final Context ctx = this;
		// With no url extra there is nothing to run, so returning false reports the job already
		// done.
		if(bundle.containsKey("url")){
			final String url = bundle.getString("url");
			final String title = bundle.getString("title");
			final String msg = bundle.getString("msg");
			Log.e("urlFromJOBS->",url + " ");

			StringRequest stringRequest = new StringRequest(Request.Method.GET,url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("StringRequestFromJOBS->",response + " ");
							try {
								JSONObject object = new JSONObject(response);
								String s = object.getString("Response");
								// The match ignores case, so done or DONE also triggers the
								// notification.
								if(s.equalsIgnoreCase("Done")){
									ShowSimpleNotification.ShowNotification(ctx,title,msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Passing false tells the scheduler not to run this job again after it
							// finishes.
							jobFinished(jobParameters, false);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("SRVolleyErrorJOBS->",error.getLocalizedMessage() + " ");
							jobFinished(jobParameters, false);
						}
					}
			);
			// Only while connected is the default retry policy replaced with one of zero initial
			// timeout and zero retries; offline, Volley's default policy stays.
			boolean isInternetAvailable = new InternetDetect(this.getApplicationContext()).isConnectingToInternet();
			if(isInternetAvailable)
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			AppController.getInstance().addToRequestQueue(stringRequest);
			// Still at work until the request answers
			return true;
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// Returning false asks the system not to reschedule the job if it is stopped early.
		return false;
	}

}
