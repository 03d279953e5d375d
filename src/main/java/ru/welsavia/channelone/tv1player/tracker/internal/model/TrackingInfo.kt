package ru.welsavia.channelone.tv1player.tracker.internal.model

import ru.welsavia.channelone.tv1player.api.model.OrbitTrackingData

class TrackingInfo(
    val events: EventsInfo,
    val heartbeatPeriodSec: Long,
    val heartbeatTnsPeriodSec: Long
) {

    /**
     * Equality covers the events and both heartbeat periods, the same fields hashCode uses, so
     * equal instances always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackingInfo) return false

        if (events != other.events) return false
        if (heartbeatPeriodSec != other.heartbeatPeriodSec) return false
        if (heartbeatTnsPeriodSec != other.heartbeatTnsPeriodSec) return false

        return true
    }

    override fun hashCode(): Int {
        var result = events.hashCode()
        result = 31 * result + heartbeatPeriodSec.hashCode()
        result = 31 * result + heartbeatTnsPeriodSec.hashCode()
        return result
    }

    override fun toString(): String =
        "TrackingInfo(events=$events, heartbeatPeriodSec=$heartbeatPeriodSec, heartbeatTnsPeriodSec=$heartbeatTnsPeriodSec)"

    companion object

    /**
     * Only the event URLs are replaced; both heartbeat periods keep their constructed values.
     */
    fun replaceData(orbitTrackingData: OrbitTrackingData) {
        events.replaceEventUrls(orbitTrackingData)
    }
}
