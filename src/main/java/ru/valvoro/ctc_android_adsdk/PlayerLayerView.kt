/*
 * Plays one progressive stream from a URL in an inflated PlayerView and reports progress to a
 * PlayerLayerViewDelegate. First access to the player builds it and starts a 100 ms main-thread
 * loop that reports position and duration in seconds, runs the TrackAction handlers and recomputes
 * the state. Seeks requested before the player is ready wait until it is, and releasePlayer stops
 * the loop before freeing the player.
 */
package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlin.math.roundToLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.valvoro.ctc_android_adsdk.view.TrackAction

class PlayerLayerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    )
    : FrameLayout(context, attrs, defStyleAttr), Player.EventListener
{

    // Built on first use, so playUrl, seek or duration may also start the progress loop in
    // preparePlayer.
    private val player by lazy {
        preparePlayer()
    }

    // Milliseconds as the player reports them, unlike the seconds passed to the delegate.
    val duration : Double
        get() = player.contentDuration.toDouble()

    private var nextMedia: MediaSource? = null
    set(value) {
        field = value
        onPlayerItemChange()
    }

    // Pending seek target in milliseconds, applied and reset on the next STATE_READY; 0.0 means
    // none is pending.
    var shouldSeekTo : Double = 0.0

    var listener : PlayerLayerViewDelegate? = null

    private var state : PlayerState = PlayerState.NotSetURL
    set(value) {
        // Notifying only on change keeps the 100 ms loop, which reassigns the state every tick,
        // from repeating callbacks.
        if(field != value) {
            field = value
            listener?.playerStateDidChanged(this, value)
        }
    }

    var isPlaying : Boolean = false
    set(value) {
        if (field != value) {
            field = value
            listener?.playerIsPlaying(this, value)
        }
    }

    var playDidEnd : Boolean = false
    // Each tick keeps only handlers whose process returns true, so one returning false is not
    // called again.
    var pointsHandlers : ArrayList<TrackAction> = arrayListOf()

    var timerJob : Job? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_player_layer_v, this, true)

        this.isFocusable = false
        state = PlayerState.NotSetURL
        pointsHandlers =  arrayListOf()
    }

    fun moviePlayDidEnd() {
        // The loop calls this every tick while the player stays ended; only the first call reports
        // the final time.
        if (state != PlayerState.PlayedToTheEnd) {
            listener?.playerPlayTimeDidChange(
                this,
                player.contentPosition / 1000.0,
                player.contentDuration / 1000.0
            )
            // Handlers get whole seconds here: 15500 ms divides to 15, giving 15.0.
            pointsHandlers.filter { it.process((player.contentDuration / 1000).toDouble()) }
        }
        state = PlayerState.PlayedToTheEnd
        isPlaying = false
        playDidEnd = true
    }

    fun onPlayerItemChange() {
    }

    /** The ad is ready once the player first has what it needs to play it. */
    override fun onPlaybackStateChanged(playbackState: Int) {
        // ReadyToPlay lasts only until the next loop tick, when updateStatus replaces it.
        if (playbackState == Player.STATE_READY) {
            state = PlayerState.ReadyToPlay
            if (shouldSeekTo != 0.0) {
                player.seekTo(shouldSeekTo.roundToLong())
                shouldSeekTo = 0.0
            }
        }
    }

    fun pause() {
        player.pause()
        isPlaying = false
    }

    fun play() {
        player.play()
        isPlaying = true
    }

    fun playUrl(url: String) {
        val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

        val dataSourceFactory = DefaultDataSourceFactory(
            context, Util.getUserAgent(context, context.getString(R.string.app_name)),
            bandwidthMeter
        )

        nextMedia = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url))

        val nextMedia = this.nextMedia
        if(nextMedia == null) {
            listener?.playerStateDidChanged(this, PlayerState.Error)
        } else {
            player.setMediaSource(nextMedia)
            player.prepare()

            // isPlaying is left unchanged here; only play, pause and moviePlayDidEnd set it.
            player.play()
        }
    }

    fun preparePlayer() : SimpleExoPlayer {
        val player = SimpleExoPlayer.Builder(context).build()
        player.addListener(this)
        findViewById<PlayerView>(R.id.playerViewV).player = player
        findViewById<PlayerView>(R.id.playerViewV).resizeMode = (AspectRatioFrameLayout.RESIZE_MODE_FIT)

        // Runs on the main thread until releasePlayer cancels timerJob, whether or not a URL has
        // been set.
        timerJob = CoroutineScope(Dispatchers.Main).launch {

            while (true) {

                listener?.playerPlayTimeDidChange(
                    this@PlayerLayerView,
                    player.contentPosition / 1000.0,
                    player.contentDuration / 1000.0
                )

                pointsHandlers = pointsHandlers.filter { it.process(player.contentPosition / 1000.0) }
                        as ArrayList<TrackAction>

                updateStatus()

                delay(100L)
            }
        }

        return player
    }

    fun releasePlayer() {
        // Cancelling first stops the loop from reading a released player on a later tick.
        timerJob?.cancel()

        player.removeListener(this)
        listener = null
        player.release()

    }

    // Position is in milliseconds; onComplete runs only for an immediate seek, not for one
    // deferred through shouldSeekTo.
    fun seek(position: Double, onComplete: () -> Unit = {}) {
        if (player.playbackState == Player.STATE_READY) {
            player.seekTo(position.roundToLong())
            onComplete()
        } else {
            shouldSeekTo = position
        }
    }

    fun updateStatus() {
        if (player.playbackState != Player.STATE_ENDED) {
            // E.g. READY at 100% buffered gives BufferFinished; READY at 60% gives Buffering, or
            // Error if the player holds an error.
            state = if ((player.playbackState == Player.STATE_READY) && (player.bufferedPercentage == 100))
                PlayerState.BufferFinished
            else
                if(player.playerError == null) PlayerState.Buffering else PlayerState.Error
        }

        if(player.playbackState == Player.STATE_ENDED) {
            moviePlayDidEnd()
        }
    }
}
