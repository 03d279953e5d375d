/*
 * Gson-bound restrictions response: the server's current timestamp plus an optional, possibly
 * absent list of restrictions.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class RestrictionsResult(

    @SerializedName("current_ts")
    val currentTs: Long,
    @SerializedName("restrictions")
    val restrictionApiModels: List<RestrictionApiModel>?
)
