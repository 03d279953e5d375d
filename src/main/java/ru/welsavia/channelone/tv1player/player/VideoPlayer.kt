/*
 * Wraps an ExoPlayer SimpleExoPlayer to play one video source at a time, with its own State
 * machine, quality and subtitle switching, and a set of listener objects that hear about playback
 * events. prepareVideo creates the player, track selector and load control once, or again when
 * isRestart is set, then builds a DASH, HLS or progressive source (DRM only for DASH) and starts
 * preparation. An attached Player.Listener turns ExoPlayer's playback states and errors into State
 * changes and listener calls. Call setDisplay before prepareVideo, call prepareVideo before any
 * track query, and call start to actually play.
 */
package ru.welsavia.channelone.tv1player.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.ValvoroSDK
import ru.welsavia.channelone.tv1player.entities.DrmInfo
import ru.welsavia.channelone.tv1player.entities.ErrorPlayer
import ru.welsavia.channelone.tv1player.entities.Quality
import ru.welsavia.channelone.tv1player.entities.Subtitle
import ru.welsavia.channelone.tv1player.entities.TrackIndex
import ru.welsavia.channelone.tv1player.mappers.toQuality
import ru.welsavia.channelone.tv1player.player.model.LoadControlsProperties
import ru.welsavia.channelone.tv1player.player.model.SourceInfo
import ru.welsavia.channelone.tv1player.player.model.VolumeState
import ru.welsavia.channelone.tv1player.util.EventLogger
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.PlaybackPosition
import ru.welsavia.channelone.tv1player.util.StringUtils
import ru.welsavia.channelone.tv1player.util.TimeUtils

class VideoPlayer(private val mExternalUserAgent: String) : VideoPlayerCallbacks {

    /**
     * Set only by enableSubtitles, disableSubtitles and disableSubtitlesOnInit; setUpSubtitles
     * uses it to restore the choice after a new source is prepared.
     */
    var selectedSubtitle: Subtitle? = null
        private set
    /**
     * Replaced on every prepareVideo call, and used by the data source factories, so any build
     * function called before the first prepareVideo throws UninitializedPropertyAccessException.
     */
    private lateinit var BANDWIDTH_METER: DefaultBandwidthMeter
    /**
     * Kept so that startAfterBehindLiveException can prepare the same source again.
     */
    private lateinit var currentMediaSource: MediaSource
    /**
     * True from the moment a source is handed to the player until its first STATE_READY; while it
     * is set, buffering is not reported and the next READY counts as "prepared".
     */
    private var isPreparing = false
    var isBuffering = false
        private set
    /**
     * Error raised while in ADVERT, held until the next start() reports it through processError.
     */
    private var errorWhenAdvert: ExoPlaybackException? = null

    val currentState: State
        get() = mCurrentState

    val quality: Quality?
        get() = selectedQuality
    /**
     * Writing this directly does not change the playing track; setQuality both stores the value
     * and applies it.
     */
    var selectedQuality: Quality? = null

    val isBufferingActive: Boolean
        get() = isBuffering

    /**
     * Every listener starts as its Empty object, and each setter swaps null for Empty, so the code
     * calls them without null checks.
     */
    private var mVideoPlayerListener: PlayerCallbacks = PlayerCallbacks.Empty
    var mOnMetadataChangeListener: OnMetadataChangeListener = OnMetadataChangeListener.Empty
    var mOnStateChangedListener: OnStateChangedListener = OnStateChangedListener.Empty
    var mOnVolumeChangedListener: OnVolumeChangedListener = OnVolumeChangedListener.Empty
    private var mOnBufferingChangedListener: OnBufferingChangedListener = OnBufferingChangedListener.Empty
    var mOnFetchAvailableQualitiesListener: OnFetchAvailableQualitiesListener = OnFetchAvailableQualitiesListener.Empty
    private var mOnSubtitlesAvailableListener: OnSubtitlesAvailableListener = OnSubtitlesAvailableListener.Empty
    var internalOnSubtitlesChangedListener: OnSubtitlesChangeListener = OnSubtitlesChangeListener.Empty
        private set
    var mOnSubtitlesChangeListener: OnSubtitlesChangeListener = OnSubtitlesChangeListener.Empty
    var mOnDurationChangeListener: OnDurationChangeListener = OnDurationChangeListener.Empty
    var mOnErrorListener: OnErrorListener = OnErrorListener.Empty
    var mOnQualityChangeListener: OnQualityChangeListener = OnQualityChangeListener.Empty
    var mOnSeekingListener: OnSeekingListener = OnSeekingListener.Empty
    var mOnNextListener: OnSkipNextListener = OnSkipNextListener.Empty
    var mOnPreviousListener: OnSkipPreviousListener = OnSkipPreviousListener.Empty
    var mVideoResolutionChangedListener: OnVideoResolutionChangedListener = OnVideoResolutionChangedListener.Empty
    var mOnTimeUpdateListener: OnTimeUpdateListener = OnTimeUpdateListener.Empty

    /**
     * Changed only through setState, which drops repeated values.
     */
    private var mCurrentState = State.NULL

    /**
     * Created in prepareVideo; availableQualities, availableSubtitles and the subtitle and quality
     * functions throw if read before the first prepareVideo.
     */
    private lateinit var trackSelector: DefaultTrackSelector
    var lastError: ErrorPlayer? = null
    private lateinit var eventLogger: EventLogger
    private var mExoPlayer: SimpleExoPlayer? = null
    private var mSimpleExoPlayerView: PlayerView? = null
    /**
     * The subtitles not yet visited by selectNextSubtitle; polling it walks forward through the
     * list.
     */
    private val subtitlesQueue: Queue<Subtitle> = LinkedList<Subtitle>()

    private fun buildDataSourceFactory(userAgent: String, bandwidthMeter: DefaultBandwidthMeter?): DataSource.Factory {
        // Needs the SDK instance to be set; the !! throws otherwise.
        val context = ValvoroSDK.instance!!
        val httpDataSourceFactory = buildHttpDataSourceFactory(userAgent, bandwidthMeter)
        return DefaultDataSourceFactory(context, bandwidthMeter, httpDataSourceFactory)
    }

    private fun buildHttpDataSourceFactory(userAgent: String?, bandwidthMeter: DefaultBandwidthMeter?): HttpDataSource.Factory {
        // The arguments are connect and read timeouts of 8000 ms each, plus permission to follow
        // redirects between http and https.
        return DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, 8000, 8000, true)
    }

    /**
     * Used for DRM license requests; unlike the overload above it keeps the library's default
     * timeouts.
     */
    private fun buildHttpDataSourceFactory(userAgent: String?, useBandwidthMeter: Boolean): HttpDataSource.Factory {
        val bandwidthMeter = if (useBandwidthMeter) BANDWIDTH_METER else null
        return DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)
    }

    private fun buildMediaSource(userAgent: String, uri: Uri, extension: String?, drmSessionManager: DrmSessionManager?): MediaSource {
        // An explicit extension wins over the URI. For example, extension "m3u8" is checked as
        // ".m3u8" and gives TYPE_HLS even when the URL has no suffix; an empty or null extension
        // falls back to the URI's own path.
        val type = if (TextUtils.isEmpty(extension)) Util.inferContentType(uri)
        else Util.inferContentType(".$extension")
        val mediaDataSourceFactory = buildDataSourceFactory(userAgent, BANDWIDTH_METER)
        val mediaItem = MediaItem.fromUri(uri)
        when (type) {
            C.TYPE_DASH -> {
                val dashData = DefaultDashChunkSource.Factory(mediaDataSourceFactory)
                val data = DashMediaSource.Factory(dashData, mediaDataSourceFactory)
                // Only the DASH branch attaches the DRM session manager; the HLS and progressive
                // branches build their source without it.
                if (drmSessionManager != null) data.setDrmSessionManager(drmSessionManager)
                return data.createMediaSource(mediaItem)
            }
            C.TYPE_HLS -> return HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
            C.TYPE_OTHER -> return ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    @Throws(UnsupportedDrmException::class)
    private fun buildDrmSessionManagerV18(uuid: UUID?, licenseUrl: String?, keyRequestPropertiesArray: Array<String>?, userAgent: String?): DrmSessionManager {
        // The license requests go through the shared bandwidth meter, so BANDWIDTH_METER must
        // already be set.
        val httpDataSourceFactory = buildHttpDataSourceFactory(userAgent, true)
        val drmCallback = HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory)
        // The array is read as header name and value pairs. With five entries, pairs 0-1 and 2-3
        // are set and the fifth is ignored, because the loop stops once i + 1 would run past the
        // end.
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1])
                i += 2
            }
        }
        // The scheme UUID must be non-null; the platform MediaDrm may throw
        // UnsupportedDrmException, which getDrmSessionManager catches.
        val provider = ExoMediaDrm.AppManagedProvider(FrameworkMediaDrm.newInstance(uuid!!))
        return DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(uuid, provider)
                .build(drmCallback)
    }

    /**
     * The isTimerStarted flag stops a second coroutine from starting. Each tick pushes time info
     * to the main thread and calls onTimeUpdate on the GlobalScope default dispatcher, not on the
     * main thread, then waits about one second.
     */
    fun startTimer() {
        if (!isTimerStarted) {
            isTimerStarted = true
            mTimer = GlobalScope.launch {
                while (isActive) {
                    sendTimeInfoToVideoPanel()
                    mOnTimeUpdateListener.onTimeUpdate(TimeUtils.uTCdatetimeAsDate)
                    delay(1000)
                }
            }
        }
    }

    /**
     * Cancelling the Job ends the loop at its next delay, because delay and isActive both respect
     * cancellation.
     */
    fun stopTimer() {
        if (isTimerStarted) {
            isTimerStarted = false
            if (mTimer != null) mTimer!!.cancel()
        }
    }

    private var mTimer: Job? = null
    private var isTimerStarted = false

    /**
     * Built again on every read from the first renderer of video type. It is empty before the
     * track selector has mapped tracks, which is before the first prepare finishes.
     */
    val availableQualities: List<Quality>
        get() {
            val availableQualities: MutableList<Quality> = ArrayList()
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo
            if (mappedTrackInfo != null) {
                val trackGroups: TrackGroupArray = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO)
                for (i in 0 until trackGroups.length) {
                    val group = trackGroups[i]
                    for (j in 0 until group.length) {
                        val trackFormat: Format = group.getFormat(j)
                        availableQualities.add(trackFormat.toQuality())
                        Loggi.d(TAG, "Quality [$j]" + Format.toLogString(trackFormat))
                    }
                }
            }
            return availableQualities
        }

    /**
     * Text tracks whose Subtitle fails isValid are logged and left out, so this list can be
     * shorter than the number of text tracks.
     */
    val availableSubtitles: List<Subtitle>
        get() {
            val mappedTrackInfo = trackSelector.currentMappedTrackInfo
            val availableCaptions: MutableList<Subtitle> = ArrayList()
            if (mappedTrackInfo != null) {
                val rendererTrackGroups = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_TEXT)
                for (i in 0 until rendererTrackGroups.length) {
                    val group = rendererTrackGroups[i]
                    for (j in 0 until group.length) {
                        val trackFormat: Format = group.getFormat(j)
                        val subtitle = Subtitle(Format.toLogString(trackFormat), trackFormat.language)
                        if (subtitle.isValid) {
                            availableCaptions.add(subtitle)
                        } else {
                            Loggi.w(TAG, "Caption $subtitle is not valid")
                        }
                    }
                }
            }
            return availableCaptions
        }
    /**
     * Makes setUpSubtitles turn text renderers off only on the first prepare of this VideoPlayer.
     */
    private var isFirstInit = true

    /**
     * Acts on the first text renderer that has tracks. It enables that renderer, asks for
     * subtitle.label as the preferred text language and removes any manual override, so the track
     * selector picks the match. It returns false for a null or invalid subtitle, before tracks are
     * mapped, or when there is no text renderer.
     */
    fun enableSubtitles(subtitle: Subtitle?): Boolean {
        if (subtitle == null || !subtitle.isValid) return false
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return false

        var rendererIndex = 0
        while (rendererIndex < mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (trackGroups.length != 0 && mExoPlayer != null) {
                val trackType = mExoPlayer!!.getRendererType(rendererIndex)
                if (trackType == C.TRACK_TYPE_TEXT) {
                    val builder = trackSelector.buildUponParameters()
                    trackSelector.setParameters(builder
                            .setRendererDisabled(rendererIndex, false)
                            .setPreferredTextLanguage(subtitle.label)
                            .clearSelectionOverrides(rendererIndex)
                            .build())
                    // Listeners are told before selectedSubtitle changes, so a listener that reads
                    // it still sees the previous value.
                    mOnSubtitlesChangeListener.onSubtitlesChange(true)
                    internalOnSubtitlesChangedListener.onSubtitlesChange(true)
                    mVideoPlayerListener.onSubtitlesChanged(subtitle)
                    selectedSubtitle = subtitle
                    return true
                }
            }
            rendererIndex++
        }
        return false
    }

    /**
     * Mirrors enableSubtitles. It disables the first text renderer with tracks, notifies listeners
     * with false or null, and clears selectedSubtitle.
     */
    fun disableSubtitles(): Boolean {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return false

        var rendererIndex = 0
        while (rendererIndex < mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (!trackGroups.isEmpty && mExoPlayer != null) {
                val trackType = mExoPlayer!!.getRendererType(rendererIndex)
                if (trackType == C.TRACK_TYPE_TEXT) {
                    val builder = trackSelector.buildUponParameters()
                    trackSelector.setParameters(builder
                            .setRendererDisabled(rendererIndex, true)
                            .clearSelectionOverrides(rendererIndex)
                            .build())
                    mOnSubtitlesChangeListener.onSubtitlesChange(false)
                    internalOnSubtitlesChangedListener.onSubtitlesChange(false)
                    mVideoPlayerListener.onSubtitlesChanged(null)
                    selectedSubtitle = null
                    return true
                }
            }
            rendererIndex++
        }
        return false
    }

    /**
     * Unlike disableSubtitles, this turns off every text renderer and notifies no listeners, so
     * subtitles start hidden without reporting a change.
     */
    private fun disableSubtitlesOnInit() {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            if (!trackGroups.isEmpty && mExoPlayer != null) {
                val trackType = mExoPlayer!!.getRendererType(rendererIndex)
                if (trackType == C.TRACK_TYPE_TEXT) {
                    val builder = trackSelector.buildUponParameters()
                    trackSelector.setParameters(builder
                            .setRendererDisabled(rendererIndex, true)
                            .clearSelectionOverrides(rendererIndex)
                            .build())
                    selectedSubtitle = null
                }
            }
        }
        // Cleared even when no tracks were mapped, in which case nothing was disabled and no later
        // prepare retries.
        isFirstInit = false
    }

    /**
     * Runs after each prepare finishes. On the first prepare it first turns subtitles off, which
     * also clears selectedSubtitle, so an earlier choice is only restored on later prepares.
     */
    private fun setUpSubtitles(subtitles: List<Subtitle>) {
        if (isFirstInit) disableSubtitlesOnInit()
        // The queue is refilled before any restore, so selectNextSubtitle starts again from the
        // new source's list.
        subtitlesQueue.clear()
        subtitlesQueue.addAll(subtitles)
        val currentSubtitle = selectedSubtitle
        if (currentSubtitle != null && subtitles.isNotEmpty()) {
            //We need to activate selected subtitle when video is prepared
            while (subtitlesQueue.isNotEmpty()) {
                if (currentSubtitle == subtitlesQueue.poll()) {
                    enableSubtitles(currentSubtitle)
                    break
                }
            }
        }
    }

    /**
     * The volume is exactly 1 or 0, which volumeState relies on. Listeners are notified even when
     * there is no player.
     */
    fun setVolumeEnabled(enable: Boolean) {
        try {
            if (mExoPlayer != null) mExoPlayer!!.setVolume(if (enable) 1f else 0f)
            mVideoPlayerListener.onMute(enable)
            mOnVolumeChangedListener.onVolumeChanged(enable)
        } catch (e: Exception) {
            Loggi.e(TAG, e.message)
        }
    }

    /**
     * Only a volume of exactly 1f reads as ENABLED; any other level, or a missing player, reads as
     * MUTED.
     */
    val volumeState: VolumeState
        get() {
            val volumeState: VolumeState? = mExoPlayer?.run {
                if (volume == 1f) VolumeState.ENABLED else VolumeState.MUTED
            }
            return volumeState ?: VolumeState.MUTED
        }

    /**
     * Only takes effect on the next prepareVideo that creates a player, since that is where the
     * view is bound.
     */
    fun setDisplay(simpleExoPlayerView: PlayerView?) {
        mSimpleExoPlayerView = simpleExoPlayerView
    }

    /**
     * Leaves the player and its listeners in place, unlike release.
     */
    fun stop() {
        try {
            stopTimer()
            if (mExoPlayer != null) mExoPlayer!!.stop()
            setState(State.STOPPED)
        } catch (e: Exception) {
            Loggi.e(TAG, e.message)
        }
    }

    /**
     * ADVERT and RESTRICTION are kept, so pausing during them does not move the state to PAUSED.
     */
    fun pause() {
        try {
            stopTimer()
            if (mExoPlayer != null) {
                mExoPlayer!!.setPlayWhenReady(false)
                mExoPlayer!!.playbackState
            }
            if (currentState != State.ADVERT && currentState != State.RESTRICTION) setState(State.PAUSED)
            mVideoPlayerListener.onPause()
        } catch (e: Exception) {
            Loggi.e(TAG, e.message)
        }
    }

    /**
     * A held advert error is reported in place of starting, and it is used only once.
     */
    fun start() {
        try {
            if (errorWhenAdvert != null) {
                processError(errorWhenAdvert)
                errorWhenAdvert = null
                return
            }
            if (mExoPlayer != null) {
                mExoPlayer!!.setPlayWhenReady(true)
                mExoPlayer!!.playbackState
            }
            // Read before setState changes the state, so onResume is sent only when the previous
            // state was PAUSED.
            val isResume = currentState == State.PAUSED
            if (currentState != State.ADVERT && currentState != State.RESTRICTION) setState(State.STARTED)
            startTimer()
            if (isResume) mVideoPlayerListener.onResume() else mVideoPlayerListener.onStarted()
        } catch (e: Exception) {
            Loggi.e(TAG, e.message)
        }
    }

    /**
     * The state change to NULL is sent before the listeners are reset, so the state listener still
     * hears it. After this, every callback goes to an Empty object until new listeners are set.
     */
    fun release() {
        stopTimer()
        mExoPlayer?.stop()
        mExoPlayer?.release()
        setState(State.NULL)
        mExoPlayer = null

        mVideoPlayerListener = PlayerCallbacks.Empty
        mOnMetadataChangeListener = OnMetadataChangeListener.Empty
        mOnStateChangedListener = OnStateChangedListener.Empty
        mOnVolumeChangedListener = OnVolumeChangedListener.Empty
        mOnBufferingChangedListener = OnBufferingChangedListener.Empty
        mOnFetchAvailableQualitiesListener = OnFetchAvailableQualitiesListener.Empty
        mOnSubtitlesAvailableListener = OnSubtitlesAvailableListener.Empty
        mOnSubtitlesChangeListener = OnSubtitlesChangeListener.Empty
        internalOnSubtitlesChangedListener = OnSubtitlesChangeListener.Empty
        mOnDurationChangeListener = OnDurationChangeListener.Empty
        mOnErrorListener = OnErrorListener.Empty
        mOnQualityChangeListener = OnQualityChangeListener.Empty
        mOnSeekingListener = OnSeekingListener.Empty
        mOnNextListener = OnSkipNextListener.Empty
        mOnPreviousListener = OnSkipPreviousListener.Empty
        mVideoResolutionChangedListener = OnVideoResolutionChangedListener.Empty
        mOnTimeUpdateListener = OnTimeUpdateListener.Empty
    }

    fun setCallbacksListener(callbacks: PlayerCallbacks?) {
        mVideoPlayerListener = callbacks ?: PlayerCallbacks.Empty
    }

    /**
     * If a source is already PREPARED or STARTED, the new listener gets the current list at once
     * instead of waiting for the next prepare.
     */
    override fun setOnFetchAvailableQualitiesListener(listener: OnFetchAvailableQualitiesListener?) {
        mOnFetchAvailableQualitiesListener = listener ?: OnFetchAvailableQualitiesListener.Empty
        if (currentState == State.PREPARED || currentState == State.STARTED) mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(availableQualities)
    }

    override fun setOnMetadataChangeListener(listener: OnMetadataChangeListener?) {
        mOnMetadataChangeListener = listener ?: OnMetadataChangeListener.Empty
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        mOnStateChangedListener = listener ?: OnStateChangedListener.Empty
    }

    fun setOnBufferingChangedListener(listener: OnBufferingChangedListener?) {
        mOnBufferingChangedListener = listener ?: OnBufferingChangedListener.Empty
    }

    override fun setOnSubtitlesAvailableListener(listener: OnSubtitlesAvailableListener?) {
        mOnSubtitlesAvailableListener = listener ?: OnSubtitlesAvailableListener.Empty
    }

    fun setInternalOnSubtitlesChangedListener(listener: OnSubtitlesChangeListener?) {
        internalOnSubtitlesChangedListener = listener ?: OnSubtitlesChangeListener.Empty
    }

    override fun setOnSkipNextListener(listener: OnSkipNextListener?) {
        mOnNextListener = listener ?: OnSkipNextListener.Empty
    }

    override fun setOnSkipPreviousListener(listener: OnSkipPreviousListener?) {
        mOnPreviousListener = listener ?: OnSkipPreviousListener.Empty
    }

    override fun onVideoResolutionChangedListener(listener: OnVideoResolutionChangedListener?) {
        mVideoResolutionChangedListener = listener ?: OnVideoResolutionChangedListener.Empty
    }

    /**
     * Returns -1 when there is no player. While the length is unknown, ExoPlayer returns
     * C.TIME_UNSET.
     */
    fun getDuration(): Long {
        val player = mExoPlayer
        return player?.duration ?: -1
    }

    /**
     * Sends onSeeking(true) and then re-reports paused or started to the main listener, so the UI
     * returns to the right play or pause state after the jump.
     */
    fun seekTo(playbackPosition: PlaybackPosition) {
        try {
            if (mExoPlayer != null) mExoPlayer!!.seekTo(playbackPosition.windowIndex, playbackPosition.positionMs)
            mOnSeekingListener.onSeeking(true)
            if (currentState == State.PAUSED) mVideoPlayerListener.onPause() else mVideoPlayerListener.onStarted()
            sendTimeInfoToVideoPanel()
        } catch (e: Exception) {
            Loggi.e(TAG, e.message)
        }
    }

    /**
     * A new player is built only when none exists or isRestart is true. Otherwise the existing
     * player, track selector and listeners are reused and only the media source is swapped.
     */
    fun prepareVideo(context: Context, holdLastFrame: Boolean, isRestart: Boolean, sourceInfo: SourceInfo, drmInfo: DrmInfo?, loadControlsProperties: LoadControlsProperties) {
        BANDWIDTH_METER = DefaultBandwidthMeter.Builder(context).build()
        // An empty external user agent falls back to one built from the app name.
        val userAgent = if (mExternalUserAgent.isEmpty()) Util.getUserAgent(context, context.getString(R.string.app_name)) else mExternalUserAgent

        if (mExoPlayer == null || isRestart) {
            // Releases the old player before replacing it, so a restart does not leave two players
            // decoding.
            mExoPlayer?.release()
            val trackSelectionFactory = getAdaptiveTrackSelector()
            trackSelector = DefaultTrackSelector(context, trackSelectionFactory)
            eventLogger = EventLogger(trackSelector)
            val renderersFactory = DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
            val loadControl = initLoadControl(loadControlsProperties)
            mExoPlayer = SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setBandwidthMeter(BANDWIDTH_METER)
                    .build()
            // Resets the state for the fresh player; setState skips the call when the state is
            // already NULL.
            setState(State.NULL)
            mExoPlayer?.addListener(object : Player.Listener {

                // Buffering during preparation is hidden, and any non-buffering state ends a
                // reported buffering spell. For example, the sequence READY, BUFFERING, READY
                // gives onBufferingChanged(true) and then onBufferingChanged(false).
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (playbackState == Player.STATE_BUFFERING && !isPreparing) {
                        isBuffering = true
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering)
                    } else if (isBuffering) {
                        isBuffering = false
                        mOnBufferingChangedListener.onBufferingChanged(isBuffering)
                    }

                    // Only the first READY after a prepare counts. The order below is state,
                    // onPrepared, duration, qualities, subtitles list, and then restoring the
                    // chosen subtitle.
                    if (isPreparing && playbackState == Player.STATE_READY) {
                        isPreparing = false
                        if (currentState != State.ADVERT && currentState != State.RESTRICTION) setState(State.PREPARED)
                        mVideoPlayerListener.onPrepared()
                        mOnDurationChangeListener.onDurationChange(getDuration())
                        mOnFetchAvailableQualitiesListener.onFetchAvailableQualities(availableQualities)
                        val subtitles = availableSubtitles
                        mOnSubtitlesAvailableListener.onSubtitlesAvailable(subtitles)
                        mVideoPlayerListener.onSubtitlesReceived(subtitles.isNotEmpty())
                        setUpSubtitles(subtitles)
                    }
                    // Stops the clock and pushes one last time update, so the panel shows the
                    // final position.
                    if (playbackState == Player.STATE_ENDED) {
                        setState(State.PLAYBACK_COMPLETED)
                        stopTimer()
                        sendTimeInfoToVideoPanel()
                        mVideoPlayerListener.onPlaybackComplete()
                    }
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    mVideoResolutionChangedListener.onVideoResolutionChanged(videoSize.width, videoSize.height)
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    // During an advert the error waits for start(), which reports it.
                    if (currentState == State.ADVERT) errorWhenAdvert = error else processError(error)
                }
            })
            if (mExoPlayer != null) {
                mExoPlayer!!.addListener(eventLogger)
                // The player never plays by itself after prepare; start() has to be called.
                mExoPlayer!!.setPlayWhenReady(false)
            }
            // Binding happens only when the player is created, so a view set later stays unbound
            // until the next restart.
            if (mSimpleExoPlayerView != null) {
                mSimpleExoPlayerView!!.setPlayer(mExoPlayer)
                // Use a fixed subtitle text size instead of the embedded one
                if (mSimpleExoPlayerView!!.subtitleView != null) {
                    mSimpleExoPlayerView!!.subtitleView!!.setApplyEmbeddedFontSizes(false)
                    mSimpleExoPlayerView!!.subtitleView!!.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                }
            }
        }

        val contentUri = Uri.parse(sourceInfo.videoUrl)
        val fileExtension = StringUtils.convertVideoTypeToExtension(sourceInfo.videoType)
        // If DRM setup fails, getDrmSessionManager returns null and the source is built without
        // DRM.
        val drmSessionManager = if (drmInfo != null) getDrmSessionManager(drmInfo, userAgent) else null
        val mediaSource = buildMediaSource(userAgent, contentUri, fileExtension, drmSessionManager)
        mediaSource.addEventListener(Handler(Looper.getMainLooper()), eventLogger)
        currentMediaSource = mediaSource
        // Set before prepare, so the listener treats the next READY as the end of preparation.
        isPreparing = true
        if (currentState != State.ADVERT && mCurrentState != State.RESTRICTION) setState(State.PREPARING)
        mVideoPlayerListener.onPreparing()
        mExoPlayer?.let {
            it.setMediaSource(currentMediaSource)
            it.prepare()
        }
    }

    /**
     * There are three cases: no properties gives the library defaults, invalid properties give a
     * small fixed buffer, and valid ones are used as given with time thresholds taking priority
     * over size limits.
     */
    private fun initLoadControl(loadControlsProperties: LoadControlsProperties): DefaultLoadControl =
            when {
                loadControlsProperties.hasNoProperties() -> {
                    Loggi.w(TAG, "Create DEFAULT load control settings")
                    DefaultLoadControl()
                }
                !loadControlsProperties.isValid() -> {
                    Loggi.w(TAG, "Create MINIMUM buffering time load control settings")
                    // min buffer, max buffer, buffer for playback, buffer after rebuffer (ms)
                    DefaultLoadControl.Builder().setBufferDurationsMs(4000,
                            5000,
                            1500,
                            3000)
                            .build()
                }
                else -> {
                    Loggi.w(TAG, "Create CUSTOM buffering time load control settings: $loadControlsProperties")
                    DefaultLoadControl.Builder()
                            .setBufferDurationsMs(
                                    loadControlsProperties.minBufferMs,
                                    loadControlsProperties.maxBufferMs,
                                    loadControlsProperties.bufferForPlaybackMs,
                                    loadControlsProperties.bufferForPlaybackAfterRebufferMs)
                            .setPrioritizeTimeOverSizeThresholds(true)
                            .build()
                }
            }

    /**
     * A null quality means automatic selection. A quality not found in availableQualities also
     * falls back to automatic, reports null to the listener and returns false.
     */
    fun setQuality(quality: Quality?): Boolean {
        if (quality == null || availableQualities.contains(quality)) {
            selectedQuality = quality
            mOnQualityChangeListener.onQualityChange(quality)
            changeContentQuality()
        } else {
            selectedQuality = null
            mOnQualityChangeListener.onQualityChange(null)
            changeContentQuality()
            return false
        }
        return true
    }

    /**
     * Checks the selection against the current tracks again. If it is no longer offered,
     * setQuality(null) goes back to automatic, and that call stops there because a null selection
     * goes to setAutoQuality.
     */
    private fun changeContentQuality() {
        if (selectedQuality != null) {
            for (quality in availableQualities) {
                if (selectedQuality == quality) {
                    setManualQuality()
                    return
                }
            }
            setQuality(null)
        } else {
            setAutoQuality()
        }
    }

    /**
     * Removes the overrides on every renderer, so the adaptive selection is free to choose again.
     * Whether the text renderer is disabled is a separate setting and stays as it was.
     */
    private fun setAutoQuality() {
        val builder = trackSelector.buildUponParameters().clearSelectionOverrides()
        trackSelector.setParameters(builder)
    }

    /**
     * Forces one video track through a selection override. The track is chosen by bitrate band in
     * getTrackIndex, not by matching the Quality object.
     */
    private fun setManualQuality() {
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            val trackGroupArray = getTrackGroupArray(mappedTrackInfo, C.TRACK_TYPE_VIDEO)
            val track = getTrackIndex(trackGroupArray)
            if (track != null && track.isGroupFound && track.isTrackFound) {
                Loggi.e(TAG, "Switched to=${(track.bitrateKbs)}")
                val selectionOverride = DefaultTrackSelector.SelectionOverride(track.groupIndex, track.trackIndex)
                val builder = trackSelector.buildUponParameters().setSelectionOverride(track.groupIndex, trackGroupArray, selectionOverride)
                trackSelector.setParameters(builder)
            }
        }
    }

    /**
     * Returns the groups of the first renderer of the given type. With no player the renderer type
     * is null, nothing matches, and an empty array is returned.
     */
    private fun getTrackGroupArray(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, trackType: Int): TrackGroupArray {
        val empty = TrackGroupArray()
        if (mappedTrackInfo.rendererCount > 0) for (i in 0 until mappedTrackInfo.rendererCount) {
            val renderType = if (mExoPlayer != null) mExoPlayer!!.getRendererType(i) else null
            if (renderType == trackType) return mappedTrackInfo.getTrackGroups(i)
        }
        return empty
    }

    /**
     * Looks only at group 0, which exists on the shown call path because setQuality has already
     * matched a quality from the video groups.
     */
    private fun getTrackIndex(trackGroups: TrackGroupArray): TrackIndex? {
        val trackIndices: MutableList<TrackIndex> = ArrayList()
        val group = trackGroups[0]
        for (i in 0 until group.length) {
            val trackFormat = group.getFormat(i)
            trackIndices.add(TrackIndex(0, i, trackFormat.bitrate))
        }
        //Sorting bitrate from minimum to maximum
        trackIndices.sortWith { i1: TrackIndex, i2: TrackIndex -> i1.bitrateKbs - i2.bitrateKbs }
        if (selectedQuality != null) {
            // Selected bitrates up to 614400 take the first track of the sorted list and those
            // above 1228800 take the last. For example, a selection of 500000 gets the first track
            // and 1500000 gets the last; anything in between goes to getNormalQualityFromList.
            if (selectedQuality!!.bitrate <= 614400) return if (trackIndices.size > 0) trackIndices[0] else null
            if (selectedQuality!!.bitrate > 1228800) return if (trackIndices.size > 0) trackIndices[trackIndices.size - 1] else null
        }
        return getNormalQualityFromList(trackIndices)
    }

    /**
     * Returns the first track whose bitrate is above 614400 and at most 1228800. For example,
     * among 400000, 900000 and 2000000 it gives 900000; if no track is in that range, it falls
     * back to the first track.
     */
    private fun getNormalQualityFromList(tracks: List<TrackIndex>): TrackIndex? {
        for (track in tracks) {
            if (track.bitrate > 614400 && track.bitrate <= 1228800) return track
        }
        return if (tracks.isNotEmpty()) tracks[0] else null
    }

    /**
     * In order, the arguments are: the minimum buffered time (ms) before switching up, the maximum
     * buffered time (ms) at which switching down is still allowed, the minimum duration (ms) to
     * keep after discarding a buffer, the fraction of the bandwidth estimate to use, and the
     * buffered fraction of the live edge needed before switching up.
     */
    private fun getAdaptiveTrackSelector(): AdaptiveTrackSelection.Factory {
        return AdaptiveTrackSelection.Factory(
                10000,
                25000,
                25000,
                0.7f,
                0.75f,
                Clock.DEFAULT)
    }

    /**
     * Turns an unsupported DRM scheme into a logged null instead of an exception, and prepareVideo
     * then goes on without DRM.
     */
    private fun getDrmSessionManager(drmInfo: DrmInfo, userAgent: String): DrmSessionManager? {
        val drmLicenseUrl = drmInfo.drmLicenseUrl
        val keyRequestPropertiesArray = drmInfo.drmKeyRequestProperties
        try {
            return buildDrmSessionManagerV18(drmInfo.drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, userAgent)
        } catch (e: UnsupportedDrmException) {
            Loggi.e("UnsupportedDrmException: ", e)
        }
        return null
    }

    /**
     * Repeated states are ignored, so listeners hear each change only once.
     */
    fun setState(state: State) {
        if (mCurrentState == state) {
            return
        }
        mCurrentState = state
        mOnStateChangedListener.onStateChanged(state)
    }

    /**
     * Captures the player now and reads its duration and position later on the main thread, where
     * ExoPlayer expects to be accessed. The Long values are cut to Int for the panel.
     */
    fun sendTimeInfoToVideoPanel() {
        mExoPlayer?.let { player ->
            GlobalScope.launch(Dispatchers.Main) {
                mVideoPlayerListener.updateTimeInfo(player.duration.toInt(), player.currentPosition.toInt())
            }
        }
    }

    /**
     * Falling behind a live window is handled by preparing again, not reported. Any other error
     * stops the clock, sets ERROR and sends an ErrorPlayer whose code is the exception type and
     * whose text is the cause's message, or empty.
     */
    private fun processError(e: ExoPlaybackException?) {
        if (isBehindLiveWindow(e)) {
            startAfterBehindLiveException()
        } else {
            stopTimer()
            setState(State.ERROR)
            mVideoPlayerListener.onError(e)
            val errorCode = e?.type ?: ErrorCode.NETWORK.ordinal
            val error = ErrorPlayer(
                    errorCode,
                    e?.cause?.message ?: ""
            )
            lastError = error
            mOnErrorListener.onError(error)
        }
    }

    /**
     * Prepares the same source again and resets to its default position, so a live stream starts
     * again from the live window. The clock stays stopped until start() is called again.
     */
    private fun startAfterBehindLiveException() {
        stopTimer()
        isPreparing = true
        setState(State.PREPARING)
        mVideoPlayerListener.onPreparing()
        mExoPlayer?.seekTo(-1L)
        mExoPlayer?.setMediaSource(currentMediaSource, true)
        mExoPlayer?.prepare()
    }

    /**
     * Only source errors qualify. The whole cause chain is searched, so a
     * BehindLiveWindowException wrapped inside another exception still matches.
     */
    private fun isBehindLiveWindow(e: Exception?): Boolean {
        if (e !is ExoPlaybackException) {
            return false
        }
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        var cause: Throwable? = e.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    fun setPlayerRepeatable(repeatMode: Int) {
        mExoPlayer?.repeatMode = repeatMode
    }

    /**
     * Returns 0 when there is no player or the read throws.
     */
    fun getCurrentPosition(): Long {
        if (mExoPlayer != null) {
            try {
                return mExoPlayer!!.currentPosition
            } catch (e: Exception) {
                Loggi.e(TAG, e.message)
            }
        }
        return 0
    }

    val currentWindowIndex: Int
        get() {
            if (mExoPlayer != null) {
                try {
                    return mExoPlayer!!.currentWindowIndex
                } catch (e: Exception) {
                    Loggi.e(TAG, e.message)
                }
            }
            return 0
        }

    /**
     * Returns -1 when there is no player or no video format; formats without a known bitrate also
     * give -1.
     */
    fun getBitrate(): Int {
        return mExoPlayer?.videoFormat?.bitrate ?: -1
    }

    /**
     * Steps through subtitles and then off. With [A, B] queued: A, then B, then subtitles off with
     * the queue refilled, then A again.
     */
    fun selectNextSubtitle() {
        val subtitle = subtitlesQueue.poll()
        if (subtitle != null) {
            enableSubtitles(subtitle)
        } else {
            subtitlesQueue.addAll(availableSubtitles)
            disableSubtitles()
        }
    }

    /**
     * ADVERT and RESTRICTION stay in place during start, pause and prepare. Playback end, errors,
     * stop and release can still replace them.
     */
    enum class State {
        NULL, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR, ADVERT, RESTRICTION
    }

    /**
     * Only NETWORK is read here, as the fallback error code when there is no exception.
     */
    enum class ErrorCode {
        ADVERT, MAIN_VIDEO, NETWORK, LIVE_STREAM, REMOTE_CONFIG
    }

    /**
     * Has no methods, so the stored listener is never called here.
     */
    interface OnMetadataChangeListener {
        object Empty : OnMetadataChangeListener
    }

    fun interface OnStateChangedListener {
        fun onStateChanged(newState: State?)

        object Empty : OnStateChangedListener {
            override fun onStateChanged(newState: State?) {}
        }
    }

    fun interface OnVolumeChangedListener {
        fun onVolumeChanged(enabled: Boolean)

        object Empty : OnVolumeChangedListener {
            override fun onVolumeChanged(enabled: Boolean) {}
        }
    }

    fun interface OnBufferingChangedListener {
        fun onBufferingChanged(isBuffering: Boolean)

        object Empty : OnBufferingChangedListener {
            override fun onBufferingChanged(isBuffering: Boolean) {}
        }
    }

    fun interface OnTimeUpdateListener {
        fun onTimeUpdate(serverTime: Date?)

        object Empty : OnTimeUpdateListener {
            override fun onTimeUpdate(serverTime: Date?) {}
        }
    }

    fun interface OnDurationChangeListener {
        fun onDurationChange(duration: Long)

        object Empty : OnDurationChangeListener {
            override fun onDurationChange(duration: Long) {}
        }
    }

    fun interface OnSeekingListener {
        fun onSeeking(isPlaying: Boolean)

        object Empty : OnSeekingListener {
            override fun onSeeking(isPlaying: Boolean) {}
        }
    }

    fun interface OnErrorListener {
        fun onError(error: ErrorPlayer?)

        object Empty : OnErrorListener {
            override fun onError(error: ErrorPlayer?) {}
        }
    }

    fun interface OnQualityChangeListener {
        fun onQualityChange(quality: Quality?)

        object Empty : OnQualityChangeListener {
            override fun onQualityChange(quality: Quality?) {}
        }
    }

    fun interface OnFetchAvailableQualitiesListener {
        fun onFetchAvailableQualities(availableQualities: List<@JvmSuppressWildcards Quality>?)

        object Empty : OnFetchAvailableQualitiesListener {
            override fun onFetchAvailableQualities(availableQualities: List<Quality>?) {}
        }
    }

    fun interface OnSubtitlesChangeListener {
        fun onSubtitlesChange(isVisible: Boolean)

        object Empty : OnSubtitlesChangeListener {
            override fun onSubtitlesChange(isVisible: Boolean) {}
        }
    }

    fun interface OnSubtitlesAvailableListener {
        fun onSubtitlesAvailable(availableSubtitles: List<Subtitle>)

        object Empty : OnSubtitlesAvailableListener {
            override fun onSubtitlesAvailable(availableSubtitles: List<Subtitle>) {}
        }
    }

    /**
     * Like OnSkipPreviousListener, it has no methods; the setters store it but nothing here calls
     * it.
     */
    interface OnSkipNextListener {
        object Empty : OnSkipNextListener
    }

    interface OnSkipPreviousListener {
        object Empty : OnSkipPreviousListener
    }

    fun interface OnVideoResolutionChangedListener {
        fun onVideoResolutionChanged(width: Int, height: Int)

        object Empty : OnVideoResolutionChangedListener {
            override fun onVideoResolutionChanged(width: Int, height: Int) {}
        }
    }

    /**
     * TAG is the class's simple name and tags every log line written here.
     */
    companion object {
        private val TAG = VideoPlayer::class.java.simpleName
    }
}
