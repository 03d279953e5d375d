/*
 * Reads the fragment's cafSender, which may be null, and starts cast discovery with it; invoke
 * suspends, so it must be called from a coroutine.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.entries.CafSender

class StartCastDiscoveryAction(
    private val fragment: ValvoroTVPlayerFragment
) {
    suspend operator fun invoke() {
        val sender: CafSender? = fragment.cafSender
        fragment.startCastDiscovery(sender)
    }
}
