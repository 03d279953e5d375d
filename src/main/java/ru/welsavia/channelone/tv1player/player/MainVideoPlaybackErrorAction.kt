/*
 * When invoked, reports a main-video playback error to the fragment's player listener under the
 * MAIN_VIDEO error code.
 */
package ru.welsavia.channelone.tv1player.player

class MainVideoPlaybackErrorAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
            "Main Video Playback ErrorType",
            VideoPlayer.ErrorCode.MAIN_VIDEO
        )
    }
}
