/*
 * Gson-mapped groups of AdObjectEntry ad sources for prerolls, midrolls and pauserolls; each list
 * is null when its key is missing.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AdObjectsEntry {

    @SerializedName("prerolls")
    var prerolls: List<AdObjectEntry>? = null
        private set

    @SerializedName("midrolls")
    var midrolls: List<AdObjectEntry>? = null
        private set

    @SerializedName("pauserolls")
    var pauserolls: List<AdObjectEntry>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdObjectsEntry) return false

        if (prerolls != other.prerolls) return false
        if (midrolls != other.midrolls) return false
        if (pauserolls != other.pauserolls) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same 31-based hash fold as the entry classes, with a null list counting as 0.
        var result = prerolls?.hashCode() ?: 0
        result = 31 * result + (midrolls?.hashCode() ?: 0)
        result = 31 * result + (pauserolls?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdObjectsEntry(prerolls=$prerolls, midrolls=$midrolls, pauserolls=$pauserolls)"
    }

}
