/*
 * Lets the user contact the business by mailing a free-text message with the stored profile
 * prepended, or by tapping icons for messaging apps, social profiles and email. Contact details
 * are read from "prefs_141" under keys starting with "contactus_". onViewCreated hides seven icons
 * whose value is empty or still equals its placeholder key text. onClick sends each handled icon
 * straight to a launch intent or through openWhatsApp and openSocialNetwork. openSocialNetwork
 * tries one URI and, if starting it throws, falls back to a second.
 */
package com.draranor.westernroad.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;
import com.draranor.westernroad.Utils.InternetDetect;

public class Customer_feedback extends Fragment implements View.OnClickListener {
  ImageView wa_img,tg_img,fb_img,insta_img,twitter_img,faq_img,snapchat_img,web_img,ea_img;
  InternetDetect cd;
  String url,FG_URL;
  String FG_BH_URL,P_URL,SH_URL,CFK_URL;
  LinearLayout noInternetLayout;
  AppBarLayout appBarLayout;
  Toolbar toolbar;
  TextView mobnumTV;
  TextView mobnumTVDash;
  Button sendEmailBtn;
  EditText emailInputET;
  SharedPreferences sp;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_customer_feedback, container, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mobnumTV  = view.findViewById(R.id.mobnumTV);
    mobnumTVDash  = view.findViewById(R.id.mobnumTVDash);
    noInternetLayout = view.findViewById(R.id.noInternetLayout);
    wa_img = view.findViewById(R.id.wa_img);
    tg_img = view.findViewById(R.id.tg_img);
    snapchat_img = view.findViewById(R.id.snapchat_img);
    ea_img = view.findViewById(R.id.ea_img);
    faq_img = view.findViewById(R.id.faq_img);
    web_img = view.findViewById(R.id.website_img);
    wa_img.setOnClickListener(this);
    tg_img.setOnClickListener(this);
    faq_img.setOnClickListener(this);
    snapchat_img.setOnClickListener(this);
    web_img.setOnClickListener(this);
    ea_img.setOnClickListener(this);
    // Created here but not consulted by any of this fragment's click handlers.
    cd = new InternetDetect(getContext());
    fb_img = view.findViewById(R.id.fb_img);
    insta_img =  view.findViewById(R.id.insta_img);
    twitter_img =  view.findViewById(R.id.twitter_img);
    appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
    appBarLayout.setVisibility(View.VISIBLE);
    toolbar =  view.findViewById(R.id.toolbar);
    toolbar.setVisibility(View.GONE);
    emailInputET  = (EditText)view.findViewById(R.id.messageET);
    sendEmailBtn = (Button)view.findViewById(R.id.sendEmailBtn);

    sp = getContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
    fb_img.setOnClickListener(this);
    insta_img.setOnClickListener(this);
    twitter_img.setOnClickListener(this);

      // Sends only when the message has non-whitespace text; otherwise a short toast asks the user
      // to write something.
      sendEmailBtn.setOnClickListener(v -> {
        if (emailInputET.getText().toString().trim().length() > 0) {
          //Feedback
          String feedPrefix = "\n******User Information*******\n***MemberID : " + sp.getString("MemberID", " - ") + "***" +
                  "\n***CardType  : " + sp.getString("cardType", " - ") + "***" +
                  "\n***CardNum  : " + sp.getString("CardNumber", " - ") + "***" +
                  "\n***-------------------------------------***" +
                  "\n***Name   : " + sp.getString("FullName", " - ") + "***" +
                  "\n***Mobile :  " + sp.getString("mobilenumber", " - ") + "***" +
                  "\n***Email   : " + sp.getString("Email", " - ") + "***" +
                  "\n******User Information*******\n\n" +
                  emailInputET.getText().toString();

          //Send Email Functionality .....
          String mailto = sp.getString("contactus_email","contact@shop.example");
          Intent emailIntent = new Intent(Intent.ACTION_SEND);
          emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.appFeedback) + " - " + sp.getString("FullName", " - "));
          emailIntent.putExtra(Intent.EXTRA_TEXT, feedPrefix);
          // The "message/rfc822" type narrows the chooser toward email clients instead of every
          // app that accepts shared text.
          emailIntent.setType("message/rfc822");
          startActivity(Intent.createChooser(emailIntent, getText(R.string.sendemailvia)));

        } else
          Toast.makeText(getContext(), getText(R.string.writesomething).toString(), Toast.LENGTH_SHORT).show();
        });

    // Both labels fall back to Config.whatsapp when their keys are missing.
    mobnumTV.setText(sp.getString("contactus_hotline", Config.whatsapp));
    mobnumTVDash.setText(sp.getString("contactus_whatsapp", Config.whatsapp));

    // These read with empty defaults, so a missing key hides the matching icon below.
    String whatsapp = sp.getString("contactus_whatsapp", "");
    String instagram = sp.getString("contactus_instagram", "");
    String facebook = sp.getString("contactus_facebook", "");
    String twitter = sp.getString("contactus_twitter", "");
    String snapchat = sp.getString("contactus_snapchat", "");
    String faq = sp.getString("contactus_faq", "");
    String website = sp.getString("contactus_website", "");
    // Whatsapp
    if(whatsapp.equalsIgnoreCase("app.contactus.wattsapp") || whatsapp.length()==0){
      wa_img.setVisibility(View.GONE);
    }
    // Instagram
    if(instagram.equalsIgnoreCase("app.contactus.instagram") || instagram.length()==0){
     insta_img.setVisibility(View.GONE);
    }
    // Facebook
    if(facebook.equalsIgnoreCase("app.contactus.facebook" ) ||  facebook.length()==0){
      fb_img.setVisibility(View.GONE);
    }
    // twitter
    if(twitter.equalsIgnoreCase("app.contactus.twitter" ) || twitter.length()==0){
      twitter_img.setVisibility(View.GONE);
    }
    // snapchat
    if(snapchat.equalsIgnoreCase("app.contactus.snapchat") || snapchat.length()==0){
      snapchat_img.setVisibility(View.GONE);
    }
    // faq_img
    if(faq.equalsIgnoreCase("app.contactus.faq")|| faq.length()==0){
      faq_img.setVisibility(View.GONE);
    }
    // web_img
    if(website.equalsIgnoreCase("app.contactus.website") || website.length()==0){
      web_img.setVisibility(View.GONE);
    }
  }



  //Social Media

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; an id with no case here does nothing.
        switch (v.getId())
        {

            case R.id.wa_img: {
                String mobilenumber = sp.getString("contactus_whatsapp", Config.whatsapp);
                // The installed app's launch intent also serves as the install check: null means
                // the package is absent, and a toast is shown instead.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp");

                if (intent != null)
                {

                    // A stored number of exactly "+966" or "#" just opens the app's main screen;
                    // any other value goes to openWhatsApp to address that number.
                    if(mobilenumber.equalsIgnoreCase("+966") || mobilenumber.equalsIgnoreCase("#")) {
                        startActivity(intent);
                    } else {
                        openWhatsApp(mobilenumber);
                    }
                }
                else
                   Toast.makeText(getContext(),getText(R.string.installWA), Toast.LENGTH_SHORT).show();
                break;}
            case R.id.fb_img: {

                openSocialNetwork(getContext(),"fb");

                break;}
            case R.id.snapchat_img: {
                openSocialNetwork(getContext(),"sc");
                break;}
            case R.id.tg_img: {
                // Only launches the app when it is installed; no contact details are passed.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("org.telegram.messenger");
                if (intent != null)
                    startActivity(intent);
                else
                    Toast.makeText(getContext(),getText(R.string.installTG), Toast.LENGTH_SHORT).show();

                break;}
            case R.id.twitter_img: {
                openSocialNetwork(getContext(),"tw");
                break;}
            case R.id.insta_img: {
                openSocialNetwork(getContext(),"ig");

                break;}
            case R.id.ea_img: {
                // The email icon opens a chooser with a fixed subject and placeholder body,
                // addressed to the stored contact email or its default.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String mailto = sp.getString("contactus_email","contact@shop.example");
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL,new String[]{mailto});
                intent.putExtra(Intent.EXTRA_SUBJECT, "App - Feedback");
                intent.putExtra(Intent.EXTRA_TEXT, "Your Feedback here...!");
                startActivity(Intent.createChooser(intent, getText(R.string.sendemail)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;}

        }

    }


  /**
   * Targets the app's conversation component with a "jid" extra made of the number plus a fixed
   * suffix. setAction and setPackage then replace the initial ACTION_MAIN and narrow the target to
   * that package. Any failure to start shows the exception in a toast rather than crashing.
   */
  public void openWhatsApp(String mobilenumber) {
    try {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
      intent.setAction(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra("jid", mobilenumber + "@s.whatsapp.net");
      intent.setPackage("com.whatsapp");
     startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(getContext(), "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Builds each URI from a Config prefix plus the id stored for that network; type must be "fb",
   * "tw", "ig" or "sc", and any other value starts nothing. Each intent carries
   * FLAG_ACTIVITY_NEW_TASK, which lets it start even when the given context is not an activity.
   */
  public void openSocialNetwork(Context context,String type) {
    Intent intent = null;
    String id ="";
    switch (type) {
      case "fb":
      {
        id =  sp.getString("contactus_facebook", "");
          // The first URI is tried and, if no activity handles it, the thrown exception switches
          // to the second form; that fallback start is not caught, so it throws if nothing handles
          // it either.
          try {intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FBAddressURI + id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } catch (Exception e) {
            intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(Config.FBAddressComplete + id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          }
        break;
      }
    case "tw":
      {
        id = sp.getString("contactus_twitter", "");
          try {intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse(Config.TwitterURI + id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } catch (Exception e) {
            intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse(Config.TwitterComplete + id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          }
      }
        break;

      case "ig":
      {
          id =    sp.getString("contactus_instagram", "");
          try {intent = new Intent(
                  Intent.ACTION_VIEW, Uri.parse(Config.InstaURI + id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } catch (Exception e) {
            intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(Config.InstaComplete + id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          }
      }
     break;

      case "sc": {
          id =  sp.getString("contactus_snapchat", "");
          try {
            // Snapchat pins the first attempt to the app's package, while the fallback reuses the
            // same URI without the package so any handler can open it.
            intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(Config.SnapChatURI + id)).setPackage("com.snapchat.android").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } catch (Exception e) {
            intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(Config.SnapChatURI + id)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          }

      }
        break;
    }
  }
}
