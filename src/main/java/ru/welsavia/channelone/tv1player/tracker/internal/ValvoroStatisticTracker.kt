/*
 * Turns player and ad lifecycle callbacks into statistics hits. Each event builds a new
 * MustacheContainer stamped with its event name and time, adds fields specific to that event (ad
 * position, error details, player timers), then fills every URL template configured for that event
 * through one shared TrackingMustacheResolver and hands each result to
 * ValvoroTrackingNetworkClient. Session-wide values such as CDN domain, stream path, EPG provider,
 * PiP and subtitles are stored on the resolver by the setters, so they only reach URLs filled
 * after they are set. Timer values come from TimeCountsResolver, which most events read through
 * getCurrentPlayerTimersAndClear. Ad loading time is measured around a suspend block and kept in
 * AdTimer for the next creative start.
 */
package ru.welsavia.channelone.tv1player.tracker.internal

import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.tracker.internal.model.MustacheContainer
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingMustacheResolver
import ru.welsavia.channelone.tv1player.tracker.internal.model.ValvoroTrackingHolder

class ValvoroStatisticTracker(
    val trackingInfo: TrackingInfo
) : ValvoroStatiscticCallbacks {

    /**
     * Holds the session-wide substitution values. It is shared by every event, so a setter call
     * changes all later URLs, not only the next one.
     */
    private var mustacheResolver: TrackingMustacheResolver = TrackingMustacheResolver()

    /**
     * The same instance is handed out by getTrackerTimerStateChanger, so whoever drives its state
     * feeds the timers that events read here.
     */
    private val timeCountsResolver: TimeCountsResolver = TimeCountsResolver()
    /**
     * Holds the last measured ad loading duration in milliseconds. It is 0 until
     * measureAdLoadingTime first completes.
     */
    private val adTimer = AdTimer()

    override fun adSlotEnd(adType: AdType) {
        val mustacheContainer = createEventMustacheContainer("client_ad_block_end")
        mustacheContainer.setAdPosition(adType)
        // Timers are read and cleared in one call, so the next event that reads them starts from
        // the cleared state.
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.adBlockEndTrackingUrls, mustacheContainer)
    }

    override fun advertClick(adType: AdType) {
        val mustacheContainer = createEventMustacheContainer("advert_click")
        mustacheContainer.setAdPosition(adType)
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.advertClickTrackingUrls, mustacheContainer)
    }

    override fun blackoutStart() {
        val mustacheContainer = createEventMustacheContainer("client_blackout_start")
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.blackoutStartTrackingUrls, mustacheContainer)
    }

    override fun creativeEnd(adType: AdType) {
        val mustacheContainer = createEventMustacheContainer("client_creative_end")
        mustacheContainer.setAdPosition(adType)
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.creativeEndTrackingUrls, mustacheContainer)
    }

    override fun creativeError(adType: AdType?, throwable: Throwable) {
        val mustacheContainer = createEventMustacheContainer("adserror")
        mustacheContainer.setErrorTitle(throwable)
        // No separate description is available for ad errors, so only the throwable is passed as
        // the advanced error info.
        mustacheContainer.setErrorAdv(throwable, null)
        mustacheContainer.setAdPosition(adType)
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.adsErrorTrackingUrls, mustacheContainer)
    }

    override fun creativeRequest(adType: AdType) {
        val mustacheContainer = createEventMustacheContainer("ad_request_no_wrapper")
        mustacheContainer.setAdPosition(adType)
        // No timers are read here, so they stay untouched for the event that follows the request.
        trackEvent(trackingInfo.events.adRequestNoWrapperTrackingUrls, mustacheContainer)
    }

    override fun creativeSkip(adType: AdType) {
        val mustacheContainer = createEventMustacheContainer("client_ad_block_skip")
        mustacheContainer.setAdPosition(adType)
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.adBlockSkipTrackingUrls, mustacheContainer)
    }

    override fun creativeStart(adType: AdType) {
        val mustacheContainer = createEventMustacheContainer("client_creative_start")
        mustacheContainer.setAdPosition(adType)
        // Uses whatever value measureAdLoadingTime stored last. If no measurement has run yet,
        // this is 0, and a failed measurement leaves the previous value.
        mustacheContainer.setAdLoadingTime(adTimer.adParseTime)
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.startCreativeTrackingUrls, mustacheContainer)
    }

    override fun firstPlayOrAd() {
        val mustacheContainer = createEventMustacheContainer("first_play_or_ad")
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.firstPlayOrAdUrls, mustacheContainer)
    }

    /**
     * Exposes the internal resolver through its narrower interface, so callers can change timer
     * state but cannot read or clear timers.
     */
    fun getTrackerTimerStateChanger(): TrackerTimerStateChanger = timeCountsResolver

    fun heartbeat() {
        val mustacheContainer = createEventMustacheContainer("heartbeat")
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.heartbeatTrackingUrls, mustacheContainer)
    }

    fun heartbeatTns() {
        val mustacheContainer = createEventMustacheContainer("heartbeat_tns")
        // Unlike heartbeat, this neither reads nor clears the timers.
        trackEvent(trackingInfo.events.heartbeatTnsTrackingUrls, mustacheContainer)
    }

    override fun mainContentEnd() {
        val mustacheContainer = createEventMustacheContainer("content_end")
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.contentEndTrackingUrls, mustacheContainer)
    }

    override fun mainContentError(title: String?, throwable: Throwable?, description: String?, errorType: ErrorCodeType?) {
        val mustacheContainer = createEventMustacheContainer("error")
        mustacheContainer.setErrorTitle(title)
        mustacheContainer.setErrorAdv(throwable, description)
        // When errorType or its code is null, toString on the null value gives the text "null",
        // which is what gets substituted.
        mustacheContainer.setErrorCode(errorType?.errorCode.toString())
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.errorTrackingUrls, mustacheContainer)
    }

    override fun mainContentPauseEnd() {
        val mustacheContainer = createEventMustacheContainer("pause_end")
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.pauseEndTrackingUrls, mustacheContainer)
    }

    /**
     * The measured time spans the whole suspended block, including any suspension. For example,
     * start at 1000 and finish at 1350 stores 350.
     */
    suspend fun measureAdLoadingTime(adLoading: suspend () -> Unit) {
        val curTimeMillis = System.currentTimeMillis()
        adLoading.invoke()
        // This is only reached if adLoading returns normally. An exception skips the assignment
        // and keeps the earlier duration.
        adTimer.adParseTime = System.currentTimeMillis() - curTimeMillis
    }

    override fun onApiParseResponseError(url: String, throwable: Throwable?) {
        val mustacheContainer = createEventMustacheContainer("apierror")
        // The same error code string is used both as the error id and, when a throwable exists, as
        // the description passed to setErrorAdv.
        val errorCode = ErrorCodeType.API2PE.getErrorCode().toString()
        mustacheContainer.setErrorId(errorCode)
        mustacheContainer.setErrorTitle("Response data parse error")

        // Advanced error info is only filled when a throwable was supplied. Otherwise the
        // container keeps whatever default it has.
        throwable?.let {
            mustacheContainer.setErrorAdv(throwable, errorCode)
        }

        mustacheContainer.setApiUrl(url)
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())

        trackEvent(trackingInfo.events.apiErrorUrls, mustacheContainer)
    }

    override fun onApiRequestHttpErrorCode(code: Int, url: String, throwable: Throwable?) {
        val mustacheContainer = createEventMustacheContainer("apierror")
        val errorCode = ErrorCodeType.API2RE.getErrorCode().toString()
        mustacheContainer.setErrorId(errorCode)
        // The HTTP status goes into the title. For example, code 404 gives "Http response has
        // error 404".
        mustacheContainer.setErrorTitle("Http response has error $code")

        throwable?.let {
            mustacheContainer.setErrorAdv(throwable, errorCode)
        }

        mustacheContainer.setApiUrl(url)
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())

        trackEvent(trackingInfo.events.apiErrorUrls, mustacheContainer)
    }

    override fun playerInitComplete() {
        val mustacheContainer = createEventMustacheContainer("init_end")
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        trackEvent(trackingInfo.events.initCompleteTrackingUrls, mustacheContainer)
    }

    override fun releaseTracker() {
        // Only the timer resolver is released here. The mustache resolver and the tracking info
        // keep their state.
        timeCountsResolver.release()
    }

    fun replaceDataFromOrbit(orbitTrackingData: OrbitTrackingData) {
        // Changes the shared trackingInfo in place, so the URL lists used by every later event
        // come from the new data.
        trackingInfo.replaceData(orbitTrackingData)
    }

    fun sendTrackingUrlToService(url: String?, eventName: String?) {
        val valvoroTrackingHolder = ValvoroTrackingHolder(eventName, url)
        // Each filled URL is sent as its own holder tagged with the event name, one network hit
        // per URL.
        ValvoroTrackingNetworkClient.trackEvent(valvoroTrackingHolder)
    }

    fun setBlackoutFlag(streamType: StreamType) {
        // The stream type is recorded on the resolver and applies to every later URL, not to a
        // single event.
        mustacheResolver.setWasBlackoutedMustache(streamType)
    }

    fun setCdnDomain(cdnDomain: String) {
        mustacheResolver.setCdnDomain(cdnDomain)
    }

    fun setEpgProvider(epgProvider: EpgProvider) {
        mustacheResolver.setEpgProvider(epgProvider)
    }

    fun setOnPipMode(onPipMode: Boolean) {
        mustacheResolver.setPipAttribute(onPipMode)
    }

    fun setSdkConfigUrl(sdkConfigUrl: String) {
        mustacheResolver.setSdkConfigUrl(sdkConfigUrl)
    }

    fun setStreamFormat(streamFormat: String) {
        mustacheResolver.setStreamFormat(streamFormat)
    }

    fun setStreamPath(path: String) {
        mustacheResolver.setStreamPath(path)
    }

    fun setSubtitlesEnabled(subtitlesEnabled: Boolean) {
        // Passes the flag to the resolver, which turns it into a URL attribute for all later
        // events.
        mustacheResolver.setSubtitlesAtribute(subtitlesEnabled)
    }

    override fun streamFail(throwable: Throwable) {
        val mustacheContainer = createEventMustacheContainer("stream_fail")
        mustacheContainer.setTimers(timeCountsResolver.getCurrentPlayerTimersAndClear())
        mustacheContainer.setErrorTitle(throwable)
        mustacheContainer.setErrorAdv(throwable, null)

        trackEvent(trackingInfo.events.streamFailUrls, mustacheContainer)
    }

    /**
     * The time is stamped at creation, so every URL of one event shares the same timestamp.
     */
    fun createEventMustacheContainer(eventName: String): MustacheContainer {
        val mustacheContainer = MustacheContainer()
        mustacheContainer.setEventName(eventName)
        mustacheContainer.refreshTime()
        return mustacheContainer
    }

    fun trackEvent(urls: List<String>, mustacheContainer: MustacheContainer) {
        // An empty list sends nothing. Otherwise every template is filled from the same container,
        // so all hits of one event carry identical values.
        urls.forEach {
            sendTrackingUrlToService(mustacheResolver.createValidUrl(mustacheContainer, it), mustacheContainer.getEventName())
        }
    }

    /**
     * A mutable holder written by measureAdLoadingTime and read by creativeStart.
     */
    data class AdTimer(var adParseTime: Long = 0)
}
