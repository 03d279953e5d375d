/*
 * Gson-mapped schedule of ad injections, read from "adverts", plus a "last_timestamp" value;
 * equals and hashCode compare both fields.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AdInjectSchedule {

    @SerializedName("adverts")
    var adInjections: List<AdInjection>? = null
        private set

    @SerializedName("last_timestamp")
    private var lastTimestamp: Double = 0.toDouble()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdInjectSchedule) return false

        if (adInjections != other.adInjections) return false
        if (lastTimestamp != other.lastTimestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = adInjections?.hashCode() ?: 0
        result = 31 * result + lastTimestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdInjectSchedule(adInjections=$adInjections, lastTimestamp=$lastTimestamp)"
    }

}
