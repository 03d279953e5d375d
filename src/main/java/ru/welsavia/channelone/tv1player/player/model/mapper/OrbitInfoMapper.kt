/*
 * Copies an Orbit's timezone, region ISO code and geo name ID lists into an OrbitInfo. Each list
 * goes into a new ArrayList, so later changes to the Orbit's lists do not reach the result.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.player.model.OrbitInfo

object OrbitInfoMapper {

    fun map(orbit: Orbit): OrbitInfo {
        return OrbitInfo(
            timezones = ArrayList(orbit.timezones),
            regionIsoCode = ArrayList(orbit.regionIsoCode),
            geoNameIds = ArrayList(orbit.geoNameIds),
        )
    }
}
