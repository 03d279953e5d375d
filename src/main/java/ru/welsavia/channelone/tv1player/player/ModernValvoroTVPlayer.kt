/*
 * Runs pre-roll, mid-roll and pause-roll advertising around the main stream player. Each slot's ad
 * objects are turned into AdViewerMiddleware instances in a per-type queue. A coroutine on the
 * main dispatcher polls that queue, prepares and plays each ad, then finishes the slot. Finishing
 * the slot tracks completion and hands control back to the stream through
 * changeStatePlayerForStartStream. currentAdViewer, currentAdType and adSlotJob record the ad in
 * progress so stopAdIfNeed and releaseAdManagers can cancel it. Per-type listener objects passed
 * in ComplexSettings forward the ad SDK's playback and click events to tracking and to
 * completionCallbacksListener.
 */
package ru.welsavia.channelone.tv1player.player

import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.PlayerView
import java.util.Queue
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.ad.AdViewerMiddleware
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.AdType.MIDROLL
import ru.welsavia.channelone.tv1player.player.model.AdType.PAUSEROLL
import ru.welsavia.channelone.tv1player.player.model.AdType.PREROLL
import ru.welsavia.channelone.tv1player.repos.PlayerDataSourceRepo
import ru.welsavia.channelone.tv1player.url.Mustache
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.valvoro.ctc_android_adsdk.adSettings.ComplexSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastProcessingListener
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayTrackingListener
import ru.valvoro.models.Ad

/**
 * adContainerViewGroup is both the inline view handed to the ad SDK and the view shown or hidden
 * when switching between ad and stream. isTvPlayer and onURLClick are only forwarded into
 * ComplexSettings.
 */
class ModernValvoroTVPlayer(
    videoPanel: VideoPanel,
    userAgent: String,
    private val adContainerViewGroup: ViewGroup,
    private val isTvPlayer: Boolean,
    mainVideoContainer: PlayerView,
    completionCallbacksListener: CompletionCallbacks,
    bufferingPlayerListener: BufferingPlayerListener,
    adEventsListener: AdEventsListener,
    private val onURLClick: (String) -> Unit,
    shouldAutoStart: Boolean
) : ValvoroTVPlayer(
    videoPanel,
    userAgent,
    mainVideoContainer,
    completionCallbacksListener,
    bufferingPlayerListener,
    adEventsListener,
    shouldAutoStart
) {

    /**
     * Each queue is refilled by its prepare method and drained with poll in the slot coroutine, so
     * a viewer is shown at most once per preparation. ConcurrentLinkedQueue.poll returns null on
     * an empty queue rather than throwing.
     */
    private val preRollAdViewers: Queue<AdViewerMiddleware> = ConcurrentLinkedQueue()
    private val midRollAdViewers: Queue<AdViewerMiddleware> = ConcurrentLinkedQueue()
    private val pauseRollAdViewers: Queue<AdViewerMiddleware> = ConcurrentLinkedQueue()

    /**
     * Set to true by finishPreRollSlot and never reset in this class.
     */
    private var preRollIsEnded: Boolean = false

    /**
     * The viewer now preparing or playing. It is set together with currentAdType through
     * setCurrentAd and cleared to null when a slot finishes.
     */
    private var currentAdViewer: AdViewerMiddleware? = null
    /**
     * Coroutine draining the active slot's queue. Each tryShow method replaces it, and
     * stopAdIfNeed cancels it.
     */
    private var adSlotJob: Job? = null
    /**
     * Read when initAdSettings builds settings, so a producer set later only affects slots
     * prepared after that.
     */
    private var vastViewOverlayProducer: (() -> VastViewOverlay)? = null

    /**
     * Called after an ad is prepared and just before it plays. If the player is already released,
     * all queued viewers and the current ad are dropped instead. Otherwise the container is shown,
     * the stream player disabled and the video player moved to ADVERT state.
     */
    fun changeStatePlayerForStartAd() {
        if (isPlayerReleased) {
            releaseAdManagers()
        } else {
            adContainerViewGroup.visibility = View.VISIBLE
            disableStreamPlayer(needToShowProgressBar)
            mVideoPlayer?.setState(VideoPlayer.State.ADVERT)
        }
    }

    /**
     * Reverses changeStatePlayerForStartAd by hiding the container and moving the player to
     * PREPARING. It then either starts playback with heartbeats and first-play tracking or leaves
     * the player paused, and last re-enables the stream player. It does nothing once the player is
     * released.
     */
    fun changeStatePlayerForStartStream(shouldStart: Boolean) {
        if (isPlayerReleased) return
        adContainerViewGroup.visibility = View.GONE
        mVideoPlayer?.setState(VideoPlayer.State.PREPARING)
        if (shouldStart) {
            mVideoPlayer?.start()
            startHeartbeats()
            trackFirstPlayOrAdIfNeed()
        } else {
            mVideoPlayer?.pause()
        }
        enableStreamPlayer()
    }

    /**
     * Cancels and forgets the current viewer, tracks slot completion and arms the mid-roll timeout
     * timer. It then resumes the stream, autoplaying only when the repository's
     * isAutoPlaybackMainVideo is set.
     */
    fun finishPreRollSlot() {
        preRollIsEnded = true
        clearCurrentAd()
        trackAdSlotComplete(PREROLL)
        setupMidRollTimeoutTimer()
        changeStatePlayerForStartStream(PlayerDataSourceRepo.getInstance().isAutoPlaybackMainVideo)
    }

    /**
     * Unlike the pre-roll finish, the mid- and pause-roll finishes always restart playback rather
     * than consulting the autoplay setting.
     */
    fun finishMidRollSlot() {
        clearCurrentAd()
        trackAdSlotComplete(MIDROLL)
        startHeartbeats()
        changeStatePlayerForStartStream(true)
    }

    fun finishPauseRollSlot() {
        clearCurrentAd()
        trackAdSlotComplete(PAUSEROLL)
        startHeartbeats()
        changeStatePlayerForStartStream(true)
    }

    /**
     * Used by every finish method and by releaseAdManagers; currentAdType is reset along with the
     * viewer.
     */
    fun clearCurrentAd() {
        currentAdViewer?.cancel()
        setCurrentAd(null, null)
    }

    /**
     * currentAdType is the field stopAdIfNeed reads to choose which slot to finish.
     */
    fun setCurrentAd(type: AdType?, currentAdViewer: AdViewerMiddleware?) {
        this.currentAdViewer = currentAdViewer
        currentAdType = type
    }

    /**
     * Runs one pre-roll viewer inside the slot coroutine, timing prepareAd with
     * measureAdLoadingTime. Only after preparation succeeds is the UI switched to ad mode and
     * playAd awaited. A CancellationException returns at once and skips the hidden-player wait.
     * Any other exception is tracked as a creative error, and the caller moves on to the next
     * viewer.
     */
    suspend fun showPreRollIfNeed(viewer: AdViewerMiddleware) {
        setCurrentAd(PREROLL, viewer)
        trackCreativeRequest(PREROLL)
        try {
            measureAdLoadingTime { viewer.prepareAd() }
            changeStatePlayerForStartAd()
            viewer.playAd()
        } catch (e: CancellationException) {
            Loggi.i("AD_PREROLL_CANCELED")
            return
        } catch (e: Exception) {
            trackCreativeError(PREROLL, e)
        }
        // After an ad plays or fails, this checks every 500 ms while the player is hidden, so the
        // next ad or the stream start waits for visibility. delay throws on cancellation, which
        // ends the wait.
        while (isPlayerHidden) {
            delay(HIDDEN_PLAYER_DELAY_MILLIS)
        }
    }

    /**
     * Same sequence as showPreRollIfNeed, tracked and logged under PAUSEROLL.
     */
    suspend fun showPauseRollIfNeed(viewer: AdViewerMiddleware) {
        setCurrentAd(PAUSEROLL, viewer)
        trackCreativeRequest(PAUSEROLL)
        try {
            measureAdLoadingTime { viewer.prepareAd() }
            changeStatePlayerForStartAd()
            viewer.playAd()
        } catch (e: CancellationException) {
            Loggi.i("AD_PAUSEROLL_CANCELED")
            return
        } catch (e: Exception) {
            trackCreativeError(PAUSEROLL, e)
        }
        while (isPlayerHidden) {
            delay(HIDDEN_PLAYER_DELAY_MILLIS)
        }
    }

    /**
     * Rebuilds the pre-roll queue. A single value from Mustache.getRandomU32Int is shared by every
     * URL and parameter list of this preparation. The result becomes true on the first entry of
     * the list whichever branch that entry takes, so only an empty list gives false.
     */
    override fun preparePreRolls(preRollUrls: List<AdObject>): Boolean {
        preRollAdViewers.clear()
        var hasNewPreroll = false
        val adAdSettings = initAdSettings(PREROLL)
        val randomInt = Mustache.getRandomU32Int().toString()
        preRollUrls.forEach {
            if (it is AdObject.Modern) {
                val vastUrl = adMustacheResolver.prepareUrl(it.adServerUrl, randomInt)
                // An empty resolved URL queues nothing and is reported as a creative error; the
                // slot continues with the remaining entries.
                if (vastUrl.isNotEmpty()) {
                    val adViewerMiddleware = AdViewerMiddleware(adAdSettings, vastUrl)
                    preRollAdViewers.add(adViewerMiddleware)
                } else {
                    trackCreativeError(PREROLL, IllegalArgumentException("Vast url is null or empty"))
                }
            } else if (it is AdObject.YandexInstream) {
                val adViewerMiddleware = AdViewerMiddleware(
                    adAdSettings,
                    it.yandexAdsNetworkPageId,
                    it.yandexAdsNetworkCategory,
                    adMustacheResolver.prepareParamsList(
                        it.yandexAdsNetworkParams,
                        randomInt
                    ),
                    listOf("preroll")
                )
                preRollAdViewers.add(adViewerMiddleware)
            }
            hasNewPreroll = true
        }
        return hasNewPreroll
    }

    /**
     * Delegates to prepareRolls with the pause-roll queue and listeners.
     */
    fun preparePauseRolls(pauseRollUrls: List<AdObject>) = prepareRolls(PAUSEROLL, pauseRollUrls, pauseRollAdViewers)

    /** Queues the viewers of a mid- or pause-roll slot in [viewers], in place of the earlier ones. */
    private fun prepareRolls(type: AdType, rollUrls: List<AdObject>, viewers: Queue<AdViewerMiddleware>) {
        // Unlike preparePreRolls this returns nothing; an empty URL list simply leaves the queue
        // empty.
        viewers.clear()
        val adAdSettings = initAdSettings(type)
        val randomInt = Mustache.getRandomU32Int().toString()
        rollUrls.forEach {
            if (it is AdObject.Modern) {
                val vastUrl = adMustacheResolver.prepareUrl(it.adServerUrl, randomInt)
                if (vastUrl.isNotEmpty()) {
                    val adViewerMiddleware = AdViewerMiddleware(adAdSettings, vastUrl)
                    viewers.add(adViewerMiddleware)
                } else {
                    trackCreativeError(
                        type,
                        IllegalArgumentException("Vast url is null or empty")
                    )
                }
            } else if (it is AdObject.YandexInstream) {
                // The tag list holds the lowercased enum name, for example MIDROLL gives
                // "midroll", in the same form as the literal "preroll" used for pre-rolls.
                val adViewerMiddleware = AdViewerMiddleware(
                    adAdSettings,
                    it.yandexAdsNetworkPageId,
                    it.yandexAdsNetworkCategory,
                    adMustacheResolver.prepareParamsList(
                        it.yandexAdsNetworkParams,
                        randomInt
                    ),
                    listOf(type.name.lowercase())
                )
                viewers.add(adViewerMiddleware)
            }
        }
    }

    /**
     * With no viewers queued the slot is finished synchronously. Otherwise the coroutine polls
     * each viewer. A viewer plays only while ads are allowed, picture-in-picture is off, the state
     * is not RESTRICTION and the player is visible. A viewer failing those checks is discarded,
     * not re-queued.
     */
    override fun tryShowPreRollSlot() {
        super.tryShowPreRollSlot()
        if (preRollAdViewers.isEmpty()) {
            finishPreRollSlot()
        } else {
            adSlotJob = launch(Dispatchers.Main) {
                while (isActive && preRollAdViewers.isNotEmpty()) {
                    val adViewerMiddleware = preRollAdViewers.poll()
                    if (adViewerMiddleware != null && isAdsAllowed() && !isInPictureInPicture &&
                        getState() != VideoPlayer.State.RESTRICTION && !isPlayerHidden
                    ) {
                        showPreRollIfNeed(adViewerMiddleware)
                    }
                }
                // This runs once after the queue is drained, however many ads were actually shown,
                // unless the slot was stopped.
                if (isActive) finishPreRollSlot()
            }
        }
    }

    /**
     * Re-reads mid-roll URLs from the repository on each call. There is no empty-queue shortcut:
     * with nothing queued, the loop body never runs and the coroutine goes straight to
     * finishMidRollSlot. No ads-allowed, picture-in-picture or visibility check is applied to
     * mid-rolls.
     */
    override fun tryShowMidRollSlot() {
        prepareRolls(MIDROLL, PlayerDataSourceRepo.getInstance().midRollUrls, midRollAdViewers)
        adSlotJob = launch(Dispatchers.Main) {
            while (isActive && midRollAdViewers.isNotEmpty()) {
                // A null from poll breaks the loop, which still reaches the finish call while the
                // job is active.
                showMidRoll(midRollAdViewers.poll() ?: break)
            }
            if (isActive) finishMidRollSlot()
        }
    }

    /**
     * Mid-roll variant of the show sequence. A cancellation is only logged and the function
     * returns normally, and there is no wait on a hidden player.
     */
    suspend fun showMidRoll(viewer: AdViewerMiddleware) {
        setCurrentAd(MIDROLL, viewer)
        trackCreativeRequest(MIDROLL)
        try {
            measureAdLoadingTime { viewer.prepareAd() }
            changeStatePlayerForStartAd()
            viewer.playAd()
        } catch (e: CancellationException) {
            Loggi.i("AD_MIDROLL_CANCELED")
        } catch (e: Exception) {
            trackCreativeError(MIDROLL, e)
        }
    }

    /**
     * Follows the pre-roll slot's shape, but the per-viewer filter checks only ads-allowed and
     * picture-in-picture, not the RESTRICTION state or visibility.
     */
    override fun tryShowPauseRollSlot() {
        preparePauseRolls(PlayerDataSourceRepo.getInstance().pauseRollUrls)
        if (pauseRollAdViewers.isEmpty()) {
            finishPauseRollSlot()
        } else {
            adSlotJob = launch(Dispatchers.Main) {
                while (isActive && pauseRollAdViewers.isNotEmpty()) {
                    val adViewerMiddleware = pauseRollAdViewers.poll()
                    if (adViewerMiddleware != null && isAdsAllowed() && !isInPictureInPicture) {
                        showPauseRollIfNeed(adViewerMiddleware)
                    }
                }
                if (isActive) finishPauseRollSlot()
            }
        }
    }

    override internal fun stopAdIfNeed() {
        // Either field may be set alone. The viewer and the slot coroutine are cancelled first, then
        // the slot matching the type is finished. With no type, the ad is only cleared.
        if (currentAdViewer != null || currentAdType != null) {
            currentAdViewer?.cancel()
            adSlotJob?.cancel()
            // Each finish also resumes the stream. Stopping a pre-roll therefore still arms the
            // mid-roll timer and may autoplay.
            when (currentAdType) {
                PREROLL -> finishPreRollSlot()
                MIDROLL -> finishMidRollSlot()
                PAUSEROLL -> finishPauseRollSlot()
                else -> clearCurrentAd()
            }
        }
    }

    /**
     * Drops every queued viewer and cancels the current one. adSlotJob is left as is; a slot loop
     * still running sees an empty queue on its next check and goes on to finish the slot.
     */
    override internal fun releaseAdManagers() {
        preRollAdViewers.clear()
        midRollAdViewers.clear()
        pauseRollAdViewers.clear()
        clearCurrentAd()
    }

    fun setVastViewOverlayProducer(producer: () -> VastViewOverlay) {
        vastViewOverlayProducer = producer
    }

    /**
     * Built once per slot preparation and shared by all viewers of that slot. inlineView and
     * activityContext are lambdas, so the container is read only when the SDK asks for it. The
     * when on type covers the three slot types, picking the matching processing and tracking
     * listeners.
     */
    fun initAdSettings(type: AdType): ComplexSettings {
        return ComplexSettings(
            inlineView = { adContainerViewGroup },
            activityContext = { adContainerViewGroup.context },
            showUrlHandler = onURLClick,
            vastProcessingListener = when (type) {
                PREROLL -> preRollVastProcessingListener
                MIDROLL -> midRollVastProcessingListener
                PAUSEROLL -> pauseRollVastProcessingListener
            },
            vastTrackingListener = when (type) {
                PREROLL -> preRollVastViewProcessingListener
                MIDROLL -> midRollVastViewProcessingListener
                PAUSEROLL -> pauseRollVastViewProcessingListener
            },
            vastViewOverlayProducer = vastViewOverlayProducer,
            isTvPlayer = isTvPlayer
        )
    }

    /**
     * Overlay events for pre-rolls. Close and skip both count as a creative skip, and time updates
     * feed adEventsListener.heartbeat. A click through goTo is tracked and reported as a pre-roll
     * pause.
     */
    private val preRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun onPlay() {
            Loggi.d("Click on play PREROLL advert")
        }

        override fun onClose() {
            Loggi.d("Click on close PREROLL advert")
            trackCreativeSkip(PREROLL)
        }

        override fun onSkip() {
            Loggi.d("Click on skip PREROLL advert")
            trackCreativeSkip(PREROLL)
        }

        override fun onTimeUpdate(time: Int) {
            adEventsListener.heartbeat(time)
        }

        override fun goTo() {
            Loggi.d("Click on PREROLL advert")
            trackAdvertClick(PREROLL)
            completionCallbacksListener.onPreRollPaused()
        }

        override fun onBuffering(isBuffering: Boolean) {
            adEventsListener.onBuffering(isBuffering)
        }
    }

    /**
     * Ad SDK lifecycle callbacks for pre-rolls. On start, the creative and first play are tracked,
     * and startHeartbeatTns runs only when the repository enables it during ads. An unwrap error
     * is tracked and reported to completionCallbacksListener, while wrapper, processing-end and
     * no-banner events are only logged.
     */
    private val preRollVastProcessingListener = object : VastProcessingListener {
        override fun startPlayingAd(vastAd: Ad.InLine, state: String) {
            Loggi.w("PREROLL $vastAd is start playing")

            trackCreativeStart(PREROLL)
            trackFirstPlayOrAdIfNeed()
            if (PlayerDataSourceRepo.getInstance().isEnableTnsHeartbeatDuringAds) {
                startHeartbeatTns()
            }
            completionCallbacksListener.onPreRollStarted(vastAd.id)
        }

        override fun endPlayingAd(vastAd: Ad.InLine, state: String) {
            Loggi.d("PREROLL $vastAd playing is finished")

            trackCreativeEnd(PREROLL)
            completionCallbacksListener.onPreRollCompleted()
        }

        override fun gotWrapperAd(wrapperAd: Ad.Wrapper, state: String) {
            Loggi.d("PREROLL $wrapperAd has wrapper")
        }

        override fun endProcessingAd(vastAd: Ad.InLine, state: String) {
            Loggi.d("PREROLL $vastAd processing is finished")
        }

        override fun gotNoBannerWhileUnwrap(wrapperAd: Ad.Wrapper, state: String) {
            Loggi.w("PREROLL wrapper $wrapperAd has nobanner")
        }

        override fun gotErrorWhileUnwrap(wrapperAd: Ad.Wrapper, e: Throwable, state: String) {
            Loggi.w("PREROLL $wrapperAd has wrapping error")
            trackCreativeError(PREROLL, e)
            completionCallbacksListener.onPreRollError()
        }
    }

    /**
     * Same behaviour as the pre-roll overlay listener, tracked under MIDROLL and reporting
     * onMidRollPaused on click.
     */
    private val midRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun onPlay() {
            Loggi.d("Click on play MIDROLL advert")
        }

        override fun onClose() {
            Loggi.d("Click on close MIDROLL advert")
            trackCreativeSkip(MIDROLL)
        }

        override fun onSkip() {
            Loggi.d("Click on skip MIDROLL advert")
            trackCreativeSkip(MIDROLL)
        }

        override fun onTimeUpdate(time: Int) {
            adEventsListener.heartbeat(time)
        }

        override fun goTo() {
            Loggi.d("Click on MIDROLL advert")
            trackAdvertClick(MIDROLL)
            completionCallbacksListener.onMidRollPaused()
        }

        override fun onBuffering(isBuffering: Boolean) {
            adEventsListener.onBuffering(isBuffering)
        }
    }

    /**
     * On start, a mid-roll interrupts content. Main-content end is tracked if needed,
     * stopHeartbeat runs, and stopHeartbeatTns runs unless the repository keeps it going during
     * ads. Callbacks are invoked before tracking here, the reverse of the pre-roll order.
     */
    private val midRollVastProcessingListener = object : VastProcessingListener {
        override fun startPlayingAd(vastAd: Ad.InLine, state: String) {
            Loggi.w("MIDROLL $vastAd is start playing")

            ifNeedTrackMainContentEnd()
            if (!PlayerDataSourceRepo.getInstance().isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
            stopHeartbeat()
            completionCallbacksListener.onMidRollStarted(vastAd.id)

            trackCreativeStart(MIDROLL)
        }

        override fun endPlayingAd(vastAd: Ad.InLine, state: String) {
            Loggi.d("MIDROLL $vastAd playing is finished")

            completionCallbacksListener.onMidRollCompleted()
            trackCreativeEnd(MIDROLL)
        }

        override fun gotWrapperAd(wrapperAd: Ad.Wrapper, state: String) {
            Loggi.d("MIDROLL $wrapperAd has wrapper")
        }

        override fun endProcessingAd(vastAd: Ad.InLine, state: String) {
            Loggi.d("MIDROLL $vastAd processing is finished")
        }

        override fun gotNoBannerWhileUnwrap(wrapperAd: Ad.Wrapper, state: String) {
            Loggi.w("MIDROLL wrapper $wrapperAd has nobanner")
        }

        override fun gotErrorWhileUnwrap(wrapperAd: Ad.Wrapper, e: Throwable, state: String) {
            Loggi.w("MIDROLL $wrapperAd has wrapping error")

            completionCallbacksListener.onMidRollError()
            trackCreativeError(MIDROLL, e)
        }
    }

    /**
     * Same behaviour as the other overlay listeners, tracked under PAUSEROLL and reporting
     * onPauseRollPaused on click.
     */
    private val pauseRollVastViewProcessingListener = object : VastViewOverlayTrackingListener {
        override fun onPlay() {
            Loggi.d("Click on play PAUSEROLL advert")
        }

        override fun onClose() {
            Loggi.d("Click on close PAUSEROLL advert")
            trackCreativeSkip(PAUSEROLL)
        }

        override fun onSkip() {
            Loggi.d("Click on skip PAUSEROLL advert")
            trackCreativeSkip(PAUSEROLL)
        }

        override fun onTimeUpdate(time: Int) {
            adEventsListener.heartbeat(time)
        }

        override fun goTo() {
            Loggi.d("Click on PAUSEROLL advert")
            trackAdvertClick(PAUSEROLL)
            completionCallbacksListener.onPauseRollPaused()
        }

        override fun onBuffering(isBuffering: Boolean) {
            adEventsListener.onBuffering(isBuffering)
        }
    }

    /**
     * Pause-rolls call stopHeartbeatTns under the same setting as mid-rolls. They leave
     * stopHeartbeat and main-content-end tracking alone.
     */
    private val pauseRollVastProcessingListener = object : VastProcessingListener {
        override fun startPlayingAd(vastAd: Ad.InLine, state: String) {
            Loggi.w("PAUSEROLL ad $vastAd is start playing")

            trackCreativeStart(PAUSEROLL)
            completionCallbacksListener.onPauseRollStarted(vastAd.id)
            if (!PlayerDataSourceRepo.getInstance().isEnableTnsHeartbeatDuringAds) {
                stopHeartbeatTns()
            }
        }

        override fun endPlayingAd(vastAd: Ad.InLine, state: String) {
            Loggi.d("PAUSEROLL $vastAd playing is finished")

            trackCreativeEnd(PAUSEROLL)
            completionCallbacksListener.onPauseRollCompleted()
        }

        override fun gotWrapperAd(wrapperAd: Ad.Wrapper, state: String) {
            Loggi.d("PAUSEROLL $wrapperAd has wrapper")
        }

        override fun endProcessingAd(vastAd: Ad.InLine, state: String) {
            Loggi.d("PAUSEROLL $vastAd processing is finished")
        }

        override fun gotNoBannerWhileUnwrap(wrapperAd: Ad.Wrapper, state: String) {
            Loggi.w("PAUSEROLL $wrapperAd wrapper has nobanner")
        }

        override fun gotErrorWhileUnwrap(wrapperAd: Ad.Wrapper, e: Throwable, state: String) {
            Loggi.w("PAUSEROLL $wrapperAd has wrapping error")
            trackCreativeError(PAUSEROLL, e)
            completionCallbacksListener.onPauseRollError()
        }
    }

    companion object {
        // Polling interval while waiting for a hidden player to become visible again
        private const val HIDDEN_PLAYER_DELAY_MILLIS = 500L
    }

}
