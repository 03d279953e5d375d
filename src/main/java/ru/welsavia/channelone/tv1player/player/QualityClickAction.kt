/*
 * When invoked, passes a quality-button click on to the fragment's player listener.
 */
package ru.welsavia.channelone.tv1player.player

class QualityClickAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onQualityClick()
    }
}
