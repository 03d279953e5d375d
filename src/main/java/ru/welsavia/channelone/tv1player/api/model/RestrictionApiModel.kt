/*
 * Describes one restriction entry read from JSON: begin and end timestamps as floats, allowed and
 * forbidden country and geo lists, and a broadcasting flag.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key absent from the JSON stays null.
 */
data class RestrictionApiModel(
    @SerializedName("begin_ts")
    val beginTs: Float?,
    @SerializedName("end_ts")
    val endTs: Float?,
    @SerializedName("allowed_countries")
    val allowedCountries: List<String>?,
    @SerializedName("allowed_geo")
    val allowedGeo: List<String>?,
    @SerializedName("forbidden_countries")
    val forbiddenCountries: List<String>?,
    @SerializedName("forbidden_geo")
    val forbiddenGeo: List<String>?,
    @SerializedName("broadcasting_allowed")
    val broadcastingAllowed: Boolean?,
)
