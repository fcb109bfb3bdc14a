/*
 * A RecyclerView that can cap its measured height. When a cap is set, the parent's height limit is
 * swapped for an AT_MOST limit at the cap, so the list can shrink to its content but never grows
 * taller than the cap.
 */
package com.draranor.westernroad.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {
	/**
	 * A negative value means no cap, and the default is -1.
	 */
	private int mMaxHeight = -1;

	public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
		int heightSpecSize = View.MeasureSpec.getSize(heightSpec);

		// With a cap of 300, a parent spec of EXACTLY 500 or UNSPECIFIED becomes AT_MOST 300,
		// while AT_MOST 200 stays as it is.
		if(mMaxHeight >= 0 && (heightSpecMode == View.MeasureSpec.UNSPECIFIED || heightSpecSize > mMaxHeight)) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	public void setMaxHeight(int pMaxHeight) {
		// Relayout is requested only when the value changes, which avoids extra measure passes.
		if(mMaxHeight != pMaxHeight) {
			mMaxHeight = pMaxHeight;
			requestLayout();
		}
	}
}
