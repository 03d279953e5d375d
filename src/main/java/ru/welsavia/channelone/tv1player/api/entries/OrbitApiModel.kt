/*
 * Holds one channel configuration record that Gson parses from JSON. It maps snake_case keys to
 * service URLs, geo identifiers, time zones and a title. Every field is nullable, so absent keys
 * arrive as null.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class OrbitApiModel(
    @SerializedName("ad_injections_url") val adInjectionsUrl: String?,
    @SerializedName("epg_api_url") val epgApiUrl: String?,
    @SerializedName("extras") private val extras: ExtrasApiModel?,
    @SerializedName("restrictions_api_url") val restrictionsApiUrl: String?,
    @SerializedName("schedule_api_url") private val scheduleApiUrl: String?,
    @SerializedName("streams_api_url") val streamsApiUrl: String?,
    @SerializedName("geoname_ids") val geoNameIds: List<Int>?,
    @SerializedName("region_iso3166_2_codes") val regionIsoCode: List<String>?,
    @SerializedName("timezones") val timezones: List<String>?,
    @SerializedName("title") val title: String?,
    @SerializedName("tns_heartbeat_url") val tnsHeartbeatUrl: String?,
)
