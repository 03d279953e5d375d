package ru.welsavia.channelone.tv1player.player

/**
 * Pre-roll completion clears the advert flag with onAdvertValvoroTVPlayer(false).
 */
class PreRollCompletedAction(
    private val fragment: ValvoroTVPlayerFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false)
    }
}
