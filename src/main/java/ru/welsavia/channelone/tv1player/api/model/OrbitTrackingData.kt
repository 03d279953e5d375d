/*
 * Carries the single heartbeat URL used for tracking, with value equality on that URL and a
 * factory for a placeholder instance.
 */
package ru.welsavia.channelone.tv1player.api.model

class OrbitTrackingData(
    val tnsHeartbeatUrl: String,
) {

    companion object {
        /**
         * Builds a placeholder with an empty heartbeat URL. Since equals compares only that URL,
         * every placeholder equals every other.
         */
        fun createEmptyOrbitTrackingData(): OrbitTrackingData {
            return OrbitTrackingData(
                tnsHeartbeatUrl = ""
            )
        }
    }

    override fun toString(): String {
        return "OrbitTrackingData(tnsHeartbeatUrl=$tnsHeartbeatUrl)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrbitTrackingData) return false

        if (tnsHeartbeatUrl != other.tnsHeartbeatUrl) return false

        return true
    }

    override fun hashCode(): Int {
        return tnsHeartbeatUrl.hashCode()
    }
}
