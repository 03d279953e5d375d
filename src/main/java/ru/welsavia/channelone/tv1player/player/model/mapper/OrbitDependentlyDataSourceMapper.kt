/*
 * Carries the ad injections schedule URL and the ad restrictions API URL from a
 * LiveStreamApiDataSource into an OrbitDependentlyDataSource, passing both values through
 * unchanged with no defaults or checks.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource

object OrbitDependentlyDataSourceMapper {

    @JvmStatic
    fun map(liveStreamApiDataSource: LiveStreamApiDataSource): OrbitDependentlyDataSource {
        return OrbitDependentlyDataSource(
            adInjectionsScheduleUrl = liveStreamApiDataSource.adInjectionsScheduleUrl,
            adRestrictionsApiUrl = liveStreamApiDataSource.adRestrictionsApiUrl
        )
    }
}
