/*
 * Feeds a RecyclerView with brand logos. Each row loads its OurBrand image URL through Glide and
 * gets a light grey background when it is the selected row. selectedPosition starts at -1, meaning
 * nothing picked, and in that case the first row is highlighted. A listener taking a list of
 * PromotionSlider_Object can be registered through setOnItemClickListener.
 */
package com.draranor.westernroad.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.westernroad.Model.OurBrand;
import com.draranor.westernroad.Model.PromotionSlider_Object;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GlideApp;

import java.util.List;

public class BrandsIconsAdapter extends RecyclerView.Adapter<BrandsIconsAdapter.ViewHolder> {


    private List<OurBrand> ourBrands;
    /**
     * Index of the highlighted row; -1 means no choice yet, and onBindViewHolder then highlights
     * row 0.
     */
    int selectedPosition = -1;
    public interface OnItemClickListener{
        void onItemClicked(List<PromotionSlider_Object> promotionSlider_objectArray);
    }

    /**
     * Static, so one registered listener is shared by every instance of this adapter.
     */
    private static OnItemClickListener mOnItemClickLister;
    private Context context;

    public BrandsIconsAdapter(List<OurBrand> ourBrands, Context context) {
        this.ourBrands = ourBrands;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickLister = listener;

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ourbrands_icons_row, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // For example, with selectedPosition -1, row 0 turns grey and row 2 transparent; with
        // selectedPosition 2, row 2 turns grey and row 0 transparent.
        if ((selectedPosition == -1 && position == 0)){
            holder.brandIconBg.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

        }else if ((selectedPosition == position)){
            holder.brandIconBg.setBackgroundColor(context.getResources().getColor(R.color.light_grey));

        }else{
            holder.brandIconBg.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // Spaces are escaped for the URL, e.g. "brand logo.png" becomes "brand%20logo.png".
        String imageUrl= ourBrands.get(position).getBrandImage().replaceAll(" ", "%20");



        // Glide shows the progress animation while loading and ic_loading on failure;
        // DiskCacheStrategy.ALL caches both the downloaded original and the resized result.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_loading);

            GlideApp.with(context).load(imageUrl).apply(requestOptions).
                    into(holder.bannerImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



    }

    @Override
    public int getItemCount() {
        return ourBrands.size();
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;
        RelativeLayout brandIconBg;



        public ViewHolder(View view) {
            super(view);


            brandIconBg = view.findViewById(R.id.brandIconBg);
            bannerImage= view.findViewById(R.id.brandLogo);

        }
    }
}
