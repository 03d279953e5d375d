/*
 * When invoked, reports a mid-roll failure to the fragment's listener under the ADVERT error code
 * rather than MAIN_VIDEO.
 */
package ru.welsavia.channelone.tv1player.player

class MidRollErrorAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
            "MidRollError",
            VideoPlayer.ErrorCode.ADVERT
        )
    }
}
