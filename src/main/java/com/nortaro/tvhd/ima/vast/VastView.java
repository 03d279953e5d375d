/*
 * Builds a full-size black FrameLayout to hold VAST ad UI; the constructor creates it right away,
 * so getView returns a ready container from the start.
 */
package com.nortaro.tvhd.ima.vast;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VastView {

    public Context context;
    public FrameLayout vastUiContainer;

    public VastView(Context context) {
        this.context = context;
        createView();
    }

    public final void createView() {
        vastUiContainer = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vastUiContainer.setLayoutParams(params);
        // Clickable and focusable so taps and key focus stop at this container instead of reaching
        // views beneath it.
        vastUiContainer.setClickable(true);
        vastUiContainer.setFocusable(true);
        vastUiContainer.setBackgroundColor(0xff000000);
    }

    public FrameLayout getView() {
        return vastUiContainer;
    }

}
