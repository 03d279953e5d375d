/*
 * Gson wrapper around an ad list; isValid only checks that the list object is present.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class AdvertStream(
    @SerializedName("result") val adList: AdList?,
) {
    fun isValid(): Boolean {
        return this.adList != null
    }
}
