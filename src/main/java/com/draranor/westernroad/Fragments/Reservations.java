/*
 * A contact screen that reads the hotline, chat number and email address from the shared
 * preferences file and offers three actions. Tapping the hotline text dials through
 * CommonFunctions.DialNumber, the chat icon sends a share intent to an external chat app, and the
 * email icon opens a chooser with a message filled in from the user's stored membership and
 * contact details.
 */
package com.draranor.westernroad.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.CommonFunctions;

public class Reservations extends Fragment {

    SharedPreferences sp;
    ImageView wa_img,email_img;
    TextView numtv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reservations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sp = getActivity().getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        wa_img=view.findViewById(R.id.wa_img);
        email_img=view.findViewById(R.id.email_img);
        numtv=view.findViewById(R.id.numtv);

        // Shows "0" when no hotline is saved, and the same fallback is dialled from the tap
        // listener below.
        numtv.setText(sp.getString("contactus_hotline","0"));

        wa_img.setOnClickListener(v -> {
            try {
                // The SEND action set below replaces MAIN. The pinned component and package let
                // only that one app handle the intent, so if it is missing, startActivity throws
                // and the catch shows the exception in a toast.
                Intent sendIntent = new Intent("android.intent.action.MAIN");
                sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The stored chat number gets the app's user-id suffix appended, and becomes "0"
                // when none is saved.
                sendIntent.putExtra("jid", sp.getString("contactus_whatsapp","0") + "@s.whatsapp.net");
                sendIntent.setPackage("com.whatsapp");
                startActivity(sendIntent);
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        email_img.setOnClickListener(v -> {
            // Each missing key shows as " - ", so the block keeps the same lines whatever is
            // stored.
            String message = "\n******User Information*******\n" +
                    "***MemberID : " + sp.getString("MemberID", " - ") + "***\n" +
                    "***CardType  : " + sp.getString("cardType", " - ") + "***\n" +
                    "***CardNum  : " + sp.getString("CardNumber", " - ") + "***\n" +
                    "***-------------------------------------***\n" +
                    "***Name   : " + sp.getString("FullName", " - ") + "***\n" +
                    "***Mobile :  " + sp.getString("mobilenumber", " - ") + "***\n" +
                    "***Email   : " + sp.getString("Email", " - ") + "***\n" +
                    "******User Information*******\n\n";
            String email = sp.getString("contactus_email","contact@company.example");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.appFeedback) + " - " + sp.getString("FullName", " - "));
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            // message/rfc822 is the MIME type for mail messages, so the chooser offers apps that
            // handle email.
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent,   getText(R.string.sendemailvia)));
        });
        // Dials the same stored hotline that is shown, with "0" when none is saved.
        numtv.setOnClickListener(v -> new CommonFunctions().DialNumber(getContext(),sp.getString("contactus_hotline","0")));

    }
}
