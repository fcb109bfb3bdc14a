/*
 * Lets a user ask the server to send a reset PIN to a mobile number. onCreate wires the send
 * button to onClick, which checks the length of the typed number and, if a connection is present,
 * sends a GET request through the app-wide Volley queue. While the request is pending, the button
 * and field are disabled and a non-cancelable progress dialog is shown. The response or error
 * listener dismisses the dialog and reports the server's message or a failure in a toast.
 */
package com.draranor.westernroad.Activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.InternetDetect;
import com.draranor.westernroad.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword_activity extends AppCompatActivity implements View.OnClickListener{

    EditText mob_text;
    TextView btn_send;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpassword_layout);

        btn_send=(TextView)findViewById(R.id.resend_pin);
        mob_text=(EditText)findViewById(R.id.mobnum);

        // The dialog is created once and reused by every send; onClick only sets its message and
        // shows it.
        pd=new ProgressDialog(this);

        btn_send.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Length rules: an empty field shakes, 1 to 9 or 16 and more characters show an error, and
        // only 10 to 15 characters (for example a 10-digit number) reach the request.
        if(mob_text.length()==0){
            mob_text.startAnimation(shake);
        }else if(mob_text.length()<=9||mob_text.length()>=16) {
            mob_text.setError(getText(R.string.mobilenumberismissing));
        }else {
            InternetDetect cd = new InternetDetect(this.getApplicationContext());
            if (cd.isConnectingToInternet()) {
                // The inputs are locked so a second tap can't queue a duplicate request while this
                // one is pending.
                btn_send.setEnabled(false);
                mob_text.setEnabled(false);
                // The number is URL-encoded so characters such as a leading plus sign survive in
                // the query string as %2B.
                String url=Config.getURL(this)+"opname=forgotpassword"+"&mobnum="+Uri.encode(mob_text.getText().toString());
                Log.d("Forget URL IS : ",url);
                pd.setMessage("Sending Pin now!");
                pd.setCancelable(false);
                pd.show();
                StringRequest stringRequest = new StringRequest(Request.Method.GET,url, new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object=new JSONObject(s);
                             // "Done" means the server accepted the number; its Value text is
                             // shown together with the instruction to follow the message.
                             if(object.getString("Response").equals("Done")){   //--mobile number exists
                                String value=object.getString("Value");
                                Toast.makeText(getApplicationContext(),value+" Follow instructions on message!",Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }else{
                                 String value=object.getString("Value");
                                 pd.dismiss();
                                 Toast.makeText(getApplicationContext(),value,Toast.LENGTH_LONG).show();
                                 btn_send.setEnabled(true);
                                 mob_text.setEnabled(true);
                             }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            //There is issue try again later msg
                            btn_send.setEnabled(true);
                            mob_text.setEnabled(true);
                            Toast.makeText(getApplicationContext(),"Server Error, Try Again!",Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pd.dismiss();
                        btn_send.setEnabled(true);
                        mob_text.setEnabled(true);
                        Toast.makeText(getApplicationContext(),"TRY AGAIN!",Toast.LENGTH_LONG).show();
                    }
                });
                AppController.getInstance().addToRequestQueue(stringRequest);

            } else
                Toast.makeText(getApplicationContext(), "Internet Required!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
