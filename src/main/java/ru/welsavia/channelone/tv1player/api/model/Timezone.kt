/*
 * Carries a single nullable timezone string read from JSON.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class Timezone(
    @SerializedName("timezone") val timezone: String?
)
