/*
 * Shows branches in a spinner, each row giving the branch title and its distance followed by the
 * KMAway string. The closed spinner gets a newly inflated row on every call. The drop-down list
 * reuses rows passed back to it and tints a status badge from today's opening-hours flag.
 */
package com.draranor.westernroad.Ordering;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draranor.westernroad.Model.OurBrandsObject;
import com.draranor.westernroad.R;

import java.util.List;

class BranchesSpinnerAdapter extends ArrayAdapter<OurBrandsObject.Branches> {
    LayoutInflater flater;
    List<OurBrandsObject.Branches> list;
    /**
     * The resouce and textviewId values go only to ArrayAdapter. Both view methods below inflate
     * branch_spinner_item_layout themselves, using the inflater taken once from the activity.
     */
    public BranchesSpinnerAdapter(Activity context, int resouce, int textviewId, List<OurBrandsObject.Branches> branches)
    {
        super(context, resouce, textviewId, branches);
        flater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // getItem returns the branch at this position in the constructor's list. A Distance of 3
        // is shown as "3 " followed by the KMAway string.
        OurBrandsObject.Branches branche = getItem(position);

        View rowview = flater.inflate(R.layout.branch_spinner_item_layout, null,true);

        TextView BranchesName= (TextView)rowview.findViewById(R.id.branchTitle);
        TextView BranchesDistance= (TextView)rowview.findViewById(R.id.branchDistance);
        BranchesName.setText(branche.BranchTitle);
        BranchesDistance.setText(branche.Distance + " " + getContext().getText(R.string.KMAway));

        return rowview;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rowView=convertView;

        OurBrandsObject.Branches branche = getItem(position);
        if (rowView==null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it, since the spinner attaches it itself.
            rowView = flater.inflate(R.layout.branch_spinner_item_layout, parent, false);
        }
        TextView BranchesName= (TextView)rowView.findViewById(R.id.branchTitle);
        TextView BranchesDistance= (TextView)rowView.findViewById(R.id.branchDistance);
        BranchesName.setText(branche.BranchTitle);
        BranchesDistance.setText(branche.Distance + " " + getContext().getText(R.string.KMAway));
        // Only the drop-down row looks up and tints the status badge; getView never touches it.
        TextView branchStatusView= (TextView)rowView.findViewById(R.id.branchStatusView);

        // tint the status badge green when the branch is open today
        if(branche.openingHours.today.Open)
        {
            branchStatusView.getBackground().setColorFilter(Color.parseColor("#00ff00"), PorterDuff.Mode.DARKEN);
        }
        else
        {
            // a row reused from an open branch loses its green
            branchStatusView.getBackground().clearColorFilter();
        }

        return rowView;
    }
}
