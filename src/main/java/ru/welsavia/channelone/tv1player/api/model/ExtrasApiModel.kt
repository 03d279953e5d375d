/*
 * Gson model holding optional engine settings and an optional integer live time offset.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class ExtrasApiModel constructor(
    @SerializedName("enginesOpts") val enginesOpts: EnginesOpts?,
    @SerializedName("liveTimeOffset") val liveTimeOffset: Int?,
)
