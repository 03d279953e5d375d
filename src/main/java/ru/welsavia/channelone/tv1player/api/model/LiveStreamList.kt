/*
 * Gson model of a live stream answer: location fields, lists of stream URLs per format, and
 * offsets in seconds between air time and stream time for HLS, DASH and the client timezone.
 */
package ru.welsavia.channelone.tv1player.api.model

import com.google.gson.annotations.SerializedName

data class LiveStreamList(
    @SerializedName("timezone")
    val timeZone: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("geo")
    val geo: String?,
    var items: Array<Item>?,
    @SerializedName("hls")
    var hls: List<String>?,
    @SerializedName("mpd")
    var mpd: List<String>?,
    @SerializedName("mpdp")
    var mpdp: List<String>?,
    @SerializedName("m3u8p")
    var m3u8p: List<String>?,
    @SerializedName("hds")
    var hds: List<String>?,
    @SerializedName("hls_airtime_minus_streamtime_sec")
    var hlsTimeStampDelta: Int?,
    @SerializedName("dash_airtime_minus_streamtime_sec")
    var dashTimeStampDelta: Int?,
    @SerializedName("target_client_timezone_sec")
    var clientTimezoneDelta: Int?
) {
    val isValid: Boolean
        get() {
            // Valid when at least one of hls, mpd or mpdp has an entry; m3u8p and hds are not
            // checked, so a list with only those is invalid.
            return !(hls.isNullOrEmpty() && mpd.isNullOrEmpty() && mpdp.isNullOrEmpty())
        }
}
