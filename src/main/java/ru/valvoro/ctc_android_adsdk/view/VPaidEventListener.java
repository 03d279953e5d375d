/*
 * Callbacks for VPAID ad events, one per event; all take no arguments except onAdClickThru, which
 * receives the click URL, an id and whether the player handles the click.
 */
package ru.valvoro.ctc_android_adsdk.view;

public interface VPaidEventListener {
    void onAdLoaded();
    void onAdStarted();
    void onAdStopped();
    void onAdSkipped();
    void onAdPlaying();
    void onAdPaused();
    void onAdImpression();
    void onAdVolumeChange();
    void onAdVideoFirstQuartile();
    void onAdVideoMidPoint();
    void onAdVideoThirdQuartile();
    void onAdVideoComplete();
    void onAdUserAcceptInvitation();
    void onAdUserClose();
    void onAdUserMinimize();
    void onAdClickThru(String url, String id, boolean playerHandles);
    void onAdError();
}
