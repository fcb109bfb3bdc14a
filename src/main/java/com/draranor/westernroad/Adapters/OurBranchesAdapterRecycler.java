/*
 * Lists branches in a RecyclerView. Each row shows a branch name, title and banner, plus a
 * navigation icon that opens NavigationActivity with the branch coordinates. Tapping the card
 * centres a caller-supplied MapView on that branch. That MapView is one shared view: every holder
 * points at it, so a tap on any card drives the same map. Rows fade in and slide along X in the
 * scroll direction, which is tracked through previous_position.
 */
package com.draranor.westernroad.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.draranor.westernroad.Activities.NavigationActivity;
import com.draranor.westernroad.Model.OurBranche;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.AnimationUtil;

import java.util.List;

public class OurBranchesAdapterRecycler extends RecyclerView.Adapter<OurBranchesAdapterRecycler.ViewHolder>{
    /**
     * Position bound most recently; the next bind compares against it to choose the slide
     * direction.
     */
    int previous_position = 0;
    /**
     * Overwritten on each bind, so these hold the last bound row's coordinates; each row's own
     * values are captured in latlng instead.
     */
    double lat=0.0,lng=0.0;


    private List<OurBranche> OurBranches;
    private Context activity;

    String brnch;
    MapView __mapView;

    public OurBranchesAdapterRecycler(List<OurBranche> ourBranches, Context activity, MapView mapView) {
        this.OurBranches = ourBranches;
        this.activity = activity;
        this.__mapView = mapView;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ourbranches_list_row, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        OurBranche ourBranche= OurBranches.get(position);
        holder.noOfMallStoresTV.setText(ourBranche.getBranchName());
        holder.bannerText.setText(ourBranche.getBranchTitle());
        brnch = ourBranche.getBranchTitle();
        // Coordinates arrive as strings; parseDouble throws NumberFormatException on non-numeric
        // text and NullPointerException on null, failing the bind.
        lat = Double.parseDouble(ourBranche.getLatitude());
        lng = Double.parseDouble(ourBranche.getLongitude());

        // Per-row snapshot captured by both click listeners: index 0 is the branch name, 1 the
        // latitude, 2 the longitude, all as strings.
        final String latlng[] = {ourBranche.getBranchName(),String.valueOf(lat),String.valueOf(lng)};
        String imageUrl= ourBranche.getBranchImg().replaceAll(" ", "%20");

        Log.d("bannerimg : ", imageUrl);
        // The holder does not look up its own map; every row is given the same MapView passed to
        // the constructor.
        holder.mapView = __mapView;
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.ic_loading);
            requestOptions.error(R.drawable.ic_app_logo);
                        Glide.with(activity).load(imageUrl).apply(requestOptions).
                        into(holder.bannerImage);

        } catch (IllegalArgumentException e) {
            // Do nothing.
        }
        // An IllegalArgumentException from the image load is ignored, and the row is left without
        // its banner.
        holder.navImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_NEW_TASK is set because activity is only a Context here, and
                // starting an activity from a non-Activity context requires it.
                activity.startActivity(new Intent(activity.getApplicationContext(), NavigationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("Name",ourBranche.getBranchTitle())
                        .putExtra("Latlng",latlng ));


            }
        });

        holder._cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A branch with 0.0 as its latitude or longitude is treated as having no location,
                // and the tap does nothing.
                if (Double.parseDouble(latlng[1]) != 0.0 && Double.parseDouble(latlng[2]) != 0.0) {
                    // MapView needs its onCreate before getMapAsync, and onResume after it to
                    // start drawing; the map then gets a titled marker and zooms to level 15 on
                    // the branch.
                    holder.mapView.onCreate(null);
                    holder.mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {

                            double lat1 = Double.parseDouble(latlng[1]);
                            double lng1 = Double.parseDouble(latlng[2]);

                            LatLng latLngnew = new LatLng(lat1, lng1);

                            googleMap.addMarker(new MarkerOptions()
                                .position(latLngnew).title(ourBranche.getBranchName()));
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngnew, 15));

                        }
                    });
                holder.mapView.onResume();
                }

            }
        });


        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
        holder._cardView.startAnimation(animation);

        // For example, after binding row 3, binding row 4 slides with true (scrolling down) and
        // binding row 2 slides with false.
        if (position > previous_position) {
            AnimationUtil.animateX(holder, true);
        } else {
            AnimationUtil.animateX(holder, false);
        }
        previous_position = position;

    }

    @Override
    public int getItemCount() {
        return OurBranches.size();
    }

    /**
     * Each position is its own view type, so holders are only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the row's views; mapView is not found in the row layout but assigned during
     * onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView bannerText;
        public TextView noOfMallStoresTV;

        public ImageView bannerImage,navImage;
        public MapView mapView;

        CardView _cardView;


        public ViewHolder(View view) {
            super(view);
            bannerText= (TextView) view.findViewById(R.id.OurBrandnameTV);
            noOfMallStoresTV= (TextView) view.findViewById(R.id.noOfMallStoresTV);
            _cardView = (CardView) view.findViewById(R.id.cardlayout_ourBrands);
            bannerImage= (ImageView) view.findViewById(R.id.logoIV);
            navImage= (ImageView) view.findViewById(R.id.navImage);
        }
    }
}
