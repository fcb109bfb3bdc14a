/*
 * Feeds a ViewPager with promotion slides: each page is an inflated promotion_slider layout whose
 * image Glide loads from the list item at that position. Pages are built and added in
 * instantiateItem and removed in destroyItem, and the page's root view itself is the key object
 * that isViewFromObject checks.
 */
package com.draranor.westernroad.Adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draranor.westernroad.Model.PromotionSlider_Object;
import com.draranor.westernroad.R;

import java.util.List;

public class PromotionsSliderAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<PromotionSlider_Object> imageModelArrayList;

        public PromotionsSliderAdapter(Context context, List<PromotionSlider_Object> imageModelArrayList) {
                this.context = context;
                this.imageModelArrayList = imageModelArrayList;
                // The inflater is taken once from the constructor's context and reused for every
                // page.
                inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
                return imageModelArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so a view matches a key
                // exactly when they are equal.
                return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                View imageLayout = inflater.inflate(R.layout.promotion_slider, container, false);

                ImageView imageView = imageLayout.findViewById(R.id.image);

                // Center crop fills the page and trims the edges of images whose shape differs
                // from it.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                try {
                        RequestOptions _reqOpt = new RequestOptions();
                        // progress_animation shows while loading and the primary logo on failure;
                        // exceptions from starting the request are printed and the page is still
                        // added.
                        _reqOpt.placeholder(R.drawable.progress_animation);
                        _reqOpt.error(R.drawable.ic_logo_primary);
                        Glide.with(context).load(imageModelArrayList.get(position).getImage_drawable()).apply(_reqOpt).into(imageView);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                // Index 0 inserts the page ahead of the container's existing children.
                container.addView(imageLayout, 0);
                return imageLayout;
        }
        @Override
        public Parcelable saveState() {
                // Returning null here and ignoring restoreState means the adapter keeps no state
                // across a pager save and restore.
                return null;
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
                // object is the view returned by instantiateItem, so the cast holds.
                view.removeView((View) object);
        }
 }
