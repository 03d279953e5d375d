/*
 * When invoked, passes a play-button click on to the fragment's listener.
 */
package ru.welsavia.channelone.tv1player.player

class PlayClickAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onPlayClick()
    }
}
