/*
 * Shows a crash stack trace passed in the launching intent under "stackTrace" and lets the user
 * close the screen or send the report by email. The email body joins the "userdetial" extra, the
 * current date and time, and the trace between start and end markers. It is then handed to a
 * chooser so the user picks a mail app.
 */
package com.draranor.westernroad.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draranor.westernroad.R;

import java.text.DateFormat;
import java.util.Date;

public class CrashReportActivity extends AppCompatActivity {

    private TextView _report;
    private Button _btnclose;
    private Button _btnReport;

    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crashreport_layout);
        sp = getApplicationContext().getSharedPreferences("prefs_141", MODE_PRIVATE);
        // Final so the report button's listener can read the same extras later, when it is
        // pressed.
        final  Intent intent = getIntent();
        _report = (TextView) findViewById(R.id.report);
        _report.setText(intent.getStringExtra("stackTrace"));
        _btnclose =(Button) findViewById(R.id.btnclose);
        _btnReport = (Button) findViewById(R.id.btnReport);
        _btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle email
                // addresses.
                Intent Email = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "crash-reports@support.example", null));

                        Email.putExtra(Intent.EXTRA_SUBJECT,"Demo App Crash Report");
                // Formatted in the device's default locale and taken when the button is pressed,
                // not when the crash happened.
                String datetime= DateFormat.getDateTimeInstance().format(new Date());

                // A missing extra appears as the text "null" in the body, because string
                // concatenation converts null that way.
                Email.putExtra(Intent.EXTRA_TEXT,
                                intent.getStringExtra("userdetial")+"\n\n"+
                                "Crash Time : "+datetime+"\n\n\n"+
                                "::::::::::::::::-> Start Of Crash Report <-:::::::::::::::: \n\n"+
                                intent.getStringExtra("stackTrace")+"\n\n"+
                                "::::::::::::::::-> End Of Crash Report <-::::::::::::::::");
               startActivity(Intent.createChooser(Email, "Send email..."));
            }
        });
    }
}
