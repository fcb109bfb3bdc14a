/*
 * Shows an order's products as RecyclerView rows, each with its name, an "x"-prefixed quantity and
 * its net price, and lets the checkout screen edit or remove them. Each bind reads the shared
 * itemsList by position. In editable mode, taps on the name, the quantity or the edit icon send
 * that position to CheckoutActivity.OpenItemEditor. The remove icon deletes the entry from the
 * list in place and passes the shortened list to CheckoutActivity.CalculatePrice. Every click
 * casts the stored Context to CheckoutActivity, so the adapter must be built with one.
 */
package com.draranor.westernroad.Ordering.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Ordering.CheckoutActivity;
import com.draranor.westernroad.Ordering.Objects.OrderObject;
import com.draranor.westernroad.R;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {
    /**
     * Public, and removal mutates this same list object, so any caller holding the list sees the
     * entry disappear.
     */
    public List<OrderObject.ProductsObject> itemsList;
    private Context activity;
    /**
     * Stays false with the two-argument constructor, which gives full edit and remove controls.
     */
    private boolean viewOnly = false;

    public OrderItemAdapter(List<OrderObject.ProductsObject> items, Context activity) {
        itemsList = items;
        this.activity = activity;
    }

    public OrderItemAdapter(List<OrderObject.ProductsObject> items, Context activity, boolean viewOnly) {
        itemsList = items;
        this.activity = activity;
        this.viewOnly = viewOnly;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_summary_items, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The edit listeners below capture the position value current at bind time; the remove
        // listener reads the row's position when clicked.
        final OrderObject.ProductsObject object = itemsList.get(position);
        holder.itemNameTV.setText(object.Name);
        holder.itemQtyTV.setText("x" + object.Quantity);
        holder.itemPriceTV.setText(object.NetPrice);

        // In view-only mode the edit and remove icons are hidden, so their listeners cannot be
        // reached even though the remove listener is still set.
        if (viewOnly) {
            holder.removeItemIV.setVisibility(View.GONE);
            holder.editItemIV.setVisibility(View.GONE);
        } else {
            holder.itemNameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckoutActivity) activity).OpenItemEditor(position);
                }
            });
            holder.itemQtyTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckoutActivity) activity).OpenItemEditor(position);

                }
            });

            holder.editItemIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckoutActivity) activity).OpenItemEditor(position);

                }
            });
        }

        holder.removeItemIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("itemsList.size()", itemsList.size() + " ");
                // Removes the row's current index (none once it is being removed), then notifies the
                // removal and rebinds every row from that index onward so their captured positions
                // shift down; for example, with 3 items, removing index 1 leaves 2 and rebinds from index 1.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION)
                    return;
                itemsList.remove(index);
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, itemsList.size());

                ((CheckoutActivity) activity).CalculatePrice(itemsList);
                Log.e("itemsList.size()", itemsList.size() + " ");

            }
        });

    }


    @Override
    public int getItemCount() {
        Log.e("itemsList.size", itemsList.size() + " ");

        return itemsList.size();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView never reuses a
     * holder across positions; onCreateViewHolder ignores the type and always inflates the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     * Looks up the row's views once so each bind only sets text and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView editItemIV, removeItemIV;
        TextView itemNameTV, itemPriceTV, itemQtyTV;

        public ViewHolder(View itemView) {
            super(itemView);
            editItemIV = itemView.findViewById(R.id.editItemIV);
            itemNameTV = itemView.findViewById(R.id.itemNameTV);
            itemPriceTV = itemView.findViewById(R.id.itemPriceTV);
            itemQtyTV = itemView.findViewById(R.id.itemQtyTV);
            removeItemIV = itemView.findViewById(R.id.removeItemIV);

        }
    }
}
