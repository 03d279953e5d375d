/*
 * Refreshes the AdFox lpdid from the configured get-id URL with the shared Retrofit client.
 */
package ru.welsavia.channelone.tv1player.player

import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.providers.AdFoxProvider

internal suspend fun updateLpdidFromFragment(fragment: ValvoroTVPlayerFragment) {
    // A detached fragment has no context, so the refresh is skipped.
    val context = fragment.context ?: return

    AdFoxProvider.updateLpdid(
        context,
        fragment.playerConfiguration.adfoxGetIdUrl,
        RetrofitSimpleClient.getClient()
    )
}
