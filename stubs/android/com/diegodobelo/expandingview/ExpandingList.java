/* Stand-in for diegodobelo's ExpandingView (no registry serves it): a vertical list of ExpandingItems. */
package com.diegodobelo.expandingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class ExpandingList extends LinearLayout {

    public ExpandingList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /* Inflates layoutRes, whose root is an ExpandingItem, adds it to the list and returns it. */
    public ExpandingItem createNewItem(int layoutRes) {
        ExpandingItem item = (ExpandingItem) LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(item);
        return item;
    }
}
