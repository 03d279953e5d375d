/*
 * Gson-mapped wrapper whose "result" key holds the AdList.
 */
package ru.welsavia.channelone.tv1player.api.entries

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AdvertStream {

    @SerializedName("result")
    var adList: AdList? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdvertStream) return false

        if (adList != other.adList) return false

        return true
    }

    override fun hashCode(): Int {
        return adList?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AdvertStream(adList=$adList)"
    }

    /**
     * True whenever "result" was present and non-null, even if all three URL lists inside it are
     * null or empty.
     */
    fun isValid(): Boolean = adList != null
}
