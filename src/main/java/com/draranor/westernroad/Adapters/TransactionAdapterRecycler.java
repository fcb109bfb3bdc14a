/*
 * Drives a transaction history list of two row kinds: a header holding a pie chart of earned,
 * redeemed and cancelled totals, and one card per transaction. getItemViewType takes the kind from
 * the item's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it, colouring each card by its type code and opening a details dialog on tap. Only transaction
 * rows take part in the slide animation and update previous_position.
 */
package com.draranor.westernroad.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.draranor.westernroad.Model.Transaction;
import com.draranor.westernroad.Model.TransactionsHeader;
import com.draranor.westernroad.Model.TransactionsRVItems;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.AnimationUtil;
import com.draranor.westernroad.Utils.GeneralDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapterRecycler extends RecyclerView.Adapter {

    /**
     * Mixed list of TransactionsHeader and Transaction items; adapter positions index it directly,
     * so a header at index 0 shifts every transaction down by one.
     */
    private List<TransactionsRVItems> transactions;
    private Context context;
    /**
     * The two view type codes; 0 is also what the base adapter returns by default, so an item of
     * any other class is handled as a header.
     */
    private static final int HEADER_ITEM = 0;
    private static final int NORMAL_ITEM = 1;
    /**
     * Last bound transaction position, compared with the next one to pick the slide direction;
     * header binds leave it unchanged.
     */
    int previous_position = 0;

    public TransactionAdapterRecycler(List<TransactionsRVItems> transactions, Context context) {
        this.transactions = transactions;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        TransactionsRVItems obj = transactions.get(position);
        if (obj instanceof TransactionsHeader) return HEADER_ITEM;
        if (obj instanceof Transaction) return NORMAL_ITEM;
        // For an item of neither class the base implementation returns 0, equal to HEADER_ITEM, so
        // the item gets a header holder and onBindViewHolder casts it to TransactionsHeader.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case HEADER_ITEM:
                view = layoutInflater.inflate(R.layout.transactions_header, parent, false);
                return (new HeaderHolder(view));
            case NORMAL_ITEM:
                view = layoutInflater.inflate(R.layout.myactivity_layout, parent, false);
                return (new TransactionAdapterRecycler.TransactionItemHolder(view));
            // getItemViewType produces only 0 or 1, so this branch is not reached.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holders are kept out of the recycled pool, so a card's colours and icon are not carried
        // over to another position.
        holder.setIsRecyclable(false);
        TransactionsRVItems item = transactions.get(position);

        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;

            // The cast relies on getItemViewType having mapped this position to a header.
            TransactionsHeader header = (TransactionsHeader) item;
            PopulatePieChart(headerHolder.pieChart, header);

        } else if (holder instanceof TransactionItemHolder) {

            TransactionItemHolder transactionItemHolder = (TransactionItemHolder) holder;

            Transaction obj_transaction = (Transaction) item;

            String partnerName = obj_transaction.gettitle();
            transactionItemHolder._partnerNameTV.setText(partnerName);
            String branchTitle = obj_transaction.getbranchTitle();
            transactionItemHolder._partnerLocation.setText(branchTitle);
            String date = obj_transaction.getdate();
            transactionItemHolder._transDate.setText(date);
            String transactionid = obj_transaction.gettransactionid();
            transactionItemHolder._transactionID.setText(transactionid);

            // Points and amount are shown exactly as the strings received, without formatting.
            String points = obj_transaction.getPoints();

            transactionItemHolder._points.setText(points);

            String amount = obj_transaction.getAmount();
            transactionItemHolder._Amount.setText(amount);

            String invoiceid = obj_transaction.getinvoice();
            transactionItemHolder._invoiceID.setText(invoiceid);

            String type = obj_transaction.getType();

            // The type code picks the indicator bar colour, the icon and its tint: "1" earned, "2"
            // redeemed, "3" or "4" cancelled. Any other code leaves the layout's own colour and
            // icon, and a null type throws NullPointerException.
            if (type.toLowerCase().equals("1")) {
                transactionItemHolder.transIndicatorView.setBackgroundColor(ContextCompat.getColor(context, R.color.earned));
                transactionItemHolder._typImg.setImageResource(R.drawable.ic_earned);
                ImageViewCompat.setImageTintList(transactionItemHolder._typImg, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.earned)));
            } else if (type.toLowerCase().equals("2")) {
                transactionItemHolder.transIndicatorView.setBackgroundColor(ContextCompat.getColor(context, R.color.redeemed));
                transactionItemHolder._typImg.setImageResource(R.drawable.ic_redeemed);
                ImageViewCompat.setImageTintList(transactionItemHolder._typImg, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.redeemed)));
            } else if (type.toLowerCase().equals("3") || type.toLowerCase().equals("4")) {
                transactionItemHolder.transIndicatorView.setBackgroundColor(ContextCompat.getColor(context, R.color.cancelled));
                transactionItemHolder._typImg.setImageResource(R.drawable.arrow_side);
                ImageViewCompat.setImageTintList(transactionItemHolder._typImg, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cancelled)));
            }

            // The logo view gets the primary logo as background for every transaction.
            transactionItemHolder._imgView.setBackgroundResource(R.drawable.ic_logo_primary);

            transactionItemHolder._card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casting the stored context to Activity requires the adapter to be built with
                    // an Activity; the framework FragmentManager, not the AndroidX one, hosts the
                    // dialog.
                    FragmentManager fm = ((Activity) context).getFragmentManager();
                    // Details go in the order branch title, title, type, points, amount,
                    // transaction id, invoice, date; "transDetails" is both the dialog kind and
                    // the fragment tag.
                    GeneralDialogFragment gdf = GeneralDialogFragment.newInstance("transDetails", obj_transaction.getbranchTitle(), obj_transaction.gettitle(), obj_transaction.getType()
                            , obj_transaction.getPoints(), obj_transaction.getAmount(), obj_transaction.gettransactionid(), obj_transaction.getinvoice(), obj_transaction.getdate());
                    gdf.show(fm, "transDetails");
                    gdf.setCancelable(true);
                }
            });

            //Here is the key method to apply the animation
            if (position > previous_position) {
                // true when this transaction's position is beyond the last bound transaction's
                // position.
                AnimationUtil.animateY(holder, true);
            } else {
                AnimationUtil.animateY(holder, false);
            }

            previous_position = position;
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }


    /**
     * Holder for the header row, which exposes only the pie chart.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {

        PieChart pieChart;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            pieChart = itemView.findViewById(R.id.pieChart);
        }
    }

    /**
     * Builds three slices in a fixed order, earned, redeemed, cancelled, matching the colours
     * array below; e.g. totals 6, 3 and 1 give 60%, 30% and 10% of the ring in those three
     * colours.
     */
    private void PopulatePieChart(PieChart pieChart, TransactionsHeader header) {

        List<PieEntry> pieentries = new ArrayList<>();
        List<Integer> data = new ArrayList<>();

        data.add(header.getTotalEarnedTrans());
        data.add(header.getTotalRedeemedTrans());
        data.add(header.getTotalCancelledTrans());

        // Labels are empty so slices carry only colour.
        for (int i = 0; i < data.size(); i++) pieentries.add(new PieEntry(data.get(i), ""));


        // Colour i paints slice i, so reordering only the data or only the colours swaps their
        // meaning.
        int[] colors = {context.getResources().getColor(R.color.earned),
                context.getResources().getColor(R.color.redeemed),
                context.getResources().getColor(R.color.cancelled)};

        PieDataSet pd = new PieDataSet(pieentries, "");

        pd.setColors(colors);

        PieData d = new PieData(pd);

        pieChart.getDescription().setEnabled(false);

        pieChart.setTransparentCircleRadius(2f);

        pieChart.setEntryLabelTextSize(20f);

        // A 75% hole leaves a thin ring with room for the centre text; slice values and the legend
        // are turned off, so the chart shows proportions only.
        pieChart.setHoleRadius(75f);

        d.setDrawValues(false);

        pieChart.setEntryLabelColor(ContextCompat.getColor(context, R.color.offwhite));

        pieChart.getLegend().setEnabled(false);

        // The chart animates in over 500 ms at every bind of the header.
        pieChart.animateX(500);

        pieChart.setCenterTextSize(13f);

        pieChart.setCenterTextColor(ContextCompat.getColor(context, R.color.BrandColor));

        pieChart.setCenterText(context.getString(R.string.Transactions));

        pieChart.setData(d);

        // Forces a redraw with the new data.
        pieChart.invalidate();
    }


    /**
     * Holder for one transaction card; layout and _rel both look up R.id.layout, which the
     * CutPasteId suppression allows.
     */
    public class TransactionItemHolder extends RecyclerView.ViewHolder {
        CardView _card;
        RelativeLayout _rel;
        TextView _partnerNameTV, _partnerLocation, _transDate, _transactionID, _points, _Amount, _invoiceID;
        ImageView _imgView, _typImg;
        View transIndicatorView;
        RelativeLayout layout;


        @SuppressLint("CutPasteId")
        public TransactionItemHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            _card = itemView.findViewById(R.id.myactivity_card);
            _rel = itemView.findViewById(R.id.layout);
            transIndicatorView = itemView.findViewById(R.id.transIndicatorView);
            _partnerNameTV = itemView.findViewById(R.id.brand);
            _partnerLocation = itemView.findViewById(R.id.branchTitle);
            _transDate = itemView.findViewById(R.id.date);
            _transactionID = itemView.findViewById(R.id.transID);
            _points = itemView.findViewById(R.id.ptsValue);
            _Amount = itemView.findViewById(R.id.value);
            _imgView = itemView.findViewById(R.id.brandlogo);
            _typImg = itemView.findViewById(R.id.typImg);
            _invoiceID = itemView.findViewById(R.id.invoiceID);

        }
    }

}
