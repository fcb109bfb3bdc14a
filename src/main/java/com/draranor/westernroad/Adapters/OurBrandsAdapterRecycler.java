/*
 * Shows a list of brands as cards, each with a name and a logo loaded by Glide, plus two pairs of
 * tap targets. The direction text and icon either warn that a brand has no branches or open
 * OurBranches with the brand's branches URL and name. The menu text and icon pick a menu PDF from
 * a brand id inside that same URL and open TermsAboutPP to show it. Each bind also fades the card
 * in and slides it in a direction chosen by comparing the bound position with previous_position.
 */
package com.draranor.westernroad.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.westernroad.Activities.OurBranches;
import com.draranor.westernroad.Activities.TermsAboutPP;
import com.draranor.westernroad.Model.OurBrand;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.AnimationUtil;
import com.draranor.westernroad.Utils.Config;

import java.util.List;

public class OurBrandsAdapterRecycler extends RecyclerView.Adapter <OurBrandsAdapterRecycler.ViewHolder>{
    /**
     * Backing list, read by position in onBindViewHolder and sized in getItemCount; the adapter
     * keeps the reference it was given.
     */
    private List<OurBrand> ourBrands;
    /**
     * Used for Glide, dialogs, string lookups and starting activities; the activity starts carry
     * FLAG_ACTIVITY_NEW_TASK so they also work when this is not an Activity context.
     */
    private Context activity;
    /**
     * Position of the last bound row; each bind compares its position to this to choose the slide
     * direction, then overwrites it.
     */
    int previous_position =0;

    /**
     * Holds the row's views: the brand name text, the logo image, the card that gets the fade
     * animation, and the menu and direction text and icon pairs that receive click listeners.
     */
    @SuppressLint("WrongViewCast")
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView bannerText;
        public ImageView bannerImage,menu_img,direction_img;
        public TextView menu_tv,direction_tv;
        private CardView _cardView;

        public ViewHolder(View view) {
            super(view);
            menu_img=view.findViewById(R.id.menu_img);
            menu_tv=view.findViewById(R.id.menu_tv);
            direction_tv=view.findViewById(R.id.direction_tv);
            direction_img=view.findViewById(R.id.direction_img);

            bannerText = view.findViewById(R.id.OurBrandnameTV);
            _cardView = view.findViewById(R.id.cardlayout_ourBrands);
            bannerImage = view.findViewById(R.id.logoIV);
        }
    }

    @NonNull
    @Override
    public OurBrandsAdapterRecycler.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ourbrands_list_row, parent, false);
        return new OurBrandsAdapterRecycler.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OurBrandsAdapterRecycler.ViewHolder holder, final int position) {
        // Final so the click lambdas below read the brand bound at this moment.
        final OurBrand _list = ourBrands.get(position);
        holder.bannerText.setText(_list.getBrandName());
        // Spaces in the image address are percent-encoded before loading, e.g. "logo one.png"
        // becomes "logo%20one.png"; a null image string throws NullPointerException here, before
        // the try block.
        String bannerImgString = _list.getBrandImage().replaceAll(" ", "%20");
        Log.d("bannerimg : ", bannerImgString);
        //load
        try {
            // ic_loading shows while the image loads and the app logo replaces it if the load
            // fails; an IllegalArgumentException from starting the request is caught so the rest
            // of the row still binds.
            RequestOptions _reqOpt = new RequestOptions();
            _reqOpt.placeholder(R.drawable.ic_loading);
            _reqOpt.error(R.drawable.ic_app_logo);
            Glide.with(activity).load(bannerImgString).apply(_reqOpt)
                    .into(holder.bannerImage);
        }catch (IllegalArgumentException iae){
        }

        //open branches
        holder.direction_tv.setOnClickListener(view -> {
            try{
                // The branch count is compared as text, so only the string "0" counts as no
                // branches; any other value, including an empty one, opens the branches screen.
                if(_list.getNoOfBranches().equalsIgnoreCase("0")){
                    //if no of branches equals to 0
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getText(R.string.No_branches));
                    builder.setMessage(activity.getText(R.string.no_branches_toShow));
                    builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }else {
                    // The brand's URL and name travel as the "BranchesURL" and "BrandName" extras
                    // that OurBranches is started with.
                    Intent intent = new Intent(activity.getApplicationContext(), OurBranches.class);
                    intent.putExtra("BranchesURL", _list.getBrandsURL());
                    intent.putExtra("BrandName", _list.getBrandName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }catch(IllegalStateException e){
                // If building or showing the dialog throws IllegalStateException, the same
                // no-branches message is shown as a short toast instead.
                Toast.makeText(activity.getApplicationContext(),activity.getText(R.string.no_branches_toShow),Toast.LENGTH_SHORT).show();
            }
        });

        // Same behaviour as the direction text listener so both parts of the direction control act
        // alike; a change to one has to be copied to the other.
        holder.direction_img.setOnClickListener(view -> {
            try{
                if(_list.getNoOfBranches().equalsIgnoreCase("0")){
                    //if no of branches equals to 0
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getText(R.string.No_branches));
                    builder.setMessage(activity.getText(R.string.no_branches_toShow));
                    builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }else {
                    Intent intent = new Intent(activity.getApplicationContext(), OurBranches.class);
                    intent.putExtra("BranchesURL", _list.getBrandsURL());
                    intent.putExtra("BrandName", _list.getBrandName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }catch(IllegalStateException e){
                Toast.makeText(activity.getApplicationContext(),activity.getText(R.string.no_branches_toShow),Toast.LENGTH_SHORT).show();
            }
        });

        //menu
        holder.menu_tv.setOnClickListener(v -> {

            // Name sent when the brand has no URL at all.
            String menupdfUrl = "default.pdf";
            if (_list.getBrandsURL().length() > 0) {
                // The id is the five characters after "&Brand=": for "list?a=1&Brand=10052&b=2"
                // the slice starts 7 characters past the marker and yields "10052". Without the
                // marker indexOf returns -1 and the slice covers characters 6 to 10 of the whole
                // URL; a URL too short for the slice throws StringIndexOutOfBoundsException, which
                // nothing here catches.
                menupdfUrl = _list.getBrandsURL();
                // brand id is the five characters after "&Brand="
                menupdfUrl = menupdfUrl.substring(menupdfUrl.indexOf("&Brand=") + 7, menupdfUrl.indexOf("&Brand=") + 12).trim();

                // Three known ids map to menu constants in Config; every other id falls back to
                // Config.wr_xp_menu.
                if (menupdfUrl.equalsIgnoreCase("10032"))
                    menupdfUrl = Config.wr_sg_menu;
                else if (menupdfUrl.equalsIgnoreCase("10052"))
                    menupdfUrl = Config.wr_xp_menu;
                else if (menupdfUrl.equalsIgnoreCase("12187"))
                    menupdfUrl = Config.att_menu;
                else
                    menupdfUrl = Config.wr_xp_menu;

            } else menupdfUrl = "default.pdf";

            // TermsAboutPP receives target 4, the chosen menu address as "url" and the brand name
            // as "title".
            activity.startActivity(new Intent(activity, TermsAboutPP.class).putExtra("target", 4).putExtra("url", menupdfUrl).putExtra("title", _list.getBrandName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        });
        // Duplicate of the menu text listener so the icon opens the same menu.
        holder.menu_img.setOnClickListener(v -> {

            String menupdfUrl = "default.pdf";
            if (_list.getBrandsURL().length() > 0) {
                menupdfUrl = _list.getBrandsURL();
                // brand id is the five characters after "&Brand="
                menupdfUrl = menupdfUrl.substring(menupdfUrl.indexOf("&Brand=") + 7, menupdfUrl.indexOf("&Brand=") + 12).trim();

                if (menupdfUrl.equalsIgnoreCase("10032"))
                    menupdfUrl = Config.wr_sg_menu;
                else if (menupdfUrl.equalsIgnoreCase("10052"))
                    menupdfUrl = Config.wr_xp_menu;
                else if (menupdfUrl.equalsIgnoreCase("12187"))
                    menupdfUrl = Config.att_menu;
                else
                    menupdfUrl = Config.wr_xp_menu;

            } else menupdfUrl = "default.pdf";

            activity.startActivity(new Intent(activity, TermsAboutPP.class).putExtra("target", 4).putExtra("url", menupdfUrl).putExtra("title", _list.getBrandName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        });

        // A fresh fade-in is loaded and started on the card at every bind, so the card also fades
        // in when a row is rebound.
        Animation itemfadeInFadeOut = AnimationUtils.loadAnimation(activity,R.anim.fadein);
        holder._cardView.startAnimation(itemfadeInFadeOut);

        //Here is the key method to apply the animation
        if (position > previous_position) {
            // true is passed when this position is larger than the last bound one, as happens
            // while the list moves toward its end.
            AnimationUtil.animateX(holder, true);
        } else {
            AnimationUtil.animateX(holder, false);
        }

        // Saved for the next bind's comparison.
        previous_position = position;

    }

    @Override
    public int getItemCount() {
        return ourBrands.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView reuses a holder
        // only for the same position and creates a new one for each position first shown.
        return position;
    }

    /**
     * Stores both arguments as given; nothing is checked for null.
     */
    public OurBrandsAdapterRecycler(List<OurBrand> ourBrands, Context activity) {
        this.ourBrands = ourBrands;
        this.activity = activity;
    }

}
