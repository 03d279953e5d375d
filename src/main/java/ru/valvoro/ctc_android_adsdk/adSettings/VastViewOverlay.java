package ru.valvoro.ctc_android_adsdk.adSettings;

import android.view.View;

public interface VastViewOverlay {
    View getView();
    /**
     * State flows in through the setters below; user actions flow back through this listener.
     */
    void setActionListener(VastViewOverlayListener listener);

    void isLoading(boolean value);
    void isPlaying(boolean value);
    void adLinkText(String text);
    void adTitleText(String text);
    void canClose(boolean value);
    void canGoto(boolean value);
    void canSkip(boolean value);
    void isInteractive(boolean value);
    void updateCounter(double time, double duration);
}
