/*
 * Starts cast discovery with the fragment's current cafSender.
 */
package ru.welsavia.channelone.tv1player.player

internal suspend fun startCastDiscoveryFromWifi(fragment: ValvoroTVPlayerFragment) {
    fragment.startCastDiscovery(fragment.cafSender)
}
