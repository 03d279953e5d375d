/*
 * When invoked, passes false to the fragment listener's advert callback to signal that the
 * mid-roll has finished.
 */
package ru.welsavia.channelone.tv1player.player

class MidRollCompletedAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false)
    }
}
