/*
 * Parsed proxy check result; blockUser stays null when its key is absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

internal data class ProxyTypeResult(
    @SerializedName("block_user") val blockUser: Boolean?,
    @SerializedName("ip") private val ip: String?,
)
