/*
 * Measures the layout as the largest 16:9 box that fits in the space its parent offers, then hands
 * exact sizes to the normal frame measuring, so the children are measured against that box rather
 * than the full space.
 */
package com.nortaro.onto.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of each spec is read; its mode is ignored, so AT_MOST and EXACTLY are
        // treated alike.
        int modeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Fit the largest 16:9 box into the available space
        int containerWidth = modeWidth;
        // Integer division truncates: a width of 1080 gives 9720 / 16 = 607.
        int containerHeight = (containerWidth * 9) / 16;
        // Example: 2000 by 900 first gives height 1125, which exceeds 900, so the height becomes
        // 900 and the width 900 * 16 / 9 = 1600.
        if (containerHeight > modeHeight) {
            containerHeight = modeHeight;
            containerWidth = (containerHeight * 16) / 9;
        }

        // EXACTLY makes the parent measuring use these sizes as given.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
