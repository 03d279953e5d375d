/*
 * When invoked, passes the mute flag fixed at construction to the fragment listener's onMute.
 */
package ru.welsavia.channelone.tv1player.player

class MuteAction(
    private val fragment: ValvoroTVPlayerFragment,
    private val mute: Boolean
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onMute(mute)
    }
}
