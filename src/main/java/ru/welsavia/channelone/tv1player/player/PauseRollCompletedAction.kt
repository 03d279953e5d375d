/*
 * When invoked, passes false to the fragment listener's advert callback to signal that the
 * pause-roll has finished.
 */
package ru.welsavia.channelone.tv1player.player

class PauseRollCompletedAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false)
    }
}
