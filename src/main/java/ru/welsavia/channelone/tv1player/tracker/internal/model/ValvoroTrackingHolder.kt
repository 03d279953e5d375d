/*
 * Value object pairing a tracking event name and URL with a cookie flag and an optional user
 * agent; equality, hashing and the string form all cover the four fields.
 */
package ru.welsavia.channelone.tv1player.tracker.internal.model

/**
 * Valvoro tracking data
 * @property eventName api name for event
 * @property trackingUrl url for tracking event
 */
internal class ValvoroTrackingHolder(
    val eventName: String?,
    val trackingUrl: String?,
    val trackingSendCookie: Boolean = false,
    val userAgent: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValvoroTrackingHolder) return false

        if (eventName != other.eventName) return false
        if (trackingUrl != other.trackingUrl) return false
        if (trackingSendCookie != other.trackingSendCookie) return false
        if (userAgent != other.userAgent) return false

        return true
    }

    override fun hashCode(): Int {
        // hashCode on a nullable String returns 0 for null, so both URL fields may be null; the
        // Boolean adds 1 or 0, keeping the hash consistent with equals.
        var result = eventName.hashCode()
        result = 31 * result + trackingUrl.hashCode()
        result = 31 * result + (if (trackingSendCookie) 1 else 0)
        result = 31 * result + (userAgent?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ValvoroTrackingHolder(eventName=$eventName, trackingUrl=$trackingUrl, " +
                "trackingSendCookie=$trackingSendCookie, userAgent=$userAgent)"
    }
}
