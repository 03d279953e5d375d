package com.nortaro.ontb;

import android.app.Activity;
import android.view.View;

// класс работы в режиме скрытия системных панелей
public class ImmersiveModeHelper {
    public static void disableImmersiveMode(Activity thisActivity) {
        View decorView = thisActivity.getWindow().getDecorView();

        // SYSTEM_UI_FLAG_VISIBLE is 0 and clears every flag set by enableImmersiveMode.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;

        decorView.setSystemUiVisibility(uiOptions);
    }

    // включение режима
    public static void enableImmersiveMode(Activity thisActivity) {
        View decorView = thisActivity.getWindow().getDecorView();

        // Sticky mode lets a swipe show the bars briefly before they hide again; LAYOUT_FULLSCREEN
        // lays content out behind the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
    }

    // изменение режима фокуса окна
    public static void handleWindowFocusChange(Activity thisActivity, boolean hasFocus) {
        // When we get focus (e.g. user touches screen after notification shade is closed)
        // we need to re-enable immersive mode.
        if (hasFocus) {
            // Losing focus changes nothing; flags are reapplied only when focus returns.
            ImmersiveModeHelper.enableImmersiveMode(thisActivity);
        }
    }

    private ImmersiveModeHelper() {
        // Suppress default constructor for noninstantiability
    }
}
