/*
 * Cycles a view's background through a list of drawable resources, each fade lasting a random 4000
 * to 5000 milliseconds. Each step shows a two-layer transition and posts the next step to a
 * Handler after the fade's own duration, so the chain runs until stop clears the handler. The
 * index wraps to zero past the end of the list.
 */
package com.draranor.westernroad.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class GradientBackgroundPainter {

  /**
   * Bounds in milliseconds for each fade; randInt includes both ends.
   */
  private static final int MAX = 5000;
  private static final int MIN = 4000;
  private final View target;
  private final int[] drawables;
  private final Random random;
  private final Handler handler;
  private final Context context;

  public GradientBackgroundPainter(final View targetView, final int[] bgDrawables) {
    target = targetView;
    drawables = bgDrawables;
    random = new Random();
    handler = new Handler();
    // Holding the application context keeps the drawable lookups from retaining the view's
    // activity.
    context = targetView.getContext().getApplicationContext();
  }

  private void animate(final int firstDrawable, final int secondDrawable, int animationDuration) {
    // Wraps the next index to zero, so with three drawables the step after index 2 fades back to
    // index 0; a single drawable fades into itself.
    final int localSecondDrawable = secondDrawable >= drawables.length ? 0 : secondDrawable;

    final Drawable first = ContextCompat.getDrawable(context, drawables[firstDrawable]);
    final Drawable second = ContextCompat.getDrawable(context, drawables[localSecondDrawable]);

    final TransitionDrawable drawable = new TransitionDrawable(new Drawable[] { first, second });
    target.setBackgroundDrawable(drawable);
    // With cross-fade off, the first layer stays fully drawn while the second fades in over it.
    drawable.setCrossFadeEnabled(false);
    drawable.startTransition(animationDuration);

    // The next step starts when this fade ends and uses the current second drawable as its first,
    // so consecutive fades join without a jump.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        animate(localSecondDrawable, localSecondDrawable + 1, randInt(MIN, MAX));
      }
    }, animationDuration);
  }

  public void start() {
    animate(0, 1, randInt(MIN, MAX));
  }

  /**
   * Removing every pending callback and message cancels the next scheduled step; calling start
   * again restarts from index 0.
   */
  public void stop() {
    handler.removeCallbacksAndMessages(null);
  }

  private int randInt(int min, int max) {
    // nextInt(1001) yields 0 to 1000, so adding 4000 gives a duration between 4000 and 5000
    // inclusive.
    return random.nextInt(max - min + 1) + min;
  }
}
