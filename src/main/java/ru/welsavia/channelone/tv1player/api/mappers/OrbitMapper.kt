/*
 * Converts a deserialized orbit API model into the Orbit domain model, turning each missing string
 * into an empty string and each missing list into an empty list without null elements.
 */
package ru.welsavia.channelone.tv1player.api.mappers

import java.util.ArrayList

import ru.welsavia.channelone.tv1player.api.entries.OrbitApiModel
import ru.welsavia.channelone.tv1player.api.model.Orbit

object OrbitMapper {

    /**
     * Exposed as a static method for Java callers.
     */
    @JvmStatic
    fun map(orbitApiModel: OrbitApiModel): Orbit {
        val streamsApiUrl = orbitApiModel.streamsApiUrl ?: ""
        val timezones = mapStrings(orbitApiModel.timezones)
        val restrictionsApiUrl = orbitApiModel.restrictionsApiUrl ?: ""
        val epgApiUrl = orbitApiModel.epgApiUrl ?: ""
        val adInjectionsUrl = orbitApiModel.adInjectionsUrl ?: ""
        val title = orbitApiModel.title ?: ""
        val tnsHeartbeatUrl = orbitApiModel.tnsHeartbeatUrl ?: ""
        val regionIsoCodes = mapStrings(orbitApiModel.regionIsoCode)
        val geoNameIds = mapInts(orbitApiModel.geoNameIds)
        // Positional arguments; this order must match Orbit's constructor parameters.
        return Orbit(
            restrictionsApiUrl,
            timezones,
            regionIsoCodes,
            geoNameIds,
            adInjectionsUrl,
            epgApiUrl,
            streamsApiUrl,
            title,
            tnsHeartbeatUrl
        )
    }

    fun mapStrings(list: List<String?>?): List<String> {
        // For example, ["UTC", null] becomes ["UTC"], and a null list becomes a new empty
        // ArrayList.
        return list?.filterNotNull() ?: ArrayList()
    }

    fun mapInts(list: List<Int?>?): List<Int> {
        return list?.filterNotNull() ?: ArrayList()
    }

}
