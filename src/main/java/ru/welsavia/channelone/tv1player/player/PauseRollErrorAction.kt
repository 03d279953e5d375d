/*
 * When invoked, reports a pause-roll failure to the fragment's listener under the ADVERT error
 * code.
 */
package ru.welsavia.channelone.tv1player.player

class PauseRollErrorAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
            "PauseRollError",
            VideoPlayer.ErrorCode.ADVERT
        )
    }
}
