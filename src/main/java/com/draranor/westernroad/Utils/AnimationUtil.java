/*
 * Starts a 300 ms ObjectAnimator on the row's itemView that moves it from an offset back to
 * translation 0, its laid-out place. The caller's goesDown flag picks the side the row comes from.
 */
package com.draranor.westernroad.Utils;

import android.animation.ObjectAnimator;

import androidx.recyclerview.widget.RecyclerView;

/* Slides a list row in as it is bound, its direction following the scroll. */
public class AnimationUtil {

    private static final long DURATION = 300;

    public static void animateX(RecyclerView.ViewHolder holder, boolean goesDown) {
        // The horizontal offset is a quarter of the screen's width, e.g. 270 px on a 1080 px-wide
        // display, positive when the list goes down.
        slide(holder, "translationX", goesDown ? holder.itemView.getResources().getDisplayMetrics().widthPixels / 4f
                : -holder.itemView.getResources().getDisplayMetrics().widthPixels / 4f);
    }

    public static void animateY(RecyclerView.ViewHolder holder, boolean goesDown) {
        slide(holder, "translationY", goesDown ? 200 : -200);
    }

    private static void slide(RecyclerView.ViewHolder holder, String property, float from) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, property, from, 0);
        animator.setDuration(DURATION);
        animator.start();
    }
}
