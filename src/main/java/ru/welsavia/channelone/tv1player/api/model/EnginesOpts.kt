/*
 * Gson model carrying the optional html5shaka engine entry, null when absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class EnginesOpts(
    @SerializedName("html5shaka") val html5shaka: Html5shaka?,
)
