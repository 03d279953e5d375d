package ru.welsavia.channelone.tv1player.util

import com.google.android.exoplayer2.C
import java.io.Serializable

/**
 * Where playback stands: the window and the position in it, kept across a fragment's recreation.
 */
class PlaybackPosition(val windowIndex: Int, val positionMs: Long) : Serializable {

    /** True for the position of nothing played yet, from which playback starts at the default. */
    fun isEmpty(): Boolean = windowIndex == C.INDEX_UNSET

    companion object {
        @JvmStatic
        fun getEmptyPlaybackPosition() = PlaybackPosition(C.INDEX_UNSET, C.TIME_UNSET)
    }
}
