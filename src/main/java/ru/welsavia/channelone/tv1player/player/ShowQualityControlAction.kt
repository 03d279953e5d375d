/*
 * When invoked, opens the fragment's quality selection dialog with the list captured at
 * construction.
 */
package ru.welsavia.channelone.tv1player.player

class ShowQualityControlAction(
    private val fragment: ValvoroTVPlayerFragment,
    private val qualities: List<*>
) : () -> Unit {
    override fun invoke() {
        fragment.showQualitySelectDialog(qualities)
    }
}
