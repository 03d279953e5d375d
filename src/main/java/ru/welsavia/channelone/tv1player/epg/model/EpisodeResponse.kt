/*
 * Gson target for an episode's id and num.
 */
package ru.welsavia.channelone.tv1player.epg.model

import com.google.gson.annotations.SerializedName

data class EpisodeResponse(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("num")
    val num: String?
)
