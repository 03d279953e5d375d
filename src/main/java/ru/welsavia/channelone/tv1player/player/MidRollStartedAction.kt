/*
 * When invoked, passes true to the listener's advert callback and then asks the fragment to try to
 * show the given ad id.
 */
package ru.welsavia.channelone.tv1player.player

class MidRollStartedAction(
    private val fragment: ValvoroTVPlayerFragment,
    private val adId: String
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true)
        fragment.tryToShowAdId(adId)
    }
}
