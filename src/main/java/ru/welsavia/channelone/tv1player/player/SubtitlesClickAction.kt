/*
 * When invoked, passes a subtitles-button click on to the fragment's player listener.
 */
package ru.welsavia.channelone.tv1player.player

class SubtitlesClickAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onSubtitlesButtonClick()
    }
}
