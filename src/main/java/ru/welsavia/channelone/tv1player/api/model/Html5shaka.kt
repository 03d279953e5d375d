/*
 * Gson model carrying a single nullable live time delta integer from JSON.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Html5shaka constructor(
    @SerializedName("liveTimeDelta") val liveTimeDelta: Int?,
)
