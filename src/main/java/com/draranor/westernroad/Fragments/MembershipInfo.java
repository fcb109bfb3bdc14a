/*
 * Shows the user's loyalty tier from values saved in the "prefs_141" preferences: a title, a hint
 * about how much to spend, a FitChart ring and a segmented bar. onViewCreated reads the card type,
 * current points, ring maximum and minimum and the amount required, and fills the texts from them.
 * It then picks messages by which tier word the lowercased card type contains. A required amount
 * of -1 opens a notice dialog, and the same numbers go to ShowLineBar to draw one coloured segment
 * for the tier. If the prefs lack any of the three required keys, only a toast is shown.
 */
package com.draranor.westernroad.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draranor.westernroad.R;
import com.txusballesteros.widgets.FitChart;

import java.util.ArrayList;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

public class MembershipInfo extends Fragment {

    SegmentedBarView barView;
    FitChart fitChart;
    SharedPreferences defaultSP;
    SharedPreferences sharedPreferences;


    public MembershipInfo() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_membershipinfo, container, false);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleOfTier, dialogTextTV, fitchartPercentage;
        ImageView cardImage;

        titleOfTier = view.findViewById(R.id.currentTier);
        dialogTextTV = view.findViewById(R.id.text_dialog);
        fitchartPercentage = view.findViewById(R.id.centerlable);
        cardImage = view.findViewById(R.id.cardimg);
        barView = view.findViewById(R.id.bar_view);
        getActivity().setTitle(R.string.membershipinfo);

        defaultSP = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("prefs_141", Context.MODE_PRIVATE);

        // Only CardType, pointsnow and circlemaxvalue must exist; circleminvalue and amountreq
        // fall back to 0 when absent, which makes every pointsnow < mincircle test false for
        // non-negative points.
        if (sharedPreferences.contains("CardType") && sharedPreferences.contains("pointsnow") && sharedPreferences.contains("circlemaxvalue")) {

            String cardType = sharedPreferences.getString("CardType", "");
            int pointsnow = sharedPreferences.getInt("pointsnow", 0);
            int maxcircle = sharedPreferences.getInt("circlemaxvalue", 0);
            int mincircle = sharedPreferences.getInt("circleminvalue", 0);
            int amountReq = sharedPreferences.getInt("amountreq", 0);

            titleOfTier.setText(getText(R.string.your_current_tier) + " " + cardType);
            dialogTextTV.setText(getText(R.string.you_need) + " " + amountReq + " " + getText(R.string.reachnexttier));


            // The ring runs from 0 to the stored maximum, so with maxcircle 5000 and pointsnow
            // 1250 it is a quarter full.
            fitChart = (FitChart) view.findViewById(R.id.fitchart);
            fitChart.setMinValue(0f);
            fitChart.setMaxValue(maxcircle);
            fitChart.setValue(pointsnow);

            fitchartPercentage.setText(amountReq + " " + getText(R.string.SarToNextTier));


            // Tier matching searches the lowercased card type for the resource text, so a match
            // needs the resource string itself to be lowercase; Gold is tested first, then Silver,
            // then Red, and anything else falls to the final branch.
            if (cardType.toLowerCase().contains((getText(R.string.Gold)))) {
                // At or past the ring maximum, the ring label shows the tier name instead of an
                // amount; the mincircle check below can only succeed when mincircle is larger than
                // maxcircle.
                if (pointsnow >= maxcircle) {
                    dialogTextTV.setText(getText(R.string.yourcurrenttierisgold));
                    fitchartPercentage.setText(getText(R.string.your_current_tier) + " " + cardType);
                    if (pointsnow < mincircle) {
                        int totreq = mincircle - pointsnow;

                        dialogTextTV.setText(getText(R.string.needtospend) + " " + totreq + " " + getText(R.string.SAR));
                    }
                    cardImage.setImageResource(R.drawable.ic_card_brand);
                } else {
                    fitchartPercentage.setText(amountReq + " " + getText(R.string.SarToNextTier));
                    titleOfTier.setText(getText(R.string.yourcurrenttierisgold));
                    // Below the stored minimum, the shortfall is computed here: mincircle 3000 and
                    // pointsnow 2200 give 800 SAR to spend; otherwise the stored amountReq is
                    // shown.
                    if (pointsnow < mincircle) {
                        int totreq = mincircle - pointsnow;
                        dialogTextTV.setText(getText(R.string.needtospend) + " " + totreq + " " + getText(R.string.SAR));

                    } else {
                        dialogTextTV.setText(getText(R.string.needtospend) + " " + amountReq + " " + getText(R.string.SAR));
                    }
                    cardImage.setImageResource(R.drawable.ic_card_brand);
                }
            } else if (cardType.toLowerCase().contains((getText(R.string.Silver)))) {
                titleOfTier.setText(getText(R.string.yourcurrenttierissilver));
                if (pointsnow < mincircle) {
                    int totreq = mincircle - pointsnow;
                    dialogTextTV.setText(getText(R.string.needtospend) + " " + totreq + " " + getText(R.string.SAR));

                } else {

                    dialogTextTV.setText(getText(R.string.needtospend) + " " + amountReq + " " + getText(R.string.SAR));
                }
                cardImage.setImageResource(R.drawable.ic_card_brand);
            } else if (cardType.toLowerCase().contains(getText(R.string.Red))) {
                if (pointsnow < mincircle) {
                    int totreq = mincircle - pointsnow;
                    dialogTextTV.setText(getText(R.string.needtospend) + " " + totreq + " " + getText(R.string.SAR));
                } else
                    dialogTextTV.setText(getText(R.string.spendmoretoupgradetosilver));


                cardImage.setImageResource(R.drawable.ic_card_brand);
            } else {
                dialogTextTV.setText(getText(R.string.spendmoretoupgradetosilver));
                cardImage.setImageResource(R.drawable.ic_card_brand);
            }


            // A stored amountReq of -1 opens the notice dialog on top of the texts set above,
            // which still print -1 as the amount.
            if (amountReq == -1) {
                ShowDialog();
            }

            ShowLineBar(pointsnow, maxcircle, mincircle, amountReq, cardType);
        } else
            Toast.makeText(getActivity().getApplicationContext(), getText(R.string.loadhomefirst), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds and shows an alert with one OK button whose handler adds nothing to the default
     * dismissal; any exception while building or showing it is swallowed, so the screen stays up
     * without a dialog.
     */
    private void ShowDialog() {
        try {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(getText(R.string.membershipinfo));
            builder.setIcon(R.drawable.ic_logo_primary);
            builder.setMessage(getText(R.string.plsdotranstoupgrd));

            builder.setNeutralButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        } catch (Exception e) {

        }

    }

    /**
     * Draws one segment spanning mincircle to maxcircle, labelled and coloured by the tier found
     * in the card type, and marks pointsnow on it; an unrecognised card type leaves the list
     * empty, so the bar gets no segments. Red is tested before Silver and Gold here.
     */
    private void ShowLineBar(int pointsnow, int maxcircle, int mincircle, int amountReq, String cardType) {
        ArrayList<Segment> segmentList = new ArrayList<>();

        if (cardType.toLowerCase().contains(getText(R.string.Red)))
            segmentList.add(new mobi.gspd.segmentedbarview.Segment(mincircle, maxcircle, getText(R.string.RedTier).toString(), ContextCompat.getColor(getActivity().getApplicationContext(), R.color.maroon1)));
        else if (cardType.toLowerCase().contains(getText(R.string.Silver)))
            segmentList.add(new mobi.gspd.segmentedbarview.Segment(mincircle, maxcircle, getText(R.string.SilverTier).toString(), ContextCompat.getColor(getActivity().getApplicationContext(), R.color.navigationbackground)));
        else if (cardType.toLowerCase().contains(getText(R.string.Gold)))
            segmentList.add(new mobi.gspd.segmentedbarview.Segment(mincircle, maxcircle, getText(R.string.GoldTier).toString(), ContextCompat.getColor(getActivity().getApplicationContext(), R.color.gold)));

        barView.setValue(pointsnow);
        barView.setSegments(segmentList);


    }

}
