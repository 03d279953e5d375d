/*
 * Gson model of a proxy check: a nullable block-user flag and an IP string.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class ProxyTypeResult(
    @SerializedName("block_user")
    val blockUser: Boolean?,
    @SerializedName("ip")
    val ip: String?
)
