/*
 * Holds tracking event URLs and two heartbeat periods in milliseconds, with value equality over
 * all three fields; only the event URLs inside events can change, through replaceData.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData

class TrackingInfo(
    val events: EventsInfo,
    val heartbeatPeriodMs: Long,
    val heartbeatTnsPeriodMs: Long
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingInfo) return false

        if (events != other.events) return false
        if (heartbeatPeriodMs != other.heartbeatPeriodMs) return false
        if (heartbeatTnsPeriodMs != other.heartbeatTnsPeriodMs) return false

        return true
    }

    /**
     * Combines the three field hashes with multiplier 31 over the same fields equals compares, so
     * equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = events.hashCode()
        result = 31 * result + heartbeatPeriodMs.hashCode()
        result = 31 * result + heartbeatTnsPeriodMs.hashCode()
        return result
    }

    override fun toString(): String =
        "TrackingInfo(events=$events, heartbeatPeriodMs=$heartbeatPeriodMs, heartbeatTnsPeriodMs=$heartbeatTnsPeriodMs)"

    companion object

    /**
     * Changes the held events object in place instead of producing a new TrackingInfo.
     */
    fun replaceData(orbitTrackingData: OrbitTrackingData) {
        events.replaceEventUrls(orbitTrackingData)
    }
}
