/*
 * Shows brands as cards with the brand name, its ID text and a logo loaded through Glide. Tapping
 * a card opens the OurMenu screen for that brand. The whole brand travels as a Gson JSON string
 * under "mObject", together with its name under "selectedBrandName". A one-second guard shared by
 * all cards drops repeated taps.
 */
package com.draranor.westernroad.Ordering.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.draranor.westernroad.Ordering.Objects.BrandsObject;
import com.draranor.westernroad.Ordering.OurMenu;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.GlideApp;

import java.util.List;

public class BrandsAdapter extends RecyclerView.Adapter<BrandsAdapter.ViewHolder>{

    private List<BrandsObject.BrandsValue> brandsList;
    private Context activity;
    /**
     * One timestamp for the whole adapter: an accepted tap on any brand blocks taps on every brand
     * for 1000 ms.
     */
    private long mLastClickTime = 0;

    public BrandsAdapter(List<BrandsObject.BrandsValue> cList, Context mActivity){
        this.brandsList = cList;
        this.activity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.brands_card_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BrandsObject.BrandsValue brandObject = brandsList.get(position);
        holder.brandName.setText(brandObject.Name);
        // The secondary line shows the brand's ID field as it is.
        holder.brandDetail.setText(brandObject.ID);

        // Any exception thrown while setting up the image load is printed. The text fields are
        // already set and the click listener is still attached below.
        try
        {
            // The primary logo drawable is shown while the image loads and again if the load
            // fails.
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_logo_primary) // Placeholder image while loading
                    .error(R.drawable.ic_logo_primary); // Error image if loading fails
            GlideApp.with(activity).load(brandObject.Img).apply(myOptions).centerInside().into(holder.brandImage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        holder._cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Example: with the last accepted tap at 8000 ms, a tap at 8400 ms is ignored and
                // a tap at 9100 ms is handled.
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent cart = new Intent(activity.getApplicationContext(), OurMenu.class);
                Gson gson = new Gson();
                // The full brand object is serialized, so OurMenu receives every field of it as
                // one JSON string rather than individual extras.
                String myJson = gson.toJson(brandObject);
                cart.putExtra("mObject",myJson);
                cart.putExtra("selectedBrandName",brandObject.Name);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored Context is not an
                // Activity, for example an application context.
                cart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(cart);

            }
        });

    }

    @Override
    public int getItemCount() {
        return brandsList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position as the view type means holders are only reused for the same
        // position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView _cardView;
        TextView brandName,brandDetail;
        ImageView brandImage;
        public ViewHolder(View view){
            super(view);
            brandName = view.findViewById(R.id.brandNameTV);
            brandDetail = view.findViewById(R.id.brandDetailTV);
            brandImage = view.findViewById(R.id.brandImgIV);
            _cardView = (CardView) view.findViewById(R.id.brandCard);
        }
    }
}
