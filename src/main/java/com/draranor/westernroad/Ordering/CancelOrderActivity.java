/*
 * Lets a customer cancel an order by sending a reason and a comment, along with the customer and
 * order id, to the cancelorder operation. onCreate deserializes the customer from the
 * "customerInfo" extra and stores it with "orderID" in cancelObject. The three reason checkboxes
 * act as one choice. CancelOrder checks the comment, then SubmitRequest adds reason and comment to
 * the same object and queues a Volley POST. The reply is shown in a dialog. When its StatusCode is
 * 5 and OK is pressed, the activity finishes with RESULT_OK and both "cancelled" and "updated"
 * extras set to true.
 */
package com.draranor.westernroad.Ordering;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.gson.Gson;
import com.draranor.westernroad.Ordering.Objects.OrderObject;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.ShowSimpleNotification;
import com.draranor.westernroad.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CancelOrderActivity extends AppCompatActivity {
    EditText feedbackET;
    CheckBox reason1CB, reason2CB, reason3CB;
    /**
     * Holds just the seven customer fields copied in onCreate; it is serialized as the request's
     * "customer" object.
     */
    OrderObject.CustomerObject customerObject = new OrderObject.CustomerObject();
    /**
     * Request body built over several calls. onCreate puts "customer" and "orderID". SubmitRequest
     * adds "reason" and "comment", overwriting them on each later submission.
     */
    JSONObject cancelObject = new JSONObject();
    /**
     * reasonString keeps the label of the last checkbox that was checked; unchecking a box does
     * not clear it.
     */
    String orderID, reasonString, commentString;
    ProgressDialog pd;
    Gson gson = new Gson();
    CardView reasonCardView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelled_order);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.tool_bar_txt_color));
        setTitle(getText(R.string.orderCancellation));
        reasonCardView = (CardView) findViewById(R.id.reasonCardView);
        reason1CB = (CheckBox) findViewById(R.id.reason1CB);
        reason2CB = (CheckBox) findViewById(R.id.reason2CB);
        reason3CB = (CheckBox) findViewById(R.id.reason3CB);
        feedbackET = (EditText) findViewById(R.id.feedbackET);

        try {
            Bundle extras = getIntent().getExtras();
            // Returning here leaves cancelObject empty and also skips attaching the checkbox
            // listeners below.
            if (extras == null) {
                Log.e("ERROR IN BUNDLE","Bundle was null");
                return;
            } else {
                String serializedObejct = extras.getString("customerInfo");
                orderID = extras.getString("orderID");
                // Gson returns null for a null string, so a missing customerInfo extra makes the
                // field copy below throw. That exception is caught further down, leaving
                // cancelObject without customer or orderID.
                OrderObject.CustomerObject cusObj  =  gson.fromJson(serializedObejct, OrderObject.CustomerObject.class);
                customerObject.customerCard = cusObj.customerCard;
                customerObject.customerCardTierID = cusObj.customerCardTierID;
                customerObject.customerCardTypeID = cusObj.customerCardTypeID;
                customerObject.customerDeviceType = cusObj.customerDeviceType;
                customerObject.customerID = cusObj.customerID;
                customerObject.customerMobile = cusObj.customerMobile;
                customerObject.customerTokenID = cusObj.customerTokenID;

                // The copy is turned into JSON text and parsed back as an org.json object, so it
                // nests in cancelObject as an object and not as a quoted string.
                cancelObject.put("customer", new JSONObject(gson.toJson(customerObject)));
                cancelObject.put("orderID", orderID);
            }

        }catch (Exception ex){
            // Any failure above is only logged; the checkbox listeners below are still attached
            // and the screen stays open.
            Log.e("exception",ex.getMessage());
            ex.printStackTrace();
        }

        // Checking a box unchecks the other two and records its label as the reason. The
        // setChecked(false) calls fire the other listeners, which do nothing because their box is
        // now unchecked. Example: with reason1 checked, tapping reason2 clears reason1 and reason3
        // and sets reasonString to reason2's text.
        reason1CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (reason1CB.isChecked()) {
                    reason2CB.setChecked(false);
                    reason3CB.setChecked(false);
                    reasonString = reason1CB.getText().toString();
                }

            }
        });

        reason2CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (reason2CB.isChecked()) {
                    reason1CB.setChecked(false);
                    reason3CB.setChecked(false);
                    reasonString = reason2CB.getText().toString();
                }
            }
        });

        reason3CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (reason3CB.isChecked()) {
                    reason1CB.setChecked(false);
                    reason2CB.setChecked(false);
                    reasonString = reason3CB.getText().toString();
                }
            }
        });
    }

    public void CancelOrder (View v) {

        // A missing reason does not block the request. The reason card shakes and the
        // orderCancellation string becomes the reason, and the request still goes out if a comment
        // was typed.
        if (!reason1CB.isChecked() && !reason2CB.isChecked() && !reason3CB.isChecked()) {
            Animation shakeAnimation = AnimationUtils.loadAnimation(CancelOrderActivity.this, R.anim.shake);
            reasonCardView.startAnimation(shakeAnimation);
            reasonString = getText(R.string.orderCancellation).toString();
        }
        commentString = "-";
        // Only a comment with some non-whitespace character is sent, and it is sent untrimmed: "
        // late " goes out as typed, while "   " just shakes the field. The "-" default is always
        // replaced before any submit.
        if (feedbackET.getText().toString().trim().length() > 0 ) {
            commentString = feedbackET.getText().toString();
            SubmitRequest();
        }
        else {
            Animation shakeAnimation = AnimationUtils.loadAnimation(CancelOrderActivity.this, R.anim.shake);
            feedbackET.startAnimation(shakeAnimation);
        }

    }

    private void SubmitRequest() {

        // The non-cancelable dialog blocks further taps until a response or error listener
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage("...");
        pd.setCancelable(false);
        pd.show();


        try {
            cancelObject.put("reason", reasonString);
            cancelObject.put("comment", commentString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.e("cancelObject", gson.toJson(cancelObject));
        String mURL = Config.getURLV2POST(this) + "opname=cancelorder";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                mURL, cancelObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    pd.dismiss();
                    String title = "";
                    // The "Done" check ignores case.
                    if (response.getString("Response").equalsIgnoreCase("Done")) {
                        String message = "Success MSG";
                        if (!response.isNull("Message")) {
                            message = response.getString("Message");
                        }
                        if (!response.isNull("StatusCode")) {
                            title = response.getString("StatusCode");
                        }
                        else {
                            title = "--";
                        }
                        // StatusCode "5" parses to 5, so pressing OK finishes the activity with
                        // its result. "--" or any non-digit code fails the \d+ match and gives 0,
                        // so OK only closes the dialog. A null Message keeps the placeholder text.
                        ShowMaterialDialog(title.matches("\\d+") ? Integer.parseInt(title) : 0,response.getString("Response"), message);
                    }
                    else if (response.getString("Response").contains("Update")) {
                        // Any Response containing "Update" shows Message with StatusCode in
                        // parentheses, plus a toast. Status 0 means OK never finishes the
                        // activity.
                        ShowMaterialDialog(0,response.getString("Response"), response.getString("Message") +" ("+response.getString("StatusCode")+") ");
                        Toast.makeText(CancelOrderActivity.this,"Update app to continue",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Log.e("response",  response.getString("Value"));
                        // Any other Response uses the Value field as the dialog message.
                        ShowMaterialDialog(0,response.getString("Response"), response.getString("Value"));
                    }

                } catch (Exception ex) {
                    // A missing key in the reply throws here; the progress dialog is dismissed and
                    // nothing is shown to the user.
                    pd.dismiss();
                    ex.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only dismisses the progress dialog; the user gets no
                // message and can submit again.
                error.printStackTrace();
                pd.dismiss();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // Each request carries the two Config key values as headers and declares a JSON
                // body, both here and in getBodyContentType.
                headers.put("mms_secretkey", Config.secretKey);
                headers.put("mms_merchant", Config.merchantKey);
                headers.put("Content-Type","application/json");
                return headers;
            }
            public String getBodyContentType()
            {
                return "application/json";
            }
        };

        // With zero retries the request is sent once and not repeated after a failure.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Shows the reply in a non-cancelable dialog whose OK button acts only when statusCode is 5.
     * If showing the dialog throws, the same title and message go out as a notification.
     */
    public void ShowMaterialDialog(final int statusCode, String title, String message) {

        MaterialStyledDialog.Builder dialogBuilder = new MaterialStyledDialog.Builder(this)
                .setIcon(R.drawable.ic_gift_icon)
                .setStyle(Style.HEADER_WITH_TITLE)
                .setTitle(title)
                .setDescription(message)
                .withDialogAnimation(true)
                .withDarkerOverlay(true)
                .setCancelable(false)
                .setPositiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // status 5 means the order was cancelled
                        if (statusCode == 5) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("cancelled",true);
                            returnIntent.putExtra("updated",true);
                            setResult(Activity.RESULT_OK,returnIntent);
                            finish();
                        }
                    }
                });

try
{
    dialogBuilder.show();
}
catch (Exception e)
{
    ShowSimpleNotification.ShowNotification(CancelOrderActivity.this,title,message);
}

    }

}
