/*
 * Declares the events the statistics tracker is told about: the ad creative lifecycle per AdType,
 * main-content progress and errors, stream and API request failures, and releaseTracker to end
 * tracking.
 */
package ru.welsavia.channelone.tv1player.tracker.internal;

import ru.welsavia.channelone.tv1player.player.model.AdType;
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;

public interface ValvoroStatiscticCallbacks {
    void creativeRequest(AdType adType);
    void creativeError(AdType adType, Throwable throwable);
    void creativeStart(AdType adType);
    void creativeEnd(AdType adType);
    void creativeSkip(AdType adType);
    void advertClick(AdType adType);
    void mainContentEnd();
    void mainContentPauseEnd();
    void blackoutStart();
    void adSlotEnd(AdType adType);
    void firstPlayOrAd();
    void streamFail(Throwable throwable);
    void playerInitComplete();
    /**
     * Reports a main-content failure with its message, cause, url and ErrorCodeType category.
     */
    void mainContentError(String message, Throwable throwable, String url, ErrorCodeType errorCodeType);

    void onApiRequestHttpErrorCode(int code, String reason, Throwable throwable);
    void onApiParseResponseError(String message, Throwable throwable);

    void releaseTracker();
}
