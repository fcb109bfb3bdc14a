package com.draranor.westernroad.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draranor.westernroad.R;

/**
 * Shows the saved card number split into four-digit groups, plus two tiles that start
 * Activities.MyActivity with a "transactiontype" extra of "earn" or "redeem". onViewCreated wires
 * both tiles and then reads "CardNumber" from the "prefs_141" preferences.
 */
public class MyCard extends Fragment {
    TextView CardNo;
    LinearLayout earnTransCard, redTransCard;

    public MyCard() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mycard, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CardNo = view.findViewById(R.id.cardNoTV);

        earnTransCard = view.findViewById(R.id.earnTransCard);

        redTransCard = view.findViewById(R.id.redTransCard);

        earnTransCard.setOnClickListener(v -> {
            // Each tile starts a new activity rather than swapping a fragment, passing its type as
            // the "transactiontype" extra.
            startActivity(new Intent(getActivity(), com.draranor.westernroad.Activities.MyActivity.class).putExtra("transactiontype", "earn"));
        });

        redTransCard.setOnClickListener(v -> {

            startActivity(new Intent(getActivity(), com.draranor.westernroad.Activities.MyActivity.class)
                    .putExtra("transactiontype", "redeem"));
        });

        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);
        String cardNo = sharedPreferences.getString("CardNumber", null);

        // Show the card number in groups of four digits
        try {
            // For 1234567890123456 this gives 1234 5678 9012 3456; a null number or one shorter
            // than 12 characters throws, the exception is caught, and the text is shown
            // unformatted, with null giving an empty view.
            cardNo = cardNo.substring(0, 4) + " " + cardNo.substring(4, 8) + " "
                    + cardNo.substring(8, 12) + " " + cardNo.substring(12);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CardNo.setText(cardNo);
    }
}
