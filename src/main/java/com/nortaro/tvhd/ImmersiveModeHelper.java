/*
 * Static helpers that switch an activity's window into full-screen immersive mode and back by
 * setting system UI flags on the decor view. The sticky flag lets the bars appear briefly on a
 * swipe and then hide again. handleWindowFocusChange applies the flags again each time the window
 * regains focus, because the system can clear them while focus is elsewhere.
 */
package com.nortaro.tvhd;

import android.app.Activity;
import android.view.View;

public abstract class ImmersiveModeHelper {

    public static void enableImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void disableImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Replaces all earlier flags with SYSTEM_UI_FLAG_VISIBLE, which is zero, so the status and
        // navigation bars come back.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void handleWindowFocusChange(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            enableImmersiveMode(activity);
        }
    }
}
