/*
 * An abstract player base that wraps one VideoPlayer and moves it between the main stream, a
 * restriction (blackout) stream and ad slots, feeding each change to statistics and heartbeat
 * trackers and to UI listeners. start() is the entry point and its order matters: it stores the
 * data source settings, attaches the trackers, records the active CDN, starts ad-schedule polling
 * and restriction observation, prepares pre-rolls, then builds a VideoPanelPresenter for the main
 * video. Subclasses supply the ad behaviour through the abstract slot and release methods. The
 * class is its own CoroutineScope on the main dispatcher, and stop() cancels the polling loop and
 * timers launched in it. stop() also releases the trackers, the player and the listeners. State
 * shared across presenter callbacks includes isPlayerHidden, isNeedDefaultBlackout,
 * lastPauseTimestamp, canShowMidRoll and the CDN list.
 */
package ru.welsavia.channelone.tv1player.player

import android.net.Uri
import android.view.View
import androidx.annotation.CallSuper
import com.google.android.exoplayer2.ui.PlayerView
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.ad.AdMustacheResolver
import ru.welsavia.channelone.tv1player.api.model.AdInjection
import ru.welsavia.channelone.tv1player.api.model.AdObject
import ru.welsavia.channelone.tv1player.entities.Cdn
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.player.model.AdType
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VideoType
import ru.welsavia.channelone.tv1player.repos.PlayerDataSourceRepo
import ru.welsavia.channelone.tv1player.tracker.internal.HeartbeatTracker
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.StreamType
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.widget.OnFullScreenChangeListener
import ru.welsavia.channelone.tv1player.widget.OnVisibilityChangeListener

/**
 * The constructor's isInPictureInPicture argument only seeds the property of the same name; after
 * that it changes only through setIsInPictureOnPicture.
 */
abstract class ValvoroTVPlayer constructor(
    protected val mVideoPanel: VideoPanel,
    private val mUserAgent: String,
    private val mainVideoContainer: PlayerView,
    protected val completionCallbacksListener: CompletionCallbacks,
    private var bufferingPlayerListener: BufferingPlayerListener,
    private var adEventsListener: AdEventsListener,
    isInPictureInPicture: Boolean
) : ValvoroTvPlayerApi, RestrictionsListener, ValvoroTvPlayerLifecycleBehaviour,
    CoroutineScope {

    /**
     * Assigned in start() from the EPG provider given there; reading it before start() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adMustacheResolver: AdMustacheResolver
    var currentAdType: AdType? = null

    /**
     * Set once by trackFirstPlayOrAdIfNeed, so firstPlayOrAd is reported at most once per
     * instance; nothing in this class resets it.
     */
    private var mIsFirstPlayOrAdTracked = false
    /**
     * Built in start() and nulled in stop(); every heartbeat helper uses a safe call, so
     * heartbeats do nothing before start() or after stop().
     */
    private var mHeartbeatTracker: HeartbeatTracker? = null
    /**
     * Holds the wall-clock millisecond time written by presetStartWatchingTime during start().
     */
    private var summaryWatchTime = 0L
    var restrictionsResolver: RestrictionResolverApi? = null
    /**
     * Millisecond time of the last pause click, with 0 meaning no pending pause; the main video's
     * play click passes it to isNeedTryShowPauseRoll and resets it to 0 once a pause roll is
     * tried.
     */
    private var lastPauseTimestamp = 0L
    /**
     * Incremented once per updateTime callback of the main presenter, so it counts callbacks, not
     * a time unit.
     */
    private var timeUnpausedWatching = 0

    @Volatile
    var isPlayerHidden = false
        private set
    /**
     * True when the restriction replacement URL is empty or the replacement stream failed;
     * startMainVideo uses it to decide whether the hidden video surface must be shown again, and
     * it is passed to onBlackoutStart and onBlackoutFinish.
     */
    private var isNeedDefaultBlackout = false

    /**
     * Stays false until the delay started by setupMidRollTimeoutTimer has passed;
     * tryShowScheduledMidRoll shows nothing while it is false.
     */
    private var canShowMidRoll = false

    /**
     * Last exception reported by the main presenter's onError; trackMainContentError sends it
     * along and nothing clears it, so it can belong to an earlier failure.
     */
    private var lastStreamException: Exception? = null

    /**
     * Set to true as the last release step of stop().
     */
    var isPlayerReleased = false
        private set

    /**
     * Time of the last buffering event counted on the active CDN; 0 lets the first one count at
     * once.
     */
    private var lastBufferTimestamp = 0L

    /**
     * Time of the last error counted on the active CDN; 0 lets the first one count at once.
     */
    private var lastFailureTimestamp = 0L

    /**
     * When null, isAdsAllowed falls back to Program.emptyProgram().
     */
    protected var epgProvider: EpgProvider? = null

    /**
     * Set in start() and nulled in stop(); the tracker helpers are safe calls or type checks, so
     * they do nothing while it is null.
     */
    protected var mValvoroTrackerCallbacks: ValvoroStatiscticCallbacks? = null
        private set

    var isInPictureInPicture: Boolean = isInPictureInPicture
        private set

    /**
     * Assigned once in the init block below; stop() releases the player but keeps the reference,
     * so later safe calls still reach the released instance.
     */
    var mVideoPlayer: VideoPlayer?
        private set

    /**
     * Property initializers and init blocks run in source order, so cdnList,
     * onChromeCastStateChangedListener and externalPlayerStateListener, declared below, are not
     * yet set while this block runs; the listeners only read them when an event arrives.
     */
    init {

        mVideoPlayer = VideoPlayer(mUserAgent).apply {
            setOnStateChangedListener(object : VideoPlayer.OnStateChangedListener {
                override fun onStateChanged(state: VideoPlayer.State?) {
                    // A null state is dropped before it reaches any listener or the tracker.
                    if (state == null) return

                    // Each non-null state goes first to the Chromecast listener, then to the
                    // external listener, and last to the tracker state mapping.
                    onChromeCastStateChangedListener.onStateChanged(state)
                    externalPlayerStateListener.onStateChanged(state)

                    updateTrackerState(state)
                }
            })

            setOnBufferingChangedListener(object : VideoPlayer.OnBufferingChangedListener {
                override fun onBufferingChanged(isBuffering: Boolean) {

                    // count at most one buffering event per 15 seconds
                    getCurrentCdn()?.run {
                        // Example: buffering at 0 s is counted, buffering again at 10 s is not,
                        // and buffering at 16 s is counted. The timestamp moves only when an event
                        // is counted, and nothing is counted when no CDN is active.
                        if (isBuffering && System.currentTimeMillis() - lastBufferTimestamp > 15_000L) {
                            lastBufferTimestamp = System.currentTimeMillis()
                            incrementBuffering()
                        }
                    }

                    // Unlike the CDN counter above, the tracker timer sees every buffering
                    // transition, unthrottled.
                    setTrackerToBufferingState(isBuffering)

                    // The loading indicator and the external buffering listener follow each
                    // transition in both directions.
                    if (isBuffering) {
                        mVideoPanel.showLoading()
                        bufferingPlayerListener.bufferingStart()
                    } else {
                        mVideoPanel.hideLoading()
                        bufferingPlayerListener.bufferingEnd()
                    }
                }
            })

            setInternalOnSubtitlesChangedListener(object : VideoPlayer.OnSubtitlesChangeListener {
                override fun onSubtitlesChange(isEnabled: Boolean) {
                    // Only a ValvoroStatisticTracker receives the flag; see
                    // putSubtitlesFlagIntoTracker.
                    putSubtitlesFlagIntoTracker(isEnabled)
                }
            })
        }
    }

    /**
     * The polling loop replaces the whole list from an IO thread, and tryShowScheduledMidRoll
     * reads it on the main thread.
     */
    private var mAdInjections: List<AdInjection> = ArrayList()

    /**
     * presetCdnList appends an active entry on each start(); getCurrentCdn takes the first active
     * one, so after several starts the earliest entry stays current.
     */
    private val cdnList: MutableList<Cdn> = ArrayList()

    /**
     * Start time in seconds of the last injection that triggered a mid-roll; -1.0 matches no
     * injection, so the first valid one can trigger.
     */
    private var lastAdInjectionTimestampSec = -1.0

    /**
     * A resolver is created only for a valid config, and this instance is passed to it as the
     * listener; with an invalid config restrictionsResolver keeps its previous value.
     */
    private fun setupRestrictionObserve(playerDataSource: PlayerDataSource) {
        if (playerDataSource.isValidRestrictionApiConfigData()) {
            Loggi.w("RESTRICTIONS_IS_CONFIGURED ", "Try to start to observe restrictions")
            restrictionsResolver =
                RestrictionsResolver(
                    this,
                    playerDataSource.restrictionsApiInfo.restrictionsRefreshPeriod,
                    playerDataSource.restrictionsRepository,
                    playerDataSource.geoInfo
                ).apply {
                    startObserveRestrictions()
                }
        } else {
            Loggi.w(
                "RESTRICTIONS_IS_NOT_CONFIGURED ",
                "Restrictions api config is not valid"
            )
        }
    }

    /**
     * Loops until the scope's children are cancelled in stop(). Each pass fetches the schedule on
     * IO, uses an empty list when the repository is null, hops to the main thread to try a
     * mid-roll, then waits the period in milliseconds. Example: a period of 30000 means a fetch
     * roughly every 30 s plus the fetch time.
     */
    private fun setupAdScheduleUpdate(adScheduleRefreshPeriod: Long) {
        launch(Dispatchers.IO) {
            while (isActive) {
                mAdInjections = PlayerDataSourceRepo.getInstance().advertInjectionsRepository
                    ?.schedule() ?: ArrayList()
                withContext(Dispatchers.Main) { tryShowScheduledMidRoll() }
                delay(adScheduleRefreshPeriod)
            }
        }
    }

    /**
     * Only stores the callbacks; start() calls this before the heartbeat tracker and before
     * trackInitPlayerComplete so both use the new callbacks.
     */
    private fun initValvoroTrackers(visinaTrackerCallbacks: ValvoroStatiscticCallbacks?) {
        mValvoroTrackerCallbacks = visinaTrackerCallbacks
    }

    private fun trackInitPlayerComplete() {
        mValvoroTrackerCallbacks?.playerInitComplete()
    }

    /**
     * The flag is set only when callbacks exist, so a call made while callbacks are null does not
     * use up the single report.
     */
    protected fun trackFirstPlayOrAdIfNeed() {
        if (mValvoroTrackerCallbacks != null && !mIsFirstPlayOrAdTracked) {
            mIsFirstPlayOrAdTracked = true
            mValvoroTrackerCallbacks?.firstPlayOrAd()
        }
    }

    private fun trackBlackoutStart() {
        mValvoroTrackerCallbacks?.blackoutStart()
    }

    private fun trackMainContentPauseEnd() {
        mValvoroTrackerCallbacks?.mainContentPauseEnd()
    }

    /**
     * The block runs only through a ValvoroStatisticTracker. With no tracker, or any other
     * implementation, it is never invoked.
     */
    suspend fun measureAdLoadingTime(function: suspend () -> Unit) {
        // mValvoroTrackerCallbacks is a mutable property, so Kotlin cannot smart-cast it, and the
        // cast after the type check is needed. The same pattern repeats in the helpers below.
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).measureAdLoadingTime(function)
            }
        }
    }

    /**
     * Like the helpers that follow, this passes its value only to a ValvoroStatisticTracker; any
     * other callback implementation gets nothing.
     */
    private fun putStreamFormatIntoTrackers(videoFormat: String) {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).setStreamFormat(videoFormat)
            }
        }
    }

    private fun putCdnDomainIntoTrackers(cdnDomain: String) {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).setCdnDomain(cdnDomain)
            }
        }
    }

    private fun putStreamPathIntoTrackers(streamPath: String) {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).setStreamPath(streamPath)
            }
        }
    }

    private fun putBlackoutFlagIntoTracker(streamType: StreamType) {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).setBlackoutFlag(streamType)
            }
        }
    }

    private fun putSubtitlesFlagIntoTracker(isEnabled: Boolean) {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).setSubtitlesEnabled(isEnabled)
            }
        }
    }

    /**
     * The state helpers from here down forward to the tracker's timer state changer;
     * updateTrackerState chooses among them.
     */
    private fun setTrackerToPreparingState() {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onPreparing()
            }
        }
    }

    private fun setTrackerToMainContentState() {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onMainContentStarted()
            }
        }
    }

    private fun setTrackerToAdState() {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onAdStarted()
            }
        }
    }

    private fun setTrackerToBufferingState(isBuffering: Boolean) {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onBuffering(isBuffering)
            }
        }
    }

    private fun setTrackerToPausedState() {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onPaused()
            }
        }
    }

    private fun setTrackerToBlackoutState() {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onBlackoutStarted()
            }
        }
    }

    private fun setTrackerClearState() {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onClear()
            }
        }
    }


    private fun setTrackerOnBackground() {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onGoToBackground()
            }
        }
    }

    private fun setTrackerOnResume() {
        when (mValvoroTrackerCallbacks) {
            is ValvoroStatisticTracker -> {
                (mValvoroTrackerCallbacks as ValvoroStatisticTracker).getTrackerTimerStateChanger()
                    .onResume()
            }
        }
    }

    /**
     * Has an empty body; start() calls it after tracker setup and before the CDN is recorded.
     */
    private fun initDefaultValues() {}

    /**
     * Only a ValvoroStatisticTracker is passed to the heartbeat tracker. Otherwise it is built
     * without one.
     */
    private fun initHeartbeatTracker(valvoroTrackerCallbacks: ValvoroStatiscticCallbacks?) {
        mHeartbeatTracker =
            when (valvoroTrackerCallbacks) {
                is ValvoroStatisticTracker -> {
                    HeartbeatTracker(valvoroTrackerCallbacks)
                }
                else -> {
                    HeartbeatTracker()
                }
            }
    }

    protected fun startHeartbeat() {
        mHeartbeatTracker?.startHeartbeat()
    }

    protected fun startHeartbeatTns() {
        mHeartbeatTracker?.startHeartbeatTns()
    }

    /**
     * Starts the Tns heartbeat first and then the regular one; stopHeartbeats stops them in the
     * same order.
     */
    protected fun startHeartbeats() {
        mHeartbeatTracker?.startHeartbeatTns()
        mHeartbeatTracker?.startHeartbeat()
    }

    protected fun stopHeartbeat() {
        mHeartbeatTracker?.stopHeartbeat()
    }

    protected fun stopHeartbeatTns() {
        mHeartbeatTracker?.stopHeartbeatTns()
    }

    protected fun stopHeartbeats() {
        mHeartbeatTracker?.stopHeartbeatTns()
        mHeartbeatTracker?.stopHeartbeat()
    }

    /**
     * With null callbacks the safe call skips the whole call, arguments included, so adType!!
     * throws only when callbacks are set and adType is null; the other creative helpers behave the
     * same way.
     */
    protected fun trackCreativeRequest(adType: AdType?) {
        mValvoroTrackerCallbacks?.creativeRequest(adType!!)
    }

    protected fun trackCreativeStart(adType: AdType?) {
        mValvoroTrackerCallbacks?.creativeStart(adType!!)
    }

    protected fun trackCreativeEnd(adType: AdType?) {
        mValvoroTrackerCallbacks?.creativeEnd(adType!!)
    }

    protected fun trackCreativeSkip(adType: AdType?) {
        mValvoroTrackerCallbacks?.creativeSkip(adType!!)
    }

    /**
     * Here adType is passed as it is and only error must be non-null once callbacks are set.
     */
    protected fun trackCreativeError(adType: AdType?, error: Throwable?) {
        mValvoroTrackerCallbacks?.creativeError(adType, error!!)
    }

    protected fun trackAdvertClick(adType: AdType?) {
        mValvoroTrackerCallbacks?.advertClick(adType!!)
    }

    protected fun trackAdSlotComplete(adType: AdType?) {
        mValvoroTrackerCallbacks?.adSlotEnd(adType!!)
    }

    /**
     * Sends lastStreamException, which may be null or come from an earlier error, together with
     * the given URL, message and code.
     */
    internal fun trackMainContentError(
        streamUrl: String,
        message: String,
        errorCodeType: ErrorCodeType
    ) {
        mValvoroTrackerCallbacks?.mainContentError(
            streamUrl,
            lastStreamException,
            message,
            errorCodeType
        )
    }

    protected fun streamFail(exception: Exception) {
        mValvoroTrackerCallbacks?.streamFail(exception)
    }

    /**
     * The answer comes from the current EPG program, or from Program.emptyProgram() when there is
     * no provider or no current program; a refusal is also logged.
     */
    protected fun isAdsAllowed(): Boolean {
        val currentProgram = epgProvider?.getCurrentProgram() ?: Program.emptyProgram()
        Loggi.w("CURRENT_PROGRAM", currentProgram.toString())

        val isAdvertsAllowed = currentProgram.isAdvertsAllowed

        if (!isAdvertsAllowed) {
            Loggi.w("EPG_ADVERTISMENT is disabled, skip ads")
        }

        return isAdvertsAllowed
    }

    protected fun presetStartWatchingTime() {
        summaryWatchTime = System.currentTimeMillis()
    }

    /**
     * Wraps the source in a Cdn marked active and appends it; it does not clear earlier entries.
     */
    protected fun presetCdnList(sourceInfo: SourceInfo) {
        val cdn = Cdn(sourceInfo)
        cdn.isActive = true
        cdnList.add(cdn)
    }

    /**
     * Reports main-content end only while the player is STARTED or RESTRICTION and callbacks
     * exist. Example: a pause click while STARTED stops the regular heartbeat, not the Tns one,
     * and reports the end, while a second call once the player is PAUSED does nothing.
     */
    protected fun ifNeedTrackMainContentEnd() {
        val isMainContent = state == VideoPlayer.State.STARTED
                || state == VideoPlayer.State.RESTRICTION

        if (mValvoroTrackerCallbacks == null || !isMainContent) {
            return
        }

        stopHeartbeat()

        mValvoroTrackerCallbacks?.mainContentEnd()
    }

    /**
     * Copies getCurrentBandwidth into the active CDN; it stores -1 when there is no player or no
     * selected quality.
     */
    private fun updateCdnBitrate() {
        getCurrentCdn()?.run {
            bandwidth = getCurrentBandwidth()
        }
    }

    private fun getCurrentCdn(): Cdn? {
        return cdnList.firstOrNull { it.isActive }
    }

    /**
     * -1 when the player reference is null.
     */
    override fun getBitrate(): Int = mVideoPlayer?.getBitrate() ?: -1

    protected open fun getCurrentBandwidth(): Long {
        return mVideoPlayer?.quality?.bitrate?.toLong() ?: -1
    }

    /**
     * Reads the video type from the repository singleton rather than from the data source given to
     * start(); subclasses may override it.
     */
    protected open fun getPlayingVideoFormat(): String {
        return PlayerDataSourceRepo.getInstance().sourceInfo.videoType.name

    }

    /**
     * PREPARED is counted as paused. Every state not listed, including STOPPED and NULL, clears
     * the tracker timer state.
     */
    protected fun updateTrackerState(state: VideoPlayer.State?) {
        when (state) {
            VideoPlayer.State.ADVERT -> setTrackerToAdState()
            VideoPlayer.State.PAUSED, VideoPlayer.State.PREPARED -> setTrackerToPausedState()
            VideoPlayer.State.PREPARING -> setTrackerToPreparingState()
            VideoPlayer.State.RESTRICTION -> setTrackerToBlackoutState()
            VideoPlayer.State.STARTED -> setTrackerToMainContentState()
            else -> setTrackerClearState()
        }
    }

    /**
     * Hides the video surface and the panel of the current presenter, then passes needBlackout to
     * the completion listener.
     */
    protected fun disableStreamPlayer(needBlackout: Boolean) {
        mainVideoContainer.videoSurfaceView?.visibility = View.GONE
        mVideoPanelPresenter?.hide()
        completionCallbacksListener.onStreamPlayerDisabled(needBlackout)
    }

    /**
     * Reverses disableStreamPlayer; startMainVideo calls it only after a default blackout.
     */
    internal fun enableStreamPlayer() {
        mainVideoContainer.videoSurfaceView?.visibility = View.VISIBLE
        mVideoPanelPresenter?.show()
        completionCallbacksListener.onStreamPlayerEnabled()
    }

    /**
     * Installs an object that overrides nothing, so only the interface's default methods run. It
     * replaces any metadata listener set earlier through setOnMetadataChangeListener.
     */
    protected fun setupMetadataListener(isUsingAdInjections: Boolean) {
        mVideoPlayer?.setOnMetadataChangeListener(object :
            VideoPlayer.OnMetadataChangeListener {})
    }

    /**
     * Resets the flag and launches a main-thread timer that sets it after adMidrollTimeout
     * milliseconds. Example: with 60000, scheduled mid-rolls are held back for the first minute
     * after start(). stop() cancels a pending timer.
     */
    protected fun setupMidRollTimeoutTimer() {
        canShowMidRoll = false

        launch {
            delay(PlayerDataSourceRepo.getInstance().adMidrollTimeout)
            canShowMidRoll = true
        }
    }

    /**
     * Same value as getState(), including NULL when there is no player.
     */
    override fun getPlayerState(): VideoPlayer.State {
        return state
    }

    protected open fun tryShowPreRollSlot() {
        completionCallbacksListener.onTryToShowPreRoll()
    }

    protected abstract fun tryShowPauseRollSlot()

    protected abstract fun tryShowMidRollSlot()

    /**
     * A mid-roll slot plays once for each injection of the schedule that is on air, after the
     * start's timeout, while the stream plays and the EPG allows ads.
     */
    private fun tryShowScheduledMidRoll() {
        // Milliseconds become fractional seconds so they can be compared with the injection
        // timestamps; for example, 12500 ms gives 12.5.
        val now = System.currentTimeMillis() / 1000.0
        // Only the first injection valid at this moment is considered; with none, nothing happens.
        val injection = mAdInjections.firstOrNull { it.isValid(now) } ?: return
        // Example: an injection starting at 1000.0 triggers on one poll and records 1000.0, so
        // later polls during the same injection skip it. If any condition fails, nothing is
        // recorded and a later poll can still show it.
        if (canShowMidRoll && injection.adInjectionStartTimestamp != lastAdInjectionTimestampSec &&
            state == VideoPlayer.State.STARTED && isAdsAllowed()
        ) {
            lastAdInjectionTimestampSec = injection.adInjectionStartTimestamp
            tryShowMidRollSlot()
        }
    }

    /**
     * -1 when the player reference is null.
     */
    override fun getCurrentWindowIndex(): Int {
        return mVideoPlayer?.currentWindowIndex ?: -1
    }

    /**
     * -1 when the player reference is null.
     */
    override fun getCurrentPlaybackPosition(): Long {
        return mVideoPlayer?.getCurrentPosition() ?: -1
    }

    /**
     * Copied from the data source in start(); it stays true until then.
     */
    var needToShowProgressBar = true
        private set

    /**
     * The order of steps matters: callbacks must be stored before trackInitPlayerComplete, the CDN
     * recorded before showMainVideo so its onStart can update bitrate, and pre-rolls prepared
     * before the pre-roll decision below.
     */
    @CallSuper
    override fun start(
        playerDataSource: PlayerDataSource,
        isPlayerHidden: Boolean,
        visinaTrackerCallbacks: ValvoroStatiscticCallbacks?,
        epgProvider: EpgProvider?
    ) {
        this.isPlayerHidden = isPlayerHidden
        this.epgProvider = epgProvider
        this.needToShowProgressBar = playerDataSource.needToShowProgressBar

        // Built from the same EPG provider, which may be null.
        adMustacheResolver = AdMustacheResolver(epgProvider)

        initValvoroTrackers(visinaTrackerCallbacks)
        initHeartbeatTracker(visinaTrackerCallbacks)
        trackInitPlayerComplete()
        initDefaultValues()

        presetCdnList(playerDataSource.sourceInfo)
        presetStartWatchingTime()

        // Clears any earlier schedule before polling starts; without ad injections the list keeps
        // its previous contents and no loop runs.
        if (playerDataSource.isUsingAdInjections) {
            mAdInjections = ArrayList(0)
            setupAdScheduleUpdate(playerDataSource.adScheduleRefreshPeriod.toLong())
        }

        setupRestrictionObserve(playerDataSource)

        // The subclass prepares the pre-roll ads; its result gates the pre-roll attempt below.
        val isVideoRollActive = preparePreRolls(playerDataSource.preRollUrls)

        setupMetadataListener(playerDataSource.isUsingAdInjections)

        // isAfterBlackout is false here; startMainVideo passes true when it returns from a
        // blackout.
        showMainVideo(playerDataSource.isAutoPlaybackMainVideo, false)

        // A pre-roll is tried only when one was prepared, the current EPG program allows ads, and
        // this is the data source's first start.
        if (isVideoRollActive && isAdsAllowed() && playerDataSource.isFirstStart) {
            tryShowPreRollSlot()
        }

        setupMidRollTimeoutTimer()

        putStreamFormatIntoTrackers(getPlayingVideoFormat())

        // When the URL has a cdn query parameter, its value is parsed as a full URL and that URL's
        // host is reported; otherwise the stream URL's own host is used, or an empty string. A cdn
        // value with no protocol makes URL throw, and the exception is logged here, so the path
        // below is then not reported either.
        try {
            val uri = Uri.parse(playerDataSource.sourceInfo.videoUrl)

            if (uri.queryParameterNames.contains("cdn")) {
                val firstCdnDomain = URL(uri.getQueryParameter("cdn")).host
                putCdnDomainIntoTrackers(firstCdnDomain)
            } else {
                val firstCdnDomain = uri.host
                putCdnDomainIntoTrackers(firstCdnDomain ?: "")
            }

            val streamPath = uri.path

            putStreamPathIntoTrackers(streamPath ?: "")
        } catch (e: Exception) {
            Loggi.e("CANNOT_PARSE_STREAM_URL", e)
        }
    }

    /**
     * Replaces the listener given to the constructor; stop() does not reset this one.
     */
    override fun setAdEventsListener(adEventsListener: AdEventsListener) {
        this.adEventsListener = adEventsListener
    }

    /**
     * Replaces the current listener; stop() later swaps in BufferingPlayerListener.Empty.INSTANCE.
     */
    override fun setBufferingPlayerListener(bufferingPlayerListener: BufferingPlayerListener) {
        this.bufferingPlayerListener = bufferingPlayerListener
    }

    override fun setDisplay(videoContainer: PlayerView) {
        mVideoPlayer?.setDisplay(videoContainer)
    }

    /**
     * Stores the external listener and registers an internal one that behaves like the one from
     * the init block, so events still reach the Chromecast listener and the tracker as well.
     */
    override fun setOnStateChangedListener(listener: VideoPlayer.OnStateChangedListener) {
        externalPlayerStateListener = listener

        mVideoPlayer?.setOnStateChangedListener(object : VideoPlayer.OnStateChangedListener {
            override fun onStateChanged(state: VideoPlayer.State?) {
                if (state == null) return

                onChromeCastStateChangedListener.onStateChanged(state)
                externalPlayerStateListener.onStateChanged(state)

                updateTrackerState(state)
            }
        })
    }

    override fun setOnFetchAvailableQualitiesListener(listener: VideoPlayer.OnFetchAvailableQualitiesListener?) {
        mVideoPlayer?.setOnFetchAvailableQualitiesListener(listener)
    }

    override fun getQuality(): Quality? {
        return mVideoPlayer?.quality
    }

    override fun setQuality(quality: Quality?): Boolean {
        return mVideoPlayer?.setQuality(quality) ?: false
    }

    override fun onVideoResolutionChangedListener(listener: VideoPlayer.OnVideoResolutionChangedListener) {
        mVideoPlayer?.onVideoResolutionChangedListener(listener)
    }

    /**
     * Returns NULL when there is no player or it has no current state.
     */
    override fun getState(): VideoPlayer.State {
        return mVideoPlayer?.currentState?.let {
            return it
        } ?: VideoPlayer.State.NULL
    }

    override fun setOnSkipNextListener(listener: VideoPlayer.OnSkipNextListener) {
        mVideoPlayer?.setOnSkipNextListener(listener)
    }

    override fun setOnSkipPreviousListener(listener: VideoPlayer.OnSkipPreviousListener) {
        mVideoPlayer?.setOnSkipPreviousListener(listener)
    }

    override fun setOnMetadataChangeListener(listener: VideoPlayer.OnMetadataChangeListener) {
        mVideoPlayer?.setOnMetadataChangeListener(listener)
    }

    override fun setOnSubtitlesAvailableListener(listener: VideoPlayer.OnSubtitlesAvailableListener?) {
        mVideoPlayer?.setOnSubtitlesAvailableListener(listener)
    }

    /**
     * Points to the presenter of whichever stream was shown last; showMainVideo and
     * showRestriction each replace it with a new one.
     */
    protected var mVideoPanelPresenter: VideoPanelPresenter? = null

    protected abstract fun preparePreRolls(preRollUrls: List<AdObject>): Boolean

    internal abstract fun releaseAdManagers()

    @CallSuper
    override fun stop() {
        // Must run before the callbacks are nulled a few steps below; after that the type check in
        // the helper would find nothing.
        setTrackerClearState()

        restrictionsResolver?.stopObserveRestrictions()
        restrictionsResolver = null

        mHeartbeatTracker?.stopHeartbeats()
        mHeartbeatTracker = null

        mValvoroTrackerCallbacks?.releaseTracker()
        mValvoroTrackerCallbacks = null

        // The player is marked STOPPED, detached from its view and then released, in that order.
        mVideoPlayer?.setState(VideoPlayer.State.STOPPED)

        mVideoPlayer?.setDisplay(null)

        mVideoPlayer?.release()

        mVideoPanelPresenter?.stop()

        // Ad managers are released by the subclass before the instance is marked released.
        releaseAdManagers()
        isPlayerReleased = true

        // Swapping in the Empty listeners means later events from the player go nowhere.
        bufferingPlayerListener = BufferingPlayerListener.Empty.INSTANCE
        externalPlayerStateListener = VideoPlayer.OnStateChangedListener.Empty

        // cancelChildren stops the schedule loop and the mid-roll timer but leaves the
        // SupervisorJob itself active.
        coroutineContext.cancelChildren()
    }

    @CallSuper
    override fun startMainVideo() {
        // Marks the tracker stream type as main video before the UI hears that the blackout
        // finished.
        putBlackoutFlagIntoTracker(StreamType.MAIN_VIDEO)

        Loggi.d("Try to stop restriction")

        completionCallbacksListener.onBlackoutFinish(isNeedDefaultBlackout)

        // A default blackout hid the surface and panel through disableStreamPlayer, so they are
        // shown again before the main video is rebuilt.
        if (isNeedDefaultBlackout) {
            enableStreamPlayer()
        }

        // Autoplay comes from the repository singleton, and isAfterBlackout is true.
        showMainVideo(
            PlayerDataSourceRepo.getInstance().isAutoPlaybackMainVideo,
            true
        )
    }

    @CallSuper
    override fun startRestriction() {
        Loggi.d("Try to start restriction")
        // The stream type is set and the blackout start is tracked before the restriction stream
        // is built.
        putBlackoutFlagIntoTracker(StreamType.BLACKOUT)

        trackBlackoutStart()
        showRestriction()
    }

    /**
     * Passes false to disableStreamPlayer even though the current isNeedDefaultBlackout goes to
     * onBlackoutStart, and then releases the player.
     */
    private fun startDefaultBlackout() {
        Loggi.w("Restriction replacement url is null, empty, or broken. Hide player and show default message")
        disableStreamPlayer(false)
        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)

        mVideoPlayer?.release()
    }

    @CallSuper
    protected open fun showMainVideo(autoPlay: Boolean, isAfterBlackout: Boolean) {
        Loggi.d(TAG, "show main video")

        completionCallbacksListener.onStartMainVideo()

        mVideoPanelPresenter = VideoPanelPresenter(mVideoPanel, mVideoPlayer)
        mVideoPanelPresenter?.start(
            ValvoroSDK.getInstance(),
            PlayerDataSourceRepo.getInstance().sourceInfo,
            PlayerDataSourceRepo.getInstance().videoPlaybackPosition,
            autoPlay,
            object : VideoPanelPresenter.Callbacks {
                override fun onStart() {

                    // A hidden player stays paused unless it is in picture-in-picture or
                    // background playback is on; only when it keeps playing are both heartbeats
                    // started.
                    if (isPlayerHidden && !isInPictureInPicture && !PlayerDataSourceRepo.getInstance().isPlayingInBackground) {
                        mVideoPlayer?.pause()
                    } else {
                        startHeartbeats()
                    }

                    trackFirstPlayOrAdIfNeed()
                    updateCdnBitrate()
                }

                // If a pause roll is due and ads are allowed, the timestamp is reset so the same
                // pause cannot trigger it again, and the main video is not rebuilt; otherwise
                // showMainVideo builds a new presenter with autoplay.
                override fun onPlayClick() {
                    completionCallbacksListener.onPlayClick()
                    mHeartbeatTracker?.sendSingleHeartbeatTns()
                    trackMainContentPauseEnd()

                    if (PlayerDataSourceRepo.isNeedTryShowPauseRoll(lastPauseTimestamp) &&
                        isAdsAllowed()
                    ) {
                        lastPauseTimestamp = 0L
                        tryShowPauseRollSlot()
                        return
                    }

                    showMainVideo(true, false)
                }

                override fun onPauseClick() {
                    completionCallbacksListener.onPauseClick()
                    mHeartbeatTracker?.sendSingleHeartbeatTns()
                    ifNeedTrackMainContentEnd()
                    // Recorded after the end tracking so the next play click can decide about a
                    // pause roll.
                    lastPauseTimestamp = System.currentTimeMillis()
                }

                override fun onSubtitlesClick() {
                    completionCallbacksListener.onSubtitlesClick()
                }

                override fun onQualityClick() {
                    completionCallbacksListener.onQualityClick()
                }

                override fun showQualityControl(qualities: MutableList<Any?>) {
                    completionCallbacksListener.showQualityControl(qualities)
                }

                override fun onMute(isMute: Boolean) {
                    completionCallbacksListener.onMute(isMute)
                }

                override fun onCompletion() {
                    ifNeedTrackMainContentEnd()
                    completionCallbacksListener.onMainVideoPlaybackCompleted()
                    // Set after the completion listener runs; nothing in this class resets it.
                    mMainVideoPlaybackCompleted = true
                }

                override fun updateTime(currentPosition: Int, bufferPosition: Int) {
                    timeUnpausedWatching += 1
                }

                // The failure is reported, stored for trackMainContentError and announced to the
                // UI, in that order.
                override fun onError(exception: Exception) {
                    streamFail(exception)

                    lastStreamException = exception

                    completionCallbacksListener.onMainVideoPlaybackError()

                    // ifNeedTrackMainContentEnd acts only in STARTED or RESTRICTION, so with this
                    // guard the end is tracked only when the error arrives in RESTRICTION.
                    if (state != VideoPlayer.State.STARTED) {
                        ifNeedTrackMainContentEnd()
                    }

                    // count at most one error per 15 seconds
                    getCurrentCdn()?.run {
                        // Example: errors at 0 s and 20 s are both counted, but one at 5 s after a
                        // counted error is not.
                        if (System.currentTimeMillis() - lastFailureTimestamp > 15_000L) {
                            lastFailureTimestamp = System.currentTimeMillis()
                            incrementError()
                        }
                    }
                }

                override fun onInitBufferingStart() {
                    bufferingPlayerListener.initBufferingStart()
                }

                override fun onInitBufferingEnd() {
                    bufferingPlayerListener.initBufferingEnd()
                }

                // First play is also tracked when playback starts paused.
                override fun onPauseAfterStart() {
                    trackFirstPlayOrAdIfNeed()
                }
            },
            PlayerDataSourceRepo.getInstance().drmInfo,
            isAfterBlackout,
            PlayerDataSourceRepo.getInstance().loadControlsProperties
        )
    }

    private fun showRestriction() {
        Loggi.d(TAG, "show restriction")

        // The state is set before the replacement URL is checked, so it applies on both paths.
        mVideoPlayer?.setState(VideoPlayer.State.RESTRICTION)

        isNeedDefaultBlackout =
            PlayerDataSourceRepo.getInstance().restrictionsApiInfo.restrictionsReplacementUrl.isEmpty()

        if (!isNeedDefaultBlackout) {

            mVideoPlayer?.setPlayerRepeatable(2)

            // The replacement stream has type UNKNOWN and zero for both numeric fields.
            val restrictionSourceInfo =
                SourceInfo(
                    VideoType.UNKNOWN,
                    PlayerDataSourceRepo.getInstance().restrictionsApiInfo.restrictionsReplacementUrl,
                    0L,
                    0L
                )

            mVideoPanelPresenter = VideoPanelPresenter(mVideoPanel, mVideoPlayer)
            // Starts with an empty playback position, autoplay on, and a load control with no
            // properties.
            mVideoPanelPresenter?.start(
                ValvoroSDK.getInstance(),
                restrictionSourceInfo,
                PlaybackPosition.getEmptyPlaybackPosition(),
                true,
                object : VideoPanelPresenter.Callbacks {

                    // Both heartbeats start without checking picture-in-picture; a hidden player
                    // is paused after onBlackoutStart has already been sent.
                    override fun onStart() {
                        startHeartbeat()
                        startHeartbeatTns()
                        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)

                        if (isPlayerHidden) {
                            mVideoPlayer?.pause()
                        }

                        updateCdnBitrate()
                    }

                    // Unlike the main video, a play click here never tries a pause roll; it only
                    // starts the regular heartbeat and the player.
                    override fun onPlayClick() {
                        completionCallbacksListener.onPlayClick()
                        mHeartbeatTracker?.sendSingleHeartbeatTns()
                        trackMainContentPauseEnd()
                        playMainVideo()
                    }

                    override fun onPauseClick() {
                        completionCallbacksListener.onPauseClick()
                        mHeartbeatTracker?.sendSingleHeartbeatTns()
                        ifNeedTrackMainContentEnd()

                        lastPauseTimestamp = System.currentTimeMillis()
                    }

                    override fun onSubtitlesClick() {
                        completionCallbacksListener.onSubtitlesClick()
                    }

                    override fun onQualityClick() {
                        completionCallbacksListener.onQualityClick()
                    }

                    override fun onMute(isMute: Boolean) {
                        completionCallbacksListener.onMute(isMute)
                    }

                    override fun onCompletion() {}

                    override fun updateTime(currentPosition: Int, bufferPosition: Int) {

                    }

                    // A failing replacement stream falls back to the default blackout, and the
                    // flag makes a later startMainVideo show the surface again.
                    override fun onError(exception: Exception) {
                        isNeedDefaultBlackout = true
                        startDefaultBlackout()
                    }

                    override fun showQualityControl(qualities: MutableList<Any?>) {
                        completionCallbacksListener.showQualityControl(qualities)
                    }

                    override fun onInitBufferingStart() {

                    }

                    override fun onInitBufferingEnd() {

                    }

                    // Blackout start is reported even when the replacement stream begins paused.
                    override fun onPauseAfterStart() {
                        completionCallbacksListener.onBlackoutStart(isNeedDefaultBlackout)
                    }
                },
                PlayerDataSourceRepo.getInstance().drmInfo,
                false,
                LoadControlsProperties.createNoPropertiesLoadControl()
            )
        } else {
            startDefaultBlackout()
        }
    }

    @CallSuper
    override fun resume() {
        // Playback restarts only from ADVERT or PAUSED, which also reports a play click; in other
        // states only the regular heartbeat starts. The Tns heartbeat starts in every case.
        if (state == VideoPlayer.State.ADVERT || state == VideoPlayer.State.PAUSED) {
            mVideoPlayer?.start()
            completionCallbacksListener.onPlayClick()
        } else {
            startHeartbeat()
        }

        startHeartbeatTns()
    }

    @CallSuper
    override fun resumeFromBackground(isInPip: Boolean) {
        // In picture-in-picture nothing here runs at all.
        if (!isInPip) {
            // PAUSED and RESTRICTION restart playback with both heartbeats, in different orders;
            // any other state only restarts the Tns heartbeat.
            when (state) {
                VideoPlayer.State.PAUSED -> {
                    mVideoPlayer?.start()
                    startHeartbeats()
                    completionCallbacksListener.onPlayClick()
                }
                VideoPlayer.State.RESTRICTION -> {
                    startHeartbeats()
                    mVideoPlayer?.start()
                }
                else -> startHeartbeatTns()
            }

            trackMainContentPauseEnd()

            // Restarts the observation that hidePlayer stopped, if a resolver exists.
            startRestrictionObserve()

            setTrackerOnResume()
        }
    }

    /**
     * Starts only the regular heartbeat before playback; the Tns one is left as it is.
     */
    private fun playMainVideo() {
        mHeartbeatTracker?.startHeartbeat()

        mVideoPlayer?.start()
    }

    /**
     * The main presenter's onStart reads this flag to decide whether a hidden player may keep
     * playing.
     */
    internal open fun setIsInPictureOnPicture(isInPictureInPicture: Boolean) {
        this.isInPictureInPicture = isInPictureInPicture
    }

    /**
     * Changes only the flag; presenter callbacks read it at their next start.
     */
    override fun setHiddenState(isPlayerHidden: Boolean) {
        this.isPlayerHidden = isPlayerHidden
    }

    var mMainVideoPlaybackCompleted = false
    /**
     * These listeners default to objects that override nothing, so callers need not register them.
     */
    protected open var onFullScreenChangeListener: OnFullScreenChangeListener =
        object : OnFullScreenChangeListener {}
    protected open var onVisibilityChangeListener: OnVisibilityChangeListener =
        object : OnVisibilityChangeListener {}
    protected open var onSeekAllowedChangeListener: ValvoroTvPlayerApi.OnSeekAllowedChangeListener =
        object : ValvoroTvPlayerApi.OnSeekAllowedChangeListener {}
    /**
     * Receives every non-null player state before the external listener does; by default it
     * ignores them.
     */
    protected var onChromeCastStateChangedListener: OnChromeCastStateChangedListener =
        object : OnChromeCastStateChangedListener {
            override fun onStateChanged(value: VideoPlayer.State) {
            }
        }
    /**
     * Reset to Empty in stop().
     */
    protected open var externalPlayerStateListener: VideoPlayer.OnStateChangedListener =
        VideoPlayer.OnStateChangedListener.Empty

    interface OnChromeCastStateChangedListener {
        fun onStateChanged(value: VideoPlayer.State)
    }

    fun setOnChromeCastStateAvailableListener(onChromeCastStateChangedListener: OnChromeCastStateChangedListener) {
        this.onChromeCastStateChangedListener = onChromeCastStateChangedListener
    }

    /**
     * Does nothing while no resolver has been created.
     */
    fun startRestrictionObserve() {
        restrictionsResolver?.startObserveRestrictions()
    }

    private fun stopRestrictionObserve() {
        restrictionsResolver?.stopObserveRestrictions()
    }

    /**
     * Without keepAds, content end is tracked before pause(), while the state may still be
     * STARTED, and then observation stops and the tracker goes to background. With keepAds only
     * stopAdIfNeed runs.
     */
    override fun hidePlayer(keepAds: Boolean) {
        if (!keepAds) {
            stopHeartbeats()
            ifNeedTrackMainContentEnd()
            stopRestrictionObserve()

            setTrackerOnBackground()

            pause()
        } else {
            stopAdIfNeed()
        }
    }

    internal abstract fun stopAdIfNeed()

    override fun pause() {
        // Only STARTED, PREPARING and PREPARED can be paused; in ADVERT, RESTRICTION or PAUSED, or
        // with no player, the call does nothing.
        if (mVideoPlayer?.currentState != VideoPlayer.State.STARTED &&
            mVideoPlayer?.currentState != VideoPlayer.State.PREPARING &&
            mVideoPlayer?.currentState != VideoPlayer.State.PREPARED
        ) {
            return
        }

        mVideoPlayer?.pause()
        completionCallbacksListener.onPauseClick()
    }

    /**
     * A SupervisorJob keeps one failing coroutine from cancelling the schedule loop, the timers or
     * the scope.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Coroutines launched without a dispatcher, such as the mid-roll timer, run on the main
     * thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    companion object {

        /**
         * Always holds the simple name of ValvoroTVPlayer itself, even for subclasses.
         */
        @JvmField
        val TAG: String = ValvoroTVPlayer::class.java.simpleName
    }
}
