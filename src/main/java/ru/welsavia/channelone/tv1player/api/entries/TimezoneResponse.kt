/*
 * Gson-bound timezone lookup result: timezone name, geoname id and ISO 3166-2 region code, each
 * nullable when absent.
 */
package ru.welsavia.channelone.tv1player.api.entries

import com.google.gson.annotations.SerializedName

data class TimezoneResponse(
    @SerializedName("timezone")
    val timezone: String?,
    @SerializedName("geoname_id")
    val geoNameId: Int?,
    @SerializedName("region_iso3166_2_code")
    val regionIsoCode: String?
)
