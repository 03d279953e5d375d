/*
 * Wraps the JSON "result" object so Gson yields a ProxyTypeResult.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

internal data class ProxyTypeItem(
    @SerializedName("result") val proxyTypeResult: ProxyTypeResult?
)
