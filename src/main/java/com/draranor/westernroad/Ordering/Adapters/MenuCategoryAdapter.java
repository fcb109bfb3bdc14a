/*
 * Renders menu categories as labeled cards with an image loaded through Glide. Tapping a card asks
 * the owning OurMenu to scroll its items list, passing the category's index in this list. A plain
 * Context is used for image loading and a separate OurMenu reference for the scroll callback, so
 * the two are supplied independently.
 */
package com.draranor.westernroad.Ordering.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.draranor.westernroad.Model.MenuObject;
import com.draranor.westernroad.Ordering.OurMenu;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GlideApp;

import java.util.List;

public class MenuCategoryAdapter extends RecyclerView.Adapter<MenuCategoryAdapter.ViewHolder>{

    private List<MenuObject.ProductCategoriesObject> categoriesList;
    private Context activity;
    /**
     * Receives the scroll request on each tap. Unlike the other adapters here, taps are not
     * rate-limited.
     */
    private OurMenu ourMenu;

    public MenuCategoryAdapter(List<MenuObject.ProductCategoriesObject> cList, Context mActivity, OurMenu ourMenu){
        this.categoriesList = cList;
        this.activity = mActivity;
        this.ourMenu = ourMenu;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_label_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes straight into categoriesList, so the list must not shrink without a
        // matching notify call.
        MenuObject.ProductCategoriesObject categoryObject = categoriesList.get(position);
        holder.categoryName.setText(categoryObject.Name);
        try {
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_logo_primary) // Placeholder image while loading
                    .error(R.drawable.ic_logo_primary); // Error image if loading fails
            // The primary logo is shown while loading and on failure. Any exception while starting
            // the load is printed, and the click listener below is still set.
            GlideApp.with(activity).load(categoryObject.Image).apply(myOptions).centerInside().into(holder.categoryIV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lambda captures the position from bind time. Tapping the third category passes 2.
        holder._cardView.setOnClickListener(view -> ourMenu.scrollItemsRVToPosition(position));



    }

    @Override
    public int getItemCount() {
        return categoriesList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // One view type per position, so a holder is only reused for the same category row.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView _cardView;
        TextView categoryName;
        ImageView categoryIV;

        public ViewHolder(View view){

            super(view);

            categoryName = view.findViewById(R.id.categoryTV);
            categoryIV = view.findViewById(R.id.categoryIV);
            _cardView = view.findViewById(R.id.categoryCard);
        }
    }
}
