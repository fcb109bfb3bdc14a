/*
 * Parent row holder for the expandable list, whose rows expand to reveal child rows. The
 * constructor looks up the brand logo, share icon, text and alfacoicon views once, so an adapter
 * binding each row reuses them instead of searching the view again.
 */
package com.draranor.westernroad.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.draranor.westernroad.R;

public class TitleParentViewHolder extends ParentViewHolder {

    public TextView textView;
    public ImageView brandlogo;
    public ImageView alfacoicon;
    public ImageView sharepromotion;

    public TitleParentViewHolder(View promotionsView) {

        super(promotionsView);

        brandlogo = promotionsView.findViewById(R.id.promotionsBrand);
        sharepromotion = promotionsView.findViewById(R.id.sharepromotion);
        textView = promotionsView.findViewById(R.id.promotions_text);
        alfacoicon = promotionsView.findViewById(R.id.alfacoicon);

    }
}
