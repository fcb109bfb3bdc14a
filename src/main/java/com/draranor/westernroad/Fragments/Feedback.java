/*
 * Shows a screen of four social-network images and opens the matching profile when one is tapped.
 * After the layout is inflated, onViewCreated looks up each image and attaches a click handler.
 * Each handler builds two URIs from Config strings and passes them to OpenNetwork. OpenNetwork
 * starts a viewing activity for the first URI and, if that throws, for the second.
 */
package com.draranor.westernroad.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.Config;

public class Feedback extends Fragment {
    ImageView igIV_at, igIV_wr, scIV_at, scIV_wr;


    public Feedback() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.feedback, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        igIV_at = view.findViewById(R.id.insta_img_at);
        igIV_wr = view.findViewById(R.id.insta_img_wr);

        scIV_at = view.findViewById(R.id.snapchat_img_at);
        scIV_wr = view.findViewById(R.id.snapchat_img_wr);

        // Instagram taps try the Config.InstaURI form first and fall back to the
        // Config.InstaComplete form; the Snapchat taps below pass the same string as both
        // arguments, so their fallback retries the same URI.
        igIV_at.setOnClickListener(v -> OpenNetwork(Config.InstaURI + Config.igAT, Config.InstaComplete + Config.igAT));

        igIV_wr.setOnClickListener(v -> OpenNetwork(Config.InstaURI + Config.igWR, Config.InstaComplete + Config.igWR));

        scIV_wr.setOnClickListener(v -> OpenNetwork(Config.SnapChatURI + Config.scWR, Config.SnapChatURI + Config.scWR));

        scIV_at.setOnClickListener(v -> OpenNetwork(Config.SnapChatURI + Config.scAT, Config.SnapChatURI + Config.scAT));
    }

    /**
     * The fallback launch sits outside the try, so if it also throws, the exception leaves this
     * method.
     */
    public void OpenNetwork(String socialNetworkUri, String f_backUri) {
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialNetworkUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception f_backException) {
            // Fall back to the second URI if the first one can't be opened
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(f_backUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
