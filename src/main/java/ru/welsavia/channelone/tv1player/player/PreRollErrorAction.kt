/*
 * When invoked, reports a pre-roll failure to the fragment's listener under the ADVERT error code.
 */
package ru.welsavia.channelone.tv1player.player

class PreRollErrorAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onErrorValvoroTVPlayer(
            "PreRollError",
            VideoPlayer.ErrorCode.ADVERT
        )
    }
}
