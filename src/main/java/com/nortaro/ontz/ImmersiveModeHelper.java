/*
 * Static helpers that hide the status and navigation bars with sticky immersive flags, or restore
 * normal system UI, on an activity's decor view.
 */
package com.nortaro.ontz;

import android.app.Activity;
import android.view.View;

public class ImmersiveModeHelper
{
    private ImmersiveModeHelper() {}

    public static void enableImmersiveMode(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void disableImmersiveMode(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Reapplies the flags when the window regains focus, since system UI visibility can be reset
     * in the meantime; losing focus changes nothing.
     */
    public static void handleWindowFocusChange(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            enableImmersiveMode(activity);
        }

    }
}
