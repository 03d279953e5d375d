/*
 * When invoked, tells the fragment's listener that the pre-roll advert has been paused.
 */
package ru.welsavia.channelone.tv1player.player

class PreRollPausedAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer()
    }
}
