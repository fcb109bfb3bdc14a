/*
 * Supplies ViewPager pages for a promotion slider, one page per PromotionSlider_Object, each
 * showing its image centre-cropped and loaded with Glide. Pages are built on demand in
 * instantiateItem, added to the container, and the same View is returned as the page key. That is
 * why isViewFromObject compares the view with the key and destroyItem removes the key as a View.
 * No page state is kept: saveState returns null and restoreState ignores its input.
 */
package com.draranor.westernroad.Ordering.Adapters;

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

public class OrderingPromoSliderAdapter extends PagerAdapter {


    private List<PromotionSlider_Object> imageModelArrayList;
    private LayoutInflater inflater;
    private Context context;


    public OrderingPromoSliderAdapter(Context context, List<PromotionSlider_Object> imageModelArrayList) {
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }


    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // attachToRoot is false because the page is added to the container by hand further down.
        View imageLayout = inflater.inflate(R.layout.order_promotion_slider, view, false);

        final ImageView imageView = imageLayout
                .findViewById(R.id.image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The placeholder shows while loading and the logo drawable on a load error; any exception
        // is only printed, and the page is still added without an image.
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_logo_primary);

            Glide.with(context)
                    .load(imageModelArrayList.get(position).getImage_drawable())
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {

            e.printStackTrace();
        }


        // Inserted at index 0 of the container rather than appended.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
