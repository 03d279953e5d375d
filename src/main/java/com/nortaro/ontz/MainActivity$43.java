package com.nortaro.ontz;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Same height animation as the other listener; the animator must produce Integer values.
 */
final class MainActivity$43 implements ValueAnimator.AnimatorUpdateListener {
    final View view;

    MainActivity$43(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int val = (Integer) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = val;
        // Without requestLayout, the changed height would not be applied.
        view.requestLayout();
    }
}
