/*
 * Gson wrapper whose optional result field holds the timezone lookup response.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class TimezoneApiResult(
    @SerializedName("result")
    val result: TimezoneResponse?
)
