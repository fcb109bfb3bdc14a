/*
 * Binds a list of pickup branches into bottom-sheet cards, each showing the branch name, distance,
 * minutes left before closing and a colored badge for open, closing soon or closed. Tapping a card
 * passes the branch and its position back to the hosting OurMenu screen through
 * OnPickupBranchSelected. A one-second tap guard is shared by every card of the adapter.
 */
package com.draranor.westernroad.Ordering.Adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Ordering.Objects.BrandsObject;
import com.draranor.westernroad.Ordering.OurMenu;
import com.draranor.westernroad.R;

import java.util.List;

public class BranchesBottomSheetAdapter extends RecyclerView.Adapter<BranchesBottomSheetAdapter.ViewHolder>{

    private List<BrandsObject.BranchesValue> branchesList;
    /**
     * Must be an OurMenu instance, because the click handler casts it to OurMenu. Any other
     * Context throws ClassCastException on the first accepted tap.
     */
    private Context activity;
    /**
     * Time of the last accepted tap, taken from SystemClock.elapsedRealtime. There is one field
     * for the whole adapter, so a tap on any card blocks taps on every other card for the next
     * 1000 ms.
     */
    private long mLastClickTime = 0;

    public BranchesBottomSheetAdapter(List<BrandsObject.BranchesValue> cList, Context mActivity){
        this.branchesList = cList;
        this.activity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bottom_sheet_branches_card, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BrandsObject.BranchesValue branchObject = branchesList.get(position);
        holder.branchName.setText(branchObject.Name);
        // Distance is printed as it is, followed by the localized KMAway text. For example, 2.5
        // gives "2.5 " plus that string.
        holder.branchDistance.setText(branchObject.Distance + " "+activity.getText(R.string.KMAway));
        holder.branchTimeLeft.setText(activity.getText(R.string.closingin)+" "+ branchObject.openingHours.today.TimeLeft+" "+ activity.getText(R.string.minutes));

        // The badge depends only on TimeLeft. Above 30 is green "open now", 1 to 30 is yellow
        // "closing soon", and 0 or below is red "closed". For example, 45 gives green, 10 gives
        // yellow and 0 gives red.
        if(branchObject.openingHours.today.TimeLeft > 30)
        {
            holder.closingLabel.getBackground().setTint(activity.getResources().getColor(R.color.lineGreen));
            holder.closingLabel.setText(activity.getText(R.string.OpenNow).toString());
        }
        else if(branchObject.openingHours.today.TimeLeft > 0)
        {
            holder.closingLabel.getBackground().setTint(activity.getResources().getColor(R.color.yellow));
            holder.closingLabel.setText(activity.getText(R.string.ClosingSoon).toString());
        }
        else
        {
            holder.closingLabel.getBackground().setTint(activity.getResources().getColor(R.color.red));
            // White text for contrast on the red closed badge.
            holder.closingLabel.setTextColor(activity.getResources().getColor(R.color.white));

            holder.closingLabel.setText(activity.getText(R.string.ClosedNow).toString());

        }


        holder._cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // The stamp is recorded before the callback. The callback receives the bound
                // branch and the position captured when the row was bound.
                mLastClickTime = SystemClock.elapsedRealtime();

                ((OurMenu)activity).OnPickupBranchSelected(branchObject,position);

            }
        });

    }

    @Override
    public int getItemCount() {
        return branchesList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position, and onCreateViewHolder runs once per distinct row.
        return position;
    }

    /**
     * Finds the card and its four text views once, when the holder is created, so binding does no
     * view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView _cardView;
        TextView branchName, branchDistance, branchTimeLeft,closingLabel;
        public ViewHolder(View view){
            super(view);
            branchName = view.findViewById(R.id.branchName);
            branchDistance = view.findViewById(R.id.branchDistance);
            branchTimeLeft = view.findViewById(R.id.branchTimeLeft);
            closingLabel = view.findViewById(R.id.closingLabel);
            _cardView = (CardView) view.findViewById(R.id.branchBottomsheetCard);
        }
    }
}
