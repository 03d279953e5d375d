/*
 * When invoked, asks the fragment to open the URL given at construction in a browser.
 */
package ru.welsavia.channelone.tv1player.player

class AdClickedAction(
    private val fragment: ValvoroTVPlayerFragment,
    private val url: String
) : () -> Unit {
    override fun invoke() {
        fragment.openBrowser(url)
    }
}
