/*
 * Binds promotions to cards showing a banner text, a partner name and a banner image, substituting
 * string resources when a text is missing and the primary logo when the image is missing or fails.
 * Like the brands list, it slides each row in a direction chosen by comparing the bound position
 * with previous_position.
 */
package com.draranor.westernroad.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.draranor.westernroad.Model.Promotion;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.AnimationUtil;
import com.draranor.westernroad.Utils.GlideApp;

import java.util.List;

public class PromotionsAdapterRecycler extends RecyclerView.Adapter<PromotionsAdapterRecycler.ViewHolder> {
    private List<Promotion> promotions;
    private Context context;
    /**
     * Last bound position, used only to pick the slide direction.
     */
    int previous_position =0;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView bannerText, partnerName;
        public ImageView bannerImage;

        public ViewHolder(View view) {
            super(view);
            partnerName = view.findViewById(R.id.partnerName);
            bannerText = view.findViewById(R.id.bannerText);
            bannerImage = view.findViewById(R.id.bannerImg);
        }
    }

    @NonNull
    @Override
    public PromotionsAdapterRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_item, parent, false);

        return new PromotionsAdapterRecycler.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionsAdapterRecycler.ViewHolder holder, int position) {
        // Marking the holder not recyclable keeps it out of the recycled pool, so a bound row's
        // views are not handed to another position.
        holder.setIsRecyclable(false);
        Promotion _list = promotions.get(position);

        // A text counts as missing when it is null, empty, or the word "null" in any case; e.g. a
        // value "NULL" shows the SpecialOffer string instead.
        if(_list.getBannerString() != null && !(_list.getBannerString().length() == 0) && !(_list.getBannerString().equalsIgnoreCase("null")))  {
            holder.bannerText.setText(_list.getBannerString());
        }else{
            holder.bannerText.setText(this.context.getText(R.string.SpecialOffer).toString());
        }

        if(_list.getPartnerName() != null && !(_list.getPartnerName().length() == 0) && !(_list.getPartnerName().equalsIgnoreCase("null")))  {
            holder.partnerName.setText(_list.getPartnerName());
        }else{
            holder.partnerName.setText(this.context.getText(R.string.BrandName).toString());
        }

        // A null image address stays null; otherwise spaces become %20. Because the placeholder
        // and error drawables are both the primary logo, a missing or failing image shows that
        // logo.
        String bannerImgString = _list.getBannerImage() == null ? null : _list.getBannerImage().replaceAll(" ", "%20");
        //load
        try {
            RequestOptions _reqOpt = new RequestOptions();
            _reqOpt.placeholder(R.drawable.ic_logo_primary);
            _reqOpt.error(R.drawable.ic_logo_primary);
            // centerInside scales the image down to fit inside the view without cropping; any
            // exception from starting the load is printed and the row keeps its texts.
            GlideApp.with(context).load(bannerImgString).apply(_reqOpt).centerInside()
                    .into(holder.bannerImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Here is the key method to apply the animation
        if (position > previous_position) {
            // true when this position is beyond the last bound one.
            AnimationUtil.animateX(holder, true);
        } else {
            AnimationUtil.animateX(holder, false);
        }

        previous_position = position;
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, as in the brands adapter.
        return position;
    }

    public PromotionsAdapterRecycler(List<Promotion> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

}
