/*
 * Extracts the TNS heartbeat URL from an Orbit into tracking data; @JvmStatic allows static calls
 * from Java.
 */
package ru.welsavia.channelone.tv1player.api.mappers

import ru.welsavia.channelone.tv1player.api.model.Orbit
import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData

object OrbitTrackingInfoMapper {

    @JvmStatic
    fun map(orbit: Orbit): OrbitTrackingData {
        val heartBeatUrl = orbit.tnsHeartbeatUrl
        return OrbitTrackingData(heartBeatUrl)
    }

}
