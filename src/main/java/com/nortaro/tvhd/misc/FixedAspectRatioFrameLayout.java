/*
 * FrameLayout that sizes itself to the largest 16:9 box fitting inside the space its parent
 * offers.
 */
package com.nortaro.tvhd.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    public final int mAspectRatioHeight = 9;
    public final int mAspectRatioWidth = 16;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onMeasure(int i, int i2) {
        int size = MeasureSpec.getSize(i);
        int size2 = MeasureSpec.getSize(i2);
        // Height for the full width. E.g. 1920 wide gives 1080, which fits 1200 high, so height
        // becomes 1080; with only 900 high, width shrinks to 16*900/9 = 1600.
        int i3 = (size * 9) / 16;
        if (i3 > size2) {
            size = (16 * size2) / 9;
        } else {
            size2 = i3;
        }
        // 1073741824 is MeasureSpec.EXACTLY, so the frame and its children are measured at the
        // fixed 16:9 size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, 1073741824), MeasureSpec.makeMeasureSpec(size2, 1073741824));
    }
}
