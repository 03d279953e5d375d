/*
 * Gson model of one ad time window; any missing field reads as zero through its public getters.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdInjection(
    @SerializedName("begin") private val startTimestamp: Double?,
    @SerializedName("end") private val endTimestamp: Double?,
    @SerializedName("duration") private var duration: Double?,
) {
    val adInjectionDuration get() = this.duration ?: 0.0
    val adInjectionEndTimestamp get() = this.endTimestamp ?: 0.0
    val adInjectionStartTimestamp get() = this.startTimestamp ?: 0.0

    /**
     * The window is half-open: with start 10 and end 20, timestamps 10 and 19.9 pass but 20 fails,
     * and a missing end becomes 0, so no non-negative timestamp passes.
     */
    fun isValid(timestamp: Double): Boolean {
        return (this.adInjectionEndTimestamp > timestamp && this.adInjectionStartTimestamp <= timestamp)
    }
}
