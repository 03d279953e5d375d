/*
 * Hosts a live stream player and drives the whole path from configuration to playback, ads,
 * statistics tracking and Chromecast casting. In onViewCreated it binds its views and fetches a
 * remote config on an IO coroutine. It then asks OrbitInfoProvider for orbit data:
 * streamDataReceiver builds the EPG provider and a LiveStreamInfoProvider, whose playlistListener
 * builds a LiveStreamInfoResolver and calls startPlayer. Playback errors either restart the player
 * on the resolver or end in processError, which calls the client listener and the error handler
 * (by default an error dialog whose retry button calls retry). Coroutines run on the main
 * dispatcher under one SupervisorJob, and Chromecast discovery is relaunched by a Wi-Fi broadcast
 * receiver that is registered in onResume and unregistered in onPause.
 */
package ru.welsavia.channelone.tv1player.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.ui.PlayerView

import java.net.CookieHandler
import java.net.InetAddress
import java.net.UnknownHostException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Retrofit

import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.ad.AdClickListener
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider
import ru.welsavia.channelone.tv1player.api.OrbitInfoProvider
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener
import ru.welsavia.channelone.tv1player.api.StreamDataCallback
import ru.welsavia.channelone.tv1player.api.entries.CafSender
import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.api.entries.Tracking
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData
import ru.welsavia.channelone.tv1player.cast.ChromeCastDeviceViewModel
import ru.welsavia.channelone.tv1player.cast.ChromeCastIsAvailableListener
import ru.welsavia.channelone.tv1player.cast.ChromeCastService
import ru.welsavia.channelone.tv1player.cast.ChromeCastStreamListener
import ru.welsavia.channelone.tv1player.dialog.SelectChromeCastDeviceDialogFragment
import ru.welsavia.channelone.tv1player.dialog.SelectQualityDialogFragment
import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.epg.EpgApiListener
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException
import ru.welsavia.channelone.tv1player.exceptions.StreamException
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnFetchAvailableQualitiesListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnMetadataChangeListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnSkipNextListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnSkipPreviousListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnStateChangedListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnSubtitlesAvailableListener
import ru.welsavia.channelone.tv1player.player.VideoPlayer.OnVideoResolutionChangedListener
import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType
import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper
import ru.welsavia.channelone.tv1player.player.model.mapper.OrbitDependentlyDataSourceMapper
import ru.welsavia.channelone.tv1player.repos.PlayerDataSourceRepo
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo
import ru.welsavia.channelone.tv1player.util.DrmUtils
import ru.welsavia.channelone.tv1player.util.IdHelper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.StringUtils
import ru.welsavia.channelone.tv1player.util.TimeUtils
import ru.welsavia.channelone.tv1player.util.await
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay

/**
 * Fragment that hosts the Valvoro TV live stream player, its ads, statistics tracking
 * and Chromecast support.
 */
class ValvoroTVPlayerFragment : BaseFragment(),
    SimpleDialogFragment.DialogActionsListener,
    SelectQualityDialogFragment.DialogActionsListener,
    SelectChromeCastDeviceDialogFragment.DialogActionsListener,
    CoroutineScope {

    /**
     * View with id ad_container; it is handed to every player built by createPlayer and is
     * searched for the cast_layout view while casting.
     */
    private lateinit var playerContainer: ViewGroup
    /**
     * Set only by retry in the COMPLETE state; restartPlayer reads and clears it, and while it is
     * true the restart fetches orbit and stream info again instead of starting on the current
     * resolver.
     */
    private var isNeedToGetNewLiveStreamInfo = false

    private lateinit var valvoroLogo: ImageView
    private lateinit var logoProgressBar: ProgressBar
    private lateinit var largeProgressBar: ProgressBar
    private lateinit var liveStreamVideoPanel: LiveStreamControlsView
    private lateinit var defaultBlackoutMessage: TextView
    private lateinit var debugInfo: TextView

    /**
     * Rebuilt by initDrmInfo at each startPlayer: null when the resolver needs no DRM, otherwise
     * Widevine info; if Widevine is unsupported the previous value stays.
     */
    private var drmInfo: DrmInfo? = null

    /**
     * Mapped from each completed LiveStreamInfo and passed into the player data source by
     * startPlayer.
     */
    private var geoInfo: GeoInfo? = null

    /**
     * Passed to every new player in createPlayer, so a player rebuilt during picture-in-picture
     * starts in that mode.
     */
    private var isPictureInPicture: Boolean = false

    /**
     * Null until discovery starts on a connected Wi-Fi network; each new discovery stops and
     * replaces it. While null, availability is always reported as false.
     */
    private var chromeCastService: ChromeCastService? = null

    // Held while Chromecast discovery is running over Wi-Fi
    private var multicastLock: WifiManager.MulticastLock? = null

    /**
     * Latest Wi-Fi-triggered discovery coroutine; the receiver cancels it before launching a new
     * one, so only one discovery loop runs at a time.
     */
    internal var cafScannerJob: Job? = null

    internal var cafSender: CafSender? = null

    /**
     * A SupervisorJob, so a failing child coroutine does not cancel the scope or its siblings;
     * onDestroyView cancels only the children, which leaves the job usable for a view created
     * later.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Launches that name no dispatcher run on the main thread, tied to the lifetime of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Null until initValvoroTracker runs, and every use is null-safe, so events before the
     * tracking config arrives are dropped; clearTracker releases and nulls it.
     */
    internal var valvoroTrackerCallbacks: ValvoroStatiscticCallbacks? = null

    /**
     * Built from the fragment arguments in onCreate; every view setup and provider reads it, so it
     * must exist before onViewCreated.
     */
    internal lateinit var playerConfiguration: PlayerConfiguration

    private var dialogButtonListener: DialogButtonListener? = null

    companion object {

        private val TAG = ValvoroTVPlayerFragment::class.java.simpleName
        private const val STATE_PLAYBACK_POSITION = "video_playback_position"
        /**
         * Holds the value of needToShowPreRoll, not a completion flag; restoreState reads it back
         * into needToShowPreRoll.
         */
        private const val STATE_PRE_ROLL_COMPLETED = "pre_roll_completed"
        private const val STATE_MAIN_VIDEO_PLAYBACK_COMPLETED = "main_video_playback_completed"
        private const val TAG_MESSAGE_DIALOG = "message_dialog"
        private const val QUALITY_REQUEST_CODE = 111

        /**
         * Delay in milliseconds between discovery attempts while Wi-Fi is enabled but not yet
         * connected.
         */
        private const val CAF_RESTART_TIMEOUT = 2_000L

        /**
         * The bundle becomes the fragment arguments, which setupConfiguration maps into the
         * configuration and initializePlayerFromRemoteConfig reads for the remote config url.
         */
        @JvmStatic
        fun createNewInstance(bundle: Bundle?): ValvoroTVPlayerFragment =
            ValvoroTVPlayerFragment().apply { arguments = bundle }
    }

    /**
     * Built in onCreate with the configured connect and read timeouts; shared by the orbit and
     * live stream providers.
     */
    private lateinit var retrofit: Retrofit

    private var mainVideoPlaybackCompleted = false
    /**
     * Cleared by onTryToShowPreRoll after the first pre-roll attempt; startPlayer passes it into
     * each data source, so restarted players skip the pre-roll.
     */
    private var needToShowPreRoll: Boolean = true

    /**
     * Replaced by createPlayer in initializePlayer and restartPlayer and set to null by
     * removePlayerAndShowError; the public setters forward to it only when it is present.
     */
    private var valvoroTVPlayer: ValvoroTvPlayerApi? = null

    private var simpleExoPlayerView: PlayerView? = null

    /**
     * Built from each completed playlist with the configured source order and per-URL try limit;
     * startPlayer takes the stream data from it and onMainVideoPlaybackError checks its URL queue.
     */
    private var liveStreamInfoResolver: LiveStreamInfoResolver? = null

    /**
     * Non-null only while a live stream info request is running; cleared when it completes, fails
     * or is cancelled.
     */
    private var currentLiveStreamInfoProvider: LiveStreamInfoProvider? = null

    /**
     * Non-null only while an orbit request is running; cleared when stream data arrives or the
     * call is cancelled.
     */
    private var currentOrbitInfoProvider: OrbitInfoProvider? = null

    /**
     * Replaced each time stream data arrives with a non-null EPG url; a null url keeps the
     * previous provider.
     */
    private var epgProvider: EpgProvider? = null

    private var orbitDependentlyDataSource: OrbitDependentlyDataSource? = null

    private var mainVideoWasStarted: Boolean = false

    /**
     * Kept so initPlayerUI can apply a fill type that was set before the view existed.
     */
    private var resizeMode: Int = 0

    /**
     * Read only in createPlayer, so a producer set later takes effect on the next player created.
     */
    private var vastViewOverlayProducer: (() -> VastViewOverlay)? = null

    /**
     * Despite its name, this default shows the error dialog; setValvoroTVPlayerErrorHandler
     * restores it when given null.
     */
    private val valvoroTVPlayerErrorHandlerEmpty = object :
        ValvoroTVPlayerErrorHandler {
        override fun handleError(errorCodeType: ErrorCodeType, errorCode: String?) {
            showErrorDialog(errorCodeType, errorCode)
        }
    }

    private var valvoroTVPlayerErrorHandler: ValvoroTVPlayerErrorHandler =
        valvoroTVPlayerErrorHandlerEmpty

    /**
     * Until initValvoroTracker installs a tracker-backed listener, secondary API errors go to this
     * empty listener.
     */
    private var secondaryApiErrorListener: SecondaryApiErrorListener =
        SecondaryApiErrorListener.Empty

    /**
     * The listener fields start as Empty objects and their setters turn null into Empty, so calls
     * on them never need a null check.
     */
    private var fetchAvailableQualitiesListener: OnFetchAvailableQualitiesListener =
        OnFetchAvailableQualitiesListener.Empty
    private var onSubtitlesAvailableListener: OnSubtitlesAvailableListener =
        OnSubtitlesAvailableListener.Empty
    private var bufferingPlayerListener: BufferingPlayerListener = BufferingPlayerListener.Empty.INSTANCE
    internal var mValvoroTVPlayerListener: ValvoroTVPlayerListener = ValvoroTVPlayerListener.Empty
    private var chromeCastIsAvailableListener: ChromeCastIsAvailableListener =
        ChromeCastIsAvailableListener.Empty.INSTANCE

    private var chromeCastStreamListener: ChromeCastStreamListener = ChromeCastStreamListener.Empty.INSTANCE

    private var adEventsListener: AdEventsListener = AdEventsListener.Empty.INSTANCE
    private var playerStateListener: OnStateChangedListener = OnStateChangedListener.Empty

    /**
     * Opens the clicked ad url in a browser when the client has not set its own listener.
     */
    private val defaultAdClickListener: AdClickListener = object : AdClickListener {
        override fun onAdClicked(url: String) {
            runInMainThread(AdClickedAction(this@ValvoroTVPlayerFragment, url))
        }
    }

    private var adClickListener: AdClickListener = defaultAdClickListener

    /**
     * True after state restoration until the next startPlayer; while set, autoplay from
     * isPlayAfterInit and the default restart autoplay are both suppressed.
     */
    private var mRestoring: Boolean = false
    /**
     * Tracks onPause and onResume; passed to start, so a player started while the fragment is
     * paused begins hidden.
     */
    private var isHiddenState: Boolean = false

    /**
     * The player reports its events into this object. Most events are handed to runInMainThread
     * before touching views or listeners; the flag setters and progress bar changes run directly
     * on the calling thread.
     */
    private val completionCallbacks: CompletionCallbacks = object : CompletionCallbacks {
        override fun onStreamPlayerEnabled() {
            logoProgressBar.visibility = View.GONE
            largeProgressBar.visibility = View.GONE
        }

        override fun onStreamPlayerDisabled(confirmError: Boolean) {
            // With confirmError false the views are left as they are.
            if (confirmError) largeProgressBar.visibility = View.VISIBLE
        }

        override fun onQualityClick() {
            runInMainThread { qualityClickAction() }
        }

        override fun onSubtitlesClick() {
            runInMainThread { subtitlesClickAction() }
        }

        override fun onPlayClick() {
            runInMainThread { playClickAction() }
        }

        override fun onPauseClick() {
            runInMainThread { pauseClickAction() }
        }

        override fun showQualityControl(qualities: MutableList<Any?>) {
            runInMainThread(ShowQualityControlAction(this@ValvoroTVPlayerFragment, qualities))
        }

        override fun onMainVideoPlaybackCompleted() {
            this@ValvoroTVPlayerFragment.mainVideoPlaybackCompleted = true
        }

        override fun onStartMainVideo() {
            mainVideoWasStarted = true
        }

        override fun onPreRollStarted(adId: String) {
            runInMainThread { preRollStartedAction(adId) }
        }

        override fun onPreRollPaused() {
            runInMainThread { preRollPausedAction() }
        }

        override fun onPreRollError() {
            runInMainThread { preRollErrorAction() }
        }

        override fun onPreRollCompleted() {
            runInMainThread { preRollCompletedAction() }
        }

        override fun onPauseRollStarted(adId: String) {
            runInMainThread { pauseRollStartedAction(adId) }
        }

        override fun onPauseRollPaused() {
            runInMainThread { pauseRollPausedAction() }
        }

        override fun onPauseRollError() {
            runInMainThread { pauseRollErrorAction() }
        }

        override fun onPauseRollCompleted() {
            runInMainThread { pauseRollCompletedAction() }
        }

        override fun onMidRollStarted(adId: String) {
            runInMainThread { midRollStartedAction(adId) }
        }

        override fun onMidRollPaused() {
            runInMainThread { midRollPausedAction() }
        }

        override fun onMidRollError() {
            runInMainThread { midRollErrorAction() }
        }

        override fun onMidRollCompleted() {
            runInMainThread { midRollCompletedAction() }
        }

        override fun onMute(isMuted: Boolean) {
            runInMainThread { muteAction(isMuted) }
        }

        // When platformMessage is false the fragment shows nothing itself; when true the welcome
        // logo and spinners are hidden before the blackout text appears.
        override fun onBlackoutStart(platformMessage: Boolean) {
            if (platformMessage) {
                hideWelcomeProgressBar()
                hideValvoroWelcomeMessage()
                showDefaultBlackoutMessage()
            }
        }

        override fun onBlackoutFinish(platformMessage: Boolean) {
            if (platformMessage) {
                hideDefaultBlackoutMessage()
            }
        }

        override fun onMainVideoPlaybackError() {

            // A null resolver compares as not empty, so it leads to restartPlayer rather than the
            // error path.
            val urlsQueueEmpty = liveStreamInfoResolver?.isUrlsQueueEmpty() == true

            // Once every URL has been used up, the player is discarded and an LS error with a new
            // code is reported. Until then restartPlayer moves on to the resolver's next URL.
            // Tracking and the client callback only run for a ValvoroTVPlayer;
            // removePlayerAndShowError runs either way.
            if (urlsQueueEmpty) {
                // One code is generated and used both for tracking and for the dialog, so the user
                // sees the same id that was tracked.
                val errorCode = IdHelper.generateErrorCode()
                with(valvoroTVPlayer as? ValvoroTVPlayer) {
                    if (this != null) {
                        val errorType = ErrorCodeType.LS
                        val errorTitle = StringUtils.createErrorTitle(errorType)
                        trackMainContentError(errorTitle, errorCode, errorType)
                        runInMainThread { mainVideoPlaybackErrorAction() }
                    }
                }

                removePlayerAndShowError(errorCode)
            } else {
                restartPlayer()
            }
        }

        override fun onTryToShowPreRoll() {
            // The pre-roll is attempted once; the cleared flag goes into later data sources and
            // into the saved state.
            needToShowPreRoll = false
        }
    }

    /**
     * Both callbacks clear the provider first and then act only while the fragment is added, so
     * results arriving after detach are dropped.
     */
    private val playlistListener = object : LiveStreamInfoProvider.LiveStreamPlaylistListener {

        override fun onComplete(liveStreamInfo: LiveStreamInfo?) {
            currentLiveStreamInfoProvider = null

            if (isAdded) {
                // A null LiveStreamInfo falls through to an LS error without an error code.
                liveStreamInfo?.let {
                    geoInfo = GeoInfoMapper.mapToGeInfo(liveStreamInfo)

                    liveStreamInfoResolver =
                        LiveStreamInfoResolver(
                            liveStreamInfo,
                            playerConfiguration.srcOrder,
                            playerConfiguration.oneUrlMaxTries
                        )

                    // Example: a fragment restored from saved state with isPlayAfterInit true gets
                    // false here and starts without playing.
                    val playAfterInit = !mRestoring && playerConfiguration.isPlayAfterInit
                    startPlayer(playAfterInit)

                } ?: processError(ErrorCodeType.LS, null)
            }
        }

        override fun onError(errorType: ErrorCodeType) {
            currentLiveStreamInfoProvider = null

            if (isAdded) {
                // PTB is reported without tracking and without an error code; UN and every other
                // type are tracked with a freshly generated code before being reported.
                when (errorType) {
                    ErrorCodeType.PTB -> {
                        processError(errorType, null)
                    }

                    ErrorCodeType.UN -> {
                        val errorCode = IdHelper.generateErrorCode()
                        val message: String = StringUtils.createErrorTitle(errorType)
                        trackError(message, StreamException("Stream balancer config fetch error"), errorCode, errorType)
                        processError(errorType, errorCode)
                    }

                    else -> {
                        val errorCode = IdHelper.generateErrorCode()
                        val message: String = StringUtils.createErrorTitle(errorType)

                        trackError(message, StreamException("Stream balancer config fetch error"), errorCode, errorType)
                        processError(errorType, errorCode)
                    }
                }
            }
        }

        // Routed to the current secondary listener, which reaches the tracker once
        // initValvoroTracker has run.
        override fun onSecondaryApiRequestHttpErrorCode(
            statusCode: Int,
            apiUrl: String,
            cause: Throwable?
        ) {
            secondaryApiErrorListener.onRequestHttpErrorCode(statusCode, apiUrl, cause)
        }

        override fun onSecondaryApiParseResponseError(apiUrl: String, cause: Throwable?) {
            secondaryApiErrorListener.onParseResponseError(apiUrl, cause)
        }

        // Ad config failures are only tracked as a creative error and do not stop playback.
        override fun onAdsConfigFetchError(details: String?) {
            valvoroTrackerCallbacks?.creativeError(
                null,
                IllegalArgumentException(
                    "Ad config fetch error: $details"
                )
            )
        }
    }

    /**
     * Receives orbit results and moves the chain on: the EPG provider is created first so the
     * tracker gets the new one, then the orbit provider is cleared and the live stream request is
     * started with playlistListener, which in turn calls startPlayer.
     */
    private val streamDataReceiver: StreamDataCallback = object : StreamDataCallback {
        override fun collectStreamData(
            liveStreamApiDataSource: LiveStreamApiDataSource,
            orbitTrackingData: OrbitTrackingData
        ) {

            initEpgProvider(liveStreamApiDataSource.epgUrl)

            (valvoroTrackerCallbacks as? ValvoroStatisticTracker)?.apply {

                // When the new EPG url was null, the previous provider is handed to the tracker
                // again.
                this@ValvoroTVPlayerFragment.epgProvider?.let { setEpgProvider(it) }

                replaceDataFromOrbit(orbitTrackingData)

            }

            currentOrbitInfoProvider = null

            orbitDependentlyDataSource =
                OrbitDependentlyDataSourceMapper.map(liveStreamApiDataSource)

            currentLiveStreamInfoProvider =
                LiveStreamInfoProvider(
                    retrofit,
                    liveStreamApiDataSource,
                    playerConfiguration.cdnDomain
                )

            currentLiveStreamInfoProvider?.requestLiveStreamInfo(playlistListener)

        }

        // Only logs the orbit and passes it to the client listener.
        override fun sendSelectedOrbit(orbitInfo: OrbitInfo) {
            Loggi.d("SELECTED_TIMEZONE", "selected orbit is: $orbitInfo")
            mValvoroTVPlayerListener.onOrbitChanged(orbitInfo)
        }
    }

    private val onSkipPreviousListener = object : OnSkipPreviousListener {

    }

    private val onSkipNextListener = object : OnSkipNextListener {

    }

    private val metaDataListener = object : OnMetadataChangeListener {

    }

    /**
     * Dismisses any error dialog left from a previous attempt, then builds the player before the
     * orbit request so startPlayer, which does nothing on a null player, has one when stream info
     * arrives.
     */
    internal fun initializePlayer() {

        dismissDialogIfExist(TAG_MESSAGE_DIALOG)

        valvoroTVPlayer = createPlayer()

        valvoroTVPlayer?.setDisplay(simpleExoPlayerView)

        currentOrbitInfoProvider =
            OrbitInfoProvider(
                retrofit,
                playerConfiguration,
                streamDataReceiver,
                secondaryApiErrorListener
            )

        currentOrbitInfoProvider?.setUpCurrentOrbit()

        setSkipListeners()

        setMetaListeners()

    }

    private fun setMetaListeners() {

        valvoroTVPlayer?.setOnMetadataChangeListener(metaDataListener)

    }

    private fun setSkipListeners() {

        valvoroTVPlayer?.setOnSkipNextListener(onSkipNextListener)

        valvoroTVPlayer?.setOnSkipPreviousListener(onSkipPreviousListener)

    }

    private fun trackError(
        message: String,
        exception: Throwable,
        errorCode: String?,
        errorCodeType: ErrorCodeType
    ) {
        valvoroTrackerCallbacks?.mainContentError(message, exception, errorCode, errorCodeType)
    }


    /**
     * Requires initPlayerUI to have run first: without the player view it throws RuntimeException.
     * Every stored listener and producer is applied here, so a replacement player keeps the
     * client's settings. The ad click lambda reads adClickListener at click time, so a later
     * setAdClickListener reaches existing players too.
     */
    private fun createPlayer(): ValvoroTvPlayerApi = ModernValvoroTVPlayer(
        liveStreamVideoPanel,
        playerConfiguration.userAgent,
        playerContainer,
        playerConfiguration.isTvPlayer,
        simpleExoPlayerView ?: throw RuntimeException("Player view is null"),
        completionCallbacks,
        bufferingPlayerListener,
        adEventsListener,
        { url -> adClickListener.onAdClicked(url) },
        isPictureInPicture
    ).apply {
        vastViewOverlayProducer?.let { setVastViewOverlayProducer(it) }
        setOnFetchAvailableQualitiesListener(fetchAvailableQualitiesListener)
        setOnSubtitlesAvailableListener(onSubtitlesAvailableListener)
        setOnStateChangedListener(playerStateListener)
        // Reports false while there is no cast service; otherwise true only when the state is
        // STARTED, PREPARED or PAUSED and the service has devices.
        setOnChromeCastStateAvailableListener(object : ValvoroTVPlayer.OnChromeCastStateChangedListener {
            override fun onStateChanged(state: VideoPlayer.State) {
                if (chromeCastService == null) {
                    chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
                } else {
                    val value = isStateCorrectForChromeCast(state) &&
                            chromeCastService?.isAvailableDevices ?: false
                    chromeCastIsAvailableListener.onChromeCastIsAvailableListener(value)
                }
            }
        })
    }

    /**
     * Each click handler builds an action object for this fragment and invokes it at once.
     */
    private fun qualityClickAction() {
        QualityClickAction(this)()
    }

    private fun subtitlesClickAction() {
        SubtitlesClickAction(this)()
    }

    private fun playClickAction() {
        PlayClickAction(this)()
    }

    private fun pauseClickAction() {
        PauseClickAction(this)()
    }

    /**
     * Returns without a dialog when no activity is attached. The list must be an ArrayList of
     * Quality for the cast to hold; the current bitrate falls back to 0 when there is no player.
     */
    internal fun showQualitySelectDialog(list: List<*>) {
        if (activity == null) {
            return
        }
        val quality = valvoroTVPlayer?.getQuality()
        val bitrate = valvoroTVPlayer?.getBitrate() ?: 0
        val dialog = SelectQualityDialogFragment.Builder()
            .title(getString(R.string.quality_title))
            .content(list as ArrayList<Quality>)
            .defaultValue(quality)
            .currentBitrate(bitrate)
            .negativeText(getString(R.string.quality_cancel))
            .positiveText(getString(R.string.quality_ok))
            .canceledOnTouchOutside(true)
            .build()

        // The target fragment lets the dialog call back onPositive, onNegative and onCancel here;
        // it shares the message dialog tag with the error dialog, so showing one replaces or
        // dismisses the other.
        dialog.setTargetFragment(this, QUALITY_REQUEST_CODE)

        showDialogSafely(dialog, TAG_MESSAGE_DIALOG)
    }

    private fun muteAction(isMuted: Boolean) {
        Loggi.d(TAG, "[AdEvent] mute = $isMuted")
        MuteAction(this, isMuted)()
    }

    private fun preRollStartedAction(adId: String) {

        Loggi.d(TAG, "[AdEvent] pre-roll start, adId = $adId")
        PreRollStartedAction(this, adId)()

    }

    private fun preRollPausedAction() {
        Loggi.d(TAG, "[AdEvent] pre-roll pause")
        PreRollPausedAction(this)()
    }

    private fun preRollErrorAction() {
        Loggi.d(TAG, "[AdEvent] pre-roll error")
        PreRollErrorAction(this)()
    }

    private fun preRollCompletedAction() {
        Loggi.d(TAG, "[AdEvent] pre-roll complete")
        PreRollCompletedAction(this)()
    }

    private fun pauseRollStartedAction(adId: String) {
        Loggi.d(TAG, "[AdEvent] pause-roll start, adId = $adId")
        PauseRollStartedAction(this, adId)()
    }

    private fun pauseRollPausedAction() {

        Loggi.d(TAG, "[AdEvent] pause-roll pause")

        PauseRollPausedAction(this)()
    }

    private fun pauseRollErrorAction() {
        Loggi.d(TAG, "[AdEvent] pause-roll error")
        PauseRollErrorAction(this)()
    }

    private fun pauseRollCompletedAction() {
        Loggi.d(TAG, "[AdEvent] pause-roll complete")
        PauseRollCompletedAction(this)()
    }

    private fun midRollStartedAction(adId: String) {
        Loggi.d(TAG, "[AdEvent] mid-roll start, adId = $adId")
        MidRollStartedAction(this, adId)()
    }

    private fun midRollPausedAction() {
        Loggi.d(TAG, "[AdEvent] mid-roll pause")

        MidRollPausedAction(this)()
    }

    private fun midRollErrorAction() {
        Loggi.d(TAG, "[AdEvent] mid-roll error")

        MidRollErrorAction(this)()
    }

    private fun midRollCompletedAction() {
        Loggi.d(TAG, "[AdEvent] mid-roll complete")

        MidRollCompletedAction(this)()
    }

    private fun mainVideoPlaybackErrorAction() {

        Loggi.d(TAG, "[AdEvent] mainvideo error")

        MainVideoPlaybackErrorAction(this)()

    }

    /**
     * Removes every CR, LF and tab and trims all characters up to the space character at both
     * ends; for example " abc\r\n" becomes "abc". If no activity can handle the intent, nothing
     * happens.
     */
    internal fun openBrowser(url: String) {
        Loggi.d(TAG, "Open browser with url = $url")
        // Strip line breaks and tabs as well as surrounding control characters
        val cleanUrl = url.replace(Regex("[\\r\\n\\t]"), "").trim { it <= ' ' }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(cleanUrl)
        val currentActivity = activity
        if (currentActivity != null && intent.resolveActivity(currentActivity.packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Shown only when debug info is enabled; it writes over the same text view used for the
     * timeline info.
     */
    internal fun tryToShowAdId(adId: String?) {

        if (playerConfiguration.isShowDebugInfo) {
            setDebugVisibleIfNeed()
            debugInfo.text = getString(R.string.video_debug_ad_id_message, adId)
        }

    }


    private fun setDebugVisibleIfNeed() {
        if (debugInfo.visibility != View.VISIBLE) {
            debugInfo.visibility = View.VISIBLE
        }
    }

    /**
     * Binds the logo and both spinners, then picks the welcome layout from the logo setting.
     */
    private fun initVitinaLogo(view: View) {

        valvoroLogo = view.findViewById(R.id.logo_valvoro)
        logoProgressBar = view.findViewById(R.id.progress_bar)
        largeProgressBar = view.findViewById(R.id.large_progress_bar)

        if (playerConfiguration.isLogoVisible)
            showValvoroLogo()
        else
            hideValvoroLogo()
    }

    private fun hideWelcomeProgressBar() {
        logoProgressBar.visibility = View.GONE
        largeProgressBar.visibility = View.GONE
    }

    private fun hideValvoroLogo() {
        valvoroLogo.visibility = View.GONE
        logoProgressBar.visibility = View.GONE

        // With the logo hidden, progress shows in the large bar. With the logo shown,
        // showValvoroLogo uses the small bar instead.
        if (playerConfiguration.isProgressBarVisible)
            largeProgressBar.visibility = View.VISIBLE
        else
            largeProgressBar.visibility = View.GONE
    }

    /**
     * Hides the logo and both spinners whatever the configuration says; used once playback starts
     * or a blackout message appears.
     */
    private fun hideValvoroWelcomeMessage() {

        valvoroLogo.visibility = View.GONE
        logoProgressBar.visibility = View.GONE
        largeProgressBar.visibility = View.GONE

    }

    /**
     * With the logo visible, progress shows in the small bar next to it and the large bar is
     * always hidden.
     */
    private fun showValvoroLogo() {
        valvoroLogo.visibility = View.VISIBLE

        if (playerConfiguration.isProgressBarVisible)
            logoProgressBar.visibility = View.VISIBLE
        else
            logoProgressBar.visibility = View.GONE

        largeProgressBar.visibility = View.GONE

    }

    /**
     * The player view's own controller is turned off; the controls view, set up here from the
     * configuration, is passed to each player instead. A fill type set earlier through
     * setPlayerViewFillType is applied now.
     */
    private fun initPlayerUI(view: View) {

        liveStreamVideoPanel = view.findViewById(R.id.live_stream_controls)
        liveStreamVideoPanel.isTvPlayer(playerConfiguration.isTvPlayer)
        liveStreamVideoPanel.setProgressBarVisibility(playerConfiguration.isProgressBarVisible)

        simpleExoPlayerView = view.findViewById(R.id.player_view)

        if (simpleExoPlayerView != null) {

            simpleExoPlayerView?.resizeMode = resizeMode
            simpleExoPlayerView?.useController = false
            simpleExoPlayerView?.requestFocus()
            // Background and shutter both take the configured background color.
            simpleExoPlayerView?.setBackgroundColor(playerConfiguration.backgroundColor)
            simpleExoPlayerView?.setShutterBackgroundColor(playerConfiguration.backgroundColor)

        }

    }

    private fun initDebugInfoView(view: View) {
        debugInfo = view.findViewById(R.id.debug_info)
    }

    private fun showDefaultBlackoutMessage() {

        defaultBlackoutMessage.visibility = View.VISIBLE

    }

    /**
     * The blackout text starts hidden with INVISIBLE, which keeps its layout space, unlike GONE.
     */
    private fun initDefaultBlackoutMessageView(view: View) {

        defaultBlackoutMessage = view.findViewById(R.id.blackout_default_message)

        hideDefaultBlackoutMessage()

    }

    private fun hideDefaultBlackoutMessage() {

        defaultBlackoutMessage.visibility = View.INVISIBLE

    }

    /**
     * The container takes the configured background color as well.
     */
    private fun initAdContainer(view: View) {

        playerContainer = view.findViewById(R.id.ad_container)
        playerContainer.setBackgroundColor(playerConfiguration.backgroundColor)

    }

    /**
     * Notifies the listener and the error handler about an error.
     *
     * @param errorCodeType type of the error
     * @param errorCode     generated error id, if any
     */
    fun processError(errorCodeType: ErrorCodeType, errorCode: String?) {

        val videoPlayerError = extractErrorCode(errorCodeType)

        val error =
            if (errorCodeType == ErrorCodeType.PTB) "Proxy type BLOCK" else "Live Stream Info ErrorType"

        runInMainThread {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer(error, videoPlayerError)
            valvoroTVPlayerErrorHandler.handleError(errorCodeType, errorCode)
        }

    }

    /**
     * Maps error types to player error codes; for example API0DE gives REMOTE_CONFIG, PTB gives
     * NETWORK, and LS, UN or null give LIVE_STREAM.
     */
    private fun extractErrorCode(errorCodeType: ErrorCodeType?) = when (errorCodeType) {
        ErrorCodeType.API1NW -> VideoPlayer.ErrorCode.NETWORK
        ErrorCodeType.API1UN -> VideoPlayer.ErrorCode.NETWORK
        ErrorCodeType.PTB -> VideoPlayer.ErrorCode.NETWORK
        ErrorCodeType.API0NW -> VideoPlayer.ErrorCode.REMOTE_CONFIG
        ErrorCodeType.API0DE -> VideoPlayer.ErrorCode.REMOTE_CONFIG
        else -> VideoPlayer.ErrorCode.LIVE_STREAM
    }

    private fun getCorrectPlayerResId(): Int = playerConfiguration.resLiveStreamControls

    /**
     * IN_PROGRESS means the remote config was never applied, so the config is fetched again.
     * COMPLETE stops any ad, cancels the current ValvoroTVPlayer, shows the spinner and restarts
     * with a fresh orbit and stream info fetch. Any other state does nothing.
     */
    fun retry() {
        when (playerConfiguration.configurationState) {
            PlayerConfiguration.ConfigurationState.IN_PROGRESS -> {
                initializePlayerFromRemoteConfig()
            }
            PlayerConfiguration.ConfigurationState.COMPLETE -> {
                isNeedToGetNewLiveStreamInfo = true
                with(valvoroTVPlayer as? ValvoroTVPlayer) {
                    if (this != null) {
                        this.stopAdIfNeed()
                        this.cancel()
                        largeProgressBar.visibility = View.VISIBLE
                        this.enableStreamPlayer()
                    }
                }
                // Runs even when the player was removed after an error, since restartPlayer always
                // builds a new player.
                restartPlayer()
            }
            else -> Unit
        }
    }

    /**
     * False when there is no player.
     */
    private fun isStateCorrectForChromeCast(): Boolean {
        val state = valvoroTVPlayer?.getState() ?: return false
        return isStateCorrectForChromeCast(state)
    }

    /**
     * @return true for [VideoPlayer.State.STARTED], [VideoPlayer.State.PREPARED]
     * and [VideoPlayer.State.PAUSED], false otherwise
     */
    private fun isStateCorrectForChromeCast(state: VideoPlayer.State): Boolean =
        state == VideoPlayer.State.STARTED
                || state == VideoPlayer.State.PREPARED
                || state == VideoPlayer.State.PAUSED


    /**
     * Order matters: the old tracker is released first, then the secondary error listener is
     * installed; that listener reads the tracker field on every call, so it reaches the tracker
     * assigned just below.
     */
    internal fun initValvoroTracker(trackingConfig: Tracking) {
        clearTracker()
        initSecondaryApiErrorListener()
        val info: TrackingInfo = TrackingConfigMapper.mapConfigToInfo(trackingConfig)

        valvoroTrackerCallbacks = ValvoroStatisticTracker(info)

    }

    override fun onNegative(dialog: SelectQualityDialogFragment) {

    }

    override fun onCancel(dialog: SelectQualityDialogFragment) {

    }

    /**
     * Dialog confirmation applies the chosen quality; negative and cancel leave it unchanged.
     */
    override fun onPositive(quality: Quality?, dialog: SelectQualityDialogFragment) {
        valvoroTVPlayer?.setQuality(quality)
    }

    /**
     * Formats the timestamp through TimeUtils and writes it over the debug text, only when debug
     * info is enabled.
     */
    private fun tryToShowTimeLineInfo(timestamp: Long) {

        if (playerConfiguration.isShowDebugInfo) {
            setDebugVisibleIfNeed()
            val formattedDate: String = TimeUtils.getFormattedDate(timestamp)
            debugInfo.text = getString(R.string.video_debug_timeline_message, formattedDate)
        }

    }

    /**
     * Runs on the IO dispatcher inside the fragment scope, so onDestroyView cancels it. A missing
     * url argument becomes an empty string. A null result or config, or a config that is not
     * actual, gives API0DE; any exception from the call or parsing gives API0NW. Only
     * applyRemoteConfig is switched to the main thread.
     */
    private fun initializePlayerFromRemoteConfig() {
        launch(Dispatchers.IO) {
            val remoteConfigUrl = arguments?.getString("arg_remote_config_url", "") ?: ""
            val configCall = RetrofitSimpleClient.getClient()
                .create(PlayerConfigApi::class.java)
                .getRemoteConfig(remoteConfigUrl)
            try {
                configCall.await().result?.config?.let { remoteConfigData ->
                    if (remoteConfigData.isActual) {
                        withContext(Dispatchers.Main) {
                            applyRemoteConfig(this@ValvoroTVPlayerFragment, remoteConfigData, remoteConfigUrl)
                        }
                    } else {
                        processError(ErrorCodeType.API0DE, null)
                    }
                } ?: processError(ErrorCodeType.API0DE, null)
            } catch (e: Exception) {
                Loggi.e("GET_REMOTE_CONFIG_ERROR ", e)
                processError(ErrorCodeType.API0NW, null)
            }
        }
    }

    /** Looks for cast devices with the cast sender of the remote config. */
    internal suspend fun startCafScanner() = StartCastDiscoveryAction(this)()

    /**
     * Builds DRM info from the resolver first, then clears mRestoring so later restarts autoplay
     * by default. The data source is published to PlayerDataSourceRepo before the player starts,
     * and the client is told about the player even when it is null.
     */
    private fun startPlayer(autoPlayback: Boolean) {

        initDrmInfo()

        mRestoring = false

        valvoroTVPlayer?.onVideoResolutionChangedListener(object : OnVideoResolutionChangedListener {

            override fun onVideoResolutionChanged(width: Int, height: Int) {
                mValvoroTVPlayerListener.onVideoResolutionChanged(width, height)
            }

        })

        val actualStreamData: SourceInfo

        try {
            // The resolver must be set before this call: a null resolver throws
            // IllegalArgumentException, which is not caught here, while an exhausted URL queue
            // becomes an LS error without a code.
            actualStreamData = liveStreamInfoResolver?.getActualStreamData()
                ?: throw IllegalArgumentException("No stream data")
        } catch (e: EmptyUrlsQueueException) {
            return processError(ErrorCodeType.LS, null)
        }

        val playerDataSource: PlayerDataSource =
            PlayerDataSourceMapper.mapDataToLivePlayerDataSource(
                liveStreamInfoResolver,
                actualStreamData,
                drmInfo, playerConfiguration,
                autoPlayback,
                geoInfo,
                orbitDependentlyDataSource,
                secondaryApiErrorListener,
                needToShowPreRoll
            )

        PlayerDataSourceRepo.setPlayerDataSource(playerDataSource)

        valvoroTVPlayer?.start(
            playerDataSource,
            isHiddenState,
            valvoroTrackerCallbacks,
            epgProvider
        )

        runInMainThread {
            mValvoroTVPlayerListener.onInitValvoroTVPlayer(valvoroTVPlayer)

        }

        // Playback has been requested, so the logo and spinners are removed.
        hideValvoroWelcomeMessage()

    }

    /**
     * Afterwards valvoroTVPlayer is null, so setters no longer reach a player and only retry,
     * through restartPlayer, builds a new one.
     */
    private fun removePlayerAndShowError(errorCode: String?) {
        valvoroTVPlayer?.stop()
        valvoroTVPlayer = null
        processError(ErrorCodeType.LS, errorCode)
    }

    /**
     * Autoplay defaults to !mRestoring. The old player is stopped and the tracker released before
     * a new player is built. With the refetch flag set, the orbit chain runs again and ends in
     * startPlayer through playlistListener; otherwise startPlayer runs at once on the current
     * resolver.
     */
    private fun restartPlayer(isAutoPlay: Boolean = !mRestoring) {
        Loggi.d(TAG, "restartPlayer")

        valvoroTVPlayer?.stop()
        valvoroTrackerCallbacks?.releaseTracker()
        valvoroTVPlayer = createPlayer()

        valvoroTVPlayer?.setDisplay(simpleExoPlayerView)

        if (isNeedToGetNewLiveStreamInfo) {
            isNeedToGetNewLiveStreamInfo = false
            currentOrbitInfoProvider =
                OrbitInfoProvider(
                    retrofit,
                    playerConfiguration,
                    streamDataReceiver,
                    secondaryApiErrorListener
                )
            currentOrbitInfoProvider?.setUpCurrentOrbit()
        } else {
            startPlayer(isAutoPlay)
        }

        setSkipListeners()

    }

    /**
     * CookieHandler.setDefault is process-wide, so this manager then handles cookies for every
     * HttpURLConnection in the app; it is installed only when a different handler is current.
     */
    private fun setupCookieHandler() {

        val currentCookieHandler = CookieHandler.getDefault()
        val defaultCookieManager = DefaultValues.DEFAULT_COOKIE_MANAGER

        if (currentCookieHandler == null || currentCookieHandler != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager)
        }

    }

    /**
     * Stored for a view created later and applied at once when the view already exists.
     */
    fun setPlayerViewFillType(resizeMode: Int) {
        this.resizeMode = resizeMode
        simpleExoPlayerView?.setResizeMode(resizeMode)
    }

    fun setDialogButtonListener(dialogButtonListener: DialogButtonListener?) {
    }

    /**
     * Sets the client listener for player events; null is ignored.
     * @see ValvoroTVPlayerListener
     */
    fun setValvoroTVPlayerListener(listener: ValvoroTVPlayerListener?) {
        if (listener == null) {
            return
        }
        mValvoroTVPlayerListener = listener
    }

    fun setCloseActivityOnRelease(close: Boolean) {
    }

    /**
     * Returns false when there is no player.
     */
    fun setQuality(quality: Quality?): Boolean {
        return valvoroTVPlayer?.setQuality(quality) ?: false
    }

    /**
     * @see OnStateChangedListener
     */
    fun setPlayerStateListener(playerStateListener: OnStateChangedListener) {
        // Stored for players created later and forwarded to the current one.
        this.playerStateListener = playerStateListener
        valvoroTVPlayer?.setOnStateChangedListener(playerStateListener)
    }

    /**
     * @see OnSubtitlesAvailableListener
     */
    fun setOnSubtitlesAvailableListener(onSubtitlesAvailableListener: OnSubtitlesAvailableListener) {
        // Stored for players created later and forwarded to the current one.
        this.onSubtitlesAvailableListener = onSubtitlesAvailableListener
        valvoroTVPlayer?.setOnSubtitlesAvailableListener(onSubtitlesAvailableListener)
    }

    /**
     * @see OnFetchAvailableQualitiesListener
     */
    fun setOnFetchAvailableQualityListener(fetchAvailableQualitiesListener: OnFetchAvailableQualitiesListener?) {
        // A null argument is stored as Empty; the stored value is what later players receive in
        // createPlayer.
        this.fetchAvailableQualitiesListener = fetchAvailableQualitiesListener ?: OnFetchAvailableQualitiesListener.Empty
        valvoroTVPlayer?.setOnFetchAvailableQualitiesListener(fetchAvailableQualitiesListener)
    }

    /**
     * Sets the error handler; null restores the default one that shows an error dialog.
     * @see ValvoroTVPlayerErrorHandler
     */
    fun setValvoroTVPlayerErrorHandler(valvoroTVPlayerErrorHandler: ValvoroTVPlayerErrorHandler?) {
        this.valvoroTVPlayerErrorHandler =
            valvoroTVPlayerErrorHandler ?: valvoroTVPlayerErrorHandlerEmpty
    }

    /**
     * @see BufferingPlayerListener
     */
    fun setBufferingPlayerListener(bufferingPlayerListener: BufferingPlayerListener?) {
        // A null argument is stored as Empty; later players get this listener through the
        // createPlayer constructor.
        this.bufferingPlayerListener = bufferingPlayerListener ?: BufferingPlayerListener.Empty.INSTANCE
        valvoroTVPlayer?.setBufferingPlayerListener(bufferingPlayerListener)
    }

    /**
     * @see ChromeCastIsAvailableListener
     */
    fun setChromeCastIsAvailableListener(chromeCastIsAvailableListener: ChromeCastIsAvailableListener?) {
        // Not forwarded to the player: the fragment reads this field whenever it reports
        // availability, so the change applies from the next report.
        this.chromeCastIsAvailableListener = chromeCastIsAvailableListener ?: ChromeCastIsAvailableListener.Empty.INSTANCE
    }

    /**
     * @see ChromeCastStreamListener
     */
    fun setChromeCastStreamListener(chromeCastStreamListener: ChromeCastStreamListener?) {
        // Read at each stream start or stop, including when discovery sees Wi-Fi turned off.
        this.chromeCastStreamListener = chromeCastStreamListener ?: ChromeCastStreamListener.Empty.INSTANCE
    }

    /**
     * @see AdEventsListener
     */
    fun setAdEventsListener(adEventsListener: AdEventsListener) {
        // Later players get it through the createPlayer constructor as well.
        this.adEventsListener = adEventsListener
        valvoroTVPlayer?.setAdEventsListener(adEventsListener)
    }

    /**
     * Sets the ad click listener; null restores the default one that opens a browser.
     * @see AdClickListener
     */
    fun setAdClickListener(adClickListener: AdClickListener?) {
        // Read at click time through the lambda built in createPlayer.
        this.adClickListener = adClickListener ?: defaultAdClickListener
    }

    fun setVastViewOverlayProducer(vastViewOverlayProducer: () -> VastViewOverlay) {
        // The player calls this producer when it needs an overlay.
        this.vastViewOverlayProducer = vastViewOverlayProducer
    }

    fun setVastViewOverlayProducer(vastViewOverlay: VastViewOverlay?) {
        // A null overlay keeps the previous producer; otherwise every call of the new producer
        // returns this same instance.
        if (vastViewOverlay == null) {
            return
        }
        this.vastViewOverlayProducer = { vastViewOverlay }

    }

    /**
     * Shows the error dialog with retry and exit buttons.
     * @param errorCodeType type of the error
     * @see ErrorCodeType
     * @param errorCode generated error id, if any
     */
    private fun showErrorDialog(errorCodeType: ErrorCodeType, errorCode: String?) {

        // Nothing is shown when the fragment is not added.
        if (!isAdded) {
            return
        }

        val title: String = if (errorCodeType == ErrorCodeType.PTB) {
            resources.getString(R.string.proxy_type_dialog_title)
        } else {
            resources.getString(R.string.video_live_stream_error_title)
        }

        val subTitle = formatErrorMessage(errorCodeType, errorCode)

        // Cannot be dismissed by touching outside; retry leads to onPositive, and exit or back
        // leads to onNegative or onCancel.
        val dialog = SimpleDialogFragment.Builder()
            .title(title)
            .content(subTitle)
            .negativeText(resources.getString(R.string.video_exit_button))
            .positiveText(resources.getString(R.string.video_retry_button))
            .canceledOnTouchOutside(false)
            .build()

        dialog.setTargetFragment(this, 110)

        showDialogSafely(dialog, TAG_MESSAGE_DIALOG)

    }

    /**
     * PTB gets a fixed proxy text. For other types, with type code C and id N the text ends in "
     * (C #N)", and without an id it ends in " (C)".
     */
    private fun formatErrorMessage(errorCodeType: ErrorCodeType, errorCode: String?): String {
        return if (errorCodeType == ErrorCodeType.PTB) {
            resources.getString(R.string.proxy_type_block_message)
        } else {
            resources.getString(R.string.video_live_stream_error_text) +
                    if (errorCode == null) " (${errorCodeType.errorCode})" else " (${errorCodeType.errorCode} #$errorCode)"
        }
    }

    /**
     * Builds Widevine DRM info with the configured secure API url; if Widevine is unsupported, the
     * exception is only printed and drmInfo keeps its previous value.
     */
    private fun generateDrmInfo() {
        try {
            val drmUuid = DrmUtils.getDrmUuid("widevine")

            val apiSecureUrl = playerConfiguration.apiSecureUrl

            drmInfo = DrmInfo(drmUuid, apiSecureUrl, arrayOf<String>(), false)
        } catch (e: UnsupportedDrmException) {
            e.printStackTrace()
        }

    }

    private fun initDrmInfo() {
        if (liveStreamInfoResolver?.isNeedDrmInfo() == true) {
            generateDrmInfo()
        } else {
            drmInfo = null
        }
    }

    /**
     * The configuration must be built before Retrofit, which takes its timeouts from it; restoring
     * state sets mRestoring so the first start does not autoplay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCookieHandler()
        playerConfiguration = setupConfiguration()
        retrofit =
            RetrofitOkHttpClient.getClient(
                ValvoroSDK.getInstance(),
                playerConfiguration.connectTimeout.toLong(),
                playerConfiguration.readTimeout.toLong()
            )
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        }
    }

    /**
     * getBoolean gives false for missing keys: when state was saved without a player,
     * onSaveInstanceState wrote nothing, so needToShowPreRoll becomes false and the pre-roll is
     * skipped after restoration.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        mRestoring = true
        needToShowPreRoll = savedInstanceState.getBoolean(STATE_PRE_ROLL_COMPLETED)
        mainVideoPlaybackCompleted = savedInstanceState.getBoolean(STATE_MAIN_VIDEO_PLAYBACK_COMPLETED)
        Loggi.d(TAG, "onCreate :: mRestoring=$mRestoring")
    }

    /**
     * Starts from a fresh configuration and lets the mapper fill device type, controls and
     * optional behaviour from the arguments, which may be null.
     */
    private fun setupConfiguration(): PlayerConfiguration {
        val arguments = arguments
        val configuration = PlayerConfiguration.createConfiguration()
        ConfigurationMapper.initDeviceType(arguments, configuration)
        ConfigurationMapper.initPlayerControls(arguments, configuration)
        ConfigurationMapper.initOptionalPlayerBehaviour(arguments, configuration)
        return configuration
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_valvoro_player, container, false)
        val playerResId = getCorrectPlayerResId()
        // The controls layout chosen by the configuration is inflated into the root view and
        // attached to it.
        inflater.inflate(playerResId, view as ViewGroup, true)
        return view
    }



    /**
     * Views are bound before the remote config fetch starts, because the chain it begins ends in
     * createPlayer and startPlayer, which use these views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdContainer(view)
        initVitinaLogo(view)
        initDefaultBlackoutMessageView(view)
        initPlayerUI(view)
        initDebugInfoView(view)
        initializePlayerFromRemoteConfig()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved while there is no player, so restoration then falls back to the
        // defaults of getBoolean.
        val player = valvoroTVPlayer ?: return
        outState.apply {
            putBoolean(STATE_PRE_ROLL_COMPLETED, needToShowPreRoll)
            putSerializable(
                STATE_PLAYBACK_POSITION,
                PlaybackPosition(player.currentWindowIndex, player.currentPlaybackPosition)
            )
        }
    }

    /**
     * Only players implementing the lifecycle interface react; the background playback setting
     * decides how they resume.
     */
    override fun onStart() {
        super.onStart()

        (valvoroTVPlayer as? ValvoroTvPlayerLifecycleBehaviour)?.apply {

            resumeFromBackground(playerConfiguration.isPlayingInBackground)

        }
    }

    /**
     * Same background playback setting passed to the player when it goes to the background.
     */
    override fun onStop() {
        super.onStop()
        Loggi.d(TAG, "onStop")

        (valvoroTVPlayer as? ValvoroTvPlayerLifecycleBehaviour)?.apply {

            hidePlayer(playerConfiguration.isPlayingInBackground)

        }

    }

    /**
     * Marks the fragment hidden for the current player and for any player started later, releases
     * a held multicast lock and unregisters the Wi-Fi receiver registered in onResume; the two
     * calls must stay paired, since Android throws when unregistering a receiver that is not
     * registered.
     */
    override fun onPause() {
        super.onPause()
        isHiddenState = true

        (valvoroTVPlayer as? ValvoroTvPlayerLifecycleBehaviour)?.apply {

            setHiddenState(true)

        }

        multicastLock?.takeIf { it.isHeld }?.apply {
            release()
            multicastLock = null
        }
        context?.unregisterReceiver(wifiStateReceiver)
    }

    /**
     * WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so registering here delivers the current
     * state at once and restarts cast discovery on every resume.
     */
    override fun onResume() {
        super.onResume()
        isHiddenState = false

        (valvoroTVPlayer as? ValvoroTvPlayerLifecycleBehaviour)?.apply {

            setHiddenState(false)

        }

        val filter = IntentFilter().apply { addAction(WifiManager.WIFI_STATE_CHANGED_ACTION) }
        context?.registerReceiver(wifiStateReceiver, filter)
    }

    /**
     * The flag reaches the tracker and the current ValvoroTVPlayer, and createPlayer passes it to
     * later players.
     */
    private fun setPictureInPicture(pictureInPicture: Boolean) {
        this.isPictureInPicture = pictureInPicture

        (valvoroTrackerCallbacks as? ValvoroStatisticTracker)?.setOnPipMode(pictureInPicture)

        (valvoroTVPlayer as? ValvoroTVPlayer)?.setIsInPictureOnPicture(isPictureInPicture)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        setPictureInPicture(isInPictureInPictureMode)

        // Ads are stopped and ad managers released on every mode change, entering or leaving
        // picture-in-picture.
        if (valvoroTVPlayer is ValvoroTVPlayer) {
            (valvoroTVPlayer as ValvoroTVPlayer).stopAdIfNeed()
            (valvoroTVPlayer as ValvoroTVPlayer).releaseAdManagers()
        }
    }

    /**
     * Releases the EPG provider, cancels pending provider calls, drops the tracker, stops the
     * player and casting, then cancels the discovery job and any other child coroutines.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        Loggi.d(TAG, "onDestroyView")

        releaseEpgProvider()

        cancelActiveCalls()

        clearTracker()

        releasePlayer()

        chromeCastService?.stop()

        cafScannerJob?.cancel()

        // Stops a remote config request still running for this view.
        job.cancelChildren()
    }

    /**
     * Makes the cast_layout view visible, if the container has one; showViewsAfterChromecast hides
     * it again.
     */
    private fun hideViewsForChromecast() {
        playerContainer.findViewById<View?>(R.id.cast_layout).also { castLayout ->
            castLayout?.visibility = View.VISIBLE
        }
    }

    private fun showViewsAfterChromecast() {
        playerContainer.findViewById<View?>(R.id.cast_layout).also { castLayout ->
            castLayout?.visibility = View.GONE
        }
    }

    /**
     * Does nothing without a cast service; each device becomes a view model with its name, title
     * and address.
     */
    fun showAvailableChromeCastDevicesDialog() {
        chromeCastService?.let { service ->
            val devices = ArrayList<ChromeCastDeviceViewModel>()

            service.devices?.forEach { device ->
                devices.add(ChromeCastDeviceViewModel(device.name, device.title, device.address))
            }

            val dialog = SelectChromeCastDeviceDialogFragment.Builder()
                .devices(devices)
                .build()

            dialog.setTargetFragment(this, 110)
            showDialogSafely(dialog, TAG_MESSAGE_DIALOG)
        }
    }

    /**
     * A device is matched on name, address and title together, and every matching device is asked
     * to stream. When streaming starts, local playback stops, the cast layout shows and
     * availability becomes false; when it stops, the player restarts with autoplay and
     * availability is recomputed.
     */
    override fun onItemClick(chromecastDeviceViewModel: ChromeCastDeviceViewModel) {
        chromeCastService?.let {
            it.devices?.forEach { device ->

                if (device.name == chromecastDeviceViewModel.name
                    && device.address == chromecastDeviceViewModel.address
                    && device.title == chromecastDeviceViewModel.title
                ) {
                    chromeCastService?.startStream(
                        device,
                        {
                            valvoroTVPlayer?.stop()
                            hideViewsForChromecast()
                            chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
                            chromeCastStreamListener.onStreamStart()
                        },
                        {
                            showViewsAfterChromecast()
                            restartPlayer(true)
                            chromeCastStreamListener.onStreamStop()
                            val value = isStateCorrectForChromeCast() &&
                                    chromeCastService?.isAvailableDevices ?: false
                            chromeCastIsAvailableListener.onChromeCastIsAvailableListener(value)
                        })
                }
            }
        }
    }

    /**
     * Only dismisses the dialog.
     */
    fun onNeutral(dialog: SimpleDialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG)
    }


    /**
     * Drops the tracker, then closes the activity or just hides the spinners, depending on the
     * configuration.
     */
    override fun onNegative(dialog: SimpleDialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG)
        clearTracker()
        if (playerConfiguration.isCloseActivityWhenNegative) {
            finishActivityIfExist()
        } else {
            hideWelcomeProgressBar()
        }
    }

    /**
     * Same handling as the negative button, so back behaves like exit.
     */
    override fun onCancel(dialog: SimpleDialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG)
        clearTracker()
        if (playerConfiguration.isCloseActivityWhenNegative) {
            finishActivityIfExist()
        } else {
            hideWelcomeProgressBar()
        }
    }

    private fun finishActivityIfExist() {
        activity?.finish()
    }

    override fun onPositive(dialog: SimpleDialogFragment) {
        dismissDialogIfExist(TAG_MESSAGE_DIALOG)
        retry()
    }

    /**
     * Stops the player but keeps the reference.
     */
    private fun releasePlayer() {
        valvoroTVPlayer?.stop()
    }


    /**
     * Cancels both provider requests so their callbacks no longer arrive after the view is gone.
     */
    private fun cancelActiveCalls() {
        cancelActiveLiveStreamInfoProviderCall()
        cancelActiveOrbitInfoProviderCall()
    }

    private fun cancelActiveLiveStreamInfoProviderCall() {
        currentLiveStreamInfoProvider?.cancelActiveCall()
        currentLiveStreamInfoProvider = null
    }

    private fun cancelActiveOrbitInfoProviderCall() {

        currentOrbitInfoProvider?.cancelActiveCall()
        currentOrbitInfoProvider = null

    }

    private fun clearTracker() {
        valvoroTrackerCallbacks?.releaseTracker()
        valvoroTrackerCallbacks = null
    }

    /**
     * Releases the provider but keeps the reference, which the next stream data replaces.
     */
    private fun releaseEpgProvider() {
        epgProvider?.releaseEpgProvider()
    }

    /**
     * EPG API errors go to whichever secondary listener the field holds at the moment of the
     * error.
     */
    private fun initEpgProvider(epgUrl: String?) {

        epgUrl?.let {

            epgProvider =
                EpgProvider(
                    it,
                    object : EpgApiListener {
                        override fun onEpgApiParseResponseError(apiUrl: String, cause: Throwable?) {
                            secondaryApiErrorListener.onParseResponseError(
                                apiUrl,
                                cause
                            )
                        }

                        override fun onEpgApiRequestHttpErrorCode(
                            statusCode: Int,
                            apiUrl: String,
                            cause: Throwable?
                        ) {
                            secondaryApiErrorListener.onRequestHttpErrorCode(
                                statusCode,
                                apiUrl,
                                cause
                            )
                        }
                    })

        }
    }

    /**
     * Both methods read the tracker field on every call, so errors go to the current tracker and
     * are dropped while it is null.
     */
    private fun initSecondaryApiErrorListener() {
        secondaryApiErrorListener = object : SecondaryApiErrorListener {
            override fun onRequestHttpErrorCode(statusCode: Int, apiUrl: String, cause: Throwable?) {
                valvoroTrackerCallbacks?.onApiRequestHttpErrorCode(statusCode, apiUrl, cause)
            }

            override fun onParseResponseError(apiUrl: String, cause: Throwable?) {
                valvoroTrackerCallbacks?.onApiParseResponseError(apiUrl, cause)
            }
        }
    }

    fun configurePaddings(bottom: Int, right: Int) {

    }

    // Restarts Chromecast discovery whenever the Wi-Fi state changes
    private val wifiStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Cancelling first means a burst of broadcasts leaves one discovery loop, and a loop
            // waiting in its retry delay is cancelled with it.
            cafScannerJob?.cancel()
            cafScannerJob = launch(Dispatchers.Main) {
                wifiStateChangedAction()
            }
        }
    }

    private suspend fun wifiStateChangedAction() {
        startCastDiscoveryFromWifi(this)
    }

    /**
     * Starts Chromecast discovery on the Wi-Fi network; retries after a delay
     * while Wi-Fi is enabled but not yet connected.
     */
    internal suspend fun startCastDiscovery(cafSender: CafSender?) {
        // Without a cast sender no discovery takes place.
        if (cafSender == null) {
            return
        }
        // Any previous lock is released before a new one may be taken.
        multicastLock?.takeIf { it.isHeld }?.release()

        val wifi = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val connManager =
            context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo = connManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        when {

            // With Wi-Fi off or unavailable, an active cast returns to local playback with
            // autoplay and the service stops; the stream stop and unavailability are reported in
            // every case.
            wifi == null || !wifi.isWifiEnabled -> {

                if (chromeCastService?.isStreaming() == true) {
                    showViewsAfterChromecast()
                    restartPlayer(true)
                    chromeCastService?.stop()
                }

                chromeCastStreamListener.onStreamStop()
                chromeCastIsAvailableListener.onChromeCastIsAvailableListener(false)
            }

            networkInfo?.isConnected == true -> {

                // A null address ends this attempt without a retry.
                val deviceIpAddress = getDeviceIpAddress(wifi) ?: return

                // The reference-counted lock is held until the next attempt or onPause releases
                // it.
                multicastLock = wifi.createMulticastLock(ValvoroTVPlayerFragment::class.java.name)
                    ?.apply { setReferenceCounted(true); acquire() }

                // The previous service is stopped before its replacement, so only one service
                // discovers devices.
                chromeCastService?.stop()
                chromeCastService = ChromeCastService(cafSender).also { service ->

                    service.startDiscovery(deviceIpAddress)
                    // Each device list change recomputes availability from the player state and
                    // the device list.
                    service.onDeviceListChanged {
                        val value = isStateCorrectForChromeCast() &&
                                chromeCastService?.isAvailableDevices ?: false
                        chromeCastIsAvailableListener.onChromeCastIsAvailableListener(value)
                    }
                }
            }

            else -> {
                // Wi-Fi is enabled but not connected: wait, then retry in the same coroutine, so
                // cancelling cafScannerJob also ends this loop.
                delay(CAF_RESTART_TIMEOUT)
                startCastDiscovery(cafSender)
            }
        }
    }

    /**
     * Returns the address built from the Wi-Fi connection info, or the fallback if conversion
     * throws UnknownHostException.
     */
    private fun getDeviceIpAddress(wifi: WifiManager): InetAddress? {
        // Falls back to this address if the Wi-Fi address cannot be converted
        var result: InetAddress? = InetAddress.getByName("10.0.0.2")
        try {
            val ipAddress = wifi.connectionInfo.ipAddress

            // The Wi-Fi address is stored with the lowest byte first
            result = InetAddress.getByAddress(
                byteArrayOf(
                    (ipAddress and 0xff).toByte(),
                    ((ipAddress shr 8) and 0xff).toByte(),
                    ((ipAddress shr 16) and 0xff).toByte(),
                    ((ipAddress shr 24) and 0xff).toByte()
                )
            )
        } catch (ex: UnknownHostException) {
            ex.printStackTrace()
        }

        return result
    }
}
