/*
 * Wraps a Timezone under the JSON key result, null when absent.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class TimezoneApiResult(
    @SerializedName("result") val result: Timezone?
)
