/*
 * Animator listener that applies each animated value as the view's pixel height, frame by frame.
 */
package com.nortaro.ontz;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows or shrinks the view's height to each animated value.
 */
final class MainActivity$42 implements ValueAnimator.AnimatorUpdateListener {
    final View view;

    MainActivity$42(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast fails unless the animator yields Integer values, for example one built with
        // ValueAnimator.ofInt.
        int val = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = val;
        // Changing the layout params alone does not resize the view; requestLayout makes the new
        // height take effect.
        view.requestLayout();
    }
}
