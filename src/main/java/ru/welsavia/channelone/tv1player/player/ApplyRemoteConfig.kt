/*
 * Applies a fetched remote config to a player fragment, and the order matters. It fills the
 * fragment's configuration and marks it complete. It sets up the tracker and restarts the cast
 * scanner on the main thread. It then waits for the lpdid refresh on the IO dispatcher, so
 * initializePlayer runs only after that refresh returns.
 */
package ru.welsavia.channelone.tv1player.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.welsavia.channelone.tv1player.api.entries.RemoteConfig
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker
import ru.welsavia.channelone.tv1player.util.Loggi

internal suspend fun CoroutineScope.applyRemoteConfig(
    fragment: ValvoroTVPlayerFragment,
    remoteConfig: RemoteConfig,
    remoteConfigUrl: String
) {
    fragment.playerConfiguration.populateWithRemoteConfig(remoteConfig)
    Loggi.d(remoteConfig.toString())

    fragment.playerConfiguration.setConfigurationComplete()
    // The tracker is set up only when the config carries tracking settings.
    fragment.playerConfiguration.tracking?.let(fragment::initValvoroTracker)
    (fragment.valvoroTrackerCallbacks as? ValvoroStatisticTracker)?.setSdkConfigUrl(remoteConfigUrl)

    fragment.cafSender = remoteConfig.cafSender
    // Cancelling the old job keeps repeated config applications from leaving several scanners
    // running.
    fragment.cafScannerJob?.cancel()
    fragment.cafScannerJob = launch(Dispatchers.Main) {
        fragment.startCafScanner()
    }

    withContext(Dispatchers.IO) {
        updateLpdidFromFragment(fragment)
    }

    fragment.initializePlayer()
}
