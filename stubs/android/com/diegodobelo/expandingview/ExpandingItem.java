/*
 * Stand-in for diegodobelo's ExpandingView (no registry serves it): a header built from the layout of
 * its attribute item_layout, with an indicator, over sub items built from sub_item_layout. A tap on the
 * header shows or hides the sub items; they start shown.
 */
package com.diegodobelo.expandingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class ExpandingItem extends LinearLayout {

    private final LinearLayout subItems;
    private final ImageView indicator;
    private int subItemLayout;

    public ExpandingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int itemLayout = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("item_layout".equals(attrs.getAttributeName(i))) {
                itemLayout = attrs.getAttributeResourceValue(i, 0);
            } else if ("sub_item_layout".equals(attrs.getAttributeName(i))) {
                subItemLayout = attrs.getAttributeResourceValue(i, 0);
            }
        }
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        indicator = new ImageView(context);
        header.addView(indicator, new LayoutParams(size, size));
        header.addView(LayoutInflater.from(context).inflate(itemLayout, header, false),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        subItems = new LinearLayout(context);
        subItems.setOrientation(VERTICAL);
        addView(subItems);
        header.setOnClickListener(v -> subItems.setVisibility(subItems.getVisibility() == VISIBLE ? GONE : VISIBLE));
    }

    public void setIndicatorColorRes(int colorRes) {
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setIndicatorIconRes(int iconRes) {
        indicator.setImageResource(iconRes);
    }

    public void createSubItems(int count) {
        for (int i = 0; i < count; i++) {
            subItems.addView(LayoutInflater.from(getContext()).inflate(subItemLayout, subItems, false));
        }
    }

    public int getSubItemsCount() {
        return subItems.getChildCount();
    }

    public View getSubItemView(int index) {
        return subItems.getChildAt(index);
    }
}
