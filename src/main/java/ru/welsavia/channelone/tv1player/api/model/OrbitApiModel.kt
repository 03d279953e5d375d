/*
 * Gson model of an orbit entry holding API endpoint URLs, extras, timezone names and a title.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class OrbitApiModel(
    @SerializedName("ad_injections_url")
    val adInjectionsUrl: String?,
    @SerializedName("epg_api_url")
    val epgApiUrl: String?,
    @SerializedName("extras")
    val extras: ExtrasApiModel?,
    @SerializedName("restrictions_api_url")
    val restrictionsApiUrl: String?,
    @SerializedName("schedule_api_url")
    val scheduleApiUrl: String?,
    @SerializedName("streams_api_url")
    val streamsApiUrl: String?,
    @SerializedName("timezones")
    val timezones: List<String>?,
    @SerializedName("title")
    val title: String?
) {
    val isOrbitValid: Boolean
        get() {
            // Needs a non-empty restrictions URL and at least one timezone; the streams, schedule
            // and EPG URLs are not checked, so a model lacking them still passes.
            return !restrictionsApiUrl.isNullOrEmpty() && !timezones.isNullOrEmpty()
        }
}
