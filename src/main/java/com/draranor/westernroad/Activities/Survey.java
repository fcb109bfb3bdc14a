/*
 * Shows up to five rating questions passed in by the launching intent and sends the ratings to the
 * server. onCreate reads a transaction id and a "_"-separated question string, reveals one layout
 * row per question and wires the submit and go-back controls. Submit checks the transaction id,
 * the stored mobile number and connectivity, then calls SendSurvey. SendSurvey thanks the user,
 * finishes the activity and queues a POST on the shared AppController queue with each rating
 * rounded to a whole number. Both system back and the go-back text go through ShowToast, which
 * closes the screen only once submitIsDone is true.
 */
package com.draranor.westernroad.Activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.ConnectionDetector;
import com.draranor.westernroad.app.AppController;

public class Survey extends AppCompatActivity {

    /*Layouts*/
    LinearLayout lq1,lq2,lq3,lq4,lq5;

    /*Texts*/
    TextView goBack,q1,q2,q3,q4,q5;

    /*RatingBars*/
    RatingBar r1,r2,r3,r4,r5;

    /*Button*/
    Button submit;

    /*Strings*/
    String  tid = null, mobnum,question;

    /*Strings Array*/
    String [] questions;

    /*Integers*/
    int id;

    /*Boolean*/
    boolean submitIsDone = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        /*Texts*/
        goBack = (TextView) findViewById(R.id.gobackTV);
        lq1 = (LinearLayout) findViewById(R.id.lq1);
        lq2 = (LinearLayout) findViewById(R.id.lq2);
        lq3 = (LinearLayout) findViewById(R.id.lq3);
        lq4 = (LinearLayout) findViewById(R.id.lq4);
        lq5 = (LinearLayout) findViewById(R.id.lq5);
        q1 = (TextView) findViewById(R.id.q1);
        q2 = (TextView) findViewById(R.id.q2);
        q3 = (TextView) findViewById(R.id.q3);
        q4 = (TextView) findViewById(R.id.q4);
        q5 = (TextView) findViewById(R.id.q5);

        /*Rating Bars*/
        r1 = (RatingBar) findViewById(R.id.ratingBar1);
        r2 = (RatingBar) findViewById(R.id.ratingBar2);
        r3 = (RatingBar) findViewById(R.id.ratingBar3);
        r4 = (RatingBar) findViewById(R.id.ratingBar4);
        r5 = (RatingBar) findViewById(R.id.ratingBar5);

        /*Buttons*/
        submit= (Button) findViewById(R.id.submit_btn);

        /*Check Intent*/
        if(getIntent().getExtras().containsKey("Transaction_ID")){
            // When the launching intent carries no "id" extra, id falls back to 9999.
            id = getIntent().getIntExtra("id",9999);
            tid = getIntent().getStringExtra("Transaction_ID");
            question = getIntent().getStringExtra("Questions");
            // Only a non-empty string is split, so "Speed_Price_Staff" gives three questions; an
            // empty string leaves questions null and the loop below shows no rows.
            if(question.length()>0)
            {
                questions = question.split("_");
            }
        }

        /*Show up to five questions*/
        for(int i = 1; questions != null && i<=questions.length && i<=5;i++)
        {
            switch (i)
            {
                case 1: lq1.setVisibility(View.VISIBLE);
                    q1.setText(questions[0]);
                    break;
                case 2: lq2.setVisibility(View.VISIBLE);
                    q2.setText(questions[1]);
                    break;
                case 3: lq3.setVisibility(View.VISIBLE);
                    q3.setText(questions[2]);
                    break;
                case 4: lq4.setVisibility(View.VISIBLE);
                    q4.setText(questions[3]);
                    break;
                case 5: lq5.setVisibility(View.VISIBLE);
                    q5.setText(questions[4]);
                    break;
            }
        }

        /*Put mobile number in variable*/
        mobnum = getApplicationContext().getSharedPreferences("prefs_141",Context.MODE_PRIVATE).getString("mobilenumber", "0");

        /*Submit Button*/
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing transaction id, or a stored number shorter than four characters,
                // closes the screen without sending anything. The preference default "0" always
                // fails the length check.
                if (tid == null) {
                    Toast.makeText(getApplicationContext(), getText(R.string.transactionIDmissing), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (mobnum.length() < 4) {
                    Toast.makeText(getApplicationContext(), getText(R.string.mobilenumberismissing), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    // With no connection the screen stays open, so the user can tap submit again
                    // later.
                    if (cd.isConnectingToInternet()) {
                        /*Send Survey to Server*/
                        SendSurvey();
                    } else {
                        Toast.makeText(getApplicationContext(), getText(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowToast();
            }
        });

    }

    /*Sending Survey Function*/
    public void SendSurvey(){

        /*Show Thank You Toast*/
        Toast.makeText(getApplicationContext(), getText(R.string.ThankyouForYourFeedback), Toast.LENGTH_SHORT).show();

        /*Finish*/
        finish();

        /*Put mobile number in variable*/
        mobnum = getApplicationContext().getSharedPreferences("prefs_141",Context.MODE_PRIVATE).getString("mobilenumber", "0");

        /*Our URL*/
        String survey_URL =  Config.getURL(this)+"opname=SubmitSuvey&mobnum="+mobnum+"&tid="+tid+"&r1="+ Math.round(r1.getRating()) +"&r2="+Math.round(r2.getRating())+"&r3="+Math.round(r3.getRating())+"&r4="+Math.round(r4.getRating())+"&r5="+Math.round(r5.getRating());

        /*For Testing*/
        Log.e("Survey_URL ",survey_URL);

        /*Send it*/
        StringRequest strReq = new StringRequest(Request.Method.POST,
                survey_URL, new Response.Listener<String>() {

            // The reply body is ignored. finish() inside SendSurvey only schedules the close; the
            // rest of that method still runs, so the request is queued after the thank-you toast
            // has already been shown.
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            // The toast uses the application context, so it can still appear after the activity
            // has finished.
            @Override
            public void onErrorResponse(VolleyError error) {
                /*The survey was not sent*/
                Toast.makeText(getApplicationContext(), getText(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
            }
        });

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /*Onbackpressed*/
    @Override
    public void onBackPressed() {
        // super is not called, so system back never closes this screen directly; ShowToast
        // decides.
        ShowToast();
    }

    /*Show Submit Toast*/
    public void ShowToast(){
        // While submitIsDone is false, back shows a reminder toast instead of closing.
        if(submitIsDone){
            finish();
        }else{

            Toast.makeText(getApplicationContext(),getText(R.string.submitFirst),Toast.LENGTH_SHORT).show();
        }
    }
}
