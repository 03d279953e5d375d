/*
 * Callbacks across a VAST ad's lifecycle: unwrap outcomes receive the Ad.Wrapper, while processing
 * end and playback start or end receive the Ad.InLine; every callback also gets a correlationId.
 */
package ru.valvoro.ctc_android_adsdk.adSettings;

import ru.valvoro.models.Ad;

public interface VastProcessingListener {
    void gotWrapperAd(Ad.Wrapper data, String correlationId);
    void gotNoBannerWhileUnwrap(Ad.Wrapper data, String correlationId);
    void gotErrorWhileUnwrap(Ad.Wrapper data, Throwable error, String correlationId);
    void endProcessingAd(Ad.InLine data, String correlationId);
    void startPlayingAd(Ad.InLine data, String correlationId);
    void endPlayingAd(Ad.InLine data, String correlationId);
}
