package ru.valvoro.ctc_android_adsdk.adSettings;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Base options for any ad; VastSettings adds VAST-specific listeners and producers.
 */
public interface AdSettings {
    boolean getForceHttps();
    boolean isTvPlayer();
    void setAdShowConfirmation(Function1 function1);
    Function1 getAdShowConfirmation();
    Function0<View> getInlineView();
}
