/*
 * Binds a flat list of MenuItemObject entries that mixes category headings, text-only rows and
 * full product cards. The row kind is chosen from which of ItemDetails and CatName are null.
 * Product rows load the item image twice through Glide, once plain and once cropped with rounded
 * corners. Tapping a product opens ShowMenuItemDetails for a result under OurMenu.ITEMDETAIL_ACT.
 * The viewMenuOnly flag is read at tap time and forwarded to that screen.
 */
package com.draranor.westernroad.Ordering.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.draranor.westernroad.Ordering.Objects.MenuItemObject;
import com.draranor.westernroad.Ordering.OurMenu;
import com.draranor.westernroad.Ordering.ShowMenuItemDetails;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GlideApp;

import java.util.List;

public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.ViewHolder>{

    private List<MenuItemObject> menuItemsList;
    private Context activity;
    /**
     * Read when a card is tapped, not when it is bound. Changing it through updateViewMenuOnly
     * therefore affects rows already on screen without any notify call.
     */
    private boolean viewMenuOnly;

    public void updateViewMenuOnly(boolean viewMenuOnly) {
        this.viewMenuOnly = viewMenuOnly;
    }

    public MenuItemAdapter(List<MenuItemObject> cList, Context mActivity) {
        this.menuItemsList = cList;
        this.activity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_item_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder is kept out of the recycled pool, so each bound view keeps the visibility and
        // listener this call gave it.
        holder.setIsRecyclable(false);
        MenuItemObject menuItem = menuItemsList.get(position);
        // A null ItemDetails marks a category heading. Only the CatName label shows, and no click
        // listener is attached.
        if (menuItem.ItemDetails == null) {
            holder.itemDetailsLayout.setVisibility(View.GONE);
            holder.catNameTV.setVisibility(View.VISIBLE);
            holder.catNameTV.setText(menuItem.CatName);
        } else if (menuItem.CatName == null) {
            holder.catNameTV.setVisibility(View.GONE);
            holder.itemDetailsLayout.setVisibility(View.VISIBLE);
            holder.itemNameTV.setText(menuItem.ItemDetails);
            holder.itemDetailsTV.setVisibility(View.GONE);
            holder.itemPriceTV.setVisibility(View.GONE);
        } else {
            holder.catNameTV.setVisibility(View.GONE);
            holder.itemDetailsLayout.setVisibility(View.VISIBLE);
            holder.itemNameTV.setText(menuItem.ItemName);
            holder.itemDetailsTV.setText(menuItem.ItemDetails);
            // Price is printed followed by the riyal string. For example, an ItemPrice of 25 shows
            // as "25 " plus that text.
            holder.itemPriceTV.setText(menuItem.ItemPrice + " " + activity.getText(R.string.riyal));
            try {
                RequestOptions myOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_logo_primary) // Placeholder image while loading
                        .error(R.drawable.ic_logo_primary); // Error image if loading fails
                // First copy of the image, scaled to fit inside its view, with the logo as the
                // placeholder and the error image.
                GlideApp.with(activity).load(menuItem.ItemImage).apply(myOptions).centerInside().into(holder.itemImageIV);
                // Second copy of the same image for the rounded view. It is center-cropped with a
                // 20 px corner radius and uses the same placeholder and error drawable.
                RequestOptions roundedOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_logo_primary) // Placeholder image while loading
                        .transform(new CenterCrop())
                        .transform(new RoundedCorners(20))
                        .error(R.drawable.ic_logo_primary); // Error image if loading fails
                GlideApp.with(activity).load(menuItem.ItemImage).apply(roundedOptions).into(holder.itemImageIVRound);
            } catch (Exception e) {
                // A failed image setup is only printed. The listener below is still attached, so
                // the product stays tappable.
                e.printStackTrace();
            }
            // The listener captures this row's menuItem, which is serialized to JSON under
            // "mObject" when tapped.
            holder._cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cast requires the stored Context to be an Activity. The result returns
                    // to that activity with request code OurMenu.ITEMDETAIL_ACT.
                    Gson gson = new Gson();
                    Log.e("ViewOnlyu--", viewMenuOnly + " ");
                    ((Activity) activity).startActivityForResult(
                            new Intent(activity, ShowMenuItemDetails.class)
                                    .putExtra("mObject", gson.toJson(menuItem))
                                    .putExtra("viewMenuOnly", viewMenuOnly), OurMenu.ITEMDETAIL_ACT);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return menuItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Each position is its own view type, so a holder is only reused for the row it was built
        // for.
        return position;
    }

    /**
     * Both image views are filled for every product row. Header and text-only rows leave them
     * untouched.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView _cardView;
        TextView catNameTV, itemNameTV, itemPriceTV, itemDetailsTV;
        ImageView itemImageIV,itemImageIVRound;
        RelativeLayout itemDetailsLayout;

        public ViewHolder(View view) {

            super(view);

            catNameTV = view.findViewById(R.id.catNameTV);

            itemDetailsLayout = view.findViewById(R.id.itemDetailsLayout);
            itemImageIV = view.findViewById(R.id.itemImageIV);
            itemImageIVRound = view.findViewById(R.id.itemImageIVRound);
            itemNameTV = view.findViewById(R.id.itemNameTV);
            itemPriceTV = view.findViewById(R.id.itemPriceTV);
            itemDetailsTV = view.findViewById(R.id.itemDetailsTV);
            _cardView = view.findViewById(R.id.menuItem_card);
        }
    }
}
