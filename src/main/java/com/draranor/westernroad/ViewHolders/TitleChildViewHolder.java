/*
 * Child row holder for the bignerdranch expandable list, which looks up the promotions_banner
 * image once so an adapter can fill it.
 */
package com.draranor.westernroad.ViewHolders;

import android.view.View;
import android.widget.ImageView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.draranor.westernroad.R;

public class TitleChildViewHolder extends ChildViewHolder {
    public ImageView imageView;

    public TitleChildViewHolder(View promotionsChild) {
        super(promotionsChild);

        imageView = promotionsChild.findViewById(R.id.promotions_banner);
    }
}
