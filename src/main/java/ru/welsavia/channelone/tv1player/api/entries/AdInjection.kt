/*
 * Gson-mapped ad slot holding begin, end and duration numbers, each null when the JSON omits it;
 * equals and hashCode compare all three.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AdInjection {

    @SerializedName("begin")
    private var _startTimestamp: Double? = null

    @SerializedName("end")
    private var _endTimestamp: Double? = null

    @SerializedName("duration")
    private var _duration: Double? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdInjection) return false

        if (_startTimestamp != other._startTimestamp) return false
        if (_endTimestamp != other._endTimestamp) return false
        if (_duration != other._duration) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0 to the hash, so two instances with every field null are equal and
        // both hash to 0.
        var result = _startTimestamp?.hashCode() ?: 0
        result = 31 * result + (_endTimestamp?.hashCode() ?: 0)
        result = 31 * result + (_duration?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdInjection(_startTimestamp=$_startTimestamp, _endTimestamp=$_endTimestamp, _duration=$_duration)"
    }
}
