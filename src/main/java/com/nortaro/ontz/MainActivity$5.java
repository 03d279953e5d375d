/*
 * Gesture listener that reveals the guide, bar and video controllers on a tap; a double tap also
 * switches to fullscreen.
 */
package com.nortaro.ontz;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Both gestures show the guide, bar and video controllers; returning true consumes the event.
 */
class MainActivity$5 extends GestureDetector.SimpleOnGestureListener {
    final MainActivity activity;

    MainActivity$5(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // переключение полноэкранного режима
        activity.appendLog("Двойной клик");
        // Apart from the log text, this call is the only difference from a single tap.
        activity.setFullScreen();
        activity.guideController.show();
        activity.barController.show();
        activity.videoController.show();
        return true;
    }

    /**
     * GestureDetector also calls this when the first tap of a double tap is lifted, so the
     * controllers appear before onDoubleTap runs.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        activity.appendLog("Клик");
        activity.guideController.show();
        activity.barController.show();
        activity.videoController.show();
        return true;
    }
}
