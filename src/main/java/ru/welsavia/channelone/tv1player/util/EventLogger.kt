package ru.welsavia.channelone.tv1player.util

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import java.io.IOException

/**
 * Logs what the player does: the format switches, with the track selector's current mapping, the
 * failed loads and the player's errors.
 */
class EventLogger(private val trackSelector: MappingTrackSelector) : MediaSourceEventListener, Player.Listener {

    override fun onDownstreamFormatChanged(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, mediaLoadData: MediaLoadData) {
        Loggi.d(TAG, "Format ${mediaLoadData.trackFormat}, renderers ${trackSelector.currentMappedTrackInfo?.rendererCount ?: 0}")
    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        Loggi.e("Load error ${loadEventInfo.uri}", error)
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Loggi.e("Player error", error)
    }

    companion object {
        private const val TAG = "EventLogger"
    }
}
