/*
 * Gson-mapped lists of ad URLs for preroll, midroll and pauseroll positions; outside code can only
 * read them, and each stays null when its key is absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AdList {

    @SerializedName("preroll")
    var preRollUrl: List<String>? = null
        private set

    @SerializedName("midroll")
    var midRollUrl: List<String>? = null
        private set

    @SerializedName("pauseroll")
    var pauseRollUrl: List<String>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdList) return false

        if (preRollUrl != other.preRollUrl) return false
        if (midRollUrl != other.midRollUrl) return false
        if (pauseRollUrl != other.pauseRollUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash folds the fields as 31 * h + next, counting null as 0; with only midroll set,
        // the hash is 31 times the midroll list's hash.
        var result = preRollUrl?.hashCode() ?: 0
        result = 31 * result + (midRollUrl?.hashCode() ?: 0)
        result = 31 * result + (pauseRollUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdList(preRollUrl=$preRollUrl, midRollUrl=$midRollUrl, pauseRollUrl=$pauseRollUrl)"
    }


}
