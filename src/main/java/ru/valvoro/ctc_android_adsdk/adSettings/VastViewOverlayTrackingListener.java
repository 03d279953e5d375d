/*
 * Callbacks for playback actions, time updates and buffering state changes.
 */
package ru.valvoro.ctc_android_adsdk.adSettings;

public interface VastViewOverlayTrackingListener {
    void onPlay();
    void onSkip();
    void onClose();
    void goTo();
    void onTimeUpdate(int time);
    void onBuffering(boolean buffering);
}
